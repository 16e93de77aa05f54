package com.norveren.repack.sdk;

public final class R {
	
	public static final class layout {
	    public static final int activity_player=0x7f030029;
	  }
	
	public static final class id {
		public static final int layout=0x7f070026;
		public static final int video=0x7f070027;
	}
}
