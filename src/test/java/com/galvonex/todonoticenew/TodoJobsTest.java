package com.galvonex.todonoticenew;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.galvonex.TestServer;
import com.melvenix.android.config.AppConfig;
import com.galvonex.module.todo.R;
import com.galvonex.todonoticenew.data.TodoNoticeItem;
import com.galvonex.todonoticenew.data.TodoNoticeTagNetManager;
import com.galvonex.todonoticenew.item.TodoNoticeAdapter;
import com.galvonex.todonoticenew.item.TodoNoticeItemFooter;
import com.galvonex.todonoticenew.model.TodoNoticeManager;
import com.galvonex.todonoticenew.search.TodoSearchActivity;
import com.galvonex.todonoticenew.tag.Tag;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The to-do center (T1), its list pages (T2), the processed list (T3) and the tags (T4), started as
 * the host starts them, against the in-process server stand-in (items seeded from
 * stubs/server/todos.json: approvals a01-a12, notifications n1-n3, processed p1).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TodoJobsTest {
    /**
     * Gives every test a new empty directory for the server root, which JUnit deletes after the
     * test.
     */
    @Rule
    public TemporaryFolder files = new TemporaryFolder();
    private StubServer server;
    private String user;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start(files.getRoot());
        user = "token-" + server.getPort();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private TodoNoticeActivity startCenter(int todoType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TodoNoticeActivity.class)
                .putExtra("intent_key_todo_type", todoType);
        return Robolectric.buildActivity(TodoNoticeActivity.class, intent).setup().get();
    }

    private static TodoNoticeFragment page(android.app.Activity activity, int position) {
        ViewPager pager = (ViewPager) activity.findViewById(com.galvonex.todo.notice.R.id.todo_notice_viewpager);
        return (TodoNoticeFragment) ((TodoFragmentAdapter) pager.getAdapter()).getItem(position);
    }

    private static ListView list(TodoNoticeFragment page) {
        return (ListView) page.getView().findViewById(R.id.listView);
    }

    private static TodoNoticeAdapter adapter(TodoNoticeFragment page) {
        return (TodoNoticeAdapter) ((HeaderViewListAdapter) list(page).getAdapter()).getWrappedAdapter();
    }

    private static TodoNoticeFragment loaded(final android.app.Activity activity, final int position, final int count) throws Exception {
        // The page and adapter are fetched again on each check because the fragment view can still
        // be null early on; the null test comes first, so adapter() is never called on a missing
        // view. The count must match exactly: for example, 10 after the first approval page and 12
        // after paging.
        TestServer.idleUntil(() -> page(activity, position).getView() != null && adapter(page(activity, position)).getCount() == count);
        return page(activity, position);
    }

    private static TodoNoticeItem item(TodoNoticeFragment page, int position) {
        return (TodoNoticeItem) adapter(page).getItem(position);
    }

    /** Taps button i of a row as the adapter draws it. */
    private static void tapButton(TodoNoticeFragment page, int position, int i) {
        ViewGroup row = (ViewGroup) adapter(page).getView(position, null, list(page));
        ((ViewGroup) row.findViewById(R.id.todo_item_buttons)).getChildAt(i).performClick();
    }

    /**
     * Acts only on the most recently shown AlertDialog, so it must follow the tap that opens the
     * dialog.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private Object flag(String id, String name) throws Exception {
        Object value = server.todo(user, id).get(name);
        // A missing field reads as 0, and every Number becomes an Integer, so equals(1) and
        // assertEquals(1, ...) hold even when the server stores a Long.
        return value == null ? 0 : ((Number) value).intValue();
    }

    private void idle() {
        // Runs the main-looper tasks that are due now, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks tag i in the open tag popup. */
    private static void pickTag(int i) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView recycler = (RecyclerView) popup.getContentView().findViewById(com.galvonex.todo.notice.R.id.todo_tag_recycler);
        RecyclerView.Adapter tags = recycler.getAdapter();
        // The popup's RecyclerView is not laid out here, so a holder of view type 0 is created and
        // bound for position i, and its itemView is clicked; that runs the listener the binding
        // attached. Position 0 is All, so in the notification popup 2 is Mail.
        RecyclerView.ViewHolder holder = tags.createViewHolder(recycler, 0);
        tags.bindViewHolder(holder, i);
        holder.itemView.performClick();
    }

    private static void loadTags() throws Exception {
        TodoNoticeTagNetManager.getInstance().refreshTags();
        // Waits only for the finished list to reach 2 entries (All and oa); the t4 test then shows
        // that the approval and notification lists are filled by the same refresh.
        TestServer.idleUntil(() -> TodoNoticeTagNetManager.getInstance().getFinishedTags().size() == 2);
    }

    @Test
    public void t1CenterTabsBadgesTagFilterAndProcessedLink() throws Exception {
        // Tags load before the center starts, so the tag popup has entries when it opens.
        loadTags();
        TodoNoticeActivity activity = startCenter(0);
        CommonTabLayout tabs = (CommonTabLayout) activity.findViewById(com.galvonex.todo.notice.R.id.todo_common_tab);
        assertEquals(1, tabs.getCurrentTab());
        assertEquals("Approvals", tabs.getTitleView(0).getText().toString());
        // Page 1 holds the notifications, and all three must be present before the badges are
        // read.
        TodoNoticeFragment notifications = loaded(activity, 1, 3);
        // Unread items on both tabs: red points.
        assertEquals(com.galvonex.todo.notice.R.drawable.todo_notice_red_point,
                shadowOf(tabs.getMsgView(0).getCompoundDrawables()[2]).getCreatedFromResId());
        assertEquals(com.galvonex.todo.notice.R.drawable.todo_notice_red_point,
                shadowOf(tabs.getMsgView(1).getCompoundDrawables()[2]).getCreatedFromResId());

        // Reading every notification, then tapping the tab again refreshes and clears its red point.
        for (int i = 0; i < 3; i++) {
            // Each click passes position i as both position and id; only one started intent is
            // taken from the queue and checked.
            list(notifications).performItemClick(null, i, i);
        }
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        // n3 is the last item opened, so its read flag on the server confirms that all three reads
        // went through.
        TestServer.idleUntil(() -> flag("n3", "read").equals(1));
        ((View) tabs.getTitleView(1).getParent()).performClick();
        TestServer.idleUntil(() -> shadowOf(tabs.getMsgView(1).getCompoundDrawables()[2]).getCreatedFromResId()
                == com.galvonex.todo.notice.R.drawable.todo_drop_down);

        // Without a red point the tap opens the tag filter: All, Mentions, Mail.
        ((View) tabs.getTitleView(1).getParent()).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Index 2 in this list (All, Mentions, Mail) picks Mail, whose name then becomes the tab
        // title.
        pickTag(2);
        assertEquals("Mail", tabs.getTitleView(1).getText().toString());
        // The Mail filter narrows the notifications from 3 to 2.
        loaded(activity, 1, 2);
        assertEquals("mail", item(notifications, 0).appid);

        activity.findViewById(com.galvonex.todo.notice.R.id.todo_nav_head_tv_processed).performClick();
        assertEquals(TodoProcessedActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    private static boolean redPoint(CommonTabLayout tabs, int i) {
        // Visibility is checked as well as the drawable, because a hidden message view still keeps
        // its drawable.
        return tabs.getMsgView(i).getVisibility() == View.VISIBLE
                && shadowOf(tabs.getMsgView(i).getCompoundDrawables()[2]).getCreatedFromResId() == com.galvonex.todo.notice.R.drawable.todo_notice_red_point;
    }

    @Test
    public void t1SwipingOrTappingToTheOtherTabKeepsBothRedPoints() throws Exception {
        TodoNoticeActivity activity = startCenter(0);
        CommonTabLayout tabs = (CommonTabLayout) activity.findViewById(com.galvonex.todo.notice.R.id.todo_common_tab);
        loaded(activity, 1, 3);
        ViewPager pager = (ViewPager) activity.findViewById(com.galvonex.todo.notice.R.id.todo_notice_viewpager);
        // Moving the pager directly stands for a swipe; no tab is clicked.
        pager.setCurrentItem(0);
        assertTrue(redPoint(tabs, 0) && redPoint(tabs, 1));
        ((View) tabs.getTitleView(1).getParent()).performClick();
        assertEquals(1, tabs.getCurrentTab());
        assertTrue(redPoint(tabs, 0) && redPoint(tabs, 1));
    }

    @Test
    public void itemWithoutButtonsPrintsAndTicketReplyWithoutUrlIsDropped() throws Exception {
        // Both an item built without arguments and one built from a null JSONObject must print
        // with btnParams null instead of throwing.
        assertTrue(new TodoNoticeItem().toString().endsWith("btnParams: null"));
        assertTrue(new TodoNoticeItem((org.json.JSONObject) null).toString().endsWith("btnParams: null"));
        // a ticket endpoint whose data is no JSON object
        com.sun.net.httpserver.HttpServer ticket = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        java.util.concurrent.atomic.AtomicInteger asked = new java.util.concurrent.atomic.AtomicInteger();
        ticket.createContext("/", exchange -> {
            // success is true, but data is a plain string where a JSON object is expected.
            byte[] body = "{\"success\":true,\"data\":\"busy\"}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            // The counter rises only after the reply is written and closed, so the wait below
            // confirms a full response was sent.
            asked.incrementAndGet();
        });
        ticket.start();
        try {
            // Points the app's requests at this endpoint; the deal URL passed next uses port 1,
            // which nothing here listens on.
            AppConfig.ip = "127.0.0.1:" + ticket.getAddress().getPort();
            TodoNoticeManager.processTicketUrl("http://127.0.0.1:1/deal", "n2", "mail");
            TestServer.idleUntil(() -> asked.get() == 1);
            long end = System.currentTimeMillis() + 1000;
            // Keeps the looper running for one more second so the reply handling completes; the
            // test fails only if that handling throws.
            TestServer.idleUntil(() -> System.currentTimeMillis() > end);
        } finally {
            // Stops at once, with no grace period for open exchanges.
            ticket.stop(0);
        }
    }

    @Test
    public void t2ListLoadPageRefreshOpenLaterAndQuickApprove() throws Exception {
        TodoNoticeActivity activity = startCenter(1);
        // Type 1 opens on the approvals page, whose first page holds 10 rows.
        TodoNoticeFragment approvals = loaded(activity, 0, 10);
        ListView list = list(approvals);

        // Scrolling to the end loads the next page, after a10.
        list.setSelection(10);
        // Lets the scroll callbacks queued by setSelection run before waiting for the next page.
        idle();
        loaded(activity, 0, 12);
        // Position 11 is the twelfth row, the last one the second page adds.
        assertEquals("a12", item(approvals, 11).todosourceid);

        // Opening an item marks it read, here and on the server, and shows its page.
        list.performItemClick(null, 0, 0);
        // The read flag changes on the local item right away, before the server has confirmed it.
        assertEquals(1, item(approvals, 0).read);
        assertEquals("http://example.invalid/todo/a01", shadowOf(activity).getNextStartedActivity().getDataString());
        TestServer.idleUntil(() -> flag("a01", "read").equals(1));

        // Later toggles on the server; quick approve removes the row once the server approved it.
        tapButton(approvals, 1, 0);
        // Button 0 of a02 is Later; the server flag is awaited first, then the local item is
        // checked.
        TestServer.idleUntil(() -> flag("a02", "later").equals(1));
        assertEquals(1, item(approvals, 1).later);
        // Button 1 of a03 is quick approve, which asks for confirmation before sending.
        tapButton(approvals, 2, 1);
        confirm();
        // The row leaves the list only after the server approves: 12 rows become 11.
        TestServer.idleUntil(() -> adapter(approvals).getCount() == 11);
        assertEquals(1, flag("a03", "deal"));
        assertEquals("Approved", ShadowToast.getTextOfLatestToast());

        // A pull (released past the header, as the frame hands it to its handler) reloads the first page.
        PtrFrameLayout ptr = (PtrFrameLayout) approvals.getView().findViewById(R.id.ptr_layout);
        // mPtrHandler is a private field of the pull-to-refresh library; calling onRefreshBegin
        // directly skips the drag gesture, which needs layout and touch physics.
        java.lang.reflect.Field handler = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        handler.setAccessible(true);
        ((PtrHandler) handler.get(ptr)).onRefreshBegin(ptr);
        // A refresh keeps only the first page, so 11 rows go back to 10, and the footer returns to
        // Idle.
        loaded(activity, 0, 10);
        assertEquals(TodoNoticeItemFooter.State.Idle, footerState(approvals));
    }

    private static TodoNoticeItemFooter.State footerState(TodoNoticeFragment page) throws Exception {
        java.lang.reflect.Field footer = TodoNoticeFragment.class.getDeclaredField("footer");
        footer.setAccessible(true);
        return ((TodoNoticeItemFooter) footer.get(page)).getState();
    }

    @Test
    public void t2BatchApprovesAtMostNineThenSearchLink() throws Exception {
        TodoNoticeActivity activity = startCenter(1);
        TodoNoticeFragment approvals = loaded(activity, 0, 10);
        // A batch started again after a cancelled one counts 0 checked, as its rows show.
        approvals.getView().findViewById(R.id.todonotice_batch).performClick();
        list(approvals).performItemClick(null, 0, 0);
        activity.findViewById(com.galvonex.todo.notice.R.id.todo_nav_head_tv_close).performClick();
        approvals.getView().findViewById(R.id.todonotice_batch).performClick();
        idle();
        assertEquals("0", ((TextView) approvals.getView().findViewById(R.id.todo_checked_num_tv)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(com.galvonex.todo.notice.R.id.todo_nav_head_checkbox).getVisibility());
        // Ten rows are tapped: the first nine are checked and the tenth is refused with the toast,
        // so a10 at position 9 stays unchecked.
        for (int i = 0; i < 10; i++) {
            list(approvals).performItemClick(null, i, i);
        }
        assertEquals("At most 9 items at a time", ShadowToast.getTextOfLatestToast());
        assertEquals(9, adapter(approvals).getCheckedCount());
        assertFalse(item(approvals, 9).checked);

        // a tap on the middle of Approve, as the finger gives it to the page
        View root = approvals.getView(), agree = root.findViewById(R.id.bottom_tv_bath_agree);
        assertEquals(View.VISIBLE, root.findViewById(R.id.todonotice_batch).getVisibility());
        int[] r = new int[2], a = new int[2];
        root.getLocationInWindow(r);
        agree.getLocationInWindow(a);
        // The tap point is the centre of Approve in the root's own coordinates: the difference of
        // the two window positions plus half the size. For example, root at (0,100) and agree at
        // (40,900), 200 by 60, give x = 140 and y = 830.
        float x = a[0] - r[0] + agree.getWidth() / 2f, y = a[1] - r[1] + agree.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        // DOWN followed by UP 50 ms later reaches Approve through the root's touch dispatch, so
        // anything lying over the button would catch the tap instead.
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        idle();
        confirm();
        TestServer.idleUntil(() -> "Batch approval finished".equals(ShadowToast.getTextOfLatestToast()));
        // Nine of the ten rows are approved, leaving only a10, which the server shows as still not
        // dealt.
        assertEquals(1, adapter(approvals).getCount());
        assertEquals("a10", item(approvals, 0).todosourceid);
        assertEquals(1, flag("a09", "deal"));
        assertEquals(0, flag("a10", "deal"));
        assertEquals(View.VISIBLE, activity.findViewById(com.galvonex.todo.notice.R.id.todo_nav_head).getVisibility());

        // Out of batch mode the search head shows and opens the search.
        View searchHead = approvals.getView().findViewById(R.id.search_head);
        assertEquals(View.VISIBLE, searchHead.getVisibility());
        searchHead.performClick();
        Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TodoSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(1, search.getIntExtra("intent_key_todo_type", -1));
        assertEquals("Search approvals", search.getStringExtra("hintText"));
    }

    @Test
    public void t2NotificationButtonsAndOneKeyDeal() throws Exception {
        TodoNoticeActivity activity = startCenter(0);
        TodoNoticeFragment notifications = loaded(activity, 1, 3);
        // n2's ticket button deals with it through its ticket URL; n3's done button finishes it.
        tapButton(notifications, 1, 1);
        assertEquals(2, adapter(notifications).getCount());
        TestServer.idleUntil(() -> flag("n2", "deal").equals(1));
        tapButton(notifications, 1, 0);
        assertEquals(1, adapter(notifications).getCount());
        TestServer.idleUntil(() -> flag("n3", "deal").equals(1) && flag("n3", "delete").equals(1));

        // One-key deal asks for confirmation and deals the one remaining notification, n1.
        notifications.getView().findViewById(R.id.todonotice_onekey).performClick();
        confirm();
        TestServer.idleUntil(() -> flag("n1", "deal").equals(1));
        TestServer.idleUntil(() -> adapter(notifications).getCount() == 0);
        assertEquals(View.VISIBLE, notifications.getView().findViewById(R.id.common_nodata_view).getVisibility());
    }

    @Test
    public void t3ProcessedListWithTagFilter() throws Exception {
        loadTags();
        // Reached from the center, which loads the tag lists.
        startCenter(1);
        android.app.Activity activity = Robolectric.buildActivity(TodoProcessedActivity.class).setup().get();
        // The processed screen hides its own link to the processed list.
        assertEquals(View.GONE, activity.findViewById(com.galvonex.todo.notice.R.id.todo_nav_head_tv_processed).getVisibility());
        TodoNoticeFragment processed = loaded(activity, 0, 1);
        assertEquals("p1", item(processed, 0).todosourceid);
        CommonTabLayout tabs = (CommonTabLayout) activity.findViewById(com.galvonex.todo.notice.R.id.todo_common_tab);
        ((View) tabs.getTitleView(0).getParent()).performClick();
        // The finished tags are All and oa, so index 1 picks the tag the tab then shows as OA.
        pickTag(1);
        assertEquals("OA", tabs.getTitleView(0).getText().toString());
        loaded(activity, 0, 1);
    }

    @Test
    public void t4RefreshTagsGivesThreeListsLedByAll() throws Exception {
        loadTags();
        TodoNoticeTagNetManager tags = TodoNoticeTagNetManager.getInstance();
        // Every list starts with the All tag; the rest follow in the order the server sends them.
        assertEquals("[, oa, hr]", ids(tags.getApprovalTags()));
        assertEquals("[, -1, mail]", ids(tags.getNotificationTags()));
        assertEquals("[, oa]", ids(tags.getFinishedTags()));
        assertEquals("All", tags.getApprovalTags().get(0).getTagName());
    }

    private static String ids(List<Tag> tags) {
        StringBuilder text = new StringBuilder();
        for (Tag tag : tags) {
            // The bracket is written only when the builder is still empty. For example, ids "" and
            // "oa" give "[", then ", oa", so "[, oa]"; an empty list gives just "]".
            text.append(text.length() == 0 ? "[" : ", ").append(tag.getTagId());
        }
        return text.append("]").toString();
    }

    @Test
    public void failedRequestsKeepTheList() throws Exception {
        TodoNoticeActivity activity = startCenter(1);
        TodoNoticeFragment approvals = loaded(activity, 0, 10);
        // A quick approve that the server refuses (approved meanwhile elsewhere) keeps the row and says why.
        server.todo(user, "a01").put("deal", 1);
        tapButton(approvals, 0, 1);
        confirm();
        // Waits for any toast, then checks that it carries the server's reason.
        TestServer.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("not an open approval: a01", ShadowToast.getTextOfLatestToast());
        assertEquals(10, adapter(approvals).getCount());
        // A page that cannot reach the server leaves the rows; a later scroll gets it.
        String ip = AppConfig.ip;
        AppConfig.ip = "127.0.0.1:1";
        list(approvals).setSelection(10);
        long end = System.currentTimeMillis() + 500;
        // Runs for half a second so the failed page request can finish before the row count is
        // checked.
        TestServer.idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals(10, adapter(approvals).getCount());
        AppConfig.ip = ip;
        // Scrolling to the end again after the address is restored loads the second page.
        list(approvals).setSelection(11);
        loaded(activity, 0, 12);
    }
}
