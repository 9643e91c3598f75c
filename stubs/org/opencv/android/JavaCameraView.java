// Stand-in for OpenCV's Android camera bridge (org.opencv.android): a camera view that runs
// android.hardware.Camera and turns its NV21 preview frames into gray and RGBA Mats.
package org.opencv.android;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;

import java.io.IOException;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class JavaCameraView extends CameraBridgeViewBase implements Camera.PreviewCallback {

	protected Camera mCamera;
	// The frame Mats, allocated for the preview size when the camera connects and refilled by
	// each preview frame.
	private Mat mYuvFrame;
	private Mat mRgbaFrame;

	public JavaCameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean connectCamera(int width, int height) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int id = 0; id < Camera.getNumberOfCameras() && mCamera == null; id++) {
			Camera.getCameraInfo(id, info);
			// Here any other camera_id is compared with the camera's facing, whereas OpenCV's
			// class reads it as a camera index or as its own back and front constants.
			if (mCameraIndex == CAMERA_ID_ANY || info.facing == mCameraIndex) mCamera = Camera.open(id);
		}
		if (mCamera == null) return false;

		// The largest preview size that fits; with none, the camera keeps its size.
		Camera.Parameters params = mCamera.getParameters();
		Camera.Size best = null;
		for (Camera.Size size : params.getSupportedPreviewSizes()) {
			if (size.width <= width && size.height <= height
					&& (best == null || size.width * size.height > best.width * best.height)) best = size;
		}
		if (best != null) params.setPreviewSize(best.width, best.height);
		params.setPreviewFormat(ImageFormat.NV21);
		mCamera.setParameters(params);
		Camera.Size previewSize = mCamera.getParameters().getPreviewSize();
		mFrameWidth = previewSize.width;
		mFrameHeight = previewSize.height;

		try {
			mCamera.setPreviewTexture(new SurfaceTexture(0));
		} catch (IOException e) {
			disconnectCamera();
			return false;
		}
		mYuvFrame = new Mat(mFrameHeight + mFrameHeight / 2, mFrameWidth, CvType.CV_8UC1);
		mRgbaFrame = new Mat();
		mCamera.setPreviewCallback(this);
		mCamera.startPreview();
		return true;
	}

	@Override
	protected void disconnectCamera() {
		if (mCamera == null) return;
		mCamera.stopPreview();
		mCamera.setPreviewCallback(null);
		mCamera.release();
		mCamera = null;
		if (mYuvFrame != null) mYuvFrame.release();
		if (mRgbaFrame != null) mRgbaFrame.release();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		mYuvFrame.put(0, 0, data);
		final Mat gray = mYuvFrame.submat(0, mFrameHeight, 0, mFrameWidth);
		Imgproc.cvtColor(mYuvFrame, mRgbaFrame, Imgproc.COLOR_YUV2RGBA_NV21, 4);
		// The frame is drawn at once on the preview callback's thread, whereas OpenCV's class
		// hands frames to a worker thread.
		deliverAndDrawFrame(new CvCameraViewFrame() {
			public Mat rgba() {
				return mRgbaFrame;
			}

			public Mat gray() {
				return gray;
			}
		});
	}
}
