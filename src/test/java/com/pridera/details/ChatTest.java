/*
 * Robolectric tests of the app's chat entry points, run against the local server that
 * ServerTestBase starts. Each details or list screen's chat button must start GroupChannelActivity
 * with a groupChannelUrl whose channel holds exactly the signed-in user and the tapped row's
 * person, and a second tap must give the same URL rather than a new channel. The first test also
 * sends a message, reopens the conversation to see it kept, then signs in as the other person and
 * reaches the same channel through the home screen's channel list. Every helper polls with
 * waitFor, which runs the main looper where replies arrive, so each wait ends when its condition
 * holds or fails after ten seconds.
 */
package com.pridera.details;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pridera.R;
import com.pridera.ServerTestBase;
import com.pridera.categoryList.CandidateAdapter;
import com.pridera.categoryList.CandidateListActivity;
import com.pridera.chat.groupchannel.GroupChannelActivity;
import com.pridera.login.HomePageDataModel;
import com.pridera.login.SearchProductActivity;
import com.pridera.newNawa.HomePageActivity;
import com.pridera.newNawa.RecyclerViewTopRatedAdapter;
import com.pridera.pagination.PaginationAdapter;
import com.pridera.profile.SingleDeatilsActivity;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.SendBird;
import com.sendbird.android.SendBirdException;
import com.sendbird.android.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest extends ServerTestBase {

    /** Waits for the chat stand-in's answer, then returns the GroupChannelActivity intent the screen started. */
    private static Intent chatOpenedBy(final Activity screen) throws Exception {
        // A one-slot array, because the anonymous Callable can only read final locals; it carries
        // the found intent out of the polling loop.
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so it is kept here; the
                // screen starts the chat only after the server has answered, which is why this is
                // polled.
                next[0] = shadowOf(screen).getNextStartedActivity();
                return next[0] != null;
            }
        });
        assertEquals(GroupChannelActivity.class.getName(), next[0].getComponent().getClassName());
        // Each chat button must also close the screen it was tapped on once the chat is started.
        assertTrue(screen.isFinishing());
        return next[0];
    }

    /**
     * Builds a conversation from an intent and waits until its channel has loaded: the title is no
     * longer the default "Chat" and exactly messages rows are listed. A count that never matches,
     * higher or lower, ends in the timeout, so callers pass the exact number expected.
     */
    private static GroupChannelActivity open(Intent intent, final int messages) throws Exception {
        final GroupChannelActivity chat = Robolectric.buildActivity(GroupChannelActivity.class, intent).setup().get();
        final ListView list = (ListView) chat.findViewById(R.id.chat_message_list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !chat.getTitle().toString().equals("Chat") && list.getCount() == messages;
            }
        });
        return chat;
    }

    private static String messageText(GroupChannelActivity chat, int position) {
        ListView list = (ListView) chat.findViewById(R.id.chat_message_list);
        // Asking the adapter with a null convertView inflates a fresh row for the position, so the
        // text is read whether or not the list has been laid out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.chat_message_text)).getText().toString();
    }

    /** The user ids of the channel's members, as the chat stand-in keeps them. */
    private static HashSet<String> members(String channelUrl) throws Exception {
        final HashSet<String> ids = new HashSet<>();
        // The answer is delivered on the main looper, so the set fills only while waitFor idles
        // it; an empty set is taken to mean no answer yet.
        GroupChannel.getChannel(channelUrl, new GroupChannel.GroupChannelGetHandler() {
            @Override
            public void onResult(GroupChannel channel, SendBirdException e) {
                for (User member : channel.getMembers()) {
                    ids.add(member.getUserId());
                }
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ids.isEmpty();
            }
        });
        return ids;
    }

    /**
     * The ids every conversation in these tests must hold: the signed-in organiser's and the
     * artist's whose rows are tapped. Compared as a set, so member order does not matter.
     */
    private static final HashSet<String> ORGANISER_AND_ARTIST =
            new HashSet<>(Arrays.asList("organiser@pridera.test", "artist@pridera.test"));

    /** Waits until the list shows rows, then clicks the chat button of the row that names the person. */
    private static void chatWithRow(final RecyclerView list, String name) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only children the layout has attached are searched below, so the named row must
                // be among the rows laid out; a row outside them is not found.
                return list.getAdapter() != null && list.getChildCount() > 0;
            }
        });
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_artist_name)).getText().toString().equals(name)) {
                row.findViewById(R.id.btn_chat).performClick();
                return;
            }
        }
        // Reached when no attached row shows the name, which fails the test with that name in the
        // message.
        throw new AssertionError("no row names " + name);
    }

    @Test
    public void detailsChatOpensAConversationThatSendsKeepsItsMessagesAndIsListedForTheOtherPerson()
            throws Exception {
        // The artist has not signed in since the chat began: she has no chat nickname yet.
        SendBird.connect("artist@pridera.test", null);
        SendBird.updateCurrentUserInfo("", null, null);
        signIn("organiser@pridera.test", "organiser123");
        // Profile 84 is the artist's account, the same id the candidate rows below pair with her
        // chat id.
        SingleDeatilsActivity details = DetailsTest.openDetails("84");
        details.findViewById(R.id.btn_chat_abt).performClick();
        Intent conversation = chatOpenedBy(details);
        String url = conversation.getStringExtra("groupChannelUrl");
        // The channel made from the details screen must hold exactly the two accounts.
        assertEquals(ORGANISER_AND_ARTIST, members(url));
        // A fresh details screen for the same person must find the existing channel, so both taps
        // yield one URL.
        SingleDeatilsActivity again = DetailsTest.openDetails("84");
        again.findViewById(R.id.btn_chat_abt).performClick();
        assertEquals(url, chatOpenedBy(again).getStringExtra("groupChannelUrl"));

        // A new conversation opens with no messages and is titled with the other member's name
        // rather than her id.
        final GroupChannelActivity chat = open(conversation, 0);
        assertEquals("Ada Okafor", chat.getTitle().toString());
        ((EditText) chat.findViewById(R.id.chat_message_input)).setText("Are you free on Saturday?");
        chat.findViewById(R.id.chat_send_button).performClick();
        // Sending goes through the server, so the row shows up only after its reply is delivered
        // to the main looper.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ListView) chat.findViewById(R.id.chat_message_list)).getCount() == 1;
            }
        });
        assertEquals("Are you free on Saturday?", messageText(chat, 0));
        // The input box must be emptied once the message has been sent.
        assertEquals("", ((EditText) chat.findViewById(R.id.chat_message_input)).getText().toString());
        // Opening the conversation again loads its messages from the server, so this shows the
        // message was stored and not only drawn on the first screen.
        assertEquals("Are you free on Saturday?", messageText(open(conversation, 1), 0));

        // The artist finds the conversation under the home screen's chat button and opens it.
        signIn("artist@pridera.test", "artist123");
        // A home screen for the artist, who is now the signed-in user.
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        home.findViewById(R.id.float_chat).performClick();
        Intent listIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(GroupChannelActivity.class.getName(), listIntent.getComponent().getClassName());
        // The floating chat button passes no channel URL, and the activity built from it is
        // expected to show the channel list rather than one conversation.
        assertEquals(null, listIntent.getStringExtra("groupChannelUrl"));
        GroupChannelActivity channels = Robolectric.buildActivity(GroupChannelActivity.class, listIntent).setup().get();
        final ListView list = (ListView) channels.findViewById(R.id.chat_channel_list);
        // Waits until the artist's channels have been loaded into the list.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() > 0;
            }
        });
        int position = -1;
        // Looks for the row of the conversation the organiser started; the artist may have other
        // channels listed too.
        for (int i = 0; i < list.getCount(); i++) {
            if (((GroupChannel) list.getAdapter().getItem(i)).getUrl().equals(url)) {
                position = i;
            }
        }
        View row = list.getAdapter().getView(position, null, list);
        // The row names the channel by the organiser's chat nickname and prefixes the last message
        // with the sender's nickname, while the artist's own nickname was cleared at the start.
        assertEquals("TundeBello", ((TextView) row.findViewById(R.id.chat_channel_name)).getText().toString());
        assertEquals("TundeBello: Are you free on Saturday?",
                ((TextView) row.findViewById(R.id.chat_channel_last_message)).getText().toString());
        // The position is also passed as the row id; the list's click listener must start a
        // conversation for that row's channel.
        list.performItemClick(row, position, position);
        Intent tapped = shadowOf(channels).getNextStartedActivity();
        assertEquals(url, tapped.getStringExtra("groupChannelUrl"));
        // The conversation reached from the list must show the organiser's message.
        assertEquals("Are you free on Saturday?", messageText(open(tapped, 1), 0));
    }

    @Test
    public void everyListRowsChatOpensAChannelWithThatRowsPerson() throws Exception {
        // The organiser opens every chat in this test, so each channel must pair her with the
        // row's person.
        signIn("organiser@pridera.test", "organiser123");

        // Search results (RecyclerViewSearchAdapter).
        prefs().edit().putString("search_text", "Okafor").commit();
        // The query was stored just before, for the screen to search on when it starts.
        SearchProductActivity search = Robolectric.buildActivity(SearchProductActivity.class).setup().get();
        chatWithRow((RecyclerView) search.findViewById(R.id.recyclerView), "Ada Okafor");
        // The first tap on the search row makes or finds the channel whose members are checked
        // next.
        String channel = chatOpenedBy(search).getStringExtra("groupChannelUrl");
        assertEquals(ORGANISER_AND_ARTIST, members(channel));
        // The same two people chat again in the same channel.
        prefs().edit().putString("search_text", "Okafor").commit();
        // A second search screen for the same query must lead to the very same channel.
        search = Robolectric.buildActivity(SearchProductActivity.class).setup().get();
        chatWithRow((RecyclerView) search.findViewById(R.id.recyclerView), "Ada Okafor");
        assertEquals(channel, chatOpenedBy(search).getStringExtra("groupChannelUrl"));

        // A category's list (RecyclerViewHomeProductAdapter).
        prefs().edit().putString("st_selected_cat_id", "2").putString("st_selected_cat_name", "Dancer").commit();
        // The category screen lists the category whose id and name were stored just before it was
        // built.
        CandidateListActivity category = Robolectric.buildActivity(CandidateListActivity.class).setup().get();
        chatWithRow((RecyclerView) category.findViewById(R.id.lv_expertise_list), "Ada Okafor");
        assertEquals(ORGANISER_AND_ARTIST, members(chatOpenedBy(category).getStringExtra("groupChannelUrl")));

        // The home screen's celebrity tab (RecyclerViewCelebrityAdapter).
        // A second tap reopens the same conversation.
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // The celebrity list is reached directly by its view id on the home screen, without
        // switching tabs.
        chatWithRow((RecyclerView) home.findViewById(R.id.recyclerview_celebrity), "Ada Okafor");
        String celebrityChat = chatOpenedBy(home).getStringExtra("groupChannelUrl");
        assertEquals(ORGANISER_AND_ARTIST, members(celebrityChat));
        // The home screen was finished by the first chat, but its views are still attached, so the
        // same row can be tapped again.
        chatWithRow((RecyclerView) home.findViewById(R.id.recyclerview_celebrity), "Ada Okafor");
        assertEquals(celebrityChat, chatOpenedBy(home).getStringExtra("groupChannelUrl"));

        // CandidateAdapter's rows: the tapped row's person, not the last row bound.
        CandidateListActivity host = Robolectric.buildActivity(CandidateListActivity.class).setup().get();
        // Two rows for two different people, so a click handler that read whichever row was bound
        // last would open the wrong channel.
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        rows.add(candidate("84", "Ada Okafor", "artist@pridera.test"));
        rows.add(candidate("111", "Musa Danjuma", "dancer1@pridera.test"));
        // Empty from and to arrays: nothing is mapped to views through them here.
        CandidateAdapter adapter = new CandidateAdapter(host, rows, R.layout.candidate_details_list_items,
                new String[]{}, new int[]{});
        // A bare LinearLayout serves only as the parent the rows are inflated into.
        LinearLayout parent = new LinearLayout(host);
        View first = adapter.getView(0, null, parent);
        // Row 1 is bound after row 0, the order in which a handler using shared row state would
        // pick the second person.
        adapter.getView(1, null, parent);
        first.findViewById(R.id.btn_chat).performClick();
        String candidateChat = chatOpenedBy(host).getStringExtra("groupChannelUrl");
        assertEquals(ORGANISER_AND_ARTIST, members(candidateChat));
        // Tapping the first row again must return the channel just made.
        first.findViewById(R.id.btn_chat).performClick();
        assertEquals(candidateChat, chatOpenedBy(host).getStringExtra("groupChannelUrl"));

        // The top rated and paged lists' rows (RecyclerViewTopRatedAdapter, PaginationAdapter).
        List<HomePageDataModel> ada = Arrays.asList(new HomePageDataModel("Ada Okafor", "Dancer", "500",
                "http://localhost/uploads/placeholder.png", "4", "84", "Artist", "9000000084",
                "artist@pridera.test", "organiser@pridera.test"));
        // The RecyclerView with a LinearLayoutManager is only the parent createViewHolder inflates
        // into; rows are created and bound by hand, so no layout pass is needed.
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        // Both adapters get the same one-row list and must behave the same way on their chat
        // buttons.
        for (RecyclerView.Adapter lists : new RecyclerView.Adapter[]{
                new RecyclerViewTopRatedAdapter(host, ada), new PaginationAdapter(host, ada)}) {
            // View type 0 and position 0, the list's only row.
            RecyclerView.ViewHolder row = lists.createViewHolder(list, 0);
            lists.bindViewHolder(row, 0);
            row.itemView.findViewById(R.id.btn_chat).performClick();
            String url = chatOpenedBy(host).getStringExtra("groupChannelUrl");
            assertEquals(ORGANISER_AND_ARTIST, members(url));
            row.itemView.findViewById(R.id.btn_chat).performClick();
            assertEquals(url, chatOpenedBy(host).getStringExtra("groupChannelUrl"));
        }
    }

    /**
     * Builds one candidate row from key and value pairs: each even position of kv is a key and the
     * next position its value, so kv must have an even length or get(i + 1) throws. The last pair
     * names the organiser as the signed-in user for the row.
     */
    private static HashMap<String, String> candidate(String id, String name, String email) {
        HashMap<String, String> row = new HashMap<>();
        List<String> kv = Arrays.asList("userid", id, "firstname", name, "category_name", "Dancer", "price", "500",
                "star", "4", "image_link", "", "coming_from", "Artist", "user_type", "Artist", "phone", "9000000000",
                "st_email", email, "st_user_email", "organiser@pridera.test");
        for (int i = 0; i < kv.size(); i += 2) {
            row.put(kv.get(i), kv.get(i + 1));
        }
        return row;
    }
}
