/*
 * A ViewPager whose swiping can be switched off. While disabled it neither intercepts nor handles
 * touch events, so child views still receive touches but the pager never changes page.
 * disableScroll can switch the flag at any time.
 */
package com.pridera.gallery;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

    private Boolean disable =false;


    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }



    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return (disable) ? false  : super.onInterceptTouchEvent(ev);

    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return (disable) ? false: super.onTouchEvent(ev);

    }

    public void disableScroll(Boolean disable){
        this.disable=disable;
    }

}
