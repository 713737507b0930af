/*
 * Binds a list of category maps to rows showing a name and an icon. It reads "category_name" and
 * "category_icon" from each map. Every row has the same layout and view type, so a row view may be
 * reused for any position. Icons are loaded with Picasso into a 50 by 50 view.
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

        // every row is built from the same layout, so one view type serves rows added later too
        return 1;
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
     * All rows share one type, so ListView may hand back any row's view; getView sets both the text
     * and the icon of every row.
     */
    @Override
    public int getItemViewType(int position) {

        return 0;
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

        // Skips loading for an empty or "null" URL and shows the layout's default icon instead of
        // the one a reused row view still holds.
        if(!st_img_url.equalsIgnoreCase("") && !st_img_url.equalsIgnoreCase("null")){
            // NO_CACHE makes Picasso skip the disk cache and fetch from the network; the dummypic
            // drawable shows while loading and on failure.
            Picasso.with(ctx)
                    .load(st_img_url)
                    .placeholder(R.drawable.dummypic)
                    .error(R.drawable.dummypic).
                    resize(50,50).networkPolicy(NetworkPolicy.NO_CACHE)
                    .into(holder.img_cat_id);
        } else {
            Picasso.with(ctx).cancelRequest(holder.img_cat_id);
            holder.img_cat_id.setImageResource(R.drawable.dummypic);
        }
        return convertView;
    }

    class Holder {
        TextView tv_sub_cat;
        ImageView img_cat_id;
    }
}
