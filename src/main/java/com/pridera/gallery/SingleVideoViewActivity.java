/*
 * Shows one user's videos as a pager, one video per page, with like and comment counts and a like
 * toggle for each page. On each resume, onResume asks the server for the counts of the selected
 * user's videos. getTotalLikesComm fills five parallel arrays from that reply and calls
 * setViewPagerItems, which turns them into models through prepareData and rebuilds the pager at
 * the saved position. A like tap flips the local flag and posts it through likeDislikeVideo. That
 * reply re-selects the liked video and fetches the counts again, so every change is redrawn from
 * server data. Paging is done by the left and right buttons, which keep item_count in step with
 * the pager's current item.
 */
package com.pridera.gallery;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.pridera.R;
import com.pridera.commonFun.Fun;
import com.pridera.commonFun.TransparentProgressDialog;
import com.pridera.exceptionPages.ExceptionError;

import hb.xvideoplayer.MxVideoPlayer;
import hb.xvideoplayer.MxVideoPlayerWidget;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingleVideoViewActivity extends AppCompatActivity {
    CustomViewPager viewPager;
    TextView tv_can_name;
    ImageView leftNav, rightNav;
    MediaController mediaController;
    VideoView single_video;
    SharedPreferences pref;
    /**
     * item_count mirrors the pager's current index and is changed only by the nav buttons;
     * arrayListSize is the page count set in setViewPagerItems and bounds the right button.
     */
    int item_count,arrayListSize;
    ArrayList videoUrlList;
    RatingBar rating_show;
    /**
     * Page index kept as a string; it is read from preferences, parsed in setViewPagerItems and
     * rewritten after a like so the pager reopens on the same video.
     */
    String seleted_img_pos = "";
    TransparentProgressDialog pDialog;
    String GET_IMAGES_URL = "";
    String LIKE_DISLIKE_URL = "";
    String st_input_param = "";
    String GET_NO_LIKE_COMM_URL = "";
    String st_artist_name = "";
    String st_is_liked = "";
    String st_loginUserId = "";
    String st_selected_user_id = "";
    String st_get_video_id = "";
    String st_msg = "";
    String st_user_id = "";
    private HorizontalRecyclerViewAdapter horizontalAdapter;
    private RecyclerView mHorizontalRecyclerView;
    private LinearLayoutManager horizontalLayoutManager;
    MxVideoPlayerWidget mpw_video_player;
    MxVideoPlayer mxVideoPlayer;
    String tokenData = "";
    // One queue for every request of this screen, stopped in onDestroy.
    RequestQueue queue;

    /**
     * Parallel arrays indexed by page position; entry i of each describes the same video, and
     * prepareData relies on them having equal lengths.
     */
    String[] arr_videoUrls, arr_video_id;
    String[] arr_total_comment,arr_total_likes;
    /**
     * Starts empty so indexing it before any reply throws instead of hitting null; each successful
     * fetch replaces it with an array sized to the reply.
     */
    String[] arr_is_liked = {};

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the gallery list is opened explicitly, and the action
        // bar back button takes the same path.
        startActivity(new Intent(SingleVideoViewActivity.this, VideoGalleryActivity.class));
        Fun.finishscreen(SingleVideoViewActivity.this);
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue before the activity dies keeps queued requests from being dispatched
        // and their listeners from touching a finished screen.
        queue.stop();
        super.onDestroy();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_thubnail_video);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar_layout);

        ImageButton action_bar_back = (ImageButton) getSupportActionBar().getCustomView().findViewById(R.id.action_bar_back);
        action_bar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SingleVideoViewActivity.this.onBackPressed();
            }
        });

        // Every value this screen needs (position, token, login and selected user ids, names)
        // comes from this preferences file, so the screens before it must have stored them.
        pref = getSharedPreferences("NawaApp", Context.MODE_PRIVATE);
        seleted_img_pos = pref.getString("st_selected_item_position", "");
        tokenData = pref.getString("TokenData", "");
        queue = Volley.newRequestQueue(SingleVideoViewActivity.this);
        st_loginUserId = pref.getString("st_userId", "");
        st_artist_name = pref.getString("st_user_name", "");
        viewPager = (CustomViewPager) findViewById(R.id.viewpager_gallery);
        viewPager.disableScroll(true);
        leftNav = (ImageButton) findViewById(R.id.left_nav);
        rightNav = (ImageButton) findViewById(R.id.right_nav);
        st_selected_user_id = pref.getString("st_selected_user_id", "");
        // When the logged-in user is viewing their own videos, the header shows their stored first
        // name, or nothing if none is stored, instead of the stored user name; the ids are
        // compared trimmed and ignoring case.
        if (st_loginUserId.trim().equalsIgnoreCase(st_selected_user_id.trim())) {
            String st_fName = pref.getString("st_fName", "");
            if (st_fName == null || st_fName.equals("")) {
                st_artist_name = "";
            } else {
                st_artist_name = st_fName;
            }
        }
        tv_can_name = (TextView) findViewById(R.id.tv_can_name);
        tv_can_name.setText(st_artist_name);
        leftNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving left only happens above index 0. A tap at index 0 leaves the page where
                // it is and hides the left button, so it stays visible until the user tries to go
                // past the first video.
                if (item_count > 0) {
                    item_count = item_count - 1;
                    viewPager.setCurrentItem(item_count);
                    leftNav.setVisibility(View.VISIBLE);
                    rightNav.setVisibility(View.VISIBLE);
                } else if (item_count == 1) {
                    viewPager.setCurrentItem(item_count);
                    leftNav.setVisibility(View.VISIBLE);
                    rightNav.setVisibility(View.VISIBLE);
                } else {
                    leftNav.setVisibility(View.GONE);
                    rightNav.setVisibility(View.VISIBLE);
                }
                // Playback is released after every left tap, including the one that does not move,
                // so no video keeps playing once its page is left.
                MxVideoPlayer.releaseAllVideos();
            }
        });
        rightNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Releasing first stops the current video before the pager moves to the next page.
                MxVideoPlayer.releaseAllVideos();
                // With 3 videos and item_count 1, a tap moves to index 2; a second tap finds 2 ==
                // 3 - 1, hides the right button and stays put.
                if(item_count==arrayListSize-1){
                    rightNav.setVisibility(View.GONE);
                    leftNav.setVisibility(View.VISIBLE);
                }else{
                    rightNav.setVisibility(View.VISIBLE);
                    leftNav.setVisibility(View.VISIBLE);
                    item_count = item_count + 1;
                    viewPager.setCurrentItem(item_count);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        st_selected_user_id = pref.getString("st_selected_user_id", "");
        // Counts are refetched on every resume, so returning from the comment screen shows fresh
        // totals; the URL is the base URL plus the route plus the selected user id.
        GET_NO_LIKE_COMM_URL = Fun.BASE_URL + "User_v2/video_likes_comment/" + st_selected_user_id;
        Log.d("GET_NO_LIKE_COMM_URL", GET_NO_LIKE_COMM_URL);
        getTotalLikesComm(GET_NO_LIKE_COMM_URL, tokenData);
    }

    private void getGalleryVideo(String url, final String tokenData) {
        // pDialog is a shared field, so each fetch replaces the dialog that later dismiss calls
        // refer to; it is not cancelable, so the user waits for the reply or the error.
        pDialog = new TransparentProgressDialog(SingleVideoViewActivity.this);
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.show();

        StringRequest strRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("getVideo", response.toString());
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                if (response != null) {
                    try {
                        JSONObject resultobj = new JSONObject(response);
                        String st_Status = resultobj.getString("Status");
                        Log.d("st_Status", st_Status);
                        // Success is the string "1" in Status, compared ignoring case; any other
                        // value shows the server's msg text in a popup.
                        if (st_Status.equalsIgnoreCase("1")) {
                            JSONArray resultarray = resultobj.getJSONArray("msg");
                            arr_videoUrls = new String[resultarray.length()];
                            arr_video_id = new String[resultarray.length()];
                            // These three arrays are sized to this reply, but the count arrays are
                            // not, so the chained counts fetch below must refill all five before
                            // the pager uses them.
                            arr_is_liked = new String[resultarray.length()];
                            for (int i = 0; i < resultarray.length(); i++) {
                                JSONObject resultArrobj = resultarray.getJSONObject(i);
                                arr_videoUrls[i] = resultArrobj.getString("video_name");
                                arr_video_id[i] = resultArrobj.getString("video_id");
                                arr_is_liked[i] = resultArrobj.getString("like_dislike");
                                // Only the user id of the last entry survives the loop.
                                st_user_id = resultArrobj.getString("user_id");
                            }
                            st_selected_user_id = pref.getString("st_selected_user_id", "");
                            GET_NO_LIKE_COMM_URL = Fun.BASE_URL + "User_v2/video_likes_comment/" + st_selected_user_id;
                            Log.d("GET_NO_LIKE_COMM_URL", GET_NO_LIKE_COMM_URL);
                            // Chaining to the counts fetch is what builds the pager; this reply
                            // alone never reaches setViewPagerItems.
                            getTotalLikesComm(GET_NO_LIKE_COMM_URL, tokenData);
                        } else {
                            String st_msg = resultobj.getString("msg");
                            Fun.alertPopup(SingleVideoViewActivity.this, st_msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }

                        Log.d("errorbanner", e.toString());
                        Intent intent = new Intent(SingleVideoViewActivity.this, ExceptionError.class);
                        startActivity(intent);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                Fun.showVolleyException(error, SingleVideoViewActivity.this);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The stored token is sent unchanged as the Authorization value on every request
                // of this screen.
                headers.put("Authorization", tokenData);
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            protected String getParamsEncoding() {
                return "utf-8";
            }
        };
        // Each attempt may wait 60 seconds, with Volley's default retry count and backoff, and
        // caching is off so each call reaches the server.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        strRequest.setShouldCache(false);
        queue.add(strRequest);
    }

    private void getTotalLikesComm(String url, final String tokenData) {
        pDialog = new TransparentProgressDialog(SingleVideoViewActivity.this);
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.show();

        StringRequest strRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Total_Likes", response.toString());
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                if (response != null) {
                    try {
                        JSONObject resultobj = new JSONObject(response);
                        String st_Status = resultobj.getString("Status");
                        Log.d("st_Status", st_Status);
                        if (st_Status.equalsIgnoreCase("1")) {
                            // Each entry of msg carries the counts, file name, id and the viewer's
                            // own like flag for one video, so one reply is enough to build every
                            // page.
                            JSONArray resultarray = resultobj.getJSONArray("msg");
                            arr_total_comment = new String[resultarray.length()];
                            arr_total_likes = new String[resultarray.length()];
                            // The URL, id and like arrays are overwritten here too, so all five
                            // arrays come from the same reply and share one length.
                            arr_videoUrls = new String[resultarray.length()];
                            arr_video_id = new String[resultarray.length()];
                            arr_is_liked = new String[resultarray.length()];
                            for (int i = 0; i < resultarray.length(); i++) {
                                JSONObject resultArrobj = resultarray.getJSONObject(i);
                                arr_total_comment[i] = resultArrobj.getString("total_comment");
                                arr_total_likes[i] = resultArrobj.getString("total_likes");
                                arr_videoUrls[i] = resultArrobj.getString("video_name");
                                arr_video_id[i] = resultArrobj.getString("video_id");
                                arr_is_liked[i] = resultArrobj.getString("self_like_dislike");
                            }
                            // Because this call sits inside the try, a bad saved position or a
                            // missing field during the rebuild also leads to the error screen.
                            setViewPagerItems();
                        } else {
                            String st_msg = resultobj.getString("msg");
                            Fun.alertPopup(SingleVideoViewActivity.this, st_msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        Log.d("errorbanner", e.toString());
                        Intent intent = new Intent(SingleVideoViewActivity.this, ExceptionError.class);
                        startActivity(intent);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                Fun.showVolleyException(error, SingleVideoViewActivity.this);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", tokenData);
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            protected String getParamsEncoding() {
                return "utf-8";
            }
        };
        strRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        strRequest.setShouldCache(false);
        queue.add(strRequest);
    }

    private void setViewPagerItems() {
        videoUrlList = prepareData();
        // A new adapter is set on every fetch, so all pages are rebuilt and each visible page
        // reinstantiates its player.
        viewPager.setAdapter(new CustomPagerAdapter(SingleVideoViewActivity.this, videoUrlList));
        // The saved position must be a number string: "2" opens the third video, while an empty or
        // non-numeric value throws NumberFormatException.
        viewPager.setCurrentItem(Integer.parseInt(seleted_img_pos));
        // item_count is read back from the pager rather than from the parsed value, so the nav
        // buttons start from the index the pager actually shows.
        item_count = viewPager.getCurrentItem();
        arrayListSize=videoUrlList.size();
    }

    /**
     * Builds a horizontal list over the given URLs and scrolls it to the saved position;
     * mHorizontalRecyclerView must be assigned before this runs.
     */
    private void setHorizontalListViewItems(ArrayList i_url) {
        horizontalAdapter = new HorizontalRecyclerViewAdapter(i_url, getApplication());
        horizontalLayoutManager = new LinearLayoutManager(SingleVideoViewActivity.this, LinearLayoutManager.HORIZONTAL, false);
        mHorizontalRecyclerView.setLayoutManager(horizontalLayoutManager);
        mHorizontalRecyclerView.setAdapter(horizontalAdapter);
        mHorizontalRecyclerView.getLayoutManager().scrollToPosition(Integer.parseInt(seleted_img_pos));
    }

    /*
    * Builds the list of video models used as videoUrlList.
    */
    private ArrayList prepareData() {
        // Runs over arr_videoUrls.length and indexes the other four arrays with the same i, so all
        // five must come from one counts reply; a shorter array would throw
        // ArrayIndexOutOfBoundsException.
        ArrayList videoList = new ArrayList();
        for (int i = 0; i < arr_videoUrls.length; i++) {
            VideoUrlDataModel videoModel = new VideoUrlDataModel();
            videoModel.setVideoUrl(arr_videoUrls[i]);
            videoModel.setIs_liked(arr_is_liked[i]);
            videoModel.setVideo_id(arr_video_id[i]);
            videoModel.setTotal_comments(arr_total_comment[i]);
            videoModel.setTotal_likes(arr_total_likes[i]);
            videoList.add(videoModel);
        }
        Log.d("MainActivity", "List count: " + videoList.size());
        return videoList;
    }

    private void likeDislike(int position) {
        // The flag is flipped locally before the request: "0" becomes "1", and any other value
        // becomes "0".
        if (arr_is_liked[position].equalsIgnoreCase("0")) {
            arr_is_liked[position] = "1";
        } else {
            arr_is_liked[position] = "0";
        }
        st_is_liked = arr_is_liked[position];
        st_get_video_id = arr_video_id[position];
        LIKE_DISLIKE_URL = Fun.BASE_URL + "User_v2/video_like/" + st_get_video_id;
        Log.d("LIKE_DISLIKE_URL", LIKE_DISLIKE_URL);
        // The JSON body is built by string concatenation, for example
        // {"like":"1","receive_userid":"<selected id>","provide_userid":"<login id>"}, with the
        // flipped flag, the video owner and the viewer.
        st_input_param = "{\"like\":\"" + st_is_liked + "\",\"receive_userid\":\"" + st_selected_user_id + "\",\"provide_userid\":\"" + st_loginUserId + "\"}";
        Log.d("st_input_param", st_input_param);
        likeDislikeVideo(LIKE_DISLIKE_URL, tokenData, st_input_param);
    }

    private void commentVideo(int position) {
        String st_video_id = arr_video_id[position];
        // commit writes synchronously, so the comment screen reads the new position and video id
        // as soon as it starts; this screen then closes.
        pref = getSharedPreferences("NawaApp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("st_selected_comment_item", position + "");
        editor.putString("st_selected_video_id", st_video_id);
        editor.commit();
        startActivity(new Intent(SingleVideoViewActivity.this, NewVideoCommentPageActivity.class));
        Fun.finishscreen(SingleVideoViewActivity.this);
    }

    private void likeDislikeVideo(String url, final String tokenData, final String st_input_param) {
        // No dialog is opened for this request; the listeners dismiss whatever dialog pDialog last
        // referred to, if it is still showing.
        StringRequest strRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("getProfilePic", response.toString());
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                if (response != null) {
                    try {
                        // Unlike the GET replies, this one is a JSON array, and only its first
                        // object's Status and msg are read.
                        JSONArray resultarray = new JSONArray(response);
                        JSONObject resultarrayobject = resultarray.getJSONObject(0);
                        String st_Status = resultarrayobject.getString("Status");
                        Log.d("st_Status", st_Status);
                        if (st_Status.equalsIgnoreCase("1")) {
                            st_msg = resultarrayobject.getString("msg");
                            // Finds the liked video's index so the refreshed pager reopens on it;
                            // with duplicate ids the last match wins, and with no match the old
                            // position stays.
                            for (int i = 0; i < arr_video_id.length; i++) {
                                if (st_get_video_id.equalsIgnoreCase(arr_video_id[i])) {
                                    seleted_img_pos = String.valueOf(i);
                                }
                            }
                            st_selected_user_id = pref.getString("st_selected_user_id", "");
                            GET_NO_LIKE_COMM_URL = Fun.BASE_URL + "User_v2/video_likes_comment/" + st_selected_user_id;
                            Log.d("GET_NO_LIKE_COMM_URL", GET_NO_LIKE_COMM_URL);
                            // Refetching the counts rebuilds the pager, so the like total and icon
                            // come from the server rather than from the local toggle.
                            getTotalLikesComm(GET_NO_LIKE_COMM_URL, tokenData);
                        } else {
                            st_msg = resultarrayobject.getString("msg");
                            Fun.alertPopup(SingleVideoViewActivity.this, st_msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }

                        Log.d("error", e.toString());
                        Intent intent = new Intent(SingleVideoViewActivity.this, ExceptionError.class);
                        startActivity(intent);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                Fun.showVolleyException(error, SingleVideoViewActivity.this);
            }
        }) {
            @Override
            public byte[] getBody() {
                try {
                    // The body is the JSON string encoded as UTF-8; a null string sends no body.
                    return st_input_param == null ? null : st_input_param.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", st_input_param, "utf-8");
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", tokenData);
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            protected String getParamsEncoding() {
                return "utf-8";
            }
        };
        // No retry policy is set here, so Volley's default timeout and retry count apply to the
        // like POST.
        strRequest.setShouldCache(false);
        queue.add(strRequest);
    }

    /**
     * Pager adapter that builds each page from a VideoUrlDataModel and sends like and comment taps
     * back to the activity with the page position.
     */
    public class CustomPagerAdapter extends PagerAdapter {
        String st_selected_pos = "";
        Context context;
        private ArrayList<VideoUrlDataModel> videoUrls;

        public CustomPagerAdapter(Context context, ArrayList<VideoUrlDataModel> videoUrlList) {
            this.context = context;
            this.videoUrls = videoUrlList;
        }

        @Override
        public int getCount() {
            return videoUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated page view itself, so the key the pager keeps is
            // the view and an identity check matches them.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view the pager no longer keeps, the reverse of the addView in
            // instantiateItem.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.single_video_items, container, false);
            TextView likeImg = (TextView) itemView.findViewById(R.id.img_like);
            ImageView likeDislikeImg = (ImageView) itemView.findViewById(R.id.img_like_dislike);
            TextView tv_video_comment = (TextView) itemView.findViewById(R.id.tv_comment);
            // This activity field is overwritten by each page built, so it refers to the most
            // recently instantiated page's player, not necessarily the visible one.
            mpw_video_player = (MxVideoPlayerWidget) itemView.findViewById(R.id.mpw_video_player);
            // The final position captured here ties each listener to its page, so a tap acts on
            // the video that page shows.
            tv_video_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commentVideo(position);
                }
            });
            likeImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Playback is released before the like request, since the reply rebuilds the
                    // pager and its players.
                    MxVideoPlayerWidget.releaseAllVideos();
                    likeDislike(position);
                }
            });
            likeDislikeImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MxVideoPlayerWidget.releaseAllVideos();
                    likeDislike(position);
                }
            });
            VideoUrlDataModel videoModel = videoUrls.get(position);
            String tmpUrl = videoModel.getVideoUrl().toString();
            String st_is_liked = videoModel.getIs_liked().toString();
            String st_total_likes = videoModel.getTotal_likes().toString();
            String st_total_comments = videoModel.getTotal_comments().toString();
            videoModel.getVideo_id().toString();
            Log.d("st_is_liked", st_total_likes);
            // Totals are shown as server strings, for example "Likes (12)" and "Comments (3)".
            likeImg.setText("Likes (" + st_total_likes + ")");
            tv_video_comment.setText("Comments (" + st_total_comments + ")");
            if (st_is_liked.equalsIgnoreCase("1")) {
                likeDislikeImg.setBackground(getResources().getDrawable(R.drawable.like));
            } else {
                // Any flag other than "1" is stored back as "0", so the next like tap on this page
                // always sends "1".
                arr_is_liked[position] = "0";
                likeDislikeImg.setBackground(getResources().getDrawable(R.drawable.dislike));
            }
            // A player is started for each page as it is built and only when the file name is
            // non-empty, so neighbouring pages built by the pager start their players too.
            if(!tmpUrl.equalsIgnoreCase("")){
                mpw_video_player.startPlay(tmpUrl, 1, " ");
            }
            container.addView(itemView);
            return itemView;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing every player when the screen leaves the foreground stops playback behind other
        // screens, including the comment screen opened from a page.
        MxVideoPlayer.releaseAllVideos();
    }
}
