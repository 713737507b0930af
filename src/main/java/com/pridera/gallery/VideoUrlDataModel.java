/*
 * Holds one gallery video's URL, id, like state, and like and comment counts, all as strings that
 * default to "". SingleVideoViewActivity fills one per video and its pager reads them back, and
 * VideoGalleryFragment lists them; the readers call methods on the values, so they must not be
 * set to null.
 */
package com.pridera.gallery;

public class VideoUrlDataModel {

    String VideoUrl="";
    String is_liked="";

    String video_id="";

    String total_comments="";

    String total_likes="";

    public String getVideoUrl() {
        return VideoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        VideoUrl = videoUrl;
    }

    public String getIs_liked() {
        return is_liked;
    }

    public void setIs_liked(String is_liked) {
        this.is_liked = is_liked;
    }

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public String getTotal_comments() {
        return total_comments;
    }

    public void setTotal_comments(String total_comments) {
        this.total_comments = total_comments;
    }

    public String getTotal_likes() {
        return total_likes;
    }

    public void setTotal_likes(String total_likes) {
        this.total_likes = total_likes;
    }
}
