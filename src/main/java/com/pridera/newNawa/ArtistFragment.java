/*
 * Shows a paged list of artist profiles for one server category, chosen with one or two buttons.
 * When the view is created, stored preferences supply the auth token, login email and user type.
 * getCategoryList then fetches the categories, setDynamicButton labels the buttons, and
 * getExpertiseDetails requests the first category's rows. Each list response becomes
 * HomePageDataModel rows in the shared itemList, which setArtistAdater binds to the RecyclerView
 * along with an endless-scroll listener. Scrolling calls loadNextDataFromApi, which appends the
 * next ten-row page using the shared currentPage, current_selected_button and total_row_data
 * fields.
 */
package com.pridera.newNawa;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.pridera.categoryList.SubcategoryActivity;
import com.pridera.commonFun.Fun;
import com.pridera.commonFun.TransparentProgressDialog;
import com.pridera.exceptionPages.ExceptionError;
import com.pridera.login.HomePageDataModel;
import com.pridera.login.RecyclerViewHomeProductAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Volley delivers responses on the main thread, so every callback below may touch the views and
 * the paging fields directly.
 */
public class ArtistFragment extends Fragment {

    LinearLayout linear_layout_dynamic, linearlayout_button;
    ProgressBar loadmore_progress;
    ProgressBar progress_bar_artist;
    LinearLayoutManager mLayoutManager;
    RecyclerView lv_artist;
    RecyclerViewHomeProductAdapter adapter;
    Button btn_data1, btn_data2;
    TextView tv_see_all;
    SharedPreferences preferences;
    String tokenData = "";
    String GET_EXPERTISE_DETAILS_URL = "";
    String st_user = "", st_user_name = "";
    String GET_CATEGORY_LIST_URL = "";
    /**
     * Integer.parseInt throws on text that is not a decimal integer; an int also caps how many
     * rows can be counted.
     */
    int currentItem, totalItems, scrollOutItems;
    HashMap<String, String> hashMap;
    ArrayList<HashMap<String, String>> arrayList;
    String[] arr_cat_name, arr_cat_id, arr_cat_icon, arr_candidate_fName, arr_candidate_lName, arr_cand_img, arr_cand_mob, arr_price, arr_rating, arr_expert_in, arr_user_id, arr_coming_from, arr_login_email_id, arr_user_name, arr_user_email;
    JSONArray arr_msg;
    int i;
    Context mContext;
    String st_user_email = "", st_user_type = "";
    String st_expertise_name = "", st_expertise_id = "";
    /**
     * Rows the adapter shows: cleared when a category is loaded afresh, appended to for each
     * further page.
     */
    private List<HomePageDataModel> itemList;
    /**
     * Total_rows_count from the last list response, kept as text and parsed only when paging.
     */
    private String total_row_data = "";
    /**
     * currentPage starts at PAGE_START (0) and counts the pages already requested for the selected
     * category; TOTAL_PAGES is recomputed from total_row_data on every load-more.
     */
    private int TOTAL_PAGES, currentPage;
    private static final int PAGE_START = 0;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    private String dynamic_parameter = "";
    boolean isScrolling = false;
    /**
     * Set true once an adapter exists; the flag that actually steers each request is the is_load
     * parameter of getExpertiseDetails.
     */
    Boolean is_load = false;
    TransparentProgressDialog pDialog;
    private EndlessRecyclerViewScrollListener scrollListener;
    private Parcelable recyclerViewState;
    /**
     * Category id whose rows are on screen; the paging URLs in loadNextDataFromApi are built from
     * it.
     */
    String current_selected_button = "";
    final String TAG_attachment = "image_link";
    SharedPreferences pref;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_artist, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onViewCreated, so mContext is set before it is used for
        // preferences, request queues and intents.
        mContext = context;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All keys read and written here live in the private "NawaApp" preferences file.
        pref = mContext.getSharedPreferences("NawaApp", Context.MODE_PRIVATE);

        lv_artist = (RecyclerView) view.findViewById(R.id.recyclerview_artist);
        progress_bar_artist = (ProgressBar) view.findViewById(R.id.progress_bar_artist);
        // The category spinner stays hidden until getCategoryList starts, and the load-more
        // spinner until a further page is requested.
        progress_bar_artist.setVisibility(View.GONE);
        lv_artist.setVisibility(View.VISIBLE);
        loadmore_progress = (ProgressBar) view.findViewById(R.id.loadmore_progress);
        loadmore_progress.setVisibility(View.GONE);
        linear_layout_dynamic = (LinearLayout) view.findViewById(R.id.linear_layout_dynamic);
        linearlayout_button = (LinearLayout) view.findViewById(R.id.linearlayout_button);
        // The button row stays hidden until setDynamicButton knows how many categories came back.
        linearlayout_button.setVisibility(View.GONE);
        btn_data1 = (Button) view.findViewById(R.id.btn_data1);
        btn_data2 = (Button) view.findViewById(R.id.btn_data2);
        tv_see_all = (TextView) view.findViewById(R.id.tv_see_all2342_dynamic);
        // OR-ing the flag adds an underline while keeping the text's other paint flags.
        tv_see_all.setPaintFlags(tv_see_all.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        tv_see_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the artist user kind ("1", "Artist") for SubcategoryActivity to read.
                // commit() writes synchronously, so the values are saved before the new activity
                // starts.
                st_user = "1";
                st_user_name = "Artist";
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("st_user", st_user);
                editor.putString("st_user_name", st_user_name);
                editor.commit();

                Intent intent = new Intent(mContext, SubcategoryActivity.class);
                startActivity(intent);
                // Hands the current activity to Fun.finishscreen after launching the subcategory
                // screen.
                Fun.finishscreen(getActivity());
            }
        });

        pref = mContext.getSharedPreferences("NawaApp", Context.MODE_PRIVATE);
        // Missing keys come back as "", so the token header, row emails and user-type check all
        // fall back to empty text.
        st_user_email = pref.getString("st_email", "");
        itemList = new ArrayList<>();
        tokenData = pref.getString("TokenData", "");

        pref = mContext.getSharedPreferences("NawaApp", Context.MODE_PRIVATE);

        itemList = new ArrayList<>();
        tokenData = pref.getString("TokenData", "");
        st_expertise_name = pref.getString("st_selected_cat_name", "");
        st_expertise_id = pref.getString("st_selected_cat_id", "");
        // st_user_type decides whether rows are tagged "guest" (type "3") or "Artist" in
        // getExpertiseDetails.
        st_user_type = pref.getString("st_reg_user_type", "");
        st_user = "1";
        // The "1" appended to the URL is the same artist user kind that the see-all link stores.
        GET_CATEGORY_LIST_URL = Fun.BASE_URL + "User_v2/category_list_token/"+st_user;
        // Starts the chain: the category list must arrive before any artist list can be requested,
        // because its ids form the list URLs.
        getCategoryList();
    }

    private void getCategoryList() {

        // The list is hidden behind the spinner until the request ends, whichever way it ends.
        progress_bar_artist.setVisibility(View.VISIBLE);
        lv_artist.setVisibility(View.GONE);
        // A fresh Volley queue is built on each call, so requests from earlier calls are not
        // shared or cancelled here.
        RequestQueue queue = Volley.newRequestQueue(mContext);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                GET_CATEGORY_LIST_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Responses can arrive after the fragment is detached; touching views or
                        // calling startActivity then would fail, so the result is dropped.
                        if (!isAdded()) return;
                        Log.d("getCountryArtist", response.toString());
                        progress_bar_artist.setVisibility(View.GONE);
                        lv_artist.setVisibility(View.VISIBLE);
                        if (response != null) {
                            try {
                                JSONObject jsonobject = new JSONObject(response);
                                String st_Status = jsonobject.getString("Status");
                                Log.d("st_Status", st_Status);
                                arr_msg = jsonobject.getJSONArray("msg");
                                // Only Status "1", compared case-insensitively, counts as success;
                                // any other value shows the first msg entry as an alert.
                                if (st_Status.equalsIgnoreCase("1")) {

                                    arr_cat_name = new String[arr_msg.length()];
                                    arr_cat_id = new String[arr_msg.length()];
                                    arr_cat_icon = new String[arr_msg.length()];

                                    // Each entry must hold category_name and category_id, or
                                    // getString throws and control goes to the catch below.
                                    for (int i = 0; i < arr_msg.length(); i++) {
                                        JSONObject json_data = arr_msg.getJSONObject(i);
                                        arr_cat_name[i] = json_data.getString("category_name");
                                        arr_cat_id[i] = json_data.getString("category_id");
                                        Log.d("arr_cat_name", arr_cat_name[i]);
                                        Log.d("arr_cat_id", arr_cat_id[i]);
                                    }
                                    // If no categories come back, arr_cat_id[0] throws here, and
                                    // the catch opens the ExceptionError screen.
                                    setDynamicButton();
                                    // The first category is loaded by default, matching the
                                    // current_selected_button that setDynamicButton just set.
                                    GET_EXPERTISE_DETAILS_URL = Fun.BASE_URL + "User_v2/list_page/" + arr_cat_id[0];
                                    Log.d("DETAILS_URL", GET_EXPERTISE_DETAILS_URL);
                                    Log.d("tokenDataHome", tokenData);
                                    getExpertiseDetails(GET_EXPERTISE_DETAILS_URL, tokenData, false);
                                } else {
                                    String st_Status_msg = arr_msg.getString(0);
                                    Fun.alertPopup(mContext, st_Status_msg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                progress_bar_artist.setVisibility(View.GONE);
                                lv_artist.setVisibility(View.VISIBLE);
                                Log.d("error", e.toString());
                                Intent intent = new Intent(mContext, ExceptionError.class);
                                startActivity(intent);
                            }

                        }//if
                    }
                },//Response.Listener
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) return;
                        progress_bar_artist.setVisibility(View.GONE);
                        lv_artist.setVisibility(View.VISIBLE);

                        // Network failures and non-2xx replies end here; Fun.showVolleyException
                        // reports them.
                        Fun.showVolleyException(error,mContext);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // Sends the stored token unchanged as the Authorization value, or an empty value
                // if none was saved.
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
        // Allows up to 60 seconds per attempt, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60 * 1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Turning off Volley's cache makes every call fetch fresh data.
        stringRequest.setShouldCache(false);
        queue.add(stringRequest);
    }

    private void setDynamicButton() {
        // Starts on the first category, so paging before any button is pressed uses the first
        // category's id.
        current_selected_button = arr_cat_id[0];

        // Two buttons appear only with more than three categories; with one to three categories
        // only the first one gets a button. Example: 2 categories shows just btn_data1.
        if(arr_msg.length()>3){
            linearlayout_button.setVisibility(View.VISIBLE);
            btn_data1.setText(arr_cat_name[0]);
            btn_data2.setText(arr_cat_name[1]);

            btn_data1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    is_load = false;
                    currentPage = PAGE_START;
                    // Swaps backgrounds so the pressed button shows the selected style.
                    btn_data1.setBackground(getResources().getDrawable(R.drawable.roundbtn_first_tab));
                    btn_data2.setBackground(getResources().getDrawable(R.drawable.roundbtn));
                    GET_EXPERTISE_DETAILS_URL = Fun.BASE_URL + "User_v2/list_page/" + arr_cat_id[0];
                    Log.d("DETAILS_URL", GET_EXPERTISE_DETAILS_URL);
                    Log.d("tokenDataHome", tokenData);
                    current_selected_button = arr_cat_id[0];
                    // Passing false clears itemList and rebuilds the adapter, so the new category
                    // replaces the old rows.
                    getExpertiseDetails(GET_EXPERTISE_DETAILS_URL, tokenData, false);
                }
            });

            btn_data2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resetting to PAGE_START restarts paging at offset 10 for the newly chosen
                    // category.
                    currentPage = PAGE_START;
                    btn_data2.setBackground(getResources().getDrawable(R.drawable.roundbtn_first_tab));
                    btn_data1.setBackground(getResources().getDrawable(R.drawable.roundbtn));
                    GET_EXPERTISE_DETAILS_URL = Fun.BASE_URL + "User_v2/list_page/" + arr_cat_id[1];
                    Log.d("DETAILS_URL", GET_EXPERTISE_DETAILS_URL);
                    Log.d("tokenDataHome", tokenData);
                    current_selected_button = arr_cat_id[1];
                    getExpertiseDetails(GET_EXPERTISE_DETAILS_URL, tokenData, false);
                }
            });

        }else{
            linearlayout_button.setVisibility(View.VISIBLE);
            btn_data1.setText(arr_cat_name[0]);
            // With a single button shown, current_selected_button keeps the first category id set
            // at the top of this method.
            btn_data2.setVisibility(View.GONE);

            btn_data1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentPage = PAGE_START;
                    GET_EXPERTISE_DETAILS_URL = Fun.BASE_URL + "User_v2/list_page/" + arr_cat_id[0];
                    Log.d("DETAILS_URL", GET_EXPERTISE_DETAILS_URL);
                    Log.d("tokenDataHome", tokenData);
                    getExpertiseDetails(GET_EXPERTISE_DETAILS_URL, tokenData, false);
                }
            });

        }
    }

    /**
     * Fetches one page of artist rows. When is_load is false, the rows replace itemList and a new
     * adapter is set; when true, they are appended and the existing adapter is notified.
     */
    private void getExpertiseDetails(String DETAILS_URL, final String tokenData, final Boolean is_load) {

        // Shown here and hidden by both callbacks, whichever way the request ends.
        progress_bar_artist.setVisibility(View.VISIBLE);

        Log.d("get_expertise11", DETAILS_URL);

        RequestQueue queue = Volley.newRequestQueue(mContext);

        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                DETAILS_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dropped after detach for the same reason as in getCategoryList.
                        if (!isAdded()) return;
                        Log.d("getCountryArtist", response.toString());
                        progress_bar_artist.setVisibility(View.GONE);
                        loadmore_progress.setVisibility(View.GONE);
                        if (response != null) {
                            try {
                                JSONObject jsonobject = new JSONObject(response);
                                String st_Status = jsonobject.getString("Status");
                                // Stored on every page, so later paging uses the latest count the
                                // server reported.
                                total_row_data = jsonobject.getString("Total_rows_count");
                                Log.d("st_Status11", st_Status);
                                Log.d("total_row_data11", total_row_data);
                                JSONArray arr_msg = jsonobject.getJSONArray("msg");

                                // The clear happens before the status check, so a first-page
                                // failure leaves an empty list on screen rather than the previous
                                // category's rows.
                                if(!is_load){
                                    itemList.clear();
                                    // Telling the existing adapter right away keeps it from
                                    // drawing rows that were just removed.
                                    if (adapter != null) adapter.notifyDataSetChanged();
                                }
                                if (st_Status.equalsIgnoreCase("1")) {

                                    arr_candidate_fName = new String[arr_msg.length()];
                                    arr_candidate_lName = new String[arr_msg.length()];
                                    arr_cand_img = new String[arr_msg.length()];
                                    arr_cand_mob = new String[arr_msg.length()];
                                    arr_price = new String[arr_msg.length()];
                                    arr_rating = new String[arr_msg.length()];
                                    arr_expert_in = new String[arr_msg.length()];
                                    arr_user_id = new String[arr_msg.length()];
                                    arr_user_name = new String[arr_msg.length()];
                                    arr_coming_from = new String[arr_msg.length()];
                                    arr_login_email_id = new String[arr_msg.length()];
                                    arr_user_email = new String[arr_msg.length()];

                                    // Each row needs firstname, lastname, phone, image_link,
                                    // price, star, category_name, userid and email; a missing key
                                    // aborts the whole page through the catch.
                                    for (int i = 0; i < arr_msg.length(); i++) {
                                        JSONObject json_data = arr_msg.getJSONObject(i);
                                        arr_candidate_fName[i] = json_data.getString("firstname");
                                        arr_candidate_lName[i] = json_data.getString("lastname");
                                        arr_cand_mob[i] = json_data.getString("phone");
                                        arr_cand_img[i] = json_data.getString("image_link");
                                        arr_price[i] = json_data.getString("price");
                                        arr_rating[i] = json_data.getString("star");
                                        arr_expert_in[i] = json_data.getString("category_name");
                                        arr_user_id[i] = json_data.getString("userid");
                                        String user_email = json_data.getString("email");
                                        // Every row gets the logged-in user's email from
                                        // preferences, not the artist's.
                                        arr_login_email_id[i] = st_user_email;

                                        // JSONObject.getString turns a JSON null into the text
                                        // "null", so that text and an empty price both become "0".
                                        if (arr_price[i].equalsIgnoreCase("null") || arr_price[i].equalsIgnoreCase("")) {
                                            arr_price[i] = "0";
                                        }

                                        if(st_user_type.equalsIgnoreCase("3")){
                                            arr_coming_from[i] = "guest";
                                        }else{
                                            arr_coming_from[i] = "Artist";
                                        }

                                        // Example: firstname "Ana" and lastname "Ruiz" give "Ana
                                        // Ruiz".
                                        arr_user_name[i] = arr_candidate_fName[i]+" "+arr_candidate_lName[i];

                                        itemList.add(new HomePageDataModel(arr_user_name[i], arr_expert_in[i],arr_price[i],
                                                arr_cand_img[i], arr_rating[i], arr_user_id[i], arr_coming_from[i],
                                                arr_cand_mob[i], user_email, arr_login_email_id[i]));
                                    }
                                    // Binds or refreshes only after every row parsed, so a failing
                                    // page adds no adapter notification.
                                    setArtistAdater(is_load);

                                } else {
                                    String st_Status_msg = arr_msg.getString(0);
                                    progress_bar_artist.setVisibility(View.GONE);
                                    Fun.alertPopup(mContext, st_Status_msg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                progress_bar_artist.setVisibility(View.GONE);
                                loadmore_progress.setVisibility(View.GONE);
                                Log.d("error", e.toString());
                                Intent intent = new Intent(mContext, ExceptionError.class);
                                startActivity(intent);
                            }

                        }//if
                    }
                },//Response.Listener
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) return;
                        progress_bar_artist.setVisibility(View.GONE);
                        loadmore_progress.setVisibility(View.GONE);

                        Fun.showVolleyException(error,mContext);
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
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60 * 1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        queue.add(stringRequest);
    }
    /**
     * Called only after a successful page. In the load-more case the adapter must already exist;
     * it does, because the scroll listener that starts load-more is installed only in the else
     * branch, which creates the adapter.
     */
    private void setArtistAdater(Boolean is_load) {

        if(is_load){
            adapter.notifyDataSetChanged();
        }else{
            // A new adapter wraps the shared itemList, so rows appended later appear after
            // notifyDataSetChanged.
            adapter = new RecyclerViewHomeProductAdapter(getActivity(), itemList);
            mLayoutManager = new LinearLayoutManager(mContext);
            mLayoutManager.isSmoothScrollbarEnabled();
            lv_artist.setLayoutManager(mLayoutManager);
            lv_artist.setItemAnimator(new DefaultItemAnimator());

            // The onLoadMore override ignores the listener's own page count and pages with this
            // fragment's currentPage.
            scrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                    loadNextDataFromApi(currentPage);
                }
            };
            // Clearing first ensures that only one listener, the one tied to the current layout
            // manager, triggers load-more after a category switch.
            lv_artist.clearOnScrollListeners();
            lv_artist.addOnScrollListener(scrollListener);
            lv_artist.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            this.is_load = true;
            Log.d("size",String.valueOf(itemList.size()));
        }
    }

    // Pages hold 10 rows; the row offset of the next page is appended to the list URL
    private void loadNextDataFromApi(int offset) {
        // Rounds the total up to whole ten-row pages: 25 rows gives (25+9)/10 = 3 pages.
        TOTAL_PAGES = (Integer.parseInt(total_row_data) + 9) / 10;
        // Example with 25 rows: the first scroll makes currentPage 1 and offset "10"; the next
        // makes 2 and "20"; the third makes 3, which is not below 3, so nothing is requested.
        // currentPage still advances on every call, until a button press resets it.
        currentPage = currentPage+1;
        dynamic_parameter = String.valueOf(currentPage * 10);
        if (currentPage < TOTAL_PAGES) {

            // The offset is added as an extra path segment after the category id; the first page
            // is fetched without one.
            GET_EXPERTISE_DETAILS_URL = Fun.BASE_URL + "User_v2/list_page/" + current_selected_button+"/"+dynamic_parameter;
            Log.d("DETAILS_URL", GET_EXPERTISE_DETAILS_URL);
            Log.d("tokenDataHome", tokenData);
            Boolean is_load = true;
            getExpertiseDetails(GET_EXPERTISE_DETAILS_URL, tokenData, is_load);
            // The load-more spinner is hidden again by whichever callback handles the request.
            loadmore_progress.setVisibility(View.VISIBLE);
        }//if

    }//loadNextDataFromApi()

}
