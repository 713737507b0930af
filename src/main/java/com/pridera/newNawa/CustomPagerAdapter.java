package com.pridera.newNawa;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * A fixed 10-page pager. A child view belongs to a page when it is that page's object.
 */
class CustomPagerAdapter extends PagerAdapter {

    private Context mContext;

    public CustomPagerAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return 10;
    }

    /**
     * On each call, builds a button that is never attached to the screen and sets a click listener
     * on the view that has the same id. This runs whenever the pager checks a page.
     */
    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // Build a layout holding a button whose id is the item position
        LinearLayout ll = new LinearLayout(mContext);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        Button btn = new Button(mContext);
        // The id comes from getItemPosition, whose base value is POSITION_UNCHANGED (the no-id
        // value), so the page may hold no button with it.
        btn.setId(getItemPosition(o));
        final int buttonId = btn.getId();
        btn.setText("button " + buttonId);
        btn.setBackgroundColor(Color.rgb(70,80,90));

        ll.addView(btn, lp1);

        // Show the button index when the matching button in the page is clicked
        Button b = (Button) view.findViewById(buttonId);
        // findViewById returns null when the page holds no view with that id; then no listener is set.
        if (b != null) b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toast.makeText(v.getContext(), "Button clicked index = " + buttonId, Toast.LENGTH_SHORT).show();
            }
        });
        return view == o;
    }
}
