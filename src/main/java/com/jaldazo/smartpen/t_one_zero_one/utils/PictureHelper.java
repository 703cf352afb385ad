/*
 * Gets a picture from the camera or the gallery and hands it on as a Bitmap. takePhoto and
 * pickPhoto start another app's activity under their own request codes. The host activity passes
 * the returned intent to doPhoto, which reads it according to the request code and gives the
 * Bitmap to the GetPictureCallBack. Both listeners are static and shared, so the host sets them
 * before starting a request. When there is no permission, no suitable app or nothing decoded, the
 * DialogClickListener's cancel callback is called instead.
 */
package com.jaldazo.smartpen.t_one_zero_one.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.jaldazo.smartpen.t_one_zero_one.interfaces.DialogClickListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.GetPictureCallBack;

import java.io.InputStream;

/**
 * Takes a photo with the camera or picks one from the gallery. The result comes back to the host
 * activity's onActivityResult, which hands it to doPhoto; doPhoto decodes the picture and gives
 * the Bitmap to the registered GetPictureCallBack.
 */
public class PictureHelper {

    private static final String TAG = "PictureHelper";

    /**
     * doPhoto matches these two codes, so the host must pass the request code from
     * onActivityResult unchanged.
     */
    private static final int TAKE_PHOTO_REQUEST = 0x3B1;
    private static final int PICK_PHOTO_REQUEST = 0x3B2;
    /**
     * Used only for the permission request. Its answer arrives in the activity's
     * onRequestPermissionsResult, not in doPhoto.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 0x3B3;

    // 图片最长边不超过这个值，避免占用过多内存
    private static final int MAX_SIDE = 1280;

    /**
     * Static, so a listener set by one screen stays in place, and referenced, until another is
     * set.
     */
    private static GetPictureCallBack mGetPictureCallBack = null;
    private static DialogClickListener mDialogClickListener = null;

    public static void setGetPictureCallBack(GetPictureCallBack callBack) {
        mGetPictureCallBack = callBack;
    }

    public static void setDialogClickListener(DialogClickListener listener) {
        mDialogClickListener = listener;
    }

    /**
     * Opens the camera. The photo comes back as the camera's bitmap in the result extras.
     */
    public static void takePhoto(Activity activity) {
        if (activity == null) {
            return;
        }
        // The manifest declares CAMERA, so the capture intent needs it granted.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous. takePhoto reports a cancel right away and does not
            // retry, so the caller must call takePhoto again once the permission is granted.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
            onCancel();
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // Without an output uri, the capture intent returns only a small thumbnail bitmap
            // under the extras key "data".
            activity.startActivityForResult(intent, TAKE_PHOTO_REQUEST);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "takePhoto: no camera app");
            onCancel();
        }
    }

    /**
     * Opens the gallery to pick one image.
     */
    public static void pickPhoto(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        try {
            activity.startActivityForResult(intent, PICK_PHOTO_REQUEST);
        } catch (ActivityNotFoundException e) {
            // Fallback when no app handles ACTION_PICK: any openable image content, under the same
            // request code.
            Intent getContent = new Intent(Intent.ACTION_GET_CONTENT);
            getContent.setType("image/*");
            getContent.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                activity.startActivityForResult(getContent, PICK_PHOTO_REQUEST);
            } catch (ActivityNotFoundException e1) {
                Log.e(TAG, "pickPhoto: no gallery app");
                onCancel();
            }
        }
    }

    /**
     * Called from onActivityResult with RESULT_OK. Results of other requests are ignored.
     */
    public static void doPhoto(Activity activity, int requestCode, Intent data) {
        Bitmap bitmap = null;
        switch (requestCode) {
            case TAKE_PHOTO_REQUEST:
                if (data != null) {
                    Bundle extras = data.getExtras();
                    // The bitmap in the extras is used first; otherwise a returned uri is decoded
                    // the same way as a gallery pick.
                    if (extras != null && extras.get("data") instanceof Bitmap) {
                        bitmap = (Bitmap) extras.get("data");
                    } else if (data.getData() != null) {
                        bitmap = decodeUri(activity, data.getData());
                    }
                }
                break;
            case PICK_PHOTO_REQUEST:
                if (data != null && data.getData() != null) {
                    bitmap = decodeUri(activity, data.getData());
                }
                break;
            default:
                // Other request codes return without calling either listener.
                return;
        }
        // A null intent, missing data or a failed decode all end here as a cancel.
        if (bitmap == null) {
            Log.e(TAG, "doPhoto: no picture");
            onCancel();
            return;
        }
        if (mGetPictureCallBack != null) {
            mGetPictureCallBack.onPicturePathCallBack(bitmap);
        }
    }

    private static void onCancel() {
        if (mDialogClickListener != null) {
            mDialogClickListener.OnCancelCallBack(true);
        }
    }

    /**
     * Decodes the image behind the uri, scaled down so its longest side is at most MAX_SIDE.
     */
    private static Bitmap decodeUri(Activity activity, Uri uri) {
        if (activity == null || uri == null) {
            return null;
        }
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            in = activity.getContentResolver().openInputStream(uri);
            // The first pass reads only the size, not the pixels. It consumes the stream, so a
            // second stream is opened for the real decode.
            BitmapFactory.decodeStream(in, null, options);
            Utils.closeQuietly(in);
            int sampleSize = 1;
            int longest = Math.max(options.outWidth, options.outHeight);
            // Doubles the sample size until the longest side fits. For 4000x3000 the longest side
            // divides to 4000, then 2000, then 1000, so sampleSize is 4 and the result is about
            // 1000x750.
            while (longest / sampleSize > MAX_SIDE) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            in = activity.getContentResolver().openInputStream(uri);
            // decodeStream returns null for data it cannot decode, and doPhoto treats that as no
            // picture.
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            Log.e(TAG, "decodeUri: " + e.getMessage());
            return null;
        } finally {
            // Closes the stream that in refers to last.
            Utils.closeQuietly(in);
        }
    }
}
