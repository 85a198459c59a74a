// Stand-in for ML Kit text recognition 16.x (its recognizer needs Google Play services / native models not available here): TextRecognizer.
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

/** Finds the text in an image. */
public interface TextRecognizer {
    Task<Text> process(InputImage image);

    void close();
}
