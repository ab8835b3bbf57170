package com.zenrelor.dam_livesensorandroid;

public final class R {

	public static final class drawable {
		public static final int ic_launcher = 2130837773;
	}

	public static final class string {
		public static final int app_name = 2131492884;
	}

	public static final class style {
		public static final int AppBaseTheme = 2131558718;
		public static final int AppTheme = 2131558719;
	}
}
