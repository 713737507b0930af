/*
 * Tests the photo and video galleries end to end under Robolectric: each screen is built from the
 * intent its predecessor started, and each step waits on a condition such as an alert message,
 * toast, view text, adapter count or finishing state, because loads and uploads end
 * asynchronously. Helpers open the signed-in user's own gallery from the home drawer, or a guest's
 * view of person 84's gallery through the profile, then open single photos or videos whose pagers,
 * like buttons and comment screens are checked. Picked videos are cache files resolved through the
 * PickedFiles provider, while postVideo and served speak HTTP directly to seed and inspect
 * uploads. Shared preferences carry the selected user, item position and media id between screens.
 */
package com.pridera.gallery;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.pridera.MediaPlayerTest;
import com.pridera.R;
import com.pridera.ServerTestBase;
import com.pridera.UploadApiService;
import com.pridera.commonFun.Fun;
import com.pridera.newNawa.HomePageActivity;
import com.pridera.profile.SingleDeatilsActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import net.gotev.uploadservice.UploadService;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest extends ServerTestBase {

    /** Signs in and opens "my gallery" from the home screen's drawer. */
    private static PictureGalleryActivity openOwnGallery(String email, String password) throws Exception {
        signIn(email, password);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        NavigationView nav = (NavigationView) home.findViewById(R.id.nav_view);
        // Firing the drawer item by id runs the same handler a tap on "my gallery" would.
        nav.getMenu().performIdentifierAction(R.id.my_gallery, 0);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PictureGalleryActivity.class.getName(), next.getComponent().getClassName());
        // Building from the started intent passes on whatever extras the home screen set.
        return Robolectric.buildActivity(PictureGalleryActivity.class, next).setup().get();
    }

    /**
     * Pops the next started intent and checks its target class; if nothing was started, next is
     * null and the check throws.
     */
    private static Intent next(Activity activity, Class<?> expected) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The text of the alert the screen shows, or null. */
    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Ignoring dismissed dialogs keeps an old alert from matching a later wait.
        View text = d == null || !d.isShowing() ? null : d.findViewById(R.id.tv_dialog);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    private static void waitForAlert(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(dialogText());
            }
        });
    }

    private static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static void waitForText(final View view, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(((TextView) view).getText().toString());
            }
        });
    }

    private static void waitForFinish(final Activity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /** Forgets the screens started so far. */
    private static void drainStarted(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so the loop empties the queue and
        // later checks see only new starts.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // dropped
        }
    }

    @Test
    public void ownPhotoGalleryUploadsACroppedPhotoForTheOwner() throws Exception {
        PictureGalleryActivity gallery = openOwnGallery("organiser@pridera.test", "organiser123");
        // A new owner has no photos yet, so the load ends in this alert.
        waitForAlert("No images found");
        // Kept to show that a gallery upload leaves the profile picture unchanged.
        String profilePicture = prefs().getString("image_link", "");

        // An empty crop is refused by the upload: the screen says so and saves nothing to the gallery.
        gallery.findViewById(R.id.upload_more_pics).performClick();
        // The upload button starts the cropper for a result; its intent is needed to deliver that
        // result back.
        Intent crop = shadowOf(gallery).getNextStartedActivityForResult().intent;
        // A zero-byte file stands for a crop that produced nothing.
        File empty = new File(RuntimeEnvironment.getApplication().getCacheDir(), "failed/cropped_0.jpg");
        empty.getParentFile().mkdirs();
        empty.createNewFile();
        // The result carries the cropper's RESULT_URI extra, the key the gallery reads the cropped
        // file from.
        shadowOf(gallery).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("com.theartofdev.edmodo.cropper.RESULT_URI", Uri.fromFile(empty)));
        waitForAlert("Something went wrong, please try again");
        // An empty log for this tag shows the screen never reached building an upload URL.
        assertTrue(ShadowLog.getLogsForTag("IMAGE_UPLOAD_URL").isEmpty());
        assertFalse(gallery.isFinishing());

        gallery.findViewById(R.id.upload_more_pics).performClick();
        crop = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        File cropped = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cropped_1.jpg");
        FileOutputStream out = new FileOutputStream(cropped);
        // Seven bytes are written, so the server must serve exactly 7 bytes once uploaded.
        out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        out.close();
        shadowOf(gallery).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("com.theartofdev.edmodo.cropper.RESULT_URI", Uri.fromFile(cropped)));
        waitForFinish(gallery);
        assertEquals("Image Uploaded successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals(profilePicture, prefs().getString("image_link", ""));
        String uploaded = null;
        // The gallery renames the crop in the cache dir to "9000000085", eight digits, "_", six
        // digits and ".jpg"; the loop keeps the last matching name, or null if none matches.
        for (String name : cropped.getParentFile().list()) {
            uploaded = name.matches("9000000085\\d{8}_\\d{6}\\.jpg") ? name : uploaded;
        }
        // served returns the response's Content-Length, here the 7 bytes written above.
        assertEquals(7, served("uploads/" + uploaded));

        // A successful upload finishes the gallery and starts it again, so the new screen lists
        // the single photo.
        PictureGalleryActivity reloaded = Robolectric.buildActivity(PictureGalleryActivity.class,
                next(gallery, PictureGalleryActivity.class)).setup().get();
        GridView grid = loadedGrid(reloaded);
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        // Tapping a grid item stores its position as text before opening the single-image screen.
        assertEquals("0", prefs().getString("st_selected_item_position", ""));
        next(reloaded, SingleImgViewActivity.class);
    }

    /** A guest opens the artist's profile (as a list row leaves it) and its gallery button. */
    private static PictureGalleryActivity openArtistsGallery() throws Exception {
        signIn("guest@pridera.test", "guest123");
        // The profile screen reads the person to show from this key.
        prefs().edit().putString("st_selected_user_id", "84").commit();
        final SingleDeatilsActivity profile = Robolectric.buildActivity(SingleDeatilsActivity.class).setup().get();
        // Waiting for the name ensures the profile has loaded, so the gallery button stores the
        // person's data before leaving.
        waitForText(profile.findViewById(R.id.tv_artist_name), "Ada Okafor");
        profile.findViewById(R.id.btn_show_gallery).performClick();
        return Robolectric.buildActivity(PictureGalleryActivity.class,
                next(profile, PictureGalleryActivity.class)).setup().get();
    }

    private static GridView loadedGrid(Activity activity) throws Exception {
        final GridView grid = (GridView) activity.findViewById(R.id.PhoneImageGrid);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter is set only after the photo list arrives.
                return grid.getAdapter() != null;
            }
        });
        return grid;
    }

    private static ViewPager loadedPager(Activity activity) throws Exception {
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager_gallery);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter() != null;
            }
        });
        return pager;
    }

    /** The page of the pager's current item. */
    private static View shownPage(ViewPager pager) {
        // Idling the main looper first runs pending layout and paging so child positions are
        // current.
        shadowOf(getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages sit side by side, each one width apart, so the current page's left edge is
            // currentItem times width; e.g. width 480 and item 1 give left 480.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps like on the shown page, waits for the counts to come back, and the same for unlike. */
    private static void likeAndUnlike(final ViewPager pager) throws Exception {
        // The first round taps img_like and waits for "Likes (1)"; the second taps
        // img_like_dislike and waits for "Likes (0)".
        for (final String likes : new String[]{"Likes (1)", "Likes (0)"}) {
            shownPage(pager).findViewById(likes.equals("Likes (1)") ? R.id.img_like : R.id.img_like_dislike).performClick();
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The shown page is looked up again on every check instead of keeping one view
                    // from before the tap.
                    return likes.equals(text(shownPage(pager), R.id.img_like));
                }
            });
        }
    }

    private static SingleImgViewActivity openPhoto(PictureGalleryActivity gallery, int position) throws Exception {
        // The position is passed as both position and id; the grid then starts the single-image
        // screen.
        loadedGrid(gallery).performItemClick(null, position, position);
        return Robolectric.buildActivity(SingleImgViewActivity.class,
                next(gallery, SingleImgViewActivity.class)).setup().get();
    }

    @Test
    public void onePhotoPagesLikesAndOpensComments() throws Exception {
        PictureGalleryActivity gallery = openArtistsGallery();
        // A guest viewing someone else's gallery gets no upload button.
        assertEquals(View.GONE, gallery.findViewById(R.id.upload_more_pics).getVisibility());
        assertEquals(2, loadedGrid(gallery).getAdapter().getCount());
        SingleImgViewActivity photo = openPhoto(gallery, 1);
        ViewPager pager = loadedPager(photo);
        assertEquals("Ada Okafor", text(photo.getWindow().getDecorView(), R.id.tv_can_name));
        // The pager opens at the photo tapped in the grid.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Likes (0)", text(shownPage(pager), R.id.img_like));

        // Next at the last photo stays there, and previous then goes back one.
        photo.findViewById(R.id.right_nav).performClick();
        assertEquals(1, pager.getCurrentItem());
        photo.findViewById(R.id.left_nav).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Likes (1)", text(shownPage(pager), R.id.img_like));
        assertEquals("Comments (1)", text(shownPage(pager), R.id.tv_comment));
        RecyclerView thumbs = (RecyclerView) photo.findViewById(R.id.horizontalRecyclerView);
        // The thumbnail strip under the pager also selects pages: tapping thumbnail 1 moves the
        // pager to 1.
        thumbs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageView).performClick();
        assertEquals(1, pager.getCurrentItem());

        likeAndUnlike(pager);
        assertEquals(1, pager.getCurrentItem());
        shownPage(pager).findViewById(R.id.tv_comment).performClick();
        // The comment tap stores the shown photo's id before starting the comment screen.
        assertEquals("2", prefs().getString("st_selected_img_id", ""));
        next(photo, NewCommentPageActivity.class);
    }

    /** The comment screen started by the intent, once its list shows count rows. */
    private static <T extends Activity> T loadedComments(Class<T> screen, Intent intent, final int count) throws Exception {
        T page = Robolectric.buildActivity(screen, intent).setup().get();
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.recycler_comment_list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An exact count, not a minimum, so a reload is only accepted once the new comment
                // is listed.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        });
        // Idling lets the list bind its rows, so commentRow can find their holders.
        shadowOf(getMainLooper()).idle();
        return page;
    }

    private static View commentRow(Activity page, int position) {
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recycler_comment_list);
        // findViewHolderForAdapterPosition returns null for an unbound position, so a row must be
        // laid out first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Writes a comment, sends it and returns the screen that replaces the sending one. */
    private static Intent sendComment(Activity page, String comment) throws Exception {
        ((EditText) page.findViewById(R.id.edit_comment)).setText(comment);
        page.findViewById(R.id.img_send_comment).performClick();
        // Sending finishes the comment screen, which starts a fresh copy of itself; that intent is
        // returned for reloading.
        waitForFinish(page);
        return next(page, page.getClass());
    }

    @Test
    public void photoCommentsListPostAndRefuseAnEmptyOne() throws Exception {
        SingleImgViewActivity photo = openPhoto(openArtistsGallery(), 0);
        shownPage(loadedPager(photo)).findViewById(R.id.tv_comment).performClick();
        NewCommentPageActivity page = loadedComments(NewCommentPageActivity.class,
                next(photo, NewCommentPageActivity.class), 1);
        assertEquals("Kofi Mensah", text(commentRow(page, 0), R.id.sender_name));
        assertEquals("Lovely stage!", text(commentRow(page, 0), R.id.submitted_comment));

        ((EditText) page.findViewById(R.id.edit_comment)).setText("  ");
        page.findViewById(R.id.img_send_comment).performClick();
        waitForAlert("Please write a comment first");

        // After the post the fresh screen lists two comments, the new one last.
        NewCommentPageActivity reloaded = loadedComments(NewCommentPageActivity.class, sendComment(page, "Great show"), 2);
        assertEquals("Great show", text(commentRow(reloaded, 1), R.id.submitted_comment));
    }

    @Test
    public void aCommentRowWithoutSenderPictureShowsTheDefaultPicture() throws Exception {
        // A plain Activity is enough to provide a context for the adapter.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        GetCommentAdapter adapter = new GetCommentAdapter(page, Arrays.asList(
                new CommentDataModel("Lovely stage!", "Kofi Mensah", server.baseUrl() + "uploads/placeholder.png"),
                new CommentDataModel("Encore!", "Ada Okafor", "null")));
        RecyclerView list = new RecyclerView(page);
        list.setLayoutManager(new LinearLayoutManager(page));
        // One holder is bound to both rows in turn, so the check fails if the first row's picture
        // replaces the default after the second bind.
        GetCommentAdapter.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        // Twenty-five rounds of idling and 20 ms sleeps give background image loading about half a
        // second to post its result to the main thread.
        for (int i = 0; i < 25; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(R.drawable.dummypic, shadowOf(row.img_sender_pic.getDrawable()).getCreatedFromResId());
    }

    /** The device's media store as a picker's content uri resolves: content://picked/NAME is cacheDir/NAME. */
    public static class PickedFiles extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{new File(getContext().getCacheDir(), uri.getLastPathSegment()).getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri is reported as an mp4 video.
            return "video/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A picked video of the given size in the cache dir, as its content uri. */
    private static Uri pickedVideo(String name, long size) throws Exception {
        // Registers PickedFiles under the authority "picked", matching the uri returned below.
        Robolectric.setupContentProvider(PickedFiles.class, "picked");
        RandomAccessFile file = new RandomAccessFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), name), "rw");
        // setLength fixes the size first; the header then overwrites only the first 8 bytes, so
        // the file keeps the requested size as long as it is at least 8 bytes.
        file.setLength(size);
        file.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        file.close();
        return Uri.parse("content://picked/" + name);
    }

    private static VideoGalleryActivity openOwnVideos() throws Exception {
        PictureGalleryActivity photos = openOwnGallery("artist@pridera.test", "artist123");
        // The Videos link leaves the photo gallery for the video gallery.
        photos.findViewById(R.id.txt_videos).performClick();
        VideoGalleryActivity videos = Robolectric.buildActivity(VideoGalleryActivity.class,
                next(photos, VideoGalleryActivity.class)).setup().get();
        // The artist starts with no videos, so the load ends in this alert text.
        waitForText(videos.findViewById(R.id.tv_alert), "No videos found");
        return videos;
    }

    private static ListView loadedVideos(Activity activity, final int count) throws Exception {
        final ListView list = (ListView) activity.findViewById(R.id.lv_video_gallery);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An exact count, so a list that has not yet reloaded after a change does not
                // pass.
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
        shadowOf(getMainLooper()).idle();
        return list;
    }

    /** Adds a video to a user's gallery the way the upload service posts it. */
    private void postVideo(int userId, String name) throws Exception {
        // One multipart part named "video" with the given file name, sent like the upload
        // service's request for that user id.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "video_upload_v1.php?userid=" + userId).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        OutputStream out = c.getOutputStream();
        out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"video\"; filename=\"" + name + "\"\r\n"
                + "Content-Type: video/mp4\r\n\r\nmp4data\r\n--XyZ--\r\n").getBytes("UTF-8"));
        out.close();
        assertEquals(200, c.getResponseCode());
    }

    /** Size of the file the stand-in serves at path. */
    private int served(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        assertEquals(200, c.getResponseCode());
        // getContentLength returns -1 when the response has no length header, which will not equal
        // any expected size.
        return c.getContentLength();
    }

    @Test
    public void ownVideosUploadThroughTheUploadServiceOpenOnceAndDelete() throws Exception {
        VideoGalleryActivity videos = openOwnVideos();
        videos.findViewById(R.id.upload_more_pics).performClick();
        Intent pick = shadowOf(videos).getNextStartedActivityForResult().intent;
        // The picker's result is a content uri that the screen resolves through PickedFiles to the
        // 1000-byte file.
        shadowOf(videos).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(pickedVideo("clip.mp4", 1000)));
        // The screen hands the upload to UploadService through the application instead of
        // uploading itself.
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UploadService.class.getName(), upload.getComponent().getClassName());
        // Robolectric does not run started services on its own, so the service is created and
        // started by hand with start id 1.
        Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
        waitForToast("Uploading file is completed");
        // The screen finishes once the upload completes; the server then serves all 1000 bytes.
        assertTrue(videos.isFinishing());
        assertEquals(1000, served("uploads/clip.mp4"));

        VideoGalleryActivity reloaded = Robolectric.buildActivity(VideoGalleryActivity.class,
                next(videos, VideoGalleryActivity.class)).setup().get();
        ListView list = loadedVideos(reloaded, 1);
        // Emptied so the count below sees only screens opened by the touch gesture.
        drainStarted(reloaded);
        View row = list.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // A full down, move, up sequence on the video view must open the single-video screen
            // exactly once, not once per event.
            row.findViewById(R.id.vid_view).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
        }
        assertEquals("0", prefs().getString("st_selected_item_position", ""));
        int opened = 0;
        for (Intent i; (i = shadowOf(reloaded).getNextStartedActivity()) != null; ) {
            opened += i.getComponent().getClassName().equals(SingleVideoViewActivity.class.getName()) ? 1 : 0;
        }
        assertEquals(1, opened);

        row.findViewById(R.id.vid_delete).performClick();
        // In this confirmation dialog the negative button is the one that removes the video.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitForToast("Video Removed successfully!");
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void leavingTheVideosWhileOneUploadsStopsListeningForIt() throws Exception {
        openOwnVideos();
        // A second screen is built on its own controller so the test can drive its lifecycle.
        ActivityController<VideoGalleryActivity> screen = Robolectric.buildActivity(VideoGalleryActivity.class).setup();
        waitForText(screen.get().findViewById(R.id.tv_alert), "No videos found");
        screen.get().findViewById(R.id.upload_more_pics).performClick();
        Intent pick = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        shadowOf(screen.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(pickedVideo("left.mp4", 1000)));
        Intent status = new Intent("com.pridera.uploadservice.broadcast.status");
        // Starting an upload registers exactly one receiver for the upload-status broadcast.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(status).size());
        // Destroying the screen must unregister that receiver, leaving none for the action.
        screen.pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(status).isEmpty());
    }

    @Test
    public void videoUploadKeepsToTheCountAndSizeLimits() throws Exception {
        VideoGalleryActivity videos = openOwnVideos();
        videos.findViewById(R.id.upload_more_pics).performClick();
        Intent pick = shadowOf(videos).getNextStartedActivityForResult().intent;
        shadowOf(videos).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(pickedVideo("big.mp4", 6L * 1024 * 1024)));
        assertEquals("file max size is 5 mb", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // Five videos are posted for user 84, reaching the limit the upload button enforces.
        for (int i = 0; i < 5; i++) {
            postVideo(84, "v" + i + ".mp4");
        }
        videos = Robolectric.buildActivity(VideoGalleryActivity.class).setup().get();
        loadedVideos(videos, 5);
        // Cleared so the check below shows that the refused upload started nothing.
        drainStarted(videos);
        videos.findViewById(R.id.upload_more_pics).performClick();
        assertEquals("you have reached maximum file limit \n Please remove one or more video", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(videos).getNextStartedActivity());
        // The Photos link leads back to the photo gallery.
        videos.findViewById(R.id.txt_photos).performClick();
        next(videos, PictureGalleryActivity.class);
    }

    @Test
    public void oneVideoPagesPlaysLikesAndTakesComments() throws Exception {
        postVideo(84, "first.mp4");
        postVideo(84, "second.mp4");
        PictureGalleryActivity photos = openArtistsGallery();
        photos.findViewById(R.id.txt_videos).performClick();
        VideoGalleryActivity videos = Robolectric.buildActivity(VideoGalleryActivity.class,
                next(photos, VideoGalleryActivity.class)).setup().get();
        ListView list = loadedVideos(videos, 2);
        assertEquals(View.GONE, videos.findViewById(R.id.upload_more_pics).getVisibility());
        long now = SystemClock.uptimeMillis();
        // An up event alone on row 1's video view opens the single-video screen at that position.
        list.getChildAt(1).findViewById(R.id.vid_view).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));

        SingleVideoViewActivity one = Robolectric.buildActivity(SingleVideoViewActivity.class,
                next(videos, SingleVideoViewActivity.class)).setup().get();
        ViewPager pager = loadedPager(one);
        assertEquals("Ada Okafor", text(one.getWindow().getDecorView(), R.id.tv_can_name));
        assertEquals(1, pager.getCurrentItem());
        one.findViewById(R.id.left_nav).performClick();
        assertEquals(0, pager.getCurrentItem());
        one.findViewById(R.id.right_nav).performClick();
        assertEquals(1, pager.getCurrentItem());

        ViewGroup player = (ViewGroup) shownPage(pager).findViewById(R.id.mpw_video_player);
        // Tapping the player adds a VideoView to it; the last VideoView child found is the one
        // checked.
        player.performClick();
        VideoView playing = null;
        for (int i = 0; i < player.getChildCount(); i++) {
            if (player.getChildAt(i) instanceof VideoView) {
                playing = (VideoView) player.getChildAt(i);
            }
        }
        // The playing URI is the server's uploads path for the second video.
        assertEquals(server.baseUrl() + "uploads/second.mp4", shadowOf(playing).getVideoURIString());

        likeAndUnlike(pager);
        shownPage(pager).findViewById(R.id.tv_comment).performClick();
        // The comment tap stores the shown video's id before opening its comment screen.
        assertEquals("4", prefs().getString("st_selected_video_id", ""));
        Activity comments = Robolectric.buildActivity(NewVideoCommentPageActivity.class,
                next(one, NewVideoCommentPageActivity.class)).setup().get();
        // Sending restarts the video comment screen, which then lists the one new comment under
        // the commenter's name.
        comments = loadedComments(NewVideoCommentPageActivity.class, sendComment(comments, "Encore!"), 1);
        assertEquals("Kofi Mensah", text(commentRow(comments, 0), R.id.sender_name));
        assertEquals("Encore!", text(commentRow(comments, 0), R.id.submitted_comment));
    }

    @Test
    public void galleryTabsListTheOwnersPhotosAndVideos() throws Exception {
        signIn("artist@pridera.test", "artist123");
        // Pointing the selected user at the signed-in user makes the tabs show the owner's own
        // media.
        prefs().edit().putString("st_selected_user_id", prefs().getString("st_userId", "")).commit();
        postVideo(84, "tab.mp4");
        GalleryHomeActivity home = Robolectric.buildActivity(GalleryHomeActivity.class).setup().get();
        TabLayout tabs = (TabLayout) home.findViewById(R.id.htab_gallery);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Photos", tabs.getTabAt(0).getText().toString());
        assertEquals("Videos", tabs.getTabAt(1).getText().toString());
        // The Photos tab is shown first, with the owner's two photos.
        assertEquals(2, loadedGrid(home).getAdapter().getCount());
        // Selecting the Videos tab loads its list, which holds the one posted video.
        tabs.getTabAt(1).select();
        final ListView videos = (ListView) home.findViewById(R.id.lv_video_tab);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return videos.getAdapter() != null;
            }
        });
        assertEquals(1, videos.getAdapter().getCount());
    }

    @Test
    public void mediaPlayerTestUploadsThePickedVideoThroughRetrofit() throws Exception {
        MediaPlayerTest screen = Robolectric.buildActivity(MediaPlayerTest.class).setup().get();
        screen.findViewById(R.id.upload_more_pics).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // This screen picks its video with ACTION_PICK and uploads the result through Retrofit.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(pickedVideo("picked.mp4", 2048)));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The upload's success is seen only through this log message under the "vid" tag.
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("vid")) {
                    if (item.msg.equals("Result Video uploaded successfully")) {
                        return true;
                    }
                }
                return false;
            }
        });
        assertEquals(2048, served("uploads/picked.mp4"));

        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.mp4");
        // A second upload goes straight through UploadApiService at Fun.BASE_URL with a
        // description and the clip as the body.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Fun.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();
        retrofit2.Response<ResponseBody> reply = retrofit.create(UploadApiService.class)
                .uploadVideo("Stage clip", RequestBody.create(MediaType.parse("video/mp4"), clip)).execute();
        assertTrue(reply.body().string().contains("Video uploaded successfully"));
        // The server stores this direct upload as uploads/a.mp4, whatever the local file's name.
        assertEquals(2048, served("uploads/a.mp4"));
    }
}
