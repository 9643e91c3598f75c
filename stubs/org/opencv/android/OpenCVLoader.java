// Stand-in for OpenCV's Android camera bridge (org.opencv.android): the real one needs
// Android-only native code, so this loads the desktop OpenCV binding instead.
package org.opencv.android;

/**
 * Any Throwable from loading yields false rather than propagating, so callers only see success or
 * failure.
 */
public class OpenCVLoader {

	// Loads the OpenCV binding for this machine and tells whether that worked.
	public static boolean initDebug() {
		try {
			nu.pattern.OpenCV.loadLocally();
			return true;
		} catch (Throwable e) {
			return false;
		}
	}
}
