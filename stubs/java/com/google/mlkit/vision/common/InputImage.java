// Stand-in for ML Kit vision common (its detectors need Google Play services / native models not available here): InputImage.
package com.google.mlkit.vision.common;

import java.nio.ByteBuffer;

/** An image handed to a detector: here the NV21 bytes of a camera frame. */
public class InputImage {
    /** Same value as android.graphics.ImageFormat.NV21. */
    public static final int IMAGE_FORMAT_NV21 = 17;

    private final ByteBuffer byteBuffer;
    private final int width;
    private final int height;
    private final int rotationDegrees;

    private InputImage(ByteBuffer byteBuffer, int width, int height, int rotationDegrees) {
        this.byteBuffer = byteBuffer;
        this.width = width;
        this.height = height;
        this.rotationDegrees = rotationDegrees;
    }

    /** Only IMAGE_FORMAT_NV21 is taken: the Y plane (width x height bytes) followed by interleaved V and U. */
    public static InputImage fromByteBuffer(ByteBuffer byteBuffer, int width, int height, int rotationDegrees,
                                            int format) {
        if (format != IMAGE_FORMAT_NV21) {
            throw new IllegalArgumentException("Unsupported image format " + format);
        }
        return new InputImage(byteBuffer, width, height, rotationDegrees);
    }

    public ByteBuffer getByteBuffer() {
        return byteBuffer;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }
}
