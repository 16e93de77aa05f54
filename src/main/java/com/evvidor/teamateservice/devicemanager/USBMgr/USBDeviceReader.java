/*
 * Reads input reports from one USB game controller on its own thread and turns them into key,
 * trigger and stick events. ThreadRun opens the device, claims its interfaces and queues one read
 * on every interrupt IN endpoint. It then loops on requestWait until the running flag clears,
 * requeuing each finished request. Each non-empty report goes to handleData, which gets the
 * device's JoyStickActionGenerator from JoyStickFactory and forwards its edge actions and analog
 * values to MainBinder through the JoystickHandler made for this run.
 */
package com.evvidor.teamateservice.devicemanager.USBMgr;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;

import com.evvidor.teamatecommon.TEAThread;
import com.evvidor.teamateservice.MainBinder;
import com.evvidor.teamateservice.connector.Constants;
import com.evvidor.teamateservice.connector.TEAInputDevice;
import com.evvidor.teamateservice.devicemanager.USBProtocol.JoyStickActionGenerator;
import com.evvidor.teamateservice.devicemanager.USBProtocol.JoyStickFactory;
import com.evvidor.teamateservice.exception.DataFormatException;
import com.evvidor.teamateservice.inject.handler.JoystickHandler;
import com.evvidor.teamateservice.show.DebugInfoShow;

import java.nio.ByteBuffer;

public class USBDeviceReader extends TEAThread{
	
	private UsbManager m_usbmgr = null;
	private UsbDevice m_dev = null;
	private TEAInputDevice m_teaDev = null;
	private int m_readSucceedCnt = 0;
	/**
	 * Starts at Integer.MAX_VALUE so that the first Math.min over endpoint intervals takes that
	 * endpoint's value.
	 */
	private int m_interval = Integer.MAX_VALUE;
	private UsbDeviceConnection m_usbConn = null;
	/**
	 * Counts the interrupt IN endpoints that got a queued request; ThreadRun treats zero as an
	 * unusable device.
	 */
	private int m_endpointCnt = 0;
	private String dbgKeyPrefix;
	
	/**
	 * Created only once at least one endpoint is queued, and destroyed when the read loop ends;
	 * null until then, which is why switchJoystickModel checks it.
	 */
	private JoystickHandler mJoystickInjectHandler = null;
	
	USBDeviceReader(UsbManager usbmgr,UsbDevice dev,TEAInputDevice teaDev){
		super();		
		m_usbmgr  = usbmgr;
		m_dev = dev;
		m_teaDev =  teaDev;
		dbgKeyPrefix = String.format("USB: 0x%04X, 0x%04X", teaDev.venderId,teaDev.productId);
	}
	
	public void switchJoystickModel(){
		if(mJoystickInjectHandler != null){
			mJoystickInjectHandler.switchJoystickConfig();
		}
	}
	
	private String UsbEndpointTransferTypeName(int tt){
		String retVal;
		switch (tt) {
		case UsbConstants.USB_ENDPOINT_XFER_CONTROL:
			retVal = "Control";
			break;
		case UsbConstants.USB_ENDPOINT_XFER_ISOC:
			retVal = "Isochronous";
			break;
		case UsbConstants.USB_ENDPOINT_XFER_BULK:
			retVal = "Bulk";
			break;
		case UsbConstants.USB_ENDPOINT_XFER_INT:
			retVal = "Interrupt";
			break;
		default:
			retVal = "Unknown";
			break;
		}
		return retVal;
	}	
	/**
	 * return true if the device was opened
	 * */
	private boolean openUsbDevice(){
		// openDevice gives null when the device cannot be opened, and ThreadRun then skips all
		// reading.
		m_usbConn = m_usbmgr.openDevice(m_dev);
		if(m_usbConn != null){
			return true;
		}
		return false;
	}

	/**
	 * claims every interface and queues a read request on each interrupt IN endpoint
	 * */
	private void claimInterfaceAndFillEndPointList(){
		int nIface = m_dev.getInterfaceCount();
		for(int ifaceIdx=0;ifaceIdx<nIface;++ifaceIdx){			
			UsbInterface iface = m_dev.getInterface(ifaceIdx);			
			// The second argument forces the claim. An interface whose claim fails is skipped, so
			// none of its endpoints are read.
			if(m_usbConn.claimInterface(iface, true)){				//for each interface
				int nEndpoint = iface.getEndpointCount();
				for(int endpointIdx=0;endpointIdx<nEndpoint;++endpointIdx){
					UsbEndpoint endpoint = iface.getEndpoint(endpointIdx);
					if(endpoint.getDirection() == UsbConstants.USB_DIR_IN){
						if(endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_INT){
							//endpoint is ready for reading
							++m_endpointCnt;
							m_interval = Math.min(m_interval, endpoint.getInterval());
							// Each endpoint gets its own heap buffer of its max packet size.
							// handleData later reads it through array(), which needs this heap
							// backing.
							ByteBuffer bb = ByteBuffer.allocate(endpoint.getMaxPacketSize());
							UsbRequest req = new UsbRequest();
							// The client data travels with the request, so requestWait can hand
							// back the matching buffer and per-endpoint counters.
							req.setClientData(new EndpointData(ifaceIdx,endpointIdx,bb));
							req.initialize(m_usbConn, endpoint);
							req.queue(bb, bb.capacity());
						}
					}
				}
			}
		}
	}

	@Override
	public void ThreadRun() {		
		String devIdName = String.format("VID:0x%04X, PID:0x%04X, DevID:0x%04X",m_dev.getVendorId(),m_dev.getProductId(),m_dev.getDeviceId());		
		DebugInfoShow.msInstance.addScrollDebugInfo("USBDeviceReader started: " + devIdName);
		if(openUsbDevice()){
			claimInterfaceAndFillEndPointList();				//now we can see if device is OK.
			if(m_endpointCnt > 0){
				//device is usable
				DebugInfoShow.msInstance.addScrollDebugInfo(String.format("There are %d IN endpoint(s) of %s", m_endpointCnt,devIdName));
				
				mJoystickInjectHandler = new JoystickHandler();
				DebugInfoShow.msInstance.addScrollDebugInfo("JoystickHandler created of " + devIdName);
				
				// The loop checks the running flag only between completions, because requestWait
				// blocks until some queued request finishes.
				while (this.GetRunningFlag()) {					
					long curTime = System.currentTimeMillis();
					UsbRequest req = m_usbConn.requestWait();
					if (req != null) {
						EndpointData data = (EndpointData) req.getClientData();
						if (data != null) {
							// The buffer position after completion is taken as the byte count of
							// the report; zero means nothing is handled, but the request is still
							// requeued.
							int transSize = data.bb.position();
							if (transSize > 0) {
								// handle data.
								data.readSucceedCnt++;
								m_readSucceedCnt++;
								byte[] buffer = data.bb.array();
								
								// Builds a hex dump of the report for the debug panel, e.g. bytes
								// 0x01 0xA0 give "01A0".
								String strRead = "";
								for(int n = 0;n < transSize;++n){									
									strRead += String.format("%02X", buffer[n]);
								}
								DebugInfoShow.msInstance.setKeyValueDebugInfo(dbgKeyPrefix+": Read Endpoint", strRead + "( " + curTime + ")");
								
								handleData(buffer,transSize);
							}
							boolean bReq = true;							
							// Until any endpoint of this device has read data, each completion
							// resets createTime, so the 3-second limit counts from the device's
							// first success. After that, an endpoint that has never read anything
							// and is over 3000 ms old is closed and not requeued.
							if(m_readSucceedCnt > 0){
								if(curTime - data.createTime > 3000 && data.readSucceedCnt <= 0){
									//this endpoint fail to response,remove it.
									bReq = false;									
									req.setClientData(null);
									req.cancel();
									req.close();
									DebugInfoShow.msInstance.addScrollDebugInfo("Remove one endpoint of: " + devIdName);
								}
							}
							else{
								data.createTime = curTime;
							}
							if(bReq){
								// The position is reset to 0 so the next completion's position
								// again equals the new report length.
								data.bb.position(0);
								req.queue(data.bb, data.bb.capacity());
							}
						}
					}
				}
				
				mJoystickInjectHandler.destroy();
			}
			else{
				//device is unusable
				DebugInfoShow.msInstance.addScrollDebugInfo(String.format("There is no IN endpoint of %s", devIdName));
			}
			DebugInfoShow.msInstance.addScrollDebugInfo(String.format("UsbReader exiting of %s" , devIdName));
			
			// Every interface is released before the connection closes, whether or not its claim
			// succeeded.
			int nIFace = m_dev.getInterfaceCount();
			for(int idx = 0;idx < nIFace;++idx){
				m_usbConn.releaseInterface(m_dev.getInterface(idx));
			}
			m_usbConn.close();
		}
		else{
			DebugInfoShow.msInstance.addScrollDebugInfo("openUsbDevice failed: " + devIdName);
		}
	}
	
	
	class EndpointData{
		int ifaceIdx;
		int endpointIdx;
		ByteBuffer bb;
		long createTime;
		int readSucceedCnt;
		EndpointData(int _ifaceIdx,int _endpointIdx,ByteBuffer _bb){
			ifaceIdx = _ifaceIdx;
			endpointIdx = _endpointIdx;
			bb = _bb;
			createTime = System.currentTimeMillis();
			readSucceedCnt = 0;
		}
	}
	
	/**
	 * The generator is fetched again for every report. An unsupported VID/PID gives null and
	 * nothing is reported. A DataFormatException from parsing skips all reports for that frame.
	 */
	private void handleData(byte[] buffer,int length){
		JoyStickActionGenerator gen = JoyStickFactory.instance.getJoyStickOf(m_dev.getVendorId(), m_dev.getProductId(),m_dev.getDeviceId());
		if(gen != null){			
			try {				
				gen.updateData(buffer,length);
				
				reportKeyAction(Constants.TEA_KEYCODE_LOGO,gen.getAction_Logo());
				reportKeyAction(Constants.TEA_KEYCODE_HOME,gen.getAction_Home());
				reportKeyAction(Constants.TEA_KEYCODE_START,gen.getAction_Start());
				reportKeyAction(Constants.TEA_KEYCODE_SELECT,gen.getAction_Select());
				reportKeyAction(Constants.TEA_KEYCODE_UP,gen.getAction_Up());
				reportKeyAction(Constants.TEA_KEYCODE_DOWN,gen.getAction_Down());
				reportKeyAction(Constants.TEA_KEYCODE_LEFT,gen.getAction_Left());
				reportKeyAction(Constants.TEA_KEYCODE_RIGHT,gen.getAction_Right());
				reportKeyAction(Constants.TEA_KEYCODE_A,gen.getAction_A());
				reportKeyAction(Constants.TEA_KEYCODE_B,gen.getAction_B());
				reportKeyAction(Constants.TEA_KEYCODE_X,gen.getAction_X());
				reportKeyAction(Constants.TEA_KEYCODE_Y,gen.getAction_Y());
				reportKeyAction(Constants.TEA_KEYCODE_L1,gen.getAction_L1());
				reportKeyAction(Constants.TEA_KEYCODE_R1,gen.getAction_R1());
				reportKeyAction(Constants.TEA_KEYCODE_L2,gen.getAction_L2());
				reportKeyAction(Constants.TEA_KEYCODE_R2,gen.getAction_R2());
				reportKeyAction(Constants.TEA_KEYCODE_THUMB_LEFT,gen.getAction_Stick1());
				reportKeyAction(Constants.TEA_KEYCODE_THUMB_RIGHT,gen.getAction_Stick2());
				
				reportKeyPressure(Constants.TEA_KEYCODE_L2,gen.getL2_value(),gen.isValueChanged__L2());
				reportKeyPressure(Constants.TEA_KEYCODE_R2, gen.getR2_value(),gen.isValueChanged__R2());
				
				reportStick(Constants.TEA_STICK_LEFT, gen.getStick1_value_x(), gen.getStick1_value_y(), gen.isValueChanged_stick1_x() || gen.isValueChanged_stick1_y());
				reportStick(Constants.TEA_STICK_RIGHT, gen.getStick2_value_x(), gen.getStick2_value_y(), gen.isValueChanged_stick2_x() || gen.isValueChanged_stick2_y());				
			}
			catch (DataFormatException e) {
			}
		}
	}
	/**
	 * Only press and release edges are dispatched; ACTION_NONE and any other value return early,
	 * so a held button sends nothing after its first frame.
	 */
	private void reportKeyAction(int teaKeyCode,int genKeyAction){
		int teaKeyAction = 0;
		switch (genKeyAction) {
		case JoyStickActionGenerator.ACTION_DOWN:
			teaKeyAction = Constants.TEA_KEY_ACTION_DOWN;
			break;
		case JoyStickActionGenerator.ACTION_UP:
			teaKeyAction = Constants.TEA_KEY_ACTION_UP;
			break;
		default:
			return;
		}
		MainBinder.msInstance.dispatchKeyEvent(mJoystickInjectHandler,m_teaDev, teaKeyCode, teaKeyAction);
	}
	/**
	 * Passes the trigger value on every report, together with whether it differs from the previous
	 * report, and leaves filtering to the dispatcher.
	 */
	private void reportKeyPressure(int teaKeyCode,float pressure,boolean changed){
		MainBinder.msInstance.dispatchKeyPressureEvent(mJoystickInjectHandler,m_teaDev, teaKeyCode, pressure,changed);
	}
	private void reportStick(int stickId,float x,float y,boolean changed){		
		MainBinder.msInstance.dispatchStickEvent(mJoystickInjectHandler,m_teaDev, stickId, x, y,changed);
	}
}
