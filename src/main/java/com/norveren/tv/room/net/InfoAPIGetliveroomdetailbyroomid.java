/*
 * Builds the getliveroomdetailbyroomid request from the device id, room id and ctype, then parses
 * the answer into one LiveRoomDetail carried by the nested response type.
 */
package com.norveren.tv.room.net;

import com.norveren.tv.room.model.LiveRoomDetail;
import com.norveren.tv.room.net.http.BasicRequest;
import com.norveren.tv.room.net.http.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

/** The detail of one room (roomid of ctype): its name, owner, stream and picture. */
public class InfoAPIGetliveroomdetailbyroomid extends BasicRequest {

	public InfoAPIGetliveroomdetailbyroomid(String deviceid, String roomid, String ctype) {
		super("getliveroomdetailbyroomid");
		setParam("deviceid", deviceid);
		setParam("roomid", roomid);
		setParam("ctype", ctype);
	}

	@Override
	protected BasicResponse parse(JSONObject json) throws JSONException {
		InfoAPIGetliveroomdetailbyroomidResponse response = new InfoAPIGetliveroomdetailbyroomidResponse();
		// The answer must hold a data object with roomid, roomname, uid, hlsurl and bgimage; any
		// missing key throws JSONException, and no response is built.
		JSONObject data = json.getJSONObject("data");
		response.liveRoomDetail = new LiveRoomDetail(data.getString("roomid"), data.getString("roomname"),
				data.getString("uid"), data.getString("hlsurl"), data.getString("bgimage"));
		return response;
	}

	public static class InfoAPIGetliveroomdetailbyroomidResponse extends BasicResponse {
		public LiveRoomDetail liveRoomDetail;
	}
}
