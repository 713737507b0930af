/*
 * Shows search results as rows of name, category, rating, price and picture, one DataModel per
 * row. onBindViewHolder fills a row's views, then attaches click listeners that each act on the
 * model captured for that row. The picture and read-more links open the details screen by passing
 * the user id through shared preferences, and the call button dials the row's number. The chat
 * button creates a SendBird group channel and switches to it, closing the hosting context, which
 * therefore must be an Activity.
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

public class RecyclerViewSearchAdapter extends RecyclerView.Adapter<RecyclerViewSearchAdapter.ViewHolder> {
	Context mContext;
	View view;
	private List<DataModel> mValues;
	/**
	 * These hold the values of the row most recently bound, and each bind overwrites them; the
	 * click listeners read their own captured model instead, so a tap acts on its own row.
	 */
	String st_guest = "";
	SharedPreferences preferences;
	String st_rating_star = "";
	String st_img_url = "";
	String st_email = "";
	String st_user_email = "";

	/**
	 * The caller's list is kept as given, so the rows reflect whatever that list holds when the
	 * RecyclerView next asks; mContext is also used to start activities.
	 */
	public RecyclerViewSearchAdapter(Context ctx, List<DataModel> itemList_search) {
		mValues = itemList_search;
		this.mContext = ctx;
	}

	/**
	 * Each row view is looked up once, when the row layout is inflated, so binding only sets
	 * values.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		HomePageDataModel item;
		TextView tv_artist_name, tv_expert_in,tv_rate,tv_read_more,tv_price;
		RatingBar artist_rating;
		Button btn_call,btn_chat;
		ImageView img_artist_pic;
		ProgressBar homeprogress;

		public ViewHolder(View view) {
			super(view);

			tv_artist_name = (TextView) view.findViewById(R.id.tv_artist_name);
			tv_expert_in = (TextView) view.findViewById(R.id.tv_expert_in);
			artist_rating = (RatingBar) view.findViewById(R.id.artist_rating);
			tv_rate = (TextView) view.findViewById(R.id.tv_rate);
			tv_read_more = (TextView) view.findViewById(R.id.tv_read_more);
			img_artist_pic = (ImageView) view.findViewById(R.id.img_artist_pic);
			btn_chat = (Button) view.findViewById(R.id.btn_chat);
			btn_call = (Button) view.findViewById(R.id.btn_call);
			tv_price = (TextView) view.findViewById(R.id.tv_price);
			homeprogress = (ProgressBar) view.findViewById(R.id.homeprogress);

		}
	}

	@Override
	public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
		final DataModel model = mValues.get(position);

		holder.tv_artist_name.setText(model.getFirstname());
		// The price arrives as text and is shown after the rupee sign and two spaces; for example
		// "500" shows as the sign, two spaces and 500.
		holder.tv_rate.setText("\u20b9  " +model.getPrice());
		holder.tv_expert_in.setText(model.getCategory_name());
		st_rating_star = model.getSt_rating();
		st_img_url = model.getSt_img_url();
		st_guest = model.getSt_guest();
		st_email = model.getEmail();
		st_user_email = model.getSt_user_email();

		// A price of "0" hides both price views, and the search screen turns a missing or "null"
		// price into "0". Both branches set visibility because a recycled row keeps its last
		// state.
		if (model.getPrice().equalsIgnoreCase("0")){
			holder.tv_rate.setVisibility(View.GONE);
			holder.tv_price.setVisibility(View.GONE);
		}else {
			holder.tv_rate.setVisibility(View.VISIBLE);
			holder.tv_price.setVisibility(View.VISIBLE);
		}
		// parseFloat throws NumberFormatException on non-numeric text; the search screen turns
		// "null" and empty ratings into "0", so those rows show zero stars.
		holder.artist_rating.setRating(Float.parseFloat(st_rating_star));
		// Rows marked "guest" get no chat button; the search screen fills that field with "guest"
		// on every row when the signed-in user's type is "3".
		if (st_guest.equalsIgnoreCase("guest")) {
			holder.btn_chat.setVisibility(View.GONE);
		} else {
			holder.btn_chat.setVisibility(View.VISIBLE);
		}


		// The literal "null" is checked because the server's missing image arrives as that text;
		// with no URL the row shows the placeholder, not a recycled row's picture or spinner.
		if ((!st_img_url.equalsIgnoreCase("")) && (!st_img_url.equalsIgnoreCase("null"))) {

			// set cand pic
			Picasso.with(mContext)
					.load(model.getSt_img_url())
					.placeholder(R.drawable.dummypic)
					.error(R.drawable.dummypic).resize(120, 120).into(holder.img_artist_pic, new Callback() {
				// Either outcome hides the spinner, because the placeholder and error image
				// already leave a picture in place.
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
			// Cancelling first stops a load still pending for this reused view from replacing the
			// placeholder later.
			Picasso.with(mContext).cancelRequest(holder.img_artist_pic);
			holder.img_artist_pic.setImageResource(R.drawable.dummypic);
			holder.homeprogress.setVisibility(View.GONE);
		}

		// The profile receives the row's user id through the shared "NawaApp" preferences rather
		// than the intent; commit() writes synchronously, so the values are stored before the
		// details screen starts. The read-more link below does the same.
		holder.img_artist_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String st_user_id = model.getSt_user_id();

				preferences = mContext.getSharedPreferences("NawaApp", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("st_selected_user_id", st_user_id);
				editor.putString("coming_from", "Homepage");
				editor.commit();
				Intent i = new Intent(mContext, SingleDeatilsActivity.class);
				mContext.startActivity(i);


			}
		});

		holder.tv_read_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String st_user_id = model.getSt_user_id();

				preferences = mContext.getSharedPreferences("NawaApp", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("st_selected_user_id", st_user_id);
				editor.putString("coming_from", "Homepage");
				editor.commit();
				Intent i = new Intent(mContext, SingleDeatilsActivity.class);
				mContext.startActivity(i);


			}
		});



		holder.btn_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String st_mobile_no  = model.getSt_mobile_no();
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + st_mobile_no));
				// The call is placed only when CALL_PHONE is already granted; otherwise the tap
				// does nothing, and no permission is requested here.
				if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
					return;
				}else {
					mContext.startActivity(intent);
				}


			}
		});

		holder.btn_chat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("st_emailSearch", model.getEmail());
				Log.d("st_user_emailSearch", model.getSt_user_email());
				// The member list holds the two email addresses carried by the row, used as
				// SendBird user ids.
				List<String> arr_UserID = new ArrayList<String>();
				arr_UserID.add(model.getSt_user_email());
				arr_UserID.add(model.getEmail());
				// The stored distinct setting (on by default) lets a second tap reopen the same
				// channel with these two people.
				boolean isDistinct = PreferenceUtils.getGroupChannelDistinct();

				// The channel is private and not ephemeral, and it is named after the row's name.
				// The picture URL is used both as the cover file path and as the cover URL.
				GroupChannelParams params = new GroupChannelParams()
						.setPublic(false)
						.setEphemeral(false)
						.setDistinct(isDistinct)
						.addUserIds(arr_UserID)
						.setName(model.getFirstname())
						.setCoverImage(new File(model.getSt_img_url()))
						.setCoverUrl(model.getSt_img_url());


				// The result arrives asynchronously; a non-null exception sends the user to the
				// error screen, and nothing after that runs.
				GroupChannel.createChannel(params, new GroupChannel.GroupChannelCreateHandler() {
					@Override
					public void onResult(GroupChannel groupChannel, SendBirdException e) {
						if (e != null) {
							// Error!
							Intent i = new Intent(mContext, ExceptionError.class);
							mContext.startActivity(i);
							return;
						}

						// Open the created channel
						Intent intent = new Intent(mContext, GroupChannelActivity.class);
						// On success the channel URL goes to the chat screen under
						// "groupChannelUrl". The hosting activity is then finished through a cast
						// of mContext, so the adapter must be built with an Activity.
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
		return mValues.size();
	}



	@Override
	@NonNull
	public RecyclerViewSearchAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// The row is inflated without attaching it, because the RecyclerView attaches it itself;
		// parent is still passed so the row's layout params apply.
		view = LayoutInflater.from(parent.getContext()).inflate(R.layout.candidate_details_list_items, parent, false);
		return new ViewHolder(view);
	}
}
