package com.game.lxsdk.domain;

/**
 * Key material held by the native library lx_game, which LXSDKManager loads.
 */
public class DesDeclaration {
	
	public native byte[] getKeyValue();

	public native byte[] getIv();

	public native char[] getK();
}
