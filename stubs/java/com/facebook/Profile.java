// Stand-in for the Facebook SDK (stubs/): the signed-in user's profile. Called members only.
package com.facebook;

import android.net.Uri;

public final class Profile {
    private static Profile current;
    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    private String[] words() {
        return name == null ? new String[0] : name.trim().split("\\s+");
    }

    /** The first word of the name. */
    public String getFirstName() {
        String[] words = words();
        return words.length == 0 ? null : words[0];
    }

    /** The words between the first and the last, or null. */
    public String getMiddleName() {
        String[] words = words();
        return words.length < 3 ? null : String.join(" ", java.util.Arrays.copyOfRange(words, 1, words.length - 1));
    }

    /** The last word of the name, when it has more than one. */
    public String getLastName() {
        String[] words = words();
        return words.length < 2 ? null : words[words.length - 1];
    }

    public Uri getProfilePictureUri(int width, int height) {
        return new Uri.Builder().scheme("profile").authority(id).appendPath("picture")
                .appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height)).build();
    }

    @Override
    public String toString() {
        return "Profile{id=" + id + ", name=" + name + "}";
    }
}
