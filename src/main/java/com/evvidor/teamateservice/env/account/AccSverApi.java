/*
 * Client for an HTTP account server covering SMS codes, phone login and registration, balance and
 * recharge-strategy queries, and order payment. Each public method builds a URL with
 * RequestBuilder and hands it to postToSverApi. That method fetches the body, parses it as JSON
 * and records its status and msg in the instance; the caller reads its own fields only when status
 * is 0. Successful login or registration fills package-level static account fields, and later
 * calls on any instance send that userid and tokenid, so one of them must succeed first.
 */
package com.evvidor.teamateservice.env.account;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccSverApi {
	private static final String ACC_SERVER_API_VERSION = "1010"; 
	/**
	 * The teamate.acc.url system property can override the base URL; each action is appended to it
	 * as name + ".action".
	 */
	private static final String ACC_SERVER_API_BASE_URL = System.getProperty("teamate.acc.url", "http://203.0.113.10:8080/mp2/info/");

	// ORDER_STATUS_UNPAIED = 未支付； ORDER_STATUS_PAIED = 已支付；
	// 订单支付状态：0 订单已支付；1 订单未支付；
	public static final String ORDER_STATUS_PAIED = "0";
	public static final String ORDER_STATUS_UNPAIED = "1";

	// 充值来源: 0：team充值；1：比格充值
	public static final String CHARGE_SOURCE_TEA = "0";
	public static final String CHARGE_SOURCE_BIGGIFI = "1";

	// 支付金额单位: 0 team币；1 人民币；
	public static final String CURRENCY_TYPE_T = "0";
	public static final String CURRENCY_TYPE_THIRD = "1";
	
	// status and message of last api called
	private int mApiStatus = -1;
	private String mApiMessage = "";
	public int apiStatus() {
		return mApiStatus;
	}
	public String apiMessage() {
		return mApiMessage;
	}
	/**
	 * Only status 0 counts as success; -1 also covers the case where no reply was parsed at all.
	 */
	public boolean apiStatusOk() {
		if (0 == mApiStatus) {
			return true;
		} else {
			return false;
		}			
	}

	// user acc info, only be refreshed when user login used by current app
	static boolean msAccLoginOk = false;
	static String msPhoneNum = "";
	static String msAccEMail = "";
	static String msAccUserName = "";
	static String msAccUserId = "";
	static String msAccBalance = "";
	static String mTokenid = "";

	// get corresponding sever api with parm, parsed to JSONObj if success fetched
	private JSONObject postToSverApi(RequestBuilder requestUrl) throws JSONException {
		// Reset first so a failed fetch leaves status -1 and the placeholder message instead of
		// the previous call's result.
		mApiStatus = -1;
		mApiMessage = "请求尚未成功";

		URL url;
        String ret = "";
        HttpURLConnection conn = null;
        
        try {
			// Parameters travel only in the URL query string; nothing is written to the request
			// body.
			url = new URL(requestUrl.toString());
	        conn = (HttpURLConnection) url.openConnection();
	        
	        conn.setDoOutput(true);
	        conn.setRequestProperty("accept", "*/*");
	        conn.setRequestProperty("connection", "Keep-Alive");
	        conn.setRequestProperty("user-agent",
	                "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
	    
	 		BufferedInputStream in;
			in = new BufferedInputStream(conn.getInputStream());
			byte[] buf = new byte[3*1024];
			int len;

			//readin the account info
			while((len = in.read(buf, 0, buf.length)) > 0) {
				ret += new String(buf, 0, len);
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
            if (conn != null) {
            	conn.disconnect();
            }
        }
        
        Log.e("TService", ret);
        
        // parse and record status and message of this call
        JSONObject jo = new JSONObject(ret);
		mApiStatus = jo.getInt("status");
		mApiMessage = jo.getString("msg");

		return jo;
	}

	// build request string according to sverApi action name
	private class RequestBuilder {
		private String url;
		/**
		 * Counts only accepted params, so the first accepted one is prefixed with '?' and the rest
		 * with '&'.
		 */
		private int paramCnt = 0;  // how many param have been set

		public RequestBuilder(String api_name) {
			url = ACC_SERVER_API_BASE_URL + api_name + ".action";
		}

		public RequestBuilder setParam(String name, String value) {
			try {
				// Null or empty names and values are skipped silently; values are URL-encoded as
				// UTF-8 but names are not. Example: setParam("userid", "") then setParam("mobile",
				// "a b") yields base + "phonelogin.action?mobile=a+b".
				if (null != name && null != value && name.length() > 0 && value.length() > 0) {
					if (0 == paramCnt) {
						url += "?" + name + "=" + URLEncoder.encode(value.toString(), "utf-8");
					} else {
						url += "&" + name + "=" + URLEncoder.encode(value.toString(), "utf-8");
					}
					paramCnt++;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return this;
		}

		@Override
		public String toString() {
			// log without query params, which may hold token and verify code
			int queryStart = url.indexOf('?');
			Log.e("TService", queryStart < 0 ? url : url.substring(0, queryStart));
			return url;
		}
	};

	// login by phone, if success, store account info
	public boolean phoneLogin(String phoneNum, final String smsVerifyCode) {
		JSONObject jo;
		
    	RequestBuilder req = (new RequestBuilder("phonelogin"))
    			.setParam("mobile", phoneNum)
    			.setParam("version", ACC_SERVER_API_VERSION)
    			.setParam("checkcode", smsVerifyCode);
		
    	try {
			jo = postToSverApi(req);
			Log.e("ceshi", "phoneLogin=" + apiStatusOk());
			// On status 0 the token comes from the top level and the profile fields from the
			// nested data object. A missing field throws JSONException and the method returns
			// false.
			if (apiStatusOk()) {
				msAccLoginOk = true;
				msPhoneNum = phoneNum;
				
				mTokenid = jo.getString("tokenid");
				
				JSONObject data = jo.getJSONObject("data");
				msAccUserId = data.getString("userid");
				msAccUserName = data.getString("username");
				msAccEMail = data.getString("email");
				msAccBalance = data.getString("teamoney");
				return true;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} 
    	
		// Reached on a non-zero status or any JSON error; callers show apiMessage and apiStatus.
		return false;
	}
	
	/**
	 * Registers with the phone number sent as userid and a registertype of "2". On status 0 it
	 * stores the same token and profile fields as phoneLogin, so a new user is logged in on
	 * success.
	 */
	public boolean phoneRegister(String phoneNum, final String smsVerifyCode) {
		JSONObject jo;
		
    	RequestBuilder req = (new RequestBuilder("userregister"))
    			.setParam("userid", phoneNum)
    			.setParam("version", ACC_SERVER_API_VERSION)
    			.setParam("checkcode", smsVerifyCode)
    			.setParam("registertype", "2");
		
    	try {
			jo = postToSverApi(req);
			if (apiStatusOk()) {
				msAccLoginOk = true;
				msPhoneNum = phoneNum;
				
				mTokenid = jo.getString("tokenid");
				
				JSONObject data = jo.getJSONObject("data");
				msAccUserId = data.getString("userid");
				msAccUserName = data.getString("username");
				msAccEMail = data.getString("email");
				msAccBalance = data.getString("teamoney");
				return true;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} 
    	
		return false;
	}
	
	/**
	 * Unlike the other queries, this signals failure by throwing AccSverException instead of
	 * through a return value. On status 0 it returns the top-level teamoney string without
	 * updating msAccBalance.
	 */
	public String queryUserTeaMoney() throws AccSverException {
		JSONObject jo;

    	RequestBuilder req = (new RequestBuilder("queryuserteamoney"))
    			.setParam("version", ACC_SERVER_API_VERSION)
    			.setParam("userid", msAccUserId)
    			.setParam("tokenid", mTokenid);

		try {
			jo = postToSverApi(req);

			if (apiStatusOk()) {
				return jo.getString("teamoney");
			}
    	} catch (JSONException e1) {
		} catch (NumberFormatException e) {
		}

    	throw (new AccSverException());
	}

	/**
	 * Appends one UserPayStrategy per element of the data array, built from paymoney,
	 * presentmoney, psid and psname, to the caller's list without clearing it. If an element fails
	 * to parse, the entries already added stay in the list while false is returned.
	 */
	public boolean queryPayStrategy(LinkedList<UserPayStrategy> strategies) {
		JSONObject jo;

    	RequestBuilder req = (new RequestBuilder("querypaystrategy"))
    			.setParam("version", ACC_SERVER_API_VERSION)
    			.setParam("userid", msAccUserId)
    			.setParam("tokenid", mTokenid);
    	
    	try {
			jo = postToSverApi(req);
			if (apiStatusOk()) {
				JSONArray strategyArr = jo.getJSONArray("data");
				for (int i = 0; i < strategyArr.length(); i++) {
					JSONObject strategyObj = strategyArr.getJSONObject(i);
					
					UserPayStrategy strategy = 
							new UserPayStrategy(strategyObj.getString("paymoney"), strategyObj.getString("presentmoney"),
									strategyObj.getString("psid"), strategyObj.getString("psname"));
					
					strategies.addLast(strategy);
				}
				
				return true;
			}
		} catch (JSONException e1) {
		} catch (NumberFormatException e) {
		}
		
		return false;
	}

	/**
	 * Returns true only when status is 0 and ispay is "0", the same value as ORDER_STATUS_PAIED. A
	 * status 0 reply with any other ispay returns false.
	 */
	public boolean clientPay(UserOrder order, String chargeType) {
		JSONObject jo;
		
    	RequestBuilder req = (new RequestBuilder("clientpay"))
    			.setParam("version", ACC_SERVER_API_VERSION) 
    			.setParam("userid", msAccUserId) 
    			.setParam("gameid", order.mGameId)
    			.setParam("productname", order.mProductName)
    			.setParam("productprice", order.mPrice)
    			.setParam("productnum", order.mQuantity)
    			.setParam("paymoney", order.mAmount)
    			.setParam("paytype", chargeType)    // currency type as 0 is teaMoney, 1 is CNY
    			.setParam("tokenid", mTokenid);

    	try {
			jo = postToSverApi(req);
			if (apiStatusOk()) {  // get success, check if paid
				String isPay = jo.getString("ispay");
				if ("0".equals(isPay)) {
					return true;
				} 
	    	}
		} catch (JSONException e) {
		} catch (NumberFormatException e) {
		}
		
    	return false;
	}

	/** 第一步： 用户提交订单。成功时，服务端返回二维码信息；失败时，ret = null */
	public LinkedList<String> userPayOrder(UserOrder order, String chargeSource) {
		JSONObject jo;
		
    	RequestBuilder req = (new RequestBuilder("userpayorder"))
    			.setParam("version", ACC_SERVER_API_VERSION) 
    			.setParam("userid", msAccUserId) 
    			.setParam("gameid", order.mGameId)
    			.setParam("gamename", order.mGameName)
    			.setParam("productname", order.mProductName)
    			.setParam("productprice", order.mPrice)
    			.setParam("productnum", order.mQuantity)
    			.setParam("paymoney", order.mAmount)
    			.setParam("topupsource", chargeSource);   // 充值来源，0：team充值；1：比格充值

        try {
			jo = postToSverApi(req);
			if (apiStatusOk()) {
				// Result layout: index 0 holds orderid, followed by a name entry and an image
				// entry for each QR item, so two items give a list of five.
				LinkedList<String> list = new LinkedList<String>();
				list.addLast(jo.getString("orderid"));

				JSONArray data = jo.getJSONArray("data");
				for (int i = 0; i < data.length(); i++) {
					final JSONObject qrInfo = data.getJSONObject(i);
					list.addLast(qrInfo.getString("name"));
					list.addLast(qrInfo.getString("image"));
					Log.e("TService", "third name: "+ qrInfo.getString("name"));
				}
				
				return list;
	    	}
		} catch (JSONException e1) {
		} catch (NumberFormatException e) {
		}
		
    	return null;
	}
	
	/** 返回值说明：
	 * 1、失败：返回null；
	 * 2、成功：LinkedList的第一个参数是sver端订单号(orderid)，后面参数依次是该策略的  二维码名称和二维码图片地址  */
	public LinkedList<String> queryStrategyPayQR(UserOrder order, String chargeSource, String strategyId) {
		JSONObject jo;
		
  		// Same request as userPayOrder, sent to the topuppt2pay action with the chosen strategy id
  		// and the token added.
  		RequestBuilder req = (new RequestBuilder("topuppt2pay"))
    			.setParam("version", ACC_SERVER_API_VERSION) 
    			.setParam("userid", msAccUserId) 
    			.setParam("gameid", order.mGameId)
    			.setParam("gamename", order.mGameName)
     			.setParam("productname", order.mProductName)
    			.setParam("productprice", order.mPrice)
    			.setParam("productnum", order.mQuantity)
    			.setParam("paymoney", order.mAmount)
        		.setParam("psid", strategyId)              // 选中的充值策略id,从 queryPayStrategy 接口获得
    			.setParam("topupsource", chargeSource)    // 0：team充值；1：比格充值
	    		.setParam("tokenid", mTokenid);
  		
    	try {
			jo = postToSverApi(req);
			if (apiStatusOk()) {
				LinkedList<String> list = new LinkedList<>();
				list.addLast(jo.getString("orderid"));  // 订单id，查询订单状态需要使用

				JSONArray data = jo.getJSONArray("data");  // 二维码数据
				for (int i = 0; i < data.length(); i++) {
					final JSONObject qrInfo = data.getJSONObject(i);
					list.addLast(qrInfo.getString("name"));
					list.addLast(qrInfo.getString("image"));
				}
				
				return list;
	    	}
		} catch (JSONException e1) {
		} catch (NumberFormatException e) {
		}
		
    	return null;
	}

	/** 查询订单状态 */
	public String queryOrderStatus(UserOrder order, String sverOrderId) {
  		// Sends only version, userid and the server order id; returns the raw topupstatus string,
  		// or null on a non-zero status or parse error.
  		RequestBuilder req = (new RequestBuilder("queryorderstatus"))
    			.setParam("version", ACC_SERVER_API_VERSION) 
    			.setParam("userid", msAccUserId) 
              	.setParam("orderid", sverOrderId);

    	JSONObject jo;
    	try {
			jo = postToSverApi(req);
			if (apiStatusOk()) {
				return jo.getString("topupstatus");
			}
		} catch (JSONException e) {
		} catch (NumberFormatException e) {
		}
    	
    	return null;
	}

	/** 查询sver端订单状态 */
	public String queryStrategyOrderStatus(UserOrder order, String sverOrderId) {
  		// Same request shape and result as queryOrderStatus, sent to the querypayrecordstatus
  		// action.
  		RequestBuilder req = (new RequestBuilder("querypayrecordstatus"))
    			.setParam("version", ACC_SERVER_API_VERSION) 
    			.setParam("userid", msAccUserId) 
              	.setParam("orderid", sverOrderId);

    	JSONObject jo;
    	try {
			jo = postToSverApi(req);
			if (apiStatusOk()) {
				return jo.getString("topupstatus");
			}
		} catch (JSONException e) {
		} catch (NumberFormatException e) {
		}
    	
    	return null;
	}

	public boolean requestSmsVerifyCode(String phoneNum) {
    	// The phone number is sent as userid and only the reply's status is used; on false the
    	// server's reason is left in apiMessage.
    	RequestBuilder req = (new RequestBuilder("sendsmscode"))
    			.setParam("version", ACC_SERVER_API_VERSION)
    			.setParam("userid", phoneNum);
    	try {
			postToSverApi(req);
			if (apiStatusOk()) {
				return true;
			}
		} catch (JSONException e1) {
		} catch (NumberFormatException e) {
		}
    	
    	return false;  // default
	}
	
	/**
	 * Carries no message, so callers learn the cause from apiStatus and apiMessage. As a
	 * non-static inner class it can be created only through an AccSverApi instance.
	 */
	class AccSverException extends Exception {
		private static final long serialVersionUID = -3277971805403534454L;
	}
}
