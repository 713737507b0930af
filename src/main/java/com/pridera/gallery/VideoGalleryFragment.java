/*
 * Video gallery as a tab page (GalleryHomeActivity). Like VideoGalleryActivity it lists the videos
 * of the user stored under "st_selected_user_id" from User_v2/video_likes_comment/{user}, sending
 * the stored token as the Authorization value, and shows each one in a list_view_item row. A tap
 * stores the row's position under "st_selected_item_position" and opens SingleVideoViewActivity,
 * which loads the same list and shows that video. Uploading and removing stay on
 * VideoGalleryActivity. Views are looked up in this fragment's own layout, so it can sit beside
 * PictureGalleryFragment in one activity.
 */
package com.pridera.gallery;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.pridera.R;
import com.pridera.commonFun.Fun;
import com.pridera.exceptionPages.ExceptionError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoGalleryFragment extends Fragment {

    ListView lv_video_tab;
    TextView tv_video_tab_alert;
    ProgressBar progress_video_tab;
    SharedPreferences pref;
    String tokenData = "", st_selected_user_id = "", GET_VIDEOS_URL = "";
    ArrayList<VideoUrlDataModel> videoList = new ArrayList<VideoUrlDataModel>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_gallery_tab, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lv_video_tab = (ListView) view.findViewById(R.id.lv_video_tab);
        tv_video_tab_alert = (TextView) view.findViewById(R.id.tv_video_tab_alert);
        tv_video_tab_alert.setVisibility(View.GONE);
        progress_video_tab = (ProgressBar) view.findViewById(R.id.progress_video_tab);

        pref = getActivity().getSharedPreferences("NawaApp", Context.MODE_PRIVATE);
        tokenData = pref.getString("TokenData", "");
        st_selected_user_id = pref.getString("st_selected_user_id", "");

        GET_VIDEOS_URL = Fun.BASE_URL + "User_v2/video_likes_comment/" + st_selected_user_id;
        Log.d("GET_VIDEOS_URL", GET_VIDEOS_URL);
        getGalleryVideos(GET_VIDEOS_URL);
    }

    /**
     * Expects an object with "Status" and "msg": on "1" msg is the array of videos (video_name,
     * video_id, and the like and comment counts where present), otherwise msg is the text to show.
     */
    private void getGalleryVideos(String url) {
        progress_video_tab.setVisibility(View.VISIBLE);

        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("getVideoTab", response);
                        // The page may have been closed while the request ran.
                        if (!isAdded()) {
                            return;
                        }
                        progress_video_tab.setVisibility(View.GONE);
                        try {
                            JSONObject res = new JSONObject(response);
                            String st_Status = res.getString("Status");
                            if (st_Status.equalsIgnoreCase("1")) {
                                JSONArray msg = res.getJSONArray("msg");
                                videoList.clear();
                                for (int i = 0; i < msg.length(); i++) {
                                    JSONObject video = msg.getJSONObject(i);
                                    VideoUrlDataModel model = new VideoUrlDataModel();
                                    model.setVideoUrl(video.getString("video_name"));
                                    model.setVideo_id(video.getString("video_id"));
                                    model.setTotal_likes(video.optString("total_likes", ""));
                                    model.setTotal_comments(video.optString("total_comment", ""));
                                    model.setIs_liked(video.optString("self_like_dislike", ""));
                                    videoList.add(model);
                                }
                                lv_video_tab.setAdapter(new VideoListAdapter(getActivity(), videoList));
                            } else {
                                tv_video_tab_alert.setVisibility(View.VISIBLE);
                                tv_video_tab_alert.setText(res.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d("error", e.toString());
                            startActivity(new Intent(getActivity(), ExceptionError.class));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) {
                            return;
                        }
                        progress_video_tab.setVisibility(View.GONE);
                        Fun.showVolleyException(error, getActivity());
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", tokenData);
                return params;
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
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    /**
     * One list_view_item row per video, showing its first frame; the delete button and the upload
     * spinner of that row layout are not used here.
     */
    static class VideoListAdapter extends BaseAdapter {

        private final Context ctx;
        private final List<VideoUrlDataModel> videos;

        VideoListAdapter(Context ctx, List<VideoUrlDataModel> videos) {
            this.ctx = ctx;
            this.videos = videos;
        }

        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public Object getItem(int position) {
            return videos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Holder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(ctx).inflate(R.layout.list_view_item, parent, false);
                holder = new Holder();
                holder.vid_view = (MyVideoView) convertView.findViewById(R.id.vid_view);
                holder.vid_view.setVideoSize(200, 200);
                ImageView vid_delete = (ImageView) convertView.findViewById(R.id.vid_delete);
                vid_delete.setVisibility(View.GONE);
                ProgressBar progress_bar_video = (ProgressBar) convertView.findViewById(R.id.progress_bar_video);
                progress_bar_video.setVisibility(View.GONE);

                // A VideoView takes the touch itself, so the tap is caught here rather than by the
                // list's item click.
                holder.vid_view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            SharedPreferences preferences = ctx.getSharedPreferences("NawaApp", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("st_selected_item_position", holder.position + "");
                            editor.commit();
                            ctx.startActivity(new Intent(ctx, SingleVideoViewActivity.class));
                        }
                        return true;
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            holder.position = position;
            String url = videos.get(position).getVideoUrl();
            // Reload only when the recycled row showed another video.
            if (!url.equals(holder.url)) {
                holder.url = url;
                if (!url.equalsIgnoreCase("") && !url.equalsIgnoreCase("null")) {
                    holder.vid_view.setVideoURI(Uri.parse(url));
                    holder.vid_view.seekTo(1);
                }
            }
            return convertView;
        }

        static class Holder {
            MyVideoView vid_view;
            int position;
            String url;
        }
    }
}
