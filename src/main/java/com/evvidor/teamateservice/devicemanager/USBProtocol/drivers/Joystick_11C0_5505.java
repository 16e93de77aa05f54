/*
 * Uses the same report layout as Joystick_11C0_5506, inheriting all its parsing and button mapping
 * and overriding only the product ID.
 */
package com.evvidor.teamateservice.devicemanager.USBProtocol.drivers;

/**
 * BETOP CONTROLLER
 * */
public class Joystick_11C0_5505 extends Joystick_11C0_5506 {

    public static final String NAME = "BETOP CONTROLLER";
    public static final int VENDER_ID = 4544;
    public static final int PRODUCT_ID = 21765;

    @Override
    public int getProductId() {
        return PRODUCT_ID;
    }
}
