// Stand-in for a list-adapter library's view holder, shrunk names as the app calls them (the
// library is not served by Maven Central): a(id, text) sets a text, ap(id) finds a view.
package com.a.a.a.a;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class b extends RecyclerView.ViewHolder {
    public b(View view) {
        super(view);
    }

    public b a(int viewId, CharSequence text) {
        ((TextView) itemView.findViewById(viewId)).setText(text);
        return this;
    }

    public View ap(int viewId) {
        return itemView.findViewById(viewId);
    }
}
