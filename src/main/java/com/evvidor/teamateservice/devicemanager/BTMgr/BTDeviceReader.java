package com.evvidor.teamateservice.devicemanager.BTMgr;

public class BTDeviceReader {

    public BTDeviceReader() {
    }

    /**
     * Called for each running reader while the manager holds the map lock.
     */
    public void switchJoystickModel(){}
}
