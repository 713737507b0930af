/*
 * Binds a list of category maps to rows showing a name and an icon. It reads "category_name" and
 * "category_icon" from each map. It gives every position its own view type, so a row view is only
 * reused for the position it was built for. Icons are loaded with Picasso into a 50 by 50 view.
 */
package com.pridera.categoryList;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pridera.R;
import com.pridera.commonFun.TransparentProgressDialog;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubCategoryAdapter extends SimpleAdapter {
    Context ctx;
    /**
     * The same list passed to the superclass, cast to ArrayList of HashMap; all counting and
     * lookups use this reference.
     */
    ArrayList<HashMap<String, String>> arrayList;
    TransparentProgressDialog pDialog;
    SharedPreferences preferences;
    /**
     * One holder field shared across getView calls; it is reassigned at the start of each call and
     * only read within that call.
     */
    Holder holder = null;
    String st_user_email = "";
    String st_email = "";
    String st_img_url = "";
    String file_or_name = "";
    String filename_download = "";
    final String TAG_attachment = "image_link";


    public SubCategoryAdapter(Context context, List<? extends Map<String, ?>> data,
                           int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        ctx = context;
        // The cast throws ClassCastException if the caller passes a list that is not an ArrayList.
        arrayList = (ArrayList<HashMap<String, String>>) data;
    }

    @Override
    public int getViewTypeCount() {

        // a list view needs at least one view type, even when empty
        return Math.max(1, getCount());
    }

    /**
     * Counts the adapter's own list rather than the superclass data, so additions made to that
     * list show up on the next notify.
     */
    @Override
    public int getCount() {

        return arrayList.size();
    }

    @Override
    public Object getItem(int pos) {

        return arrayList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    /**
     * With each position as its own type, ListView recycles a row view only for the same position,
     * so stale text or icons from other rows never appear.
     */
    @Override
    public int getItemViewType(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_sub_cat_list_item, null);
            holder = new Holder();
            holder.tv_sub_cat = (TextView) convertView.findViewById(R.id.tv_sub_cat);
            holder.img_cat_id = (ImageView) convertView.findViewById(R.id.img_cat_id);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }


        // A map without "category_name" makes toString throw NullPointerException.
        holder.tv_sub_cat.setText(arrayList.get(position).get("category_name").toString());

        st_img_url = arrayList.get(position).get("category_icon").toString();
        Log.d("st_img_url_sub_cat",st_img_url);

        // Skips loading for an empty or "null" URL, so the ImageView keeps its layout default or
        // the icon from this position's earlier binding.
        if(!st_img_url.equalsIgnoreCase("") && !st_img_url.equalsIgnoreCase("null")){
            // NO_CACHE makes Picasso skip the disk cache and fetch from the network; the dummypic
            // drawable shows while loading and on failure.
            Picasso.with(ctx)
                    .load(st_img_url)
                    .placeholder(R.drawable.dummypic)
                    .error(R.drawable.dummypic).
                    resize(50,50).networkPolicy(NetworkPolicy.NO_CACHE)
                    .into(holder.img_cat_id);
        }
        return convertView;
    }

    class Holder {
        TextView tv_sub_cat;
        ImageView img_cat_id;
    }
}
