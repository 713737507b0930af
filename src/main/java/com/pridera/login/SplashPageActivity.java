/*
 * On each resume, the screen reads the email and password saved in shared preferences and posts
 * them as JSON to the login endpoint with Volley. On success it stores the returned profile and
 * limit values. Depending on the returned version number, it then either opens the version-check
 * screen or connects to SendBird chat and goes on to the home page. The fields st_email, st_pwd,
 * st_fName, st_lName and image_link carry data from onResume and the login response into the later
 * chat callbacks. The progress dialog shown in loginUser is closed by the error and
 * chat-connection callbacks.
 */
package com.pridera.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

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
import com.pridera.chat.main.ConnectionManager;
import com.pridera.chat.utils.PreferenceUtils;
import com.pridera.chat.utils.PushUtils;
import com.pridera.commonFun.Fun;
import com.pridera.commonFun.TransparentProgressDialog;
import com.pridera.commonFun.VersionCheckActivity;
import com.pridera.exceptionPages.ExceptionError;
import com.pridera.newNawa.HomePageActivity;
import com.sendbird.android.SendBird;
import com.sendbird.android.SendBirdException;
import com.sendbird.android.User;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import net.gotev.uploadservice.UploadService;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashPageActivity extends AppCompatActivity
{
    /**
     * Created anew on each loginUser call and closed by the failure and SendBird callbacks, so it
     * stays on screen while the request and the chat connection are in progress.
     */
    TransparentProgressDialog pDialog;
    SharedPreferences preferences;
    /**
     * Filled in by onResume and the login response, then read inside the SendBird callbacks, so
     * they must be set before gotoSplash runs.
     */
    String st_email ="", st_pwd="",st_fName = "", st_lName = "", st_type = "";
    String input_data ="", LOGIN_URL ="";
    String image_link="";
    String android_soft_version ="";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Only the layout is set here; the login runs in onResume, so it repeats each time the
        // activity returns to the foreground.
        setContentView(R.layout.activity_splash_page);

    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The response listener reuses this field, so it has to be assigned before loginUser is
        // called.
        preferences = getSharedPreferences("NawaApp", MODE_PRIVATE);

        try
        {
            // The four keys are cleared only when UploadService reports no running tasks. Any
            // exception is swallowed, which leaves the keys untouched; commit writes synchronously
            // before the credentials are read below.
            if (UploadService.getTaskList().isEmpty())
            {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("is_videoFileUpload", "");
                editor.putString("videoFileUpload", "");
                editor.putString("videoUploadId", "");
                editor.putString("toprated_data", "");
                editor.commit();
            }
        }catch (Exception e) {

        }

        // The empty-string defaults make a missing key look the same as a blank value, and either
        // case leads to the alert branches instead of a request.
        st_email = preferences.getString("st_email","");
        st_pwd = preferences.getString("st_pwd","");

        if (!st_email.equalsIgnoreCase(""))
        {
            if (!st_pwd.equalsIgnoreCase(""))
            {
                input_data = "{\"username\":"+JSONObject.quote(st_email)+",\"password\":"+JSONObject.quote(st_pwd)+"}";
                LOGIN_URL = Fun.BASE_URL + "User_v2/login";
                Log.d("register_api_url", LOGIN_URL);
                loginUser(LOGIN_URL, input_data);
            }
            else
            {
                Fun.alertPopup(SplashPageActivity.this, "Password should be more than 6 character");
            }
        }
        else
        {
            Fun.alertPopup(SplashPageActivity.this, "Please enter Email id");
        }
    }

    private void loginUser( final String reg_url, final String inputData)
    {
        pDialog = new TransparentProgressDialog(SplashPageActivity.this);
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        //  Show Progress Dialog
        pDialog.show();


        try
        {
            // A new request queue is built for every login call.
            RequestQueue requestQueue = Volley.newRequestQueue(SplashPageActivity.this);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, reg_url, new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    try {
                        // The reply must be a JSON array whose first element holds the result. A
                        // missing key, a non-array body or an empty array throws here and lands in
                        // the catch below, which closes the dialog.
                        JSONArray jsonArray = new JSONArray(response);
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        String status = jsonObject.getString("Status");
                        Log.d("image_link",image_link);

                        // Status is compared as text, so both "1" and a numeric 1 read through
                        // getString count as success.
                        if (status.equalsIgnoreCase("1"))
                        {
                            jsonObject.getString("msg");
                            String st_token = jsonObject.getString("Token");
                            String st_id    = jsonObject.getString("userid");
                            String st_mobile = jsonObject.getString("phone_number");
                            st_fName =jsonObject.getString("firstname");
                            st_lName=jsonObject.getString("lastname");
                            image_link =jsonObject.getString("image");
                            android_soft_version =jsonObject.getString("andriod_version");
                            // These three values are read as ints and stored as strings. A value
                            // that cannot be read as an int throws and goes to the generic error
                            // path.
                            String st_video_size = String.valueOf(jsonObject.getInt("video_size"));
                            String st_image_param = String.valueOf(jsonObject.getInt("image_param"));
                            String st_video_param = String.valueOf(jsonObject.getInt("video_param"));

                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("TokenData", st_token);
                            editor.putString("is_login","true");
                            editor.putString("st_userId",st_id);
                            editor.putString("st_mobile",st_mobile);
                            editor.putString("st_fName",st_fName);
                            editor.putString("st_lName",st_lName);
                            // The email and password are written back unchanged, so the next
                            // resume logs in again with the same credentials.
                            editor.putString("st_email",st_email);
                            editor.putString("st_pwd",st_pwd);
                            editor.putString("image_link",image_link);
                            editor.putString("video_size",st_video_size);
                            editor.putString("image_param",st_image_param);
                            editor.putString("video_param",st_video_param);
                            editor.commit();

                            // The returned version is compared with 10. For example, "11" gives 11
                            // > 10 and opens VersionCheckActivity, while "10" or lower continues
                            // to the chat login. A non-numeric value throws NumberFormatException,
                            // which is handled by the catch below.
                            if(Integer.parseInt(android_soft_version) > Integer.parseInt("10"))
                            {
                                Intent send = new Intent(SplashPageActivity.this, VersionCheckActivity.class);
                                startActivity(send);
                                Fun.finishscreen(SplashPageActivity.this);
                            }
                            else
                            {
                                gotoSplash();
                            }
                        }
                        else
                        {
                            // When Status is not "1", the server's msg text is shown to the user.
                            pDialog.dismiss();
                            String err = jsonObject.getString("msg");
                            Fun.alertError(SplashPageActivity.this, err);

                        }
                    } catch (Exception e) {
                        pDialog.dismiss();
                        Fun.errorException(SplashPageActivity.this);
                    }
                }
            },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            // Volley calls this after the retry policy is used up or on an HTTP
                            // error; isShowing guards the dismiss.
                            Log.d("VOLLEY", error.toString());
                            if (pDialog.isShowing())
                                pDialog.dismiss();
                            Fun.errorException(SplashPageActivity.this);
                        }
                    }
            ) {
                @Override
                public String getBodyContentType() {
                    // The JSON content type is declared both here for the body and in getHeaders.
                    return "application/json; charset=utf-8";
                }

                @Override
                protected String getParamsEncoding() {
                    return "utf-8";
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError
                {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Content-Type", "application/json; charset=utf-8");

                    return params;
                }

                @Override
                public byte[] getBody()
                {
                    try {
                        // The JSON string built in onResume is sent as UTF-8 bytes; a null input
                        // sends no body.
                        return inputData == null ? null : inputData.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", inputData, "utf-8");
                        return null;
                    }
                }

            };

            // Each attempt waits up to 60000 ms, with Volley's default retry count and backoff
            // multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("error...", "Error");
        }
    }


    private void gotoSplash()
    {
        // First and last names are joined with no separator, for example "Ann" + "Lee" gives
        // "AnnLee".
        connectToSendBird(st_email, st_fName+st_lName);
    }

    private void connectToSendBird(final String email, final String userNickname)
    {
        // The chat login is keyed by the email, while the combined name is stored locally once the
        // callback reports success.
        ConnectionManager.login(email, new SendBird.ConnectHandler() {
            @Override
            public void onConnected(User user, SendBirdException e) {
                // Callback received; hide the progress bar.
                if(e != null)
                {
                    // On a connection error, the chat state is marked disconnected and
                    // ExceptionError is opened, but this activity is not finished.
                    if(pDialog.isShowing()){
                        pDialog.dismiss();
                    }

                    // Error!
                    PreferenceUtils.setConnected(false);

                    Intent exceptionError = new Intent(SplashPageActivity.this, ExceptionError.class);
                    startActivity(exceptionError);

                    return;
                }
                if(pDialog.isShowing()){
                    pDialog.dismiss();
                }
                // The combined name is saved as both the user id and the nickname, together with
                // the image link from the login response.
                PreferenceUtils.setUserId(userNickname);
                PreferenceUtils.setNickname(userNickname);
                PreferenceUtils.setProfileUrl(image_link);
                PreferenceUtils.setConnected(true);

                // Both calls start asynchronous work and do not delay the move to the home page
                // below.
                updateCurrentUserInfo(userNickname);
                updateCurrentUserPushToken();

                // Proceed to the home page
                Intent intent = new Intent(SplashPageActivity.this, HomePageActivity.class);
                startActivity(intent);
                Fun.finishscreen(SplashPageActivity.this);
            }
        });
    }
    private void updateCurrentUserPushToken() {
        // A null handler is passed, so the outcome of the token registration is not observed here.
        PushUtils.registerPushTokenForCurrentUser(SplashPageActivity.this, null);
    }
    private void updateCurrentUserInfo(final String userNickname) {
        // The server-side nickname and profile image are updated; only on success are the same
        // values written again to the local preferences. On an error the callback returns early,
        // leaving the values already set in the connect callback.
        SendBird.updateCurrentUserInfo(userNickname, image_link, new SendBird.UserInfoUpdateHandler() {
            @Override
            public void onUpdated(SendBirdException e) {
                // Error ?
                if (e != null) {
                    return;
                }

                PreferenceUtils.setNickname(userNickname);
                PreferenceUtils.setProfileUrl(image_link);
            }
        });
    }

}
