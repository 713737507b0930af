/*
 * Drives a sign-up screen for three account types. It loads category, country and state lists from
 * the server into spinners, checks the typed form, confirms the mobile number with a one-time
 * code, uploads the chosen profile picture and then posts the registration as JSON. The lists load
 * in a fixed chain: a category result fills its spinner and starts the country fetch, and each
 * country selection starts a state fetch. A matching code triggers the picture upload, whose
 * callback builds the JSON body and calls the register endpoint; on success that returns to
 * MainpageActivity after one second. Form values, account type, fetched arrays, the expected code,
 * the bitmap and one progress dialog live in fields that these callbacks share.
 */
package com.pridera.registration;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.pridera.R;
import com.pridera.commonFun.AndroidMultiPartEntity;
import com.pridera.commonFun.Fun;
import com.pridera.commonFun.TransparentProgressDialog;
import com.pridera.login.MainpageActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The whole registration flow lives in this one activity. st_reg_user decides which account type
 * is sent and which category list is fetched. It starts at "2", so onCreate loads the event
 * management categories first.
 */
public class RegistrationmainPageActivity extends AppCompatActivity {

    /**
     * Request code for the gallery chooser; onActivityResult reads the picked image only when the
     * result carries this value.
     */
    private final int PICK_IMAGE = 12345;
    /**
     * Request code for the camera intent started by callCameraAction; its result is decoded at one
     * eighth scale into bitmap.
     */
    private final int TAKE_PICTURE = 6352;
    /**
     * Shared by nearly every network call. Each call replaces it with a fresh dialog, and each
     * callback dismisses whatever dialog the field holds when the reply arrives. registerNewUser
     * opens none of its own and relies on the one uploadImageToServer stored here.
     */
    TransparentProgressDialog pDialog;
    /**
     * Only upload_profile_pic uses this; it is shown while that Base64 form post runs.
     */
    ProgressDialog progressDialog;
    EditText edit_fn,edit_ln,edit_email,edit_mobile,edit_awards,edit_achivmnts,edit_pwd;
    /**
     * Code typed into the OTP dialog, read when that dialog's submit button is pressed.
     */
    String st_entered_otp = "";
    /**
     * Built by showOtpPopUp from the typed mobile number and reused unchanged by the resend
     * button, so a resend goes to the number used when the dialog was last opened.
     */
    String GET_OTP_URL = "";
    String is_varified = "false";
    Button upload_profile;
    CheckBox checkbox_artist_manager;
    /**
     * Holds the code from the latest successful OTP reply, and a resend overwrites it, so only the
     * newest code matches. It starts empty, and the submit handler refuses empty input before
     * comparing.
     */
    String st_OTP = "";
    Button btn_submit,tab_artist,tab_evnt_mgmt,tab_guest;
    int PICK_IMAGE_REQUEST = 111;
    ImageView img_profile_pic;
    /**
     * Profile picture taken from the gallery or the camera; uploadImageToServer writes it to a
     * JPEG file before sending it.
     */
    Bitmap bitmap;
    Spinner spinner_country,spinner_state,spinner_expert_in;
    /**
     * Form-post endpoint used by upload_profile_pic; uploadImageToServer and UploadFileToServer
     * build the same address themselves.
     */
    String URL = Fun.BASE_URL + "api_upload.php";
    ArrayAdapter<String> country_adapter,state_adapter,cat_adapter;
    /**
     * Rebuilt at run time. The category address ends with the account type, e.g. BASE_URL +
     * "User/category/3" for guests, and the state address ends with the encoded country name.
     */
    String GET_COUNTRY_URL = "",GET_STATE_URL="", GET_CATEGORY_LIST_URL = "";
    /**
     * Trimmed form values copied by the submit handler. The upload callbacks read them later to
     * build the registration JSON, so the submit handler must set them before the OTP dialog
     * opens.
     */
    String register_api_url = "",st_fn = "", st_ln = "", st_email = "", st_mobile = "",
            st_award = "", st_pwd = "", st_expert_in = "", st_selected_country = "", st_selected_state = "",st_reg_user = "";
    /**
     * Registration body as JSON text; the upload callbacks build it and hand it to
     * registerNewUser.
     */
    String input_data = "";
    String st_achivements = "";
    String filePath;
    /**
     * Both start empty so the selection listeners have arrays to index before the first reply.
     * Each reply then replaces the array with one sized to the JSON list.
     */
    String[] arr_country =  new String[0];
    String[] arr_state =  new String[0];
    /**
     * Parallel arrays filled together from the category reply. The spinner shows the names, and
     * the selection listener takes the id at the same index.
     */
    String[] arr_cat_name, arr_cat_id;
    Button btn_resend,btn_submit_otp;
    EditText enter_otp;
    /**
     * Builder and handle of the OTP dialog. The close icon dismisses show, and so does each
     * registration reply whose Status and msg parse, so showOtpPopUp must run before
     * registerNewUser answers.
     */
    AlertDialog.Builder sort;
    AlertDialog show;

    /**
     * Request code checked by the first branch of onActivityResult, which hands the result to
     * launchUploadActivity.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;

    /**
     * The only type getOutputMediaFile accepts; any other value makes it return null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * Written in onSaveInstanceState and read in onRestoreInstanceState, so the camera output
     * target survives the activity being recreated while the camera app is open.
     */
    private Uri fileUri; // file url to store image/video
    private ProgressBar progressBar;
    private TextView txtPercentage;

    /**
     * Byte length of the multipart body. uploadFile sets it before the request runs, and the
     * progress listener divides by it to get a percentage.
     */
    long totalSize = 0L;
    /**
     * persistImage and getOutputMediaFile set this base file name from the trimmed mobile number.
     * The Ion callback adds ".jpg" before putting it in the registration JSON.
     */
    String imgfilename = "";
    /**
     * UploadFileToServer sets this to true after a 200 reply in uploadFile. onPostExecute then
     * replaces it with whether the body reads "The file has been uploaded".
     */
    Boolean imgupload = false;


    // PermissionListener
    PermissionListener permissionlistener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
        }

        // Any refused permission from the list requested in onCreate shows a toast and calls
        // Fun.finishscreen. A grant needs no action here, because onCreate has already started
        // loading.
        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
            Toast.makeText(RegistrationmainPageActivity.this, "Permission Denied\n" + "Cannot Continue with this settings.", Toast.LENGTH_SHORT).show();
            Fun.finishscreen(RegistrationmainPageActivity.this);
        }

    };

    /**
     * super.onBackPressed first handles back as usual. MainpageActivity is then started
     * explicitly, so leaving this screen by back always opens that page.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Intent intent = new Intent(RegistrationmainPageActivity.this, MainpageActivity.class);
        startActivity(intent);

        Fun.finishscreen(RegistrationmainPageActivity.this);
    }

    /**
     * Binds views and listeners, sets the account type to "2", requests storage, camera and
     * internet permissions, and starts the list-loading chain. The country address is set before
     * getCategoryList runs, so setCategorySpinner can use it when categories arrive.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_event_mgmt);

        // Keeps the soft keyboard closed when the screen opens, even though one of the EditText
        // fields takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        edit_fn = (EditText)findViewById(R.id.edit_fn);
        edit_ln = (EditText)findViewById(R.id.edit_ln);
        edit_email = (EditText)findViewById(R.id.edit_email);
        edit_mobile = (EditText)findViewById(R.id.edit_mobile);
        edit_awards = (EditText)findViewById(R.id.edit_awards);
        edit_achivmnts = (EditText)findViewById(R.id.edit_achivmnts);
        edit_pwd = (EditText)findViewById(R.id.edit_pwd);
        upload_profile = (Button)findViewById(R.id.upload_profile);
        checkbox_artist_manager = (CheckBox)findViewById(R.id.checkbox_artist_manager);
        btn_submit = (Button)findViewById(R.id.btn_submit);
        tab_evnt_mgmt = (Button)findViewById(R.id.tab_evnt_mgmt);
        tab_artist = (Button)findViewById(R.id.tab_artist);
        img_profile_pic = (ImageView)findViewById(R.id.img_profile_pic);

        spinner_state = (Spinner)findViewById(R.id.spinner_state);
        spinner_country = (Spinner)findViewById(R.id.spinner_country);

        spinner_expert_in = (Spinner)findViewById(R.id.spinner_expert_in);
        tab_guest = (Button)findViewById(R.id.tab_guest);


        btn_submit.setOnClickListener(btn_submitOnClickListener);
        tab_evnt_mgmt.setOnClickListener(tab_evnt_mgmtOnClickListener);
        tab_artist.setOnClickListener(tab_artistOnClickListener);
        tab_guest.setOnClickListener(tab_guestOnClickListener);
        img_profile_pic.setOnClickListener(img_profile_picOnClickListener);
        upload_profile.setOnClickListener(upload_profileOnClickListener);

        // Event management is the default type, so the category address built below ends in 2.
        st_reg_user = "2";

        // Checking RunTime Permissions
        TedPermission.with(this)
                .setPermissionListener(permissionlistener)
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,Manifest.permission.INTERNET)
                .check();

        // get User selection position
        spinner_country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each country selection stores the name and fetches that country's states. This
                // includes the selection the spinner makes when its adapter is first set.
                // Uri.encode turns a name such as "New Zealand" into "New%20Zealand" for the path.
                st_selected_country = arr_country[position];
                GET_STATE_URL = Fun.BASE_URL + "User/get_state/"+Uri.encode(st_selected_country);
                getStateFromAPI(GET_STATE_URL);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // get User selection position
        spinner_state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The state name is kept as plain text and later sent as the JSON state field.
                st_selected_state = arr_state[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // get User selection position
        spinner_expert_in.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The id is kept, not the visible name. The registration JSON sends it under
                // category_name, and the submit check refuses an empty value.
                st_expert_in = arr_cat_id[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Each account type has its own category list, so the type number ends the path; the tab
        // listeners rebuild this address the same way.
        GET_CATEGORY_LIST_URL = Fun.BASE_URL + "User/category/"+ st_reg_user;
        GET_COUNTRY_URL = Fun.BASE_URL + "User/country";

        // Starts the load chain. getCountryfromAPI is called only from setCategorySpinner, so
        // countries are requested only after a successful category reply.
        getCategoryList();


    }
    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Fetches the states of one country with a GET and fills arr_state and the state spinner.
     * Status "1" maps each element's state_name into arr_state in order. Any other status shows
     * the first array element through Fun.alertPopup.
     */
    private void getStateFromAPI(String GET_STATE_URL) {

        // Replaces the shared dialog with a fresh, non-cancelable one for this request.
        pDialog = new TransparentProgressDialog(RegistrationmainPageActivity.this);
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.show();

        // Each call builds its own Volley queue instead of reusing one.
        RequestQueue queue = Volley.newRequestQueue(RegistrationmainPageActivity.this);
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET,
                GET_STATE_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("getState", response.toString());

                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }

                        if (response != null) {

                            try {
                                JSONObject jObj = new JSONObject(response);
                                String st_Status = jObj.getString("Status");
                                // The array is read before the status test, so even a failure
                                // reply must carry a state array; without it, parsing ends in the
                                // catch block.
                                JSONArray state = jObj.getJSONArray("state");

                                if (st_Status.equalsIgnoreCase("1")) {
                                    // Sized to the reply. An empty state array gives an empty
                                    // spinner, and st_selected_state then keeps its previous
                                    // value.
                                    arr_state = new String[state.length()];

                                    for (int i = 0; i < state.length(); i++) {
                                        JSONObject explrObject = state.getJSONObject(i);
                                        String st_state_name = explrObject.getString("state_name");
                                        arr_state[i] = st_state_name;
                                    }
                                    setStateSpinner();
                                }else { // status is not 1

                                    // On failure, the first array element is expected to hold the
                                    // message text.
                                    String message = state.getString(0);
                                    Fun.alertPopup(RegistrationmainPageActivity.this,message);
                                }

                            } catch (Exception e) {
                                // Parse errors dismiss the dialog again if it is still open and
                                // hand off to Fun.errorException. The spinner keeps its previous
                                // contents.
                                e.printStackTrace();

                                if(pDialog.isShowing()){
                                    pDialog.dismiss();
                                }
                                Log.d("error", e.toString());
                                Fun.errorException(RegistrationmainPageActivity.this);

                            }
                        }
                    }
                }, new Response.ErrorListener() {

            // Network failures, and timeouts after the retry, end here.
            @Override
            public void onErrorResponse(VolleyError error) {

                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                Fun.errorException(RegistrationmainPageActivity.this);
            }
        })
        {
            // Sets UTF-8 as the encoding Volley uses for request parameters.
            @Override
            protected String getParamsEncoding() {
                return "utf-8";
            }
        };

        // The first attempt waits 60 000 ms. With Volley's single default retry and multiplier 1,
        // the retry waits 60 000 + 60 000 × 1 = 120 000 ms, so a silent server can hold the dialog
        // about three minutes.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // disable caching
        jsonObjectRequest.setShouldCache(false);

        // Adding request to request queue
        queue.add(jsonObjectRequest);
    }


    /**
     * Setting the adapter lets the spinner select the first state, which fills st_selected_state
     * through its listener.
     */
    private void setStateSpinner() {
        state_adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item,
                arr_state);
        spinner_state.setAdapter(state_adapter);
    }




    /**
     * Uses the same GET pattern as the state fetch, keyed on Status and a country array of objects
     * with country_name. Success fills arr_country and the country spinner, whose selection then
     * loads states. Failure vibrates for 100 ms and shows the first array element in the custom
     * error dialog, which its text button closes.
     */
    private void getCountryfromAPI(String GET_COUNTRY_URL) {

        pDialog = new TransparentProgressDialog(RegistrationmainPageActivity.this);
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.show();

        RequestQueue queue = Volley.newRequestQueue(RegistrationmainPageActivity.this);
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET,
                GET_COUNTRY_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("getCountry", response.toString());

                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }

                        if (response != null) {

                            try {
                                JSONObject jObj = new JSONObject(response);
                                String st_Status = jObj.getString("Status");
                                // As with states, the country array is read before Status is
                                // tested, so a reply without it goes to the catch block.
                                JSONArray country = jObj.getJSONArray("country");

                                if (st_Status.equalsIgnoreCase("1")) {

                                    arr_country = new String[country.length()];

                                    for (int i = 0; i < country.length(); i++) {
                                        JSONObject explrObject = country.getJSONObject(i);
                                        String st_country_name = explrObject.getString("country_name");
                                        arr_country[i] = st_country_name;
                                    }
                                    setCountrySpinner();
                                }else { // status is not 1

                                    String message = country.getString(0);

                                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                    v.vibrate(100);

                                    // A plain Dialog with the custom error layout; only its text
                                    // and button are set up here.
                                    final Dialog dialog = new Dialog(RegistrationmainPageActivity.this);
                                    dialog.setContentView(R.layout.custom_alert_error_dialog_design);

                                    TextView tv_dialog = (TextView) dialog.findViewById(R.id.tv_dialog);
                                    TextView tv_button = (TextView) dialog.findViewById(R.id.tv_button);
                                    ImageView image_view_dialog = (ImageView) dialog.findViewById(R.id.image_view_dialog);


                                    //set up text
                                    tv_dialog.setText(message);

                                    tv_button.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.show();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();

                                if(pDialog.isShowing()){
                                    pDialog.dismiss();
                                }
                                Log.d("error", e.toString());
                                Fun.errorException(RegistrationmainPageActivity.this);

                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                Fun.errorException(RegistrationmainPageActivity.this);

            }
        })
        {
            @Override
            protected String getParamsEncoding() {
                return "utf-8";
            }
        };

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // disable caching
        jsonObjectRequest.setShouldCache(false);

        // Adding request to request queue
        queue.add(jsonObjectRequest);
    }


    /**
     * Loads the categories for the current st_reg_user. The reply should be Status plus a msg
     * array of objects with category_name and category_id. Success fills both arrays and calls
     * setCategorySpinner, which also fetches countries, so each tab switch reloads categories,
     * countries and, through the country selection, states. Failure vibrates and shows the first
     * msg element.
     */
    private void getCategoryList() {

        pDialog = new TransparentProgressDialog(RegistrationmainPageActivity.this);
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.show();

        RequestQueue queue = Volley.newRequestQueue(RegistrationmainPageActivity.this);
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET,
                GET_CATEGORY_LIST_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("getCountry", response.toString());

                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }

                        if (response != null) {

                            try {
                                JSONObject jObj = new JSONObject(response);
                                String st_Status = jObj.getString("Status");
                                Log.d("st_Status", st_Status);
                                // msg is read before the status test, so a failure reply needs the
                                // msg array too.
                                JSONArray msg = jObj.getJSONArray("msg");

                                if (st_Status.equalsIgnoreCase("1")) {

                                    // Both arrays share one length and index, which the category
                                    // spinner relies on when it maps a position to an id.
                                    arr_cat_name = new String[msg.length()];
                                    arr_cat_id = new String[msg.length()];

                                    for (int i = 0; i < msg.length(); i++) {
                                        JSONObject explrObject = msg.getJSONObject(i);
                                        arr_cat_name[i] = explrObject.getString("category_name");
                                        arr_cat_id[i] = explrObject.getString("category_id");
                                        Log.d("arr_cat_name",arr_cat_name[i]);
                                        Log.d("arr_cat_id",arr_cat_id[i]);
                                    }
                                    setCategorySpinner();
                                }else { // status is not 1

                                    String message = msg.getString(0);

                                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                    v.vibrate(100);

                                    final Dialog dialog = new Dialog(RegistrationmainPageActivity.this);
                                    dialog.setContentView(R.layout.custom_alert_error_dialog_design);

                                    TextView tv_dialog = (TextView) dialog.findViewById(R.id.tv_dialog);
                                    TextView tv_button = (TextView) dialog.findViewById(R.id.tv_button);
                                    ImageView image_view_dialog = (ImageView) dialog.findViewById(R.id.image_view_dialog);


                                    //set up text
                                    tv_dialog.setText(message);

                                    tv_button.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.show();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();

                                if(pDialog.isShowing()){
                                    pDialog.dismiss();
                                }
                                Log.d("error", e.toString());
                                Fun.errorException(RegistrationmainPageActivity.this);

                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                Fun.errorException(RegistrationmainPageActivity.this);
            }
        })
        {
            @Override
            protected String getParamsEncoding() {
                return "utf-8";
            }
        };

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // disable caching
        jsonObjectRequest.setShouldCache(false);

        // Adding request to request queue
        queue.add(jsonObjectRequest);
    }


    /**
     * Besides showing the names, this is the only caller of getCountryfromAPI, so the country list
     * reloads whenever categories arrive.
     */
    private void setCategorySpinner() {
        cat_adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item,
                arr_cat_name);
        spinner_expert_in.setAdapter(cat_adapter);
        getCountryfromAPI(GET_COUNTRY_URL);
    }


    /**
     * The adapter wraps arr_country itself, so the position the selection listener receives
     * indexes that same array.
     */
    private void setCountrySpinner() {
        country_adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item,
                arr_country);
        spinner_country.setAdapter(country_adapter);
    }


    /**
     * Reads and trims every field, settles the final account type, then validates in a fixed order
     * and stops at the first failure with its own message. Only a form that passes every check
     * opens the OTP dialog; nothing goes to the register endpoint here.
     */
    View.OnClickListener btn_submitOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            st_fn = edit_fn.getText().toString().trim();
            st_ln = edit_ln.getText().toString().trim();
            st_email = edit_email.getText().toString().trim();
            st_award = edit_awards.getText().toString().trim();
            st_mobile = edit_mobile.getText().toString().trim();
            st_achivements = edit_achivmnts.getText().toString().trim();
            st_pwd = edit_pwd.getText().toString().trim();

            // the manager box shows on the event organiser tab only, where it makes the organiser (2) an artist manager (4)
            if (st_reg_user.equals("2") || st_reg_user.equals("4")){

                st_reg_user = checkbox_artist_manager.isChecked() ? "4" : "2";
            }

            // Checks run in this order: first and last name non-empty; email non-empty and
            // containing "@", so "a@b" passes; mobile non-empty; password at least 6 characters;
            // mobile at least 10 characters; and a selected category id.
            if (!st_fn.equalsIgnoreCase("")){
                if (!st_ln.equalsIgnoreCase("")){
                    if (!st_email.equalsIgnoreCase("") && st_email.contains("@")){
                        if (!st_mobile.equalsIgnoreCase("")){
                            // Length is counted after trimming, so "  abcdef  " counts as 6 and
                            // passes.
                            if (st_pwd.length()>=6){
                                // Only the length is tested, so any text of 10 or more characters
                                // passes here, e.g. "55500 1111" with its inner space.
                                if (st_mobile.length()>=10){
                                    // For guests the category spinner is hidden but still loaded,
                                    // so this value is set once the guest categories arrive and
                                    // the spinner selects one.
                                    if (!st_expert_in.equalsIgnoreCase("")){

                                        // Opening the dialog also requests the first code for this
                                        // number.
                                        showOtpPopUp (st_mobile);

                                    }else
                                        Fun.alertError(RegistrationmainPageActivity.this,"Please enter your expertise category");

                                }else
                                    Fun.alertError(RegistrationmainPageActivity.this,"Mobile Number should be 10 digit");

                            }else
                                Fun.alertError(RegistrationmainPageActivity.this,"Password should be more than 6 character");

                        }else
                            Fun.alertError(RegistrationmainPageActivity.this,"Please enter mobile no");

                    }else
                        Fun.alertError(RegistrationmainPageActivity.this,"Please enter valid e-Mail Id");

                }else
                    Fun.alertError(RegistrationmainPageActivity.this,"Please enter last name");

            }else
                Fun.alertError(RegistrationmainPageActivity.this,"Please enter First name");


        }
    };

    /**
     * Closing only hides the dialog. st_OTP keeps the last code and the form keeps its values, so
     * the next submit opens a new dialog and requests a new code.
     */
    View.OnClickListener img_closeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            show.dismiss();
        }
    };

    /**
     * Requests another code at the same address; its reply overwrites st_OTP.
     */
    View.OnClickListener btn_resendOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            getOTP(GET_OTP_URL); // send OTP

        }
    };
    /**
     * Compares the typed code with the last one the server returned; only a match starts the
     * picture upload and, after it, registration.
     */
    View.OnClickListener btn_submit_otpOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            st_entered_otp = enter_otp.getText().toString().trim();

            // Empty input is refused first, so an empty st_OTP, before any code has arrived, never
            // matches.
            if (!st_entered_otp.equalsIgnoreCase("")){

                // Case is ignored, so for a code "a1b2" the input "A1B2" also matches.
                if (st_entered_otp.equalsIgnoreCase(st_OTP)){

                    uploadImageToServer();

                }else
                    Fun.alertError(RegistrationmainPageActivity.this,"Invalid OTP!!!");

            }else
                Fun.alertError(RegistrationmainPageActivity.this,"Enter OTP first!!!");

        }
    };


    /**
     * Tapping the picture opens the same chooser as the upload button.
     */
    View.OnClickListener img_profile_picOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            callMethodImageCapture();
        }
    };

    /**
     * Switches to type "3" and hides awards, achievements, the category spinner and the manager
     * box. It then reloads the category list for type 3, which reloads countries and states too.
     */
    View.OnClickListener tab_guestOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            tab_evnt_mgmt.setBackgroundResource(R.drawable.roundbtn_deselect);
            tab_artist.setBackgroundResource(R.drawable.roundbtn_deselect);
            tab_guest.setBackgroundResource(R.drawable.roundbtn_tab);
            edit_awards.setVisibility(View.GONE);
            edit_achivmnts.setVisibility(View.GONE);
            spinner_expert_in.setVisibility(View.GONE);
            checkbox_artist_manager.setVisibility(View.GONE);
            st_reg_user = "3";
            GET_CATEGORY_LIST_URL = Fun.BASE_URL + "User/category/"+ st_reg_user;
            getCategoryList();

        }
    };

    /**
     * Switches to type "2" and shows every optional field, including the manager box, which can
     * turn the type into "4" on submit.
     */
    View.OnClickListener tab_evnt_mgmtOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            tab_evnt_mgmt.setBackgroundResource(R.drawable.roundbtn_tab);
            tab_artist.setBackgroundResource(R.drawable.roundbtn_deselect);
            tab_guest.setBackgroundResource(R.drawable.roundbtn_deselect);

            st_reg_user = "2";
            edit_awards.setVisibility(View.VISIBLE);
            edit_achivmnts.setVisibility(View.VISIBLE);
            spinner_expert_in.setVisibility(View.VISIBLE);
            checkbox_artist_manager.setVisibility(View.VISIBLE);
            GET_CATEGORY_LIST_URL = Fun.BASE_URL + "User/category/"+ st_reg_user;
            getCategoryList();

        }
    };

    /**
     * Switches to type "1". Awards, achievements and category stay visible, but the manager box is
     * hidden, and the submit handler leaves type "1" unchanged whatever the box holds.
     */
    View.OnClickListener tab_artistOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            tab_artist.setBackgroundResource(R.drawable.roundbtn_tab);
            tab_evnt_mgmt.setBackgroundResource(R.drawable.roundbtn_deselect);
            tab_guest.setBackgroundResource(R.drawable.roundbtn_deselect);

            edit_awards.setVisibility(View.VISIBLE);
            edit_achivmnts.setVisibility(View.VISIBLE);
            spinner_expert_in.setVisibility(View.VISIBLE);
            checkbox_artist_manager.setVisibility(View.GONE);
            st_reg_user = "1";
            GET_CATEGORY_LIST_URL = Fun.BASE_URL + "User/category/"+ st_reg_user;
            getCategoryList();

        }
    };

    /**
     * Inflates the OTP layout and wires its resend, submit and close controls to the shared
     * listeners. The controls are stored in fields so those listeners can read them. The first
     * code request goes out before the dialog is shown.
     */
    private void showOtpPopUp(final String st_mobile) {

        sort = new AlertDialog.Builder(this);
        View mView = getLayoutInflater().inflate(R.layout.activity_otp, null);

         enter_otp = (EditText) mView.findViewById(R.id.edit_OTP);
         btn_resend = (Button) mView.findViewById(R.id.btn_resend);
        btn_resend.setOnClickListener(btn_resendOnClickListener);
        btn_submit_otp = (Button) mView.findViewById(R.id.btn_submit_otp);
        btn_submit_otp.setOnClickListener(btn_submit_otpOnClickListener);


        ImageView img_close = (ImageView) mView.findViewById(R.id.img_close);
        img_close.setOnClickListener(img_closeOnClickListener);



        // The number goes straight into the query string, e.g. mobile=5550001111; getOTP posts to
        // this address with no body.
        GET_OTP_URL = Fun.BASE_URL + "api_get_otp.php?mobile="+st_mobile;
        Log.d("GET_OTP_URL",GET_OTP_URL);
        getOTP(GET_OTP_URL); // send OTP

        sort.setView(mView);
        // The dialog is not cancelable, so back or an outside tap leaves it open; only img_close
        // or a registration reply closes it.
        sort.setCancelable(false);
        show = sort.show();


    }

    /**
     * Posts to the given address and expects an object with a lowercase status and an info array.
     * Status "1" stores that first object's otp in st_OTP and shows a toast. Any other status
     * vibrates and shows a fixed message in the error dialog.
     */
    private void getOTP (String GET_OTP_URL) {

        pDialog = new TransparentProgressDialog(RegistrationmainPageActivity.this);
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.show();

        try {
            RequestQueue queue = Volley.newRequestQueue(RegistrationmainPageActivity.this);

            StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST,
                    GET_OTP_URL,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            // Dismissed before parsing, so the catch block below has no dialog
                            // left to close.
                            if(pDialog.isShowing()){
                                pDialog.dismiss();

                            }

                            try {
                                JSONObject jObj = new JSONObject(response);
                                String status = jObj.getString("status");
                                JSONArray info = jObj.getJSONArray("info");
                                // info[0] is read before the status test, so a reply without that
                                // object falls into the catch block.
                                JSONObject explrObject = info.getJSONObject(0);

                                if (status.equalsIgnoreCase("1")) {

                                    st_OTP = explrObject.getString("otp");
                                    Toast.makeText(RegistrationmainPageActivity.this, "OTP has been sent to your registered mobile number", Toast.LENGTH_LONG).show();

                                }else { // if (status = 0)
                                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                    v.vibrate(100);

                                    final Dialog dialog = new Dialog(RegistrationmainPageActivity.this);
                                    dialog.setContentView(R.layout.custom_alert_error_dialog_design);

                                    TextView tv_dialog = (TextView) dialog.findViewById(R.id.tv_dialog);
                                    TextView tv_button = (TextView) dialog.findViewById(R.id.tv_button);
                                    ImageView image_view_dialog = (ImageView) dialog.findViewById(R.id.image_view_dialog);


                                    //set up text
                                    tv_dialog.setText("Something Went Wrong!!!");

                                    tv_button.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.show();
                                }

                            } catch (Exception e) {
                                // Error Occurrence
                                Fun.errorException(RegistrationmainPageActivity.this);

                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    // Error Occurrence
                    Log.d("VOLLEY",error.toString());

                    if(pDialog.isShowing()){
                        pDialog.dismiss();

                    }
                    Fun.errorException(RegistrationmainPageActivity.this);
                }
            }) {

                /**
                 * Passing some request headers
                 * */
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

            // 60 second timeout, one retry
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Adding request to request queue
            queue.add(jsonObjectRequest);
        }catch (Exception e) {
            // Only errors raised while building or queueing the request land here; response and
            // network errors arrive through the listeners above.
            e.printStackTrace();
            Log.d("error...", "Error");
        }
    }

    /**
     * Form-post variant of the picture upload. It sends the Base64 text under the form key image
     * to URL. When the whole reply is exactly "true", it builds the registration JSON with that
     * Base64 text as picture and calls registerNewUser.
     */
    private void upload_profile_pic() {
        // Showing progress dialog before making http request
        progressDialog = new ProgressDialog(RegistrationmainPageActivity.this);
        progressDialog.setMessage("Uploading, please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Base64 image string
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] imageBytes = byteArrayOutputStream.toByteArray();

        final String imageString = Base64.encodeToString(imageBytes, Base64.DEFAULT);

        //Sending image to server
        StringRequest request = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                // The raw reply is passed to Fun.alertError before the "true" test, whatever it
                // says.
                Fun.alertError(RegistrationmainPageActivity.this,response);
                if(response.equals("true")){
                    Toast.makeText(RegistrationmainPageActivity.this, "Uploaded Successful", Toast.LENGTH_LONG).show();

                    input_data = "{\"email\":" + JSONObject.quote(st_email) + ",\"password\":" + JSONObject.quote(st_pwd) + ",\"phone\":" +
                            JSONObject.quote(st_mobile) + ",\"dob\":\"-\",\"firstname\":" + JSONObject.quote(st_fn) + ",\"lastname\":" +
                            JSONObject.quote(st_ln) + ",\"username\":" + JSONObject.quote(st_email) + ",\"type\":\"" + st_reg_user + "\",\"gender\":\"-\",\"description\":\"-\",\"status\":\"1\",\"category_name\":"
                            + JSONObject.quote(st_expert_in) + ",\"category_description\":\"-\",\"state\":" + JSONObject.quote(st_selected_state) + ",\"country\":" + JSONObject.quote(st_selected_country) +
                            ",\"award\":" + JSONObject.quote(st_award) + ",\"achievements\":" + JSONObject.quote(st_achivements) + ",\"picture\":" +
                            JSONObject.quote(imageString) + "}";

                    register_api_url = Fun.BASE_URL + "User/register";
                    Log.d("register_api_url", register_api_url);
                    registerNewUser(register_api_url, input_data);

                }else{
                    Toast.makeText(RegistrationmainPageActivity.this, "Some error occurred!", Toast.LENGTH_LONG).show();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Errors only show a toast; registration is not attempted on this path.
                        Toast.makeText(RegistrationmainPageActivity.this, "Some error occurred -> "+volleyError, Toast.LENGTH_LONG).show();

                    }
                }) {
            //adding parameters to send
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("image", imageString);

                return parameters;
            }
        };

        RequestQueue rQueue = Volley.newRequestQueue(RegistrationmainPageActivity.this);
        rQueue.add(request);
    }

    /**
     * Posts input_data as a UTF-8 JSON body to the register address. The reply must be a JSON
     * array whose first object has Status and msg. Status "1" shows msg in the success dialog,
     * then after one second opens MainpageActivity and calls Fun.finishscreen. Any other status
     * shows msg in the error dialog and leaves the form as it was.
     */
    private void registerNewUser (String register_api_url, String input_data) {

        try {
            RequestQueue queue = Volley.newRequestQueue(RegistrationmainPageActivity.this);

            StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST,
                    register_api_url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            // No dialog is opened in this method; this closes the one
                            // uploadImageToServer stored in pDialog.
                            if(pDialog.isShowing()){
                                pDialog.dismiss();

                            }

                            Log.d("eventReport", response.toString());

                            try {
                                JSONArray jObj = new JSONArray(response);

                                JSONObject explrObject = jObj.getJSONObject(0);

                                String st_Status = explrObject.getString("Status");
                                String st_msg = explrObject.getString("msg");

                                // Closed for both outcomes, so after a refusal the user submits
                                // the form again and receives a fresh code.
                                show.dismiss();

                                if (st_Status.equalsIgnoreCase("1")) {

                                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                    v.vibrate(100);

                                    final Dialog dialog = new Dialog(RegistrationmainPageActivity.this);
                                    dialog.setContentView(R.layout.custom_alert_dialog_design);
                                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                                    TextView tv_dialog = (TextView) dialog.findViewById(R.id.tv_dialog);
                                    ImageView image_view_dialog = (ImageView) dialog.findViewById(R.id.image_view_dialog);


                                    //set up text
                                    tv_dialog.setText(st_msg);

                                    // The success dialog has no button; the timer below moves on
                                    // by itself.
                                    dialog.show();

                                    // open the main page after one second
                                    new CountDownTimer(1000, 1000) {

                                        // The tick does nothing; only onFinish acts.
                                        public void onTick(long millisUntilFinished) {
                                        }

                                        public void onFinish() {

                                            Intent intent = new Intent(RegistrationmainPageActivity.this, MainpageActivity.class);
                                            startActivity(intent);

                                            Fun.finishscreen(RegistrationmainPageActivity.this);
                                        }
                                    }.start();


                                }else { // status is not 1

                                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                    v.vibrate(100);

                                    final Dialog dialog = new Dialog(RegistrationmainPageActivity.this);
                                    dialog.setContentView(R.layout.custom_alert_error_dialog_design);
                                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                                    TextView tv_dialog = (TextView) dialog.findViewById(R.id.tv_dialog);
                                    TextView tv_button = (TextView) dialog.findViewById(R.id.tv_button);
                                    ImageView image_view_dialog = (ImageView) dialog.findViewById(R.id.image_view_dialog);


                                    //set up text
                                    tv_dialog.setText(st_msg);

                                    tv_button.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            dialog.dismiss();
                                        }
                                    });

                                    dialog.show();
                                }

                            } catch (Exception e) {
                                // Error Occurrence
                                Fun.errorException(RegistrationmainPageActivity.this);

                            }
                        }
                    }, new Response.ErrorListener() {

                // Network errors and timeouts close the progress dialog but leave the OTP dialog
                // open, so pressing submit there retries the upload and registration.
                @Override
                public void onErrorResponse(VolleyError error) {

                    // Error Occurrence
                    Log.d("VOLLEY",error.toString());

                    if(pDialog.isShowing()){
                        pDialog.dismiss();

                    }
                    Fun.errorException(RegistrationmainPageActivity.this);
                }
            }) {

                /**
                 * Passing some request headers
                 * */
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

                // Sends the input_data argument, which shadows the field of that name, as UTF-8
                // bytes. Every Java platform must support UTF-8, so the catch branch is not
                // expected to run.
                @Override
                public byte[] getBody() {
                    try {
                        String params =input_data;
                        return params == null ? null : params.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", input_data, "utf-8");
                        return null;
                    }
                }

                @Override
                protected String getParamsEncoding() {
                    return "utf-8";
                }
            };

            // 60 second timeout, one retry
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Adding request to request queue
            queue.add(jsonObjectRequest);
        }catch (Exception e) {
            e.printStackTrace();
            Log.d("error...", "Error");
        }
    }


    // Profile picture picker

    View.OnClickListener upload_profileOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            callMethodImageCapture();
        }
    };


    /**
     * Shows a list dialog built from options and acts on the text of the tapped entry, so a label
     * changed in options must also change in the comparisons below.
     */
    private void callMethodImageCapture() {

        final CharSequence[] options = {"Choose from Gallery", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Pass on the array of choices (options) to the AlertDialog
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Take Photo")) {
                    callCameraAction();
                } else if (options[item].equals("Choose from Gallery")) {
                    callGalleryAction();
                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Asks a camera app to write its picture to the FileProvider URI from getOutputMediaFileUri.
     * fileUri is kept so onActivityResult can find the file, which is named after the mobile
     * number typed at that moment.
     */
    private void callCameraAction() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(cameraIntent, TAKE_PICTURE);
    }

    private void callGalleryAction() {
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);
        }
    }


    /**
     * Keeps the camera target across recreation; onRestoreInstanceState reads it back under the
     * same "file_uri" key.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // save file url in bundle
        outState.putParcelable("file_uri", fileUri);
    }

    /**
     * Restores fileUri, so a camera result that arrives after recreation can still read the file
     * path.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // get the file url
        fileUri = savedInstanceState.getParcelable("file_uri");
    }


    /**
     * Handles three request codes. The CAMERA_CAPTURE_IMAGE_REQUEST_CODE test is its own if,
     * separate from the PICK_IMAGE and TAKE_PICTURE chain below. A gallery pick decodes the stream
     * at full size into bitmap and shows it. A camera result decodes the file into bitmap without
     * updating the image view. Results other than RESULT_OK leave bitmap unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // if the result is capturing Image

        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // successfully captured the image
                launchUploadActivity(true);
            } else if (resultCode == RESULT_CANCELED) {
                // user cancelled Image capture
                Toast.makeText(getApplicationContext(),
                        "User cancelled image capture", Toast.LENGTH_SHORT)
                        .show();
            } else {
                // failed to capture image
                Toast.makeText(getApplicationContext(),
                        "Sorry! Failed to capture image", Toast.LENGTH_SHORT)
                        .show();
            }
        }

        if (requestCode == PICK_IMAGE) {
            if (resultCode == RESULT_OK){

                try {
                    // openInputStream throws FileNotFoundException when the URI cannot be opened.
                    // That is logged, and bitmap keeps its previous value because the assignment
                    // never runs.
                    InputStream inputStream = getContentResolver().openInputStream(data.getData());
                    bitmap = BitmapFactory.decodeStream(inputStream);
                    //set bitmap to imageview
                    img_profile_pic.setImageBitmap(bitmap);
                }catch (FileNotFoundException e){
                    e.printStackTrace();
                }

            }
        }
        else if (requestCode==TAKE_PICTURE){
            if (resultCode == RESULT_OK){
                filePath = fileUri.getPath();
                // A sample size of 8 keeps every eighth pixel in each direction, so a 4000 × 3000
                // photo decodes to 500 × 375, about 1/64 of the memory.
                BitmapFactory.Options options = new BitmapFactory.Options();
                // down sizing image
                options.inSampleSize = 8;
                 bitmap = BitmapFactory.decodeFile(filePath, options);


            }
        }
    }

    /**
     * Converting String to Bitmap
     */
    public Bitmap StringToBitMap(String encodedString) {
        // Any exception, such as malformed Base64, returns null; decodeByteArray also returns null
        // for bytes that are not an image.
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            return bitmap;
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    /**
     * Looks up the file-system path of a media URI through the DATA column and reads it from the
     * first row. The cursor comes from managedQuery, so the activity manages its lifetime.
     */
    public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Writes bitmap to a JPEG named after the mobile number and sends it to api_upload.php through
     * Ion, as multipart part image with type image/jpeg. The callback builds the registration JSON
     * and calls registerNewUser without reading e or result. The dialog opened here stays up until
     * registerNewUser gets a reply.
     */
    private void uploadImageToServer(){

        pDialog = new TransparentProgressDialog(RegistrationmainPageActivity.this);
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.show();

        // persistImage also sets imgfilename to the trimmed mobile number, which the callback
        // turns into the picture value.
        File file = persistImage(bitmap,"profile");

        Ion.with(this)
                .load(Fun.BASE_URL + "api_upload.php")
                .setMultipartFile("image","image/jpeg",file)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        // Adds the extension only when a name exists. Mobile 5550001111 gives
                        // picture "5550001111.jpg", while an empty mobile field leaves picture as
                        // an empty string.
                        if(!imgfilename.equals("")){

                            imgfilename=imgfilename+".jpg";
                        }

                        // JSONObject.quote wraps each value in quotes and escapes it, so a last
                        // name O"Neil becomes "O\"Neil" and the text stays valid JSON. type is
                        // placed unquoted between literal quotes; st_reg_user only ever holds one
                        // of the digits 1 to 4. username repeats the email, and dob, gender,
                        // description and category_description are fixed "-".
                        input_data = "{\"email\":" + JSONObject.quote(st_email) + ",\"password\":" + JSONObject.quote(st_pwd) + ",\"phone\":" +
                                JSONObject.quote(st_mobile) + ",\"dob\":\"-\",\"firstname\":" + JSONObject.quote(st_fn) + ",\"lastname\":" +
                                JSONObject.quote(st_ln) + ",\"username\":" + JSONObject.quote(st_email) + ",\"type\":\"" + st_reg_user + "\",\"gender\":\"-\",\"description\":\"-\",\"status\":\"1\",\"category_name\":"
                                + JSONObject.quote(st_expert_in) + ",\"category_description\":\"-\",\"state\":" + JSONObject.quote(st_selected_state) + ",\"country\":" + JSONObject.quote(st_selected_country) +
                                ",\"award\":" + JSONObject.quote(st_award) + ",\"achievements\":" + JSONObject.quote(st_achivements) + ",\"picture\":" +
                                JSONObject.quote(imgfilename) + "}";

                        register_api_url = Fun.BASE_URL + "User/register";
                        Log.d("register_api_url", register_api_url);
                        registerNewUser(register_api_url, input_data);
                    }
                });


    }




    /**
     * Creates the app folder under the public Pictures directory if missing, but writes the JPEG
     * at quality 50 to the app's internal files directory as <mobile>.jpg. A FileOutputStream
     * replaces any earlier file of that name. Write errors are logged and the File is returned
     * anyway.
     */
    private File persistImage(Bitmap bitmap, String name) {
        String foldername = "NawaApp/";
        File filesDir;
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), foldername);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                Log.d("media", "Oops! Failed create " + foldername + " directory");
            }
        }

        imgfilename= edit_mobile.getText().toString().trim();
        filesDir = this.getApplicationContext().getFilesDir();
        File imageFile = new File(filesDir, imgfilename + ".jpg");

        OutputStream os;
        try {
            os = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, os);
            os.flush();
            os.close();
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Error writing bitmap", e);
        }
        return imageFile;
    }

    /**
     * Returns the camera target Pictures/<folder>/<mobile>.jpg and creates the folder first. A
     * folder that cannot be created, or a type other than MEDIA_TYPE_IMAGE, gives null. The name
     * comes from the mobile field, so a second photo with the same number reuses the same file.
     */
    private File getOutputMediaFile(int type) {
        String foldername = "NawaApp/";

        // External sdcard location
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                foldername + "/");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("media", "Oops! Failed create "
                        + foldername + " directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());

        imgfilename= edit_mobile.getText().toString().trim();
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + imgfilename + ".jpg");

        } else {
            return null;
        }

        return mediaFile;
    }

    /**
     * Stores the path part of fileUri in filePath for the CAMERA_CAPTURE_IMAGE_REQUEST_CODE
     * branch, then passes it to previewMedia.
     */
    private void launchUploadActivity(boolean isImage) {
        filePath = fileUri.getPath();
        previewMedia(isImage);
    }

    /**
     * Decodes filePath at one eighth scale when isImage is true. The result goes into a local
     * variable that shadows the bitmap field.
     */
    private void previewMedia(boolean isImage) {
        // Checking whether captured media is image
        Bitmap bitmap = null;

        if (isImage) {
            BitmapFactory.Options options = new BitmapFactory.Options();

            // downsizing image
            options.inSampleSize = 8;

            bitmap = BitmapFactory.decodeFile(filePath, options);
        }
    }

    /**
     * The authority is the package name plus ".fileprovider", which must match a FileProvider
     * declared for the app. The camera app writes through the content URI returned here.
     */
    public Uri getOutputMediaFileUri(int type) {
        return FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", getOutputMediaFile(type));
    }



    /**
     * Uploads the file at filePath as multipart in the background. onPreExecute shows the shared
     * dialog on the main thread, and uploadFile runs the blocking HTTP call off it. onPostExecute
     * sets imgupload from the reply text and deletes the picture under the public folder.
     */
    private class UploadFileToServer extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {
            pDialog = new TransparentProgressDialog(RegistrationmainPageActivity.this);
            pDialog.setCancelable(false);
            pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            pDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            return uploadFile();
        }

        /**
         * Returns the body on HTTP 200 and an error text with the status code on any other status.
         * Protocol and I/O failures return the exception text, so onPostExecute gets a string to
         * log in each of these cases.
         */
        @SuppressWarnings("deprecation")
        private String uploadFile() {
            String responseString = null;

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(
                    Fun.BASE_URL + "api_upload.php");

            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            @Override
                            public void transferred(long num) {
                                // Reports the percentage sent: 51 200 with totalSize 204 800 gives
                                // (int)(0.25 × 100) = 25.
                                publishProgress((int) ((num / (float) totalSize) * 100));
                            }
                        });

                File sourceFile = new File(filePath);

                // Adding file data to http body
                entity.addPart("image", new FileBody(sourceFile));

                // Read after the part is added, because the length includes the file; it is set
                // before execute starts streaming, so the progress listener divides by the real
                // size.
                totalSize = entity.getContentLength();
                httppost.setEntity(entity);

                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                    imgupload = true;
                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (ClientProtocolException e) {
                responseString = e.toString();
            } catch (IOException e) {
                responseString = e.toString();
            }

            return responseString;

        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("responseImage", "Response from server: " + result);
            // Only this exact body, ignoring case, counts as uploaded; it overrides the true that
            // uploadFile set after a 200 reply.
            if (result.equalsIgnoreCase("The file has been uploaded")) {
                imgupload = true;
            } else {
                imgupload = false;
            }

            loadImage();

            // delete the local copy of the picture
            try {
                // The file under the public Pictures folder named by imgfilename is removed; a
                // failed delete, or an exception here, is ignored.
                File imagefDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "NawaApp/");
                new File(imagefDirectory.getPath() + File.separator + imgfilename + ".jpg").delete();
            } catch (Exception ex) { }

            super.onPostExecute(result);
        }

    }

    private void loadImage() {
    }


}
