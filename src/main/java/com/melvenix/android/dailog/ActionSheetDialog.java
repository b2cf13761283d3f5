package com.melvenix.android.dailog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A sheet of actions at the bottom of the screen, one row per string resource; the listener
 * gets the string id of the row chosen.
 */
public class ActionSheetDialog extends Dialog {

    public interface OnItemSelectListener {
        void onItemSelected(int itemId);
    }

    private final LinearLayout list;
    private OnItemSelectListener listener;

    public ActionSheetDialog(Context context) {
        super(context);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        setContentView(list);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    public void show(List<Integer> items, OnItemSelectListener listener) {
        update(items, listener);
        show();
    }

    /** Shows other rows; a null listener keeps the one given before. */
    public void update(List<Integer> items, OnItemSelectListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
        list.removeAllViews();
        for (final Integer item : items) {
            TextView row = new TextView(getContext());
            row.setText(item);
            row.setGravity(Gravity.CENTER);
            row.setPadding(0, 32, 0, 32);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionSheetDialog.this.listener.onItemSelected(item);
                }
            });
            list.addView(row);
        }
    }
}
