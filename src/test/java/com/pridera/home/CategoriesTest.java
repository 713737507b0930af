/*
 * Drives the category screens under Robolectric against the test server. A category button opens a
 * subcategory list, a tapped subcategory opens a paged candidate list, and a candidate row can
 * start a chat. The private helpers categoriesOf and singers chain these steps: each reads the
 * Intent started by the previous activity's shadow and builds the next activity from it, so every
 * step must run after the one before it. The shared HomeTest helpers handle sign-in, row binding,
 * paging and started Intents. The last two tests build adapters by hand to check rows added later
 * and rows that are reused.
 */
package com.pridera.home;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pridera.R;
import com.pridera.ServerTestBase;
import com.pridera.categoryList.CandidateAdapter;
import com.pridera.categoryList.CandidateListActivity;
import com.pridera.categoryList.MainCategoryActivity;
import com.pridera.categoryList.SubCategoryAdapter;
import com.pridera.categoryList.SubcategoryActivity;
import com.pridera.chat.groupchannel.GroupChannelActivity;
import com.pridera.commonFun.Fun;
import com.pridera.newNawa.HomePageActivity;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.SendBirdException;
import com.sendbird.android.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static com.pridera.home.HomeTest.listed;
import static com.pridera.home.HomeTest.next;
import static com.pridera.home.HomeTest.row;
import static com.pridera.home.HomeTest.scrollToEnd;
import static com.pridera.home.HomeTest.signInAs;
import static com.pridera.home.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** MainCategoryActivity, SubcategoryActivity and CandidateListActivity. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest extends ServerTestBase {

    /**
     * Clicks a category button and checks that the started Intent targets SubcategoryActivity. It
     * then builds that activity from the same Intent, so the extras carry over. It returns only
     * once the list adapter holds at least one row, so callers can read row 0 without a null
     * adapter.
     */
    private static SubcategoryActivity categoriesOf(MainCategoryActivity main, int button) throws Exception {
        main.findViewById(button).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SubcategoryActivity.class.getName(), next.getComponent().getClassName());
        // setup() runs create, start and resume before returning. The local is final so the
        // anonymous Callable below can read it.
        final SubcategoryActivity categories = Robolectric.buildActivity(SubcategoryActivity.class, next).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = categories.findViewById(R.id.lv_sub_category);
                // The adapter is null until a reply arrives, and an empty adapter also counts as
                // not ready, so both keep the wait going.
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        return categories;
    }

    /**
     * Walks from the main screen through the artist button and the first subcategory to the
     * candidate list. It returns once the list holds the first page of 10 rows. A user must
     * already be signed in.
     */
    private static CandidateListActivity singers() throws Exception {
        MainCategoryActivity main = Robolectric.buildActivity(MainCategoryActivity.class).setup().get();
        SubcategoryActivity categories = categoriesOf(main, R.id.btn_artist_cat);
        ListView list = categories.findViewById(R.id.lv_sub_category);
        // performItemClick needs a row view, so the adapter builds a fresh one for position 0, the
        // first artist subcategory.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent next = shadowOf(categories).getNextStartedActivity();
        assertEquals(CandidateListActivity.class.getName(), next.getComponent().getClassName());
        CandidateListActivity candidates = Robolectric.buildActivity(CandidateListActivity.class, next).setup().get();
        // The match is exact, so the wait ends on the first page of 10 rows and not on a longer
        // list.
        waitFor(listed(candidates, R.id.lv_expertise_list, 10));
        return candidates;
    }

    @Test
    public void eachTypeListsItsCategoriesAndATapListsItsPeoplePageByPage() throws Exception {
        signInAs("1", "artist@pridera.test", "artist123");
        // The five arrays are read in parallel by index. For example, i = 1 is the event button:
        // it should store type "2" under st_user, show the event title and list 3 categories, with
        // the first one as row 0.
        int[] buttons = {R.id.btn_artist_cat, R.id.btn_evnt_cat, R.id.btn_evnt_guru_cat};
        String[] types = {"1", "2", "3"};
        String[] names = {"Artist", "Event Manager", "NAWA STATE NAPPERS"};
        String[] first = {"Singer", "Wedding Planner", "Music Lover"};
        int[] counts = {4, 3, 2};
        for (int i = 0; i < buttons.length; i++) {
            // A fresh main screen on each pass, because the previous one's started Intent has
            // already been consumed.
            MainCategoryActivity main = Robolectric.buildActivity(MainCategoryActivity.class).setup().get();
            SubcategoryActivity categories = categoriesOf(main, buttons[i]);
            assertEquals(types[i], prefs().getString("st_user", ""));
            assertEquals(names[i], ((TextView) categories.findViewById(R.id.tv_sub_cat_title)).getText().toString());
            ListView list = categories.findViewById(R.id.lv_sub_category);
            assertEquals(counts[i], list.getAdapter().getCount());
            assertEquals(first[i], text(list.getAdapter().getView(0, null, list), R.id.tv_sub_cat));
        }

        // Tapping the first artist category stores its id and name in prefs, and the next three
        // asserts read them back.
        CandidateListActivity singers = singers();
        assertEquals("1", prefs().getString("st_selected_cat_id", ""));
        assertEquals("Singer", prefs().getString("st_selected_cat_name", ""));
        assertEquals("Singer", ((TextView) singers.findViewById(R.id.btn_candidate_expertise)).getText().toString());
        // Scrolling past the 10-row first page asks for the next page, which brings the list to 11
        // rows.
        scrollToEnd(singers, R.id.lv_expertise_list, 11);

        // Back goes up: people, categories, category choice, home.
        singers.onBackPressed();
        // Back from the candidates starts the subcategory screen as a new activity, and next()
        // reads it from the shadow's started Intents.
        assertEquals(SubcategoryActivity.class.getName(), next(singers));
        // A new main category screen is built here, because no Intent for one was started above.
        MainCategoryActivity main = Robolectric.buildActivity(MainCategoryActivity.class).setup().get();
        main.onBackPressed();
        assertEquals(HomePageActivity.class.getName(), next(main));
    }

    @Test
    public void candidateChatTalksWithTheRowAndTheSignedInUser() throws Exception {
        signInAs("1", "artist@pridera.test", "artist123");
        final CandidateListActivity singers = singers();
        // Binds position 1 of the candidate list into a fresh holder. The chat started from this
        // row is checked below.
        View bisi = row(singers, R.id.lv_expertise_list, 1);
        assertEquals("Bisi Adeyemi", text(bisi, R.id.tv_artist_name));
        bisi.findViewById(R.id.btn_chat).performClick();
        // The chat Intent is started after an asynchronous step, so the test polls with peek. Peek
        // leaves the Intent queued for the get that follows.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(singers).peekNextStartedActivity() != null;
            }
        });
        Intent chat = shadowOf(singers).getNextStartedActivity();
        assertEquals(GroupChannelActivity.class.getName(), chat.getComponent().getClassName());

        final List<String> members = new ArrayList<>();
        // Fetches the channel named by the groupChannelUrl extra through the SendBird client and
        // collects its member ids in the callback. The wait below ends once the callback has added
        // any member.
        GroupChannel.getChannel(chat.getStringExtra("groupChannelUrl"), new GroupChannel.GroupChannelGetHandler() {
            @Override
            public void onResult(GroupChannel channel, SendBirdException e) {
                for (User member : channel.getMembers()) {
                    members.add(member.getUserId());
                }
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !members.isEmpty();
            }
        });
        // The exact list is checked: the signed-in user first, then the candidate from row 1.
        assertEquals(Arrays.asList("artist@pridera.test", "singer1@pridera.test"), members);
    }

    /**
     * Builds one subcategory row in the map shape the adapter reads: the name under category_name
     * and an empty icon address.
     */
    private static HashMap<String, String> category(String name) {
        HashMap<String, String> row = new HashMap<>();
        row.put("category_name", name);
        row.put("category_icon", "");
        return row;
    }

    /**
     * Measures and lays out the list at a fixed 480 by 800 so it creates child views. Without a
     * layout pass, getChildCount would stay 0.
     */
    private static void layOut(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    @Test
    public void categoriesAddedAfterTheListIsShownAreShownToo() throws Exception {
        signInAs("1", "artist@pridera.test", "artist123");
        MainCategoryActivity main = Robolectric.buildActivity(MainCategoryActivity.class).setup().get();
        SubcategoryActivity categories = categoriesOf(main, R.id.btn_artist_cat);
        // The test keeps this mutable list and hands it to the adapter, so rows added to it later
        // are the change that the notices below report.
        ArrayList<HashMap<String, String>> rows = new ArrayList<>(Arrays.asList(category("Singer"), category("Dancer")));
        // The from/to arrays map the category_name key to the tv_sub_cat text view, so each row
        // shows its name there.
        SubCategoryAdapter adapter = new SubCategoryAdapter(categories, rows, R.layout.activity_sub_cat_list_item,
                new String[]{"category_name"}, new int[]{R.id.tv_sub_cat});
        ListView list = categories.findViewById(R.id.lv_sub_category);
        // Replaces the adapter the screen filled from the server, so the test owns the row list.
        list.setAdapter(adapter);
        layOut(list);
        // Added after the first layout, so the list already shows two children and can pick up the
        // third only through the change notice.
        rows.add(category("Poet"));
        // The notice and layout run twice, so the check also covers a second notification that
        // brings no new data.
        for (int i = 0; i < 2; i++) {
            adapter.notifyDataSetChanged();
            layOut(list);
        }
        assertEquals(3, list.getChildCount());
        // Child 2 is the row added last.
        assertEquals("Poet", text(list.getChildAt(2), R.id.tv_sub_cat));
    }

    /** The candidate list's rows (a ListView adapter; HomeTest covers the RecyclerView lists). */
    @Test
    public void aRowWithoutAPictureShowsThePlaceholderNotThePreviousRowsPicture() throws Exception {
        // Serves only as a context for the adapter; no sign-in is needed because the adapter is
        // driven directly.
        MainCategoryActivity host = Robolectric.buildActivity(MainCategoryActivity.class).setup().get();
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        // Two rows that differ only in the picture address: row 0 points at an image on the test
        // server and row 1 has none.
        for (String image : new String[]{Fun.BASE_URL + "uploads/placeholder.png?candidate", ""}) {
            HashMap<String, String> row = new HashMap<>();
            List<String> kv = Arrays.asList("userid", "84", "firstname", "Ada Okafor", "category_name", "Dancer",
                    "price", "500", "star", "4", "image_link", image, "coming_from", "Artist", "user_type", "Artist",
                    "st_email", "artist@pridera.test", "st_user_email", "organiser@pridera.test");
            // kv is read as key, value pairs in steps of 2, so it must keep an even length. For
            // example, i = 0 puts userid to "84".
            for (int i = 0; i < kv.size(); i += 2) {
                row.put(kv.get(i), kv.get(i + 1));
            }
            rows.add(row);
        }
        CandidateAdapter candidates = new CandidateAdapter(host, rows, R.layout.candidate_details_list_items,
                new String[]{}, new int[]{});
        LinearLayout parent = new LinearLayout(host);
        // Binds row 0 into a new view, which starts loading its picture into img_artist_pic.
        View row = candidates.getView(0, null, parent);
        final ImageView picture = row.findViewById(R.id.img_artist_pic);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Picasso hands its results over after a short delay on the app's clock.
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
                return picture.getDrawable() instanceof BitmapDrawable;
            }
        });
        // Rebinding the same view for row 1 mimics a list reusing it. The asserts then check that
        // the earlier bitmap is gone and the progress indicator is hidden.
        candidates.getView(1, row, parent);
        assertFalse(picture.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.GONE, row.findViewById(R.id.homeprogress).getVisibility());
    }
}
