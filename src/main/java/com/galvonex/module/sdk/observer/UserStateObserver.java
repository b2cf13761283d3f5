/*
 * Told of each user-state change that Module.dispatchUserState hands on, along with that module's
 * name.
 */
package com.galvonex.module.sdk.observer;

public interface UserStateObserver<T> {
    void onChanged(String moduleName, T user);
}
