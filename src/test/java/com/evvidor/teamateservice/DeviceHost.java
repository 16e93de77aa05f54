package com.evvidor.teamateservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Parcelable;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbRequest;

/**
 * The host's part for the tests and the launcher, not program code: USB pads plugged into
 * Robolectric's ShadowUsbManager (one interface, one interrupt IN endpoint, permission granted),
 * their attach/detach broadcasts, and their reports. Robolectric's UsbRequest shadow reads the data
 * given to writeIncomingData inside queue(), which blocks until the whole buffer has come in, so a
 * queued read never returns before the first report and every transfer is a full buffer. Here, as
 * on a device, queue() only queues and requestWait() returns the request once a report, however
 * short, has filled it (one queued request per connection: the pads have one endpoint).
 * Robolectric's Toast.makeText gives no view; the app targets SDK 19, whose text toast's view is a
 * LinearLayout. Use these shadows with
 * @Config(shadows = { DeviceHost.Request.class, DeviceHost.Connection.class, DeviceHost.TextToast.class }).
 */
public class DeviceHost {
	private static final byte[] GONE = new byte[0];
	private static final Map<UsbEndpoint, LinkedBlockingQueue<byte[]>> sReports = new ConcurrentHashMap<>();
	private static final Map<UsbDeviceConnection, Request> sRequests = new ConcurrentHashMap<>();
	private static int sBusAddress = 1;

	@Implements(UsbRequest.class)
	public static class Request extends ShadowUsbRequest {
		@RealObject
		private UsbRequest mRequest;
		private LinkedBlockingQueue<byte[]> mReports;
		private ByteBuffer mBuffer;
		private int mLength;

		@Override
		@Implementation
		protected boolean initialize(UsbDeviceConnection connection, UsbEndpoint endpoint) {
			mReports = sReports.get(endpoint);
			sRequests.put(connection, this);
			return super.initialize(connection, endpoint);
		}

		@Override
		@Implementation
		protected boolean queue(ByteBuffer buffer, int length) {
			mBuffer = buffer;
			mLength = length;
			return true;
		}
	}

	@Implements(UsbDeviceConnection.class)
	public static class Connection extends ShadowUsbDeviceConnection {
		@RealObject
		private UsbDeviceConnection mConnection;

		@Override
		@Implementation
		protected UsbRequest requestWait() {
			Request r = sRequests.get(mConnection);
			try {
				byte[] report = r.mReports.take();
				if (report == GONE) {
					// unplugged: this and every later wait fails
					r.mReports.put(GONE);
					return null;
				}
				r.mBuffer.put(report, 0, Math.min(report.length, r.mLength));
				return r.mRequest;
			} catch (InterruptedException e) {
				return null;
			}
		}
	}

	@Implements(Toast.class)
	public static class TextToast extends ShadowToast {
		@Implementation
		protected static Toast makeText(Context context, CharSequence text, int duration) {
			Toast toast = ShadowToast.makeText(context, text, duration);
			toast.setView(new LinearLayout(context));
			return toast;
		}
	}

	/** Plugs in a pad; without the attach broadcast a running service does not hear of it, one started later finds it. */
	public static UsbDevice plugPad(int vendorId, int productId, boolean attachBroadcast) {
		UsbEndpoint in = new UsbEndpoint(UsbConstants.USB_DIR_IN | 1, UsbConstants.USB_ENDPOINT_XFER_INT, 32, 4);
		UsbInterface iface = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_HID, 0, 0);
		iface.setEndpoints(new Parcelable[] { in });
		UsbConfiguration config = new UsbConfiguration(1, null, 0x80, 250);
		config.setInterfaces(new Parcelable[] { iface });
		UsbDevice pad = new UsbDevice.Builder("/dev/bus/usb/001/" + (sBusAddress++), vendorId, productId, 0, 0, 0,
				null, null, "1.00", new UsbConfiguration[] { config }, null, false, false, false, false, false)
				.build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) {
						return null;
					}
				});
		sReports.put(in, new LinkedBlockingQueue<byte[]>());
		shadowOf(usbManager()).addOrUpdateUsbDevice(pad, true);
		if (attachBroadcast)
			broadcast(UsbManager.ACTION_USB_DEVICE_ATTACHED, pad);
		return pad;
	}

	/** The pad's next interrupt transfer: one report of any length. */
	public static void feed(UsbDevice pad, byte[] report) {
		sReports.get(pad.getInterface(0).getEndpoint(0)).add(report);
	}

	/** Its pending read fails, it leaves the device list, then the detach broadcast. */
	public static void unplugPad(UsbDevice pad) {
		feed(pad, GONE);
		shadowOf(usbManager()).removeUsbDevice(pad);
		broadcast(UsbManager.ACTION_USB_DEVICE_DETACHED, pad);
	}

	/** A 20-byte X-Box 360 pad report, sticks centred: buttons are byte 2 | byte 3 << 8. */
	public static byte[] xbox(int buttons, int l2, int r2) {
		return new byte[] { 0, 20, (byte) buttons, (byte) (buttons >> 8), (byte) l2, (byte) r2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	}

	public static byte[] hex(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	private static UsbManager usbManager() {
		return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
	}

	private static void broadcast(String action, UsbDevice pad) {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(action).putExtra(UsbManager.EXTRA_DEVICE, pad));
	}
}
