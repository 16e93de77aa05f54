package com.norveren.repack.sdk;

import android.util.Log;

import com.evvidor.teamateservice.env.ENVProtocol;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

// client of TEAmateService's env channel (ENVProtocol, UDP on 127.0.0.1)
public class TEALogClient {

	private String mName;
	private int mTimeout;
	private DatagramSocket mSocket = null;

	public TEALogClient(String name, int timeout) {
		mName = name;
		mTimeout = timeout;
	}

	// say hello to TEAmateService and wait for its answer
	public boolean connectLogServer() {
		try {
			send(ENVProtocol.TYPE_FIND_SERVICE_REQ, mName);
			receive(ENVProtocol.TYPE_FIND_SERVICE_ANS);
			return true;
		} catch (IOException e) {
			Log.e("TEA", "connectLogServer: " + e);
			return false;
		}
	}

	// send a CFG message; body is the game's {"interface_version", "method", "body"} JSON.
	// true when TEAmateService acknowledges it with a CFG message
	public boolean setConfig(String method, String body) throws IOException {
		send(ENVProtocol.TYPE_CFG, body);
		receive(ENVProtocol.TYPE_CFG);
		return true;
	}

	private void send(String type, String value) throws IOException {
		if (null == mSocket) {
			mSocket = new DatagramSocket();
			mSocket.setSoTimeout(mTimeout);
		}
		byte[] data = ENVProtocol.makeProtocolJson(type, value).getBytes("UTF-8");
		mSocket.send(new DatagramPacket(data, data.length,
				InetAddress.getByName(ENVProtocol.LOCAL_IP), ENVProtocol.UDP_PORT_TEAmateService));
	}

	// wait for a message of the given type; a timeout throws SocketTimeoutException
	private void receive(String type) throws IOException {
		byte[] buf = new byte[4096];
		String[] msg;
		do {
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			mSocket.receive(packet);
			msg = ENVProtocol.parseProtocolJson(new String(packet.getData(), 0, packet.getLength(), "UTF-8"));
		} while (null == msg || !type.equals(msg[0]));
	}
}
