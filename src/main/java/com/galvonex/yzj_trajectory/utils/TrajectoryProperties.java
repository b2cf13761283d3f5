/*
 * Keeps sign-in session flags and timestamps, stored through PropertiesUtil in the TrajectoryPrefs
 * store. Each setter writes one or more keys, and each getter reads one key with a default: false
 * for flags, 0 for the first sign time and the current time for the position time. The init, open
 * and commit calls around each access do nothing, so every write is applied as it is made, one key
 * at a time.
 */
package com.galvonex.yzj_trajectory.utils;

public class TrajectoryProperties {

    private static final String ISFIRSTSIGN = "isFirstSign";
    private static final String ISSIGNIN = "isSignIn";
    private static final String ISLOGOUT = "isLogOut";
    private static final String ISSIGNOUT = "isSignOut";
    private static final String ISOPENSIGN = "isOpenSign";
    private static final String ISAGREE = "isAgree";
    private static final String USERAGENT = "userAgent";
    private static final String HASSETTING = "hasSetting";

    // 首次登录
    public static void setFirstSign(boolean isFirst) {
        PropertiesUtil propUtil = PropertiesUtil.getInstance().init();
        propUtil.writeBoolean(ISFIRSTSIGN, isFirst);
        propUtil.commit();
    }

    public static boolean getFirstSign() {
        PropertiesUtil propUtil = PropertiesUtil.getInstance().init();
        propUtil.open();
        return propUtil.readBoolean(ISFIRSTSIGN, false);
    }

    // 初次登录时间
    private static final String FIRSTSIGNINTIME = "firstSignTime";

    public static void setFirstSignTime(long firstSignTime) {
        PropertiesUtil propUtil = PropertiesUtil.getInstance().init();
        propUtil.writeLong(FIRSTSIGNINTIME, firstSignTime);
        propUtil.commit();
    }

    /**
     * Returns 0 when never set, so a zero result means no sign time was recorded.
     */
    public static Long getFirstSignTime() {
        PropertiesUtil propUtil = PropertiesUtil.getInstance().init();
        propUtil.open();
        return propUtil.readLong(FIRSTSIGNINTIME, 0);
    }

    // 是否签入
    public static void setSignIn(boolean isSignIn) {
        PropertiesUtil propUtil = PropertiesUtil.getInstance().init();
        propUtil.writeBoolean(ISSIGNIN, isSignIn);
        propUtil.commit();
    }

    public static boolean getSignIn(){
        PropertiesUtil propUtil = PropertiesUtil.getInstance().init();
        propUtil.open();
        return propUtil.readBoolean(ISSIGNIN, false);
    }

    // 签入
    public static void setDoLoginAction() {
        PropertiesUtil propUtil = PropertiesUtil.getInstance().init();
        propUtil.writeLong(FIRSTSIGNINTIME, System.currentTimeMillis());
        propUtil.writeBoolean(ISSIGNIN, true);
        propUtil.writeBoolean(ISSIGNOUT, false);
        propUtil.writeBoolean(ISLOGOUT, false);
        propUtil.commit();
    }

    /**
     * Unlike setDoLoginAction, this also sets the first-sign flag but writes no time.
     */
    public static void setDoSignInAction() {
        PropertiesUtil propUtil = PropertiesUtil.getInstance().init();
        propUtil.writeBoolean(ISFIRSTSIGN, true);
        propUtil.writeBoolean(ISSIGNIN, true);
        propUtil.writeBoolean(ISSIGNOUT, false);
        propUtil.writeBoolean(ISLOGOUT, false);
        propUtil.commit();
    }

    /**
     * Clears only signed-in and signed-out; first-sign, logout and both times keep their values.
     */
    public static void setReset() {
        PropertiesUtil propUtil = PropertiesUtil.getInstance().init();
        propUtil.writeBoolean(ISSIGNIN, false);
        propUtil.writeBoolean(ISSIGNOUT, false);
        propUtil.commit();
    }

    // 是否签退
    public static void setSignOut(boolean isSignOut) {
        PropertiesUtil propUtil = PropertiesUtil.getInstance().init();
        propUtil.writeBoolean(ISSIGNOUT, isSignOut);
        propUtil.commit();
    }

    public static boolean getSignOut(){
        PropertiesUtil propUtil = PropertiesUtil.getInstance().init();
        propUtil.open();
        return propUtil.readBoolean(ISSIGNOUT, false);
    }
    // 是否注销
    public static void setLogOut(boolean isLogOut) {
        PropertiesUtil propUtil = PropertiesUtil.getInstance().init();
        propUtil.writeBoolean(ISLOGOUT, isLogOut);
        propUtil.commit();
    }

    public static boolean getLogout(){
        PropertiesUtil propUtil = PropertiesUtil.getInstance().init();
        propUtil.open();
        return propUtil.readBoolean(ISLOGOUT, false);
    }


    private static final String POSITIONTIME = "positionTime";
    public static void setPositionTime(long positionTime) {
        PropertiesUtil propUtil = PropertiesUtil.getInstance().init();
        propUtil.writeLong(POSITIONTIME, positionTime);
        propUtil.commit();
    }

    /**
     * An unset position time reads as the moment of the call, so an elapsed time computed as now
     * minus this result comes out near 0 rather than the full epoch value.
     */
    public static Long getPositionTime() {
        PropertiesUtil propUtil = PropertiesUtil.getInstance().init();
        propUtil.open();
        return propUtil.readLong(POSITIONTIME, System.currentTimeMillis());
    }

}
