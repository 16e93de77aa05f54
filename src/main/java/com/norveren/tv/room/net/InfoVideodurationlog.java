package com.norveren.tv.room.net;

import com.norveren.tv.room.net.http.BasicRequest;

/** Reports how long a room was watched: duration in seconds, from starttime to endtime (ms). */
public class InfoVideodurationlog extends BasicRequest {

	public InfoVideodurationlog(String deviceid, String roomid, long duration, String ctype, long starttime,
			long endtime, String flag) {
		super("videodurationlog");
		setParam("deviceid", deviceid);
		setParam("roomid", roomid);
		setParam("duration", duration);
		setParam("ctype", ctype);
		setParam("starttime", starttime);
		setParam("endtime", endtime);
		setParam("flag", flag);
	}
}
