/*
 * Drives the person-details screen under Robolectric against the backend reached through
 * ServerTestBase. Each test signs in, writes the selected person's id and origin into shared
 * preferences, builds the details activity and waits until it shows either a name or an alert
 * message. Small helpers read a view's text, the latest dialog's message and the star bar, so one
 * test can check both a filled-in profile and the server's error text. The tests cover opening
 * from a search row, the chat and call buttons' visibility, posting a review and seeing the new
 * average here and in the top-rated list, dialing once the call permission is granted, and leaving
 * for the gallery.
 */
package com.pridera.details;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pridera.R;
import com.pridera.ServerTestBase;
import com.pridera.gallery.PictureGalleryActivity;
import com.pridera.login.SearchProductActivity;
import com.pridera.newNawa.HomePageActivity;
import com.pridera.newNawa.TopRatedFragment;
import com.pridera.profile.SingleDeatilsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest extends ServerTestBase {

    /** Opens a person's details as a list row does: the row stores the id and where it came from. */
    static SingleDeatilsActivity openDetails(String userId) throws Exception {
        // The details screen finds the person through these preference keys, so they must be
        // committed before the activity is built; commit writes synchronously, unlike apply.
        prefs().edit().putString("st_selected_user_id", userId).putString("coming_from", "HomePage").commit();
        // setup() runs the activity through create, start and resume, after which loaded waits for
        // the profile request to finish.
        return loaded(Robolectric.buildActivity(SingleDeatilsActivity.class).setup().get());
    }

    /**
     * Returns the same activity once its data has arrived, so tests can read views without racing
     * the request.
     */
    static SingleDeatilsActivity loaded(final SingleDeatilsActivity details) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Either outcome ends the wait: a known person fills the name view, while an
                // unknown id such as "999" never does and only the server's alert appears.
                return text(details, R.id.tv_artist_name).length() > 0 || dialogText() != null;
            }
        });
        return details;
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Message of the most recent dialog, or null when there is none, it has been dismissed, or it
     * lacks a tv_dialog view; checking isShowing keeps an earlier closed alert from satisfying a
     * later wait.
     */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.tv_dialog);
        return t == null ? null : t.getText().toString();
    }

    private static float stars(SingleDeatilsActivity details) {
        return ((RatingBar) details.findViewById(R.id.star_rated)).getRating();
    }

    @Test
    public void searchRowOpensTheDetailsThatShowThePersonAndStoreNamePhoneAndRating() throws Exception {
        signIn("organiser@pridera.test", "organiser123");
        // The search screen reads its query from this key, and "Okafor" must put the expected
        // person in the first row.
        prefs().edit().putString("search_text", "Okafor").commit();
        SearchProductActivity search = Robolectric.buildActivity(SearchProductActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) search.findViewById(R.id.recyclerView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getChildAt(0) below needs a laid-out row, so an adapter alone is not enough.
                return list.getAdapter() != null && list.getChildCount() > 0;
            }
        });
        list.getChildAt(0).findViewById(R.id.tv_read_more).performClick();
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(SingleDeatilsActivity.class.getName(), next.getComponent().getClassName());
        // The row stores the person's id before starting the details screen, which reads it back
        // from the same key.
        assertEquals("84", prefs().getString("st_selected_user_id", ""));

        // Building from the captured intent starts the screen exactly as the search row asked.
        SingleDeatilsActivity details = loaded(Robolectric.buildActivity(SingleDeatilsActivity.class, next).setup().get());
        assertEquals("Ada Okafor", text(details, R.id.tv_artist_name));
        assertEquals("Singer,Dancer", text(details, R.id.tv_expert_in));
        assertEquals(4.5f, stars(details), 0.01f);
        assertEquals("Female", text(details, R.id.txt_gender));
        assertEquals("Ikeja", text(details, R.id.tv_city));
        assertEquals("Lagos", text(details, R.id.tv_state));
        assertEquals("Soul singer and dancer.", text(details, R.id.tv_abt_us));
        assertEquals("Best Vocalist 2017", text(details, R.id.tv_awards));
        // Besides showing the profile, the screen saves name, phone and rating to preferences; the
        // rating is stored as the text "4.5", matching the bar's 4.5.
        assertEquals("Ada Okafor", prefs().getString("st_user_name", ""));
        assertEquals("9000000084", prefs().getString("st_mobile_no", ""));
        assertEquals("4.5", prefs().getString("st_rated_star", ""));
        assertEquals(View.VISIBLE, details.findViewById(R.id.btn_chat_abt).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.btn_call_abt).getVisibility());
    }

    @Test
    public void chatAndCallFollowThePersonsFlagsAndTheViewersTypeAndAnUnknownPersonShowsTheServersMsg()
            throws Exception {
        signIn("organiser@pridera.test", "organiser123");
        // With viewer type "2", person 102 hides chat but keeps call and person 107 the reverse,
        // so each button follows that person's own flag.
        prefs().edit().putString("st_reg_user_type", "2").commit();
        SingleDeatilsActivity noChat = openDetails("102");
        assertEquals(View.GONE, noChat.findViewById(R.id.btn_chat_abt).getVisibility());
        assertEquals(View.VISIBLE, noChat.findViewById(R.id.btn_call_abt).getVisibility());
        SingleDeatilsActivity noCall = openDetails("107");
        assertEquals(View.VISIBLE, noCall.findViewById(R.id.btn_chat_abt).getVisibility());
        assertEquals(View.GONE, noCall.findViewById(R.id.btn_call_abt).getVisibility());

        // Viewer type "3" hides both buttons even for person 84, who showed both in the first
        // test.
        prefs().edit().putString("st_reg_user_type", "3").commit();
        SingleDeatilsActivity asGuest = openDetails("84");
        assertEquals(View.GONE, asGuest.findViewById(R.id.btn_chat_abt).getVisibility());
        assertEquals(View.GONE, asGuest.findViewById(R.id.btn_call_abt).getVisibility());

        // loaded returns here on the alert, since this id yields no name.
        openDetails("999");
        assertEquals("User not found", dialogText());
    }

    @Test
    public void reviewIsPostedAndTheAverageShowsAfterwardsWhileARefusedOneShowsTheServersMsg() throws Exception {
        signIn("organiser@pridera.test", "organiser123");
        final SingleDeatilsActivity details = openDetails("84");
        details.findViewById(R.id.btn_submit_review).performClick();
        // The review button opens an AlertDialog holding the star bar and its own submit button.
        final AlertDialog review = ShadowAlertDialog.getLatestAlertDialog();
        RatingBar rating = (RatingBar) review.findViewById(R.id.rating_star);

        // Submitting with zero stars only prompts; the review dialog must stay open.
        review.findViewById(R.id.btn_submit_rating).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Please select a star rating first".equals(dialogText());
            }
        });
        assertTrue(review.isShowing());

        // Three stars are accepted: the thanks message shows and then the review dialog closes.
        rating.setRating(3);
        review.findViewById(R.id.btn_submit_rating).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Thank you for your review".equals(dialogText());
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !review.isShowing();
            }
        });

        // Reopening fetches the person again, so the bar and the stored "st_rated_star" show the
        // server's new average of 4.0 instead of the earlier 4.5.
        SingleDeatilsActivity again = openDetails("84");
        assertEquals(4.0f, stars(again), 0.01f);
        assertEquals("4.0", prefs().getString("st_rated_star", ""));

        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        TopRatedFragment topRated = null;
        // The last TopRatedFragment found is kept; if there is none, topRated stays null and the
        // next line throws.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof TopRatedFragment) topRated = (TopRatedFragment) f;
        }
        final RecyclerView list = (RecyclerView) topRated.getView().findViewById(R.id.recyclerview);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() > 2;
            }
        });
        float shown = -1;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each item is created and bound by hand so rows outside the visible area are checked
            // too; shown stays -1 when no row names the person, which fails the assertion.
            RecyclerView.ViewHolder row = list.getAdapter().onCreateViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().onBindViewHolder(row, i);
            if (((TextView) row.itemView.findViewById(R.id.tv_artist_name)).getText().toString().equals("Ada Okafor")) {
                shown = ((RatingBar) row.itemView.findViewById(R.id.artist_rating)).getRating();
            }
        }
        assertEquals(4.0f, shown, 0.01f);
    }

    @Test
    public void callDialsThePersonOnceCallPhoneIsGranted() throws Exception {
        signIn("organiser@pridera.test", "organiser123");
        SingleDeatilsActivity details = openDetails("84");
        // Without CALL_PHONE the tap must not start a call: either nothing starts or the intent is
        // something else.
        details.findViewById(R.id.btn_call_abt).performClick();
        Intent next = shadowOf(details).getNextStartedActivity();
        assertTrue(next == null || !Intent.ACTION_CALL.equals(next.getAction()));

        // Granting through the shadow application lets the same tap dial, using the number the
        // details load stored.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        details.findViewById(R.id.btn_call_abt).performClick();
        Intent call = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9000000084", call.getDataString());
    }

    @Test
    public void galleryButtonStoresThePersonAndOpensTheGallery() throws Exception {
        signIn("organiser@pridera.test", "organiser123");
        SingleDeatilsActivity details = openDetails("84");
        // The gallery button records where it came from and the person's name and phone, then
        // starts the gallery and finishes the details screen.
        details.findViewById(R.id.btn_show_gallery).performClick();
        assertEquals("singleDetail", prefs().getString("coming_from_gallery", ""));
        assertEquals("Ada Okafor", prefs().getString("st_user_name", ""));
        assertEquals("9000000084", prefs().getString("st_mobile_no", ""));
        assertEquals(PictureGalleryActivity.class.getName(),
                shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        assertTrue(details.isFinishing());
    }
}
