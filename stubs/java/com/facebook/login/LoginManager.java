// Stand-in for the Facebook SDK's login (stubs/): no Facebook app or server is here. Login starts
// an activity for result under REQUEST_CODE; whatever answers it (a test, here) returns RESULT_OK
// with the user's id, name and token as extras, or RESULT_CANCELED. Called members only.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final int REQUEST_CODE = 0xface;
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final String EXTRA_USER_ID = "id";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_TOKEN = "token";

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
                return true;
            }
            String id = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
            String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
            if (resultCode != Activity.RESULT_OK || id == null || token == null) {
                callback.onError(new FacebookException("Facebook login failed: result " + resultCode));
                return true;
            }
            AccessToken accessToken = new AccessToken(token, id);
            AccessToken.setCurrentAccessToken(accessToken);
            // The profile comes at once from the result's name extra; the Facebook SDK loads it
            // separately after login.
            Profile.setCurrentProfile(new Profile(id, data.getStringExtra(EXTRA_NAME)));
            // Empty here; the Facebook SDK's LoginResult carries the access token and granted
            // permissions.
            callback.onSuccess(new LoginResult());
            return true;
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
