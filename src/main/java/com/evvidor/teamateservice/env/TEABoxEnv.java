package com.evvidor.teamateservice.env;

import com.evvidor.teamatecommon.TEAThread;
import com.evvidor.teamateservice.Global;
import com.evvidor.teamateservice.MainBinder;
import com.evvidor.teamateservice.MainService;
import com.evvidor.teamateservice.MainTimer;
import com.evvidor.teamateservice.connector.Constants;
import com.evvidor.teamateservice.show.DebugInfoShow;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Env channel: ENVProtocol messages on UDP 127.0.0.1:UDP_PORT_TEAmateService, from the repack SDK
 * in games (hello, LOG, CFG, ACC_PURCHASE) and from the TV room (relayed to and from the repacker).
 * Answers: a hello gets {TEA_TYPE:HELLO_TEA_MATE_SERVICE, TEA_VALUE:""}; a CFG that was understood
 * gets {TEA_TYPE:CFG, TEA_VALUE:<its method>}; sendToPayRepacker sends {TEA_TYPE:ACC_PURCHASE, TEA_VALUE:<json>}.
 */
public class TEABoxEnv extends TEAThread{
	public static TEABoxEnv msInstance = null;

	private final int mBufferSize = 65536;
	private int mTries = 1;
	private volatile DatagramSocket mSocket = null;
	private volatile SocketAddress mRepacker = null;

	public TEABoxEnv(){
		msInstance = this;
	}

	// tries: how many times the port is tried, a second apart, before the channel gives up
	public void Start(int tries){
		mTries = tries;
		Start();
	}

	@Override
	public void ThreadRun() {
		if ( !openSocket() ){
			return;
		}
		byte[] buffer = new byte[mBufferSize];
		DatagramPacket packet = new DatagramPacket(buffer, mBufferSize);
		while ( GetRunningFlag() ){
			try {
				packet.setData(buffer, 0, mBufferSize);
				mSocket.receive(packet);
				onMessage(new String(packet.getData(), 0, packet.getLength(), "UTF-8"), packet.getSocketAddress());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		mSocket.close();
	}

	private boolean openSocket(){
		for ( int i = 0; i < mTries; i++ ){
			if ( i > 0 ){
				Sleep(1000);
			}
			try {
				mSocket = new DatagramSocket(new InetSocketAddress(ENVProtocol.LOCAL_IP, ENVProtocol.UDP_PORT_TEAmateService));
				DebugInfoShow.msInstance.addScrollDebugInfo("Env prepared");
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		DebugInfoShow.msInstance.addScrollDebugInfo("Env: port " + ENVProtocol.UDP_PORT_TEAmateService + " not opened, giving up");
		return false;
	}

	private void onMessage(String text, SocketAddress sender) throws IOException {
		String[] msg = ENVProtocol.parseProtocolJson(text);
		if ( msg == null ){
			return;
		}
		if ( msg[0].equals(ENVProtocol.TYPE_FIND_SERVICE_REQ) ){
			send(ENVProtocol.makeProtocolJson(ENVProtocol.TYPE_FIND_SERVICE_ANS, ""), sender);
		}
		else if ( msg[0].equals(ENVProtocol.TYPE_LOG) ){
			DebugInfoShow.msInstance.addScrollDebugInfo("Env log: " + msg[1]);
		}
		else if ( msg[0].equals(ENVProtocol.TYPE_CFG) ){
			mRepacker = sender;
			onConfig(msg[1], sender);
		}
		else if ( msg[0].equals(ENVProtocol.TYPE_ACC_PURCHASE) ){
			mRepacker = sender;
			onAccPurchase(msg[1]);
		}
		else if ( msg[0].equals(ENVProtocol.TYPE_TRANS_TVROOM_REPACK) ){
			sendToRepacker(text);
		}
		else if ( msg[0].equals(ENVProtocol.TYPE_TRANS_REPACK_TVROOM) ){
			send(text, new InetSocketAddress(ENVProtocol.LOCAL_IP, ENVProtocol.UDP_PORT_TEARoom));
		}
	}

	// value: the repack SDK's {"interface_version", "method", "body"}
	private void onConfig(String value, SocketAddress sender) throws IOException {
		String method;
		try {
			JSONObject cfg = new JSONObject(value);
			method = cfg.optString("method", "");
			String body = cfg.optString("body", "");
			if ( method.equals("sendGameInfo") ){
				String pkg = new JSONObject(body).getString("packagename");
				synchronized(Global.CURRENT_GAME_LOCK){
					Global.CURRENT_GAME_PACKAGE_NAME = pkg;
					Global.CURRENT_GAME_PACKAGE_TIME = System.currentTimeMillis();
				}
				MainTimer.msInstance.appendCommand(MainTimer.CMD_GAME_STARTED, pkg);
			}
			else if ( method.equals("sendKeyMapping") || method.equals("sendControlInfo") ){
				synchronized(Global.CURRENT_GAME_LOCK){
					Global.CURRENT_GAME_CONTROL_JSON = body;
				}
			}
			else if ( method.equals("sendJoystickInfo") ){
				MainService.msInstance.postSwitchJoystickModel(body);
			}
			else if ( method.equals("requestGlobalMenu") ){
				// opened as a press of the menu key opens it
				if ( !Global.GLOBAL_MENU_SHOWING ){
					MainBinder.msInstance.dispatchKeyEvent(null, null, Constants.TEA_KEYCODE_LOGO, Constants.TEA_KEY_ACTION_DOWN);
				}
			}
			else if ( !method.equals("requestStart") ){
				DebugInfoShow.msInstance.addScrollDebugInfo("Env CFG " + method + ": " + body);
			}
		} catch (JSONException e) {
			return;
		}
		// the answer lets the game go on (requestStart: the game may start)
		send(ENVProtocol.makeProtocolJson(ENVProtocol.TYPE_CFG, method), sender);
	}

	// value: an order of TEAKeys fields
	private void onAccPurchase(String value){
		try {
			JSONObject order = new JSONObject(value);
			MainService.msInstance.postShowAccPurchase(order.optString(TEAKeys.APP_ID),
					order.optString(TEAKeys.APP_NAME),
					order.optString(TEAKeys.PRODUCT_NAME),
					order.optString(TEAKeys.AMOUNT));
		} catch (JSONException e) {
		}
	}

	public void sendToPayRepacker(String json){
		sendToRepacker(ENVProtocol.makeProtocolJson(ENVProtocol.TYPE_ACC_PURCHASE, json));
	}

	private void sendToRepacker(String text){
		SocketAddress repacker = mRepacker;
		if ( mSocket == null || repacker == null ){
			DebugInfoShow.msInstance.addScrollDebugInfo("Env: no repacker for " + text);
			return;
		}
		try {
			send(text, repacker);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void send(String text, SocketAddress to) throws IOException {
		byte[] data = text.getBytes("UTF-8");
		mSocket.send(new DatagramPacket(data, data.length, to));
	}
}
