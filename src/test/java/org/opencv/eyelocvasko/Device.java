package org.opencv.eyelocvasko;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.lang.reflect.Field;

import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.JavaCameraView;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Does the host's part for the activity under Robolectric: the cameras, the surfaces, and the
 * frames that the camera hands in.
 */
class Device {

	static final String FACE = "src/test/resources/face320x240.jpg";

	// Registers a back camera, and a front one when asked, and launches the activity.
	static EyeLocActivity launch(boolean frontCamera) {
		ShadowCamera.clearCameraInfo();
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		if (frontCamera) addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
		PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
		shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, frontCamera);
		return Robolectric.buildActivity(EyeLocActivity.class).setup().get();
	}

	private static void addCamera(int id, int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
	}

	// The view that the activity shows.
	static EyeLocView shownView(EyeLocActivity activity) {
		EyeLocView back = activity.findViewById(R.id.el_activity_surface_view_backCam);
		return back.getVisibility() == EyeLocView.VISIBLE ? back : activity.findViewById(R.id.el_activity_surface_view_frontCam);
	}

	// The window gives the view a surface of a 1280x720 screen.
	static void createSurface(EyeLocView view) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 1280, 720);
		}
	}

	static void destroySurface(EyeLocView view) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceDestroyed(holder);
	}

	static Camera camera(EyeLocView view) {
		return (Camera) field(JavaCameraView.class, "mCamera", view);
	}

	static Bitmap displayed(EyeLocView view) {
		return (Bitmap) field(CameraBridgeViewBase.class, "mCacheBitmap", view);
	}

	private static Object field(Class<?> owner, String name, Object view) {
		try {
			Field field = owner.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(view);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static Mat picture(String path) {
		return Imgcodecs.imread(path);
	}

	// Hands the BGR picture, scaled to the preview size, to the camera as an NV21 frame and
	// returns what the view then displays.
	static Bitmap frame(EyeLocView view, Mat bgr) {
		Camera camera = camera(view);
		Camera.Size size = camera.getParameters().getPreviewSize();
		Mat scaled = new Mat();
		Imgproc.resize(bgr, scaled, new Size(size.width, size.height));
		Mat i420 = new Mat();
		Imgproc.cvtColor(scaled, i420, Imgproc.COLOR_BGR2YUV_I420);
		byte[] yuv = new byte[(int) i420.total()];
		i420.get(0, 0, yuv);
		int pixels = size.width * size.height;
		byte[] nv21 = yuv.clone();
		for (int i = 0; i < pixels / 4; i++) {
			nv21[pixels + 2 * i] = yuv[pixels + pixels / 4 + i];
			nv21[pixels + 2 * i + 1] = yuv[pixels + i];
		}
		shadowOf(camera).invokePreviewCallback(nv21);
		return displayed(view);
	}

	// Two copies of the picture side by side, in a frame of the picture's size.
	static Mat twice(Mat bgr) {
		Mat both = new Mat();
		Core.hconcat(java.util.Arrays.asList(bgr, bgr), both);
		Mat frame = new Mat(bgr.size(), bgr.type(), new org.opencv.core.Scalar(255, 255, 255));
		Imgproc.resize(both, frame.submat(bgr.rows() / 4, bgr.rows() * 3 / 4, 0, bgr.cols()), new Size(bgr.cols(), bgr.rows() / 2));
		return frame;
	}
}
