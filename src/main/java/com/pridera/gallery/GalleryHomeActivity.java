/*
 * Shows the photo and video galleries as swipeable tabs. The pager receives a ViewPagerAdapter
 * holding both fragments, and then the TabLayout is bound to the pager so that it builds its tabs
 * from that adapter.
 */
package com.pridera.gallery;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabItem;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.pridera.R;

public class GalleryHomeActivity extends AppCompatActivity {

    TabLayout htab_gallery;
    TabItem tab_photos, tab_videos;
    ViewPager viewpager_gallery;
    GalleryAdapter adapter;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_home);
        viewpager_gallery = (ViewPager) findViewById(R.id.viewpager_gallery);
        // The adapter has to be in place before setupWithViewPager runs, because the TabLayout
        // fills its tabs from the pager's adapter at that moment.
        setupViewPager(viewpager_gallery);

        htab_gallery = (TabLayout) findViewById(R.id.htab_gallery);
        htab_gallery.setupWithViewPager(viewpager_gallery);
    }
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Fragments are added in the order they should appear, with Photos ahead of Videos.
        adapter.addFragment(new PictureGalleryFragment(), "Photos");
        adapter.addFragment(new VideoGalleryFragment(), "Videos");
        viewPager.setAdapter(adapter);
    }
}
