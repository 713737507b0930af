/*
 * Sorts a fixed price list and scans it against the threshold n, logging values as it goes and
 * recording where prices first exceed n.
 */
package com.pridera;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.util.Arrays;

public class Test extends AppCompatActivity {

    int arr_ [] = {100,800,200,300,150,500,600};

    int  sel_arr [];
    int diff;
    int n=400;
    int my_basket;
    int len;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);


        // Sorting first gives 100,150,200,300,500,600,800, so the scan below stops at the first
        // value above n.
        Arrays.sort(arr_);
        test();

    }

    private void test() {
        for (int i = 0; i < arr_.length; i++) {
            Log.d("arr",""+arr_[i]);

            if (arr_[i]>n)
            {
                // With n of 400 this is index 4 (value 500); if no value exceeds n, len keeps its
                // default 0.
                len = i;
                break;
            }else
                continue;
        }


        for (int j = len ;j<0;j++)
        {
            if (arr_[j]==n)
            {
                my_basket=arr_[j];
            }else{
                n=n-arr_[j];
                my_basket=arr_[j];
            }

        }

        for (int i = 0; i < len; i++) {
            Log.d("arr",""+arr_[i]);

            if (arr_[i]>n)
            {
                len = i;
            }else
                continue;
        }

    }
}
