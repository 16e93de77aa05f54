package com.evvidor.teamateservice.devicemanager.TMAMgr;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;

import com.evvidor.teamatecommon.TEAThread;
import com.evvidor.teamateservice.Global;
import com.evvidor.teamateservice.MainService;
import com.evvidor.teamateservice.connector.Constants;
import com.evvidor.teamateservice.connector.TEAInputDevice;
import com.evvidor.teamateservice.inject.handler.TMAHandler;
import com.evvidor.teamateservice.show.DebugInfoShow;
import com.evvidor.teamateservice.show.ScreenCap;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One phone controller on TCP 1236. Its thread reads whole TMAProtocol messages (header, then the
 * full body) and answers them; user data drives its own TMAHandler. BYE or a closed socket ends it.
 */
public class TMAtcpClient extends TEAThread{
	Socket mClientSkt;
	private DataInputStream mIn;
	private OutputStream mOut;
	private TMAHandler mTMAHandler = null;
	private String mName;

	public TMAtcpClient(Socket clientSkt) throws IOException{
		mClientSkt = clientSkt;
		mIn = new DataInputStream(clientSkt.getInputStream());
		mOut = clientSkt.getOutputStream();
		mName = clientSkt.getInetAddress().getHostAddress() + ":" + clientSkt.getPort();
	}

	// called by the manager once the client is in its map, so removal always follows the add
	public void onConnected(){
		DebugInfoShow.msInstance.addScrollDebugInfo("TMA connected: " + mName);
		mTMAHandler = new TMAHandler(new TEAInputDevice(mClientSkt.getPort(), Constants.TEA_DEVICE_TYPE_TMA, 0, 0));
		mTMAHandler.open();
		Start();
	}

	@Override
	public void ThreadRun() {
		byte[] hdrBuf = new byte[TMAProtocol.Header.HEADER_SIZE];
		TMAProtocol.Header hdr = new TMAProtocol.Header();
		try {
			while(GetRunningFlag()){
				// readFully waits for the whole header and body: a cut-off message is never handled
				mIn.readFully(hdrBuf);
				TMAProtocol.unpackHeader(hdr, hdrBuf, 0, hdrBuf.length);
				byte[] body = new byte[hdr.bodySize];
				mIn.readFully(body);
				handleMessage(hdr.type, body);
			}
		} catch (Exception e) {
			// a closed socket or a malformed message ends this client only
		} finally {
			mTMAHandler.close();
			try {
				mClientSkt.close();
			} catch (IOException e) {
			}
			TMAtcpManager.msInstance.removeTMAClient(mClientSkt);
			DebugInfoShow.msInstance.addScrollDebugInfo("TMA disconnected: " + mName);
		}
	}

	private void handleMessage(int type, byte[] body) throws IOException{
		switch(type){
		case TMAProtocol.TYPE_REQ_CONN:
			send(TMAProtocol.packAnsConn());
			break;
		case TMAProtocol.TYPE_REQ_BYE:
			PostStop();
			break;
		case TMAProtocol.TYPE_REQ_CHANGE_MODE:
			Global.TEA_MODE = ByteBuffer.wrap(body).getInt();
			break;
		case TMAProtocol.TYPE_REQ_CAP_SCREEN:
			Bitmap bm = new ScreenCap().captureScreen(0);
			if(bm != null){
				send(TMAProtocol.packAnsScreenCapture(bm));
			}
			break;
		case TMAProtocol.TYPE_REQ_GAME_LIST:
			send(TMAProtocol.packAnsGameList(gameList()));
			break;
		case TMAProtocol.TYPE_REQ_START_GAME:
			Intent launch = MainService.msInstance.getPackageManager().getLaunchIntentForPackage(new String(body));
			if(launch != null){
				launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MainService.msInstance.startActivity(launch);
			}
			break;
		case TMAProtocol.TYPE_REQ_UNINSTALL_GAME:
			Intent delete = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + new String(body)));
			delete.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			MainService.msInstance.startActivity(delete);
			break;
		case TMAProtocol.TYPE_REQ_USER_DATA:
			TMAProtocol.unpackUserData(mTMAHandler, body, 0, body.length);
			break;
		default:
			DebugInfoShow.msInstance.addScrollDebugInfo("TMA ignored: " + TMAProtocol.protoName(type));
			break;
		}
	}

	/**
	 * The launchable apps as a JSON array of {"pkg": package name, "name": label}.
	 */
	private String gameList(){
		PackageManager pm = MainService.msInstance.getPackageManager();
		Intent main = new Intent(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> apps = pm.queryIntentActivities(main, 0);
		JSONArray arr = new JSONArray();
		for(ResolveInfo ri : apps){
			JSONObject json = new JSONObject();
			try {
				json.put("pkg", ri.activityInfo.packageName);
				json.put("name", ri.loadLabel(pm).toString());
			} catch (JSONException e) {

			}
			arr.put(json);
		}
		return arr.toString();
	}

	// answers from this thread and broadcasts from others share the stream
	private synchronized void send(byte[] data) throws IOException{
		mOut.write(data);
		mOut.flush();
	}

	public void ansGameStarted(String pkgName){
		try {
			send(TMAProtocol.packAnsGameStarted(pkgName));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void ansGameStopped(String pkgName){
		try {
			send(TMAProtocol.packAnsGameStopped(pkgName));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing until onConnected has created the handler.
	 */
	public void switchJoystickModel(){
		if(mTMAHandler != null){
			mTMAHandler.switchJoystickModel();
		}
	}

	// TMAHandler keeps nothing that depends on the screen size
	public void onScreenResolutionChanged(){
	}
}
