/*
 * Names one store table after its class, CheckinSignConfigOfflineItem; StoreManager reads that
 * name from DUMY.
 */
package com.galvonex.checkin.data.database;

import com.dornemex.eas.eclite.commons.store.Store;

public class CheckinSignConfigOfflineItem extends Store {

    public static final CheckinSignConfigOfflineItem DUMY = new CheckinSignConfigOfflineItem();
}
