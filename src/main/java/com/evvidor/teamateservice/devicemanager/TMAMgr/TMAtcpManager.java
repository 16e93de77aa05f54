/*
 * Runs two background threads for networked clients: one answers UDP discovery requests on
 * Global.SERVER_UDP_PORT, the other accepts TCP connections on Global.SERVER_TCP_PORT. Each
 * accepted socket becomes a TMAtcpClient, kept in a map keyed by that socket. The map is guarded
 * by synchronizing on itself, and Global.DEVICE_CNT_TMA is refreshed from its size on every
 * change. The broadcast methods fan an event out to every client under that lock. Each thread runs
 * its Prepare method, then its OneLoop method until stopped, then its Finish method; shutDown
 * closes the sockets so the blocked loops can end.
 */
package com.evvidor.teamateservice.devicemanager.TMAMgr;

import android.os.Build;

import com.evvidor.teamatecommon.TEAThread;
import com.evvidor.teamateservice.Global;
import com.evvidor.teamateservice.show.DebugInfoShow;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class TMAtcpManager {
	/**
	 * Set by the constructor, so it refers to the most recently built manager.
	 */
	public static TMAtcpManager msInstance;
	/**
	 * Created only in PrepareAcceptor on the acceptor thread, so it is null until that thread has
	 * prepared.
	 */
	HashMap<Socket, TMAtcpClient> mTMAClients;
	private Findee mFindee;
	private Acceptor mAcceptor;
	
	
	public TMAtcpManager(){
		msInstance = this;
		
		mFindee = new Findee(this);
		
		mAcceptor = new Acceptor(this);
	}
	
	public void startUp(){
		mAcceptor.Start();
		mFindee.Start();
	}
	
	public void shutDown(){
		mFindee.PostStop();
		mAcceptor.PostStop();
		// receive and accept block until their sockets are closed
		FinishFindee();
		// Closing the server socket makes a blocked accept() throw; OneLoopAccept prints it and
		// the loop re-checks the running flag.
		try {
			if(mServerSocket != null){
				mServerSocket.close();
			}
		} catch (IOException e) {
		}
		// Waits up to 1000 ms for each thread to finish.
		mFindee.Stop(1000);
		mAcceptor.Stop(1000);
	}
	
	// =================================================
	// ============ Findee =============================
	// =================================================
	private void showLocalIP(){
		String ips = "";
		try {
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			while (nis.hasMoreElements()) {
				NetworkInterface ni = nis.nextElement();
				if (ni.isLoopback()) {
					continue;
				}
				Enumeration<InetAddress> addrs = ni.getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress addr = addrs.nextElement();
					if (addr instanceof Inet4Address) {
						if (ips.length() == 0) {
							ips += addr.getHostAddress();
						} else {
							ips += "/" + addr.getHostAddress();
						}
					}
				}
			}
		} catch (SocketException e) {
		}
		Global.LOCAL_IPS = ips;
	}
	
	/**
	 * A datagram longer than this is truncated on receive.
	 */
	private final int mFindeeBufferSize = 10240;
	private DatagramSocket mFindeeUdpSocket = null;
	private DatagramPacket mFindeeUdpPacket = null;
	private byte[] mFindeeBuffer = null;
	/**
	 * Returns false if the UDP port cannot be bound; the thread then skips its loop and goes
	 * straight to FinishFindee.
	 */
	public boolean PrepareFindee(){
		showLocalIP();
		
		try {
			mFindeeBuffer = new byte[mFindeeBufferSize]; 
			mFindeeUdpSocket = new DatagramSocket(Global.SERVER_UDP_PORT);
			mFindeeUdpPacket = new DatagramPacket(mFindeeBuffer, mFindeeBufferSize);
			DebugInfoShow.msInstance.addScrollDebugInfo("Findee prepared");
			return true;
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public void OneLoopFindee(){
		try {
			// Needed on every pass because receive shrinks the length to the last datagram and a
			// reply swaps in its own byte array.
			mFindeeUdpPacket.setData(mFindeeBuffer, 0, mFindeeBufferSize);
			mFindeeUdpSocket.receive(mFindeeUdpPacket);
			if(mFindeeUdpPacket.getLength() > 0){
				// Decoded with the platform default charset; only the prefix is checked, so
				// trailing text after the flag is ignored.
				String txt = new String(mFindeeUdpPacket.getData(), 0, mFindeeUdpPacket.getLength());
				if(txt.startsWith(Global.FIND_REQUEST_FLAG)){
					DebugInfoShow.msInstance.addScrollDebugInfo("FindRequest: " + mFindeeUdpPacket.getAddress().getHostAddress());
					
					// Sends one reply per non-loopback IPv4 address, so a host with two such
					// addresses answers twice; the packet still holds the requester's address and
					// port, so each reply goes back to the requester.
					Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
					while (nis.hasMoreElements()) {
						NetworkInterface ni = nis.nextElement();
						if (ni.isLoopback()) {
							continue;
						}
						Enumeration<InetAddress> addrs = ni.getInetAddresses();
						while (addrs.hasMoreElements()) {
							InetAddress addr = addrs.nextElement();
							if (addr instanceof Inet4Address) {
								JSONObject json = new JSONObject();
								try {
									json.putOpt("ans_type", Global.FIND_REPLY_FLAG);
									json.putOpt("name", android.os.Build.MODEL);
									json.putOpt("ip", addr.getHostAddress());
									// If a put throws, the JSONException is swallowed and the
									// reply lacks the fields that were not yet added.
									json.putOpt("mac", convertToMac(ni.getHardwareAddress()));
								} catch (JSONException e) {
	
								}
								mFindeeUdpPacket.setData(json.toString().getBytes());
								mFindeeUdpSocket.send(mFindeeUdpPacket); 
							}
						}
					}
				}
			}
		} catch (IOException e) {
			// Any IOException, including the one from closing the socket at shutdown, is printed
			// and the loop goes on.
			e.printStackTrace();
		}
	}
	
	public void FinishFindee(){
		if(mFindeeUdpSocket != null){
			mFindeeUdpSocket.close(); 
		}
	}
	
	
	// =================================================
	// ============ Accepter ===========================
	// =================================================
	ServerSocket mServerSocket;
	InetSocketAddress mLocalAddr;
	/**
	 * Starts with a fresh, empty client map and binds the wildcard address on the server TCP port.
	 */
	public boolean PrepareAcceptor(){
		mTMAClients = new HashMap<Socket, TMAtcpClient>();
		
		try {
			mLocalAddr = new InetSocketAddress(Global.SERVER_TCP_PORT);
			mServerSocket =  new ServerSocket();
			mServerSocket.bind(mLocalAddr);
			
			DebugInfoShow.msInstance.addScrollDebugInfo("Accepter prepared");
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Blocks until a client connects; the client is put in the map before onConnected runs, so it
	 * is already reachable by broadcasts.
	 */
	public void OneLoopAccept(){
		try {
			Socket clientSkt = mServerSocket.accept();
			TMAtcpClient tmaClient = new TMAtcpClient(clientSkt);
			addTMAClient(clientSkt, tmaClient);
			tmaClient.onConnected();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * If any close throws, the remaining closes, the clear and the count reset are skipped.
	 */
	public void FinishAccept(){
		try {
			mServerSocket.close();
			synchronized(mTMAClients){
				Iterator<TMAtcpClient> it = mTMAClients.values().iterator();
				while(it.hasNext()){
					TMAtcpClient tmaC = it.next();
					tmaC.mClientSkt.close();
				}
				mTMAClients.clear();
				
				Global.DEVICE_CNT_TMA = 0;
			}
		} catch (IOException e) {

		}
	}
	
	
	// =================================================
	// ============ TMA devices management =============
	// =================================================
	public void addTMAClient(Socket clientSkt, TMAtcpClient tmaClient){
		synchronized(mTMAClients){
			// A socket that is already a key has its client replaced, so the count does not grow.
			mTMAClients.put(clientSkt,  tmaClient);
			Global.DEVICE_CNT_TMA = mTMAClients.size();
		}
	}
	
	public void removeTMAClient(Socket clientSkt){
		synchronized(mTMAClients){
			// Removing an unknown socket changes nothing, but the count is still refreshed.
			mTMAClients.remove(clientSkt);
			Global.DEVICE_CNT_TMA = mTMAClients.size();
		}
	}
	
	// =================================================
	// ============ convertToMac =======================
	// =================================================
	private String convertToMac(byte[] mac) {
		// Example: bytes 00 1A FF give ":00:1A:FF", then the leading colon is dropped to give
		// "00:1A:FF"; null or empty input gives "".
		String s = "";
		// an interface with no hardware address (tunnel, ppp) gives no mac
		for(int i=0; mac != null && i<mac.length; i++){
			// The mask turns a negative byte such as -1 into 255, so it prints as "FF" rather than
			// a sign-extended value.
			int ch = 0x000000FF & mac[i];
			s += ":" + String.format("%02X", ch);
		}
		return s.length() > 0 ? s.substring(1) : s;
	}
	
	// =================================================
	// ============ Acceptor ===========================
	// =================================================
	class Acceptor extends TEAThread{
		TMAtcpManager mMgr;
		Acceptor(TMAtcpManager tmaMgr){
			mMgr = tmaMgr;
		}
		
		@Override
		public void ThreadRun() {
			// FinishAccept runs even when binding failed.
			if(mMgr.PrepareAcceptor()){
				while(GetRunningFlag()){
					mMgr.OneLoopAccept();
				}
			}
			mMgr.FinishAccept();
		}
		
	}
	
	// =================================================
	// ============ Findee =============================
	// =================================================
	class Findee extends TEAThread{
		TMAtcpManager mMgr;
		Findee(TMAtcpManager tmaMgr){
			mMgr = tmaMgr;
		}
		
		@Override
		public void ThreadRun() {
			// FinishFindee runs even when PrepareFindee failed.
			if(mMgr.PrepareFindee()){
				while(GetRunningFlag()){
					mMgr.OneLoopFindee();
				}
			}
			mMgr.FinishFindee();
		}
		
	}
	
	/** 通知游戏已启动（广播） */
	public void broadcastGameStarted(String gamePkgName) {
		DebugInfoShow.msInstance.addScrollDebugInfo3("TMA: game started: " + gamePkgName);
		
		// Holding the lock while calling out keeps add and remove from changing the map
		// mid-iteration.
		synchronized (mTMAClients) {
			Iterator<TMAtcpClient> it = mTMAClients.values().iterator();
			while (it.hasNext()) {
				TMAtcpClient clt = it.next();
				clt.ansGameStarted(gamePkgName);
			}
		}
	}

	/** 通知游戏已停止（广播） */
	public void broadcastGameStopped(String gamePkgName) {
		DebugInfoShow.msInstance.addScrollDebugInfo3("TMA: game stopped: " + gamePkgName);
		
		synchronized (mTMAClients) {
			Iterator<TMAtcpClient> it = mTMAClients.values().iterator();
			while (it.hasNext()) {
				TMAtcpClient clt = it.next();
				clt.ansGameStopped(gamePkgName);
			}
		}
	}

	/**
	 * Forwards the switch to every connected client under the map lock.
	 */
	public void switchJoystickModel() {
		synchronized(mTMAClients){
			Iterator<TMAtcpClient> it = mTMAClients.values().iterator();
			while(it.hasNext()){
				TMAtcpClient clt = it.next();
				clt.switchJoystickModel();
			}
		}
	}

	/**
	 * Forwards the change to every connected client under the map lock.
	 */
	public void onScreenResolutionChanged() {
		synchronized(mTMAClients){
			Iterator<TMAtcpClient> it = mTMAClients.values().iterator();
			while(it.hasNext()){
				TMAtcpClient clt = it.next();
				clt.onScreenResolutionChanged();
			}
		}
	}
}
