/*
 * Runs a sign-up screen: the user picks one of three registration types, fills a form whose extra
 * fields depend on that type, confirms the phone number with a one-time code, and is then
 * registered. Choosing a type loads the category list. The category handler then loads countries,
 * and the country spinner's selection loads states, so the three lists arrive in that order.
 * Submitting validates the fields, opens the code dialog and requests a code. A matching code
 * uploads the cropped profile image, and the upload callback builds the JSON body for the
 * registration call. Most steps share state through fields, such as the progress dialog, the image
 * Uri and the form strings, so each callback depends on earlier steps having filled them.
 */
package com.pridera.registration;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import com.google.gson.JsonObject;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.pridera.R;
import com.pridera.commonFun.AndroidMultiPartEntity;
import com.pridera.commonFun.Fun;
import com.pridera.commonFun.TransparentProgressDialog;
import com.pridera.login.LoginActivity;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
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
import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Form values live in String fields. The submit click writes them, and the callback in
 * uploadImageToServer, which runs later and asynchronously, reads the same fields to build the
 * request body.
 */
public class NewRegistrationPageActivity extends AppCompatActivity {
    CropImageView img_profile_pic;
    EditText edit_fn, edit_ln, edit_email, edit_address, edit_mobile, edit_awards, edit_achivmnts, edit_pwd, edit_city, edit_about_us, enter_otp;
    Button upload_profile, btn_submit, tab_evnt_mgmt, tab_artist, btn_resend, btn_submit_otp, tab_guest;
    AlertDialog.Builder sort;
    AlertDialog show;
    /**
     * st_OTP holds the code returned by the OTP request and st_entered_otp holds what the user
     * typed. The OTP submit listener compares the two, ignoring case.
     */
    String st_entered_otp = "";
    /**
     * Built in showOtpPopUp from the mobile number and reused by the resend button, so a resend
     * goes to the same number.
     */
    String GET_OTP_URL = "";
    String is_varified = "false";
    String st_OTP = "";

    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    ProgressDialog progressDialog;
    Bitmap bitmap;
    ImageView img_profile_pic_2;

    /**
     * Set from fileUri's path just before the image upload starts. UploadFileToServer reads its
     * source file from this path.
     */
    String filePath;

    public static final int MEDIA_TYPE_IMAGE = 1;

    /**
     * After a successful crop this holds the cropped image's Uri, and uploadImageToServer derives
     * the file to rename and send from its path. It is saved and restored across activity
     * recreation.
     */
    private Uri fileUri; // file url to store image

    /**
     * Becomes true only when the cropper returns RESULT_OK, and false on a crop error. Submit
     * refuses to go on while it is false, which also means fileUri is set before the OTP step
     * reads it.
     */
    boolean isUpload = false;

    private ProgressBar progressBar;

    /**
     * Shared progress dialog. Each request method replaces it with a new instance, and each
     * callback dismisses whichever instance the field holds when the callback runs.
     * registerNewUser opens none of its own and dismisses the one uploadImageToServer showed.
     */
    TransparentProgressDialog pDialog;
    ScrollView scrollView;
    CheckBox checkbox_artist_manager;
    private TextView txtPercentage;
    Bitmap bitmap_crop, bitmapCroppedImage;
    String[] multiple_cat = {};

    Spinner spinner_state, spinner_country, spinner_expert_in, spinner_reg_type;
    ArrayAdapter<String> state_adapter, country_adapter, cat_adapter;

    int PICK_IMAGE_REQUEST = 111;
    String URL = Fun.BASE_URL + "api_upload.php";

    /**
     * The endpoint URLs are filled in later from Fun.BASE_URL. The st_ strings hold either trimmed
     * form input copied by the submit click or spinner choices copied by the item listeners.
     */
    String GET_COUNTRY_URL = "", GET_STATE_URL = "", GET_CATEGORY_LIST_URL = "", register_api_url = "",
            st_fn = "", st_ln = "", st_email = "", st_about_us = "", st_mobile = "", st_selected_cat = "", st_award = "",
            st_selected_gender = "", st_pwd = "", st_city = "", st_address = "", st_expert_in = "", st_selected_country = "",
            st_selected_state = "";
    /**
     * st_reg_user is the type code sent to the server: 1 artist, 2 event organiser, 3 guest, 4
     * organiser with the manager box ticked. st_celeb_user is "1" only for an artist who ticked
     * the box. st_req_type is the code picked in the type spinner and stays empty until a real
     * type is chosen.
     */
    String st_reg_user = "", st_celeb_user = "0", input_data = "", is_gmail_login = "", st_req_type = "";
    /**
     * The order of arr_reg_type must match the switch in the type spinner listener. Position 1
     * maps to code 2, position 2 to code 1, position 3 to code 3, and position 0 is the
     * placeholder.
     */
    String[] arr_country = {}, arr_state = {}, arr_reg_type = {"Select Registration Type", "Event Organiser", "Artist", "Guest"};
    /**
     * Parallel arrays filled by getCategoryList. Index 0 of each is kept for the placeholder row,
     * so the server's item i lands at index i + 1 and spinner positions line up with ids.
     */
    String[] arr_cat_name, arr_cat_id;
    RelativeLayout selection;

    /**
     * Sent as the create_device value in the registration body.
     */
    String st_achivements = "", req_from = "android";

    RadioGroup radio_gander;
    RadioButton radio_btn_male, radio_btn_female;
    int selectedID;
    ArrayAdapter<String> reg_type_adapter;

    private final int PICK_IMAGE = 12345;
    private final int TAKE_PICTURE = 6352;

    /**
     * Receives the TedPermission result from onCreate. Granting does nothing further. Denying any
     * requested permission shows a toast and closes the screen.
     */
    PermissionListener permissionlistener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {

        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
            Toast.makeText(NewRegistrationPageActivity.this, "Permission Denied\nCannot Continue with this settings.", Toast.LENGTH_SHORT).show();
            Fun.finishscreen(NewRegistrationPageActivity.this);
        }
    };

    /**
     * super.onBackPressed() finishes this activity. The login screen is then started explicitly,
     * so leaving registration by the back key lands there.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(NewRegistrationPageActivity.this,
                LoginActivity.class);
        startActivity(intent);
        Fun.finishscreen(NewRegistrationPageActivity.this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_reg_page);

        // Keeps the soft keyboard hidden when the screen opens, even though the first view holds
        // text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        // The form stays hidden until a registration type is chosen. The type spinner's listener
        // then hides the selection layout and shows this scroll view.
        scrollView.setVisibility(View.GONE);

        selection = (RelativeLayout) findViewById(R.id.selection);

        edit_fn = (EditText) findViewById(R.id.edit_fn);
        edit_ln = (EditText) findViewById(R.id.edit_ln);
        edit_email = (EditText) findViewById(R.id.edit_email);
        edit_mobile = (EditText) findViewById(R.id.edit_mobile);
        edit_awards = (EditText) findViewById(R.id.edit_awards);
        edit_achivmnts = (EditText) findViewById(R.id.edit_achivmnts);
        edit_address = (EditText) findViewById(R.id.edit_address);
        edit_pwd = (EditText) findViewById(R.id.edit_pwd);
        edit_city = (EditText) findViewById(R.id.edit_city);
        edit_about_us = (EditText) findViewById(R.id.edit_about_us);

        upload_profile = (Button) findViewById(R.id.upload_profile);
        checkbox_artist_manager = (CheckBox) findViewById(R.id.checkbox_artist_manager);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        tab_evnt_mgmt = (Button) findViewById(R.id.tab_evnt_mgmt);
        tab_artist = (Button) findViewById(R.id.tab_artist);

        img_profile_pic = (CropImageView) findViewById(R.id.img_profile_pic);
        spinner_state = (Spinner) findViewById(R.id.spinner_state);
        spinner_country = (Spinner) findViewById(R.id.spinner_country);
        spinner_expert_in = (Spinner) findViewById(R.id.spinner_expert_in);
        spinner_reg_type = (Spinner) findViewById(R.id.spinner_reg_type);
        tab_guest = (Button) findViewById(R.id.tab_guest);

        img_profile_pic_2 = (ImageView) findViewById(R.id.img_profile_pic_2);
        img_profile_pic_2.setVisibility(View.GONE);
        // The name and e-mail come from the app's shared preferences. When present, the matching
        // fields are filled, disabled and greyed, so the stored values are the ones submitted.
        SharedPreferences sharedPreferences = getSharedPreferences("NawaApp", Context.MODE_PRIVATE);
        String st_name = sharedPreferences.getString("edit_name", "");
        String st_email = sharedPreferences.getString("edit_email", "");
        sharedPreferences.getString("edit_pic", "");
        final String st_pic = "";
        is_gmail_login = sharedPreferences.getString("is_gmail_login", "");

        if (st_email != null && !st_email.equals("")) {
            edit_email.setText(st_email);
            edit_email.setEnabled(false);
            edit_email.setTextColor(getResources().getColor(R.color.disablecolor));
        } else {
            edit_email.setEnabled(true);
            edit_email.setTextColor(getResources().getColor(R.color.black));
        }

        if (st_name != null && !st_name.equalsIgnoreCase("")) {
            edit_fn.setEnabled(false);
            edit_ln.setEnabled(false);
            edit_fn.setTextColor(getResources().getColor(R.color.disablecolor));
            edit_ln.setTextColor(getResources().getColor(R.color.disablecolor));
            //parse name
            String firstName;
            // Splits the stored name at its first and last spaces. For "one two three" the first
            // name is "one" and the last name is "three", so middle words are dropped. A single
            // word fills only the first name and leaves the last name empty.
            int firstSpaceCharacterPosition = st_name.indexOf(" ");
            if (firstSpaceCharacterPosition == -1) {
                firstName = st_name;
                edit_fn.setText(firstName);
            } else {
                try {
                    int lastSpaceCharacterPosition = st_name.lastIndexOf(" ");
                    firstName = st_name.substring(0, firstSpaceCharacterPosition);
                    String lastName = st_name.substring(lastSpaceCharacterPosition + 1, st_name.length());

                    edit_fn.setText(firstName);
                    edit_ln.setText(lastName);
                } catch (IndexOutOfBoundsException e) {
                    edit_fn.setText(st_name);
                }
            }
        } else {
            edit_ln.setEnabled(true);
            edit_fn.setEnabled(true);
            edit_fn.setTextColor(getResources().getColor(R.color.black));
            edit_ln.setTextColor(getResources().getColor(R.color.black));
        }
        if (!st_pic.equalsIgnoreCase("")) {
            img_profile_pic.setVisibility(View.GONE);
            img_profile_pic_2.setVisibility(View.VISIBLE);

            Picasso.with(this)
                    .load(st_pic)
                    .placeholder(R.drawable.imageloading)
                    .error(R.drawable.dummypic)
                    .resize(120, 120)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(img_profile_pic_2);
            img_profile_pic_2.setEnabled(false);
            img_profile_pic.setEnabled(false);
            upload_profile.setEnabled(false);
        } else {
            img_profile_pic_2.setEnabled(true);
            img_profile_pic.setEnabled(true);
            upload_profile.setEnabled(true);
        }

        btn_submit.setOnClickListener(btn_submitOnClickListener);

        img_profile_pic.setOnClickListener(img_profile_picOnClickListener);

        upload_profile.setOnClickListener(upload_profileOnClickListener);

        // Default type code before any choice is made. The type spinner listener overwrites it.
        st_reg_user = "2";
        // Requests storage, camera and internet permissions when the screen opens. The outcome is
        // reported to permissionlistener, which closes the screen on denial.
        TedPermission.with(NewRegistrationPageActivity.this)
                .setPermissionListener(permissionlistener)
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE
                        , Manifest.permission.WRITE_EXTERNAL_STORAGE
                        , Manifest.permission.CAMERA
                        , Manifest.permission.INTERNET)
                .check();

        // Must exist before any category adapter is built, because every category checkbox
        // listener adds ids to this list or removes them from it.
        selected_cat_id = new ArrayList<String>();
        // Each country choice rebuilds the state URL with the country name URL-encoded (spaces
        // become %20) and reloads the states. This also runs when setCountrySpinner installs a new
        // adapter and the first country becomes selected.
        spinner_country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes arr_country directly because the country adapter is built
                // from that same array.
                st_selected_country = arr_country[position];
                GET_STATE_URL = Fun.BASE_URL + "User_v2/get_state/" + Uri.encode(st_selected_country);

                getStateFromAPI(GET_STATE_URL);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner_state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same index match as for countries: the state adapter is built straight from
                // arr_state.
                st_selected_state = arr_state[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner_expert_in.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder, whose id is empty. The multi-select ticks used
                // for registration are kept separately in selected_cat_id.
                st_expert_in = arr_cat_id[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        reg_type_adapter = new ArrayAdapter<>(NewRegistrationPageActivity.this, android.R.layout.simple_spinner_dropdown_item, arr_reg_type);
        spinner_reg_type.setAdapter(reg_type_adapter);
        spinner_reg_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 clears the code and leaves the form hidden. Positions 1 to 3 set the
                // code, hide the selection layout and reveal the form.
                switch (position) {
                    case 0:
                        st_req_type = "";
                        break;
                    case 1:
                        st_req_type = "2";
                        selection.setVisibility(View.GONE);
                        scrollView.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        st_req_type = "1";
                        selection.setVisibility(View.GONE);
                        scrollView.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        st_req_type = "3";
                        selection.setVisibility(View.GONE);
                        scrollView.setVisibility(View.VISIBLE);
                        break;
                }

                // Artist and event organiser show awards, achievements, the category spinner and
                // the checkbox, labelled "Celebrity" for artists and "Artist Manager" for
                // organisers. Guests hide all four. Every real type reloads the categories for its
                // own code, and that load in turn fetches the country list.
                if (st_req_type.equalsIgnoreCase("1")) {
                    edit_awards.setVisibility(View.VISIBLE);
                    edit_achivmnts.setVisibility(View.VISIBLE);
                    spinner_expert_in.setVisibility(View.VISIBLE);
                    checkbox_artist_manager.setText("Celebrity");
                    checkbox_artist_manager.setVisibility(View.VISIBLE);
                    st_reg_user = "1";

                    GET_CATEGORY_LIST_URL = Fun.BASE_URL + "User_v2/category/" + st_reg_user;
                    getCategoryList();

                } else if (st_req_type.equalsIgnoreCase("2")) {
                    st_reg_user = "2";
                    edit_awards.setVisibility(View.VISIBLE);
                    edit_achivmnts.setVisibility(View.VISIBLE);
                    spinner_expert_in.setVisibility(View.VISIBLE);
                    checkbox_artist_manager.setVisibility(View.VISIBLE);
                    checkbox_artist_manager.setText("Artist Manager");
                    GET_CATEGORY_LIST_URL = Fun.BASE_URL + "User_v2/category/" + st_reg_user;

                    getCategoryList();
                } else if (st_req_type.equalsIgnoreCase("3")) {
                    edit_awards.setVisibility(View.GONE);
                    edit_achivmnts.setVisibility(View.GONE);
                    spinner_expert_in.setVisibility(View.GONE);
                    checkbox_artist_manager.setVisibility(View.GONE);
                    st_reg_user = "3";

                    GET_CATEGORY_LIST_URL = Fun.BASE_URL + "User_v2/category/" + st_reg_user;
                    getCategoryList();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The first category URL uses the default code 2. The country URL is built here because
        // setCategorySpinner needs it once categories arrive.
        GET_CATEGORY_LIST_URL = Fun.BASE_URL + "User_v2/category/" + st_reg_user;
        GET_COUNTRY_URL = Fun.BASE_URL + "User_v2/country";

        Log.d("st_req_type", st_req_type);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Fetches the states for one country with a GET and fills arr_state from each element's
     * state_name. On Status "1" the state spinner is rebuilt. On any other status, the first entry
     * of the state array is shown as the server's message. A parse failure, a missing key or a
     * network error dismisses the progress dialog and calls Fun.errorException.
     */
    private void getStateFromAPI(String url) {
        pDialog = new TransparentProgressDialog(NewRegistrationPageActivity.this);
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        pDialog.show();
        RequestQueue rq = Volley.newRequestQueue(NewRegistrationPageActivity.this);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("getState", response.toString());

                // The dialog is dismissed before parsing, so an exception while reading the JSON
                // does not leave the screen blocked behind it.
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                if (response != null) {
                    try {

                        JSONObject obj = new JSONObject(response);

                        String st_Status = obj.getString("Status");
                        JSONArray jsonArray = obj.getJSONArray("state");

                        if (st_Status.equalsIgnoreCase("1")) {
                            // The array is recreated at the reply's size, replacing the states of
                            // a previously chosen country.
                            arr_state = new String[jsonArray.length()];
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonobject = jsonArray.getJSONObject(i);
                                String st_state_name = jsonobject.getString("state_name");

                                arr_state[i] = st_state_name;
                            }
                            setStateSpinner();
                        } else {
                            String st_msg = jsonArray.getString(0);
                            Fun.alertPopup(NewRegistrationPageActivity.this, st_msg);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        Log.d("error", e.toString());
                        Fun.errorException(NewRegistrationPageActivity.this);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                Fun.errorException(NewRegistrationPageActivity.this);
            }
        }) {
            @Override
            protected String getParamsEncoding() {
                return "utf-8";
            }
        };
        // 60000 ms socket timeout, with Volley's default retry count and backoff multiplier.
        // Caching is turned off, so each selection asks the server again rather than reusing an
        // earlier reply.
        int socketTimeout = 60000; // 60 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        request.setShouldCache(false);
        rq.add(request);
    }

    /**
     * Building the adapter from arr_state keeps spinner positions equal to array indexes, which
     * the state listener relies on.
     */
    private void setStateSpinner() {
        state_adapter = new ArrayAdapter<>(NewRegistrationPageActivity.this, android.R.layout.simple_spinner_dropdown_item, arr_state);
        spinner_state.setAdapter(state_adapter);
    }

    /**
     * Same flow as getStateFromAPI, reading each element's country_name. On a status other than
     * "1", the first array entry is shown in the custom error dialog after a 100 ms vibration. Its
     * only caller is setCategorySpinner, so countries load after categories.
     */
    private void getCountryfromAPI(String url) {
        pDialog = new TransparentProgressDialog(NewRegistrationPageActivity.this);
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        pDialog.show();
        RequestQueue rq = Volley.newRequestQueue(NewRegistrationPageActivity.this);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("getCountry", response.toString());

                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                if (response != null) {
                    try {

                        JSONObject obj = new JSONObject(response);

                        String st_Status = obj.getString("Status");
                        JSONArray jsonArray = obj.getJSONArray("country");

                        if (st_Status.equalsIgnoreCase("1")) {
                            // Replaced wholesale on each reply. The country listener then reads
                            // names from this new array.
                            arr_country = new String[jsonArray.length()];
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonobject = jsonArray.getJSONObject(i);
                                String st_country_name = jsonobject.getString("country_name");

                                arr_country[i] = st_country_name;
                            }
                            setCountrySpinner();
                        } else {
                            String st_msg = jsonArray.getString(0);
                            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                            vibrator.vibrate(100);
                            final Dialog dialog = new Dialog(NewRegistrationPageActivity.this);

                            dialog.setContentView(R.layout.custom_alert_error_dialog_design);
                            TextView text = (TextView) dialog.findViewById(R.id.tv_dialog);
                            TextView btn_ok = (TextView) dialog.findViewById(R.id.tv_button);
                            ImageView img = (ImageView) dialog.findViewById(R.id.image_view_dialog);

                            text.setText(st_msg);
                            btn_ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                            dialog.show();

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        Log.d("error", e.toString());
                        Fun.errorException(NewRegistrationPageActivity.this);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                Fun.errorException(NewRegistrationPageActivity.this);
            }
        }) {
            @Override
            protected String getParamsEncoding() {
                return "utf-8";
            }
        };
        int socketTimeout = 60000; // 60 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        request.setShouldCache(false);
        rq.add(request);
    }

    /**
     * Loads categories from GET_CATEGORY_LIST_URL, which the caller must set first. Items come
     * from the msg array, each with category_name and category_id. Both arrays get one extra
     * leading slot: for 3 categories they have length 4, with indexes 1 to 3 filled here and index
     * 0 filled by setCategorySpinner.
     */
    private void getCategoryList() {
        pDialog = new TransparentProgressDialog(NewRegistrationPageActivity.this);
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        pDialog.show();
        RequestQueue rq = Volley.newRequestQueue(NewRegistrationPageActivity.this);
        StringRequest request = new StringRequest(Request.Method.GET, GET_CATEGORY_LIST_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("getCountry", response.toString());

                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                if (response != null) {
                    try {

                        JSONObject obj = new JSONObject(response);

                        String st_Status = obj.getString("Status");
                        Log.d("st_Status", st_Status);
                        JSONArray jsonArray = obj.getJSONArray("msg");

                        // Only Status "1" fills the arrays. Otherwise the first msg entry is the
                        // text shown in the error dialog.
                        if (st_Status.equalsIgnoreCase("1")) {
                            arr_cat_name = new String[jsonArray.length() + 1];
                            arr_cat_id = new String[jsonArray.length() + 1];
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonobject = jsonArray.getJSONObject(i);
                                arr_cat_name[i + 1] = jsonobject.getString("category_name");
                                arr_cat_id[i + 1] = jsonobject.getString("category_id");

                                Log.d("arr_cat_name", arr_cat_name[i + 1]);
                                Log.d("arr_cat_id", arr_cat_id[i + 1]);
                            }
                            setCategorySpinner();
                        } else {
                            String st_msg = jsonArray.getString(0);
                            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                            vibrator.vibrate(100);
                            final Dialog dialog = new Dialog(NewRegistrationPageActivity.this);

                            dialog.setContentView(R.layout.custom_alert_error_dialog_design);
                            TextView text = (TextView) dialog.findViewById(R.id.tv_dialog);
                            TextView btn_ok = (TextView) dialog.findViewById(R.id.tv_button);
                            ImageView img = (ImageView) dialog.findViewById(R.id.image_view_dialog);

                            text.setText(st_msg);
                            btn_ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                            dialog.show();

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        Log.d("error", e.toString());
                        Fun.errorException(NewRegistrationPageActivity.this);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                Fun.errorException(NewRegistrationPageActivity.this);
            }
        }) {
            @Override
            protected String getParamsEncoding() {
                return "utf-8";
            }
        };
        int socketTimeout = 60000; // 60 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        request.setShouldCache(false);
        rq.add(request);
    }

    /**
     * Fills the placeholder slot and wraps each name and id in a SpinnerValue that starts
     * unticked. It then installs the checkbox adapter and starts the country request, which is
     * what chains country loading after categories.
     */
    private void setCategorySpinner() {
        arr_cat_name[0] = "Select Category";
        arr_cat_id[0] = "";
        ArrayList<SpinnerValue> stateList = new ArrayList<SpinnerValue>();
        for (int i = 0; i < arr_cat_name.length; i++) {
            SpinnerValue stateBean = new SpinnerValue();

            stateBean.setTitle(arr_cat_name[i]);
            stateBean.setCat_id(arr_cat_id[i]);
            stateBean.setSelected(false);

            stateList.add(stateBean);

        }
        SpinnerAdapter myAdapter = new SpinnerAdapter(NewRegistrationPageActivity.this, 0, stateList);
        spinner_expert_in.setAdapter(myAdapter);
        getCountryfromAPI(GET_COUNTRY_URL);
    }

    private void setCountrySpinner() {
        country_adapter = new ArrayAdapter<String>(NewRegistrationPageActivity.this, android.R.layout.simple_spinner_dropdown_item, arr_country);
        spinner_country.setAdapter(country_adapter);
    }

    /**
     * Copies all text inputs into the st_ fields and derives the gender and final type codes. It
     * then validates in a fixed order and opens the OTP dialog only if every check passes. The
     * first failing check shows its message and stops.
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
            st_address = edit_address.getText().toString().trim();
            st_city = edit_city.getText().toString().trim();
            st_about_us = edit_about_us.getText().toString().trim();

            if (st_award.equals("")) {
                st_award = st_award.replace("\n", " ");
            }

            if (st_achivements.equals("")) {
                st_achivements = st_achivements.replace("\n", " ");
            }

            if (st_about_us.equals("")) {
                st_about_us = st_about_us.replace("\n", " ");
            }

            // The group is looked up on each click. The checked button's own label text becomes
            // the gender value sent to the server.
            radio_gander = (RadioGroup) findViewById(R.id.radio_gander);
            selectedID = radio_gander.getCheckedRadioButtonId();
            radio_btn_male = (RadioButton) findViewById(selectedID);

            // no radio button checked leaves the gender empty
            st_selected_gender = radio_btn_male != null ? radio_btn_male.getText().toString() : "";

            // Recomputed on every submit. Unticking the box before a later submit returns an
            // organiser to code 2 and an artist to celebrity 0.
            if (st_req_type.equalsIgnoreCase("2")) { // for EO
                if (checkbox_artist_manager.isChecked()) {
                    st_reg_user = "4";
                } else {
                    st_reg_user = "2";
                }
            } else if (st_req_type.equalsIgnoreCase("1")) { // For Artist
                if (checkbox_artist_manager.isChecked()) {
                    st_celeb_user = "1";
                } else {
                    st_celeb_user = "0";
                }
            }

            // Guests take the second branch, which matches this one except that it skips the
            // category check.
            if (!st_req_type.equalsIgnoreCase("3")) {
                if (isUpload) {
                    if (!st_city.equalsIgnoreCase("")) {
                        if (!st_address.equalsIgnoreCase("")) {

                            if (!st_selected_gender.equalsIgnoreCase("")) {
                                if (!st_fn.equalsIgnoreCase("")) {
                                    if (!st_ln.equalsIgnoreCase("")) {
                                        // The e-mail check only requires a non-empty value
                                        // containing "@". For example, "a@b" passes and "ab"
                                        // fails.
                                        if (!st_email.equalsIgnoreCase("") && st_email.contains("@")) {
                                            if (!st_mobile.equalsIgnoreCase("")) {
                                                // Both length checks run on trimmed strings. A
                                                // 6-character password passes and a 5-character one
                                                // fails. The mobile number passes with 10 or more
                                                // characters, and its characters are not checked to
                                                // be digits.
                                                if (st_pwd.length() >= 6) {
                                                    if (st_mobile.length() >= 10) {
                                                        if (!st_req_type.equalsIgnoreCase("")) {
                                                            // Counts the ticks in the category dropdown, not the
                                                            // single spinner value st_expert_in.
                                                            if (selected_cat_id.size() > 0) {
                                                                if (!st_about_us.equalsIgnoreCase("")) {
                                                                    // When every check passes, this opens the OTP
                                                                    // dialog, which sends the first code request itself.
                                                                    showOtpPopUp(st_mobile);
                                                                } else {
                                                                    Fun.alertError(NewRegistrationPageActivity.this, "Please enter about yourself");
                                                                }
                                                            } else {
                                                                Fun.alertError(NewRegistrationPageActivity.this, "Please enter your expertise category");
                                                            }
                                                        } else {
                                                            Fun.alertError(NewRegistrationPageActivity.this, "Please select registration type first!");
                                                        }
                                                    } else {
                                                        Fun.alertError(NewRegistrationPageActivity.this, "Mobile Number should be 10 digit");
                                                    }
                                                } else {
                                                    Fun.alertError(NewRegistrationPageActivity.this, "Password should be more than 6 character");
                                                }
                                            } else {
                                                Fun.alertError(NewRegistrationPageActivity.this, "Please enter mobile no");
                                            }
                                        } else {
                                            Fun.alertError(NewRegistrationPageActivity.this, "Please enter valid e-Mail Id");
                                        }
                                    } else {
                                        Fun.alertError(NewRegistrationPageActivity.this, "Please enter last name");
                                    }
                                } else {
                                    Fun.alertError(NewRegistrationPageActivity.this, "Please enter First name");
                                }
                            } else {
                                Fun.alertError(NewRegistrationPageActivity.this, "Please select your Gender first!");
                            }
                        } else {
                            Fun.alertError(NewRegistrationPageActivity.this, "Please enter your address first!");
                        }
                    } else {
                        Fun.alertError(NewRegistrationPageActivity.this, "Please enter your city first!");
                    }
                } else {
                    Fun.alertError(NewRegistrationPageActivity.this, "Please upload your image!");
                }
            } else {
                if (isUpload) {
                    if (!st_city.equalsIgnoreCase("")) {
                        if (!st_address.equalsIgnoreCase("")) {

                            if (!st_selected_gender.equalsIgnoreCase("")) {
                                if (!st_fn.equalsIgnoreCase("")) {
                                    if (!st_ln.equalsIgnoreCase("")) {
                                        if (!st_email.equalsIgnoreCase("") && st_email.contains("@")) {
                                            if (!st_mobile.equalsIgnoreCase("")) {
                                                if (st_pwd.length() >= 6) {
                                                    if (st_mobile.length() >= 10) {
                                                        if (!st_req_type.equalsIgnoreCase("")) {
                                                            if (!st_about_us.equalsIgnoreCase("")) {
                                                                showOtpPopUp(st_mobile);
                                                            } else {
                                                                Fun.alertError(NewRegistrationPageActivity.this, "Please enter about yourself");
                                                            }
                                                        } else {
                                                            Fun.alertError(NewRegistrationPageActivity.this, "Please select registration type first!");
                                                        }
                                                    } else {
                                                        Fun.alertError(NewRegistrationPageActivity.this, "Mobile Number should be 10 digit");
                                                    }
                                                } else {
                                                    Fun.alertError(NewRegistrationPageActivity.this, "Password should be more than 6 character");
                                                }
                                            } else {
                                                Fun.alertError(NewRegistrationPageActivity.this, "Please enter mobile no");
                                            }
                                        } else {
                                            Fun.alertError(NewRegistrationPageActivity.this, "Please enter valid e-Mail Id");
                                        }
                                    } else {
                                        Fun.alertError(NewRegistrationPageActivity.this, "Please enter last name");
                                    }
                                } else {
                                    Fun.alertError(NewRegistrationPageActivity.this, "Please enter First name");
                                }
                            } else {
                                Fun.alertError(NewRegistrationPageActivity.this, "Please select your Gender first!");
                            }
                        } else {
                            Fun.alertError(NewRegistrationPageActivity.this, "Please enter your address first!");
                        }
                    } else {
                        Fun.alertError(NewRegistrationPageActivity.this, "Please enter your city first!");
                    }
                } else {
                    Fun.alertError(NewRegistrationPageActivity.this, "Please upload your image!");
                }
            }
        }
    };
    /**
     * Closes the OTP dialog without registering. The form keeps its values, so submitting again
     * requests a fresh code.
     */
    View.OnClickListener img_closeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            show.dismiss();
        }
    };
    /**
     * Requests another code for the same number. A successful reply overwrites st_OTP, so only the
     * latest code matches.
     */
    View.OnClickListener btn_resendOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getOTP(GET_OTP_URL);
        }
    };
    /**
     * Compares the typed code with the last code received, ignoring case. Empty input is rejected
     * before the comparison. On a match, the image upload starts, and its callback performs the
     * registration.
     */
    View.OnClickListener btn_submit_otpOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            st_entered_otp = enter_otp.getText().toString().trim();
            if (!st_entered_otp.equalsIgnoreCase("")) {
                if (st_entered_otp.equalsIgnoreCase(st_OTP)) {
                    // fileUri is non-null here because submit required isUpload, and isUpload
                    // becomes true only together with fileUri.
                    filePath = fileUri.getPath();
                    uploadImageToServer();
                } else {
                    Fun.alertError(NewRegistrationPageActivity.this, "Invalid OTP!!!");
                }
            } else {
                Fun.alertError(NewRegistrationPageActivity.this, "Enter OTP first!!!");
            }
        }
    };

    /**
     * Opens the cropper with a fixed 1:1 frame and guidelines shown. Its result arrives in
     * onActivityResult under CropImage's request code. The upload button listener below does
     * exactly the same.
     */
    View.OnClickListener img_profile_picOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CropImage.activity(fileUri)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setFixAspectRatio(true)
                    .setAspectRatio(1, 1)
                    .start(NewRegistrationPageActivity.this);
        }
    };
    View.OnClickListener upload_profileOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CropImage.activity(fileUri)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setFixAspectRatio(true)
                    .setAspectRatio(1, 1)
                    .start(NewRegistrationPageActivity.this);
        }
    };

    ArrayList<String> selected_cat_id;

    /**
     * Dropdown adapter that shows each category with a checkbox, so several can be ticked. Ticks
     * are stored on each SpinnerValue and mirrored into the activity's selected_cat_id list, which
     * submit and the registration body read.
     */
    public class SpinnerAdapter extends ArrayAdapter<SpinnerValue> {

        private Context mContext;
        private ArrayList<SpinnerValue> listState;
        private SpinnerAdapter myAdapter;
        /**
         * True only while getCustomView sets the checkbox from the stored state, so that the
         * listener can tell that case apart from a user tap.
         */
        private boolean isFromView = false;


        public SpinnerAdapter(Context context, int resource,
                              List<SpinnerValue> objects) {
            super(context, resource, objects);
            mContext = context;
            // The cast requires callers to pass an ArrayList. The list is kept by reference, so
            // setSelected on its items changes what later rows display.
            this.listState = (ArrayList<SpinnerValue>) objects;
            this.myAdapter = this;
        }


        /**
         * Both the open dropdown and the closed spinner use the same row with a checkbox.
         */
        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        public View getCustomView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;
            // Rows are reused. A new row inflates the layout and caches its child views in a
            // ViewHolder stored as the row's tag; a recycled row reads them back from that tag.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.spiner_item_reg, null);
                holder.mTextView = (TextView) convertView
                        .findViewById(R.id.text);
                holder.mCheckBox = (CheckBox) convertView
                        .findViewById(R.id.checkbox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.mTextView.setText(listState.get(position).getTitle());

            // A recycled row still holds the listener of the row it showed before: drop it before setting the tick
            holder.mCheckBox.setOnCheckedChangeListener(null);
            // To check weather checked event fire from getview() or user input
            isFromView = true;
            // Set while no listener is attached, so restoring a stored tick does not add ids to or
            // remove ids from selected_cat_id.
            holder.mCheckBox.setChecked(listState.get(position).isSelected());
            isFromView = false;

            // Row 0 is the placeholder. INVISIBLE hides its checkbox but keeps the space, so its
            // text lines up with the other rows.
            if ((position == 0)) {
                holder.mCheckBox.setVisibility(View.INVISIBLE);
            } else {
                holder.mCheckBox.setVisibility(View.VISIBLE);
            }

            holder.mCheckBox.setTag(position);

            holder.mCheckBox
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(
                                CompoundButton buttonView,
                                boolean isChecked) {

                            int getPosition = (Integer) buttonView.getTag();
                            // Uses the position captured when this listener was attached. That
                            // position matches the row the view currently shows, because the
                            // listener is replaced on every bind.
                            st_selected_cat = listState.get(position).getCat_id();
                            Log.d("Selected", "" + st_selected_cat);

                            // Ticking adds the id and unticking removes one occurrence of it. The
                            // list therefore holds one entry per ticked row, as long as every
                            // change passes through this listener.
                            if (isChecked) {
                                selected_cat_id.add(st_selected_cat);
                            } else {
                                selected_cat_id.remove(st_selected_cat);
                            }

                            // Stores the tick on the item, so a recycled or reopened row shows it
                            // again.
                            if (!isFromView) {
                                listState.get(position).setSelected(isChecked);
                            }
                        }
                    });

            return convertView;

        }

        /**
         * Cached child views of one row, kept in that row's tag so findViewById runs only when the
         * row is first inflated.
         */
        private class ViewHolder {
            private TextView mTextView;
            private CheckBox mCheckBox;
        }

    }

    /**
     * Content length of the multipart entity, set before the request runs. The progress listener
     * divides by it.
     */
    long totalSize = 0;


    /**
     * Server-side name of the profile image, sent as the picture field. uploadImageToServer sets
     * it to the mobile number plus a millisecond stamp; getOutputMediaFile and persistImage set it
     * to the mobile number alone.
     */
    String imgfilename = "";
    Boolean imgupload = false;

    /**
     * POSTs to the OTP URL, which carries the mobile number in its query string. The reply must
     * hold a lower-case status and an info array. The first info object is read before the status
     * test, so an empty array goes to the catch and Fun.errorException. On status "1" the otp
     * value is kept in st_OTP and a toast confirms the send.
     */
    private void getOTP(String url) {

        pDialog = new TransparentProgressDialog(NewRegistrationPageActivity.this);
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        pDialog.show();
        try {
            RequestQueue rq = Volley.newRequestQueue(NewRegistrationPageActivity.this);

            StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (pDialog.isShowing()) {
                        pDialog.dismiss();
                    }

                    try {

                        JSONObject obj = new JSONObject(response);

                        String st_Status = obj.getString("status");
                        JSONArray jsonArray = obj.getJSONArray("info");
                        JSONObject jsonObject = jsonArray.getJSONObject(0);

                        if (st_Status.equalsIgnoreCase("1")) {
                            st_OTP = jsonObject.getString("otp");
                            Toast.makeText(NewRegistrationPageActivity.this, "OTP has been sent to your registered mobile number", Toast.LENGTH_LONG).show();
                        } else {
                            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                            vibrator.vibrate(100);
                            final Dialog dialog = new Dialog(NewRegistrationPageActivity.this);

                            dialog.setContentView(R.layout.custom_alert_error_dialog_design);
                            TextView text = (TextView) dialog.findViewById(R.id.tv_dialog);
                            TextView btn_ok = (TextView) dialog.findViewById(R.id.tv_button);
                            ImageView img = (ImageView) dialog.findViewById(R.id.image_view_dialog);

                            text.setText("Something Went Wrong!!!");
                            btn_ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                            dialog.show();
                        }
                    } catch (Exception e) {
                        Fun.errorException(NewRegistrationPageActivity.this);
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("VOLLEY", error.toString());
                    if (pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    Fun.errorException(NewRegistrationPageActivity.this);
                }
            }
            ) {
                /**
                 * Passing some request headers
                 */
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

            // edit volley timeout
            int socketTimeout = 60000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            strReq.setRetryPolicy(policy);

            rq.add(strReq);

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("error...", "Error");
        }

    }

    /**
     * Inflates the OTP layout, wires the resend, submit and close controls, and builds the OTP URL
     * with the number URL-encoded. It then sends the first request and shows a non-cancelable
     * dialog, which closes only through the close icon or after a registration reply. The dialog
     * is kept in show so that those handlers can dismiss it.
     */
    private void showOtpPopUp(String number) {
        sort = new AlertDialog.Builder(NewRegistrationPageActivity.this);
        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.activity_otp, null);

        enter_otp = (EditText) view.findViewById(R.id.edit_OTP);
        btn_resend = (Button) view.findViewById(R.id.btn_resend);
        btn_resend.setOnClickListener(btn_resendOnClickListener);
        btn_submit_otp = (Button) view.findViewById(R.id.btn_submit_otp);
        btn_submit_otp.setOnClickListener(btn_submit_otpOnClickListener);
        ImageView img_close = (ImageView) view.findViewById(R.id.img_close);
        img_close.setOnClickListener(img_closeOnClickListener);

        // Uri.encode percent-encodes the number, so a leading plus sign is sent as %2B instead of
        // being read as a space.
        GET_OTP_URL = Fun.BASE_URL + "api_get_otp.php?mobile=" + Uri.encode(number);
        Log.d("GET_OTP_URL", GET_OTP_URL);
        getOTP(GET_OTP_URL);

        sort.setView(view);
        sort.setCancelable(false);

        show = sort.show();
    }

    private void upload_profile_pic() {

        progressDialog = new ProgressDialog(NewRegistrationPageActivity.this);
        progressDialog.setMessage("Uploading, please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] imageByteArray = byteArrayOutputStream.toByteArray();

        final String ConvertImage = Base64.encodeToString(imageByteArray, Base64.DEFAULT);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();

                Fun.alertError(NewRegistrationPageActivity.this, response);

                if (response.equals("true")) {
                    Toast.makeText(NewRegistrationPageActivity.this, "Uploaded Successful", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(NewRegistrationPageActivity.this, "Some error occurred!", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(NewRegistrationPageActivity.this, "Some error occurred -> " + volleyError, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("image", ConvertImage);

                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(NewRegistrationPageActivity.this);

        requestQueue.add(stringRequest);
    }

    /**
     * POSTs input_data as a UTF-8 JSON body. The reply is a JSON array whose first object holds
     * Status and msg. The OTP dialog is closed once those two are read, whatever the status. It
     * dismisses the progress dialog opened in uploadImageToServer rather than opening its own.
     */
    private void registerNewUser(String url, final String input_data) {
        try {
            RequestQueue rq = Volley.newRequestQueue(NewRegistrationPageActivity.this);

            StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (pDialog.isShowing()) {
                        pDialog.dismiss();
                    }

                    Log.d("eventReport", response.toString());

                    try {

                        JSONArray jsonArray = new JSONArray(response);
                        JSONObject jsonObject = jsonArray.getJSONObject(0);

                        String st_Status = jsonObject.getString("Status");
                        String st_msg = jsonObject.getString("msg");

                        show.dismiss();

                        // On "1" a success dialog shows msg. Any other status shows msg through
                        // Fun.alertError and leaves the user on the form with the OTP dialog
                        // closed.
                        if (st_Status.equalsIgnoreCase("1")) {
                            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                            vibrator.vibrate(100);
                            final Dialog dialog = new Dialog(NewRegistrationPageActivity.this);

                            dialog.setContentView(R.layout.custom_alert_dialog_design);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                            TextView text = (TextView) dialog.findViewById(R.id.tv_dialog);
                            ImageView img = (ImageView) dialog.findViewById(R.id.image_view_dialog);

                            text.setText(st_msg);

                            dialog.show();

                            // One 1000 ms period: onTick has nothing to do, and onFinish runs once
                            // after a second. This keeps the success message on screen for that
                            // long before the login screen opens and this one closes.
                            new CountDownTimer(1000, 1000) {
                                @Override
                                public void onTick(long millis) {
                                }

                                @Override
                                public void onFinish() {
                                    Intent intent = new Intent(NewRegistrationPageActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    Fun.finishscreen(NewRegistrationPageActivity.this);
                                }
                            }.start();


                        } else
                            Fun.alertError(NewRegistrationPageActivity.this, st_msg);

                    } catch (Exception e) {
                        Fun.errorException(NewRegistrationPageActivity.this);
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("VOLLEY", error.toString());
                    if (pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    Fun.errorException(NewRegistrationPageActivity.this);
                }
            }
            ) {
                /**
                 * Passing some request headers
                 */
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

                // The body is the prebuilt JSON string. A null string sends no body. Java
                // guarantees UTF-8 support, so the catch only logs.
                @Override
                public byte[] getBody() {
                    String mRequestBody = input_data;
                    try {
                        return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                        return null;
                    }
                }

                @Override
                protected String getParamsEncoding() {
                    return "utf-8";
                }
            };

            // edit volley timeout
            int socketTimeout = 60000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            strReq.setRetryPolicy(policy);

            rq.add(strReq);

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("error...", "Error");
        }
    }

    /**
     * Offers gallery and cancel options. The tapped item is matched by its label text, not its
     * index.
     */
    private void callMethodImageCapture() {

        final CharSequence[] options = {"Choose from Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(NewRegistrationPageActivity.this);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Take Photo"))//if condition call to callCameraAction 
                {
                    callCameraAction();
                } else if (options[item].equals("Choose from Gallery")) //id condition call to callGalleryAction 
                {
                    callGalleryAction();

                } else if (options[item].equals("Cancel"))//else condition dismiss this dialog 
                {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Creates a FileProvider Uri for a new picture file, stores it in fileUri and attaches it to a
     * camera intent. It then starts the cropper with guidelines, whose result comes back through
     * onActivityResult.
     */
    private void callCameraAction() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(this);
    }

    /**
     * The pick intent is only tested with resolveActivity. When some app can handle image picking,
     * the cropper is started and supplies the image.
     */
    private void callGalleryAction() {
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Sets the type as image/*. This ensures only components of type image are selected
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        if (intent.resolveActivity(getPackageManager()) != null) {
            CropImage.activity()
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .start(this);
        }
    }

    /**
     * fileUri is stored so that a recreated activity, for example after rotation, still knows the
     * cropped image. onRestoreInstanceState reads it back under the same key.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("file_uri", fileUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        fileUri = savedInstanceState.getParcelable("file_uri");
    }

    /**
     * Handles only the cropper's request code. On success, the cropped Uri replaces fileUri, is
     * shown in the crop view, sets isUpload and is decoded into bitmap_crop. A decode IOException
     * is only logged and leaves isUpload true. A crop error clears isUpload, and a cancel leaves
     * the earlier state unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                fileUri = resultUri;
                Log.d("error1", fileUri.toString());
                img_profile_pic.setImageUriAsync(resultUri);
                isUpload = true;
                try {
                    bitmap_crop = MediaStore.Images.Media.getBitmap(getContentResolver(), fileUri);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d("error2", e.toString());
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                isUpload = false;
            }
        }
    }

    /**
     * Decodes Base64 text into bytes and then into a bitmap. Any exception, such as malformed
     * Base64, returns null. Bytes that are not an image also give null from decodeByteArray.
     */
    public Bitmap StringToBitMap(String encodedString) {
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
     * Queries the content Uri for the DATA column and returns the first row's value, the file path
     * of a media-store image. getColumnIndexOrThrow throws IllegalArgumentException if the column
     * is absent.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    // Escapes a value for use inside a JSON string literal
    private static String jsonValue(String value) {
        // JSONObject.quote escapes quotes, backslashes and control characters and wraps the result
        // in quotes, and the substring drops that outer pair. Example: ab"c becomes "ab\"c" and is
        // returned as ab\"c, ready to sit between the quotes the caller writes.
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Renames the cropped file in its own directory and sends it as a multipart part named image.
     * The callback then builds and posts the registration JSON, whose picture field carries the
     * new name. The progress dialog shown here stays up until registerNewUser's reply or error
     * dismisses it.
     */
    private void uploadImageToServer() {
        pDialog = new TransparentProgressDialog(NewRegistrationPageActivity.this);
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        pDialog.show();

        File imageFile = new File(fileUri.getPath());
        String imageName = imageFile.getName();
        Log.d("errorFilename", imageName);

        File dir = new File(imageFile.getAbsolutePath());
        Log.d("dir", dir.toString());

        String filePath = dir.getAbsolutePath();
        System.out.println("File path : " + filePath);
        // PATH is the parent directory: for /dir/sub/crop.jpg it is /dir/sub.
        String PATH = filePath.substring(0, filePath.lastIndexOf(File.separator));
        Log.d("dir", PATH.toString());

        String timeStamp = String.valueOf(System.currentTimeMillis());
        Log.d("timestemp", timeStamp);

        // Example: mobile 1234567890 at millis 1111111111111 gives 1234567890_1111111111111.jpg,
        // so each upload gets a different name.
        imgfilename = st_mobile + "_" + timeStamp + ".jpg";

        File sourceFile = new File(PATH, imageName);
        File destFile = new File(PATH, imgfilename);

        // The multipart part reads mypath, which is the new name, so the upload depends on this
        // rename having taken place.
        if (sourceFile.exists()) {
            sourceFile.renameTo(destFile);
        }

        File mypath = new File(PATH, imgfilename);

        // Ion posts asynchronously and calls back once on completion. The callback logs the
        // exception value and goes on to registration whatever that value is.
        Ion.with(this)
                .load(Fun.BASE_URL + "api_upload.php")
                .setMultipartFile("image", "image/jpeg", mypath)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        Log.d("error234", String.valueOf(e));
                        // Turns the ticked ids into JSON objects joined by commas, skipping empty
                        // ids. Ids 4 and 9 give {"category_id":"4"}, {"category_id":"9"}, which
                        // the body wraps in the category_name array.
                        if (selected_cat_id.size() > 0) {
                            st_selected_cat = "";
                            for (int i = 0; i < selected_cat_id.size(); i++) {

                                if (!TextUtils.isEmpty(selected_cat_id.get(i))) {
                                    if (TextUtils.isEmpty(st_selected_cat)) {
                                        st_selected_cat = "{\"category_id\":\"" + selected_cat_id.get(i) + "\"}";
                                    } else {
                                        st_selected_cat = st_selected_cat + ", {\"category_id\":\"" + selected_cat_id.get(i) + "\"}";
                                    }
                                }
                            }
                        }

                        // Newlines become spaces, so these multi-line inputs stay on one line in
                        // the body.
                        st_about_us = st_about_us.replaceAll("\n", " ");
                        st_achivements = st_achivements.replaceAll("\n", " ");
                        st_award = st_award.replaceAll("\n", " ");

                        // The body is assembled as text. Values the user typed go through
                        // jsonValue, so quotes or backslashes in them keep the JSON well formed.
                        // dob, artist_manager and price are fixed to "-", and status to "1".
                        input_data = "{\"email\":\"" + jsonValue(st_email) + "\",\"password\":\"" + jsonValue(st_pwd) + "\",\"phone\":\"" + jsonValue(st_mobile) + "\",\"dob\":\"-" + "\",\"firstname\":\"" + jsonValue(st_fn) + "\",\"lastname\":\"" + jsonValue(st_ln) + "\",\"username\":" +
                                "\"" + jsonValue(st_email) + "\",\"type\":\"" + st_reg_user + "\",\"gender\":\"" + jsonValue(st_selected_gender) + "\",\"description\":\"" + jsonValue(st_about_us) + "\",\"status\":\"1" + "\",\"state\":" +
                                "\"" + st_selected_state + "\",\"country\":\"" + st_selected_country + "\",\"award\":\"" + jsonValue(st_award) + "\",\"achievements\":\"" + jsonValue(st_achivements) + "\",\"picture\":\"" +
                                "" + jsonValue(imgfilename) + "\",\"artist_manager\":\"-" + "\",\"create_device\":\"" + req_from + "\",\"price\":\"-" + "\",\"address\":\"" + jsonValue(st_address) + "\",\"city\":\"" + jsonValue(st_city) + "\",\"celebrity\":\"" + st_celeb_user + "\"" +
                                ",\"category_name\":[" + st_selected_cat + "]}";

                        register_api_url = Fun.BASE_URL + "User_v2/register";
                        Log.d("register_api_url", register_api_url);
                        registerNewUser(register_api_url, input_data);
                    }
                });
    }

    /**
     * Background multipart upload of the file at filePath to the upload endpoint. It reports
     * progress as a percentage while bytes are written and hands the server's reply text to
     * onPostExecute.
     */
    private class UploadFileToServer extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPreExecute() {
            pDialog = new TransparentProgressDialog(NewRegistrationPageActivity.this);
            pDialog.setCancelable(false);
            pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            pDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            return uploadFile();
        }

        private String uploadFile() {
            String responseString;
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Fun.BASE_URL + "api_upload.php");

            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(new AndroidMultiPartEntity.ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        // Percentage of totalSize written so far. For example, 512 of 2048 bytes
                        // gives 25.
                        publishProgress((int) ((num / (float) totalSize) * 100));
                    }
                });

                File sourceFile = new File(filePath);
                entity.addPart("image", new FileBody(sourceFile));

                // totalSize is read from the entity before execute, because the progress callback
                // divides by it during the transfer.
                totalSize = entity.getContentLength();
                httppost.setEntity(entity);

                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // Only HTTP 200 returns the response body. Other codes return a message carrying
                // the status, and protocol or I/O failures return the exception text, so the
                // caller always receives a string.
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                    imgupload = true;
                } else {
                    responseString = "Error occurred! Http Status Code: " + statusCode;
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

            // The final imgupload value depends on the reply text matching this message, ignoring
            // case. It replaces the value set in doInBackground for status 200.
            if (result.equalsIgnoreCase("The file has been uploaded")) {
                imgupload = true;
            } else {
                imgupload = false;
            }

            loadImage();

            try {
                File imagesFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "NawaApp/");
                File deleltimage = new File(imagesFolder.getPath() + File.separator + imgfilename + ".jpg");
                deleltimage.delete();

            } catch (Exception e) {
            }
            super.onPostExecute(result);
        }
    }

    private void loadImage() {

    }

    private File persistImage(Bitmap bitmap, String name) {
        File filesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "NawaApp/");
        if (!filesDir.exists() && !filesDir.mkdirs()) {
            Log.d("mediaDir", "Oops! Failed create NawaApp/ directory");
        }

        imgfilename = edit_mobile.getText().toString().trim();
        File imageFile = new File(getApplicationContext().getFilesDir(), imgfilename + ".jpg");
        return imageFile;
    }

    private void launchUploadActivity(boolean isImage) {
        // Copies fileUri's path into filePath before previewMedia reads it.
        filePath = fileUri.getPath();
        previewMedia(isImage);
    }

    private void previewMedia(boolean isImage) {
        if (isImage) {
            // bimatp factory
            BitmapFactory.Options options = new BitmapFactory.Options();
            // down sizing image as it throws OutOfMemory Exception for larger images
            options.inSampleSize = 8;
            // With inSampleSize 8, a 4000x3000 file decodes at 500x375, keeping one pixel out of
            // every 8 in each direction.
            final Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        }
    }

    /**
     * The authority must match a provider declared in the manifest as the package name plus
     * .fileprovider, or getUriForFile throws IllegalArgumentException. The File comes from
     * getOutputMediaFile.
     */
    public Uri getOutputMediaFileUri(int type) {
        return FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", getOutputMediaFile(type));
    }

    /**
     * Returns a file in the app's subfolder of the public Pictures directory, named from the
     * mobile field, for example 1234567890.jpg. It returns null when the folder cannot be created
     * or the type is not MEDIA_TYPE_IMAGE.
     */
    private File getOutputMediaFile(int type) {
        File filesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "NawaApp/");
        if (!filesDir.exists() && !filesDir.mkdirs()) {
            Log.d("mediaDir", "Oops! Failed create NawaApp/ directory");
            return null;
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        imgfilename = edit_mobile.getText().toString().trim();
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(filesDir.getPath() + File.separator + imgfilename + ".jpg");
        } else {
            return null;
        }
        return mediaFile;
    }
}
