/*
 * Registers the two JS bridge calls, wellSign.init and wellSign.read, mapping each name to its
 * handling operation class. The options hook and the plain operation hook are left empty.
 */
package com.galvonex.hq;

import android.content.Context;

import com.dornemex.xuntong.lightapp.runtime.sa.common.IJsBridgeModule;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseJsOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseOperation;

import java.util.Map;

public class HqLibJsBridgeModule implements IJsBridgeModule {
    private static final String TAG = "HqLibJsBridgeModule";

    @Override
    public void applyOptions(Context context) {

    }

    @Override
    public void registerBaseOperation(Map<String, Class<? extends BaseOperation>> operations) {

    }

    @Override
    public void registerBaseJsOperation(Map<String, Class<? extends BaseJsOperation>> operations) {
        // These strings are what a page calls, so renaming one breaks every caller of the old
        // name.
        operations.put("wellSign.init", InitOperation.class);
        operations.put("wellSign.read", ReadOperation.class);
    }
}
