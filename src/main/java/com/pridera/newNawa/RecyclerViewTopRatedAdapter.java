/*
 * Fills each row of a RecyclerView with one HomePageDataModel entry: name, price shown with a
 * rupee sign, category, star rating, and a 120x120 picture loaded by Picasso with a progress
 * spinner. Each bind also attaches click handlers that capture that row's entry. Tapping the
 * picture or read-more saves the user id in the "NawaApp" preferences and opens
 * SingleDeatilsActivity. The call button dials the row's number if CALL_PHONE is granted. The chat
 * button creates or reuses a SendBird group channel for the row's two email values, opens
 * GroupChannelActivity and finishes the hosting Activity.
 */
package com.pridera.newNawa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.pridera.R;
import com.pridera.chat.groupchannel.GroupChannelActivity;
import com.pridera.chat.utils.PreferenceUtils;
import com.pridera.exceptionPages.ExceptionError;
import com.pridera.login.HomePageDataModel;
import com.pridera.profile.SingleDeatilsActivity;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.GroupChannelParams;
import com.sendbird.android.SendBirdException;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Provide views to RecyclerView with data from mValues.
 */
public class RecyclerViewTopRatedAdapter extends RecyclerView.Adapter<RecyclerViewTopRatedAdapter.ViewHolder> {
    /**
     * The hosting Activity is the context for Picasso, preferences, permission checks and every
     * launch, and it is the object finished once a chat channel opens.
     */
    Activity mContext;
    /**
     * The caller's list is kept by reference, not copied, and positions index straight into it.
     */
    private List<HomePageDataModel> mValues;
    protected ItemListener mListener;
    View view;
    Activity activity;
    SharedPreferences preferences;
    /**
     * These are overwritten on every bind, so they hold the most recently bound row's values
     * rather than any particular row's.
     */
    String st_email = "", st_user_email = "", st_img_url = "";

    /**
     * Initialize the dataset of the Adapter.
     *
     * @param context activity hosting the list
     * @param items   top rated entries to show
     */
    public RecyclerViewTopRatedAdapter(Activity context, List<HomePageDataModel> items) {
        // items must not be null, because getItemCount calls size on it.
        this.mValues = items;
        this.mContext = context;

    }

    // Create new views (invoked by the layout manager)
    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Create a new view, which defines the UI of the list item
        view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.candidate_details_list_items, viewGroup, false);

        // The holder looks up its child views once, so later binds of a recycled row skip
        // findViewById.
        return new ViewHolder(view);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, int position) {

        // Final so the listeners below capture this position's entry. Because each bind replaces
        // the listeners, a recycled holder acts on its new entry.
        final HomePageDataModel item = mValues.get(position);

        viewHolder.tv_artist_name.setText(item.getSt_name());
        // The prefix is the rupee sign followed by two spaces; for example "500" shows as "₹
        // 500".
        viewHolder.tv_rate.setText("\u20B9  " + item.getSt_price());
        viewHolder.tv_expert_in.setText(item.getSt_category_name());

        String st_rating_star = item.getSt_rating_star();
        st_img_url = item.getSt_image();
        String st_guest = item.getSt_guest();
        st_email = item.getEmail();
        st_user_email = item.getSt_user_email();

        // Only the exact string "0" hides both price views; "0.00" stays visible. The else branch
        // is needed because a recycled holder may still carry GONE from an earlier row.
        if (item.getSt_price().equalsIgnoreCase("0")) {
            viewHolder.tv_rate.setVisibility(View.GONE);
            viewHolder.tv_price.setVisibility(View.GONE);

        } else {
            viewHolder.tv_rate.setVisibility(View.VISIBLE);
            viewHolder.tv_price.setVisibility(View.VISIBLE);
        }

        // An empty string or the literal "null" gives zero stars. Otherwise the text is parsed, so
        // "3.5" shows three and a half stars, and text that is not a number throws
        // NumberFormatException.
        if (!(st_rating_star.equalsIgnoreCase("")) && !(st_rating_star.equalsIgnoreCase("null"))) {

            viewHolder.artist_rating.setRating(Float.parseFloat(st_rating_star));
        } else {

            viewHolder.artist_rating.setRating(0);
        }

//      1. Show or hide chat button (Login or Guest)
        if (st_guest.equalsIgnoreCase("guest")) {

            // A guest value of "guest", in any case, hides chat; the else branch restores the
            // button on recycled holders.
            viewHolder.btn_chat.setVisibility(View.GONE);

        } else {

            viewHolder.btn_chat.setVisibility(View.VISIBLE);

        }

//      2. loading an image from url using picasso
        if (!(st_img_url.equalsIgnoreCase("")) && !(st_img_url.equalsIgnoreCase("null"))) {
            // The placeholder shows while loading and again if the load fails. resize(120, 120)
            // scales the bitmap before it is set.
            Picasso.with(mContext).load(item.getSt_image())
                    .placeholder(R.drawable.dummypic)
                    .error(R.drawable.dummypic)
                    .resize(120, 120)
                    .into(viewHolder.img_artist_pic, new Callback() {
                        // The spinner is hidden on both success and error, so a failed load does
                        // not leave it spinning.
                        @Override
                        public void onSuccess() {

                            viewHolder.homeprogress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {

                            viewHolder.homeprogress.setVisibility(View.GONE);

                        }
                    });
        } else {
            // No picture: the placeholder replaces the one a recycled holder still shows, and no
            // load will hide the spinner, so it is hidden here.
            Picasso.with(mContext).cancelRequest(viewHolder.img_artist_pic);
            viewHolder.img_artist_pic.setImageResource(R.drawable.dummypic);
            viewHolder.homeprogress.setVisibility(View.GONE);
        }

        viewHolder.img_artist_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String st_user_id = item.getSt_user_id();
                // commit writes synchronously, so the selected id and the "Homepage" origin are
                // stored before SingleDeatilsActivity is started.
                preferences = mContext.getSharedPreferences("NawaApp", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("st_selected_user_id", st_user_id);
                editor.putString("coming_from", "Homepage");
                editor.commit();
                Intent intent = new Intent(mContext, SingleDeatilsActivity.class);
                mContext.startActivity(intent);
            }
        });

        // Read-more does exactly what a tap on the picture does.
        viewHolder.tv_read_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String st_user_id = item.getSt_user_id();
                preferences = mContext.getSharedPreferences("NawaApp", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("st_selected_user_id", st_user_id);
                editor.putString("coming_from", "Homepage");
                editor.commit();
                Intent intent = new Intent(mContext, SingleDeatilsActivity.class);
                mContext.startActivity(intent);
            }
        });

//      3. call the artist
        viewHolder.btn_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // check() returns before the user answers, and the grant callback is empty.
                // Dialing below therefore depends only on the checkSelfPermission test, and a
                // grant given in the dialog takes effect on a later tap.
                TedPermission.with(mContext)
                        .setPermissionListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {

                            }

                            @Override
                            public void onPermissionDenied(ArrayList<String> deniedPermissions) {

                                Toast.makeText(mContext, "Permission Denied\n" + "Cannot Continue with this settings.", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        })
                        .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                        .setPermissions(android.Manifest.permission.CALL_PHONE)
                        .check();

                String st_mobile_no = item.getSt_mobile_no();
                Log.d("st_mobile_no11111111", st_mobile_no);
                Intent intent = new Intent(Intent.ACTION_CALL);
                // The tel URI is built from the raw number, for example "9876543210" becomes
                // "tel:9876543210". ACTION_CALL places the call directly instead of opening the
                // dialer.
                intent.setData(Uri.parse("tel:" + st_mobile_no));
                // Without CALL_PHONE, starting an ACTION_CALL intent would be refused, so the
                // click ends here.
                if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                    return;
                }
                mContext.startActivity(intent);

            }
        });

//      4. on chat button clicked
        viewHolder.btn_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Use this row's values; the shared fields hold the last bound row
                List<String> userIds = new ArrayList<>();
                // The channel members are the row's two email values, passed as SendBird user ids.
                userIds.add(item.getSt_user_email());
                userIds.add(item.getEmail());

                boolean groupChannelDistinct = PreferenceUtils.getGroupChannelDistinct();

                // With distinct set (the stored setting, true by default), a tap reopens the
                // private channel between these two users instead of creating another one.
                GroupChannelParams params = new GroupChannelParams()
                        .setPublic(false)
                        .setEphemeral(false)
                        .setDistinct(groupChannelDistinct)
                        .addUserIds(userIds)
                        .setName(item.getSt_name())
                        .setCoverImage(new File(item.getSt_image()))
                        .setCoverUrl(item.getSt_image());

                // The result arrives asynchronously. The captured item and mContext are used then,
                // not at click time.
                GroupChannel.createChannel(params, new GroupChannel.GroupChannelCreateHandler() {
                    @Override
                    public void onResult(GroupChannel groupChannel, SendBirdException e) {

                        // On any SendBird error the ExceptionError screen opens and no chat screen
                        // is started.
                        if (e != null) {

                            // Error!
                            Intent intent = new Intent(mContext, ExceptionError.class);
                            mContext.startActivity(intent);
                            return;
                        }

                        Intent intent = new Intent(mContext, GroupChannelActivity.class);
                        // The channel URL is the key GroupChannelActivity receives under
                        // "groupChannelUrl".
                        intent.putExtra("groupChannelUrl", groupChannel.getUrl());
                        mContext.startActivity(intent);
                        // Finishing removes the list's Activity from the back stack once the chat
                        // screen is launched.
                        mContext.finish();

                    }
                });
            }
        });

    }

    /**
     * Holds the row's views, found once in the constructor and reused on every bind of this
     * holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_artist_name, tv_expert_in, tv_rate, tv_read_more, tv_price;
        RatingBar artist_rating;
        ImageView img_artist_pic;
        Button btn_chat, btn_call;
        HomePageDataModel item;
        /**
         * Shown at inflation and hidden by the Picasso callbacks, or at once when there is no
         * image URL.
         */
        ProgressBar homeprogress;

        public ViewHolder(View view) {
            super(view);

            tv_artist_name = view.findViewById(R.id.tv_artist_name);
            tv_expert_in = view.findViewById(R.id.tv_expert_in);
            artist_rating = view.findViewById(R.id.artist_rating);
            tv_rate = view.findViewById(R.id.tv_rate);
            tv_read_more = view.findViewById(R.id.tv_read_more);
            img_artist_pic = view.findViewById(R.id.img_artist_pic);
            btn_chat = view.findViewById(R.id.btn_chat);
            btn_call = view.findViewById(R.id.btn_call);
            tv_price = view.findViewById(R.id.tv_price);
            homeprogress = view.findViewById(R.id.homeprogress);
        }


    }

    public interface ItemListener {
        void onItemClick(HomePageDataModel item);
    }

    public interface OnLoadMoreListener {
        void onItemLoadMore(HomePageDataModel item);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // The row count comes straight from the kept list, so adding or removing entries changes
        // what the RecyclerView asks to bind.
        return mValues.size();
    }

}
