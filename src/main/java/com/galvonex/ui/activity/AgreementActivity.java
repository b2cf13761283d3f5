/*
 * Shows a user-protocol page in a web view and records whether the user accepts it. onCreate sets
 * up the web view and the two buttons, then reads a UserProtocolInfo from the intent; without one
 * the activity finishes at once. Agree sends the protocol id in a SetUserProtocolRequest behind a
 * progress dialog. Only on success is the agreement stored locally for the current user; the
 * screen closes on both success and failure. Disagree opens the home activity with an "exit" flag,
 * and the back key does nothing, so the buttons are the way out.
 */
package com.galvonex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.util.ProgressDialogManager;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.ui.utils.CurrentUserHelper;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.SimpleWebView;
import com.tellhow.yzj.R;
import com.galvonex.domain.UserProtocolInfo;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.RequestDispatcher;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.SetUserProtocolRequest;

public class AgreementActivity extends SwipeBackActivity {
    private SimpleWebView webView;
    private UserProtocolInfo userProtocolInfo;

    private void loadProtocolUrl() {
        // Read again on every call. If it is absent the screen has nothing to show and closes.
        userProtocolInfo = (UserProtocolInfo) getIntent().getSerializableExtra("userProtocolInfo");
        if (userProtocolInfo == null) {
            finish();
            return;
        }
        // webView must already be set up by initWebView, which is why onCreate calls that first.
        webView.loadUrl(userProtocolInfo.protocolUrl);
    }

    private void initWebView() {
        webView = (SimpleWebView) findViewById(R.id.wv_simple_webview);
        webView.init(this);
    }

    private void bindButtonListeners() {
        findViewById(R.id.tv_disagree).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(AgreementActivity.this, HomeMainFragmentActivity.class);
                // Only launches home with exit=true; this activity is not finished here.
                intent.putExtra("exit", true);
                startActivity(intent);
            }
        });

        findViewById(R.id.tv_agree).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shown before the request is sent. Each callback below dismisses it first.
                ProgressDialogManager.getInstance().show(AgreementActivity.this, "");
                SetUserProtocolRequest request = new SetUserProtocolRequest(new Response.Listener<Void>() {
                    @Override
                    protected void onFail(NetworkException error) {
                        ProgressDialogManager.getInstance().dismiss();
                        // The screen closes even on failure, and the server's error message is
                        // then shown as a toast.
                        finish();
                        ToastUtils.show(AgreementActivity.this, error.getErrorMessage());
                    }

                    protected void onSuccess(Void result) {
                        ProgressDialogManager.getInstance().dismiss();
                        // The agreement is recorded locally under the current user's id only after
                        // the server has accepted it.
                        UserPrefs.markProtocolAgreed(CurrentUserHelper.getCurrentUserId());
                        finish();
                    }
                });
                // The protocol id comes from the info loaded in onCreate.
                request.setProtocolId(userProtocolInfo.protocolId);
                RequestDispatcher.getInstance().execute(request);
            }
        });
    }

    public void finish() {
        super.finish();
        // Every close, whether from a button or a callback, uses this exit animation.
        overridePendingTransition(R.anim.bottom_to_top_in, R.anim.bottom_to_top_out);
    }

    /**
     * Left empty so the back key cannot dismiss the agreement without a choice.
     */
    public void onBackPressed() {
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_agreement_detail);
        initWebView();
        bindButtonListeners();
        loadProtocolUrl();
    }
}
