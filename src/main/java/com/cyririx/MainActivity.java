/*
 * Routes two buttons by id. When CAMERA is missing, the Camera button asks for it with
 * CameraActivity.REQUEST_CAMERA_CODE, and the permission callback starts the camera screen once
 * that code comes back granted. Using CameraActivity's code keeps both screens on the same request
 * code.
 */
package com.cyririx;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The launcher screen: Camera opens the camera screen once the CAMERA permission is granted,
 * Gallery the gallery screen.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.cameraButton).setOnClickListener(this);
        findViewById(R.id.galleryButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the gallery button is checked by id; any other clicked view is handled as the
        // camera button.
        if (v.getId() == R.id.galleryButton) {
            startActivity(new Intent(this, GalleryActivity.class));
        } else if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, CameraActivity.class));
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA}, CameraActivity.REQUEST_CAMERA_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array or a denial starts nothing, leaving the user on this screen.
        if (requestCode == CameraActivity.REQUEST_CAMERA_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, CameraActivity.class));
        }
    }
}
