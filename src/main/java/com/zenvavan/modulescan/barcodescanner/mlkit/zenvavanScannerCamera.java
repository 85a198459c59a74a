/*
 * Runs a live camera scanner screen that returns one barcode or text value to whoever started it,
 * as an activity result. onCreate reads the scan type from the launch intent or from preferences,
 * wires the overlay buttons, and waits for CameraXViewModel to deliver the camera provider. Once
 * the provider exists and every manifest permission is granted, bindAllCameraUseCases unbinds
 * everything and rebinds the preview and an image-analysis use case that sends frames to the
 * chosen processor. barcodeDetected either returns the value after a configurable delay or, in tap
 * mode, holds it until the user taps. Settings such as torch, lens, delay, orientation lock and
 * scan method persist in default SharedPreferences under string keys.
 */
package com.zenvavan.modulescan.barcodescanner.mlkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraInfoUnavailableException;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.zenvavan.modulescan.R;
import com.zenvavan.modulescan.barcodescanner.mlkit.barcodescanner.BarcodeScannerProcessor;
import com.zenvavan.modulescan.barcodescanner.mlkit.settings.PreferenceUtils;
import com.zenvavan.modulescan.barcodescanner.mlkit.textdetector.TextRecognitionProcessor;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.barcode.Barcode;

import java.util.ArrayList;
import java.util.List;

/**
 * The spinner callback swaps selectedModel and rebuilds only the analysis use case. The permission
 * callback rebinds the cameras once everything requested is granted.
 */
public class zenvavanScannerCamera extends AppCompatActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback, AdapterView.OnItemSelectedListener {


    private static final String TAG = "zenvavanScannerCamera";
    /**
     * Set in onCreate from a boolean resource and read everywhere logging happens, including the
     * static isPermissionGranted, so it must be static.
     */
    public static boolean bDisplayLog;

    private static final String TEXT_RECOGNITION = "Text Recognition";
    /**
     * Serves both as a prompt string and as a model key; bindAnalysisUseCase handles it exactly
     * like TEXT_RECOGNITION.
     */
    private static final String TEXT_RECOGNITION_SPECIAL = "DEMONSTRATION";

    private static final String BARCODE_SCANNING = "Barcode Scanning";

    /**
     * These model keys are accepted by the switch in bindAnalysisUseCase but only log there; only
     * the text and barcode keys construct a processor.
     */
    private static final String FACE_DETECTION = "Face Detection";
    private static final String SELFIE_SEGMENTATION = "Selfie Segmentation";
    private static final String OBJECT_DETECTION = "Object Detection";
    private static final String OBJECT_DETECTION_CUSTOM = "Custom Object Detection (Bird)";
    private static final String CUSTOM_AUTOML_OBJECT_DETECTION =
            "Custom AutoML Object Detection (Flower)";
    private static final String IMAGE_LABELING_CUSTOM = "Custom Image Labeling (Bird)";
    private static final String CUSTOM_AUTOML_LABELING = "Custom AutoML Image Labeling (Flower)";
    private static final String IMAGE_LABELING = "Image Labeling";
    private static final String POSE_DETECTION = "Pose Detection";

    /**
     * Bundle key under which onSaveInstanceState stores selectedModel.
     */
    private static final String STATE_SELECTED_MODEL = "selected_model";

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult does not check it and
     * simply rechecks every permission.
     */
    private static final int PERMISSION_REQUESTS = 1;

    /**
     * Beep player created in onCreate, started by scanBeep and released in onDestroy.
     */
    MediaPlayer mp;

    private PreviewView previewView;
    private GraphicOverlay graphicOverlay;

    private ProcessCameraProvider cameraProvider;
    private Preview previewUseCase;
    private ImageAnalysis analysisUseCase;
    private VisionImageProcessor imageProcessor;

    private ImageButton btnLIGHT;
    private Button btnREAD;

    /**
     * Set to true every time a new analysis use case is built, so the first frame afterwards
     * pushes its size and mirroring to the overlay, then it is cleared.
     */
    private boolean needUpdateGraphicOverlayImageSourceInfo;

    /**
     * Chooses which processor bindAnalysisUseCase builds; onCreate overwrites it from the scan
     * type, and onItemSelected can change it later.
     */
    private String selectedModel = BARCODE_SCANNING;
    /**
     * Restored in onCreate from the camera3_pos preference and toggled by the switch-camera
     * button. It also picks the target resolution and whether overlay images are mirrored.
     */
    private int lensFacing = CameraSelector.LENS_FACING_BACK;
    private CameraSelector cameraSelector;
    private ImageButton btnModeNormal;
    private ImageButton btnModeTap;

    /**
     * 0 means normal mode, where a detection returns automatically after the delay. 1 means tap
     * mode, where a detection only shows btnREAD and waits for the user.
     */
    private int scanMethod;
    private TextView delayLabel;
    private SeekBar delaySlider;

    View scannerWhiteBox;
    View scanningTargetView;
    /**
     * Bounds of the scan target view in its parent's coordinates, recomputed on every global
     * layout pass.
     */
    private Rect scanningTarget;

    /**
     * Last barcode seen in tap mode, used by onTouchEvent for hit testing; normal-mode detections
     * reset it to null.
     */
    private Barcode CURRENT_BARCODE;


    /**
     * The orientation lock is stored as the string "1" (locked to portrait) or "0" (free
     * rotation). Each click flips the stored value first and then applies it; for example, stored
     * "1" becomes "0", and the orientation becomes unspecified.
     */
    private View.OnClickListener btnRotateLock_OnClick = new View.OnClickListener() {
        public void onClick(View v) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences (v.getContext());
            SharedPreferences.Editor editor = sharedPref.edit();
            // The default "1" matches onCreate, so a first run starts locked to portrait.
            int orientationLock = Integer.parseInt(sharedPref.getString("orientation_lock", "1"));

            if (orientationLock == 0) {
                orientationLock = 1;
                editor.putString("orientation_lock" , "1").apply();
            }
            else{
                orientationLock = 0;
                editor.putString("orientation_lock" , "0").apply();
            }

            // Failures while applying the orientation or swapping the icon are swallowed; the
            // preference is already saved, so onCreate applies it on the next start.
            try {

                if (orientationLock == 1) {
                    zenvavanScannerCamera.this.setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                else{
                    zenvavanScannerCamera.this.setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }

                setRotateButton(orientationLock);

            }
            catch (Exception ex){
            }
        }
    };

    private View.OnClickListener btnReadClose_OnClick = new View.OnClickListener() {
        public void onClick(View v) {
            // The button's text is the decoded value that barcodeDetected put there in tap mode,
            // so that text is what gets returned.
            tapRead(btnREAD.getText().toString());
        }
    };

    private View.OnClickListener btnScanClose_OnClick = new View.OnClickListener() {
        public void onClick(View v) {
            // Wrapped because imageProcessor is null if no processor was ever built; the screen
            // closes without setResult, so the caller receives a canceled result.
            try {imageProcessor.stop();}catch (Exception ex){}
            finish();
        }
    };

    private View.OnClickListener btnScanLight_OnClick = new View.OnClickListener() {
        public void onClick(View v) {
            try {

                Camera camera = null;

                // Binding the already-bound analysis use case again is how this listener gets a
                // Camera handle, whose CameraControl switches the torch.
                camera = cameraProvider.bindToLifecycle(zenvavanScannerCamera.this, cameraSelector, analysisUseCase);

                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences (v.getContext());
                SharedPreferences.Editor editor = sharedPref.edit();
                // The saved flag is the source of truth. The icon shows the action the next tap
                // performs, so scan_lightoff appears while the torch is on. bindAllCameraUseCases
                // reapplies the flag after every rebind, so the torch state survives lens switches
                // and resumes.
                if (sharedPref.getBoolean("scan_light", false)) {
                    editor.putBoolean("scan_light" , false).apply();
                    btnLIGHT.setImageResource(R.drawable.scan_lighton);
                    camera.getCameraControl().enableTorch(false);
                }
                else{
                    editor.putBoolean("scan_light" , true).apply();
                    btnLIGHT.setImageResource(R.drawable.scan_lightoff);
                    camera.getCameraControl().enableTorch(true);
                }
            }
            catch (Exception e){
                if (bDisplayLog)
                    Log.e(TAG, "---- btnScanLight_OnClick " + e.toString());
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    };

    private View.OnClickListener btnScanSwitchCamera_OnClick = new View.OnClickListener() {
        public void onClick(View v) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences (v.getContext());
            SharedPreferences.Editor editor = sharedPref.edit();

            if (bDisplayLog)
                Log.d(TAG, "Set facing");
            // The provider arrives asynchronously from the view model; taps before then do
            // nothing.
            if (cameraProvider == null) {
                return;
            }
            // Front becomes back, and any other value becomes front.
            int newLensFacing =
                    lensFacing == CameraSelector.LENS_FACING_FRONT
                            ? CameraSelector.LENS_FACING_BACK
                            : CameraSelector.LENS_FACING_FRONT;
            CameraSelector newCameraSelector =
                    new CameraSelector.Builder().requireLensFacing(newLensFacing).build();
            try {
                // A lens that is missing and a CameraInfoUnavailableException both end at the
                // toast below; only a lens that exists is saved and bound. A camera3_pos of true
                // means front, and onCreate reads it on the next start.
                if (cameraProvider.hasCamera(newCameraSelector)) {
                    if (bDisplayLog)
                        Log.d(TAG, "Set facing to " + newLensFacing);
                    if (newLensFacing == CameraSelector.LENS_FACING_FRONT)
                        editor.putBoolean("camera3_pos" , true).apply();
                    else
                        editor.putBoolean("camera3_pos" , false).apply();


                    lensFacing = newLensFacing;
                    cameraSelector = newCameraSelector;
                    // Rebinding everything makes the preview and the analysis both use the new
                    // selector and the resolution configured for that lens.
                    bindAllCameraUseCases();
                    return;
                }
            } catch (CameraInfoUnavailableException e) {
                // Falls through
            }
            // The lens is shown as its raw integer constant.
            Toast.makeText(
                            getApplicationContext(),
                            "This device does not have lens with facing: " + newLensFacing,
                            Toast.LENGTH_SHORT)
                    .show();
        }
    };

    /**
     * Flips the use_journeyscanner string between "0" and "1" and closes without a result, so the
     * caller gets a canceled result. onCreate hides this button.
     */
    private View.OnClickListener btnScanSwitchEngine_OnClick = new View.OnClickListener() {
        public void onClick(View v) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences (v.getContext());
            SharedPreferences.Editor editor = sharedPref.edit();

            // A stored value that is not numeric throws NumberFormatException here, and nothing
            // inside this listener catches it.
            int newEngine = Integer.parseInt(sharedPref.getString("use_journeyscanner", "0"));

            if (bDisplayLog)
                Log.d(TAG, "Set SCAN ENGINE");

            if (newEngine == 0)
                editor.putString("use_journeyscanner", "1").apply();
            else
                editor.putString("use_journeyscanner", "0").apply();

            try {imageProcessor.stop();}catch (Exception ex){}
            finish();
        }
    };

    /**
     * Both mode buttons share this listener, so tapping either one flips the mode. The current
     * value is read back from preferences rather than from the field.
     */
    private View.OnClickListener btnScanMethod_OnClick = new View.OnClickListener() {
        public void onClick(View v) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(zenvavanScannerCamera.this);
            SharedPreferences.Editor editor = sharedPref.edit();

            scanMethod = Integer.parseInt(sharedPref.getString("scan_method", "0"));

            if (scanMethod == 0)
                scanMethod = 1;
            else
                scanMethod = 0;

            editor.putString("scan_method" , Integer.toString(scanMethod)).apply();

            setScanMethod(scanMethod);
        }
    };

    /**
     * Changes visuals only. btnREAD is hidden in both modes and is shown later by barcodeDetected
     * in tap mode; values other than 0 and 1 leave all views as they are.
     */
    private void setScanMethod(int SCAN_METHOD){
        switch(SCAN_METHOD) {
            case 0:
                btnModeNormal.setImageResource(R.drawable.btn_scantype_normal_on);
                btnModeTap.setImageResource(R.drawable.btn_scantype_tap_off);
                delaySlider.setVisibility(View.VISIBLE);
                delayLabel.setVisibility(View.VISIBLE);
                btnREAD.setVisibility(View.GONE);
                break;
            case 1:
                btnModeNormal.setImageResource(R.drawable.btn_scantype_normal_off);
                btnModeTap.setImageResource(R.drawable.btn_scantype_tap_on);
                delaySlider.setVisibility(View.GONE);
                delayLabel.setVisibility(View.GONE);
                btnREAD.setVisibility(View.GONE);

                break;
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Everything in setup runs inside this try. Any exception, such as a malformed preference
        // number, is recorded to Crashlytics and closes the activity.
        try {
            bDisplayLog = getResources().getBoolean(R.bool.displaylog);

            if (bDisplayLog)
                Log.d(TAG, "onCreate");

            setContentView(R.layout.activity_zenvavan_scanner_camera);


            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

            String prompt = "";

            // The intent extra wins; the preference string is only a fallback, and it is parsed
            // even when the extra is present, so a non-numeric stored value fails here.
            int scan_type = getIntent().getIntExtra("scandetection_type", Integer.parseInt(sharedPref.getString("scandetection_type", "0")));

            // Scan types not listed below keep barcode scanning with an empty prompt.
            selectedModel = BARCODE_SCANNING;

            scannerWhiteBox = findViewById(R.id.viewWhiteBox);
            scanningTargetView =  findViewById(R.id.SCAN_TARGET_AREA);

            final ConstraintLayout layout = findViewById(R.id.fireTopLayout);


            // The listener stays registered, so every layout pass recomputes scanningTarget and
            // rebinds all use cases. Before the provider arrives, bindAllCameraUseCases does
            // nothing.
            layout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                                Log.d("Log","Height: "+layout.getHeight());
                                   // getLeft, getTop and the other edge getters are relative to
                                   // the view's parent, so the rect is in parent coordinates, not
                                   // screen coordinates.
                                   scanningTarget = new Rect(scanningTargetView.getLeft(),   scanningTargetView.getTop() ,
                                           scanningTargetView.getRight(),  scanningTargetView.getBottom());
                                Log.d("Log","FINISHED scanningTarget Height: "+layout.getHeight());
                                bindAllCameraUseCases();
                        }
                    });


            // Types 1 and 3 run text recognition with the white box shown; type 2 runs barcode
            // scanning. Types 66 and 7 show the target area instead of the white box.
            switch(scan_type) {
                case 0:
                        // Type 0 keeps barcode scanning, takes its prompt from the caller, and
                        // also hides the VIN button.
                        prompt = getIntent().getStringExtra("SCANNER_PROMPT");

                        ImageButton btnScanVIN = findViewById(R.id.btnScanVIN);
                        btnScanVIN.setVisibility(View.GONE);
                        scanningTargetView.setVisibility(View.GONE);
                        scannerWhiteBox.setVisibility(View.VISIBLE);
                        break;
                case 1:
                    prompt =  "VIN DETECTION";
                    selectedModel = TEXT_RECOGNITION;
                    scanningTargetView.setVisibility(View.GONE);
                    scannerWhiteBox.setVisibility(View.VISIBLE);

                    break;
                case 2:
                    prompt =  "BARCODE SCANNING";
                    selectedModel = BARCODE_SCANNING;
                    scanningTargetView.setVisibility(View.GONE);
                    scannerWhiteBox.setVisibility(View.VISIBLE);
                    break;

                case 3:
                    // The regex comes from preferences, with a resource default, and only appears
                    // in the prompt text here.
                    String strOCR = sharedPref.getString("ocr_regex", getResources().getString(R.string.regexocr_default));

                    prompt =  "REGEX OCR " + strOCR;
                    selectedModel = TEXT_RECOGNITION;
                    scanningTargetView.setVisibility(View.GONE);
                    scannerWhiteBox.setVisibility(View.VISIBLE);
                    break;
                // The special key builds the same TextRecognitionProcessor as plain text
                // recognition. The difference here lies in which guide view is visible.
                case 66:
                    prompt = TEXT_RECOGNITION_SPECIAL;
                    selectedModel = TEXT_RECOGNITION_SPECIAL;
                    scanningTargetView.setVisibility(View.VISIBLE);
                    scannerWhiteBox.setVisibility(View.GONE);
                    break;

                case 7:
                    prompt = "FIRST SOLAR MODULE SCAN SUB ID";
                    selectedModel = TEXT_RECOGNITION_SPECIAL;
                    scanningTargetView.setVisibility(View.VISIBLE);
                    scannerWhiteBox.setVisibility(View.GONE);
                    break;
                default:


            }

            TextView scannerPrompt = findViewById(R.id.scannerPrompt);
            scannerPrompt.setText(prompt);

            // camera3_pos is true when the front lens was chosen last.
            if (!sharedPref.getBoolean("camera3_pos", false))
                lensFacing = CameraSelector.LENS_FACING_BACK;
            else
                lensFacing = CameraSelector.LENS_FACING_FRONT;

            cameraSelector = new CameraSelector.Builder().requireLensFacing(lensFacing).build();

            // Only "1" forces portrait; "0" leaves whatever orientation the activity already has.
            int orientationLock = Integer.parseInt(sharedPref.getString("orientation_lock", "1"));

            if (orientationLock == 1)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // Picks the lock icon from the stored value.
            setRotateButton(orientationLock);

            previewView = findViewById(R.id.scannercameraPreview);
            if (previewView == null) {
                if (bDisplayLog)
                    Log.d(TAG, "previewView is null");
            }
            graphicOverlay = findViewById(R.id.scannercameraGraphic_overlay);
            if (graphicOverlay == null) {
                if (bDisplayLog)
                    Log.d(TAG, "graphicOverlay is null");
            }

            ViewModelProvider.AndroidViewModelFactory viewModelFactory = ViewModelProvider.AndroidViewModelFactory.getInstance(this.getApplication());
            // The view model exposes the provider as observable data. When it arrives, the
            // observer stores it and binds only if permissions are already granted; otherwise
            // onRequestPermissionsResult does the binding.
            CameraXViewModel xViewModel = new ViewModelProvider(this, viewModelFactory).get(CameraXViewModel.class);
            xViewModel
                    .getProcessCameraProvider()
                    .observe(
                            this,
                            provider -> {
                                cameraProvider = provider;
                                if (allPermissionsGranted()) {
                                    bindAllCameraUseCases();
                                }
                            });

            // Asks only for permissions that are still missing; the result arrives in
            // onRequestPermissionsResult.
            if (!allPermissionsGranted()) {
                getRuntimePermissions();
            }

            // MediaPlayer.create returns null if the sound cannot be prepared; scanBeep's catch
            // absorbs the resulting failure.
            mp = MediaPlayer.create(this, R.raw.beep_beep);

            findViewById(R.id.btnScanOverlaySwitchCamera).setOnClickListener(btnScanSwitchCamera_OnClick);

            //Close
            findViewById(R.id.btnScanOverlayClose).setOnClickListener(btnScanClose_OnClick);
            findViewById(R.id.btnScanEngineSwitch).setOnClickListener(btnScanSwitchEngine_OnClick);
            // The engine switch is wired up but hidden, so users cannot reach it from this screen.
            findViewById(R.id.btnScanEngineSwitch).setVisibility(View.GONE);
            findViewById(R.id.btnScanRotateLock).setOnClickListener(btnRotateLock_OnClick);

            //Flash
            btnLIGHT = findViewById(R.id.btnScanOverlayLight);
            btnLIGHT.setOnClickListener(btnScanLight_OnClick);

            //Scan Delay
            delayLabel = findViewById(R.id.delayLabel);

            delaySlider = findViewById(R.id.delaySlider);


            String delayTime = sharedPref.getString("scan_delay" , "1.5");

            // An empty stored delay is reset to "1.5" and saved, so later readers such as
            // barcodeDetected can parse it.
            if (delayTime.length() == 0){
                sharedPref.edit().putString("scan_delay" , "1.5").apply();
                delayTime = "1.5";
            }
            //Check for a valid Double
            if (!delayTime.matches("\\d+(?:\\.\\d+)?")) {
                sharedPref.edit().putString("scan_delay" , "1.5").apply();
                delayTime = "1.5";
            }
            // Slider progress p maps to a delay of (p + 3) / 10 seconds

            int slideValue = (int)((Double.parseDouble(delayTime) * 10) - 3);
            delaySlider.setProgress(slideValue);

            delayTime = "Delay: " + delayTime;
            delayLabel.setText(delayTime);

            // The listener is attached after the initial setProgress, so loading the screen does
            // not rewrite the stored delay.
            delaySlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Dividing by 10.0 keeps the fraction; integer division would turn progress 12
                    // into 1 instead of 1.5. Every change is saved at once, whether or not the
                    // user made it.
                    double dValue = ((progress + 3) / 10.0);
                    String sValue = "Delay: " + Double.toString(dValue);
                    delayLabel.setText(sValue);
                    sharedPref.edit().putString("scan_delay" , Double.toString(dValue)).apply();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            //Scan Method
            scanMethod = Integer.parseInt(sharedPref.getString("scan_method", "0"));

            btnModeNormal = findViewById(R.id.btnScanTypeNormal);
            btnModeTap = findViewById(R.id.btnScanTypeTap);

            btnModeTap.setOnClickListener(btnScanMethod_OnClick);
            btnModeNormal.setOnClickListener(btnScanMethod_OnClick);


            btnREAD = findViewById(R.id.btnREAD);

            //Tap to read
            btnREAD.setOnClickListener(btnReadClose_OnClick);

            // Needs delaySlider, delayLabel, btnREAD and both mode buttons assigned above, or it
            // throws and the catch closes the activity.
            setScanMethod(scanMethod);

        }
        catch (Exception ex){
            FirebaseCrashlytics.getInstance().recordException(ex);

            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Only the model key is saved; the lens, torch and delay live in preferences instead.
        bundle.putString(STATE_SELECTED_MODEL, selectedModel);
    }

    @Override
    public synchronized void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        selectedModel = parent.getItemAtPosition(pos).toString();
        if (bDisplayLog)
            Log.d(TAG, "Selected model: " + selectedModel);
        bindAnalysisUseCase();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Rebinding here rebuilds the processor that onPause stopped. Each bind path starts with
     * unbindAll, so repeated calls from here, from the layout listener and from the provider
     * observer do not stack.
     */
    public void onResume() {
        super.onResume();
        bindAllCameraUseCases();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops frame processing while the screen is hidden; the next onResume creates a fresh
        // processor through bindAnalysisUseCase.
        if (imageProcessor != null)
            imageProcessor.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the processor again and releases the beep player, so nothing plays after the
        // activity is gone.
        if (imageProcessor != null)
            imageProcessor.stop();
        if (mp != null)
            mp.release();
    }

    /**
     * Order matters: unbind everything, rebuild the preview, rebuild the analysis, then bind the
     * analysis once more to get the Camera handle. That handle reapplies the saved torch state and
     * the matching light icon.
     */
    private void bindAllCameraUseCases() {
        if (cameraProvider != null) {

            // Unbind all use cases before re-binding them.
            cameraProvider.unbindAll();
            bindPreviewUseCase();
            bindAnalysisUseCase();


            Camera camera = null;


            camera = cameraProvider.bindToLifecycle(this, cameraSelector, analysisUseCase);


            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

            if (sharedPref.getBoolean("scan_light", false)) {
                btnLIGHT.setImageResource(R.drawable.scan_lightoff);
                camera.getCameraControl().enableTorch(true);
            } else {
                btnLIGHT.setImageResource(R.drawable.scan_lighton);
                camera.getCameraControl().enableTorch(false);
            }

        }
    }

    private void bindPreviewUseCase() {
        // The preview is skipped entirely when the live-viewport preference is off; only analysis
        // then runs.
        if (!PreferenceUtils.isCameraLiveViewportEnabled(this)) {
            return;
        }
        if (cameraProvider == null) {
            return;
        }
        if (previewUseCase != null) {
            cameraProvider.unbind(previewUseCase);
        }

        Preview.Builder builder = new Preview.Builder();
        // The resolution comes from preferences for the current lens; null lets CameraX pick its
        // own.
        Size targetResolution = PreferenceUtils.getCameraXTargetResolution(this, lensFacing);
        if (targetResolution != null) {
            builder.setTargetResolution(targetResolution);
        }
        previewUseCase = builder.build();
        previewUseCase.setSurfaceProvider(previewView.getSurfaceProvider());

        cameraProvider.bindToLifecycle(/* lifecycleOwner= */ this, cameraSelector, previewUseCase);
    }

    private void bindAnalysisUseCase() {

        if (cameraProvider == null) {
            return;
        }
        // The old use case is unbound and the old processor stopped before a new one is built, so
        // no two analyzers feed frames at once.
        if (analysisUseCase != null) {
            cameraProvider.unbind(analysisUseCase);
        }
        if (imageProcessor != null) {
            imageProcessor.stop();
        }

        try {
            // Switching on the model string; an unknown key throws IllegalStateException. The
            // catch shows a toast and returns, leaving no analysis use case bound.
            switch (selectedModel) {
                case OBJECT_DETECTION:
                    if (bDisplayLog)
                        Log.i(TAG, "Using Object Detector Processor");
                    break;
                case OBJECT_DETECTION_CUSTOM:
                    if (bDisplayLog)
                        Log.i(TAG, "Using Custom Object Detector (Bird) Processor");
                    break;
                case CUSTOM_AUTOML_OBJECT_DETECTION:
                    if (bDisplayLog)
                        Log.i(TAG, "Using Custom AutoML Object Detector Processor");
                    break;

                case IMAGE_LABELING_CUSTOM:
                    if (bDisplayLog)
                        Log.i(TAG, "Using Custom Image Label (Bird) Detector Processor");
                    break;
                case CUSTOM_AUTOML_LABELING:
                    if (bDisplayLog)
                        Log.i(TAG, "Using Custom AutoML Image Label Detector Processor");
                    break;
                case IMAGE_LABELING:
                    if (bDisplayLog)
                        Log.i(TAG, "Using Image Label Detector Processor");
                    break;
                case TEXT_RECOGNITION:
                case TEXT_RECOGNITION_SPECIAL:
                    if (bDisplayLog)
                        Log.i(TAG, "Using on-device Text recognition Processor");

                    imageProcessor = new TextRecognitionProcessor(this);

                    break;
                case BARCODE_SCANNING:
                    if (bDisplayLog)
                        Log.i(TAG, "Using Barcode Detector Processor");

                    imageProcessor = new BarcodeScannerProcessor(this);
                        break;
                case FACE_DETECTION:
                    if (bDisplayLog)
                        Log.i(TAG, "Using Face Detector Processor");
                    break;
                case SELFIE_SEGMENTATION:
                    break;
                case POSE_DETECTION:
                    break;
                default:
                    throw new IllegalStateException("Invalid model name");
            }
        } catch (Exception e) {
            if (bDisplayLog)
                Log.e(TAG, "Can not create image processor: " + selectedModel, e);
            Toast.makeText(
                            getApplicationContext(),
                            "Can not create image processor: " + e.getLocalizedMessage(),
                            Toast.LENGTH_LONG)
                    .show();
            return;
        }

        // Analysis uses the same per-lens resolution preference as the preview.
        ImageAnalysis.Builder builder = new ImageAnalysis.Builder();
        Size targetResolution = PreferenceUtils.getCameraXTargetResolution(this, lensFacing);
        if (targetResolution != null) {
            builder.setTargetResolution(targetResolution);
        }
        analysisUseCase = builder.build();

        needUpdateGraphicOverlayImageSourceInfo = true;
        // The analyzer runs on the main thread, the same thread where imageProcessor and the flag
        // are replaced, so frames never see a half-swapped processor.
        analysisUseCase.setAnalyzer(
                ContextCompat.getMainExecutor(this),
                imageProxy -> {
                    if (needUpdateGraphicOverlayImageSourceInfo) {
                        boolean isImageFlipped = lensFacing == CameraSelector.LENS_FACING_FRONT;
                        int rotationDegrees = imageProxy.getImageInfo().getRotationDegrees();
                        // At 90 or 270 degrees the buffer is sideways, so width and height are
                        // swapped for the overlay; a 640x480 frame rotated 90 degrees is described
                        // as 480x640. The front lens marks the image as mirrored.
                        if (rotationDegrees == 0 || rotationDegrees == 180) {
                            graphicOverlay.setImageSourceInfo(imageProxy.getWidth(), imageProxy.getHeight(), isImageFlipped);
                        } else {
                            graphicOverlay.setImageSourceInfo(imageProxy.getHeight(), imageProxy.getWidth(), isImageFlipped);
                        }
                        needUpdateGraphicOverlayImageSourceInfo = false;
                    }
                    try {
                        // ML Kit failures only show a toast; the analyzer stays installed, and the
                        // next frame is tried.
                        imageProcessor.processImageProxy(imageProxy, graphicOverlay);
                    } catch (MlKitException e) {
                        if (bDisplayLog)
                            Log.e(TAG, "Failed to process image. Error: " + e.getLocalizedMessage());
                        Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

        cameraProvider.bindToLifecycle(/* lifecycleOwner= */ this, cameraSelector, analysisUseCase);

    }

    /**
     * Every permission the manifest requests counts as required. A failed lookup or an empty list
     * yields an empty array, which makes allPermissionsGranted return true.
     */
    private String[] getRequiredPermissions() {
        try {
            PackageInfo info =
                    this.getPackageManager()
                            .getPackageInfo(this.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] ps = info.requestedPermissions;
            if (ps != null && ps.length > 0) {
                return ps;
            } else {
                return new String[0];
            }
        } catch (Exception e) {
            return new String[0];
        }
    }


    /**
     * Returns false at the first permission that is not granted.
     */
    private boolean allPermissionsGranted() {
        for (String permission : getRequiredPermissions()) {
            if (!isPermissionGranted(this, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the list of permissions still missing and requests them together; nothing is
     * requested when that list is empty.
     */
    private void getRuntimePermissions() {
        List<String> allNeededPermissions = new ArrayList<>();
        for (String permission : getRequiredPermissions()) {
            if (!isPermissionGranted(this, permission)) {
                allNeededPermissions.add(permission);
            }
        }

        if (!allNeededPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(
                    this, allNeededPermissions.toArray(new String[0]), PERMISSION_REQUESTS);
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        if (bDisplayLog)
            Log.i(TAG, "Permission granted!");
        // The request code and grant results are ignored; if anything is still denied, no use case
        // is bound.
        if (allPermissionsGranted()) {
            bindAllCameraUseCases();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Static so it needs only a context, and it logs each check when logging is on.
     */
    private static boolean isPermissionGranted(Context context, String permission) {
        if (ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED) {
            if (bDisplayLog)
                Log.i(TAG, "Permission granted: " + permission);
            return true;
        }
        if (bDisplayLog)
            Log.i(TAG, "Permission NOT granted: " + permission);
        return false;
    }

    /**
     * Tap mode only shows the value on btnREAD and remembers the barcode for touch hits. Normal
     * mode beeps, stops the processor, maps the format and returns after the delay; for example, a
     * stored "1.5" waits 1500 ms.
     */
    public void barcodeDetected(final String sBarcode, Barcode barcode) {


        if (scanMethod == 1){
            btnREAD.setVisibility(View.VISIBLE);
            btnREAD.setText(sBarcode);
            CURRENT_BARCODE = barcode;
            return;
        }
        else{
            CURRENT_BARCODE = null;
        }

        scanBeep();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences (this);

        // The delay is parsed again here, so a value in preferences that onCreate did not validate
        // would throw at this point.
        long scanDelay = (long)(Double.parseDouble(sharedPref.getString("scan_delay" , "1.5")) * 1000);

        imageProcessor.stop();

        String sFormat = "NA";

        int format = barcode.getFormat();
        // Maps ML Kit format constants to the strings sent back in barcode_type; any other format
        // becomes "NA".
        switch(format) {

            case Barcode.FORMAT_CODE_39:
                sFormat = "CODE_39";
                break;
            case Barcode.FORMAT_CODE_93:
                sFormat = "CODE_93";
                break;
            case Barcode.FORMAT_CODE_128:
                sFormat = "CODE_128";
                break;
            case Barcode.FORMAT_DATA_MATRIX:
                sFormat = "CODE_DATAMATRIX";
                break;
            case Barcode.FORMAT_EAN_8:
                sFormat = "CODE_EAN8";
                break;
            case Barcode.FORMAT_EAN_13:
                sFormat = "CODE_EAN13";
                break;
            case Barcode.FORMAT_ITF:
                sFormat = "CODE_ITF";
                break;
            case Barcode.FORMAT_QR_CODE:
                sFormat = "CODE_QR";
                break;
            case Barcode.FORMAT_UPC_A:
                sFormat = "CODE_UPCA";
                break;
            case Barcode.FORMAT_UPC_E:
                sFormat = "CODE_UPCE";
                break;
            case Barcode.FORMAT_PDF417:
                sFormat = "CODE_PDF417";
                break;
            case Barcode.FORMAT_AZTEC:
                sFormat = "CODE_AZTEC";
                break;

            case Barcode.FORMAT_CODABAR:
                sFormat = "CODE_CODABAR";
                break;
                default:
                    sFormat = "NA";
        }

        final String finalsFormat = sFormat;
        // The Runnable posts on this thread's looper. After the delay, the value and its format go
        // back as RESULT_OK, and the activity finishes.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("result",sBarcode);
                returnIntent.putExtra("barcode_type", finalsFormat);
                setResult(Activity.RESULT_OK,returnIntent);
                finish();
            }
        }, scanDelay);


    }

    /**
     * Plays the beep when scanner_beep is "1", which is also the default. Any exception, such as a
     * null player, is ignored so that scanning continues.
     */
    private void scanBeep()
    {
        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences( this );

            if (sharedPref.getString("scanner_beep", "1").equals("1"))
                mp.start();


        }
        catch (Exception ex)
        {
        }

    }


    /**
     * Activity.onTouchEvent only receives touches that no view consumed. Raw screen coordinates
     * are halved before being tested against the barcode's bounding box; a touch at (800, 1200) is
     * tested as (400, 600). Only ACTION_DOWN counts, and only while a tap-mode barcode is held.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();

        int x = ((int)event.getRawX())/2;
        int y = ((int)event.getRawY())/2;

        if (action == MotionEvent.ACTION_DOWN) {

            if (CURRENT_BARCODE != null) {
                Rect rRect = CURRENT_BARCODE.getBoundingBox();

                if (rRect.contains(x, y)) {

                    if (bDisplayLog)
                        Log.i("onTouch", "IN THE BARCODE!!!!" + CURRENT_BARCODE.getRawValue());

                    tapRead(CURRENT_BARCODE.getRawValue());
                }
                else {
                    if (bDisplayLog)
                        Log.i("onTouch", "Not in barcode X " + x + " [" + rRect.left + " --- " + rRect.right);
                }

            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 0 shows the unlocked icon and 1 the locked one; any other value leaves the icon unchanged.
     */
    private void setRotateButton(int oLock)
    {
        switch(oLock) {
            case 0:
                ((ImageButton) findViewById(R.id.btnScanRotateLock)).setImageResource(R.drawable.scan_lockoff);
                break;
            case 1:
                ((ImageButton) findViewById(R.id.btnScanRotateLock)).setImageResource(R.drawable.scan_lockon);
                break;
            default:
        }
    }

    /**
     * Used by both the READ button and a touch inside the barcode. Disabling btnREAD blocks
     * repeated taps during the delay, and the result is marked "TAPPED" instead of a format name.
     */
    private void tapRead(final String BARCODE_READ){

        btnREAD.setEnabled(false);


        scanBeep();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences (this);

        // Uses the same delay parsing as barcodeDetected, so the stored delay applies to taps as
        // well.
        long scanDelay = (long)(Double.parseDouble(sharedPref.getString("scan_delay" , "1.5")) * 1000);

        imageProcessor.stop();

        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("result",BARCODE_READ);
                returnIntent.putExtra("barcode_type", "TAPPED");
                setResult(Activity.RESULT_OK,returnIntent);
                finish();
            }
        }, scanDelay);

    }




}
