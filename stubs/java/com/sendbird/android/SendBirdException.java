// Stand-in for the SendBird chat SDK's error type: carries a message and a numeric code.
package com.sendbird.android;

public class SendBirdException extends Exception {

    /** The SDK was used before SendBird.init(appId, context). */
    public static final int ERR_NOT_INITIALIZED = 800100;
    /** The call needs a connected user and nobody is connected. */
    public static final int ERR_CONNECTION_REQUIRED = 800101;
    /** An argument was missing or malformed. */
    public static final int ERR_INVALID_PARAMETER = 800110;
    /** No channel has the given url. */
    public static final int ERR_CHANNEL_NOT_FOUND = 400201;
    /** The current user is not a member of the channel. */
    public static final int ERR_NOT_A_MEMBER = 400108;

    private static final long serialVersionUID = 1L;

    private final int code;

    public SendBirdException(String message, int code) {
        super(message);
        this.code = code;
    }

    @Override
    public String toString() {
        return "SendBirdException{code=" + code + ", message=" + getMessage() + "}";
    }
}
