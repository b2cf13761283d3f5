package com.melvenix.android.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Base fragment: mActivity is the activity it is attached to.
 */
public class KDBaseFragment extends Fragment {
    protected Activity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }
}
