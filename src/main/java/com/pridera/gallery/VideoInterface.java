/*
 * Retrofit interface that posts one video as a multipart part to video_upload.php, resolved
 * against the Retrofit base URL, and reads the reply into a ResultObject.
 */
package com.pridera.gallery;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface VideoInterface {

    /**
     * The part carries its own form-data name and file name, so none is given here.
     */
    @Multipart
    @POST("video_upload.php")
    Call<ResultObject> uploadVideoToServer(@Part MultipartBody.Part video);
}
