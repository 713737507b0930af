/*
 * Shows image thumbnails in a RecyclerView and opens the single-image screen when one is tapped.
 * Binding loads each thumbnail with Picasso. A tap stores that image's position and id in the
 * "NawaApp" shared preferences under st_selected_item_position and st_selected_img_id, and then
 * starts SingleImgViewActivity. The intent carries no extras, so the selection reaches the next
 * screen only through those preferences.
 */
package com.pridera.gallery;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.pridera.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HorizontalRecyclerViewAdapter extends RecyclerView.Adapter<HorizontalRecyclerViewAdapter.MessageViewHolder> {

    private Context context;
    SharedPreferences pref;
    private ArrayList<ImageUrlDataModel> imageModelArrayList= new ArrayList<>();
    /**
     * One shared field is overwritten on every bind and every tap, so outside a click it holds the
     * id of whichever row was handled last.
     */
    String st_img_id = "";

    String sel_current_pos="";

    public interface ItemListener {
        void onItemClick(CommentDataModel item);
    }

    private ItemListener itemListener;

    public HorizontalRecyclerViewAdapter(ArrayList<ImageUrlDataModel> imgArrayList, Context context) {
            this.imageModelArrayList = imgArrayList;
            this.context = context;
    }

    @Override
    public int getItemCount() {
        return imageModelArrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        // Declaring this final lets the click listener capture it, so each listener refers to the
        // model of the row it was bound for.
        final ImageUrlDataModel imageModel = imageModelArrayList.get(position);
        String imgPath=imageModel.getImageUrl().toString();
        st_img_id = imageModel.getImg_id().toString();
        // An empty URL skips loading and shows the layout's default, not a recycled row's image.
        if(!imgPath.equalsIgnoreCase("")){
            Picasso.with(context).load(imgPath).placeholder(R.drawable.imageloading).error(R.drawable.dummypic).into(holder.imageView);
        } else {
            Picasso.with(context).cancelRequest(holder.imageView);
            holder.imageView.setImageResource(R.drawable.imageloading);
        }

        // Each bind sets a new listener, which replaces the one a recycled holder kept from its
        // previous row.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sel_current_pos = imageModel.getSel_cur_pos().toString();
                st_img_id = imageModel.getImg_id().toString();
                // Shows the tapped position as a long toast.
                Toast.makeText(context, sel_current_pos.toString(), Toast.LENGTH_LONG).show();

                pref = context.getSharedPreferences("NawaApp", Context.MODE_PRIVATE); // 0 - for private mode
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("st_selected_item_position", "" + sel_current_pos);
                editor.putString("st_selected_img_id", "" + st_img_id);
                // commit writes synchronously, so both values are stored before the next screen
                // starts and reads them.
                editor.commit();

                // context must be an Activity, because starting an activity from any other kind of
                // context without FLAG_ACTIVITY_NEW_TASK fails.
                Intent selImg = new Intent(context, SingleImgViewActivity.class);

                context.startActivity(selImg);


            }
        });
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // With attachToRoot false, the RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_item, parent, false);
        return new MessageViewHolder(itemView);

    }

    public class MessageViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        private MessageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);

        }

    }



}
