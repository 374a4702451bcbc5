/*
 * Reversibly scrambles text for the network layer. encode Base64-encodes the text, adds the
 * matching character of the key LXSDKService.k to each Base64 character (cycling through the key),
 * and writes the sums as decimal numbers joined by underscores between a leading s and a trailing
 * k. decode and decode2 undo these steps in reverse order.
 */
package com.game.lxsdk.util;

import com.game.lxsdk.LXSDKService;

import org.apache.commons.codec.binary.Base64;

public class Encrypt {
	/**
	 * 加密: 先Base64编码, 再逐字符加上密钥值, 以"_"分隔, 前后加"s"和"k"
	 * @param data
	 * @return
	 */
	public static String encode(String data){
		char []k = LXSDKService.k;
		
		if (data == null){
			return "";
		}
		
		data = encodeStr(data);
		StringBuffer ret = new StringBuffer();
		char []source = data.toCharArray();
		ret.append("s");
		for(int i=0;i<source.length;i++){
			// A char plus a char is an int, so its decimal digits are appended. For example, a
			// Base64 'A' (65) with a key character of value 3 gives "68". An empty key makes the
			// modulo throw ArithmeticException.
			ret.append(source[i] + k[i%k.length]);
			ret.append("_");
		}
		// Removes the underscore left after the last number.
		ret.deleteCharAt(ret.length() - 1);
		ret.append("k");
		
		return ret.toString();
	}
	/**
	 * 解密, 对应encode
	 * @param data
	 * @return
	 */
	public static String decode(String data){
		char []k = LXSDKService.k;
		
		if (data == null){
			return null;
		}
		
		// Text without both markers, including an empty reply, decodes to the empty string. A
		// field that is not a number throws NumberFormatException to the caller.
		if (data.startsWith("s") && data.endsWith("k")){
			StringBuffer buffer = new StringBuffer(data);
			buffer.deleteCharAt(0);
			buffer.deleteCharAt(buffer.length() - 1);
			
			String []datas = buffer.toString().split("_");
			buffer = new StringBuffer();
			for(int i=0;i<datas.length;i++){
				int de = Integer.parseInt(datas[i]);
				buffer.append((char)(de - k[i%k.length]));
			}
			
			return decodeStr(buffer.toString());
		}
		
		return "";
	}
	/**
	 * 解密, 与decode相同
	 */
	public static String decode2(String data) {
		char[] k = LXSDKService.k;

		if (data == null) {
			return null;
		}

		if (data.startsWith("s") && data.endsWith("k")) {
			StringBuffer buffer = new StringBuffer(data);
			buffer.deleteCharAt(0);
			buffer.deleteCharAt(buffer.length() - 1);

			String[] datas = buffer.toString().split("_");
			buffer = new StringBuffer();
			for (int i = 0; i < datas.length; i++) {
				int de = Integer.parseInt(datas[i]);
				buffer.append((char) (de - k[i % k.length]));
			}
			return decodeStr(buffer.toString());
		}

		return "";
	}
	/**
	 * Base64解码
	 * @param data
	 * @return
	 */
	public static String decodeStr(String data) {
		byte[] s = Base64.decodeBase64(new String(data).getBytes());
		return new String(s);
	}
	/**
	 * Base64编码
	 * @param data
	 * @return
	 */
	public static String encodeStr(String data) {
		// Chunked output inserts line breaks every 76 characters. They are shifted like any other
		// character, and decodeBase64 skips them when decoding.
		byte []b =Base64.encodeBase64Chunked(data.getBytes());
		return new String(b);
	}
}
