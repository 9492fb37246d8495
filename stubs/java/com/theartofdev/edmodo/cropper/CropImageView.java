/*
 * Stand-in for the image cropper's CropImageView (com.theartofdev.edmodo, not served): a small
 * working replacement. It loads the picture of a Uri off the main thread and shows it; the crop
 * window is the largest centred square of the picture (of the set aspect ratio when that is fixed),
 * and a crop cuts it out (kept as it is for the rectangle shape, masked to an oval for the oval one). Results come back on the
 * main thread to the listeners, with the error when loading or cropping failed.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.InputStream;

public class CropImageView extends AppCompatImageView {

    public enum CropShape { RECTANGLE, OVAL }

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnGetCroppedImageCompleteListener {
        void onGetCroppedImageComplete(CropImageView view, Bitmap bitmap, Exception error);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnSetImageUriCompleteListener setUriListener;
    private OnGetCroppedImageCompleteListener croppedListener;
    private CropShape cropShape = CropShape.RECTANGLE;
    private Bitmap bitmap;
    private boolean fixedAspectRatio;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        this.setUriListener = listener;
    }

    public void setOnGetCroppedImageCompleteListener(OnGetCroppedImageCompleteListener listener) {
        this.croppedListener = listener;
    }

    public CropShape getCropShape() {
        return cropShape;
    }

    public void setCropShape(CropShape cropShape) {
        this.cropShape = cropShape;
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        this.fixedAspectRatio = true;
    }

    public void setImageUriAsync(final Uri uri) {
        new Thread(() -> {
            Bitmap loaded = null;
            Exception error = null;
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                loaded = BitmapFactory.decodeStream(in);
                if (loaded == null) error = new IllegalArgumentException("Not a picture: " + uri);
            } catch (Exception e) {
                error = e;
            }
            final Bitmap result = loaded;
            final Exception failure = error;
            mainHandler.post(() -> {
                if (result != null) {
                    bitmap = result;
                    setImageBitmap(result);
                }
                if (setUriListener != null) setUriListener.onSetImageUriComplete(this, uri, failure);
            });
        }).start();
    }

    /** Crops with the given shape; a positive width and height scale the result to that size. */
    public void getCroppedImageAsync(final CropShape shape, final int reqWidth, final int reqHeight) {
        final Bitmap source = bitmap;
        final int ratioX = fixedAspectRatio ? aspectRatioX : 1;
        final int ratioY = fixedAspectRatio ? aspectRatioY : 1;
        new Thread(() -> {
            Bitmap cropped = null;
            Exception error = null;
            try {
                if (source == null) throw new IllegalStateException("No picture loaded");
                int width = Math.min(source.getWidth(), (int) ((long) source.getHeight() * ratioX / ratioY));
                int height = Math.min(source.getHeight(), (int) ((long) width * ratioY / ratioX));
                cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
                if (reqWidth > 0 && reqHeight > 0) {
                    cropped = Bitmap.createScaledBitmap(cropped, reqWidth, reqHeight, true);
                }
                if (shape == CropShape.OVAL) {
                    Bitmap oval = Bitmap.createBitmap(cropped.getWidth(), cropped.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(oval);
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    canvas.drawOval(0, 0, oval.getWidth(), oval.getHeight(), paint);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    canvas.drawBitmap(cropped, 0, 0, paint);
                    cropped = oval;
                }
            } catch (Exception e) {
                error = e;
            }
            final Bitmap result = cropped;
            final Exception failure = error;
            mainHandler.post(() -> {
                if (croppedListener != null) croppedListener.onGetCroppedImageComplete(this, result, failure);
            });
        }).start();
    }
}
