package com.galvonex.module.sdk.data;

/**
 * The user state the host hands to the modules: 136 logged in, 153 logged out.
 */
public class UserWrapper {
    private final int state;

    public UserWrapper(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
