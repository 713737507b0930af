/*
 * Drives the signed-in home screens under Robolectric against the test server. It covers banners,
 * the four tab lists and their paging, category switching, the drawer, search, chat, row actions,
 * expired sessions, and the older home and dashboard screens. The static helpers are shared with
 * CategoriesTest: signInAs stores a user type and signs in, home builds HomePageActivity and waits
 * for all four tab lists, and row, rows, listed, text, next and scrollToEnd read lists and started
 * Intents. Many checks read the SharedPreferences values a click writes, then call next(), which
 * consumes the Intent that click started. The last test binds several adapters directly to check
 * reused rows.
 */
package com.pridera.home;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.daimajia.slider.library.SliderAdapter;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.pridera.R;
import com.pridera.ServerTestBase;
import com.pridera.categoryList.MainCategoryActivity;
import com.pridera.categoryList.SubcategoryActivity;
import com.pridera.chat.groupchannel.GroupChannelActivity;
import com.pridera.gallery.PictureGalleryActivity;
import com.pridera.login.DashBoardActivity;
import com.pridera.login.DataModel;
import com.pridera.login.HomePageDataModel;
import com.pridera.login.RecyclerViewHomeProductAdapter;
import com.pridera.login.RecyclerViewSearchAdapter;
import com.pridera.login.LogoutActivity;
import com.pridera.login.SearchProductActivity;
import com.pridera.newNawa.ArtistFragment;
import com.pridera.newNawa.CelebrityDataModel;
import com.pridera.newNawa.CelebrityFragment;
import com.pridera.newNawa.EventOrganiserFragment;
import com.pridera.newNawa.HomePageActivity;
import com.pridera.newNawa.HomePageActivity23;
import com.pridera.newNawa.RecyclerViewCelebrityAdapter;
import com.pridera.newNawa.RecyclerViewTopRatedAdapter;
import com.pridera.newNawa.StateNappersFragment;
import com.pridera.newNawa.TopRatedFragment;
import com.pridera.pagination.PaginationAdapter;
import com.pridera.profile.ChangePasswordActivity;
import com.pridera.profile.ProfileUpdateActivity;
import com.pridera.profile.SingleDeatilsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.ServerStandIn;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen after sign-in: banners, the four tabs, paging, drawer, search, chat, row actions; the older homes. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends ServerTestBase {

    /** Signs in with the launcher's choice of user type stored, and returns the screen Splash opens next. */
    static Intent signInAs(String type, String email, String password) throws Exception {
        // Grants storage, camera, internet and call permissions to the application before any
        // screen starts, so permission checks pass in the test host.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.INTERNET,
                Manifest.permission.CALL_PHONE);
        // commit() writes at once, so the chosen type is stored before sign-in runs. The guest
        // test passes "3" here.
        prefs().edit().putString("st_reg_user_type", type).commit();
        signIn(email, password);
        // The next screen is started from the application context, so the wait polls the
        // application's started activities. Peek leaves the Intent for the get below.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Builds the home activity from the Intent that sign-in started. It returns once each of the
     * four tab lists has at least one row, so tests can read any tab without waiting again.
     */
    static HomePageActivity home(String type, String email, String password) throws Exception {
        Intent next = signInAs(type, email, password);
        assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());
        final HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, next).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // rows gives 0 for a list not yet in the view tree, so this stays false until the
                // tabs are built and every list is filled.
                return rows(home, R.id.recyclerview) > 0 && rows(home, R.id.recyclerview_artist) > 0
                        && rows(home, R.id.recyclerview_event_organise) > 0 && rows(home, R.id.recyclerview_celebrity) > 0;
            }
        });
        return home;
    }

    /**
     * Returns 0 both when the list view is absent and when its adapter is unset, so callers can
     * poll before either exists.
     */
    static int rows(Activity activity, int list) {
        RecyclerView view = activity.findViewById(list); // a tab's list is there once the tabs are built
        RecyclerView.Adapter adapter = view == null ? null : view.getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /**
     * Builds a polling condition for waitFor. The match is exact, so a list that goes past count
     * never satisfies it.
     */
    static Callable<Boolean> listed(final Activity activity, final int list, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(activity, list) == count;
            }
        };
    }

    /** Row {@code position} of a list as its adapter binds it. */
    @SuppressWarnings("unchecked")
    static View row(Activity activity, int list, int position) {
        RecyclerView view = activity.findViewById(list);
        // Creates a holder with view type 0 and binds the given position. The row is built as the
        // adapter binds it, whatever rows are on screen and whether or not layout has run.
        RecyclerView.ViewHolder holder = view.getAdapter().createViewHolder(view, 0);
        view.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String next(Activity activity) {
        // Consumes a started Intent so later calls don't see it again. It returns null when none
        // is queued.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Scrolls a list to its last row, which asks for the next page, and waits for it. */
    static void scrollToEnd(Activity activity, int list, int expected) throws Exception {
        // Scrolling to the last row is what asks for the next page. The 100 ms idle runs work the
        // scroll posted to the main looper before the wait starts. For example, 10 rows scroll to
        // position 9 and then wait for 11.
        RecyclerView view = activity.findViewById(list);
        view.scrollToPosition(rows(activity, list) - 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor(listed(activity, list, expected));
    }

    static SliderAdapter slides(Activity activity) {
        SliderLayout slider = activity.findViewById(R.id.slider);
        // The pager's adapter is the slider library's InfinitePagerAdapter, so its own count is
        // not the banner count; getRealAdapter gives the slides themselves.
        ViewPagerEx pager = slider.findViewById(com.daimajia.slider.library.R.id.daimajia_slider_viewpager);
        return ((InfinitePagerAdapter) pager.getAdapter()).getRealAdapter();
    }

    static int banners(Activity activity) {
        SliderAdapter slides = slides(activity);
        // Also checks that the first slide points at the first banner image, then returns the
        // number of slides.
        assertTrue(slides.getSliderView(0).getUrl().endsWith("/uploads/banner1.png"));
        return slides.getCount();
    }

    static <T extends Fragment> View tab(HomePageActivity home, Class<T> type) {
        // Looks up the tab by its class among the fragments the support manager holds and returns
        // its root view. The AssertionError names the class when none is attached.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void homeShowsTheBannersTheFourTabsAndTheSignedInName() throws Exception {
        final HomePageActivity home = home("1", "artist@pridera.test", "artist123");

        NavigationView drawer = home.findViewById(R.id.nav_view);
        // The drawer header shows the signed-in user's name.
        assertEquals("Ada Okafor", text(drawer.getHeaderView(0), R.id.tvCustomerName));
        assertEquals(3, banners(home));

        // Top rated, best first, kept for the next visit.
        assertEquals(8, rows(home, R.id.recyclerview));
        assertEquals("Chidi Eze", text(row(home, R.id.recyclerview, 0), R.id.tv_artist_name));
        // The top-rated reply is stored under toprated_data, and finding a row's name in the
        // stored text shows the reply was saved.
        assertTrue(prefs().getString("toprated_data", "").contains("Chidi"));

        // Event organisers and artists: category buttons, the first category listed at once.
        assertEquals("Wedding Planner", text(tab(home, EventOrganiserFragment.class), R.id.btn_data1));
        // Two event organisers before any are registered. The paging test adds nine more, so this
        // same list reaches 11, one more than a page.
        assertEquals(2, rows(home, R.id.recyclerview_event_organise));
        View artists = tab(home, ArtistFragment.class);
        assertEquals("Singer", text(artists, R.id.btn_data1));
        assertEquals("Dancer", text(artists, R.id.btn_data2));
        // The artist list shows the first page of its first category: 10 rows.
        assertEquals(10, rows(home, R.id.recyclerview_artist));
        assertEquals("Singer", text(row(home, R.id.recyclerview_artist, 0), R.id.tv_expert_in));

        assertEquals(3, rows(home, R.id.recyclerview_celebrity));
        assertEquals("Ada Okafor", text(row(home, R.id.recyclerview_celebrity, 0), R.id.tv_artist_name));

        ((TabLayout) home.findViewById(R.id.htab_tabsss)).getTabAt(3).select();
        // Selecting tab 3 must move the pager to page 3, which shows the tabs and pages are
        // linked.
        assertEquals(3, ((ViewPager) home.findViewById(R.id.htab_viewpagersss)).getCurrentItem());

        // Each return to the screen fetches the banners again, and they still show once.
        final BaseSliderView first = slides(home).getSliderView(0);
        // Pause and then resume run the screen's resume path, which fetches the banners again.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Ends when the count changes or the first slide is a new object, that is, once
                // the new reply has been applied. The assert below then checks that the slides
                // were replaced rather than appended: still 3, not 6.
                return slides(home).getCount() != 3 || slides(home).getSliderView(0) != first;
            }
        });
        assertEquals(3, banners(home));
    }

    @Test
    public void listsLoadTheNextTenWhenScrolledAndCategoryButtonsSwitchTheList() throws Exception {
        for (int i = 1; i <= 9; i++) {
            // Nine more type "2" people in category "11", each with its own email and phone taken
            // from i (i = 3 gives phone 9000000303). Together with the two listed before, the
            // first event category then holds 11 people.
            register("{\"email\":\"planner" + i + "@pridera.test\",\"password\":\"planner123\",\"firstname\":\"Planner\","
                    + "\"lastname\":\"No" + i + "\",\"phone\":\"900000030" + i + "\",\"type\":\"2\",\"category_name\":\"11\"}");
        }
        HomePageActivity home = home("1", "artist@pridera.test", "artist123");
        // The first page is capped at 10 rows even though more people exist.
        assertEquals(10, rows(home, R.id.recyclerview_event_organise));

        // Both lists gain an 11th row on their second page.
        scrollToEnd(home, R.id.recyclerview_artist, 11);
        scrollToEnd(home, R.id.recyclerview_event_organise, 11);

        // The second artist category button replaces the list with that category's 3 people, and
        // row 2 is checked to belong to it.
        tab(home, ArtistFragment.class).findViewById(R.id.btn_data2).performClick();
        waitFor(listed(home, R.id.recyclerview_artist, 3));
        assertEquals("Dancer", text(row(home, R.id.recyclerview_artist, 2), R.id.tv_expert_in));
    }

    private void register(String json) throws Exception {
        // Posts a JSON body to the server's registration endpoint and requires status 200.
        // getResponseCode completes the exchange after the body is written.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "User_v2/register").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        OutputStream out = connection.getOutputStream();
        out.write(json.getBytes("UTF-8"));
        out.close();
        assertEquals(200, connection.getResponseCode());
    }

    @Test
    public void anExpiredSessionShowsTheServersMessage() throws Exception {
        signInAs("1", "artist@pridera.test", "artist123");
        // Keeps the real token so it can be put back for the last part of the test.
        String token = prefs().getString("TokenData", "");
        // Any token the server doesn't recognise should make its replies a session error.
        prefs().edit().putString("TokenData", "expired").commit();
        final HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog alert = ShadowDialog.getLatestDialog();
                // Waits for both the error dialog and the celebrity tab's empty-state text,
                // because either may show first.
                return alert != null && alert.findViewById(R.id.tv_dialog) != null
                        && text(tab(home, CelebrityFragment.class), R.id.tv_head_text).length() > 0;
            }
        });
        assertEquals("Session expired, please login again",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog)).getText().toString());
        assertEquals("No data available", text(tab(home, CelebrityFragment.class), R.id.tv_head_text));
        // After a refused reply, the artist list has no rows.
        assertEquals(0, rows(home, R.id.recyclerview_artist));

        // A top rated list left before its reply comes lets the reply go.
        TopRatedFragment left = new TopRatedFragment();
        // commitNow runs each transaction at once, so the fragment is created and removed before
        // its request can be answered.
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, left).commitNow();
        home.getSupportFragmentManager().beginTransaction().remove(left).commitNow();

        // With the session back, the refused top rated list is asked for again.
        prefs().edit().putString("TokenData", token).commit();
        // A new home screen with the restored token must ask for the top-rated list again and show
        // all 8 rows.
        HomePageActivity again = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        waitFor(listed(again, R.id.recyclerview, 8));
    }

    @Test
    public void aCategoryReloadTheServerRefusesSaysWhy() throws Exception {
        final HomePageActivity home = home("1", "artist@pridera.test", "artist123");
        // Keeps the port so the restarted server answers at the same base address the app already
        // uses.
        int port = server.port();
        server.stop();
        server = ServerStandIn.start(port); // a restarted server knows no session
        // Both clicks send category reloads to the restarted server, and each is expected to be
        // refused.
        tab(home, ArtistFragment.class).findViewById(R.id.btn_data2).performClick();
        tab(home, EventOrganiserFragment.class).findViewById(R.id.btn_data1).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int refused = 0;
                // Counts every shown dialog with the session message, not only the latest one,
                // because the two refusals show two dialogs. The wait ends at exactly 2.
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    TextView message = dialog.findViewById(R.id.tv_dialog);
                    if (message != null && message.getText().toString().equals("Session expired, please login again")) {
                        refused++;
                    }
                }
                return refused == 2;
            }
        });
        // After the refusals, neither list has any rows.
        assertEquals(0, rows(home, R.id.recyclerview_artist));
        assertEquals(0, rows(home, R.id.recyclerview_event_organise));
    }

    @Test
    public void drawerSearchChatAndSeeAllOpenTheirScreens() throws Exception {
        HomePageActivity home = home("1", "artist@pridera.test", "artist123");

        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        // Menu ids and the screens they open are paired by index. The size check requires the menu
        // to hold exactly these five items for an artist.
        int[] items = {R.id.nav_home, R.id.profile_update, R.id.my_gallery, R.id.change_pwd, R.id.nav_logout};
        Class<?>[] screens = {HomePageActivity.class, ProfileUpdateActivity.class, PictureGalleryActivity.class,
                ChangePasswordActivity.class, LogoutActivity.class};
        assertEquals(items.length, menu.size());
        for (int i = 0; i < items.length; i++) {
            // performIdentifierAction fires the item as a tap would. next() then consumes the
            // screen it started, so each pass sees only its own Intent.
            menu.performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), next(home));
        }
        // The gallery entry records where it was opened from, and one of the entries stores user
        // id 84 as the selected user.
        assertEquals("HomePage", prefs().getString("coming_from_gallery", ""));
        assertEquals("84", prefs().getString("st_selected_user_id", ""));

        ((EditText) home.findViewById(R.id.edit_search)).setText("Okafor");
        home.findViewById(R.id.img_search).performClick();
        // The typed text is stored under search_text before the search screen starts.
        assertEquals("Okafor", prefs().getString("search_text", ""));
        assertEquals(SearchProductActivity.class.getName(), next(home));

        home.findViewById(R.id.float_chat).performClick();
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(GroupChannelActivity.class.getName(), chat.getComponent().getClassName());
        // The floating chat button starts the chat screen with no channel address, unlike a
        // candidate row's chat button, which names one.
        assertNull(chat.getStringExtra("groupChannelUrl"));

        home.findViewById(R.id.tv_see_all_event).performClick();
        assertEquals(SubcategoryActivity.class.getName(), next(home));
        // The event "see all" link stores type "2", as the event category button does, and the
        // artist tab's link stores the type's name.
        assertEquals("2", prefs().getString("st_user", ""));
        tab(home, ArtistFragment.class).findViewById(R.id.tv_see_all2342_dynamic).performClick();
        assertEquals(SubcategoryActivity.class.getName(), next(home));
        assertEquals("Artist", prefs().getString("st_user_name", ""));
    }

    @Test
    public void guestsGetTheShortMenuAndNoChat() throws Exception {
        HomePageActivity home = home("3", "guest@pridera.test", "guest123");
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        // Guests see three menu items and no profile entry. Chat and call are hidden both on the
        // floating button and on rows.
        assertEquals(3, menu.size());
        assertNull(menu.findItem(R.id.profile_update));
        assertEquals(View.GONE, home.findViewById(R.id.float_chat).getVisibility());
        assertEquals(View.GONE, row(home, R.id.recyclerview, 0).findViewById(R.id.btn_chat).getVisibility());
        assertEquals(View.GONE, row(home, R.id.recyclerview_celebrity, 0).findViewById(R.id.btn_call).getVisibility());
    }

    @Test
    public void rowPictureAndReadMoreOpenTheProfileAndCallDials() throws Exception {
        HomePageActivity home = home("1", "artist@pridera.test", "artist123");

        // The same bound row is reused for the picture tap and the call below, so its listeners
        // stay those of row 0.
        View chidi = row(home, R.id.recyclerview, 0);
        chidi.findViewById(R.id.img_artist_pic).performClick();
        // Tapping the picture stores the row's user id, 102, before the profile screen opens.
        assertEquals("102", prefs().getString("st_selected_user_id", ""));
        assertEquals(SingleDeatilsActivity.class.getName(), next(home));
        row(home, R.id.recyclerview, 1).findViewById(R.id.tv_read_more).performClick();
        assertEquals("201", prefs().getString("st_selected_user_id", ""));
        assertEquals(SingleDeatilsActivity.class.getName(), next(home));
        chidi.findViewById(R.id.btn_call).performClick();
        // The call Intent uses ACTION_CALL with the row's phone number as a tel: address.
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9000000102", call.getDataString());

        // Celebrities: the same actions, and each row's own call and chat settings.
        View ada = row(home, R.id.recyclerview_celebrity, 0);
        ada.findViewById(R.id.tv_read_more).performClick();
        assertEquals("84", prefs().getString("st_selected_user_id", ""));
        assertEquals(SingleDeatilsActivity.class.getName(), next(home));
        row(home, R.id.recyclerview_celebrity, 2).findViewById(R.id.img_artist_pic).performClick();
        assertEquals("107", prefs().getString("st_selected_user_id", ""));
        assertEquals(SingleDeatilsActivity.class.getName(), next(home));
        ada.findViewById(R.id.btn_call).performClick();
        assertEquals("tel:9000000084", shadowOf(home).getNextStartedActivity().getDataString());
        // Rows 1 and 2 each hide a different button, so these settings come from each row's own
        // data and not from the signed-in user.
        assertEquals(View.GONE, row(home, R.id.recyclerview_celebrity, 1).findViewById(R.id.btn_chat).getVisibility());
        assertEquals(View.GONE, row(home, R.id.recyclerview_celebrity, 2).findViewById(R.id.btn_call).getVisibility());
    }

    @Test
    public void stateNappersListTheirFirstCategoryWhenHosted() throws Exception {
        for (int i = 1; i <= 8; i++) {
            // Eight more type "3" people in category "21", each with its own phone taken from i.
            // They fill the first state nappers category to the 10 rows awaited below.
            register("{\"email\":\"napper" + i + "@pridera.test\",\"password\":\"napper123\",\"firstname\":\"Napper\","
                    + "\"lastname\":\"No" + i + "\",\"phone\":\"900000040" + i + "\",\"type\":\"3\",\"category_name\":\"21\"}");
        }
        final HomePageActivity home = home("1", "artist@pridera.test", "artist123");
        // Records the dialog count before the fragment is hosted, so the later check counts only
        // the dialogs shown after this point.
        int dialogs = ShadowDialog.getShownDialogs().size();
        StateNappersFragment nappers = new StateNappersFragment();
        // Attaches the fragment by hand to the activity's content view, so its lists load inside
        // this home screen.
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, nappers).commitNow();
        waitFor(listed(home, R.id.recyclerview_state_nappers, 10));
        assertEquals("Music Lover", text(nappers.getView(), R.id.btn_data1));
        // The second category button stays hidden in this fragment.
        assertEquals(View.GONE, nappers.getView().findViewById(R.id.btn_data2).getVisibility());
        assertEquals("Kofi Mensah", text(row(home, R.id.recyclerview_state_nappers, 0), R.id.tv_artist_name));

        // Ten rows are one page: the end of the list asks for no further page (each request shows its dialog).
        ((RecyclerView) home.findViewById(R.id.recyclerview_state_nappers)).scrollToPosition(9);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        // Exactly two more dialogs since the count was taken. A request for another page after
        // scrolling to row 9 would make it three.
        assertEquals(dialogs + 2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void olderHomePageShowsBannersTopRatedAndSearches() throws Exception {
        signInAs("1", "artist@pridera.test", "artist123");
        // Built without the sign-in Intent, after signInAs has run.
        final HomePageActivity23 home = Robolectric.buildActivity(HomePageActivity23.class).setup().get();
        // The older screen's top-rated list uses the same id and is expected to show the same 8
        // rows.
        waitFor(listed(home, R.id.recyclerview, 8));
        assertEquals(3, banners(home));
        ((EditText) home.findViewById(R.id.edit_search)).setText("Kuti");
        home.findViewById(R.id.img_search).performClick();
        assertEquals("Kuti", prefs().getString("search_text", ""));
        assertEquals(SearchProductActivity.class.getName(), next(home));
    }

    @Test
    public void dashBoardShowsBannersTopRatedAndOpensItsScreens() throws Exception {
        signInAs("1", "artist@pridera.test", "artist123");
        DashBoardActivity board = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        // The dashboard's top-rated list is lv_top_rated_user, also expected at 8 rows.
        waitFor(listed(board, R.id.lv_top_rated_user, 8));
        assertEquals(3, banners(board));
        NavigationView drawer = board.findViewById(R.id.nav_view);
        assertEquals("Ada Okafor", text(drawer.getHeaderView(0), R.id.tvCustomerName));

        ((EditText) board.findViewById(R.id.edit_search)).setText("Kuti");
        board.findViewById(R.id.img_search).performClick();
        assertEquals("Kuti", prefs().getString("search_text", ""));
        assertEquals(SearchProductActivity.class.getName(), next(board));
        // The category button opens the main category choice, and the floating button opens the
        // chat screen.
        board.findViewById(R.id.btn_category).performClick();
        assertEquals(MainCategoryActivity.class.getName(), next(board));
        board.findViewById(R.id.float_chat).performClick();
        assertEquals(GroupChannelActivity.class.getName(), next(board));

        // The dashboard drawer is checked with four entries and no gallery entry, paired with
        // their screens by index.
        int[] items = {R.id.nav_home, R.id.profile_update, R.id.change_pwd, R.id.nav_logout};
        Class<?>[] screens = {DashBoardActivity.class, ProfileUpdateActivity.class, ChangePasswordActivity.class,
                LogoutActivity.class};
        for (int i = 0; i < items.length; i++) {
            drawer.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), next(board));
        }
        row(board, R.id.lv_top_rated_user, 0).findViewById(R.id.tv_read_more).performClick();
        // Read more on the first top-rated row stores 102, the same first row as on the home
        // screen.
        assertEquals("102", prefs().getString("st_selected_user_id", ""));
    }

    @Test
    public void dashBoardBackClosesTheDrawerFirstAndLeavesOnlyOnASecondPress() throws Exception {
        signInAs("1", "artist@pridera.test", "artist123");
        DashBoardActivity board = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        waitFor(listed(board, R.id.lv_top_rated_user, 8));
        DrawerLayout drawer = board.findViewById(R.id.drawer_layout);
        // false opens the drawer without animation, so it counts as open at once.
        drawer.openDrawer(GravityCompat.START, false);
        board.onBackPressed();
        // The first back press only closes the drawer: the screen does not finish and no toast
        // appears.
        assertFalse(board.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
        // The drawer's closing slide needs frames that the test host doesn't draw.
        drawer.closeDrawer(GravityCompat.START, false);
        // With the drawer closed, the next press shows the exit prompt and the press after it
        // finishes the screen.
        board.onBackPressed();
        assertFalse(board.isFinishing());
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        board.onBackPressed();
        assertTrue(board.isFinishing());
    }

    /** Every list's rows: a row without a picture shows the placeholder and no spinner, not a recycled one's picture. */
    @Test
    public void aRowWithoutAPictureShowsThePlaceholderAndNoSpinner() throws Exception {
        // Serves only as a context for the adapters.
        SearchProductActivity host = Robolectric.buildActivity(SearchProductActivity.class).setup().get();
        // Each adapter gets a picture address of its own, which the loader hasn't cached yet.
        String picture = server.baseUrl() + "uploads/placeholder.png?";
        // Each adapter gets two rows in the model type it takes: row 0 with its own numbered
        // picture address and row 1 with none. The home product adapter's missing picture is
        // "null" and the others use "".
        showsPlaceholder(host, new RecyclerViewSearchAdapter(host, Arrays.asList(
                new DataModel("Ada Okafor", "Singer", "500", picture + 1, "4", "84", "Artist", "1", "a@x", "b@x"),
                new DataModel("Efe Ovie", "Singer", "0", "", "0", "103", "Artist", "2", "c@x", "b@x"))));
        showsPlaceholder(host, new RecyclerViewHomeProductAdapter(host, Arrays.asList(person(picture + 2), person("null"))));
        showsPlaceholder(host, new RecyclerViewTopRatedAdapter(host, Arrays.asList(person(picture + 3), person(""))));
        showsPlaceholder(host, new PaginationAdapter(host, Arrays.asList(person(picture + 4), person(""))));
        showsPlaceholder(host, new RecyclerViewCelebrityAdapter(host, Arrays.asList(
                new CelebrityDataModel("Ada Okafor", "Singer", "500", picture + 5, "4", "84", "Artist", "1", "a@x", "b@x", "1", "1"),
                new CelebrityDataModel("Efe Ovie", "Singer", "0", "", "0", "103", "Artist", "2", "c@x", "b@x", "1", "1"))));
    }

    /**
     * Builds a home list model whose only varying field is the picture address.
     */
    private static HomePageDataModel person(String picture) {
        return new HomePageDataModel("Ada Okafor", "Singer", "500", picture, "4", "84", "Artist", "1", "a@x", "b@x");
    }

    /** Binds rows 0 (with a picture) and 1 (without) to holders as a scrolled list reuses them. */
    @SuppressWarnings("unchecked")
    private static void showsPlaceholder(Activity host, RecyclerView.Adapter adapter) throws Exception {
        // A real RecyclerView with a layout manager serves as the parent for createViewHolder.
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        RecyclerView.ViewHolder first = adapter.createViewHolder(list, 0);
        final RecyclerView.ViewHolder second = adapter.createViewHolder(list, 0);
        // Drawables loaded from the same resource share a ConstantState, so comparing states tells
        // whether a row shows the placeholder.
        Drawable.ConstantState placeholder = ContextCompat.getDrawable(host, R.drawable.dummypic).getConstantState();
        // The first holder moves on to the row without a picture while the picture is still loading.
        adapter.bindViewHolder(first, 0);
        // Rebinds while the picture is still loading. The row without a picture must hide its
        // progress indicator at once.
        adapter.bindViewHolder(first, 1);
        assertEquals(View.GONE, first.itemView.findViewById(R.id.homeprogress).getVisibility());
        // second is bound to row 0 so the wait can tell when that picture has loaded. Only then is
        // first checked, so a late load landing in first would be caught.
        adapter.bindViewHolder(second, 0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The picture loader batches its replies on the clock; the placeholders are shapes, not bitmaps.
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
                return ((ImageView) second.itemView.findViewById(R.id.img_artist_pic)).getDrawable() instanceof BitmapDrawable;
            }
        });
        // first must still show the placeholder after the load, not the picture requested for row
        // 0.
        assertEquals(placeholder, picture(first));
        // The second holder moves on to it once its picture has loaded.
        adapter.bindViewHolder(second, 1);
        // Rebinding after the load covers the other order: the finished picture must be replaced
        // as well.
        assertEquals(placeholder, picture(second));
        assertEquals(View.GONE, second.itemView.findViewById(R.id.homeprogress).getVisibility());
    }

    private static Drawable.ConstantState picture(RecyclerView.ViewHolder holder) {
        // Reads the constant state of the drawable now on a row's picture view. This throws if the
        // view has no drawable at all.
        return ((ImageView) holder.itemView.findViewById(R.id.img_artist_pic)).getDrawable().getConstantState();
    }
}
