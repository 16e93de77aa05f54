/*
 * Keeps the previous and current decoded state of one controller, so per-button press and release
 * actions and analog-change flags can be derived. updateData copies current into last, lets the
 * IJoyStick driver parse the new report, and then refills current from the driver's getters. The
 * getters are valid only after an updateData call, and they compare the two snapshots. updateData
 * also checks trigger-plus-button combinations that toggle global modes, throttled by a timestamp
 * shared by every instance.
 */
package com.evvidor.teamateservice.devicemanager.USBProtocol;

import android.util.Log;

import com.evvidor.teamateservice.Global;
import com.evvidor.teamateservice.MainService;
import com.evvidor.teamateservice.exception.DataFormatException;
import com.evvidor.teamateservice.show.DebugInfoShow;

public class JoyStickActionGenerator {	
	public static final int ACTION_NONE = 0;
	public static final int ACTION_DOWN = 1;
	public static final int ACTION_UP = 2;

	/**
	 * Plain snapshot of every input the generator tracks; set copies field by field, so mLast and
	 * mCurrent stay separate objects.
	 */
	class States {
		public boolean isPressed_Logo;
		public boolean isPressed_Home;
		public boolean isPressed_Start;
		public boolean isPressed_Select;
		
		public boolean isPressed_Up;
		public boolean isPressed_Down;
		public boolean isPressed_Left;
		public boolean isPressed_Right;
		
		public boolean isPressed_A;
		public boolean isPressed_B;
		public boolean isPressed_X;
		public boolean isPressed_Y;

		public boolean isPressed_L1;
		public boolean isPressed_R1;		
		public boolean isPressed_L2;
		public boolean isPressed_R2;
		
		public boolean isPressed_Stick1;
		public boolean isPressed_Stick2;
		
		public float stick1_value_x;
		public float stick1_value_y;
		public float stick2_value_x;
		public float stick2_value_y;
		
		public float L2_value;
		public float R2_value;
		
		States(){
			Log.e(Global.LOG_TAG,"new states");
		}
		public void set(States another){
			isPressed_Logo = another.isPressed_Logo;
			isPressed_Home = another.isPressed_Home;
			isPressed_Start = another.isPressed_Start;
			isPressed_Select = another.isPressed_Select;
			
			isPressed_Up = another.isPressed_Up;
			isPressed_Down = another.isPressed_Down;
			isPressed_Left = another.isPressed_Left;
			isPressed_Right = another.isPressed_Right;
			
			isPressed_A = another.isPressed_A;
			isPressed_B = another.isPressed_B;
			isPressed_X = another.isPressed_X;
			isPressed_Y = another.isPressed_Y;

			isPressed_L1 = another.isPressed_L1;
			isPressed_R1 = another.isPressed_R1;
			isPressed_L2 = another.isPressed_L2;
			isPressed_R2 = another.isPressed_R2;
			
			isPressed_Stick1 = another.isPressed_Stick1;
			isPressed_Stick2 = another.isPressed_Stick2;
			
			stick1_value_x = another.stick1_value_x;
			stick1_value_y = another.stick1_value_y;
			stick2_value_x = another.stick2_value_x;
			stick2_value_y = another.stick2_value_y;
			
			L2_value= another.L2_value;
			R2_value= another.R2_value;			
		}
	}
	private States mLast;
	private States mCurrent;
	
	private IJoyStick m_js;
	JoyStickActionGenerator(IJoyStick js){
		m_js = js;
		mLast = new States();
		mCurrent = new States();
	}
	private void updateUpDownLeftRight(boolean up,boolean down,boolean left,boolean right){
		mCurrent.isPressed_Up = up;
		mCurrent.isPressed_Down = down;
		mCurrent.isPressed_Left = left;
		mCurrent.isPressed_Right = right;
	}
	public void updateData(byte[] data,int length) throws DataFormatException{
		// The copy must come before parsing; otherwise last and current would be equal and no
		// action or change would ever be reported.
		mLast.set(mCurrent);
		m_js.parseSourceData(data, length);
		
		mCurrent.isPressed_Logo = m_js.isPressed_Logo();
		mCurrent.isPressed_Home = m_js.isPressed_Home();
		mCurrent.isPressed_Start = m_js.isPressed_Start();
		mCurrent.isPressed_Select = m_js.isPressed_Select();
		
		// Splits the direction flags into four booleans. Example: DIRECTION_UP_RIGHT (9) sets up
		// and right. A value outside the nine constants leaves the previous pad booleans as they
		// were.
		switch (m_js.getDirection()) {
		case IJoyStick.DIRECTION_NONE:
			updateUpDownLeftRight(false,false,false,false);
			break;
		case IJoyStick.DIRECTION_UP:
			updateUpDownLeftRight(true,false,false,false);
			break;
		case IJoyStick.DIRECTION_DOWN:
			updateUpDownLeftRight(false,true,false,false);
			break;
		case IJoyStick.DIRECTION_LEFT:
			updateUpDownLeftRight(false,false,true,false);
			break;
		case IJoyStick.DIRECTION_UP_LEFT:
			updateUpDownLeftRight(true,false,true,false);
			break;
		case IJoyStick.DIRECTION_DOWN_LEFT:
			updateUpDownLeftRight(false,true,true,false);
			break;
		case IJoyStick.DIRECTION_RIGHT:
			updateUpDownLeftRight(false,false,false,true);
			break;
		case IJoyStick.DIRECTION_UP_RIGHT:
			updateUpDownLeftRight(true,false,false,true);
			break;
		case IJoyStick.DIRECTION_DOWN_RIGHT:
			updateUpDownLeftRight(false,true,false,true);
			break;
		default:
			//do nothing here
			break;
		}		
		mCurrent.isPressed_A = m_js.isPressed_A();
		mCurrent.isPressed_B = m_js.isPressed_B();
		mCurrent.isPressed_X = m_js.isPressed_X();
		mCurrent.isPressed_Y = m_js.isPressed_Y();
		
		mCurrent.isPressed_L1 = m_js.isPressed_L1();
		mCurrent.isPressed_R1 = m_js.isPressed_R1();
		mCurrent.isPressed_L2 = m_js.isPressed_L2();
		mCurrent.isPressed_R2 = m_js.isPressed_R2();
		
		mCurrent.isPressed_Stick1 = m_js.isPressed_Stick1();
		mCurrent.isPressed_Stick2 = m_js.isPressed_Stick2();
		
		mCurrent.stick1_value_x = m_js.getStick1_value_x();
		mCurrent.stick1_value_y = m_js.getStick1_value_y();
		mCurrent.stick2_value_x = m_js.getStick2_value_x();
		mCurrent.stick2_value_y = m_js.getStick2_value_y();
		
		mCurrent.L2_value= m_js.getL2_value();
		mCurrent.R2_value= m_js.getR2_value();			
		switchModes();
	}
	
	/**
	 * Static, so the one-second window is shared by all generators. It is updated on every call
	 * past the window, even when no combination matches. With reports every 8 ms, roughly one
	 * report in 125 is checked.
	 */
	private static long mLastSwitchTime = 0;
	private void switchModes(){
		long curTime = System.currentTimeMillis();
		if( (curTime - mLastSwitchTime) < 1000){			
			return;
		}
		mLastSwitchTime = curTime;
		// Every combination needs both triggers at exactly 1.0f plus one more button. Several can
		// fire in the same call, e.g. B and X held together.
		if(mCurrent.L2_value == 1.0f && mCurrent.R2_value == 1.0f && mCurrent.isPressed_B){
			DebugInfoShow.msInstance.switchDebugInfo();
		}
		if(mCurrent.L2_value == 1.0f && mCurrent.R2_value == 1.0f && mCurrent.isPressed_X){
			MainService.msInstance.postSwitchJoystickModel();
		}
		if(mCurrent.L2_value == 1.0f && mCurrent.R2_value == 1.0f && mCurrent.isPressed_Y){
			Global.TEA_MOUSE_SUPPORTED = !Global.TEA_MOUSE_SUPPORTED;
		}
		if(mCurrent.L2_value == 1.0f && mCurrent.R2_value == 1.0f && mCurrent.isPressed_L1 && mCurrent.isPressed_R1){
			MainService.msInstance.killBackgroundProcesses();
		}	
		if(mCurrent.L2_value == 1.0f && mCurrent.R2_value == 1.0f && mCurrent.isPressed_Up){
			// Toggles only between 12 and 6; any other mode value is left unchanged.
			if(Global.TEA_MODE == 12)
				//change to Mode_6
				Global.TEA_MODE = 6;
			else if(Global.TEA_MODE == 6)
				//change to Mode_12
				Global.TEA_MODE = 12;
		}	
	}
	/**
	 * Edge detection: false then true gives ACTION_DOWN, true then false gives ACTION_UP, and an
	 * unchanged state gives ACTION_NONE. Example: A held over two reports gives DOWN, then NONE.
	 */
	private int getAction(boolean lastPressed,boolean currPressed){
		if(lastPressed == false && currPressed == true){
			return ACTION_DOWN;
		}
		if(lastPressed == true && currPressed == false){
			return ACTION_UP;
		}		
		return ACTION_NONE;
	}
	public int getAction_Logo(){
		return getAction(mLast.isPressed_Logo, mCurrent.isPressed_Logo);
	}
	public int getAction_Home(){
		return getAction(mLast.isPressed_Home, mCurrent.isPressed_Home);
	}
	public int getAction_Start(){
		return getAction(mLast.isPressed_Start, mCurrent.isPressed_Start);
	}
	public int getAction_Select(){
		return getAction(mLast.isPressed_Select, mCurrent.isPressed_Select);
	}
	
	public int getAction_Up(){
		return getAction(mLast.isPressed_Up, mCurrent.isPressed_Up);
	}
	public int getAction_Down(){
		return getAction(mLast.isPressed_Down, mCurrent.isPressed_Down);
	}
	public int getAction_Left(){
		return getAction(mLast.isPressed_Left, mCurrent.isPressed_Left);
	}
	public int getAction_Right(){
		return getAction(mLast.isPressed_Right, mCurrent.isPressed_Right);
	}
	
	public int getAction_A(){
		return getAction(mLast.isPressed_A, mCurrent.isPressed_A);
	}
	public int getAction_B(){
		return getAction(mLast.isPressed_B, mCurrent.isPressed_B);
	}
	public int getAction_X(){
		return getAction(mLast.isPressed_X, mCurrent.isPressed_X);
	}
	public int getAction_Y(){
		return getAction(mLast.isPressed_Y, mCurrent.isPressed_Y);
	}
	
	public int getAction_L1(){
		return getAction(mLast.isPressed_L1, mCurrent.isPressed_L1);
	}
	public int getAction_R1(){
		return getAction(mLast.isPressed_R1, mCurrent.isPressed_R1);
	}
	public int getAction_L2(){
		return getAction(mLast.isPressed_L2, mCurrent.isPressed_L2);
	}
	public int getAction_R2(){
		return getAction(mLast.isPressed_R2, mCurrent.isPressed_R2);
	}
	
	public int getAction_Stick1(){
		return getAction(mLast.isPressed_Stick1, mCurrent.isPressed_Stick1);
	}
	public int getAction_Stick2(){
		return getAction(mLast.isPressed_Stick2, mCurrent.isPressed_Stick2);
	}
	
	
	/**
	 * Exact float comparison, so any change in the decoded value counts, however small.
	 */
	public boolean isValueChanged_stick1_x(){
		return mLast.stick1_value_x != mCurrent.stick1_value_x;
	}
	public boolean isValueChanged_stick1_y(){
		return mLast.stick1_value_y != mCurrent.stick1_value_y;
	}
	public boolean isValueChanged_stick2_x(){
		return mLast.stick2_value_x != mCurrent.stick2_value_x;
	}
	public boolean isValueChanged_stick2_y(){
		return mLast.stick2_value_y != mCurrent.stick2_value_y;
	}
	public float getStick1_value_x(){
		return mCurrent.stick1_value_x;
	}
	public float getStick1_value_y(){
		return mCurrent.stick1_value_y;
	}
	public float getStick2_value_x(){
		return mCurrent.stick2_value_x;
	}
	public float getStick2_value_y(){
		return mCurrent.stick2_value_y;
	}
	
	public boolean isValueChanged__L2(){
		return mLast.L2_value != mCurrent.L2_value;
	}
	public boolean isValueChanged__R2(){
		return mLast.R2_value != mCurrent.R2_value;
	}	
	
	public float getL2_value(){
		return mCurrent.L2_value;
	}
	public float getR2_value(){
		return mCurrent.R2_value;
	}
	
}
