/*
 * Receives connector callbacks; device, key, stick and pressure events arrive one at a time on
 * TEAmateInputService's worker thread.
 */
package com.evvidor.teamateservice.connector;

public interface JoystickInputListener {
    void onServiceConnected();
    void onServiceDisconnect();
    void onDeviceStateEvent(TEAInputDevice dev, int state);
    void onKeyEvent        (TEAInputDevice dev, int keyCode, int action);
    void onStickEvent      (TEAInputDevice dev, int stick, float x, float y);
    void onKeyPressureEvent(TEAInputDevice dev, int keyCode, float value);
}
