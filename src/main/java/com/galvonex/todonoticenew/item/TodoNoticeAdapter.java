package com.galvonex.todonoticenew.item;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvonex.module.todo.R;
import com.galvonex.todonoticenew.data.TodoNoticeDataBtnParams;
import com.galvonex.todonoticenew.data.TodoNoticeItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Rows of to-do items: title (bold while unread), content, date, and the item's buttons (its
 * btnParams, plus quick approve for an approval with a passUrl). In batch mode items with a
 * passUrl show their check box.
 */
public class TodoNoticeAdapter extends BaseAdapter {
    private final Context context;
    private final String appId;
    /**
     * Compared with 1 and 2 in getView: 2 shows no buttons at all, and 1 adds quick approve for
     * items with a passUrl.
     */
    private final int type;
    private final List<TodoNoticeItem> items = new ArrayList<>();
    private TodoButtonClickListener buttonClickListener;
    private boolean batchMode;

    public TodoNoticeAdapter(Context context, String appId, int type) {
        this.context = context;
        this.appId = appId;
        this.type = type;
    }

    public void setButtonClickListener(TodoButtonClickListener listener) {
        this.buttonClickListener = listener;
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /** Appends the page, skipping items already in the list. */
    public void addItems(LinkedHashMap<String, TodoNoticeItem> page) {
        // When an id is already present the existing item is kept and the new copy is dropped, so
        // a repeated page changes nothing. Each lookup scans the list.
        for (TodoNoticeItem item : page.values()) {
            if (indexOf(item.todosourceid) < 0) {
                items.add(item);
            }
        }
        notifyDataSetChanged();
    }

    public List<TodoNoticeItem> getCheckedItems() {
        List<TodoNoticeItem> checked = new ArrayList<>();
        for (TodoNoticeItem item : items) {
            if (item.checked) {
                checked.add(item);
            }
        }
        return checked;
    }

    /**
     * Builds the whole checked list on every call.
     */
    public int getCheckedCount() {
        return getCheckedItems().size();
    }

    public void removeItem(String todosourceid) {
        removeApprovedItem(todosourceid);
        notifyDataSetChanged();
    }

    /** Removes the row without redrawing: a batch redraws once when it ends. */
    public void removeApprovedItem(String todosourceid) {
        // An id that is not in the list leaves it unchanged.
        int index = indexOf(todosourceid);
        if (index >= 0) {
            items.remove(index);
        }
    }

    /** Leaving batch mode clears the check marks. */
    public void setBatchMode(boolean batchMode) {
        this.batchMode = batchMode;
        if (!batchMode) {
            // Clears every item's flag, so entering batch mode again starts with nothing checked.
            for (TodoNoticeItem item : items) {
                item.checked = false;
            }
        }
        notifyDataSetChanged();
    }

    private int indexOf(String todosourceid) {
        for (int i = 0; i < items.size(); i++) {
            // TextUtils.equals treats two nulls as equal, so an item with a null id matches a null
            // argument.
            if (TextUtils.equals(items.get(i).todosourceid, todosourceid)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Out of range gives null instead of throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids shift whenever rows are added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every view below is set on each call, including hiding what this
        // item doesn't use.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.todo_notice_item, parent, false);
        final TodoNoticeItem item = items.get(position);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.todo_item_checkbox);
        // Only items that can be quick-approved get a check box, and only in batch mode.
        checkBox.setVisibility(batchMode && item.hasPassUrl() ? View.VISIBLE : View.GONE);
        checkBox.setChecked(item.checked);
        TextView title = (TextView) view.findViewById(R.id.todo_item_title);
        title.setText(item.itemTitle);
        // read 0 is bold; any other value is normal.
        title.setTypeface(null, item.read == 0 ? Typeface.BOLD : Typeface.NORMAL);
        ((TextView) view.findViewById(R.id.todo_item_content)).setText(item.content);
        ((TextView) view.findViewById(R.id.todo_item_date)).setText(item.formatCreateDate());

        LinearLayout buttons = (LinearLayout) view.findViewById(R.id.todo_item_buttons);
        // A recycled row still holds the previous item's buttons, so they are cleared before new
        // ones are added.
        buttons.removeAllViews();
        // Items without their own appid fall back to the adapter's appId.
        final String itemAppId = TextUtils.isEmpty(item.appid) ? appId : item.appid;
        // Processed items and batch mode show no buttons.
        if (type != 2 && !batchMode) {
            // later == 1 selects the done state, which the button text and the listener's btnIndex
            // both use.
            final int btnIndex = item.later == 1 ? 1 : 0;
            List<TodoNoticeDataBtnParams.BtnParam> params = item.btnParams == null ? null : item.btnParams.btnParamList;
            for (int i = 0; params != null && i < params.size(); i++) {
                TodoNoticeDataBtnParams.BtnParam param = params.get(i);
                // With btnIndex 1 and btnDoneText "Done", "Done" is shown; with an empty
                // btnDoneText, btnText is used.
                String text = btnIndex == 1 && !TextUtils.isEmpty(param.btnDoneText) ? param.btnDoneText : param.btnText;
                addButton(buttons, text, position, i, btnIndex, itemAppId);
            }
            if (type == 1 && item.hasPassUrl()) {
                // Quick approve uses buttonIndex -1, so the listener can tell it apart from the
                // btnParams buttons, which use 0 upward.
                addButton(buttons, context.getString(R.string.todo_notice_item_approve), position, -1, 0, itemAppId);
            }
        }
        // Rows with no buttons hide the container rather than leave an empty strip.
        buttons.setVisibility(buttons.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        return view;
    }

    /**
     * position is fixed when the row is drawn; the listener receives that value.
     */
    private void addButton(LinearLayout buttons, String text, final int position, final int buttonIndex,
                           final int btnIndex, final String itemAppId) {
        TextView button = (TextView) LayoutInflater.from(context).inflate(R.layout.todo_notice_item_button, buttons, false);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until a listener is set.
                if (buttonClickListener != null) {
                    buttonClickListener.onTodoButtonClick(position, buttonIndex, btnIndex, itemAppId);
                }
            }
        });
        buttons.addView(button);
    }
}
