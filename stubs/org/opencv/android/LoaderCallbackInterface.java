// Stand-in for OpenCV's Android camera bridge (org.opencv.android): the loader's callback.
package org.opencv.android;

/**
 * Keeps only SUCCESS and onManagerConnected; OpenCV's interface also declares onPackageInstall and
 * failure codes.
 */
public interface LoaderCallbackInterface {

	int SUCCESS = 0;

	void onManagerConnected(int status);
}
