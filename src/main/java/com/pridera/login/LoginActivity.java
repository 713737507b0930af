/*
 * E-mail and password sign-in. The entered values are checked locally, then posted to
 * User_v2/login to verify them and to learn the account's mobile number. On success the e-mail,
 * password, mobile number, celebrity flag (st_celebrity) and is_login "true" are saved in
 * "NawaApp" and OtpActivity takes over;
 * it sends an OTP to st_mobile and, once that is confirmed, opens SplashPageActivity, which signs in
 * again with the saved e-mail and password and stores the rest of the session. A refused sign-in
 * shows the server's message and leaves the form filled so the user can try again.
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

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    EditText edit_login_email, edit_login_pwd;
    Button btn_sign_in;
    TransparentProgressDialog pDialog;
    SharedPreferences preferences;
    String st_email = "", st_pwd = "";

    View.OnClickListener btn_sign_inOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            st_email = edit_login_email.getText().toString().trim();
            st_pwd = edit_login_pwd.getText().toString().trim();

            // Same rules and messages as the registration and splash screens.
            if (st_email.equalsIgnoreCase("")) {
                Fun.alertError(LoginActivity.this, "Please enter Email id");
            } else if (st_pwd.length() < 6) {
                Fun.alertError(LoginActivity.this, "Password should be more than 6 character");
            } else {
                String input_data = "{\"username\":" + JSONObject.quote(st_email)
                        + ",\"password\":" + JSONObject.quote(st_pwd) + "}";
                String LOGIN_URL = Fun.BASE_URL + "User_v2/login";
                Log.d("login_api_url", LOGIN_URL);
                loginUser(LOGIN_URL, input_data);
            }
        }
    };

    /**
     * The choice screen finished itself when it opened this one, so going back reopens it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(LoginActivity.this, MainpageActivity.class));
        Fun.finishscreen(LoginActivity.this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        preferences = getSharedPreferences("NawaApp", Context.MODE_PRIVATE);

        edit_login_email = (EditText) findViewById(R.id.edit_login_email);
        edit_login_pwd = (EditText) findViewById(R.id.edit_login_pwd);
        btn_sign_in = (Button) findViewById(R.id.btn_sign_in);
        btn_sign_in.setOnClickListener(btn_sign_inOnClickListener);

        // Offer the last e-mail used on this device.
        edit_login_email.setText(preferences.getString("st_email", ""));
    }

    /**
     * Posts the credentials as JSON. The reply is a JSON array whose first object carries Status,
     * msg and, on success, phone_number among the account details.
     */
    private void loginUser(final String login_url, final String inputData) {
        pDialog = new TransparentProgressDialog(LoginActivity.this);
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.show();

        RequestQueue requestQueue = Volley.newRequestQueue(LoginActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, login_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (pDialog.isShowing())
                    pDialog.dismiss();

                try {
                    JSONArray jsonArray = new JSONArray(response);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    String status = jsonObject.getString("Status");

                    if (status.equalsIgnoreCase("1")) {
                        String st_mobile = jsonObject.getString("phone_number");
                        String st_celebrity = jsonObject.getString("is_celebrity");

                        // is_otp is dropped so that this sign-in is confirmed by OTP again.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("st_email", st_email);
                        editor.putString("st_pwd", st_pwd);
                        editor.putString("st_mobile", st_mobile);
                        editor.putString("st_celebrity", st_celebrity);
                        editor.putString("is_login", "true");
                        editor.remove("is_otp");
                        editor.commit();

                        Intent intent = new Intent(LoginActivity.this, OtpActivity.class);
                        startActivity(intent);
                        Fun.finishscreen(LoginActivity.this);
                    } else {
                        Fun.alertError(LoginActivity.this, jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    Log.d("login_error", e.toString());
                    Fun.errorException(LoginActivity.this);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("VOLLEY", error.toString());
                if (pDialog.isShowing())
                    pDialog.dismiss();
                Fun.showVolleyException(error, LoginActivity.this);
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            protected String getParamsEncoding() {
                return "utf-8";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }

            @Override
            public byte[] getBody() {
                try {
                    return inputData == null ? null : inputData.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", inputData, "utf-8");
                    return null;
                }
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }
}
