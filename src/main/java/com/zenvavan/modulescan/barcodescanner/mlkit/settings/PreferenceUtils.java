/*
 * Fixed camera settings for the scanner: the live viewport is always enabled, and no target
 * resolution is returned for any lens.
 */
package com.zenvavan.modulescan.barcodescanner.mlkit.settings;

import android.content.Context;
import android.util.Size;

/**
 * The scanner's camera settings.
 */
public class PreferenceUtils {

    public static boolean isCameraLiveViewportEnabled(Context context) {
        return true;
    }

    public static Size getCameraXTargetResolution(Context context, int lensFacing) {
        return null;
    }
}
