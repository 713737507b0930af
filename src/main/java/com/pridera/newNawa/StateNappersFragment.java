/*
 * Shows a paged list of people for user group "3", filtered by category, with one or two category
 * buttons above a RecyclerView. When the view is created, the fragment reads the token and user
 * details from the "NawaApp" preferences, fetches the category list, builds the buttons and loads
 * the first page of the first category. getExpertiseDetails parses each details response into
 * itemList, and setStateNappersAdapter either rebuilds the list display or refreshes it for an
 * appended page. Scrolling to the end calls loadNextDataFromApi, which uses currentPage and the
 * last reported row count to request the next offset through the same Volley queue.
 */
package com.pridera.newNawa;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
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

public class StateNappersFragment extends Fragment{

    RecyclerView recyclerview_state_nappers;
    ProgressBar loadmore_progress;
    LinearLayout layout, linearlayout_button;
    LinearLayoutManager mLayoutManager;
    Context mContext;
    /**
     * Replaced on every fresh load in setStateNappersAdapter, after the old scroll listeners are
     * cleared from the RecyclerView.
     */
    private EndlessRecyclerViewScrollListener scrollListener;
    //for Artists
    private static final int PAGE_START = 0;
    /**
     * Recomputed from total_row_data on each load-more call, so it always reflects the last
     * details response.
     */
    private int TOTAL_PAGES;
    private boolean isLoading = false;
    private boolean isLastPage = false;

    /**
     * Offset text appended as the last URL path segment for pages after the first, ten rows per
     * page.
     */
    private String dynamic_parameter = "";
    /**
     * Zero-based page index. It is advanced by loadNextDataFromApi and reset to PAGE_START only by
     * the category button handlers.
     */
    private int currentPage = PAGE_START;
    /**
     * Backing list handed to the adapter. A fresh load clears it, and a load-more appends to it.
     */
    private List<HomePageDataModel> itemList;
    private Parcelable recyclerViewState;

    boolean isScrolling = false;
    int currentItem, totalItems, scrollOutItems;

    String GET_CATEGORY_LIST_URL = "";
    SharedPreferences pref;
    String tokenData = "";

    /**
     * total_row_data keeps the "Total_rows_count" string of the last details response until
     * loadNextDataFromApi parses it.
     */
    String GET_EXPERTISE_DETAILS_URL = "", total_row_data = "";
    String st_user_email = "";
    String st_user_type = "";
    String st_expertise_name = "";
    String st_expertise_id = "";

    String st_user = "";
    String st_user_name = "";

    Button btn_data1, btn_data2;
    TextView tv_see_all_state;

    /**
     * A new dialog is stored here at the start of each request, and the listeners dismiss
     * whichever dialog the field holds when they run.
     */
    TransparentProgressDialog pDialog;

    int i;
    RecyclerViewHomeProductAdapter adapter;
    String[] arr_cat_name;
    String[] arr_cat_id;
    String[] arr_cat_icon;

    /**
     * Category array from the last category response, kept so that setDynamicButton can read its
     * length.
     */
    JSONArray arr_msg;
    String[] arr_candidate_fName;
    String[] arr_candidate_lName;
    String[] arr_cand_mob;
    String[] arr_cand_img;
    final String TAG_attachment = "image_link";
    String[] arr_price;
    String[] arr_rating;
    String[] arr_expert_in;
    String[] arr_user_id;
    String[] arr_user_name;
    String[] arr_coming_from;
    String[] arr_login_email_id;
    String[] arr_user_email;

    ArrayList<HashMap<String, String>> arrayList;
    HashMap<String, String> hashMap;

    Boolean is_load = false;
    /**
     * Id of the category whose list is shown. The load-more URL is built from it.
     */
    String current_selected_button = "";
    /**
     * Created lazily by the first request and reused by every later one.
     */
    RequestQueue queue;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_state_nappers, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The list, the footer spinner and the see-all link are looked up in the activity's view
        // hierarchy, not in this fragment's view, so the host layout must contain those ids. The
        // button row and the buttons come from the fragment's own view.
        recyclerview_state_nappers = getActivity().findViewById(R.id.recyclerview_state_nappers);
        mLayoutManager = new LinearLayoutManager(getActivity());
        loadmore_progress = getActivity().findViewById(R.id.loadmore_progress);
        loadmore_progress.setVisibility(View.GONE);
        layout = view.findViewById(R.id.linear_layout);
        linearlayout_button = view.findViewById(R.id.linearlayout_button);
        // The button row stays hidden until a category response has been parsed and
        // setDynamicButton makes it visible.
        linearlayout_button.setVisibility(View.GONE);

        btn_data1 = view.findViewById(R.id.btn_data1);
        btn_data2 = view.findViewById(R.id.btn_data2);

        pref = getActivity().getSharedPreferences("NawaApp", Context.MODE_PRIVATE);
        st_user_email = pref.getString("st_email", "");
        itemList = new ArrayList<>();


        // The token is read from preferences only when the view is created, and every request of
        // this fragment sends that value.
        tokenData = pref.getString("TokenData", "");

        tv_see_all_state = getActivity().findViewById(R.id.tv_see_all_state);
        // OR-ing the flag into the current paint flags adds the underline and keeps the flags
        // already set.
        tv_see_all_state.setPaintFlags(tv_see_all_state.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv_see_all_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click stores group "3" and its title with commit(), which writes
                // synchronously, so the values are saved before SubcategoryActivity is started.
                st_user = "3";
                st_user_name = "NAWA STATE NAPPERS";

                SharedPreferences.Editor editor = pref.edit();
                editor.putString("st_user", st_user);
                editor.putString("st_user_name", st_user_name);
                editor.commit();

                Intent intent = new Intent(getActivity(), SubcategoryActivity.class);
                startActivity(intent);
                Fun.finishscreen(getActivity());
            }
        });

        // The preferences are read again here together with the selected category and the
        // registration type. st_user_type later decides whether each row is marked as coming from
        // a guest or an Artist.
        pref = getActivity().getSharedPreferences("NawaApp", Context.MODE_PRIVATE);
        st_user_email = pref.getString("st_email", "");
        itemList = new ArrayList<>();


        tokenData = pref.getString("TokenData", "");
        st_expertise_name = pref.getString("st_selected_cat_name", "");
        st_expertise_id = pref.getString("st_selected_cat_id", "");
        st_user_type = pref.getString("st_reg_user_type", "");
        st_user = "3";
        // The category list is requested for the fixed group "3", the same value the see-all link
        // stores.
        GET_CATEGORY_LIST_URL = Fun.BASE_URL + "User_v2/category_list_token/" + st_user;

        // Starts the request chain. The details request for the first category is sent only from
        // this request's success branch.
        getCategoryList();

    }

    /**
     * Fetches the category list while a non-cancelable transparent progress dialog is shown. On
     * Status "1" it fills the name and id arrays, builds the buttons and loads the first page of
     * the first category. Otherwise it shows the server message in an alert.
     */
    private void getCategoryList() {
        pDialog = new TransparentProgressDialog(getActivity());
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.show();

        // One request queue, made on the first call, serves every request of this fragment.
        if (queue == null) queue = Volley.newRequestQueue(getActivity());

        StringRequest strRequest = new StringRequest(Request.Method.GET, GET_CATEGORY_LIST_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A response can arrive after the fragment is detached, when getActivity()
                        // no longer gives a usable context, so all UI work is skipped for it.
                        if (!isAdded()) return;
                        Log.d("getCountry", response.toString());

                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }

                        if (response != null) {
                            try {
                                JSONObject jsonobj = new JSONObject(response);
                                String st_Status = jsonobj.getString("Status");
                                Log.d("st_Status", st_Status);
                                // msg is read before the status check because both branches use
                                // it: on success it is the category array, and otherwise its first
                                // entry is the message shown in the alert.
                                arr_msg = jsonobj.getJSONArray("msg");

                                // The status is compared as text ignoring case, so only the string
                                // "1" counts as success.
                                if (st_Status.equalsIgnoreCase("1")) {
                                    arr_cat_name = new String[arr_msg.length()];
                                    arr_cat_id = new String[arr_msg.length()];
                                    arr_cat_icon = new String[arr_msg.length()];

                                    for (int i = 0; i < arr_msg.length(); i++) {
                                        JSONObject jsonobj1 = arr_msg.getJSONObject(i);
                                        arr_cat_name[i] = jsonobj1.getString("category_name");
                                        arr_cat_id[i] = jsonobj1.getString("category_id");

                                        Log.d("arr_cat_name", arr_cat_name[i]);
                                        Log.d("arr_cat_id", arr_cat_id[i]);
                                    }

                                    // The buttons are labelled before the first details request is
                                    // sent, so they show while the list loads.
                                    setDynamicButton();

                                    // The first category is selected by default and requested
                                    // without an offset segment. Load-more later adds "/10", "/20"
                                    // and so on. An empty category array throws an index exception
                                    // here or in setDynamicButton, which lands in the catch below.
                                    current_selected_button = arr_cat_id[0];
                                    GET_EXPERTISE_DETAILS_URL = Fun.BASE_URL + "User_v2/list_page/" + arr_cat_id[0];
                                    Log.d("DETAILS_URL_statew", GET_EXPERTISE_DETAILS_URL);
                                    getExpertiseDetails(GET_EXPERTISE_DETAILS_URL, tokenData, false);

                                } else {
                                    String st_msg = arr_msg.getString(0);
                                    Fun.alertPopup(getActivity(), st_msg);
                                }
                            } catch (Exception e) {
                                // Any parse failure, such as a missing key or a msg that is not an
                                // array, dismisses the dialog and opens the ExceptionError screen.
                                e.printStackTrace();
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                Log.d("error", e.toString());
                                Intent intent = new Intent(getActivity(), ExceptionError.class);
                                startActivity(intent);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) return;
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        // HTTP and network failures, including timeouts after the retries, go to
                        // Fun.showVolleyException once the dialog is closed.
                        Fun.showVolleyException(error, getActivity());
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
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
        // Each attempt waits up to 60000 ms, with Volley's default retry count and backoff
        // multiplier. Caching is turned off, so every call goes to the server.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding String request to request queue
        strRequest.setShouldCache(false);
        queue.add(strRequest);
    }

    /**
     * Shows two category buttons and the see-all link only when there are more than three
     * categories. Otherwise only the first button is shown and the link is hidden. For example,
     * four categories give buttons for categories 0 and 1, while two or three give a single button
     * for category 0. Each click resets paging to PAGE_START, selects that category and reloads
     * its first page as a fresh list.
     */
    private void setDynamicButton() {
        if (arr_msg.length() > 3) {
            linearlayout_button.setVisibility(View.VISIBLE);

            tv_see_all_state.setVisibility(View.VISIBLE);
            btn_data1.setText(arr_cat_name[0]);
            btn_data2.setText(arr_cat_name[1]);

            btn_data1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    is_load = false;
                    currentPage = PAGE_START;
                    // The pressed button gets the tab background and the other gets the plain
                    // round one, so only the selected category is highlighted.
                    btn_data1.setBackground(getResources().getDrawable(R.drawable.roundbtn_first_tab));
                    btn_data2.setBackground(getResources().getDrawable(R.drawable.roundbtn));
                    current_selected_button = arr_cat_id[0];
                    GET_EXPERTISE_DETAILS_URL = Fun.BASE_URL + "User_v2/list_page/" + arr_cat_id[0];
                    Log.d("DETAILS_URL", GET_EXPERTISE_DETAILS_URL);
                    getExpertiseDetails(GET_EXPERTISE_DETAILS_URL, tokenData, false);
                }
            });

            btn_data2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    is_load = false;
                    currentPage = PAGE_START;
                    btn_data2.setBackground(getResources().getDrawable(R.drawable.roundbtn_first_tab));
                    btn_data1.setBackground(getResources().getDrawable(R.drawable.roundbtn));
                    current_selected_button = arr_cat_id[1];
                    GET_EXPERTISE_DETAILS_URL = Fun.BASE_URL + "User_v2/list_page/" + arr_cat_id[1];
                    Log.d("DETAILS_URL", GET_EXPERTISE_DETAILS_URL);
                    getExpertiseDetails(GET_EXPERTISE_DETAILS_URL, tokenData, false);
                }
            });
        } else {
            // With one button there is nothing to switch between, so its click only reloads the
            // first category and leaves the background unchanged.
            linearlayout_button.setVisibility(View.VISIBLE);
            btn_data1.setText(arr_cat_name[0]);

            btn_data2.setVisibility(View.GONE);
            tv_see_all_state.setVisibility(View.GONE);

            btn_data1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    is_load = false;
                    currentPage = PAGE_START;
                    current_selected_button = arr_cat_id[0];
                    GET_EXPERTISE_DETAILS_URL = Fun.BASE_URL + "User_v2/list_page/" + arr_cat_id[0];
                    Log.d("DETAILS_URL", GET_EXPERTISE_DETAILS_URL);
                    getExpertiseDetails(GET_EXPERTISE_DETAILS_URL, tokenData, false);
                }
            });
        }

    }

    /**
     * Loads one page of people from the given URL. When is_load_more is false, the result replaces
     * itemList and the adapter is rebuilt. When it is true, the rows are appended and the existing
     * adapter is refreshed. The parameters shadow the fields of the same name, so the header
     * carries the token passed in.
     */
    private void getExpertiseDetails(String GET_EXPERTISE_DETAILS_URL, String tokenData, final Boolean is_load_more) {
        pDialog = new TransparentProgressDialog(getActivity());
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.show();

        Log.d("get_expertise_state", GET_EXPERTISE_DETAILS_URL);

        if (queue == null) queue = Volley.newRequestQueue(getActivity());

        StringRequest strRequest = new StringRequest(Request.Method.GET, GET_EXPERTISE_DETAILS_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The detach guard also protects the footer spinner and the list from
                        // updates once the fragment has left its activity.
                        if (!isAdded()) return;
                        Log.d("get_expertise_state", response.toString());

                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }

                        // The footer spinner is hidden whenever a response arrives, whether it is
                        // a fresh page or an appended one.
                        loadmore_progress.setVisibility(View.GONE);

                        if (response != null) {
                            try {
                                // For a fresh load the list is emptied before parsing, so a failed
                                // or unsuccessful response leaves the list empty instead of
                                // showing the previous category's rows.
                                if (!is_load_more) {
                                    itemList.clear();
                                    if (adapter != null) adapter.notifyDataSetChanged();
                                }
                                JSONObject jsonobj = new JSONObject(response);
                                String st_Status = jsonobj.getString("Status");
                                // The row count is read before the status check, so a response
                                // without "Total_rows_count" goes to the catch even when msg is
                                // valid.
                                total_row_data = jsonobj.getString("Total_rows_count");
                                Log.d("st_Status", st_Status);
                                Log.d("total_row_data", total_row_data);
                                JSONArray msgArray = jsonobj.getJSONArray("msg");

                                if (st_Status.equalsIgnoreCase("1")) {

                                    // These arrays are recreated for every response and sized to
                                    // that page only, while itemList holds all rows loaded so far.
                                    arr_candidate_fName = new String[msgArray.length()];
                                    arr_candidate_lName = new String[msgArray.length()];
                                    arr_cand_img = new String[msgArray.length()];
                                    arr_cand_mob = new String[msgArray.length()];
                                    arr_price = new String[msgArray.length()];
                                    arr_rating = new String[msgArray.length()];
                                    arr_expert_in = new String[msgArray.length()];
                                    arr_user_id = new String[msgArray.length()];
                                    arr_user_name = new String[msgArray.length()];
                                    arr_coming_from = new String[msgArray.length()];
                                    arr_login_email_id = new String[msgArray.length()];
                                    arr_user_email = new String[msgArray.length()];


                                    for (int i = 0; i < msgArray.length(); i++) {
                                        JSONObject jsonobj1 = msgArray.getJSONObject(i);
                                        arr_candidate_fName[i] = jsonobj1.getString("firstname");
                                        arr_candidate_lName[i] = jsonobj1.getString("lastname");
                                        arr_cand_mob[i] = jsonobj1.getString("phone");
                                        arr_cand_img[i] = jsonobj1.getString("image_link");
                                        arr_price[i] = jsonobj1.getString("price");
                                        arr_rating[i] = jsonobj1.getString("star");
                                        arr_expert_in[i] = jsonobj1.getString("category_name");
                                        arr_user_id[i] = jsonobj1.getString("userid");
                                        final String candidate_email = jsonobj1.getString("email");


                                        // org.json's getString turns a JSON null into the text
                                        // "null", so both that value and an empty price become
                                        // "0".
                                        if (arr_price[i].equalsIgnoreCase("null") || arr_price[i].equalsIgnoreCase("")) {
                                            arr_price[i] = "0";
                                        }

                                        // Registration type "3" marks every row of the page as
                                        // coming from a guest, and any other type marks it as
                                        // coming from an Artist.
                                        if (st_user_type.equalsIgnoreCase("3")) {
                                            arr_coming_from[i] = "guest";
                                        } else {
                                            arr_coming_from[i] = "Artist";
                                        }

                                        // The display name joins first and last name with one
                                        // space. Each row carries the logged-in user's email from
                                        // preferences next to the candidate's own email.
                                        arr_user_name[i] = arr_candidate_fName[i] + " " + arr_candidate_lName[i];
                                        arr_login_email_id[i] = st_user_email;


                                        itemList.add(new HomePageDataModel(arr_user_name[i], arr_expert_in[i], arr_price[i], arr_cand_img[i], arr_rating[i], arr_user_id[i], arr_coming_from[i], arr_cand_mob[i], candidate_email, arr_login_email_id[i]));
                                    }


                                    // Reached only when the status is "1". An empty msg array
                                    // still rebuilds or refreshes the list, with no new rows.
                                    setStateNappersAdapter(is_load_more);

                                } else {
                                    // On failure, msg is expected to hold the message text as its
                                    // first entry. A missing entry throws and lands in the catch.
                                    String st_msg = msgArray.getString(0);
                                    Fun.alertPopup(getActivity(), st_msg);
                                }
                            } catch (Exception e) {
                                // The catch also hides the footer spinner, so a broken appended
                                // page does not leave it spinning.
                                e.printStackTrace();
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                loadmore_progress.setVisibility(View.GONE);
                                Log.d("error", e.toString());
                                Intent intent = new Intent(getActivity(), ExceptionError.class);
                                startActivity(intent);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) return;
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        // For a load-more request, the footer spinner is hidden here as well as
                        // the dialog.
                        loadmore_progress.setVisibility(View.GONE);
                        Fun.showVolleyException(error, getActivity());
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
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
        strRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding String request to request queue
        strRequest.setShouldCache(false);
        queue.add(strRequest);
    }

    /**
     * For an appended page, notifyDataSetChanged on the existing adapter is enough, and this needs
     * an adapter from an earlier fresh load. A fresh load creates a new adapter over itemList, a
     * new layout manager and a new scroll listener. The old listeners are cleared first, so only
     * one listener requests more pages.
     */
    private void setStateNappersAdapter(Boolean is_load_more) {
        if (is_load_more) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new RecyclerViewHomeProductAdapter(getActivity(), itemList);
            mLayoutManager = new LinearLayoutManager(getActivity());
            mLayoutManager.isSmoothScrollbarEnabled();
            recyclerview_state_nappers.setLayoutManager(mLayoutManager);
            recyclerview_state_nappers.setItemAnimator(new DefaultItemAnimator());

            // Paging follows this fragment's currentPage, which the button handlers reset to
            // PAGE_START, not the page number the listener passes in.
            scrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                    // Triggered only when new data needs to be appended to the list
                    loadNextDataFromApi(currentPage);
                }
            };
            // Adds the scroll listener to RecyclerView
            recyclerview_state_nappers.clearOnScrollListeners();
            recyclerview_state_nappers.addOnScrollListener(scrollListener);
            // The adapter is attached after the layout manager and the scroll listener, so the
            // first layout already has both.
            recyclerview_state_nappers.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            is_load = true;
            Log.d("size", String.valueOf(itemList.size()));
        }

    }

    //--------------- Artists
    // Requests the next page of ten items, using the offset as the last path segment
    private void loadNextDataFromApi(int page) {
        // The row count is rounded up to whole pages, so 25 rows give TOTAL_PAGES 3 and 20 rows 2.
        // With currentPage 1 and 2 passing the check below, offsets 10 and 20 are requested, which
        // covers rows 0 to 29. total_row_data holds whatever the last details response stored, and
        // a non-numeric value throws NumberFormatException here on the UI thread.
        TOTAL_PAGES = (Integer.parseInt(total_row_data) + 9) / 10;
        // currentPage is advanced before the bound check, so once it reaches TOTAL_PAGES each
        // further call still increments it without sending a request. Only a category button click
        // resets it.
        currentPage = currentPage + 1;
        // Ten rows per page, so currentPage 3 produces the offset "30".
        dynamic_parameter = String.valueOf(currentPage*10);

        // Each request made here passes true, so the rows are appended to itemList instead of
        // replacing it.
        if (currentPage < TOTAL_PAGES){
            GET_EXPERTISE_DETAILS_URL = Fun.BASE_URL + "User_v2/list_page/" + current_selected_button + "/"+ dynamic_parameter;
            Log.d("DETAILS_URL", GET_EXPERTISE_DETAILS_URL);
            Boolean is_load_more = true;
            getExpertiseDetails(GET_EXPERTISE_DETAILS_URL, tokenData, is_load_more);
            // The footer spinner is shown after the request is queued and is hidden again by
            // either response listener.
            loadmore_progress.setVisibility(View.VISIBLE);
        }
    }
}
