/*
 * Static accessors over one shared SharedPrefsHelper store, each pairing a setter and a getter on
 * a fixed key. The same store backs PropertiesUtil, so the sign-in flags and times from
 * TrajectoryProperties live here too. The network status text written by the NetUtils callback is
 * read back by getNetState.
 */
package com.galvonex.yzj_trajectory.utils;

public class TrajectoryPrefs {
    /**
     * volatile so that the double-checked lock in getInstance publishes a fully built helper to
     * other threads.
     */
    private static volatile SharedPrefsHelper mAppPrefs;
    private static final String APP_PREFS_NAME = "trajectory_tellhow";
    private static final String USERAGENT = "userAgent";
    private static final String SHOWBACKTIPS = "showbacktips";
    private static Object mLock = new Object();
    private static final String CHECKBOX = "checkbox";

    /**
     * Double-checked locking: the first check skips the lock once the helper exists, and the
     * second stops two threads that both saw null from each creating one.
     */
    public static SharedPrefsHelper getInstance() {
        if (mAppPrefs == null) {
            synchronized (mLock) {
                if (mAppPrefs == null) {
                    mAppPrefs = new SharedPrefsHelper(APP_PREFS_NAME);
                }
            }
        }
        return mAppPrefs;
    }

    public static String getUserAgent() {
        return getInstance().getStringValue(USERAGENT);
    }

    public static void setUserAgent(String userAgent) {
        getInstance().putStringValue(USERAGENT, userAgent);
    }


    private static final String ISAGREE = "isAgree";
    private static final String HASSETTING = "hasSetting";
    // 首次登录
    private static final String ISFIRSTSIGN = "isFirstSign";
    // 初次登录时间
    private static final String FIRSTSIGNINTIME = "firstSignInTime";
    private static final String ISSIGNIN = "isSignIn";
    private static final String ISSIGNOUT = "isSignOut";
    private static final String ISOPENSIGN = "isOpenSign";
    private static final String ISLOGOUT = "isLogOut";

    private static final String ISFROMAPPLICATION = "isFromApplication";


    public static void setCheckBox(boolean checked) {
        getInstance().putBooleanValue(CHECKBOX, checked);
    }

    public static boolean getCheckBox() {
        return getInstance().getBooleanValue(CHECKBOX);
    }

    public static void setStart(boolean start) {
        getInstance().putBooleanValue(ISFROMAPPLICATION, start);
    }

    public static boolean getStart() {
        return getInstance().getBooleanValue(ISFROMAPPLICATION);
    }

    public static void setAgreement(boolean isAgree) {
        getInstance().putBooleanValue(ISAGREE, isAgree);
    }

    public static boolean getAgreement() {
        return getInstance().getBooleanValue(ISAGREE);
    }

    public static void setShowBackTips(boolean shown) {
        getInstance().putBooleanValue(SHOWBACKTIPS, shown);
    }

    public static boolean getShowBackTips() {
        return getInstance().getBooleanValue(SHOWBACKTIPS);
    }

    /**
     * Removes every key in this store, including those written through PropertiesUtil such as
     * sign-in flags and times.
     */
    public static void clear() {
        getInstance().getEditor().clear().commit();
    }

    private static final String ISCALLPHONE = "isCallPhone";

    public static void setCallPhone(boolean isCallPhone) {
        getInstance().putBooleanValue(ISCALLPHONE, isCallPhone);
    }


    public static boolean getCallPhone() {
        return getInstance().getBooleanValue(ISCALLPHONE);
    }

    private static final String CHECKLOGTIME = "checkLogTime";

    /**
     * Stores the current wall-clock time in milliseconds; callers cannot pass their own value.
     */
    public static void setCheckLogTime() {
        getInstance().putLongValue(CHECKLOGTIME, System.currentTimeMillis());
    }

    public static Long getCheckLogTime() {
        return getInstance().getLongValue(CHECKLOGTIME);
    }


    /**
     * Written by the NetUtils network callback on API 24 and later.
     */
    private static final String NETSTATESTR = "netStateStr";

    public static void setNetStateStr(String netStateStr) {
        getInstance().putStringValue(NETSTATESTR, netStateStr);
    }

    /**
     * Until a callback writes a value, or after clear, the default normal-network text is
     * returned.
     */
    public static String getNetStateStr() {
        return getInstance().getStringValue(NETSTATESTR, "当前网络正常");
    }

}
