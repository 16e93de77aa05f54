/*
 * Checks connector licenses over HTTP on a background thread and caches each result by device
 * type, vendor, product and version. requestCheckConnectorLicense queues a key and wakes the
 * worker; ThreadRun, running on the TEAThread thread, takes keys in FIFO order, makes sure a cache
 * entry exists, queries the license URL and marks the entry authorized if the reply starts with
 * "true". checkConnectorLicense only reads the cache, so it gives false until a reply for that key
 * has arrived. The service check in use reports authorized without a request.
 */
package com.evvidor.teamateservice;

import android.util.Log;

import com.evvidor.teamatecommon.TEAThread;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.TreeMap;

public class License extends TEAThread{
  static public License                   msInstance          = null;

  /**
   * Static, so all instances share one service result.
   */
  static private LicenseCacheValue        mCacheService       = new LicenseCacheValue();
  /**
   * Sorted by compareTo, so keys with equal fields share one entry; guarded by synchronizing on
   * the map itself.
   */
  private TreeMap<ConnectorLicenseCacheKey, LicenseCacheValue> mCacheConnectors    = new TreeMap<ConnectorLicenseCacheKey, LicenseCacheValue>();
  /**
   * Guarded by its own monitor, which also carries the wait and notify between callers and the
   * worker.
   */
  private LinkedList<ConnectorLicenseCacheKey> mCheckRequestQueue = new LinkedList<ConnectorLicenseCacheKey>();

  public License(){
    License.msInstance = this;
  }

   /**
    * Reports authorized without any network request.
    */
   static public boolean checkServiceLicense(){
     return true;
   }

  static public boolean checkServiceLicense_bak(){
    // 检查TService库
    String strUrl = String.format(Global.URL_BASE_LICENSE_SERVICE + "?sver=%d", Global.TEA_MATE_SERVICE__INTERNEL_VERSION_NUMBER);
    String result = readHttpUrl(strUrl);

    Log.e(Global.LOG_TAG, "HTTP Service: " + result);

    // A reply starting with "true" authorizes; an empty reply from a failed read gives false.
    mCacheService.refresh(result.startsWith("true"));
    return mCacheService.bAuthorized;
  }

  /**
   * Cached result; refresh overwrites it with the latest reply.
   */
  public static class LicenseCacheValue{
    boolean            bAuthorized = false;

    void refresh(boolean bAuth){
      this.bAuthorized = bAuth;
    }
  }

  // 手柄期间的授权数据
  private static class ConnectorLicenseCacheKey implements Comparable<ConnectorLicenseCacheKey>{
    int        deviceType        = 0;
    int        venderId          = 0;
    int        productId         = 0;
    int        connectorVersionNum = 0;

    ConnectorLicenseCacheKey(int devType, int vId, int pId, int versionNum){
      this.deviceType = devType;
      this.venderId = vId;
      this.productId = pId;
      this.connectorVersionNum = versionNum;
    }

    @Override
    public int compareTo(ConnectorLicenseCacheKey another){
      if(this.deviceType != another.deviceType){
        return this.deviceType - another.deviceType;
      }
      if(this.venderId != another.venderId){
        return this.venderId - another.venderId;
      }
      if(this.productId != another.productId){
        return this.productId - another.productId;
      }

      return this.connectorVersionNum - another.connectorVersionNum;
    }

    /**
     * For example type 2, vendor 100, product 200, version 3 give "2-100-200-3".
     */
    public String toString(){
      return String.format("%d-%d-%d-%d",
                           this.deviceType,
                           this.venderId,
                           this.productId,
                           this.connectorVersionNum);
    }
  }

  /**
   * Does no network work; a key never queued, or queued but not yet answered, gives false.
   */
  public boolean checkConnectorLicense(
                                       int deviceType,
                                       int venderId,
                                       int productId,
                                       int connectorVersionNum){
    ConnectorLicenseCacheKey key = new ConnectorLicenseCacheKey(deviceType,
                                                                venderId,
                                                                productId,
                                                                connectorVersionNum);
    LicenseCacheValue value = null;

    synchronized(mCacheConnectors){
      value = mCacheConnectors.get(key);
    }

    return value == null ? false : value.bAuthorized;
  }

  /**
   * Reads the whole response body 32 bytes at a time, turning each chunk into text with the
   * default charset, and returns what was read, "" if nothing was.
   */
  protected static String readHttpUrl(String strUrl){
    String ret = "";
    HttpURLConnection urlConnection = null;
    try{
      URL url = new URL(strUrl);

      urlConnection = (HttpURLConnection)url.openConnection();
      InputStream in = new BufferedInputStream(urlConnection.getInputStream());

      byte[] buffer = new byte[32];
      int readLen = 0;
      // read returns -1 at end of stream, which ends the loop.
      while((readLen = in.read(buffer, 0, buffer.length)) > 0){
        ret += new String(buffer, 0, readLen);
      }
    }
    catch(MalformedURLException e){
      e.printStackTrace();
    }
    catch(IOException e){
      e.printStackTrace();
    }
    finally{
      urlConnection.disconnect();
    }

    return ret;
  }

  public void requestCheckConnectorLicense(
                                           int deviceType,
                                           int venderId,
                                           int productId,
                                           int connectorVersionNum){
    ConnectorLicenseCacheKey key = new ConnectorLicenseCacheKey(deviceType,
                                                                venderId,
                                                                productId,
                                                                connectorVersionNum);
    synchronized(mCheckRequestQueue){
      mCheckRequestQueue.addLast(key);
      // Wakes the worker if it is waiting; each duplicate request is queued and checked on its
      // own.
      mCheckRequestQueue.notify();
    }
  }

  public void ThreadRun(){
    // Runs until Stop or PostStop clears the flag.
    while(this.GetRunningFlag()){
      ConnectorLicenseCacheKey key = null;

      synchronized(mCheckRequestQueue){
        if(mCheckRequestQueue.isEmpty()){
          try{
            // wait releases the queue lock; after waking, continue checks the running flag and the
            // queue again, which also covers wakeups with nothing queued.
            mCheckRequestQueue.wait();
          }
          catch(InterruptedException e){
          }
          continue;
        }

        // The key is taken under the lock, but the HTTP request below runs outside it, so callers
        // can queue more keys meanwhile.
        key = mCheckRequestQueue.removeFirst();
      }

      if(key != null){
        LicenseCacheValue value;

        synchronized(mCacheConnectors){
          value = mCacheConnectors.get(key);

          // The entry is created before the request, so the key is cached with false until the
          // reply sets it.
          if(value == null){
            value = new LicenseCacheValue();
            mCacheConnectors.put(key, value);
          }
        }

        // With version number 1 and key 2-100-200-3 this adds
        // "?sver=1&cver=3&t=2&vid=100&pid=200".
        String strUrl = String.format(Global.URL_BASE_LICENSE_CONNECTOR
            + "?sver=%d&cver=%d&t=%d&vid=%d&pid=%d",
                                      Global.TEA_MATE_SERVICE__INTERNEL_VERSION_NUMBER,
                                      key.connectorVersionNum,
                                      key.deviceType,
                                      key.venderId,
                                      key.productId);
        String result = readHttpUrl(strUrl);

        Log.e(Global.LOG_TAG, "HTTP Connector: " + result);

        value.refresh(result.startsWith("true"));
      }
    }
  }
}
