/*
 * Names one store table after its class, CheckinSignItem; StoreManager reads that name from DUMY.
 */
package com.galvonex.checkin.data.database;

import com.dornemex.eas.eclite.commons.store.Store;

public class CheckinSignItem extends Store {

    public static final CheckinSignItem DUMY = new CheckinSignItem();
}
