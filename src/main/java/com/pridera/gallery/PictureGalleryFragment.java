/*
 * Shows a grid of the selected user's pictures fetched from the server, and lets the user crop a
 * new square picture and add it to that gallery. onViewCreated must run first: it loads the
 * preferences, token and request queue that every later request reads, then starts the list
 * request, whose response fills the parallel arrays and the grid adapter. Adding a picture runs as
 * a chain: the crop result in onActivityResult sets fileUri, uploadImageToServer renames and
 * uploads that file, and its callback passes the new name to updateImgToGallery, which registers
 * it and reopens the gallery screen. The progress dialog and imgfilename are shared fields read
 * across these asynchronous callbacks.
 */
package com.pridera.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.pridera.R;
import com.pridera.commonFun.Fun;
import com.pridera.commonFun.TransparentProgressDialog;
import com.pridera.exceptionPages.ExceptionError;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PictureGalleryFragment extends Fragment {

    /**
     * Replaced on each request; the response and error callbacks dismiss whichever dialog is
     * current at the time they run.
     */
    TransparentProgressDialog pDialog;
    private TextView txtPercentage;
    RecyclerView recyclerView_pic_gallery;
    private ImageView upload_more_pics,imageView;
    /**
     * Parallel arrays filled from the same list response, so index i in both refers to the same
     * server entry and to grid position i.
     */
    String[] arr_imageUrls,arr_image_id;
    SharedPreferences pref;
    String GET_IMAGES_URL = "",st_image_id = "",st_user_id = "";
    String IMAGE_UPLOAD_URL = "";
    String st_msg = "";
    /**
     * st_input_data holds the JSON body of the last save request; st_url keeps the url returned by
     * a successful save.
     */
    String st_image_name = "", st_input_data = "", st_url = "";
    String tokenData = "";
    GridView gridview;
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    public static final int MEDIA_TYPE_IMAGE = 1;
    String st_mobile = "5550100123";
    String timeStamp = "";
    /**
     * Set only by a successful crop result; uploadImageToServer reads the file path from it.
     */
    private Uri fileUri;
    String filePath;
    long totalSize = 0;
    /**
     * Written by getOutputMediaFile and again by uploadImageToServer; the upload callback sends
     * whatever value it holds when it runs.
     */
    String imgfilename = "";
    private ProgressBar progressBar;
    GridLayoutManager gridLayoutManager;
    Bitmap bitmap_crop;
    private final int PICK_IMAGE = 12345;
    private final int TAKE_PICTURE = 6352;
    Boolean imgupload = false;
    // One queue for every request of this fragment.
    RequestQueue queue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_pic_gallery_grid, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The same preferences file also supplies st_selected_user_id and st_mobile, read further
        // down.
        pref = getActivity().getSharedPreferences("NawaApp",
                Context.MODE_PRIVATE);
        tokenData = pref.getString("TokenData", "");
        queue = Volley.newRequestQueue(getActivity());

        // Both views are looked up through the activity rather than through the view passed in.
        gridview = (GridView)getActivity().findViewById(R.id.PhoneImageGrid);

        upload_more_pics = (ImageView) getActivity().findViewById(R.id.upload_more_pics);

        upload_more_pics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Starts the cropper with a fixed 1:1 ratio, so every uploaded picture is square;
                // its result returns with CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE and is
                // handled in onActivityResult.
                CropImage.activity(fileUri)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setFixAspectRatio(true)
                        .setAspectRatio(1,1)
                        .start(getActivity());
            }
        });

        gridview.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            public void onItemClick(android.widget.AdapterView<?> parent,
                                    View v, int position, long id) {

                pref = getActivity().getSharedPreferences("NawaApp",
                        Context.MODE_PRIVATE);

                SharedPreferences.Editor edit = pref.edit();
                // The grid position is saved as a decimal string, so the third tile is stored as
                // "2"; commit writes it synchronously before the next screen starts.
                edit.putString("st_selected_item_position", position+"");
                edit.commit();

                Intent ln = new Intent(getActivity(), SingleImgViewActivity.class);
                startActivity(ln);
                // Closes the current screen once the single-image view has been launched.
                Fun.finishscreen(getActivity());
            }
        });

        // The selected user id is appended as the last path segment, so an id of "42" gives
        // BASE_URL + "User_v2/image_list_per_user/42"; a missing id leaves the URL ending in a
        // slash.
        GET_IMAGES_URL = Fun.BASE_URL + "User_v2/image_list_per_user/" + pref.getString("st_selected_user_id", "");
        Log.d("GET_IMAGES_URL", GET_IMAGES_URL);
        getGalleryImages(GET_IMAGES_URL,tokenData);
    }

    /**
     * Fetches the image list with the token sent as the Authorization header, then builds the grid
     * adapter from it; the dialog blocks the screen until either callback dismisses it.
     */
    private void getGalleryImages(String url, final String tokenData) {

        pDialog = new TransparentProgressDialog(getActivity());
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.show();

        StringRequest jsonobj = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("getGallery", response.toString());

                        // Dismissed before parsing, so the dialog is gone whether the body parses,
                        // reports a failure status or throws.
                        if (pDialog.isShowing()) {

                            pDialog.dismiss();
                        }
                        if (response != null) {

                            try {

                                JSONObject jsonObject = new JSONObject(response);

                                String st_Status = jsonObject.getString("Status");
                                Log.d("st_Status", st_Status);

                                // Status is compared ignoring case, and only "1" counts as
                                // success; any other value shows the server's msg text in a popup.
                                if (st_Status.equalsIgnoreCase("1")) {
                                    JSONArray jArrayMessages = jsonObject.getJSONArray("msg");
                                    arr_imageUrls = new String[jArrayMessages.length()];
                                    arr_image_id = new String[jArrayMessages.length()];
                                    // An empty msg array gives zero-length arrays and an empty
                                    // grid.
                                    for (int i = 0; i < jArrayMessages.length(); i++) {
                                        JSONObject jsonObject1 = jArrayMessages.getJSONObject(i);
                                        arr_imageUrls[i] = jsonObject1.getString("image_name");
                                        arr_image_id[i] = jsonObject1.getString("images_id");
                                        // Overwritten on every pass, so it keeps the userid of the
                                        // last entry only.
                                        st_user_id = jsonObject1.getString("userid");
                                    }

                                    // prepareData reads arr_imageUrls, so it must run after the
                                    // loop has filled it.
                                    final ArrayList imageUrlList = prepareData();
                                    gridview.setAdapter(new ImageAdapter(getActivity(),imageUrlList));

                                } else {
                                    String st_msg = jsonObject.getString("msg");

                                    Fun.alertPopup(getActivity(),st_msg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (pDialog.isShowing()){
                                    pDialog.dismiss();
                                }
                                Log.d("errorbanner", e.toString());
                                Intent in = new Intent(getActivity(),ExceptionError.class);
                                startActivity(in);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (pDialog.isShowing()){
                    pDialog.dismiss();
                }
                // Network failures and HTTP errors are reported through the shared helper; the
                // grid is left as it was.
                Fun.showVolleyException(error,getActivity());
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization", tokenData);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            protected String getParamsEncoding() {
                return "utf-8";
            }
        };

        // Each attempt may wait 60000 ms; Volley's default retry count and backoff multiplier
        // still apply on top of that.
        int socketTimeout = 60000;//60 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonobj.setRetryPolicy(policy);
        // Caching is off so every visit fetches the current list rather than a stored response.
        jsonobj.setShouldCache(false);
        queue.add(jsonobj);
    }

    /**
     * Prepares the list of items that is used as the data source for adapter.
     *
     * @return The list of items as {@link ArrayList} of {@link ImageUrlDataModel}.
     */
    private ArrayList prepareData() {

        // Entries are added in array order, so grid position i still matches arr_imageUrls[i] and
        // arr_image_id[i].
        final ArrayList imageUrlList = new ArrayList<>();

        for (int i = 0; i < arr_imageUrls.length; i++) {

            ImageUrlDataModel imageUrlDataModel = new ImageUrlDataModel();
            imageUrlDataModel.setImageUrl(arr_imageUrls[i]);
            imageUrlList.add(imageUrlDataModel);
        }

        Log.d("MainActivity", "List count: " + imageUrlList.size());
        return imageUrlList;
    }

    /**
     * Wraps the file from getOutputMediaFile in a content URI through FileProvider, using the
     * package name plus ".fileprovider" as the authority.
     */
    public Uri getOutputMediaFileUri(int type) {
        String authority = getActivity().getPackageName() + ".fileprovider";

        return FileProvider.getUriForFile(getActivity(), authority, getOutputMediaFile(type));
    }

    /**
     * Builds a file under the public Pictures folder in a NawaApp subfolder, creating that folder
     * on first use; null is returned if the folder cannot be made.
     */
    private File getOutputMediaFile(int type) {

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "NawaApp/");

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("galway", "Oops! Failed create "
                        + "NawaApp/" + " directory");
                return null;
            }
        }

        // As a side effect this sets the shared timeStamp and imgfilename fields, so the name is
        // st_mobile followed by the 15-character yyyyMMdd_HHmmss stamp.
        timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());

        imgfilename = st_mobile + timeStamp;

        File mediaFile;

        // Only MEDIA_TYPE_IMAGE (1) yields a file, with a .jpg extension; any other type returns
        // null.
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + imgfilename + ".jpg");
        } else {
            return null;
        }

        return mediaFile;
    }

    /**
     * First step of adding a picture: renames the cropped file to a mobile-plus-time name and
     * uploads it as multipart; only on an accepted upload does the save request follow.
     */
    private void uploadImageToServer() {
        // The dialog is shown here and dismissed by a failed upload or in updateImgToGallery's
        // callbacks, so it stays up across both requests.
        pDialog = new TransparentProgressDialog(getActivity());
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.show();

        // The path comes straight from fileUri, so this expects a file URI such as the cropper's
        // result.
        File f = new File(fileUri.getPath());
        // img name
        String imageName = f.getName().toString();
        Log.d("errorFilename",imageName);
        File dir = new File(f.getAbsolutePath());
        Log.d("dir",dir.toString());
        String myDirPath = dir.getAbsolutePath();
        System.out.println("File path : "+myDirPath);

        // Cuts at the last separator to get the folder, so "/a/b/crop.jpg" gives "/a/b"; the
        // renamed file is kept in the same folder.
        String onlyPath = myDirPath.substring(0, myDirPath.lastIndexOf(File.separator));
        Log.d("dir", onlyPath.toString());

        // The upload name is the owner's mobile and the time of this upload.
        timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // With st_mobile "5550100123", the name becomes those digits, then the stamp, then ".jpg";
        // an unset value leaves just the stamp and extension.
        imgfilename = pref.getString("st_mobile", "") + timeStamp+".jpg";

        File from      = new File(onlyPath,imageName);
        File to        = new File(onlyPath,imgfilename);
        // The rename happens only if the cropped file exists; its return value is not checked, and
        // newfile below always points at the new name.
        if(from.exists())
            from.renameTo(to);

        File newfile = new File(onlyPath,imgfilename);

        // The file goes up as a part named "image" with type image/jpeg; the reply is parsed as a
        // JSON object for the Status check below.
        Ion.with(this)
                .load(Fun.BASE_URL + "image_upload_v1.php")
                .setMultipartFile("image","image/jpeg",newfile)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // Only an upload the server took ("Status":"1") is saved to the gallery.
                        if (e != null || result == null || !result.has("Status") || !result.get("Status").getAsString().equals("1")) {
                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            Fun.errorException(getActivity());
                            return;
                        }
                        IMAGE_UPLOAD_URL = Fun.BASE_URL + "User_v2/save_image/" + pref.getString("st_selected_user_id", "");
                        Log.d("IMAGE_UPLOAD_URL",IMAGE_UPLOAD_URL);

                        // Builds the save body by hand, for example
                        // {"image":"5550100123<stamp>.jpg"}; the name is inserted without any JSON
                        // escaping.
                        st_input_data = "{\"image\":\""+imgfilename+"\"}";

                        Log.d("image", st_input_data);
                        // The dialog from uploadImageToServer is still showing;
                        // updateImgToGallery's callbacks dismiss it.
                        updateImgToGallery(st_input_data,IMAGE_UPLOAD_URL);
                    }
                });
    }

    /**
     * Second step: POSTs the JSON body to the user's save_image URL with the same Authorization
     * token, and on success restarts the gallery screen so the list is fetched again.
     */
    private void updateImgToGallery(final String st_input_data, String url) {
        StringRequest jsonobj = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("getProfilePic", response.toString());

                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        if (response != null) {

                            try {

                                // Unlike the list call, this reply is expected to be a JSON array
                                // whose first element holds Status, msg and url; any other shape
                                // falls through to the catch block.
                                JSONArray jArray = new JSONArray(response);

                                JSONObject jsonObject = jArray.getJSONObject(0);

                                String st_Status = jsonObject.getString("Status");
                                Log.d("st_Status", st_Status);

                                if (st_Status.equalsIgnoreCase("1")) {
                                    st_msg = jsonObject.getString("msg");
                                    st_url = jsonObject.getString("url");

                                    Toast.makeText(getActivity(),"Image Uploaded successfully!",Toast.LENGTH_LONG).show();

                                    // Opening PictureGalleryActivity and finishing this screen
                                    // makes the new grid load the list afresh, including the new
                                    // picture.
                                    Intent i = new Intent(getActivity(), PictureGalleryActivity.class);
                                    startActivity(i);
                                    Fun.finishscreen(getActivity());
                                } else {
                                    st_msg = jsonObject.getString("msg");
                                    Fun.alertPopup(getActivity(),st_msg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (pDialog.isShowing()){
                                    pDialog.dismiss();
                                }
                                Log.d("error", e.toString());
                                Intent in = new Intent(getActivity(),ExceptionError.class);
                                startActivity(in);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (pDialog.isShowing()){
                    pDialog.dismiss();
                }
                Fun.showVolleyException(error,getActivity());
            }
        })
        {
            @Override
            public byte[] getBody() {
                try {
                    // Returns the UTF-8 bytes of the body given by the caller; a null body sends
                    // no content.
                    return st_input_data == null ? null : st_input_data.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", st_input_data, "utf-8");
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization", tokenData);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            protected String getParamsEncoding() {
                return "utf-8";
            }
        };

        // No retry policy is set here, so Volley's default timeout applies rather than the
        // 60-second one used by the list request.
        jsonobj.setShouldCache(false);
        queue.add(jsonobj);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a crop result is handled; any other request code is ignored.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            // A cancelled or failed crop leaves fileUri and the gallery unchanged.
            if (resultCode == Activity.RESULT_OK) {
                fileUri = result.getUri();
                Log.d("error1",fileUri.toString());
                try {
                    // The bitmap is decoded before the upload starts; if decoding throws
                    // IOException, the upload is skipped and the error is only logged.
                    bitmap_crop = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), fileUri);

                    uploadImageToServer();

                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d("error2",e.toString());
                }
            }
        }
    }
}
