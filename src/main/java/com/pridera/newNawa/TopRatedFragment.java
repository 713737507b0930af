/*
 * Shows the top-rated users in a one-column list. The list comes from a JSON reply cached in the
 * "NawaApp" preferences or, when none is cached, from an authorized Volley GET. Both paths end in
 * postAPICall, which checks the reply's Status, turns each element of its msg array into a
 * HomePageDataModel and binds the rows through setTopRatedAdapter. onAttach must run before a
 * fetch, because the request queue and error handler use the context it stores. itemList is
 * recreated in onViewCreated and then filled by postAPICall.
 */
package com.pridera.newNawa;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.pridera.login.HomePageDataModel;
import com.pridera.login.RecyclerViewHomeProductAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopRatedFragment extends Fragment {


    RecyclerView lv_top_rated_user;
    TransparentProgressDialog pDialog;
    /**
     * Sent as the Authorization header value exactly as stored under "TokenData", with no scheme
     * prefix added.
     */
    String tokenData = "";
    String GET_TOP_DETAILS_URL = "";
    String st_user_email = "";
    String st_user_type = "";
    String st_user = "";
    String st_user_name = "";
    RecyclerViewHomeProductAdapter adapter;
    ProgressBar progress_bar_top_rated;
    private List<HomePageDataModel> itemList;
    TextView tv_see_all;
    SharedPreferences pref;
    Context mContext;
    /**
     * Parallel per-row arrays, reallocated to msg's length on each accepted reply; index i in
     * every array belongs to msg element i.
     */
    String[] arr_candidate_fName, arr_candidate_lName, arr_cand_img, arr_cand_mob,
            arr_price, arr_rating, arr_expert_in, arr_user_id, arr_user_name, arr_coming_from, arr_login_email_id, arr_user_email;
    final String TAG_attachment = "image_link";

    public TopRatedFragment() {

    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lv_top_rated_user = (RecyclerView) view.findViewById(R.id.recyclerview);
        progress_bar_top_rated = (ProgressBar) view.findViewById(R.id.progress_bar_top_rated);
        // Start with the list showing; only getTopExpertiseDetails swaps in the spinner, so the
        // cached path never shows it.
        progress_bar_top_rated.setVisibility(View.GONE);
        lv_top_rated_user.setVisibility(View.VISIBLE);
        pref = getActivity().getSharedPreferences("NawaApp", Context.MODE_PRIVATE);
        st_user_email = pref.getString("st_email", "");
        // A fresh list for each created view, so a recreated view doesn't append the rows again to
        // the old ones.
        itemList = new ArrayList<>();
        tokenData = pref.getString("TokenData", "");

        LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.linear_layout);

        // Looked up in the hosting activity's layout rather than this fragment's view, then
        // hidden.
        tv_see_all = (TextView)getActivity().findViewById(R.id.tv_see_all);

        tv_see_all.setVisibility(View.GONE);

        // A type of "3" marks every row as guest in postAPICall.
        st_user_type = pref.getString("st_reg_user_type", "");

        GET_TOP_DETAILS_URL = Fun.BASE_URL + "Rating/top_rating";

        // Once a list has been stored this branch never fetches again, so the list stays as
        // cached until the preference is cleared; a refused or unreadable reply is not kept.
        String topRatedData = pref.getString("toprated_data", "");

        // Use the cached response when there is one, otherwise fetch it
        if (topRatedData == null || topRatedData.equals("")) {
            getTopExpertiseDetails(GET_TOP_DETAILS_URL, tokenData);
        } else {
            postAPICall(topRatedData);
        }
    }

    /**
     * Shows the spinner, then sends a GET to URL with the token header. On success the reply is
     * cached and parsed; on failure the shared Volley error handler reports it. Both callbacks
     * restore the list view.
     */
    private void getTopExpertiseDetails(String URL, final String tokenData) {
        progress_bar_top_rated.setVisibility(View.VISIBLE);
        lv_top_rated_user.setVisibility(View.GONE);
        // A new queue is made for every call, built on the context stored by onAttach.
        RequestQueue requestQueue = Volley.newRequestQueue(mContext);

        StringRequest req = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded()) return; // the screen was left before the reply came

                Log.d("gCount", response.toString());
                progress_bar_top_rated.setVisibility(View.GONE);
                lv_top_rated_user.setVisibility(View.VISIBLE);
                // The raw body is cached before it is parsed; postAPICall drops it again when it
                // is refused or fails to parse.
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("toprated_data", response.toString());
                editor.commit();
                postAPICall(response);

            }

        },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) return;
                        progress_bar_top_rated.setVisibility(View.GONE);
                        lv_top_rated_user.setVisibility(View.VISIBLE);
                        Fun.showVolleyException(error, mContext);

                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                // Only the Authorization header is added, and its value is the stored token
                // unchanged.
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

        // Each attempt may wait up to 60000 ms, that is 60 seconds, and then Volley's default
        // retry count and backoff multiplier apply.
        req.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Volley's own HTTP cache is off; the raw body is cached in preferences instead.
        req.setShouldCache(false);
        requestQueue.add(req);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_top_rated, container, false);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    /**
     * Expects an object with a string Status and an array msg. With Status "1", each msg element
     * becomes a row; with any other Status, msg's first element is shown as an alert. msg is read
     * before Status is checked. So a refusal whose msg isn't an array, an empty refusal array, or
     * any missing row key ends in the catch, which clears the cache and opens the error screen.
     */
    private void postAPICall(String post_response) {
        progress_bar_top_rated.setVisibility(View.GONE);
        lv_top_rated_user.setVisibility(View.VISIBLE);

        // A null reply does nothing: the list is shown unchanged and no error screen opens.
        if (post_response != null) {
            try {
                JSONObject jsonObject = new JSONObject(post_response);
                String status = jsonObject.getString("Status");
                Log.d("st_Status", status);
                JSONArray msg = jsonObject.getJSONArray("msg");
                if (status.equalsIgnoreCase("1")) {
                    arr_candidate_fName = new String[msg.length()];
                    arr_candidate_lName = new String[msg.length()];
                    arr_cand_img = new String[msg.length()];
                    arr_cand_mob = new String[msg.length()];
                    arr_price = new String[msg.length()];
                    arr_rating = new String[msg.length()];
                    arr_expert_in = new String[msg.length()];
                    arr_user_id = new String[msg.length()];
                    arr_user_name = new String[msg.length()];
                    arr_coming_from = new String[msg.length()];
                    arr_login_email_id = new String[msg.length()];
                    arr_user_email = new String[msg.length()];
                    // Every row must carry firstname, lastname, phone, image_link, price, star,
                    // category_name, userid and email, or getString throws and the catch takes
                    // over.
                    for (int i = 0; i < msg.length(); ++i) {
                        JSONObject rec = msg.getJSONObject(i);
                        arr_candidate_fName[i] = rec.getString("firstname");
                        arr_candidate_lName[i] = rec.getString("lastname");
                        arr_cand_mob[i] = rec.getString("phone");
                        arr_cand_img[i] = rec.getString(TAG_attachment);
                        arr_price[i] = rec.getString("price");
                        arr_rating[i] = rec.getString("star");
                        arr_expert_in[i] = rec.getString("category_name");
                        arr_user_id[i] = rec.getString("userid");
                        arr_user_email[i] = rec.getString("email");
                        arr_login_email_id[i] = st_user_email;

                        // A missing price, read as the text "null" or as empty, becomes "0"; e.g.
                        // "price":"" stores "0", while "250" stays as it is.
                        if(arr_price[i].equalsIgnoreCase("null") || arr_price[i].equalsIgnoreCase(""))
                        {
                            arr_price[i] = "0";
                        }

                        // The marker depends on the signed-in user's type, not on the row, so
                        // every row gets the same value; it goes into the model's st_guest slot.
                        if(st_user_type.equalsIgnoreCase("3"))
                        {
                            arr_coming_from[i] = "guest";
                        }else {
                            arr_coming_from[i] = "Artist";
                        }
                        // e.g. firstname "Ann" and lastname "Lee" give "Ann Lee"; the single space
                        // is added even when a part is empty.
                        arr_user_name[i] = arr_candidate_fName[i] + " " + arr_candidate_lName[i];

                        // The listed user's email goes in as email and the signed-in email as
                        // st_user_email, matching the constructor's last two parameters.
                        itemList.add(new HomePageDataModel(arr_user_name[i], arr_expert_in[i],
                                arr_price[i], arr_cand_img[i], arr_rating[i], arr_user_id[i],
                                arr_coming_from[i], arr_cand_mob[i], arr_user_email[i], arr_login_email_id[i]));
                        // Runs once per row, so the adapter is rebuilt over the growing list after
                        // each element. After the last element it holds every row, and an empty
                        // msg array leaves the list without an adapter.
                        setTopRatedAdapter();
                    }
                } else {
                    String msg_error = msg.getString(0);
                    // Dropping the cached reply makes the next onViewCreated fetch again instead
                    // of replaying the refusal.
                    pref.edit().remove("toprated_data").commit();
                    Fun.alertPopup(getActivity(), msg_error);
                }

            } catch (Exception e) {

                e.printStackTrace();
                pref.edit().remove("toprated_data").commit();
                Log.d("error", e.toString());
                // Any parse failure, including a reply that isn't JSON, leaves this screen for the
                // generic error page.
                Intent intent = new Intent(getActivity(), ExceptionError.class);
                startActivity(intent);
            }

        }
    }

    /**
     * Each call builds a new adapter over itemList and a one-span GridLayoutManager, which lays
     * the rows out like a vertical list.
     */
    private void setTopRatedAdapter() {
        adapter = new RecyclerViewHomeProductAdapter(getActivity(), itemList);
        GridLayoutManager lLayout = new GridLayoutManager(getActivity(), 1);
        lv_top_rated_user.setLayoutManager(lLayout);
        lv_top_rated_user.setHasFixedSize(true);
        lv_top_rated_user.setItemAnimator(new DefaultItemAnimator());
        lv_top_rated_user.setAdapter(adapter);
    }
}
