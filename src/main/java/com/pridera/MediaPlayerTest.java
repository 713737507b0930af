/*
 * Lets the user pick a video from the device gallery and upload it as a multipart request. Tapping
 * the image view starts the picker. onActivityResult turns the returned content URI into a file
 * path through the media store. upload then sends that file asynchronously and only logs the
 * server's answer.
 */
package com.pridera;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.pridera.gallery.ResultObject;
import com.pridera.gallery.VideoInterface;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import com.pridera.commonFun.Fun;

public class MediaPlayerTest extends AppCompatActivity {


    /**
     * Request code passed to the picker and checked again in onActivityResult to recognise its
     * result.
     */
    private static int RESULT_LOAD_VIDEO = 1;
    /**
     * Filesystem path of the last picked video, read from the media store DATA column.
     */
    String decodableString;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_video_items);

        ImageView uploadVideoFromGallery = (ImageView) findViewById(R.id.upload_more_pics);

        uploadVideoFromGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadVideoFromGallery();
            }
        });
    }


    private void loadVideoFromGallery() {
        // ACTION_PICK over external video media returns a content URI, not a path, in the result
        // intent.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, RESULT_LOAD_VIDEO);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // A cancelled pick gives a result code other than RESULT_OK and usually null data, so
            // it falls through to the toast below.
            if (requestCode == RESULT_LOAD_VIDEO && resultCode == RESULT_OK
                    && null != data) {
                // Get the Video from data
                Uri selectedImage = data.getData();
                String[] filePathColumn = { MediaStore.Video.Media.DATA};
                // Get the cursor
                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                // Move to first row
                cursor.moveToFirst();
                // A null cursor from the query fails at moveToFirst, and the catch block turns
                // that exception into the generic toast; a failed read still closes the cursor.
                try {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    decodableString = cursor.getString(columnIndex);
                } finally {
                    cursor.close();
                }
                File video = new File(decodableString);
                Log.i("mok", "done");
               upload(video);

            } else {
                Toast.makeText(this, "You haven't picked any video",
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG)
                    .show();
        }
    }

    public  void  upload(File video)
    {
        RequestBody requestFile = RequestBody.create(MediaType.parse("video/*"), video);
        // The form field name is video and the part carries the picked file's own name, e.g.
        // clip.mp4 for /sdcard/clip.mp4.
        MultipartBody.Part body = MultipartBody.Part.createFormData("video", video.getName(), requestFile);

        // A new Retrofit instance is built on every upload, and Gson converts the reply into
        // ResultObject.
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl(Fun.BASE_URL).addConverterFactory(GsonConverterFactory.create());
        Retrofit     retrofit = builder.build();

        VideoInterface uploader = retrofit.create(VideoInterface.class);

        Call<ResultObject> fileUpload = uploader.uploadVideoToServer(body);

        // enqueue runs the request off the calling thread and returns at once, so the activity
        // does not wait for the upload.
        fileUpload.enqueue(new retrofit2.Callback<ResultObject>() {
            @Override
            public void onResponse(Call<ResultObject> call, Response<ResultObject> response) {
                ResultObject result = response.body();
                // body is null for unsuccessful HTTP replies, so only a non-empty success field
                // from a successful reply gets logged.
                if (result != null && !TextUtils.isEmpty(result.getSuccess())) {
                    Log.d("vid","Result "+result.getSuccess());
                }
            }



            @Override
            public void onFailure(Call<ResultObject> call, Throwable t) {
                // Network and conversion failures only reach the log; the user sees no message.
                Log.d("vid","Result error"+t.toString());
            }
        });

    }


}
