/*
 * Receives connect, disconnect, error and cancel events; each error comes with an Error kind and a
 * message.
 */
package com.galvonex.hpplay.listener;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

public interface OnConnectListener {
    void onConnect(LelinkServiceInfo info);

    void onDisconnect(LelinkServiceInfo info);

    void onError(Error errorCode, String msg);

    void onCancel();

    enum Error {
        PIN, CONNECT
    }

}
