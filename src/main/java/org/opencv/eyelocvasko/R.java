package org.opencv.eyelocvasko;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	public static final class attr {
		public static final int camera_id = 0x7f010001;
		public static final int show_fps = 0x7f010000;
	}
	public static final class drawable {
		public static final int ic_dialog_info=0x7f020000;
		public static final int ic_menu_facesize=0x7f020001;
		public static final int ic_menu_localizationmethod=0x7f020002;
		public static final int ic_menu_resolution=0x7f020003;
		public static final int ic_menu_togglecamera=0x7f020004;
		public static final int icon=0x7f020005;
		public static final int options=0x7f020006;
	}
	public static final class id {
		public static final int OptionsBtn=0x7f050009;
		public static final int ScrollView01=0x7f05000a;
		public static final int any=0x7f050000;
		public static final int back=0x7f050001;
		public static final int el_activity_surface_view_backCam=0x7f050007;
		public static final int el_activity_surface_view_frontCam=0x7f050008;
		public static final int el_dialog_root=0x7f050003;
		public static final int el_dialog_seekbar=0x7f050004;
		public static final int front=0x7f050002;
		public static final int infolayoutBody1=0x7f05000b;
		public static final int infolayoutBody2=0x7f050010;
		public static final int infolayoutBody3=0x7f050014;
		public static final int infolayoutBody4=0x7f050018;
		public static final int infolayoutBody5=0x7f05001c;
		public static final int infolayoutHeader1=0x7f05000e;
		public static final int infolayoutHeader2=0x7f050012;
		public static final int infolayoutHeader3=0x7f050016;
		public static final int infolayoutHeader4=0x7f05001a;
		public static final int infolayoutLine1=0x7f05000d;
		public static final int infolayoutLine2=0x7f05000f;
		public static final int infolayoutLine3=0x7f050011;
		public static final int infolayoutLine4=0x7f050013;
		public static final int infolayoutLine5=0x7f050015;
		public static final int infolayoutLine6=0x7f050017;
		public static final int infolayoutLine7=0x7f050019;
		public static final int infolayoutLine8=0x7f05001b;
		public static final int infolayoutMail=0x7f05000c;
		public static final int tvLarge=0x7f050006;
		public static final int tvSmall=0x7f050005;
	}
	public static final class layout {
		public static final int el_dialog=0x7f030000;
		public static final int eye_loc_surface_view=0x7f030001;
		public static final int info_layout=0x7f030002;
	}
	public static final class raw {
		public static final int lbpcascade_frontalface=0x7f040000;
	}
	public static final class string {
		public static final int ApplicationAreas=0x7f06000c;
		public static final int Description=0x7f060003;
		public static final int Disclaimer=0x7f06000a;
		public static final int GeneralInfo=0x7f060002;
		public static final int Options=0x7f060004;
		public static final int app_name=0x7f060000;
		public static final int body4=0x7f060005;
		public static final int header1=0x7f060001;
		public static final int header2=0x7f060006;
		public static final int header3=0x7f060009;
		public static final int header4=0x7f06000b;
		public static final int mail=0x7f060007;
		public static final int sample=0x7f060008;
	}
	public static final class styleable {
		public static final int[] CameraBridgeViewBase={
			0x7f010000, 0x7f010001
		};
		public static final int CameraBridgeViewBase_camera_id=1;
		public static final int CameraBridgeViewBase_show_fps=0;
	}
}
