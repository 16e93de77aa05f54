/*
 * Builds the payrecord request from an account's user id and parses the answer's data array into
 * PayRecordModel entries in array order.
 */
package com.norveren.tv.room.net;

import com.norveren.sdk.model.TEAAccount;
import com.norveren.tv.room.model.PayRecordModel;
import com.norveren.tv.room.net.http.BasicRequest;
import com.norveren.tv.room.net.http.BasicResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The pay records of an account. */
public class InfoAPIPayRecord extends BasicRequest {

	public InfoAPIPayRecord(TEAAccount account) {
		super("payrecord");
		// A null account throws NullPointerException here.
		setParam("userid", account.getUserid());
	}

	@Override
	protected BasicResponse parse(JSONObject json) throws JSONException {
		InfoAPIPayRecordResponse response = new InfoAPIPayRecordResponse();
		JSONArray data = json.getJSONArray("data");
		// An empty data array gives an empty but non-null mList; a missing data key or item field
		// throws JSONException.
		for (int i = 0; i < data.length(); i++) {
			JSONObject item = data.getJSONObject(i);
			response.mList.add(new PayRecordModel(item.getString("goodsname"),
					item.getString("money"), item.getString("paytime")));
		}
		return response;
	}

	public static class InfoAPIPayRecordResponse extends BasicResponse {
		public List<PayRecordModel> mList = new ArrayList<PayRecordModel>();
	}
}
