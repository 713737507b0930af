/*
 * Supplies the pages of the home screen's tab pager: positions 0 to 3 each get a new fragment (top
 * rated, event organisers, artists, celebrities), and the page count is whatever number the
 * creator passes in. FragmentPagerAdapter keeps the fragments it has built in its FragmentManager
 * and calls getItem only for a position it has not built yet, so each of these is created once
 * while it is kept.
 */
package com.pridera.newNawa;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

public class HomeTabsAdapter extends FragmentPagerAdapter
{
    public int numOfTabs;
    /**
     * numOfTabs is stored as given and is not compared with the four positions that getItem
     * handles.
     */
    HomeTabsAdapter(FragmentManager fm, int numOfTabs)
    {
        super(fm);
        this.numOfTabs = numOfTabs;
    }

    @Override
    public Fragment getItem(int position)
    {
        switch (position)
        {
            case 0:
                Log.d("item", String.valueOf(position));

                TopRatedFragment topRatedFragment = new TopRatedFragment();
                return topRatedFragment;
            case 1:
                Log.d("item", String.valueOf(position));
                EventOrganiserFragment eventOrganiserFragment = new EventOrganiserFragment();
                return eventOrganiserFragment;
            case 2:
                Log.d("item", String.valueOf(position));
                ArtistFragment artistFragment = new ArtistFragment();
                return artistFragment;
            case 3:
                Log.d("item", String.valueOf(position));

                CelebrityFragment celebrityFragment = new CelebrityFragment();
                return celebrityFragment;
            // A position of 4 or more has no page and gets null.
            default:
                return null;
        }

    }

    @Override
    public int getCount() {
        return numOfTabs;
    }
}
