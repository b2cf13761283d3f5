package com.galvonex.todonoticenew.model;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.text.TextUtils;

import com.melvenix.android.util.LogUtil;
import com.melvenix.android.util.ClipboardUtils;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.module.common.R;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.todonoticenew.tag.Tag;
import com.galvonex.todonoticenew.data.TodoNoticeTagNetManager;
import com.galvonex.todonoticenew.request.QuickApprovalGetRequest;
import com.galvonex.todonoticenew.request.TodoNoticeActionRequest;
import com.galvonex.todonoticenew.request.TodoNoticeCtlDealRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public final class TodoNoticeManager {
    private static List<Tag> approvalTags = new ArrayList<>();
    private static List<Tag> finishedTags = new ArrayList<>();
    private static List<Tag> notificationTags = new ArrayList<>();

    public static void processTicketUrl(String url, String mId, String appid) {
        LightAppURLReq req = new LightAppURLReq(new Response.Listener<LightAppURLReq.TicketUrlResult>() {
            @Override
            protected void onSuccess(LightAppURLReq.TicketUrlResult result) {
                handleTicket(result);
            }

            @Override
            protected void onError(NetworkException error) {

            }

            protected void handleTicket(LightAppURLReq.TicketUrlResult result) {
                // result.getUrl() can be "" or null depending on how parsing went; null ends here.
                if (result.getUrl() == null) {
                    return;
                }
                Uri uri = Uri.parse(result.getUrl());
                String ticket = "";
                // getQueryParameter throws on a URI that is not hierarchical; the exception is
                // swallowed and ticket keeps "", so the method returns below.
                try {
                    ticket = uri.getQueryParameter("ticket");
                } catch (Exception ignored) {
                }
                // isEmpty covers both a missing parameter, which gives null, and the "" default.
                if (TextUtils.isEmpty(ticket)) {
                    return;
                }
                // url is used as given, so it must not already carry a query string, or the result
                // would hold two '?'.
                String ticketUrl = url + "?ticket=" + ticket;

                TodoNoticeCtlDealRequest ctlDealRequest = new TodoNoticeCtlDealRequest(ticketUrl);
                ctlDealRequest.mId = mId;
                NetManager.getInstance().rxRequest(ctlDealRequest).subscribe(new Consumer<Response<Void>>() {
                    @Override
                    public void accept(Response<Void> response) throws Exception {

                    }
                });
            }
        });
        req.setMid(Me.get().open_eid);
        req.setAppid(appid);
        NetManager.getInstance().sendAsync(req);
    }

    /**
     * Fetches a ticket URL for appid and urlParam, then requests that URL as a
     * QuickApprovalGetRequest. callback hears the outcome: a network error, an empty ticket URL, a
     * failed response or a thrown error each lead to onFail with a message.
     */
    public static void quickApprove(String appid, String urlParam, final ResultCallback callback) {
        LightAppURLReq req = new LightAppURLReq(new Response.Listener<LightAppURLReq.TicketUrlResult>() {
            @SuppressLint("CheckResult")
            @Override
            protected void onSuccess(LightAppURLReq.TicketUrlResult result) {
                handleTicket(result);
            }

            @Override
            protected void onError(NetworkException error) {
                callback.onFail(error.getErrorMessage());
            }

            @SuppressLint("CheckResult")
            protected void handleTicket(LightAppURLReq.TicketUrlResult result) {
                // An empty url covers both null (the JSON failed to parse) and "" (the response
                // had no url key).
                if (TextUtils.isEmpty(result.getUrl())) {
                    callback.onFail("get ticket url failed!");
                    return;
                }
                String ticketUrl = result.getUrl();
                // This host is requested over plain http
                if (ticketUrl.startsWith("https://192.168.22.144")) {
                    ticketUrl = ticketUrl.replace("https://", "http://");
                }
                QuickApprovalGetRequest approvalGetRequest = new QuickApprovalGetRequest(ticketUrl);
                // observeOn moves both consumers to the main thread, so the callback runs there. A
                // non-success response reports its error's message; a thrown error reports the
                // throwable's message.
                NetManager.getInstance().rxRequest(approvalGetRequest).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Response<Void>>() {
                            @Override
                            public void accept(Response<Void> response) throws Exception {
                                if (response.isSuccess()) {
                                    callback.onSuccess();
                                } else {
                                    callback.onFail(response.getError().getErrorMessage());
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                callback.onFail(throwable.getMessage());
                            }
                        });
            }
        });
        req.setMid(Me.get().open_eid);
        req.setAppid(appid);
        req.setUrlParam(urlParam);
        NetManager.getInstance().sendAsync(req);
    }

    public static List<Tag> getNotificationTags() {
        return notificationTags;
    }

    public static List<Tag> getFinishedTags() {
        return finishedTags;
    }

    public static void reloadTags() {
        approvalTags.clear();
        approvalTags.addAll(buildTagList(TodoNoticeTagNetManager.getInstance().getApprovalTags()));
        notificationTags.clear();
        notificationTags.addAll(buildTagList(TodoNoticeTagNetManager.getInstance().getNotificationTags()));
        finishedTags.clear();
        finishedTags.addAll(buildTagList(TodoNoticeTagNetManager.getInstance().getFinishedTags()));
        TodoNoticeTagNetManager.getInstance().refreshTags();
    }

    public static List<Tag> getApprovalTags() {
        return approvalTags;
    }

    /**
     * Sends one request that marks noticeId read with the given later type.
     */
    public static void markReadAndLater(String noticeId, int laterType) {
        TodoNoticeActionRequest request = new TodoNoticeActionRequest(new Response.Listener<Void>() {
            @Override
            protected void onSuccess(Void result) {

            }

            @Override
            protected void onError(NetworkException error) {

            }
        });
        request.todosourceid = noticeId;
        request.read = 1;
        request.later = laterType;
        NetManager.getInstance().sendAsync(request);
    }

    /**
     * Sets the same fields to the same values as markReadAndLater; only the order of the
     * assignments differs, which leaves the request unchanged.
     */
    public static void markLaterAndRead(String noticeId, int laterType) {
        TodoNoticeActionRequest request = new TodoNoticeActionRequest(new Response.Listener<Void>() {
            @Override
            protected void onSuccess(Void result) {

            }

            @Override
            protected void onError(NetworkException error) {

            }
        });
        request.todosourceid = noticeId;
        request.later = laterType;
        request.read = 1;
        NetManager.getInstance().sendAsync(request);
    }

    // Copies the tags, selecting the first one; falls back to a single "all" tag when empty
    private static List<Tag> buildTagList(List<Tag> tags) {
        // The copy is shallow: the Tag objects are shared with the source list, so setSelect below
        // also changes them there.
        List<Tag> newTags = new ArrayList<>();
        if (tags != null && !tags.isEmpty()) {
            newTags.addAll(tags);
        }
        if (newTags.isEmpty()) {
            Tag allTag = new Tag();
            allTag.setTagId("");
            allTag.setSelect(true);
            allTag.setTagName(ClipboardUtils.getString(R.string.todo_notice_tag_all));
            newTags.add(allTag);
        } else {
            // Null entries are kept and skipped. For example, [A, null, C] selects A and deselects
            // C; if the first entry is null, no tag is selected.
            for (int i = 0; i < newTags.size(); i++) {
                if (newTags.get(i) != null) {
                    if (i == 0) {
                        newTags.get(i).setSelect(true);
                    } else {
                        newTags.get(i).setSelect(false);
                    }
                }
            }
        }
        return newTags;
    }

    /**
     * Sends one request for noticeId with the deal, read and delete flags all set to 1.
     */
    public static void finishNotice(String noticeId) {
        TodoNoticeActionRequest request = new TodoNoticeActionRequest(new Response.Listener<Void>() {
            @Override
            protected void onSuccess(Void result) {

            }

            @Override
            protected void onError(NetworkException error) {

            }
        });
        request.todosourceid = noticeId;
        request.deal = 1;
        request.read = 1;
        request.delete = 1;
        NetManager.getInstance().sendAsync(request);
    }

    /**
     * Picks one of three LogUtil calls by comparing fromAppId, ignoring case, with two fixed ids.
     * A null fromAppId falls to the last branch, because the literal is the receiver of
     * equalsIgnoreCase.
     */
    public static void applyHeaderTheme(String fromAppId) {
        if ("-1".equalsIgnoreCase(fromAppId)) {
            LogUtil.logHeaderThemeAllApps();
        } else if ("10578".equalsIgnoreCase(fromAppId)) {
            LogUtil.logHeaderThemeApp10578();
        } else {
            LogUtil.logHeaderThemeOtherApps();
        }
    }

    /**
     * Unlike the other header methods, this one logs nothing for ids other than the two fixed
     * ones.
     */
    public static void applyHeaderBackground(String fromAppId) {
        if ("-1".equalsIgnoreCase(fromAppId)) {
            LogUtil.logHeaderBackgroundAllApps();
        } else if ("10578".equalsIgnoreCase(fromAppId)) {
            LogUtil.logHeaderBackgroundApp10578();
        }
    }

    public static void applyDefaultHeader(String fromAppId) {
        LogUtil.logDefaultHeader();
    }

    /**
     * Same three-way choice as applyHeaderTheme, made for the icon log calls.
     */
    public static void applyHeaderIcon(String fromAppId) {
        if ("-1".equalsIgnoreCase(fromAppId)) {
            LogUtil.logHeaderIconAllApps();
        } else if ("10578".equalsIgnoreCase(fromAppId)) {
            LogUtil.logHeaderIconApp10578();
        } else {
            LogUtil.logHeaderIconOtherApps();
        }
    }

    /**
     * Same three-way choice as applyHeaderTheme, made for the text log calls.
     */
    public static void applyHeaderText(String fromAppId) {
        if ("-1".equalsIgnoreCase(fromAppId)) {
            LogUtil.logHeaderTextAllApps();
        } else if ("10578".equalsIgnoreCase(fromAppId)) {
            LogUtil.logHeaderTextApp10578();
        } else {
            LogUtil.logHeaderTextOtherApps();
        }
    }
}
