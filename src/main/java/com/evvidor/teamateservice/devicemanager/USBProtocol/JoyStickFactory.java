/*
 * Creates and caches one JoyStickActionGenerator per connected USB controller, choosing a driver
 * by vendor and product ID. Cached generators keep their last-state across reports from the reader
 * thread.
 */
package com.evvidor.teamateservice.devicemanager.USBProtocol;

import com.evvidor.teamateservice.connector.Constants;
import com.evvidor.teamateservice.connector.TEAInputDevice;
import com.evvidor.teamateservice.devicemanager.USBProtocol.drivers.Joystick_045E_028E;
import com.evvidor.teamateservice.devicemanager.USBProtocol.drivers.Joystick_11C0_5505;
import com.evvidor.teamateservice.devicemanager.USBProtocol.drivers.Joystick_11C0_5506;
import com.evvidor.teamateservice.devicemanager.USBProtocol.drivers.Joystick_11CC_2014;
import com.evvidor.teamateservice.devicemanager.USBProtocol.drivers.Joystick_20BC_5500;

import java.util.TreeMap;

public class JoyStickFactory {

	public static JoyStickFactory instance = new JoyStickFactory();
	
	/**
	 * TreeMap needs TEAInputDevice keys that can be compared; the key is built from device ID, USB
	 * type, vendor and product.
	 */
	private TreeMap<TEAInputDevice,JoyStickActionGenerator> mJoySticks = new TreeMap<TEAInputDevice, JoyStickActionGenerator>();
	
	public JoyStickActionGenerator getJoyStickOf(int venderId,int productId,int deviceId){
		JoyStickActionGenerator retVal = null;
		
		// Lookup and insert run under one lock, so concurrent reader threads cannot create two
		// generators for the same device.
		synchronized (mJoySticks) {
			TEAInputDevice key = new TEAInputDevice(deviceId, Constants.TEA_DEVICE_TYPE_USB, venderId, productId);
			if(mJoySticks.containsKey(key)){
				retVal = mJoySticks.get(key);
			}
			else{
				IJoyStick js = createJoyStick(venderId, productId);
				// Unsupported devices are not cached, so each of their reports runs createJoyStick
				// again and returns null.
				if(js != null){
					retVal = new JoyStickActionGenerator(js);
					mJoySticks.put(key, retVal);
				}
				else{
					//the joystick is not supported yet	
				}
			}
		}
		return retVal;
	}
	private IJoyStick createJoyStick(int venderId,int productId){
		IJoyStick retVal = null;
		
		// Only the five listed vendor/product pairs have drivers; any other pair yields null.
		if(venderId == 0x11cc && productId == 0x2014){
			retVal = new Joystick_11CC_2014();
		}
		else if(venderId == 0x045e && productId == 0x028e){
			retVal = new Joystick_045E_028E();
		}
		else if(venderId == 0x20BC && productId == 0x5500){
			retVal = new Joystick_20BC_5500();
		}
		else if(venderId == 0x11C0 && productId == 0x5506){
			retVal = new Joystick_11C0_5506();
		}
		else if(venderId == 0x11C0 && productId == 0x5505){
			retVal =new Joystick_11C0_5505();
		}
		return retVal;
	}
}
