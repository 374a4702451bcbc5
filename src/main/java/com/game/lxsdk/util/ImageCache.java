package com.game.lxsdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Bitmaps by URL. A cached one is returned at once; else null is returned, the image is loaded in
 * the background through GetDataImpl.getImgFromNet, and the callback gets it on the main thread.
 */
public class ImageCache {
	private static final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();

	public interface ImageCallBack {
		public void LoadImageFromIntenet(Bitmap bitmap);
	}

	public static Bitmap getBitmap(final String url, final Context context, final ImageCallBack callback) {
		synchronized (cache) {
			if (cache.containsKey(url)) {
				return cache.get(url);
			}
		}
		final Handler main = new Handler(Looper.getMainLooper());
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in = GetDataImpl.getInstance(context).getImgFromNet(url);
					if (in != null) {
						bitmap = BitmapFactory.decodeStream(in);
						in.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (bitmap != null) {
					synchronized (cache) {
						cache.put(url, bitmap);
					}
				}
				final Bitmap loaded = bitmap;
				main.post(new Runnable() {
					public void run() {
						callback.LoadImageFromIntenet(loaded);
					}
				});
			}
		});
		return null;
	}
}
