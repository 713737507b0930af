package com.pridera.chat.main;

import android.app.Application;

import com.pridera.chat.utils.PreferenceUtils;
import com.sendbird.android.SendBird;

/** Starts the chat SDK and the chat preferences when the app's process starts. */
public class BaseApplication extends Application {

    /** The chat service application this app signs its users into. */
    public static final String APP_ID = "PRIDERA-CHAT-APP";

    @Override
    public void onCreate() {
        super.onCreate();
        SendBird.init(APP_ID, getApplicationContext());
        PreferenceUtils.init(getApplicationContext());
    }
}
