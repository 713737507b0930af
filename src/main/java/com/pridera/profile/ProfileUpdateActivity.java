/*
 * Shows the signed-in user's profile from the server, lets the user edit it, and sends the changes
 * back as a JSON body assembled by string concatenation. onCreate reads the token and ids from
 * shared preferences and calls getUserDetails. Each loader then starts the next one: the profile
 * response fills the form through setProfileData, which fetches categories, which fetch countries;
 * setting the country spinner fires its listener, which fetches that country's states. On submit,
 * an unchanged mobile number is posted straight to the update endpoint, while a changed one first
 * goes through an OTP dialog whose code is checked against the one the server returned. A picked
 * image is cropped to a square, renamed, uploaded as multipart, and then recorded with a second
 * request. The many mutable fields are shared by these listeners and network callbacks, and the
 * pDialog field is replaced by most of the request methods.
 */
package com.pridera.profile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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
import com.pridera.registration.MultiCategorySelection;
import com.pridera.registration.SpinnerValue;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Volley delivers responses on the main thread, so its callbacks can write these fields and touch
 * views directly without extra synchronisation.
 */
public class ProfileUpdateActivity extends AppCompatActivity {


    //image Upload
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;

    /**
     * getOutputMediaFile accepts only this type; any other value makes it return null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    /*
      Notice that `uri` variable is defined as instance field. This is because Android OS
      may destroy the activity and restore it when user is in camera app.
       By storing uri in the instance field, you can save it to bundle, and read it
       back when activity is restored.
     */
    private Uri fileUri; // file url to store image/video
    /**
     * tokenData is sent as the Authorization header on the profile fetch, the profile update and
     * the picture update; the profile URL is built in onCreate from the stored user id.
     */
    String tokenData = "", GET_USER_PROFILE_URL = "";
    private ProgressBar progressBar;
    private TextView txtPercentage;

    /**
     * st_* fields hold the values loaded from the server, st_updated_* hold the form values read
     * and JSON-escaped at submit time, and input_data holds the JSON body that is finally posted.
     */
    String st_price = "", st_email = "", st_img_link = "", st_fName = "", st_lName = "", st_phone = "",
            st_state = "", st_country = "", st_awards = "", st_achievments = "", st_category_name = "",
            GET_COUNTRY_URL = "", GET_STATE_URL = "", st_selected_country = "", GET_CATEGORY_LIST_URL = "",
            st_selected_state = "", st_userId = "", UPDATE_PROFILE_URL = "", IMAGE_UPLOAD_URL = "",
            st_updated_fn = "", input_data = "", st_call_option = "", st_chat_option = "", st_updated_ln = "", st_category_id = "", st_updated_address = "", st_updated_city = "",
            st_updated_email = "", st_category_description = "", st_selected_cat = "";
    /**
     * st_OTP stays empty until getOTP stores the code from the server, and the OTP submit compares
     * the typed code against it.
     */
    String st_updated_mobile = "", st_user_id = "", st_address = "", st_city = "", st_updated_award = "", st_input_data = "",
            st_is_artist_manager = "", st_updated_price = "", st_selected_dob = "", st_is_celeb = "", st_updated_expert_in = "",
            st_updated_about_me = "", st_about_me = "", st_updated_achivements = "", st_reg_dob = "",
            st_celeb_chat = "", st_celeb_call = "", st_reg_user = "", st_entered_otp = "", GET_OTP_URL = "", is_varified = "false", st_OTP = "";
    /**
     * is_fromEdit turns true when Edit is tapped; after that, setCountrySpinner and
     * setStateSpinner stop forcing the stored country and state and stop disabling the spinners.
     */
    Boolean is_onLoad = true, is_fromEdit = false;
    /**
     * These start as empty arrays, and the spinner listeners index into them, so a position is
     * only valid once an adapter has been built from the filled array.
     */
    String[] arr_country = {}, arr_state = {};
    /**
     * Parallel arrays of category names and ids, with index 0 reserved for the placeholder; they
     * stay null until getCategoryList succeeds, so setCategorySpinner requires that load to have
     * finished.
     */
    String[] arr_cat_id, arr_cat_name;

    /**
     * Spinner positions found by matching names in the set*Spinner methods; when nothing matches,
     * they keep their previous value, which is 0 at first.
     */
    int selected_country, selected_state, selected_cat;
    /**
     * Category ids for the request body; the submit handler refills it from the ids saved on the
     * server, and SpinnerAdapter checkboxes add or remove ids.
     */
    ArrayList<String> selected_cat_id;


    Bitmap bitmap, bitmap_crop;
    Calendar cal;
    /**
     * Date the picker opens on; onCreate sets it to today's month and day eighteen years back, and
     * every pick overwrites it.
     */
    int year, monthOfYear, dayOfMonth;
    DatePickerDialog dpd;
    SharedPreferences preferences;
    EditText update_achivmnts, update_fn, update_ln, update_awards, update_mobile, update_price, update_about_me, update_email,
            update_city, update_address, enter_otp;
    TextView update_cat;
    Button upload_profile, btn_resend, btn_submit_otp, edit_profile;
    TextView lbl_about, lbl_achievments, lbl_awards;
    ImageView img_profile_pic_show;
    Spinner update_state, update_country;
    CropImageView img_profile_pic;
    RelativeLayout rel_cat,relativeLayout_category, relativeLayout_price;
    /**
     * Holds the OTP dialog, which only exists after a submit with a changed mobile number; the
     * close button and a failed update dismiss it.
     */
    AlertDialog show;
    AlertDialog.Builder sort;

    RadioButton call_enable, call_disable, chat_enable, chat_disable;
    //toggle
    RadioGroup toggle_call, toggle_chat;
    Button edit_category;
    String st_mobile = "", st_user_type = "", cmonth = "", st_selected_dob_profile = "", st_dob = "";
    Button bt_dob_profile, update_submit;
    CheckBox checkbox_artist_manager;
    /**
     * Each loader puts a fresh progress dialog here, and every callback dismisses whichever dialog
     * this field holds when it runs.
     */
    TransparentProgressDialog pDialog;
    int count = 0;
    ArrayAdapter<String> country_adapter,
            state_adapter, cat_adapter;
    String st_celebrity = "";
    long totalSize = 0;
    Boolean imgupload = false;

    /**
     * super.onBackPressed finishes this screen; the home page is then started explicitly, so back
     * always leads there instead of to the previous screen.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(ProfileUpdateActivity.this, HomePageActivity.class));
        Fun.finishscreen(ProfileUpdateActivity.this);
    }


    /**
     * Starts the cropper with a fixed 1:1 aspect ratio and guidelines shown; when fileUri is null
     * the library first asks the user for an image. The result comes back to onActivityResult
     * under CropImage's request code.
     */
    View.OnClickListener upload_profileOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CropImage.activity(fileUri)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setFixAspectRatio(true)
                    .setAspectRatio(1, 1)
                    .start(ProfileUpdateActivity.this);
        }

    };

    /**
     * Same crop flow as the upload button, started by tapping the picture itself.
     */
    View.OnClickListener img_profile_picOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CropImage.activity(fileUri)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setFixAspectRatio(true)
                    .setAspectRatio(1, 1)
                    .start(ProfileUpdateActivity.this);
        }
    };


    /**
     * Opens the managed date dialog; onCreateDialog builds it.
     */
    View.OnClickListener bt_dob_ptofileListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDialog(DATE_DIALOG_ID_TO);
        }
    };

    /**
     * Activity.showDialog calls this only the first time for an id and reuses that dialog
     * afterwards, so later opens show the picker's own last state. The max date of now blocks
     * future birth dates.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {

            case DATE_DIALOG_ID_TO:
                dpd = new DatePickerDialog(this, pDateto_1SetListener, year, monthOfYear, dayOfMonth);
                dpd.getDatePicker().setMaxDate(new Date().getTime());
                break;

        }
        return dpd;
    }

    /**
     * The monthOfYear parameter shadows the field, which is why the field is written through the
     * qualified ProfileUpdateActivity.this reference.
     */
    private DatePickerDialog.OnDateSetListener pDateto_1SetListener =
            new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int pyear, int monthOfYear, int pdayOfMonth) {
                    year = pyear;
                    ProfileUpdateActivity.this.monthOfYear = monthOfYear;
                    dayOfMonth = pdayOfMonth;
                    updateDisplayto();


                }
            };

    /**
     * Builds a yyyy-MM-dd string from the picked date, because DatePicker months are 0-based and
     * days are not padded. Example: picking 5 March 1990 gives monthOfYear 2 and dayOfMonth 5, so
     * cmonth is "03", st_dob is "05" and the button shows "1990-03-05".
     */
    private void updateDisplayto() {


        switch (monthOfYear){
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
        // Zero-pads one-digit days, so 7 becomes "07" while 17 stays "17".
        if (dayOfMonth < 10) {
            st_dob = "0" + dayOfMonth;
        } else {
            st_dob = String.valueOf(dayOfMonth);
        }

        // The button text is the date store: submit reads the date back from bt_dob_profile
        // instead of from these fields.
        st_selected_dob_profile = year + "-" + cmonth + "-" + st_dob;
        bt_dob_profile.setText(st_selected_dob_profile);
    }


    /**
     * Request id shared by showDialog and onCreateDialog; Java allows it to be declared after its
     * first use.
     */
    private static final int DATE_DIALOG_ID_TO = 0;


    // Escapes backslashes and quotes so user text stays inside its JSON string value
    private static String escapeJson(String value) {
        // Backslashes are doubled first; if quotes were escaped first, the backslash added before
        // each quote would be doubled again. Example: a\"b becomes a\\\"b. Only these two
        // characters are handled, which is why line breaks are replaced separately on submit.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Reads and escapes the form, builds the category array from the saved ids, then either posts
     * the update directly or opens the OTP dialog when the mobile number differs from the loaded
     * one.
     */
    View.OnClickListener update_submitOnClickListener = new View.OnClickListener() {
        @SuppressLint("RestrictedApi")
        @Override
        public void onClick(View v) {

            st_updated_fn = escapeJson(update_fn.getText().toString().trim());
            st_updated_ln = escapeJson(update_ln.getText().toString().trim());
            st_updated_email = escapeJson(update_email.getText().toString().trim());
            st_updated_award = escapeJson(update_awards.getText().toString().trim());
            // The mobile number is left unescaped because it is compared as-is with the loaded
            // st_phone.
            st_updated_mobile = update_mobile.getText().toString().trim();
            st_updated_achivements = escapeJson(update_achivmnts.getText().toString().trim());
            st_updated_about_me = escapeJson(update_about_me.getText().toString().trim());
            st_updated_price = escapeJson(update_price.getText().toString().trim());
            // This is either a date picked this session, the server's dob, or the "Select DOB"
            // placeholder, which is turned into "-" below.
            st_selected_dob = bt_dob_profile.getText().toString().trim();
            st_updated_address = escapeJson(update_address.getText().toString().trim());
            st_updated_city = escapeJson(update_city.getText().toString().trim());

            // replaceAll takes a regex, and a literal newline in the pattern matches itself, so
            // "line1\nline2" becomes "line1 line2"; a raw newline inside a JSON string would break
            // the body.
            if (!st_updated_award.equals("")) {
                st_updated_award = st_updated_award.replaceAll("\n", " ");
            }
            if (!st_updated_achivements.equals("")) {
                st_updated_achivements = st_updated_achivements.replaceAll("\n", " ");
            }

            if (!st_updated_about_me.equals("")) {
                st_updated_about_me = st_updated_about_me.replaceAll("\n", " ");
            }

            // The server's comma lists are split by index, e.g. "4,7" gives ["4","7"]; an empty
            // string splits to one empty element, which the loop below skips. The loop runs over
            // the name count and reads ids at the same index, so both lists must have the same
            // number of entries.
            st_selected_cat = "";
            c_id = st_category_id.split(",");
            c_desc = st_category_name.split(",");

            // selected_id is the same list object as selected_cat_id, so clearing it drops any
            // checkbox picks and refills the shared list with the ids saved on the server.
            ArrayList<String> selected_id = selected_cat_id;
            selected_id.clear();
            for (int i = 0; i < c_desc.length; i++) {
                selected_id.add(c_id[i].toString());

                Log.d("input_dataafgss", c_id[i].toString());
            }
            // Joins non-empty ids into comma-separated JSON objects; ids 4 and 7 give
            // {"category_id":"4"}, {"category_id":"7"}, which are later wrapped in brackets. No
            // ids give an empty array.
            for (int i = 0; i < selected_id.size(); i++) {
                if (!(selected_id.get(i).toString().equalsIgnoreCase(""))) {
                    if (TextUtils.isEmpty(st_selected_cat)) {
                        st_selected_cat = "{\"category_id\":\"" + selected_id.get(i) + "\"}";
                    } else {
                        st_selected_cat = st_selected_cat + ", " + "{\"category_id\":\"" + selected_id.get(i) + "\"}";

                    }
                }

                Log.d("input_dataafgss", selected_id.get(i).toString());
            }


            // The comparison ignores case; an equal number needs no OTP.
            if (st_updated_mobile.equalsIgnoreCase(st_phone)) {

                // The placeholder text is never sent as a date; "-" goes to the server instead.
                if (st_selected_dob.equalsIgnoreCase("Select DOB")) {
                    st_selected_dob = "-";
                }

                // The checks run in this order: first name, last name, city, address, about me.
                // The first empty one shows its message and nothing is sent. Email, price, awards
                // and achievements are not checked.
                if (!st_updated_fn.equalsIgnoreCase("")) {
                    if (!st_updated_ln.equalsIgnoreCase("")) {
                        if (!st_updated_city.equalsIgnoreCase("")) {
                            if (!st_updated_address.equalsIgnoreCase("")) {
                                if (!st_updated_about_me.equalsIgnoreCase("")) {

                                    // The profile picture is not sent through this body; it goes
                                    // through uploadImageToServer and updateProfilePic, so "-" is
                                    // placed here. This also overwrites the shared imgfilename
                                    // field.
                                    imgfilename = "-";

                                    // Each radio pair is sent as "1" when its enable button is
                                    // checked, else "0".
                                    st_chat_option = chat_enable.isChecked() ? "1" : "0";
                                    st_call_option = call_enable.isChecked() ? "1" : "0";

                                    // The body is plain concatenation, so its validity depends on
                                    // the escaping done above. Phone, dob, state, country and the
                                    // options are inserted unescaped, username repeats the email,
                                    // and status and celebrity are fixed values.
                                    input_data = "{\"email\":\"" + st_updated_email + "\",\"phone\":\"" + st_updated_mobile + "\",\"dob\":\"" +
                                            st_selected_dob + "\",\"firstname\":\"" + st_updated_fn + "\",\"lastname\":\"" +
                                            st_updated_ln + "\",\"username\":\"" + st_updated_email + "\",\"type\":\"" +
                                            st_reg_user + "\",\"description\":\"" + st_updated_about_me + "\",\"status\":\"1\",\"state\":\"" +
                                            st_selected_state + "\",\"country\":\"" + st_selected_country + "\",\"award\":\"" + st_updated_award + "\",\"achievements\":\"" +
                                            st_updated_achivements + "\",\"picture\":\"" + imgfilename + "\",\"artist_manager\":\"" + "-" +
                                            "\",\"create_device\":\"" + "Android" + "\",\"price\":\"" + st_updated_price + "\",\"address\":\"" + st_updated_address + "\",\"city\":\"" +
                                            st_updated_city + "\",\"chat\":\"" + st_chat_option + "\",\"user_call\":\"" + st_call_option + "\",\"celebrity\":\"0\",\"category_name\":[" + st_selected_cat + "]}";


                                    Log.d("input_dataafgss", input_data);

                                    // Uses the userid returned in the profile response, not the
                                    // st_userId read from preferences.
                                    UPDATE_PROFILE_URL = Fun.BASE_URL + "User_v2/update/" + st_user_id;


                                    Log.d("UPDATE_PROFILE_URL", UPDATE_PROFILE_URL);

                                    updateUserProfile(UPDATE_PROFILE_URL, input_data);


                                } else {
                                    Fun.alertError(ProfileUpdateActivity.this, "Please enter about yourself");
                                }
                            } else {
                                Fun.alertError(ProfileUpdateActivity.this, "Please enter address first");
                            }
                        } else {
                            Fun.alertError(ProfileUpdateActivity.this, "Please enter city first");
                        }

                    } else {
                        Fun.alertError(ProfileUpdateActivity.this, "Please enter last name");
                    }
                } else {
                    Fun.alertError(ProfileUpdateActivity.this, "Please enter First name");
                }
            } else {

                // Builds a non-cancelable dialog from the OTP layout and wires resend, submit and
                // close. It requests the code before showing the dialog, and keeps the dialog in
                // show so other handlers can dismiss it.
                sort = new AlertDialog.Builder(ProfileUpdateActivity.this);
                LayoutInflater inflater = getLayoutInflater();
                View view = inflater.inflate(R.layout.activity_otp, null);

                enter_otp = (EditText) view.findViewById(R.id.edit_OTP);
                btn_resend = (Button) view.findViewById(R.id.btn_resend);
                btn_resend.setOnClickListener(btn_resendOnClickListener);
                btn_submit_otp = (Button) view.findViewById(R.id.btn_submit_otp);
                btn_submit_otp.setOnClickListener(btn_submit_otpOnClickListener);
                ((ImageView) view.findViewById(R.id.img_close)).setOnClickListener(img_closeOnClickListener);

                // The new mobile number is appended to the query string as typed.
                GET_OTP_URL = Fun.BASE_URL + "api_get_otp.php?mobile=" + st_updated_mobile;
                Log.d("GET_OTP_URL", GET_OTP_URL);
                getOTP(GET_OTP_URL);

                sort.setView(view);
                sort.setCancelable(false);
                show = sort.show();
            }

        }
    };
    View.OnClickListener img_closeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // show is set before the dialog is visible, so it is not null here.
            show.dismiss();
        }
    };
    View.OnClickListener btn_resendOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reuses the URL built by the last submit, so the code is resent to the number entered
            // at that time.
            getOTP(GET_OTP_URL);
        }
    };
    /**
     * Posts the update once the typed code matches st_OTP. All field values come from the submit
     * tap that opened this dialog; the form is not read again here.
     */
    View.OnClickListener btn_submit_otpOnClickListener = new View.OnClickListener() {
        @SuppressLint("RestrictedApi")
        @Override
        public void onClick(View v) {

            // Rebuilds the category array from selected_cat_id, which the submit tap has just
            // reset to the saved ids. When the list is empty, the alert shows but the code carries
            // on with the st_selected_cat left by the submit tap.
            if (selected_cat_id.size() > 0) {
                st_selected_cat = "";
                for (int i = 0; i < selected_cat_id.size(); i++) {
                    if (TextUtils.isEmpty(st_selected_cat)) {
                        st_selected_cat = "{\"category_id\":\"" + selected_cat_id.get(i) + "\"}";
                    } else {
                        st_selected_cat = st_selected_cat + ", " + "{\"category_id\":\"" + selected_cat_id.get(i) + "\"}";
                    }
                }

            } else {
                Fun.alertError(ProfileUpdateActivity.this, "Please enter your expertise category!!!");

            }

            st_entered_otp = enter_otp.getText().toString().trim();

            // An empty or non-matching code leaves the dialog open without a message; because
            // empty input is rejected first, a match is only possible after getOTP has stored a
            // code.
            if (!st_entered_otp.equalsIgnoreCase("")) {
                if (st_entered_otp.equalsIgnoreCase(st_OTP)) {

                    // Same placeholder rule and field order as the direct path, so both paths send
                    // the same body shape.
                    if (st_selected_dob.equalsIgnoreCase("Select DOB")) {
                        st_selected_dob = "-";
                    }

                    if (!st_updated_fn.equalsIgnoreCase("")) {
                        if (!st_updated_ln.equalsIgnoreCase("")) {
                            if (!st_updated_city.equalsIgnoreCase("")) {
                                if (!st_updated_address.equalsIgnoreCase("")) {
                                    if (!st_updated_about_me.equalsIgnoreCase("")) {

                                        imgfilename = "-";

                                        st_chat_option = chat_enable.isChecked() ? "1" : "0";
                                        st_call_option = call_enable.isChecked() ? "1" : "0";

                                        input_data = "{\"email\":\"" + st_updated_email + "\",\"phone\":\"" + st_updated_mobile + "\",\"dob\":\"" +
                                                st_selected_dob + "\",\"firstname\":\"" + st_updated_fn + "\",\"lastname\":\"" +
                                                st_updated_ln + "\",\"username\":\"" + st_updated_email + "\",\"type\":\"" +
                                                st_reg_user + "\",\"description\":\"" + st_updated_about_me + "\",\"status\":\"1\",\"state\":\"" +
                                                st_selected_state + "\",\"country\":\"" + st_selected_country + "\",\"award\":\"" + st_updated_award + "\",\"achievements\":\"" +
                                                st_updated_achivements + "\",\"picture\":\"" + imgfilename + "\",\"artist_manager\":\"" + "-" +
                                                "\",\"create_device\":\"" + "Android" + "\",\"price\":\"" + st_updated_price + "\",\"address\":\"" + st_updated_address + "\",\"city\":\"" +
                                                st_updated_city + "\",\"chat\":\"" + st_chat_option + "\",\"user_call\":\"" + st_call_option + "\",\"celebrity\":\"0\",\"category_name\":[" + st_selected_cat + "]}";

                                        Log.d("input_data", input_data);

                                        UPDATE_PROFILE_URL = Fun.BASE_URL + "User_v2/update/" + st_user_id;


                                        Log.d("UPDATE_PROFILE_URL", UPDATE_PROFILE_URL);


                                        updateUserProfile(UPDATE_PROFILE_URL, input_data);


                                    } else {
                                        Fun.alertError(ProfileUpdateActivity.this, "Please enter about yourself");
                                    }
                                } else {
                                    Fun.alertError(ProfileUpdateActivity.this, "Please enter address first");
                                }
                            } else {
                                Fun.alertError(ProfileUpdateActivity.this, "Please enter city first");
                            }

                        } else {
                            Fun.alertError(ProfileUpdateActivity.this, "Please enter last name");
                        }
                    } else {
                        Fun.alertError(ProfileUpdateActivity.this, "Please enter First name");
                    }
                }
            }

        }

    };

    /**
     * POSTs to the OTP URL with no body, only JSON content-type headers. The server answer is read
     * as {"status":..,"info":[{"otp":..}]}, with a lowercase status key, unlike the other
     * endpoints.
     */
    private void getOTP(String GET_OTP_URL) {
        pDialog = new TransparentProgressDialog(ProfileUpdateActivity.this);
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.show();
        try {
            // Volley.newRequestQueue creates and starts a new queue on each call.
            RequestQueue requestQueue = Volley.newRequestQueue(ProfileUpdateActivity.this);
            StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST,
                    GET_OTP_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The spinner is hidden before parsing, so a parse failure still leaves the
                    // screen usable before the error page opens.
                    if (pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        String st_Status = jsonObj.getString("status");

                        // info[0] is read before status is checked, so a reply with no info array
                        // throws and opens the error screen even when status is not "1".
                        JSONArray jsonArray = jsonObj.getJSONArray("info");
                        JSONObject jsonObject = jsonArray.getJSONObject(0);

                        if (st_Status.equalsIgnoreCase("1")) {


                            // Stored for the comparison in the OTP submit handler; a later resend
                            // replaces it.
                            st_OTP = jsonObject.getString("otp");
                            Toast.makeText(ProfileUpdateActivity.this, "OTP has been sent to your registered mobile number", Toast.LENGTH_LONG).show();

                        } else {

                            Fun.alertError(ProfileUpdateActivity.this, "Something went wrong!");
                        }

                    } catch (Exception ex) {
                        Intent intent = new Intent(ProfileUpdateActivity.this,
                                ExceptionError.class);
                        startActivity(intent);

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("VOLLEY", error.toString());
                    if (pDialog.isShowing()) {
                        pDialog.dismiss();
                    }

                    Fun.showVolleyException(error, ProfileUpdateActivity.this);

                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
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
            // A 60-second timeout with Volley's default retry count and backoff multiplier; the
            // other loaders use the same policy.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("error...", "Error");

        }
    }

    /**
     * POSTs the JSON body with the bearer token. A "Status" of "1" shows the server's message
     * briefly and then reloads this screen. Any other status dismisses the OTP dialog if it exists
     * and shows the message. A parse failure opens the error screen.
     */
    private void updateUserProfile(String UPDATE_PROFILE_URL, final String input_data) {
        pDialog = new TransparentProgressDialog(ProfileUpdateActivity.this);
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.show();
        try {
            RequestQueue requestQueue = Volley.newRequestQueue(ProfileUpdateActivity.this);
            StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST,
                    UPDATE_PROFILE_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    Log.d("UpdateP", response.toString());
                    try {

                        // The reply must have "Status" and "msg" keys; a missing key throws and
                        // leads to the error screen.
                        JSONObject jsonObj = new JSONObject(response);

                        String st_Status = jsonObj.getString("Status");
                        final String msg = jsonObj.getString("msg");

                        if (st_Status.equalsIgnoreCase("1")) {


                            ((Vibrator) ProfileUpdateActivity.this.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
                            // A custom dialog showing the server's message, on the layout's
                            // tv_dialog text view.
                            final Dialog dialog = new Dialog(ProfileUpdateActivity.this);
                            dialog.setContentView(R.layout.custom_alert_dialog_design);
                            TextView title = (TextView) dialog.findViewById(R.id.tv_dialog);
                            ImageView imageView = (ImageView) dialog.findViewById(R.id.image_view_dialog);

                            title.setText(msg);

                            dialog.show();

                            // Both durations are 1000 ms, so onTick does nothing useful and
                            // onFinish runs about one second after start.
                            final CountDownTimer countDownTimer = new CountDownTimer(1000, 1000) {

                                @Override
                                public void onTick(long arg0) {

                                }

                                @Override
                                public void onFinish() {


                                    dialog.dismiss();

                                    // Restarting this screen reloads the profile from the server,
                                    // showing the saved values in read-only form again.
                                    Intent intent = new Intent(ProfileUpdateActivity.this, ProfileUpdateActivity.class);
                                    startActivity(intent);
                                    Fun.finishscreen(ProfileUpdateActivity.this);

                                }
                            };
                            countDownTimer.start();

                        } else {
                            // the OTP dialog only exists when the mobile number was changed
                            if (show != null) {
                                show.dismiss();
                            }
                            Fun.alertError(ProfileUpdateActivity.this, msg);
                        }

                    } catch (Exception ex) {
                        Intent intent = new Intent(ProfileUpdateActivity.this,
                                ExceptionError.class);
                        startActivity(intent);

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("VOLLEY", error.toString());
                    if (pDialog.isShowing()) {
                        pDialog.dismiss();
                    }

                    Fun.showVolleyException(error, ProfileUpdateActivity.this);

                }
            }) {
                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

                @Override
                public byte[] getBody() {
                    try {
                        // input_data here is the final parameter captured when the request was
                        // built, so later changes to the field do not alter a request already
                        // queued.
                        return input_data == null ? null : input_data.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", input_data, "utf-8");
                        return null;
                    }
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    // Reads tokenData when Volley builds the request headers; an empty token from
                    // preferences is sent as an empty header value.
                    headers.put("Authorization", tokenData);
                    return headers;
                }

                @Override
                protected String getParamsEncoding() {
                    return "utf-8";
                }
            };
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("error...", "Error");

        }
    }

    /**
     * Switches the form to edit mode: enables the inputs, country, state, date and radio buttons,
     * shows Submit and hides Edit. is_fromEdit is set first so later spinner rebuilds leave the
     * spinners enabled.
     */
    View.OnClickListener edit_profileOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            is_fromEdit = true;
            update_achivmnts.setEnabled(true);
            update_awards.setEnabled(true);
            update_country.setEnabled(true);
            update_fn.setEnabled(true);
            update_ln.setEnabled(true);
            update_mobile.setEnabled(true);
            update_price.setEnabled(true);
            update_state.setEnabled(true);
            update_submit.setVisibility(View.VISIBLE);

            bt_dob_profile.setEnabled(true);
            update_about_me.setEnabled(true);
            update_address.setEnabled(true);
            update_city.setEnabled(true);
            chat_disable.setEnabled(true);
            chat_enable.setEnabled(true);
            call_enable.setEnabled(true);
            call_disable.setEnabled(true);


            edit_profile.setVisibility(View.GONE);
            // Requires arr_cat_name and arr_cat_id to be loaded by getCategoryList before Edit is
            // tapped.
            setCategorySpinner();
        }
    };


    @SuppressLint("RestrictedApi")
    private void goToEditCategory() {
        st_updated_fn = escapeJson(st_fName.toString().trim());
        st_updated_ln = escapeJson(st_lName.toString());
        st_updated_email = escapeJson(st_email.toString().trim());
        st_updated_award = escapeJson(st_awards.toString().trim());
        st_updated_mobile = st_phone.toString().trim();
        st_updated_achivements = escapeJson(st_achievments.toString().trim());
        st_updated_about_me = escapeJson(st_about_me.toString().trim());
        st_updated_price = escapeJson(st_price.toString().trim());
        st_selected_dob = st_reg_dob.toString().trim();
        st_updated_address = escapeJson(st_address.toString().trim());
        st_updated_city = escapeJson(st_city.toString().trim());


        st_selected_cat = "";
        c_id = st_category_id.split(",");
        c_desc = st_category_name.split(",");

        // The server's dob is stored as-is here, and only the placeholder string is turned into
        // "-".
        if (st_selected_dob.equalsIgnoreCase("Select DOB")) {
            st_selected_dob = "-";

        }


        st_chat_option = chat_enable.isChecked() ? "1" : "0";
        st_call_option = call_enable.isChecked() ? "1" : "0";


        // left open so the category selection screen can append the categories
        input_data = "{\"email\":\"" + st_updated_email + "\",\"phone\":\"" + st_updated_mobile + "\",\"dob\":\"" + st_selected_dob + "\",\"firstname\":\""
                + st_updated_fn + "\",\"lastname\":\"" + st_updated_ln + "\",\"username\":\"" + st_updated_email + "\",\"type\":\"" + st_reg_user + "\",\"description\":\""
                + st_updated_about_me + "\",\"status\":\"1\",\"state\":\"" + st_selected_state + "\",\"country\":\"" + st_selected_country + "\",\"award\":\""
                + st_updated_award + "\",\"achievements\":\"" + st_updated_achivements + "\",\"picture\":\"" + "-" + "\",\"artist_manager\":\"" + "-" + "\",\"create_device\":\"" + "Android" + "\",\"price\":\""
                + st_updated_price + "\",\"address\":\"" + st_updated_address + "\",\"city\":\"" + st_updated_city + "\",\"chat\":\"" + st_chat_option + "\",\"user_call\":\"" + st_call_option + "\",\"celebrity\":\"" + "0"
                + "\",";




        // commit writes synchronously, so the values are in preferences before the next screen
        // starts and reads them.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("edit_category_input_data", input_data);
        editor.putString("cat_id_data", st_category_id);
        editor.putString("cat_desc_data", st_category_name);
        editor.putString("st_user_id", st_user_id);
        editor.commit();


        // The next screen takes over, and this one is finished.
        Intent intent = new Intent(ProfileUpdateActivity.this, MultiCategorySelection.class);
        startActivity(intent);
        Fun.finishscreen(ProfileUpdateActivity.this);


    }

    /**
     * Sets up the custom action bar, reads the session values, binds the views and listeners,
     * shows fields by celebrity flag and user type, and starts the chain of loads with the profile
     * request.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_update_new);

        getSupportActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar_layout);
        View view = getSupportActionBar().getCustomView();
        ImageButton imageBtnBack = (ImageButton) view.findViewById(R.id.action_bar_back);

        imageBtnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();

            }
        });

        // Missing keys default to empty strings, so a missing user id still builds a profile URL,
        // with an empty id.
        preferences = getSharedPreferences("NawaApp", MODE_PRIVATE);
        tokenData = preferences.getString("TokenData", "");
        st_userId = preferences.getString("st_userId", "");
        st_mobile = preferences.getString("st_mobile", "");
        st_user_type = preferences.getString("st_reg_user_type", "");
        st_celebrity = preferences.getString("st_celebrity", "");
        Log.d("st_celebrity", st_celebrity);


        update_achivmnts = (EditText) findViewById(R.id.update_achivmnts);
        update_awards = (EditText) findViewById(R.id.update_awards);
        update_fn = (EditText) findViewById(R.id.update_fn);
        update_ln = (EditText) findViewById(R.id.update_ln);
        update_email = (EditText) findViewById(R.id.update_email);
        update_state = (Spinner) findViewById(R.id.update_state);
        update_country = (Spinner) findViewById(R.id.update_country);
        update_price = (EditText) findViewById(R.id.update_price);
        update_mobile = (EditText) findViewById(R.id.update_mobile);
        update_about_me = (EditText) findViewById(R.id.update_about_me);
        update_city = (EditText) findViewById(R.id.update_city);
        update_address = (EditText) findViewById(R.id.update_address);
        update_cat = (TextView) findViewById(R.id.update_cat);

        relativeLayout_category = (RelativeLayout) findViewById(R.id.relativeLayout_category);

        upload_profile = (Button) findViewById(R.id.upload_profile);
        upload_profile.setOnClickListener(upload_profileOnClickListener);

        checkbox_artist_manager = (CheckBox) findViewById(R.id.checkbox_artist_manager);
        img_profile_pic = (CropImageView) findViewById(R.id.img_profile_pic);
        img_profile_pic.setOnClickListener(img_profile_picOnClickListener);

        rel_cat = (RelativeLayout) findViewById(R.id.rel_cat);
        relativeLayout_price = (RelativeLayout) findViewById(R.id.relativeLayout_price);


        lbl_about = (TextView) findViewById(R.id.lbl_about);
        lbl_achievments = (TextView) findViewById(R.id.lbl_achievments);
        lbl_awards = (TextView) findViewById(R.id.lbl_awards);
        img_profile_pic_show = (ImageView) findViewById(R.id.img_profile_pic_show);


        call_disable = (RadioButton) findViewById(R.id.call_disable);
        call_enable = (RadioButton) findViewById(R.id.call_enable);
        chat_disable = (RadioButton) findViewById(R.id.chat_disable);
        chat_enable = (RadioButton) findViewById(R.id.chat_enable);
        toggle_chat = (RadioGroup) findViewById(R.id.toggle_chat);
        toggle_call = (RadioGroup) findViewById(R.id.toggle_call);

        edit_category = (Button) findViewById(R.id.edit_category);
        edit_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                goToEditCategory();

            }
        });

        // Only a stored celebrity flag of "1" shows the chat and call toggles; any other value
        // hides both groups and their buttons.
        if (st_celebrity.equalsIgnoreCase("1")) {
            toggle_chat.setVisibility(View.VISIBLE);
            toggle_call.setVisibility(View.VISIBLE);

            chat_disable.setVisibility(View.VISIBLE);
            chat_enable.setVisibility(View.VISIBLE);
            call_enable.setVisibility(View.VISIBLE);
            call_disable.setVisibility(View.VISIBLE);
        } else {
            toggle_chat.setVisibility(View.GONE);
            toggle_call.setVisibility(View.GONE);

            chat_disable.setVisibility(View.GONE);
            chat_enable.setVisibility(View.GONE);
            call_enable.setVisibility(View.GONE);
            call_disable.setVisibility(View.GONE);
        }

        Log.d("st_celebrity", st_celebrity);


        bt_dob_profile = (Button) findViewById(R.id.bt_dob_profile);
        bt_dob_profile.setOnClickListener(bt_dob_ptofileListener);
        update_submit = (Button) findViewById(R.id.update_submit);
        update_submit.setOnClickListener(update_submitOnClickListener);
        edit_profile = (Button) findViewById(R.id.edit_profile);
        edit_profile.setOnClickListener(edit_profileOnClickListener);

        GET_USER_PROFILE_URL = Fun.BASE_URL + "User_v2/get_user?id=" + st_userId;

        Log.d("GET_USER_PROFILE_URL", GET_USER_PROFILE_URL);
        GET_COUNTRY_URL = Fun.BASE_URL + "User_v2/country";
        // Only a placeholder; each country selection replaces it with the state URL for that
        // country.
        GET_STATE_URL = Fun.BASE_URL;

        selected_cat_id = new ArrayList<String>();


        cal = Calendar.getInstance();
        // The picker opens on today's month and day eighteen years back.
        year = cal.get(Calendar.YEAR) - 18;
        monthOfYear = cal.get(Calendar.MONTH);
        dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);


        // User type "3" hides awards, achievements, price and category; every other type shows
        // them.
        if (st_user_type.equalsIgnoreCase("3")) {
            update_awards.setVisibility(View.GONE);
            update_achivmnts.setVisibility(View.GONE);
            lbl_awards.setVisibility(View.GONE);
            lbl_achievments.setVisibility(View.GONE);
            update_price.setVisibility(View.GONE);
            rel_cat.setVisibility(View.GONE);
            relativeLayout_price.setVisibility(View.GONE);

        } else {
            update_awards.setVisibility(View.VISIBLE);
            update_achivmnts.setVisibility(View.VISIBLE);
            update_price.setVisibility(View.VISIBLE);
            lbl_awards.setVisibility(View.VISIBLE);
            lbl_achievments.setVisibility(View.VISIBLE);
            rel_cat.setVisibility(View.VISIBLE);
            relativeLayout_price.setVisibility(View.VISIBLE);

        }
        // Fires when the spinner first lays out and on each setSelection or user pick. The country
        // name is appended to the URL as it is, and that country's states are fetched, which
        // rebuilds the state spinner.
        update_country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                st_selected_country = arr_country[position].toString();
                GET_STATE_URL = Fun.BASE_URL + "User_v2/get_state/" + st_selected_country;
                getStateFromAPI(GET_STATE_URL);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Stores the picked state name that goes into the update body.
        update_state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                st_selected_state = arr_state[position].toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Must run after the views are bound, because its response fills them through
        // setProfileData.
        getUserDetails(GET_USER_PROFILE_URL, tokenData);


        Log.d("st_user_type", st_user_type);


    }

    /**
     * Loads the categories for the user's type into the parallel arrays, keeping index 0 free.
     * While is_onLoad is true it then starts the country load. The reply is read as
     * {"Status":..,"msg":[{category_name, category_id},..]}.
     */
    @SuppressLint("SetTextI18n")
    private void getCategoryList() {
        pDialog = new TransparentProgressDialog(ProfileUpdateActivity.this);
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.show();
        RequestQueue requestQueue = Volley.newRequestQueue(ProfileUpdateActivity.this);
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET,
                GET_CATEGORY_LIST_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("getCountry", response.toString());
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                if (response != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        String st_Status = jsonObj.getString("Status");
                        Log.d("st_Status", st_Status);
                        JSONArray jsonArray = jsonObj.getJSONArray("msg");

                        if (st_Status.equalsIgnoreCase("1")) {

                            // One extra slot for the placeholder; for 3 categories both arrays get
                            // length 4.
                            arr_cat_name = new String[jsonArray.length() + 1];
                            arr_cat_id = new String[jsonArray.length() + 1];

                            // index 0 is kept for the "Select Category" entry
                            for (int i = 0; i < jsonArray.length(); ) {
                                // The pre-increment in the next statement advances the loop:
                                // element i is read, then i becomes i+1 and is used as the target
                                // index. With 3 elements, entries 0, 1 and 2 land in slots 1, 2
                                // and 3, and the loop stops when i reaches 3.
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                arr_cat_name[++i] = jsonObject.getString("category_name");
                                arr_cat_id[i] = jsonObject.getString("category_id");
                                Log.d("arr_cat_name", arr_cat_name[i]);
                                Log.d("arr_cat_id", arr_cat_id[i]);
                            }

                            if (is_onLoad) {
                                getCountryfromAPI(GET_COUNTRY_URL);
                            }


                        } else {
                            // On failure the first msg entry is taken as the error text.
                            String msg = jsonArray.getString(0);
                            Fun.alertPopup(ProfileUpdateActivity.this, msg);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        Log.d("error", ex.toString());
                        Intent intent = new Intent(ProfileUpdateActivity.this,
                                ExceptionError.class);
                        startActivity(intent);

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                Fun.showVolleyException(error, ProfileUpdateActivity.this);

            }
        }) {
            @Override
            protected String getParamsEncoding() {
                return "utf-8";
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Turns off Volley's response cache, so every load gets fresh data from the server.
        jsonObjectRequest.setShouldCache(false);
        requestQueue.add(jsonObjectRequest);
    }


    /**
     * Puts the placeholder into slot 0 and builds one unselected SpinnerValue per slot, giving the
     * adapter a placeholder row followed by every category.
     */
    private void setCategorySpinner() {

        arr_cat_name[0] = "Select Category";
        arr_cat_id[0] = "";


        ArrayList<SpinnerValue> listVOs = new ArrayList<>();

        for (int i = 0; i < arr_cat_name.length; i++) {
            SpinnerValue stateVO = new SpinnerValue();
            stateVO.setTitle(arr_cat_name[i]);
            stateVO.setCat_id(arr_cat_id[i]);
            stateVO.setSelected(false);
            listVOs.add(stateVO);
        }

        SpinnerAdapter myAdapter = new SpinnerAdapter(ProfileUpdateActivity.this, 0, listVOs);

    }

    /**
     * Arrays split from the comma lists of saved category ids and names; SpinnerExpertAdapter
     * reads c_desc to pre-check rows.
     */
    String[] c_id = {};
    String[] c_desc = {};


    /**
     * Fetches the state names for the selected country and rebuilds the state spinner; the reply
     * is read as {"Status":..,"state":[{state_name},..]}. An empty array gives an empty spinner.
     */
    private void getStateFromAPI(String GET_STATE_URL) {
        pDialog = new TransparentProgressDialog(ProfileUpdateActivity.this);
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.show();
        RequestQueue requestQueue = Volley.newRequestQueue(ProfileUpdateActivity.this);
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET,
                GET_STATE_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("getState", response.toString());
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                if (response != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        String st_Status = jsonObj.getString("Status");
                        JSONArray jsonArray = jsonObj.getJSONArray("state");

                        if (st_Status.equalsIgnoreCase("1")) {

                            arr_state = new String[jsonArray.length()];

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                arr_state[i] = jsonObject.getString("state_name");
                            }

                            setStateSpinner();

                        } else {
                            String msg = jsonArray.getString(0);
                            Fun.alertPopup(ProfileUpdateActivity.this, msg);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        Log.d("error", ex.toString());
                        Intent intent = new Intent(ProfileUpdateActivity.this,
                                ExceptionError.class);
                        startActivity(intent);

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                Fun.showVolleyException(error, ProfileUpdateActivity.this);

            }
        }) {
            @Override
            protected String getParamsEncoding() {
                return "utf-8";
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonObjectRequest.setShouldCache(false);
        requestQueue.add(jsonObjectRequest);
    }


    /**
     * Before edit mode, disables the spinner and selects the stored state by case-insensitive
     * name, where the last match wins. With no match the index from the previous call is kept, 0
     * at first. In edit mode the spinner stays enabled and shows its default first item. Either
     * selection fires the state listener.
     */
    private void setStateSpinner() {
        state_adapter = new ArrayAdapter<String>(ProfileUpdateActivity.this, android.R.layout.simple_spinner_dropdown_item, arr_state);
        update_state.setAdapter(state_adapter);
        if (!is_fromEdit) {
            update_state.setEnabled(false);

            for (int i = 0; i < arr_state.length; i++) {

                if (arr_state[i].toString().equalsIgnoreCase(st_state.toString())) {
                    selected_state = i;
                }
            }
            update_state.setSelection(selected_state);

        }
    }

    /**
     * GETs the profile with the bearer token and copies each field into the st_* strings; the
     * reply is read as {"Status":..,"msg":[{..}]}. If msg holds several objects, the last one
     * wins. A missing key throws and opens the error screen.
     */
    private void getUserDetails(String GET_USER_PROFILE_URL, String tokenData) {
        pDialog = new TransparentProgressDialog(ProfileUpdateActivity.this);
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.show();
        RequestQueue requestQueue = Volley.newRequestQueue(ProfileUpdateActivity.this);
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET,
                GET_USER_PROFILE_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("getProfile1234566", response.toString());
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                if (response != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        String st_Status = jsonObj.getString("Status");
                        Log.d("st_Status", st_Status);
                        JSONArray jsonArray = jsonObj.getJSONArray("msg");

                        if (st_Status.equalsIgnoreCase("1")) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Android's org.json getString returns the text "null" for a JSON
                                // null, which is why setProfileData checks the price against that
                                // string.
                                st_fName = jsonObject.getString("firstname");
                                st_lName = jsonObject.getString("lastname");
                                st_email = jsonObject.getString("email");
                                st_phone = jsonObject.getString("phone");
                                st_state = jsonObject.getString("state");
                                st_country = jsonObject.getString("country");
                                st_awards = jsonObject.getString("award");
                                st_achievments = jsonObject.getString("achievements");
                                st_img_link = jsonObject.getString("image_link");
                                st_price = jsonObject.getString("price");
                                st_category_name = jsonObject.getString("category_name");
                                st_category_id = jsonObject.getString("categoryid");
                                st_category_description = jsonObject.getString("category_description");
                                st_user_id = jsonObject.getString("userid");
                                st_reg_user = jsonObject.getString("type");
                                st_reg_dob = jsonObject.getString("dob");
                                st_about_me = jsonObject.getString("description");
                                st_is_celeb = jsonObject.getString("is_celebrity");
                                st_is_artist_manager = jsonObject.getString("artist_manager");
                                st_address = jsonObject.getString("address");
                                st_city = jsonObject.getString("city");
                                st_celeb_chat = jsonObject.getString("chat");
                                st_celeb_call = jsonObject.getString("user_call");
                            }

                            Log.d("image_linksdfsgsg", st_img_link);

                            // Starts the next step of the chain, filling the form and then loading
                            // the categories.
                            setProfileData();

                        } else {
                            String msg = jsonArray.getString(0);
                            Fun.alertPopup(ProfileUpdateActivity.this, msg);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        Log.d("error", ex.toString());
                        Intent intent = new Intent(ProfileUpdateActivity.this,
                                ExceptionError.class);
                        startActivity(intent);

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                Fun.showVolleyException(error, ProfileUpdateActivity.this);

            }
        }) {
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
            protected String getParamsEncoding() {
                return "utf-8";
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonObjectRequest.setShouldCache(false);
        requestQueue.add(jsonObjectRequest);
    }


    /**
     * Fetches every country name for the country spinner; the reply is read as
     * {"Status":..,"country":[{country_name},..]}.
     */
    private void getCountryfromAPI(String GET_COUNTRY_URL) {
        pDialog = new TransparentProgressDialog(ProfileUpdateActivity.this);
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.show();
        RequestQueue requestQueue = Volley.newRequestQueue(ProfileUpdateActivity.this);
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET,
                GET_COUNTRY_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("getCountry", response.toString());
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                if (response != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        String st_Status = jsonObj.getString("Status");
                        JSONArray jsonArray = jsonObj.getJSONArray("country");

                        if (st_Status.equalsIgnoreCase("1")) {

                            arr_country = new String[jsonArray.length()];

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                arr_country[i] = jsonObject.getString("country_name");
                            }

                            setCountrySpinner();


                        } else {
                            String msg = jsonArray.getString(0);
                            Fun.alertPopup(ProfileUpdateActivity.this, msg);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        Log.d("error", ex.toString());
                        Intent intent = new Intent(ProfileUpdateActivity.this,
                                ExceptionError.class);
                        startActivity(intent);

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                Fun.showVolleyException(error, ProfileUpdateActivity.this);

            }
        }) {
            @Override
            protected String getParamsEncoding() {
                return "utf-8";
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonObjectRequest.setShouldCache(false);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Before edit mode, selects the stored country by case-insensitive name, where the last match
     * wins, and disables the spinner. The selection fires the country listener, which loads that
     * country's states.
     */
    private void setCountrySpinner() {

        country_adapter = new ArrayAdapter<String>(ProfileUpdateActivity.this, android.R.layout.simple_spinner_dropdown_item, arr_country);
        update_country.setAdapter(country_adapter);
        if (!is_fromEdit) {
            for (int i = 0; i < arr_country.length; i++) {

                if (arr_country[i].toString().equalsIgnoreCase(st_country.toString())) {
                    selected_country = i;
                }
            }
            update_country.setEnabled(false);
            update_country.setSelection(selected_country);
        }
    }

    /**
     * Fills the read-only form from the loaded strings, sets the radio buttons and the role label,
     * shows the date or the placeholder, loads the picture, and then starts the category load for
     * the user's type.
     */
    @SuppressLint("SetTextI18n")
    private void setProfileData() {


        c_id = st_category_id.split(",");
        c_desc = st_category_name.split(",");




        // Turns the JSON-null text "null" into an empty field instead of showing the word.
        if (st_price.toString().trim().equals(null) || st_price.equals("null")) {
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
        update_cat.setText(st_category_name.toString());
        update_address.setText(st_address);
        update_city.setText(st_city);


        // Only "0" counts as off; any other value, including "null", checks the enable button.
        if (st_celeb_chat.equalsIgnoreCase("0")) {
            chat_disable.setChecked(true);
        } else {
            chat_enable.setChecked(true);
        }

        if (st_celeb_call.equalsIgnoreCase("0")) {
            call_disable.setChecked(true);
        } else {
            call_enable.setChecked(true);
        }

        // The checkbox is only a label: type "2" with the artist manager flag shows "Artist
        // Manager", type "1" with the celebrity flag shows "Celebrity", and every other case hides
        // it.
        if (st_reg_user.equalsIgnoreCase("2")) {
            if (st_is_artist_manager.equalsIgnoreCase("1")) {
                checkbox_artist_manager.setVisibility(View.VISIBLE);
                checkbox_artist_manager.setText("Artist Manager");
            } else {
                checkbox_artist_manager.setVisibility(View.GONE);
            }
        } else {
            if (st_reg_user.equalsIgnoreCase("1")) {
                if (st_is_celeb.equalsIgnoreCase("1")) {
                    checkbox_artist_manager.setVisibility(View.VISIBLE);
                    checkbox_artist_manager.setText("Celebrity");
                } else {
                    checkbox_artist_manager.setVisibility(View.GONE);
                }
            } else {
                checkbox_artist_manager.setVisibility(View.GONE);
            }
        }


        // An all-zero date means no date is set; the placeholder is shown, and submit turns it
        // into "-".
        if (st_reg_dob.equalsIgnoreCase("0000-00-00")) {
            bt_dob_profile.setText("Select DOB");
        } else {
            bt_dob_profile.setText(st_reg_dob);
        }


        Log.d("image_linksdfsgsg", st_img_link);

        if (!st_img_link.equalsIgnoreCase("")) {
            // Skipping both memory and network caches means a newly uploaded picture at the same
            // link is fetched again instead of served from the cache; the image is resized to
            // 120x120.
            Picasso.with(ProfileUpdateActivity.this).load(st_img_link)
                    .placeholder(R.drawable.imageloading)
                    .error(R.drawable.dummypic)
                    .resize(120, 120)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .into(img_profile_pic_show);
        }


        // The category list depends on the registration type, so a user only sees categories for
        // their type.
        GET_CATEGORY_LIST_URL = Fun.BASE_URL + "User_v2/category/" + st_reg_user;
        getCategoryList();
    }


    /**
     * Checkbox rows for picking several categories. The same row view is used for the closed
     * spinner and its drop-down, and each row's checked state lives in its SpinnerValue so
     * recycled rows show the right state.
     */
    public class SpinnerAdapter extends ArrayAdapter<SpinnerValue> {

        private Context mContext;
        private ArrayList<SpinnerValue> listState;
        private SpinnerAdapter myAdapter;
        private boolean isFromView = false;

        public SpinnerAdapter(Context context, int resource, List<SpinnerValue> objects) {
            super(context, resource, objects);
            this.mContext = context;
            // This keeps the caller's list itself, so changes to SpinnerValue selection are
            // visible to whoever built it.
            this.listState = (ArrayList<SpinnerValue>) objects;
            this.myAdapter = this;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        public View getCustomView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder mViewHolder;

            // View holder pattern: a recycled row reuses its text view and checkbox from the tag
            // instead of calling findViewById again.
            if (convertView == null) {
                LayoutInflater mInflater = LayoutInflater.from(mContext);
                convertView = mInflater.inflate(R.layout.spiner_item, null);
                mViewHolder = new ViewHolder();
                mViewHolder.mTextView = (TextView) convertView.findViewById(R.id.text);
                mViewHolder.mCheckBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            mViewHolder.mTextView.setText(listState.get(position).getTitle());
            // isFromView is true only while the checkbox is set from its model, so a listener
            // fired by that call does not write the value back into the model.
            isFromView = true;
            mViewHolder.mCheckBox.setChecked(listState.get(position).isSelected());
            isFromView = false;
            // Row 0 is the placeholder, so its checkbox is hidden but keeps its space, leaving the
            // text aligned with the other rows.
            if (position == 0) {
                mViewHolder.mCheckBox.setVisibility(View.INVISIBLE);
            } else {
                mViewHolder.mCheckBox.setVisibility(View.VISIBLE);
            }

            mViewHolder.mCheckBox.setTag(position);
            mViewHolder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    int getPosition = (Integer) buttonView.getTag();
                    // Overwrites the shared st_selected_cat with this single id; submit rebuilds
                    // that field from the id list before sending.
                    st_selected_cat = listState.get(position).getCat_id();
                    Log.d("Selected", "" + st_selected_cat);

                    if (isChecked) {
                        // add allows the same id twice, and remove takes out one equal entry, so
                        // the list follows the number of check and uncheck events.
                        selected_cat_id.add(st_selected_cat);
                    } else {
                        selected_cat_id.remove(st_selected_cat);
                    }

                    if (!isFromView) {
                        listState.get(position).setSelected(isChecked);
                    }
                }
            });

            return convertView;
        }

        private class ViewHolder {
            private TextView mTextView;
            private CheckBox mCheckBox;
        }
    }


    /**
     * Same checkbox rows as SpinnerAdapter, but rows whose title matches a saved category name are
     * pre-checked. Its listener only updates the row models and leaves selected_cat_id alone.
     */
    public class SpinnerExpertAdapter extends ArrayAdapter<SpinnerValue> {

        private Context mContext;
        private ArrayList<SpinnerValue> listState;
        private SpinnerExpertAdapter myAdapter;
        private boolean isFromView = false;

        public SpinnerExpertAdapter(Context context, int resource, List<SpinnerValue> objects) {
            super(context, resource, objects);
            this.mContext = context;
            this.listState = (ArrayList<SpinnerValue>) objects;
            this.myAdapter = this;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        public View getCustomView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder mViewHolder;

            if (convertView == null) {
                LayoutInflater mInflater = LayoutInflater.from(mContext);
                convertView = mInflater.inflate(R.layout.spiner_item, null);
                mViewHolder = new ViewHolder();
                mViewHolder.mTextView = (TextView) convertView.findViewById(R.id.text);
                mViewHolder.mCheckBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            mViewHolder.mTextView.setText(listState.get(position).getTitle());
            isFromView = true;
            mViewHolder.mCheckBox.setChecked(listState.get(position).isSelected());
            isFromView = false;
            if (position == 0) {
                mViewHolder.mCheckBox.setVisibility(View.INVISIBLE);
            } else {
                mViewHolder.mCheckBox.setVisibility(View.VISIBLE);
            }


            // pre-check the categories the user already has
            for (int i = 0; i < c_desc.length; i++) {
                // Names are compared trimmed and case-insensitively, so a saved list "Music,
                // Dance" checks the rows titled "music" and "Dance".
                Log.d("data1", c_desc[i].toString().trim());
                Log.d("data1", mViewHolder.mCheckBox.getTag().toString().trim());
                if (c_desc[i].toString().trim().equalsIgnoreCase(mViewHolder.mTextView.getText().toString().trim())) {
                    mViewHolder.mCheckBox.setChecked(true);

                }
            }
            mViewHolder.mCheckBox.setTag(position);
            mViewHolder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    int getPosition = (Integer) buttonView.getTag();
                    st_selected_cat = listState.get(position).getCat_id();
                    Log.d("Selected", "" + st_selected_cat);

                    if (!isFromView) {
                        listState.get(position).setSelected(isChecked);
                    }
                }
            });

            return convertView;
        }

        private class ViewHolder {
            private TextView mTextView;
            private CheckBox mCheckBox;
        }
    }



    //Image Upload
    private void callMethodImageCapture() {
        // The chosen label is compared as text, so renaming an option here also requires the
        // matching branch in the handler to be renamed.
        final CharSequence[] options = {"Choose from Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(ProfileUpdateActivity.this);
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

    private void callCameraAction() {
        // fileUri is set before the camera starts and saved in onSaveInstanceState, so the output
        // path survives if the activity is recreated while the camera is open.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // start the image capture Intent
        fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, TAKE_PICTURE);

    }

    private final int PICK_IMAGE = 12345;

    private void callGalleryAction() {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickPhoto.setType("image/*");
        pickPhoto.setAction(Intent.ACTION_GET_CONTENT);
        if (pickPhoto.resolveActivity(getPackageManager()) != null) {

            startActivityForResult(Intent.createChooser(pickPhoto, "Select Picture"), PICK_IMAGE);

        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // save file url in bundle as it will be null on screen orientation
        // changes
        outState.putParcelable("file_uri", fileUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This is only called when there is saved state, so the bundle is not null here.
        super.onRestoreInstanceState(savedInstanceState);

        // get the file url
        fileUri = savedInstanceState.getParcelable("file_uri");
    }


    private final int TAKE_PICTURE = 6352;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the cropper result is handled here. A cancelled crop changes nothing; a successful
        // one replaces fileUri with the cropped file, shows it, and uploads it.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {

                fileUri = result.getUri();
                Log.d("error1", fileUri.toString());
                img_profile_pic.setImageUriAsync(fileUri);
                try {

                    // Decoding the full bitmap throws IOException for an unreadable file, and then
                    // the upload is skipped.
                    bitmap_crop = MediaStore.Images.Media.getBitmap(this.getContentResolver(), fileUri);


                    uploadImageToServer();


                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d("error2", e.toString());

                }

            }
        }

    }

    /**
     * Decodes Base64 with default flags into a bitmap. Bad Base64 throws, which is caught, so it
     * returns null; bytes that are not an image make decodeByteArray return null as well.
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
     * Resolves a media content URI to its file path through the DATA column. getColumnIndexOrThrow
     * throws when the column is missing, and an empty cursor makes getString fail. managedQuery
     * ties the cursor to this activity's lifecycle.
     */
    public String getPath(Uri uri) {

        String[] projection = {MediaStore.Images.Media.DATA};


        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Takes the cropped file and renames it to the name the server will store, then uploads it as
     * the multipart field "image". The Ion callback sends that name to the profile-picture
     * endpoint. The progress dialog started here stays up until updateProfilePic's response
     * dismisses it.
     */
    private void uploadImageToServer() {
        pDialog = new TransparentProgressDialog(ProfileUpdateActivity.this);
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.show();

        File f = new File(fileUri.getPath());
        String imageName = f.getName().toString();

        Log.d("errorFilename", imageName);
        final File file = new File(f.getAbsolutePath());
        Log.d("dir", file.toString());
        String path = file.getAbsolutePath();
        System.out.println("File path : " + path);

        // Cuts off the last path segment to get the folder, e.g. /a/b/crop.jpg gives /a/b.
        String onlyPath = path.substring(0, path.lastIndexOf(File.separator));

        File dir = new File(onlyPath);
        Log.d("dir", dir.toString());
        String timeStamp = String.valueOf(System.currentTimeMillis());
        // The name is the stored mobile number plus the current millisecond count; mobile 5550100
        // at count 1234 gives 5550100_1234.jpg.
        imgfilename = st_mobile + "_" + timeStamp + ".jpg";


        // rename the cropped file to the name the server will store
        File from = new File(dir, imageName);
        File to = new File(dir, imgfilename);
        if (from.exists())
            from.renameTo(to);


        // Names the renamed file, which is what the upload sends.
        File uploadFile =new File(dir, imgfilename);

        Ion.with(ProfileUpdateActivity.this)
                .load(Fun.BASE_URL + "api_upload.php")
                .setMultipartFile("image", "image/jpeg", uploadFile)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    // The completion check accepts only a JSON object whose "Status" is the text
                    // "1"; anything else shows the error helper.
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // Only an upload the server took ("Status":"1") becomes the profile picture.
                        if (e != null || result == null || !result.has("Status") || !result.get("Status").getAsString().equals("1")) {
                            if (pDialog.isShowing())
                                pDialog.dismiss();
                            Fun.errorException(ProfileUpdateActivity.this);
                            // The cropped file has been renamed, so the next tap picks a picture anew.
                            fileUri = null;
                            return;
                        }

                        // Uses the user id from preferences, while the profile update uses the id
                        // from the profile response.
                        IMAGE_UPLOAD_URL = Fun.BASE_URL + "User_v2/profile_pic?userid=" + st_userId;


                        Log.d("IMAGE_UPLOAD_URL", IMAGE_UPLOAD_URL);
                        // Only the new file name is sent; the server replies with the full link,
                        // which updateProfilePic stores.
                        st_input_data = "{\"image_link\":\"" + imgfilename + "\"}";

                        Log.d("st_input_data_pic", st_input_data);

                        updateProfilePic(st_input_data, IMAGE_UPLOAD_URL);

                    }
                });
    }

    /**
     * Makes sure a public Pictures subfolder exists and returns null if it cannot be created. It
     * then returns a File in the app's internal files folder named after the mobile number. It
     * writes no bitmap data, and as a side effect sets imgfilename.
     */
    private File persistImage(Bitmap bitmap, String name) {
        File filesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "NawaApp/");

        if (!filesDir.exists()) {
            // create the custom folder if it does not exist
            if (!filesDir.mkdirs()) {
                Log.d("galway", "Oops! Failed create NawaApp/ directory");
                return null;
            }
        }
        imgfilename = "" + st_mobile;
        filesDir = getApplicationContext().getFilesDir();
        File imageFile = new File(filesDir, imgfilename + ".jpg");
        return imageFile;
    }

    private void launchUploadActivity(boolean isImage) {
        // Requires fileUri to be set; its path is what previewMedia decodes.
        filePath = fileUri.getPath();

        previewMedia(isImage);
    }

    private void previewMedia(boolean isImage) {
        if (isImage) {
            BitmapFactory.Options options = new BitmapFactory.Options();

            // down sizing image as it throws OutOfMemory Exception for larger
            // images
            options.inSampleSize = 8;

            // inSampleSize 8 divides each side by 8, so a 4000x3000 photo decodes to 500x375 and
            // uses 1/64 of the memory.
            final Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        }
        uploadImageToServer();
    }

    String filePath;

    private void loadImage() {
    }

    /**
     * The authority must match a FileProvider declared in the manifest as the package name plus
     * ".fileprovider", or getUriForFile throws IllegalArgumentException.
     */
    public Uri getOutputMediaFileUri(int type) {
        return FileProvider.getUriForFile(
                getApplicationContext(),
                getPackageName() + ".fileprovider",
                getOutputMediaFile(type));
    }

    /**
     * Returns a .jpg in a public Pictures subfolder, named after the stored mobile number alone,
     * so each capture reuses the same path. It returns null when the folder cannot be made or the
     * type is not an image.
     */
    private File getOutputMediaFile(int type) {

        // External sdcard location
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "NawaApp/");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // mkdirs creates any missing parent folders too, and returns false on failure.
            if (!mediaStorageDir.mkdirs()) {
                Log.d("galway", "Oops! Failed create NawaApp/ directory");
                return null;
            }
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        imgfilename = "" + st_mobile;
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
     * Shared file name: the update bodies set it to "-", uploadImageToServer sets it to the
     * renamed file, and the helper methods set it to the mobile number. Each sets it before using
     * it.
     */
    String imgfilename = "";


    /**
     * POSTs the uploaded file name with the bearer token. The reply is read as a JSON array whose
     * first object holds Status, msg and url; url is read before Status is checked, so it must be
     * present even on failure. Success saves the link under image_link in preferences and reloads
     * the screen. With no retry policy set, Volley's default timeout and retry apply.
     */
    private void updateProfilePic(final String st_input_data, String url) {
        RequestQueue requestQueue = Volley.newRequestQueue(ProfileUpdateActivity.this);
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("getProfilePic", response.toString());
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                if (response != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        JSONObject jsonObject = jsonArray.getJSONObject(0);

                        String st_Status = jsonObject.getString("Status");
                        Log.d("st_Status", st_Status);
                        String msg = jsonObject.getString("msg");
                        String url = jsonObject.getString("url");

                        if (st_Status.equalsIgnoreCase("1")) {
                            SharedPreferences.Editor editor = preferences.edit();
                            // commit writes synchronously, so the new link is in preferences
                            // before the screen restarts.
                            editor.putString("image_link", url);
                            editor.commit();
                            Toast.makeText(ProfileUpdateActivity.this, "Image Uploaded successfully!", Toast.LENGTH_LONG).show();

                            Intent intent = new Intent(ProfileUpdateActivity.this, ProfileUpdateActivity.class);
                            startActivity(intent);
                            Fun.finishscreen(ProfileUpdateActivity.this);

                        } else {

                            Fun.alertPopup(ProfileUpdateActivity.this, msg);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        Log.d("error", ex.toString());
                        Intent intent = new Intent(ProfileUpdateActivity.this,
                                ExceptionError.class);
                        startActivity(intent);

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                Fun.showVolleyException(error, ProfileUpdateActivity.this);
            }
        }) {
            @Override
            public byte[] getBody() {
                try {
                    // st_input_data here is the final parameter, so the body is fixed when the
                    // request is built.
                    return st_input_data == null ? null : st_input_data.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", st_input_data, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", tokenData);
                return headers;
            }

            @Override
            protected String getParamsEncoding() {
                return "utf-8";
            }
        };
        jsonObjectRequest.setShouldCache(false);
        requestQueue.add(jsonObjectRequest);
    }

}
