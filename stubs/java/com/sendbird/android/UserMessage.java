// Stand-in for the SendBird chat SDK's text message: who sent what, when, in which channel.
package com.sendbird.android;

public class UserMessage {

    private final long messageId;
    private final String channelUrl;
    private final User sender;
    private final String message;
    private final long createdAt;

    UserMessage(long messageId, String channelUrl, User sender, String message, long createdAt) {
        this.messageId = messageId;
        this.channelUrl = channelUrl;
        this.sender = sender;
        this.message = message;
        this.createdAt = createdAt;
    }

    public long getMessageId() {
        return messageId;
    }

    public User getSender() {
        return sender;
    }

    public String getMessage() {
        return message;
    }

    /** Milliseconds since the epoch. */
    public long getCreatedAt() {
        return createdAt;
    }
}
