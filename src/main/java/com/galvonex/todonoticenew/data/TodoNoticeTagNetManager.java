package com.galvonex.todonoticenew.data;

import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melvenix.android.util.ClipboardUtils;
import com.galvonex.common.util.CollectionUtils;
import com.galvonex.logsdk.Logger;
import com.galvonex.module.todo.R;
import com.galvonex.networksdk.network.NetManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.todonoticenew.tag.Tag;
import com.galvonex.todonoticenew.request.TodoNoticeTagRequest;
import com.galvonex.todonoticenew.request.TodoNoticeTagResult;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TodoNoticeTagNetManager {

    /**
     * Volatile so the double-checked locking in getInstance never exposes a half-built instance.
     */
    private static volatile TodoNoticeTagNetManager instance;
    /**
     * Copy-on-write because these instances are handed out by the getters and as LiveData values,
     * and are cleared and refilled in place, never replaced.
     */
    private List<Tag> approvalTags = new CopyOnWriteArrayList<>();
    private List<Tag> notificationTags = new CopyOnWriteArrayList<>();
    private List<Tag> finishedTags = new CopyOnWriteArrayList<>();
    private MutableLiveData<List<Tag>> approvalTagsLiveData = new MutableLiveData<>();
    private MutableLiveData<List<Tag>> notificationTagsLiveData = new MutableLiveData<>();
    /**
     * Subscription of the last load; refreshTags checks it before starting another.
     */
    private Disposable disposable;

    private TodoNoticeTagNetManager() {

    }

    /**
     * Compares only ids, by position, so a renamed tag with the same id is no change. For example
     * [all, A, B] against [all, A, C] differs at index 2 and returns true; unequal sizes return
     * true at once.
     */
    private boolean isTagListChanged(List<Tag> oldTags, List<Tag> newTags) {
        if (oldTags.size() != newTags.size()) {
            return true;
        }

        for (int i = 0; i < oldTags.size(); i++) {
            Tag oldTag = oldTags.get(i);
            Tag newTag = newTags.get(i);
            if (!TextUtils.equals(oldTag.getTagId(), newTag.getTagId())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Pseudo-tag standing for the whole list: empty id, sort index 0 and preselected, so it leads
     * the list and is the default choice.
     */
    @NonNull
    public static Tag createAllTag() {
        Tag tag = new Tag();
        tag.setTagId("");
        tag.setTagName(ClipboardUtils.getString(R.string.todo_notice_tag_all));
        tag.setSortIndex(0);
        tag.setSelect(true);
        return tag;
    }

    public static TodoNoticeTagNetManager getInstance() {
        if (instance == null) {
            synchronized (TodoNoticeTagNetManager.class) {
                if (instance == null) {
                    instance = new TodoNoticeTagNetManager();
                }
            }
        }
        return instance;
    }


    /**
     * Results of the three concurrent requests arrive in completion order; they are handled on the
     * main thread because LiveData.setValue must run there.
     */
    private void loadRemoteTags() {
        // Todo types: 1 = approvals, 0 = notifications, 2 = finished
        disposable = Observable.merge(requestTags(1),
                requestTags(0),
                requestTags(2))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TodoNoticeTagResult>() {
                    @Override
                    public void accept(TodoNoticeTagResult tagResult) throws Exception {
                        handleTagResult(tagResult);
                    }

                    private void handleTagResult(TodoNoticeTagResult tagResult) {
                        Logger.w("TodoNoticeTagNetManager", "rxLoadRemoteTagData accept type= "+tagResult.getTodoType());
                        List<Tag> tagList;
                        if (!CollectionUtils.isEmpty(tagResult.getTagList())) {
                            tagList = new ArrayList<>(tagResult.getTagList());
                        } else {
                            tagList = new ArrayList<>();
                        }
                        // Every list starts with the "all" tag
                        switch (tagResult.getTodoType()) {
                            case 1:
                                tagList.add(0, createAllTag());
                                // Must be computed before clear() empties the old list. If
                                // getApprovalTags already seeded [all] and the server sends no
                                // tags, the new list is also [all] and nothing is published.
                                boolean isChanged = isTagListChanged(approvalTags, tagList);
                                approvalTags.clear();
                                approvalTags.addAll(tagList);
                                if (isChanged) {
                                    approvalTagsLiveData.setValue(approvalTags);
                                }
                                Logger.w("v10todo", "TODO_TYPE_APPROVALS changed：" + isChanged);
                                break;
                            case 0:
                                tagList.add(0, createAllTag());
                                isChanged = isTagListChanged(notificationTags, tagList);
                                notificationTags.clear();
                                notificationTags.addAll(tagList);
                                if (isChanged) {
                                    notificationTagsLiveData.setValue(notificationTags);
                                }
                                Logger.w("v10todo", "TODO_TYPE_NOTIFICATIONS changed：" + isChanged);
                                break;
                            // Finished tags are stored but never published or change-checked.
                            case 2:
                                tagList.add(0, createAllTag());
                                finishedTags.clear();
                                finishedTags.addAll(tagList);
                                break;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    // An error from any request ends the merged stream; disposing lets the next
                    // refreshTags pass its isDisposed check. Types already handled keep their new
                    // lists.
                    private void handleError(Throwable throwable) {
                        if (disposable != null) {
                            disposable.dispose();
                        }
                    }
                });
    }

    private Observable<TodoNoticeTagResult> requestTags(final int todoType) {
        TodoNoticeTagRequest request = new TodoNoticeTagRequest();
        request.setTodoType(todoType);
        return NetManager.getInstance().rxRequest(request).flatMap(new Function<Response<TodoNoticeTagResult>, ObservableSource<TodoNoticeTagResult>>() {
            @Override
            public ObservableSource<TodoNoticeTagResult> apply(Response<TodoNoticeTagResult> response) throws Exception {
                return toResult(response);
            }

            private ObservableSource<TodoNoticeTagResult> toResult(Response<TodoNoticeTagResult> response) {
                if (response != null && response.isSuccess() && response.getResult() != null) {
                    // Stamped from the captured argument because handleTagResult routes on this
                    // type.
                    response.getResult().setTodoType(todoType);
                    return Observable.just(response.getResult());
                }
                // A null, failed or result-less response emits nothing, leaving that type's stored
                // list unchanged while the other types still update.
                return Observable.empty();
            }
        });
    }


    /**
     * Starts a load only if none exists yet or the previous one is disposed.
     */
    public void refreshTags() {
        // Skip while a previous load is still running
        if (disposable != null) {
            Logger.w("TodoNoticeTagNetManager", "tagNetManager mDispose = " + disposable.isDisposed());
            if (!disposable.isDisposed()) {
                return;
            }
        }
        loadRemoteTags();
    }

    /**
     * Returns the stored list itself, not a copy, adding the all tag when empty so callers get at
     * least one entry; the two getters below do the same.
     */
    public List<Tag> getApprovalTags() {
        if (approvalTags.isEmpty()) {
            approvalTags.add(createAllTag());
        }
        return approvalTags;
    }

    public List<Tag> getNotificationTags() {
        if (notificationTags.isEmpty()) {
            notificationTags.add(createAllTag());
        }
        return notificationTags;
    }

    public List<Tag> getFinishedTags() {
        if (finishedTags.isEmpty()) {
            finishedTags.add(createAllTag());
        }
        return finishedTags;
    }
}
