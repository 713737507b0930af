// Stand-in for the SendBird chat SDK's group channel: keeps channels and their messages in memory for the app's process.
package com.sendbird.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class GroupChannel {

    public interface GroupChannelCreateHandler {
        void onResult(GroupChannel groupChannel, SendBirdException e);
    }

    public interface GroupChannelGetHandler {
        void onResult(GroupChannel groupChannel, SendBirdException e);
    }

    public interface GroupChannelListHandler {
        void onResult(List<GroupChannel> channels, SendBirdException e);
    }

    public interface MessageListHandler {
        void onResult(List<UserMessage> messages, SendBirdException e);
    }

    public interface SendUserMessageHandler {
        void onSent(UserMessage message, SendBirdException e);
    }

    /** Every channel of the process, by url, in creation order. Guarded by SendBird.LOCK. */
    private static final Map<String, GroupChannel> CHANNELS = new LinkedHashMap<>();
    private static long lastMessageId;

    private final String url;
    private final String name;
    private final String coverUrl;
    private final boolean isPublic;
    private final boolean isEphemeral;
    private final boolean isDistinct;
    private final long createdAt;
    private final List<User> members;
    private final List<UserMessage> messages = new ArrayList<>();
    private UserMessage lastMessage;

    private GroupChannel(GroupChannelParams params, List<User> members, long createdAt) {
        // The url is made up locally from a random UUID with its dashes removed. With SendBird,
        // the server assigns the channel url when the channel is created.
        this.url = "sendbird_group_channel_" + UUID.randomUUID().toString().replace("-", "");
        this.name = params.name == null ? "" : params.name;
        this.coverUrl = params.coverUrl == null ? "" : params.coverUrl;
        this.isPublic = params.isPublic;
        this.isEphemeral = params.isEphemeral;
        this.isDistinct = params.isDistinct;
        this.createdAt = createdAt;
        this.members = Collections.unmodifiableList(members);
    }

    /**
     * Creates a channel whose members are the given users plus the connected user. A distinct
     * channel with exactly the same members is returned instead of a new one when it exists.
     */
    public static void createChannel(GroupChannelParams params, final GroupChannelCreateHandler handler) {
        GroupChannel channel = null;
        SendBirdException error = null;
        synchronized (SendBird.LOCK) {
            User me = SendBird.getCurrentUser();
            if (me == null) {
                error = SendBird.notConnected();
            } else if (params == null) {
                error = new SendBirdException("Channel parameters are required.",
                        SendBirdException.ERR_INVALID_PARAMETER);
            } else {
                List<User> members = new ArrayList<>();
                members.add(me);
                for (String userId : params.userIds) {
                    if (!userId.equals(me.getUserId())) {
                        members.add(SendBird.getOrCreateUser(userId));
                    }
                }
                if (params.isDistinct) {
                    channel = findDistinct(members);
                }
                if (channel == null) {
                    channel = new GroupChannel(params, members, System.currentTimeMillis());
                    CHANNELS.put(channel.url, channel);
                }
            }
        }
        final GroupChannel result = channel;
        final SendBirdException e = error;
        if (handler != null) {
            SendBird.post(new Runnable() {
                @Override
                public void run() {
                    handler.onResult(result, e);
                }
            });
        }
    }

    /** Looks a channel up by url; a private channel is only given to its members. */
    public static void getChannel(String channelUrl, final GroupChannelGetHandler handler) {
        GroupChannel channel = null;
        SendBirdException error = null;
        synchronized (SendBird.LOCK) {
            User me = SendBird.getCurrentUser();
            GroupChannel found = channelUrl == null ? null : CHANNELS.get(channelUrl);
            if (me == null) {
                error = SendBird.notConnected();
            } else if (found == null) {
                error = new SendBirdException("No channel has the url " + channelUrl + ".",
                        SendBirdException.ERR_CHANNEL_NOT_FOUND);
            } else if (!found.isPublic && !found.hasMember(me)) {
                error = notAMember();
            } else {
                channel = found;
            }
        }
        final GroupChannel result = channel;
        final SendBirdException e = error;
        if (handler != null) {
            SendBird.post(new Runnable() {
                @Override
                public void run() {
                    handler.onResult(result, e);
                }
            });
        }
    }

    /** The connected user's channels, the most recently active first. */
    public static void getMyGroupChannels(final GroupChannelListHandler handler) {
        List<GroupChannel> channels = null;
        SendBirdException error = null;
        synchronized (SendBird.LOCK) {
            User me = SendBird.getCurrentUser();
            if (me == null) {
                error = SendBird.notConnected();
            } else {
                channels = new ArrayList<>();
                for (GroupChannel channel : CHANNELS.values()) {
                    if (channel.hasMember(me)) {
                        channels.add(channel);
                    }
                }
                Collections.sort(channels, new Comparator<GroupChannel>() {
                    @Override
                    public int compare(GroupChannel a, GroupChannel b) {
                        long ta = a.lastActivity();
                        long tb = b.lastActivity();
                        return ta < tb ? 1 : (ta > tb ? -1 : 0);
                    }
                });
            }
        }
        final List<GroupChannel> result = channels;
        final SendBirdException e = error;
        if (handler != null) {
            SendBird.post(new Runnable() {
                @Override
                public void run() {
                    handler.onResult(result, e);
                }
            });
        }
    }

    /** The channel's messages, oldest first. */
    public void getMessages(final MessageListHandler handler) {
        List<UserMessage> list = null;
        SendBirdException error = null;
        synchronized (SendBird.LOCK) {
            User me = SendBird.getCurrentUser();
            if (me == null) {
                error = SendBird.notConnected();
            } else if (!isPublic && !hasMember(me)) {
                error = notAMember();
            } else {
                list = new ArrayList<>(messages);
            }
        }
        final List<UserMessage> result = list;
        final SendBirdException e = error;
        if (handler != null) {
            SendBird.post(new Runnable() {
                @Override
                public void run() {
                    handler.onResult(result, e);
                }
            });
        }
    }

    /** Sends a text message from the connected user, who must be a member. */
    public void sendUserMessage(String text, final SendUserMessageHandler handler) {
        // SendBird's sendUserMessage returns a pending message at once. This stub returns nothing,
        // and the message reaches only the handler, after the lock is released.
        UserMessage message = null;
        SendBirdException error = null;
        synchronized (SendBird.LOCK) {
            User me = SendBird.getCurrentUser();
            if (me == null) {
                error = SendBird.notConnected();
            } else if (!hasMember(me)) {
                error = notAMember();
            } else if (text == null || text.length() == 0) {
                error = new SendBirdException("A message text is required.",
                        SendBirdException.ERR_INVALID_PARAMETER);
            } else {
                long now = System.currentTimeMillis();
                if (lastMessage != null && now < lastMessage.getCreatedAt()) {
                    now = lastMessage.getCreatedAt();
                }
                // Ids come from one process-wide counter starting at 1, and the time is held to no
                // earlier than the previous message's: if the last message has 1000 and the clock
                // reads 990, the new one also gets 1000. With SendBird, the server assigns both
                // the id and the time.
                message = new UserMessage(++lastMessageId, url, me, text, now);
                // An ephemeral channel still becomes the last message, so it still moves up in
                // getMyGroupChannels, but it is left out of getMessages.
                if (!isEphemeral) {
                    messages.add(message);
                }
                lastMessage = message;
            }
        }
        final UserMessage result = message;
        final SendBirdException e = error;
        if (handler != null) {
            SendBird.post(new Runnable() {
                @Override
                public void run() {
                    handler.onSent(result, e);
                }
            });
        }
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public List<User> getMembers() {
        return members;
    }

    /** The newest message, or null when none was sent yet. */
    public UserMessage getLastMessage() {
        synchronized (SendBird.LOCK) {
            return lastMessage;
        }
    }

    private long lastActivity() {
        return lastMessage != null ? lastMessage.getCreatedAt() : createdAt;
    }

    private boolean hasMember(User user) {
        return members.contains(user);
    }

    private static SendBirdException notAMember() {
        return new SendBirdException("The current user is not a member of this channel.",
                SendBirdException.ERR_NOT_A_MEMBER);
    }

    /** Called under SendBird.LOCK. */
    private static GroupChannel findDistinct(List<User> members) {
        Set<User> wanted = new HashSet<>(members);
        for (GroupChannel channel : CHANNELS.values()) {
            if (channel.isDistinct && new HashSet<>(channel.members).equals(wanted)) {
                return channel;
            }
        }
        return null;
    }
}
