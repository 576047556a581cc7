package obsanor.vcamp.vkinny.Record;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;
import android.view.TextureView;

import obsanor.vcamp.vkinny.Utils.DLog;
import obsanor.vcamp.vkinny.Utils.widget.AutoFitTextureView;

import java.io.IOException;

/**
 * Streams one camera, the front one first, into the TextureView of the recording screen, where
 * the screen capture records it as the camera bubble. The camera opens once the view's surface is
 * available or on onResume, and is released on onPause. A device without a camera shows nothing.
 */
public class CameraPreview implements TextureView.SurfaceTextureListener {

    private Activity mActivity;
    private AutoFitTextureView mTextureView;
    private Camera mCamera;
    private int mFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * True while toggleCamera closes one camera and opens the other.
     */
    private boolean mIsUpdateCamera;

    public CameraPreview(Activity activity, AutoFitTextureView textureView) {
        mActivity = activity;
        mTextureView = textureView;
        mTextureView.setSurfaceTextureListener(this);
    }

    public void onResume() {
        if (mTextureView.isAvailable())
            openCamera();
    }

    public void onPause() {
        closeCamera();
    }

    public boolean isUpdatingCamera() {
        return mIsUpdateCamera;
    }

    /**
     * Switches between the front and back cameras. With one camera only, that one opens again.
     */
    public void toggleCamera() {
        mIsUpdateCamera = true;
        closeCamera();
        mFacing = mFacing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        if (mTextureView.isAvailable())
            openCamera();
        mIsUpdateCamera = false;
    }

    private void openCamera() {
        if (mCamera != null)
            return;

        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras() && cameraId < 0; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == mFacing)
                cameraId = i;
        }
        // Without a camera of that facing the first one is taken; without any, nothing opens.
        if (cameraId < 0 && Camera.getNumberOfCameras() > 0)
            cameraId = 0;
        if (cameraId < 0)
            return;

        try {
            Camera.getCameraInfo(cameraId, info);
            mCamera = Camera.open(cameraId);
            int orientation = getDisplayOrientation(info);
            mCamera.setDisplayOrientation(orientation);

            // The preview size is given in the sensor's orientation; a turned preview swaps it.
            Camera.Size size = mCamera.getParameters().getPreviewSize();
            if (orientation % 180 == 0)
                mTextureView.setAspectRatio(size.width, size.height);
            else
                mTextureView.setAspectRatio(size.height, size.width);

            mCamera.setPreviewTexture(mTextureView.getSurfaceTexture());
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            DLog.e("ddd", "openCamera " + e);
            closeCamera();
        }
    }

    private void closeCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Degrees to turn the preview so that it stands upright in the current display rotation. The
     * front camera's preview is mirrored, so its turn is counted the other way.
     */
    private int getDisplayOrientation(Camera.CameraInfo info) {
        int degrees = 0;
        switch (mActivity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            return (360 - (info.orientation + degrees) % 360) % 360;
        return (info.orientation - degrees + 360) % 360;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        openCamera();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        closeCamera();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
