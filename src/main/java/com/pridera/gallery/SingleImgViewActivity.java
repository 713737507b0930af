/*
 * Shows one user's gallery as a swipeable full-size pager with a horizontal thumbnail strip below
 * it, both opened at an index stored in shared preferences. onCreate reads the viewer id, gallery
 * owner id, token and start index from preferences, then fetches the image list with like and
 * comment totals. The response fills parallel arrays, which prepareData zips into
 * ImageUrlDataModel objects shared by both adapters. A like tap flips the page's flag, posts it,
 * and on success fetches the list again, so the pager is rebuilt on the liked image. The static
 * viewPager and item_count let the static thumbnail adapter switch pages, and every request
 * carries the token as its Authorization header.
 */
package com.pridera.gallery;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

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
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The arrays below are all allocated and filled together by getTotalLikesComm, so one index means
 * the same image in each; pages and thumbnails index into them by position.
 */
public class SingleImgViewActivity extends AppCompatActivity {
    private RecyclerView mHorizontalRecyclerView;
    private ThumbnailAdapter horizontalAdapter;
    private LinearLayoutManager horizontalLayoutManager;
    /**
     * Static so the static ThumbnailAdapter can update it; holds the page last moved to by a
     * button or a thumbnail tap.
     */
    static int item_count;
    /**
     * Static because ThumbnailAdapter, a static nested class, can reach the pager only through
     * this field.
     */
    static ViewPager viewPager;
    ArrayList imageUrlList;

    ImageView leftNav, rightNav;
    TransparentProgressDialog pDialog;
    SharedPreferences pref;
    RatingBar rating_show;
    TextView tv_can_name;
    /**
     * Page index to open, kept as text; it is read from preferences, replaced by the liked image's
     * index after a like, and must parse as an int once the list arrives.
     */
    String seleted_img_pos = "";
    String[] arr_total_comment,arr_total_likes,arr_current_pos,arr_image_id,arr_imageUrls;
    String GET_IMAGES_URL="",LIKE_DISLIKE_URL="",st_input_param="",GET_NO_LIKE_COMM_URL ="";
    String st_artist_name ="",st_loginUserId ="",st_selected_user_id ="",st_selected_img_id ="",st_msg ="";
    String st_is_liked ="";
    String tokenData ="";

    /**
     * arr_img_id_cl holds the same images_id values as arr_image_id and is used to look up counts;
     * arr_is_liked starts as an empty array rather than null.
     */
    String[] arr_img_id_cl,arr_is_liked={};
    String st_get_image_id = "";
    // One queue for every request of this screen, stopped in onDestroy.
    RequestQueue queue;

    /**
     * super finishes this screen, and then the gallery list screen is started explicitly; the
     * action bar's back button calls this method too, so both back paths behave the same.
     */
    public void onBackPressed()
    {
        super.onBackPressed();
        startActivity(new Intent(SingleImgViewActivity.this, PictureGalleryActivity.class));
        Fun.finishscreen(SingleImgViewActivity.this);
    }

    @Override
    protected void onDestroy()
    {
        // Stopping the queue here keeps its dispatchers from running queued requests for a screen
        // that is being destroyed.
        queue.stop();
        super.onDestroy();
    }

    /**
     * The pager and the strip stay empty until the list request started at the end of this method
     * answers.
     */
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_thubnail);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.custom_action_bar_layout);
        // The back button belongs to the custom action bar view set just above, so it is looked up
        // there and not in the content layout.
        ImageButton back = (ImageButton) getSupportActionBar().getCustomView().findViewById(R.id.action_bar_back);

        back.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                    onBackPressed();
            }
        });

        // Any key that is missing reads as an empty string.
        pref 			= getSharedPreferences("NawaApp", Context.MODE_PRIVATE);
        seleted_img_pos = pref.getString("st_selected_item_position","");
        tokenData 		= pref.getString("TokenData","");
        // Created before any request is queued; every loader and the like post below add to it.
        queue = Volley.newRequestQueue(this);
        st_loginUserId 	= pref.getString("st_userId","");
        st_selected_img_id = pref.getString("st_selected_img_id","");
        st_artist_name 	= pref.getString("st_user_name","");

        viewPager = (ViewPager) findViewById(R.id.viewpager_gallery);
        mHorizontalRecyclerView = (RecyclerView) findViewById(R.id.horizontalRecyclerView);

        leftNav = (ImageButton) findViewById(R.id.left_nav);
        rightNav = (ImageButton)findViewById(R.id.right_nav);

        st_selected_user_id = pref.getString("st_selected_user_id","");
        // When viewers open their own gallery (ids equal after trimming, case ignored), the stored
        // first name replaces the user name; an empty first name gives a blank title.
        if (st_loginUserId.trim().equalsIgnoreCase(st_selected_user_id.trim()))
        {
            String name = pref.getString("st_fName","");
            if (name != null && !name.equals("")) {
                st_artist_name = name;
            }
            else
            {
                st_artist_name = "";
            }
        }

        tv_can_name 	= (TextView) findViewById(R.id.tv_can_name);
        tv_can_name.setText(st_artist_name);

        /*---------- Previous image ------------- */
        leftNav.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Count from the page shown, which a swipe or a thumbnail may have changed.
                item_count = viewPager.getCurrentItem();
                // On the first page nothing changes, so the index never drops below zero.
                if (item_count > 0)
                {
                    item_count--;
                    viewPager.setCurrentItem(item_count);
                }
                else if (item_count == 1)
                {
                    viewPager.setCurrentItem(item_count);
                }
            }
        });

        /*------------ Next image -------------*/
        rightNav.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // ViewPager clamps an index past the last page to the last page, so repeated taps
                // stay there.
                item_count = viewPager.getCurrentItem();
                item_count++;
                viewPager.setCurrentItem(item_count);
            }
        });

        // Kept in a field because a successful like reuses this URL to reload the counts.
        st_selected_user_id = pref.getString("st_selected_user_id","");
        GET_NO_LIKE_COMM_URL = Fun.BASE_URL + "User_v2/images_likes_comment/" +st_selected_user_id;
        Log.d("GET_NO_LIKE_COMM_URL", GET_NO_LIKE_COMM_URL);
        getTotalLikesComm(GET_NO_LIKE_COMM_URL,tokenData);
    }

    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Fetches only the image ids of the selected user into arr_image_id, and on Status 1 chains to
     * getTotalLikesComm, which reallocates that array from its own response.
     */
    private void getGalleryImages(String appUrl,final String tokenData) {
        // Each call puts a new dialog into the shared pDialog field; it can't be cancelled, so it
        // stays until the response or error listener dismisses it.
        pDialog = new TransparentProgressDialog(this);
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        pDialog.show();

        StringRequest strReq = new StringRequest(Request.Method.GET,
                appUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("getGallery", response.toString());
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                if(response != null)
                {
                    JSONObject jObj = null;
                    try {
                        jObj = new JSONObject(response);
                        String Status = jObj.getString("Status");
                        Log.d("st_Status",Status);
                        JSONArray array_msg = jObj.getJSONArray("msg");
                        arr_image_id = new String[array_msg.length()];
                        if(Status.equalsIgnoreCase("1"))
                        {
                            for (int j = 0; j < array_msg.length(); j++)
                            {
                                JSONObject descObj= array_msg.getJSONObject(j);
                                arr_image_id[j] = descObj.getString("images_id");
                            }

                            st_selected_user_id = pref.getString("st_selected_user_id","");
                            GET_NO_LIKE_COMM_URL = Fun.BASE_URL + "User_v2/images_likes_comment/" +st_selected_user_id;
                            Log.d("GET_NO_LIKE_COMM_URL", GET_NO_LIKE_COMM_URL);
                            getTotalLikesComm(GET_NO_LIKE_COMM_URL,tokenData);
                        }
                        else
                        {
                            // Here msg is read as an array, and its first element is shown as the
                            // popup text.
                            String msg = array_msg.getString(0);
                            Fun.alertPopup(SingleImgViewActivity.this,msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        Log.d("errorbanner", e.toString());
                        Intent intent = new Intent(SingleImgViewActivity.this, ExceptionError.class);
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
                Fun.showVolleyException(error, SingleImgViewActivity.this);
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                // The token goes into the header exactly as stored, with no scheme prefix added.
                Map<String, String>  params = new HashMap<String, String>();
                params.put("Authorization", tokenData);
                return params;
            }

            @Override
            public String getBodyContentType()
            {
                return "application/json; charset=utf-8";
            }

            @Override
            protected String getParamsEncoding() {
                return "utf-8";
            }
        };

        // 60 second timeout per attempt, with Volley's default retry count and backoff multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Not cached, so each call reads the current counts from the server.
        strReq.setShouldCache(false);
        queue.add(strReq);
    }

    /**
     * Loads the selected user's images with their like and comment totals and the viewer's own
     * like flag. On Status 1 it reallocates every parallel array to the response length and
     * rebuilds both views; on any other status it shows msg in a popup.
     */
    private void getTotalLikesComm(String appUrl,final String tokenData) {
        pDialog = new TransparentProgressDialog(this);
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        pDialog.show();

        StringRequest strReq = new StringRequest(Request.Method.GET,
                appUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Total_Likes", response.toString());
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                if(response != null)
                {
                    JSONObject jObj = null;
                    try {
                        jObj = new JSONObject(response);
                        String Status = jObj.getString("Status");
                        Log.d("st_Status_new",Status);
                        if(Status.equalsIgnoreCase("1"))
                        {
                            JSONArray array_msg = jObj.getJSONArray("msg");
                            // Every array gets the same length here, which prepareData relies on
                            // when it indexes them all up to arr_imageUrls.length.
                            arr_total_comment = new String[array_msg.length()];
                            arr_total_likes = new String[array_msg.length()];
                            arr_img_id_cl = new String[array_msg.length()];
                            arr_imageUrls = new String[array_msg.length()];
                            arr_image_id = new String[array_msg.length()];
                            arr_is_liked = new String[array_msg.length()];
                            arr_current_pos = new String[array_msg.length()];
                            for (int j = 0; j < array_msg.length(); j++)
                            {
                                JSONObject descObj= array_msg.getJSONObject(j);
                                arr_total_comment[j]= descObj.getString("total_comment");
                                arr_total_likes[j]= descObj.getString("total_likes");
                                arr_img_id_cl[j]= descObj.getString("images_id");
                                arr_imageUrls[j] = descObj.getString("image_name");
                                arr_image_id[j]= descObj.getString("images_id");
                                arr_is_liked[j] = descObj.getString("self_like_dislike");
                                // Each entry records its own index as text, so three images give
                                // "0", "1", "2"; a thumbnail tap parses this back to pick the
                                // matching page.
                                arr_current_pos[j] = String.valueOf(j);
                            }
                            // An exception thrown while building the views, such as parseInt on an
                            // empty stored index, is caught below and opens ExceptionError.
                            setViewPagerItems();
                        }
                        else
                        {
                            // On failure msg is read as a plain string, unlike getGalleryImages,
                            // which reads it as an array.
                            String msg = jObj.getString("msg");
                            Fun.alertPopup(SingleImgViewActivity.this,msg);
                        }
                    } catch (Exception e) {
                        // Any JSON or parsing failure dismisses the dialog and opens the error
                        // screen instead of showing the gallery.
                        e.printStackTrace();
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        Log.d("errorbanner", e.toString());
                        Intent intent = new Intent(SingleImgViewActivity.this, ExceptionError.class);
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
                // Transport and HTTP errors take this listener, not the catch block above.
                Fun.showVolleyException(error, SingleImgViewActivity.this);
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                Map<String, String>  params = new HashMap<String, String>();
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
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        strReq.setShouldCache(false);
        queue.add(strReq);
    }

    /**
     * Each reload replaces the pager adapter, so refreshed counts appear and the pager jumps back
     * to seleted_img_pos.
     */
    private void setViewPagerItems()
    {
        imageUrlList = prepareData();
        viewPager.setAdapter(new CustomPagerAdapter(this,imageUrlList));
        viewPager.setCurrentItem(Integer.parseInt(seleted_img_pos));
        // item_count mirrors the page actually shown: with 5 images and a stored index of 7,
        // ViewPager clamps to page 4, and item_count becomes 4.
        item_count =  viewPager.getCurrentItem();
        setHorizontalListViewItems(imageUrlList);
    }

    private void setHorizontalListViewItems(ArrayList imageUrl_List)
    {
        // The application context is used for the strip's Picasso loads.
        horizontalAdapter = new ThumbnailAdapter(imageUrl_List,getApplication());
        horizontalLayoutManager =
                new LinearLayoutManager(SingleImgViewActivity.this, LinearLayoutManager.HORIZONTAL, false);
        mHorizontalRecyclerView.setLayoutManager(horizontalLayoutManager);
        mHorizontalRecyclerView.setAdapter(horizontalAdapter);
        // Scrolls the strip to the same stored index as the pager, so the opened image's thumbnail
        // is on screen.
        mHorizontalRecyclerView.getLayoutManager().scrollToPosition(Integer.parseInt(seleted_img_pos));
    }

    /**
     * Builds one ImageUrlDataModel per image in server order; an empty msg array gives an empty
     * list, and so an empty pager and strip.
     */
    private ArrayList prepareData()
    {
        ArrayList imgUrl_list = new ArrayList<>();
        for (int i=0;i<arr_imageUrls.length;i++)
        {
            ImageUrlDataModel imageModel = new ImageUrlDataModel();
            imageModel.setImageUrl(arr_imageUrls[i]);
            imageModel.setIs_liked(arr_is_liked[i]);
            imageModel.setImg_id(arr_image_id[i]);
            imageModel.setTotal_comments(arr_total_comment[i]);
            imageModel.setTotal_likes(arr_total_likes[i]);
            imageModel.setSel_cur_pos(arr_current_pos[i]);
            imgUrl_list.add(imageModel);
        }
        Log.d("MainActivity", "List count: "+imgUrl_list.size());
        return imgUrl_list;
    }

    /**
     * Builds one full-size page per model. It reads counts back from the activity's arrays and
     * writes to arr_is_liked, so it is only usable after getTotalLikesComm has filled them.
     */
    public class CustomPagerAdapter extends PagerAdapter
    {
        Context context;
        private ArrayList<ImageUrlDataModel> imageUrls;
        String st_selected_pos ="";

        public CustomPagerAdapter(Context context,ArrayList<ImageUrlDataModel> imageUrlList)
        {
            this.context = context;
            imageUrls = imageUrlList;
        }

        public int getCount() {
            return imageUrls.size();
        }

        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated view itself as the page key, so identity
            // comparison matches a key to its view.
            return view == object;
        }

        /**
         * Pages removed here beyond the pager's offscreen limit are rebuilt by instantiateItem
         * when they come back into range.
         */
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View)object);
        }

        /**
         * Inflates one page, wires its comment and like controls to this position, sets the like
         * icon from the model's flag and loads the full image with Picasso.
         */
        public Object instantiateItem(ViewGroup container, int position)
        {
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup itemView = (ViewGroup) inflater.inflate(R.layout.single_img_items, container, false);
            ImageView imageView =  (ImageView) itemView.findViewById(R.id.single_img);

            final TextView tv_img_like =  (TextView) itemView.findViewById(R.id.img_like);
            ImageView img_like_dislike =  (ImageView) itemView.findViewById(R.id.img_like_dislike);
            TextView tv_img_comment =  (TextView) itemView.findViewById(R.id.tv_comment);

            /*--------------------------- Defining like,dislike,comment etc ------------------------ */
            tv_img_comment.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The adapter position equals the index into the parallel arrays, because
                    // prepareData keeps server order.
                    commentPic(position);
                }
            });

            tv_img_like.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    likeDislike(position);
                }
            });

            img_like_dislike.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    likeDislike(position);
                }
            });
            //get custom data model
            ImageUrlDataModel imageUrlDataModel = imageUrls.get(position);
            String imageUrl= imageUrlDataModel.getImageUrl().toString();
            String is_liked= imageUrlDataModel.getIs_liked().toString();
            String like_count= imageUrlDataModel.getTotal_likes().toString();
            String comment_count= imageUrlDataModel.getTotal_comments().toString();
            String id_pos= imageUrlDataModel.getImg_id().toString();
            Log.d("st_is_liked",like_count);
            // Count labels are found by matching images_id; if an id repeats, the last match wins,
            // and with no match the labels keep their layout text.
            for (int i =0;i<arr_img_id_cl.length;i++)
            {
                if(arr_img_id_cl[i].equalsIgnoreCase(id_pos))
                {
                    tv_img_like.setText("Likes ("+arr_total_likes[i]+")");
                    tv_img_comment.setText("Comments ("+arr_total_comment[i]+")");

                }
            }

             /*-------------------Likes and dislikes ------------*/
            if(is_liked.equalsIgnoreCase("1"))
            {
                img_like_dislike.setBackground(getResources().getDrawable(R.drawable.like));
            }
            else
            {
                // Any flag other than "1" is stored as "0", so the next tap in likeDislike turns
                // it into "1".
                arr_is_liked[position] = "0";
                img_like_dislike.setBackground(getResources().getDrawable(R.drawable.dislike));
            }

            // An empty URL skips loading and leaves the layout's own image in place.
            if(!imageUrl.equalsIgnoreCase(""))
            {
                Picasso.with(context)
                        .load(imageUrl)
                        .placeholder(R.drawable.imageloading)
                        .error(R.drawable.dummypic)
                        .into(imageView);
            }

            // PagerAdapter requires the page to be added to the container here, and the same view
            // is returned as its key.
            container.addView(itemView);
            return itemView;

        }
    }

    /**
     * Flips the page's stored flag, so "0" becomes "1" and anything else becomes "0", then posts
     * the new value for that image. The flag changes before the server answers; a successful reply
     * reloads every array from the server.
     */
    private void likeDislike(int position)
    {
        String like_dislike = arr_is_liked[position];
        if(like_dislike.equalsIgnoreCase("0"))
        {
            arr_is_liked[position]  = "1";
        }
        else
        {
            arr_is_liked[position]  = "0";
        }

        st_is_liked = arr_is_liked[position];
        st_get_image_id =   arr_image_id[position];
        LIKE_DISLIKE_URL  = Fun.BASE_URL + "User_v2/image_like/"+st_get_image_id;
        Log.d("LIKE_DISLIKE_URL", LIKE_DISLIKE_URL);
        // A body built for a like looks like {"like":"1","receive_userid":"<gallery owner
        // id>","provide_userid":"<viewer id>"}.
        st_input_param = "{\"like\":\""+st_is_liked+"\",\"receive_userid\":\""+st_selected_user_id+"\",\"provide_userid\":\""+st_loginUserId+"\"}"; //Post Param
        Log.d("st_input_param",st_input_param);
        likeDislikeImage(LIKE_DISLIKE_URL,tokenData,st_input_param);
    }

    /**
     * Hands the page index and image id to the comment screen through preferences, then finishes
     * this screen.
     */
    private void commentPic(int position)
    {
        String imageId  = arr_image_id[position];
        pref 			= getSharedPreferences("NawaApp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("st_selected_comment_item",""+position);
        editor.putString("st_selected_img_id",imageId);
        // commit writes synchronously, so both values are stored before the comment screen starts
        // and reads them.
        editor.commit();
        startActivity(new Intent(SingleImgViewActivity.this, NewCommentPageActivity.class));
        Fun.finishscreen(SingleImgViewActivity.this);
    }

    /**
     * Posts the like body. It creates no dialog of its own; it dismisses whichever pDialog is
     * current and keeps Volley's default retry policy.
     */
    private void likeDislikeImage(String appUrl, final String tokenData, final String st_input_param)
    {
        StringRequest strReq = new StringRequest(Request.Method.POST,appUrl, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {
                Log.d("getProfilePic", response.toString());
                if (pDialog.isShowing())
                {
                    pDialog.dismiss();
                }

                if (response != null)
                {
                    try
                    {
                        // This reply is a JSON array whose first object carries Status and msg,
                        // unlike the plain object replies the loaders parse.
                        JSONArray jsonarray                 = new JSONArray(response);
                        JSONObject jsonobject               = jsonarray.getJSONObject(0);
                        String Status = jsonobject.getString("Status");
                        Log.d("st_Status",Status);
                        if(Status.equalsIgnoreCase("1"))
                        {
                            st_msg = jsonobject.getString("msg");
                            // Finds the liked image's index so the reload reopens the pager on it;
                            // liking the third image sets seleted_img_pos to "2".
                            for(int i=0;i<arr_image_id.length;i++)
                            {
                                if(st_get_image_id.equalsIgnoreCase(arr_image_id[i]))
                                {
                                    seleted_img_pos = String.valueOf(i);
                                }
                            }
                            // Reloads with the URL built in onCreate, which rebuilds both adapters
                            // from fresh counts.
                            getTotalLikesComm(GET_NO_LIKE_COMM_URL,tokenData);
                        }
                        else
                        {
                            st_msg =   jsonobject.getString("msg");
                            Fun.alertPopup(SingleImgViewActivity.this,st_msg);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();

                        if (pDialog.isShowing())
                        {
                            pDialog.dismiss();
                        }

                        Log.d("error", e.toString());
                        Intent intent = new Intent(SingleImgViewActivity.this, ExceptionError.class);
                        startActivity(intent);
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (pDialog.isShowing())
                {
                    pDialog.dismiss();
                }
                Fun.showVolleyException(error, SingleImgViewActivity.this);
            }
        })
        {
            // Sends the JSON string as UTF-8 bytes; a null string sends no body.
            @Override
            public byte[] getBody() {
                try {
                    return st_input_param == null ? null : st_input_param.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", st_input_param, "utf-8");
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", tokenData);
                return headers;
            }

            @Override
            public String getBodyContentType()
            {
                return "application/json; charset=utf-8";
            }

            @Override
            protected String getParamsEncoding() {
                return "utf-8";
            }
        };
        strReq.setShouldCache(false);
        queue.add(strReq);
    }

    /**
     * Being static, it holds no activity reference and reaches the pager only through the static
     * viewPager; a tap selects the page whose index the model carries.
     */
    public static class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.MessageViewHolder>
    {
        private ArrayList<ImageUrlDataModel> imageModelArrayList = new ArrayList<>();
        private Context context;
        private ItemListener itemListener;
        SharedPreferences pref;
        String st_img_id="", sel_current_pos = "";

        public ThumbnailAdapter(ArrayList<ImageUrlDataModel> imageModelArrayList, Context context)
        {
            this.imageModelArrayList = imageModelArrayList;
            this.context = context;
        }

        @Override
        public int getItemCount()
        {
            return imageModelArrayList.size();
        }

        public int getItemViewType(final int position)
        {
            return super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(final MessageViewHolder holder, int position)
        {
            ImageUrlDataModel imageModel =  imageModelArrayList.get(position);
            String imageUrl = imageModel.getImageUrl().toString();
            // Overwritten on every bind, so it holds the id of the last thumbnail bound, not the
            // one tapped.
            st_img_id = imageModel.getImg_id().toString();

            if(!imageUrl.equalsIgnoreCase(""))
            {
                Picasso.with(context)
                        .load(imageUrl)
                        .placeholder(R.drawable.imageloading)
                        .error(R.drawable.dummypic)
                        .into(holder.imageView);
            }
            else
            {
                // Cancels any load still aimed at this recycled holder so an earlier image can't
                // land in it, then shows the placeholder.
                Picasso.with(context).cancelRequest(holder.imageView);
                holder.imageView.setImageResource(R.drawable.imageloading);
            }

            holder.imageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The model captured for this bind belongs to the current item, so a recycled
                    // holder gets the listener of its new item.
                    sel_current_pos = imageModel.getSel_cur_pos().toString();
                    viewPager.setCurrentItem(Integer.parseInt(sel_current_pos));
                    item_count =  viewPager.getCurrentItem();
                }
            });
        }

        /*+Event Listener*/
        public interface ItemListener
        {
            void onItemClick(CommentDataModel item);
        }

        /*+ViewHolder*/
        public class MessageViewHolder extends RecyclerView.ViewHolder
        {
            ImageView imageView;

            private MessageViewHolder(View itemView)
            {
                super(itemView);
                imageView 				= (ImageView) itemView.findViewById(R.id.imageView);
            }
        }

        @Override
        public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Inflated against the parent without attaching, because RecyclerView attaches the row
            // itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item, parent, false);
            return new MessageViewHolder(view);
        }
    }
}
