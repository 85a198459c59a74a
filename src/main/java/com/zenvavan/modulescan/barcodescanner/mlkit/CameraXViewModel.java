/*
 * Exposes the CameraX process camera provider through LiveData. The value is set once, in the
 * constructor. Because an AndroidViewModel outlives configuration changes, observers get the same
 * value again after a rotation.
 */
package com.zenvavan.modulescan.barcodescanner.mlkit;

import android.app.Application;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/**
 * Hands the scanner the camera provider; kept across configuration changes.
 */
public class CameraXViewModel extends AndroidViewModel {

    private final MutableLiveData<ProcessCameraProvider> cameraProviderLiveData = new MutableLiveData<>();

    public CameraXViewModel(Application application) {
        super(application);
        // The value is set with setValue, so the ViewModel has to be constructed on the main
        // thread.
        cameraProviderLiveData.setValue(ProcessCameraProvider.getInstance(application));
    }

    public LiveData<ProcessCameraProvider> getProcessCameraProvider() {
        return cameraProviderLiveData;
    }
}
