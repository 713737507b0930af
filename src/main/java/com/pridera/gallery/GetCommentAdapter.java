/*
 * Binds a list of CommentDataModel entries to RecyclerView rows. Each row is inflated from
 * comment_view_items, and its ViewHolder looks up the name, comment and picture views once.
 * onBindViewHolder then copies the sender name and comment text into those views and has Picasso
 * load the sender picture, resized to 120 by 120. The list is read by reference, so a caller that
 * changes it must notify the adapter before the rows reflect the change.
 */
package com.pridera.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridera.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GetCommentAdapter extends RecyclerView.Adapter<GetCommentAdapter.ViewHolder> {
    SharedPreferences preferences;
    String st_email="";
    String st_user_email ="";
    String st_img_url="";
    /**
     * Holds only the most recently inflated row, because every onCreateViewHolder call overwrites
     * it.
     */
    View view;
    public interface OnLoadMoreListener {
        void onItemLoadMore(CommentDataModel comment);
    }
    private List<CommentDataModel> mValues;
    Context mContext;
    Activity activity;
    public GetCommentAdapter(Context mContext, List<CommentDataModel> items) {


        this.mValues = items;
        this.mContext = mContext;


    }
    @Override
    public @NonNull ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.comment_view_items, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // position comes from RecyclerView and is always below getItemCount, which is the current
        // size of the same list.
        CommentDataModel item = mValues.get(position);
        holder.sender_name.setText(item.getSt_sender_name());
        holder.submitted_comment.setText(item.getSt_comment());
        // The field is read directly rather than through its getter. It must be non-null, because
        // equalsIgnoreCase is called on it next.
        String imgUrl = item.st_sender_pic;


        // An empty value or the literal text "null", compared case-insensitively, skips the
        // request and shows the default picture, not the one a recycled row last had.
        if (!imgUrl.equalsIgnoreCase("")&&!imgUrl.equalsIgnoreCase("null")) {
            Picasso.with(mContext).load(imgUrl)
                    .placeholder(R.drawable.imageloading)
                    .error(R.drawable.dummypic).resize(120, 120)
                    .into(holder.img_sender_pic);
        } else {
            Picasso.with(mContext).cancelRequest(holder.img_sender_pic);
            holder.img_sender_pic.setImageResource(R.drawable.dummypic);
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public CommentDataModel item;
        TextView submitted_comment,sender_name;
        ImageView img_sender_pic;


        /**
         * Looking the child views up once here lets each later bind of a recycled row skip
         * findViewById.
         */
        public ViewHolder(View view) {
            super(view);
            this.sender_name =(TextView)view.findViewById(R.id.sender_name);
            this.submitted_comment =(TextView)view.findViewById(R.id.submitted_comment);
            this.img_sender_pic =(ImageView)view.findViewById(R.id.img_sender_pic);
        }





    }


}
