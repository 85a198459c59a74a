/*
 * Rewrites a photo at the same path as a JPEG at quality 80 whose longer side is at most 1600
 * pixels, and carries the EXIF orientation tag over to the new file. Every exception is caught and
 * logged, so callers never receive an error.
 */
package com.zenvavan.modulescan.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.util.Log;

import java.io.FileOutputStream;

/**
 * Shrinks and recompresses a photo in place.
 */
public class ImageResize {

    private static final int MAX_SIDE = 1600;
    private static final int QUALITY = 80;

    private final Context context;

    public ImageResize(Context context) {
        this.context = context;
    }

    public void compressImage(String filePath) {
        try {
            // decode at the largest halving that still keeps MAX_SIDE, then scale down to it
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // Each doubling must still leave the longer side at or above MAX_SIDE. For a
            // 4000-pixel side, 4000/2=2000 passes, so the sample size becomes 2; 4000/4=1000
            // fails, so the bitmap is decoded at 2000.
            while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            Bitmap photo = BitmapFactory.decodeFile(filePath, options);
            if (photo == null) {
                return;
            }
            // The tag is read before the file is overwritten, because Bitmap.compress writes a
            // JPEG without the original EXIF data.
            String orientation = new ExifInterface(filePath).getAttribute(ExifInterface.TAG_ORIENTATION);
            // The scale is capped at 1, so small images are never enlarged. In the 2000-pixel
            // example it is 0.8, giving a 1600-pixel side.
            float scale = Math.min(1f, (float) MAX_SIDE / Math.max(photo.getWidth(), photo.getHeight()));
            Bitmap smaller = Bitmap.createScaledBitmap(photo, Math.round(photo.getWidth() * scale), Math.round(photo.getHeight() * scale), true);
            try (FileOutputStream out = new FileOutputStream(filePath)) {
                smaller.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            }
            if (orientation != null) {
                ExifInterface exif = new ExifInterface(filePath);
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
                exif.saveAttributes();
            }
        } catch (Exception ex) {
            Log.e("ImageResize", "compressImage: " + ex.toString());
        }
    }
}
