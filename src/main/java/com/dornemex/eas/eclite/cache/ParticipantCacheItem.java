/*
 * Names one store table after its class, ParticipantCacheItem; StoreManager reads that name from
 * DUMY.
 */
package com.dornemex.eas.eclite.cache;

import com.dornemex.eas.eclite.commons.store.Store;

public class ParticipantCacheItem extends Store {

    public static final ParticipantCacheItem DUMY = new ParticipantCacheItem();
}
