/*
 * Reads the Android event log for activity create, restart and resume entries, takes the package
 * of each activity and, when the front package changes, logs debug lines, may kill the game
 * recorded in Global and sets the input mode and menu help type. runOnce is meant to be called
 * repeatedly, and the last timestamp and last package kept between calls make sure only new
 * events, and only changes of package, lead to action. Nothing is read while virtual input is not
 * permitted or while the global menu is showing.
 */
package com.evvidor.teamateservice;

import android.content.ComponentName;
import android.util.EventLog;

import com.evvidor.teamateservice.show.DebugInfoShow;

import java.io.IOException;
import java.util.ArrayList;

public class AppMonitor{
  /**
   * Set by the constructor, so it points to the most recently built monitor.
   */
  static public AppMonitor msInstance = null;

  // 日志的标志位
  private static final int   LOG_TYPE_CREATE_ACTIVITY  = EventLog.getTagCode("am_create_activity");
  private static final int   LOG_TYPE_RESTART_ACTIVITY = EventLog.getTagCode("am_restart_activity");
  private static final int   LOG_TYPE_RESUME_ACTIVITY  = EventLog.getTagCode("am_resume_activity");
  /**
   * Passed to readEvents so the log read returns only these three event types.
   */
  private static final int[] msTagCodes                = {LOG_TYPE_CREATE_ACTIVITY,
                                                          LOG_TYPE_RESTART_ACTIVITY,
                                                          LOG_TYPE_RESUME_ACTIVITY,
  };

  /**
   * Time in nanoseconds of the newest event handled so far; older events are skipped, so
   * re-reading the whole log on each call does not replay old switches.
   */
  long               mLastTimestamp       = 0;
  String             mLastPackageName     = "";
  
  /**
   * Reused on every call and cleared before each read.
   */
  ArrayList<EventLog.Event> mLogEventOutput = new ArrayList<EventLog.Event>();

  public AppMonitor(){
    msInstance = this;
  }

  public void runOnce(){
    if(!Global.PERMISSION_VIRTUAL_INPUT){
      return;
    }

    if(Global.GLOBAL_MENU_SHOWING){
      return;
    }

    try{
      mLogEventOutput.clear();
      EventLog.readEvents(msTagCodes, mLogEventOutput);

      for(EventLog.Event logEvent : mLogEventOutput){
        long nanoTime = logEvent.getTimeNanos();

        // Events with the same timestamp pass again, but they repeat the same package, so no new
        // action follows; an event at 900 after one at 1000 is skipped.
        if(nanoTime >= mLastTimestamp){
          mLastTimestamp = nanoTime;
        }
        else{
          continue;
        }

        String sPackageName = getPackageName(logEvent);

        // An event whose component cannot be parsed gives "", which still replaces the last
        // package, so a later event from the earlier app counts as a change again.
        if(!mLastPackageName.equals(sPackageName)){
          mLastPackageName = sPackageName;

          if(mLastPackageName.length() > 0){
            // Nanoseconds become milliseconds, for example 5,000,000,000 ns gives 5000, the unit
            // compared with the current game time.
            doActivityPopupToFront(mLastPackageName, (logEvent.getTimeNanos() / (1000000L)));
          }
        }
      }
    }
    catch(IOException e){
    }
  }

  String getPackageName(EventLog.Event logEvent){
    ComponentName componentName = null;

    int tag = logEvent.getTag();
    // For all three tags the flattened component name is read from index 3 of the event data.
    Object[] data = (Object[])logEvent.getData();
    int idxOfComponentName = -1;

    if(tag == LOG_TYPE_CREATE_ACTIVITY){
      idxOfComponentName = 3;
    }
    else if(tag == LOG_TYPE_RESTART_ACTIVITY){
      idxOfComponentName = 3;
    }
    else if(tag == LOG_TYPE_RESUME_ACTIVITY){
      idxOfComponentName = 3;
    }
    if(idxOfComponentName >= 0){
      // unflattenFromString gives null for text without a '/', and then "" is returned.
      componentName = ComponentName.unflattenFromString(data[idxOfComponentName].toString());
    }
    return componentName != null ? componentName.getPackageName() : "";
  }

  private boolean isReservedRemoterApp(String packageName){
    // 检查保留的packageName
    return packageName.equals("com.tearoom.tv.launcher") || //
                   packageName.equals("com.norveren.tv.room");
  }

  private void doActivityPopupToFront(String packageName, long logTimeMillisecond){
    // The game name and time are read and cleared under the same lock that other code uses for
    // them.
    synchronized(Global.CURRENT_GAME_LOCK){
      // Events for this service's own package change nothing.
      if(!packageName.equals("com.evvidor.teamateservice")){
        DebugInfoShow.msInstance.addScrollDebugInfo3("APP:" + packageName + "(logTime="
            + logTimeMillisecond + ")");
        DebugInfoShow.msInstance.addScrollDebugInfo3("    game time: "
            + Global.CURRENT_GAME_PACKAGE_TIME);

        // The current game is killed only if another app came up, later than the game's recorded
        // time, and a game is recorded; with a game time of 1000, an event at 900 kills nothing.
        if(!packageName.equals(Global.CURRENT_GAME_PACKAGE_NAME)
            && logTimeMillisecond > Global.CURRENT_GAME_PACKAGE_TIME
            && Global.CURRENT_GAME_PACKAGE_NAME.length() > 0){
          // 清理当前的游戏包
          DebugInfoShow.msInstance.addScrollDebugInfo3("    kill: "
              + Global.CURRENT_GAME_PACKAGE_NAME);
          MainService.msInstance.killPackage(Global.CURRENT_GAME_PACKAGE_NAME);
          MainTimer.msInstance.appendCommand(MainTimer.CMD_GAME_STOPPED,
                                             Global.CURRENT_GAME_PACKAGE_NAME);
          // Cleared so that later events do not kill or report the same game again.
          Global.CURRENT_GAME_PACKAGE_NAME = "";
        }

        if(isReservedRemoterApp(packageName)){
          DebugInfoShow.msInstance.addScrollDebugInfo3("    switch to remoter mode");
          // While the menu shows, the new mode is stored in the saved previous mode instead of the
          // live one.
          if(Global.GLOBAL_MENU_SHOWING){
            Global.TEA_MODE_PREV = 6;
          }
          else{
            Global.TEA_MODE = 6;
          }
          Global.GLOBAL_MENU_HELP_TYPE = Global.GLOBAL_MENU_HELP_TYPE__RESERVED_APP;
        }
        else if(packageName.equals(Global.CURRENT_GAME_PACKAGE_NAME)){
          DebugInfoShow.msInstance.addScrollDebugInfo3("    keep mode");
          Global.GLOBAL_MENU_HELP_TYPE = Global.GLOBAL_MENU_HELP_TYPE__REPACKER_GAME;
        }
        else{
          DebugInfoShow.msInstance.addScrollDebugInfo3("    switch to joystick mode");
          if(Global.GLOBAL_MENU_SHOWING){
            Global.TEA_MODE_PREV = 12;
          }
          else{
            Global.TEA_MODE = 12;
          }
          Global.GLOBAL_MENU_HELP_TYPE = Global.GLOBAL_MENU_HELP_TYPE__OTHER_APP;
        }
      }
    }// end of (synchronized)
  }
}
