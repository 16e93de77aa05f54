package com.evvidor.teamateservice.aidl;

interface IJoystickInputListener {
    void onDeviceStateEvent(int deviceId, int deviceType, int venderId, int productId, int event);
    void onKeyEvent(int deviceId, int deviceType, int venderId, int productId, int keyCode, int action);
    void onKeyPressureEvent(int deviceId, int deviceType, int venderId, int productId, int keyCode, float pressure);
    void onStickEvent(int deviceId, int deviceType, int venderId, int productId, int stickType, float x, float y);
}
