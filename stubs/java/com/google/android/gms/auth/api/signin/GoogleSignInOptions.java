// Stand-in for Google Play services' sign-in (stubs/): what a sign-in asks for. Called members only.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    /**
     * Asks for nothing here; Play services' DEFAULT_SIGN_IN requests the user id and basic
     * profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, false);
    final boolean id;
    final boolean email;

    private GoogleSignInOptions(boolean id, boolean email) {
        this.id = id;
        this.email = email;
    }

    public static final class Builder {
        private boolean id;
        private boolean email;

        public Builder(GoogleSignInOptions options) {
            id = options.id;
            email = options.email;
        }

        public Builder requestId() {
            id = true;
            return this;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(id, email);
        }
    }
}
