/*
 * Holds one listed person's card data as plain strings: name, category, price, image link, star
 * rating, user id, a guest marker, phone and two email addresses. The ten-argument constructor
 * fills every field except st_coming_from, which only its setter assigns. The list screens read
 * values back through the getters, apart from st_price, which is also read directly. createMovies
 * builds a list of models with every field empty.
 */
package com.pridera.login;

import java.util.ArrayList;
import java.util.List;

public class HomePageDataModel {
    String st_name;
    String st_category_name;
    /**
     * Public as well as behind getters; the pagination adapter reads it directly for the price
     * text.
     */
    public String st_price;
    String st_image;

    String email;
    String st_user_email;
    String st_mobile_no;
    String st_guest;
    String st_user_id;

    public String getSt_user_id() {
        return st_user_id;
    }

    public void setSt_user_id(String st_user_id) {
        this.st_user_id = st_user_id;
    }

    public String getSt_guest() {
        return st_guest;
    }

    public void setSt_guest(String st_guest) {
        this.st_guest = st_guest;
    }

    public String getSt_mobile_no() {
        return st_mobile_no;
    }

    public void setSt_mobile_no(String st_mobile_no) {
        this.st_mobile_no = st_mobile_no;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSt_user_email() {
        return st_user_email;
    }

    public void setSt_user_email(String st_user_email) {
        this.st_user_email = st_user_email;
    }

    /**
     * Creates a model with every field null; the pagination adapter appends one of these as its
     * loading footer.
     */
    public HomePageDataModel() {
    }

    /**
     * Keeps nothing from its argument, so every field of the new model stays null.
     */
    public HomePageDataModel(String s) {
    }

    /**
     * The argument order differs from the field order. TopRatedFragment passes the listed user's
     * email as email, the signed-in user's email as st_user_email, and a guest-or-Artist marker as
     * st_guest.
     */
    public HomePageDataModel(String st_name, String st_category_name, String st_price, String st_image,String st_rating_star,String st_user_id,String st_guest,String st_mobile_no,String email,String st_user_email) {
        this.st_name = st_name;
        this.st_category_name = st_category_name;
        this.st_price = st_price;
        this.st_image = st_image;
        this.email=email;
        this.st_user_email=st_user_email;
        this.st_mobile_no=st_mobile_no;
        this.st_guest=st_guest;
        this.st_rating_star=st_rating_star;
        this.st_user_id=st_user_id;
    }

    public String getSt_image() {
        return st_image;
    }

    public String getSt_rating_star() {
        return st_rating_star;
    }

    public void setSt_rating_star(String st_rating_star) {
        this.st_rating_star = st_rating_star;
    }

    String st_rating_star;

    public String getSt_coming_from() {
        return st_coming_from;
    }

    public void setSt_coming_from(String st_coming_from) {
        this.st_coming_from = st_coming_from;
    }

    String st_coming_from;

    public void setSt_image(String st_image) {
        this.st_image = st_image;
    }

    public String getSt_name() {
        return st_name;
    }

    public void setSt_name(String st_name) {
        this.st_name = st_name;
    }

    public String getSt_category_name() {
        return st_category_name;
    }

    public void setSt_category_name(String st_category_name) {
        this.st_category_name = st_category_name;
    }

    public String getSt_price() {
        return st_price;
    }

    public void setSt_price(String st_price) {
        this.st_price = st_price;
    }




    /**
     * Returns start models made with the one-string constructor, so every field of each is null;
     * with start 0 or less the loop never runs and the list is empty.
     */
    public static List<HomePageDataModel> createMovies(int start) {

        List<HomePageDataModel> movies = new ArrayList<>();
        for (int i = 0; i < start; i++) {
            movies.add(new HomePageDataModel("HomePageDataModel " + ((start == 0) ? ((start + 1) + i) : (start + i))));
        }
        return movies;
    }

}
