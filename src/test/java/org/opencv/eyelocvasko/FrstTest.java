/*
 * Checks that FRST peaks at the centre of a dark disc, and that DefSignificantGradElements keeps
 * only gradients above a tenth of the largest.
 */
package org.opencv.eyelocvasko;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrstTest {

	@Test
	public void symmetryPeaksAtTheCentreOfADarkDisc() {
		// The activity is needed for im2double and for the h, hT, g and gT fields.
		EyeLocActivity activity = Device.launch(false);
		Mat eye = new Mat(30, 40, CvType.CV_8UC1, new Scalar(200));
		// A filled disc of radius 5 at column 23, row 13; the radii 2 to 10 include 5.
		Imgproc.circle(eye, new Point(23, 13), 5, new Scalar(40), -1);
		Mat S = EyeLocActivity.FRST(activity.im2double(eye), new int[] {2, 3, 4, 5, 6, 7, 8, 9, 10},
				activity.h, activity.hT, activity.g, activity.gT);
		Point peak = Core.minMaxLoc(S).maxLoc;
		assertEquals(23, peak.x, 1);
		assertEquals(13, peak.y, 1);
	}

	@Test
	public void significantGradientsAreThoseAboveATenthOfTheLargest() {
		// A 2x3 magnitude: 5, 10 and 2 are above a tenth of 10; 0.5 and the zeros are not.
		float[] mag = {0, 5, 0.5f, 10, 0, 2};
		// The output arrays are as long as the magnitude, and only the first count entries are
		// filled, in row-major order.
		int[] x = new int[6], y = new int[6], index = new int[6];
		assertEquals(3, EyeLocActivity.DefSignificantGradElements(x, y, mag, index, 2, 3));
		// Index 1 is column 1 of row 0, index 3 is column 0 of row 1, and index 5 is column 2 of
		// row 1.
		assertArrayEquals(new int[] {1, 0, 2}, new int[] {x[0], x[1], x[2]});
		assertArrayEquals(new int[] {0, 1, 1}, new int[] {y[0], y[1], y[2]});
		assertArrayEquals(new int[] {1, 3, 5}, new int[] {index[0], index[1], index[2]});
	}
}
