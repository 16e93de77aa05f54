package com.evvidor.teamateservice.env;

import android.net.Uri;

public class ProviderUtils {

	// TEA Localgame Provider
	public static final String AUTHORITY_LOCALGAME = "com.norveren.tv.room.provider.TEALocalGameProvider";
	
	public static final class LocalGame {

		/** url */
	    public static final Uri URL_LOCALGAME = Uri.parse("content://"+AUTHORITY_LOCALGAME+"/");
		
		// field name
		public static final String COLUMN_NAME = "name";
		public static final String COLUMN_PACKAGENAME = "packagename";
		public static final String COLUMN_ICON = "icon";
	}
	
	// TEA Account Provider
	public static final String AUTHORITY_ACCOUNT = "com.norveren.tv.room.provider.TEAAccountProvider";
	public static final class TEAAccount {

		/** url */
		public static final Uri URL_TEAACCOUNT = Uri.parse("content://"+AUTHORITY_ACCOUNT+"/");
		
		// field name
		public static final String COLUMN_ISLOGIN = "islogin";
		/**
		 * Values stored in COLUMN_ISLOGIN; the login screen writes LOGIN_YES after a successful
		 * login or registration.
		 */
		public static final int LOGIN_NO = 0;
		public static final int LOGIN_YES = 1;
		public static final String COLUMN_USERID = "userid";
		public static final String COLUMN_TOKENID = "tokenid";
		public static final String COLUMN_USERNAME = "username";
		public static final String COLUMN_EMAIL = "email";
		/**
		 * The login screen stores the balance as the server's string, without parsing it to a
		 * number.
		 */
		public static final String COLUMN_TEAMONEY = "teamoney";
	}
	
}
