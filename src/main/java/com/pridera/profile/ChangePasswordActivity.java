/*
 * Lets a signed-in user change their password. The submit listener reads three fields, checks them
 * locally and builds a JSON body, which changePwd posts with Volley. The request carries the
 * stored user id in the query string and the stored token as the Authorization header. The reply
 * is a JSON array whose first object holds Status and msg: status 1 shows msg and, one second
 * later, opens the logout screen, while any other status shows msg in an error alert. Back
 * navigation, from the system key or the custom action bar button, starts the home page.
 */
package com.pridera.profile;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.pridera.R;
import com.pridera.commonFun.Fun;
import com.pridera.commonFun.TransparentProgressDialog;
import com.pridera.exceptionPages.ExceptionError;
import com.pridera.login.LogoutActivity;
import com.pridera.newNawa.HomePageActivity;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity
{
    SharedPreferences preferences;
    TransparentProgressDialog pDialog;
    /**
     * st_userId and tokenData are loaded once in onCreate; the other strings are overwritten on
     * every submit, so they only hold the values of the latest attempt.
     */
    String st_userId = "", st_old_pwd = "", st_input_data = "",st_msg="",tokenData="";
    String st_new_pwd="",st_confirm_pwd="",CHANGE_PWD_URL="";
    EditText enter_confirm_pwd,enter_old_pwd,enter_new_pwd;
    Button btn_submit_otp;
    RequestQueue requestQueue;

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // The home page is started after the default back handling, so leaving this screen by back
        // leads there rather than only to whatever was underneath.
        Intent gotohome = new Intent(ChangePasswordActivity.this, HomePageActivity.class);
        startActivity(gotohome);
        Fun.finishscreen(ChangePasswordActivity.this);
    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);

        getSupportActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar_layout);

        // The custom action bar's back button reuses onBackPressed, so it takes the same path to
        // the home page as the system back key.
        ImageButton imageButton = (ImageButton) getSupportActionBar().getCustomView().findViewById(R.id.action_bar_back);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Both reads default to an empty string when the key is missing. The request then still
        // goes out, with an empty userid in the URL and an empty Authorization header.
        preferences = getSharedPreferences("NawaApp", MODE_PRIVATE);

        //user id
        st_userId = preferences.getString("st_userId", "");
        tokenData = preferences.getString("TokenData", "");

        enter_confirm_pwd = (EditText)findViewById(R.id.enter_confirm_pwd);
        enter_old_pwd = (EditText)findViewById(R.id.enter_old_pwd);
        enter_new_pwd = (EditText)findViewById(R.id.enter_new_pwd);
        btn_submit_otp = (Button)findViewById(R.id.btn_submit_otp);
        btn_submit_otp.setOnClickListener(btn_submit_otpOnClickListener);
    }
    View.OnClickListener btn_submit_otpOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view)
        {
            // Values are trimmed before any check, so surrounding spaces never count toward the
            // length minimum or the match test; for example "  abcde " becomes "abcde", length 5,
            // and is rejected.
            st_confirm_pwd = enter_confirm_pwd.getText().toString().trim();
            st_new_pwd = enter_new_pwd.getText().toString().trim();
            st_old_pwd = enter_old_pwd.getText().toString().trim();

            // The URL is rebuilt on every click from BASE_URL and the user id read in onCreate.
            CHANGE_PWD_URL =  Fun.BASE_URL + "User_v2/change_password?userid=" +st_userId;
            Log.d("CHANGE_PWD_URL",CHANGE_PWD_URL);

            // Checks run in this order: confirm length, new length, then equality. The first that
            // fails shows its alert, and nothing is sent. For example, new "secret1" and confirm
            // "secret2" both pass the length tests at 7 characters and then fail at equals.
            if (st_confirm_pwd.length()>=6)
            {
                if (st_new_pwd.length()>=6)
                {
                    if (st_confirm_pwd.equals(st_new_pwd))
                    {
                        // JSONObject.quote escapes quotes and backslashes and wraps each value in
                        // double quotes, so a password such as ab"c still yields valid JSON.
                        st_input_data = "{\"old_password\":"+JSONObject.quote(st_old_pwd)+ ",\"new_password\":"+JSONObject.quote(st_new_pwd)+ ",\"confirm_password\":"+JSONObject.quote(st_confirm_pwd)+"}";
                        //call submit data
                        changePwd(CHANGE_PWD_URL,st_input_data);
                    }
                    else {
                        Fun.alertError(ChangePasswordActivity.this, "New password and confirm should be same!");
                    }
                }
                else {
                    Fun.alertError(ChangePasswordActivity.this, "Password should be more than 6 character!");
                }
            }
            else {
                Fun.alertError(ChangePasswordActivity.this, "Password should be more than 6 character!");
            }

        }
    };

    /**
     * One RequestQueue, made at the first submit, serves every submit. The non-cancelable progress dialog stays up
     * until the success or error listener dismisses it.
     */
    private void changePwd(String url, final String inputData) {

        // The dialog is kept in a field so that both the success and error listeners can dismiss
        // it when the reply arrives.
        pDialog = new TransparentProgressDialog(ChangePasswordActivity.this);
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.show();

        try {

            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(this);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response)
                {
                    // Dismissed before parsing, so the dialog also closes when parsing fails and
                    // the exception page opens.
                    if (pDialog.isShowing())
                        pDialog.dismiss();

                    Log.d("eventReport", response.toString());

                    try
                    {
                        // Expects a reply such as [{"Status":"1","msg":"..."}]. A non-array body,
                        // an empty array or a missing Status or msg key throws and lands in the
                        // catch below.
                        JSONArray jsonArray = new JSONArray(response);
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        String st_status = jsonObject.getString("Status");
                        // getString turns a numeric 1 into "1" as well, so the server may send the
                        // status as a number or a string.
                        if (st_status.equalsIgnoreCase("1"))
                        {
                            st_msg = jsonObject.getString("msg");
                            Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
                            vibrator.vibrate(100);
                            final Dialog dialog = new Dialog(ChangePasswordActivity.this);
                            dialog.setContentView(R.layout.custom_alert_dialog_design);
                            TextView dialogTextView = (TextView) dialog.findViewById(R.id.tv_dialog);
                            ImageView dialogImage = (ImageView) dialog.findViewById(R.id.image_view_dialog);
                            dialogTextView.setText(st_msg);
                            dialog.show();

                            // Counts down one second with one tick interval. onTick does nothing,
                            // and onFinish leaves for the logout screen, so the success dialog
                            // stays visible for about a second.
                            CountDownTimer countDownTimer = new CountDownTimer(1000, 1000) {
                                @Override
                                public void onTick(long arg0) {

                                }

                                @Override
                                public void onFinish() {
                                    Intent gotologout = new Intent(ChangePasswordActivity.this, LogoutActivity.class);
                                    startActivity(gotologout);
                                    Fun.finishscreen(ChangePasswordActivity.this);

                                }
                            }.start();

                        }
                        else
                        {
                            st_msg = jsonObject.getString("msg");
                            Fun.alertError(ChangePasswordActivity.this,st_msg);
                        }
                    }

                    catch (Exception e)
                    {
                        // Any parsing failure opens the exception page. This activity is not
                        // finished here, so it remains beneath that page.
                        Intent goto_excpetion = new Intent(ChangePasswordActivity.this, ExceptionError.class);
                        startActivity(goto_excpetion);
                    }
                }
            },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            Log.d("VOLLEY", error.toString());
                            if (pDialog.isShowing())
                                pDialog.dismiss();

                            // Network failures, timeouts and HTTP error codes all come here; the
                            // user-facing message is left to Fun.showVolleyException.
                            Fun.showVolleyException(error,ChangePasswordActivity.this);
                        }
                    })

            {

                @Override
                public byte[] getBody()
                {

                    try
                    {
                        // Volley sends these bytes as the POST body. The JSON string is encoded as
                        // UTF-8, the same charset named in getBodyContentType.
                        return inputData == null ? null : inputData.getBytes("utf-8");
                    }
                    catch (UnsupportedEncodingException uee)
                    {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", inputData, "utf-8");
                        return null;
                    }
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError
                {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    // The stored token is passed exactly as saved; no scheme prefix is added here.
                    headers.put("Authorization", tokenData);
                    return headers;
                }

                @Override
                public String getBodyContentType()
                {
                    return "application/json; charset=utf-8";
                }

                @Override
                protected String getParamsEncoding()
                {
                    // Because getBody is overridden, this encoding only affects Volley's default
                    // parameter encoding, which this request does not use.
                    return "utf-8";
                }

            };
            // The timeout is 60 000 ms. With no retries, Volley never resends the POST after a
            // timeout, so a change the server already applied is not sent again with the now-old
            // password.
            int socketTimeout = 60000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            stringRequest.setRetryPolicy(policy);
            // add returns at once; the listeners run later on the main thread when the reply or
            // error arrives.
            requestQueue.add(stringRequest);

        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d("error...", "Error");
        }
    }
}
