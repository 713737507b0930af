/*
 * Drives product search end to end in Robolectric against the test server from ServerTestBase,
 * using the HomeTest helpers to open screens and read list rows. One test starts at the home
 * page's search box and follows each action on a matching row. The other opens the search screen
 * directly as a guest and checks three things: the hidden chat button, the server's empty-result
 * message, and that a two-letter query leaves the list and message unchanged.
 */
package com.pridera.home;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pridera.R;
import com.pridera.ServerTestBase;
import com.pridera.login.SearchProductActivity;
import com.pridera.newNawa.HomePageActivity;
import com.pridera.profile.SingleDeatilsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static com.pridera.home.HomeTest.home;
import static com.pridera.home.HomeTest.listed;
import static com.pridera.home.HomeTest.next;
import static com.pridera.home.HomeTest.row;
import static com.pridera.home.HomeTest.rows;
import static com.pridera.home.HomeTest.signInAs;
import static com.pridera.home.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** SearchProductActivity: Search/Search_name/{query} for queries over two characters. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends ServerTestBase {

    @Test
    public void searchFromTheHomeListsTheMatchesWithTheRowActions() throws Exception {
        HomePageActivity home = home("1", "artist@pridera.test", "artist123");
        ((EditText) home.findViewById(R.id.edit_search)).setText("Kuti");
        home.findViewById(R.id.img_search).performClick();
        // The search screen is built from the intent the home page just started, so it opens the
        // way the app opens it.
        SearchProductActivity search = Robolectric.buildActivity(SearchProductActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        waitFor(listed(search, R.id.recyclerView, 1));
        // The default "x" tells a missing key apart from an empty value: the stored search text
        // must be present and empty once the results are in.
        assertEquals("", prefs().getString("search_text", "x"));

        View femi = row(search, R.id.recyclerView, 0);
        assertEquals("Femi Kuti", text(femi, R.id.tv_artist_name));
        assertEquals(View.VISIBLE, femi.findViewById(R.id.btn_chat).getVisibility());
        femi.findViewById(R.id.tv_read_more).performClick();
        // Read more stores the row's user id in preferences before it opens the details screen.
        assertEquals("104", prefs().getString("st_selected_user_id", ""));
        assertEquals(SingleDeatilsActivity.class.getName(), next(search));
        femi.findViewById(R.id.img_artist_pic).performClick();
        assertEquals(SingleDeatilsActivity.class.getName(), next(search));
        // Call starts an ACTION_CALL intent whose data is a tel: URI carrying the row's number.
        femi.findViewById(R.id.btn_call).performClick();
        Intent call = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9000000104", call.getDataString());
    }

    @Test
    public void noMatchShowsTheServersMessageAndShortQueriesAreNotSent() throws Exception {
        signInAs("3", "guest@pridera.test", "guest123");
        final SearchProductActivity search = Robolectric.buildActivity(SearchProductActivity.class).setup().get();
        SearchView box = search.findViewById(R.id.search_view);
        final TextView alert = search.findViewById(R.id.tv_alert);

        // A guest's matches come without the chat button.
        box.setQuery("singer", true);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Any number of rows above zero counts as results having arrived.
                return rows(search, R.id.recyclerView) > 0;
            }
        });
        assertEquals(View.GONE, row(search, R.id.recyclerView, 0).findViewById(R.id.btn_chat).getVisibility());

        // A search that finds nobody shows the server's message and none of the earlier rows.
        box.setQuery("zzz", true);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return alert.getText().length() > 0;
            }
        });
        assertEquals("No result found for \"zzz\"", alert.getText().toString());
        // A child count of 0 means no row from the earlier "singer" search is left on screen.
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.recyclerView)).getChildCount());

        // A two-letter query is under the length the screen sends. The list therefore stays empty
        // and the earlier message is still the one shown.
        box.setQuery("ok", true);
        waitFor(listed(search, R.id.recyclerView, 0));
        assertEquals("No result found for \"zzz\"", alert.getText().toString());
    }
}
