// Stand-in for CameraX camera-core (the camera stack needs a real device HAL, not available here): Camera.
package androidx.camera.core;

/** A camera that use cases are bound to, as returned by ProcessCameraProvider.bindToLifecycle. */
public interface Camera {
    CameraControl getCameraControl();
}
