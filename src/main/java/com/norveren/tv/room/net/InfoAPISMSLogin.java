package com.norveren.tv.room.net;

import com.norveren.tv.room.net.http.BasicRequest;

/** Asks the server to send a sign-in code by SMS to the phone. */
public class InfoAPISMSLogin extends BasicRequest {

	public InfoAPISMSLogin(String channelid, String phone) {
		super("smslogin");
		setParam("channelid", channelid);
		setParam("phone", phone);
	}
}
