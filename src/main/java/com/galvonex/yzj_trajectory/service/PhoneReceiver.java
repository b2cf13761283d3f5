/*
 * Tracks whether the phone is in a call and saves that state in TrajectoryPrefs. The first
 * broadcast attaches a PhoneStateListener to TelephonyManager. After that, the listener sets the
 * flag true on ringing or off-hook and false on idle, and an outgoing-call broadcast sets it true
 * at once. BaseLocationService creates and registers this receiver and detaches it through
 * stopListen.
 */
package com.galvonex.yzj_trajectory.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.galvonex.yzj_trajectory.utils.LogUtils;
import com.galvonex.yzj_trajectory.utils.TrajectoryPrefs;

public class PhoneReceiver extends BroadcastReceiver {

    /**
     * Prevents the listener from being attached again on later broadcasts. It stays false if
     * TelephonyManager is null, so the next broadcast tries again.
     */
    private boolean isListen = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if(!isListen){
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if(tm != null){
                tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
                isListen = true;
            }
        }
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_NEW_OUTGOING_CALL)) {
            intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            TrajectoryPrefs.setCallPhone(true);
            LogUtils.getInstance().d("去电");
        }
    }

    /** Ends the call-state listening that onReceive started; the service calls it at destroy. */
    void stopListen(Context context) {
        ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(listener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * Only the three listed states change the stored flag.
     */
    PhoneStateListener listener=new PhoneStateListener(){

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    TrajectoryPrefs.setCallPhone(true);
                    LogUtils.getInstance().d("来去电");
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    TrajectoryPrefs.setCallPhone(false);
                    LogUtils.getInstance().d("挂断");
                    break;
            }
        }
    };

}
