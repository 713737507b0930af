/*
 * Binds a list of candidate rows, each a map of string fields, into list item views showing name,
 * category, price, rating and photo. getView fills or reuses a Holder, then wires the buttons of
 * each row. The photo and read-more link store the chosen user id in shared preferences and open
 * the details screen. The call button dials the row's phone, and the chat button creates a private
 * two-user chat channel and opens it. Rows are read only from arrayList, which the constructor
 * sets once.
 */
package com.pridera.categoryList;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pridera.R;
import com.pridera.chat.groupchannel.GroupChannelActivity;
import com.pridera.chat.utils.PreferenceUtils;
import com.pridera.commonFun.TransparentProgressDialog;
import com.pridera.exceptionPages.ExceptionError;
import com.pridera.profile.SingleDeatilsActivity;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.GroupChannelParams;
import com.sendbird.android.SendBirdException;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CandidateAdapter extends SimpleAdapter {
    /**
     * Used for inflation, image loading, preferences and starting activities; the chat callback
     * also casts it to Activity to finish it, so it must be an Activity.
     */
    Context ctx;
    TransparentProgressDialog pDialog;

    SharedPreferences preferences;
    /**
     * Shared by all rows and reassigned on each getView call, so it refers to the views of the
     * most recently bound row.
     */
    Holder holder = null;
    ArrayList<HashMap<String, String>> arrayList;
    /**
     * Emails of the most recently bound row, overwritten on each getView call; the chat button
     * only logs them.
     */
    String st_user_email = "", st_email = "";

    /**
     * Image link of the current row.
     */
    String st_img_url = "";
    String file_or_name = "";
    final String TAG_attachment = "image_link";
    String filename_download = "";

    public CandidateAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        ctx = context;
        // The cast requires the caller to pass an ArrayList of HashMaps of strings; any other list
        // throws ClassCastException.
        arrayList = (ArrayList<HashMap<String, String>>) data;
    }

    @Override
    public int getViewTypeCount() {
        // Every row is built from the same layout, so one view type serves rows added later too;
        // getView sets each field of a reused row view.
        return 1;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) ctx
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // A null v means no reusable view exists, so a fresh item layout is inflated and its child
        // views are cached in a Holder tag.
        if (v == null) {
            v = inflater.inflate(R.layout.candidate_details_list_items, null);
            holder = new Holder();
            holder.tv_artist_name = v.findViewById(R.id.tv_artist_name);
            holder.tv_expert_in = v.findViewById(R.id.tv_expert_in);
            holder.artist_rating = v.findViewById(R.id.artist_rating);
            holder.tv_rate = v.findViewById(R.id.tv_rate);
            holder.tv_read_more = v.findViewById(R.id.tv_read_more);
            holder.img_artist_pic = v.findViewById(R.id.img_artist_pic);
            holder.btn_chat = v.findViewById(R.id.btn_chat);
            holder.btn_call = v.findViewById(R.id.btn_call);
            holder.tv_price = v.findViewById(R.id.tv_price);
            holder.homeprogress = v.findViewById(R.id.homeprogress);
            // The progress bar starts hidden, and the image callbacks below also hide it.
            holder.homeprogress.setVisibility(View.GONE);
            v.setTag(holder);

        } else {
            holder = (Holder) v.getTag();
        }

        // Every key read here must exist in the row map, since toString on a missing entry throws
        // NullPointerException.
        holder.tv_artist_name.setText(arrayList.get(position).get("firstname").toString());
        holder.tv_expert_in.setText(arrayList.get(position).get("category_name").toString());
        holder.tv_rate.setText(arrayList.get(position).get("price").toString());

        String star = arrayList.get(position).get("star").toString();
        st_img_url = arrayList.get(position).get("image_link").toString();
        String coming_from=arrayList.get(position).get("coming_from").toString();
        String user_type=arrayList.get(position).get("user_type").toString();
        st_email=arrayList.get(position).get("st_email").toString();
        st_user_email=arrayList.get(position).get("st_user_email").toString();

        // A price of exactly 0 hides both the price value and its label.
        if (arrayList.get(position).get("price").toString().equalsIgnoreCase("0"))
        {
            holder.tv_rate.setVisibility(View.GONE);
            holder.tv_price.setVisibility(View.GONE);
        }else
        {
            holder.tv_rate.setVisibility(View.VISIBLE);
            holder.tv_price.setVisibility(View.VISIBLE);
        }

        // Rows whose user_type is guest, in any case, get no chat button.
        if (user_type.equalsIgnoreCase("guest"))
        {
            holder.btn_chat.setVisibility(View.GONE);
        }else
        {
            holder.btn_chat.setVisibility(View.VISIBLE);
        }

        // Empty or literal null stars give a zero rating. Anything else must parse as a float,
        // e.g. 3.5 shows three and a half stars, and non-numeric text throws
        // NumberFormatException.
        if (star.equalsIgnoreCase("")|| star.equalsIgnoreCase("null"))
        {
            holder.artist_rating.setRating(0);
        }else {
            holder.artist_rating.setRating(Float.parseFloat(star));
        }

        // Without a usable link the image view shows the layout's placeholder, not the picture a
        // reused row view still holds.
        if (!st_img_url.equalsIgnoreCase("") && !st_img_url.equalsIgnoreCase("null")) {

            // Loads an image scaled to 120 by 120 without reading the HTTP cache, with dummypic
            // shown while loading and on failure.
            Picasso.with(ctx).load(st_img_url)
                    .placeholder(R.drawable.dummypic)
                    .error(R.drawable.dummypic)
                    .resize(120, 120)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .into(holder.img_artist_pic, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.homeprogress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            holder.homeprogress.setVisibility(View.GONE);
                        }
                    });
        } else {
            Picasso.with(ctx).cancelRequest(holder.img_artist_pic);
            holder.img_artist_pic.setImageResource(R.drawable.dummypic);
        }








        holder.img_artist_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The user id is read at click time from the row captured by the final position
                // parameter.
                String st_selected_user_id=arrayList.get(position).get("userid").toString();

                preferences = ctx.getSharedPreferences("NawaApp", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("st_selected_user_id", st_selected_user_id);
                editor.putString("coming_from", "Candidate_list");
                // commit writes synchronously, so the stored id and origin are saved before the
                // details activity is started.
                editor.commit();
                Intent intent = new Intent(ctx, SingleDeatilsActivity.class);
                ctx.startActivity(intent);

            }
        });

        holder.tv_read_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String st_selected_user_id=arrayList.get(position).get("userid").toString();

                preferences = ctx.getSharedPreferences("NawaApp", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("st_selected_user_id", st_selected_user_id);
                editor.putString("coming_from", "Candidate_list");
                editor.commit();
                Intent intent = new Intent(ctx, SingleDeatilsActivity.class);
                ctx.startActivity(intent);

            }
        });
        holder.btn_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                String st_mobile = arrayList.get(position).get("phone").toString();
                // ACTION_CALL dials directly rather than opening the dialer, and it needs the
                // CALL_PHONE permission.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + st_mobile));
                // Without the granted permission the click does nothing, and no permission request
                // is made here.
                if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                ctx.startActivity(callIntent);

            }
        });
        holder.btn_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Log.d("st_emailCan", st_email);
                Log.d("st_user_emailCan", st_user_email);
                boolean groupChannelDistinct = PreferenceUtils.getGroupChannelDistinct();
                List<String> userIds = new ArrayList<>();
                // The channel members are the two emails of the tapped row.
                userIds.add(arrayList.get(position).get("st_user_email").toString());
                userIds.add(arrayList.get(position).get("st_email").toString());
                // A distinct channel (the stored setting, true by default) reopens the existing
                // conversation with the same members instead of creating another.
                GroupChannelParams params = new GroupChannelParams()
                        .setPublic(false)
                        .setEphemeral(false)
                        .setDistinct(groupChannelDistinct)
                        .addUserIds(userIds)
                        .setName(arrayList.get(position).get("firstname").toString())
                        .setCoverUrl(arrayList.get(position).get("image_link").toString());
                GroupChannel.createChannel(params, new GroupChannel.GroupChannelCreateHandler() {
                    @Override
                    public void onResult(GroupChannel groupChannel, SendBirdException e) {
                        // Any creation error sends the user to the generic error screen.
                        if (e != null) {
                            // Error!
                            Intent intent = new Intent(ctx, ExceptionError.class);

                            ctx.startActivity(intent);

                            return;
                        }
                        // On success the new channel's URL is passed to the chat screen, and the
                        // hosting activity is finished.
                        Intent intent = new Intent(ctx, GroupChannelActivity.class);
                        intent.putExtra("groupChannelUrl", groupChannel.getUrl());
                        ctx.startActivity(intent);
                        ((Activity) ctx).finish();
                    }
                });

            }
        });


        return v;
    }

    /**
     * Caches the child views of one inflated item so getView avoids repeated findViewById calls.
     */
    class Holder {
        TextView tv_artist_name, tv_rate, tv_expert_in, tv_read_more, tv_price;
        RatingBar artist_rating;
        ImageView img_artist_pic;
        ProgressBar homeprogress;
        Button btn_chat, btn_call;
    }

}
