package org.opencv.eyelocvasko;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.CameraBridgeViewBase.CvCameraViewFrame;
import org.opencv.android.CameraBridgeViewBase.CvCameraViewListener2;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Core;
import org.opencv.core.Core.MinMaxLocResult;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;

public class EyeLocActivity extends Activity implements CvCameraViewListener2 {

	private static final String    TAG                 = "Eye Localization::Activity";
	private static final Scalar    FACE_RECT_COLOR     = new Scalar(0, 255, 0, 255);		// RGBA: Green
	private static final Scalar    EYE_RECT_COLOR     = new Scalar(255, 0, 0, 255);		// RGBA: Red
	private static final Scalar    IRIS_RECT_COLOR     = new Scalar(255, 255, 0, 255);		// RGBA: Yellow

	public static final int        JAVA_DETECTOR       = 0;

	private static final int 	   TOGGLE_CAMS_MENU_ITEM   = 1;
	private static final int	   LARGEST_RESOLUTION_MENU_ITEM = 2;

	private static final int 	   DETECTION_METHOD_GROUP	= 2;
	private static final int 	   FACE_SIZE_GROUP			= 3;
	private static final int 	   SUPPORTED_RESOLUTIONS_GROUP = 6;

	private MenuItem[]             resolutionMenuItems;

	private Mat                    mRgba;
	private Mat                    mGray;
	private File                   mCascadeFile;
	private CascadeClassifier      mJavaDetector;
	private int                    mDetectorType       = JAVA_DETECTOR;
	private String[]               mDetectorName;
	int relativeFaceSizeSB=30;
	/**
	 * Starts at 30 to match mRelativeFaceSize 0.30.
	 */
	int SeekBarProgress=30;
	private float                  mRelativeFaceSize   = 0.30f;
	private int                    mAbsoluteFaceSize   = 0;
	int localizationMethod = 0;

	/**
	 * When both flags are false the high-resolution drawing branch is used.
	 */
	private boolean			 	   RES_MEDIUM 		   = true;
	private boolean				   RES_LOW 		   	   = false;

	/**
	 * Width 0 means no previous face is stored.
	 */
	private Rect                   faceRect_LastFrame  = new Rect(0,0,0,0);
	private Rect                   faceRectTracking  = new Rect(0,0,0,0);
	private boolean				   trackingFlag		   = false;

	private ArrayList<Rect>        facesArrayTracking  = new ArrayList<Rect>();
	/**
	 * Parallel to facesArrayTracking: true means the entry was matched in the current frame.
	 */
	private ArrayList<Boolean>     trackingFLAGS       = new ArrayList<Boolean>();
	private Rect[]                 facesArray_LastFrame = new Rect[1];

	private boolean			 	   FirstCameraStart    = true;
	private boolean				   InitialResolutionAfterToggle = false;
	private boolean				   FirstCameraToggle   = true;
	private boolean				   RunOnlyOnceFlag4    = true;
	private int 				   RunOnlyOnce   	   = 0;

	Mat g;Mat gT;Mat h;Mat hT;Mat strel1;Mat strel2;
	CharSequence[] items = {"Show Face Rectangle","Show Eyes Rectangles","Show Magnified Windows","Detect Largest Face Only","Stabilize Face Detection"};
	boolean[] itemsCkecked = {true, true, true, false, false};
	private boolean			 	   SHOW_FACE_RECT        = true;
	private boolean				   SHOW_EYES_RECT  	     = true;
	private boolean				   SHOW_MAGNIFIED_WIN    = true;
	private boolean				   DETECT_ALL_FACES      = true;
	private boolean				   STABILIZE_FACE        = false;

	private EyeLocView        mOpenCvCameraView;
	private Mat                    mZoomWindowLeft;
	private Mat                    mZoomWindowRight;

	private Mat                    S_left;
	private Mat                    S_right;

	List<Camera.Size> SupportedResolutions;
	List<Camera.Size> selectedSupportedResolutions;
	Camera.Size initialSize;

	private Camera camera;

	boolean CameraBACK;
	boolean CameraFRONT;
	boolean IsCurrentCamFront;

	ImageButton OptionsBtn;
	SeekBar minFaceSize_SeekBar;

	private BaseLoaderCallback  mLoaderCallback = new BaseLoaderCallback(this) {
		@Override
		public void onManagerConnected(int status) {
			switch (status) {
			case LoaderCallbackInterface.SUCCESS:
			{
				Log.i(TAG, "OpenCV loaded successfully");

				mOpenCvCameraView.enableView();
				try {
					// load cascade file from application resources
					InputStream is = getResources().openRawResource(R.raw.lbpcascade_frontalface);
					File cascadeDir = getDir("cascade", Context.MODE_PRIVATE);
					mCascadeFile = new File(cascadeDir, "lbpcascade_frontalface.xml");
					FileOutputStream os = new FileOutputStream(mCascadeFile);

					byte[] buffer = new byte[4096];
					int bytesRead;
					while ((bytesRead = is.read(buffer)) != -1) {
						os.write(buffer, 0, bytesRead);
					}
					is.close();
					os.close();

					// The classifier is loaded from the copied file's path. If it is empty, the
					// detector is set to null, and onCameraFrame then skips detection.
					mJavaDetector = new CascadeClassifier(mCascadeFile.getAbsolutePath());
					if (mJavaDetector.empty()) {
						Log.e(TAG, "Failed to load cascade classifier");
						mJavaDetector = null;
					} else
						Log.i(TAG, "Loaded cascade classifier from " + mCascadeFile.getAbsolutePath());

					cascadeDir.delete();

				} catch (IOException e) {
					e.printStackTrace();
					Log.e(TAG, "Failed to load cascade. Exception thrown: " + e);
				}

				// Initialization of kernels
				h = new Mat(3,1,CvType.CV_32F);
				// h is the column derivative [1,0,-1] and g the column smoothing [1,1,1]. hT and
				// gT are their row forms.
				hT = new Mat(1,3,CvType.CV_32F);
				g = new Mat(3,1,CvType.CV_32F);
				gT = new Mat(1,3,CvType.CV_32F);
				h.put(0,0,new double[]{1});
				h.put(1,0,new double[]{0});
				h.put(2,0,new double[]{-1});

				hT.put(0,0,new double[]{1});
				hT.put(0,1,new double[]{0});
				hT.put(0,2,new double[]{-1});

				g.put(0,0,new double[]{1});
				g.put(1,0,new double[]{1});
				g.put(2,0,new double[]{1});

				gT.put(0,0,new double[]{1});
				gT.put(0,1,new double[]{1});
				gT.put(0,2,new double[]{1});

				// The 5×5 ones with three cells cleared in each corner form a disk-like element.
				// For example, row 0 becomes 0 0 1 0 0. strel2 applies the same pattern at 7×7.
				strel1 = Mat.ones(new Size(5,5), CvType.CV_8UC1);
				strel1.put(0, 0,new double[]{0});
				strel1.put(0, 1,new double[]{0});
				strel1.put(1, 0,new double[]{0});
				strel1.put(3, 0,new double[]{0});
				strel1.put(4, 0,new double[]{0});
				strel1.put(4, 1,new double[]{0});

				strel1.put(0, 3,new double[]{0});
				strel1.put(0, 4,new double[]{0});
				strel1.put(1, 4,new double[]{0});
				strel1.put(3, 4,new double[]{0});
				strel1.put(4, 3,new double[]{0});
				strel1.put(4, 4,new double[]{0});

				strel2 = Mat.ones(new Size(7,7), CvType.CV_8UC1);
				strel2.put(0, 0,new double[]{0});
				strel2.put(0, 1,new double[]{0});
				strel2.put(1, 0,new double[]{0});
				strel2.put(5, 0,new double[]{0});
				strel2.put(6, 0,new double[]{0});
				strel2.put(6, 1,new double[]{0});

				strel2.put(0, 5,new double[]{0});
				strel2.put(0, 6,new double[]{0});
				strel2.put(1, 6,new double[]{0});
				strel2.put(5, 6,new double[]{0});
				strel2.put(6, 5,new double[]{0});
				strel2.put(6, 6,new double[]{0});

				// A zero-width seed lets the first frame's width check run without a null element.
				facesArray_LastFrame[0] = new Rect(0,0,0,0);

			} break;
			default:
			{
				super.onManagerConnected(status);
			} break;
			}
		}
	};

	public EyeLocActivity() {
		mDetectorName = new String[2];
		mDetectorName[JAVA_DETECTOR] = "Java";
		Log.i(TAG, "Instantiated new " + this.getClass());
	}

	static {
		// The native methods below need "nativecode", which is loaded only after OpenCV
		// initializes.
		if (OpenCVLoader.initDebug()) {
			System.loadLibrary("nativecode");
		}
	}

	// Called when the activity is first created.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "called onCreate");
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.eye_loc_surface_view);

		OptionsBtn = findViewById(R.id.OptionsBtn);
		OptionsBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v){
				openOptionsMenu();
			}
		});

		CameraBACK = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
		CameraFRONT = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);

		// The front camera is preferred whenever the device reports one.
		if (!CameraFRONT){
			mOpenCvCameraView = findViewById(R.id.el_activity_surface_view_backCam);
			IsCurrentCamFront = false;
		}
		else{
			mOpenCvCameraView = findViewById(R.id.el_activity_surface_view_frontCam);
			IsCurrentCamFront = true;
		}

		mOpenCvCameraView.setVisibility(SurfaceView.VISIBLE);
		mOpenCvCameraView.setCvCameraViewListener(this);

	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (mOpenCvCameraView != null)
			mOpenCvCameraView.disableView();
	}

	// OpenCV is loaded statically, so the loader callback is invoked directly.
	@Override
	public void onResume(){
		super.onResume();
		Log.i(TAG, "Called onResume");
		// The callback runs on every resume, so the cascade is re-copied and the kernels rebuilt
		// each time.
		mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mOpenCvCameraView != null)
			mOpenCvCameraView.disableView();
	}

	//Initialize matrices for face and eye detection. Sets the initial camera resolution on first start and after a camera toggle.
	@Override
	public void onCameraViewStarted(int width, int height) {
		Log.i(TAG, "Called onCameraViewStarted");
		mGray = new Mat(height, width, CvType.CV_8UC1);
		mRgba = new Mat(height, width, CvType.CV_8UC4);

		// Runs on the first start, or after the first camera toggle has set
		// InitialResolutionAfterToggle.
		if (FirstCameraStart || InitialResolutionAfterToggle){
			Log.i("Initialize camera resolution","1");
			Log.i("Initialize camera resolution",String.valueOf(mOpenCvCameraView.isEnabled()));
			mOpenCvCameraView.setVisibility(SurfaceView.VISIBLE);
			mOpenCvCameraView.setCvCameraViewListener(this);

			mOpenCvCameraView.setInitialResolution();

			Log.i("Initialize camera resolution","2");
			FirstCameraStart = false;
			InitialResolutionAfterToggle = false;
		}

	}

	@Override
	public void onCameraViewStopped() {
		mGray.release();
		mRgba.release();
	}

	//This method detects faces and eyes and draws the proper markers on them.
	@Override
	public Mat onCameraFrame(CvCameraViewFrame inputFrame) {
		Log.i(TAG, "Called onCameraViewFrame");
		// The frames returned by the view replace the Mats allocated in onCameraViewStarted.
		// Everything drawn into mRgba is what gets returned for display.
		mRgba = inputFrame.rgba();
		mGray = inputFrame.gray();

		// The absolute minimum face size is recomputed lazily whenever it is 0, which
		// setMinFaceSize forces. For example, 480 rows × 0.30 gives 144 px. If the product rounds
		// to 0 it stays 0 and is retried on the next frame.
		if (mAbsoluteFaceSize == 0) {
			int height = mGray.rows();
			if (Math.round(height * mRelativeFaceSize) > 0) {
				mAbsoluteFaceSize = Math.round(height * mRelativeFaceSize);
			}
		}

		// ========= FACE DETECTION CODE SECTION =========
		MatOfRect faces = new MatOfRect();

		// When the classifier failed to load it is null, detection is skipped, and the frame is
		// returned with no faces. The arguments are scale step 1.1, 2 neighbours, flags 2, a
		// square minimum size, and an empty Size() meaning no upper limit.
		if (mJavaDetector != null)
			mJavaDetector.detectMultiScale(mGray, faces, 1.1, 2, 2, // flags: CV_HAAR_SCALE_IMAGE
					new Size(mAbsoluteFaceSize, mAbsoluteFaceSize), new Size());

		Rect[] facesArray = faces.toArray();

		int facesArrayLength = facesArray.length;

		// Move the widest face to the first position
		if (facesArrayLength > 1){
			// This finds the widest face and swaps it to index 0. The strict ">" keeps the first
			// one found when widths tie.
			int MaxFaceDim = 0;
			int MaxFaceIND = 0;
			for (int i=0; i<facesArray.length; i++)
			{
				if (facesArray[i].width > MaxFaceDim){
					MaxFaceDim = facesArray[i].width;
					MaxFaceIND = i;
				}
			}
			Rect faceRectTmp = facesArray[MaxFaceIND];
			facesArray[MaxFaceIND] = facesArray[0];
			facesArray[0] = faceRectTmp;
		}

		// ========= FACES TRACKING CODE SECTION below =========
		float centerCoordsChange;
		float sizeChange;
		// Both thresholds are percentages of the reference face width.
		int centerCoordsChangeThresh = 5;
		int sizeChangeThresh = 10;

		// If the activity option the user has chosen is SINGLE-FACE and the stabilization option is enabled then...
		if ((facesArrayLength > 0) && DETECT_ALL_FACES==false && STABILIZE_FACE==true) {
			Rect faceRectCurrent = facesArray[0];		
			// A width of 0 marks "no previous frame"; it is set whenever single-face stabilization
			// is off or no face was found, so the division below never sees a zero width.
			if (faceRect_LastFrame.width != 0){				
				// The centre shift is the Euclidean distance between the top-left corners, as a
				// percentage of the previous face width. For example, a last width of 100 and a
				// move of dx=3, dy=4 gives 5, which fails the strict "< 5" test.
				centerCoordsChange = (float)(100*Math.sqrt((faceRectCurrent.x-faceRect_LastFrame.x)*(faceRectCurrent.x-faceRect_LastFrame.x) + (faceRectCurrent.y-faceRect_LastFrame.y)*(faceRectCurrent.y-faceRect_LastFrame.y))/faceRect_LastFrame.width);
				// The size change is computed in int arithmetic and truncated before widening to
				// float. For example, a width going from 100 to 109 gives 9 and passes the 10%
				// test, while 110 gives 10 and fails.
				sizeChange = Math.abs(faceRectCurrent.width-faceRect_LastFrame.width)*100/faceRect_LastFrame.width;

				Log.i("centerCoordsChange",String.valueOf(centerCoordsChange));
				Log.i("sizeChange",String.valueOf(sizeChange));

				// Every frame is compared with the previous raw detection, not with the held
				// rectangle. While each step stays under both thresholds, the first locked
				// rectangle keeps being drawn, even if the changes add up over many frames.
				if (trackingFlag == true){
					if ((centerCoordsChange < centerCoordsChangeThresh) && (sizeChange < sizeChangeThresh)){
						facesArray[0] = faceRectTracking;
						faceRect_LastFrame = faceRectCurrent;
					}
					else{
						trackingFlag = false;
						faceRect_LastFrame = faceRectCurrent;
					}
				}
				else{
					if ((centerCoordsChange < centerCoordsChangeThresh) && (sizeChange < sizeChangeThresh)){
						trackingFlag = true;
						faceRectTracking = faceRectCurrent;
						facesArray[0] = faceRectTracking;
						faceRect_LastFrame = faceRectCurrent;
					}
					else{
						trackingFlag = false;
						faceRect_LastFrame = faceRectCurrent;
					}
				}

			}
			else{
				trackingFlag = false;
				faceRect_LastFrame = faceRectCurrent;
			}
		}
		else{
			trackingFlag = false;
			faceRect_LastFrame.width = 0;
		}

		// If the activity option the user has chosen is MULTI-FACE and the stabilization option is enabled then... 
		if ((facesArrayLength > 0) && DETECT_ALL_FACES==true && STABILIZE_FACE==true) {

			// facesArray_LastFrame[0].width > 0 is the "previous frame exists" marker. It is
			// seeded with a zero-width Rect on load and zeroed again whenever multi-face
			// stabilization is not active.
			if (facesArray_LastFrame[0].width > 0){
				// find matches between last Frame and current Frame
				for (int i=0; i<facesArray.length; i++)
				{
					for (int j=0; j<facesArray_LastFrame.length; j++)
					{
						centerCoordsChange = (float)(100*Math.sqrt((facesArray[i].x-facesArray_LastFrame[j].x)*(facesArray[i].x-facesArray_LastFrame[j].x) + (facesArray[i].y-facesArray_LastFrame[j].y)*(facesArray[i].y-facesArray_LastFrame[j].y))/facesArray_LastFrame[j].width);
						sizeChange = Math.abs(facesArray[i].width-facesArray_LastFrame[j].width)*100/facesArray_LastFrame[j].width;
						// Matching against the last frame needs both changes under 5. This is
						// stricter than the 10% size threshold used against the tracked list, so
						// only steady faces are added as tracking candidates.
						if ((centerCoordsChange < 5) && (sizeChange < 5)){ // the faces match. Find if they already exist in facesArrayTracking

							boolean faceAlreadyExists = false;
							for (int k=0; k<facesArrayTracking.size();k++){
								// A detection is added to the tracked list only if no existing
								// entry is already within both thresholds. This prevents the same
								// face from being added again on later frames.
								centerCoordsChange = (float)(100*Math.sqrt((facesArray[i].x-facesArrayTracking.get(k).x)*(facesArray[i].x-facesArrayTracking.get(k).x) + (facesArray[i].y-facesArrayTracking.get(k).y)*(facesArray[i].y-facesArrayTracking.get(k).y))/facesArrayTracking.get(k).width);
								sizeChange = Math.abs(facesArray[i].width-facesArrayTracking.get(k).width)*100/facesArrayTracking.get(k).width;
								if ((centerCoordsChange < centerCoordsChangeThresh) && (sizeChange < sizeChangeThresh)){
									faceAlreadyExists = true;
								}
							}

							if (faceAlreadyExists == false){
								facesArrayTracking.add(facesArray[i]);
								trackingFLAGS.add(false);
							}
						}
					}
				}

				Log.i("Occurences found between last and current",String.valueOf(facesArrayTracking.size()));

				// Set the flags as true in ArrayList trackingFLAGS where the face tracking occurs
				Collections.fill(trackingFLAGS, false);
				for (int i=0; i<facesArray.length; i++)
				{
					for (int j=0; j<facesArrayTracking.size(); j++)
					{
						centerCoordsChange = (float)(100*Math.sqrt((facesArray[i].x-facesArrayTracking.get(j).x)*(facesArray[i].x-facesArrayTracking.get(j).x) + (facesArray[i].y-facesArrayTracking.get(j).y)*(facesArray[i].y-facesArrayTracking.get(j).y))/facesArrayTracking.get(j).width);
						sizeChange = Math.abs(facesArray[i].width-facesArrayTracking.get(j).width)*100/facesArrayTracking.get(j).width;
						if ((centerCoordsChange < centerCoordsChangeThresh) && (sizeChange < sizeChangeThresh)){ 
							// The detection is replaced by the stored tracked rectangle, so a
							// stable face keeps identical coordinates across frames. The flag
							// marks the entry as still alive this frame.
							facesArray[i] = facesArrayTracking.get(j);
							trackingFLAGS.set(j,true);
						}
					}					
				}

				// Remove from the ArrayLists facesArrayTracking and trackingFLAGS the elements with "false" for trackingFlag.
				for (int k=trackingFLAGS.size()-1; k>=0;k--)
				{					
					// The loop runs from the end so removing index k does not shift entries not
					// yet visited. Both lists are removed at the same index because trackingFLAGS
					// and facesArrayTracking are parallel.
					if (trackingFLAGS.get(k).equals(false)){
						trackingFLAGS.remove(k);
						facesArrayTracking.remove(k);
					}
				}
				// Array clone is shallow, so the stored last-frame entries are the same Rect
				// objects that were placed in facesArray this frame.
				facesArray_LastFrame = facesArray.clone();

			}
			else{
				trackingFLAGS.clear();
				facesArrayTracking.clear();
				facesArray_LastFrame = facesArray.clone();
			}
		}else{
			trackingFLAGS.clear();
			facesArrayTracking.clear();
			facesArray_LastFrame[0].width = 0;
		}

		// In single-face mode only index 0 is processed, which the swap above guarantees is the
		// widest detection.
		if ((facesArrayLength > 1 ) && (DETECT_ALL_FACES == false)){
			facesArrayLength = 1;
		}

		// Loop through detected faces
		for (int i=0; i<facesArrayLength;i++){

			//========= EYE DETECTION CODE SECTION ====================================================================

			Rect faceRect = facesArray[i];

			// The eye regions are fixed fractions of the face. Both heights come from face width,
			// not height. For a 200×200 face at the origin, the left region is (32,56,64,52) and
			// the right is (104,56,64,52), leaving an 8 px gap between them.
			Rect eyearea_left = new Rect((int)(faceRect.x + faceRect.width*0.16),(int)(faceRect.y + faceRect.height*0.28),(int)(faceRect.width*0.32),(int)(faceRect.width*0.26));
			Rect eyearea_right = new Rect((int)(faceRect.x + faceRect.width*0.52),(int)(faceRect.y + faceRect.height*0.28),(int)(faceRect.width*0.32),(int)(faceRect.width*0.26));

			Mat grayImgLeft = mGray.submat(eyearea_left);
			Mat colorImgLeft = mRgba.submat(eyearea_left);
			Mat grayImgRight = mGray.submat(eyearea_right);
			Mat colorImgRight = mRgba.submat(eyearea_right);

			// Normalize and invert the gray images to [0 255]
			Mat grayImgLeftNorm = im2double(grayImgLeft);
			Mat grayImgRightNorm = im2double(grayImgRight);

			// The radius range scales with eye width. For example, width 64 gives rmin 3 and rmax
			// 16, which is 14 radii.
			int rmin = eyearea_left.width/18;
			int rmax = eyearea_left.width/4;

			int radii[] = new int[rmax-rmin+1];
			for (int k=0; k<radii.length;k++){
				radii[k] = rmin + k;
			}

			// Widths above 20 guarantee rmin ≥ 1, so FRST never builds a zero-length Gaussian
			// kernel (2*r). For example, width 21 gives radii 1..5.
			if (eyearea_left.width > 20){

				Log.i("n_max",String.valueOf(eyearea_left.width/20));

				// Run FRST on both the eyes to get the S matrices
				if (localizationMethod == 0){ // GRS
					// FRST releases the Mat it is given, so the normalized images must not be used
					// again after these calls.
					S_left = FRST(grayImgLeftNorm, radii, h, hT, g, gT);
					S_right = FRST(grayImgRightNorm, radii, h, hT, g, gT);
				}
				else if (localizationMethod == 2){ // CRS

					S_left = FRST(grayImgLeftNorm, radii, h, hT, g, gT);
					S_right = FRST(grayImgRightNorm, radii, h, hT, g, gT);

					Mat EyeMapILeft = ConstructEyeMapI(colorImgLeft,grayImgLeft,strel1,strel2);
					Mat EyeMapIRight = ConstructEyeMapI(colorImgRight,grayImgRight,strel1,strel2);

					Mat Seyemap_left = FRST(EyeMapILeft, radii, h, hT, g, gT);
					Mat Seyemap_right = FRST(EyeMapIRight, radii, h, hT, g, gT);

					// CRS sums the gray-based and eye-map-based symmetry maps before the maximum
					// is searched.
					Core.add(S_left,Seyemap_left,S_left);
					Core.add(S_right,Seyemap_right,S_right);

				}


				// Calculate max and min values and their location in the S Matrix.
				MinMaxLocResult minMaxResLeft = Core.minMaxLoc(S_left);
				// maxLoc is relative to the eye submat, so the region origin is added to place the
				// iris in frame coordinates.
				MinMaxLocResult minMaxResRight = Core.minMaxLoc(S_right);

				// Use the max location as the iris position
				Point leftIris = new Point (eyearea_left.x + minMaxResLeft.maxLoc.x, eyearea_left.y + minMaxResLeft.maxLoc.y);
				Point rightIris = new Point (eyearea_right.x + minMaxResRight.maxLoc.x, eyearea_right.y + minMaxResRight.maxLoc.y);

				// Low resolution uses thinner lines and a corner radius of 6. The medium branch
				// and the default branch draw identically.
				if (RES_LOW){
					if (SHOW_FACE_RECT) rounded_rectangle(mRgba,facesArray[i].tl(),facesArray[i].br(),FACE_RECT_COLOR,2,6);
					if (SHOW_EYES_RECT) {Imgproc.rectangle(mRgba, eyearea_left.tl(), eyearea_left.br(), EYE_RECT_COLOR, 1);Imgproc.rectangle(mRgba, eyearea_right.tl(), eyearea_right.br(), EYE_RECT_COLOR, 1);}
					Imgproc.circle(mRgba, leftIris, 1, IRIS_RECT_COLOR, 1);
					Imgproc.circle(mRgba, rightIris, 1, IRIS_RECT_COLOR, 1);
				}
				else if (RES_MEDIUM) {
					if (SHOW_FACE_RECT) rounded_rectangle(mRgba,facesArray[i].tl(),facesArray[i].br(),FACE_RECT_COLOR,3,15);
					if (SHOW_EYES_RECT) {Imgproc.rectangle(mRgba, eyearea_left.tl(), eyearea_left.br(), EYE_RECT_COLOR, 2);Imgproc.rectangle(mRgba, eyearea_right.tl(), eyearea_right.br(), EYE_RECT_COLOR, 2);}
					Imgproc.circle(mRgba, leftIris, 1, IRIS_RECT_COLOR, 2);
					Imgproc.circle(mRgba, rightIris, 1, IRIS_RECT_COLOR, 2);
				}
				else {
					if (SHOW_FACE_RECT) rounded_rectangle(mRgba,facesArray[i].tl(),facesArray[i].br(),FACE_RECT_COLOR,3,15);
					if (SHOW_EYES_RECT) {Imgproc.rectangle(mRgba, eyearea_left.tl(), eyearea_left.br(), EYE_RECT_COLOR, 2);Imgproc.rectangle(mRgba, eyearea_right.tl(), eyearea_right.br(), EYE_RECT_COLOR, 2);}
					Imgproc.circle(mRgba, leftIris, 1, IRIS_RECT_COLOR, 2);
					Imgproc.circle(mRgba, rightIris, 1, IRIS_RECT_COLOR, 2);
				}

				// The Magnified Windows 
				if (SHOW_MAGNIFIED_WIN) {
					if (i==0)  // The Magnified Windows must appear only for the first face in the array facesArray.
					{			
						// Allocations

						int rows = mGray.rows();
						// For a 640×480 frame, both windows span rows 320..480. The left window
						// covers columns 0..215 and the right covers 425..640.
						int cols = mGray.cols();

						// Right window:

						mZoomWindowRight = mRgba.submat(rows - rows*1/3, rows, cols - cols/3 - 2, cols);

						// Left window:

						mZoomWindowLeft = mRgba.submat(rows - rows*1/3, rows, 0, cols / 3 + 2);


						// The zoom windows are submats of mRgba, so resizing into them paints the
						// magnified eye directly into the returned frame.
						Imgproc.resize(mRgba.submat(eyearea_left), mZoomWindowLeft, mZoomWindowLeft.size());
						Imgproc.resize(mRgba.submat(eyearea_right), mZoomWindowRight, mZoomWindowRight.size());

						// Release only drops these submat headers. The pixel data stays owned by
						// mRgba.
						mZoomWindowLeft.release();
						mZoomWindowRight.release();
					}
				}
			}

		}

		return mRgba;
	}

	/**
	 * Method that performs eye localization using the Fast Radial Symmetry Transform (FRST)
	 * 
	 * @param Img The input image in Float Type Mat
	 * @param radii The radii of interest for testing the FRST algorithm on the input image
	 * @param h OpenCV column kernel for the derivative along the Y axis
	 * @param hT OpenCV row kernel for the derivative along the X axis
	 * @param g OpenCV column smoothing kernel applied to the X gradient
	 * @param gT OpenCV row smoothing kernel applied to the Y gradient
	 * @return Mat	S Total radial symmetry contribution of all radii.
	 */

	public static Mat FRST(Mat Img, int[] radii, Mat h, Mat hT, Mat g, Mat gT){
		//Constants
		Scalar inv_step_edge_response = new Scalar(0.1768);
		// The gradients are scaled by this constant before their magnitude is taken. The small
		// offset keeps the later division finite on flat regions, where the magnitude would
		// otherwise be 0.
		Scalar avoid_zero_div_factor = new Scalar(0.0001);

		//Image Gradient in X
		int ROWS = Img.rows();
		int COLS = Img.cols();

		Mat gradX = new Mat(ROWS,COLS,CvType.CV_32F);
		Mat gradY = new Mat(ROWS,COLS,CvType.CV_32F);

		Point anchorZero = new Point(-1,-1);

		// The derivative and the smoothing are applied as two 1-D filter2D passes with zero
		// padding outside the region. With [1,0,-1] centred, each output is the left neighbour
		// minus the right neighbour, and the orthogonal [1,1,1] pass then sums three neighbours.
		Imgproc.filter2D(Img, gradX, CvType.CV_32F, hT, anchorZero, 0, Core.BORDER_CONSTANT );
		Imgproc.filter2D(gradX, gradX, CvType.CV_32F, g, anchorZero, 0, Core.BORDER_CONSTANT );
		Imgproc.filter2D(Img, gradY, CvType.CV_32F, h, anchorZero, 0, Core.BORDER_CONSTANT );
		Imgproc.filter2D(gradY, gradY, CvType.CV_32F, gT, anchorZero, 0, Core.BORDER_CONSTANT );

		// The input is released here, so callers lose their Mat after this call.
		Img.release();

		//Find the normalised direction of the gradient and gradient magnitude
		Mat gradX2 = new Mat(ROWS,COLS,CvType.CV_32F);
		Mat gradY2 = new Mat(ROWS,COLS,CvType.CV_32F);

		Mat Mag = new Mat(ROWS,COLS,CvType.CV_32F);
		Core.multiply(gradX, inv_step_edge_response, gradX);
		Core.multiply(gradY, inv_step_edge_response, gradY);

		Core.multiply(gradX, gradX , gradX2);
		Core.multiply(gradY, gradY, gradY2);

		Core.add(gradX2, gradY2, Mag);
		Core.sqrt(Mag, Mag);
		// Adding 0.0001 keeps the division defined. Where both gradients are 0, the direction
		// becomes 0/0.0001 = 0.
		Core.add(Mag, avoid_zero_div_factor, Mag);

		// After this step gradX and gradY hold the (nearly) unit direction of the gradient.
		Core.divide(gradX, Mag, gradX);
		Core.divide(gradY, Mag, gradY);

		gradX2.release();
		gradY2.release();

		// Define Java Gradient vectors to pass to the native cpp method.

		float[] gradXJ = new float[ROWS*COLS];
		// The arrays are flat row-major copies of ROWS×COLS elements. They are sized for the worst
		// case in which every pixel is significant.
		float[] gradYJ = new float[ROWS*COLS];
		float[] MagJ = new float[ROWS*COLS];

		gradX.get(0, 0, gradXJ);
		gradY.get(0, 0, gradYJ);
		Mag.get(0, 0, MagJ);

		gradX.release();
		gradY.release();
		Mag.release();

		// Coordinates and indices of the significant gradient elements, filled by the native method
		int[] xCoords = new int[ROWS*COLS];
		int[] yCoords = new int[ROWS*COLS];
		int[] signifGradientsInd = new int[ROWS*COLS];

		int signifGradientsNum; // The number of significant elements in the gradient vectors.

		// The native call fills the coordinate and index arrays and returns how many leading
		// entries are valid.
		signifGradientsNum = DefSignificantGradElements(xCoords,yCoords,MagJ,signifGradientsInd,ROWS,COLS);

		//Main Loop
		float sum;

		Mat S = Mat.zeros(ROWS, COLS, CvType.CV_32FC1);

		for (int r=0; r<radii.length;r++)
		{			
			int currentRad = radii[r];
			// A fresh projection buffer and a kernel of length 2*r are allocated for each radius
			// and filled by the native call, which also returns the divisor used below.
			float[] MaJ = new float[ROWS*COLS];
			float[] gaussVecJ = new float[2*radii[r]];
			
			sum = AffectedPixelsNative(MaJ, gradXJ, gradYJ, MagJ, currentRad, signifGradientsNum,signifGradientsInd,xCoords,yCoords,gaussVecJ,ROWS,COLS);

			Scalar sumSc = new Scalar(sum);
			Mat Ma = new Mat(ROWS,COLS,CvType.CV_32FC1);
			Ma.put(0, 0,MaJ);

			Mat gaussVec = new Mat(1,2*radii[r],CvType.CV_32FC1);
			Mat gaussVecT = new Mat(2*radii[r],1,CvType.CV_32FC1);

			gaussVec.put(0, 0,gaussVecJ);
			// Both orientations of the kernel are divided by the returned sum before filtering.
			Core.divide(gaussVec, sumSc, gaussVec);

			gaussVecT.put(0, 0,gaussVecJ);
			Core.divide(gaussVecT, sumSc, gaussVecT);

			// An even-length kernel has no centre, so the anchor sits at r-1. For example, r=5
			// gives anchor (4,0) for the row kernel and (0,4) for the column kernel.
			Point anchor = new Point(gaussVec.cols()-gaussVec.cols()/2-1,gaussVec.rows()-gaussVec.rows()/2-1);
			Point anchorT = new Point(gaussVecT.cols()-gaussVecT.cols()/2-1,gaussVecT.rows()-gaussVecT.rows()/2-1);

			// The row pass and then the column pass give a separable 2-D smoothing of this
			// radius's projection, which is then accumulated into S.
			Imgproc.filter2D(Ma, Ma, CvType.CV_32FC1, gaussVec, anchor, 0, Core.BORDER_CONSTANT );
			Imgproc.filter2D(Ma, Ma, CvType.CV_32FC1, gaussVecT, anchorT, 0, Core.BORDER_CONSTANT);

			Core.add(S, Ma, S);
		}

		return S;
	}

	/**
	 * Method that constructs EYE map CbCr
	 * 
	 * @param Img The input image in RGB color-space
	 * @return Mat EyeMapC The constructed EyeMapC in the YCrCb color-space.
	 */
	public Mat getEyeMapCbCr(Mat Img){

		// cvtColor reallocates the destination to match the input depth, so the channels come out
		// in the input's depth. They are scaled by 1/255 below. For example, Cr 128 becomes about
		// 0.502.
		Mat YCrCbMerged = new Mat(Img.size(),CvType.CV_32FC3);

		Imgproc.cvtColor(Img, YCrCbMerged, Imgproc.COLOR_RGB2YCrCb);

		List<Mat> YCrCb = new ArrayList<Mat>(3);

		Core.split(YCrCbMerged, YCrCb);

		Mat Cr = YCrCb.get(1); // The channels are in the order Y,Cr,Cb. So get only the requested ones.
		Cr.convertTo(Cr, CvType.CV_32F,1/255.0);

		Mat Cb = YCrCb.get(2);
		Cb.convertTo(Cb, CvType.CV_32F,1/255.0);

		Mat Cr2 = new Mat(Cr.size(), CvType.CV_32F);
		Mat Cb2 = new Mat(Cb.size(), CvType.CV_32F);
		Mat CbCrDiv = new Mat(Cb.size(), CvType.CV_32F);
		Mat Cb2Cr2Add = new Mat(Cb.size(), CvType.CV_32F);
		Mat EyeMapC = new Mat(Cr.size(), CvType.CV_32F);

		Core.subtract(Mat.ones(Cr.size(), CvType.CV_32F),Cr,Cr2);
		Core.multiply(Cb, Cb, Cb2);
		Core.multiply(Cr2, Cr2, Cr2);
		// OpenCV matrix division yields 0 where the divisor pixel is 0, so Cr = 0 does not produce
		// infinities here.
		Core.divide(Cb, Cr, CbCrDiv);

		Core.add(Cb2, Cr2, Cb2Cr2Add);
		Core.add(Cb2Cr2Add, CbCrDiv, EyeMapC);
		// EyeMapC = (Cb² + (1−Cr)² + Cb/Cr) / 3. For example, Cb = Cr = 0.5 gives (0.25 + 0.25 +
		// 1) / 3 = 0.5.
		Core.divide(EyeMapC, new Scalar(3), EyeMapC);

		return EyeMapC;

	}


	/**
	 * Method that constructs EYE map I
	 * 
	 * @param rgbImg The image in RGB color-space
	 * @param grayImg The image in 1 channel grayscale format
	 * @param strel1 Small structuring element for erosion 
	 * @param strel2 Larger structuring element for dilation
	 * @return Mat EyeMapI The constructed EyeMapI
	 */
	public Mat ConstructEyeMapI(Mat rgbImg, Mat grayImg, Mat strel1, Mat strel2){

		//Grayscale dilation and erosion
		Mat Vtmp = new Mat(grayImg.size(), CvType.CV_32F);
		Mat grayImgDouble = new Mat(grayImg.size(), CvType.CV_32F);
		grayImg.convertTo(grayImgDouble, CvType.CV_32F,1/255.0);
		// Erosion with the small disk spreads dark pixels, and dilation of the colour map with the
		// larger disk spreads bright ones.
		Imgproc.erode(grayImgDouble, Vtmp, strel1);

		Mat EyeMapC = getEyeMapCbCr(rgbImg);
		Imgproc.dilate(EyeMapC, EyeMapC, strel2);

		Mat EyeMapI = new Mat(grayImg.size(), CvType.CV_32F);
		double meanVal_Vtmp = Core.mean(Vtmp).val[0];
		// Adding the mean of the eroded image keeps the denominator away from 0. For example, a
		// pixel of 0.1 with mean 0.4 divides by 0.5.
		Core.add(Vtmp, new Scalar(meanVal_Vtmp), Vtmp);
		Core.divide(EyeMapC,Vtmp,EyeMapI);

		// Normalize EyeMapI
		MinMaxLocResult minMaxEyeMapI = Core.minMaxLoc(EyeMapI);
		double EyeMapIMax = minMaxEyeMapI.maxVal;
		double EyeMapIMin = minMaxEyeMapI.minVal;

		Core.subtract(EyeMapI, new Scalar(EyeMapIMin), EyeMapI); // EyeMapI = EyeMapI - min(EyeMapI(:));
		// Min-max normalization maps the map onto 0..255, so its minimum becomes 0 and its maximum
		// 255.
		Core.divide(EyeMapI, new Scalar(EyeMapIMax - EyeMapIMin), EyeMapI); // EyeMapI = EyeMapI/max(EyeMapI(:));
		Core.multiply(EyeMapI, new Scalar(255), EyeMapI);

		return EyeMapI;   
	}

	/**
	 * Min-max normalizes a gray region to CV_32F, inverts it and scales it to 0..255, so the
	 * darkest pixel becomes 255. For example, with min 40 and max 200, pixel 40 becomes 255 and
	 * pixel 120 becomes 127.5.
	 */
	public Mat im2double(Mat grayImg){

		Mat grayImgNorm = new Mat(grayImg.size(), CvType.CV_32F);
		grayImg.convertTo(grayImgNorm, CvType.CV_32F);

		MinMaxLocResult minMaxGrayImg = Core.minMaxLoc(grayImgNorm);

		double grayImgMax = minMaxGrayImg.maxVal;
		double grayImgMin = minMaxGrayImg.minVal;

		Core.subtract(grayImgNorm,new Scalar(grayImgMin),grayImgNorm);
		Core.divide(grayImgNorm,new Scalar(grayImgMax-grayImgMin),grayImgNorm);
		Core.subtract(Mat.ones(grayImg.size(),CvType.CV_32F),grayImgNorm,grayImgNorm);
		Core.multiply(grayImgNorm, new Scalar(255), grayImgNorm);

		return grayImgNorm;
	}

	/**
	 * Method that draws a rounded rectangle.
	 * 
	 * @param src The source Mat matrix (image) on which further drawings will be performed.
	 * @param TopLeft The top left Point of the rectangle.
	 * @param BottomRight The bottom right Point of the rectangle.
	 * @param lineColor The color with which the rectangle will be drawn 
	 * @param thickness Thickness of lines that make up the rectangle.
	 * @param cornerRadius Radius of the rounded corner.
	 */
	void rounded_rectangle(Mat src, Point TopLeft, Point BottomRight, Scalar lineColor, int thickness, int cornerRadius){

		// Each side is shortened by cornerRadius at both ends, and a quarter arc fills every
		// corner. For example, (10,10)-(110,60) with radius 15 draws the top edge from x=25 to
		// x=95.
		Point p1 = TopLeft;
		Point p2 = new Point(BottomRight.x,TopLeft.y);
		Point p3 = BottomRight;
		Point p4 = new Point(TopLeft.x,BottomRight.y);

		Imgproc.line(src, new Point(p1.x+cornerRadius,p1.y), new Point(p2.x-cornerRadius,p2.y), lineColor,thickness);
		Imgproc.line(src, new Point(p2.x,p2.y+cornerRadius), new Point(p3.x,p3.y-cornerRadius), lineColor,thickness);
		Imgproc.line(src, new Point(p4.x+cornerRadius,p4.y), new Point(p3.x-cornerRadius,p3.y), lineColor,thickness);
		Imgproc.line(src, new Point(p1.x,p1.y+cornerRadius), new Point(p4.x,p4.y-cornerRadius), lineColor,thickness);

		// Draw arcs
		Imgproc.ellipse(src, (new Point(p1.x+cornerRadius,p1.y+cornerRadius)), new Size(cornerRadius,cornerRadius), 180.0, 0.0, 90.0, lineColor,thickness); // Top left corner
		// The rotation angle picks the corner: 180 gives the top-left, 270 the top-right, 0 the
		// bottom-right and 90 the bottom-left, each drawn as a 0..90 degree arc.
		Imgproc.ellipse(src, (new Point(p2.x-cornerRadius,p2.y+cornerRadius)), new Size(cornerRadius,cornerRadius), 270.0, 0.0, 90.0, lineColor,thickness); // Top Right corner
		Imgproc.ellipse(src, (new Point(p3.x-cornerRadius,p3.y-cornerRadius)), new Size(cornerRadius,cornerRadius), 0.0, 0.0, 90.0, lineColor,thickness); // Bottom Right corner
		Imgproc.ellipse(src, (new Point(p4.x+cornerRadius,p4.y-cornerRadius)), new Size(cornerRadius,cornerRadius), 90.0, 0.0, 90.0, lineColor,thickness); // Bottom Left corner


	}


	/**
	 * A method to apply styles to the first substring of a CharSequence enclosed between two tokens,
	 * removing those two tokens.
	 * 
	 * @param text The overall text.
	 * @param token The token enclosing the substring to be styled.
	 * @param cs The text styles to be applied.
	 * @return CharSequence The styled CharSequence.
	 */
	public static CharSequence setSpanBetweenTokens(CharSequence text,String token, CharacterStyle... cs){

		// Get the string token length. 
		int tokenLen = token.length();

		// Start of the substring right after the first token.
		int start = text.toString().indexOf(token) + tokenLen;

		// End of the substring at the second token.
		int end = text.toString().indexOf(token, start);

		// When no closing token follows, end is -1 and the text is returned unchanged. Repeated
		// calls therefore stop styling once every pair has been consumed.
		if (start > -1 && end > -1) 
		{
			SpannableStringBuilder ssb = new SpannableStringBuilder(text);
			for (CharacterStyle c : cs) ssb.setSpan(c, start, end, 0);
			// The closing token is deleted first so start stays valid for the second deletion. For
			// example, "a#B#bold#B#c" gives a span of 4..8 and ends as "aboldc", with the span
			// shifted to 1..5.
			ssb.delete(end,end+tokenLen);
			ssb.delete(start-tokenLen,start);
			text = ssb;      
		}
		return text;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);

		selectedSupportedResolutions = mOpenCvCameraView.getSelectedResolutionList();

		CreateMenu(menu,selectedSupportedResolutions);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return MenuChoice(item);
	}

	private void CreateMenu(Menu menu, List<Camera.Size> selectedResolutions){

		// === Create Resolution Menu Part

		SubMenu SupportedResolutionsMenu = menu.addSubMenu("Resolution").setIcon(R.drawable.ic_menu_resolution);

		// Resolution items get ids 0..n-1, and MenuChoice uses each id directly as an index into
		// selectedSupportedResolutions.
		resolutionMenuItems = new MenuItem[selectedResolutions.size()];

		ListIterator<Camera.Size> resolutionItr = selectedResolutions.listIterator();
		int idx=0;
		while(resolutionItr.hasNext()){
			Camera.Size element = resolutionItr.next();
			resolutionMenuItems[idx] = SupportedResolutionsMenu.add(SUPPORTED_RESOLUTIONS_GROUP, idx, Menu.NONE, element.width + "x" + element.height); 
			idx++;
		}

		SupportedResolutionsMenu.setGroupCheckable(SUPPORTED_RESOLUTIONS_GROUP, true, true);

		// === Create Detection Method Part

		SubMenu detectionMethodMenu = menu.addSubMenu("Localization Method").setIcon(R.drawable.ic_menu_localizationmethod);

		detectionMethodMenu.add(DETECTION_METHOD_GROUP, 21, 1,"GRS (Faster)");	
		detectionMethodMenu.add(DETECTION_METHOD_GROUP, 23, 2,"CRS (More accurate)");

		detectionMethodMenu.setGroupCheckable(DETECTION_METHOD_GROUP, true, true);

		detectionMethodMenu.findItem(localizationMethod == 2 ? 23 : 21).setChecked(true);

		menu.add(0, 41, 0, "Preferences").setIcon(android.R.drawable.ic_menu_preferences);
		menu.add(0,  TOGGLE_CAMS_MENU_ITEM, 0, "Toggle Camera").setIcon(R.drawable.ic_menu_togglecamera);
		menu.add(0,  31, 0, "Face Detection Size").setIcon(R.drawable.ic_menu_facesize);
		menu.add(0,  51, 0, "About").setIcon(android.R.drawable.ic_menu_info_details);

	}

	@SuppressLint("InflateParams") private boolean MenuChoice(MenuItem item) {

		// The group is checked first because the resolution ids overlap the fixed ids, for example
		// id 1 and TOGGLE_CAMS_MENU_ITEM.
		if (item.getGroupId() == SUPPORTED_RESOLUTIONS_GROUP){ // Enters option menu only if the request came from the resolution menu item selection.

			int selectedItem = item.getItemId();

			if (item.isChecked()) item.setChecked(false);
			else item.setChecked(true);

			mOpenCvCameraView.setResolution(selectedSupportedResolutions.get(selectedItem));

			// Wider resolutions get a larger minimum face fraction and thicker drawing: width >
			// 700 gives 40%, > 400 gives 30%, and otherwise 20%. setMinFaceSize forces the pixel
			// size to be recomputed on the next frame.
			if (selectedSupportedResolutions.get(selectedItem).width > 700){
				setMinFaceSize(0.4f);
				SeekBarProgress = 40;
				RES_MEDIUM = false;
				RES_LOW = false;
			}
			else if (selectedSupportedResolutions.get(selectedItem).width > 400){
				setMinFaceSize(0.3f);
				SeekBarProgress = 30;
				RES_MEDIUM = true;
				RES_LOW = false;
			}
			else{
				setMinFaceSize(0.2f);
				SeekBarProgress = 20;
				RES_MEDIUM = false;
				RES_LOW = true;
			}

			Camera.Size currResolution = mOpenCvCameraView.getResolution();
			String caption = currResolution.width + "x" + currResolution.height;
			Toast.makeText(this, caption, Toast.LENGTH_SHORT).show();

		}else{ // Enters menu option based on item id.

			int selectedItem = item.getItemId();

			switch(selectedItem) {
			case TOGGLE_CAMS_MENU_ITEM: // If the menu item selected is the toggle one user request depends on whether a front camera exists.

				if (!CameraFRONT){
					Toast.makeText(this, "Your device does not support a front camera", Toast.LENGTH_SHORT).show();
				}else {
					// FirstCameraToggle makes only the first toggle set InitialResolutionAfterToggle,
					// so onCameraViewStarted reapplies the initial resolution once after that toggle
					// and not after later ones.
					if (FirstCameraToggle){
						InitialResolutionAfterToggle = true;
						FirstCameraToggle = false;
					}

					CharSequence currMessage;

					mOpenCvCameraView.setVisibility(SurfaceView.GONE);
					if (IsCurrentCamFront){
						mOpenCvCameraView = findViewById(R.id.el_activity_surface_view_backCam);
						IsCurrentCamFront = false;
						currMessage = "Back Camera";
					}else{
						mOpenCvCameraView = findViewById(R.id.el_activity_surface_view_frontCam);
						IsCurrentCamFront = true;
						currMessage = "Front Camera";
					}

					mOpenCvCameraView.setVisibility(SurfaceView.VISIBLE);
					mOpenCvCameraView.setCvCameraViewListener(this);

					mOpenCvCameraView.enableView();

					// The menu is rebuilt so the resolution list comes from the newly shown camera
					// view.
					invalidateOptionsMenu();
					Toast.makeText(this, currMessage, Toast.LENGTH_SHORT).show();
				}
				break;

			case 21: // Select the GRS localization method in the Localization Method menu.

				localizationMethod = 0;
				Toast.makeText(this, "GRS -> Faster Localization", Toast.LENGTH_SHORT).show();

				if (item.isChecked()) item.setChecked(false);
				else item.setChecked(true);

				break;

			case 23: // Select the CRS localization method in the Localization Method menu.

				localizationMethod = 2;
				Toast.makeText(this, "CRS -> More Accurate Localization", Toast.LENGTH_SHORT).show();

				if (item.isChecked()) item.setChecked(false);
				else item.setChecked(true);

				break;

			case 31: // Launch dialog about face detection size 
				// get dialog.xml view
				LayoutInflater inflater = LayoutInflater.from(this);
				View dialogView = inflater.inflate(R.layout.el_dialog, null);

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

				alertDialogBuilder.setView(dialogView);
				minFaceSize_SeekBar = dialogView.findViewById(R.id.el_dialog_seekbar);
				minFaceSize_SeekBar.setProgress(SeekBarProgress);

				minFaceSize_SeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						SeekBarProgress = progress;
						// The seek bar value is floored at 15, so progress 10 yields a 0.15
						// relative size. SeekBarProgress keeps the raw value for the next dialog.
						relativeFaceSizeSB  = Math.max(15,progress);
						setMinFaceSize((float) (relativeFaceSizeSB/100.0));
					}                   

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}
				});


				// set dialog message
				alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {

					}
				})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
					}
				});

				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();

				alertDialog.getWindow().getAttributes().verticalMargin = 0.30F;

				alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// The dialog is not cancelable, so the back key is handled here. It
						// cancels on key-up unless the event was already cancelled.
						if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP))  {
							if (!event.isCanceled()) {
								dialog.cancel();
								return true;
							}
						}
						return false; // pass on to be processed as normal
					}
				});                
				// show it
				alertDialog.show();
				break;

			case 41: // Launch dialog for preference options
				// Managed dialog: onCreateDialog builds it on the first call and the same instance
				// is shown afterwards.
				showDialog(0);
				break;

			case 51: // Launch dialog -> About

				// Get info_layout.xml as view
				LayoutInflater inflater_info = LayoutInflater.from(this);
				View dialogView_info = inflater_info.inflate(R.layout.info_layout, null);

				// create Alert Dialog Builder
				AlertDialog.Builder alertDialogBuilder_info = new AlertDialog.Builder(this);

				// get description text view
				TextView descriptionTextView = dialogView_info.findViewById(R.id.infolayoutBody2);
				CharSequence descriptionText = descriptionTextView.getText();

				// set link's movement method. Add text color.
				MovementMethod descriptionMovement = descriptionTextView.getMovementMethod();
				// Without LinkMovementMethod the ClickableSpan added below would not receive
				// clicks.
				if ( (descriptionMovement == null) || !(descriptionMovement instanceof LinkMovementMethod) ) {
					descriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
				}

				// OpenCV link navigation
				descriptionText = setSpanBetweenTokens(descriptionText,"#link#",new ForegroundColorSpan(0xFF4444FF), 
						new ClickableSpan(){
					@Override
					public void onClick(View widget) {
						String urlOpenCV = "http://opencv.org/";
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(urlOpenCV));
						startActivity(i);
					}
				});

				// set the description text view to be clickable and display accordingly.
				descriptionTextView.setText(descriptionText);

				// get Email text view
				TextView mailTextView = dialogView_info.findViewById(R.id.infolayoutMail);
				CharSequence mailText = mailTextView.getText();

				// set link's movement method. Add text color.
				MovementMethod mailMovement = mailTextView.getMovementMethod();
				if ( (mailMovement == null) || !(mailMovement instanceof LinkMovementMethod) ) {
					mailTextView.setMovementMethod(LinkMovementMethod.getInstance());
				}

				// email navigation
				mailText = setSpanBetweenTokens(mailText,"##", new ForegroundColorSpan(0xFF4444FF),new UnderlineSpan(),
						new ClickableSpan(){
					@Override
					public void onClick(View widget) {
						String emailTo = "eyeloc.dev@mail.example";

						// Fire up an email client.
						Intent emailIntent = new Intent(Intent.ACTION_SEND);
						emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {emailTo});
						emailIntent.setType("message/rfc822");

						try {
							startActivity(Intent.createChooser(emailIntent, "Complete action using:"));
						} catch (ActivityNotFoundException ex) {
							Toast.makeText(EyeLocActivity.this,
									"There are no email clients installed.",
									Toast.LENGTH_SHORT).show();
						}
					}
				});

				// set  the email text view to be clickable and display accordingly.
				mailTextView.setText(mailText);

				// setting colored and bold text.
				TextView OptionsListTextView = dialogView_info.findViewById(R.id.infolayoutBody3);
				CharSequence OptionsListText = OptionsListTextView.getText();

				//Set color and style field 1
				for(int idx=0;idx<5;idx++){
					// Each call consumes one token pair, so up to five pairs are styled. Extra
					// calls leave the text unchanged.
					OptionsListText = setSpanBetweenTokens(OptionsListText,"#B#",new ForegroundColorSpan(0xFFFFCC00),new StyleSpan(Typeface.BOLD));
				}

				OptionsListTextView.setText(OptionsListText);

				// setting  colored,bold text and links
				TextView ApplicationAreasTextView = dialogView_info.findViewById(R.id.infolayoutBody4);
				CharSequence ApplicationAreasText = ApplicationAreasTextView.getText();

				for(int idx=0;idx<5;idx++){
					ApplicationAreasText = setSpanBetweenTokens(ApplicationAreasText,"#R#",new ForegroundColorSpan(0xFFFF0000),new StyleSpan(Typeface.BOLD),new UnderlineSpan());
				}

				// set links' movement method. Add text color.
				MovementMethod appAreasMovement = ApplicationAreasTextView.getMovementMethod();

				if ( (appAreasMovement == null) || !(appAreasMovement instanceof LinkMovementMethod) ) {
					ApplicationAreasTextView.setMovementMethod(LinkMovementMethod.getInstance());
				}

				// smart scrolling
				ApplicationAreasText = setSpanBetweenTokens(ApplicationAreasText,"#link1#",new ForegroundColorSpan(0xFF4444FF), 
						new ClickableSpan(){
					@Override
					public void onClick(View widget) {
						String url1 = "http://mashable.com/2013/03/14/smart-scroll/";
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url1));
						startActivity(i);
					}
				});
				// face lock spoofing article
				ApplicationAreasText = setSpanBetweenTokens(ApplicationAreasText,"#link2#",new ForegroundColorSpan(0xFF4444FF), 
						new ClickableSpan(){
					@Override
					public void onClick(View widget) {
						String url2 = "http://www.geek.com/android/android-face-lock-feature-spoofed-by-photograph-1440953/";
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url2));
						startActivity(i);
					}
				});

				// set the application areas text view to be clickable and display accordingly.
				ApplicationAreasTextView.setText(ApplicationAreasText);


				// Build dialog
				alertDialogBuilder_info
				.setView(dialogView_info);

				// Title
				TextView AlertDialogtitle = new TextView(this);
				AlertDialogtitle.setText("About Eye Loc");
				AlertDialogtitle.setGravity(Gravity.CENTER);
				AlertDialogtitle.setTextColor(Color.WHITE);
				AlertDialogtitle.setTextSize(20);
				alertDialogBuilder_info
				.setCustomTitle(AlertDialogtitle)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setCancelable(false)
				.setPositiveButton("Close",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
					}
				});

				// create alert dialog
				AlertDialog alertDialog_details = alertDialogBuilder_info.create();

				// Capture backPress
				alertDialog_details.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP))  {
							if (!event.isCanceled()) {
								dialog.cancel();
								return true;
							}
						}
						return false; // pass on to be processed as normal
					}
				});  

				// show it
				alertDialog_details.show();
			}
		}

		return true;
	}

	private void setMinFaceSize(float faceSize) {
		mRelativeFaceSize = faceSize;
		// Zero signals onCameraFrame to recompute the pixel size from the current frame height.
		mAbsoluteFaceSize = 0;
	}

	@Override
	protected Dialog onCreateDialog ( int id ) {
		Dialog dialog;
		switch( id ) {
		case 0:
			// setup dialog
			dialog = new AlertDialog.Builder( this )
			.setTitle("Preferences")
			.setPositiveButton( "OK", new DialogInterface.OnClickListener( ) {
				public void onClick( DialogInterface dialog, int whichButton ) {

				}
			} )
			.setNegativeButton( "Cancel", new DialogInterface.OnClickListener( ) {
				public void onClick( DialogInterface dialog, int whichButton ) {
				}
			} )
			.setMultiChoiceItems(items, itemsCkecked,
					new DialogInterface.OnMultiChoiceClickListener() {
				public void onClick(DialogInterface dialog,
						int which, boolean isChecked) {
					switch (which) {
					case 0:
						if (isChecked) SHOW_FACE_RECT = true;
						else SHOW_FACE_RECT = false;
						break;
					case 1:
						if (isChecked) SHOW_EYES_RECT = true;
						else SHOW_EYES_RECT = false;
						break;
					case 2:
						if (isChecked) SHOW_MAGNIFIED_WIN = true;
						else SHOW_MAGNIFIED_WIN = false;
						break;
					case 3:
						// This item is "Detect Largest Face Only", so checking it turns multi-face
						// detection off.
						if (isChecked) DETECT_ALL_FACES = false;
						else DETECT_ALL_FACES = true;
						break;					
					case 4:
						if (isChecked) STABILIZE_FACE = true;
						else STABILIZE_FACE = false;
						break;	

					}
				}
			}
					) 
					.create( );

			break;
		default:
			dialog = null;
		}
		return dialog;
	}	

	/**
	 * All arrays are ROWS*COLS long, except gaussVec, which is 2*radius. The first method returns
	 * the count of valid significant entries.
	 */
	public native static int DefSignificantGradElements(int[] xCoords, int[] yCoords, float[] magJ, int[] signifInd,int rows, int cols);
	public native static float AffectedPixelsNative(float[] maJ, float[] gradXJ, float[] gradYJ, float[] magJ, int radius,int signifNum, int[] signifInd, int[] xCoords, int[] yCoords,float[] gaussVec, int rows, int cols);

}
