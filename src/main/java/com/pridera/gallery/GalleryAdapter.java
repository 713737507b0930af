/*
 * Maps tab positions to new gallery fragments: position 0 is the video gallery and position 1 the
 * picture gallery. getItem returns null for any other position. The number of pages comes from the
 * constructor argument, so it must not exceed two.
 */
package com.pridera.gallery;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

class GalleryAdapter extends FragmentPagerAdapter {
    public int numOfTabs;

    GalleryAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.numOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                Log.d("item", String.valueOf(position));
                // FragmentPagerAdapter calls getItem only when it has no cached fragment for that
                // position, so building a new instance on each call is expected.
                VideoGalleryFragment videoGalleryFragment = new VideoGalleryFragment();
                return videoGalleryFragment;

            case 1:
                Log.d("item", String.valueOf(position));
                PictureGalleryFragment pictureGalleryFragment = new PictureGalleryFragment() ;
                return pictureGalleryFragment;

            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return numOfTabs;
    }

}
