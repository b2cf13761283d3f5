/*
 * Follows screen mirroring. On start it marks the cast as started and registers a
 * CastScreenReceiver. On stop or error it marks the cast as stopped, shows a disconnect toast and
 * unregisters the receiver. receiverRegistered keeps register and unregister paired across
 * repeated callbacks.
 */
package com.galvonex.cast;

import android.content.Context;
import android.content.IntentFilter;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.melvenix.android.util.ToastUtils;
import com.galvonex.cast.connected.CastScreenReceiver;
import com.galvonex.hpplay.listener.MirrorListenerAdapter;
import com.galvonex.hpplay.listener.OnMirrorListener;

public final class NormalMirrorListener extends MirrorListenerAdapter {


    private Context context;
    private CastScreenReceiver castScreenReceiver;
    private IntentFilter screenFilter;
    /**
     * Prevents registering twice, and prevents unregistering a receiver that was never registered,
     * which Android rejects with an exception.
     */
    private boolean receiverRegistered = false;

    public NormalMirrorListener(Context context) {
        this.context = context;
        castScreenReceiver = new CastScreenReceiver();
        screenFilter = CastScreenReceiver.getFilter();
    }

    @Override
    public void onMirrorStart(LelinkServiceInfo lelinkServiceInfo) {
        super.onMirrorStart(lelinkServiceInfo);
        CastStateManager.getInstance().onCastStart();
        // Repeated start callbacks notify CastStateManager every time but register the receiver
        // only once.
        if (!receiverRegistered) {
            context.registerReceiver(castScreenReceiver, screenFilter);
            receiverRegistered = true;
        }
    }

    @Override
    public void onMirrorStop(LelinkServiceInfo lelinkServiceInfo, OnMirrorListener.StopInfo stopInfo) {
        super.onMirrorStop(lelinkServiceInfo, stopInfo);
        clear();
    }

    @Override
    public void onMirrorError(OnMirrorListener.ErrorInfo errorInfo) {
        super.onMirrorError(errorInfo);
        clear();
    }

    /**
     * Shared by the stop and error callbacks. onCastStop runs every time, while the toast and
     * unregister happen only if a start registered the receiver.
     */
    private void clear() {
        CastStateManager.getInstance().onCastStop();
        if (receiverRegistered) {
            ToastUtils.show(context, R.string.cast_disconnect_resume_notify);
            context.unregisterReceiver(castScreenReceiver);
            receiverRegistered = false;
        }
    }
}
