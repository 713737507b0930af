/*
 * Home screen that wires a tab strip to a swipeable pager, runs a text search, and shows a banner
 * slideshow fetched from the server. onCreate reads the "NawaApp" preferences, links tabs and
 * pager both ways, hooks the search icon, and then calls getBanner. The pager gets its adapter
 * only inside the banner success callback, so pages appear once a non-null banner response has
 * arrived. Each banner item goes into url_maps and is then turned into a slide by setSlider. The
 * search icon stores the query in preferences and replaces this screen with the search screen.
 */
package com.pridera.newNawa;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabItem;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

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
import com.pridera.R;
import com.pridera.commonFun.Fun;
import com.pridera.commonFun.TransparentProgressDialog;
import com.pridera.exceptionPages.ExceptionError;
import com.pridera.login.SearchProductActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomePageActivity23  extends AppCompatActivity implements BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener, SearchView.OnQueryTextListener, SearchView.OnCloseListener {
    SharedPreferences preferences;
    TransparentProgressDialog pDialog;
    private SliderLayout mDemoSlider;
    /**
     * The banner URL is built from Fun.BASE_URL in onCreate just before the request is sent.
     */
    String GET_BANNER_URL = "", st_user_type = "", st_user_email = "";
    Toolbar toolbar;
    HomeTabsAdapter adapter;
    /**
     * Sent unchanged as the Authorization header value; if nothing is stored under "TokenData", it
     * is an empty string.
     */
    String tokenData= "";
    ViewPager htab_viewpagersss;
    TabLayout tabLayout;
    TabItem tab_topRated,tab_event,tab_artist,tab_nawa_state;
    String st_User_full_name = "", st_img_link = "";

    ArrayList<HashMap<String, String>> arrayList;
    HashMap<String, String> url_maps;
    HashMap<String, String> hashMap;
    /**
     * Of these arrays, getBanner sizes and fills arr_banner_img and arr_banner_img_url, one slot
     * per banner item.
     */
    String[] arr_banner_img, arr_banner_img_url, arr_cand_mob, arr_rating, arr_expert_in, arr_user_id, arr_price, arr_cand_img, arr_user_name,
            arr_candidate_fName, arr_candidate_lName, arr_user_email,  arr_login_email_id, arr_coming_from, arr_cat_id, arr_cat_name;


    Button myButton;

    ImageView img_search;
    EditText edit_search;

    String GET_TOP_DETAILS_URL = "", GET_CATEGORY_LIST_URL="";

    String st_user ="", st_user_name = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page_latest);
        preferences = getSharedPreferences("NawaApp", Context.MODE_PRIVATE);
        mDemoSlider = findViewById(R.id.slider);
        tokenData = (preferences.getString("TokenData", ""));
        htab_viewpagersss = (ViewPager) findViewById(R.id.htab_viewpagersss);
        tabLayout = (TabLayout) findViewById(R.id.htab_tabsss);

        tab_topRated = (TabItem) findViewById(R.id.tab_topRated);
        tab_event = (TabItem) findViewById(R.id.tab_event);
        tab_artist = (TabItem) findViewById(R.id.tab_artist);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.d("item", "tab" + tab.getPosition());
                htab_viewpagersss.setCurrentItem(tab.getPosition());

                // Each branch sets the tab strip background to colorAccent, whatever position was
                // chosen.
                if (tab.getPosition() == 1) {
                    tabLayout.setBackgroundColor(ContextCompat.getColor(HomePageActivity23.this, R.color.colorAccent));
                } else if (tab.getPosition() == 2) {
                    tabLayout.setBackgroundColor(ContextCompat.getColor(HomePageActivity23.this, R.color.colorAccent));
                } else {
                    tabLayout.setBackgroundColor(ContextCompat.getColor(HomePageActivity23.this, R.color.colorAccent));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // TabLayoutOnPageChangeListener selects the matching tab when the user swipes the pager.
        htab_viewpagersss.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));


        // Reads the same "NawaApp" preferences again and loads the user fields, which default to
        // "" when absent.
        preferences = getSharedPreferences("NawaApp", Context.MODE_PRIVATE);
        st_user = (preferences.getString("st_user", ""));
        st_user_name = (preferences.getString("st_user_name", ""));

        // The category URL ends in "User/category/2", appended to Fun.BASE_URL.
        GET_CATEGORY_LIST_URL = Fun.BASE_URL + "User/category/2";


        tokenData = (preferences.getString("TokenData", ""));
        img_search = (ImageView) findViewById(R.id.img_search);
        edit_search = (EditText) findViewById(R.id.edit_search);


        img_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The text is passed as typed; an empty box still opens the search screen, with
                // "".
                String st_query = edit_search.getText().toString();
                Log.d("st_query", st_query);
                openSearchProduct(st_query);

            }
        });


        // The banner request starts last, after every view and listener it touches in its
        // callbacks has been set up.
        GET_BANNER_URL = Fun.BASE_URL + "Banner/show";
        getBanner(GET_BANNER_URL, tokenData);

    }


    /**
     * Hands the query to the search screen through preferences, not through the Intent.
     */
    private void openSearchProduct(String st_query) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("search_text", st_query);
        // commit writes synchronously, so "search_text" is stored before the next screen starts
        // and reads it.
        editor.commit();

        Intent intent = new Intent(this, SearchProductActivity.class);
        // NEW_TASK together with CLEAR_TASK starts the search screen in a fresh task and clears
        // the current one, this home screen included.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        Fun.finishscreen(this);

    }

    /**
     * Returning false lets the SearchView run its default submit action.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Returning false leaves the SearchView's default handling of typed text in place.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        return false;
    }


    /**
     * Fetches the banner list with an authorized GET and, on success, sets the pager adapter and
     * builds the slides.
     */
    private void getBanner(String url, final String tokenData) {
        // The dialog cannot be cancelled, so the screen stays blocked until the success or error
        // callback dismisses it.
        pDialog = new TransparentProgressDialog(this);
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.show();

        // A new Volley request queue is created on every call.
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("getCountry", response.toString());
                        // The dialog is dismissed before parsing, so it is already gone if the
                        // catch block below runs.
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }

                        // For a null response nothing runs: no adapter, no slides.
                        if (response != null) {
                            try {
                                Log.d("agddgcount", (String.valueOf(tabLayout.getTabCount())));
                                // The page count comes from the tab strip, so there is one page
                                // for each tab declared in the layout.
                                adapter = new HomeTabsAdapter
                                        (getSupportFragmentManager(), tabLayout.getTabCount());
                                htab_viewpagersss.setAdapter(adapter);
                                JSONObject jsonObjectdaata = new JSONObject(response);
                                // Fails into the catch block if "Status" is missing or "msg" is
                                // not an array.
                                String st_Status = jsonObjectdaata.getString("Status");
                                Log.d("st_Status", st_Status);
                                JSONArray jsonArray = jsonObjectdaata.getJSONArray("msg");
                                // Both arrays are sized before the status check, so they exist
                                // even when the server reports a failure.
                                arr_banner_img = new String[jsonArray.length()];
                                arr_banner_img_url = new String[jsonArray.length()];

                                // Only the string "1" counts as success; on anything else "msg"
                                // holds messages, not banners.
                                if (st_Status.equalsIgnoreCase("1")) {
                                    for (int k = 0; k < jsonArray.length(); k++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(k);
                                        // The key "-" becomes each slide's description text, and
                                        // the image URL is the value.
                                        arr_banner_img_url[k] = "-";
                                        arr_banner_img[k] = jsonObject.getString("image_url");
                                        url_maps = new HashMap<String, String>();
                                        url_maps.put(arr_banner_img_url[k], arr_banner_img[k]);
                                        // url_maps holds one entry per pass, so each call adds one
                                        // slide; for three banner items setSlider runs three times
                                        // and adds three slides.
                                        setSlider();
                                    }
                                    GET_TOP_DETAILS_URL = Fun.BASE_URL + "Rating/top_rating";
                                    Log.d("DETAILS_URL", GET_TOP_DETAILS_URL);
                                } else {
                                    // The first element of "msg" is shown as the alert text.
                                    String st_msg = jsonArray.getString(0);
                                    Fun.alertPopup(HomePageActivity23.this,st_msg);
                                }

                            } catch (Exception e) {
                                // Any parse failure, such as a missing key or non-JSON text,
                                // leaves any progress dialog dismissed and opens the
                                // ExceptionError screen.
                                e.printStackTrace();
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                Log.d("error", e.toString());
                                Intent intent = new Intent(HomePageActivity23.this, ExceptionError.class);
                                startActivity(intent);
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error the pager gets no adapter and no slides are added;
                // the error goes to Fun.showVolleyException.
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                Fun.showVolleyException(error, HomePageActivity23.this);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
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
        // Each attempt waits up to 60000 ms, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // With caching off, every launch fetches fresh banners from the network.
        stringRequest.setShouldCache(false);
        queue.add(stringRequest);
    }


    /**
     * Turns every entry in url_maps into a slide and then sets the slider's look and timing.
     */
    private void setSlider() {
        // The description is the map key and the image is the value; taps go to onSliderClick.
        for (String name : url_maps.keySet()) {
            TextSliderView textSliderView = new TextSliderView(this);
            textSliderView
                    .description(name)
                    .image(url_maps.get(name))
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(this);

            //add your extra information
            textSliderView.bundle(new Bundle());
            // The key is also stored under "extra" in the slide's bundle.
            textSliderView.getBundle()
                    .putString("extra", name);

            mDemoSlider.addSlider(textSliderView);
        }
        // Accordion page transition, indicator at the bottom centre, animated description, and
        // 4000 ms between automatic slide changes.
        mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mDemoSlider.setCustomAnimation(new DescriptionAnimation());
        mDemoSlider.setDuration(4000);
        mDemoSlider.addOnPageChangeListener(this);
    }

    /**
     * Slide taps and slide page changes are received but do nothing.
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
     * Returning false lets the SearchView clear and collapse itself as usual.
     */
    @Override
    public boolean onClose() {
        return false;
    }

    /**
     * Pager adapter that maps positions 0 to 3 to four fragment types and reports numOfTabs pages.
     */
    class TabsAdapter extends FragmentPagerAdapter {
        public int numOfTabs;

        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public TabsAdapter(FragmentManager fragmentManager, int numOfTabs) {
            super(fragmentManager);
            this.numOfTabs = numOfTabs;
        }

        /**
         * A new fragment is created for each position the pager requests.
         */
        @Override
        public Fragment getItem(int i) {
            switch (i) {
                case 0:
                    return new TopRatedFragment();
                case 1:
                    return new ArtistFragment();
                case 2:
                  return new EventOrganiserFragment();
                case 3:
                return new StateNappersFragment();
                // Only positions 0 to 3 give a fragment, so numOfTabs must not exceed 4.
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return numOfTabs;
        }
    }

}
