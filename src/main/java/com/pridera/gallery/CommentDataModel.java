/*
 * Holds one comment's text together with its sender's name and picture URL. GetCommentAdapter
 * reads these values when it binds a row.
 */
package com.pridera.gallery;

public class CommentDataModel {
    String st_comment="";
    /**
     * The constructor overwrites all three fields, so the "" defaults never survive. The adapter
     * calls equalsIgnoreCase on this value, so it must not be null.
     */
    String st_sender_pic;
    String st_sender_name="";

    public CommentDataModel(String mComment, String sender_name, String sender_pic) {
        this.st_comment  = mComment;
        this.st_sender_name=sender_name;
        this.st_sender_pic=sender_pic;

    }

    public String getSt_comment() {
        return st_comment;
    }

    public String getSt_sender_pic() {
        return st_sender_pic;
    }

    public void setSt_sender_pic(String st_sender_pic) {
        this.st_sender_pic = st_sender_pic;
    }

    public String getSt_sender_name() {
        return st_sender_name;
    }

    public void setSt_sender_name(String st_sender_name) {
        this.st_sender_name = st_sender_name;
    }

    public void setSt_comment(String st_comment) {
        this.st_comment = st_comment;
    }
}
