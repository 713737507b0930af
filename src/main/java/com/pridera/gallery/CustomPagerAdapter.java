/*
 * Feeds a ViewPager one page per ImageUrlDataModel, inflated from single_img_items with the image,
 * a like label and a like/dislike icon. instantiateItem creates each page on demand, adds it to
 * the container and returns the page itself as its key. isViewFromObject matches that key by
 * identity, and destroyItem removes the page again. Picasso loads the image asynchronously, with a
 * loading placeholder and a fallback picture. The list is held by reference, so later changes the
 * caller makes to it change getCount.
 */
package com.pridera.gallery;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridera.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CustomPagerAdapter extends PagerAdapter {

    Context context;
    private ArrayList<ImageUrlDataModel> imageUrls;
    String st_selected_pos="";

    public CustomPagerAdapter(Context context, ArrayList<ImageUrlDataModel> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }



    @Override
    public int getCount() {
        return imageUrls.size();
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
       // The key object returned by instantiateItem is the page view itself, so identity
       // comparison is enough.
       return view==object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is always the layout returned by instantiateItem, so the cast holds.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context. LAYOUT_INFLATER_SERVICE);
        // With attachToRoot false, inflate returns the page layout itself, and the page is added
        // to the container explicitly below.
        ViewGroup  layout = (ViewGroup)layoutInflater.inflate(R.layout.single_img_items, container, false);
        ImageView imageView = (ImageView)layout.findViewById(R.id.single_img);
        TextView img_like=(TextView)layout.findViewById(R.id.img_like);
        final ImageView img_like_dislike=(ImageView)layout.findViewById(R.id.img_like_dislike);
        // FIT_XY stretches the image to fill both dimensions and ignores its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Tapping the label switches the icon to the dislike drawable. Nothing switches it back,
        // and the change is lost whenever the page is destroyed and created again.
        img_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_like_dislike.setBackgroundResource(R.drawable.dislike);
            }
        });

        String imgPath=imageUrls.get(position).getImageUrl().toString();
        // An empty URL skips loading, so the image view keeps the layout's own content.
        if(!imgPath.equalsIgnoreCase("")){
            Picasso.with(context).load(imgPath).placeholder(R.drawable.imageloading).error(R.drawable.dummypic).into(imageView);
        }
        // A PagerAdapter must add its page to the container itself before returning it.
        container.addView(layout);

        return layout;
    }
}
