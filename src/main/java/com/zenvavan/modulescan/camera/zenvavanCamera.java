/*
 * An activity that captures one photo per shutter press through the system camera app. takePicture
 * asks for the camera permission if it is missing, or else creates a uniquely named file under the
 * photos directory for the sheet named by SPREADSHEET_NAME and hands a FileProvider URI to the
 * capture intent. The path is kept in mCurrentPhotoPath, which is saved across recreation, because
 * onActivityResult needs it. On success that method compresses the photo, queues it for sync and
 * sets SAVEROW in the session; on cancel it deletes the empty file.
 */
package com.zenvavan.modulescan.camera;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.zenvavan.modulescan.R;
import com.zenvavan.modulescan.data.Session;
import com.zenvavan.modulescan.data.cData;
import com.zenvavan.modulescan.fileexport.ExportFileFunctions;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The photo screen: shows the picture name and failure code; its shutter takes a photo with the
 * system camera into the sheet's photo folder, named PICTURENAME plus a time stamp. Each photo is
 * compressed and queued for upload, and SAVEROW tells vc2_Detail to save the row on return.
 */
public class zenvavanCamera extends AppCompatActivity {
    private final String LOG_ID = "zenvavanCamera";
    /**
     * One constant serves as both the permission request code and the capture request code.
     */
    static final int REQUEST_TAKE_PHOTO = 99;
    String mCurrentPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zenvavan_camera);
        // Restores the pending path if the activity was recreated while the camera app was in
        // front. Without it, onActivityResult would see null and ignore the photo.
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString("PHOTOPATH");
        }
        ((TextView) findViewById(R.id.cameraPictureName)).setText(getIntent().getStringExtra("PICTURENAME"));
        ((TextView) findViewById(R.id.cameraFailureCode)).setText(getIntent().getStringExtra("FAILURECODE"));
        findViewById(R.id.btnCameraShutter).setOnClickListener(v -> takePicture());
        findViewById(R.id.btnCameraClose).setOnClickListener(v -> finish());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("PHOTOPATH", mCurrentPhotoPath);
    }

    private void takePicture() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            // Returns right after asking, so this press takes no photo.
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, REQUEST_TAKE_PHOTO);
            return;
        }
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing happens when no installed app can handle the capture intent.
        if (takePictureIntent.resolveActivity(getPackageManager()) == null) {
            return;
        }
        try {
            String timeStamp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
            File directory = new File(new ExportFileFunctions().bwPhotosDirectory(this) + "/" + getIntent().getStringExtra("SPREADSHEET_NAME"));
            directory.mkdirs();
            // createTempFile adds a random part after the prefix, so two photos taken within the
            // same second still get distinct names.
            File photoFile = File.createTempFile(getIntent().getStringExtra("PICTURENAME") + timeStamp, ".jpg", directory);
            mCurrentPhotoPath = photoFile.getAbsolutePath();
            // The authority has to match the app's declared FileProvider, and the flags let the
            // camera app write through the URI.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.zenvavan.modulescan.provider", photoFile));
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
        } catch (IOException ex) {
            Log.e(LOG_ID, "takePicture: " + ex.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_TAKE_PHOTO || mCurrentPhotoPath == null) {
            return;
        }
        if (resultCode == RESULT_OK) {
            // Compression runs before the path is queued, so the file that gets queued is already
            // the reduced one.
            new ImageResize(this).compressImage(mCurrentPhotoPath);
            cData oData = new cData(this).open();
            oData.addFileToSync(mCurrentPhotoPath);
            oData.close();
            new Session(this).setValue("SAVEROW", "SAVEROW");
        } else {
            // A cancelled capture leaves the empty file created before launch, and it is removed
            // here.
            new File(mCurrentPhotoPath).delete();
        }
    }
}
