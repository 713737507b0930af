/*
 * Holds one gallery image's URL, id, list position, like state, and like and comment counts, all
 * as strings that default to "". The adapters read the URL to load the picture.
 * HorizontalRecyclerViewAdapter reads the position and id when the image is tapped and stores them
 * in preferences. Callers must set these values through the setters before binding, because the
 * adapters call methods on the values they read.
 */
package com.pridera.gallery;

public class ImageUrlDataModel {

    String ImageUrl="";
    String is_liked="";

    String img_id="";

    public String getSel_cur_pos() {
        return sel_cur_pos;
    }

    public void setSel_cur_pos(String sel_cur_pos) {
        this.sel_cur_pos = sel_cur_pos;
    }

    String sel_cur_pos="";

    public String getTotal_comments() {
        return total_comments;
    }

    public String getImg_id() {
        return img_id;
    }

    public void setImg_id(String img_id) {
        this.img_id = img_id;
    }

    String total_comments="";

    public void setTotal_comments(String total_comments) {
        this.total_comments = total_comments;
    }

    public String getTotal_likes() {
        return total_likes;
    }

    public void setTotal_likes(String total_likes) {
        this.total_likes = total_likes;
    }

    String total_likes="";

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public String getIs_liked() {
        return is_liked;
    }

    public void setIs_liked(String is_liked) {
        this.is_liked = is_liked;
    }

    public String getImageUrl() {
        return ImageUrl;
    }


}
