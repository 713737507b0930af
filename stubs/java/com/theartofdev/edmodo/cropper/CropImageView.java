// Stand-in for Android-Image-Cropper 2.x (com.theartofdev.edmodo.cropper.CropImageView): an
// ImageView that can load a uri off the main thread. Inside CropImageActivity it also draws the
// crop window (a centered rectangle of the chosen aspect ratio) and its guidelines; the window is
// fixed, not draggable. In the app's own layouts it behaves as a plain ImageView.
package com.theartofdev.edmodo.cropper;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class CropImageView extends ImageView {

    /** When the crop window's rule-of-thirds lines are drawn. */
    public enum Guidelines {
        OFF,
        ON_TOUCH,
        ON
    }

    private static final String TAG = "CropImageView";

    /** Longest side, in pixels, an image is decoded to. */
    static final int MAX_DECODE_SIZE = 2048;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int loadGeneration;

    private boolean showCropOverlay;
    private Guidelines guidelines = Guidelines.ON_TOUCH;
    private boolean fixAspectRatio;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidelinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final RectF imageRect = new RectF();
    private final RectF cropRect = new RectF();

    public CropImageView(Context context) {
        super(context);
        init();
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.argb(170, 255, 255, 255));
        borderPaint.setStrokeWidth(3 * density);
        guidelinePaint.setStyle(Paint.Style.STROKE);
        guidelinePaint.setColor(Color.argb(170, 255, 255, 255));
        guidelinePaint.setStrokeWidth(density);
        shadePaint.setStyle(Paint.Style.FILL);
        shadePaint.setColor(Color.argb(119, 0, 0, 0));
    }

    /**
     * Decodes the image behind uri on a background thread (scaled down to the screen size and
     * turned upright from its EXIF orientation) and shows it. A later call supersedes an earlier
     * load still running; a null uri clears the view. A failed load is logged and leaves the view
     * as it was.
     */
    public void setImageUriAsync(final Uri uri) {
        final int generation = ++loadGeneration;
        if (uri == null) {
            setImageDrawable(null);
            return;
        }
        final Context appContext = getContext().getApplicationContext();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        final int maxSize = Math.min(MAX_DECODE_SIZE, Math.max(metrics.widthPixels, metrics.heightPixels));
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap decoded = null;
                try {
                    decoded = decodeBitmap(appContext, uri, maxSize);
                } catch (Exception e) {
                    Log.w(TAG, "Could not load " + uri, e);
                } catch (OutOfMemoryError e) {
                    Log.w(TAG, "Out of memory loading " + uri, e);
                }
                final Bitmap bitmap = decoded;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && generation == loadGeneration) {
                            setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }, "CropImageView-load").start();
    }

    /** Turns on the crop window drawn over the image (used by CropImageActivity). */
    void setCropOverlay(Guidelines guidelines, boolean fixAspectRatio, int aspectRatioX, int aspectRatioY) {
        this.showCropOverlay = true;
        this.guidelines = guidelines != null ? guidelines : Guidelines.ON_TOUCH;
        this.fixAspectRatio = fixAspectRatio;
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (showCropOverlay && guidelines == Guidelines.ON_TOUCH) {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable drawable = getDrawable();
        if (!showCropOverlay || drawable == null
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }

        imageRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getImageMatrix().mapRect(imageRect);
        imageRect.offset(getPaddingLeft(), getPaddingTop());
        cropWindow(imageRect, fixAspectRatio, aspectRatioX, aspectRatioY, cropRect);

        // Shade the parts of the image left outside the crop window.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, shadePaint);
        canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, shadePaint);
        canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, shadePaint);
        canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, shadePaint);

        if (guidelines == Guidelines.ON || (guidelines == Guidelines.ON_TOUCH && isPressed())) {
            float thirdW = cropRect.width() / 3f;
            float thirdH = cropRect.height() / 3f;
            for (int i = 1; i <= 2; i++) {
                canvas.drawLine(cropRect.left + thirdW * i, cropRect.top, cropRect.left + thirdW * i, cropRect.bottom, guidelinePaint);
                canvas.drawLine(cropRect.left, cropRect.top + thirdH * i, cropRect.right, cropRect.top + thirdH * i, guidelinePaint);
            }
        }
        canvas.drawRect(cropRect, borderPaint);
    }

    /**
     * The crop window inside bounds: all of it when the ratio is free, else the largest centered
     * rectangle of aspectRatioX:aspectRatioY.
     */
    static void cropWindow(RectF bounds, boolean fixAspectRatio, int aspectRatioX, int aspectRatioY, RectF out) {
        out.set(bounds);
        if (!fixAspectRatio || aspectRatioX <= 0 || aspectRatioY <= 0 || bounds.width() <= 0 || bounds.height() <= 0) {
            return;
        }
        float ratio = aspectRatioX / (float) aspectRatioY;
        float width = bounds.width();
        float height = bounds.height();
        if (width / height > ratio) {
            width = height * ratio;
        } else {
            height = width / ratio;
        }
        float left = bounds.left + (bounds.width() - width) / 2f;
        float top = bounds.top + (bounds.height() - height) / 2f;
        out.set(left, top, left + width, top + height);
    }

    /** cropWindow in whole pixels of a width x height bitmap. */
    static Rect cropWindow(int width, int height, boolean fixAspectRatio, int aspectRatioX, int aspectRatioY) {
        RectF out = new RectF();
        cropWindow(new RectF(0, 0, width, height), fixAspectRatio, aspectRatioX, aspectRatioY, out);
        Rect rect = new Rect(Math.round(out.left), Math.round(out.top), Math.round(out.right), Math.round(out.bottom));
        rect.intersect(0, 0, width, height);
        if (rect.width() <= 0 || rect.height() <= 0) {
            rect.set(0, 0, width, height);
        }
        return rect;
    }

    /**
     * Decodes uri with its longest side brought under maxSize by a power-of-two sample, turned
     * upright according to its EXIF orientation where the platform can read it (Android 7+).
     */
    static Bitmap decodeBitmap(Context context, Uri uri, int maxSize) throws IOException {
        ContentResolver resolver = context.getContentResolver();

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = open(resolver, uri);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            closeQuietly(in);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Not a readable image: " + uri);
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / options.inSampleSize > maxSize || bounds.outHeight / options.inSampleSize > maxSize) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap;
        in = open(resolver, uri);
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            closeQuietly(in);
        }
        if (bitmap == null) {
            throw new IOException("Failed to decode image: " + uri);
        }

        int degrees = readRotation(resolver, uri);
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            bitmap = rotated;
        }
        return bitmap;
    }

    private static InputStream open(ContentResolver resolver, Uri uri) throws FileNotFoundException {
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException("No content for " + uri);
        }
        return in;
    }

    private static int readRotation(ContentResolver resolver, Uri uri) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return 0;
        }
        InputStream in = null;
        try {
            in = open(resolver, uri);
            android.media.ExifInterface exif = new android.media.ExifInterface(in);
            int orientation = exif.getAttributeInt(android.media.ExifInterface.TAG_ORIENTATION,
                    android.media.ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case android.media.ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case android.media.ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case android.media.ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        } finally {
            closeQuietly(in);
        }
    }

    static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
