// Stand-in for CameraX camera-core (the camera stack needs a real device HAL, not available here): ImageProxy.
package androidx.camera.core;

import java.nio.ByteBuffer;

/** One camera frame handed to an ImageAnalysis.Analyzer; the analyzer must close() it. */
public interface ImageProxy extends AutoCloseable {
    @Override
    void close();

    int getWidth();

    int getHeight();

    /** An android.graphics.ImageFormat value, e.g. ImageFormat.YUV_420_888. */
    int getFormat();

    PlaneProxy[] getPlanes();

    ImageInfo getImageInfo();

    /** One plane of the frame's pixel data. */
    interface PlaneProxy {
        ByteBuffer getBuffer();

        int getRowStride();

        int getPixelStride();
    }
}
