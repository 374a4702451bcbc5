/*
 * Native library lx_game: the SDK's key material, read by com.game.lxsdk.domain.DesDeclaration.
 * getK() is the key util/Encrypt encodes every request with; the SDK's server holds the same key.
 */
#include <jni.h>

static const jbyte KEY_VALUE[] = { 0x4c, 0x58, 0x2d, 0x73, 0x64, 0x6b, 0x21, 0x37 };
static const jbyte IV[] = { 0x12, 0x34, 0x56, 0x78, 0x90 - 0x100, 0xab - 0x100, 0xcd - 0x100, 0xef - 0x100 };
static const jchar K[] = { 'q', '7', 'L', 'x', 'G', '2', 'm', 'Z', 'k', '9' };

static jbyteArray bytes(JNIEnv *env, const jbyte *src, jsize len)
{
	jbyteArray out = (*env)->NewByteArray(env, len);
	if (out != NULL)
		(*env)->SetByteArrayRegion(env, out, 0, len, src);
	return out;
}

JNIEXPORT jbyteArray JNICALL Java_com_game_lxsdk_domain_DesDeclaration_getKeyValue(JNIEnv *env, jobject self)
{
	return bytes(env, KEY_VALUE, sizeof KEY_VALUE);
}

JNIEXPORT jbyteArray JNICALL Java_com_game_lxsdk_domain_DesDeclaration_getIv(JNIEnv *env, jobject self)
{
	return bytes(env, IV, sizeof IV);
}

JNIEXPORT jcharArray JNICALL Java_com_game_lxsdk_domain_DesDeclaration_getK(JNIEnv *env, jobject self)
{
	jsize len = sizeof K / sizeof K[0];
	jcharArray out = (*env)->NewCharArray(env, len);
	if (out != NULL)
		(*env)->SetCharArrayRegion(env, out, 0, len, K);
	return out;
}
