/*
 * Binds a list of HomePageDataModel rows into cards showing name, category, price, rating and
 * picture, each card with its own actions. Tapping the picture or "read more" stores the row's
 * user id and a "Homepage" origin marker in the "NawaApp" preferences, then opens
 * SingleDeatilsActivity, which is how the selected row is handed on. The call button dials the
 * row's mobile number when CALL_PHONE is held. The chat button creates a SendBird group channel
 * between the row's two email ids and opens it. Rows whose guest field reads "guest" show no chat
 * button.
 */
package com.pridera.login;

import android.Manifest;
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
import com.pridera.profile.SingleDeatilsActivity;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.GroupChannelParams;
import com.sendbird.android.SendBirdException;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecyclerViewHomeProductAdapter extends RecyclerView.Adapter<RecyclerViewHomeProductAdapter.ViewHolder> {

    /**
     * Kept as the reference passed in; getItemCount and onBindViewHolder read it directly, so the
     * caller's changes appear after a notify call.
     */
    private List<HomePageDataModel> mValues;
    /**
     * Must be an Activity rather than any Context, because the chat callback calls finish() on it.
     */
    Activity mContext;
    SharedPreferences preferences;
    Activity activity;
    View v;

    protected ItemListener mListener;
    /**
     * Overwritten on every bind, so these hold the last bound row's values rather than any
     * particular row's; the click handlers read from dataModel instead.
     */
    String st_email = "", st_user_email = "";
    String st_img_url = "";

    public interface OnLoadMoreListener {
        void onItemLoadMore(HomePageDataModel item);
    }

    public RecyclerViewHomeProductAdapter(Activity context, List<HomePageDataModel> values) {
        mValues = values;
        mContext = context;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.candidate_details_list_items, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

        // Every view's state is set in both branches below because holders are reused: a view
        // hidden for one item must be shown again when the holder is rebound to another.
        final HomePageDataModel dataModel = mValues.get(position);

        holder.tv_artist_name.setText(dataModel.getSt_name());
        holder.tv_rate.setText("\u20b9  " + dataModel.st_price);
        holder.tv_expert_in.setText(dataModel.getSt_category_name());

        String st_rating_star = dataModel.getSt_rating_star();
        st_img_url = dataModel.getSt_image();
        String st_guest = dataModel.getSt_guest();

        st_email = dataModel.getEmail();
        st_user_email = dataModel.getSt_user_email();

        // A price of exactly "0" hides both the amount and its label. Any other text, such as
        // "500", is shown as "₹  500".
        if (dataModel.getSt_price().equalsIgnoreCase("0")) {
            holder.tv_rate.setVisibility(View.GONE);
            holder.tv_price.setVisibility(View.GONE);
        } else {
            holder.tv_rate.setVisibility(View.VISIBLE);
            holder.tv_price.setVisibility(View.VISIBLE);
        }

        // Empty text or the literal text "null" gives zero stars. Other values are parsed as a
        // float, so "4.5" fills four and a half stars, and non-numeric text would throw
        // NumberFormatException.
        if (st_rating_star.equalsIgnoreCase("") || st_rating_star.equalsIgnoreCase("null")) {
            holder.artist_rating.setRating(0.0f);
        } else {
            holder.artist_rating.setRating(Float.parseFloat(st_rating_star));
        }

        if (st_guest.equalsIgnoreCase("guest")) {
            holder.btn_chat.setVisibility(View.GONE);
        } else {
            holder.btn_chat.setVisibility(View.VISIBLE);
        }

        // The spinner is hidden in both Picasso callbacks, so it disappears whether the load
        // succeeds or fails; images are scaled to 120 by 120 pixels.
        if (!st_img_url.equalsIgnoreCase("") && !st_img_url.equalsIgnoreCase("null")) {
            Picasso.with(mContext)
                    .load(dataModel.getSt_image())
                    .placeholder(R.drawable.dummypic)
                    .error(R.drawable.dummypic)
                    .resize(120, 120)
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
            // Cancelling matters for recycled holders. A load still pending from the previous row
            // would otherwise finish later and replace the placeholder with the wrong picture.
            Picasso.with(mContext).cancelRequest(holder.img_artist_pic);
            holder.img_artist_pic.setImageResource(R.drawable.dummypic);
            holder.homeprogress.setVisibility(View.GONE);
        }

        holder.img_artist_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String st_user_id = dataModel.getSt_user_id();
                // The details screen finds its target through these preference keys, not intent
                // extras. commit() writes synchronously, so the values are saved before that
                // screen starts.
                preferences = mContext.getSharedPreferences("NawaApp", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("st_selected_user_id", st_user_id);
                editor.putString("coming_from", "Homepage");
                editor.commit();

                Intent intent = new Intent(mContext, SingleDeatilsActivity.class);
                mContext.startActivity(intent);
            }
        });

        holder.tv_read_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String st_user_id = dataModel.getSt_user_id();
                preferences = mContext.getSharedPreferences("NawaApp", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("st_selected_user_id", st_user_id);
                editor.putString("coming_from", "Homepage");
                editor.commit();

                Intent intent = new Intent(mContext, SingleDeatilsActivity.class);
                mContext.startActivity(intent);
            }
        });

        holder.btn_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests CALL_PHONE through TedPermission, whose grant callback does nothing.
                // check() returns before the user answers, so the call below runs only if the
                // permission is already held at this moment; otherwise the click returns without
                // dialing.
                TedPermission.with(mContext)
                        .setPermissionListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                            }

                            @Override
                            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                                Toast.makeText(mContext, "Permission Denied\n" + "Cannot Continue with this settings.", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                        .setPermissions(Manifest.permission.CALL_PHONE)
                        .check();

                String st_mobile_no = dataModel.getSt_mobile_no();
                Log.d("st_mobile_no11111111", st_mobile_no);

                // ACTION_CALL places the call directly instead of opening the dialer, which is why
                // the runtime permission is checked before starting it.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + st_mobile_no));
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission
                        .CALL_PHONE) != PackageManager
                        .PERMISSION_GRANTED) {
                    return;
                }
                mContext.startActivity(intent);
            }
        });

        holder.btn_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The channel members are the row's two email fields, used as SendBird user ids.
                // Distinct mode comes from the app's chat preferences; with it on, an existing
                // channel between the same users can be returned instead of a new one.
                List<String> userIds = new ArrayList<>();
                userIds.add(dataModel.getSt_user_email());
                userIds.add(dataModel.getEmail());

                String st_name = dataModel.getSt_name();

                GroupChannel.createChannel(new GroupChannelParams()
                        .setPublic(false)
                        .setEphemeral(false)
                        .setDistinct(PreferenceUtils.getGroupChannelDistinct())
                        .addUserIds(userIds)
                        .setName(st_name)
                        .setCoverImage(new File(dataModel.getSt_image()))
                        .setCoverUrl(dataModel.getSt_image()), new GroupChannel.GroupChannelCreateHandler() {
                    @Override
                    public void onResult(GroupChannel groupChannel, SendBirdException e) {
                        // On failure the generic error screen opens and the current screen stays.
                        // On success the channel URL is passed as "groupChannelUrl" and the
                        // hosting activity is finished.
                        if (e != null) {
                            // Error!
                            Intent intent = new Intent(mContext, ExceptionError.class);
                            mContext.startActivity(intent);
                            return;
                        }

                        Intent intent = new Intent(mContext, GroupChannelActivity.class);
                        intent.putExtra("groupChannelUrl", groupChannel.getUrl());
                        mContext.startActivity(intent);
                        mContext.finish();
                    }
                });

            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Looks up each card's views once, when the holder is created, so binding does no findViewById
     * calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        HomePageDataModel item;
        TextView tv_artist_name, tv_expert_in, tv_rate, tv_read_more, tv_price;
        RatingBar artist_rating;
        ImageView img_artist_pic;
        Button btn_call, btn_chat;
        ProgressBar homeprogress;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_artist_name = (TextView) itemView.findViewById(R.id.tv_artist_name);
            tv_expert_in = (TextView) itemView.findViewById(R.id.tv_expert_in);
            artist_rating = (RatingBar) itemView.findViewById(R.id.artist_rating);
            tv_rate = (TextView) itemView.findViewById(R.id.tv_rate);
            tv_read_more = (TextView) itemView.findViewById(R.id.tv_read_more);
            img_artist_pic = (ImageView) itemView.findViewById(R.id.img_artist_pic);
            btn_chat = (Button) itemView.findViewById(R.id.btn_chat);
            btn_call = (Button) itemView.findViewById(R.id.btn_call);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            homeprogress = (ProgressBar) itemView.findViewById(R.id.homeprogress);
        }

    }

    public interface ItemListener {
        void onItemClick(HomePageDataModel item);
    }


}
