package com.pridera.chat.main;

import android.app.Application;

import com.pridera.chat.utils.PreferenceUtils;
import com.sendbird.android.SendBird;

import net.gotev.uploadservice.UploadService;

/**
 * Starts the chat SDK and the chat preferences when the app's process starts, and names the
 * upload service's broadcasts after the app (VideoGalleryActivity listens for them).
 */
public class BaseApplication extends Application {

    /** The chat service application this app signs its users into. */
    public static final String APP_ID = "PRIDERA-CHAT-APP";

    @Override
    public void onCreate() {
        super.onCreate();
        SendBird.init(APP_ID, getApplicationContext());
        PreferenceUtils.init(getApplicationContext());
        UploadService.NAMESPACE = "com.pridera";
    }
}
