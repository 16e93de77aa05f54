package com.evvidor.teamateservice.aidl;

import com.evvidor.teamateservice.aidl.IJoystickInputListener;

interface IService {
    int setJoystickInputListener(IJoystickInputListener listener);
    boolean setJoystickDevice(int listenerId, int deviceId, int deviceType, int venderId, int productId, int connectorVersionNum);
    void setCursorIcon(int listenerId, in byte[] icon);
    void removeJoystickInputListener(int listenerId);
    int getDeviceState(int listenerId, int deviceId, int deviceType, int venderId, int productId);
    byte[] getDeviceList();
    int getCurrentMode(int listenerId);
    void enableDebugInfo(int listenerId, boolean enable);
}
