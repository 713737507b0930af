/*
 * Lists the categories of one user type. The type code ("1", "2" or "3") and its label are read
 * from "st_user" and "st_user_name" in the "NawaApp" preferences, where MainCategoryActivity and
 * the home page's "see all" links put them. The categories come from
 * User_v2/category_list_token/{type}, sent with the stored token as the Authorization value, and
 * are shown with SubCategoryAdapter. Tapping one stores its id and name under
 * "st_selected_cat_id" and "st_selected_cat_name" and opens CandidateListActivity, which reads
 * them (and returns here on back).
 */
package com.pridera.categoryList;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubcategoryActivity extends AppCompatActivity {

    ListView lv_sub_category;
    TextView tv_sub_cat_title;
    SharedPreferences preferences;
    TransparentProgressDialog pDialog;
    /**
     * st_user is the type code appended to the request path, st_user_name the screen title, and
     * tokenData the Authorization header value; each is empty when its preference is missing.
     */
    String st_user = "", st_user_name = "", tokenData = "";
    String GET_CATEGORY_LIST_URL = "";
    /**
     * One map per category with the keys "id", "category_name" and "category_icon"; the adapter
     * reads the last two.
     */
    ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();

    /**
     * Every screen that opens this one finishes itself, so back goes up to the category choice.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(SubcategoryActivity.this, MainCategoryActivity.class));
        Fun.finishscreen(SubcategoryActivity.this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subcategory_list);
        preferences = getSharedPreferences("NawaApp", MODE_PRIVATE);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The custom layout replaces the default title bar, and its back button is wired just
            // below.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.custom_action_bar_layout);
            ImageButton action_bar_back = (ImageButton) actionBar.getCustomView().findViewById(R.id.action_bar_back);
            action_bar_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The on-screen back button takes the same path as the system back key, so
                    // both reopen the category choice.
                    onBackPressed();
                }
            });
        }

        st_user = preferences.getString("st_user", "");
        st_user_name = preferences.getString("st_user_name", "");
        tokenData = preferences.getString("TokenData", "");

        tv_sub_cat_title = (TextView) findViewById(R.id.tv_sub_cat_title);
        // The title shows the stored label of the chosen user type, not anything from the server.
        tv_sub_cat_title.setText(st_user_name);

        lv_sub_category = (ListView) findViewById(R.id.lv_sub_category);
        lv_sub_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes arrayList directly, which holds because the adapter is built on
                // that same list in the same order.
                HashMap<String, String> category = arrayList.get(position);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("st_selected_cat_id", category.get("id"));
                editor.putString("st_selected_cat_name", category.get("category_name"));
                // commit writes synchronously, so CandidateListActivity reads the new choice.
                editor.commit();

                startActivity(new Intent(SubcategoryActivity.this, CandidateListActivity.class));
                // Finishing here keeps this screen off the back stack; CandidateListActivity
                // starts it again on back.
                Fun.finishscreen(SubcategoryActivity.this);
            }
        });

        // For example st_user "2" gives BASE_URL + "User_v2/category_list_token/2"; an empty code
        // leaves the path ending in a slash.
        GET_CATEGORY_LIST_URL = Fun.BASE_URL + "User_v2/category_list_token/" + st_user;
        Log.d("GET_CATEGORY_LIST_URL", GET_CATEGORY_LIST_URL);
        getCategoryList(GET_CATEGORY_LIST_URL);
    }

    /**
     * Expects an object with "Status" and a "msg" array: on "1" the array holds the categories,
     * otherwise its first element is the message to show.
     */
    private void getCategoryList(String url) {
        // A fresh spinner that cannot be cancelled blocks the screen until one of the two
        // listeners dismisses it.
        pDialog = new TransparentProgressDialog(SubcategoryActivity.this);
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.show();

        // A new request queue is made for each call rather than being shared between screens.
        RequestQueue queue = Volley.newRequestQueue(SubcategoryActivity.this);
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("getSubCategory", response);
                        // Dismissed before parsing, so the spinner is gone on every outcome,
                        // including a parse failure.
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Both fields must exist whatever the status; a missing one throws and
                            // lands in the catch below.
                            String st_Status = jsonObject.getString("Status");
                            JSONArray arr_msg = jsonObject.getJSONArray("msg");

                            if (st_Status.equalsIgnoreCase("1")) {
                                // Cleared first so a repeated load replaces the rows instead of
                                // appending to them.
                                arrayList.clear();
                                for (int i = 0; i < arr_msg.length(); i++) {
                                    JSONObject category = arr_msg.getJSONObject(i);
                                    HashMap<String, String> hashMap = new HashMap<String, String>();
                                    // The id comes from "category_id" when present, else from
                                    // "id"; for {"id":"7","category_name":"Tutors"} the map gets
                                    // id "7" and an empty icon.
                                    hashMap.put("id", category.has("category_id")
                                            ? category.getString("category_id")
                                            : category.getString("id"));
                                    // category_name is required; one category without it throws
                                    // and aborts the whole list.
                                    hashMap.put("category_name", category.getString("category_name"));
                                    hashMap.put("category_icon", category.optString("category_icon", ""));
                                    arrayList.add(hashMap);
                                }

                                // The from and to arrays bind category_name to the tv_sub_cat view
                                // of each row.
                                SubCategoryAdapter adapter = new SubCategoryAdapter(SubcategoryActivity.this,
                                        arrayList, R.layout.activity_sub_cat_list_item,
                                        new String[]{"category_name"}, new int[]{R.id.tv_sub_cat});
                                lv_sub_category.setAdapter(adapter);
                            } else {
                                // On any status other than "1", the first element of msg is shown
                                // in the information pop-up and the list keeps its current rows.
                                Fun.alertPopup(SubcategoryActivity.this, arr_msg.getString(0));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d("error", e.toString());
                            Intent intent = new Intent(SubcategoryActivity.this, ExceptionError.class);
                            startActivity(intent);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        // Timeout, connection, auth and server failures each get their own wording
                        // in the error dialog; the list is left unchanged.
                        Fun.showVolleyException(error, SubcategoryActivity.this);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The stored token is sent as the whole header value, with no scheme prefix added.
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
        // Each attempt may wait 60 seconds, with Volley's default retry count and backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Not cached, so every opening of the screen fetches a fresh list.
        request.setShouldCache(false);
        queue.add(request);
    }
}
