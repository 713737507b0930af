/*
 * Binds a list of CelebrityDataModel rows into artist cards in a RecyclerView, showing name,
 * price, category, star rating and a photo loaded with Picasso. Each bind sets the visibility of
 * price, chat and call from the row's fields, and guest rows lose both buttons. Tapping the photo
 * or "read more" stores the row's user id in the "NawaApp" preferences and opens the details
 * screen. Call dials the row's number directly, and chat creates a SendBird group channel for the
 * two row emails, opens it, and finishes the host Activity.
 */
package com.pridera.newNawa;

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

public class RecyclerViewCelebrityAdapter extends RecyclerView.Adapter<RecyclerViewCelebrityAdapter.ViewHolder> {

    private List<CelebrityDataModel> mValues;
    Context mContext;

    /**
     * Overwritten on every bind, so these hold the values of the most recently bound row, not of
     * any given row.
     */
    String st_email = "", st_user_email = "", st_img_url = "", st_chat_allowed = "", st_call_allowed = "";
    SharedPreferences preferences;
    View view;
    Activity activity;



    /**
     * The list is kept by reference, not copied; the adapter reads it on every bind and count.
     */
    public RecyclerViewCelebrityAdapter(Context mContext, List<CelebrityDataModel> mValues) {

        this.mValues=mValues;
        this.mContext=mContext;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView attaches rows itself; the field view ends
        // up holding the last inflated row.
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.candidate_details_list_items, parent, false);

        return new ViewHolder(view);



    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {


        final CelebrityDataModel dataModel = mValues.get(position);

        holder.tv_artist_name.setText(dataModel.getSt_name());
        // The price string is shown as it is, after the rupee sign: a price of "500" reads "₹
        // 500".
        holder.tv_rate.setText("₹  "+dataModel.st_price);
        holder.tv_expert_in.setText(dataModel.getSt_category_name());

        String st_rating_star = dataModel.getSt_rating_star();
        st_img_url = dataModel.getSt_image();
        String st_guest = dataModel.getSt_guest();
        st_email = dataModel.getEmail();
        st_user_email = dataModel.getSt_user_email();

        // A price of "0" hides both the amount and its label; getSt_price must not return null, or
        // equalsIgnoreCase throws.
        if (dataModel.getSt_price().equalsIgnoreCase("0")) {
            holder.tv_rate.setVisibility(View.GONE);
            holder.tv_price.setVisibility(View.GONE);
        } else {
            holder.tv_rate.setVisibility(View.VISIBLE);
            holder.tv_price.setVisibility(View.VISIBLE);
        }

        // An empty or "null" rating shows 0 stars; "4.5" shows 4.5 stars, and any other
        // non-numeric text throws NumberFormatException.
        if (st_rating_star.equalsIgnoreCase("") || st_rating_star.equalsIgnoreCase("null")) {
            holder.artist_rating.setRating(0);
        } else {
            holder.artist_rating.setRating(Float.parseFloat(st_rating_star));
        }

        st_chat_allowed = dataModel.getSt_chat();
        st_call_allowed = dataModel.getSt_call();


        // Visibility is set in both branches because holders are recycled and may still hold a
        // previous row's state.
        if (st_chat_allowed.equalsIgnoreCase("0")){
            holder.btn_chat.setVisibility(View.GONE);
        } else{
            holder.btn_chat.setVisibility(View.VISIBLE);
        }
        if (st_call_allowed.equalsIgnoreCase("0")) {
            holder.btn_call.setVisibility(View.GONE);
        } else {
            holder.btn_call.setVisibility(View.VISIBLE);
        }
        // Checked after the chat and call flags, so a guest row hides both buttons whatever those
        // flags say.
        if (st_guest.equalsIgnoreCase("guest")) {
            holder.btn_chat.setVisibility(View.GONE);
            holder.btn_call.setVisibility(View.GONE);
        }


        // Images are resized to 120 by 120, and the spinner is hidden whether the load succeeds or
        // fails.
        if (!st_img_url.equalsIgnoreCase("") && !st_img_url.equalsIgnoreCase("null")) {
            Picasso.with(mContext)
                    .load(dataModel.getSt_image())
                    .placeholder(R.drawable.dummypic)   // optional
                    .error(R.drawable.dummypic)      // optional
                    .resize(120, 120)                        // optional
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
            // No picture: show the placeholder, not the one a recycled holder still holds
            Picasso.with(mContext).cancelRequest(holder.img_artist_pic);
            holder.img_artist_pic.setImageResource(R.drawable.dummypic);
            holder.homeprogress.setVisibility(View.GONE);
        }


        // commit stores the selected user id and "coming_from" = "Homepage" before the details
        // screen starts, so that screen can read them.
        holder.img_artist_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        // Same as the photo tap: the same two preference keys, then the details screen.
        holder.tv_read_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String st_user_id = dataModel.getSt_user_id();
                preferences = mContext.getSharedPreferences("NawaApp", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("st_selected_user_id", st_user_id);
                editor.putString("coming_from", "Homepage");
                editor.commit();

                Intent intent = new Intent(mContext, SingleDeatilsActivity.class);
                mContext.startActivity(intent);

            }// onClick
        });


        holder.btn_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String st_mobile_no = dataModel.getSt_mobile_no();
                Log.d("st_mobile_no", st_mobile_no);
                // ACTION_CALL places the call without a dialer confirmation step.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + st_mobile_no));
                // Start the intent if the permission is granted
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // Without CALL_PHONE granted the tap does nothing; no permission request is
                    // made here.
                    return;
                }
                mContext.startActivity(intent);
            }
        });

        // Channel members are the row's user email and email, with the row name as the channel
        // name and the row image as the cover.
        holder.btn_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Use this row's data, not the fields left over from the last bound row
                String row_user_email = dataModel.getSt_user_email();
                // Each value is read from this row's model when the button is tapped.
                String row_email = dataModel.getEmail();
                String row_img_url = dataModel.getSt_image();
                List<String> userIds = new ArrayList<>();
                userIds.add(row_user_email);
                userIds.add(row_email);
                // Distinct (the stored setting, true by default) reopens the existing conversation
                boolean groupChannelDistinct = PreferenceUtils.getGroupChannelDistinct();

                // Set the meta data for the group channel
                GroupChannelParams params = new GroupChannelParams()
                        .setPublic(false)
                        .setEphemeral(false)
                        .setDistinct(groupChannelDistinct)
                        .addUserIds(userIds)
                        .setName(dataModel.getSt_name())
                        .setCoverImage(new File(row_img_url))
                        .setCoverUrl(row_img_url);

                // Create a new group channel with the given parameters.
                GroupChannel.createChannel(params, new GroupChannel.GroupChannelCreateHandler() {
                    // Runs asynchronously after the SendBird call returns; a non-null exception
                    // means no channel was made.
                    @Override
                    public void onResult(GroupChannel groupChannel, SendBirdException e) {
                        if (e != null) {

                            Intent intent = new Intent(mContext, ExceptionError.class);
                            mContext.startActivity(intent);
                            return;
                        }
                        // The chat screen finds the channel through the "groupChannelUrl" extra,
                        // and then the host is finished, which needs mContext to be an Activity.
                        Intent intent = new Intent(mContext, GroupChannelActivity.class);
                        intent.putExtra("groupChannelUrl", groupChannel.getUrl());
                        mContext.startActivity(intent);
                        ((Activity) mContext).finish();
                    }
                });
            }
        });


    }

    @Override
    public int getItemCount() {
        // One row per list entry; the list passed to the constructor must not be null.
        return mValues.size();
    }


    public interface OnLoadMoreListener {
        void onItemLoadMore(HomePageDataModel item);
    }



    public interface ItemListener {
        void onItemClick(HomePageDataModel dataModel);
    }




    /**
     * Looks up each view once per inflated row, so rebinding a recycled row only updates values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        HomePageDataModel item;

        TextView tv_artist_name, tv_expert_in, tv_rate, tv_read_more, tv_price;
        RatingBar artist_rating;
        ImageView img_artist_pic;
        Button btn_chat, btn_call;
        ProgressBar homeprogress;
        public ViewHolder(View itemView) {
            super(itemView);

            tv_artist_name  = (TextView)itemView.findViewById(R.id.tv_artist_name);
            tv_expert_in    = (TextView)itemView.findViewById(R.id.tv_expert_in);
            artist_rating   = (RatingBar) itemView.findViewById(R.id.artist_rating);
            tv_rate         = (TextView)itemView.findViewById(R.id.tv_rate);
            tv_read_more    = (TextView)itemView.findViewById(R.id.tv_read_more);
            img_artist_pic  = (ImageView)itemView.findViewById(R.id.img_artist_pic);

            btn_chat = (Button)itemView.findViewById(R.id.btn_chat);
            btn_call = (Button)itemView.findViewById(R.id.btn_call);
            tv_price = (TextView)itemView.findViewById(R.id.tv_price);
            homeprogress = (ProgressBar) itemView.findViewById(R.id.homeprogress);

        }
    }

}
