// Stand-in for CameraX camera-core (the camera stack needs a real device HAL, not available here): the frames
// an ImageAnalysis hands on. Not a class of the real API.
package androidx.camera.core;

import android.graphics.ImageFormat;

import java.nio.ByteBuffer;

/** One YUV_420_888 frame made from ARGB pixels: a full-size Y plane and quarter-size U and V planes. */
final class SceneFrame implements ImageProxy {
    private final int width;
    private final int height;
    private final PlaneProxy[] planes;
    private Runnable onClose;

    SceneFrame(int width, int height, int[] argb, Runnable onClose) {
        this.width = width;
        this.height = height;
        this.onClose = onClose;
        int cw = (width + 1) / 2;
        int ch = (height + 1) / 2;
        byte[] y = new byte[width * height];
        byte[] u = new byte[cw * ch];
        byte[] v = new byte[cw * ch];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int p = argb[row * width + col];
                int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
                // BT.601 studio range
                y[row * width + col] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if (row % 2 == 0 && col % 2 == 0) {
                    u[(row / 2) * cw + col / 2] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    v[(row / 2) * cw + col / 2] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
        planes = new PlaneProxy[] {plane(y, width), plane(u, cw), plane(v, cw)};
    }

    private static PlaneProxy plane(byte[] data, int rowStride) {
        ByteBuffer buffer = ByteBuffer.wrap(data).asReadOnlyBuffer();
        return new PlaneProxy() {
            @Override
            public ByteBuffer getBuffer() {
                return buffer;
            }

            @Override
            public int getRowStride() {
                return rowStride;
            }

            @Override
            public int getPixelStride() {
                return 1;
            }
        };
    }

    @Override
    public synchronized void close() {
        if (onClose != null) {
            onClose.run();
            onClose = null;
        }
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getFormat() {
        return ImageFormat.YUV_420_888;
    }

    @Override
    public PlaneProxy[] getPlanes() {
        return planes;
    }

    @Override
    public ImageInfo getImageInfo() {
        // the scene is upright as the file holds it
        return () -> 0;
    }
}
