package com.evvidor.teamateservice;

import static com.evvidor.teamateservice.ServiceHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.ParcelUuid;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Job 17: the Bluetooth manager, started with the service, fed by the receiver's broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothManagerTest {
	@Test
	public void adapterFoundDeviceAndUuidBroadcastsReachTheManager() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(false);
		ServiceHost.start();
		// Bluetooth is off: the manager asks for it to be turned on, and starts once it is
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(app).getNextStartedActivity().getAction());
		shadowOf(adapter).setEnabled(true);
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON)
				.putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_TURNING_ON));
		waitFor(() -> logged("BluetoothAdapter turned ON"));

		// the target pad found by discovery: discovery stops, its UUIDs are fetched
		BluetoothDevice pad = adapter.getRemoteDevice("10:48:B2:08:DB:C4");
		adapter.startDiscovery();
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, pad));
		waitFor(() -> shadowOf(pad).getFetchUuidsWithSdpCount() == 1);
		assertFalse(adapter.isDiscovering());

		// its UUIDs fetched: the manager connects over the serial port profile
		ParcelUuid spp = ParcelUuid.fromString("00001101-0000-1000-8000-00805F9B34FB");
		shadowOf(pad).setUuids(new ParcelUuid[] { spp });
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_UUID).putExtra(BluetoothDevice.EXTRA_DEVICE, pad)
				.putExtra(BluetoothDevice.EXTRA_UUID, new Parcelable[] { spp }));
		waitFor(() -> logged("BT_Connectting ... " + spp));
	}

	private static boolean logged(String line) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Global.LOG_TAG))
			if (item.msg.equals(line))
				return true;
		return false;
	}
}
