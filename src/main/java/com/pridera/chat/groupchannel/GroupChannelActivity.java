/*
 * Runs a chat screen in one of two modes, chosen once in onCreate by whether a channel URL extra
 * is present: a list of the signed-in user's channels, or one conversation with a send box.
 * onResume reloads whichever mode was set up. In conversation mode the channel is fetched first,
 * then its messages, and sending does nothing until the channel is known. Every chat SDK call
 * answers through a callback that first checks the destroyed flag. Tapping a channel in the list
 * starts another instance of this same activity in conversation mode.
 */
package com.pridera.chat.groupchannel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridera.R;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.SendBird;
import com.sendbird.android.SendBirdException;
import com.sendbird.android.User;
import com.sendbird.android.UserMessage;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat screen. Started with the extra {@link #EXTRA_GROUP_CHANNEL_URL} it shows that
 * conversation and lets the signed-in user send text messages; started without it, it lists the
 * signed-in user's channels and opens the one tapped.
 */
public class GroupChannelActivity extends AppCompatActivity {

    /**
     * The value is a chat channel URL; list mode puts the tapped channel's URL here when it opens
     * a conversation.
     */
    public static final String EXTRA_GROUP_CHANNEL_URL = "groupChannelUrl";

    private String channelUrl;
    /**
     * Set in onDestroy; every SDK callback checks it first and returns, so no view of a finished
     * screen is touched.
     */
    private boolean destroyed;

    // Channel list mode
    private ChannelAdapter channelAdapter;
    private TextView channelEmptyView;

    // Conversation mode
    private GroupChannel channel;
    private MessageAdapter messageAdapter;
    private TextView messageEmptyView;
    private EditText messageInput;
    private Button sendButton;
    /**
     * True from the start of a send until its callback; while it is set, further taps are ignored
     * and the button stays disabled, even when the channel is fetched again.
     */
    private boolean sending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channelUrl = getIntent().getStringExtra(EXTRA_GROUP_CHANNEL_URL);
        // A missing or empty extra means list mode.
        if (channelUrl == null || channelUrl.length() == 0) {
            setUpChannelList();
        } else {
            setUpConversation();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // channelAdapter is only created in list mode, so it tells the two modes apart; reloading
        // on each resume refreshes titles and last messages after a conversation closes.
        if (channelAdapter != null) {
            loadChannels();
        } else {
            // In conversation mode each resume fetches the channel again and then its messages,
            // replacing what is shown.
            loadConversation();
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    // ---- Channel list ----

    private void setUpChannelList() {
        setContentView(R.layout.chat_channel_list);
        setTitle("Chats");
        ListView list = (ListView) findViewById(R.id.chat_channel_list);
        channelEmptyView = (TextView) findViewById(R.id.chat_channel_empty);
        list.setEmptyView(channelEmptyView);
        channelAdapter = new ChannelAdapter(this);
        list.setAdapter(channelAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the list given to the last setChannels call, which is what the
                // rows show.
                GroupChannel tapped = channelAdapter.getItem(position);
                Intent intent = new Intent(GroupChannelActivity.this, GroupChannelActivity.class);
                intent.putExtra(EXTRA_GROUP_CHANNEL_URL, tapped.getUrl());
                // This screen is not finished, so back returns to the list and its onResume
                // reloads it.
                startActivity(intent);
            }
        });
    }

    private void loadChannels() {
        GroupChannel.getMyGroupChannels(new GroupChannel.GroupChannelListHandler() {
            @Override
            public void onResult(List<GroupChannel> channels, SendBirdException e) {
                if (destroyed) {
                    return;
                }
                if (e != null) {
                    // On failure the list is emptied and the empty view carries the error text
                    // instead of the usual empty message.
                    channelAdapter.setChannels(new ArrayList<GroupChannel>());
                    channelEmptyView.setText("Could not load your chats: " + e.getMessage());
                    return;
                }
                channelAdapter.setChannels(channels);
                channelEmptyView.setText("No chats yet");
            }
        });
    }

    // ---- Conversation ----

    private void setUpConversation() {
        setContentView(R.layout.chat_conversation);
        setTitle("Chat");
        ListView list = (ListView) findViewById(R.id.chat_message_list);
        messageEmptyView = (TextView) findViewById(R.id.chat_message_empty);
        list.setEmptyView(messageEmptyView);
        messageAdapter = new MessageAdapter(this);
        list.setAdapter(messageAdapter);
        messageInput = (EditText) findViewById(R.id.chat_message_input);
        sendButton = (Button) findViewById(R.id.chat_send_button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the channel has loaded reach sendMessage but do nothing, because
                // channel is still null.
                sendMessage();
            }
        });
    }

    private void loadConversation() {
        GroupChannel.getChannel(channelUrl, new GroupChannel.GroupChannelGetHandler() {
            @Override
            public void onResult(GroupChannel groupChannel, SendBirdException e) {
                if (destroyed) {
                    return;
                }
                if (e != null) {
                    messageEmptyView.setText("Could not open this chat: " + e.getMessage());
                    return;
                }
                // channel must be set before loadMessages and sendMessage, which both use it.
                channel = groupChannel;
                setTitle(channelTitle(groupChannel));
                // Enabled again only when no send is in flight, so a refetch never reopens the
                // button in the middle of a send.
                sendButton.setEnabled(!sending);
                loadMessages();
            }
        });
    }

    private void loadMessages() {
        channel.getMessages(new GroupChannel.MessageListHandler() {
            @Override
            public void onResult(List<UserMessage> messages, SendBirdException e) {
                if (destroyed) {
                    return;
                }
                if (e != null) {
                    messageEmptyView.setText("Could not load the messages: " + e.getMessage());
                    return;
                }
                // The fetched messages replace the whole list rather than merging with it.
                messageAdapter.setMessages(messages);
                messageEmptyView.setText("No messages yet. Say hello!");
            }
        });
    }

    private void sendMessage() {
        // Trimmed, so input of only spaces sends nothing.
        final String text = messageInput.getText().toString().trim();
        if (channel == null || sending || text.length() == 0) {
            return;
        }
        sending = true;
        sendButton.setEnabled(false);
        channel.sendUserMessage(text, new GroupChannel.SendUserMessageHandler() {
            @Override
            public void onSent(UserMessage message, SendBirdException e) {
                if (destroyed) {
                    return;
                }
                // The flag and the button are reset on both success and failure, so a failed send
                // can be tried again.
                sending = false;
                sendButton.setEnabled(true);
                if (e != null) {
                    Toast.makeText(GroupChannelActivity.this,
                            "Message not sent: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The input is cleared only on success; after a failure the text stays in the box.
                messageInput.setText("");
                // add ignores a message whose id is already listed, so a sent message that a
                // reload has already shown appears once.
                messageAdapter.add(message);
            }
        });
    }

    // ---- Display helpers ----

    static String displayName(User user) {
        if (user == null) {
            return "";
        }
        String nickname = user.getNickname();
        // A user with a null or empty nickname is shown by user id, e.g. nickname "" and id "u42"
        // give "u42".
        return nickname != null && nickname.length() > 0 ? nickname : user.getUserId();
    }

    static boolean isMe(User user) {
        User me = SendBird.getCurrentUser();
        // Matches by user id, and is false when nobody is signed in or the user is null.
        return me != null && user != null && me.getUserId().equals(user.getUserId());
    }

    /** The nicknames of the channel's other members, or else its name. */
    static String channelTitle(GroupChannel groupChannel) {
        // For members me, Ann and Bo the title is "Ann, Bo"; members with no nickname are skipped,
        // and when none remain a blank channel name falls back to "Chat".
        StringBuilder others = new StringBuilder();
        for (User member : groupChannel.getMembers()) {
            String nickname = member.getNickname();
            if (!isMe(member) && nickname != null && nickname.length() > 0) {
                if (others.length() > 0) {
                    others.append(", ");
                }
                others.append(nickname);
            }
        }
        if (others.length() > 0) {
            return others.toString();
        }
        String name = groupChannel.getName();
        return name != null && name.trim().length() > 0 ? name : "Chat";
    }

    private static class ChannelAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private final List<GroupChannel> channels = new ArrayList<>();

        ChannelAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        void setChannels(List<GroupChannel> newChannels) {
            channels.clear();
            channels.addAll(newChannels);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return channels.size();
        }

        @Override
        public GroupChannel getItem(int position) {
            return channels.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are positions, so they change whenever the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when the list offers one; otherwise the row layout is
            // inflated.
            View view = convertView != null
                    ? convertView : inflater.inflate(R.layout.chat_channel_item, parent, false);
            GroupChannel item = getItem(position);
            TextView name = (TextView) view.findViewById(R.id.chat_channel_name);
            TextView lastMessage = (TextView) view.findViewById(R.id.chat_channel_last_message);
            name.setText(channelTitle(item));
            UserMessage last = item.getLastMessage();
            if (last == null) {
                lastMessage.setText("No messages yet");
            } else {
                // The preview reads "You: hi" for the signed-in user's last message and "Ann: hi"
                // for someone else's.
                String sender = isMe(last.getSender()) ? "You" : displayName(last.getSender());
                lastMessage.setText(sender + ": " + last.getMessage());
            }
            return view;
        }
    }

    private static class MessageAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private final List<UserMessage> messages = new ArrayList<>();

        MessageAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        void setMessages(List<UserMessage> newMessages) {
            messages.clear();
            messages.addAll(newMessages);
            notifyDataSetChanged();
        }

        void add(UserMessage message) {
            // A linear scan by message id; a duplicate is dropped without refreshing the list.
            for (UserMessage existing : messages) {
                if (existing.getMessageId() == message.getMessageId()) {
                    return;
                }
            }
            messages.add(message);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public UserMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The SDK's message id serves as the row id.
            return messages.get(position).getMessageId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null
                    ? convertView : inflater.inflate(R.layout.chat_message_item, parent, false);
            UserMessage item = getItem(position);
            boolean mine = isMe(item.getSender());
            ((LinearLayout) view).setGravity(mine ? Gravity.END : Gravity.START);
            TextView sender = (TextView) view.findViewById(R.id.chat_message_sender);
            TextView text = (TextView) view.findViewById(R.id.chat_message_text);
            // formatSameDayTime gives only the time for messages sent today and only the date for
            // older ones, both in the short style.
            String time = DateUtils.formatSameDayTime(item.getCreatedAt(),
                    System.currentTimeMillis(), DateFormat.SHORT, DateFormat.SHORT).toString();
            // For example "Ann · 10:15", or "You · 10:15" for the signed-in user.
            sender.setText((mine ? "You" : displayName(item.getSender())) + " · " + time);
            text.setText(item.getMessage());
            return view;
        }
    }
}
