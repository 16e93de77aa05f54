package com.norveren.sdk.util;

/**
 * Screen figures set by BaseActivity.initScreen, and the sizes and ids the TV-room screens share.
 * Layout sizes are given in pixels of a 1920x1080 screen and scaled by rateWidth/rateHeight.
 */
public class SDKConstants {
	public static int SCREEN_WIDTH = 0;
	public static float rateWidth = 1;
	public static float rateHeight = 1;

	public static final int TEXT_SIZE_24 = 24;
	public static final int TEXT_SIZE_36 = 36;
	public static final int TEXT_SIZE_48 = 48;

	/** The channel that the TV room signs in through. */
	public static final String TEA_CHANNELID = "1";

	/** The advert positions the players ask the repack SDK for: before the video, and on pause. */
	public static final String ADVERT_VIDEO = "video";
	public static final String ADVERT_PAUSE = "pause";
	/** The tip shown over an advert. */
	public static final String ADVERT_TIP = "Advert";
}
