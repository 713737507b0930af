// Stand-in for Android-Image-Cropper 2.x CropImageActivity: picks or shows an image and returns its centred crop.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropImageActivity extends Activity {

    private static final int PICK_IMAGE_REQUEST_CODE = 200;

    private ImageView imageView;
    private Button cropButton;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        imageView = new ImageView(this);
        root.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        cropButton = new Button(this);
        cropButton.setText("Crop");
        cropButton.setEnabled(false);
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });
        root.addView(cropButton);
        setContentView(root);

        Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
        if (source != null) {
            load(source);
        } else {
            // With no source, this stub offers only a gallery chooser, while the library's
            // activity also offers the camera.
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            startActivityForResult(Intent.createChooser(pick, "Select Picture"), PICK_IMAGE_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            load(data.getData());
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void load(final Uri uri) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap loaded = CropImageView.decode(CropImageActivity.this, uri);
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            bitmap = loaded;
                            imageView.setImageBitmap(loaded);
                            cropButton.setEnabled(true);
                        }
                    });
                } catch (final IOException e) {
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            finishWithError(e);
                        }
                    });
                }
            }
        }).start();
    }

    /** Writes the largest centred window of the requested aspect ratio (else the whole image) as a JPEG. */
    private void crop() {
        // The user cannot move or resize the crop window here, unlike the library's activity.
        // Example: with ratio 4:3 on a 1000x1000 image, 1000*3 is not above 1000*4, so height
        // becomes 1000*3/4 = 750 and the crop starts at (0, 125).
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int x = getIntent().getIntExtra(CropImage.EXTRA_ASPECT_RATIO_X, 0);
        int y = getIntent().getIntExtra(CropImage.EXTRA_ASPECT_RATIO_Y, 0);
        if (x > 0 && y > 0) {
            if (width * y > height * x) {
                width = height * x / y;
            } else {
                height = width * y / x;
            }
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            finishWithError(e);
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(file)));
        finish();
    }

    private void finishWithError(Exception error) {
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_RESULT_ERROR, error));
        finish();
    }
}
