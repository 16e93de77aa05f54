/*
 * Wraps a Java thread so that a subclass puts its loop in ThreadRun and polls GetRunningFlag to
 * know when to quit. Start raises the flag and launches the thread, PostStop only lowers it, and
 * Stop lowers it and then waits for the thread to end.
 */
package com.evvidor.teamatecommon;

public abstract class TEAThread {
  private Thread   m_thread   = null;
  private Runnable m_runnable = null;

  /**
   * Volatile so that a flag cleared by another thread is seen by the loop running in ThreadRun.
   */
  private volatile boolean m_bRun    = false;

  public void Start(){
    if(m_runnable == null){
      m_runnable = new Runnable() {
      @Override
      public void run(){
          ThreadRun();
        }
      };
    }

    // a finished thread cannot be started again
    if(m_thread == null || !m_thread.isAlive()){
      m_thread = new Thread(m_runnable);
    }

    m_bRun = true;
    m_thread.start();
  }
  public void Stop(long millisecond/* 0 is forever */){
    m_bRun = false;

    if(m_thread != null){
      try{
        // A timeout of 0 makes join wait until the thread ends; an interrupt ends the wait early
        // and is ignored.
        m_thread.join(millisecond);
      }
      catch(InterruptedException e){
      }
    }
  }

  public void PostStop(){
    m_bRun = false;
  }

  public boolean GetRunningFlag(){
    return m_bRun;
  }

  public boolean IsAlive(){
    return m_thread == null ? false : m_thread.isAlive();
  }
  
  public void Sleep(long millis){
    try{
      Thread.sleep(millis);
    }
    catch(InterruptedException e){
    }
  }

  abstract public void ThreadRun();
}
