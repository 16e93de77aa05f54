/*
 * Runs the binder service that client apps use to register joystick input listeners, bind devices
 * to them and query the USB devices that are present. Input from the device side enters through
 * the dispatch methods. These route each event by the Global flags and the TEA_MODE bits to the
 * global menu, remote or key-mouse handler, or to registered listeners. Joystick events fall back
 * to the given JoystickHandler when no listener takes them. The listener map is shared by binder
 * calls and dispatch calls and is guarded by locking on the map itself. The private callback
 * methods expect that lock to be held already, and the public wrappers and dispatch paths take it
 * for them.
 */
package com.evvidor.teamateservice;

import android.graphics.Bitmap;
import android.os.RemoteException;

import com.evvidor.teamateservice.aidl.IJoystickInputListener;
import com.evvidor.teamateservice.aidl.IService;
import com.evvidor.teamateservice.connector.Constants;
import com.evvidor.teamateservice.connector.TEAInputDevice;
import com.evvidor.teamateservice.devicemanager.USBMgr.USBDeviceManager;
import com.evvidor.teamateservice.inject.handler.GlobalMenuHandler;
import com.evvidor.teamateservice.inject.handler.JoystickHandler;
import com.evvidor.teamateservice.inject.handler.MouseHandler;
import com.evvidor.teamateservice.inject.handler.RemoterHandler;
import com.evvidor.teamateservice.show.DebugInfoShow;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class MainBinder extends IService.Stub {
    /**
     * Set by the constructor, so it stays null until the first MainBinder is built, and a later
     * construction replaces it.
     */
    public static MainBinder msInstance = null;

    private GlobalMenuHandler mGlobalMenuHandler = null;
    private RemoterHandler mRemoterHandler = null;
    private MouseHandler mKeyMouseHandler = null;

    /**
     * One node per registered listener. Its devices set holds the devices bound through
     * setJoystickDevice, and connectorVersionNum holds the last version passed for any of them.
     * TreeSet compares entries with compareTo, so TEAInputDevice must be Comparable and equality
     * here follows that ordering.
     */
    class JoystickListenerNode {
        int listenerId;
        int connectorVersionNum;
        IJoystickInputListener listener;
        TreeSet<TEAInputDevice> devices = new TreeSet<>();
    }
    /**
     * Keyed by listener id. The map object doubles as the lock for every read and write of the
     * listener registry.
     */
    private TreeMap<Integer, JoystickListenerNode> m_joystickListeners = new TreeMap<>();
    /**
     * Ids are never reused after removal, because the counter only grows.
     */
    private int m_genListenerId = 0;

    public MainBinder() {
        msInstance = this;

        mGlobalMenuHandler = new GlobalMenuHandler();
        mRemoterHandler = new RemoterHandler();
        mKeyMouseHandler = new MouseHandler();
    }

    @Override
    public int setJoystickInputListener(IJoystickInputListener listener) throws RemoteException {
        synchronized (m_joystickListeners) {
            JoystickListenerNode node = new JoystickListenerNode();
            // Pre-increment makes the first id 1, the second 2, and so on.
            node.listenerId = ++m_genListenerId;
            node.listener = listener;
            m_joystickListeners.put(node.listenerId, node);
            return node.listenerId;
        }
    }
    @Override
    public boolean setJoystickDevice(int listenerId, int deviceId, int deviceType, int venderId, int productId, int connectorVersionNum) throws RemoteException {
        // The license request is made before the lock is taken, and it happens even when
        // listenerId matches no node.
        License.msInstance.requestCheckConnectorLicense(deviceType, venderId, productId, connectorVersionNum);
        synchronized (m_joystickListeners) {
            JoystickListenerNode node = m_joystickListeners.get(listenerId);
            // An unknown listenerId is ignored silently, and the call still returns true.
            if (node != null) {
                // Overwritten on every call, so the latest version applies to all of this node's
                // devices in later license checks.
                node.connectorVersionNum = connectorVersionNum;
                TEAInputDevice dev = new TEAInputDevice(deviceId, deviceType, venderId, productId);
                // Uses compareTo equality, so binding the same device twice leaves a single entry.
                if (!node.devices.contains(dev)) {
                    node.devices.add(dev);
                }
            }
            return true;
        }
    }
    @Override
    public void setCursorIcon(int listenerId, byte[] icon) throws RemoteException {
        // Raw ARGB_8888 pixels of a square icon, as the connector sends them.
        int side = (int)Math.sqrt(icon.length / 4);
        // The side is truncated, so side*side*4 never exceeds icon.length and the copy has enough
        // bytes. For example, 16384 bytes gives 4096 pixels and a side of 64. An empty icon gives
        // side 0, and createBitmap rejects a zero size.
        Bitmap bm = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        bm.copyPixelsFromBuffer(ByteBuffer.wrap(icon));
        MainService.msInstance.postCursorIcon(bm);
    }
    @Override
    public void removeJoystickInputListener(int listenerId) throws RemoteException {
        synchronized (m_joystickListeners) {
            // Removing an unknown id does nothing, and the node's device bindings are dropped with
            // it.
            m_joystickListeners.remove(listenerId);
        }
    }
    @Override
    public int getDeviceState(int listenerId, int deviceId, int deviceType, int venderId, int productId) throws RemoteException {
        // An available device reads as recognized, any other as unknown.
        return USBDeviceManager.msInstance.isDeviceAvailable(new TEAInputDevice(deviceId, deviceType, venderId, productId)) ? Constants.TEA_DEVICE_STATE_RECOGNIZED : Constants.TEA_DEVICE_STATE_UNKNOWN;
    }
    @Override
    public byte[] getDeviceList() throws RemoteException {
        Set<TEAInputDevice> devs = USBDeviceManager.msInstance.getAvailableDevices();
        // Each device takes 16 bytes: four ints in the order deviceId, deviceType, venderId,
        // productId. For example, two devices give a 32-byte array, and no devices give an empty
        // array.
        ByteBuffer buf = ByteBuffer.allocate(4*4*devs.size());
        buf.order(ByteOrder.BIG_ENDIAN);
        for (TEAInputDevice dev : devs) {
            buf.putInt(dev.deviceId);
            buf.putInt(dev.deviceType);
            buf.putInt(dev.venderId);
            buf.putInt(dev.productId);
        }
        // The record order follows the iteration order of the set returned by USBDeviceManager.
        return buf.array();
    }
    @Override
    public int getCurrentMode(int listenerId) throws RemoteException {
        // Returns the global mode bitmask shared by all clients.
        return Global.TEA_MODE;
    }
    @Override
    public void enableDebugInfo(int listenerId, boolean enable) throws RemoteException {
        // The flag lives on the shared DebugInfoShow instance, so one client's call affects what
        // every client sees.
        DebugInfoShow.msInstance.showDebug = enable;
    }

    /**
     * Takes the lock that callbackDeviceStateEvent requires and discards its delivered flag.
     */
    public void dispatchDeviceStateEvent(TEAInputDevice dev, int state) {
        synchronized (m_joystickListeners) {
            callbackDeviceStateEvent(dev, state);
        }
    }

    /**
     * Only the first matching branch runs, in this order: logo key, mouse toggle, mouse buttons,
     * forced remote mode, then the mode bits. In the last branch each bit is tested on its own, so
     * one event can reach several handlers.
     */
    public void dispatchKeyEvent(JoystickHandler joystickHandler, TEAInputDevice dev, int teaKeyCode, int teaKeyAction) {
        // key 3 is handled as the global menu key 170
        if (teaKeyCode == Constants.TEA_KEYCODE_HOME) {
            teaKeyCode = Constants.TEA_KEYCODE_LOGO;
        }
        if (teaKeyCode == Constants.TEA_KEYCODE_LOGO) {
            // A logo press while the menu is hidden saves the current mode in TEA_MODE_PREV and
            // then replaces TEA_MODE with the global-menu bit alone. The show request is posted
            // before the mode changes.
            if ((teaKeyAction == Constants.TEA_KEY_ACTION_DOWN) && !Global.GLOBAL_MENU_SHOWING) {
                Global.TEA_MODE_PREV = Global.TEA_MODE;
                MainService.msInstance.postShowGlobalMenu();
                Global.TEA_MODE = Constants.TEA_MODE_GLOBAL_MENU;
            }
            else {
                // Any other logo action, including a press while the menu is showing, reaches the
                // global menu handler with its code rewritten to 20.
                teaKeyCode = 20;
                mGlobalMenuHandler.onKeyEvent(dev, teaKeyCode, teaKeyAction);
            }
        }
        else if (teaKeyCode == Global.TEA_KEYCODE_MOUSE_DEACTIVE && teaKeyAction == Constants.TEA_KEY_ACTION_DOWN && Global.TEA_MOUSE_SUPPORTED) {
            Global.TEA_MOUSE_ACTIVED = !Global.TEA_MOUSE_ACTIVED;
            MainService.msInstance.postShowCursorView(Global.TEA_MOUSE_ACTIVED);
        }
        else if (Global.mouseEffecting() && (teaKeyCode == Global.TEA_KEYCODE_MOUSE_LEFT || teaKeyCode == Global.TEA_KEYCODE_MOUSE_RIGHT)) {
            if ((Global.TEA_MODE & Constants.TEA_MODE_KEYMOUSE) > 0) {
                mKeyMouseHandler.onKeyEvent(dev, teaKeyCode, teaKeyAction);
            }
        }
        else if (Global.FORCE_REMOER_MODE && !Global.GLOBAL_MENU_SHOWING) {
            mRemoterHandler.onKeyEvent(dev, teaKeyCode, teaKeyAction);
        }
        else {
            // For example, a mode with both the REMOTER and JOYSTICK bits set sends the key to the
            // remote handler and also to the listeners.
            if ((Global.TEA_MODE & Constants.TEA_MODE_GLOBAL_MENU) > 0) {
                mGlobalMenuHandler.onKeyEvent(dev, teaKeyCode, teaKeyAction);
            }
            if ((Global.TEA_MODE & Constants.TEA_MODE_REMOTER) > 0) {
                mRemoterHandler.onKeyEvent(dev, teaKeyCode, teaKeyAction);
            }
            if ((Global.TEA_MODE & Constants.TEA_MODE_JOYSTICK) > 0) {
                synchronized (m_joystickListeners) {
                    // The JoystickHandler runs only if no listener received the event. A listener
                    // whose call threw does not count as receiving it, and the fallback runs while
                    // the lock is still held.
                    if (!callbackKeyEvent(dev, teaKeyCode, teaKeyAction)) {
                        joystickHandler.onKeyEvent(dev, teaKeyCode, teaKeyAction);
                    }
                }
            }
        }
    }
    public void dispatchKeyPressureEvent(JoystickHandler joystickHandler, TEAInputDevice dev, int teaKeyCode, float pressValue, boolean pressValueChanged) {
        // Pressure events with an unchanged value are dropped before any routing. Key events have
        // no such filter.
        if (!pressValueChanged) {
            return;
        }
        if (Global.FORCE_REMOER_MODE && !Global.GLOBAL_MENU_SHOWING) {
            mRemoterHandler.onKeyPressureEvent(dev, teaKeyCode, pressValue);
        }
        else {
            if ((Global.TEA_MODE & Constants.TEA_MODE_GLOBAL_MENU) > 0) {
                mGlobalMenuHandler.onKeyPressureEvent(dev, teaKeyCode, pressValue);
            }
            if ((Global.TEA_MODE & Constants.TEA_MODE_REMOTER) > 0) {
                mRemoterHandler.onKeyPressureEvent(dev, teaKeyCode, pressValue);
            }
            if ((Global.TEA_MODE & Constants.TEA_MODE_JOYSTICK) > 0) {
                synchronized (m_joystickListeners) {
                    if (!callbackKeyPressureEvent(dev, teaKeyCode, pressValue)) {
                        joystickHandler.onKeyPressureEvent(dev, teaKeyCode, pressValue);
                    }
                }
            }
        }
    }
    public void dispatchStickEvent(JoystickHandler joystickHandler, TEAInputDevice dev, int teaStickType, float stickValueX, float stickValueY, boolean stickValueChanged) {
        // Mouse stick events and forced remote events pass even when stickValueChanged is false.
        // The mode-bit paths below require a change, so an unchanged stick reaches none of them.
        if (Global.mouseEffecting() && teaStickType == Global.TEA_STICK_MOUSE) {
            if ((Global.TEA_MODE & Constants.TEA_MODE_KEYMOUSE) > 0) {
                mKeyMouseHandler.onStickEvent(dev, teaStickType, stickValueX, stickValueY);
            }
        }
        else if (Global.FORCE_REMOER_MODE && !Global.GLOBAL_MENU_SHOWING) {
            mRemoterHandler.onStickEvent(dev, teaStickType, stickValueX, stickValueY);
        }
        else {
            if ((Global.TEA_MODE & Constants.TEA_MODE_GLOBAL_MENU) > 0 && stickValueChanged) {
                mGlobalMenuHandler.onStickEvent(dev, teaStickType, stickValueX, stickValueY);
            }
            if ((Global.TEA_MODE & Constants.TEA_MODE_REMOTER) > 0 && stickValueChanged) {
                mRemoterHandler.onStickEvent(dev, teaStickType, stickValueX, stickValueY);
            }
            if ((Global.TEA_MODE & Constants.TEA_MODE_JOYSTICK) > 0 && stickValueChanged) {
                synchronized (m_joystickListeners) {
                    if (!callbackStickEvent(dev, teaStickType, stickValueX, stickValueY)) {
                        joystickHandler.onStickEvent(dev, teaStickType, stickValueX, stickValueY);
                    }
                }
            }
        }
    }

    /**
     * The caller must hold the m_joystickListeners lock. Iterating with an explicit iterator lets
     * dead listeners be pruned with it.remove() in the same pass. State events go to every live
     * listener, regardless of its device bindings or license. The result is true when at least one
     * listener was called without error.
     */
    private boolean callbackDeviceStateEvent(TEAInputDevice dev, int state) {
        boolean callbacked = false;
        for (Iterator<JoystickListenerNode> it = m_joystickListeners.values().iterator(); it.hasNext();) {
            JoystickListenerNode node = it.next();
            // A listener whose process has died is removed here, so the registry cleans itself up
            // during dispatch.
            if (!node.listener.asBinder().isBinderAlive()) {
                it.remove();
                continue;
            }
            try {
                node.listener.onDeviceStateEvent(dev.deviceId, dev.deviceType, dev.venderId, dev.productId, state);
                callbacked = true;
            }
            catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return callbacked;
    }
    /**
     * Same pruning as the state callback, but an event goes only to listeners that bound this
     * device and pass the license check. The result says whether any of them got it.
     */
    private boolean callbackKeyEvent(TEAInputDevice dev, int teaKeyCode, int action) {
        boolean callbacked = false;
        for (Iterator<JoystickListenerNode> it = m_joystickListeners.values().iterator(); it.hasNext();) {
            JoystickListenerNode node = it.next();
            if (!node.listener.asBinder().isBinderAlive()) {
                it.remove();
                continue;
            }
            try {
                if (node.devices.contains(dev)) {
                    // The license is checked on every event, using the version number stored on
                    // this listener's node.
                    if (License.msInstance.checkConnectorLicense(dev.deviceType, dev.venderId, dev.productId, node.connectorVersionNum)) {
                        node.listener.onKeyEvent(dev.deviceId, dev.deviceType, dev.venderId, dev.productId, teaKeyCode, action);
                        callbacked = true;
                    }
                }
            }
            catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return callbacked;
    }
    /**
     * Same filtering and pruning as callbackKeyEvent, applied to pressure values.
     */
    private boolean callbackKeyPressureEvent(TEAInputDevice dev, int teaKeyCode, float pressValue) {
        boolean callbacked = false;
        for (Iterator<JoystickListenerNode> it = m_joystickListeners.values().iterator(); it.hasNext();) {
            JoystickListenerNode node = it.next();
            if (!node.listener.asBinder().isBinderAlive()) {
                it.remove();
                continue;
            }
            try {
                if (node.devices.contains(dev)) {
                    if (License.msInstance.checkConnectorLicense(dev.deviceType, dev.venderId, dev.productId, node.connectorVersionNum)) {
                        node.listener.onKeyPressureEvent(dev.deviceId, dev.deviceType, dev.venderId, dev.productId, teaKeyCode, pressValue);
                        callbacked = true;
                    }
                }
            }
            catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return callbacked;
    }
    /**
     * Same filtering and pruning as callbackKeyEvent, applied to stick positions.
     */
    private boolean callbackStickEvent(TEAInputDevice dev, int teaStickType, float stickValueX, float stickValueY) {
        boolean callbacked = false;
        for (Iterator<JoystickListenerNode> it = m_joystickListeners.values().iterator(); it.hasNext();) {
            JoystickListenerNode node = it.next();
            if (!node.listener.asBinder().isBinderAlive()) {
                it.remove();
                continue;
            }
            try {
                if (node.devices.contains(dev)) {
                    if (License.msInstance.checkConnectorLicense(dev.deviceType, dev.venderId, dev.productId, node.connectorVersionNum)) {
                        node.listener.onStickEvent(dev.deviceId, dev.deviceType, dev.venderId, dev.productId, teaStickType, stickValueX, stickValueY);
                        callbacked = true;
                    }
                }
            }
            catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return callbacked;
    }

    /**
     * These public wrappers take the lock and return whether any listener received the event,
     * bypassing the mode routing and handler fallback in the dispatch methods.
     */
    public boolean callbackTmaDeviceStateEvent(TEAInputDevice dev, int state) {
        synchronized (m_joystickListeners) {
            return callbackDeviceStateEvent(dev, state);
        }
    }
    public boolean callbackTmaJsKeyEvent(TEAInputDevice dev, int teaKeyCode, int action) {
        synchronized (m_joystickListeners) {
            return callbackKeyEvent(dev, teaKeyCode, action);
        }
    }
    public boolean callbackTmaJsKeyPressureEvent(TEAInputDevice dev, int teaKeyCode, float pressValue) {
        synchronized (m_joystickListeners) {
            return callbackKeyPressureEvent(dev, teaKeyCode, pressValue);
        }
    }
    public boolean callbackTmaJsStickEvent(TEAInputDevice dev, int teaStickType, float stickValueX, float stickValueY) {
        synchronized (m_joystickListeners) {
            return callbackStickEvent(dev, teaStickType, stickValueX, stickValueY);
        }
    }

    /**
     * Reopens the key-mouse handler so it can pick up the new screen size.
     */
    public void onScreenResolutionChanged() {
        mKeyMouseHandler.reOpen();
    }
}
