/*
 * Names one store table after its class, MsgCacheItem; StoreManager reads that name from DUMY.
 */
package com.dornemex.eas.eclite.cache;

import com.dornemex.eas.eclite.commons.store.Store;

public class MsgCacheItem extends Store {

    public static final MsgCacheItem DUMY = new MsgCacheItem();
}
