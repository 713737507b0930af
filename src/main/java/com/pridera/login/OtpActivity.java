/*
 * Verifies the stored phone number by fetching a one-time code from the server and comparing the
 * user's entry against it on the device. onCreate builds the request URL from the "st_mobile"
 * preference and calls getOTP at once, and the resend button repeats the same request. A
 * successful response stores the code in st_OTP, which the submit listener later reads. On a match
 * the "is_otp" flag is set to "true", which MainpageActivity checks to skip this screen on later
 * launches.
 */
package com.pridera.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OtpActivity extends AppCompatActivity {
    Button btn_resend, btn_submit_otp;
    EditText enter_otp;
    String st_entered_otp = "";

    /**
     * GET_OTP_URL is built once in onCreate and reused by resend. st_OTP stays empty until a
     * response with status "1" arrives, so before that any non-empty entry is rejected as invalid.
     */
    String GET_OTP_URL = "", st_user_mobile = "", st_OTP = "";

    TransparentProgressDialog pDialog;

    SharedPreferences preferences;

    ImageView img_close;

    View.OnClickListener btn_resendOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getOTP(GET_OTP_URL);
        }
    };

    View.OnClickListener btn_submit_otpOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            st_entered_otp = enter_otp.getText().toString().trim();
            // Blank input, after trimming, is ignored with no message. The comparison ignores
            // case, so letters in the entry need not match the case of the server's code.
            if (!st_entered_otp.equalsIgnoreCase("")) {
                if (st_entered_otp.equalsIgnoreCase(st_OTP)) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("is_otp", "true");
                    editor.commit();

                    Intent intent = new Intent(OtpActivity.this, SplashPageActivity.class);
                    startActivity(intent);
                    Fun.finishscreen(OtpActivity.this);
                } else {
                    Fun.alertPopup(OtpActivity.this, "Invalid OTP!!!");
                }
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        preferences = getSharedPreferences("NawaApp", Context.MODE_PRIVATE);

        enter_otp = (EditText) findViewById(R.id.edit_OTP);

        btn_resend = (Button) findViewById(R.id.btn_resend);
        btn_resend.setOnClickListener(btn_resendOnClickListener);

        btn_submit_otp = (Button) findViewById(R.id.btn_submit_otp);
        img_close = (ImageView) findViewById(R.id.img_close);
        img_close.setVisibility(View.GONE);
        btn_submit_otp.setOnClickListener(btn_submit_otpOnClickListener);

        st_user_mobile = preferences.getString("st_mobile", "");

        // The mobile number goes into the query string exactly as stored. If the preference is
        // missing, the URL ends in "mobile=" with no value.
        GET_OTP_URL = Fun.BASE_URL + "api_get_otp.php?mobile=" + st_user_mobile;

        Log.d("GET_OTP_URL", GET_OTP_URL);

        getOTP(GET_OTP_URL);
    }

    /**
     * Shows a non-cancelable progress dialog, then posts to url on a newly created Volley queue,
     * so each call builds its own queue and dialog. Both the success and error callbacks dismiss
     * the dialog first, so it closes whichever callback runs.
     */
    private void getOTP(String url) {
        pDialog = new TransparentProgressDialog(OtpActivity.this);
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.show();

        try {

            RequestQueue MyRequestQueue = Volley.newRequestQueue(OtpActivity.this);
            StringRequest MyStringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    if (pDialog.isShowing())
                        pDialog.dismiss();

                    try {
                        JSONObject jsonRootObject = new JSONObject(response.toString());

                        String st_status = jsonRootObject.getString("status");

                        // The "info" array and its first element are read before status is
                        // checked. A body without "info", or with an empty array, therefore lands
                        // in the catch block and shows the generic error even when status is not
                        // "1".
                        JSONArray jsonArray = jsonRootObject.getJSONArray("info");
                        JSONObject jsonObject = jsonArray.getJSONObject(0);

                        if (st_status.equalsIgnoreCase("1")) {
                            // Expected shape is {"status":"1","info":[{"otp":...}]}; only the
                            // first element's "otp" is kept.
                            st_OTP = jsonObject.getString("otp");

                            Toast.makeText(OtpActivity.this, "OTP has been sent to your registered mobile number", Toast.LENGTH_LONG).show();
                        } else {
                            Fun.alertPopup(OtpActivity.this, "Something went wrong");
                        }

                    } catch (Exception e) {
                        Fun.errorException(OtpActivity.this);
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("VOLLEY", error.toString());

                    if (pDialog.isShowing())
                        pDialog.dismiss();

                    Fun.errorException(OtpActivity.this);
                }
            }) {
                // These overrides set only the content type and encoding; the mobile number
                // reaches the server through the URL query string.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");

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

            // Each attempt may wait up to 60000 ms (60 s); the retry count and backoff multiplier
            // are Volley's defaults.
            MyStringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    60000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            //Add the request to the RequestQueue.
            MyRequestQueue.add(MyStringRequest);

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("error...", "Error");
        }
    }
}
