/*
 * Binds to a remote input service, registers a binder listener with it and relays its device, key,
 * stick and pressure callbacks to a local JoystickInputListener. Binder threads only put event
 * objects into mEventQueue. A single worker thread started by connect takes them out in arrival
 * order and calls the listener outside the lock. connect must come first: it stores the Context
 * and listener, starts the worker and binds, and the remote calls rely on onServiceConnected
 * having set mRemoteService and mRemoteListenerId. disconnect stops the worker, unregisters the
 * listener and unbinds.
 */
package com.evvidor.teamateservice.connector;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.evvidor.teamateservice.aidl.IJoystickInputListener;
import com.evvidor.teamateservice.aidl.IService;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedList;
import java.util.List;

public class TEAmateInputService {

    private static String TAG = "Connector";

    private Context mContext;
    private JoystickInputListener mLocalJoystickListener=null;
    private Thread mThread;

    /**
     * Device identity carried by every queued event; the worker builds a TEAInputDevice from it
     * for each event.
     */
    class TeaEvent{
        int deviceId;
        int deviceType;
        int venderId;
        int productId;
        TeaEvent(int _deviceId, int _deviceType, int _venderId, int _productId){
            deviceId = _deviceId;
            deviceType = _deviceType;
            venderId = _venderId;
            productId = _productId;
        }
    }

    class TeaDeviceStateEvent extends TeaEvent{
        int event;
        TeaDeviceStateEvent(int _deviceId, int _deviceType, int _venderId, int _productId, int _event){
            super(_deviceId, _deviceType, _venderId, _productId);
            event = _event;
        }
    }

    class TeaKeyEvent extends TeaEvent{
        int keyCode;
        int action;
        TeaKeyEvent(int _deviceId, int _deviceType, int _venderId, int _productId, int _keyCode, int _action){
            super(_deviceId, _deviceType, _venderId, _productId);
            keyCode = _keyCode;
            action = _action;
        }
    }

    class TeaStickEvent extends TeaEvent{
        int stickType;
        float x;
        float y;
        TeaStickEvent(int _deviceId, int _deviceType, int _venderId, int _productId, int _stickType, float _x, float _y){
            super(_deviceId, _deviceType, _venderId, _productId);
            stickType = _stickType;
            x = _x;
            y = _y;
        }
    }

    class TeaKeyPressureEvent extends TeaEvent{
        int keyCode;
        float pressure;
        TeaKeyPressureEvent(int _deviceId, int _deviceType, int _venderId, int _productId, int _keyCode, float _pressure){
            super(_deviceId, _deviceType, _venderId, _productId);
            keyCode = _keyCode;
            pressure = _pressure;
        }
    }

    /**
     * mRunFlag is set before start, so the worker's first while test sees true and the loop does
     * not end at once.
     */
    private void startThread(){
        mThread = new Thread(mRunnable);
        mRunFlag = true;
        mThread.start();
    }
    private void stopThread(){
        // The flag change and notify happen under the queue lock, so a worker about to wait cannot
        // miss the wakeup. After waking it hits continue, sees the flag false and exits, and any
        // events still queued are not delivered.
        synchronized (mEventQueue) {
            mRunFlag = false;
            mEventQueue.notify();
        }
        try {
            // Waits at most one second; a listener callback still running after that is left to
            // finish on its own, and an interrupt is ignored.
            mThread.join(1000);
        } catch (InterruptedException e) {
        }
    }

    private void appendEventQueue(Object obj){
        synchronized (mEventQueue) {
            // Appends at the tail for FIFO order; notify wakes the worker if it is waiting on an
            // empty queue.
            mEventQueue.addLast(obj);
            mEventQueue.notify();
        }
    }

    private IService mRemoteService;
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            android.util.Log.e(TAG, "onServiceConnected");
            // Registration returns an id that every later remote call sends back. If registration
            // throws, the local onServiceConnected is skipped and mRemoteListenerId keeps its old
            // value.
            mRemoteService = IService.Stub.asInterface(service);
            try {
                mRemoteListenerId = mRemoteService.setJoystickInputListener(mRemoteJoystickListener);
                if (mLocalJoystickListener != null){
                    mLocalJoystickListener.onServiceConnected();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only notifies the local listener. The worker keeps running and the binding stays in
            // place, so Android can call onServiceConnected again once the service returns.
            android.util.Log.e(TAG, "onServiceDisconnected: "+name.toString());
            if (mLocalJoystickListener != null){
                mLocalJoystickListener.onServiceDisconnect();
            }
        }
    };

    /**
     * Stays 0 until onServiceConnected stores the id returned by setJoystickInputListener.
     */
    private int mRemoteListenerId = 0;
    /**
     * Runs on binder threads, so each callback only copies its arguments into an event object and
     * queues it; the listener's work stays off those threads.
     */
    private IJoystickInputListener mRemoteJoystickListener = new IJoystickInputListener.Stub() {
        @Override
        public void onDeviceStateEvent(int deviceId, int deviceType, int venderId, int productId, int event) throws RemoteException {
            appendEventQueue(new TeaDeviceStateEvent(deviceId, deviceType, venderId, productId, event));
        }

        @Override
        public void onKeyEvent(int deviceId, int deviceType, int venderId, int productId, int keyCode, int action) throws RemoteException {
            appendEventQueue(new TeaKeyEvent(deviceId, deviceType, venderId, productId, keyCode, action));
        }

        @Override
        public void onKeyPressureEvent(int deviceId, int deviceType, int venderId, int productId, int keyCode, float pressure) throws RemoteException {
            appendEventQueue(new TeaKeyPressureEvent(deviceId, deviceType, venderId, productId, keyCode, pressure));
        }

        @Override
        public void onStickEvent(int deviceId, int deviceType, int venderId, int productId, int stickType, float x, float y) throws RemoteException {
            appendEventQueue(new TeaStickEvent(deviceId, deviceType, venderId, productId, stickType, x, y));
        }
    };

    private LinkedList<Object> mEventQueue = new LinkedList<Object>();
    private boolean  mRunFlag = false;
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // The flag is checked again after every wakeup, because continue jumps back here; this
            // is how stopThread ends the loop.
            while (mRunFlag) {
                Object obj;
                synchronized (mEventQueue) {
                    // wait releases the lock, so binder threads can append while the worker
                    // sleeps.
                    if (mEventQueue.isEmpty()) {
                        try {
                            mEventQueue.wait();
                        } catch (InterruptedException e) {
                        }
                        continue;
                    }
                    obj = mEventQueue.removeFirst();
                }

                // Dispatch happens after the lock is released, so a slow listener does not stop
                // binder threads from queueing. Each event subclass extends TeaEvent directly, so
                // exactly one branch matches.
                if (mLocalJoystickListener!=null && obj instanceof TeaEvent){
                    TeaEvent te = (TeaEvent) obj;
                    // A new TEAInputDevice is built for every event, so listeners should compare
                    // devices with equals, not by reference.
                    TEAInputDevice dev = new TEAInputDevice(te.deviceId, te.deviceType, te.venderId, te.productId);
                    if(obj instanceof TeaDeviceStateEvent){
                        TeaDeviceStateEvent event = (TeaDeviceStateEvent) obj;
                        mLocalJoystickListener.onDeviceStateEvent(dev, event.event);
                    }else
                    if(obj instanceof TeaKeyEvent){
                        TeaKeyEvent event = (TeaKeyEvent) obj;
                        mLocalJoystickListener.onKeyEvent(dev, event.keyCode, event.action);
                    }
                    else
                    if(obj instanceof TeaKeyPressureEvent){
                        TeaKeyPressureEvent event = (TeaKeyPressureEvent) obj;
                        mLocalJoystickListener.onKeyPressureEvent(dev, event.keyCode, event.pressure);
                    }
                    else
                    if(obj instanceof TeaStickEvent){
                        TeaStickEvent event = (TeaStickEvent) obj;
                        mLocalJoystickListener.onStickEvent(dev, event.stickType, event.x, event.y);
                    }
                }
            }
        }
    };

    public boolean connect(Context ctx, JoystickInputListener listener){
        mContext = ctx;
        mLocalJoystickListener = listener;

        startThread();

        Intent intent = new Intent("com.evvidor.teamateservice.MainService");
        intent.setPackage("com.evvidor.teamateservice");
        // Flags 0 leaves out BIND_AUTO_CREATE, so binding does not start the service, and
        // onServiceConnected follows only once the service is running. If binding fails, the
        // worker that was just started is stopped again.
        boolean ret = mContext.bindService(intent, mConnection, 0);
        android.util.Log.e(TAG, "BindRemoteService: "+ret);
        if (!ret){
            stopThread();
        }
        return ret;
    }
    public void disconnect(){
        // The worker is stopped first, so no further events reach the listener while the remote
        // side is unregistered. A failing unregister is ignored so that unbindService still runs.
        stopThread();
        try {
            // null until the service connected
            if (mRemoteService != null)
                mRemoteService.removeJoystickInputListener(mRemoteListenerId);
        } catch (RemoteException e) {
        }
        mContext.unbindService(mConnection);
    }

    /**
     * Requires onServiceConnected to have set mRemoteService.
     */
    public List<TEAInputDevice> getDeviceList() throws RemoteException {
        List<TEAInputDevice> devices = new LinkedList<TEAInputDevice>();
        byte[] devicesData = mRemoteService.getDeviceList();
        // Each device is four big-endian ints: id, type, vendor id, product id
        ByteBuffer buf = ByteBuffer.wrap(devicesData);
        buf.order(ByteOrder.BIG_ENDIAN);
        // Reads 16 bytes per device, so a 32-byte array yields two devices; a trailing fragment
        // shorter than 16 bytes makes getInt throw BufferUnderflowException.
        while (buf.remaining()>0){
            TEAInputDevice device = new TEAInputDevice(buf.getInt(), buf.getInt(), buf.getInt(), buf.getInt());
            devices.add(device);
        }
        return devices;
    }

    public boolean setJoystickDevice(TEAInputDevice dev) throws RemoteException {
        // Sends the connector version along with the device identity, tied to this client's
        // listener id.
        return mRemoteService.setJoystickDevice(mRemoteListenerId, dev.deviceId, dev.deviceType, dev.venderId, dev.productId, Constants.TEA_CONNECTOR_INTERNAL_VERSION);
    }
    public int getDeviceState(TEAInputDevice dev) throws RemoteException {
        return mRemoteService.getDeviceState(mRemoteListenerId, dev.deviceId, dev.deviceType, dev.venderId, dev.productId);
    }
    public int getCurrentMode() throws RemoteException {
        return mRemoteService.getCurrentMode(mRemoteListenerId);
    }

    public void setCursorIcon(Bitmap icon) throws RemoteException {
        // Copies the raw pixels in the bitmap's own configuration and sends no width or height;
        // for example a 32x32 ARGB_8888 bitmap gives 32*32*4 = 4096 bytes.
        int size = icon.getByteCount();
        byte[] buffer = new byte[size];
        ByteBuffer dst = ByteBuffer.wrap(buffer);
        icon.copyPixelsToBuffer(dst);
        mRemoteService.setCursorIcon(mRemoteListenerId, buffer);
    }
    public void setCursorIcon(int iconRes) throws RemoteException {
        // Uses the Context stored by connect. decodeResource returns null for a resource it cannot
        // decode, and the Bitmap overload then throws NullPointerException at getByteCount.
        Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), iconRes);
        setCursorIcon(bm);
    }

    public void enableDebugInfo(boolean enable) throws RemoteException {
        mRemoteService.enableDebugInfo(mRemoteListenerId, enable);
    }
}
