/*
 * Retrofit interface that posts a description and one video as multipart form data.
 */
package com.pridera;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface UploadApiService {


    /**
     * Quotes in the part name add filename a.mp4 to the header.
     */
    @Multipart
    @POST("api/upload.php")
    Call<ResponseBody> uploadVideo(@Part("description") String description,
                                   @Part("videos\"; filename=\"a.mp4\" ") RequestBody video);
}
