/*
 * Surface view that drives the preview: the surface callbacks call startPreview, which picks
 * settings by the facing of camera number CameraActivity.currentCameraId, attaches this view's
 * holder and starts the preview. The activity must put the opened camera in the field and keep
 * currentCameraId pointing at it, since facing and orientation are looked up by that id, not from
 * the camera object.
 */
package com.cyririx.customComponents;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cyririx.CameraActivity;
import com.cyririx.PhotoHandler;

import java.io.IOException;

/**
 * The camera preview surface. CameraActivity opens and releases the camera in the public field;
 * this view shows its preview in portrait and takes the pictures.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    public Camera camera;
    private final CameraActivity activity;

    public CameraPreview(Context context, CameraActivity activity) {
        super(context);
        this.activity = activity;
        getHolder().addCallback(this);
    }

    public void startPreview() {
        // Surface callbacks can arrive before a camera is set, so a null camera makes this return
        // without doing anything.
        if (camera == null) {
            return;
        }
        if (cameraInfo().facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            setFrontCameraParams();
        } else {
            setBackCameraParams();
        }
        camera.startPreview();
    }

    public void takePicture() {
        // The activity is passed as the PhotoHandler listener, so the saved photo's Uri goes back
        // to it.
        camera.takePicture(null, null, new PhotoHandler(getContext(), activity));
    }

    public void setBackCameraParams() {
        int orientation = cameraInfo().orientation;
        setCameraParams(orientation, orientation);
    }

    /**
     * The front camera's preview is mirrored, so its display turns the other way.
     */
    public void setFrontCameraParams() {
        int orientation = cameraInfo().orientation;
        // A front camera mounted at 270 gets display orientation (360 - 270) % 360 = 90, while the
        // EXIF rotation stays 270; the modulo keeps 0 as 0 instead of 360.
        setCameraParams((360 - orientation) % 360, orientation);
    }

    private Camera.CameraInfo cameraInfo() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(CameraActivity.currentCameraId, info);
        return info;
    }

    /**
     * The rotation goes into the JPEG's EXIF, which turns the saved photo upright.
     */
    private void setCameraParams(int displayOrientation, int rotation) {
        camera.setDisplayOrientation(displayOrientation);
        Camera.Parameters parameters = camera.getParameters();
        parameters.setRotation(rotation);
        camera.setParameters(parameters);
        try {
            camera.setPreviewDisplay(getHolder());
        } catch (IOException e) {
            Log.e("CameraPreview", "Error while setting the preview display", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera != null) {
            // Stopping first lets the preview start again with its settings and holder set afresh
            // after a size change.
            camera.stopPreview();
            startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
