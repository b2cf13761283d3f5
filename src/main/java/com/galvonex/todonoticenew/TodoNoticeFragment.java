package com.galvonex.todonoticenew;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.NotifyConfig;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.util.DisplayUtil;
import com.melvenix.android.util.EventBusHelper;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.LogUtil;
import com.galvonex.common.util.CollectionUtils;
import com.galvonex.logsdk.Logger;
import com.galvonex.module.todo.R;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.todonoticenew.data.TodoNoticeItem;
import com.galvonex.todonoticenew.data.TodoNoticeList;
import com.galvonex.todonoticenew.data.TodoNoticeTagNetManager;
import com.galvonex.todonoticenew.wrapper.TodoNoticeWrapper;
import com.galvonex.todonoticenew.wrapper.TodoTitleEvent;
import com.galvonex.todonoticenew.item.TodoButtonClickListener;
import com.galvonex.todonoticenew.item.TodoNoticeAdapter;
import com.galvonex.todonoticenew.item.TodoNoticeItemFooter;
import com.galvonex.todonoticenew.model.ResultCallback;
import com.galvonex.todonoticenew.model.TodoNoticeManager;
import com.galvonex.todonoticenew.request.TodoNoticeListRequest;
import com.galvonex.todonoticenew.request.TodoNoticeOneKeyDealRequest;
import com.galvonex.todonoticenew.search.TodoSearchActivity;
import com.galvonex.utils.pullfresh.PtrV9TopLoadingFrameLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class TodoNoticeFragment extends KDBaseFragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, TodoButtonClickListener {
    /**
     * Only 0, 1 and 2 have meaning in updateSearchHint and updateNoDataView; the default 0 also
     * turns on the one-key button.
     */
    private int todoType = 0;
    private String appId = "";
    /**
     * False while batch mode is on, and checkCanDoRefresh reads it, so pull-down cannot reload the
     * list while items are being checked.
     */
    private boolean refreshEnabled = true;

    private ListView mListView;
    private PtrV9TopLoadingFrameLayout ptrLayout;
    private TodoNoticeAdapter adapter;
    private TodoNoticeItemFooter footer;
    private View noDataView;
    private TextView noDataTipsView;
    private View searchHead;
    private TextView searchHintView;
    private TextView oneKeyButton;
    private TextView batchButton;
    private View searchingProgress;
    /**
     * True only for type 0 outside batch mode; showOneKeyButton checks it, and at view creation it
     * decides whether the touch listener is installed at all.
     */
    private boolean oneKeyEnabled;
    /**
     * Set by updateSearchHint for types 0 and 1 only, so for type 2 it stays null; it is the
     * message of both the one-key and the batch-approve confirmations.
     */
    private String oneKeyTips;

    private Animation showAnimation;
    private Animation hideAnimation;
    /**
     * Set when a slide animation starts and cleared when it ends, so show or hide requests
     * arriving during the 150 ms slide are dropped instead of restarting it.
     */
    private AtomicBoolean animating = new AtomicBoolean(false);

    private View batchBottomBar;
    private TextView checkedNumView;
    private boolean batchMode;
    /**
     * Recomputed on every scroll event for type 1 from whether the list overflows the screen.
     */
    private boolean showBatch;

    /**
     * Counts finished quick-approve callbacks of the current batch, successes and failures alike;
     * it is reset to 0 once it reaches the batch size so the next batch starts from zero.
     */
    private AtomicInteger batchApprovalCount = new AtomicInteger(0);

    /**
     * Posted with a 2000 ms delay after the finger lifts, so the one-key button hides itself if
     * the user stops interacting.
     */
    private Runnable hideOneKeyRunnable = new Runnable() {
        @Override
        public void run() {
            hideOneKeyButton();
        }
    };

    /**
     * appId starts empty; a caller wanting a scoped list must call setAppId before onCreateView,
     * because the adapter receives appId there.
     */
    public static TodoNoticeFragment newInstance(int todoType) {
        TodoNoticeFragment fragment = new TodoNoticeFragment();
        fragment.setTodoType(todoType);
        fragment.setAppId("");
        return fragment;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setTodoType(int todoType) {
        this.todoType = todoType;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load runs here, after onCreateView has built ptrLayout and footer, so the null
        // guard in loadTodoList passes; (true, true) clears the adapter and shows the searching
        // spinner.
        loadTodoList(true, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.todo_fag_notice, container, false);
        initSearchHead(rootView);
        bindNoDataView(rootView);

        // Must be set before initTouchListener runs below, since that method skips installing the
        // swipe listener when this is false.
        oneKeyEnabled = todoType == 0;
        oneKeyButton = (TextView) rootView.findViewById(R.id.todonotice_onekey);
        batchButton = (TextView) rootView.findViewById(R.id.todonotice_batch);
        searchingProgress = rootView.findViewById(R.id.searching_progress);
        oneKeyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConfirmDialog(oneKeyTips, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        oneKeyDeal();
                    }
                });
            }
        });
        batchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBatchMode(true);
                hideOneKeyButton();
                EventBusHelper.post(new TodoTitleEvent(true));
            }
        });
        mListView = (ListView) rootView.findViewById(R.id.listView);
        footer = new TodoNoticeItemFooter(getActivity());
        adapter = new TodoNoticeAdapter(getActivity(), appId, todoType);
        adapter.setButtonClickListener(this);
        // The footer is added before setAdapter; it counts as a footer row in the paging check of
        // the scroll listener.
        mListView.addFooterView(footer.getView());
        mListView.setAdapter(adapter);

        ptrLayout = (PtrV9TopLoadingFrameLayout) rootView.findViewById(R.id.ptr_layout);
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull-down reloads the first page without the searching spinner.
                loadTodoList(true, false);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // While batch mode is on this returns false, so the pull gesture never starts.
                if (refreshEnabled) {
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
                }
                return false;
            }
        });

        initScrollListener();
        initTouchListener();

        mListView.setOnItemClickListener(this);
        updateSearchHint();
        initBatchBar(rootView);
        return rootView;
    }

    private void bindNoDataView(View rootView) {
        noDataView = rootView.findViewById(R.id.common_nodata_view);
        noDataTipsView = (TextView) rootView.findViewById(R.id.common_nodata_view_tips);
    }

    private void initSearchHead(View rootView) {
        searchHead = rootView.findViewById(R.id.search_head);
        searchHintView = (TextView) rootView.findViewById(R.id.todo_search_hint);
        // Starts hidden; setBatchMode(false) shows it, and updateNoDataView hides it again
        // whenever the list is empty.
        searchHead.setVisibility(View.GONE);
        searchHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TodoSearchActivity.class);
                intent.putExtra("intent_key_todo_type", todoType);
                // Appending an empty string turns the CharSequence hint into a String extra.
                intent.putExtra("hintText", searchHintView.getText() + "");
                // Started through the host activity with request code 10086, so the result reaches
                // the activity's onActivityResult rather than this fragment's.
                getActivity().startActivityForResult(intent, 10086);
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });


    }

    @SuppressLint("CheckResult")
    private void oneKeyDeal() {
        // Runs on the main thread because of observeOn below; the loading dialog is dismissed
        // first, then on success with a live activity the list is cleared locally instead of being
        // reloaded from the server.
        Consumer<Response<Void>> res = new Consumer<Response<Void>>() {
            @Override
            public void accept(Response<Void> response) throws Exception {
                LoadingDialogHelper.getInstance().dismissLoading();
                if (response.isSuccess() && getActivity() != null && !getActivity().isFinishing()) {
                    oneKeyButton.setVisibility(View.GONE);
                    adapter.clearItems();
                    updateNoDataView(adapter.getCount() <= 0);
                    ((TodoNoticeActivity) mActivity).selectFirstItem();
                    TodoNoticeTagNetManager.getInstance().refreshTags();
                }

            }
        };
        LogUtil.trackEvent("event_oneKeyUnDealToDo_click");
        LoadingDialogHelper.getInstance().showLoading(mActivity, getString(R.string.todonotice_track_solving));
        NetManager.getInstance().rxRequest(new TodoNoticeOneKeyDealRequest())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res);
    }

    /**
     * Sends one quickApprove per checked item at once; each callback counts a completion and the
     * one that brings the count to the batch size ends the batch. Example with 3 checked items
     * where two succeed and one fails: the counter goes 1, 2, 3 in whatever order callbacks
     * arrive, and the third call resets it and runs onBatchApproveFinished. Only succeeded items
     * are removed from the adapter.
     */
    private void batchApprove() {
        LoadingDialogHelper.getInstance().showLoadingDialog(getActivity(), R.string.todo_notice_batch_dialog_tips2, true, false);
        // onItemClick caps the checked items at 9, and the batch button refuses an empty
        // selection, so the batch size here is between 1 and 9.
        final List<TodoNoticeItem> approvals = adapter.getCheckedItems();
        final int count = approvals.size();
        Log.w("asos", "mApprovals Size = " + count);
        for (TodoNoticeItem approval : approvals) {
            TodoNoticeManager.quickApprove(approval.appid, approval.passUrl, new ResultCallback() {
                @Override
                public void onSuccess() {
                    int approvalCount = batchApprovalCount.incrementAndGet();
                    adapter.removeApprovedItem(approval.todosourceid);
                    Log.w("asos", "onSuccess bathApprovalCount = " + approvalCount);
                    if (batchApprovalCount.get() >= count) {
                        batchApprovalCount.set(0);
                        onBatchApproveFinished();
                    }
                }

                @Override
                public void onFail(String message) {
                    int approvalCount = batchApprovalCount.incrementAndGet();
                    Log.w("asos", "onFail bathApprovalCount = " + approvalCount);
                    if (approvalCount >= count) {
                        batchApprovalCount.set(0);
                        onBatchApproveFinished();
                    }
                }
            });
        }
    }

    private void onBatchApproveFinished() {
        LoadingDialogHelper.getInstance().dismissLoading();
        setBatchMode(false);
        EventBusHelper.post(new TodoTitleEvent(false));
        adapter.notifyDataSetChanged();
        updateNoDataView(adapter.getCount() <= 0);
        Toast.makeText(getActivity(),R.string.todo_notice_batch_toast_tips3,Toast.LENGTH_SHORT).show();
    }

    private void initBatchBar(View rootView) {
        batchBottomBar = rootView.findViewById(R.id.todo_checkbox_bottom);
        checkedNumView = (TextView) rootView.findViewById(R.id.todo_checked_num_tv);
        TextView batchAgreeButton = (TextView) rootView.findViewById(R.id.bottom_tv_bath_agree);
        batchAgreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty selection gets a toast instead of the confirmation dialog.
                if (CollectionUtils.isEmpty(adapter.getCheckedItems())) {
                    Toast.makeText(mActivity, R.string.todo_notice_batch_toast_tips1, Toast.LENGTH_SHORT).show();
                } else {
                    // The confirmation reuses oneKeyTips, which for type 1 is the approval tip set
                    // in updateSearchHint.
                    showConfirmDialog(oneKeyTips, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            batchApprove();
                        }
                    });
                }
            }
        });
    }

    private void initScrollListener() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // When NotifyConfig is disabled, neither the batch button visibility nor paging is
                // handled.
                if (!NotifyConfig.isEnabled()) {
                    return;
                }
                if (todoType == 1) {
                    // The batch button shows only when the list overflows the screen. Example: 12
                    // rows with 8 visible gives true, while 5 rows all visible gives false.
                    showBatch = totalItemCount > visibleItemCount;
                    Logger.e("asos", "showBatch：" + showBatch);
                    batchButton.setVisibility(showBatch ? View.VISIBLE : View.GONE);
                }
                // Loading blocks duplicate page requests while one is in flight, and TheEnd is set
                // once the server reports no more pages.
                if (footer.getState() == TodoNoticeItemFooter.State.Loading ||
                        footer.getState() == TodoNoticeItemFooter.State.TheEnd) {
                    return;
                }
                if (!ptrLayout.isEnabled()) return;
                // Loads the next page when the last row is on screen, the list holds more than
                // header and footer rows, and at least 10 items are loaded. Example: 10 items plus
                // the footer make 11 rows, and with rows 3 to 10 visible, 3 + 8 = 11 >= 11
                // triggers the request.
                if (firstVisibleItem + visibleItemCount >= totalItemCount
                        && totalItemCount != 0
                        && totalItemCount != mListView.getHeaderViewsCount() + mListView.getFooterViewsCount()
                        && adapter.getCount() >= 10) {
                    loadTodoList(false, false);
                }
            }
        });
    }

    /**
     * Installed only when oneKeyEnabled is true at view creation, that is, only for type 0.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initTouchListener() {
        if (!oneKeyEnabled) {
            return;
        }
        mListView.setOnTouchListener(new View.OnTouchListener() {
            float startY;
            // Minus 15 dp in pixels; negative because an upward drag makes y smaller than startY.
            private final int swipeThreshold = -DisplayUtil.dip2px(MelvenixApplication.getContext(), 15.0F);
            boolean firstMove = true;

            private void handleTouch(MotionEvent event) {
                final float y = event.getY();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startY = y;
                    firstMove = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // On lift, a visible button gets its hide rescheduled 2 s ahead, and any
                    // earlier pending hide is removed so the timer restarts.
                    startY = 0;
                    firstMove = true;
                    if (oneKeyButton.getVisibility() == View.VISIBLE) {
                        mListView.removeCallbacks(hideOneKeyRunnable);
                        mListView.postDelayed(hideOneKeyRunnable, 2000);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // The first MOVE re-anchors startY to its own y, so the distance is measured
                    // from the first move. Example at a density of 1: start 500, finger at 480
                    // gives -20 < -15, which shows the button; any movement back below the anchor
                    // (> 0) hides it.
                    if (firstMove) {
                        startY = y;
                    }
                    firstMove = false;
                    if (y - startY < swipeThreshold) {
                        showOneKeyButton();
                    } else if (y - startY > 0) {
                        hideOneKeyButton();
                    }
                }

            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handleTouch(event);
                // Returns false so the ListView still handles scrolling and clicks itself.
                return false;
            }
        });
    }

    /**
     * Sets the search hint for each type and the one-key tip for types 0 and 1; any other value
     * changes nothing.
     */
    private void updateSearchHint() {
        switch (todoType) {
            case 0:
                searchHintView.setText(R.string.todo_notifications_search_hint_text);
                oneKeyTips = getString(R.string.todo_notice_onekey_tips_string_notifications);
                break;
            case 1:
                searchHintView.setText(R.string.todo_approval_search_hint_text);
                oneKeyTips = getString(R.string.todo_notice_onekey_tips_string_approval);
                break;
            case 2:
                searchHintView.setText(R.string.todo_processed_search_hint_text);
                break;

        }

    }

    //一键处理
    private void showOneKeyButton() {
        // Skips when one-key is off, the list is empty, the button is already showing, or a slide
        // is running.
        if (!oneKeyEnabled) {
            return;
        }
        if (adapter != null && adapter.getCount() <= 0) {
            return;
        }
        if (oneKeyButton.getVisibility() == View.VISIBLE) {
            return;
        }
        if (animating.get()) {
            return;
        }
        if (showAnimation == null) {
            // Slides the button from one own height below its spot up into place.
            showAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f
            );
            showAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animating.set(true);
                    oneKeyButton.setVisibility(View.VISIBLE);
                    // The button is visible but disabled during the slide, so taps are ignored
                    // until it settles.
                    oneKeyButton.setEnabled(false);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animating.set(false);
                    oneKeyButton.setEnabled(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            showAnimation.setDuration(150);
        }
        oneKeyButton.startAnimation(showAnimation);
    }

    private void hideOneKeyButton() {
        if (oneKeyButton.getVisibility() != View.VISIBLE) {
            return;
        }
        if (animating.get()) {
            return;
        }
        if (hideAnimation == null) {
            // Slides the button down by one own height, and it becomes GONE only when the slide
            // ends.
            hideAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f
            );
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animating.set(true);
                    // Kept visible during the slide so the movement can be seen.
                    oneKeyButton.setVisibility(View.VISIBLE);
                    oneKeyButton.setEnabled(false);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animating.set(false);
                    oneKeyButton.setVisibility(View.GONE);
                    oneKeyButton.setEnabled(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            hideAnimation.setDuration(150);
        }
        oneKeyButton.startAnimation(hideAnimation);
    }

    /**
     * Shows or hides the empty view; when it is shown, the search head is hidden and the tip is
     * chosen by type, while an unknown type keeps the previous tip text.
     */
    private void updateNoDataView(boolean showNoDataView) {
        noDataView.setVisibility(showNoDataView ? View.VISIBLE : View.GONE);
        if (showNoDataView) {
            searchHead.setVisibility(View.GONE);
            int tipsId = 0;
            switch (todoType) {
                case 0:
                    tipsId = R.string.todo_notice_nodata_notifications;
                    break;
                case 1:
                    tipsId = R.string.todo_notice_nodata_approval;
                    break;
                case 2:
                    tipsId = R.string.todo_notice_nodata_processed;
                    break;
            }
            if (tipsId != 0) {
                noDataTipsView.setText(tipsId);
            }
        }
    }

    @Override
    public void onRefresh() {
        loadTodoList(true, false);
    }

    /**
     * With refresh true, clears the adapter and fetches the first page; with refresh false,
     * fetches the page after the last loaded item and puts the footer into Loading. Does nothing
     * until onCreateView has created ptrLayout and footer.
     */
    private void loadTodoList(final boolean refresh, boolean showSearchingTips) {
        if (ptrLayout == null || footer == null) {
            return;
        }
        if (refresh) {
            adapter.clearItems();
            searchingProgress.setVisibility(showSearchingTips ? View.VISIBLE : View.GONE);
        } else {
            footer.setState(TodoNoticeItemFooter.State.Loading);
        }
        TodoNoticeListRequest request = new TodoNoticeListRequest(new Response.Callback<TodoNoticeList>() {

            @Override
            protected void onSuccess(TodoNoticeList data) {
                handleResult(data);
            }

            @Override
            protected void onFail(NetworkException e) {
                // A toast appears only when the failure carries a non-empty message.
                if (e != null && !TextUtils.isEmpty(e.getErrorMessage())) {
                    Toast.makeText(MelvenixApplication.getContext(), e.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
                // Restores the UI for the kind of load that failed; putting the footer back to
                // Idle lets the next scroll retry the page.
                if (refresh) {
                    searchingProgress.setVisibility(View.GONE);
                    ptrLayout.refreshComplete();
                } else {
                    footer.setState(TodoNoticeItemFooter.State.Idle);
                }
            }

            protected void handleResult(TodoNoticeList list) {
                // The response can arrive after the activity has closed, in which case it is
                // dropped.
                if (getActivity() == null || getActivity().isFinishing() || adapter == null) {
                    return;
                }
                LinkedHashMap<String, TodoNoticeItem> items = list.items;
                if (items != null && !items.isEmpty()) {
                    adapter.addItems(items);
                }

                if (refresh) {
                    searchingProgress.setVisibility(View.GONE);
                    ptrLayout.refreshComplete();
                }
                // list.more decides paging: Idle lets the next scroll load again, while TheEnd
                // stops it.
                footer.setState(list.more ? TodoNoticeItemFooter.State.Idle : TodoNoticeItemFooter.State.TheEnd);
                updateNoDataView(adapter.getCount() <= 0);
                // Each successful load posts the list summary on the event bus.
                EventBusHelper.post(new TodoNoticeWrapper(list.summary));
            }
        });
        request.appId = appId;
        request.todoType = todoType;
        if (!refresh) {
            TodoNoticeItem item = (TodoNoticeItem) adapter.getItem(adapter.getCount() - 1 - mListView.getHeaderViewsCount());
            if (item != null) {
                request.todoSourceId = item.todosourceid;
            }
            request.direction = 1;
        }
        NetManager.getInstance().sendAsyncRequest(request);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions include header rows, so they are shifted down before looking up the item.
        TodoNoticeItem item = (TodoNoticeItem) adapter.getItem(position - mListView.getHeaderViewsCount());
        if (item == null) {
            return;
        }
        // In batch mode a tap toggles the check instead of opening the item: items without a
        // passUrl cannot be checked, and checking a 10th item is refused with a toast, while
        // unchecking is always allowed.
        if (batchMode) {
            if (!item.hasPassUrl()) {
                return;
            } else if (adapter.getCheckedCount() >= 9 && !item.checked) {
                Toast.makeText(mActivity, R.string.todo_notice_batch_toast_tips2, Toast.LENGTH_SHORT).show();
                return;
            }
            //Toggle
            item.checked = !item.checked;
            adapter.notifyDataSetChanged();
            checkedNumView.setText(String.valueOf(adapter.getCheckedCount()));
            return;
        }
        item.read = 1;
        adapter.notifyDataSetChanged();
        TodoNoticeManager.markReadAndLater(item.todosourceid, item.later);
        if (!TextUtils.isEmpty(item.url)) {
            // Only items with a non-empty url are opened.
            TodoNoticeRegistry.getHelper().openItem(mActivity, item.openType, item.url, item.appid, item.content, item.title);
        }
        // The tracked label depends only on whether the type is 2.
        LogUtil.traceEvent("todo_item_open", todoType == 2 ? "已处理" : "待处理");
    }

    /**
     * Switches every piece of batch state together: pull-to-refresh, one-key, the search head, the
     * bottom bar, the adapter's check mode and the checked count. It needs the views created in
     * onCreateView.
     */
    public void setBatchMode(boolean batchMode) {
        this.batchMode = batchMode;
        refreshEnabled = !batchMode;
        oneKeyEnabled = !batchMode && todoType == 0;
        searchHead.setVisibility(batchMode ? View.GONE : View.VISIBLE);
        batchBottomBar.setVisibility(batchMode ? View.VISIBLE : View.GONE);
        adapter.setBatchMode(batchMode);
        checkedNumView.setText(String.valueOf(adapter.getCheckedCount()));
    }

    /**
     * A buttonIndex of -1 means quick approval after a confirmation; any other value indexes
     * item.btnParams.btnParamList. A btnIndex of 0 selects btnAction and btnIsDeal, and any other
     * value selects btnDoneAction and btnIsDoneDeal, falling back to the plain field when the done
     * field is empty.
     */
    @Override
    public void onTodoButtonClick(final int position, int buttonIndex, int btnIndex, final String appId) {
        if (adapter == null) {
            return;
        }

        final TodoNoticeItem item = (TodoNoticeItem) adapter.getItem(position);
        if (buttonIndex == -1) {
            showConfirmDialog(getString(R.string.todo_notice_batch_dialog_tips1), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Uses the appId passed in with the click, which shadows the field.
                    TodoNoticeManager.quickApprove(appId, item.passUrl, new ResultCallback() {
                        @Override
                        public void onSuccess() {
                            adapter.removeItem(item.todosourceid);
                            Toast.makeText(MelvenixApplication.getContext(), R.string.todo_notice_batch_toast_tips4, Toast.LENGTH_SHORT).show();
                            updateNoDataView(adapter.getCount() <= 0);
                        }

                        @Override
                        public void onFail(String message) {
                            Toast.makeText(MelvenixApplication.getContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
            return;
        } else {
            if (item.btnParams == null || item.btnParams.btnParamList == null || item.btnParams.btnParamList.size() < buttonIndex) {
                return;
            }
            int type = -1;
            String btnAction;
            // The assignment inside the condition reads btnDoneAction first. Example: with
            // btnIndex 1 and an empty btnDoneAction, btnAction is used instead.
            if (btnIndex == 0 || TextUtils.isEmpty(btnAction = item.btnParams.btnParamList.get(buttonIndex).btnDoneAction)) {
                btnAction = item.btnParams.btnParamList.get(buttonIndex).btnAction;
            }
            // Maps the action strings "1", "2" and "3" to handlers; any other string leaves type
            // at -1 and runs no action.
            switch (btnAction) {
                case "1":
                    type = 1;
                    break;
                case "2":
                    type = 2;
                    break;
                case "3":
                    type = 3;
                    break;
            }
            switch (type) {
                // 1: 延期
                case 1:
                    item.read = 1;
                    // Toggles later between 0 and 1; for example, a later of 1 becomes 0.
                    item.later = item.later == 1 ? 0 : 1;
                    TodoNoticeManager.markLaterAndRead(item.todosourceid, item.later);
                    break;
                // 2: 完成
                case 2:
                    TodoNoticeManager.finishNotice(item.todosourceid);
                    break;
                // 3: 工单，把 sourceItem 传给工单接口
                case 3:
                    // The ticket call runs only when the item has a sourceItem.
                    if (!TextUtils.isEmpty(item.sourceItem)) {
                        TodoNoticeManager.processTicketUrl(item.btnParams.btnParamList.get(buttonIndex).btnUrl, item.sourceItem, appId);
                    }
                    break;
            }
            String btnIsDoneDeal;
            if (btnIndex == 0 || TextUtils.isEmpty(btnIsDoneDeal = item.btnParams.btnParamList.get(buttonIndex).btnIsDoneDeal)) {
                btnIsDoneDeal = item.btnParams.btnParamList.get(buttonIndex).btnIsDeal;
            }
            // A deal flag of "1" removes the row at once and returns; otherwise control falls
            // through to the redraw, so read and later changes become visible.
            if ("1".equalsIgnoreCase(btnIsDoneDeal)) {
                adapter.removeItem(item.todosourceid);
                updateNoDataView(adapter.getCount() <= 0);
                return;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Cancel only dismisses the dialog, and confirm runs the given listener.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setNegativeButton(R.string.todo_common_cancel_string, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.todo_common_confirm_string, listener).show();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.d("todo", "appId = " + appId + " isVisibleToUser = " + isVisibleToUser);
        // Whenever the visibility hint changes while the adapter exists but is empty, the first
        // page is reloaded with the spinner; before onCreateView the adapter is null and this is
        // skipped.
        if (adapter != null && adapter.getCount() <= 0) {
            loadTodoList(true, true);
        }
    }
}
