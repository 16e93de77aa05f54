/*
 * Defines the local UDP ports, loopback address and message type strings for a small JSON
 * protocol. It also provides helpers that wrap a type and a value into a two-key JSON string and
 * split such a string back into type and value. A string built by makeProtocolJson can be passed
 * straight to parseProtocolJson.
 */
package com.evvidor.teamateservice.env;

import org.json.JSONException;
import org.json.JSONObject;

public class ENVProtocol {
	// common settings
	public static final int UDP_PORT_TEARoom = 7747;
	public static final int UDP_PORT_TEAmateService = 7748;
	public static final String LOCAL_IP = "127.0.0.1";
	public static final String TYPE = "TEA_TYPE";
	public static final String VALUE = "TEA_VALUE";

	/**
	 * Request and answer of each discovery pair share one string, so the type alone does not tell
	 * a query from its reply.
	 */
	public static final String TYPE_FIND_ROOM_REQ = "HELLO_TEA_ROOM";
	public static final String TYPE_FIND_ROOM_ANS = "HELLO_TEA_ROOM";
	public static final String TYPE_FIND_SERVICE_REQ = "HELLO_TEA_MATE_SERVICE";
	public static final String TYPE_FIND_SERVICE_ANS = "HELLO_TEA_MATE_SERVICE";
	
	public static final String TYPE_TRANS_TVROOM_REPACK = "TRANS_TVROOM_REPACK";
	public static final String TYPE_TRANS_REPACK_TVROOM = "TRANS_REPACK_TVROOM";

	public static final String TYPE_LOG = "LOG";
	public static final String TYPE_CFG = "CFG";
	public static final String TYPE_ACC_PURCHASE = "ACC_PURCHASE";
	
	// build a protocol string from specific key and value
	public static String makeProtocolJson(String type, String value) {
		JSONObject jsonMaker = new JSONObject();
		// Stays empty if put throws, so callers get "" rather than null on failure.
		String sRet = "";
		try {
			// For example, type LOG and value "x" yield an object with TEA_TYPE "LOG" and
			// TEA_VALUE "x"; org.json decides the key order in the output.
			jsonMaker.put(TYPE, type);
			jsonMaker.put(VALUE, value);
			sRet = jsonMaker.toString();
		} catch (JSONException e) {
		}
		return sRet;
	}

	// parse Json string; return type/value string array, or null if not valid Json
	public static String[] parseProtocolJson(final String protocolStr) {
		String[] sRet = null;
		try {
			sRet = new String[2];
			JSONObject json = new JSONObject(protocolStr);
			// Missing keys become empty strings, so valid JSON without TEA_TYPE still returns an
			// array. Only input that fails to parse as JSON returns null.
			sRet[0] = json.optString(TYPE, "");
			sRet[1] = json.optString(VALUE, "");
		} catch (JSONException e) {
			sRet = null;
		}
		return sRet;
	}
	
}
