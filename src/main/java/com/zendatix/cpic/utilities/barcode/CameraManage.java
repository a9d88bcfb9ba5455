/*
 * Runs a QR scanner over the camera preview. Frames are requested one at a time and each is
 * decoded on a single worker thread. The result comes back to the main thread, which either
 * reports the first decoded text and sets mScanned, or asks for the next frame. mScanned is shared
 * across those threads and stops both further requests and further reports. The camera follows the
 * surface through the SurfaceHolder callbacks, and openCamera does nothing while a camera is open.
 */
package com.zendatix.cpic.utilities.barcode;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zendatix.cpic.utilities.Logger;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the back camera's preview on a SurfaceView and decodes QR codes (zxing) from the preview
 * frames on a worker thread. The first code found is handed to the listener on the UI thread and
 * scanning stops. Without the CAMERA permission it does nothing: the activity asks for it and
 * creates a new CameraManage once it is granted.
 * The camera is opened when the surface exists and released when it is destroyed.
 */
public class CameraManage implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "CameraManage";

    public interface OnScanSuccessListener {
        void onScanSuccess(String barcodeStr);
    }

    private final SurfaceHolder mHolder;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mDecoder = Executors.newSingleThreadExecutor();
    private final QRCodeReader mReader = new QRCodeReader();
    private final Map<DecodeHintType, Object> mHints = new EnumMap<>(DecodeHintType.class);
    private Camera mCamera;
    private OnScanSuccessListener mScanSuccessListener;
    /**
     * Volatile because it is read when a frame arrives and set inside a main-thread post; it is
     * only ever set true, so one instance scans once.
     */
    private volatile boolean mScanned;

    public CameraManage(SurfaceView surfaceView, Context context) {
        mHolder = surfaceView.getHolder();
        mHints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        mHints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        // Without the permission no callback is added, so the surface callbacks never reach
        // openCamera for this instance.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mHolder.addCallback(this);
        // A surface that already exists sends no surfaceCreated to a callback added now, so the
        // camera is opened here instead.
        if (mHolder.getSurface() != null && mHolder.getSurface().isValid()) {
            openCamera();
        }
    }

    public void setScanSuccessListener(OnScanSuccessListener listener) {
        mScanSuccessListener = listener;
    }

    private void openCamera() {
        if (mCamera != null) return;
        try {
            mCamera = Camera.open();
            if (mCamera == null) return;
            // Rotates the shown preview by 90 degrees; the frames passed to onPreviewFrame keep
            // the sensor's orientation.
            mCamera.setDisplayOrientation(90);
            Camera.Parameters parameters = mCamera.getParameters();
            if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes()
                    .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(parameters);
            }
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
            // A one-shot callback delivers a single frame, so at most one frame waits for the
            // decoder; the next is requested only once that frame's result reaches the main
            // thread.
            if (!mScanned) mCamera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            Logger.LogMessage(TAG, "camera not available: " + e);
            // Releases whatever was opened before the failure and leaves mCamera null, so a later
            // surfaceCreated can try again.
            releaseCamera();
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        if (mScanned || data == null || mCamera == null) return;
        // The size is read before the frame goes to the worker, so the worker never touches the
        // Camera object.
        final Camera.Size size = camera.getParameters().getPreviewSize();
        mDecoder.execute(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, size.width, size.height);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null result while the camera is still open asks for another frame;
                        // after a success, or once the surface is gone, nothing is requested and
                        // the loop ends.
                        if (text != null && !mScanned) {
                            mScanned = true;
                            if (mScanSuccessListener != null) mScanSuccessListener.onScanSuccess(text);
                        } else if (mCamera != null && !mScanned) {
                            mCamera.setOneShotPreviewCallback(CameraManage.this);
                        }
                    }
                });
            }
        });
    }

    /**
     * Decodes a QR code from an NV21 frame; null when none is found.
     */
    String decode(byte[] data, int width, int height) {
        try {
            // Reads only the first width*height bytes, the luminance plane of an NV21 frame, over
            // the whole frame and without mirroring.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)), mHints);
            return result.getText();
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on success and on failure alike, so each frame starts from a fresh reader
            // state.
            mReader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }
}
