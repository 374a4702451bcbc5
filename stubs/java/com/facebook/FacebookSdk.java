// Stand-in for the Facebook SDK (stubs/): Facebook login can't be had here, so there is nothing to
// set up. Called members only.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
