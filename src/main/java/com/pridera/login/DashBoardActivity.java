/*
 * Shows the home screen after sign-in: a drawer menu, a banner slider and a list of top-rated
 * entries loaded from two server calls. onCreate reads the stored name, user type, email, picture
 * link and token from the "NawaApp" preferences, wires the drawer, buttons and search, asks for
 * runtime permissions and then calls getBanner. A successful banner response fills the slider and
 * only then calls getTopExpertiseDetails, whose response fills itemList and the RecyclerView
 * adapter. Both calls share the pDialog progress dialog and send the stored token as the
 * Authorization header. Search, chat, category and drawer actions each start another screen and
 * then call Fun.finishscreen.
 */
package com.pridera.login;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.pridera.R;
import com.pridera.categoryList.MainCategoryActivity;
import com.pridera.chat.groupchannel.GroupChannelActivity;
import com.pridera.commonFun.Fun;
import com.pridera.commonFun.TransparentProgressDialog;
import com.pridera.customControls.BaseActivity;
import com.pridera.exceptionPages.ExceptionError;
import com.pridera.profile.ChangePasswordActivity;
import com.pridera.profile.ProfileUpdateActivity;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DashBoardActivity extends BaseActivity implements BaseSliderView.OnSliderClickListener,
        ViewPagerEx.OnPageChangeListener, SearchView.OnQueryTextListener, SearchView.OnCloseListener {

    /**
     * Slider that setSlider appends one slide to per banner; its auto cycle is stopped in onStop.
     */
    private SliderLayout mDemoSlider;
    Toolbar toolbar;
    HashMap<String, String> hashMap;
    /**
     * Rebuilt for every banner with a single entry whose key is "-" and whose value is the image
     * address; setSlider reads it right after, so it only ever holds the latest banner.
     */
    HashMap<String, String> url_maps;
    /**
     * Sized from the banner "msg" array length before the status check, so they exist even when
     * the status is not "1".
     */
    String[] arr_banner_img, arr_banner_img_url;
    String GET_BANNER_URL = "";

    /**
     * Parallel arrays with one slot per top-rated entry, all sized to the response "msg" length;
     * index i in every array describes the same entry and is copied into one HomePageDataModel.
     */
    String[] arr_candidate_fName, arr_candidate_lName, arr_user_id, arr_price, arr_expert_in, arr_user_name,
            arr_cand_img, arr_cand_mob, arr_rating, arr_coming_from, arr_login_email_id, arr_user_email;
    SharedPreferences preferences;
    ImageView img_search, image_view_profile_pic, float_chat;
    EditText edit_search;
    Button btn_category;
    SearchView ed_search_view;
    /**
     * Created empty in onCreate and only ever appended to by getTopExpertiseDetails; every adapter
     * is built over this same list.
     */
    private List<HomePageDataModel> itemList;
    RecyclerViewHomeProductAdapter adapter;
    RecyclerView lv_top_rated_user;
    /**
     * Replaced by each request method; the banner dialog is dismissed in its response before the
     * second request creates a new one, so only one is shown at a time.
     */
    TransparentProgressDialog pDialog;
    /**
     * Read from "st_reg_user_type"; the value "3" hides the chat button and labels list entries
     * "guest".
     */
    String st_user_type = "";
    String st_user_email = "";
    String tokenData = "";
    String st_User_full_name = "";
    String st_img_link = "";
    ArrayList<HashMap<String, String>> arrayList;
    String GET_TOP_DETAILS_URL = "";
    /**
     * Made once in onCreate and stopped in onDestroy; the banner and top-rated requests share it.
     */
    RequestQueue queue;
    final String TAG_attachment = "image_link";
    /**
     * Set on a back press and cleared by a Handler two seconds later; a press while it is still
     * true calls super.onBackPressed and returns before rearming.
     */
    boolean doubleBackToExitPressedOnce = false;

    /**
     * A press with the drawer open only closes it. Otherwise keeps a two-press window: a press
     * shows a toast and sets doubleBackToExitPressedOnce, and a press made while it is still set
     * calls super.onBackPressed and returns.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START);
            return;
        }

        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit",
                Toast.LENGTH_SHORT).show();

        // reset the exit confirmation after two seconds
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homepage);
        
        // Keeps the keyboard hidden when the screen opens, even though edit_search is part of the
        // layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Every value read here defaults to "" when its key is missing, so
        // a missing user type shows the chat button and a missing picture link skips the Picasso
        // load in onResume.
        preferences = getSharedPreferences("NawaApp", MODE_PRIVATE);
        st_User_full_name = preferences.getString("st_fName", "") + " " + preferences.getString("st_lName", "");
        st_user_type = preferences.getString("st_reg_user_type", "");
        st_user_email = preferences.getString("st_email", "");
        st_img_link = preferences.getString("image_link", "");
        Log.d("st_img_link", st_img_link);

        float_chat = (ImageView) findViewById(R.id.float_chat);
        // Type "3" hides the floating chat button; any other value, including "", shows it.
        if (st_user_type.equalsIgnoreCase("3")) {
            float_chat.setVisibility(View.GONE);
        } else {
            float_chat.setVisibility(View.VISIBLE);
        }
        mDemoSlider = (SliderLayout) findViewById(R.id.slider);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        img_search = (ImageView) findViewById(R.id.img_search);
        setSupportActionBar(toolbar);
        GET_BANNER_URL = Fun.BASE_URL + "Banner/show";

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Ties the toolbar's menu icon to the drawer; syncState makes the icon match the drawer's
        // current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // The activity itself handles drawer item clicks through onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(this);

        // The name and picture views live in the drawer's first header view, not in the main
        // layout, so they must be looked up through it.
        View headerView = navigationView.getHeaderView(0);
        TextView nav_user = (TextView) headerView.findViewById(R.id.tvCustomerName);
        image_view_profile_pic = (ImageView) headerView.findViewById(R.id.image_view_profile_pic);

        nav_user.setText(st_User_full_name);

        btn_category = (Button) findViewById(R.id.btn_category);
        btn_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DashBoardActivity.this, MainCategoryActivity.class);
                startActivity(intent);
                Fun.finishscreen(DashBoardActivity.this);
            }
        });

        edit_search = (EditText) findViewById(R.id.edit_search);

        float_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DashBoardActivity.this, GroupChannelActivity.class);
                startActivity(intent);
                Fun.finishscreen(DashBoardActivity.this);
            }
        });

        img_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the typed text as is; an empty field still opens the search screen with ""
                // stored.
                String st_query = edit_search.getText().toString();
                Log.d("st_query", st_query);
                openSearchProduct(st_query);
            }
        });
        arrayList = new ArrayList<>();
        itemList = new ArrayList<>();
        // Token sent as the Authorization header of both requests; "" when none has been stored.
        tokenData = preferences.getString("TokenData", "");

        lv_top_rated_user = (RecyclerView) findViewById(R.id.lv_top_rated_user);
        // Lets the list scroll together with its parent instead of on its own.
        lv_top_rated_user.setNestedScrollingEnabled(false);

        // The permission check is not awaited: getBanner below runs whether or not the user has
        // answered yet.
        TedPermission.with(this)
                .setPermissionListener(permissionlistener)
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE, Manifest.permission.INTERNET)
                .check();

        preferences = getSharedPreferences("NawaApp", MODE_PRIVATE);
        queue = Volley.newRequestQueue(this);
        // Starts the chain that loads the banners and then the top-rated list.
        getBanner(GET_BANNER_URL, tokenData);
    }

    /**
     * Loads the drawer picture on every resume. Both cache policies are NO_CACHE, so the image is
     * fetched from the network each time, resized to 150 by 150 pixels, with dummypic shown while
     * loading and on failure. st_img_link is only read in onCreate, so a newer link in preferences
     * is used only after the activity is recreated.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!st_img_link.equalsIgnoreCase("")) {
            Picasso.with(this)
                    .load(st_img_link)
                    .placeholder(R.drawable.dummypic)
                    .error(R.drawable.dummypic)
                    .resize(150, 150).networkPolicy(NetworkPolicy.NO_CACHE)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(image_view_profile_pic);
        }
    }

    /**
     * A grant needs no action; denying any listed permission shows a toast and calls
     * Fun.finishscreen.
     */
    PermissionListener permissionlistener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
            Toast.makeText(DashBoardActivity.this, "Permission Denied\n" + "Cannot Continue with this settings.", Toast.LENGTH_SHORT).show();
            Fun.finishscreen(DashBoardActivity.this);
        }
    };

    /**
     * Fetches banner images with a GET carrying the token while a non-cancelable progress dialog
     * is shown. On status "1" it adds one slide per banner and then calls getTopExpertiseDetails;
     * on any other status it shows the first "msg" element as an alert.
     */
    private void getBanner(final String GET_BANNER_URL, final String st_AuthenticationKey) {
        pDialog = new TransparentProgressDialog(this);
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        pDialog.show();

        StringRequest jsonObjRequest = new StringRequest(Request.Method.GET, GET_BANNER_URL, new Response.Listener<String>() {
            public void onResponse(String response) {
                Log.d("getCountry", response.toString());
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                if (response != null) {
                    String st_msg;
                    try {
                        JSONObject mainObj = new JSONObject(response);
                        String st_Status = mainObj.getString("Status");
                        Log.d("st_Status", st_Status);
                        JSONArray jsonArray_msg = mainObj.getJSONArray("msg");
                        arr_banner_img = new String[jsonArray_msg.length()];
                        arr_banner_img_url = new String[jsonArray_msg.length()];
                        // Only status "1" (compared ignoring case) counts as success. The
                        // top-rated request is sent only on this path, so a failed banner call
                        // leaves the list empty.
                        if (st_Status.equalsIgnoreCase("1")) {
                            for (int i = 0; i < jsonArray_msg.length(); i++) {
                                JSONObject jobj = jsonArray_msg.getJSONObject(i);

                                // Every banner gets the key "-", which setSlider also uses as the
                                // slide's description and bundle extra.
                                arr_banner_img_url[i] = "-";
                                arr_banner_img[i] = jobj.getString("image_url");
                                url_maps = new HashMap<String, String>();
                                url_maps.put(arr_banner_img_url[i], arr_banner_img[i]);
                                // Called once per banner. Because url_maps holds just this banner,
                                // each call adds exactly one slide and reapplies the slider
                                // settings, so three banners give three slides.
                                setSlider();
                            }

                            GET_TOP_DETAILS_URL = Fun.BASE_URL + "Rating/top_rating";
                            Log.d("DETAILS_URL", GET_TOP_DETAILS_URL);

                            getTopExpertiseDetails(GET_TOP_DETAILS_URL, st_AuthenticationKey);
                        } else {
                            // Failure responses carry their message as the first "msg" element; an
                            // empty array makes getString(0) throw, which lands in the catch
                            // below.
                            st_msg = jsonArray_msg.getString(0);
                            Fun.alertPopup(DashBoardActivity.this, st_msg);
                        }

                    } catch (Exception e) {
                        // Any parse error, such as a missing "Status" or "msg" key, dismisses the
                        // dialog and opens ExceptionError on top of this screen.
                        e.printStackTrace();
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        Log.d("error", e.toString());
                        Intent intent = new Intent(DashBoardActivity.this, ExceptionError.class);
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
                // Network errors and timeouts are handed to Fun.showVolleyException together with
                // this activity.
                Fun.showVolleyException(error, DashBoardActivity.this);
            }
        }) {
            // Every request sends the stored token unchanged as the Authorization header.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", st_AuthenticationKey);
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

        // Timeout is 1000 * 60 * 1 = 60000 ms, one minute per attempt, with Volley's default retry
        // count and backoff multiplier.
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(1000 * 60 * 1,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Turns off Volley's response cache so every call reaches the server.
        jsonObjRequest.setShouldCache(false);
        queue.add(jsonObjRequest);
    }

    /**
     * Fetches the top-rated entries with the same headers, timeout and dialog handling as
     * getBanner. On status "1" each "msg" object becomes one HomePageDataModel appended to
     * itemList.
     */
    private void getTopExpertiseDetails(String GET_TOP_DETAILS_URL, final String st_AuthenticationKey) {
        pDialog = new TransparentProgressDialog(this);
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        pDialog.show();

        StringRequest jsonObjRequest = new StringRequest(Request.Method.GET, GET_TOP_DETAILS_URL, new Response.Listener<String>() {
            public void onResponse(String response) {
                Log.d("getCountryToprated", response.toString());
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                if (response != null) {
                    String st_msg;
                    try {
                        JSONObject mainObj = new JSONObject(response);
                        String st_Status = mainObj.getString("Status");
                        Log.d("st_Status", st_Status);
                        JSONArray jsonArray_msg = mainObj.getJSONArray("msg");

                        if (st_Status.equalsIgnoreCase("1")) {
                            // All twelve arrays are allocated at the response length before the
                            // loop, so every index used below is in range.
                            arr_candidate_fName = new String[jsonArray_msg.length()];
                            arr_candidate_lName = new String[jsonArray_msg.length()];
                            arr_cand_img = new String[jsonArray_msg.length()];
                            arr_cand_mob = new String[jsonArray_msg.length()];
                            arr_price = new String[jsonArray_msg.length()];
                            arr_rating = new String[jsonArray_msg.length()];
                            arr_expert_in = new String[jsonArray_msg.length()];
                            arr_user_id = new String[jsonArray_msg.length()];
                            arr_user_name = new String[jsonArray_msg.length()];
                            arr_coming_from = new String[jsonArray_msg.length()];
                            arr_login_email_id = new String[jsonArray_msg.length()];
                            arr_user_email = new String[jsonArray_msg.length()];

                            for (int i = 0; i < jsonArray_msg.length(); i++) {
                                JSONObject jobj = jsonArray_msg.getJSONObject(i);

                                arr_candidate_fName[i] = jobj.getString("firstname");
                                arr_candidate_lName[i] = jobj.getString("lastname");
                                arr_cand_mob[i] = jobj.getString("phone");
                                arr_cand_img[i] = jobj.getString("image_link");
                                arr_price[i] = jobj.getString("price");
                                arr_rating[i] = jobj.getString("star");
                                arr_expert_in[i] = jobj.getString("category_name");
                                arr_user_id[i] = jobj.getString("userid");
                                arr_user_email[i] = jobj.getString("email");
                                // Every entry carries the signed-in user's email alongside the
                                // entry's own "email" value.
                                arr_login_email_id[i] = st_user_email;

                                // A price that is the text "null" or "" becomes "0", so an entry
                                // with price "null" shows "0"; any other value passes through
                                // unchanged.
                                if (arr_price[i].equalsIgnoreCase("null") || arr_price[i].equalsIgnoreCase("")) {
                                    arr_price[i] = "0";
                                }
                                // The label depends on the signed-in user's type, not on the
                                // entry: with type "3" every entry gets "guest", otherwise
                                // "Artist".
                                if (st_user_type.equalsIgnoreCase("3")) {
                                    arr_coming_from[i] = "guest";
                                } else {
                                    arr_coming_from[i] = "Artist";
                                }
                                // Joins first and last name with one space, so "A" and "B" give "A
                                // B".
                                arr_user_name[i] = arr_candidate_fName[i] + " " + arr_candidate_lName[i];

                                // Arguments go in the order name, category, price, image link,
                                // rating, id, label, phone, entry email, login email.
                                itemList.add(new HomePageDataModel(arr_user_name[i], arr_expert_in[i], arr_price[i],
                                        arr_cand_img[i], arr_rating[i], arr_user_id[i], arr_coming_from[i], arr_cand_mob[i], arr_user_email[i], arr_login_email_id[i]));

                                // Runs once per entry and builds a fresh adapter over the shared
                                // itemList each time; after the loop the last adapter shows every
                                // entry.
                                setProductAdapter();
                            }
                        } else {
                            // Same failure handling as getBanner: the first "msg" element is shown
                            // as an alert.
                            st_msg = jsonArray_msg.getString(0);
                            Fun.alertPopup(DashBoardActivity.this, st_msg);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        Log.d("error", e.toString());
                        Intent intent = new Intent(DashBoardActivity.this, ExceptionError.class);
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
                Fun.showVolleyException(error, DashBoardActivity.this);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", st_AuthenticationKey);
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

        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(1000 * 60 * 1,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonObjRequest.setShouldCache(false);
        queue.add(jsonObjRequest);
    }

    /**
     * Builds a new adapter over itemList and attaches it with a one-column GridLayoutManager,
     * which lays items out as a single vertical list; any earlier adapter is replaced.
     */
    private void setProductAdapter() {
        adapter = new RecyclerViewHomeProductAdapter(this, itemList);
        GridLayoutManager grid = new GridLayoutManager(this, 1);
        lv_top_rated_user.setLayoutManager(grid);
        lv_top_rated_user.setItemAnimator(new DefaultItemAnimator());
        lv_top_rated_user.setAdapter(adapter);
    }

    /**
     * Adds one TextSliderView per url_maps entry, using the key as description and as the bundle
     * extra "extra" and the value as the image. It then sets the accordion transformer, the
     * center-bottom indicator, the description animation and a 4000 ms slide duration. Since it
     * runs once per banner, addOnPageChangeListener also runs on every call.
     */
    private void setSlider() {
        for (String name : url_maps.keySet()) {
            TextSliderView textSliderView = new TextSliderView(this);
            textSliderView
                    .description(name)
                    .image(url_maps.get(name))
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(this);
            //add your extra information
            textSliderView.bundle(new Bundle());
            textSliderView.getBundle()
                    .putString("extra", name);

            mDemoSlider.addSlider(textSliderView);
        }
        mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mDemoSlider.setCustomAnimation(new DescriptionAnimation());
        mDemoSlider.setDuration(4000);
        mDemoSlider.addOnPageChangeListener(this);
    }

    /**
     * The slider and page callbacks are required by the implemented interfaces and do nothing.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Returning false leaves submit handling to the SearchView's default behaviour.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    /**
     * Opens the search screen on every text change, passing the current text.
     */
    @Override
    public boolean onQueryTextChange(String s) {
        openSearchProduct(s);
        return false;
    }

    @Override
    public boolean onClose() {
        return false;
    }

    /**
     * Each recognized item starts its screen with NEW_TASK and CLEAR_TASK, which clears the
     * current task first, and then calls Fun.finishscreen; nav_home starts this activity again
     * from scratch. Unrecognized items start nothing but still close the drawer, and returning
     * true marks the item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.change_pwd) {
            Intent intent = new Intent(this, ChangePasswordActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            Fun.finishscreen(DashBoardActivity.this);
        } else if (item.getItemId() == R.id.nav_logout) {
            Intent intent = new Intent(this, LogoutActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            Fun.finishscreen(DashBoardActivity.this);
        } else if (item.getItemId() == R.id.nav_home) {
            Intent intent = new Intent(this, DashBoardActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            Fun.finishscreen(DashBoardActivity.this);
        } else if (item.getItemId() == R.id.profile_update) {
            Intent intent = new Intent(this, ProfileUpdateActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            Fun.finishscreen(DashBoardActivity.this);
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Stops slide auto cycling while the screen is not visible; onResume does not restart it.
     */
    @Override
    protected void onStop() {
        mDemoSlider.stopAutoCycle();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        queue.stop();
        super.onDestroy();
    }

    /**
     * Stores the query under "search_text" before opening SearchProductActivity. commit writes
     * synchronously, so the value is saved before the new screen starts, and the flags clear the
     * current task.
     */
    private void openSearchProduct(String st_string) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("search_text", st_string);
        editor.commit();
        Intent intnt = new Intent(DashBoardActivity.this, SearchProductActivity.class);
        intnt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intnt);
        Fun.finishscreen(DashBoardActivity.this);
    }
}
