/*
 * Carries a list of portals and the id of the selected one, and works out the title to show for
 * the current selection.
 */
package com.galvonex.portal.js.operation;

import android.text.TextUtils;

import com.melvenix.android.util.ResourceStrings;
import com.tencent.R;
import com.galvonex.android.service.base.IProguard;
import com.galvonex.portal.js.Portal;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class SetPortalListData implements IProguard {
    private List<Portal> items;
    private String selected;

    public SetPortalListData() {
    }

    public List<Portal> getItems() {
        // Creates the list lazily so callers can add to it without a null check. getSelectedTitle
        // reads the field directly and copes with null through CollectionUtils.isEmpty.
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    public String getSelected() {
        return selected;
    }

    /**
     * Falls back in order: the app name when there are no items, and the first item's title when
     * nothing is selected or no id matches; otherwise the matching portal's title. Example: items
     * A and B with selected equal to B's id give B's title, and an unknown id gives A's.
     */
    public String getSelectedTitle() {
        String title;
        if (CollectionUtils.isEmpty(items)) {
            title = ResourceStrings.getString(R.string.app_name);
        } else if (TextUtils.isEmpty(selected)) {
            title = items.get(0).getTitle();
        } else {
            title = items.get(0).getTitle();
            for (Portal portal : items) {
                if (TextUtils.equals(portal.getId(), selected)) {
                    title = portal.getTitle();
                    break;
                }
            }
        }
        return title;
    }

    public void setItems(List<Portal> items) {
        this.items = items;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }

}
