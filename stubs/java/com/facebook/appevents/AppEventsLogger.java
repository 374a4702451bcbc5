// Stand-in for the Facebook SDK (stubs/): app events go nowhere here. Called members only.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    public static void activateApp(Context context) {
    }
}
