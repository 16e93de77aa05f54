package com.evvidor.teamateservice.devicemanager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;
import android.os.ParcelUuid;

import com.evvidor.teamateservice.MainService;

import java.util.UUID;

/**
 * The service's one receiver: USB attach/detach and permission results, and the Bluetooth
 * adapter and device broadcasts, handed to the USB and Bluetooth managers.
 */
public class MyBroadcastReceiver extends BroadcastReceiver {
	public static MyBroadcastReceiver msInstance;

	public interface IUsbDeviceListener {
		void onUsbAttached(UsbDevice dev);
		void onUsbDetached(UsbDevice dev);
		void onUsbPermistionResult(UsbDevice dev, boolean bGranted);
	}

	public interface IBluetoothDeviceListener {
		void onBluetoothAdapterStateChanged(int newState, int prevState);
		void onBluetoothAdapterScanModeChanged(int newMode, int prevMode);
		void onBluetoothDeviceFound(BluetoothDevice dev);
		void onBluetoothDeviceUuidFetched(BluetoothDevice dev, UUID uuid);
	}

	private IUsbDeviceListener mUsbListener;
	private IBluetoothDeviceListener mBtListener;

	public MyBroadcastReceiver() {
		msInstance = this;
	}

	public void createBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		filter.addAction("com.ukey.USB_PERMISSION");
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothDevice.ACTION_UUID);
		MainService.msInstance.registerReceiver(this, filter);
	}

	public void setUsbDeviceListener(IUsbDeviceListener listener) {
		mUsbListener = listener;
	}

	public void setBluetoothDeviceListener(IBluetoothDeviceListener listener) {
		mBtListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (mUsbListener != null) {
			UsbDevice usbDev = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
			if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
				mUsbListener.onUsbAttached(usbDev);
			} else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
				mUsbListener.onUsbDetached(usbDev);
			} else if ("com.ukey.USB_PERMISSION".equals(action)) {
				mUsbListener.onUsbPermistionResult(usbDev,
						intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
			}
		}
		if (mBtListener != null) {
			BluetoothDevice btDev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				mBtListener.onBluetoothAdapterStateChanged(
						intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR),
						intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.ERROR));
			} else if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action)) {
				mBtListener.onBluetoothAdapterScanModeChanged(
						intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE, BluetoothAdapter.ERROR),
						intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_SCAN_MODE, BluetoothAdapter.ERROR));
			} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				mBtListener.onBluetoothDeviceFound(btDev);
			} else if (BluetoothDevice.ACTION_UUID.equals(action)) {
				Parcelable[] uuids = intent.getParcelableArrayExtra(BluetoothDevice.EXTRA_UUID);
				UUID uuid = (uuids != null && uuids.length > 0) ? ((ParcelUuid) uuids[0]).getUuid() : null;
				mBtListener.onBluetoothDeviceUuidFetched(btDev, uuid);
			}
		}
	}
}
