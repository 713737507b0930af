// Stand-in for Android-Image-Cropper 2.x (com.theartofdev.edmodo.cropper.CropImageActivity): the
// crop screen started by CropImage.ActivityBuilder.start. It shows the source image (picked with
// ACTION_GET_CONTENT when the builder had no uri) under a fixed, centered crop window of the
// requested aspect ratio; "Crop" writes that window as a JPEG into the app's cache dir and
// returns its file: uri. Views are built in code, so no layout resource is needed.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropImageActivity extends Activity {

    private static final String TAG = "CropImageActivity";
    private static final int PICK_IMAGE_REQUEST_CODE = 200;
    private static final String STATE_SOURCE = "crop_source";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Uri source;
    private Bitmap bitmap;
    private boolean busy;

    private CropImageView cropImageView;
    private ProgressBar progressBar;
    private Button cropButton;

    private boolean fixAspectRatio;
    private int aspectRatioX;
    private int aspectRatioY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Crop");

        Intent intent = getIntent();
        CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON_TOUCH;
        String guidelinesName = intent.getStringExtra(CropImage.EXTRA_GUIDELINES);
        if (guidelinesName != null) {
            try {
                guidelines = CropImageView.Guidelines.valueOf(guidelinesName);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "Unknown guidelines " + guidelinesName);
            }
        }
        fixAspectRatio = intent.getBooleanExtra(CropImage.EXTRA_FIX_ASPECT_RATIO, false);
        aspectRatioX = intent.getIntExtra(CropImage.EXTRA_ASPECT_RATIO_X, 1);
        aspectRatioY = intent.getIntExtra(CropImage.EXTRA_ASPECT_RATIO_Y, 1);

        buildViews(guidelines);

        if (savedInstanceState != null) {
            source = savedInstanceState.getParcelable(STATE_SOURCE);
        } else {
            source = intent.getParcelableExtra(CropImage.EXTRA_SOURCE);
        }

        if (source != null) {
            loadSource();
        } else if (savedInstanceState == null) {
            pickImage();
        }
        // else: the picker started before a configuration change answers in onActivityResult.
    }

    private void buildViews(CropImageView.Guidelines guidelines) {
        float density = getResources().getDisplayMetrics().density;
        int pad = Math.round(16 * density);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.BLACK);

        FrameLayout imageFrame = new FrameLayout(this);
        cropImageView = new CropImageView(this);
        cropImageView.setPadding(pad, pad, pad, pad);
        cropImageView.setClickable(true);
        cropImageView.setCropOverlay(guidelines, fixAspectRatio, aspectRatioX, aspectRatioY);
        imageFrame.addView(cropImageView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(this);
        progressBar.setIndeterminate(true);
        imageFrame.addView(progressBar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        root.addView(imageFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancelButton = new Button(this);
        cancelButton.setText("Cancel");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        cropButton = new Button(this);
        cropButton.setText("Crop");
        cropButton.setEnabled(false);
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropAndFinish();
            }
        });
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(cropButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    private void pickImage() {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(pick, "Select Picture"), PICK_IMAGE_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            finishWithError(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_IMAGE_REQUEST_CODE) {
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                source = data.getData();
                loadSource();
            } else {
                cancel();
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void loadSource() {
        busy = true;
        progressBar.setVisibility(View.VISIBLE);
        cropButton.setEnabled(false);
        final Uri uri = source;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap decoded = null;
                Exception error = null;
                try {
                    decoded = CropImageView.decodeBitmap(getApplicationContext(), uri, CropImageView.MAX_DECODE_SIZE);
                } catch (Exception e) {
                    error = e;
                } catch (OutOfMemoryError e) {
                    error = new IOException("Image too large to load: " + uri, e);
                }
                final Bitmap loaded = decoded;
                final Exception failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        busy = false;
                        progressBar.setVisibility(View.GONE);
                        if (failure != null) {
                            finishWithError(failure);
                            return;
                        }
                        bitmap = loaded;
                        cropImageView.setImageBitmap(loaded);
                        cropButton.setEnabled(true);
                    }
                });
            }
        }, "CropImageActivity-load").start();
    }

    private void cropAndFinish() {
        if (busy || bitmap == null) {
            return;
        }
        busy = true;
        cropButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        final Bitmap image = bitmap;
        final File outputFile = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                try {
                    writeCrop(image, outputFile);
                } catch (Exception e) {
                    error = e;
                } catch (OutOfMemoryError e) {
                    error = new IOException("Image too large to crop", e);
                }
                final Exception failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            outputFile.delete();
                            finishWithError(failure);
                            return;
                        }
                        Intent result = new Intent();
                        result.putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(outputFile));
                        setResult(RESULT_OK, result);
                        finish();
                    }
                });
            }
        }, "CropImageActivity-crop").start();
    }

    private void writeCrop(Bitmap image, File outputFile) throws IOException {
        Rect window = CropImageView.cropWindow(image.getWidth(), image.getHeight(), fixAspectRatio, aspectRatioX, aspectRatioY);
        Bitmap cropped = image;
        if (window.left != 0 || window.top != 0 || window.width() != image.getWidth() || window.height() != image.getHeight()) {
            cropped = Bitmap.createBitmap(image, window.left, window.top, window.width(), window.height());
        }
        FileOutputStream out = new FileOutputStream(outputFile);
        try {
            if (!cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("Could not encode the cropped image");
            }
        } finally {
            out.close();
        }
    }

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void finishWithError(Exception error) {
        Log.w(TAG, "Crop failed for " + source, error);
        Toast.makeText(getApplicationContext(), "Could not crop this image", Toast.LENGTH_SHORT).show();
        Intent result = new Intent();
        result.putExtra(CropImage.EXTRA_RESULT_ERROR, error);
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (source != null) {
            outState.putParcelable(STATE_SOURCE, source);
        }
    }
}
