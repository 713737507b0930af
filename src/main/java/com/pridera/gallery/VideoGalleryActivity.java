/*
 * Lists one user's videos fetched from the server and, when opened from the home page, lets the
 * user pick a gallery video and send it in the background through UploadService. onCreate reads
 * the token, the selected user id and the entry point from shared preferences, then calls one of
 * two GET loaders. Each loader fills arrayList with one map per video and hands it to
 * setListAdapter, which also appends a placeholder row (video_id "0") while an upload is pending.
 * The upload flag, path and id live in preferences, so a recreated screen still knows about the
 * upload. A repeating timer and a broadcast receiver watch the upload and restart this screen when
 * it ends, and deleting a row calls the remove endpoint and drops the row locally.
 */
package com.pridera.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.pridera.R;
import com.pridera.commonFun.Fun;
import com.pridera.commonFun.TransparentProgressDialog;
import com.pridera.exceptionPages.ExceptionError;
import com.pridera.newNawa.HomePageActivity;
import com.pridera.profile.SingleDeatilsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.UploadServiceBroadcastReceiver;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoGalleryActivity extends AppCompatActivity {
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    /**
     * Request code for the video picker; onActivityResult acts only on results that carry this
     * code.
     */
    private static final int CAMERA_CAPTURE_VIDEO_REQUEST_CODE = 200;
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    ListView lv_video_gallery;
    /**
     * Rows shown by the list, each a map with video_url, video_id, user_id and coming_from.
     * VideoAdapter keeps a reference to this same list, so rows it removes also disappear here.
     */
    ArrayList<HashMap<String, String>> arrayList;
    /**
     * arr_videoUrls and arr_video_id are rebuilt on every successful load and sized to the
     * server's msg array.
     */
    String[]arr_img_id_cl,arr_total_likes,arr_total_comment,arr_videoUrls,arr_video_id;
    HashMap<String, String> hashMap,hashMap_upload;
    TransparentProgressDialog pDialog;
    SharedPreferences pref;
    RecyclerView recyclerView_pic_gallery;
    GridLayoutManager gridLayoutManager;
    Bitmap bitmap_crop;
    private ImageView upload_more_pics;
    TextView tv_alert;
    String st_msg = "",is_video="no",VIDEO_UPLOAD_URL = "",st_input_data = "",st_url = "", st_mobile = "", st_coming_from = "";
    String GET_VIDEOS_URL = "",st_selected_user_id = "", st_user_id = "", tokenData = "", LIKE_DISLIKE_URL = "", st_input_param = "", GET_NO_LIKE_COMM_URL = "",st_loginUserId="";
    GridView gridview;
    TextView txt_photos,txt_videos;
    String filePath;
    private Uri fileUri,fileUri_video; // file url to store image/video
    private ImageView imageView;
    private VideoView displayRecordedVideo;
    long totalSize = 0;
    String imgfilename = "",timeStamp = "",videoFileName = "";
    Boolean imgupload = false;
    private final int PICK_IMAGE = 12345;
    private final int TAKE_PICTURE = 6352;
    private static final String TAG = "AndroidUploadService";
    private int _columnIndex;
    File videoFile;
    private Cursor _cursor;
    private int[] _videosId;
    private static final String _ID = "_id";
    private static final Uri MEDIA_EXTERNAL_CONTENT_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    private static final String MEDIA_DATA = MediaStore.Video.Media.DATA;
    private Uri _contentUri;

    // File url to upload
    private static final String SERVER_PATH = "";

    private ProgressBar progressBar;
    private String pathToStoredVideo;
    private TextView txtPercentage;
    String[]arr_is_liked = {};
    /**
     * Stays null until setListAdapter or addParticularElement builds it; addParticularElement
     * reuses it once it is set.
     */
    ListAdapter listAdapter = null;
    Boolean is_uploading = true;
    /**
     * Holds the single polling task; createTimerToCheckVideoUploding schedules a new one only
     * while this is null.
     */
    TimerTask timerTask = null;
    String filePaths = "";
    /**
     * Set when broadcastReceiver is registered and cleared when the receiver unregisters itself,
     * so onDestroy unregisters only while it is still set.
     */
    IntentFilter mIntentFilter = null;
    // One queue for every request of this screen, stopped when it is destroyed.
    RequestQueue requestQueue;

    @Override
    public void onBackPressed() {
        // Default back handling runs first; then an entry point of "singleDetail" or "HomePage"
        // (any case) opens that screen, while an empty or other value leaves only the default
        // behaviour.
        super.onBackPressed();
        if (!st_coming_from.equalsIgnoreCase("")) {
            if (st_coming_from.equalsIgnoreCase("singleDetail")) {
                Intent i = new Intent(VideoGalleryActivity.this, SingleDeatilsActivity.class);
                startActivity(i);
                Fun.finishscreen(VideoGalleryActivity.this);
            } else if (st_coming_from.equalsIgnoreCase("HomePage")) {
                Intent i = new Intent(VideoGalleryActivity.this, HomePageActivity.class);
                startActivity(i);
                Fun.finishscreen(VideoGalleryActivity.this);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_gallery);

        // tokenData goes out as the Authorization header on every request below; an absent key
        // gives an empty string.
        pref = getSharedPreferences("NawaApp", MODE_PRIVATE);
        tokenData = pref.getString("TokenData", "");
        // The queue is created before either loader runs, because both add their request to it.
        requestQueue = Volley.newRequestQueue(this);
        st_mobile = pref.getString("st_mobile_no", "");
        // This value picks the loader, whether the upload button shows and where back navigation
        // goes; every comparison ignores case.
        st_coming_from = pref.getString("coming_from_gallery", "");

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar_layout);
        ImageButton action_bar_back = (ImageButton)getSupportActionBar().getCustomView().findViewById(R.id.action_bar_back);
        tv_alert = (TextView)findViewById(R.id.tv_alert);
        tv_alert.setVisibility(View.GONE);

        // The custom action bar's back button goes through onBackPressed, so it takes the same
        // navigation as the hardware back key.
        action_bar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        arrayList = new ArrayList<HashMap<String, String>>();
        lv_video_gallery = (ListView)findViewById(R.id.lv_video_gallery);

        upload_more_pics = (ImageView)findViewById(R.id.upload_more_pics);
        txt_videos = (TextView)findViewById(R.id.txt_videos);
        txt_photos = (TextView)findViewById(R.id.txt_photos);

        pref.getString("st_userId", "");
        // Home page mode lets the user manage the list: the upload button shows, and
        // getMyGalleryVideo tags its rows "MyGallery", which makes VideoAdapter show delete icons.
        if(st_coming_from.equalsIgnoreCase("HomePage")){

            upload_more_pics.setVisibility(View.VISIBLE);
            st_selected_user_id = pref.getString("st_selected_user_id", "");
            GET_VIDEOS_URL = Fun.BASE_URL + "User_v2/video_likes_comment/"+st_selected_user_id;
            Log.d("GET_VIDEOS_URL", String.valueOf(GET_VIDEOS_URL));
            getMyGalleryVideo(GET_VIDEOS_URL,tokenData);
        }
        else if(st_coming_from.equalsIgnoreCase("singleDetail")){
            upload_more_pics.setVisibility(View.GONE);
            st_selected_user_id = pref.getString("st_selected_user_id", "");
            GET_VIDEOS_URL = Fun.BASE_URL + "User_v2/video_likes_comment/"+st_selected_user_id;
            Log.d("GET_VIDEOS_URL", String.valueOf(GET_VIDEOS_URL));

            getGalleryVideo(GET_VIDEOS_URL,tokenData);
        }
        txt_photos.setTextColor(getResources().getColor(R.color.black));
        txt_videos.setTextColor(getResources().getColor(R.color.color_left));
        is_video = "yes";
        txt_photos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Switching to photos replaces this screen instead of stacking on top of it.
                Intent intent = new Intent(VideoGalleryActivity.this,PictureGalleryActivity.class);
                startActivity(intent);
                Fun.finishscreen(VideoGalleryActivity.this);
            }
        });

        txt_videos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the videos tab starts a fresh instance of this screen, which reloads the
                // list from the server.
                Intent intent = new Intent(VideoGalleryActivity.this,VideoGalleryActivity.class);
                startActivity(intent);
                Fun.finishscreen(VideoGalleryActivity.this);
            }
        });

        upload_more_pics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only one background upload is allowed at a time. The count comes from
                // UploadService's task list, not from this screen's rows.
                int bg_count = UploadService.getTaskList().size();
                if(bg_count > 0){
                    Toast.makeText(VideoGalleryActivity.this,"One Upload is in progress. Please wait to complete it.",Toast.LENGTH_LONG).show();
                }
                else{
                    if (st_coming_from.equalsIgnoreCase("HomePage")) {
                        upload_more_pics.setVisibility(View.VISIBLE);
                        // video_param is the maximum number of videos and must hold an integer
                        // string for parseInt. A placeholder row counts toward the limit: with "3"
                        // and three rows the toast shows, and with two rows the picker opens.
                        String video_param = pref.getString("video_param", "");

                        if (arrayList.size() < Integer.parseInt(video_param)) {

                            pickVideo();

                        } else {
                            Toast.makeText(VideoGalleryActivity.this, "you have reached maximum file limit \n Please remove one or more video", Toast.LENGTH_LONG).show();
                        }

                    }
                }

            }
        });

    }

    /**
     * Sends a GET to the remove endpoint with the token header. Status "1" shows a toast, any
     * other status shows the server's msg in tv_alert, and an unparsable body opens
     * ExceptionError. The caller has already dropped the row locally, so nothing here changes the
     * list. pDialog must already exist, which holds once a loader has run.
     */
    private void removeParticularVideo(String Url,int position) {

        StringRequest stringRequest = new StringRequest(Request.Method.GET, Url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("removeVideo",response.toString());
                        if(pDialog.isShowing())
                            pDialog.dismiss();
                        if(response != null){
                            try {
                                JSONObject res = new JSONObject(response);
                                String st_Status = res.getString("Status");
                                Log.d("st_Status", st_Status);
                                if(st_Status.equalsIgnoreCase("1")){

                                    st_msg = res.getString("msg");

                                    Toast.makeText(VideoGalleryActivity.this, "Video Removed successfully!", Toast.LENGTH_LONG).show();
                                }
                                else{
                                    st_msg = res.getString("msg");
                                    tv_alert.setVisibility(View.VISIBLE);
                                    tv_alert.setText(st_msg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if(pDialog.isShowing())
                                    pDialog.dismiss();
                                Log.d("error", e.toString());
                                Intent in_error = new Intent(VideoGalleryActivity.this, ExceptionError.class);
                                startActivity(in_error);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(pDialog.isShowing())
                            pDialog.dismiss();
                        Fun.showVolleyException(error,VideoGalleryActivity.this);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", tokenData);

                return params;
            }

            @Override
            public String getBodyContentType() {
                //here I have mentioned json but if in your api they accept form-data then, add "multipart/form-data"
                return "application/json; charset=utf-8";
            }

            @Override
            protected String getParamsEncoding() {
                return "utf-8";
            }
        };
        // Caching is off so each delete reaches the server. No retry policy is set, so Volley's
        // defaults apply here, unlike the loaders' 60 second timeout.
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }


    /**
     * Clears arrayList before loading so a reload doesn't duplicate rows, and blocks the screen
     * with a non-cancellable dialog until the response or error arrives.
     */
    private void getGalleryVideo(String url_str,String tokenData){
        // Progress dialog
        arrayList.clear();

        pDialog = new TransparentProgressDialog(this);
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        pDialog.show();


        StringRequest stringRequest = new StringRequest(Request.Method.GET, url_str,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("getVideo",response.toString());
                        if(pDialog.isShowing())
                            pDialog.dismiss();
                        if(response != null){
                            try {
                                JSONObject res = new JSONObject(response);
                                String st_Status = res.getString("Status");
                                Log.d("st_Status", st_Status);
                                // Status "1" maps each msg element's video_name and video_id into
                                // a row. Two elements give two rows and arrays of length 2, and an
                                // empty array gives no rows. Any other status shows msg in
                                // tv_alert and never builds the adapter.
                                if(st_Status.equalsIgnoreCase("1")){
                                    JSONArray msg = res.getJSONArray("msg");

                                    arr_videoUrls = new String[msg.length()];
                                    arr_video_id = new String[msg.length()];

                                    for(int i=0;i<msg.length();i++){

                                        JSONObject arr_msg = msg.getJSONObject(i);
                                        arr_videoUrls[i] = arr_msg.getString("video_name");
                                        arr_video_id[i] = arr_msg.getString("video_id");

                                        hashMap = new HashMap<String, String>();
                                        hashMap.put("video_url", arr_videoUrls[i]);
                                        hashMap.put("video_id",arr_video_id[i]);
                                        hashMap.put("user_id",st_user_id);
                                        // "yourGallery" rows get no delete icon in VideoAdapter.
                                        hashMap.put("coming_from","yourGallery");

                                        arrayList.add(hashMap);
                                    }
                                    setListAdapter();

                                }
                                else{
                                    String msg = res.getString("msg");
                                    tv_alert.setVisibility(View.VISIBLE);
                                    tv_alert.setText(msg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if(pDialog.isShowing())
                                    pDialog.dismiss();
                                Log.d("errorbanner", e.toString());
                                Intent in_error = new Intent(VideoGalleryActivity.this, ExceptionError.class);
                                startActivity(in_error);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(pDialog.isShowing())
                            pDialog.dismiss();
                        Fun.showVolleyException(error,VideoGalleryActivity.this);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", tokenData);

                return params;
            }

            @Override
            public String getBodyContentType() {
                //here I have mentioned json but if in your api they accept form-data then, add "multipart/form-data"
                return "application/json; charset=utf-8";
            }

            @Override
            protected String getParamsEncoding() {
                return "utf-8";
            }
        };
        // Added for timeout
        int socketTimeout = 60000;//60 seconds - change to what you want
        // Waits up to 60000 ms for the first attempt and keeps Volley's default retry count and
        // backoff multiplier.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        // For Cache Not happening issue
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    /**
     * Same request and parsing as getGalleryVideo, except rows are tagged "MyGallery" so they can
     * be deleted. On a non-success status in home page mode it still calls setListAdapter, so a
     * pending upload's placeholder row shows even when the server returns no videos.
     */
    private void getMyGalleryVideo(String url_str,String tokenData){
        // Progress dialog
        arrayList.clear();

        pDialog = new TransparentProgressDialog(this);
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        pDialog.show();


        StringRequest stringRequest = new StringRequest(Request.Method.GET, url_str,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("getVideo",response.toString());
                        if(pDialog.isShowing())
                            pDialog.dismiss();
                        if(response != null){
                            try {
                                JSONObject res = new JSONObject(response);
                                String st_Status = res.getString("Status");
                                Log.d("st_Status", st_Status);
                                if(st_Status.equalsIgnoreCase("1")){
                                    JSONArray msg = res.getJSONArray("msg");

                                    arr_videoUrls = new String[msg.length()];
                                    arr_video_id = new String[msg.length()];
                                    for(int i=0;i<msg.length();i++){

                                        JSONObject arr_msg = msg.getJSONObject(i);
                                        arr_videoUrls[i] = arr_msg.getString("video_name");
                                        arr_video_id[i] = arr_msg.getString("video_id");

                                        hashMap = new HashMap<String, String>();
                                        hashMap.put("video_url", arr_videoUrls[i]);
                                        hashMap.put("video_id",arr_video_id[i]);
                                        hashMap.put("user_id",st_user_id);
                                        // "MyGallery" makes VideoAdapter show the delete icon for
                                        // this row.
                                        hashMap.put("coming_from","MyGallery");
                                        arrayList.add(hashMap);
                                    }
                                    setListAdapter();

                                }
                                else{
                                    String msg = res.getString("msg");
                                    tv_alert.setVisibility(View.VISIBLE);
                                    tv_alert.setText(msg);
                                    if (st_coming_from.equalsIgnoreCase("HomePage")) {
                                        setListAdapter();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if(pDialog.isShowing())
                                    pDialog.dismiss();
                                Log.d("errorbanner", e.toString());
                                Intent in_error = new Intent(VideoGalleryActivity.this, ExceptionError.class);
                                startActivity(in_error);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(pDialog.isShowing())
                            pDialog.dismiss();
                        Fun.showVolleyException(error,VideoGalleryActivity.this);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", tokenData);

                return params;
            }

            @Override
            public String getBodyContentType() {
                //here I have mentioned json but if in your api they accept form-data then, add "multipart/form-data"
                return "application/json; charset=utf-8";
            }

            @Override
            protected String getParamsEncoding() {
                return "utf-8";
            }
        };
        // Added for timeout
        int socketTimeout = 60000;//60 seconds - change to what you want
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        // For Cache Not happening issue
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    private void checkUploadQueue() {
        int bg_count = UploadService.getTaskList().size();
    }

    /**
     * Builds the adapter over arrayList and, while UploadService has a task, appends a placeholder
     * row for the stored upload path. When no task runs, the stored upload state is cleared, so
     * flags left by a finished or killed upload never produce a stale placeholder.
     */
    private void setListAdapter() {
        int bg_count = UploadService.getTaskList().size();
        if(bg_count > 0){
            // Starts polling so that the screen reloads once the upload finishes.
            createTimerToCheckVideoUploding();
            // Add a placeholder row for the file that is still uploading
            String is_videoFileUpload = pref.getString("is_videoFileUpload", "");

            // The placeholder is added only when is_videoFileUpload is "true" and a non-empty path
            // is stored.
            String videoFileUpload = pref.getString("videoFileUpload", videoFileName);
            if(is_videoFileUpload != null){
                if(!videoFileUpload.equals("")){
                    if(is_videoFileUpload.equalsIgnoreCase("true")){

                        if(videoFileUpload != null){
                            if(!videoFileUpload.equals("")) {
                                // arr_video_id is still null when no load succeeded, so both
                                // arrays get one slot.
                                if(arr_video_id == null){
                                    arr_videoUrls = new String[1];
                                    arr_video_id = new String[1];
                                }

                            }
                        }
                        hashMap_upload = new HashMap<String, String>();
                        hashMap_upload.put("video_url",videoFileUpload);
                        // A video_id of "0" marks the placeholder. VideoAdapter shows a progress
                        // bar for it, turns its delete icon into a cancel action and disables
                        // tapping.
                        hashMap_upload.put("video_id","0");
                        hashMap_upload.put("user_id",st_user_id);
                        hashMap_upload.put("coming_from","MyGallery");
                        arrayList.add(hashMap_upload);
                    }
                }
            }
        }
        else{
            clearUploadData();
        }
        // The adapter shares arrayList itself rather than a copy.
        listAdapter = new VideoAdapter(VideoGalleryActivity.this,arrayList,R.layout.list_view_item,new String[]{"video_url" },
                new int[] { R.id.vid_view});
        Log.d("list_adapter_count", String.valueOf(listAdapter.getCount()));
        // The adapter is attached only when at least one row exists; with zero rows the ListView
        // keeps whatever adapter it had before.
        if (listAdapter.getCount() > 0) {
            lv_video_gallery.invalidate();
            lv_video_gallery.setAdapter(listAdapter);
        }
    }

    /**
     * Polls UploadService every 5000 ms, starting immediately, on the Timer's own thread. When the
     * task list is empty it reloads the screen and cancels itself. Both setListAdapter and
     * uploadVideoBackground call this, and the null check keeps a second call from scheduling
     * another task.
     */
    private void createTimerToCheckVideoUploding() {
        if(timerTask == null){
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    List<String> tasklist = UploadService.getTaskList();
                    if(tasklist.size() > 0){
                        Log.d("timerrun",String.valueOf(tasklist.size()));
                    }
                    else{
                        // stoped task
                        Log.d("timerrun", String.valueOf(tasklist.size()));
                        reloadVideoGallery();
                        timerTask.cancel();
                    }
                }
            };
            new Timer().scheduleAtFixedRate(timerTask, 0, 5000);
        }
    }

    /**
     * Each position reports its own view type (getItemViewType returns the position and
     * getViewTypeCount returns the row count). The ListView only reuses a row view for the same
     * type, so a recycled view always comes back to the position it was inflated for. This keeps
     * the listeners below, which capture that position once at inflation, pointing at the right
     * row.
     */
    public class VideoAdapter extends SimpleAdapter {

        Context ctx;
        ArrayList<HashMap<String, String>> arrayList;
        /**
         * Shared across getView calls and reassigned on every call, from a fresh inflate or from
         * the view's tag.
         */
        Holder holder = null;
        TransparentProgressDialog pDialog;
        SharedPreferences preferences;
        String st_user_email = "", st_email="",st_img_url = "",file_or_name = "",filename_download="";
        final String TAG_attachment = "image_link";


        public VideoAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            ctx = context;
            // The cast requires data to be an ArrayList of HashMap<String, String>; both places
            // that build this adapter pass arrayList.
            arrayList = (ArrayList<HashMap<String, String>>) data;
        }

        /**
         * The type count grows with the list. The ListView reads it when the adapter is attached,
         * so callers reattach the adapter after adding rows.
         */
        @Override
        public int getViewTypeCount() {
            return getCount();
        }

        @Override
        public int getCount(){
            return arrayList.size();
        }

        @Override
        public Object getItem(int position){
            return arrayList.get(position);
        }

        @Override
        public long getItemId(int position){
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null){
                convertView = inflater.inflate(R.layout.list_view_item, null);

                holder = new Holder();

                holder.vid_view = (MyVideoView) convertView.findViewById(R.id.vid_view);
                holder.vid_view.setVideoSize(200,200);
                holder.vid_delete = (ImageView)convertView.findViewById(R.id.vid_delete);
                holder.progress_bar_video = (ProgressBar)convertView.findViewById(R.id.progress_bar_video);
                // Only "MyGallery" rows can be deleted; other rows hide the icon.
                if(arrayList.get(position).get("coming_from").toString().equalsIgnoreCase("MyGallery")){
                    holder.vid_delete.setVisibility(View.VISIBLE);
                }
                else{
                    holder.vid_delete.setVisibility(View.GONE);
                }
                // The placeholder uses the platform's ic_delete image, and its click cancels the
                // upload instead of deleting a video.
                if(arrayList.get(position).get("video_id").toString().equals("0")){
                    holder.vid_delete.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_delete));
                }
                holder.vid_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // For the placeholder, the upload is stopped by the stored upload id, or
                        // all uploads are stopped when no id is stored. Then the stored state is
                        // cleared and the screen restarts without the row.
                        if(arrayList.get(position).get("video_id").toString().equals("0")){
                            String videoUploadId = pref.getString("videoUploadId", "");
                            if(videoUploadId != null && !videoUploadId.equals("")){
                                UploadService.stopUpload(videoUploadId);
                            }
                            else{
                                UploadService.stopAllUploads();
                            }
                            Toast.makeText(VideoGalleryActivity.this,"Uploading file is cancelled",Toast.LENGTH_LONG).show();
                            clearUploadData();
                            Intent intent = new Intent(VideoGalleryActivity.this,VideoGalleryActivity.class);
                            startActivity(intent);
                            Fun.finishscreen(VideoGalleryActivity.this);
                        }
                        else{
                            preferences = ctx.getSharedPreferences("NawaApp", Context.MODE_PRIVATE);
                            final String st_selected_vid_id = arrayList.get(position).get("video_id").toString();
                            preferences.getString("st_userId","");

                            try {
                                // A real row asks for confirmation first. The positive button is
                                // labelled "Cancel" and only closes the dialog, while the negative
                                // "Remove Video" button performs the delete.
                                final AlertDialog.Builder b = new AlertDialog.Builder(ctx);
                                b.setTitle("Video");
                                b.setCancelable(false);
                                b.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface alertDialog, int which)
                                    {
                                        b.create().dismiss();
                                    }
                                });
                                b.setNegativeButton("Remove Video", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick( DialogInterface alertDialog, int which)
                                    {
                                        String Url = Fun.BASE_URL + "User_v2/remove_videos/"+st_selected_vid_id;
                                        // The server request and the local removal both start
                                        // right away. The row is gone whatever the server answers,
                                        // and later rows shift down one position.
                                        removeParticularVideo(Url,position);
                                        removeParticularElement(position);
                                    }
                                });
                                AlertDialog dialog = b.create();
                                dialog.show();
                            } catch (Exception e) {

                            }

                        }

                    }

                });

                holder.vid_view.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        // Only ACTION_UP opens the viewer. Every other event is consumed as well,
                        // so the video view never handles touches itself.
                        if (event.getAction() != MotionEvent.ACTION_UP) return true;
                        SharedPreferences preferences = ctx.getSharedPreferences("NawaApp", MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        // The tapped index is stored as a string, and commit writes it
                        // synchronously before SingleVideoViewActivity starts.
                        editor.putString("st_selected_item_position",position+"");
                        editor.commit();

                        Intent i = new Intent(ctx, SingleVideoViewActivity.class);
                        ctx.startActivity(i);
                        return true;
                    }
                });
                // The placeholder can't be tapped, and the upload button is hidden while its row
                // is on screen, so no second upload can start from here.
                if(arrayList.get(position).get("video_id").toString().equals("0")){
                    holder.vid_view.setEnabled(false);
                    upload_more_pics.setVisibility(View.GONE);
                    holder.progress_bar_video.setVisibility(View.VISIBLE);
                }
                else{
                    holder.progress_bar_video.setVisibility(View.GONE);
                }
                convertView.setTag(holder);
            }
            else{
                holder = (Holder)convertView.getTag();
            }

            st_img_url = arrayList.get(position).get("video_url").toString();
            Log.d("st_img_url"+position,st_img_url);
            // Rows with an empty URL are skipped. So are rows holding "null", the text org.json's
            // getString returns for a JSON null.
            if(!st_img_url.equalsIgnoreCase("") && !st_img_url.equalsIgnoreCase("null")){
                Uri uri=Uri.parse(st_img_url);
                holder.vid_view.setVideoURI(uri);
                // Seeks to 1 ms, near the start of the clip, without calling start().
                holder.vid_view.seekTo(1);
            }
            return convertView;
        }

        /**
         * Because arrayList is the activity's own list, this removal also changes the rows the
         * activity counts against video_param.
         */
        public void removeParticularElement(int position) {
            arrayList.remove(position);
            notifyDataSetChanged();
        }

        class Holder
        {

            MyVideoView vid_view;
            ImageView vid_delete;
            ProgressBar progress_bar_video;
        }
    }

    /**
     * Appends a placeholder row for a local file, reattaches the adapter so the ListView rereads
     * the now larger view type count, and starts the upload when isUpload is true. If no adapter
     * exists yet, one is built over arrayList. An IllegalArgumentException from either step clears
     * the stored upload state.
     */
    public void addParticularElement(int fileType, String fileUri,Boolean isUpload) {
        hashMap_upload = new HashMap<String, String>();
        hashMap_upload.put("video_url",fileUri);
        hashMap_upload.put("video_id","0");
        hashMap_upload.put("user_id",st_user_id);
        hashMap_upload.put("coming_from","MyGallery");

        arrayList.add(hashMap_upload);
        lv_video_gallery.invalidate();

        try{
            if(listAdapter != null){
                lv_video_gallery.setAdapter(listAdapter);
                if(isUpload)
                    uploadVideoToServer(fileUri);
            }
            else{
                listAdapter = new VideoAdapter(VideoGalleryActivity.this,arrayList,R.layout.list_view_item,new String[]{"video_url" },
                        new int[] { R.id.vid_view});
                Log.d("list_adapter_count", String.valueOf(listAdapter.getCount()));
                if (listAdapter.getCount() > 0) {
                    lv_video_gallery.invalidate();
                    lv_video_gallery.setAdapter(listAdapter);
                }
                if(isUpload)
                    uploadVideoToServer(fileUri);
            }
        }
        catch (IllegalArgumentException e){
            clearUploadData();
        }

    }

    /**
     * The new instance reads its preferences again and reloads the list. This is called from the
     * timer's background thread as well as the UI thread.
     */
    public void reloadVideoGallery() {
        Intent intent = new Intent(this,VideoGalleryActivity.class);
        startActivity(intent);
        Fun.finishscreen(VideoGalleryActivity.this);


    }
    /**
     * Empties the three upload keys. Afterwards setListAdapter adds no placeholder, and the cancel
     * button falls back to stopAllUploads. commit writes synchronously.
     */
    private void clearUploadData() {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("is_videoFileUpload", "");
        editor.putString("videoFileUpload", "");
        editor.putString("videoUploadId", "");
        editor.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from pickVideo with RESULT_OK and non-null data are handled; anything else,
        // including a cancelled picker, is ignored.
        if (requestCode == CAMERA_CAPTURE_VIDEO_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {

                if(data != null){
                    fileUri = data.getData();
                    Log.d("error1video",this.fileUri.toString());
                    // Turns the content URI into a file path so the file's size can be read and
                    // the file uploaded.
                    pathToStoredVideo = getRealPathFromURIPath(fileUri, VideoGalleryActivity.this);

                    Log.d("vid", "Recorded Video Path " + pathToStoredVideo);

                    if(pathToStoredVideo != null && !pathToStoredVideo.equalsIgnoreCase("")) {
                        File file = new File(pathToStoredVideo);
                        // Maximum video size in MB, 5 when not set
                        String video_size = pref.getString("video_size", "");
                        if(video_size == null || video_size.equals("")){
                            video_size = "5";
                        }
                        // Integer division truncates the size to whole MB before comparing. With
                        // the default limit of 5, a 5,767,168 byte file (5.5 MB) becomes 5 and
                        // passes, while 6,291,456 bytes becomes 6 and is rejected.
                        if ((file.length()/1024)/1024 > Integer.parseInt(video_size)) {
                            Toast.makeText(VideoGalleryActivity.this, "file max size is "+video_size+" mb", Toast.LENGTH_LONG).show();
                        } else {
                            // uploadVideoToServer repeats this size check before sending.
                            addParticularElement(1, pathToStoredVideo, true);
                        }
                    }else {
                        Toast.makeText(VideoGalleryActivity.this,
                                "Please select video file from gallery", Toast.LENGTH_LONG)
                                .show();
                    }
                }
            }
        }
    }

    /*
    * Picking a video from the gallery
    */
    private void pickVideo() {
        // Opens a chooser over apps that can pick from external video storage, and the result
        // returns under the video request code. A failure to launch is only logged.
        try {
            Intent intent = new Intent(
                    Intent.ACTION_PICK,
                    android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(Intent
                            .createChooser(intent, "Select a Video "),
                    CAMERA_CAPTURE_VIDEO_REQUEST_CODE);
        } catch (Exception e) {
            Log.d("Error", e.toString());
        }
    }

    /**
     * Returning file destination for video
     */
    private String getFileDestinationPath() {
        // Builds Downloads/video/<st_mobile>_<millis>.mp4. The millisecond stamp keeps names
        // apart, and mkdir creates only the last folder level.
        String fileName = String.valueOf(System.currentTimeMillis());
        String saveTo = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        File f = new File(saveTo + '/' + "video" + '/');

        if (!f.exists()) {
            f.mkdir();
        }
        Log.d("File Path", "Full path " + saveTo + "/" + "video" + '/' + fileName + ".mp4");

        return saveTo + "/" + "video" + '/' + st_mobile + '_'+fileName + ".mp4";
    }

    private String getRealPathFromURIPath(Uri contentURI, Activity activity) {
        // The DATA constant comes from MediaColumns and names the same column for images and
        // videos, so this also reads a video's file path.
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = activity.getContentResolver().query(contentURI, proj, null, null, null);
        // Returns the first row's path. The finally block closes the cursor even when
        // getColumnIndexOrThrow throws because the column is missing.
        try {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            cursor.close();
        }
    }

    /**
     * Rechecks the file against the video_size limit, with the same whole-MB truncation and
     * default of 5. Then it builds the upload URL with the selected user id as the userid query
     * parameter.
     */
    private void uploadVideoToServer(String pathToStoredVideo) {
        videoFile = new File(pathToStoredVideo);
        String video_size = pref.getString("video_size", "");
        if(video_size == null || video_size.equals("")){
            video_size = "5";
        }
        if ((videoFile.length()/1024)/1024 > Integer.parseInt(video_size)) {
            Toast.makeText(VideoGalleryActivity.this, "file max size is "+video_size+" mb", Toast.LENGTH_LONG).show();
        } else {

            st_selected_user_id = pref.getString("st_selected_user_id", "");
            String upURl = Fun.BASE_URL + "video_upload_v1.php?userid="+st_selected_user_id;

            uploadVideoBackground(VideoGalleryActivity.this, upURl, pathToStoredVideo);

        }
    }

    /**
     * The receiver is registered before the upload starts, so no status broadcast is missed.
     */
    private void uploadVideoBackground(Context ctx,String uploadUrl,String Path) {
        try {
            mIntentFilter = new IntentFilter("com.pridera.uploadservice.broadcast.status");
            registerReceiver(broadcastReceiver, mIntentFilter);

            // Sends the file as the multipart field "video", shows the library's default
            // notification and retries up to 5 times. startUpload returns the id later used to
            // cancel.
            String uploadprocess_id = new MultipartUploadRequest(ctx, uploadUrl)
                    .addFileToUpload(Path, "video")
                    .setNotificationConfig(new UploadNotificationConfig())
                    .setMaxRetries(5)
                    .startUpload();
            // The flag, path and id are written only after startUpload succeeds, so a failed start
            // leaves no placeholder state. setListAdapter and the cancel button read these keys.
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("is_videoFileUpload","true");
            editor.putString("videoFileUpload",Path);
            editor.putString("videoUploadId",uploadprocess_id);
            editor.commit();
            createTimerToCheckVideoUploding();
        } catch (Exception exc) {
            // Any exception while starting (bad path or URL, for example) is only logged, and the
            // placeholder row stays without an upload behind it.
            Log.e(TAG, exc.getMessage(), exc);
        }
    }

    /**
     * Each final callback (error, completed, cancelled) clears the stored state, unregisters this
     * receiver and resets mIntentFilter. Completed and cancelled also restart the screen to reload
     * the list.
     */
    private UploadServiceBroadcastReceiver broadcastReceiver = new UploadServiceBroadcastReceiver() {
        @Override
        public void onProgress(Context context, UploadInfo uploadInfo) {
        }

        @Override
        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {

            // An error only shows a toast. The placeholder stays until the timer sees an empty
            // task list and reloads.
            clearUploadData();
            unregisterReceiver(broadcastReceiver);
            mIntentFilter = null;
            Toast.makeText(context,"Something went wrong, Try Again!!!",Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
           clearUploadData();
            unregisterReceiver(broadcastReceiver);
            mIntentFilter = null;
            Toast.makeText(context,"Uploading file is completed",Toast.LENGTH_LONG).show();
            Intent intent = new Intent(getApplicationContext(),VideoGalleryActivity.class);
            startActivity(intent);
            Fun.finishscreen(VideoGalleryActivity.this);

        }

        @Override
        public void onCancelled(Context context, UploadInfo uploadInfo) {
           clearUploadData();
            unregisterReceiver(broadcastReceiver);
            mIntentFilter = null;
            Toast.makeText(context,"Uploading file is cancelled",Toast.LENGTH_LONG).show();
            Intent intent = new Intent(VideoGalleryActivity.this,VideoGalleryActivity.class);
            startActivity(intent);
            Fun.finishscreen(VideoGalleryActivity.this);

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer keeps it from starting a new screen after this one is gone.
        if(timerTask != null)
            timerTask.cancel();
        // Stops the queue's dispatchers so no further queued requests are sent for this screen.
        requestQueue.stop();
        // An upload still running keeps going in the service; this screen stops listening for it.
        if(mIntentFilter != null)
            unregisterReceiver(broadcastReceiver);
    }
}
