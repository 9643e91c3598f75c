/*
 * Runs as a JUnit test so that Robolectric supplies the Android classes. The picture goes through
 * Device.frame, and the drawn bitmap is copied pixel for pixel into a PNG.
 */
package org.opencv.eyelocvasko;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): launches the activity on a device with a back and a front camera, hands
 * the camera the picture named by the "picture" property and writes the frame that the app
 * displays to target/eyeloc-frame.png.
 */
@RunWith(RobolectricTestRunner.class)
public class EyeLocStart {

	@Test
	public void start() throws Exception {
		EyeLocActivity activity = Device.launch(true);
		EyeLocView view = Device.shownView(activity);
		Device.createSurface(view);
		// Without the property the test face is used, and any picture is scaled to the preview
		// size.
		Bitmap shown = Device.frame(view, Device.picture(System.getProperty("picture", Device.FACE)));

		BufferedImage image = new BufferedImage(shown.getWidth(), shown.getHeight(), BufferedImage.TYPE_INT_ARGB);
		int[] pixels = new int[shown.getWidth() * shown.getHeight()];
		// Bitmap pixels come back as packed ARGB ints, the layout TYPE_INT_ARGB expects, so they
		// are copied unchanged.
		shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
		image.setRGB(0, 0, shown.getWidth(), shown.getHeight(), pixels, 0, shown.getWidth());
		// The path is relative to the working directory, and nothing creates target, so that
		// folder must already exist.
		File out = new File("target/eyeloc-frame.png");
		ImageIO.write(image, "png", out);
		System.out.println("Eye Loc displayed " + shown.getWidth() + "x" + shown.getHeight() + ": " + out.getAbsolutePath());
	}
}
