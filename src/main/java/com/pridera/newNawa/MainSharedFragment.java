/*
 * An empty support Fragment with only the no-argument constructor that Android uses to recreate
 * fragments.
 */
package com.pridera.newNawa;

import android.support.v4.app.Fragment;

public class MainSharedFragment extends Fragment {

    public MainSharedFragment() {

    }

}
