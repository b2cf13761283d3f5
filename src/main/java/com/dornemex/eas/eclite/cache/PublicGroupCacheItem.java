/*
 * Names one store table after its class, PublicGroupCacheItem; StoreManager reads that name from
 * DUMY.
 */
package com.dornemex.eas.eclite.cache;

import com.dornemex.eas.eclite.commons.store.Store;

public class PublicGroupCacheItem extends Store {

    public static final PublicGroupCacheItem DUMY = new PublicGroupCacheItem();
}
