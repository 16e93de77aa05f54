/*
 * Calls the advert server to activate the device, fetch the advert list of a position and record
 * an action. Each call is a form POST whose JSON answer must carry an integer status. The static
 * ids are shared by every instance and fill the forms. mDeviceId is sent by getAdList and record
 * but is never set here. MD5 turns a string into a lowercase hex digest.
 */
package com.norveren.repack.sdk.pay;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.norveren.repack.sdk.DeviceUtils;
import com.norveren.repack.sdk.HttpRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

// device, advert and record calls of the repack SDK's advert server
public class AccSverApi {

	public static String mDeviceId;
	public static String mChannelId;
	public static String mUserkey;
	public static String mCpId;
	public static String mAppId;
	public static boolean mIsInstall;

	// status of last api called
	private int mApiStatus = -1;
	public int apiStatus() {
		return mApiStatus;
	}

	// post to the advert server (system property teamate.advert.url), parse its JSON answer
	private JSONObject postToSverApi(String action, Uri.Builder param) throws IOException, JSONException {
		// The action follows the base URL after a slash, for example base plus "/getadlist"; the
		// system property overrides the base.
		String url = System.getProperty("teamate.advert.url", "http://advert.repack.example") + "/" + action;
		String ret = HttpRequest.sendPost(url, param.build().getEncodedQuery());
		Log.d("TEA", action + ": " + ret);
		JSONObject jo = new JSONObject(ret);
		// A missing status throws JSONException and leaves mApiStatus unchanged.
		mApiStatus = jo.getInt("status");
		return jo;
	}

	public String deviceAdvertActivate(Activity context, String sign) throws IOException, JSONException {
		Uri.Builder param = new Uri.Builder()
				.appendQueryParameter("channelid", mChannelId)
				.appendQueryParameter("cpid", mCpId)
				.appendQueryParameter("appid", mAppId)
				.appendQueryParameter("mac", DeviceUtils.getEtherNetMacAddress(context))
				.appendQueryParameter("model", DeviceUtils.getModel())
				.appendQueryParameter("sign", sign);
		// The device id from the answer is only returned; this call does not update mDeviceId.
		return postToSverApi("deviceactivate", param).getString("deviceid");
	}

	public JSONObject getAdList(String postionid, String videoname, String sign) throws IOException, JSONException {
		Uri.Builder param = new Uri.Builder()
				.appendQueryParameter("channelid", mChannelId)
				.appendQueryParameter("deviceid", mDeviceId)
				.appendQueryParameter("cpid", mCpId)
				.appendQueryParameter("appid", mAppId)
				.appendQueryParameter("postionid", postionid)
				.appendQueryParameter("videoname", videoname)
				.appendQueryParameter("sign", sign);
		return postToSverApi("getadlist", param);
	}

	public void record(String channelId, String appId, String action) {
		Uri.Builder param = new Uri.Builder()
				.appendQueryParameter("channelid", channelId)
				.appendQueryParameter("deviceid", mDeviceId)
				.appendQueryParameter("appid", appId)
				.appendQueryParameter("action", action);
		// Failures here are printed and swallowed, so callers of record never see them.
		try {
			postToSverApi("record", param);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String MD5(String text, String charset) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(charset));
		StringBuilder hex = new StringBuilder();
		// The 16 digest bytes give 32 lowercase hex characters, two digits per byte with a leading
		// zero, so 0x0a becomes "0a".
		for (byte b : digest) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
