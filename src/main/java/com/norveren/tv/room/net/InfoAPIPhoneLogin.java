package com.norveren.tv.room.net;

import com.norveren.tv.room.net.http.BasicRequest;
import com.norveren.tv.room.net.http.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

/** Signs in with the phone and the code the SMS brought; answers the account's user id. */
public class InfoAPIPhoneLogin extends BasicRequest {

	public InfoAPIPhoneLogin(String channelid, String phone, String code) {
		super("phonelogin");
		setParam("channelid", channelid);
		setParam("phone", phone);
		setParam("code", code);
	}

	@Override
	protected BasicResponse parse(JSONObject json) throws JSONException {
		InfoAPIPhoneLoginResponse response = new InfoAPIPhoneLoginResponse();
		response.userid = json.getString("userid");
		return response;
	}

	public static class InfoAPIPhoneLoginResponse extends BasicResponse {
		public String userid;
	}
}
