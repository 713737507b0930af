/*
 * Lets the user pick several categories from a server-fetched list and send the picks as part of a
 * profile update. onCreate reads the saved partial profile input, the previously chosen category
 * ids, the user id, the user type and the auth token from the "NawaApp" preferences, then
 * getCategoryList fetches the categories. That fetch fills three parallel arrays and a "yes"/"no"
 * flag array, marking every id that was chosen before. Tapping a row flips its flag and
 * callOffLine rebuilds the rows so the inner adapter redraws the check icons. The update button
 * turns the checked ids into a JSON array, appends it to the saved input and posts it through
 * updateUserProfile, which returns to the profile screen on success.
 */
package com.pridera.registration;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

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
import com.pridera.profile.ProfileUpdateActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MultiCategorySelection extends AppCompatActivity {
    SharedPreferences preferences;

    String st_sub_cat_URL = "";
    String tokenData = "";
    String GET_CATEGORY_LIST_URL = "";
    String st_user = "";
    /**
     * arr_cat_name, arr_cat_id, arr_cat_icon and checked_list are parallel: index i in each
     * describes the same category, and all four are sized from the server's list. checked_list
     * holds "yes" or "no" for each index.
     */
    String[] arr_cat_name;
    String[] arr_cat_id;
    String[] arr_cat_icon;
    ListView lv_multiCat_selction;
    ArrayList<HashMap<String, String>> arrayList;
    String st_user_name="";

    /**
     * Ids chosen earlier, split from the comma-separated "cat_id_data" preference in onCreate. It
     * starts as an empty array so the matching loop in getCategoryList always has an array to
     * walk.
     */
    String[] c_id = new String[0];
    /**
     * Partial JSON object text from preferences. The update button appends "category_name":[...]
     * and a closing brace to it, so for the body to be valid JSON the stored text must end where a
     * key can follow, e.g. with "{" or a comma.
     */
    String  ed_input_data="";

    Button update_cat;
    TextView st_cat_title;

    String UPDATE_PROFILE_URL="";

    String st_user_id="";
    /**
     * Starts empty, so the update button finds nothing checked until the list has arrived; filled
     * in the success path of getCategoryList and read by the row click handler, the update button
     * and the inner adapter's getView.
     */
    String[] checked_list = new String[0];
    @Override
    public void onBackPressed() {
        super.onBackPressed();   //overrides the touch of back button
        Intent j = new Intent(MultiCategorySelection.this, ProfileUpdateActivity.class);
        startActivity(j);
        Fun.finishscreen(MultiCategorySelection.this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_category);

           // The custom action bar's own back button calls onBackPressed, so both back paths go to
           // the same screen.
           getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);   //Custom Action Bar
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setCustomView(R.layout.custom_action_bar_layout);

            View view = getSupportActionBar().getCustomView();
            preferences=this.getSharedPreferences("NawaApp", Context.MODE_PRIVATE);
            ImageButton backButton = (ImageButton) view.findViewById(R.id.action_bar_back);
            ed_input_data =preferences.getString("edit_category_input_data","");

            // Example: a stored value of "1,4" becomes c_id {"1","4"} further down.
            String c_value=preferences.getString("cat_id_data", "");
            String c_desc=preferences.getString("cat_desc_data", "");

          st_user_id=preferences.getString("st_user_id", "");



            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

         lv_multiCat_selction=(ListView) findViewById(R.id.lv_multiCat_selction);

            update_cat=(Button) findViewById(R.id.update_cat);
            update_cat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String  st_selected_cat="";
                    // Builds a comma-joined list of objects from the checked flags. Example: ids
                    // {"1","2","3"} with flags {"yes","no","yes"} gives {"category_id":"1"},
                    // {"category_id":"3"}; the first match gets no leading separator because the
                    // string is still empty.
                    for(int w=0;w<checked_list.length;w++){

                        if(checked_list[w].equalsIgnoreCase("yes")){

                            if(st_selected_cat.equalsIgnoreCase("")){
                                st_selected_cat="{"+"\"category_id\":"+"\""+arr_cat_id[w]+"\""+"}";
                            }else {
                                st_selected_cat=st_selected_cat+", "+"{"+"\"category_id\":"+"\""+arr_cat_id[w]+"\""+"}";
                            }

                        }
                    }

                    Log.d("st_selected_cat",st_selected_cat);
                    // An empty string means no flag is "yes", so only a toast is shown and nothing
                    // is sent.
                    if(!st_selected_cat.equalsIgnoreCase("")){

                        //"category_name":[{"category_id":"1"},{"category_id":"2"}]}

                        String input_data = ed_input_data +"\"category_name\":"+"["+st_selected_cat+"]"+"}";
                        Log.d("input_dataafgss",input_data);
                        // The target URL ends with the user id read from preferences in onCreate.
                        UPDATE_PROFILE_URL=Fun.BASE_URL + "User_v2/update/"+st_user_id;
                        Log.d("UPDATE_PROFILE_URL", UPDATE_PROFILE_URL);
                        updateUserProfile(UPDATE_PROFILE_URL, input_data);

                    }else {
                        Toast.makeText(MultiCategorySelection.this, "Must Select atleast one category",Toast.LENGTH_LONG).show();
                    }

                }
            });


           st_cat_title=(TextView)findViewById(R.id.st_cat_title);

            arrayList = new ArrayList<HashMap<String, String>>();

            // An empty stored value splits into the one-element array {""}, which matches only a
            // category whose id is itself empty.
            c_id=c_value.split(",");

            st_user = preferences.getString("st_reg_user_type", "");
            st_user_name=preferences.getString("st_user_name","");

            // The list URL ends with the registered user type from preferences.
            GET_CATEGORY_LIST_URL = Fun.BASE_URL + "User_v2/category_list_token/" + st_user;

            tokenData = preferences.getString("TokenData", "");

            // Asynchronous; the category arrays and checked_list are assigned only when its
            // response arrives and parses with Status "1".
            getCategoryList();

        //Select Category From List
        lv_multiCat_selction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Flips the tapped row's flag. callOffLine then builds a new adapter, so getView
                // reads the new flag and swaps the icon.
                if(!checked_list[i].equalsIgnoreCase("yes")){
                    checked_list[i]="yes";
                }
                else {
                    checked_list[i]="no";
                }

                callOffLine();

            }
        });

        }






    /*****************
     * Update Profile            */
    TransparentProgressDialog pDialog;

    /**
     * Shows a non-cancelable progress dialog and POSTs input_data as a UTF-8 JSON body, with the
     * stored token as the Authorization header. On Status "1" it vibrates for 100 ms, shows msg in
     * a dialog and, one second later, opens the profile screen. Any other status shows msg through
     * Fun.alertError. A response that is not JSON, or lacks Status or msg, opens ExceptionError. A
     * network failure dismisses the dialog and goes to Fun.showVolleyException.
     */
    private void updateUserProfile(String url, final String input_data) {

        pDialog = new TransparentProgressDialog(MultiCategorySelection.this);
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.show();

        try {

            RequestQueue queue = Volley.newRequestQueue(MultiCategorySelection.this);
            StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            Log.d("UpdateP", response.toString());
                            try {
                                JSONObject obj = new JSONObject(response);

                                String Status = obj.getString("Status");
                                String msg = obj.getString("msg");

                                if (Status.equalsIgnoreCase("1")) {
                                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                    v.vibrate(100);
                                    final Dialog dialog = new Dialog(MultiCategorySelection.this);
                                    dialog.setContentView(R.layout.custom_alert_dialog_design);

                                    TextView tv_msg = (TextView) dialog.findViewById(R.id.tv_dialog);
                                    ImageView image = (ImageView) dialog.findViewById(R.id.image_view_dialog);
                                    tv_msg.setText(msg);
                                    dialog.show();
                                    // Total time and tick interval are both 1000 ms, so the timer
                                    // waits one second; only onFinish does work.
                                    new CountDownTimer(1000, 1000) {

                                        public void onTick(long millisUntilFinished) {
                                        }

                                        public void onFinish() {
                                            dialog.dismiss();
                                            Intent j = new Intent(MultiCategorySelection.this, ProfileUpdateActivity.class);
                                            startActivity(j);
                                            Fun.finishscreen(MultiCategorySelection.this);
                                        }
                                    }.start();

                                }else {
                                    Fun.alertError(MultiCategorySelection.this, msg);

                                }

                            } catch (Exception e) {
                                // A missing "Status" or "msg" key makes getString throw, which
                                // also lands here.
                                Intent j = new Intent(MultiCategorySelection.this, ExceptionError.class);
                                startActivity(j);

                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("VOLLEY", error.toString());
                    if (pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    Fun.showVolleyException(error, MultiCategorySelection.this);
                }
            }
            ) {

                @Override
                public byte[] getBody() {
                    try {
                        // The body is the raw JSON text, not form parameters, which is why getBody
                        // is overridden.
                        return input_data == null ? null : input_data.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", input_data, "utf-8");
                        return null;
                    }
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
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

            // 60-second timeout, one retry, and a backoff multiplier of 1.0, so the retry waits
            // the same 60 seconds.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(postRequest);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("error...", "Error");
        }
    }

    /**
     * Scratch reference shared by both row builders. A new map is created for every row, so rows
     * never share a map.
     */
    HashMap<String, String> hashMap;


    // Rebuilds the list rows from the cached category arrays
    private void callOffLine() {

        // Clearing first keeps the rows from doubling on every tap. The flags in checked_list are
        // left alone, so ticks survive the rebuild.
        arrayList.clear();
        for (int i = 0; i < arr_cat_name.length; i++) {
            hashMap = new HashMap<String, String>();
            hashMap.put("category_id", arr_cat_id[i]);
            hashMap.put("category_name", arr_cat_name[i]);
            hashMap.put("category_icon", arr_cat_icon[i]);
            arrayList.add(hashMap);
        }
        setListAdapter();
    }

    /**
     * GETs the category list with the token header and caching off, so each open fetches a fresh
     * list. On Status "1", "msg" is an array of objects with category_name, category_id and
     * category_icon; they fill the parallel arrays, the flags and the rows. Otherwise the first
     * element of "msg" is shown as a popup. A response that is not JSON, or whose "msg" is not an
     * array, goes to the catch and opens ExceptionError.
     */
    private void getCategoryList() {
        pDialog = new TransparentProgressDialog(MultiCategorySelection.this);
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.show();

        RequestQueue queue = Volley.newRequestQueue(MultiCategorySelection.this);
        StringRequest postRequest = new StringRequest(Request.Method.GET, GET_CATEGORY_LIST_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("getCountry", response.toString());
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        if (response != null) {

                            try {
                                JSONObject obj = new JSONObject(response);
                                String Status = obj.getString("Status");
                                Log.d("st_Status", Status);
                                // Read before the status check, so "msg" must be an array on both
                                // the success and the failure path.
                                JSONArray jsonArray = obj.getJSONArray("msg");

                                if (Status.equalsIgnoreCase("1")) {

                                    arr_cat_name = new String[jsonArray.length()];
                                    arr_cat_id = new String[jsonArray.length()];
                                    arr_cat_icon = new String[jsonArray.length()];
                                    checked_list=new String[jsonArray.length()];
                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        JSONObject jsonobject = jsonArray.getJSONObject(i);
                                        arr_cat_name[i] = jsonobject.getString("category_name");
                                        arr_cat_id[i] = jsonobject.getString("category_id");
                                        arr_cat_icon[i] = jsonobject.getString("category_icon");

                                        checked_list[i]="no";

                                        // Marks categories chosen before, using a case-insensitive
                                        // match. Example: c_id {"1","4"} and category id "4" sets
                                        // that flag to "yes".
                                        for(int q=0;q<c_id.length;q++){
                                            if(arr_cat_id[i].equalsIgnoreCase(c_id[q])) {
                                                checked_list[i]="yes";
                                            }
                                        }




                                        Log.d("arr_cat_name", arr_cat_name[i]);
                                        Log.d("arr_cat_id", arr_cat_id[i]);
                                        Log.d("arr_cat_icon", arr_cat_icon[i]);
                                        hashMap = new HashMap<String, String>();

                                        hashMap.put("category_id", arr_cat_id[i]);
                                        hashMap.put("category_name", arr_cat_name[i]);
                                        hashMap.put("category_icon", arr_cat_icon[i]);

                                        // arrayList starts empty from onCreate, so row i lines up
                                        // with array index i. The click handler and getView rely
                                        // on that.
                                        arrayList.add(hashMap);
                                    }
                                    setListAdapter();
                                } else {
                                    String msg = jsonArray.getString(0);
                                    Fun.alertPopup(MultiCategorySelection.this, msg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }

                                Log.d("error", e.toString());
                                Intent j = new Intent(MultiCategorySelection.this, ExceptionError.class);
                                startActivity(j);

                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                Fun.showVolleyException(error, MultiCategorySelection.this);
            }
        }
        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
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

        postRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is off so a changed list on the server shows on the next open.
        postRequest.setShouldCache(false);
        queue.add(postRequest);
    }


    /**
     * Builds a new adapter over arrayList each time. When there are no rows nothing is set, so the
     * list keeps its previous adapter.
     */
    private void setListAdapter() {

        SimpleAdapter adapter = new MultiCategorySelectionAdapter(MultiCategorySelection.this, arrayList, R.layout.spiner_item, new String[]{"category_name"}, new int[]{R.id.text});
        if (adapter.getCount() > 0) {
            lv_multiCat_selction.invalidate();
            lv_multiCat_selction.setAdapter(adapter);
        }
    }


    /**
     * Inner adapter that shows category_name and picks the check icon from the enclosing
     * activity's checked_list by position.
     */
    public class MultiCategorySelectionAdapter extends SimpleAdapter {

        Context ctx;
        ArrayList<HashMap<String, String>> arrayList;
        Holder holder = null;

        final String TAG_attachment = "image_link";



        public MultiCategorySelectionAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            ctx = context;
            // The cast requires the caller to pass an ArrayList of HashMap<String, String>; any
            // other list type throws ClassCastException here.
            arrayList = (ArrayList<HashMap<String, String>>) data;

        }

        /**
         * Together with getItemViewType returning the position, every row is its own view type, so
         * a recycled view only comes back to the position it was built for. A count of zero never
         * reaches the list, because setListAdapter skips empty adapters.
         */
        public int getViewTypeCount() {
            return getCount();

        }


        public int getCount() {

            return arrayList.size();
        }


        public Object getItem(int position) {
            return arrayList.get(position);
        }


        public long getItemId(int position) {
            return position;
        }


        public int getItemViewType(int position) {
            return position;
        }


        /**
         * Inflates the row layout only when no recycled view is given, and stores the two text
         * views in a Holder set as the view's tag so later calls skip findViewById.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = convertView;
            if (v == null) {
                v = inflater.inflate(R.layout.spiner_item, null);
                holder = new Holder();

                holder.tv_sub_cat = (TextView) v.findViewById(R.id.text);
               holder.itementer=(TextView)v.findViewById(R.id.itementer);
                v.setTag(holder);

            } else {
                holder = (Holder) v.getTag();

            }

            holder.tv_sub_cat.setText(arrayList.get(position).get("category_name").toString());

            // checked_list must be at least as long as the rows; both are filled from the same
            // server array.
            if(checked_list[position].equalsIgnoreCase("yes")){
                holder.itementer.setBackground(getResources().getDrawable(R.drawable.ic_icon_checked));
            }
            else{
                holder.itementer.setBackground(getResources().getDrawable(R.drawable.ic_icon_none));
            }

            return v;
        }
    }



    /**
     * Caches the row's name text view and its check-icon view.
     */
    class Holder {
        TextView tv_sub_cat;
        TextView itementer;
    }

}
