/*
 * Holds one listed person's display values as strings: name, category, price, image link, rating,
 * user id, label, phone and two email addresses. The constructor takes them in a different order
 * from the field declarations, and each getter and setter pair reads or replaces one field without
 * checks.
 */
package com.pridera.login;

public class DataModel {

    String firstname = "";
    String category_name;
    /**
     * email and st_user_email are separate values: the constructor fills email from its ninth
     * argument and st_user_email from its tenth.
     */
    String price,st_img_url,st_mobile_no,st_guest,email,st_user_email;
    String st_user_id,st_rating;

    /**
     * Stores every argument as given, nulls included; the "" default of firstname is always
     * overwritten here.
     */
    public DataModel(String firstname, String category_name, String price, String st_img_url, String st_rating, String st_user_id, String st_guest, String st_mobile_no, String email, String st_user_email) {
        this.st_user_id = st_user_id;
        this.price = price;
        this.category_name = category_name;
        this.st_img_url = st_img_url;
        this.st_mobile_no = st_mobile_no;
        this.st_guest = st_guest;
        this.firstname = firstname;
        this.st_rating = st_rating;
        this.email = email;
        this.st_user_email = st_user_email;
    }

    public String getSt_rating() {
        return st_rating;
    }

    public void setSt_rating(String st_rating) {
        this.st_rating = st_rating;
    }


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


    public String getSt_img_url() {
        return st_img_url;
    }

    public void setSt_img_url(String st_img_url) {
        this.st_img_url = st_img_url;
    }

    public String getSt_mobile_no() {
        return st_mobile_no;
    }

    public void setSt_mobile_no(String st_mobile_no) {
        this.st_mobile_no = st_mobile_no;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
