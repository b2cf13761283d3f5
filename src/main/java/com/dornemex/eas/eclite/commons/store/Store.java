package com.dornemex.eas.eclite.commons.store;

/**
 * A table of the XT store; each item class keeps one instance, DUMY, to name its table.
 */
public abstract class Store {

    public String getStoreName() {
        return getClass().getSimpleName();
    }
}
