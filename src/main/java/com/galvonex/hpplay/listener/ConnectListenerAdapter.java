/*
 * Implements every OnConnectListener callback as an empty method, so a subclass can override only
 * the events it needs.
 */
package com.galvonex.hpplay.listener;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

public class ConnectListenerAdapter implements OnConnectListener {

    @Override
    public void onConnect(LelinkServiceInfo info) {

    }

    @Override
    public void onDisconnect(LelinkServiceInfo info) {

    }

    @Override
    public void onError(Error errorCode, String msg) {

    }

    @Override
    public void onCancel() {

    }

}
