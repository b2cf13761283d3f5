/*
 * Names one store table after its class, TagCacheItem; StoreManager reads that name from DUMY.
 */
package com.dornemex.eas.eclite.cache;

import com.dornemex.eas.eclite.commons.store.Store;

public class TagCacheItem extends Store {

    public static final TagCacheItem DUMY = new TagCacheItem();
}
