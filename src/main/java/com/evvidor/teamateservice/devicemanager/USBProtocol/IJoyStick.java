/*
 * Describes a controller driver: parseSourceData decodes one raw report, and the getters expose
 * the buttons, direction pad, sticks and triggers it found. JoyStickActionGenerator calls
 * parseSourceData and then reads the getters for each report.
 */
package com.evvidor.teamateservice.devicemanager.USBProtocol;

import com.evvidor.teamateservice.exception.DataFormatException;

public interface IJoyStick {
	/**
	 * Direction values are bit flags: up 1, down 2, left 4, right 8. Diagonals are ORs of two
	 * flags, so getDirection should return one of these nine values.
	 */
	int DIRECTION_NONE = 0;
	int DIRECTION_UP = 1;
	int DIRECTION_DOWN = 2;
	int DIRECTION_LEFT = 4;
	int DIRECTION_UP_LEFT = DIRECTION_UP | DIRECTION_LEFT;			//5
	int DIRECTION_DOWN_LEFT = DIRECTION_DOWN | DIRECTION_LEFT;		//6 = 2 | 4
	int DIRECTION_RIGHT = 8;
	int DIRECTION_UP_RIGHT = DIRECTION_UP | DIRECTION_RIGHT;			//9 = 1 | 8
	int DIRECTION_DOWN_RIGHT = DIRECTION_DOWN | DIRECTION_RIGHT;	//10 = 2 | 8
	
	int getVenderId();
	int getProductId();
	String getName();
	
	void parseSourceData(byte[] data,int length) throws DataFormatException;
	
	boolean isPressed_Logo();
	boolean isPressed_Home();
	boolean isPressed_Start();
	boolean isPressed_Select();
	
	int getDirection();	
	
	boolean isPressed_A();
	boolean isPressed_B();
	boolean isPressed_X();
	boolean isPressed_Y();
	
	boolean isPressed_L1();
	boolean isPressed_R1();
	boolean isPressed_L2();
	boolean isPressed_R2();
	
	boolean isPressed_Stick1();
	boolean isPressed_Stick2();
	
	float getStick1_value_x();
	float getStick1_value_y();
	float getStick2_value_x();
	float getStick2_value_y();
	
	float getL2_value();
	float getR2_value();	
}
