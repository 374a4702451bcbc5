/*
 * Holds two bitmaps, each paired with a string field named as its URL.
 */
package com.game.lxsdk.domain;

import android.graphics.Bitmap;

public class LoadImgInfo {
	
	public Bitmap float_img;
	public String float_url;
	public Bitmap logo;
	public String logo_url;
}
