/*
 * Builds the getalllivetype request from the device id, ctype and mrid, then parses the answer
 * into the item's typename plus a list of LiveType entries in the server's order.
 */
package com.norveren.tv.room.net;

import com.norveren.tv.room.model.LiveType;
import com.norveren.tv.room.net.http.BasicRequest;
import com.norveren.tv.room.net.http.BasicResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The items under one catalogue item (mrid of ctype), and that item's name. */
public class InfoGetalllivetype extends BasicRequest {

	public InfoGetalllivetype(String deviceid, String ctype, String mrid) {
		super("getalllivetype");
		setParam("deviceid", deviceid);
		setParam("ctype", ctype);
		setParam("mrid", mrid);
	}

	@Override
	protected BasicResponse parse(JSONObject json) throws JSONException {
		InfoGetalllivetypeResponse response = new InfoGetalllivetypeResponse();
		// typename sits at the top level of the answer beside the data array and is required; a
		// missing key throws JSONException before any entry is read.
		response.typename = json.getString("typename");
		JSONArray data = json.getJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			JSONObject item = data.getJSONObject(i);
			response.mList.add(new LiveType(item.getString("gtypeid"),
					item.getString("ctype"), item.getString("name")));
		}
		return response;
	}

	public static class InfoGetalllivetypeResponse extends BasicResponse {
		public List<LiveType> mList = new ArrayList<LiveType>();
		public String typename;
	}
}
