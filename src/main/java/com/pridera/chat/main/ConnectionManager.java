package com.pridera.chat.main;

import com.sendbird.android.SendBird;

/** Signs the app's user into the chat service. */
public class ConnectionManager {

    private ConnectionManager() {
    }

    /** Connects as the given chat user id; the handler hears back on the main thread. */
    public static void login(String userId, final SendBird.ConnectHandler handler) {
        SendBird.connect(userId, handler);
    }
}
