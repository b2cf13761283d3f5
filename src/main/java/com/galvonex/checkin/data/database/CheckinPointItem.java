/*
 * Names one store table after its class, CheckinPointItem; StoreManager reads that name from DUMY.
 */
package com.galvonex.checkin.data.database;

import com.dornemex.eas.eclite.commons.store.Store;

public class CheckinPointItem extends Store {

    public static final CheckinPointItem DUMY = new CheckinPointItem();
}
