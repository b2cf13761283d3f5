/*
 * Holds three fixed lookup tables of app id strings keyed by small integers, a list of listeners
 * held through weak references, and two helpers that format query strings. Both constructors fill
 * the tables through init, so every instance starts with the same entries. The context is optional
 * and can be set later through setContext. Listeners are kept once each by identity, and entries
 * whose referent has been collected are pruned whenever the list is walked.
 */
package com.melvenix.android.ui.model;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LightAppModel {

    private Context mContext;

    private Map<Integer, String> appIds = new HashMap<Integer, String>();
    private Map<Integer, String> secondAppIds = new HashMap<Integer, String>();
    private Map<Integer, String> thirdAppIds = new HashMap<Integer, String>();
    /**
     * Weak references let registered listeners be collected without a removeListener call; cleared
     * entries stay in the list until the next add or remove walk.
     */
    private ArrayList<WeakReference<LightAppListener>> listeners = new ArrayList<WeakReference<LightAppListener>>();


    public LightAppModel() {
        init();
    }

    public LightAppModel(Context context) {
        mContext = context;
        init();
    }

    /**
     * Each table gets the same four keys, 0, 1, 2 and 8, with one value per table, so get with any
     * other key yields null.
     */
    private void init() {
        appIds.put(0, "101091429");
        appIds.put(1, "101091429");
        appIds.put(2, "101091429");
        appIds.put(8, "101091429");
        secondAppIds.put(0, "101091419");
        secondAppIds.put(1, "101091419");
        secondAppIds.put(2, "101091419");
        secondAppIds.put(8, "101091419");
        thirdAppIds.put(0, "10104");
        thirdAppIds.put(1, "10104");
        thirdAppIds.put(2, "10104");
        thirdAppIds.put(8, "10104");
    }

    /**
     * 拼接按群组查询的参数，params[0] 为 groupId
     */
    public String buildGroupParams(String secret, int gCount, int gType, Object... params) {
        // Only params[0] is read, as the group id, so at least one extra argument is required or
        // an ArrayIndexOutOfBoundsException is thrown. For params {"g1"}, gType 3 and gCount 5 the
        // result is "groupId=g1&gType=3&gCount=5".
        String param = "groupId=%s&gType=%d&gCount=%d";
        return String.format(param, params[0], gType, gCount);
    }

    public void addListener(LightAppListener listener){
        // Null is ignored. The loop runs backwards so that remove(i) does not shift indices still
        // to be visited; it drops cleared references and returns early if the same instance is
        // already held.
        if (listener == null)
            return;
        //去重，没有则添加
        for (int i = listeners.size() - 1; i >= 0;  i--){
            LightAppListener temp = listeners.get(i).get();
            if (temp == null ){
                listeners.remove(i);
            }
            else if (temp == listener){
                return;
            }
        }
        listeners.add(new WeakReference<LightAppListener>(listener));
    }

    public void removeListener(LightAppListener listener){
        // Removes every entry matching by identity and, in the same pass, any whose referent was
        // collected, so a null argument removes only cleared entries.
        for (int i = listeners.size() - 1; i >= 0;  i--){
            LightAppListener temp = listeners.get(i).get();
            if (temp == null || temp == listener){
                listeners.remove(i);
            }
        }

    }

    public String buildOpenIdParams(String secret, Object... params) {
        String param = "openId=%s&gType=1";
        // The cast requires params[0] to be a String, otherwise a ClassCastException is thrown;
        // gType is fixed at 1 in this query.
        return String.format(param, (String) params[0]);
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public interface LightAppListener {

    }
}
