/*
 * Shows a scrolling list of expert profiles fetched from the server with Volley, in pages of 10
 * rows. onViewCreated reads the user email, auth token and user type from the NawaApp preferences
 * and starts a fresh getExpertiseDetails call. Each successful reply is parsed into
 * CelebrityDataModel rows, which setCelebrityAdapter either puts in a new adapter or appends to
 * the current one. The endless scroll listener installed there calls loadNextDataFromApi, which
 * advances currentPage and requests the next offset as a load-more. getCategoryList and
 * setDynamicButton build category buttons whose clicks reset paging and start a fresh load, and
 * all requests share one lazily created queue, send the stored token as the Authorization header
 * and return early once the fragment is no longer added.
 */
package com.pridera.newNawa;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import com.pridera.commonFun.Fun;
import com.pridera.commonFun.TransparentProgressDialog;
import com.pridera.exceptionPages.ExceptionError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CelebrityFragment extends Fragment {

    RecyclerView recyclerview_celebrity;
    /**
     * Rows shown by the adapter; a fresh load clears it and a load-more appends the new page to
     * it, so it can hold several pages at once.
     */
    private List<CelebrityDataModel> itemList;
    RecyclerViewCelebrityAdapter adapter;
    LinearLayoutManager mLayoutManager;
    LinearLayout layout;
    ProgressBar progress_bar_celebrity, loadmore_progress;
    TextView tv_head_text, tv_see_all;
    Context mContext;
    int i;
    /**
     * Page 0 is the first request, which carries no offset; load-more pages start at 1.
     */
    private static final int PAGE_START = 0;
    private int TOTAL_PAGES;
    boolean isScrolling = false;
    int currentItem, totalItems, scrollOutItems;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    LinearLayout linearlayout_button;
    Button btn_data1, btn_data2;
    private String dynamic_parameter = "";
    /**
     * Reset to PAGE_START whenever a category button starts a fresh load, so that paging offsets
     * start again at 10.
     */
    private int currentPage = PAGE_START;
    SharedPreferences pref;
    String arr_cat_name[];
    String arr_cat_id[];
    String arr_cat_icon[];
    /**
     * Set only by getCategoryList and read by setDynamicButton; getExpertiseDetails parses into a
     * local of the same name and leaves this field unchanged.
     */
    JSONArray arr_msg;
    String GET_CATEGORY_LIST_URL = "";
    String tokenData = "";
    String GET_EXPERTISE_DETAILS_URL = "";
    HashMap<String, String> hashMap;
    ArrayList<HashMap<String, String>> arrayList;
    TransparentProgressDialog pDialog;
    /**
     * Raw Total_rows_count string from the latest expertise reply; loadNextDataFromApi parses it
     * to work out the page count.
     */
    String total_row_data = "";
    String st_user_email = "", st_user_type = "", st_expertise_name = "", st_expertise_id = "", st_user = "", st_user_name = "";

    String[] arr_candidate_fName, arr_coming_from, arr_candidate_lName, arr_cand_mob, arr_cand_img, arr_price, arr_rating, arr_expert_in, arr_user_id,
            arr_user_name, arr_login_email_id, arr_user_email, arr_call_allowed, arr_chat_allowed;

    final String TAG_attachment = "image_link";
    Boolean is_load = false;
    String st_login_email_id = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the category request path, which builds its queue, popup and error intent from
        // this context.
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_tab_celebrity, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These two views are looked up in the hosting activity's hierarchy, not in this
        // fragment's view, unlike the views found below.
        recyclerview_celebrity = (RecyclerView) getActivity().findViewById(R.id.recyclerview_celebrity);
        mLayoutManager = new LinearLayoutManager(getActivity());
        loadmore_progress = (ProgressBar) getActivity().findViewById(R.id.loadmore_progress);
        loadmore_progress.setVisibility(View.GONE);

        layout = (LinearLayout) view.findViewById(R.id.linear_layout);
        linearlayout_button = (LinearLayout) view.findViewById(R.id.linearlayout_button);
        // The category button row stays hidden until setDynamicButton shows it.
        linearlayout_button.setVisibility(View.GONE);

        // A missing key yields the empty-string default, so the email and token are never null.
        pref = getActivity().getSharedPreferences("NawaApp", Context.MODE_PRIVATE);
        st_user_email = pref.getString("st_email", "");
        itemList = new ArrayList<>();
        
        // Retrieve the token stored in the shared preferences
        tokenData = pref.getString("TokenData", "");

        progress_bar_celebrity = (ProgressBar) view.findViewById(R.id.progress_bar_celebrity);
        progress_bar_celebrity.setVisibility(View.GONE);
        // Starts with the list visible and the spinner hidden; getExpertiseDetails flips both
        // while a request is running.
        recyclerview_celebrity.setVisibility(View.VISIBLE);

        tv_head_text = (TextView) view.findViewById(R.id.tv_head_text);


        pref = getActivity().getSharedPreferences("NawaApp", Context.MODE_PRIVATE);
        itemList = new ArrayList<>();

        // Retrieve the token stored in the shared preferences
        tokenData = pref.getString("TokenData", "");

        // Retrieve the Category data stored in the shared preferences
        st_expertise_name = pref.getString("st_selected_cat_name", "");
        st_expertise_id = pref.getString("st_selected_cat_id", "");
        st_user_type = pref.getString("st_reg_user_type", "");

        // The user segment of the category list URL is fixed at 3 here, whatever the stored user
        // type is.
        st_user = "3";
        GET_CATEGORY_LIST_URL = Fun.BASE_URL + "User_v2/category_list_token/" + st_user;

        // Get the Expertise details from server
        GET_EXPERTISE_DETAILS_URL = Fun.BASE_URL + "User_v2/list_page/1100";
        Log.d("DETAILS_URL", GET_EXPERTISE_DETAILS_URL);

        // The first request is a fresh load (is_load_more false), so it clears itemList and builds
        // a new adapter.
        getExpertiseDetails(GET_EXPERTISE_DETAILS_URL, tokenData, false);
    }


    /**
     * Loads the category list, fills arr_cat_name and arr_cat_id, builds the buttons and then
     * fetches the first category's listing. A blocking, non-cancelable dialog stays up until the
     * reply, an error or a parse failure dismisses it.
     */
    private void getCategoryList() {
        pDialog = new TransparentProgressDialog(getActivity());
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.show();

        // One request queue serves every request of this fragment.
        if (queue == null) queue = Volley.newRequestQueue(mContext);

        StringRequest strReq = new StringRequest(Request.Method.GET, GET_CATEGORY_LIST_URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Volley can deliver the reply after the fragment has left its activity; returning
                // here keeps the code below from touching views or a null activity.
                if (!isAdded()) return;
                Log.d("getCountry", response.toString());

                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                // The listing request is only made after every entry has been parsed, so one entry
                // missing category_name or category_id sends the whole reply to the catch block.
                if (response != null) {
                    try {
                        JSONObject jObj = new JSONObject(response);
                        String st_Status = jObj.getString("Status");
                        Log.d("st_Status", st_Status);

                        arr_msg = jObj.getJSONArray("msg");

                        // Compared ignoring case, so only a Status string of "1" counts as
                        // success; any other value shows the first msg entry as a popup.
                        if (st_Status.equalsIgnoreCase("1")) {

                            arr_cat_name = new String[arr_msg.length()];
                            arr_cat_id = new String[arr_msg.length()];
                            arr_cat_icon = new String[arr_msg.length()];


                            for (int i = 0; i < arr_msg.length(); i++) {

                                JSONObject c = arr_msg.getJSONObject(i);

                                arr_cat_name[i] = c.getString("category_name");
                                arr_cat_id[i] = c.getString("category_id");

                                Log.d("arr_cat_name", arr_cat_name[i]);
                                Log.d("arr_cat_id", arr_cat_id[i]);


                            }

                            // Must run after both arrays are filled, since it reads arr_cat_name
                            // and arr_cat_id by index and the arr_msg field for the count.
                            setDynamicButton();

                            // The first category is loaded by default; an empty msg array makes
                            // this index throw, and the catch below then opens the error screen.
                            GET_EXPERTISE_DETAILS_URL = Fun.BASE_URL + "User_v2/list_page/" + arr_cat_id[0];
                            Log.d("DETAILS_URL", GET_EXPERTISE_DETAILS_URL);

                            getExpertiseDetails(GET_EXPERTISE_DETAILS_URL, tokenData, false);


                        } else {

                            // On failure the server's msg array is expected to hold the message
                            // text as its first element.
                            String error_msg = arr_msg.getString(0);
                            Fun.alertPopup(mContext, error_msg);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();

                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        // If the response was not proper JSON
                        Log.d("error", e.toString());
                        // Any parse or index failure opens the ExceptionError screen instead of
                        // leaving the dialog and list half updated.
                        Intent exception = new Intent(mContext, ExceptionError.class);
                        startActivity(exception);
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;

                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                // Network and HTTP failures go to the shared Volley error handler after the dialog
                // is dismissed.
                Fun.showVolleyException(error, getActivity());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                // The token is sent as stored, with no prefix added; an empty stored token sends
                // an empty header.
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


        // Allows up to 60000 ms per attempt, with Volley's default retry count and backoff
        // multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is off so every page request reaches the server rather than a stored reply.
        strReq.setShouldCache(false);
        queue.add(strReq);
    }


    private void setDynamicButton() {
        // With more than three categories both buttons are shown for the first two; with one to
        // three only the first is shown and the second is hidden. For example, 4 categories give
        // two buttons and 3 give one.
        if (arr_msg.length() > 3) {
            linearlayout_button.setVisibility(View.VISIBLE);
            btn_data1.setText(arr_cat_name[0]);
            btn_data2.setText(arr_cat_name[1]);

            btn_data1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    is_load = false;
                    // Paging restarts for the chosen category, so the next load-more asks for
                    // offset 10 again.
                    currentPage = PAGE_START;
                    current_selected_button = arr_cat_id[0];
                    GET_EXPERTISE_DETAILS_URL = Fun.BASE_URL + "User_v2/list_page/" + arr_cat_id[0];
                    Log.d("DETAILS_URL", GET_EXPERTISE_DETAILS_URL);

                    // A fresh load, so the current rows are cleared and replaced by this
                    // category's first page.
                    getExpertiseDetails(GET_EXPERTISE_DETAILS_URL, tokenData, false);
                }
            });

            btn_data2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    is_load = false;
                    currentPage = PAGE_START;
                    // Same steps as the first button, using the second category id.
                    current_selected_button = arr_cat_id[1];
                    GET_EXPERTISE_DETAILS_URL = Fun.BASE_URL + "User_v2/list_page/" + arr_cat_id[1];
                    Log.d("DETAILS_URL", GET_EXPERTISE_DETAILS_URL);

                    getExpertiseDetails(GET_EXPERTISE_DETAILS_URL, tokenData, false);
                }
            });

        } else {
            linearlayout_button.setVisibility(View.VISIBLE);
            btn_data1.setText(arr_cat_name[0]);
            // Only the visibility of the second button changes; the first keeps its click handler
            // as below.
            btn_data2.setVisibility(View.GONE);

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
     * Requests one page from url and feeds it into itemList: is_load_more false clears the list
     * and rebuilds the adapter, true appends and just notifies it. The token is taken as a final
     * parameter so the anonymous request can read it in getHeaders.
     */
    private void getExpertiseDetails(String url, final String tokenData, final Boolean is_load_more) {
        progress_bar_celebrity.setVisibility(View.VISIBLE);
        // The list is hidden while the request runs, even for a load-more, and every outcome below
        // shows it again.
        recyclerview_celebrity.setVisibility(View.GONE);
        Log.d("get_expertise_state", url);

        if (queue == null) queue = Volley.newRequestQueue(getActivity());
        StringRequest jsonObjReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) return;
                        Log.d("get_expertise_celebrity", response.toString());

                        progress_bar_celebrity.setVisibility(View.GONE);
                        recyclerview_celebrity.setVisibility(View.VISIBLE);
                        // Hides both spinners on any reply, whether this was a fresh load or a
                        // load-more.
                        loadmore_progress.setVisibility(View.GONE);

                        if (response != null) {
                            try {

                                // A fresh load replaces the list, a load-more appends to it
                                if (!is_load_more) {
                                    // Clearing happens before the reply is parsed, so a fresh load
                                    // that fails to parse or returns a non-1 Status leaves an
                                    // empty list; the adapter is notified right away so it never
                                    // shows rows that are gone.
                                    itemList.clear();
                                    if (adapter != null) adapter.notifyDataSetChanged();

                                }

                                JSONObject jObj = new JSONObject(response);
                                String st_Status = jObj.getString("Status");
                                // Read before Status is checked, so a reply without
                                // Total_rows_count fails parsing even when it carries an error
                                // message.
                                total_row_data = jObj.getString("Total_rows_count");
                                Log.d("st_Status", st_Status);
                                Log.d("total_row_data", total_row_data);


                                // A local that shadows the field of the same name; the category
                                // arrays and setDynamicButton are not affected by this reply.
                                JSONArray arr_msg = jObj.getJSONArray("msg");

                                if (st_Status.equalsIgnoreCase("1")) {

                                    // These arrays are rebuilt on each reply and hold only the
                                    // latest page, while itemList keeps every page loaded so far.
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
                                    arr_call_allowed = new String[arr_msg.length()];
                                    arr_chat_allowed = new String[arr_msg.length()];

                                    for (int i = 0; i < arr_msg.length(); i++) {

                                        JSONObject c = arr_msg.getJSONObject(i);

                                        arr_candidate_fName[i] = c.getString("firstname");
                                        arr_candidate_lName[i] = c.getString("lastname");
                                        arr_cand_mob[i] = c.getString("phone");
                                        arr_cand_img[i] = c.getString(TAG_attachment);
                                        arr_price[i] = c.getString("price");
                                        arr_rating[i] = c.getString("star");
                                        arr_expert_in[i] = c.getString("category_name");
                                        arr_user_id[i] = c.getString("userid");
                                        // Each row carries the logged-in user's email from
                                        // preferences, not a value from the reply.
                                        arr_login_email_id[i] = st_user_email;

                                        arr_chat_allowed[i] = c.getString("chat");
                                        arr_call_allowed[i] = c.getString("user_call");

                                        String user_email = c.getString("email");

                                        // org.json returns a JSON null as the text "null", so a
                                        // null or empty price is stored as "0".
                                        if (arr_price[i].equalsIgnoreCase("null") || arr_price[i].equalsIgnoreCase("")) {
                                            arr_price[i] = "0";
                                        }

                                        // Decided by the stored registration type: "3" marks each
                                        // row as guest, any other value as Artist.
                                        if (st_user_type.equalsIgnoreCase("3")) {
                                            arr_coming_from[i] = "guest";
                                        } else {
                                            arr_coming_from[i] = "Artist";
                                        }

                                        // Joined with one space; for example firstname Ana and
                                        // lastname Lee give "Ana Lee".
                                        arr_user_name[i] = arr_candidate_fName[i] + " " + arr_candidate_lName[i];


                                        // Each row is appended in the order of the reply, after
                                        // the rows of earlier pages.
                                        itemList.add(new CelebrityDataModel(arr_user_name[i], arr_expert_in[i], arr_price[i], arr_cand_img[i], arr_rating[i],
                                                arr_user_id[i], arr_coming_from[i], arr_cand_mob[i], user_email,
                                                arr_login_email_id[i], arr_call_allowed[i], arr_chat_allowed[i]));
                                    }

                                    tv_head_text.setVisibility(View.GONE);
                                    // This is reached only when Status is "1". If the status is
                                    // not "1", a load-more keeps the list and a fresh load leaves
                                    // it empty; only the message is shown.
                                    setCelebrityAdapter(is_load_more);

                                } else {

                                    String error_msg = arr_msg.getString(0);
                                    // A fixed message is shown; the server's own error text is not
                                    // displayed.
                                    tv_head_text.setText("No data available");
                                    tv_head_text.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                // Restores the list and hides both spinners before leaving for the
                                // error screen, in the same way as the success path.
                                e.printStackTrace();
                                progress_bar_celebrity.setVisibility(View.GONE);
                                recyclerview_celebrity.setVisibility(View.VISIBLE);
                                loadmore_progress.setVisibility(View.GONE);
                                // If the response was not proper JSON
                                Log.d("error", e.toString());
                                // A reply that comes after the fragment was detached is dropped
                                // above, so getActivity() is set here.
                                Intent exception = new Intent(getActivity(), ExceptionError.class);
                                startActivity(exception);
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;

                progress_bar_celebrity.setVisibility(View.GONE);
                recyclerview_celebrity.setVisibility(View.VISIBLE);
                loadmore_progress.setVisibility(View.GONE);
                // Failures are passed to the shared handler; itemList keeps whatever a fresh load
                // had already cleared.
                Fun.showVolleyException(error, getActivity());
            }

        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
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


        // Same timeout and retry settings as the category request.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonObjReq.setShouldCache(false);
        queue.add(jsonObjReq);

    }

    private Parcelable recyclerViewState;
    /**
     * Null until the first request method runs, which then creates it.
     */
    private RequestQueue queue;

    /**
     * Shows itemList in the RecyclerView. A load-more only notifies the existing adapter, which
     * exists because the scroll listener that starts load-mores is installed only by a fresh load;
     * a fresh load rebuilds the adapter, layout manager and scroll listener.
     */
    private void setCelebrityAdapter(Boolean is_load_more) {

        if ((is_load_more)) {

            // The new rows are already in itemList, which this adapter was given, so a notify is
            // enough to show them.
            adapter.notifyDataSetChanged();
        }

        if (!is_load_more) {
            // A new adapter over the same itemList object, so later appends to the list reach it.
            adapter = new RecyclerViewCelebrityAdapter(getActivity(), itemList);
            mLayoutManager = new LinearLayoutManager(getActivity());
            mLayoutManager.isSmoothScrollbarEnabled();


            recyclerview_celebrity.setLayoutManager(mLayoutManager);

            recyclerview_celebrity.setItemAnimator(new DefaultItemAnimator());

            // set scroll listener for endless scroll
            scrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                    // Triggered only when new data needs to be appended to the list
                    loadNextDataFromApi(currentPage);
                }
            };


            // Removes the listener from the previous fresh load first; otherwise each category
            // switch would add another, and one scroll would request several pages.
            recyclerview_celebrity.clearOnScrollListeners();
            recyclerview_celebrity.addOnScrollListener(scrollListener);

            recyclerview_celebrity.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // Marks that a fresh load has set up the list; the category button clicks set it back
            // to false.
            is_load = true;
            Log.d("size", String.valueOf(itemList.size()));
        }


    }

    /**
     * Replaced on every fresh load together with the layout manager it was built with.
     */
    private EndlessRecyclerViewScrollListener scrollListener;
    /**
     * Category id of the last clicked category button, set in each click handler.
     */
    String current_selected_button = "";

    /**
     * Requests the next block of 10 rows. With Total_rows_count 35, TOTAL_PAGES is 4, and pages 1
     * to 3 request offsets 10, 20 and 30. The offset argument is unused.
     */
    private void loadNextDataFromApi(int offset) {
        // Rounds up, so 10 rows give 1 page and a first load-more sends nothing, while 0 rows give
        // 0 pages. A Total_rows_count that is not a decimal integer makes parseInt throw
        // NumberFormatException.
        TOTAL_PAGES = (Integer.parseInt(total_row_data) + 9) / 10;
        // Incremented before the check, so calls after the last page keep raising currentPage
        // while the check still blocks any request.
        currentPage += 1;

        // The offset comes from the new page number: page 2 becomes "20".
        dynamic_parameter = String.valueOf(currentPage * 10);

        if (currentPage < TOTAL_PAGES) {
            // This URL always uses the 1100 listing path with the offset appended, whichever
            // category button was last clicked.
            GET_EXPERTISE_DETAILS_URL = Fun.BASE_URL + "User_v2/list_page/1100/" + dynamic_parameter;

            Log.d("DETAILS_URL", GET_EXPERTISE_DETAILS_URL);
            Boolean is_load_more = true;
            getExpertiseDetails(GET_EXPERTISE_DETAILS_URL, tokenData, is_load_more);
            // The load-more spinner is shown after the request is queued and hidden by the
            // response or error handler.
            loadmore_progress.setVisibility(View.VISIBLE);
        }
    }
}
