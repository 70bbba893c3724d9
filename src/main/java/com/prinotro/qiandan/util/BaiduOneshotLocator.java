package com.prinotro.qiandan.util;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.lang.ref.WeakReference;

/**
 * SDK location helper
 * 
 * !!!You must call init() with a non null context before you use this class.
 * and call destroy() to release resource when exit.
 */
public class BaiduOneshotLocator {
  private static final String TAG = BaiduOneshotLocator.class.getSimpleName();

  private static LocationClient sLocationClient;

  private static BDLocationListener sInternalListener;

  // store activity/fragment registered BDLocationListener
  private static SparseArray<WeakReference<BDLocationListener>> sListeners;

  private static SparseBooleanArray sListenerStates;

  // cache
  private static BDLocation sLastBDLocation;
  private static long sLastUpdateMillis;

  /**
   * Synchronized, and a second call only logs. The application context is used so the client does
   * not hold an Activity.
   */
  synchronized public static void init(Context context) {

    if (context == null) {
      throw new IllegalArgumentException(TAG + " can NOT be initialized with null context.");
    }

    if (sInternalListener != null) {
      System.err.println(TAG + " already init.");
      return;
    }

    sListeners = new SparseArray<WeakReference<BDLocationListener>>();
    sListenerStates = new SparseBooleanArray();

    sLocationClient = new LocationClient(context.getApplicationContext());

    final LocationClientOption option = new LocationClientOption();
    option.setCoorType("bd09ll");
    option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
    option.setOpenGps(true);
    // Scan span 0 asks for a single fix per requestLocation instead of periodic updates.
    option.setScanSpan(0);
    option.setIsNeedAddress(true);
    option.setProdName(context.getPackageName());
    sLocationClient.setLocOption(option);

    sInternalListener = new BDLocationListener() {

      @Override
      public void onReceiveLocation(BDLocation bdLocation) {
        System.out.println(TAG + " onReceiveLocation() : " + bdLocation.getLocType() + ", " + bdLocation.getAddrStr());
        // The cache is updated before dispatch, so a listener that calls requestLocation from its
        // callback can be served this fix from the cache. A failed attempt is not cached.
        int locType = bdLocation.getLocType();
        if (locType == BDLocation.TypeGpsLocation || locType == BDLocation.TypeNetWorkLocation
            || locType == BDLocation.TypeOffLineLocation) {
          sLastBDLocation = bdLocation;
          sLastUpdateMillis = System.currentTimeMillis();
        }
        int listenerCount = sListeners.size();
        // iterate backwards so removing a collected listener keeps the remaining indices valid
        for (int i = listenerCount - 1; i >= 0; --i) {
          int key = sListeners.keyAt(i);
          WeakReference<BDLocationListener> weakListener = sListeners.get(key);
          BDLocationListener listener = weakListener.get();
          if (listener != null) {
            // Every live registered listener receives the fix, not only the one that requested it,
            // and each is marked as no longer locating.
            sListenerStates.put(key, false);
            System.out.println(TAG + " dispatch to listener : " + getObjectSimpleName(listener));
            listener.onReceiveLocation(bdLocation);
          } else {
            System.out.println(TAG + " remove null listener.");
            sListeners.remove(key);
            sListenerStates.delete(key);
          }
        }

        // Stops the client once no listeners remain.
        checkStop();
      }
    };
    sLocationClient.registerLocationListener(sInternalListener);
    System.err.println(TAG + " init().");
  }

  private static void checkInit() {
    if (sInternalListener == null) {
      throw new IllegalStateException(TAG + " must be init with context before using.");
    }
  }

  private static void checkLocationListener(BDLocationListener listener) {
    if (listener == null) {
      throw new IllegalStateException(TAG + " can NOT use null LocationListener.");
    }
  }

  /**
   * made sure that LocationClient is started when calling
   * sLocationClient.requestLocation().
   * 
   * Notice that we can call LocationClient.registerLocationListener() even
   * before sLocationClient started.
   */
  private static void checkStart() {
    if (!sLocationClient.isStarted()) {
      System.err.println(TAG + " start LocationClient implicitly.");
      sLocationClient.start();
    }
  }

  /**
   * Notice that, if the LocationClient already start, and there are no
   * registered BDLocationListener, we'd better stop the LocationClient to
   * release resources.
   */
  private static void checkStop() {
    if (sListeners.size() == 0 && sLocationClient.isStarted()) {
      System.err.println(TAG + " stop LocationClient implicitly.");
      sLocationClient.stop();
    }
  }

  /**
   * The key is the hash code, so registering the same listener twice replaces its entry.
   */
  private static int getListenerKey(BDLocationListener listener) {
    return listener.hashCode();
  }

  /**
   * Drops only the package prefix. Nested and anonymous classes keep their outer name, e.g.
   * "MainActivity$1".
   */
  private static String getObjectSimpleName(Object object) {
    Class<? extends Object> clazz = object.getClass();
    return clazz.getName().replace(clazz.getPackage().getName() + ".", "");
  }

  /**
   * !!! Only the weak reference of BDLocationListener saved, so make sure that
   * BDLocationListeners don't get recycled.
   * 
   * Remember to unregister BDLocationListeners when its owner will not use the
   * LocationClient. Otherwise we would waste resources.
   * 
   * @param listener
   */
  public static void registerLocationListener(BDLocationListener listener) {
    checkInit();
    checkLocationListener(listener);
    System.out.println(TAG + " registerLocationListener(" + getObjectSimpleName(listener) + ").");
    // Registering does not start the client; requestLocation starts it on demand.
    int key = getListenerKey(listener);
    sListeners.put(key, new WeakReference<BDLocationListener>(listener));
    sListenerStates.put(key, false);
  }

  /**
   * Request the LocationClient to locate and return location result to
   * listener.onReceiveLocation(BDLocation).
   * 
   * If there is valid cache within intervalMillis, cached BDLocation will
   * return.
   * 
   * @param listener
   * @param intervalMillis
   */
  public static void requestLocation(BDLocationListener listener, long intervalMillis) {
    checkInit();
    checkLocationListener(listener);
    System.out.println(TAG + " requestLocation(" + getObjectSimpleName(listener) + ", " + intervalMillis + ").");
    BDLocation bdLocation = null;

    // Example: last update at 100000 ms, now 145000 ms, interval 60000 gives 45000 <= 60000, so
    // the cached fix is used. Before any fix the cache is null and a real request is made.
    if (System.currentTimeMillis() - sLastUpdateMillis <= intervalMillis) {
      bdLocation = sLastBDLocation;
    }
    if (bdLocation != null) {
      System.out.println(TAG + " use cached BDLocation, onReceiveLocation() : " + bdLocation.getAddrStr());
      // Delivered synchronously on the caller's thread, and the locating state is left unchanged.
      listener.onReceiveLocation(bdLocation);
    } else {
      // 没有注册监听时不再请求定位
      if (sListeners.size() == 0) {
        System.err.println(TAG + " cancel requestLocation() because of no registered BDLocationListener.");
      } else {
        // 请求定位前就要打开LocationClient
        checkStart();
        // The requester is flagged as locating, but the fix reaches only registered listeners
        // through the internal callback, so a requester that never registered gets no callback.
        sListenerStates.put(getListenerKey(listener), true);
        // 定位请求
        int result = sLocationClient.requestLocation();
        // Result codes are only logged. Nothing is retried or reported to the listener.
        switch (result) {
        case 0:
          System.out.println(TAG + " requesting location.");
          break;
        case 1:
          System.out.println(TAG + " has not started LocationClient yet or just started.");
          break;
        case 2:
          System.out.println(TAG + " has no registered BDLocationListener.");
          break;
        case 6:
          System.out.println(TAG + " request location too fast. Interval should larger than 1000ms.");
          break;
        default:
          break;
        }
      }
    }
  }

  public static void unRegisterLocationListener(BDLocationListener listener) {
    checkInit();
    checkLocationListener(listener);
    System.out.println(TAG + " unRegisterLocationListener(" + getObjectSimpleName(listener) + ").");
    sLocationClient.unRegisterLocationListener(listener);
    int key = getListenerKey(listener);
    sListeners.remove(key);
    sListenerStates.delete(key);
    // 注销BDLocationListener之后，如果没有注册的监听器，先停止LocationClient
    checkStop();
  }

  public static boolean isLocating(BDLocationListener listener) {
    checkInit();
    checkLocationListener(listener);
    int key = getListenerKey(listener);
    // A listener with no entry reads as false.
    boolean state = sListenerStates.get(key);
    System.out.println(TAG + getObjectSimpleName(listener) + " isLocating " + state);
    return state;
  }

  public static BDLocation getLastBDLocation() {
    return sLastBDLocation;
  }

  public static long getLastUpdateMillis() {
    return sLastUpdateMillis;
  }

  /**
   * Release resources used by LocationClient. Remember to call this before exit
   * the application. Otherwise it may cause resource leak.
   */
  public static void destroy() {
    // Throws if already destroyed. Clearing the listeners first lets checkStop stop the client,
    // and nulling sInternalListener afterwards lets init run again.
    checkInit();
    System.err.println(TAG + " destroy().");
    if (sListeners.size() > 0) {
      System.err.println(TAG + " clear registered listeners.");
      sListeners.clear();
      sListenerStates.clear();
    }
    checkStop();
    sLocationClient = null;
    sInternalListener = null;
    sListeners = null;
    sListenerStates = null;
    sLastBDLocation = null;
    sLastUpdateMillis = 0;
  }

}
