/*
 * Supplies thumbnails to an AdapterView from a list of ImageUrlDataModel. getView reuses a
 * recycled ImageView when one is passed in; otherwise it builds a new 250 by 250 view with
 * padding. In both cases Picasso loads that item's URL into the view. removeParticularElement
 * deletes an entry from the list and refreshes the display.
 */
package com.pridera.gallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pridera.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

class ImageAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<ImageUrlDataModel> imageUrls;
    public ImageAdapter(Context c, ArrayList<ImageUrlDataModel> arrayList) {
        mContext = c;
        imageUrls=arrayList;
    }

    public int getCount() {
        return imageUrls.size();
    }

    /**
     * Returns the position itself rather than the model, so callers get back an Integer equal to
     * the index.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    // create a new ImageView for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // A non-null convertView was created by an earlier call to this method, so the cast in the
        // else branch holds.
        if (convertView == null) {
            // if it's not recycled, initialize some attributes
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(250, 250));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(5, 5, 5, 5);

            ImageView imageView_cross=new ImageView(mContext);
            imageView_cross.setBackground(mContext.getResources().getDrawable(R.drawable.icon_del_gallery));
            imageView_cross.setLayoutParams(new ViewGroup.LayoutParams(100, 20));
            imageView_cross.setScaleType(ImageView.ScaleType.FIT_START);
            imageView_cross.setPadding(5, 5, 5, 5);
        } else {
            imageView = (ImageView) convertView;
        }

        // Loading runs on every call, recycled views included, so Picasso replaces any pending
        // request for a reused view with the image for this position.
        Picasso.with(mContext).load(imageUrls.get(position).getImageUrl()).placeholder(R.drawable.imageloading).error(R.drawable.dummypic).into(imageView);


        return imageView;
    }




    /**
     * position must lie in 0 to getCount()-1, or ArrayList.remove throws
     * IndexOutOfBoundsException. The list is the caller's own, so the removal changes it too, and
     * notifyDataSetChanged makes the AdapterView redraw from it.
     */
    public void removeParticularElement(int position){
        imageUrls.remove(position);
        notifyDataSetChanged();
    }
}
