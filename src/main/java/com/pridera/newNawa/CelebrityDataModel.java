package com.pridera.newNawa;

import com.pridera.login.HomePageDataModel;

/**
 * One celebrity row: the same ten values as HomePageDataModel plus two flags from the server
 * telling whether calling and chatting are allowed ("0" hides the matching button in
 * RecyclerViewCelebrityAdapter).
 */
public class CelebrityDataModel extends HomePageDataModel {

    String st_call;
    String st_chat;

    public CelebrityDataModel() {
    }

    /**
     * The first ten arguments are in HomePageDataModel's order; user_call and chat come last.
     */
    public CelebrityDataModel(String st_name, String st_category_name, String st_price, String st_image,
                              String st_rating_star, String st_user_id, String st_guest, String st_mobile_no,
                              String email, String st_user_email, String user_call, String chat) {
        super(st_name, st_category_name, st_price, st_image, st_rating_star, st_user_id, st_guest,
                st_mobile_no, email, st_user_email);
        this.st_call = user_call;
        this.st_chat = chat;
    }

    public String getSt_call() {
        return st_call;
    }

    public void setSt_call(String st_call) {
        this.st_call = st_call;
    }

    public String getSt_chat() {
        return st_chat;
    }

    public void setSt_chat(String st_chat) {
        this.st_chat = st_chat;
    }
}
