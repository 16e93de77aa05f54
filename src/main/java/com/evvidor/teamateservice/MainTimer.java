/*
 * A background thread that ticks about once a second. Each tick redraws the main overlay and, once
 * the service is authorized, runs AppMonitor once and then runs every queued command. Other
 * threads add commands through appendCommand, and the queue is drained under its own lock, so
 * commands run in order on this thread.
 */
package com.evvidor.teamateservice;

import com.evvidor.teamatecommon.TEAThread;
import com.evvidor.teamateservice.devicemanager.TMAMgr.TMAtcpManager;
import com.evvidor.teamateservice.show.MainOverlayView;

import java.util.Iterator;
import java.util.LinkedList;

public class MainTimer extends TEAThread{
	public static final int CMD_GAME_STARTED		=	1;
	public static final int CMD_GAME_STOPPED		=	2;
	public static final int CMD_CLEAR_MEMORY		=	3;

	
	public static MainTimer msInstance = null;
	
    /**
     * Sleep between ticks, in milliseconds.
     */
    private static int msRefreshInterval = 1000;
    private static final int FPS = 1;
    
    class CommandNode{
    	int		command;
    	Object	param;
		
    	CommandNode(int _cmd, Object _param){
    		command	=	_cmd;
    		param	=	_param;
    	}
    }
    
    private LinkedList<CommandNode>		mCmdQueue	=	new LinkedList<CommandNode>();
	
    public MainTimer(){
    	msInstance	=	this;
    }
    
    /**
     * Commands offered before SERVICE_AUTHORIZED is true are dropped, not kept for later.
     */
    public void appendCommand(int cmd, Object param){
    	if ( Global.SERVICE_AUTHORIZED ){
	    	synchronized(mCmdQueue){
	    		mCmdQueue.addLast(new CommandNode(cmd, param));
	    	}
    	}
    }
    
    public void ThreadRun(){
    	while ( GetRunningFlag() ){
    		MainOverlayView.msInstance.postInvalidate();
    		
    		if ( Global.SERVICE_AUTHORIZED ){
				AppMonitor.msInstance.runOnce();
				
				// Commands run while the queue lock is held, so appendCommand on other threads
				// waits until the batch is done; the clear afterwards removes exactly the commands
				// that just ran.
				synchronized(mCmdQueue){
					for (Iterator<CommandNode> it=mCmdQueue.iterator();it.hasNext();){
	        			CommandNode cn = it.next();
	        			onCommand(cn.command, cn.param);
	        		}
		    		mCmdQueue.clear();
				}
    		}
    		
    		Sleep(msRefreshInterval);
    	}
    }
    
    private void onCommand(int cmd, Object param){
    	switch( cmd ){
    	case CMD_GAME_STARTED:
    		TMAtcpManager.msInstance.broadcastGameStarted((String)param);
    		break;
    	case CMD_GAME_STOPPED:
    		TMAtcpManager.msInstance.broadcastGameStopped((String)param);
    		break;
    	case CMD_CLEAR_MEMORY:
    		MainService.msInstance.killBackgroundProcesses();
    		break;
    	}
    }
}
