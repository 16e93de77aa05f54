package com.evvidor.teamateservice.devicemanager.BTMgr;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.ParcelUuid;

import com.evvidor.teamatecommon.TEAThread;
import com.evvidor.teamateservice.MainService;
import com.evvidor.teamateservice.connector.TEAInputDevice;
import com.evvidor.teamateservice.devicemanager.MyBroadcastReceiver;
import com.evvidor.teamateservice.show.DebugInfoShow;

import java.io.IOException;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Single-instance Bluetooth manager. The constructor publishes itself in msInstance, and the
 * worker thread starts only once the adapter is on.
 */
public class BlueToothDeviceManager extends TEAThread implements MyBroadcastReceiver.IBluetoothDeviceListener {

    public static BlueToothDeviceManager msInstance;

    public BlueToothDeviceManager() {
        msInstance = this;
    }

    /**
     * Holds the map's lock while iterating. Any other access to m_runningBTDevices has to lock the
     * same object, or the map can change mid-loop.
     */
    public void switchJoystickModel() {
        synchronized (m_runningBTDevices) {
            for(BTDeviceReader r : m_runningBTDevices.values()) {
                r.switchJoystickModel();
            }
        }
    }

    @Override
    public void Start() {
        // Registered before the adapter checks so that onBluetoothAdapterStateChanged can start
        // the thread after the user turns Bluetooth on.
        MyBroadcastReceiver.msInstance.setBluetoothDeviceListener(this);

        m_btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (m_btAdapter == null) {
            DebugInfoShow.msInstance.addScrollDebugInfo("Device does not support Bluetooth");
            return;
        }
        if (!m_btAdapter.isEnabled()) {
            // Ask the user to enable Bluetooth; the thread starts once the adapter turns on
            Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Required when starting an activity from a context that is not an Activity.
            enableBTIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MainService.msInstance.startActivity(enableBTIntent);
        } else {
            // Both Start and the STATE_ON callback can reach this point. The check keeps the
            // thread from being started twice.
            if (!IsAlive())
                super.Start();
        }
    }

    @Override
    public void ThreadRun() {

    }

    private BluetoothAdapter m_btAdapter;

    /**
     * Tree collections need ordered elements, so TEAInputDevice must be Comparable, and
     * SupporedBTDevice keeps compareTo consistent with equals.
     */
    private TreeSet<SupporedBTDevice> m_supportedBTDevices = new TreeSet<>();
    private TreeSet<TEAInputDevice> m_deniedBTDevices = new TreeSet<>();
    private TreeMap<TEAInputDevice, BTDeviceReader> m_runningBTDevices = new TreeMap<>();


    private void testBTProfile() {
            BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    BluetoothHeadset headset = (BluetoothHeadset) proxy;
                }
                public void onServiceDisconnected(int profile) {
                }
            };
            m_btAdapter.getProfileProxy(MainService.msInstance, profileListener, BluetoothProfile.HEADSET);
    }

    private void findBluetoothDevices() {
        // Discovery runs asynchronously, and devices it finds are reported through
        // onBluetoothDeviceFound.
        m_btAdapter.startDiscovery();

    }

    private void enumBluetoothDevices() {
        Set<BluetoothDevice> pairedDevices = m_btAdapter.getBondedDevices();
        // If there are paired devices
        Iterator<BluetoothDevice> iter = pairedDevices.iterator();
        // Only the first bonded device is tried.
        if (iter.hasNext()) {
            BluetoothDevice dev = iter.next();
            BluetoothSocket skt = null;
            DebugInfoShow.msInstance.addScrollDebugInfo("MAC: " + dev.getAddress());
            // The same random UUID serves both the outgoing connect and the fallback listener, so
            // only a peer using this exact UUID can match either side.
            UUID uuid = UUID.randomUUID();
            try {
                skt = dev.createRfcommSocketToServiceRecord(uuid);
                skt.connect();
                DebugInfoShow.msInstance.addScrollDebugInfo("BT_Connect_OK");
            } catch (IOException e) {
                DebugInfoShow.msInstance.addScrollDebugInfo("BT_Connect_ERROR: " + e.getMessage());
                skt = null;
            }
            if (null == skt) {
                try {
                    // Connecting failed, so wait up to 10 s for the device to connect to us
                    BluetoothServerSocket acpt = m_btAdapter.listenUsingRfcommWithServiceRecord("rk3288", uuid);
                    // A timeout surfaces as an IOException and is handled by the catch below.
                    skt = acpt.accept(10000);
                    if (null != skt) {
                        DebugInfoShow.msInstance.addScrollDebugInfo("BT_Accept_OK");
                    }
                } catch (IOException e) {
                    DebugInfoShow.msInstance.addScrollDebugInfo("BT_Accept_ERROR: " + e.getMessage());
                    skt = null;
                }
            }
        }
    }

    @Override
    public void onBluetoothAdapterStateChanged(int newState, int prevState) {
        if(newState== BluetoothAdapter.STATE_ON) {
            DebugInfoShow.msInstance.addScrollDebugInfo("BluetoothAdapter turned ON");
            if (!IsAlive())
                super.Start();
        }
    }
    @Override
    public void onBluetoothAdapterScanModeChanged(int newMode, int prevMode) {

    }

    String mTargetDevMac="10:48:B2:08:DB:C4";
    @Override
    public void onBluetoothDeviceFound(BluetoothDevice dev) {
        if(dev.getAddress().equals(mTargetDevMac)) {
            DebugInfoShow.msInstance.addScrollDebugInfo("Fetch UUID ... ");
            // Discovery is stopped first because it slows down SDP queries and RFCOMM connects.
            m_btAdapter.cancelDiscovery();
            dev.fetchUuidsWithSdp();
        }
    }

    @Override
    public void onBluetoothDeviceUuidFetched(BluetoothDevice dev, UUID uuid) {
        if(dev.getAddress().equals(mTargetDevMac)) {
            // Whatever UUID is fetched here, the connection below always uses the fixed UUID
            // assigned next.
            ParcelUuid targetUuid=dev.getUuids()[0];
            uuid = targetUuid.getUuid();
            // Serial Port Profile UUID
            uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

            BluetoothSocket skt = null;
            DebugInfoShow.msInstance.addScrollDebugInfo("BT_Connectting ... "+uuid.toString());
            try {
                skt = dev.createRfcommSocketToServiceRecord(uuid);
                // connect() blocks until the link is up or throws. The socket is closed right
                // after, so this only probes whether the device accepts a connection.
                skt.connect();
                DebugInfoShow.msInstance.addScrollDebugInfo("BT_Connect_OK");
                skt.close();
            } catch (IOException e) {
                DebugInfoShow.msInstance.addScrollDebugInfo("BT_Connect_ERROR: " + e.getMessage());
                skt = null;
            }
        }
    }

    class SupporedBTDevice implements Comparable<SupporedBTDevice> {

        /**
         * vid and pid form the identity. compareTo orders by vid, then pid, so (1, 9) sorts before
         * (2, 0).
         */
        SupporedBTDevice(int _vid, int _pid) {
            vid=_vid;
            pid=_pid;
        }

        @Override
        public int compareTo(SupporedBTDevice another) {
            if (this.vid!=another.vid) {
                return this.vid-another.vid;
            } else {
                return this.pid-another.pid;
            }
        }

        @Override
        public boolean equals(Object obj) {
            boolean rc = false;
            if (obj instanceof SupporedBTDevice) {
                SupporedBTDevice l = (SupporedBTDevice) obj;
                if (this.vid==l.vid && this.pid == l.pid) {
                    rc=true;
                }
            }
            return rc;
        }

        int vid;
        int pid;
    }
}
