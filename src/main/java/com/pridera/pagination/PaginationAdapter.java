/*
 * Binds HomePageDataModel rows into a RecyclerView and can append a loading footer at the end for
 * paged loading. Each item row shows name, price, category, star rating and a Picasso-loaded
 * picture, and wires four actions. The picture and read-more actions store the row's user id in
 * the "NawaApp" preferences and open the details screen, call dials the row's phone number, and
 * chat creates or reopens a SendBird group channel. The adapter works on the caller's list itself,
 * so add, remove, clear and the footer methods change that list and send the matching insert or
 * remove notices. The footer is a blank model kept last while isLoadingAdded is set, and
 * getItemViewType reports it as the loading type.
 */
package com.pridera.pagination;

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
import com.pridera.login.RecyclerViewHomeProductAdapter;
import com.pridera.profile.SingleDeatilsActivity;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.GroupChannelParams;
import com.sendbird.android.SendBirdException;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PaginationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * The caller's list itself, not a copy, so changes made here also change the caller's list.
     */
    private List<HomePageDataModel> mValues;
    protected RecyclerViewHomeProductAdapter.ItemListener mListener;
    private static final int LOADING = 1;
    private static final int ITEM = 0;
    Context mContext;
    Activity activity;
    /**
     * The holder bound most recently; the click handlers capture their own row's dataModel instead
     * of reading through this field.
     */
    MovieVH movieVH;
    SharedPreferences preferences;

    /**
     * While true, the last position is typed LOADING; addLoadingFooter sets it, and
     * removeLoadingFooter and clear reset it.
     */
    private boolean isLoadingAdded = false;

    public PaginationAdapter(Context context, List<HomePageDataModel> itemList) {
        this.mValues = itemList;
        this.mContext = context;
    }


    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stays null for any type other than ITEM or LOADING, though getItemViewType only returns
        // those two.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case ITEM:
                viewHolder = getViewHolder(parent, layoutInflater);
                break;
            case LOADING:
                // The footer uses the item row layout too; onBindViewHolder binds nothing for it,
                // so it shows that layout's default content.
                View loadingview = layoutInflater.inflate(R.layout.candidate_details_list_items, parent, false);
                viewHolder = new LoadingVH(loadingview);
                break;
        }
        return viewHolder;

    }

    @NonNull
    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        RecyclerView.ViewHolder viewHolder;
        View view = inflater.inflate(R.layout.candidate_details_list_items, parent, false);
        viewHolder = new MovieVH(view);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Fetched before the type check, so the footer's blank model is read as well, but only the
        // ITEM case uses it.
        final HomePageDataModel dataModel = mValues.get(position);
        switch (getItemViewType(position)) {
            case ITEM:

                movieVH = (MovieVH) holder;

                movieVH.tv_artist_name.setText(dataModel.getSt_name());
                // Rupee sign, two spaces, then the price text as stored, e.g. "250" shows as "₹
                // 250".
                movieVH.tv_rate.setText("\u20B9  " + dataModel.st_price);
                movieVH.tv_expert_in.setText(dataModel.getSt_category_name());
                String st_rating_star = dataModel.getSt_rating_star();
                // These three are fields shared by all rows and overwritten on every bind; the
                // image check below reads st_img_url right after it is set here.
                st_img_url = dataModel.getSt_image();
                String st_guest = dataModel.getSt_guest();
                st_email = dataModel.getEmail();
                st_user_email = dataModel.getSt_user_email();

                // A price of exactly "0" hides both price views; any other text, e.g. "0.0", keeps
                // them visible.
                if (dataModel.getSt_price().equalsIgnoreCase("0")) {
                    movieVH.tv_rate.setVisibility(View.GONE);
                    movieVH.tv_price.setVisibility(View.GONE);
                } else {
                    movieVH.tv_rate.setVisibility(View.VISIBLE);
                    movieVH.tv_price.setVisibility(View.VISIBLE);
                }

                // An empty or "null" rating shows no stars; otherwise the text is parsed, e.g.
                // "3.5" fills three and a half stars.
                if (st_rating_star.equalsIgnoreCase("") || st_rating_star.equalsIgnoreCase("null")) {
                    movieVH.artist_rating.setRating(0);
                } else {
                    movieVH.artist_rating.setRating(Float.parseFloat(st_rating_star));
                }
                // Rows whose guest value is "guest", in any case, hide chat; both branches set
                // visibility so a recycled holder doesn't keep another row's state.
                if (st_guest.equalsIgnoreCase("guest")) {
                    movieVH.btn_chat.setVisibility(View.GONE);
                } else {
                    movieVH.btn_chat.setVisibility(View.VISIBLE);
                }
                // With no image a recycled holder shows the placeholder, not the previous row's
                // picture, and no spinner.
                if (!st_img_url.equalsIgnoreCase("") && !st_img_url.equalsIgnoreCase("null")) {

                    // The placeholder shows while loading and on error, and the picture is scaled
                    // to 120 by 120 pixels.
                    Picasso.with(mContext).load(dataModel.getSt_image())
                            .placeholder(R.drawable.dummypic)
                            .error(R.drawable.dummypic).resize(120, 120).into(movieVH.img_artist_pic);
                } else {
                    Picasso.with(mContext).cancelRequest(movieVH.img_artist_pic);
                    movieVH.img_artist_pic.setImageResource(R.drawable.dummypic);
                    movieVH.homeprogress.setVisibility(View.GONE);
                }
                movieVH.img_artist_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The user id is stored as the selected user for the details screen.
                        String st_user_id = dataModel.getSt_user_id();
                        // The details screen reads the selection from preferences, so nothing goes
                        // in the intent; commit writes synchronously, so the values are stored
                        // before the activity starts.
                        preferences = mContext.getSharedPreferences("NawaApp", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("st_selected_user_id", st_user_id);
                        editor.putString("coming_from", "Homepage");
                        editor.commit();

                        Intent intent = new Intent(mContext, SingleDeatilsActivity.class);
                        mContext.startActivity(intent);
                    }
                });

                // Same action as tapping the picture.
                movieVH.tv_read_more.setOnClickListener(new View.OnClickListener() {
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


                movieVH.btn_call.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String st_mobile_no = dataModel.getSt_mobile_no();
                        Log.d("st_mobile_no", st_mobile_no);
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + st_mobile_no));
                        // Without CALL_PHONE already granted the tap does nothing; no permission
                        // request is made here.
                        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        mContext.startActivity(intent);
                    }
                });

                movieVH.btn_chat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Use this row's values, not the ones of the last bound row
                        String st_email = dataModel.getEmail();
                        String st_user_email = dataModel.getSt_user_email();
                        String st_img_url = dataModel.getSt_image();

                        Log.d("st_emailHomePage", st_email);
                        Log.d("st_user_emailHomePage", st_user_email);

                        // The two email values are used as the SendBird user ids of the channel's
                        // members.
                        List<String> mutualUserIds = new ArrayList<>();
                        mutualUserIds.add(st_user_email);
                        mutualUserIds.add(st_email);

                        // A distinct channel (the stored setting, true by default) reopens the
                        // existing conversation with the same members.
                        boolean groupChannelDistinct = PreferenceUtils.getGroupChannelDistinct();

                        // A private, non-ephemeral channel named after the row's name, with the
                        // image link used as both the cover file path and the cover URL.
                        GroupChannelParams params = new GroupChannelParams()
                                .setPublic(false)
                                .setEphemeral(false)
                                .setDistinct(groupChannelDistinct)
                                .addUserIds(mutualUserIds)
                                .setName(dataModel.getSt_name())
                                .setCoverImage(new File(st_img_url))
                                .setCoverUrl(st_img_url);

                        // The result arrives asynchronously. On error the generic error page
                        // opens. On success the chat screen opens with the channel URL and the
                        // hosting activity finishes, so mContext must be an Activity here.
                        GroupChannel.createChannel(params, new GroupChannel.GroupChannelCreateHandler() {
                            @Override
                            public void onResult(GroupChannel groupChannel, SendBirdException e) {
                                if (e != null) {

                                    Intent intent = new Intent(mContext, ExceptionError.class);
                                    mContext.startActivity(intent);

                                    return;
                                } else {
                                    Intent intent = new Intent(mContext, GroupChannelActivity.class);
                                    intent.putExtra("groupChannelUrl", groupChannel.getUrl());
                                    mContext.startActivity(intent);
                                    ((Activity) mContext).finish();
                                }
                            }
                        });
                    }
                });

                break;
        }
    }

    /**
     * Written by every bind, so they hold the last bound row's values.
     */
    String st_email = "";
    String st_user_email = "";
    String st_img_url = "";

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mValues == null ? 0 : mValues.size();
    }

    @Override
    public int getItemViewType(int position) {
        // e.g. ten rows plus a footer give eleven entries, and with the flag set position 10 is
        // LOADING; with the flag clear every position is ITEM.
        return (position == mValues.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    public void add(HomePageDataModel mc) {
        mValues.add(mc);
        // Notifies just the new last position, so existing rows keep their views.
        notifyItemInserted(mValues.size() - 1);
    }

    public void addAll(List<HomePageDataModel> mcList) {
        // Sends one insert notice per element, in list order.
        for (HomePageDataModel mc : mcList) {
            add(mc);
        }
    }

    public void remove(HomePageDataModel r) {
        // indexOf matches by equals, which HomePageDataModel doesn't override, so only the same
        // instance is found; a model not in the list is ignored.
        int position = mValues.indexOf(r);
        if (position > -1) {
            mValues.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        isLoadingAdded = false;
        // Removes from the front one at a time, each with its own remove notice at position 0; the
        // flag is reset first so no entry is typed as a footer afterwards.
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    /**
     * A list holding only the footer doesn't count as empty.
     */
    public boolean isEmpty() {
        return getItemCount() == 0;
    }


    public void addLoadingFooter() {
        // The flag is set before the add, so the inserted last row is already typed LOADING when
        // it is bound.
        isLoadingAdded = true;
        add(new HomePageDataModel());
    }

    /**
     * Precondition: the footer must be the last entry, since whatever is last gets removed; on an
     * empty list getItem(-1) throws.
     */
    public void removeLoadingFooter() {
        isLoadingAdded = false;
        int position = mValues.size() - 1;
        HomePageDataModel movie = getItem(position);
        // The blank footer model is not null, so this removes it; the check only skips a null
        // entry.
        if (movie != null) {
            mValues.remove(position);
            notifyItemRemoved(position);
        }
    }

    public HomePageDataModel getItem(int position) {
        return mValues.get(position);
    }

    // View Holders
    /**
     * Main list's content UI
     */
    protected class MovieVH extends RecyclerView.ViewHolder {
        TextView tv_artist_name;
        TextView tv_expert_in;
        RatingBar artist_rating;
        TextView tv_rate;
        TextView tv_price;
        TextView tv_read_more;
        ImageView img_artist_pic;
        Button btn_chat;
        Button btn_call;
        ProgressBar homeprogress;
        HomePageDataModel item;

        /**
         * Looks up the row views once so that each bind only sets values.
         */
        public MovieVH(View view) {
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

    /**
     * Loading footer view
     */
    protected class LoadingVH extends RecyclerView.ViewHolder {
        /**
         * Holds the footer view; nothing is looked up or bound.
         */
        public LoadingVH(View itemView) {
            super(itemView);

        }
    }

}
