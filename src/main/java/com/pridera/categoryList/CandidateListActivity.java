/*
 * Shows the list of candidates for the category stored in shared preferences, fetched page by page
 * from a remote list endpoint. onCreate reads the category id and token and requests the first
 * page. The Volley callback parses the JSON into HomePageDataModel rows in itemList, which is
 * shared with the RecyclerView adapter. setArtistAdater builds the list and an endless-scroll
 * listener on the first load; each later scroll calls loadNextDataFromApi, which uses currentPage
 * and the server's total row count to request the next offset and append to the same list.
 */
package com.pridera.categoryList;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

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
import com.pridera.commonFun.TransparentProgressDialog;
import com.pridera.exceptionPages.ExceptionError;
import com.pridera.login.HomePageDataModel;
import com.pridera.login.RecyclerViewHomeProductAdapter;
import com.pridera.newNawa.EndlessRecyclerViewScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CandidateListActivity extends AppCompatActivity {
   Button btn_candidate_expertise;
    RecyclerView lv_expertise_list;

    /**
     * Opened on the "NawaApp" preferences file in onCreate; the category, token and user type all
     * come from it.
     */
    SharedPreferences preferences,pref;
    ArrayList<HashMap<String, String>> arrayList;
    HashMap<String, String> hashMap;
    String[] arr_candidate_fName;
    String[] arr_candidate_lName;
    String[] arr_user_id;
    String[] arr_user_name;
    String[] arr_coming_from;
    String[] arr_user_email;
    String[] arr_login_email_id;
    String[] arr_price;
    String[] arr_rating;
    String[] arr_expert_in;
    String[] arr_cand_mob;
    String[] arr_cand_img;
    /**
     * JSON key read for each candidate's image link.
     */
    final String TAG_attachment = "image_link";
    TransparentProgressDialog pDialog;
    String st_expertise_name = "",st_user = "",st_user_email ="",st_expertise_id ="",st_user_type = "";
    /**
     * Starts as the first-page URL and is overwritten with an offset URL by loadNextDataFromApi on
     * each later page.
     */
    String GET_EXPERTISE_DETAILS_URL = "";
    String tokenData = "";
    /**
     * Made on the first request and reused by every page of this screen.
     */
    RequestQueue requestQueue;
    RecyclerViewHomeProductAdapter adapter;
    private List<HomePageDataModel> itemList;
    private String dynamic_parameter = "";
    /**
     * Number of extra pages requested so far; the first page is page 0, and each load-more raises
     * it by one before building the offset.
     */
    private int currentPage = PAGE_START;
    private int TOTAL_PAGES ;
    /**
     * Kept as the raw "Total_rows_count" string from the latest response and parsed only when the
     * next page is requested.
     */
    private String total_row_data = "";
    Boolean is_load = false;
    private static final int PAGE_START = 0;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    String current_selected_button = "";
    // Layout Manager
    LinearLayoutManager mLayoutManager;
    private EndlessRecyclerViewScrollListener scrollListener;
    private Parcelable recyclerViewState;

    /**
     * Besides the default back handling, opens SubcategoryActivity and hands this activity to
     * Fun.finishscreen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        startActivity(new Intent(CandidateListActivity.this, SubcategoryActivity.class));
        Fun.finishscreen(CandidateListActivity.this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_candidate_list);
        preferences = getSharedPreferences("NawaApp", MODE_PRIVATE);
        // Replaces the standard action bar content with a custom layout; its back button is looked
        // up inside that custom view.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar_layout);
        ImageButton action_bar_back = (ImageButton) getSupportActionBar().getCustomView().findViewById(R.id.action_bar_back);
        action_bar_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The custom back button behaves exactly like the system back key.
                onBackPressed();
            }
        });
        arrayList = new ArrayList<HashMap<String, String>>();
        itemList = new ArrayList<>();
        // The category name and id are the selection saved before this screen opens; an empty id
        // still yields a URL ending in "/".
        st_expertise_name = preferences.getString("st_selected_cat_name", "");
        st_expertise_id = preferences.getString("st_selected_cat_id", "");
        tokenData = preferences.getString("tokenData", "");
        st_user_type = preferences.getString("st_reg_user_type", "");
        st_user_email = preferences.getString("st_email", "");
        lv_expertise_list = (RecyclerView) findViewById(R.id.lv_expertise_list);
        btn_candidate_expertise = (Button) findViewById(R.id.btn_candidate_expertise);
        btn_candidate_expertise.setText(st_expertise_name);
        // The value under "TokenData" replaces the one read above and is what goes into the
        // Authorization header.
        tokenData = preferences.getString("TokenData", "");


        // The first page is requested without an offset segment; later pages add "/<offset>".
        GET_EXPERTISE_DETAILS_URL = Fun.BASE_URL + "User_v2/list_page/"+st_expertise_id;
        Log.d("DETAILS_URL", GET_EXPERTISE_DETAILS_URL);
        // is_load_more false makes the response replace itemList and build a new adapter.
        getExpertiseDetails(GET_EXPERTISE_DETAILS_URL, tokenData, false);

    }

    /**
     * Shows a blocking loader, issues a GET for the given URL and, on success, either replaces
     * itemList (first page) or appends to it (is_load_more true) before refreshing the list.
     */
    private void getExpertiseDetails(String GET_EXPERTISE_DETAILS_URL, final String tokenData, final Boolean is_load_more) {
        // A new non-cancelable dialog is created on every call, so the user cannot interact until
        // the response or error arrives.
        pDialog = new TransparentProgressDialog(CandidateListActivity.this);
        pDialog.setCancelable(false);
//        setting the transparent background for loader;
        pDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        pDialog.show();

        Log.d("get_expertise11", GET_EXPERTISE_DETAILS_URL);
        // The first call builds the screen's RequestQueue; later pages reuse it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        StringRequest jsonRequest = new StringRequest(
                Request.Method.GET,
                GET_EXPERTISE_DETAILS_URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String data) {
                        Log.d("getCountryArtist", data.toString());
                        // The loader is closed before parsing so that it is already gone if
                        // parsing fails and the error screen opens.
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        if (data != null) {
                            try {
                                JSONObject jsonObjectMain = new JSONObject(data);

                                String st_Status = jsonObjectMain.getString("Status");
                                // Read before the status check, so a response without this key
                                // ends up in the catch block even when the status is not "1".
                                total_row_data = jsonObjectMain.getString("Total_rows_count");
                                Log.d("st_Status11",st_Status);
                                Log.d("total_row_data11",total_row_data);
                                JSONArray jsArrayMsg = jsonObjectMain.getJSONArray("msg");
                                // Only a first-page load clears the list; a load-more keeps
                                // earlier rows and appends.
                                if(!is_load_more){
                                    itemList.clear();
                                }
                                // Only status "1" adds rows; any other status leaves itemList as
                                // it is, which after a first-page load means empty.
                                if ((st_Status.equalsIgnoreCase("1"))) {
                                    arr_candidate_fName = new String[jsArrayMsg.length()];
                                    arr_candidate_lName = new String[jsArrayMsg.length()];
                                    arr_cand_img = new String[jsArrayMsg.length()];
                                    arr_cand_mob = new String[jsArrayMsg.length()];
                                    arr_price = new String[jsArrayMsg.length()];
                                    arr_rating = new String[jsArrayMsg.length()];
                                    arr_expert_in = new String[jsArrayMsg.length()];
                                    arr_user_id = new String[jsArrayMsg.length()];
                                    arr_user_name = new String[jsArrayMsg.length()];
                                    arr_coming_from = new String[jsArrayMsg.length()];
                                    arr_login_email_id = new String[jsArrayMsg.length()];
                                    arr_user_email = new String[jsArrayMsg.length()];
                                    // Every key read below uses getString, which throws
                                    // JSONException when the key is missing, so one incomplete
                                    // candidate sends the whole response to the catch block and no
                                    // rows from this page are shown.
                                    for (int i = 0; i < jsArrayMsg.length(); i++) {

                                        JSONObject jsonObject = jsArrayMsg.getJSONObject(i);
                                        arr_candidate_fName[i] = jsonObject.getString("firstname");
                                        arr_candidate_lName[i] = jsonObject.getString("lastname");
                                        arr_cand_mob[i] = jsonObject.getString("phone");
                                        arr_cand_img[i] = jsonObject.getString(TAG_attachment);
                                        arr_price[i] = jsonObject.getString("price");
                                        arr_rating[i] = jsonObject.getString("star");
                                        arr_expert_in[i] = jsonObject.getString("category_name");
                                        arr_user_id[i] = jsonObject.getString("userid");
                                        arr_user_email[i] = jsonObject.getString("email");
                                        arr_login_email_id[i] = st_user_email;
                                        // A JSON null price comes back from getString as the text
                                        // "null"; both that and an empty price are shown as "0".
                                        if(arr_price[i].equalsIgnoreCase("null") || arr_price[i].equalsIgnoreCase("")){
                                            arr_price[i] = "0";
                                        }
                                        // User type "3" from preferences marks every row as
                                        // "guest"; any other value, including empty, marks it
                                        // "Artist".
                                        if(st_user_type.equalsIgnoreCase("3")){
                                            arr_coming_from[i] = "guest";

                                        }else{
                                            arr_coming_from[i] = "Artist";

                                        }

                                        // Display name is first and last name joined by one space,
                                        // e.g. "Ana" and "Lee" give "Ana Lee".
                                        arr_user_name[i] = arr_candidate_fName[i]+" "+arr_candidate_lName[i];

                                        itemList.add(new HomePageDataModel(arr_user_name[i], arr_expert_in[i],arr_price[i],arr_cand_img[i],arr_rating[i],arr_user_id[i],arr_coming_from[i],arr_cand_mob[i],arr_user_email[i],arr_login_email_id[i]));
                                    }
                                    // Runs once per response after all rows are added, so the
                                    // adapter sees the page as one change.
                                    setArtistAdater(is_load_more);

                                }else{
                                    //no data found
                                    jsArrayMsg.getString(0);
                                    if (pDialog.isShowing()) {
                                        pDialog.dismiss();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                Log.d("error", e.toString());
                                Intent intent = new Intent(CandidateListActivity.this, ExceptionError.class);
                                startActivity(intent);
                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        Fun.showVolleyException(error, CandidateListActivity.this);

                    }
                }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();

                params.put("Authorization",tokenData);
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

        // Allows up to 60 seconds per attempt, with Volley's default retry count and backoff
        // multiplier.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is off, so every page, including a repeated first page, comes from the network.
        jsonRequest.setShouldCache(false);
        requestQueue.add(jsonRequest);
    }

    /**
     * On a load-more only notifies the existing adapter of the appended rows; on a first load
     * builds a new adapter, layout manager and scroll listener over the shared itemList.
     */
    private void setArtistAdater(Boolean is_load_more) {
        if(is_load_more) {
            // Relies on the adapter created by an earlier first load, since load-more is only
            // triggered by the scroll listener set up below.
            adapter.notifyDataSetChanged();
        }else{

            adapter = new RecyclerViewHomeProductAdapter(CandidateListActivity.this, itemList);

            mLayoutManager = new LinearLayoutManager(this);

            mLayoutManager.isSmoothScrollbarEnabled();
            lv_expertise_list.setLayoutManager(mLayoutManager);
            lv_expertise_list.setItemAnimator(new DefaultItemAnimator());
            // The listener's own page count is not used; loadNextDataFromApi works from this
            // activity's currentPage.
            scrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                    loadNextDataFromApi(currentPage);
                }
            };
            lv_expertise_list.addOnScrollListener(scrollListener);
            lv_expertise_list.setAdapter(adapter);

            adapter.notifyDataSetChanged();
            Log.d("size",String.valueOf(itemList.size()));
        }
    }

    /**
     * Derives the last page's number from the total rows at 10 rows per page and requests the next
     * offset while pages remain. Example: 25 total rows give TOTAL_PAGES 2; the first scroll sets
     * currentPage 1 and offset 10, the second sets 2 and offset 20, and the third sets 3, which
     * exceeds 2, so nothing is requested.
     */
    private void loadNextDataFromApi(int offset) {
        // Pages are numbered from 0, so 25 rows give 2 and 30 rows give 2 as well: no page is
        // asked for past the last row.
        TOTAL_PAGES= (Integer.parseInt(total_row_data) - 1) /10;
        currentPage= currentPage+ 1;
        // Offset is currentPage times 10, matching the 10 rows per page assumed above.
        dynamic_parameter = String.valueOf((currentPage)  * 10);
        // currentPage keeps growing on every scroll even after the last page, so once past
        // TOTAL_PAGES further scrolls never request again.
        if(currentPage<=TOTAL_PAGES){
            GET_EXPERTISE_DETAILS_URL = Fun.BASE_URL + "User_v2/list_page/"+st_expertise_id+"/"+dynamic_parameter;
            Log.d("DETAILS_URL", GET_EXPERTISE_DETAILS_URL);
            Boolean is_load_more = true;
            getExpertiseDetails(GET_EXPERTISE_DETAILS_URL, tokenData, is_load_more);
        }
    }

}
