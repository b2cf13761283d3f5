package com.galvonex.todonoticenew.search;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvonex.module.todo.R;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.todonoticenew.TodoNoticeRegistry;
import com.galvonex.todonoticenew.data.TodoNoticeItem;
import com.galvonex.todonoticenew.data.TodoNoticeList;
import com.galvonex.todonoticenew.model.TodoNoticeManager;
import com.galvonex.todonoticenew.request.TodoNoticeListRequest;
import com.melvenix.android.ui.SwipeBackActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the to-do items of one type (extra intent_key_todo_type) by keyword; the box shows the
 * list page's hint (extra hintText). A result opens like a row of the list.
 */
public class TodoSearchActivity extends SwipeBackActivity {
    /**
     * Parallel to the adapter: index i here is the title at row i.
     */
    private final List<TodoNoticeItem> results = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.todo_act_search);
        // Without the extra, approvals (type 1) are searched.
        final int todoType = getIntent().getIntExtra("intent_key_todo_type", 1);
        final EditText input = (EditText) findViewById(R.id.todo_search_input);
        input.setHint(getIntent().getStringExtra("hintText"));
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action starts a request; an empty box still searches, sending ""
                // as the keyword.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(todoType, input.getText().toString().trim());
                }
                // Every editor action is consumed, not just search.
                return true;
            }
        });
        ListView list = (ListView) findViewById(R.id.todo_search_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The results order matches the adapter rows, since both are filled in the same
                // loop.
                TodoNoticeItem item = results.get(position);
                // The item's own later value is passed along unchanged.
                TodoNoticeManager.markReadAndLater(item.todosourceid, item.later);
                TodoNoticeRegistry.getHelper().openItem(TodoSearchActivity.this, item.openType, item.url, item.appid, item.content, item.title);
            }
        });
    }

    private void search(int todoType, String keyword) {
        TodoNoticeListRequest request = new TodoNoticeListRequest(new Response.Callback<TodoNoticeList>() {
            @Override
            protected void onSuccess(TodoNoticeList list) {
                // Each search replaces the earlier results rather than adding to them.
                results.clear();
                results.addAll(list.items.values());
                // ArrayAdapter refreshes the list on each add by default.
                adapter.clear();
                for (TodoNoticeItem item : results) {
                    adapter.add(item.itemTitle);
                }
            }

            @Override
            protected void onFail(NetworkException e) {
                // On failure, the previous results stay on screen.
                Toast.makeText(TodoSearchActivity.this, e.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        request.todoType = todoType;
        request.keyword = keyword;
        NetManager.getInstance().sendAsyncRequest(request);
    }
}
