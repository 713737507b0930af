/*
 * Displays the profile of a user whose id was stored earlier in the NawaApp shared preferences,
 * and lets the viewer rate, chat with or call that user, or open a gallery. onCreate reads the
 * token, the viewer's ids and the selected id from preferences, wires the buttons, then fetches
 * the profile with an authorised Volley GET. The response fills the string fields, and updateUI
 * turns them into views and writes name, phone and rating back to preferences. The button handlers
 * read those same fields, so chat, call and gallery use empty values if pressed before the fetch
 * completes. Reviews go through a dialog whose handler builds a JSON body and posts it with
 * submitReview.
 */
package com.pridera.profile;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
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
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.pridera.R;
import com.pridera.categoryList.CandidateListActivity;
import com.pridera.chat.groupchannel.GroupChannelActivity;
import com.pridera.chat.utils.PreferenceUtils;
import com.pridera.commonFun.Fun;
import com.pridera.commonFun.TransparentProgressDialog;
import com.pridera.exceptionPages.ExceptionError;
import com.pridera.gallery.PictureGalleryActivity;
import com.pridera.newNawa.HomePageActivity;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.GroupChannelParams;
import com.sendbird.android.SendBirdException;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingleDeatilsActivity extends AppCompatActivity {
    TextView tv_abt_us, tv_achievments, tv_city, tv_state, tv_awards;
    Button btn_submit_review;
    ImageView img_artist_pic;
    SharedPreferences preferences;
    TextView tv_artist_name, tv_expert_in;
    Button btn_chat_abt, btn_call_abt;
    TextView tv_age, tv_age_value;
    TransparentProgressDialog pDialog;
    TextView txt_gender;
    RatingBar star_rated;
    Button btn_show_gallery;
    /**
     * Profile strings start as empty rather than null so that the equalsIgnoreCase checks and
     * preference writes work before the details request has filled them.
     */
    String st_user_id = "", st_image_link = "", st_fName = "", st_lName = "", st_mobile_no = "";
    /**
     * Both URLs are assembled in onCreate; st_selected_user_id picks the profile shown and
     * st_user_email is the viewer's address, used as a chat member.
     */
    String GET_USER_DETAILS_URL = "", st_user_type = "", st_selected_user_id = "", st_artist_email = "", st_candidate_description = "", st_remarks = "", st_rated_star = "", st_user_email = "";
    /**
     * sort builds the review dialog and show holds the open one, which both the close image and
     * the success timer dismiss; ratingBar and edit_review belong to that dialog's view.
     */
    AlertDialog.Builder sort;
    AlertDialog show;
    RatingBar ratingBar;
    EditText edit_review;
    String st_award = "", st_coming_from = "", input_data = "", st_user_name = "", st_expert_in = "", st_age = "", st_achievements = "";
    String REVIEW_SUBMIT_URL = "";
    /**
     * tokenData is sent unchanged as the Authorization header of both requests.
     */
    String st_rating_star = "", tokenData = "";
    /**
     * Birth year parsed from the dob field; updateUI subtracts it from the current year.
     */
    int dob;
    Boolean is_load = false;
    /**
     * Gender, city and state are set only by the details response and stay null until then.
     */
    String st_gender, st_city, st_state, current_selected_button = "";
    /**
     * Server flags kept as strings; updateUI compares them against "1" and "0" to decide which
     * contact buttons show.
     */
    String is_celebrity = "0", is_chat = "0", is_user_call = "0";

    @Override
    public void onBackPressed() {
        // The superclass call finishes this screen; goBack then opens the screen recorded in
        // coming_from.
        super.onBackPressed();
        goBack();
    }

    private void goBack() {
        // Only Candidate_list and HomePage, in any letter case, open a screen; for any other value
        // the method does nothing, so the toolbar back button then leaves the user here.
        if (st_coming_from.equalsIgnoreCase("Candidate_list")) {
            startActivity(new Intent(SingleDeatilsActivity.this, CandidateListActivity.class));
            Fun.finishscreen(SingleDeatilsActivity.this);
        } else if (st_coming_from.equalsIgnoreCase("HomePage")) {
            startActivity(new Intent(SingleDeatilsActivity.this, HomePageActivity.class));
            Fun.finishscreen(SingleDeatilsActivity.this);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // Replaces the default action bar content with a custom layout whose back button calls
        // goBack directly, so the superclass back handling is not run on that path.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar_layout);
        ImageButton back = (ImageButton) getSupportActionBar().getCustomView().findViewById(R.id.action_bar_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        tv_abt_us = (TextView) findViewById(R.id.tv_abt_us);
        tv_achievments = (TextView) findViewById(R.id.tv_achievments);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_awards = (TextView) findViewById(R.id.tv_awards);
        btn_submit_review = (Button) findViewById(R.id.btn_submit_review);
        img_artist_pic = (ImageView) findViewById(R.id.img_artist_pic);
        // Session values shared with other screens live in the private NawaApp preferences file;
        // missing keys read as empty strings.
        preferences = getSharedPreferences("NawaApp", MODE_PRIVATE);
        st_coming_from = preferences.getString("coming_from", "");
        st_user_email = preferences.getString("st_email", "");
        tv_artist_name = (TextView) findViewById(R.id.tv_artist_name);
        tv_expert_in = (TextView) findViewById(R.id.tv_expert_in);
        tv_age_value = (TextView) findViewById(R.id.tv_age_value);
        btn_chat_abt = (Button) findViewById(R.id.btn_chat_abt);
        btn_chat_abt.setOnClickListener(btn_chat_abtOnClickListener);
        btn_call_abt = (Button) findViewById(R.id.btn_call_abt);
        btn_call_abt.setOnClickListener(btn_call_abtOnClickListener);
        tv_age = (TextView) findViewById(R.id.tv_age);
        txt_gender = (TextView) findViewById(R.id.txt_gender);
        star_rated = (RatingBar) findViewById(R.id.star_rated);
        tokenData = preferences.getString("TokenData", "");
        st_selected_user_id = preferences.getString("st_selected_user_id", "");
        st_user_id = preferences.getString("st_userId", "");
        st_user_type = preferences.getString("st_reg_user_type", "");
        Log.d("st_user_type", st_user_type);
        REVIEW_SUBMIT_URL = Fun.BASE_URL + "Rating/rating";
        Log.d("REVIEW_SUBMIT_URL", REVIEW_SUBMIT_URL);
        btn_submit_review.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh dialog view is inflated on every press, and ratingBar, edit_review and
                // show are overwritten, so the submit and close listeners act on the newest
                // dialog. Because the dialog is not cancelable, only the close image or a
                // successful submit removes it.
                sort = new AlertDialog.Builder(SingleDeatilsActivity.this);
                LayoutInflater inflater_submit_raring = getLayoutInflater();
                final View view_rating = inflater_submit_raring.inflate(R.layout.give_review_activity, null);
                ratingBar = (RatingBar) view_rating.findViewById(R.id.rating_star);
                edit_review = (EditText) view_rating.findViewById(R.id.edit_review);
                Button btn_submit = (Button) view_rating.findViewById(R.id.btn_submit_rating);
                ImageView img_close = (ImageView) view_rating.findViewById(R.id.img_close);
                btn_submit.setOnClickListener(btn_submit_ratingOnClickListener);
                img_close.setOnClickListener(img_closeOnClickListener);
                sort.setView(view_rating);
                sort.setCancelable(false);
                show = sort.show();
            }
        });
        btn_show_gallery = (Button) findViewById(R.id.btn_show_gallery);
        btn_show_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies rating, display name and phone into preferences, with a marker naming
                // this screen as the origin, before starting the gallery; until the details load
                // these are the empty defaults.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("st_rated_star", st_rated_star);
                editor.putString("coming_from_gallery", "singleDetail");
                editor.putString("st_user_name", st_user_name);
                editor.putString("st_mobile_no", st_mobile_no);
                editor.commit();
                Intent int_gallery = new Intent(SingleDeatilsActivity.this, PictureGalleryActivity.class);
                startActivity(int_gallery);
                Fun.finishscreen(SingleDeatilsActivity.this);
            }
        });
        // User type "3" never sees the chat button here; updateUI may later hide or show buttons
        // again for celebrity profiles.
        if (st_user_type.equalsIgnoreCase("3")) {
            btn_chat_abt.setVisibility(View.GONE);
        } else {
            btn_chat_abt.setVisibility(View.VISIBLE);
        }
        // The selected user's id is appended as the last path segment; an empty id still sends the
        // request.
        GET_USER_DETAILS_URL = Fun.BASE_URL + "User_v2/get_details_id/" + st_selected_user_id;
        getUserDetails(GET_USER_DETAILS_URL, tokenData);
    }

    View.OnClickListener btn_chat_abtOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The channel members are the viewer's email and the profile's email, used as SendBird
            // user ids; st_artist_email is empty until the details response arrives.
            List<String> userIds = new ArrayList<>();
            userIds.add(st_user_email);
            userIds.add(st_artist_email);
            // A private, persistent channel is created with the stored distinct setting (on unless
            // changed), so SendBird reuses the channel with the same members on each press; the
            // profile name and image become its name and cover.
            GroupChannel.createChannel(new GroupChannelParams()
                    .setPublic(false)
                    .setEphemeral(false)
                    .setDistinct(PreferenceUtils.getGroupChannelDistinct())
                    .addUserIds(userIds)
                    .setName(st_user_name)
                    .setCoverImage(new File(st_image_link))
                    .setCoverUrl(st_image_link), new GroupChannel.GroupChannelCreateHandler() {
                @Override
                public void onResult(GroupChannel groupChannel, SendBirdException e) {
                    // Any SendBird error opens the generic error screen and leaves this one open;
                    // success passes the channel URL to the chat screen and finishes this one.
                    if (e != null) {
                        Intent isexception = new Intent(SingleDeatilsActivity.this, ExceptionError.class);
                        startActivity(isexception);
                    } else {
                        Intent intent = new Intent(SingleDeatilsActivity.this, GroupChannelActivity.class);
                        intent.putExtra("groupChannelUrl", groupChannel.getUrl());
                        startActivity(intent);
                        Fun.finishscreen(SingleDeatilsActivity.this);
                    }
                }
            });
        }
    };

    View.OnClickListener btn_call_abtOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PermissionListener permissionlistener = new PermissionListener() {
                @Override
                public void onPermissionGranted() {
                }
                @Override
                public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                    Toast.makeText(SingleDeatilsActivity.this, "Permission Denied\n" + "Cannot Continue with this settings.", Toast.LENGTH_SHORT).show();
                }
            };
            // The permission request runs asynchronously and its granted callback is empty;
            // whether the call starts depends only on the permission state checked right after.
            TedPermission.with(SingleDeatilsActivity.this).setPermissionListener(permissionlistener).setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]").setPermissions(Manifest.permission.CALL_PHONE).check();
            Log.d("st_mobile_no", st_mobile_no);
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            // The number is the phone field from the details response, so before it loads the URI
            // is just "tel:".
            callIntent.setData(Uri.parse("tel:" + st_mobile_no));
            // The ACTION_CALL intent is started only when CALL_PHONE is already held at this
            // check; otherwise the click ends here.
            if (ActivityCompat.checkSelfPermission(SingleDeatilsActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            startActivity(callIntent);
        }
    };
    View.OnClickListener img_closeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            show.dismiss();
        }
    };
    View.OnClickListener btn_submit_ratingOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Blank remarks become "-" so the description is never empty; the rating comes from
            // getRating as a float string, so four stars give "4.0" and three and a half give
            // "3.5".
            st_remarks = edit_review.getText().toString().trim();
            st_rating_star = String.valueOf(ratingBar.getRating());
            if (st_remarks.equalsIgnoreCase("")) {
                st_remarks = "-";
            }
            // The body is built by hand: JSONObject.quote escapes the free-text remarks and
            // adds their quotes, while star and both ids go between literal quotes, so a
            // 4-star review reading hi gives {"star":"4.0","description":"hi",...}.
            input_data = "{" +
                    "\"star\":\"" + st_rating_star + "\"," +
                    "\"description\":" + JSONObject.quote(st_remarks) + "," +
                    "\"receive_userid\":\"" + st_selected_user_id + "\"," +
                    "\"provide_userid\":\"" + st_user_id + "\"" +
                    "}";
            submitReview(REVIEW_SUBMIT_URL, input_data, tokenData);
        }
    };

    private void submitReview(String review_submit_url, final String input_data, final String tokenData) {
        // Each call creates and shows a non-cancelable progress dialog stored in pDialog, which
        // every response path dismisses; the transparent window background leaves only the
        // dialog's own content visible.
        pDialog = new TransparentProgressDialog(SingleDeatilsActivity.this);
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.show();
        // A new request queue is created per call rather than shared.
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, review_submit_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("getCountryRating", response.toString());
                if (pDialog.isShowing())
                    pDialog.dismiss();
                // The review endpoint answers with a JSON array whose first object carries Status
                // and msg; Status "1" means success, while anything else shows msg in an alert and
                // keeps the review dialog open.
                if (response != null) {
                    try {
                        JSONArray array = new JSONArray(response);
                        JSONObject jsonObject = array.getJSONObject(0);
                        String st_Status = jsonObject.getString("Status");
                        Log.d("st_Status", st_Status);
                        String st_msg = jsonObject.getString("msg");
                        if (st_Status.equalsIgnoreCase("1")) {
                            // On success the device vibrates for 100 ms and msg is shown in a
                            // custom dialog.
                            Vibrator vb = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            vb.vibrate(100);
                            final Dialog dialog = new Dialog(SingleDeatilsActivity.this);
                            dialog.setContentView(R.layout.custom_alert_dialog_design);
                            TextView txt = (TextView) dialog.findViewById(R.id.tv_dialog);
                            ImageView image = (ImageView) dialog.findViewById(R.id.image_view_dialog);
                            txt.setText(st_msg);
                            dialog.show();
                            // close the message and the review dialog after one second
                            TimerTask task = new TimerTask() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    show.dismiss();
                                }
                            };
                            Timer timer = new Timer();
                            timer.schedule(task, 1000);
                        } else {
                            Fun.alertPopup(SingleDeatilsActivity.this, st_msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (pDialog.isShowing()) pDialog.dismiss();
                        Log.d("error", e.toString());
                        Intent iserror = new Intent(SingleDeatilsActivity.this, ExceptionError.class);
                        startActivity(iserror);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and HTTP errors dismiss the progress dialog and leave the
                // message to Fun.showVolleyException.
                if (pDialog.isShowing())
                    pDialog.dismiss();
                Fun.showVolleyException(error, SingleDeatilsActivity.this);
            }
        }) {
            @Override
            public byte[] getBody() {
                try {
                    return input_data == null ? null : input_data.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", input_data, "utf-8");
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The stored token is the only header added.
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", tokenData);
                return params;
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
        // Timeout 60000 ms with one retry; the backoff multiplier of 1 doubles the timeout for the
        // retry, so the first attempt waits up to 60 s and the retry up to 120 s before the error
        // listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is off so each submission reaches the server.
        stringRequest.setShouldCache(false);
        queue.add(stringRequest);
    }
    private void getUserDetails(String get_user_details_url, final String tokenData) {
        pDialog = new TransparentProgressDialog(SingleDeatilsActivity.this);
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.show();
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, get_user_details_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("getCountryAboutUs", response.toString());
                if (pDialog.isShowing())
                    pDialog.dismiss();
                if (response != null) {
                    try {
                        // Details come back as an object whose Status is "1" on success, with msg
                        // holding an array of profile objects; on failure msg's first element is
                        // the text shown in an alert.
                        JSONObject jObj = new JSONObject(response);
                        String st_Status = jObj.getString("Status");
                        Log.d("st_Status", st_Status);
                        JSONArray msgArray = jObj.getJSONArray("msg");
                        if (st_Status.equalsIgnoreCase("1")) {
                            // Each entry overwrites the same fields, so with several entries the
                            // last one is displayed; getString throws on any missing key, which
                            // ends in the error screen.
                            for (int i = 0; i < msgArray.length(); i++) {
                                JSONObject object = msgArray.getJSONObject(i);
                                st_candidate_description = object.getString("category_description");
                                st_award = object.getString("award");
                                st_achievements = object.getString("achievements");
                                st_expert_in = object.getString("category_name");
                                st_age = object.getString("dob");
                                st_fName = object.getString("firstname");
                                st_lName = object.getString("lastname");
                                st_image_link = object.getString("image_link");
                                st_rated_star = object.getString("star");
                                st_mobile_no = object.getString("phone");
                                st_artist_email = object.getString("email");
                                st_gender = object.getString("gender");
                                st_city = object.getString("city");
                                st_state = object.getString("state");

                                is_celebrity = object.getString("is_celebrity");
                                is_chat = object.getString("chat");
                                is_user_call = object.getString("user_call");
                            }
                            // Views are filled only after all fields from the response are set.
                            updateUI();
                        } else {
                            String st_msg = msgArray.getString(0);
                            Fun.alertPopup(SingleDeatilsActivity.this, st_msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (pDialog.isShowing()) pDialog.dismiss();
                        Log.d("error", e.toString());
                        Intent iserror = new Intent(SingleDeatilsActivity.this, ExceptionError.class);
                        startActivity(iserror);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (pDialog.isShowing())
                    pDialog.dismiss();
                Fun.showVolleyException(error, SingleDeatilsActivity.this);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", tokenData);
                return params;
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
        // Same policy as the review request: 60 s, then one retry with the timeout doubled;
        // caching is off so each visit fetches the current profile.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        queue.add(stringRequest);
    }

    private void updateUI() {
        // The value "0000-00-00" stands for no birth date and hides both age views.
        if (!st_age.equals("0000-00-00")) {
            tv_age_value.setVisibility(View.VISIBLE);
            tv_age.setVisibility(View.VISIBLE);
            int year = 0;
            final Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            Log.d("year", "" + year);
            try {
                // Age is current year minus birth year only, so a dob whose year is 30 below the
                // current one shows 30 even before the birthday; if parsing fails, dob keeps its
                // earlier value.
                Date date1 = new SimpleDateFormat("yyyy-MM-dd").parse(st_age);
                c.setTime(date1);
                dob = c.get(Calendar.YEAR);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            tv_age_value.setText(String.valueOf(year - dob));
        } else {
            tv_age_value.setVisibility(View.GONE);
            tv_age.setVisibility(View.GONE);
        }
        // Every hyphen is stripped, so a description sent as "-" becomes empty and hyphenated
        // words are joined.
        st_candidate_description = st_candidate_description.replaceAll("-", "");
        // org.json returns a JSON null as the text "null", so these checks keep the layout's own
        // text in that case.
        if (!st_candidate_description.equalsIgnoreCase("null"))
            tv_abt_us.setText(st_candidate_description);

        if (!st_award.equalsIgnoreCase("null"))
            tv_awards.setText(st_award);

        if (!st_achievements.equalsIgnoreCase("null"))
            tv_achievments.setText(st_achievements);
        // Display name is first and last name joined by one space, so an empty part still leaves
        // the space.
        st_user_name = st_fName + " " + st_lName;

        tv_expert_in.setText(st_expert_in);

        // "null" or empty ratings become "0" because Float.parseFloat would throw on them; the
        // normalised value is also what gets stored below.
        if (st_rated_star.equalsIgnoreCase("null") || st_rated_star.equalsIgnoreCase("")) {
            st_rated_star = "0";
            star_rated.setRating(Float.parseFloat(st_rated_star));
        } else {
            star_rated.setRating(Float.parseFloat(st_rated_star));
        }
        // Stores rating, name and phone with commit, which writes synchronously, so the values are
        // saved when this method returns.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("st_rated_star", st_rated_star);
        editor.putString("st_user_name", st_user_name);
        editor.putString("st_mobile_no", st_mobile_no);
        editor.commit();
        // Gender codes "1" and "2" map to text; any other code leaves txt_gender unchanged.
        if (st_gender.equalsIgnoreCase("1")) {
            txt_gender.setText("Male");
        } else if (st_gender.equalsIgnoreCase("2")) {
            txt_gender.setText("Female");
        }
        tv_state.setText(st_state);
        tv_city.setText(st_city);
        // Only celebrity profiles adjust the contact buttons: user type "3" loses both, and others
        // get chat and call according to the chat and user_call flags, where "0" hides.
        // Non-celebrity profiles keep the visibility set in onCreate.
        if (is_celebrity.equalsIgnoreCase("1")) {
            if (st_user_type.equalsIgnoreCase("3")) {
                btn_chat_abt.setVisibility(View.GONE);
                btn_call_abt.setVisibility(View.GONE);
            } else {
                if (is_chat.equalsIgnoreCase("0")) {
                    btn_chat_abt.setVisibility(View.GONE);
                } else
                    btn_chat_abt.setVisibility(View.VISIBLE);
                if (is_user_call.equalsIgnoreCase("0")) {
                    btn_call_abt.setVisibility(View.GONE);
                } else
                    btn_call_abt.setVisibility(View.VISIBLE);
            }
        }
        // Picasso shows a loading placeholder, falls back to dummypic on failure, scales to 150 by
        // 150 pixels, and with NO_CACHE skips the disk cache lookup so a changed photo is fetched
        // again.
        Picasso.with(SingleDeatilsActivity.this).load(st_image_link).placeholder(R.drawable.imageloading)
                .error(R.drawable.dummypic)
                .resize(150, 150)
                .networkPolicy(NetworkPolicy.NO_CACHE).into(img_artist_pic);
        tv_artist_name.setText(st_user_name);
        toolbarTextAppernce();
    }

    private void toolbarTextAppernce() {
    }
}
