/*
 * Holds one portal entry with a random identity: each instance gets a fresh UUID string as its id
 * and a title made from that id. Only showHeader comes from the caller.
 */
package com.galvonex.portal.js;

import com.galvonex.android.service.base.IProguard;
import com.galvonex.request.IProguardKeeper;

import java.util.UUID;

public class Portal implements IProguard, IProguardKeeper {
    private String id;
    private String title;
    private boolean showHeader;

    public Portal(boolean showHeader) {
        id = UUID.randomUUID().toString();
        // A UUID string begins with eight hex digits before its first hyphen, so the title is
        // exactly those digits.
        title = id.substring(0, 8);
        this.showHeader = showHeader;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isShowHeader() {
        return showHeader;
    }
}
