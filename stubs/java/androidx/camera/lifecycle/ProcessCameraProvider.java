// Stand-in for CameraX camera-lifecycle (the camera stack needs a real device HAL, not available here): ProcessCameraProvider.
package androidx.camera.lifecycle;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfoUnavailableException;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.UseCase;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Binds use cases to a camera for as long as a LifecycleOwner lives. This stand-in has a back and a
 * front camera, keeps which use cases are bound and each camera's torch state. Both cameras look at
 * the scene: the image file named by the system property "camera.scene", read with the JDK's
 * ImageIO. While an owner is started, its bound ImageAnalysis gets a frame of the scene every
 * FRAME_MS on the main thread; with no scene there are no frames. Use cases bound to an owner are
 * forgotten when that owner is destroyed.
 */
public final class ProcessCameraProvider {
    public static final String SCENE_PROPERTY = "camera.scene";
    private static final long FRAME_MS = 100;
    private static ProcessCameraProvider instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable frameTick = this::deliverFrames;

    private final Map<Integer, CameraImpl> cameras = new HashMap<>();
    private final Map<UseCase, Binding> bound = new LinkedHashMap<>();
    private final Set<LifecycleOwner> observedOwners = new HashSet<>();

    private ProcessCameraProvider() {
        cameras.put(CameraSelector.LENS_FACING_BACK, new CameraImpl());
        cameras.put(CameraSelector.LENS_FACING_FRONT, new CameraImpl());
    }

    /** The process-wide provider. (The real method returns it through a ListenableFuture.) */
    public static synchronized ProcessCameraProvider getInstance(Context context) {
        if (instance == null) {
            instance = new ProcessCameraProvider();
        }
        return instance;
    }

    public synchronized Camera bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector,
                                               UseCase... useCases) {
        int lens = lensOf(cameraSelector);
        CameraImpl camera = cameras.get(lens);
        if (camera == null) {
            throw new IllegalArgumentException("No available camera can be found for lens facing " + lens);
        }
        Lifecycle lifecycle = lifecycleOwner.getLifecycle();
        if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
            return camera;
        }
        if (observedOwners.add(lifecycleOwner)) {
            lifecycle.addObserver((LifecycleEventObserver) (source, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    forgetOwner(source);
                }
            });
        }
        for (UseCase useCase : useCases) {
            if (useCase != null) {
                bound.put(useCase, new Binding(lifecycleOwner, lens));
            }
        }
        handler.removeCallbacks(frameTick);
        handler.postDelayed(frameTick, FRAME_MS);
        return camera;
    }

    /** One frame of the scene to each bound ImageAnalysis whose owner is started; runs while any use case is bound. */
    private synchronized void deliverFrames() {
        if (bound.isEmpty()) {
            return;
        }
        handler.postDelayed(frameTick, FRAME_MS);
        String scene = System.getProperty(SCENE_PROPERTY);
        BufferedImage image = null;
        try {
            image = scene == null ? null : ImageIO.read(new File(scene));
        } catch (IOException e) {
            // an unreadable scene shows nothing
        }
        if (image == null) {
            return;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        int[] argb = image.getRGB(0, 0, w, h, null, 0, w);
        for (Map.Entry<UseCase, Binding> e : bound.entrySet()) {
            if (e.getKey() instanceof ImageAnalysis
                    && e.getValue().owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                ((ImageAnalysis) e.getKey()).deliverFrame(w, h, argb);
            }
        }
    }

    public synchronized boolean hasCamera(CameraSelector cameraSelector) throws CameraInfoUnavailableException {
        return cameras.containsKey(lensOf(cameraSelector));
    }

    public synchronized boolean isBound(UseCase useCase) {
        return bound.containsKey(useCase);
    }

    public synchronized void unbind(UseCase... useCases) {
        for (UseCase useCase : useCases) {
            bound.remove(useCase);
        }
    }

    public synchronized void unbindAll() {
        bound.clear();
    }

    private synchronized void forgetOwner(LifecycleOwner owner) {
        observedOwners.remove(owner);
        for (Iterator<Binding> it = bound.values().iterator(); it.hasNext(); ) {
            if (it.next().owner == owner) {
                it.remove();
            }
        }
    }

    private static int lensOf(CameraSelector selector) {
        Integer lens = selector == null ? null : selector.getLensFacing();
        return lens == null ? CameraSelector.LENS_FACING_BACK : lens;
    }

    private static final class Binding {
        final LifecycleOwner owner;
        final int lens;

        Binding(LifecycleOwner owner, int lens) {
            this.owner = owner;
            this.lens = lens;
        }
    }

    private static final class CameraImpl implements Camera, CameraControl {
        private volatile boolean torchOn;

        @Override
        public CameraControl getCameraControl() {
            return this;
        }

        @Override
        public void enableTorch(boolean torch) {
            torchOn = torch;
        }
    }
}
