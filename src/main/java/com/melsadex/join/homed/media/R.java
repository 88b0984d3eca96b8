package com.melsadex.join.homed.media;

public final class R {
	public static final class style {
		public static final int AppBaseTheme = 2131361803;

		public static final int AppTheme = 2131361967;

		public static final int ThemeDialogFullscreen = 2131362115;

	}
	
	public static final class string {
		public static final int app_name = 2131230755;

	}
	
	public static final class layout {
		public static final int activity_main = 2130968615;

		public static final int dialog_error = 2130968668;

		public static final int video_control = 2130968989;

		public static final int video_viewer = 2130968995;

	}
	
	public static final class id {
		public static final int control_buffering = 2131623941;
		public static final int control_duration = 2131623942;
		public static final int control_ffwd = 2131623943;
		public static final int control_pause = 2131623944;
		public static final int control_rew = 2131623945;
		public static final int control_seek = 2131623946;
		public static final int control_time = 2131623947;
		public static final int info = 2131624141;
		public static final int message = 2131624401;
		public static final int ok = 2131624402;
		public static final int video_controller = 2131624332;
		public static final int video_cut = 2131625062;
		public static final int video_title = 2131624660;
		public static final int video_view_video = 2131625061;

	}
	
	public static final class drawable {
		public static final int cut = 2130837687;
		
		public static final int ic_launcher = 2130837709;

		public static final int ic_pause = 2130837712;

		public static final int ic_play = 2130837713;

		public static final int ic_seek_thumb = 2130837716;

		public static final int progress_video = 2130837803;

		public static final int sl_button_bg = 2130837852;

	}
}
