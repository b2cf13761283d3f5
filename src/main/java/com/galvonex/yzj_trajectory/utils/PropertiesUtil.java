/*
 * Singleton key-value facade whose reads and writes go straight to the shared TrajectoryPrefs
 * store. init returns the same instance, and open and commit do nothing, so a value reaches the
 * store as soon as a write method is called.
 */
package com.galvonex.yzj_trajectory.utils;

public class PropertiesUtil {
  private static final String TAG = "PropertiesUtil";

  private static PropertiesUtil mPropUtil;

  public static PropertiesUtil getInstance() {
    if(mPropUtil == null) {
      mPropUtil = new PropertiesUtil();
    }
    return mPropUtil;
  }

  public PropertiesUtil init() {
    return this;
  }

  public void open(){

  }

  public void commit() {

  }

  public void writeBoolean(String key, boolean value) {
    TrajectoryPrefs.getInstance().putBooleanValue(key, value);
  }

  public boolean readBoolean(String key, boolean defValue) {
    return TrajectoryPrefs.getInstance().getBooleanValue(key, defValue);
  }

  public void writeLong(String key, long value) {
    TrajectoryPrefs.getInstance().putLongValue(key, value);
  }

  public long readLong(String key, long defValue) {
    return TrajectoryPrefs.getInstance().getLongValue(key, defValue);
  }

}
