/*
 * Loads the signed-in user's profile from the server into an editable form, lets the user change
 * it and post it back, and uploads a new profile picture picked from the gallery. Startup runs a
 * chain of Volley requests where each response starts the next: user details, then the expertise
 * categories for the user's type, then countries, and each country the spinner reports selected
 * loads its states. Submitting asks for a server-sent OTP first when the mobile number differs
 * from the loaded one, then builds a JSON string by hand and posts it with the stored token.
 * Nearly all state lives in shared fields, including one progress dialog that each request
 * replaces and each callback dismisses, so the order of these calls matters.
 */
package com.pridera.profile;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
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
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.pridera.R;
import com.pridera.commonFun.Fun;
import com.pridera.commonFun.TransparentProgressDialog;
import com.pridera.exceptionPages.ExceptionError;
import com.pridera.newNawa.HomePageActivity;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The loaded profile is kept in st_ fields and the edited values in st_updated_ fields; the submit
 * paths compare and combine the two.
 */
public class ProfilePageActivity extends AppCompatActivity {
    SharedPreferences preferences;
    Button update_submit,upload_profile,bt_dob_profile,btn_resend,btn_submit_otp,edit_profile;
    EditText update_achivmnts,update_awards,update_fn,update_ln,update_email,update_price,update_mobile,enter_otp,update_about_me;
    Spinner update_expert_in,update_state,update_country;
    /**
     * Sent unchanged as the Authorization header of the profile read, profile update and picture
     * link requests; it is "" when nothing is stored.
     */
    String tokenData="",st_category_description="";
    private ProgressBar progressBar;
    private TextView txtPercentage;
    /**
     * st_phone holds the phone number from the last profile load; the submit handler compares the
     * edited mobile against it to decide whether an OTP is needed.
     */
    String GET_USER_PROFILE_URL="",st_price="",st_email ="",st_img_link = "",st_fName = "",st_lName = "",st_phone = "",st_state= "",st_country = "",st_awards = "" ;
    String  st_achievments = "",st_category_name = "",GET_COUNTRY_URL = "",GET_STATE_URL = "",st_selected_country = "";
    /**
     * Both arrays are filled in the same loop, so one index names and identifies one category; the
     * spinner shows names and its listener maps the position back to an id.
     */
    String[] arr_cat_name, arr_cat_id;
    String[] arr_state = new String[]{};
    String[] arr_country= new String[]{};
    ArrayAdapter<String> country_adapter;
    ArrayAdapter<String> state_adapter;
    String GET_CATEGORY_LIST_URL = "";
    String st_selected_state = "";
    String st_userId = "";
    String UPDATE_PROFILE_URL = "",IMAGE_UPLOAD_URL = "";
    String st_updated_fn = "",input_data = "",st_updated_ln = "",st_category_id = "",st_updated_email = "",st_updated_mobile="";
    String st_user_id="",st_updated_award = "";
    String st_input_data = "",st_updated_price = "",st_selected_dob = "",st_updated_expert_in = "",st_updated_about_me = "";
    String  st_about_me = "", st_updated_achivements = "",st_reg_dob = "",st_reg_user = "";
    /**
     * st_OTP holds the code from the last successful OTP request and is "" before that; the OTP
     * submit handler rejects an empty typed code first, so an empty st_OTP can never be matched.
     */
    String st_entered_otp = "",GET_OTP_URL = "",is_varified = "false",st_OTP = "";
    /**
     * sort is built only on the OTP path, so a non-null sort tells the update-failure handler that
     * otpDialog has been shown.
     */
    AlertDialog.Builder sort;
    AlertDialog otpDialog;
    /**
     * While true, every successful category load also reloads the country list.
     */
    Boolean is_onLoad = true;
    /**
     * Turns true when Edit is tapped; while false, the spinner setters disable their spinner and
     * reapply the selection that matches the loaded profile.
     */
    Boolean is_fromEdit = false;
    DatePickerDialog dpd;
    private static final int DATE_DIALOG_ID_TO = 0;
    /**
     * One progress dialog reference for all requests: each request start replaces it, and
     * callbacks dismiss whichever instance the field holds at that moment.
     */
    TransparentProgressDialog pDialog;
    /**
     * Date picker state, passed to the DatePickerDialog when it is built and overwritten by each
     * picked date; monthOfYear is zero-based, as DatePicker reports it.
     */
    int year = 1 ;
    int monthOfYear = 2;
    int dayOfMonth = 5;
    String  cmonth = "";
    String st_selected_dob_profile = "",st_dob = "",st_mobile = "";
    Calendar cal;
    String st_user_type = "";
    ArrayAdapter<String> cat_adapter;
    /**
     * Spinner positions matched against the loaded profile; each keeps its previous value (0 at
     * first) when no name matches.
     */
    int count = 0,selected_cat,selected_country,selected_state;

    @Override
    public void onBackPressed() {
        // The default onBackPressed finishes this activity; HomePageActivity is then started
        // explicitly, so Back leads to the home page instead of to whichever screen opened the
        // profile.
        super.onBackPressed();
        Intent newIntent   = new Intent(ProfilePageActivity.this,HomePageActivity.class);startActivity(newIntent);   Fun.finishscreen(ProfilePageActivity.this);
    }

    //Onclick when happens when update profile picture
    View.OnClickListener upload_profileOnClickListener  = new View.OnClickListener() {
        // The picture button and the picture itself open the same chooser.
        public void onClick(View _view) {
            callMethodImageCapture();
        }
    };
    View.OnClickListener img_profile_picOnClickListener  = new View.OnClickListener() {
        public void onClick(View _view) {
            callMethodImageCapture();
        }
    };
    //Onclick when happens when DOB button is called
    View.OnClickListener bt_dob_ptofileListener  = new View.OnClickListener() {
        public void onClick(View _view) {
            // showDialog calls onCreateDialog for this id only the first time and reuses that
            // dialog afterwards, so the picker's max date is fixed when it is first built.
            showDialog(DATE_DIALOG_ID_TO);
        }
    };
    //Methods to open datepicker
    private DatePickerDialog.OnDateSetListener pDateto_1SetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int _year, int _monthOfYear, int _dayOfMonth) {
            // Copies the picked date into the fields and writes it onto the DOB button; submit
            // later reads the date back from the button text, not from these fields.
            year = _year;monthOfYear = _monthOfYear;dayOfMonth = _dayOfMonth;
            updateDisplayto();
        }
    };
    //Onclick where happens after profile details entry button is called
    View.OnClickListener update_submitOnClickListener  = new View.OnClickListener() {
        public void onClick(View _view) {
            // Every form value is read on each tap, so the direct path and the OTP path below both
            // work from the same st_updated_ snapshot.
            st_updated_fn = update_fn.getText().toString().trim();
            st_updated_ln = update_ln.getText().toString().trim();
            st_updated_email = update_email.getText().toString().trim();
            st_updated_award = update_awards.getText().toString().trim();
            st_updated_mobile = update_mobile.getText().toString().trim();
            st_updated_achivements = update_achivmnts.getText().toString().trim();
            st_updated_about_me = update_about_me.getText().toString().trim();
            st_updated_price = update_price.getText().toString().trim();
            st_selected_dob = bt_dob_profile.getText().toString().trim();
            // A changed mobile number (compared ignoring case) diverts to OTP verification; in
            // that case the update runs only from the OTP dialog's submit button.
            if (!st_updated_mobile.equalsIgnoreCase(st_phone)) {
                sort = new AlertDialog.Builder(ProfilePageActivity.this);
                LayoutInflater inflater = ProfilePageActivity.this.getLayoutInflater();
                // The OTP layout is inflated again on every tap, so enter_otp and the two buttons
                // refer to the dialog shown last.
                View verifyOTP = inflater.inflate(R.layout.activity_otp, null);
                sort.setView(verifyOTP);
                enter_otp = (EditText)verifyOTP.findViewById(R.id.edit_OTP);
                btn_resend = (Button)verifyOTP.findViewById(R.id.btn_resend);
                btn_resend.setOnClickListener(btn_resendOnClickListener);
                btn_submit_otp = (Button)verifyOTP.findViewById(R.id.btn_submit_otp);
                btn_submit_otp.setOnClickListener(btn_submit_otpOnClickListener);
                // The mobile number travels in the query string; getOTP posts without a body.
                GET_OTP_URL = Fun.BASE_URL + "api_get_otp.php?mobile="+st_updated_mobile;
                Log.d("GET_OTP_URL",GET_OTP_URL);
                getOTP(GET_OTP_URL);
                // Back and outside taps cannot close it; in this class it is dismissed explicitly
                // only in the failure branch of updateUserProfile.
                sort.setCancelable(false);
                otpDialog = sort.show();
            }
            else{
                // The button shows "Select DOB" when no date is set; the server receives "-"
                // instead.
                if (st_selected_dob.equalsIgnoreCase("Select DOB")) {
                    st_selected_dob = "-";
                }
                // Checks run in the order first name, last name, expertise, so only the first
                // missing value is reported.
                if(!st_updated_fn.equalsIgnoreCase("")) {
                    if (!st_updated_ln.equalsIgnoreCase("")) {
                        // st_updated_expert_in comes from the expertise spinner listener, not from
                        // a view here; it stays "" until the category list loads and the spinner
                        // reports a selection.
                        if(!st_updated_expert_in.equalsIgnoreCase("")) {
                            // Setting imgfilename to "-" makes image_link "-" in this body; the
                            // picture is linked separately through updateProfilePic.
                            imgfilename = "-";
                            // Text typed into the edit fields passes through jsonEscape, so a
                            // quote or backslash typed there stays inside its JSON string; status
                            // is sent as "-".
                            input_data = "{\"firstname\":\""+jsonEscape(st_updated_fn)+"\",\"email\":\""+jsonEscape(st_updated_email)+"\",\"lastname\":\""+jsonEscape(st_updated_ln)+"\",\"phone\":\""+jsonEscape(st_updated_mobile)+"\",\"type\":\""+st_reg_user+"\",\"dob\":\""+st_selected_dob+"\",\"description\":\""+jsonEscape(st_updated_about_me)+"\",\"status\":\""+"-"+"\",\"state\":\""+st_selected_state+"\",\"country\":\""+st_selected_country+"\",\"award\":\""+jsonEscape(st_updated_award)+"\",\"achievements\":\""+jsonEscape(st_updated_achivements)+"\",\"category_name\":\""+st_updated_expert_in+"\",\"category_description\":\""+st_category_name+"\",\"price\":\""+jsonEscape(st_updated_price)+"\",\"image_link\":\""+imgfilename+"\"}";
                            Log.d("input_data",input_data);
                            // Uses the user id returned by the profile load (st_user_id), not the
                            // one from preferences (st_userId).
                            UPDATE_PROFILE_URL = Fun.BASE_URL + "User_v2/update/"+st_user_id;
                            Log.d("UPDATE_PROFILE_URL",UPDATE_PROFILE_URL);
                            updateUserProfile(UPDATE_PROFILE_URL,input_data);
                        }
                        else{
                            Fun.alertError(ProfilePageActivity.this,"Please enter your expertise category");
                            }
                    }
                    else{
                        Fun.alertError(ProfilePageActivity.this,"Please enter last name");
                        }
                }
                else{
                    Fun.alertError(ProfilePageActivity.this,"Please enter First name");
                }
            }
        }
    };
    //Onclick when happens when otp resent button is called
    View.OnClickListener btn_resendOnClickListener  = new View.OnClickListener() {
        public void onClick(View _view) {
            // Resends to the URL built for the number that opened this dialog.
            getOTP(GET_OTP_URL);
        }
    };
    //Onclick when happens when otp entered button is called
    View.OnClickListener btn_submit_otpOnClickListener  = new View.OnClickListener() {
        public void onClick(View _view) {
            // Works from the values captured when Submit opened this dialog; form edits made after
            // that are not included.
            st_entered_otp = enter_otp.getText().toString().trim();
            if(!st_entered_otp.equalsIgnoreCase("")){
                // The typed code must equal the last code the server returned, ignoring case;
                // after a resend only the newest code matches.
                if(st_entered_otp.equalsIgnoreCase(st_OTP)){
                    if (st_selected_dob.equalsIgnoreCase("Select DOB")) {
                        st_selected_dob = "-";
                        }
                        if(!st_updated_fn.equalsIgnoreCase("")) {
                            if (!st_updated_ln.equalsIgnoreCase("")) {
                                if(!st_updated_expert_in.equalsIgnoreCase("")) {
                                    // From here the validation and request body match the direct
                                    // branch of the submit handler.
                                    imgfilename = "-";
                                    input_data = "{\"firstname\":\""+jsonEscape(st_updated_fn)+"\",\"email\":\""+jsonEscape(st_updated_email)+"\",\"lastname\":\""+jsonEscape(st_updated_ln)+"\",\"phone\":\""+jsonEscape(st_updated_mobile)+"\",\"type\":\""+st_reg_user+"\",\"dob\":\""+st_selected_dob+"\",\"description\":\""+jsonEscape(st_updated_about_me)+"\",\"status\":\""+"-"+"\",\"state\":\""+st_selected_state+"\",\"country\":\""+st_selected_country+"\",\"award\":\""+jsonEscape(st_updated_award)+"\",\"achievements\":\""+jsonEscape(st_updated_achivements)+"\",\"category_name\":\""+st_updated_expert_in+"\",\"category_description\":\""+st_category_name+"\",\"price\":\""+jsonEscape(st_updated_price)+"\",\"image_link\":\""+imgfilename+"\"}";
                                    Log.d("input_data",input_data);
                                    UPDATE_PROFILE_URL = Fun.BASE_URL + "User_v2/update/"+st_user_id;
                                    Log.d("UPDATE_PROFILE_URL",UPDATE_PROFILE_URL);
                                    updateUserProfile(UPDATE_PROFILE_URL,input_data);
                                }
                                else{
                                    Fun.alertError(ProfilePageActivity.this,"Please enter your expertise category");
                                }
                            }
                            else{
                                Fun.alertError(ProfilePageActivity.this,"Please enter last name");
                            }
                    }
                    else{
                        Fun.alertError(ProfilePageActivity.this,"Please enter First name");
                    }
                }
                else{
                    Fun.alertError(ProfilePageActivity.this,"Invalid OTP!!!");
                }
            }
            else{
                Fun.alertError(ProfilePageActivity.this,"Enter OTP first!!!");
            }
        }
    };
    //Onclick when edit profile button is called
    View.OnClickListener edit_profileOnClickListener  = new View.OnClickListener() {
        public void onClick(View _view) {
            // Setting is_fromEdit first matters: later spinner reloads, such as states after a
            // country change, keep the spinner enabled and leave the user's selection alone.
            is_fromEdit = true;
            update_achivmnts.setEnabled(true);
            update_awards.setEnabled(true);
            update_country.setEnabled(true);
            update_expert_in.setEnabled(true);
            update_fn.setEnabled(true);
            update_ln.setEnabled(true);
            update_mobile.setEnabled(true);
            update_price.setEnabled(true);
            update_state.setEnabled(true);
            update_submit.setVisibility(View.VISIBLE);
            bt_dob_profile.setEnabled(true);
            update_about_me.setEnabled(true);
            // Edit hides itself and shows Submit in its place.
            edit_profile.setVisibility(View.GONE);
        }
    };
    private final int PICK_IMAGE = 12345;
    private final int TAKE_PICTURE = 6352;
    public static final int MEDIA_TYPE_IMAGE = 1;
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    private Uri fileUri; // file url to store image/video
    Bitmap bitmap;
    long totalSize = 0;
    ImageView img_profile_pic;
    String imgfilename = "";
    Boolean imgupload = false;
    String filePath;


    @Override
    protected void onCreate(@Nullable Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);
        setContentView(R.layout.activity_profile_update);
        // Swaps the standard action bar for a custom layout whose back button goes through
        // onBackPressed, so both back paths reach the home page.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar_layout);
        ImageButton back_btn = (ImageButton) getSupportActionBar().getCustomView().findViewById(R.id.action_bar_back);
        back_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
        // Reads the token, user id, mobile number and user type saved under these keys; a missing
        // key gives "", which makes the profile URL end in "id=".
        preferences= this.getSharedPreferences("NawaApp", Context.MODE_PRIVATE);
        tokenData = preferences.getString("TokenData","");
        st_userId = preferences.getString("st_userId","");
        st_mobile = preferences.getString("st_mobile","");
        st_user_type = preferences.getString("st_reg_user_type","");

        update_achivmnts = (EditText)findViewById(R.id.update_achivmnts);
        update_awards = (EditText)findViewById(R.id.update_awards);
        update_fn = (EditText)findViewById(R.id.update_fn);
        update_ln = (EditText)findViewById(R.id.update_ln);
        update_email = (EditText)findViewById(R.id.update_email);
        update_expert_in  = (Spinner)findViewById(R.id.update_expert_in);
        update_state = (Spinner)findViewById(R.id.update_state);
        update_country = (Spinner)findViewById(R.id.update_country);
        update_price = (EditText)findViewById(R.id.update_price);
        update_mobile = (EditText)findViewById(R.id.update_mobile);
        update_about_me = (EditText)findViewById(R.id.update_about_me);
        upload_profile = (Button)findViewById(R.id.upload_profile);upload_profile.setOnClickListener(upload_profileOnClickListener);
        img_profile_pic = (ImageView)findViewById(R.id.img_profile_pic);img_profile_pic.setOnClickListener(img_profile_picOnClickListener);
        bt_dob_profile = (Button)findViewById(R.id.bt_dob_profile);bt_dob_profile.setOnClickListener(bt_dob_ptofileListener);
        update_submit = (Button)findViewById(R.id.update_submit);update_submit.setOnClickListener(update_submitOnClickListener);

        edit_profile = (Button)findViewById(R.id.edit_profile);edit_profile.setOnClickListener(edit_profileOnClickListener);

        GET_USER_PROFILE_URL = Fun.BASE_URL + "User_v2/get_user?id="+st_userId;
        Log.d("GET_USER_PROFILE_URL",GET_USER_PROFILE_URL);
        GET_COUNTRY_URL = Fun.BASE_URL + "User_v2/country";
        // Holds only the base URL until a country is selected.
        GET_STATE_URL = Fun.BASE_URL;
        // User type "3" sees only the about-me field among these four; any other type sees awards,
        // achievements and price. Hidden fields keep their loaded values, and submit still sends
        // them.
        if(st_user_type.equalsIgnoreCase("3")){
            update_awards.setVisibility(View.GONE);
            update_achivmnts.setVisibility(View.GONE);
            update_about_me.setVisibility(View.VISIBLE);
            update_price.setVisibility(View.GONE);
        }
        else{
            update_awards.setVisibility(View.VISIBLE);
            update_achivmnts.setVisibility(View.VISIBLE);
            update_price.setVisibility(View.VISIBLE);
            update_about_me.setVisibility(View.GONE);
        }

        // Every country the spinner reports selected, including the one set in code after the
        // country list loads, sends a state request for that country name, which refills the state
        // spinner.
        update_country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // On selecting a spinner item
                st_selected_country = arr_country[position].toString();
                GET_STATE_URL = Fun.BASE_URL + "User_v2/get_state/"+st_selected_country;
                getStateFromAPI(GET_STATE_URL);
            }
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Records the state name at the chosen position; it is sent as is in the update body.
        update_state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // On selecting a spinner item
                st_selected_state = arr_state[position].toString();
            }
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Stores the category id, not its name, taken from the same position in arr_cat_id.
        update_expert_in.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // On selecting a spinner item
                st_updated_expert_in = arr_cat_id[position].toString();
            }
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Starts the load chain; the form stays empty until the user details response arrives.
        getUserDetails(GET_USER_PROFILE_URL,tokenData);
        Log.d("st_user_type",st_user_type);
    }

    /********************************************************************************** To get OTP value ****************************************************************************************/

    private void getOTP(String _url) {
        // Requests an OTP for the number in _url and stores the returned code in st_OTP. The reply
        // must be an object with "status" (lowercase here, unlike the other endpoints) and an
        // "info" array whose first object carries "otp". The array and its first element are read
        // before the status check, so a reply without them opens ExceptionError even when the
        // status is not "1".
        pDialog = new TransparentProgressDialog(ProfilePageActivity.this);
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        pDialog.show();
        try {
            // Each call creates its own RequestQueue, as every request method in this activity
            // does.
            RequestQueue queue = Volley.newRequestQueue(ProfilePageActivity.this);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, _url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if(pDialog.isShowing())
                                pDialog.dismiss();
                            Log.d("eventReportOTP",response.toString());
                            try {
                                JSONObject jsonObj = new JSONObject(response);
                                String st_Status = jsonObj.getString("status");
                                JSONArray jsonArray = jsonObj.getJSONArray("info");
                                JSONObject obj = jsonArray.getJSONObject(0);
                                if (st_Status.equalsIgnoreCase("1")) {
                                    st_OTP = obj.getString("otp");
                                    // The toast appears after each successful request, resends
                                    // included.
                                    Toast.makeText(ProfilePageActivity.this,"OTP has been sent to your registered mobile number",Toast.LENGTH_LONG).show();
                                }
                                else {
                                    Fun.alertError(ProfilePageActivity.this,"Something went wrong!");
                                }
                            }
                            catch(Exception e){
                                // A parsing failure, such as invalid JSON or a missing key, leaves
                                // the OTP dialog open and opens ExceptionError on top.
                                Intent newIntent  = new Intent(ProfilePageActivity.this, com.pridera.exceptionPages.ExceptionError.class);startActivity(newIntent);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("VOLLEY", error.toString());
                            // hide the progress dialog
                            if(pDialog.isShowing())
                                pDialog.dismiss();
                            Fun.showVolleyException(error,ProfilePageActivity.this);
                        }
                    }
            ) {
                // Only a content type header is sent; this request carries no Authorization token.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String,String> params = new HashMap<String, String>();
                    params.put("Content-Type","application/json; charset=utf-8");
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

                @Override
                protected String getParamsEncoding()
                {
                    return "utf-8";
                }
            };
            // DefaultRetryPolicy grows the timeout after each failed try by timeout times
            // multiplier: the first try waits 60000 ms, and the one retry waits 60000 + 60000 × 1
            // = 120000 ms before the error listener runs.
            int DEFAULT_TIMEOUT_MS= 60000;
            int DEFAULT_MAX_RETRIES=1;
            float DEFAULT_BACKOFF_MULT=1f;
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT));
            queue.add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("error...","Error");
        }
    }

    // Escapes a value for use inside a JSON string literal
    private String jsonEscape(String value) {
        // JSONObject.quote returns the value wrapped in double quotes with JSON escapes applied;
        // dropping the first and last character leaves only the escaped content. Example: a"b\c
        // quotes to "a\"b\\c" and comes back as a\"b\\c.
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    /********************************************************************************** To put values into update_profile data ****************************************************************************************/
    private void updateUserProfile(String _url,final String _param_data){
        // Posts the hand-built JSON in _param_data as the raw body with the stored token. The
        // reply must hold "Status" and "msg"; status "1" vibrates, shows msg in a custom dialog
        // for one second and then starts a new ProfilePageActivity, which loads the saved profile
        // from the server again. Any other status shows msg as an error.
        pDialog = new TransparentProgressDialog(ProfilePageActivity.this);
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        pDialog.show();
        try {
            RequestQueue queue = Volley.newRequestQueue(ProfilePageActivity.this);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, _url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if(pDialog.isShowing())
                                pDialog.dismiss();
                            Log.d("UpdateP",response.toString());
                            try {
                                JSONObject jsonObj = new JSONObject(response);
                                String st_Status = jsonObj.getString("Status");
                                String st_msg = jsonObj.getString("msg");
                                if (st_Status.equalsIgnoreCase("1")) {
                                    // A 100 ms vibration marks a successful save.
                                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                    v.vibrate(100);
                                    final Dialog dialog = new Dialog(ProfilePageActivity.this);
                                    dialog.setContentView(R.layout.custom_alert_dialog_design);
                                    TextView text = (TextView) dialog.findViewById(R.id.tv_dialog);
                                    ImageView image = (ImageView) dialog.findViewById(R.id.image_view_dialog);
                                    text.setText(st_msg);
                                    dialog.show();
                                    // A 1000 ms timer with a 1000 ms interval serves as a one-shot
                                    // delay: onTick does nothing, and onFinish closes the dialog
                                    // and restarts the screen.
                                    new CountDownTimer(1000, 1000) {
                                        public void onFinish() {
                                            dialog.dismiss();
                                            Intent newIntent  = new Intent(ProfilePageActivity.this,ProfilePageActivity.class);startActivity(newIntent); Fun.finishscreen(ProfilePageActivity.this);
                                        }
                                        public void onTick(long millisUntilFinished) {
                                        }
                                    }.start();
                                } else {
                                    // sort is non-null only once the OTP path has run, so this
                                    // closes the OTP dialog before the error shows; on the direct
                                    // path sort is null and nothing is dismissed.
                                    if (sort != null) {
                                        otpDialog.dismiss();
                                    }
                                    Fun.alertError(ProfilePageActivity.this,st_msg);
                                }
                            }
                                catch(Exception e){
                            // A reply that is not JSON or lacks Status or msg opens
                            // ExceptionError; the progress dialog was already dismissed above.
                            Intent newIntent  = new Intent(ProfilePageActivity.this, com.pridera.exceptionPages.ExceptionError.class);startActivity(newIntent);
                        }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("VOLLEY", error.toString());
                            // hide the progress dialog
                            if(pDialog.isShowing())
                                pDialog.dismiss();
                            Fun.showVolleyException(error,ProfilePageActivity.this);
                        }
                    }
            ) {
                @Override
                public byte[] getBody() {
                    try {
                        // Overriding getBody sends the string as is in UTF-8 instead of Volley's
                        // form-encoded params; a null string sends no body.
                        return _param_data == null ? null : _param_data.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", _param_data, "utf-8");
                        return null;
                    }
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String,String> params = new HashMap<String, String>();
                    params.put("Authorization", tokenData);
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

                @Override
                protected String getParamsEncoding()
                {
                    return "utf-8";
                }
            };
            int DEFAULT_TIMEOUT_MS= 60000;
            int DEFAULT_MAX_RETRIES=1;
            float DEFAULT_BACKOFF_MULT=1f;
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT));
            queue.add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("error...","Error");
        }
    }
    /**************************************************************************** Expertise list *****************************************************************************************/
    private void getCategoryList() {
        // Loads the expertise categories for the user's type into the parallel name and id arrays,
        // then fills the spinner. Expects "Status" and a "msg" array: with status "1" each element
        // gives category_name and category_id, otherwise the first element is shown as a message.
        // While is_onLoad is true, a successful load continues the chain with the country request.
        pDialog = new TransparentProgressDialog(ProfilePageActivity.this);
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        pDialog.show();
        RequestQueue queue = Volley.newRequestQueue(ProfilePageActivity.this);
        /** Sending a request */
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, GET_CATEGORY_LIST_URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("getCountry",response.toString());

                /** Hide the progress dialog */
                if (pDialog.isShowing())
                    pDialog.dismiss();
                if (response != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        String st_Status = jsonObj.getString("Status");
                        Log.d("st_Status",st_Status);
                        JSONArray msgArray = jsonObj.getJSONArray("msg");
                        if(st_Status.equalsIgnoreCase("1")) {
                            arr_cat_name = new String[msgArray.length()];
                            arr_cat_id = new String[msgArray.length()];
                            for(int i = 0;i<msgArray.length();i++){
                                JSONObject obj = msgArray.getJSONObject(i);
                                arr_cat_name[i] = obj.getString("category_name");
                                arr_cat_id[i] = obj.getString("category_id");
                                Log.d("arr_cat_name",arr_cat_name[i]);
                                Log.d("arr_cat_id",arr_cat_id[i]);
                            }
                            // The category progress dialog is already dismissed when
                            // getCountryfromAPI replaces pDialog next.
                            setCategorySpinner();
                            if(is_onLoad) {
                                getCountryfromAPI(GET_COUNTRY_URL);
                            }
                        }
                        else{
                            // On a status other than "1", msg holds message strings; getString(0)
                            // throws on an empty array, which lands in the catch below and opens
                            // ExceptionError.
                            String msg = msgArray.getString(0);
                            Fun.alertPopup(ProfilePageActivity.this,msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        /** Hide the progress dialog */
                        if (pDialog.isShowing())
                            pDialog.dismiss();
                        Log.d("error", e.toString());
                        Intent newIntent = new Intent(ProfilePageActivity.this,ExceptionError.class);startActivity(newIntent);
                    }
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                /** Hide the progress dialog */
                if (pDialog.isShowing())
                    pDialog.dismiss();
                Fun.showVolleyException(error,ProfilePageActivity.this);
            }

        }) {
            @Override
            protected String getParamsEncoding()
            {
                return "utf-8";
            }
        };

        int DEFAULT_TIMEOUT_MS= 60000;
        int DEFAULT_MAX_RETRIES=1;
        float DEFAULT_BACKOFF_MULT=1f;
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT));
        // Keeps Volley's response cache out of it, so each call fetches a fresh list.
        stringRequest.setShouldCache(false);
        queue.add(stringRequest);
    }

    /*************************************************************************** To set Category spinner ************************************************************************/
    private void setCategorySpinner() {
        // Finds the first category whose name equals the loaded category_name, ignoring case; the
        // break keeps the first match. With names [Yoga, Dance] and a loaded "dance", selected_cat
        // becomes 1.
        for (int i =0;i<arr_cat_name.length;i++) {
            if(arr_cat_name[i].toString().equalsIgnoreCase(st_category_name.toString())){
                selected_cat = i;
                break;
            }
        }
        cat_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,arr_cat_name);
        // Disabled unless Edit was tapped; once editing, the spinner stays enabled when categories
        // reload.
        if(!is_fromEdit) {
            update_expert_in.setEnabled(false);
        }
        update_expert_in.setAdapter(cat_adapter);
        // The spinner listener then reports this position, which is how st_updated_expert_in gets
        // an id before the user touches the spinner.
        update_expert_in.setSelection(selected_cat);
    }
    /*************************************************************** To get StateName from APi **************************************************************************************/
    private void getStateFromAPI(String _st_url) {
        // Loads the states of one country. Expects "Status" and a "state" array of objects with
        // state_name; status "1" replaces arr_state and rebuilds the spinner, and other statuses
        // show the first array element. It runs on each country selection the spinner reports, and
        // every call replaces the shared pDialog.
        pDialog = new TransparentProgressDialog(ProfilePageActivity.this);
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        pDialog.show();
        RequestQueue queue = Volley.newRequestQueue(ProfilePageActivity.this);
        /** Sending a request */
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, _st_url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("getState",response.toString());

                /** Hide the progress dialog */
                if (pDialog.isShowing())
                    pDialog.dismiss();
                if (response != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        String st_Status = jsonObj.getString("Status");
                        JSONArray msgArray = jsonObj.getJSONArray("state");
                        if(st_Status.equalsIgnoreCase("1")) {
                            // A new array each time, so states from a previous country do not
                            // linger.
                            arr_state = new String[msgArray.length()];
                            for(int i = 0;i<msgArray.length();i++){
                                JSONObject obj = msgArray.getJSONObject(i);
                                arr_state[i] = obj.getString("state_name");
                            }
                            setStateSpinner();
                        }
                        else{
                            String msg = msgArray.getString(0);
                            Fun.alertPopup(ProfilePageActivity.this,msg);
                        }
                    } catch (Exception e) {
                        /** Hide the progress dialog */
                        e.printStackTrace();
                        if (pDialog.isShowing())
                            pDialog.dismiss();
                        Log.d("error", e.toString());
                        Intent newIntent = new Intent(ProfilePageActivity.this,ExceptionError.class);startActivity(newIntent);
                    }
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                /** Hide the progress dialog */
                if (pDialog.isShowing())
                    pDialog.dismiss();
                Fun.showVolleyException(error,ProfilePageActivity.this);
            }

        }) {
            @Override
            protected String getParamsEncoding()
            {
                return "utf-8";
            }
        };

        int DEFAULT_TIMEOUT_MS= 60000;
        int DEFAULT_MAX_RETRIES=1;
        float DEFAULT_BACKOFF_MULT=1f;
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        queue.add(stringRequest);
    }
    private void setStateSpinner() {
        // The adapter is set before the edit check, so an editing user gets the new country's list
        // while the matching below is skipped.
        state_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,arr_state);
        update_state.setAdapter(state_adapter);
        if(!is_fromEdit) {
            update_state.setEnabled(false);
            // With no break, the last name that equals st_state wins; if none matches,
            // selected_state keeps the index it held before.
            for (int i = 0; i < arr_state.length; i++) {
                if (arr_state[i].toString().equalsIgnoreCase(st_state.toString())) {
                    selected_state = i;
                }
            }
            // Reapplying the selection lets the listener record st_selected_state from the loaded
            // profile.
            update_state.setSelection(selected_state);
        }
    }
    /**********************************************************************************User profile details from API Call *********************************************************************************/

    private void getUserDetails(String _st_url, final String _tokenData) {
        // Fetches the profile with the token header, copies each field into the st_ fields, then
        // fills the form through setProfileData. Expects "Status" and a "msg" array; when the
        // array holds several objects, the loop leaves the values of the last one. Every key is
        // read with getString, so one missing key throws and opens ExceptionError with no fields
        // shown.
        pDialog = new TransparentProgressDialog(ProfilePageActivity.this);
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        pDialog.show();
        RequestQueue queue = Volley.newRequestQueue(ProfilePageActivity.this);
        /** Sending a request */
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, _st_url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("getProfile",response.toString());

                /** Hide the progress dialog */
                if (pDialog.isShowing())
                    pDialog.dismiss();
                // The dismiss just above runs before setProfileData starts the category request
                // and replaces pDialog, so this first dialog is not left showing.
                if (response != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        String st_Status = jsonObj.getString("Status");
                        Log.d("st_Status",st_Status);
                        JSONArray msgArray = jsonObj.getJSONArray("msg");
                        if(st_Status.equalsIgnoreCase("1")) {
                            for(int i = 0;i<msgArray.length();i++){
                                JSONObject obj = msgArray.getJSONObject(i);
                                st_fName = obj.getString("firstname");
                                st_lName = obj.getString("lastname");
                                st_email = obj.getString("email");
                                st_phone = obj.getString("phone");
                                st_state= obj.getString("state");
                                st_country = obj.getString("country");
                                st_awards = obj.getString("award");
                                st_achievments = obj.getString("achievements");
                                st_img_link = obj.getString("image_link");
                                st_price = obj.getString("price");
                                st_category_name = obj.getString("category_name");
                                st_category_id = obj.getString("categoryid");
                                st_category_description = obj.getString("category_description");
                                st_user_id = obj.getString("userid");
                                st_reg_user = obj.getString("type");
                                st_reg_dob = obj.getString("dob");
                                st_about_me = obj.getString("description");
                            }
                            Log.d("image_linksdfsgsg",st_img_link);
                            // This is the only path into the category, country and state loads.
                            setProfileData();
                        }
                        else{
                            String msg = msgArray.getString(0);
                            Fun.alertPopup(ProfilePageActivity.this,msg);
                        }
                    } catch (Exception e) {
                        /** Hide the progress dialog */
                        e.printStackTrace();
                        if (pDialog.isShowing())
                            pDialog.dismiss();
                        Log.d("error", e.toString());
                        Intent newIntent = new Intent(ProfilePageActivity.this,ExceptionError.class);startActivity(newIntent);
                    }
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                /** Hide the progress dialog */
                if (pDialog.isShowing())
                    pDialog.dismiss();
                Fun.showVolleyException(error,ProfilePageActivity.this);
            }

        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // Sent as passed in, from the token read in onCreate.
                headers.put("Authorization", _tokenData);
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            protected String getParamsEncoding()
            {
                return "utf-8";
            }
        };

        int DEFAULT_TIMEOUT_MS= 60000;
        int DEFAULT_MAX_RETRIES=1;
        float DEFAULT_BACKOFF_MULT=1f;
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        queue.add(stringRequest);
    }

    /*************************************************************** To get Country name from APi **************************************************************************************/
    private void getCountryfromAPI(String _st_url) {
        // Loads all country names into arr_country and rebuilds the country spinner. Expects
        // "Status" and a "country" array of objects with country_name; other statuses show the
        // first array element. Success sets off the state request through the country spinner
        // listener.
        pDialog = new TransparentProgressDialog(ProfilePageActivity.this);
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        pDialog.show();
        RequestQueue queue = Volley.newRequestQueue(ProfilePageActivity.this);
        /** Sending a request */
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, _st_url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("getCountry",response.toString());

                /** Hide the progress dialog */
                if (pDialog.isShowing())
                    pDialog.dismiss();
                if (response != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        String st_Status = jsonObj.getString("Status");
                        JSONArray msgArray = jsonObj.getJSONArray("country");
                        if(st_Status.equalsIgnoreCase("1")) {
                            arr_country = new String[msgArray.length()];
                            for(int i = 0;i<msgArray.length();i++){
                                JSONObject obj = msgArray.getJSONObject(i);
                                arr_country[i] = obj.getString("country_name");
                            }
                            setCountrySpinner();

                        }
                        else{
                            String msg = msgArray.getString(0);
                            Fun.alertPopup(ProfilePageActivity.this,msg);
                        }
                    } catch (Exception e) {
                        /** Hide the progress dialog */
                        e.printStackTrace();
                        if (pDialog.isShowing())
                            pDialog.dismiss();
                        Log.d("error", e.toString());
                        Intent newIntent = new Intent(ProfilePageActivity.this,ExceptionError.class);startActivity(newIntent);
                    }
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                /** Hide the progress dialog */
                if (pDialog.isShowing())
                    pDialog.dismiss();
                Fun.showVolleyException(error,ProfilePageActivity.this);
            }

        }) {
            @Override
            protected String getParamsEncoding()
            {
                return "utf-8";
            }
        };

        int DEFAULT_TIMEOUT_MS= 60000;
        int DEFAULT_MAX_RETRIES=1;
        float DEFAULT_BACKOFF_MULT=1f;
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        queue.add(stringRequest);
    }
    private void setCountrySpinner() {
        country_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,arr_country);
        update_country.setAdapter(country_adapter);
        // Outside edit mode the country whose name matches the loaded profile is selected (last
        // match wins) and the spinner is locked; in edit mode only the adapter is swapped and the
        // selection is left to the spinner.
        if(!is_fromEdit) {
            for (int i = 0; i < arr_country.length; i++) {
                if (arr_country[i].toString().equalsIgnoreCase(st_country.toString())) {
                    selected_country = i;
                }
            }
            update_country.setEnabled(false);
            // This selection drives the state load: the listener reads arr_country at this
            // position and requests its states.
            update_country.setSelection(selected_country);
        }
    }
    /*************************************************************** To set the profile details to the views *********************************************************************/
    private void setProfileData() {
        // org.json's getString turns a JSON null into the text "null", so a missing price shows as
        // an empty field instead of that word.
        if(st_price.toString().trim().equals(null)||st_price.equals("null")) {
            st_price = "";
        }
        update_fn.setText(st_fName.toString());
        update_ln.setText(st_lName.toString());
        update_email.setText(st_email.toString());
        update_achivmnts.setText(st_achievments.toString());
        update_awards.setText(st_awards.toString());
        update_price.setText(st_price.toString());
        update_mobile.setText(st_phone.toString());
        update_about_me.setText(st_about_me.toString());
        // The server's all-zero date means no DOB; the button then shows the prompt that submit
        // turns back into "-".
        if(st_reg_dob.equalsIgnoreCase("0000-00-00")) {
            bt_dob_profile.setText("Select DOB");
        }
        else {
            bt_dob_profile.setText(st_reg_dob);
        }
        Log.d("image_linksdfsgsg",st_img_link);
        if(!st_img_link.equalsIgnoreCase("")){
            // NO_CACHE on both the network and memory policy makes Picasso fetch the image again
            // each time, so a new picture uploaded under the same link appears. dummypic shows
            // while loading and on failure, and the image is resized to 120 by 120 pixels.
            Picasso.with(ProfilePageActivity.this).load(st_img_link).placeholder(R.drawable.dummypic) .error(R.drawable.dummypic).resize(120, 120).networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE).into(img_profile_pic);
        }
        // The category list depends on the user type from this profile, so it cannot start before
        // the profile arrives.
        GET_CATEGORY_LIST_URL = Fun.BASE_URL + "User_v2/category/"+st_reg_user;
        getCategoryList();
    }

    /********************************************************************************* DOB Call for Profile *****************************************************************************************/
    protected Dialog onCreateDialog(int id) {
        // Builds the DOB picker at the current year, monthOfYear and dayOfMonth fields, with the
        // present moment as the latest selectable date; for any other id it returns whatever dpd
        // already holds.
        if(id==DATE_DIALOG_ID_TO) {

            dpd = new DatePickerDialog(this, pDateto_1SetListener, year, monthOfYear, dayOfMonth);
            dpd.getDatePicker().setMaxDate(new Date().getTime());
        }

        return dpd;
    }

    private void updateDisplayto() {
        // Maps the zero-based month to two digits; a value outside 0 to 11 leaves cmonth at its
        // previous text.
        switch (monthOfYear) {
            case 0:
                cmonth = "01";
                break;
            case 1:
                cmonth = "02";
                break;
            case 2:
                cmonth = "03";
                break;
            case 3:
                cmonth = "04";
                break;
            case 4:
                cmonth = "05";
                break;
            case 5:
                cmonth = "06";
                break;
            case 6:
                cmonth = "07";
                break;
            case 7:
                cmonth = "08";
                break;
            case 8:
                cmonth = "09";
                break;
            case 9:
                cmonth = "10";
                break;
            case 10:
                cmonth = "11";
                break;
            case 11:
                cmonth = "12";
                break;
        }
        // Pads the day to two digits.
        if(dayOfMonth < 10){
            st_dob = "0"+dayOfMonth;
        }
        else{
            st_dob = String.valueOf(dayOfMonth);
        }

        // Picking 7 May 1990 gives monthOfYear 4 and dayOfMonth 7, so the text becomes
        // "1990-05-07"; the year is not padded.
        st_selected_dob_profile = year + "-" + cmonth + "-" + st_dob;
        bt_dob_profile.setText(st_selected_dob_profile);
    }

    /**************************************************************************  To call Gallery  *****************************************************************************************/
    private void callMethodImageCapture() {

        // The clicked item index is looked up in options, so the labels here and the checks below
        // must match.
        final CharSequence[] options = { "Choose from Gallery","Cancel" };
        AlertDialog.Builder builder = new AlertDialog.Builder(ProfilePageActivity.this);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Choose from Gallery")){
                    callGalleryAction();
                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private void callGalleryAction() {

        Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        // If no app handles the intent nothing happens, instead of startActivityForResult
        // throwing.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);
        }
    }

    /**
     * Keeps fileUri across recreation; onRestoreInstanceState reads it back under the same key.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // save file url in bundle
        outState.putParcelable("file_uri", fileUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // get the file url
        fileUri = savedInstanceState.getParcelable("file_uri");
    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a completed gallery pick is handled; a canceled pick or another request code is
        // ignored.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK) {
            InputStream stream  = null;
            try {
                stream =  getContentResolver().openInputStream(
                        data.getData());

                // The full decoded bitmap is kept in the bitmap field, which uploadImageToServer
                // reads.
                bitmap = BitmapFactory.decodeStream(stream);
                img_profile_pic.setImageBitmap(bitmap);
                uploadImageToServer();
            }
            catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        }
    }

    private void uploadImageToServer() {
        // Saves the picked bitmap to a JPEG file, uploads it with Ion as multipart field "image",
        // and on an accepted upload posts the file name to the profile picture endpoint. The
        // progress dialog shown here stays up until the failure branch below or the callbacks of
        // updateProfilePic dismiss it.
        pDialog = new TransparentProgressDialog(ProfilePageActivity.this);
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        pDialog.show();

        // persistImage also sets imgfilename to the stored mobile number, which the callback below
        // turns into the link name, so it must run before the upload.
        File file = persistImage(bitmap, "profile");
        Ion.with(ProfilePageActivity.this)
                .load(Fun.BASE_URL + "api_upload.php")
                .setMultipartFile("image", "image/jpeg", file)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject value) {
                        // Only an upload the server took ("Status":"1") becomes the profile picture.
                        if (e != null || value == null || !value.has("Status") || !value.get("Status").getAsString().equals("1")) {
                            if (pDialog.isShowing())
                                pDialog.dismiss();
                            Fun.errorException(ProfilePageActivity.this);
                            return;
                        }
                        //This is the callback handler when the file upload completes.
                        if(!imgfilename.equals("")) {
                            // With st_mobile "abc" the file is abc.jpg and the body below becomes
                            // {"image_link":"abc.jpg"}; with an empty mobile the link stays "".
                            imgfilename = imgfilename+".jpg";
                        }
                        // This endpoint takes the user id from preferences, while the profile
                        // update uses the id returned by the profile load.
                        IMAGE_UPLOAD_URL = Fun.BASE_URL + "User_v2/profile_pic?userid="+st_userId;
                        Log.d("IMAGE_UPLOAD_URL",IMAGE_UPLOAD_URL);
                        st_input_data = "{\"image_link\":\""+imgfilename+"\"}";
                        Log.d("st_input_data_pic",st_input_data);
                        // updateProfilePic shows no progress dialog of its own and dismisses the
                        // one shown at the start of uploadImageToServer.
                        updateProfilePic(st_input_data,IMAGE_UPLOAD_URL);
                    }
                });
    }

    private File persistImage(Bitmap bitmap, String name) {
        File filesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "NawaApp/");
        if (!filesDir.exists()) {
            if (!filesDir.mkdirs()) {
                // the picture is written to the app's own files, which need no such folder
                Log.d("galway", "Oops! Failed create NawaApp/ directory");
            }

        }
        // The file is named after the stored mobile number, so each upload overwrites the previous
        // file in the app's files directory; imgfilename keeps the name without its extension.
        imgfilename = ""+st_mobile;
        File imageFile = new File(getApplicationContext().getFilesDir(), imgfilename+".jpg");
        OutputStream os;
        try {
            os = new FileOutputStream(imageFile);
            // JPEG quality 50 on a 0 to 100 scale; the write runs on the calling thread, which
            // here is the main thread from onActivityResult.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, os);
            os.flush();
            os.close();
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Error writing bitmap", e);
        }
        return imageFile;
    }

    /**
     * Returns a file named after st_mobile with a .jpg extension inside a subfolder of the public
     * Pictures directory for MEDIA_TYPE_IMAGE, or null when that folder cannot be created or for
     * any other type; like persistImage it sets imgfilename.
     */
    private File getOutputMediaFile(int type) {

        // External sdcard location
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "NawaApp/");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("galway", "Oops! Failed create NawaApp/ directory");
                return null;
            }
        }

        // Create a media file name
        imgfilename = ""+st_mobile;
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + imgfilename + ".jpg");
        }  else {
            return null;
        }

        return mediaFile;
    }

    /********************************************************************************* API call to post image URL *****************************************************************/
    private void updateProfilePic(final String _input_data,String _st_image_URL) {
        // Posts {"image_link": ...} with the token header. Unlike the other endpoints the reply is
        // a JSON array whose first object carries Status, msg and url, and on status "1" the
        // returned url is saved under image_link in preferences. No retry policy is set, so
        // Volley's default applies.
        RequestQueue queue = Volley.newRequestQueue(ProfilePageActivity.this);
        /** Sending a request */
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, _st_image_URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("getProfilePic",response.toString());

                /** Hide the progress dialog */
                if (pDialog.isShowing())
                    pDialog.dismiss();
                if (response != null) {
                    try {
                        JSONArray mainArray = new JSONArray(response);
                        JSONObject jsonObj = mainArray.getJSONObject(0);
                        String st_Status = jsonObj.getString("Status");
                        Log.d("st_Status",st_Status);
                        String st_msg = jsonObj.getString("msg");
                        String st_url = jsonObj.getString("url");
                        if(st_Status.equalsIgnoreCase("1")) {
                            SharedPreferences.Editor editor = preferences.edit();
                            // commit writes synchronously, so the new link is stored before the
                            // toast appears.
                            editor.putString("image_link", st_url);editor.commit();
                            Toast.makeText(ProfilePageActivity.this, "Image Uploaded successfully!", Toast.LENGTH_LONG).show();
                        }
                        else{
                            Fun.alertPopup(ProfilePageActivity.this,st_msg);
                        }
                    } catch (Exception e) {
                        /** Hide the progress dialog */
                        e.printStackTrace();
                        if (pDialog.isShowing())
                            pDialog.dismiss();
                        Log.d("error", e.toString());
                        Intent newIntent = new Intent(ProfilePageActivity.this,ExceptionError.class);startActivity(newIntent);
                    }
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                /** Hide the progress dialog */
                if (pDialog.isShowing())
                    pDialog.dismiss();
                Fun.showVolleyException(error,ProfilePageActivity.this);
            }

        })
        {
            @Override
            public byte[] getBody() {
                try {
                    return _input_data == null ? null : _input_data.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", _input_data, "utf-8");
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", tokenData);
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            protected String getParamsEncoding()
            {
                return "utf-8";
            }
        };

        // Keeps Volley's response cache out of this request.
        stringRequest.setShouldCache(false);
        queue.add(stringRequest);

    }
}
