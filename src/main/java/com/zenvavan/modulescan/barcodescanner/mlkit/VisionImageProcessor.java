package com.zenvavan.modulescan.barcodescanner.mlkit;

import androidx.camera.core.ImageProxy;

import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.common.InputImage;

import java.nio.ByteBuffer;

/**
 * Reads the camera's frames for the scanner. A processor closes each frame it is given.
 */
public interface VisionImageProcessor {

    void processImageProxy(ImageProxy image, GraphicOverlay graphicOverlay) throws MlKitException;

    void stop();

    /**
     * The frame as an NV21 image for the recognisers, and closes the frame: its YUV_420_888 planes
     * are copied in NV21 order (all Y, then V and U interleaved), following each plane's row and
     * pixel strides.
     */
    static InputImage toInputImage(ImageProxy image) {
        int width = image.getWidth();
        int height = image.getHeight();
        ImageProxy.PlaneProxy[] planes = image.getPlanes();
        byte[] nv21 = new byte[width * height + 2 * ((width + 1) / 2) * ((height + 1) / 2)];
        int pos = 0;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                nv21[pos++] = planes[0].getBuffer().get(row * planes[0].getRowStride() + col * planes[0].getPixelStride());
            }
        }
        for (int row = 0; row < (height + 1) / 2; row++) {
            for (int col = 0; col < (width + 1) / 2; col++) {
                nv21[pos++] = planes[2].getBuffer().get(row * planes[2].getRowStride() + col * planes[2].getPixelStride());
                nv21[pos++] = planes[1].getBuffer().get(row * planes[1].getRowStride() + col * planes[1].getPixelStride());
            }
        }
        int rotation = image.getImageInfo().getRotationDegrees();
        image.close();
        return InputImage.fromByteBuffer(ByteBuffer.wrap(nv21), width, height, rotation, InputImage.IMAGE_FORMAT_NV21);
    }
}
