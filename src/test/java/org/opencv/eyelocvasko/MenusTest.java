/*
 * Works each entry of the options menu and checks its effect: resolution, camera toggling, face
 * detection size, preferences and the About dialog, along with the token styling helper. Each test
 * calls start itself to choose whether a front camera exists. Frames then go through Device.frame
 * and are measured by the green face rectangle in the upper two thirds. Dialog tests idle the main
 * looper after a dismissal so that it is processed before isShowing is read.
 */
package org.opencv.eyelocvasko;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.SubMenu;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenusTest {

	EyeLocActivity activity;
	EyeLocView view;
	Mat face;

	void start(boolean frontCamera) {
		activity = Device.launch(frontCamera);
		view = Device.shownView(activity);
		Device.createSurface(view);
		face = Device.picture(Device.FACE);
	}

	static Rect faceRect(Bitmap shown) {
		// The upper two thirds, which leaves out the magnified eyes drawn below.
		return Device.bounds(shown, FramesTest.GREEN, new Rect(0, 0, shown.getWidth(), shown.getHeight() * 2 / 3));
	}

	// The thickness of the face rectangle's top edge.
	static int lineThickness(Bitmap shown) {
		Rect rect = faceRect(shown);
		// Counts the green pixels downward from the top edge, at the rectangle's middle column.
		int thickness = 0;
		while (shown.getPixel(rect.centerX(), rect.top + thickness) == FramesTest.GREEN) thickness++;
		return thickness;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void resolutionReconnectsTheCameraAndSetsFaceSizeAndDrawing() {
		start(false);
		// Added before the menu is opened, so the resolution submenu lists it after the two shadow
		// sizes.
		shadowOf(Device.camera(view).getParameters()).addSupportedPreviewSize(800, 600);
		activity.findViewById(R.id.OptionsBtn).performClick();
		SubMenu sizes = shadowOf(activity).getOptionsMenu().getItem(0).getSubMenu();
		String[] titles = new String[sizes.size()];
		for (int i = 0; i < titles.length; i++) titles[i] = sizes.getItem(i).getTitle().toString();
		assertArrayEquals(new String[] {"320x240", "640x480", "800x600"}, titles);

		// The face size in percent for each class, and the pixels that its face rectangle's
		// thickness (3, 2, 3) covers.
		int[][] classes = {{800, 40, 5}, {320, 20, 3}, {640, 30, 5}};
		for (int[] expected : classes) {
			// Height is three quarters of width: 800 gives 600 and 320 gives 240, and the loop
			// ends back at the starting 640x480.
			String size = expected[0] + "x" + expected[0] * 3 / 4;
			Device.choose(activity, size);
			// The toast shows the title of the chosen size.
			assertEquals(size, toast());
			Bitmap shown = Device.frame(view, face);
			assertEquals(expected[0], shown.getWidth());
			assertEquals(expected[1], activity.SeekBarProgress);
			assertEquals(expected[2], lineThickness(shown));
		}
	}

	@Test
	public void toggleCameraWithoutAFrontCameraOnlyToasts() {
		start(false);
		Device.choose(activity, "Toggle Camera");
		assertEquals("Your device does not support a front camera", toast());
		// The same view object is still shown and still visible, so nothing was swapped.
		assertSame(view, Device.shownView(activity));
		assertEquals(View.VISIBLE, view.getVisibility());
	}

	@Test
	public void toggleCameraSwapsTheViewsAndCameras() {
		start(true);
		// Filled below from the last opened camera id, so that its facing can be checked.
		Camera.CameraInfo info = new Camera.CameraInfo();
		Device.choose(activity, "Toggle Camera");
		assertEquals("Back Camera", toast());
		EyeLocView back = Device.shownView(activity);
		assertEquals(R.id.el_activity_surface_view_backCam, back.getId());
		assertEquals(View.GONE, view.getVisibility());
		// The old view's surface is destroyed before the new one is created, as a window would do,
		// so the old camera is released before the new view opens its own.
		Device.destroySurface(view);
		Device.createSurface(back);
		Camera.getCameraInfo(ShadowCamera.getLastOpenedCameraId(), info);
		assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, info.facing);
		// The surface fits 320x240; the first toggle applies the initial resolution again.
		assertEquals(640, back.getResolution().width);

		Device.choose(activity, "Toggle Camera");
		assertEquals("Front Camera", toast());
		assertSame(view, Device.shownView(activity));
		Device.destroySurface(back);
		Device.createSurface(view);
		Camera.getCameraInfo(ShadowCamera.getLastOpenedCameraId(), info);
		assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, info.facing);
		// On the second toggle the camera keeps the largest size that fits the 480x320 surface,
		// 320x240.
		assertEquals(320, view.getResolution().width);
	}

	@Test
	public void faceDetectionSizeSetsTheSmallestFaceLookedFor() {
		start(false);
		Device.choose(activity, "Face Detection Size");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		SeekBar seekBar = dialog.findViewById(R.id.el_dialog_seekbar);
		// Starts at the 30 that the 640x480 class sets.
		assertEquals(30, seekBar.getProgress());
		// Faces from half the frame's 480 rows up; the test face is found at 225 otherwise.
		seekBar.setProgress(50);
		assertTrue(faceRect(Device.frame(view, face)).width() >= 240);
		// Dragging applies at once, without using the dialog's buttons.
		seekBar.setProgress(10);
		assertTrue(faceRect(Device.frame(view, face)).width() < 240);
		assertEquals(15, activity.relativeFaceSizeSB);

		// Cancel keeps the value dragged to, as the reopened dialog shows 10.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		Device.choose(activity, "Face Detection Size");
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(10, ((SeekBar) dialog.findViewById(R.id.el_dialog_seekbar)).getProgress());
		// A full back press, down then up, also dismisses the dialog.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void preferencesHideTheFaceRectangle() {
		start(false);
		Device.choose(activity, "Preferences");
		AlertDialog dialog = (AlertDialog) shadowOf(activity).getDialogById(0);
		ListView choices = dialog.getListView();
		shadowOf(choices).populateItems();
		// Five options, of which the first three start checked.
		assertEquals(5, choices.getCount());
		for (int i = 0; i < 5; i++) assertEquals(i < 3, choices.isItemChecked(i));
		// Item 0 is unchecked, and after OK the face rectangle is gone while the red eye marks
		// remain.
		shadowOf(dialog).clickOnItem(0);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		Bitmap shown = Device.frame(view, face);
		assertNull(faceRect(shown));
		assertNotNull(Device.bounds(shown, FramesTest.RED, new Rect(0, 0, 640, 320)));
		Device.choose(activity, "Preferences");
		// The dialog is created once and shown again rather than rebuilt.
		assertSame(dialog, shadowOf(activity).getDialogById(0));
	}

	static <T> T[] spans(TextView view, Class<T> kind) {
		Spanned text = (Spanned) view.getText();
		return text.getSpans(0, text.length(), kind);
	}

	static String spanned(TextView view, Object span) {
		Spanned text = (Spanned) view.getText();
		// The text that a span covers, from its start to its end.
		return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
	}

	@Test
	public void aboutShowsTheStyledTextsAndFollowsItsLinks() {
		start(false);
		Device.choose(activity, "About");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("About Eye Loc", ((TextView) shadowOf(dialog).getCustomTitleView()).getText().toString());

		TextView description = dialog.findViewById(R.id.infolayoutBody2);
		TextView mail = dialog.findViewById(R.id.infolayoutMail);
		TextView options = dialog.findViewById(R.id.infolayoutBody3);
		TextView areas = dialog.findViewById(R.id.infolayoutBody4);
		// Every # token has been removed by the styling.
		for (TextView text : new TextView[] {description, mail, options, areas})
			assertFalse(text.getText().toString().contains("#"));

		ClickableSpan openCV = spans(description, ClickableSpan.class)[0];
		assertEquals("OpenCV", spanned(description, openCV));
		// Clicking the link starts a browser view of the OpenCV site.
		openCV.onClick(description);
		Intent browse = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://opencv.org/", browse.getDataString());

		assertEquals("eyeloc.dev@mail.example", spanned(mail, spans(mail, UnderlineSpan.class)[0]));
		spans(mail, ClickableSpan.class)[0].onClick(mail);
		// The mail link starts a chooser that wraps the ACTION_SEND intent, which is read back
		// from its EXTRA_INTENT.
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertArrayEquals(new String[] {"eyeloc.dev@mail.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// With activity checking on, an intent that nothing resolves throws
		// ActivityNotFoundException, which the app reports with the toast checked below.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		spans(mail, ClickableSpan.class)[0].onClick(mail);
		assertEquals("There are no email clients installed.", toast());

		StyleSpan[] bold = spans(options, StyleSpan.class);
		assertEquals(5, bold.length);
		assertEquals("Toggle Camera", spanned(options, bold[3]));
		// Every coloured span in the options text uses this one colour.
		for (ForegroundColorSpan color : spans(options, ForegroundColorSpan.class)) assertEquals(0xFFFFCC00, color.getForegroundColor());

		StyleSpan[] areaNames = spans(areas, StyleSpan.class);
		assertEquals(2, areaNames.length);
		assertEquals(Typeface.BOLD, areaNames[0].getStyle());
		// The first character of the areas text is red.
		assertEquals(0xFFFF0000, ((Spanned) areas.getText()).getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor());
		ClickableSpan[] articles = spans(areas, ClickableSpan.class);
		assertEquals(2, articles.length);
		// Checking is turned off again so the article link's intent starts without a resolving
		// activity.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		articles[1].onClick(areas);
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("face-lock"));
	}

	@Test
	public void setSpanBetweenTokensStylesTheFirstPairAndRemovesItsTokens() {
		UnderlineSpan underline = new UnderlineSpan();
		Spanned styled = (Spanned) EyeLocActivity.setSpanBetweenTokens("a#B#bold#B#c#B#d", "#B#", underline);
		// Only the first pair of tokens is removed, which joins a, bold and c and leaves the third
		// token; the span covers bold, from 1 to 5.
		assertEquals("aboldc#B#d", styled.toString());
		assertEquals(1, styled.getSpanStart(underline));
		assertEquals(5, styled.getSpanEnd(underline));
		// With one token left there is no pair, and the same object comes back.
		assertSame(styled, EyeLocActivity.setSpanBetweenTokens(styled, "#B#", new UnderlineSpan()));
	}
}
