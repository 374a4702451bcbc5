package com.game.lxsdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebSettings;

import com.game.lxsdk.LXSDKService;

public class Util {
	/** The device's default WebView user agent. */
	public static String getUserUa(Context context) {
		return WebSettings.getDefaultUserAgent(context);
	}

	/**
	 * Reads the game, agent and app ids from the manifest's meta-data (lx_gameid, lx_agentid,
	 * lx_appid) into LXSDKService. A numeric value is read as its text.
	 */
	public static void getGameAndAppId(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			if (meta == null) {
				return;
			}
			LXSDKService.gameid = text(meta.get("lx_gameid"));
			LXSDKService.agentid = text(meta.get("lx_agentid"));
			LXSDKService.appid = text(meta.get("lx_appid"));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private static String text(Object value) {
		return value == null ? null : String.valueOf(value);
	}
}
