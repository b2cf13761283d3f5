/*
 * Callback that receives a list of found services and a completion signal.
 */
package com.galvonex.hpplay.listener;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.List;

public interface BrowseListener {
    void onSuccess(List<LelinkServiceInfo> services);

    void onComplete();


}
