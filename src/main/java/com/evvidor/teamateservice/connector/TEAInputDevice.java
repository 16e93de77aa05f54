/*
 * Identifies an input device by four ints; equality and ordering both use all four fields, so
 * devices can be matched and sorted.
 */
package com.evvidor.teamateservice.connector;

public class TEAInputDevice implements Comparable<TEAInputDevice>
{
    public int deviceId;
    public int deviceType;
    public int venderId;
    public int productId;

    public TEAInputDevice(int devId, int devType, int vId, int pId){
        deviceId = devId;
        deviceType = devType;
        venderId = vId;
        productId = pId;
    }

    /**
     * Orders by deviceId, then deviceType, venderId and productId. A difference of two unequal
     * ints is never zero, so the result is 0 exactly when equals returns true.
     */
    @Override
    public int compareTo(TEAInputDevice another)
    {
        if (deviceId != another.deviceId){
            return (deviceId-another.deviceId);
        }
        if (deviceType != another.deviceType){
            return (deviceType-another.deviceType);
        }
        if (venderId != another.venderId){
            return (venderId-another.venderId);
        }
        return (productId-another.productId);
    }

    /**
     * Compares the same four fields as compareTo; any object that is not a TEAInputDevice,
     * including null, gives false.
     */
    @Override
    public boolean equals(Object o)
    {
        if (o instanceof TEAInputDevice){
            TEAInputDevice dev = (TEAInputDevice) o;
            return (deviceId==dev.deviceId && deviceType==dev.deviceType
                    && venderId==dev.venderId && productId==dev.productId);
        }
        return false;
    }

    public String toString(){
        return String.format("TEAInputDevice{deviceId=%d,deviceType=%s,venderId=%d,productId=%d}",
                deviceId, devTypeName(deviceType), venderId, productId);
    }

    /**
     * Falls back to the decimal value for types it does not name, so TEA_DEVICE_TYPE_TMA (3) shows
     * as "3".
     */
    private String devTypeName(int val){
        String name=""+val;
        switch(val){
            case Constants.TEA_DEVICE_TYPE_USB:
                name = "USB";
                break;
            case Constants.TEA_DEVICE_TYPE_BLUETOOTH:
                name = "Bluetooth";
                break;
            default:
                break;
        }
        return name;
    }
}
