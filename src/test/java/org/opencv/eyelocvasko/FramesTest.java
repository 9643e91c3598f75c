/*
 * Checks what the activity draws on frames: the marks tested in assertMarked at both resolutions,
 * nothing on a frame without a face, the localization choices, and stabilized tracking over
 * shifted frames. Each test begins in start with only a back camera and a view connected at
 * 640x480. prefer changes options through the Preferences dialog before any frames are sent.
 */
package org.opencv.eyelocvasko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FramesTest {

	/**
	 * Marks are found by exact colour, so these must match the drawn colours bit for bit, with
	 * full alpha.
	 */
	static final int GREEN = Color.rgb(0, 255, 0);
	static final int RED = Color.rgb(255, 0, 0);
	static final int YELLOW = Color.rgb(255, 255, 0);
	// The pupils of the test face, measured in the 320x240 picture.
	static final int[][] PUPILS = {{130, 87}, {179, 89}};

	EyeLocActivity activity;
	EyeLocView view;
	Mat face;

	@Before
	public void start() {
		activity = Device.launch(false);
		view = Device.shownView(activity);
		Device.createSurface(view);
		face = Device.picture(Device.FACE);
	}

	// The face, the eyes and the irises are marked above the magnified eyes, and the magnified
	// eyes, with their red rectangles, fill the bottom corners.
	static void assertMarked(Bitmap shown) {
		// scale is 2 at 640x480 and 1 at 320x240. top is the first row of the bottom third, 320 or
		// 160, where the magnified eyes go.
		int width = shown.getWidth(), height = shown.getHeight(), scale = width / 320;
		int top = height - height / 3;
		Rect faceRect = Device.bounds(shown, GREEN, new Rect(0, 0, width, top));
		assertNotNull(Device.bounds(shown, RED, new Rect(0, 0, width, top)));
		for (int[] pupil : PUPILS) {
			// At 640x480 the pupil (130,87) becomes (260,174) and is searched in
			// (240,154)-(280,194); the iris centre must lie within 6 pixels of it.
			int x = pupil[0] * scale, y = pupil[1] * scale;
			assertTrue(faceRect.contains(x, y));
			Rect iris = Device.bounds(shown, YELLOW, new Rect(x - 10 * scale, y - 10 * scale, x + 10 * scale, y + 10 * scale));
			// A pupil with no yellow around it leaves iris null, and the test then fails with a
			// NullPointerException rather than with this message.
			assertTrue("iris " + iris + " at pupil " + x + "," + y,
					Math.abs(iris.centerX() - x) <= 3 * scale && Math.abs(iris.centerY() - y) <= 3 * scale);
		}
		for (Rect corner : new Rect[] {new Rect(0, top, width / 3, height), new Rect(width - width / 3, top, width, height)})
			assertNotNull(Device.bounds(shown, RED, corner));
	}

	@Test
	public void marksFaceEyesAndIrisesAt640x480And320x240() {
		assertMarked(Device.frame(view, face));
		Device.choose(activity, "320x240");
		assertMarked(Device.frame(view, face));
	}

	@Test
	public void aFrameWithoutAFaceComesBackUnmarked() {
		// A uniform BGR colour with the size and type of the face picture, so there is no face to
		// find.
		Bitmap shown = Device.frame(view, new Mat(face.size(), face.type(), new Scalar(90, 140, 200)));
		Rect all = new Rect(0, 0, shown.getWidth(), shown.getHeight());
		for (int color : new int[] {GREEN, RED, YELLOW}) assertNull(Device.bounds(shown, color, all));
	}

	@Test
	public void crsFindsTheIrisesAndGrsGoesBack() {
		Device.choose(activity, "CRS (More accurate)");
		assertEquals("CRS -> More Accurate Localization", ShadowToast.getTextOfLatestToast());
		assertEquals(2, activity.localizationMethod);
		assertMarked(Device.frame(view, face));
		Device.choose(activity, "GRS (Faster)");
		assertEquals("GRS -> Faster Localization", ShadowToast.getTextOfLatestToast());
		assertEquals(0, activity.localizationMethod);
	}

	// Clicks these choices of the Preferences dialog.
	void prefer(int... choices) {
		Device.choose(activity, "Preferences");
		AlertDialog dialog = (AlertDialog) shadowOf(activity).getDialogById(0);
		shadowOf(dialog.getListView()).populateItems();
		// clickOnItem toggles an item of the multi-choice list. populateItems must run first so
		// the list has views to click, and OK then applies the choices.
		for (int choice : choices) shadowOf(dialog).clickOnItem(choice);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void aStabilizedLargestFaceKeepsItsRectangleUntilItMoves() {
		// Items 3 and 4 start unchecked, so this checks both of them.
		prefer(3, 4);
		Rect above = new Rect(0, 0, 640, 320);
		Device.frame(view, Device.shifted(face, 1));
		Rect locked = Device.bounds(Device.frame(view, Device.shifted(face, 2)), GREEN, above);
		// Unstabilized, the face found in this frame is (197,93)-(427,319).
		assertEquals(locked, Device.bounds(Device.frame(view, Device.shifted(face, 3)), GREEN, above));
		// A shift of 22 pixels in the 320 picture is 44 in the 640 frame, well past the 20 that
		// the assertion asks for.
		Rect moved = Device.bounds(Device.frame(view, Device.shifted(face, 22)), GREEN, above);
		assertTrue(moved.left > locked.left + 20);
	}

	@Test
	public void stabilizedAllFacesTracksTwoFacesSideBySide() {
		prefer(4);
		Mat two = Device.twice(face);
		// Sent twice, so the second frame has faces from the first to track.
		Device.frame(view, two);
		Bitmap tracked = Device.frame(view, two);
		// Unstabilized, both faces found in the moved frame differ from these.
		Bitmap moved = Device.frame(view, Device.shifted(two, 1));
		for (Rect half : new Rect[] {new Rect(0, 0, 320, 320), new Rect(320, 0, 640, 320)}) {
			assertNotNull(Device.bounds(tracked, GREEN, half));
			assertEquals(Device.bounds(tracked, GREEN, half), Device.bounds(moved, GREEN, half));
		}
	}

	@Test
	public void aTrackedFaceThatMovedAwayIsNoLongerHeld() {
		prefer(4);
		Rect above = new Rect(0, 0, 640, 320);
		Device.frame(view, face);
		Rect tracked = Device.bounds(Device.frame(view, face), GREEN, above);
		// The face moves 44 frame pixels away before it comes back to within 4 of its tracked
		// place.
		Device.frame(view, Device.shifted(face, 22));
		// Back near its old place, the face is drawn where it is found, not at the rectangle
		// that was tracked before it moved.
		Rect back = Device.bounds(Device.frame(view, Device.shifted(face, 2)), GREEN, above);
		assertNotEquals(tracked, back);
	}
}
