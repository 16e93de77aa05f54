package com.norveren.tv.room.net.http;

/**
 * What the TV-room server answered: status 0 is success, any other is the server's with its msg.
 * The client itself gives 90 (no connection), 91 (bad data) and 93 (time-out).
 */
public class BasicResponse {
	public int status;
	public String msg;

	/** Called on the UI thread when a request has finished, however it finished. */
	public interface APIFinishCallback {
		public void OnRemoteApiFinish(BasicResponse r);
	}
}
