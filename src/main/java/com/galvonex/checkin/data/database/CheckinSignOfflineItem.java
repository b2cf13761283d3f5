/*
 * Names one store table after its class, CheckinSignOfflineItem; StoreManager reads that name from
 * DUMY.
 */
package com.galvonex.checkin.data.database;

import com.dornemex.eas.eclite.commons.store.Store;

public class CheckinSignOfflineItem extends Store {

    public static final CheckinSignOfflineItem DUMY = new CheckinSignOfflineItem();
}
