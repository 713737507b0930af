/*
 * Home screen with a navigation drawer, a banner slideshow, a search box and a tabbed pager of
 * listings. onCreate wires the views and reads the user type, the token and the names from the
 * "NawaApp" SharedPreferences. It also sets the endpoint URLs and asks for runtime permissions.
 * Each onResume fetches the banners with the stored token; the response handler attaches the pager
 * adapter and feeds every banner through setSlider into the slider. Drawer items, search and chat
 * hand data to the next screen through the same preferences file, then start that screen on a
 * cleared task.
 */
package com.pridera.newNawa;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabItem;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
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
import com.pridera.chat.groupchannel.GroupChannelActivity;
import com.pridera.commonFun.Fun;
import com.pridera.commonFun.TransparentProgressDialog;
import com.pridera.exceptionPages.ExceptionError;
import com.pridera.gallery.PictureGalleryActivity;
import com.pridera.login.LogoutActivity;
import com.pridera.login.SearchProductActivity;
import com.pridera.profile.ChangePasswordActivity;
import com.pridera.profile.ProfileUpdateActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity registers itself as listener for slider clicks, slider page changes, search queries
 * and drawer item selection, so several of the overrides below are callbacks it must provide.
 */
public class HomePageActivity extends AppCompatActivity implements BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener, SearchView.OnQueryTextListener, SearchView.OnCloseListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Receives one slide per banner image from setSlider.
     */
    private SliderLayout mDemoSlider;
    /**
     * Gets its adapter only inside the banner response handler, so the tabs stay empty until that
     * request returns.
     */
    ViewPager htab_viewpagersss;
    String st_user_type = "", st_user_email = "";
    /**
     * Handle to the "NawaApp" preferences file, which holds the session values read here and the
     * hand-off values written for other screens.
     */
    SharedPreferences preferences;
    EditText edit_search;
    ImageView img_search;
    ArrayList<HashMap<String, String>> arrayList;
    HashMap<String, String> hashMap;
    String tokenData = "", st_User_full_name = "", st_img_link = "";

    ImageView nav_bar_icon;

    TabItem tab_topRated, tab_event, tab_artist, tab_celebrity;
    TabLayout tabLayout;
    String GET_TOP_DETAILS_URL = "";
    String GET_CATEGORY_LIST_URL = "";

    HomeTabsAdapter adapter;

    Toolbar htab_toolbar;

    ImageView image_view_profile_pic;
    TransparentProgressDialog pDialog;
    String[] arr_user_name, arr_user_id, arr_rating, arr_price, arr_expert_in, arr_coming_from, arr_cand_img, arr_cand_mob;
    String st_user = "", st_user_name = "";
    String[] arr_login_email_id, arr_user_email;
    String[] arr_candidate_fName, arr_candidate_lName;
    /**
     * Sized to the length of the server's "msg" array on every banner response. Index i of
     * arr_banner_img holds the image URL, and index i of arr_banner_img_url holds the caption
     * placeholder "-".
     */
    String[] arr_banner_img_url, arr_banner_img;
    Button myButton;
    /**
     * Replaced with a new one-entry map for each banner, so setSlider only ever sees the current
     * banner.
     */
    HashMap<String, String> url_maps;

    String[] arr_cat_id, arr_cat_name;

    String GET_BANNER_URL = "";
    Boolean is_drawer_open = false;

    Toolbar toolbar;

    /**
     * Each recognised item starts its screen with CLEAR_TASK | NEW_TASK, which drops the existing
     * back stack. The drawer is then closed and true is returned so the item shows as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.change_pwd) {
            Intent in_changepwd = new Intent(HomePageActivity.this, ChangePasswordActivity.class);
            in_changepwd.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(in_changepwd);
            Fun.finishscreen(HomePageActivity.this);
        } else if (id == R.id.nav_logout) {
            Intent in_logout = new Intent(HomePageActivity.this, LogoutActivity.class);
            in_logout.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(in_logout);
            Fun.finishscreen(HomePageActivity.this);
        } else if (id == R.id.nav_home) {
            // Home restarts this same activity on a fresh task, which runs onCreate and onResume
            // again.
            Intent in_homePage = new Intent(HomePageActivity.this, HomePageActivity.class);
            in_homePage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(in_homePage);
            Fun.finishscreen(HomePageActivity.this);
        } else if (id == R.id.profile_update) {
            Intent inprofile = new Intent(HomePageActivity.this, ProfileUpdateActivity.class);
            inprofile.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(inprofile);
            Fun.finishscreen(HomePageActivity.this);
        }  else if (id == R.id.my_gallery) {
            // The gallery reads its context from preferences rather than intent extras. These keys
            // tell it it was opened from the home page and whose pictures to show. A missing user
            // id or mobile is stored as "".
            preferences = getSharedPreferences("NawaApp", MODE_PRIVATE);
            String st_selected_user_id = preferences.getString("st_userId", "");
            String st_mobile = preferences.getString("st_mobile", "");
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("coming_from_gallery", "HomePage");
            editor.putString("st_user_name", st_user_name);
            editor.putString("st_mobile_no", st_mobile);
            editor.putString("st_selected_user_id", st_selected_user_id);
            // commit writes synchronously, so the values are on disk before the gallery activity
            // starts and reads them.
            editor.commit();
            Intent in_gallery = new Intent(HomePageActivity.this, PictureGalleryActivity.class);
            in_gallery.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(in_gallery);
            Fun.finishscreen(HomePageActivity.this);
        }

        // Runs for every item, including ids not handled above.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Builds the whole screen; the network fetch is left to onResume, which always follows
     * onCreate.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page_latest);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        preferences = getSharedPreferences("NawaApp", MODE_PRIVATE);

        // Local value read from "st_reg_user_type". "3" selects the guest drawer menu and hides
        // the chat button below; any other value, including "", gets the full menu and chat.
        String st_user_type = preferences.getString("st_reg_user_type", "");

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);

        // The toggle keeps the drawer indicator in step with the open or closed state; the custom
        // nav_bar_icon below opens the drawer from the left edge.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        nav_bar_icon = findViewById(R.id.nav_bar_icon);
        nav_bar_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.openDrawer(Gravity.LEFT);
            }
        });

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.getMenu().clear(); //clear old inflated items.
        // The menu is cleared first so that inflating the guest or full menu replaces the items
        // rather than appending to them.
        if (st_user_type.equalsIgnoreCase("3")) {
            navigationView.inflateMenu(R.menu.activity_drawer_guest_items);
        } else {
            navigationView.inflateMenu(R.menu.activity_drawer_items);
        }
        navigationView.setNavigationItemSelectedListener(this);

        View headerLayout = navigationView.getHeaderView(0); // 0- index of header
        TextView tvCutomerName = (TextView) headerLayout.findViewById(R.id.tvCustomerName);
        image_view_profile_pic = headerLayout.findViewById(R.id.image_view_profile_pic);
        tvCutomerName.setText(preferences.getString("st_fName", "") + " " + preferences.getString("st_lName", ""));

        preferences = getSharedPreferences("NawaApp", MODE_PRIVATE);

        mDemoSlider = (SliderLayout) findViewById(R.id.slider);
        tokenData = preferences.getString("TokenData", "");

        htab_viewpagersss = (ViewPager) findViewById(R.id.htab_viewpagersss);
        // With a limit of 5 and four tabs, every tab fragment stays alive once created, so
        // switching tabs does not rebuild them.
        htab_viewpagersss.setOffscreenPageLimit(5);

        tabLayout = (TabLayout) findViewById(R.id.htab_tabsss);
        tab_topRated = (TabItem) findViewById(R.id.tab_topRated);
        tab_event = (TabItem) findViewById(R.id.tab_event);
        tab_artist = (TabItem) findViewById(R.id.tab_artist);
        tab_celebrity = (TabItem) findViewById(R.id.tab_celebrity);

        final ImageView float_chat = (ImageView) findViewById(R.id.float_chat);

        if (st_user_type.equalsIgnoreCase("3")) {
            float_chat.setVisibility(View.GONE);
        } else {
            float_chat.setVisibility(View.VISIBLE);
        }

        float_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in_group_chat = new Intent(HomePageActivity.this, GroupChannelActivity.class);
                startActivity(in_group_chat);
                Fun.finishscreen(HomePageActivity.this);
            }
        });

        // Page count comes from the number of tabs declared in the layout, so adding a TabItem
        // also changes the pager size.
        adapter = new HomeTabsAdapter(getSupportFragmentManager(), tabLayout.getTabCount());

        // Tab taps move the pager; the page listener added below does the reverse, so the tabs and
        // the pager stay in sync both ways. Every position sets the background to color_left.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                htab_viewpagersss.setCurrentItem(tab.getPosition());
                if (tab.getPosition() == 1) {
                    tabLayout.setBackgroundColor(ContextCompat.getColor(HomePageActivity.this, R.color.color_left));
                } else if (tab.getPosition() == 2) {
                    tabLayout.setBackgroundColor(ContextCompat.getColor(HomePageActivity.this, R.color.color_left));
                } else {
                    tabLayout.setBackgroundColor(ContextCompat.getColor(HomePageActivity.this, R.color.color_left));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        htab_viewpagersss.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        preferences = getSharedPreferences("NawaApp", MODE_PRIVATE);
        // "st_user_name" is later copied into the gallery hand-off keys when My Gallery is chosen.
        st_user = preferences.getString("st_user", "");
        st_user_name = preferences.getString("st_user_name", "");

        GET_CATEGORY_LIST_URL = Fun.BASE_URL + "User_v2/category/2";

        tokenData = preferences.getString("TokenData", "");

        img_search = (ImageView) findViewById(R.id.img_search);
        edit_search = (EditText) findViewById(R.id.edit_search);

        // Sends the text exactly as typed, including an empty string, with no trimming or length
        // check.
        img_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String st_query = edit_search.getText().toString();
                Log.d("st_query", st_query);
                openSearchProduct(st_query);
            }
        });

        GET_BANNER_URL = Fun.BASE_URL + "Banner/show";

        //Permission...
        TedPermission.with(this)
                .setPermissionListener(permissionlistener)
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.INTERNET)
                .check();

    }

    /**
     * Runs on every return to the screen, so the banners and the pager adapter are requested again
     * each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getBanner(GET_BANNER_URL, tokenData);
    }

    /**
     * The query travels to the search screen through the "search_text" preference, written with
     * commit before the activity starts.
     */
    private void openSearchProduct(String st_query) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("search_text", st_query);
        editor.commit();

        Intent in_search = new Intent(HomePageActivity.this, SearchProductActivity.class);
        in_search.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(in_search);
        Fun.finishscreen(HomePageActivity.this);
    }

    /**
     * Builds a new Volley queue for each call and sends an uncached GET with the token as the
     * Authorization header. On a response it attaches the pager adapter, then parses {"Status",
     * "msg"}. Status "1" means msg is a list of banner objects; any other status means msg[0] is
     * an error text to show.
     */
    private void getBanner(String getBannerurl, final String tokenData) {
        RequestQueue mRequestQueue = Volley.newRequestQueue(HomePageActivity.this);
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                getBannerurl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("getCountrybanner", response.toString());
                        if (response != null) {
                            try {

                                // The adapter is attached before any JSON parsing, so the tabs
                                // appear even when the status is not "1" or parsing fails later.
                                // It is not attached when Volley reports a network error.
                                Log.d("agddgcount", String.valueOf(tabLayout.getTabCount()));
                                htab_viewpagersss.setAdapter(adapter);

                                JSONObject jobjres = new JSONObject(response);
                                String st_Status = jobjres.getString("Status");
                                Log.d("st_Status", st_Status);


                                // Reading "msg" as an array happens before the status check, so an
                                // error reply whose msg is not an array throws. That lands in the
                                // catch block, which opens the exception screen.
                                JSONArray jobjmsg = jobjres.getJSONArray("msg");
                                arr_banner_img = new String[jobjmsg.length()];
                                arr_banner_img_url = new String[jobjmsg.length()];
                                if (st_Status.equalsIgnoreCase("1")) {

                                    // The slides of an earlier return give way to this reply's.
                                    mDemoSlider.removeAllSliders();
                                    for (int i = 0; i < jobjmsg.length(); i++) {
                                        JSONObject jsonmsg = jobjmsg.getJSONObject(i);

                                        // Every banner gets the same caption key "-", so captions
                                        // carry no per-banner text.
                                        arr_banner_img_url[i] = "-";
                                        arr_banner_img[i] = jsonmsg.getString("image_url");

                                        // One slide is added per loop pass: with three banners,
                                        // setSlider runs three times and each run adds the single
                                        // slide held in the fresh map.
                                        url_maps = new HashMap<String, String>();
                                        url_maps.put(arr_banner_img_url[i], arr_banner_img[i]);
                                        setSlider();
                                    }

                                    GET_TOP_DETAILS_URL = Fun.BASE_URL + "Rating/top_rating";
                                    Log.d("DETAILS_URL", GET_TOP_DETAILS_URL);

                                } else {
                                    // On a non-"1" status only the first message is shown; an
                                    // empty msg array makes getString(0) throw into the catch
                                    // block.
                                    String st_msg = jobjmsg.getString(0);
                                    Fun.alertPopup(HomePageActivity.this, st_msg);
                                }

                            } catch (Exception error) {
                                // Any parse or lookup failure is logged and sends the user to the
                                // ExceptionError screen; this activity itself is not finished
                                // here.
                                error.printStackTrace();
                                Log.d("errorbanner", error.toString());
                                Intent inEror = new Intent(HomePageActivity.this, ExceptionError.class);
                                startActivity(inEror);
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network, timeout and HTTP errors are passed to the shared Volley error helper
                // instead of the exception screen.
                Fun.showVolleyException(error, HomePageActivity.this);
            }
        }) {
            // The stored token is sent as-is with no scheme prefix; a missing token sends an empty
            // Authorization value.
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

        // Timeout of 60000 ms, one retry and a backoff multiplier of 1. Volley grows the timeout
        // by timeout × multiplier per retry, so the retry waits 120000 ms, and the user can wait
        // about three minutes before the error listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        // With caching off, every onResume goes to the server instead of reusing an earlier banner
        // response.
        stringRequest.setShouldCache(false);
        mRequestQueue.add(stringRequest);
    }

    /**
     * Adds one TextSliderView for each entry of url_maps, using the key as caption and the value
     * as image URL. It then applies the accordion transition, a bottom-centre indicator and a 4000
     * ms auto-advance. It must run after url_maps is filled and is called once per banner.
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
            // The key is also kept under "extra" in the slide's bundle so a click handler could
            // tell slides apart.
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
     * Returning false lets a SearchView run its default close behaviour.
     */
    @Override
    public boolean onClose() {
        return false;
    }


    /**
     * Slide taps are received but do nothing.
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
     * Returning false for submit and text change leaves query handling to the SearchView defaults;
     * the search button above does the real work.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * Passed to TedPermission in onCreate for storage, camera and internet permissions. Granting
     * needs no action. Denying any one shows a toast and leaves the screen through the shared
     * finish helper.
     */
    PermissionListener permissionlistener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
            Toast.makeText(HomePageActivity.this, "Permission Denied\nCannot Continue with this settings.", Toast.LENGTH_SHORT).show();
            Fun.finishscreen(HomePageActivity.this);
        }
    };

    /**
     * Maps pager positions 0 to 3 to Top Rated, Event Organiser, Artist and State Nappers
     * fragments, creating a new fragment each time the pager asks for one.
     */
    class TabsAdapter extends FragmentPagerAdapter {
        /**
         * Page count is fixed at construction; it must not exceed 4, or getItem returns null for
         * the extra positions.
         */
        public int numOfTabs;
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public TabsAdapter(FragmentManager fm, int numOfTabs) {
            super(fm);
            this.numOfTabs = numOfTabs;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new TopRatedFragment();
                case 1:
                    return new EventOrganiserFragment();
                case 2:
                    return new ArtistFragment();
                case 3:
                    return new StateNappersFragment();
                // Positions beyond 3 return null.
                default:
                    return null;
            }
        }

        /**
         * The pager shows exactly numOfTabs pages regardless of how many positions getItem can
         * build.
         */
        @Override
        public int getCount() {
            return numOfTabs;
        }

    }
}
