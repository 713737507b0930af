/*
 * Reply of the video upload (VideoInterface), filled by Gson from the JSON field "success". The
 * value is kept as the text the server sent; it stays null when the field is missing.
 */
package com.pridera.gallery;

public class ResultObject {

    private String success;

    public String getSuccess() {
        return success;
    }
}
