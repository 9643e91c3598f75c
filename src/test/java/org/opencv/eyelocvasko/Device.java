/*
 * Drives the activity under Robolectric. launch registers shadow cameras and starts the activity,
 * and createSurface gives the shown view a surface so that its camera connects. frame then pushes
 * a BGR picture through the camera's preview callback and returns the bitmap that was drawn, so it
 * needs createSurface to have run first. shifted and twice change pictures before they are sent,
 * choose works the options menu, and bounds measures coloured marks in the drawn bitmap.
 */
package org.opencv.eyelocvasko;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.JavaCameraView;
import org.opencv.core.Core;
import org.opencv.core.CvType;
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

	/**
	 * A 320x240 picture with one face; FramesTest measures its pupils in these coordinates.
	 */
	static final String FACE = "src/test/resources/face320x240.jpg";

	// Registers a back camera, and a front one when asked, and launches the activity.
	static EyeLocActivity launch(boolean frontCamera) {
		// Starts from no cameras, so the back camera gets id 0 and the front one id 1.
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

	// The window gives the view a surface of a 480x320 screen, which fits a 320x240 preview.
	static void createSurface(EyeLocView view) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 480, 320);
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
			// A missing field fails the test as an assertion rather than as a checked exception.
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
		// The picture is scaled to the camera's current preview size, so a picture of any size
		// works.
		Camera.Size size = camera.getParameters().getPreviewSize();
		Mat scaled = new Mat();
		Imgproc.resize(bgr, scaled, new Size(size.width, size.height));
		Mat i420 = new Mat();
		// I420 gives one channel with height*3/2 rows: the Y plane, then all of U, then all of V,
		// with each chroma plane a quarter of the pixels.
		Imgproc.cvtColor(scaled, i420, Imgproc.COLOR_BGR2YUV_I420);
		byte[] yuv = new byte[(int) i420.total()];
		i420.get(0, 0, yuv);
		int pixels = size.width * size.height;
		byte[] nv21 = yuv.clone();
		// NV21 keeps the Y plane and interleaves V then U. For 320x240, pixels is 76800, U starts
		// at 76800 and V at 96000 in the I420 bytes, so nv21[76800] takes V0 and nv21[76801] takes
		// U0.
		for (int i = 0; i < pixels / 4; i++) {
			nv21[pixels + 2 * i] = yuv[pixels + pixels / 4 + i];
			nv21[pixels + 2 * i + 1] = yuv[pixels + i];
		}
		// The shadow calls the view's preview callback at once, so the frame is drawn before this
		// returns.
		shadowOf(camera).invokePreviewCallback(nv21);
		return displayed(view);
	}

	// The picture moved dx pixels to the right.
	static Mat shifted(Mat bgr, int dx) {
		Mat moved = new Mat();
		Mat shift = new Mat(2, 3, CvType.CV_64F);
		// The row-major 2x3 affine matrix [1 0 dx; 0 1 0] is a pure horizontal move;
		// BORDER_REPLICATE fills the uncovered dx left columns with copies of the edge column.
		shift.put(0, 0, 1, 0, dx, 0, 1, 0);
		Imgproc.warpAffine(bgr, moved, shift, bgr.size(), Imgproc.INTER_LINEAR, Core.BORDER_REPLICATE);
		return moved;
	}

	// The middle half of the picture twice, side by side: two faces in a frame of its size.
	static Mat twice(Mat bgr) {
		// For a 320-column picture this takes columns 80 to 239, and two copies make 320 columns
		// again, with one face in each half.
		Mat middle = bgr.submat(0, bgr.rows(), bgr.cols() / 4, bgr.cols() * 3 / 4);
		Mat both = new Mat();
		Core.hconcat(Arrays.asList(middle, middle), both);
		return both;
	}

	// Opens the options menu with the Options button and chooses the entry with that title.
	static void choose(EyeLocActivity activity, String title) {
		// The click opens the options menu, which getOptionsMenu then reads.
		activity.findViewById(R.id.OptionsBtn).performClick();
		MenuItem item = find(shadowOf(activity).getOptionsMenu(), title);
		// An unknown title gives null here, and that null is passed to the activity unchecked.
		activity.onOptionsItemSelected(item);
	}

	private static MenuItem find(Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (title.contentEquals(item.getTitle())) return item;
			// Searches depth first into submenus, such as the sizes under the first item, and
			// returns the first match.
			MenuItem inner = item.hasSubMenu() ? find(item.getSubMenu(), title) : null;
			if (inner != null) return inner;
		}
		return null;
	}

	// The bounds of the pixels of that colour in the area; null when there are none.
	static Rect bounds(Bitmap shown, int color, Rect area) {
		Rect bounds = null;
		// The area is clipped to the bitmap, and colours must match exactly, alpha included.
		for (int y = Math.max(area.top, 0); y < Math.min(area.bottom, shown.getHeight()); y++)
			for (int x = Math.max(area.left, 0); x < Math.min(area.right, shown.getWidth()); x++)
				if (shown.getPixel(x, y) == color) {
					if (bounds == null) bounds = new Rect(x, y, x + 1, y + 1);
					else bounds.union(x, y);
				}
		return bounds;
	}
}
