/*
 * Lets the activity list the camera's supported preview sizes, read the current one and switch
 * between them by reconnecting the camera.
 */
package org.opencv.eyelocvasko;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;

import java.util.List;

import org.opencv.android.JavaCameraView;

/**
 * The camera view of the activity, with the resolution choices of its options menu.
 */
public class EyeLocView extends JavaCameraView {

	public EyeLocView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This reads the open camera's parameters, so it needs a connected camera.
	 */
	public List<Camera.Size> getSelectedResolutionList() {
		return mCamera.getParameters().getSupportedPreviewSizes();
	}

	// Reconnects the camera at the given preview size.
	public void setResolution(Camera.Size resolution) {
		// The camera is released before it is opened again at the new size, which connectCamera
		// takes as the bounds to fit within.
		disconnectCamera();
		connectCamera(resolution.width, resolution.height);
	}

	public Camera.Size getResolution() {
		return mCamera.getParameters().getPreviewSize();
	}

	// The activity starts with the drawing class and face size of widths over 400 up to 700, so
	// the camera starts at the first such resolution; with none, it keeps its size.
	public void setInitialResolution() {
		for (Camera.Size size : getSelectedResolutionList()) {
			// With 320x240, 640x480 and 800x600 supported, 640x480 is chosen.
			if (size.width > 400 && size.width <= 700) {
				setResolution(size);
				return;
			}
		}
	}
}
