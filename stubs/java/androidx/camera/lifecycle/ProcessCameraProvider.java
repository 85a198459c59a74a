// Stand-in for CameraX camera-lifecycle (the camera stack needs a real device HAL, not available here): ProcessCameraProvider.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfoUnavailableException;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Binds use cases to a camera for as long as a LifecycleOwner lives. This stand-in has a back and a
 * front camera, keeps which use cases are bound and each camera's torch state, and delivers no
 * frames yet. Use cases bound to an owner are forgotten when that owner is destroyed.
 */
public final class ProcessCameraProvider {
    private static ProcessCameraProvider instance;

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
        return camera;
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
