/*
 * Holds one candidate's fields as plain Strings with a getter and setter for each, and has no
 * other logic. Every field stays null until its setter is called.
 */
package com.pridera.categoryList;

/**
 * Has only the default constructor, so a new instance starts with all twelve fields null.
 */
public class CandidateListDataModel {
    /**
     * Despite the arr_ prefix, each field holds a single String value, not an array.
     */
    String arr_candidate_fName;
    String arr_candidate_lName;
    String arr_user_id;
    String arr_user_name;
    String arr_coming_from;
    String arr_user_email;
    String arr_login_email_id;
    String arr_price;
    String arr_rating;
    String arr_expert_in;
    String arr_cand_mob;
    String arr_cand_img;

    /**
     * Getters return the stored reference as is, so an unset field comes back as null.
     */
    public String getArr_candidate_fName() {
        return arr_candidate_fName;
    }

    public void setArr_candidate_fName(String arr_candidate_fName) {
        this.arr_candidate_fName = arr_candidate_fName;
    }

    public String getArr_candidate_lName() {
        return arr_candidate_lName;
    }

    public void setArr_candidate_lName(String arr_candidate_lName) {
        this.arr_candidate_lName = arr_candidate_lName;
    }

    public String getArr_user_id() {
        return arr_user_id;
    }

    public void setArr_user_id(String arr_user_id) {
        this.arr_user_id = arr_user_id;
    }

    public String getArr_user_name() {
        return arr_user_name;
    }

    public void setArr_user_name(String arr_user_name) {
        this.arr_user_name = arr_user_name;
    }

    public String getArr_coming_from() {
        return arr_coming_from;
    }

    public void setArr_coming_from(String arr_coming_from) {
        this.arr_coming_from = arr_coming_from;
    }

    public String getArr_user_email() {
        return arr_user_email;
    }

    public void setArr_user_email(String arr_user_email) {
        this.arr_user_email = arr_user_email;
    }

    public String getArr_login_email_id() {
        return arr_login_email_id;
    }

    public void setArr_login_email_id(String arr_login_email_id) {
        this.arr_login_email_id = arr_login_email_id;
    }

    public String getArr_price() {
        return arr_price;
    }

    public void setArr_price(String arr_price) {
        this.arr_price = arr_price;
    }

    public String getArr_rating() {
        return arr_rating;
    }

    public void setArr_rating(String arr_rating) {
        this.arr_rating = arr_rating;
    }

    public String getArr_expert_in() {
        return arr_expert_in;
    }

    public void setArr_expert_in(String arr_expert_in) {
        this.arr_expert_in = arr_expert_in;
    }

    public String getArr_cand_mob() {
        return arr_cand_mob;
    }

    public void setArr_cand_mob(String arr_cand_mob) {
        this.arr_cand_mob = arr_cand_mob;
    }

    public String getArr_cand_img() {
        return arr_cand_img;
    }

    public void setArr_cand_img(String arr_cand_img) {
        this.arr_cand_img = arr_cand_img;
    }
}
