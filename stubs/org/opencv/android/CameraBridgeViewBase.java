// Stand-in for OpenCV's Android camera bridge (org.opencv.android): a SurfaceView that runs a
// camera while it is enabled and its surface exists, hands each frame to its listener and draws
// the Mat that the listener returns.
package org.opencv.android;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.opencv.R;
import org.opencv.core.Mat;

public abstract class CameraBridgeViewBase extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = "CameraBridge";

	// The values of the camera_id attribute: any camera, or a Camera.CameraInfo facing.
	public static final int CAMERA_ID_ANY = -1;

	protected int mCameraIndex;
	protected int mFrameWidth;
	protected int mFrameHeight;
	// The last frame drawn.
	protected Bitmap mCacheBitmap;

	private CvCameraViewListener2 mListener;
	private boolean mEnabled;
	private boolean mSurfaceExists;
	private boolean mStarted;
	private int mSurfaceWidth;
	private int mSurfaceHeight;

	public interface CvCameraViewFrame {
		Mat rgba();

		Mat gray();
	}

	public interface CvCameraViewListener2 {
		void onCameraViewStarted(int width, int height);

		void onCameraViewStopped();

		Mat onCameraFrame(CvCameraViewFrame inputFrame);
	}

	public CameraBridgeViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray styled = context.obtainStyledAttributes(attrs, R.styleable.CameraBridgeViewBase);
		mCameraIndex = styled.getInt(R.styleable.CameraBridgeViewBase_camera_id, CAMERA_ID_ANY);
		styled.recycle();
		getHolder().addCallback(this);
	}

	// Opens the camera with a preview size that fits in width x height and sets mFrameWidth and
	// mFrameHeight; false when there is no such camera.
	protected abstract boolean connectCamera(int width, int height);

	protected abstract void disconnectCamera();

	public void setCvCameraViewListener(CvCameraViewListener2 listener) {
		mListener = listener;
	}

	public void enableView() {
		mEnabled = true;
		checkCurrentState();
	}

	public void disableView() {
		mEnabled = false;
		checkCurrentState();
	}

	public void surfaceCreated(SurfaceHolder holder) {
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		mSurfaceExists = true;
		mSurfaceWidth = width;
		mSurfaceHeight = height;
		checkCurrentState();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceExists = false;
		checkCurrentState();
	}

	// The camera runs while the view is enabled and has a surface.
	private void checkCurrentState() {
		boolean run = mEnabled && mSurfaceExists;
		if (run == mStarted) return;
		if (run) {
			if (!connectCamera(mSurfaceWidth, mSurfaceHeight)) {
				// A camera that will not open is only logged in this stub, whereas OpenCV's class
				// shows an error dialog and finishes the activity.
				Log.e(TAG, "Could not open camera " + mCameraIndex);
				return;
			}
			mStarted = true;
			if (mListener != null) mListener.onCameraViewStarted(mFrameWidth, mFrameHeight);
		} else {
			mStarted = false;
			disconnectCamera();
			if (mListener != null) mListener.onCameraViewStopped();
		}
	}

	// Hands the frame to the listener and draws the RGBA Mat that it returns.
	protected void deliverAndDrawFrame(CvCameraViewFrame frame) {
		Mat modified = mListener != null ? mListener.onCameraFrame(frame) : frame.rgba();
		int width = modified.cols();
		int height = modified.rows();
		byte[] rgba = new byte[width * height * 4];
		modified.get(0, 0, rgba);
		int[] pixels = new int[width * height];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = (rgba[4 * i + 3] & 0xFF) << 24 | (rgba[4 * i] & 0xFF) << 16
					| (rgba[4 * i + 1] & 0xFF) << 8 | (rgba[4 * i + 2] & 0xFF);
		}
		if (mCacheBitmap == null || mCacheBitmap.getWidth() != width || mCacheBitmap.getHeight() != height)
			mCacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		mCacheBitmap.setPixels(pixels, 0, width, 0, 0, width, height);

		Canvas canvas = getHolder().lockCanvas();
		if (canvas != null) {
			// Drawn centred at its own size; OpenCV's class clears the canvas first and scales the
			// bitmap when the view fills its parent.
			canvas.drawBitmap(mCacheBitmap, (canvas.getWidth() - width) / 2, (canvas.getHeight() - height) / 2, null);
			getHolder().unlockCanvasAndPost(canvas);
		}
	}
}
