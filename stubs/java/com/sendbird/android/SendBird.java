// Stand-in for the SendBird chat SDK's entry point: keeps users and the connected user in memory for the app's process.
package com.sendbird.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public final class SendBird {

    public interface ConnectHandler {
        void onConnected(User user, SendBirdException e);
    }

    public interface UserInfoUpdateHandler {
        void onUpdated(SendBirdException e);
    }

    public interface RegisterPushTokenHandler {
        void onRegistered(SendBirdException e);
    }

    /** Guards every piece of the stand-in's shared state (users, channels, messages). */
    static final Object LOCK = new Object();

    private static String appId;
    private static User currentUser;
    private static final Map<String, User> USERS = new HashMap<>();
    private static final Map<String, String> PUSH_TOKENS = new HashMap<>();
    private static Handler mainHandler;

    private SendBird() {
    }

    /** Must be called, with a non-empty app id, before connecting. */
    public static boolean init(String appId, Context context) {
        if (appId == null || appId.length() == 0 || context == null) {
            return false;
        }
        synchronized (LOCK) {
            SendBird.appId = appId;
            return true;
        }
    }

    /** Signs the given user in, creating the user on first use. */
    public static void connect(final String userId, final ConnectHandler handler) {
        User user = null;
        SendBirdException error = null;
        synchronized (LOCK) {
            if (appId == null) {
                error = new SendBirdException("SendBird.init() has not been called.",
                        SendBirdException.ERR_NOT_INITIALIZED);
            } else if (userId == null || userId.trim().length() == 0) {
                error = new SendBirdException("A user id is required to connect.",
                        SendBirdException.ERR_INVALID_PARAMETER);
            } else {
                // Any non-blank id signs in without a network call or credentials, unlike the
                // SendBird SDK, which connects to SendBird's servers and can fail there.
                user = getOrCreateUser(userId);
                currentUser = user;
            }
        }
        final User result = user;
        final SendBirdException e = error;
        if (handler != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    handler.onConnected(result, e);
                }
            });
        }
    }

    public static User getCurrentUser() {
        synchronized (LOCK) {
            return currentUser;
        }
    }

    /** A null nickname or profile url leaves that field as it is. */
    public static void updateCurrentUserInfo(String nickname, String profileUrl,
                                             final UserInfoUpdateHandler handler) {
        SendBirdException error = null;
        synchronized (LOCK) {
            if (currentUser == null) {
                error = notConnected();
            } else {
                currentUser.update(nickname, profileUrl);
            }
        }
        final SendBirdException e = error;
        if (handler != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    handler.onUpdated(e);
                }
            });
        }
    }

    /** Records the device's push token for the connected user. */
    public static void registerPushTokenForCurrentUser(String token,
                                                       final RegisterPushTokenHandler handler) {
        SendBirdException error = null;
        synchronized (LOCK) {
            if (currentUser == null) {
                error = notConnected();
            } else if (token == null || token.length() == 0) {
                error = new SendBirdException("A push token is required.",
                        SendBirdException.ERR_INVALID_PARAMETER);
            } else {
                // The token only goes into this private map, and no code here reads it back; the
                // SendBird SDK registers the token with SendBird's servers instead.
                PUSH_TOKENS.put(currentUser.getUserId(), token);
            }
        }
        final SendBirdException e = error;
        if (handler != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    handler.onRegistered(e);
                }
            });
        }
    }

    /** Called under LOCK. */
    static User getOrCreateUser(String userId) {
        User user = USERS.get(userId);
        if (user == null) {
            user = new User(userId);
            USERS.put(userId, user);
        }
        return user;
    }

    static SendBirdException notConnected() {
        return new SendBirdException("No user is connected to SendBird.",
                SendBirdException.ERR_CONNECTION_REQUIRED);
    }

    /** Delivers a callback on the main thread, later, as the SDK answers asynchronously. */
    static void post(Runnable callback) {
        Handler handler;
        synchronized (LOCK) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            handler = mainHandler;
        }
        handler.post(callback);
    }
}
