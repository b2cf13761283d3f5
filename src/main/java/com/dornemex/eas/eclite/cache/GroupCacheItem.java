/*
 * Names one store table after its class, GroupCacheItem; StoreManager reads that name from DUMY.
 */
package com.dornemex.eas.eclite.cache;

import com.dornemex.eas.eclite.commons.store.Store;

public class GroupCacheItem extends Store {

    public static final GroupCacheItem DUMY = new GroupCacheItem();
}
