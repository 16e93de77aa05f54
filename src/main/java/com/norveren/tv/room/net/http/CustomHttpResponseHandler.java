package com.norveren.tv.room.net.http;

import android.os.Handler;
import android.os.Looper;

/** Ties a callback to a request and hands it the response on the UI thread. */
public class CustomHttpResponseHandler {
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private BasicResponse.APIFinishCallback mCallback;

	public CustomHttpResponseHandler(BasicRequest request,
			BasicResponse.APIFinishCallback callback) {
		mCallback = callback;
		request.mResponseHandler = this;
	}

	void onFinish(final BasicResponse response) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mCallback.OnRemoteApiFinish(response);
			}
		});
	}
}
