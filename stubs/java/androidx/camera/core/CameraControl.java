// Stand-in for CameraX camera-core (the camera stack needs a real device HAL, not available here): CameraControl.
package androidx.camera.core;

/**
 * Controls of a bound camera. The real enableTorch returns a ListenableFuture; that type is not on
 * this build's class path and the app ignores the result, so this one returns nothing.
 */
public interface CameraControl {
    void enableTorch(boolean torch);
}
