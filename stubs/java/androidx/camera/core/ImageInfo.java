// Stand-in for CameraX camera-core (the camera stack needs a real device HAL, not available here): ImageInfo.
package androidx.camera.core;

/** Metadata of a frame. */
public interface ImageInfo {
    /** Clockwise rotation, in degrees (0, 90, 180 or 270), that makes the frame upright. */
    int getRotationDegrees();
}
