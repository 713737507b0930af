/*
 * A standalone SimpleAdapter that shows each row map's category_name in the spiner_item layout.
 * Every row has the same single view type, and getView sets each row's text anew. The
 * first time a row is inflated, its text view and check box are looked up and stored with a new id
 * list in a Holder kept as the view's tag; later calls reuse that Holder.
 */
package com.pridera.registration;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pridera.R;
import com.pridera.commonFun.TransparentProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiCategorySelectionAdapter extends SimpleAdapter {

    Context ctx;
    TransparentProgressDialog pDialog;
    SharedPreferences preferences;
    ArrayList<HashMap<String, String>> arrayList;
    Holder holder = null;

    String st_user_email = "";
    String st_email = "";

    String st_img_url = "";
    String file_or_name = "";
    String filename_download = "";

    final String TAG_attachment = "image_link";


    /**
     * The data list is cast to ArrayList of HashMap<String, String>, so any other list type throws
     * ClassCastException.
     */
    public MultiCategorySelectionAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        ctx = context;
        arrayList = (ArrayList<HashMap<String, String>>) data;
    }

    /**
     * One view type for every row, whatever the row count (a list needs at least one).
     */
    public int getViewTypeCount() {
        return 1;

    }

    public int getCount() {

        return arrayList.size();
    }


    public Object getItem(int position) {
        return arrayList.get(position);
    }


    public long getItemId(int position) {
        return position;
    }


    public int getItemViewType(int position) {
        return 0;
    }


    /**
     * Inflates the layout only when no recycled view is passed, otherwise reuses the Holder stored
     * in its tag.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = convertView;
        if (v == null) {
            v = inflater.inflate(R.layout.spiner_item, null);
            holder = new Holder();

            holder.tv_sub_cat = (TextView) v.findViewById(R.id.text);
            holder.checkbox = (CheckBox) v.findViewById(R.id.checkbox);
            holder.arr_selected_cat_id = new ArrayList<String>();
            v.setTag(holder);

        } else {
            holder = (Holder) v.getTag();

        }

        // Every row map needs a category_name entry; a missing one throws NullPointerException
        // from toString.
        holder.tv_sub_cat.setText(arrayList.get(position).get("category_name").toString());

        return v;
    }

    class Holder {
        TextView tv_sub_cat;
        CheckBox checkbox;
        ArrayList<String> arr_selected_cat_id;
    }


}
