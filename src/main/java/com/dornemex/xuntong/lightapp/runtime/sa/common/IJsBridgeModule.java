package com.dornemex.xuntong.lightapp.runtime.sa.common;

import android.content.Context;

import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseJsOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseOperation;

import java.util.Map;

/** A set of light-app bridge operations: the page calls each one by the name it is registered under. */
public interface IJsBridgeModule {
    void applyOptions(Context context);

    void registerBaseOperation(Map<String, Class<? extends BaseOperation>> operations);

    void registerBaseJsOperation(Map<String, Class<? extends BaseJsOperation>> operations);
}
