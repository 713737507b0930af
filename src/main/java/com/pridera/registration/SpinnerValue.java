package com.pridera.registration;

/**
 * One entry of a check-box spinner: the text shown, the category id it stands for, and whether
 * the user has ticked it.
 */
public class SpinnerValue {

    private String title;
    private String cat_id;
    private boolean selected;

    public SpinnerValue() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCat_id() {
        return cat_id;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
