// Stand-in for the SendBird chat SDK's user: an id with a nickname and profile image url.
package com.sendbird.android;

public class User {

    private final String userId;
    private String nickname = "";
    private String profileUrl = "";

    User(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        synchronized (SendBird.LOCK) {
            return nickname;
        }
    }

    /** Called under SendBird.LOCK. */
    void update(String nickname, String profileUrl) {
        if (nickname != null) {
            this.nickname = nickname;
        }
        if (profileUrl != null) {
            this.profileUrl = profileUrl;
        }
    }

    @Override
    public String toString() {
        return "User{userId=" + userId + ", nickname=" + getNickname() + "}";
    }
}
