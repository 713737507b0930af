/*
 * Keeps the chat user's details and chat settings in one private preferences file, through static
 * methods only. Every method goes through prefs(), which throws IllegalStateException until init
 * has stored a context; BaseApplication calls init when the process starts. The setters write with
 * apply, so they return before the value reaches disk.
 */
package com.pridera.chat.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The chat settings and the signed-in chat user's details, kept in SharedPreferences. */
public class PreferenceUtils {

    private static final String PREFS_NAME = "chat_preferences";
    private static final String KEY_CONNECTED = "connected";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_NICKNAME = "nickname";
    private static final String KEY_PROFILE_URL = "profileUrl";
    private static final String KEY_GROUP_CHANNEL_DISTINCT = "groupChannelDistinct";

    private static Context appContext;

    private PreferenceUtils() {
    }

    public static void init(Context context) {
        // The application context is kept so that no activity is held for the life of the process;
        // the given context is used only when it has none.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private static SharedPreferences prefs() {
        if (appContext == null) {
            throw new IllegalStateException("PreferenceUtils.init(context) has not been called.");
        }
        return appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void setConnected(boolean connected) {
        prefs().edit().putBoolean(KEY_CONNECTED, connected).apply();
    }

    public static void setUserId(String userId) {
        prefs().edit().putString(KEY_USER_ID, userId).apply();
    }

    public static void setNickname(String nickname) {
        prefs().edit().putString(KEY_NICKNAME, nickname).apply();
    }

    public static void setProfileUrl(String profileUrl) {
        prefs().edit().putString(KEY_PROFILE_URL, profileUrl).apply();
    }

    /** Whether new group channels should be distinct; true unless stored otherwise. */
    public static boolean getGroupChannelDistinct() {
        return prefs().getBoolean(KEY_GROUP_CHANNEL_DISTINCT, true);
    }
}
