// Stand-in for OpenCV's Android camera bridge (org.opencv.android): the loader's callback, which
// closes the activity when OpenCV could not be loaded.
package org.opencv.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public abstract class BaseLoaderCallback implements LoaderCallbackInterface {

	private static final String TAG = "OpenCV::BaseLoaderCallback";

	protected Context mAppContext;

	public BaseLoaderCallback(Context appContext) {
		mAppContext = appContext;
	}

	public void onManagerConnected(int status) {
		if (status != SUCCESS) {
			Log.e(TAG, "OpenCV loading failed, status " + status);
			// This stub finishes at once; OpenCV's class first shows an error dialog for most
			// failures.
			if (mAppContext instanceof Activity) ((Activity) mAppContext).finish();
		}
	}
}
