package com.norveren.tv.room.net.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A call of the TV-room server: the api name and its parameters. A request with fields to read
 * overrides parse with its own response class.
 */
public class BasicRequest {
	private String mApi;
	private StringBuilder mParams = new StringBuilder();
	CustomHttpResponseHandler mResponseHandler;

	protected BasicRequest(String api) {
		mApi = api;
	}

	/** Adds a parameter; a null value is left out. */
	protected void setParam(String name, Object value) {
		if (value == null) {
			return;
		}
		try {
			mParams.append(mParams.length() == 0 ? "?" : "&").append(name).append('=')
					.append(URLEncoder.encode(String.valueOf(value), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	String getUrl(String baseUrl) {
		return baseUrl + mApi + mParams;
	}

	/** Reads the fields of a status-0 answer; status and msg are set by the client. */
	protected BasicResponse parse(JSONObject json) throws JSONException {
		return new BasicResponse();
	}
}
