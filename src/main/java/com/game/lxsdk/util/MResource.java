package com.game.lxsdk.util;

import android.content.Context;

/**
 * Looks a resource up by its type and name, so the SDK's code does not depend on a generated R class.
 */
public class MResource {
	public static int getIdByName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
