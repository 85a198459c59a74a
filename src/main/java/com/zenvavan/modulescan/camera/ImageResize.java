package com.zenvavan.modulescan.camera;

import android.content.Context;

/**
 * Shrinks and recompresses a photo in place.
 */
public class ImageResize {

    private final Context context;

    public ImageResize(Context context) {
        this.context = context;
    }

    public void compressImage(String filePath) {
    }
}
