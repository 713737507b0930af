/*
 * Shows every comment on one selected image and lets the logged-in user post a new one. onCreate
 * reads the token, both user ids and the image id from the "NawaApp" preferences, wires the back
 * and send buttons, and starts the GET of all comments on the shared request queue.
 * getCommentDetails fills itemList and hands it to the RecyclerView through setCommentAdapter.
 * sendComment posts the typed text as JSON and, on success, relaunches this same screen so that
 * onCreate fetches the refreshed list. The send callbacks dismiss the progress dialog that
 * getCommentDetails creates, so that fetch must be started before any send response arrives.
 */
package com.pridera.gallery;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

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

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewCommentPageActivity extends AppCompatActivity {
    /**
     * Rows shown by the adapter. The fetch appends one CommentDataModel per returned comment, and
     * the list is never cleared, because each instance of this screen fetches only once.
     */
    private List<CommentDataModel> itemList;
    /**
     * Created and shown only in getCommentDetails. The send callbacks also dereference it, relying
     * on onCreate having already created it.
     */
    TransparentProgressDialog pDialog;
    GetCommentAdapter adapter;
    ImageView img_send_comment;
    EditText edit_comment;
    RecyclerView recycler_comment_list;
    /**
     * Sized per fetch to the number of returned comments, so index i holds the fields of the i-th
     * JSON entry.
     */
    String[] arr_comment;
    String[] arr_fName;
    String[] arr_lName;
    String[] arr_profilePic;
    String[] arr_userName;

    String GET_ALL_COMMENT_URL = "";
    String st_input_param = "";
    String st_selected_img_id = "";
    String st_msg = "";
    String st_loginUserId = "";
    String st_selected_user_id = "";
    String tokenData = "";
    String SEND_COMMENT_URL = "";
    SharedPreferences pref;
    // One queue for every request of this screen, stopped in onDestroy.
    RequestQueue MyRequestQueue;
    /**
     * Runs the default back handling, then starts SingleImgViewActivity and passes this screen to
     * Fun.finishscreen, so back leads to the single image view.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent to_photo_Details_Page = new Intent(NewCommentPageActivity.this, SingleImgViewActivity.class);
        startActivity(to_photo_Details_Page);
        Fun.finishscreen(this);
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers before the activity goes away, so requests still waiting
        // in it are not processed for a destroyed screen.
        MyRequestQueue.stop();
        super.onDestroy();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_page);
        // The token and ids come from preferences written elsewhere, and a missing key falls back
        // to the default given in each getString call.
        pref = getSharedPreferences("NawaApp",
                Context.MODE_PRIVATE);
        // Replaces the standard action bar content with a custom layout, whose back button is
        // routed to onBackPressed.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar_layout);
        ImageButton imageButton_back = (ImageButton) getSupportActionBar().getCustomView().findViewById(R.id.action_bar_back);
        //Back Button Click
        imageButton_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tokenData = pref.getString("TokenData","");
        // The queue must exist before getCommentDetails runs at the end of onCreate and before any
        // send click, since both add requests to it.
        MyRequestQueue = Volley.newRequestQueue(this);
        st_loginUserId = pref.getString("st_userId","");
        st_selected_user_id = pref.getString("st_selected_user_id","");
        st_selected_img_id = pref.getString("st_selected_img_id","");
        recycler_comment_list = (RecyclerView)findViewById(R.id.recycler_comment_list);
        edit_comment =(EditText)findViewById(R.id.edit_comment);
        img_send_comment = (ImageView)findViewById(R.id.img_send_comment);
        img_send_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment_msg = edit_comment.getText().toString();
                // The URL is rebuilt on every click from the image id read once in onCreate.
                SEND_COMMENT_URL =Fun.BASE_URL + "User_v2/image_comment/"+st_selected_img_id;
                Log.d("SEND_COMMENT_URL",SEND_COMMENT_URL);
                // JSONObject.quote escapes the typed text and adds its surrounding quotes, so
                // input such as He said "hi" becomes "He said \"hi\"" and the body stays valid
                // JSON.
                st_input_param = "{\"comment\":"+JSONObject.quote(comment_msg)+","+"\"receive_userid\":\""+st_selected_user_id+"\",\"provide_userid\":\""+st_loginUserId+"\"}";
                Log.d("st_input_param",st_input_param);
                sendComment(SEND_COMMENT_URL,tokenData,st_input_param);
            }
        });
        itemList = new ArrayList<>();
        // The list is fetched once per screen instance. A successful send relaunches the activity
        // instead of appending the new comment locally.
        GET_ALL_COMMENT_URL=Fun.BASE_URL + "User_v2/all_comments/"+st_selected_img_id;
        Log.d("GET_ALL_COMMENT_URL",GET_ALL_COMMENT_URL);
        getCommentDetails(GET_ALL_COMMENT_URL,tokenData);
    }

    /**
     * Posts st_input_param as a UTF-8 JSON body with the token in the Authorization header. The
     * reply is expected to be a JSON array whose first object carries Status and msg. Status "1",
     * compared without regard to case, relaunches this activity so the new comment appears through
     * a fresh fetch. Any other Status shows msg in an alert, and a reply that cannot be parsed
     * opens ExceptionError. No dialog is shown for the send itself; the callbacks only dismiss the
     * existing one if it is still up.
     */
    private void sendComment(String SEND_COMMENT_URL, final String tokenData, final String st_input_param) {
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, SEND_COMMENT_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("send_Comment", response.toString());
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                if (response != null) {
                    try {
                        JSONArray array = new JSONArray(response);
                        JSONObject json_status = array.getJSONObject(0);
                        String st_Status = json_status.getString("Status");
                        Log.d("st_Status", st_Status);
                        if (st_Status.equalsIgnoreCase("1")) {
                            st_msg = json_status.getString("msg");
                            Intent intent_comment_page = new Intent(NewCommentPageActivity.this, NewCommentPageActivity.class);
                            startActivity(intent_comment_page);
                            Fun.finishscreen(NewCommentPageActivity.this);
                        }else {
                            st_msg = json_status.getString("msg");
                            Fun.alertPopup(NewCommentPageActivity.this,st_msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        Log.d("error", e.toString());
                        // The error screen is opened on top, but this screen is not finished.
                        Intent intent_error = new Intent(NewCommentPageActivity.this, ExceptionError.class);
                        startActivity(intent_error);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                // Network and HTTP failures are reported through Fun.showVolleyException once the
                // dialog is cleared.
                Fun.showVolleyException(volleyError, NewCommentPageActivity.this);
            }
        }) {
            @Override
            public byte[] getBody() {
                try {
                    // Sends exactly the prebuilt JSON string as UTF-8 bytes, and a null parameter
                    // yields no body.
                    return st_input_param == null ? null : st_input_param.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", st_input_param, "utf-8");
                    return null;
                }
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The stored token is sent unchanged as the Authorization value.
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
        MyStringRequest.setShouldCache(false);
        MyRequestQueue.add(MyStringRequest);
    }

   /**
    * Shows a non-cancellable, transparent progress dialog, then GETs all comments for the image. A
    * success reply is a JSON object with Status "1" and a msg array whose entries carry comment,
    * firstname, lastname and profile_pic. Any other Status leaves the list empty. A parse error or
    * a missing key opens ExceptionError; entries added before the failing one stay in itemList.
    */
   private void getCommentDetails(String GET_ALL_COMMENT_URL, final String tokenData) {
        pDialog = new TransparentProgressDialog(NewCommentPageActivity.this);
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        pDialog.show();

        StringRequest MyStringRequest = new StringRequest(Request.Method.GET, GET_ALL_COMMENT_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("getComment", response.toString());
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                if (response != null) {
                    try {
                        JSONObject json_status = new JSONObject(response);
                        String st_Status = json_status.getString("Status");
                        Log.d("st_Status", st_Status);
                        if (st_Status.equalsIgnoreCase("1")) {
                            JSONArray array_msg = json_status.getJSONArray("msg");
                            arr_comment = new String[array_msg.length()];
                            arr_fName= new String[array_msg.length()];
                            arr_lName = new String[array_msg.length()];
                            arr_profilePic = new String[array_msg.length()];
                            arr_userName = new String[array_msg.length()];
                            for (int i = 0; i < array_msg.length(); i++) {
                                JSONObject json_msg = array_msg.getJSONObject(i);
                                arr_comment[i] = json_msg.getString("comment");
                                // The display name joins first and last name with one space, so
                                // firstname x and lastname y give "x y".
                                arr_userName[i] = json_msg.getString("firstname")+" "+json_msg.getString("lastname");
                                arr_profilePic[i]=json_msg.getString("profile_pic");
                                itemList.add(new CommentDataModel(arr_comment[i],arr_userName[i],arr_profilePic[i]));
                                // Runs inside the loop, so a fresh adapter and layout manager are
                                // installed after each appended entry. With three entries it runs
                                // three times, and the last call shows all three. An empty msg
                                // array never reaches it, so the RecyclerView gets no adapter.
                                setCommentAdapter();
                            }
                        } else {
                            // The message is read but not displayed. A missing msg key still
                            // throws and lands in the catch below.
                            json_status.getString("msg");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        Log.d("errorbanner", e.toString());
                        Intent intent_error = new Intent(NewCommentPageActivity.this, ExceptionError.class);
                        startActivity(intent_error);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                Fun.showVolleyException(volleyError,NewCommentPageActivity.this);
            }
        }) {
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

        // Gives this fetch a 60000 ms initial timeout with Volley's default retry count and
        // backoff multiplier. The post keeps Volley's default policy.
        MyStringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is off, so each opening of the screen reads the current comments from the server
        // rather than a stored response.
        MyStringRequest.setShouldCache(false);
        MyRequestQueue.add(MyStringRequest);
    }

    /**
     * Binds the current itemList through a new GetCommentAdapter. A one-column GridLayoutManager
     * lays the rows out as a single vertical list.
     */
    private void setCommentAdapter() {
        adapter = new GetCommentAdapter(this, itemList);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(NewCommentPageActivity.this, 1);
        recycler_comment_list.setLayoutManager(mLayoutManager);
        recycler_comment_list.setItemAnimator(new DefaultItemAnimator());
        recycler_comment_list.setAdapter(adapter);
    }
}
