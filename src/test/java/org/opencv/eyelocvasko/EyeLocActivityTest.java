/*
 * Checks which camera view the activity starts on, and that the shown view connects, opens the
 * menu and draws frames.
 */
package org.opencv.eyelocvasko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EyeLocActivityTest {

	@Test
	public void startsOnTheBackViewWithoutAFrontCamera() {
		EyeLocActivity activity = Device.launch(false);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.el_activity_surface_view_backCam).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.el_activity_surface_view_frontCam).getVisibility());
	}

	@Test
	public void startsOnTheFrontViewOpensTheMenuAndDisplaysFrames() {
		EyeLocActivity activity = Device.launch(true);
		EyeLocView view = Device.shownView(activity);
		assertEquals(R.id.el_activity_surface_view_frontCam, view.getId());
		Device.createSurface(view);
		// The 480x320 surface fits only 320x240, yet the initial resolution raises the camera to
		// 640x480.
		assertEquals(640, view.getResolution().width);

		activity.findViewById(R.id.OptionsBtn).performClick();
		// The Options button opens the menu that Robolectric records.
		assertNotNull(shadowOf(activity).getOptionsMenu());

		Bitmap shown = Device.frame(view, Device.picture(Device.FACE));
		// The drawn bitmap has the preview's size of 640x480, not the surface's 480x320.
		assertEquals(640, shown.getWidth());
		assertEquals(480, shown.getHeight());
	}
}
