package com.pridera.chat.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sendbird.android.SendBird;

import java.util.UUID;

/** Registers this device's push token with the chat service for the signed-in user. */
public class PushUtils {

    private static final String PREFS_NAME = "chat_push";
    private static final String KEY_TOKEN = "pushToken";

    private PushUtils() {
    }

    /**
     * The app has no push provider, so the device token is an id made once per install and kept
     * in preferences. The handler may be null.
     */
    public static void registerPushTokenForCurrentUser(Context context,
                                                       SendBird.RegisterPushTokenHandler handler) {
        SendBird.registerPushTokenForCurrentUser(getDeviceToken(context), handler);
    }

    private static synchronized String getDeviceToken(Context context) {
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }
}
