/*
 * Dialog showing a title, a grid of action entries from a LightAppActionAdapter and a cancel
 * button that dismisses it. The adapter is created with the dialog, so setData can run before it
 * is shown, while the views are looked up only in onCreate. Item clicks are handled by whatever
 * listener the caller attaches to the grid.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.melvenix.android.dailog.KdBaseDialog;
import com.melvenix.android.ui.adapter.LightAppActionAdapter;
import com.dornemex.eas.eclite.message.openapi.operation.params.GetActionUnderTakerParams;
import com.tellhow.yzj.R;

import java.util.List;

public class LightAppActionDialog extends KdBaseDialog {

    protected TextView titleView;
    protected GridView gridView;
    protected View cancelView;

    private LightAppActionAdapter actionAdapter = new LightAppActionAdapter();

    public LightAppActionDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_light_app_action);
        titleView = findViewById(R.id.share_other_title);
        gridView = findViewById(R.id.share_other_grid);
        cancelView = findViewById(R.id.share_other_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The adapter is attached here, so data set before onCreate is displayed once the grid
        // binds.
        gridView.setAdapter(actionAdapter);
    }


    public void setData(List<GetActionUnderTakerParams.UnderTaker> actions) {
        // A null list is ignored and the previously set actions stay shown.
        if (actions != null) {
            actionAdapter.setData(actions);
            actionAdapter.notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        // gridView is assigned in onCreate, so calling this before the dialog is created throws
        // NullPointerException.
        gridView.setOnItemClickListener(onItemClickListener);
    }
}
