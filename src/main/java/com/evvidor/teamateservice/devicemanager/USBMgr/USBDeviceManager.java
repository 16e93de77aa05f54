/*
 * Runs a manager thread that turns attached USB devices into running USBDeviceReader threads.
 * Devices present at start and those reported later by onUsbAttached go into a queue, which
 * ThreadRun drains one node at a time. Each device is checked against a fixed vendor/product list,
 * given permission, and has its reader started and recorded in a TreeMap keyed by TEAInputDevice.
 * onUsbDetached stops and removes that reader. The queue and the map are each locked on
 * themselves, and permission results reach the blocked manager thread through m_grantObjUsb and
 * its flag. With learning enabled, devices that fail the check are queued for learning instead.
 */
package com.evvidor.teamateservice.devicemanager.USBMgr;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.usb.IUsbManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.evvidor.teamatecommon.TEAThread;
import com.evvidor.teamateservice.Global;
import com.evvidor.teamateservice.MainBinder;
import com.evvidor.teamateservice.MainService;
import com.evvidor.teamateservice.connector.Constants;
import com.evvidor.teamateservice.connector.TEAInputDevice;
import com.evvidor.teamateservice.devicemanager.MyBroadcastReceiver;
import com.evvidor.teamateservice.show.DebugInfoShow;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class USBDeviceManager extends TEAThread implements MyBroadcastReceiver.IUsbDeviceListener{
	/**
	 * Set by the constructor to the most recently built manager.
	 */
	public static USBDeviceManager msInstance;
	
	public USBDeviceManager(){
		msInstance = this;
	}
	
	public void switchJoystickModel() {
		synchronized(m_runningUsbDevices){
			Iterator<USBDeviceReader> it = m_runningUsbDevices.values().iterator();
			while(it.hasNext()){
				USBDeviceReader usbReader = it.next();
				usbReader.switchJoystickModel();
			}
		}
	}
	
	/**
	 * Only posts a stop to each reader; readers are neither joined nor removed from the map.
	 */
	public void releaseJoysticks() {
		synchronized(m_runningUsbDevices){
			Iterator<USBDeviceReader> it = m_runningUsbDevices.values().iterator();
			while(it.hasNext()){
				USBDeviceReader usbReader = it.next();
				usbReader.PostStop();
			}
		}
	}

	// ============= Manager Thread =============
	private static final int QUEUE_NODE__USB_DEVICE = 1;
	/**
	 * Node type tags: 1 opens a device, 2 starts learning it; both carry a UsbDevice as data.
	 */
	private static final int QUEUE_NODE__USB_LEARNING = 2;
	
	/**
	 * When true, isSupportedUsbDevice rejects every device, so each one goes to the learning queue
	 * instead of being opened.
	 */
	private boolean mbEnableLearning = false;
	
	private class QueueNode{
		int type;
		Object data;
		QueueNode(int _type, Object _data){
			type = _type;
			data = _data;
		}
	}
	
	/**
	 * Filled by the start-up scan, by onUsbAttached and by learning requests, and drained only by
	 * ThreadRun; locked on itself and also used for wait/notify.
	 */
	private LinkedList<QueueNode> m_newUsbDeviceQueue = new LinkedList<QueueNode>();
	/**
	 * Being a TreeMap, a key is found by TEAInputDevice comparison, so a freshly built key from a
	 * detached device finds its reader only if it compares equal.
	 */
	private TreeMap<TEAInputDevice, USBDeviceReader> m_runningUsbDevices = new TreeMap<TEAInputDevice, USBDeviceReader>();
	
	/**
	 * Only exact vendor/product pairs pass, for example vendor 0x045E with product 0x028E is true,
	 * while the same vendor with any other product is false.
	 */
	private boolean isSupportedUsbDevice(TEAInputDevice teaDev){
		if(mbEnableLearning){
			return false;
		}

		if((teaDev.venderId == 0x11CC) && (teaDev.productId == 0x2014)){
			return true;
		}
		if((teaDev.venderId == 0x045E) && (teaDev.productId == 0x028E )){
			return true;
		}
		
		if((teaDev.venderId == 0x20BC) && (teaDev.productId == 0x5500 )){
			return true;
		}
		
		// Beton joystick
		if((teaDev.venderId == 0x11C0) && (teaDev.productId == 0x5506 )){
			return true;
		}
		
		// Beton joystick
		if((teaDev.venderId == 0x11C0) && (teaDev.productId == 0x5505 )){
			return true;
		}
		
		return false;
	}
	
	private Object m_grantObjUsb = new Object();
	// set by a permission result, so one that comes before the wait is not lost
	private boolean m_grantArrivedUsb = false;
	/**
	 * Loops on the flag so a result that arrived before the wait, or a spurious wakeup, is
	 * handled; the flag is cleared afterwards, even after an interrupt, so the next request waits
	 * again.
	 */
	private void waitUsbPermissionResult(){
		synchronized (m_grantObjUsb) {
			try {
				while(!m_grantArrivedUsb){
					m_grantObjUsb.wait();
				}
			} catch (InterruptedException e) {
			}
			m_grantArrivedUsb = false;
		}
	}
	
	/**
	 * Asks the system to show the permission dialog and blocks the manager thread until any
	 * permission result arrives; the result is then read again from hasPermission.
	 */
	private boolean requestUsbDevicePermission_needUserConfirm(UsbManager usbmgr, UsbDevice dev){
		boolean isOK = false;
		if (usbmgr.hasPermission(dev)) {
			isOK = true;
		} else {
			PendingIntent pi = PendingIntent.getBroadcast(MainService.msInstance, 0, new Intent(
					"com.ukey.USB_PERMISSION"), 0);
			usbmgr.requestPermission(dev, pi);
			waitUsbPermissionResult();

			isOK = usbmgr.hasPermission(dev);
		}
		
		return isOK;
	}
	
	/**
	 * Tries to grant permission directly through the system USB binder with this app's uid;
	 * callers catch the SecurityException this may throw. It then sends the permission action
	 * itself and waits, so the outcome comes from hasPermission.
	 */
	private boolean requestUsbDevicePermission(UsbManager usbmgr, UsbDevice dev) {
		boolean isOK = false;
		if (usbmgr.hasPermission(dev)) {
			isOK = true;
		} else {
			Intent intent = new Intent("com.ukey.USB_PERMISSION");
			intent.putExtra(UsbManager.EXTRA_DEVICE, dev);
			intent.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true);
			PackageManager pm = MainService.msInstance.getPackageManager();
			try {
				ApplicationInfo aInfo = pm.getApplicationInfo(MainService.msInstance.getPackageName(), 0);
				try {
					// A RemoteException or NameNotFoundException is only printed; the broadcast
					// and wait still happen.
					IBinder binder = ServiceManager.getService(Context.USB_SERVICE);
					IUsbManager service = IUsbManager.Stub.asInterface(binder);
					service.grantDevicePermission(dev, aInfo.uid);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			MainService.msInstance.sendBroadcast(intent);

			waitUsbPermissionResult();

			isOK = usbmgr.hasPermission(dev);
		}
		
		return isOK;
	}
	
	/**
	 * Works in order: support check, duplicate check, permission, attach notice, reader
	 * registration, reader start and a RECOGNIZED event. The map lock is released before the
	 * permission wait, so the map is not held while blocking.
	 */
	private void openUsbDevice(UsbManager usbmgr, UsbDevice dev){
		TEAInputDevice teaDev = new TEAInputDevice(dev.getDeviceId(), Constants.TEA_DEVICE_TYPE_USB, dev.getVendorId(), dev.getProductId());
		
		// For example "USB: 0x045E, 0x028E".
		String dbgKeyPrefix = String.format("USB: 0x%04X, 0x%04X", teaDev.venderId, teaDev.productId);
		if(!isSupportedUsbDevice(teaDev)){
			DebugInfoShow.msInstance.setKeyValueDebugInfo(dbgKeyPrefix + ": Supported", "FALSE");
			
			if(mbEnableLearning){
				synchronized(m_newUsbDeviceQueue){
					m_newUsbDeviceQueue.addLast(new QueueNode(QUEUE_NODE__USB_LEARNING, dev));
				}
			}

			return ;
		}
		
		synchronized(m_runningUsbDevices){
			if(m_runningUsbDevices.containsKey(teaDev)){
				return ;
			}
			
			String devStr = String.format("devName=%s; devId=0x%04X", dev.getDeviceName(), dev.getDeviceId());
			DebugInfoShow.msInstance.setKeyValueDebugInfo(dbgKeyPrefix + ": DevInfo", devStr);
		}

		// 申请usb设备的使用权限
		boolean bUsbPermission;
		try {
			bUsbPermission = requestUsbDevicePermission(usbmgr, dev);
		} catch (java.lang.SecurityException se) {
			DebugInfoShow.msInstance.addScrollDebugInfo(se.getMessage());
			// 需要用户界面确认的申请
			bUsbPermission = requestUsbDevicePermission_needUserConfirm(usbmgr, dev);
		}
		
		// A refused device is only logged; it is tried again only if it is queued again.
		if (bUsbPermission) {
			noticeJoystickAttached(teaDev.venderId, teaDev.productId);
			
			USBDeviceReader usbReader = new USBDeviceReader(usbmgr, dev, teaDev);
			synchronized(m_runningUsbDevices){
				m_runningUsbDevices.put(teaDev, usbReader);
				Global.DEVICE_CNT_USB_JOYSTICK = m_runningUsbDevices.size();
			}
			
			usbReader.Start();//启动读线程
			
			MainBinder.msInstance.dispatchDeviceStateEvent(teaDev, Constants.TEA_DEVICE_STATE_RECOGNIZED);
		}else{
			DebugInfoShow.msInstance.addScrollDebugInfo("requestDevicePermission failed: " + teaDev.toString());
		}
	}
	
	/**
	 * Blocks the manager thread, polling once a second until the learning view flag is cleared, so
	 * every other queued device waits too.
	 */
	private void learnUsbDevice(UsbManager usbmgr, UsbDevice dev){
		if(requestUsbDevicePermission(usbmgr, dev)){
			Global.USB_JOYSTICK_LEARNING_VIEW_SHOWING = true;
			MainService.msInstance.postLearningUsbJoystick(usbmgr, dev);
			
			while(Global.USB_JOYSTICK_LEARNING_VIEW_SHOWING){
				Sleep(1000);
			}
		}
	}
	
	@Override
	public void ThreadRun() {
		// Registers before scanning, so a device attached during the scan can be queued twice; the
		// second open returns at the duplicate check.
		MyBroadcastReceiver.msInstance.setUsbDeviceListener(this);
		
		UsbManager usbmgr = (UsbManager) MainService.msInstance.getSystemService(Context.USB_SERVICE);
		
		//可能已经有几个设备存在，直接添加到队列里来
		HashMap<String, UsbDevice> usbDevList = usbmgr.getDeviceList();
		DebugInfoShow.msInstance.addScrollDebugInfo2(String.format("There are %d usb devices", usbDevList.size()));
		Iterator<UsbDevice> it = usbDevList.values().iterator();
		while(it.hasNext()){
			UsbDevice dev = it.next();
			synchronized(m_newUsbDeviceQueue){
				m_newUsbDeviceQueue.addLast(new QueueNode(QUEUE_NODE__USB_DEVICE, dev));
			}
		}
		
		while(GetRunningFlag()){
			QueueNode node = null;
			synchronized(m_newUsbDeviceQueue){
				// After waking, continue re-checks the running flag, so the notify from PostStop
				// can end the loop.
				if(m_newUsbDeviceQueue.isEmpty()){
					try {
						m_newUsbDeviceQueue.wait();
					} catch (InterruptedException e) {
					}
					continue;
				}
				
				node = m_newUsbDeviceQueue.removeFirst();
			}
			
			// When virtual input permission is off, nodes are still dequeued and then dropped.
			if((node != null) && Global.PERMISSION_VIRTUAL_INPUT){
				switch(node.type){
				case QUEUE_NODE__USB_DEVICE:
					openUsbDevice(usbmgr, (UsbDevice)node.data);
					break;
					
				case QUEUE_NODE__USB_LEARNING:
					learnUsbDevice(usbmgr, (UsbDevice)node.data);
					break;
				}
			}
		}
	}

	//===real receiver
	@Override
	public void onUsbAttached(UsbDevice dev) {
		// The notify wakes the manager thread if it is waiting on an empty queue.
		synchronized(m_newUsbDeviceQueue){
			m_newUsbDeviceQueue.addLast(new QueueNode(QUEUE_NODE__USB_DEVICE, dev));
			m_newUsbDeviceQueue.notify();
		}
	}

	@Override
	public void onUsbDetached(UsbDevice dev) {
		// Rebuilds the key from the device's own ids; clients get DISCONNECTING before the reader
		// is stopped and DISCONNECTED after.
		TEAInputDevice teaDev = new TEAInputDevice(dev.getDeviceId(), Constants.TEA_DEVICE_TYPE_USB, dev.getVendorId(), dev.getProductId());
		MainBinder.msInstance.dispatchDeviceStateEvent(teaDev, Constants.TEA_DEVICE_STATE_DISCONNECTING);

		synchronized(m_runningUsbDevices){
			USBDeviceReader usbReader = m_runningUsbDevices.get(teaDev);
			if(usbReader != null){
				// Waits up to 3000 ms for the reader while holding the map lock, so other map
				// users block during that time.
				usbReader.Stop(3000);
				
				noticeJoystickDetached(teaDev.venderId, teaDev.productId);
			}
			
			Log.e(Global.LOG_TAG ,"Remove TEADevice: "+ teaDev.toString());
			// Runs even when no reader was found, and the count is refreshed either way.
			m_runningUsbDevices.remove(teaDev);
			Global.DEVICE_CNT_USB_JOYSTICK = m_runningUsbDevices.size();
		}

		MainBinder.msInstance.dispatchDeviceStateEvent(teaDev, Constants.TEA_DEVICE_STATE_DISCONNECTED);
	}

	@Override
	public void onUsbPermistionResult(UsbDevice dev, boolean bGranted) {
		// The granted flag is not used; waiters read the outcome from hasPermission.
		synchronized(m_grantObjUsb){
			m_grantArrivedUsb = true;
			m_grantObjUsb.notify();
		}
	}
	
	// ================= api ========================
	/**
	 * get current available usb device list.<br>
	 */
	public Set<TEAInputDevice> getAvailableDevices(){
		// Returns a copy, so the caller can iterate it without holding the lock.
		synchronized(m_runningUsbDevices){
			return new TreeSet<TEAInputDevice>(m_runningUsbDevices.keySet());
		}
	}
	
	public boolean isDeviceAvailable(TEAInputDevice teaDev){
		synchronized(m_runningUsbDevices){
			return m_runningUsbDevices.containsKey(teaDev);
		}
	}

	@Override
	public void Stop(long jointTimeoutMillis) {
		// the woken thread needs the queue's lock to end, so the join waits outside it
		PostStop();
		super.Stop(jointTimeoutMillis);
	}
	
	@Override
	public void PostStop() {
		super.PostStop();
		
		synchronized(m_newUsbDeviceQueue){
			m_newUsbDeviceQueue.notify();
		}
	}
	
	// ===============内部支持===============
	private void noticeJoystickAttached(int venderId, int productId){
		// Only vendor 0x11C0 with product 0x5505 or 0x5506 sets the flag, for example 0x11C0 with
		// 0x5505 gives true, and 0x11C0 with any other product gives false.
		boolean bBetonBad = false;
		switch(venderId){
		case 0x11C0:
			switch(productId){
			case 0x5505: // Beton joystick
			case 0x5506: // Beton joystick
				bBetonBad = true;
				break;
			}
			break;
		}
		
		MainService.msInstance.postJoystickAttached(venderId, productId, bBetonBad);
	}
	
	private void noticeJoystickDetached(int venderId, int productId){
		MainService.msInstance.postJoystickDetached(venderId, productId);
	}



}
