/*
 * Runs each request on a new thread: load joins the base URL from the system property (or the
 * default when it is unset) with the request's api and parameters, reads the whole body as UTF-8
 * JSON, and lets the request's parse fill its fields only when status is 0. Every outcome,
 * including failures that error maps to 93, 90 or 91, goes to the request's
 * CustomHttpResponseHandler. That handler must be attached to the request before execute is
 * called, because the worker thread uses it.
 */
package com.norveren.tv.room.net.http;

import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs a request against the TV-room server on a worker thread: an HTTP GET of base URL + api +
 * parameters, answered by JSON with "status" and "msg". The base URL is the system property
 * teamate.tvroom.url.
 */
public class CustomRestClient {
	private static final String TAG = "CustomRestClient";
	public static final String URL_PROPERTY = "teamate.tvroom.url";
	private static final String DEFAULT_URL = "http://tvroom.example/";
	/**
	 * One 10 s limit covers both connecting and each read; passing either throws
	 * SocketTimeoutException, which is reported as 93.
	 */
	private static final int TIMEOUT = 10000;

	public static void execute(final BasicRequest request) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// load returns a response for each caught failure as well as for success, and the
				// handler posts it to the UI thread.
				request.mResponseHandler.onFinish(load(request));
			}
		}).start();
	}

	private static BasicResponse load(BasicRequest request) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(request.getUrl(
					System.getProperty(URL_PROPERTY, DEFAULT_URL))).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			StringBuilder body = new StringBuilder();
			Reader in = new InputStreamReader(conn.getInputStream(), "UTF-8");
			char[] buf = new char[1024];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int len; (len = in.read(buf)) > 0;) {
				body.append(buf, 0, len);
			}
			JSONObject json = new JSONObject(body.toString());
			int status = json.getInt("status");
			// A non-zero status skips parse, so a request's own response subclass only comes back
			// with status 0.
			BasicResponse response = status == 0 ? request.parse(json) : new BasicResponse();
			response.status = status;
			response.msg = json.optString("msg");
			return response;
		} catch (SocketTimeoutException e) {
			// SocketTimeoutException is an IOException, so this catch has to stay above the
			// IOException one or time-outs would be reported as 90.
			return error(93, "服务器连接超时", e);
		} catch (IOException e) {
			return error(90, "当前网络不稳定，请稍后重试。客服电话：400-0000-000", e);
		} catch (JSONException e) {
			return error(91, "服务器数据解析错误", e);
		} finally {
			// conn stays null when building the URL fails before a connection exists, for example
			// a malformed base URL, which is an IOException and gives 90.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Logs the code with the exception and returns a plain BasicResponse, never a request's
	 * subclass.
	 */
	private static BasicResponse error(int status, String msg, Exception e) {
		Log.e(TAG, status + " " + e);
		BasicResponse response = new BasicResponse();
		response.status = status;
		response.msg = msg;
		return response;
	}
}
