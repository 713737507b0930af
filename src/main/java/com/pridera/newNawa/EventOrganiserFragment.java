/*
 * Shows a paged list of providers for user type "2", grouped by category and fetched from a remote
 * API with Volley. onViewCreated reads the token and user details from shared preferences, then
 * calls getCategoryList. That call fills the category arrays, sets up one or two category buttons
 * through setDynamicButton and starts a fresh getExpertiseDetails load for the first category.
 * Each details response goes through postAPICall into itemList, which setEventOrganiserAdapter
 * shows. Scrolling near the end calls loadNextDataFromApi, which requests the next 10-row offset
 * with is_load_more set, so rows are appended rather than replaced.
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

public class EventOrganiserFragment extends Fragment {

    Context mContext;
    LinearLayout linearlayout_button;
    ProgressBar progress_bar_event_organiser,loadmore_progress;
    LinearLayout layout;
    TextView tv_see_all_event;
    LinearLayoutManager mLayoutManager;
    /**
     * Filled by getCategoryList when the category response has Status "1"; arr_cat_name and
     * arr_cat_id are indexed in step, and setDynamicButton and the button listeners read them by
     * index 0 and 1.
     */
    String[] arr_cat_name, arr_cat_id,arr_cat_icon, arr_expert_in;
    final String TAG_attachment = "image_link";
    RecyclerView recyclerview_event_organise;
    Button btn_data1, btn_data2;
    /**
     * Rebuilt by postAPICall for each details page with the length of that page's "msg" array, so
     * each holds only the most recent page; the full list lives in itemList.
     */
    String[] arr_candidate_fName, arr_candidate_lName, arr_cand_img, arr_cand_mob, arr_price, arr_rating,arr_coming_from,arr_login_email_id,arr_user_email;
    String[] arr_user_id,arr_user_name;
    RecyclerViewHomeProductAdapter adapter;
    SharedPreferences pref;
    /**
     * Category "msg" array kept as a field because setDynamicButton decides from its length how
     * many buttons to show.
     */
    JSONArray arr_msg;
    int i;
    HashMap<String, String> hashMap;
    ArrayList<HashMap<String, String>> arrayList;
    /**
     * total_row_data holds the last response's "Total_rows_count" as text; loadNextDataFromApi
     * parses it, so a non-numeric value throws there.
     */
    int currentItem, totalItems, scrollOutItems;
    boolean isScrolling = false;
    TransparentProgressDialog pDialog;
    String tokenData = "", GET_EXPERTISE_DETAILS_URL = "", total_row_data = "", st_user_email = "",st_user_type="",st_expertise_name="",st_expertise_id="",st_user = "",st_user_name="";
    /**
     * One list object handed to every adapter this fragment builds; fresh loads clear it in place
     * and load-more pages append to it, so the adapter only needs notifyDataSetChanged.
     */
    private List<HomePageDataModel> itemList;
    private EndlessRecyclerViewScrollListener scrollListener;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    private int TOTAL_PAGES;
    /**
     * PAGE_START is a compile-time constant, so it is already 0 here even though it is declared
     * below; reset to PAGE_START when a category button is tapped.
     */
    private int currentPage = PAGE_START;
    private static final int PAGE_START = 0;
    private String dynamic_parameter = "";
    String GET_CATEGORY_LIST_URL = "";
    private Parcelable recyclerViewState;
    Boolean is_load = false;
    /**
     * Category id used to build load-more URLs; set to the first category after the category list
     * loads and changed by each button tap.
     */
    String current_selected_button = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_event_organiser, container, false);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // mContext is also set in onAttach; both give the hosting activity, which every Volley
        // queue and alert in this class uses.
        mContext  = getActivity();
        pref = getActivity().getSharedPreferences("NawaApp", Context.MODE_PRIVATE);
        mLayoutManager = new LinearLayoutManager(getActivity());
        // These views are looked up through the activity's view hierarchy, while the ones below
        // come from rootView, the fragment's own layout.
        recyclerview_event_organise = (RecyclerView) getActivity().findViewById(R.id.recyclerview_event_organise);
        loadmore_progress = (ProgressBar) getActivity().findViewById(R.id.loadmore_progress);
        loadmore_progress.setVisibility(View.GONE);
        layout = (LinearLayout)rootView. findViewById(R.id.linear_layout_event_or);
        progress_bar_event_organiser = (ProgressBar)rootView. findViewById(R.id.progress_bar_event_organiser);
        progress_bar_event_organiser.setVisibility(View.GONE);
        recyclerview_event_organise.setVisibility(View.VISIBLE);
        linearlayout_button = (LinearLayout)rootView. findViewById(R.id.linearlayout_button);
        linearlayout_button.setVisibility(View.GONE);
        btn_data1 = (Button)rootView. findViewById(R.id.btn_data1);
        btn_data2= (Button)rootView. findViewById(R.id.btn_data2);
        tv_see_all_event = (TextView)getActivity(). findViewById(R.id.tv_see_all_event);
        // ORs the underline flag into the existing paint flags, so the other flags stay as they
        // were.
        tv_see_all_event.setPaintFlags(tv_see_all_event.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv_see_all_event.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                st_user = "2";
                st_user_name = "Event Organiser";
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("st_user", st_user);
                editor.putString("st_user_name", st_user_name);
                // commit() writes synchronously, so st_user and st_user_name are already stored
                // when the next activity starts.
                editor.commit();
                Intent intent = new Intent(getActivity(), SubcategoryActivity.class);
                startActivity(intent);
                Fun.finishscreen(getActivity());
            }
        });
        pref = getActivity().getSharedPreferences("NawaApp", Context.MODE_PRIVATE);
        st_user_email = pref.getString("st_email","");
        itemList = new ArrayList<HomePageDataModel>();
        tokenData = pref.getString("TokenData", "");
        pref = getActivity().getSharedPreferences("NawaApp", Context.MODE_PRIVATE);
        st_user_email = pref.getString("st_email","");
        itemList = new ArrayList<HomePageDataModel>();
        tokenData = pref.getString("TokenData", "");
        st_expertise_name = pref.getString("st_selected_cat_name","");
        st_expertise_id = pref.getString("st_selected_cat_id","");
        st_user_type = pref.getString("st_reg_user_type","");
        pref = getActivity().getSharedPreferences("NawaApp", Context.MODE_PRIVATE);
        st_user_email = pref.getString("st_email","");
        itemList = new ArrayList<HomePageDataModel>();
        tokenData = pref.getString("TokenData", "");
        st_expertise_name = pref.getString("st_selected_cat_name","");
        st_expertise_id = pref.getString("st_selected_cat_id","");
        st_user_type = pref.getString("st_reg_user_type","");
        st_user = "2";
        // Category list for user type "2"; the list URL is built per category later, once category
        // ids are known.
        GET_CATEGORY_LIST_URL = Fun.BASE_URL + "User_v2/category_list_token/" + st_user;
        // Starts the asynchronous chain: category list, then buttons, then the first page of
        // details.
        getCategoryList();
        Log.d("DETAILS_URL", GET_EXPERTISE_DETAILS_URL);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Gives the fragment a context before onViewCreated runs.
        mContext = context;
    }

    private void getCategoryList() {
        // The list is hidden and the spinner shown until the category response or error arrives;
        // both listeners undo this.
        progress_bar_event_organiser.setVisibility(View.VISIBLE);
        recyclerview_event_organise.setVisibility(View.GONE);
        // A new request queue is made for each call rather than shared.
        RequestQueue requestQueue = Volley.newRequestQueue(mContext);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, GET_CATEGORY_LIST_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response can come back after the fragment has been detached; returning early
                // keeps the callback from touching views, resources or startActivity on a fragment
                // no longer attached.
                if (!isAdded()) return;
                Log.d("getEvent", response.toString());
                progress_bar_event_organiser.setVisibility(View.GONE);
                recyclerview_event_organise.setVisibility(View.VISIBLE);
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String st_Status = jsonObject.getString("Status");
                        Log.d("st_Status", st_Status);
                        arr_msg = jsonObject.getJSONArray("msg");
                        // On any status other than "1" the first element of "msg" is treated as
                        // the message text and shown in a popup.
                        if (st_Status.equalsIgnoreCase("1")) {
                            arr_cat_name = new String[arr_msg.length()];
                            arr_cat_id = new String[arr_msg.length()];
                            arr_cat_icon = new String[arr_msg.length()];
                            for (int i = 0; i < arr_msg.length(); i++) {
                                JSONObject jsonObject1 = arr_msg.getJSONObject(i);
                                arr_cat_name[i] = jsonObject1.getString("category_name");
                                arr_cat_id[i] = jsonObject1.getString("category_id");
                                Log.d("arr_cat_name",arr_cat_name[i]);
                                Log.d("arr_cat_id",arr_cat_id[i]);
                            }
                            // Buttons are set up before the first details load, so the arrays it
                            // reads are already filled.
                            setDynamicButton();
                            // The first category is the default selection; the load-more URLs use
                            // this id until a button changes it.
                            current_selected_button = arr_cat_id[0];
                            GET_EXPERTISE_DETAILS_URL = Fun.BASE_URL + "User_v2/list_page/"+arr_cat_id[0];
                            Log.d("DETAILS_URL",GET_EXPERTISE_DETAILS_URL);
                            getExpertiseDetails(GET_EXPERTISE_DETAILS_URL, tokenData,false);
                        } else {
                            String st_msg = arr_msg.getString(0);
                            Fun.alertPopup(mContext,st_msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        progress_bar_event_organiser.setVisibility(View.GONE);
                        recyclerview_event_organise.setVisibility(View.VISIBLE);
                        Log.d("error", e.toString());
                        // Any parse failure, including a missing "Status" or "msg" key, sends the
                        // user to the ExceptionError screen.
                        Intent intent = new Intent(mContext, ExceptionError.class);
                        startActivity(intent);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error){
                if (!isAdded()) return;
                progress_bar_event_organiser.setVisibility(View.GONE);
                recyclerview_event_organise.setVisibility(View.VISIBLE);
                Fun.showVolleyException(error,mContext);
            }
        }) {@Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            // if the request needs an authentication we have to add token to the request
            HashMap<String, String> params = new HashMap<>();
            // The stored token is sent as the raw Authorization header value; an empty token from
            // preferences is sent as an empty header.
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
        // Timeout of 60 000 ms with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(1000 * 60, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is turned off so each call reaches the server and paging offsets return current
        // rows.
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    private void setDynamicButton() {
        // Two buttons appear only when more than three categories come back; for example four
        // categories show buttons for names 0 and 1, while three or fewer show one button for name
        // 0. Both branches read index 0, so at least one category must be present.
        if (arr_msg.length()>3){
            linearlayout_button.setVisibility(View.VISIBLE);
            btn_data1.setText(arr_cat_name[0]);
            btn_data2.setText(arr_cat_name[1]);
            btn_data1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap restarts paging at PAGE_START and issues a fresh, non-appending load for
                // that category, which clears itemList when the response arrives.
                is_load = false;
                currentPage = PAGE_START;
                // The tapped button gets the roundbtn_first_tab background and the other gets
                // roundbtn.
                btn_data1.setBackground(getResources().getDrawable(R.drawable.roundbtn_first_tab));
                btn_data2.setBackground(getResources().getDrawable(R.drawable.roundbtn));
                current_selected_button = arr_cat_id[0];
                GET_EXPERTISE_DETAILS_URL = Fun.BASE_URL + "User_v2/list_page/" + arr_cat_id[0] ;
                Log.d("DETAILS_URL",GET_EXPERTISE_DETAILS_URL);
                getExpertiseDetails(GET_EXPERTISE_DETAILS_URL, tokenData,false);
            }});
            btn_data2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    is_load = false;
                    currentPage = PAGE_START;
                    btn_data2.setBackground(getResources().getDrawable(R.drawable.roundbtn_first_tab));
                    btn_data1.setBackground(getResources().getDrawable(R.drawable.roundbtn));
                    current_selected_button = arr_cat_id[1];
                    GET_EXPERTISE_DETAILS_URL = Fun.BASE_URL + "User_v2/list_page/"+arr_cat_id[1];
                    Log.d("DETAILS_URL",GET_EXPERTISE_DETAILS_URL);
                    getExpertiseDetails(GET_EXPERTISE_DETAILS_URL, tokenData,false);
                }});
        }else {
            linearlayout_button.setVisibility(View.VISIBLE);
            btn_data1.setText(arr_cat_name[0]);
            // With one button, btn_data2 is hidden and no listener is set on it.
            btn_data2.setVisibility(View.GONE);
            btn_data1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    is_load = false;
                    currentPage = PAGE_START;
                    current_selected_button = arr_cat_id[0];
                    GET_EXPERTISE_DETAILS_URL = Fun.BASE_URL + "User_v2/list_page/" + arr_cat_id[0] ;
                    Log.d("DETAILS_URL",GET_EXPERTISE_DETAILS_URL);
                    getExpertiseDetails(GET_EXPERTISE_DETAILS_URL, tokenData,false);
                }});
        }
    }

    /**
     * is_load_more decides whether the response replaces itemList or is appended to it; it is
     * captured as final for the anonymous listener.
     */
    private void getExpertiseDetails(String get_eventexpertise_url, final String tokenData,final Boolean is_load_more) {
        progress_bar_event_organiser.setVisibility(View.VISIBLE);
        Log.d("get_eventexpertise", get_eventexpertise_url);
        RequestQueue requestQueue = Volley.newRequestQueue(mContext);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, get_eventexpertise_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded()) return;
                Log.d("getEventData", response.toString());
                progress_bar_event_organiser.setVisibility(View.GONE);
                // A fresh load empties the list (and tells the adapter) before the response is
                // parsed, so a load-more page is appended only when is_load_more is true.
                if (!is_load_more) {
                    itemList.clear();
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
                loadmore_progress.setVisibility(View.GONE);
                if (response != null) {
                    // The raw response text is stored under "event_data" before parsing, so it is
                    // kept even if parsing later fails.
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("event_data", response.toString());
                    editor.commit();
                    postAPICall(response,is_load_more);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error){
                if (!isAdded()) return;
                progress_bar_event_organiser.setVisibility(View.GONE);
                loadmore_progress.setVisibility(View.GONE);
                Fun.showVolleyException(error,mContext);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // if the request needs an authentication we have to add token to the request
                HashMap<String, String> params = new HashMap<>();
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
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(1000 * 60, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    private void postAPICall(String response, Boolean is_load_more) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String st_Status = jsonObject.getString("Status");
            // Read before the status check, so a response without "Total_rows_count" goes to the
            // catch block even when Status is not "1".
            total_row_data = jsonObject.getString("Total_rows_count");
            Log.d("st_Status", st_Status);
            Log.d("total_row_data", total_row_data);
            JSONArray arr_data = jsonObject.getJSONArray("msg");
            if (st_Status.equalsIgnoreCase("1")) {
                arr_candidate_fName = new String[arr_data.length()];
                arr_candidate_lName = new String[arr_data.length()];
                arr_cand_img = new String[arr_data.length()];
                arr_cand_mob = new String[arr_data.length()];
                arr_price = new String[arr_data.length()];
                arr_rating = new String[arr_data.length()];
                arr_expert_in = new String[arr_data.length()];
                arr_user_id = new String[arr_data.length()];
                arr_user_name = new String[arr_data.length()];
                arr_coming_from = new String[arr_data.length()];
                arr_login_email_id = new String[arr_data.length()];
                arr_user_email = new String[arr_data.length()];
                // Each row of "msg" becomes one HomePageDataModel appended to itemList; the
                // per-field arrays are per-page scratch.
                for(int i=0; i <arr_data.length(); i++){
                    JSONObject jsonObject1 = arr_data.getJSONObject(i);
                    arr_candidate_fName[i] = jsonObject1.getString("firstname");
                    arr_candidate_lName[i] = jsonObject1.getString("lastname");
                    arr_cand_mob[i] = jsonObject1.getString("phone");
                    arr_cand_img[i] = jsonObject1.getString(TAG_attachment);
                    arr_price[i] = jsonObject1.getString("price");
                    arr_rating[i] = jsonObject1.getString("star");
                    arr_expert_in[i] = jsonObject1.getString("category_name");
                    arr_user_id[i] = jsonObject1.getString("userid");
                    String st_email = jsonObject1.getString("email");
                    // Every row carries the logged-in user's email from preferences, next to the
                    // row's own email.
                    arr_login_email_id[i] = st_user_email;
                    // A price sent as JSON null comes back from getString as the text "null"; both
                    // that and an empty string become "0".
                    if (arr_price[i].equalsIgnoreCase("null") || arr_price[i].equalsIgnoreCase("")) {
                        arr_price[i] = "0";
                    }
                    // Registration type "3" from preferences marks rows as coming from "guest";
                    // every other type, including an empty one, gives "Artist".
                    if (st_user_type.equalsIgnoreCase("3")){
                        arr_coming_from[i] = "guest";
                    }else {
                        arr_coming_from[i] = "Artist";
                    }
                    // Display name is first and last name joined by one space.
                    arr_user_name[i] = arr_candidate_fName[i] + " " + arr_candidate_lName[i];
                    itemList.add(new HomePageDataModel(arr_user_name[i], arr_expert_in[i], arr_price[i], arr_cand_img[i], arr_rating[i], arr_user_id[i],arr_coming_from[i],arr_cand_mob[i],st_email,arr_login_email_id[i]));
                }
                setEventOrganiserAdapter(is_load_more);
            }else{
                // Non-"1" status shows the first "msg" element; itemList is left as it was,
                // already cleared for a fresh load.
                Fun.alertPopup(mContext, arr_data.getString(0));
            }
        }
        catch (Exception e){
            e.printStackTrace();
            if (pDialog != null && pDialog.isShowing())
                pDialog.dismiss();
            // The load-more spinner is hidden so a failed page does not leave it running.
            loadmore_progress.setVisibility(View.GONE);
            Log.d("error",e.toString());
            Intent intent = new Intent(mContext, ExceptionError.class);
            startActivity(intent);
        }
    }

    private void setEventOrganiserAdapter(Boolean is_load_more) {
        if (is_load_more){
            // Load-more rows are already in itemList, so only the existing adapter is refreshed;
            // this relies on an earlier fresh load having built the adapter.
            adapter.notifyDataSetChanged();
        }else {
            // A fresh load builds a new adapter, layout manager and endless-scroll listener over
            // the same itemList; the earlier listener is taken off first.
            adapter = new RecyclerViewHomeProductAdapter(getActivity(), itemList);
            mLayoutManager = new LinearLayoutManager(getActivity());
            mLayoutManager.isSmoothScrollbarEnabled();
            recyclerview_event_organise.setLayoutManager(mLayoutManager);
            recyclerview_event_organise.setItemAnimator(new DefaultItemAnimator());
            scrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                    // Uses this fragment's currentPage rather than the listener's page argument,
                    // so button taps that reset currentPage also reset the paging.
                    loadNextDataFromApi(currentPage);
                }
            };
            recyclerview_event_organise.clearOnScrollListeners();
            recyclerview_event_organise.addOnScrollListener(scrollListener);
            recyclerview_event_organise.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // Set after a fresh list is shown; button taps set it back to false.
            is_load = true;
            Log.d("size",String.valueOf(itemList.size()));
        }
    }

   private void loadNextDataFromApi(int page) {
        // pages hold 10 rows; the row offset of the next page goes into the URL
        TOTAL_PAGES = (Integer.parseInt(total_row_data) + 9) / 10;
        // Example with total_row_data "25": TOTAL_PAGES is (25+9)/10 = 3; the first call moves
        // currentPage 0 to 1 and requests offset 10, the next moves it to 2 with offset 20, and
        // the third moves it to 3 with offset 30, which fails the check, so nothing is requested.
        currentPage = currentPage+1;
        dynamic_parameter = String.valueOf(currentPage*10);
        // currentPage is incremented even when no request is made, so later scroll events keep it
        // at or above TOTAL_PAGES and send nothing more.
        if (currentPage < TOTAL_PAGES) {
            // current_selected_button is the first category until a category button is tapped.
            GET_EXPERTISE_DETAILS_URL = Fun.BASE_URL + "User_v2/list_page/"+current_selected_button+"/"+dynamic_parameter;
            Log.d("DETAILS_URL",GET_EXPERTISE_DETAILS_URL);
            getExpertiseDetails(GET_EXPERTISE_DETAILS_URL, tokenData,true);
            // The spinner is shown after the request is queued; both response listeners hide it
            // again.
            loadmore_progress.setVisibility(View.VISIBLE);
        }
    }
}
