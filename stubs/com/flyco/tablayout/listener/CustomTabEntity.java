package com.flyco.tablayout.listener;

/**
 * Stand-in for FlycoTabLayout's tab entry (the library is served by no registry that this build
 * reaches): a title and the two icons for the selected and unselected state.
 */
public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
