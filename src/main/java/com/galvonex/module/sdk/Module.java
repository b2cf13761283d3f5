package com.galvonex.module.sdk;

import android.app.Application;

import com.galvonex.module.sdk.data.UserWrapper;
import com.galvonex.module.sdk.observer.UserStateObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * A module the host application starts: onCreate when the application is created, and each user
 * state change (login, logout) handed on to the observers the module added.
 */
public abstract class Module {

    private final String name;
    private final List<UserStateObserver<UserWrapper>> userStateObservers = new ArrayList<>();

    public Module(String name) {
        this.name = name;
    }

    public abstract void onCreate(Application application);

    public void onDestroy() {
    }

    public void addUserStateObserver(UserStateObserver<UserWrapper> observer) {
        userStateObservers.add(observer);
    }

    /**
     * Called by the host when the user state changes.
     */
    public void dispatchUserState(UserWrapper user) {
        for (UserStateObserver<UserWrapper> observer : userStateObservers) {
            observer.onChanged(name, user);
        }
    }
}
