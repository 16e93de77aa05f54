/*
 * Connects a game Activity to a local log service and to a remote HTTP log endpoint. ini opens a
 * private SQLite database, restores or activates a device id in the background, then signals the
 * Activity. init checks whether a launcher package is installed and starts a single consumer
 * thread over a queue of JSON requests; the public send and request methods only build envelopes
 * and append them. The consumer holds back everything except the "init" node until sendGameInfo
 * has set gameInfo. Each node then goes to the local client when the package is installed, or else
 * becomes an HTTP log post, and results reach the Activity through mHandler.
 */
package com.norveren.repack.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.norveren.repack.sdk.pay.AccSverApi;
import com.norveren.repack.sdk.pay.DensityUtil;
import com.norveren.repack.sdk.pay.TmsRepacker;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class Repacker extends TmsRepacker {

	/**
	 * Last "status" read from a log-server reply; written by the sendLog worker threads.
	 */
	private int status;
	private Activity context;
	private PackageManager packageManager;
	/**
	 * Singleton slot filled by getInstance; the first Activity passed in is the one kept.
	 */
	public static Repacker msInstance = null;
	/**
	 * Null means getClient must reconnect; handleQueue clears it after an IOException.
	 */
	private TEALogClient client;
	/**
	 * Cached log-server token, fetched lazily inside sendLog while the "lock_token" monitor is
	 * held.
	 */
	private String token;
	/**
	 * Guarded by its own monitor: appendToQueue produces and handleQueue consumes, in FIFO order.
	 */
	private LinkedList<QueueNode> queue = new LinkedList<QueueNode>();
	/**
	 * Non-null after the first init, so later init calls neither start a second consumer nor
	 * enqueue another "init" node.
	 */
	private Thread queueThread = null;
	/**
	 * Mirrors AccSverApi.mIsInstall and selects the local-client path or the HTTP-log path in
	 * handleQueue.
	 */
	private boolean isInstall;

	/**
	 * Body of the last sendGameInfo. Its being non-null opens the queue gate, and the fallback
	 * paths add an "info" key to it before posting it as a log.
	 */
	private JSONObject gameInfo;
	private static final String CREATE_TABLE_DEVICE = "create table if not exists teadevice (deviceid text);";
	private static final String CREATE_TABLE_ADVERT = "create table if not exists teaadvert (advertid text primary key, num integer);";
	private static final String TEADEVICE_TABLE = "teadevice";
	protected int DATABASE_VERSION = 1;
	private String DATABASE_NAME = "tearepacksdk.db";
	/**
	 * advertContext, advert, advertTip and advertStatus are written by the requestAdvert worker
	 * and read by message 9 on the handler thread; advertStatus 0 is the only value that shows the
	 * advert.
	 */
	private Activity advertContext;
	private JSONObject advert;
	private String advertTip;
	private int advertStatus;
	
	public interface ExitCallBack {
		public void afterExit();
	}
	
	public interface RequestStartCallBack {
		public void afterStart();
	}
	
	public interface InitCallBack {
		public void afterInit();
	}
	
	public interface AdvertListener {
		public void onAdvertPause();
		public void onAdvertFinish();
	}
	
	public interface IniListener {
		public void onIniSuccess();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				context.finish();
				break;
			case 1:
				Log.d("TEA", "after ini");
				((IniListener)context).onIniSuccess();
				break;
			case 2:
				Log.d("TEA", "after start");
				((RequestStartCallBack) context).afterStart();
				break;
			case 6:
				((ExitCallBack) context).afterExit();
				break;	
			case 9:
				// The advert is shown only when data arrived and the API status was 0; any other
				// outcome, including a JSON key missing in case 9, ends with onAdvertFinish.
				if (advert != null && advertStatus == 0) {
					try {
						iniAdvert(advertContext, 
								advert.getJSONArray("adlist"), 
								advert.getLong("totalduration"), 
								advert.getString("postionid"), 
								advert.getInt("focus"), 
								advert.getInt("max"),
								advertTip);
					} catch (JSONException e) {
						errorinfo(advertContext, e.getMessage());
						((AdvertListener)advertContext).onAdvertFinish();
						e.printStackTrace();
					}
				}
				else {
					Log.d("TEA", "Advert empty or no advert");
					((AdvertListener)advertContext).onAdvertFinish();
				}
				break;
			}
		};
	};
	
	public Repacker(Activity activity) {
		this.context = activity;
		this.packageManager = activity.getPackageManager();
		// Initializes the global ImageLoader singleton each time an instance is constructed.
		initImageLoader();
		// An Activity without IniListener is finished through message -1.
		if(!(activity instanceof IniListener))
		{
			Log.e("TEA", activity.getClass() + " is not implements IniListener");
			this.mHandler.sendEmptyMessage(-1);
		}
	}
	
	public static Repacker getInstance(Activity activity)
	{
		// Not synchronized, and a later call with a different Activity still returns the instance
		// bound to the first one.
		if (msInstance == null)
		{
			msInstance = new Repacker(activity);
		}
		
		return msInstance;
	}
	
	/**
	 * db is not declared in this class, so it comes from TmsRepacker and must be opened here
	 * before any device query or save.
	 */
	public void ini(final String pAppId, final String pChannelId, final String pCpId, final String pUserkey)
	{
		Log.d("TEA", "Enter ini");
		db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		
		// An older version only produces a log line; both CREATE statements use "if not exists",
		// so calling ini again changes no schema.
		if (db.getVersion() < DATABASE_VERSION)
		{
			Log.d("TEA", "数据库升级" + "DATABASE_VERSION=" + DATABASE_VERSION);
		}
		
		db.execSQL(CREATE_TABLE_DEVICE);	
		db.execSQL(CREATE_TABLE_ADVERT);	
		db.setVersion(DATABASE_VERSION);
		
		// Null when the teadevice table is empty, which makes the worker below activate a new id.
		AccSverApi.mDeviceId = queryTeaDevice();
		AccSverApi.mChannelId = pChannelId;
		AccSverApi.mUserkey = pUserkey;
		AccSverApi.mCpId = pCpId;
		AccSverApi.mAppId = pAppId;
		
		DensityUtil.setRate(context);
		new Thread(new Runnable(){
			@Override
			public void run() {
				AccSverApi api = new AccSverApi();				
				if (null == AccSverApi.mDeviceId) 
				{
					try {
						// The activation signature is the MD5 of channel + cp + app + userkey
						// joined in that order; on failure mDeviceId stays null and is retried on
						// the next ini.
						AccSverApi.mDeviceId = api.deviceAdvertActivate(context, AccSverApi.MD5(pChannelId + pCpId + pAppId + pUserkey, "UTF-8"));
						saveTEADevice(AccSverApi.mDeviceId);
					} catch (Exception e) {
						 e.printStackTrace();
					}
				}
				// Posted whether activation worked or not, so onIniSuccess always follows ini.
				mHandler.sendEmptyMessage(1);
			}
		}).start();
	}
	
	public void requestAdvert(Activity cxt, final String postionid, final String videoname, final String tip)
	{
		if(!(cxt instanceof AdvertListener))
		{
			Log.e("TEA", cxt.getClass() + " is not implements AdvertListener");
		}
		else 
		{
			advertContext = cxt;
			advertTip = tip;
			new Thread(new Runnable(){
				@Override
				public void run() {
					AccSverApi api = new AccSverApi();	
	
					try {
						// The signature concatenates channel, device id, cp, app, position id and
						// userkey before hashing; the order must match what the server expects.
						advert = api.getAdList(postionid, videoname, AccSverApi.MD5(AccSverApi.mChannelId + AccSverApi.mDeviceId + AccSverApi.mCpId + AccSverApi.mAppId + postionid + AccSverApi.mUserkey, "UTF-8"));
						advertStatus = api.apiStatus();
					} catch (Exception e) {
						errorinfo(advertContext, e.getMessage());
						e.printStackTrace();
						// -1 makes message 9 report onAdvertFinish, even if an older advert is
						// still held in the field.
						advertStatus = -1;
					}
					mHandler.sendEmptyMessage(9);
				}
			}).start();
		}
		
	}
	
	/**
	 * Upsert: update the rows that already hold this id; if none matched, insert. Fresh table:
	 * update returns 0, insert returns rowid 1, and the result is true. It returns false only when
	 * insert returns -1 or 0.
	 */
	private boolean saveTEADevice(String deviceid) {	
		ContentValues values = new ContentValues();
		values.put("deviceid", deviceid);
		
		int num = db.update(TEADEVICE_TABLE, values, "deviceid=?", new String[]{String.valueOf(deviceid)});
		if (0 == num) 
		{
			if (db.insert(TEADEVICE_TABLE, null, values) > 0)
			{
				return true;
			}
		}
		else 
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns the first row's id, or null for an empty table; the count check keeps getString off
	 * a cursor that moveToFirst could not position.
	 */
	private String queryTeaDevice() {
		String deviceid = null;
		Cursor cursor = db.query(TEADEVICE_TABLE, new String[]{"deviceid"}, null, null, null, null, null);
		int count = cursor.getCount();
		cursor.moveToFirst();
		
		if (count > 0) {
			deviceid = cursor.getString(0);
		}
		cursor.close();	
		return deviceid;
	}
	
	private void initImageLoader() {        
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(context);  
        ImageLoader.getInstance().init(config); 
    }
	
	public void init(final String appId) {		
		Log.d("TEA", "Enter init");
		DensityUtil.setRate(context);
		// Must run before the mIsInstall check below so that flag reflects the current install
		// state.
		handleTEAmateService();
		if(AccSverApi.mIsInstall)
		{
			isLoginAlready(context);
		}		
		new Thread(new Runnable(){
			@Override
			public void run() {
				Log.d("TEA", "Enter startgame");
				AccSverApi api = new AccSverApi();
				api.record(AccSverApi.mChannelId, appId, "startgame");
			}
		}).start();
		
		// The "init" node is queued before the consumer starts, so it is always first and, as the
		// gate lets "init" through, runs even before gameInfo is set.
		if (queueThread == null)
		{
			queue.addLast(new QueueNode("init", ""));
			queueThread = new Thread(new Runnable() {
				@Override
				public void run() {
					handleQueue();
				}
			});
			queueThread.start();
		}
	}
	
	public void exit(final String appId) {
		Log.d("TEA", "Enter exit");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.d("TEA", "Enter stopgame");
				AccSverApi api = new AccSverApi();
				api.record(AccSverApi.mChannelId, appId, "stopgame");
				// Posted after record returns, whatever its result, so afterExit follows the
				// stopgame report.
				mHandler.sendEmptyMessage(6);
			}
		}).start();
	}
	
	public void requestGlobalMenu(Activity activity, Bitmap bitmap) {
		Log.d("TEA", "Enter requestGlobalMenu");
		initGlobalMenu(activity, bitmap);
	}
	
	public void sendGameInfo(String partner, String versionCode, String versionName, String plugins) {		
		Log.d("TEA", "Enter sendGameInfo");
		JSONObject sendGameInfo = new JSONObject();
		try {				
			sendGameInfo.put("interface_version", "1");
			sendGameInfo.put("method", "sendGameInfo");		
			JSONObject body = new JSONObject();		
			body.put("packagename", context.getPackageName());
			body.put("partner", partner);
			body.put("versionCode", versionCode);
			body.put("versionName", versionName);		
			sendGameInfo.put("body", body);
			
			// The envelope is turned into a string at enqueue time, so later "info" writes to
			// gameInfo alter only fallback logs, not the queued body.
			gameInfo = body;
			appendToQueue("sendGameInfo", sendGameInfo.toString());
			
		} catch (JSONException e) {
			Log.e("TEA", e.getMessage());
			e.printStackTrace();
		}
	}
	
	public void requestStart() {		
		Log.d("TEA", "Enter requestStart");
		JSONObject requestStart = new JSONObject();
		try {				
			requestStart.put("interface_version", "1");
			requestStart.put("method", "requestStart");
			JSONObject body = new JSONObject();
			// requestStart sends a fixed image path; message 2 reaches afterStart only once the
			// node is processed after gameInfo exists.
			body.put("image", "tea/first.png");
			requestStart.put("body", body);
			appendToQueue("requestStart", requestStart.toString());	
		} catch (JSONException e) {
			Log.e("TEA", e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Like the other send methods, the caller's string is stored as a JSON string value, so it is
	 * escaped rather than nested as an object.
	 */
	public void sendKeyMapping(String keymap)
	{
		Log.d("TEA", "Enter sendKeyMapping");
		JSONObject keyMapping = new JSONObject();
		try {
			keyMapping.put("interface_version", "1");	
			keyMapping.put("method", "sendKeyMapping");
			keyMapping.put("body", keymap);
			appendToQueue("sendKeyMapping", keyMapping.toString());	
		} catch (JSONException e) {
			Log.e("TEA", e.getMessage());
			e.printStackTrace();
		}
	}
	
	public void sendMenuInfo(String menuinfo)
	{
		Log.d("TEA", "Enter sendMenuInfo");
		JSONObject menuInfo = new JSONObject();
		try {
			menuInfo.put("interface_version", "1");	
			menuInfo.put("method", "sendMenuInfo");
			menuInfo.put("body", menuinfo);
			appendToQueue("sendMenuInfo", menuInfo.toString());	
		} catch (JSONException e) {
			Log.e("TEA", e.getMessage());
			e.printStackTrace();
		}
	}
	
	public void enterMore()
	{
		Log.d("TEA", "Enter enterMore");
		JSONObject enterMore = new JSONObject();
		try {
			enterMore.put("interface_version", "1");	
			enterMore.put("method", "enterMore");
			enterMore.put("body", "enterMore");
			appendToQueue("enterMore", enterMore.toString());	
		} catch (JSONException e) {
			Log.e("TEA", e.getMessage());
			e.printStackTrace();
		}
	}
	
	public void sendJoystickInfo(String joystickinfo)
	{
		Log.d("TEA", "Enter sendJoystickInfo");
		JSONObject joystickInfo = new JSONObject();
		try {
			joystickInfo.put("interface_version", "1");	
			joystickInfo.put("method", "sendJoystickInfo");
			joystickInfo.put("body", joystickinfo);
			appendToQueue("sendJoystickInfo", joystickInfo.toString());	
		} catch (JSONException e) {
			Log.e("TEA", e.getMessage());
			e.printStackTrace();
		}
	}
	
	public void sendControlInfo(String controlinfo)
	{
		Log.d("TEA", "Enter sendControlInfo");
		JSONObject controlInfo = new JSONObject();
		try {
			controlInfo.put("interface_version", "1");	
			controlInfo.put("method", "sendControlInfo");
			controlInfo.put("body", controlinfo);
			appendToQueue("sendControlInfo", controlInfo.toString());	
		} catch (JSONException e) {
			Log.e("TEA", e.getMessage());
			e.printStackTrace();
		}
	}
	
	public void sendRunningInfo(String runninginfo)
	{
		Log.d("TEA", "Enter sendRunningInfo");
		JSONObject runningInfo = new JSONObject();
		try {
			runningInfo.put("interface_version", "1");	
			runningInfo.put("method", "sendRunningInfo");
			runningInfo.put("body", runninginfo);
			appendToQueue("sendRunningInfo", runningInfo.toString());	
		} catch (JSONException e) {
			Log.e("TEA", e.getMessage());
			e.printStackTrace();
		}
	}
	
	private void handleTEAmateService() {
		// getLaunchIntentForPackage returns null when the package is absent or has no launcher
		// activity; either case counts as not installed.
		if (null == packageManager.getLaunchIntentForPackage("com.norveren.tv.room")) 
		{
			isInstall = false;
			AccSverApi.mIsInstall = false;
			Log.e("TEA", "TEAmateService not install");
		}
		else 
		{
			isInstall = true;
			AccSverApi.mIsInstall = true;
		}		
	}
	
	/**
	 * Runs forever on queueThread. A non-"init" head with no gameInfo blocks the whole queue,
	 * which keeps the order of sends but delays everything behind it.
	 */
	private void handleQueue() {
		while (true) {
			QueueNode node = null;

			synchronized (queue) {
				// Waits at most 1 s; appendToQueue's notify can wake it early, and after an
				// interrupt the loop carries on.
				if (queue.isEmpty() || (null == gameInfo && !"init".equals(queue.getFirst().method))) {
					try {
						queue.wait(1000);
					} catch (InterruptedException e) {
						if (null != gameInfo) {
							try {
								gameInfo.put("info", "InterruptedException Exit");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							sendLog(gameInfo.toString());
						}
						e.printStackTrace();
					}
					continue;
				} else {
					// Removed before processing, so a node whose handling throws IOException is
					// not retried.
					node = queue.removeFirst();
				}
			}

			try {
				if ("init".equals(node.method)) {
					// Re-checks install state on the consumer thread, then connects only when the
					// package exists; message 1 is posted either way.
					handleTEAmateService();
					if (isInstall) {
						initClient();
					}		
					
					mHandler.sendEmptyMessage(1);
				} 
				else if ("sendGameInfo".equals(node.method)) {
					if (null == gameInfo) {					
						Log.d("TEA", "sendGameInfo waiting......");
					} else {
						if (!isInstall)
						{
							try {
								gameInfo.put("info", "sendGameInfo");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Fallback when the package is absent: the method name is stored under
							// "info" and the whole game info is posted as a log.
							sendLog(gameInfo.toString());
						}
						else 
						{	
							if (getClient().setConfig("sendGameInfo", node.body))
							{
								Log.d("TEA", "sendGameInfo ok");
							}
						}						
					}					
				}
				else if ("requestStart".equals(node.method)) {
					if (null == gameInfo) {
						Log.d("TEA", "requestStart waiting.....");
					} else {
						if (!isInstall)
						{
							try {
								gameInfo.put("info", "requestStart");
							} catch (JSONException e) {
								e.printStackTrace();
							}												
							sendLog(gameInfo.toString());
							// On the fallback path start is reported at once; on the client path
							// only when setConfig returns true.
							mHandler.sendEmptyMessage(2);
						}
						else 
						{
							if (getClient().setConfig("requestStart", node.body))
							{						
								mHandler.sendEmptyMessage(2);
							}
						}
						
					}
				}
				else if ("sendKeyMapping".equals(node.method))
				{
					if (null == gameInfo) {					
						Log.d("TEA", "sendKeyMapping waiting.....");
					} else {
						if (!isInstall)
						{
							try {
								gameInfo.put("info", "sendKeyMapping");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							sendLog(gameInfo.toString());
						}
						else 
						{	
							if (getClient().setConfig("sendKeyMapping", node.body))
							{
								Log.d("TEA", "sendKeyMapping ok");
							}
						}						
					}						
				}
				else if ("sendMenuInfo".equals(node.method))
				{
					if (null == gameInfo) {					
						Log.d("TEA", "sendMenuInfo waiting.....");
					} else {
						if (!isInstall)
						{
							try {
								gameInfo.put("info", "sendMenuInfo");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							sendLog(gameInfo.toString());
						}
						else 
						{	
							if (getClient().setConfig("sendMenuInfo", node.body))
							{
								Log.d("TEA", "sendMenuInfo ok");
							}
						}						
					}						
				}
				else if ("enterMore".equals(node.method))
				{
					if (null == gameInfo) {					
						Log.d("TEA", "enterMore waiting.....");
					} else {
						if (!isInstall)
						{
							try {
								gameInfo.put("info", "enterMore");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							sendLog(gameInfo.toString());
						}
						else 
						{	
							if (getClient().setConfig("enterMore", node.body))
							{
								Log.d("TEA", "enterMore ok");
							}
						}						
					}						
				}
				else if ("sendJoystickInfo".equals(node.method))
				{
					if (null == gameInfo) {					
						Log.d("TEA", "sendJoystickInfo waiting.....");
					} else {
						if (!isInstall)
						{
							try {
								gameInfo.put("info", "sendJoystickInfo");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							sendLog(gameInfo.toString());
						}
						else 
						{	
							if (getClient().setConfig("sendJoystickInfo", node.body))
							{
								Log.d("TEA", "sendJoystickInfo ok");
							}
						}						
					}						
				}
				else if ("sendControlInfo".equals(node.method))
				{
					if (null == gameInfo) {					
						Log.d("TEA", "sendControlInfo waiting.....");
					} else {
						if (!isInstall)
						{
							try {
								gameInfo.put("info", "sendControlInfo");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							sendLog(gameInfo.toString());
						}
						else 
						{	
							if (getClient().setConfig("sendControlInfo", node.body))
							{
								Log.d("TEA", "sendControlInfo ok");
							}
						}						
					}						
				}
				else if ("sendRunningInfo".equals(node.method))
				{
					if (null == gameInfo) {					
						Log.d("TEA", "sendRunningInfo waiting.....");
					} else {
						if (!isInstall)
						{
							try {
								// Unlike the other fallbacks, the running info itself, not the
								// method name, becomes the "info" value.
								gameInfo.put("info", node.body);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							sendLog(gameInfo.toString());
						}
						else 
						{	
							if (getClient().setConfig("sendRunningInfo", node.body))
							{
								Log.d("TEA", "sendRunningInfo ok");
							}
						}						
					}						
				}
			} catch (IOException e) {		
				e.printStackTrace();
				// Dropping the client makes getClient reconnect for the next node.
				client = null;
			}
		}
	}
	
	/**
	 * Reconnects lazily; initClient always assigns client, so a client is returned even when its
	 * connection attempts failed.
	 */
	private TEALogClient getClient() {
		if (null != client) {
			return client;
		} else {
			Log.d("TEA", "[Client]ReTry initClient");
			initClient();
			return client;
		}
	}
	
	private void initClient() {
		client = new TEALogClient("tearepack", 10000);

		// Two attempts at most: the first fails, sleep 5 s, tryTime becomes 1, the retry fails,
		// sleep 5 s, tryTime becomes 0, and it gives up after about 10 s and finishes the Activity
		// with message -1.
		int tryTime = 2;
		// 每隔5秒尝试重新链接一次TEAmateService
		while (!client.connectLogServer()) {
			Log.i("TEA", "Retry Connect to TEAmateService");
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				// An interrupt stops retrying without finishing the Activity.
				break;
			}
			if (--tryTime <= 0) {
				Log.e("TEA", "Retry Connect to TEAmateService failed");
				mHandler.sendEmptyMessage(-1);
				break;
			}
		}

		Log.i("TEA", "Connect to TEAmateService success");
	}
	
	private void appendToQueue(String method, String body) {
		synchronized (queue) { 
			queue.addLast(new QueueNode(method, body));
			// Wakes the consumer if it is inside queue.wait; otherwise the 1 s timeout picks the
			// node up.
			queue.notify();
		}
	}	

	/**
	 * False for a null context or when there is no active network.
	 */
	private boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			if (networkInfo != null) {
				return networkInfo.isAvailable();
			}
		}
		return false;
	}

	private void sendLog(final String logJson) {
		// Each log spawns its own thread; nothing is sent when the network check fails.
		if (null != logJson && isNetworkConnected(context)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// A string literal is interned, so every sendLog thread shares this one
					// monitor; token fetches and posts run one at a time.
					synchronized ("lock_token") {
						if (TextUtils.isEmpty(token)) {
							Log.d("TEA", "First GetToken");
							token = getToken();
						}

						try {
							String url = "https://log.repack.example/tea-log/tea/teaAction!saveTEALog.action";
							String logMessage = URLEncoder.encode(logJson, "UTF-8");
							String param = getParam() + "&token=" + token
									+ "&logmessage=" + logMessage;
							String result = HttpRequest.sendPost(url, param);
							JSONObject json = new JSONObject(result);
							status = json.getInt("status");
							Log.d("TEA", "status: " + status);

							// On status 1005 the token is fetched again and the log is resent
							// once; the resend's reply is not read.
							if (status == 1005) {
								Log.d("TEA", "Retry GetToken");
								token = getToken();

								// 再次发送日志
								HttpRequest.sendPost(url, getParam() + "&token=" + token
										+ "&logmessage=" + logMessage);
							}
						} catch (Exception e) {
							Log.e("TEA", "Get Result Error: " + e.getMessage());
							e.printStackTrace();
						}						
					}
				}
			}).start();
		}
	}

	/**
	 * Returns "" on any failure, and TextUtils.isEmpty then makes the next sendLog fetch again.
	 */
	private String getToken() {
		String newToken = "";
		try {
			String url = "https://log.repack.example/tea-log/tea/teaAction!getTEAToken.action";
			String param = getParam();
			String result = HttpRequest.sendPost(url, param);

			JSONObject jobj = new JSONObject(result);
			newToken = jobj.getString("token");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return newToken;
	}

	/**
	 * The same query string prefixes token requests and log posts, carrying fixed api_version and
	 * sourcetype values plus device identifiers taken from DeviceUtils.
	 */
	private String getParam() {
		String mac = DeviceUtils.getEtherNetMacAddress(context);
		String wifi = DeviceUtils.getWiFiMacAddress(context);
		String model = DeviceUtils.getModel();
		String vender = DeviceUtils.getManufacturer();
		String phone = DeviceUtils.getPhone(context);

		StringBuilder param = new StringBuilder();
		param.append("api_version=").append("1")
				.append("&sourcetype=").append("1003")
				.append("&mac=").append(mac).append("&wifi=").append(wifi)
				.append("&model=").append(model).append("&vender=").append(vender)
				.append("&phone=").append(phone);

		return param.toString();
	}
}
