/*
 * Supplies a title-only tab for the FlycoTabLayout tab bar; both icon getters return 0, so tabs
 * have no icon resource.
 */
package com.galvonex.todonoticenew.data;

public class TodoNoticeTab implements com.flyco.tablayout.listener.CustomTabEntity {
    public String title;

    public TodoNoticeTab(String title) {
        this.title = title;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return 0;
    }

    @Override
    public int getTabUnselectedIcon() {
        return 0;
    }
}
