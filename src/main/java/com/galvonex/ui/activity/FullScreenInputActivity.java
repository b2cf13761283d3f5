/*
 * A full-screen text composer for a chat group that slides up over a transparent window, restores
 * and saves a per-group draft, and returns the text and mentioned person ids as its result. A
 * global-layout listener infers the keyboard height from changes in the visible frame. An emoji
 * panel of that same height is kept under the keyboard, so switching between keyboard and emoji
 * panel does not move the content. The flags isKeyboardShown, skipNextHide and isClosing tie the
 * keyboard callbacks, the emoji button and the close paths together. Every close goes through
 * saveDraftAndClose, which stores the draft before the exit animation finishes the activity.
 */
package com.galvonex.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.data.emotion.EmojiItem;
import com.melvenix.android.data.emotion.EmotionItem;
import com.melvenix.android.ui.view.emotion.EmotionPackageViewPager;
import com.melvenix.android.ui.view.emotion.OnEmotionItemClickListener;
import com.melvenix.android.util.SelectedContactHolder;
import com.melvenix.android.util.SpannableHelper;
import com.melvenix.android.util.UsageTracker;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.tellhow.yzj.R;
import com.galvonex.group.at.AtMemberActivity;
import com.galvonex.im.recentemoji.RecentEmojiManager;
import com.galvonex.imsdk.concurrent.ImExecutors;
import com.galvonex.ui.view.DragLayout;
import com.galvonex.utils.StatusBarHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class FullScreenInputActivity extends AppCompatActivity {
    private DragLayout rootLayout;
    private View contentLayout;
    private View bgColorView;
    private EditText inputEditText;
    private ImageView exprButton;
    private String groupId;
    private int groupType;
    /**
     * The last height difference reported by the layout listener on show or hide; it is used as
     * the emoji panel height. It stays 0 until the first change.
     */
    private int keyboardHeight;
    private boolean isKeyboardShown;
    private ViewGroup exprContainer;
    EmotionPackageViewPager exprPager;
    private Pattern emotionPattern;
    /**
     * While true, a keyboard hide also collapses the emoji panel. onClickExpr clears it so the
     * hide it triggers leaves the panel open, and the hide callback sets it back.
     */
    private boolean skipNextHide = true;
    /**
     * Set once closing starts, so repeated back, close or background taps neither save the draft
     * twice nor restart the exit animation.
     */
    private boolean isClosing;
    private Set<String> mentionedIds = new HashSet<String>();

    // Detects keyboard show/hide by comparing the visible frame height with the last measured one
    private static void listenKeyboardVisibility(final Activity activity, final ValueCallback<Integer> onShown,
            final ValueCallback<Integer> onHidden) {
        final View contentView = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                Rect frame = new Rect();
                contentView.getWindowVisibleDisplayFrame(frame);
                int height = frame.bottom - frame.top;
                if (StatusBarHelper.isStatusBarTranslucent(activity)) {
                    // With a translucent status bar the content is laid out under it, so the frame
                    // top is added back to compare full heights.
                    height += frame.top;
                }
                // On the first pass the height is compared with the view's own height. After that
                // it is compared with the visible height stored in the tag by the previous pass.
                int oldHeight = contentView.getHeight();
                if ((contentView.getTag() != null) && (contentView.getTag() instanceof Integer)) {
                    oldHeight = ((Integer) contentView.getTag());
                }
                contentView.setTag(height);
                // Example: a tag of 1800 and a new height of 1000 reports onShown(800); returning
                // to 1800 then reports onHidden(800). Equal heights report nothing.
                if (height > oldHeight) {
                    onHidden.onReceiveValue(Math.abs(height - oldHeight));
                } else if (height < oldHeight) {
                    onShown.onReceiveValue(Math.abs(height - oldHeight));
                }
            }
        });
    }

    private void expandExpressionPanel() {
        // Does nothing until a keyboard height is known, because there is no size to give the
        // panel.
        if (this.keyboardHeight > 0) {
            ViewGroup.LayoutParams params = this.exprContainer.getLayoutParams();
            params.height = this.keyboardHeight;
            this.exprContainer.setLayoutParams(params);
            // The icon update is posted because it reads getHeight, which reflects the new layout
            // params only after the next layout pass.
            this.exprContainer.post(new Runnable() {
                public void run() {
                    FullScreenInputActivity.this.updateExpressionIcon();
                }
            });
        }
    }

    private void collapseExpressionPanel() {
        ViewGroup.LayoutParams params = this.exprContainer.getLayoutParams();
        params.height = 0;
        this.exprContainer.setLayoutParams(params);
        this.exprContainer.post(new Runnable() {
            public void run() {
                FullScreenInputActivity.this.updateExpressionIcon();
            }
        });
    }

    private void updateExpressionIcon() {
        boolean isExprExpanded = this.exprContainer.getHeight() > 0;
        // The selected icon and the pager appear only when the panel has a height and the keyboard
        // is down. In every other case both go back to normal.
        if ((this.isKeyboardShown) || (!isExprExpanded)) {
            this.exprButton.setImageResource(R.drawable.message_btn_smile_normal);
            hideEmotionPager();
        } else {
            this.exprButton.setImageResource(R.drawable.message_btn_smile_select);
            showEmotionPager();
        }
    }

    private void animateOut() {
        this.isClosing = true;
        hideKeyboard();
        // The background fades and the content slides down by the screen height together over 300
        // ms, and the activity finishes when both end.
        ObjectAnimator background = ObjectAnimator.ofFloat(bgColorView, "alpha", new float[]{1F, 0F})
                .setDuration(300L);
        ObjectAnimator contentY = ObjectAnimator
                .ofFloat(contentLayout, "translationY", new float[]{0, getResources()
                        .getDisplayMetrics().heightPixels}).setDuration(300L);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new EmptyAnimatorListener() {
            public void onAnimationEnd(Animator animation) {
                FullScreenInputActivity.this.finish();
            }
        });
        animatorSet.playTogether(new Animator[]{background, contentY});
        animatorSet.start();
    }

    private void showEmotionPager() {
        exprPager.setVisibility(View.VISIBLE);
        ObjectAnimator.ofFloat(exprPager, "alpha", new float[]{0, 1}).setDuration(200L).start();
    }

    private void hideEmotionPager() {
        ObjectAnimator animator =
                ObjectAnimator.ofFloat(exprPager, "alpha", new float[]{1, 0}).setDuration(200L);
        // This listener hides the pager and resets its alpha once the fade ends.
        animator.addListener(new HideEmotionPagerListener(this));
        animator.start();
    }

    public static Intent createIntent(Context context, String groupId, int groupType,
            String defaultHint) {
        Intent intent = new Intent(context, FullScreenInputActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupType", groupType);
        intent.putExtra("defaultHint", defaultHint);
        return intent;
    }

    private static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel, for example 15 dp at density 1.5 gives 22.5 + 0.5, which
        // truncates to 23.
        return (int) (dp * density + 0.5f);
    }

    public void insertMentions(Intent data) {
        StringBuilder mentionBuilder = new StringBuilder();
        // Either "@ALL " or one "@name " per picked person. Each picked person's id is also added
        // to mentionedIds.
        if (data.getBooleanExtra("at_all", false)) {
            mentionBuilder.append("@ALL").append(" ");
        } else {
            List<PersonDetail> personList =
                    (List) data.getSerializableExtra("reply_contact_result");
            if (personList == null) {
                // Fallback when the result carries no list; the holder is cleared so the same
                // contacts are not picked up again later.
                personList = (List) SelectedContactHolder.getInstance().getContacts();
                SelectedContactHolder.getInstance().setContacts(null);
            }
            if ((personList != null) && (personList.size() > 0)) {
                for (int i = 0; i < personList.size(); i++) {
                    PersonDetail personDetail = personList.get(i);
                    mentionBuilder.append("@").append(personDetail.name).append(" ");
                    mentionedIds.add(personDetail.id);
                }
            }
        }

        int start = inputEditText.getSelectionStart();
        int end = inputEditText.getSelectionEnd();
        // If an '@' sits just before the cursor, usually the one typed to open the picker, it is
        // replaced too. Example: "hi @" with the cursor at 4 and Ann picked becomes "hi @Ann "
        // with the cursor at 8.
        if ((start > 0) && (inputEditText.getText().toString().charAt(start - 1) == '@')) {
            start--;
        }
        StringBuilder text = new StringBuilder(inputEditText.getText().toString());
        text.replace(start, end, mentionBuilder.toString());

        inputEditText.setText(text.toString());
        inputEditText.setSelection(start + mentionBuilder.length());
    }

    public void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
    }

    public void showKeyboard() {
        inputEditText.requestFocus();
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        manager.showSoftInput(inputEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    public void collapseIfExpanded() {
        // Collapses only when the panel actually has a height.
        if (exprContainer.getHeight() > 0) {
            collapseExpressionPanel();
        }
    }

    public void saveDraftAndClose() {
        if (isClosing) {
            return;
        }
        isClosing = true;
        // With a group id, the draft is written on the IO executor, and the exit animation starts
        // on the UI thread only after that write returns. Without one, the screen closes at once.
        if (!TextUtils.isEmpty(groupId)) {
            final String draft = inputEditText.getText().toString();
            ImExecutors.getIoExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    XTMessageDataHelper.saveDraft(groupId, draft);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            animateOut();
                        }
                    });
                }
            });
            return;
        }
        animateOut();
    }

    public void finish() {
        super.finish();
        // No window transition, because animateOut has already moved the content off screen.
        overridePendingTransition(0, 0);
    }

    protected void onActivityResult(int requestCode, int resultCode,
                                    @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the member picker started in onClickAt. The keyboard is brought
        // back after 50 ms whether a mention was picked or the picker was cancelled.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                insertMentions(data);
            }
            inputEditText.postDelayed(new Runnable() {
                public void run() {
                    FullScreenInputActivity.this.showKeyboard();
                }
            }, 50L);
        }
    }

    public void onBackPressed() {
        saveDraftAndClose();
    }

    public void onClickAt(View view) {
        // Only groupType 2 opens the member picker; other types do nothing, matching the @ button
        // hidden in onCreate.
        if (groupType == 2) {
            AtMemberActivity.startForResult(this, groupId, 1);
        }
    }

    public void onClickBg(View view) {
        saveDraftAndClose();
    }

    public void onClickClose(View view) {
        saveDraftAndClose();
    }

    public void onClickExpr(View view) {
        // With the keyboard up, hiding it and clearing skipNextHide leaves the panel, already at
        // keyboard height underneath, in view. With the panel open, the keyboard returns over it.
        // Otherwise the panel opens at the last keyboard height.
        if (isKeyboardShown) {
            hideKeyboard();
            skipNextHide = false;
        } else {
            boolean isExpanded = exprContainer.getHeight() > 0;
            if (isExpanded) {
                showKeyboard();
            } else {
                expandExpressionPanel();
            }
        }
    }

    public void onClickSend(View view) {
        if (!TextUtils.isEmpty(inputEditText.getText())) {
            CharSequence sendMessage = inputEditText.getText();

            // Up to 2000 characters are sent; 2001 or more shows a toast and keeps the text.
            if (sendMessage.length() > 2000) {
                Toast.makeText(this, R.string.single_text_cannot_exceed_2000_chars, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("text", sendMessage.toString());
            // The caller receives the text under "text" and the mentioned ids under
            // "mention_person_ids".
            intent.putExtra("mention_person_ids", mentionedIds.toArray(new String[0]));
            setResult(RESULT_OK, intent);
            // Clearing the text first makes saveDraftAndClose store an empty draft for the group
            // after a send.
            inputEditText.setText("");
            saveDraftAndClose();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window itself is transparent, so bgColorView's alpha alone sets how much the screen
        // behind is dimmed.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.activity_fullscreen_input);
        groupId = getIntent().getStringExtra("groupId");
        groupType = getIntent().getIntExtra("groupType", -1);
        // The lazy match takes the shortest bracketed run without whitespace, so "[a][b]" gives
        // two matches rather than one.
        emotionPattern = Pattern.compile("\\[\\S*?\\]", Pattern.CASE_INSENSITIVE);

        listenKeyboardVisibility(this, new ValueCallback<Integer>() {
            @Override
            public void onReceiveValue(Integer keyboardHeight) {
                // On show, the panel is sized to the keyboard and kept open underneath it.
                FullScreenInputActivity.this.keyboardHeight = keyboardHeight.intValue();
                isKeyboardShown = true;
                updateExpressionIcon();
                expandExpressionPanel();
            }
        }, new ValueCallback<Integer>() {
            @Override
            public void onReceiveValue(Integer keyboardHeight) {
                FullScreenInputActivity.this.keyboardHeight = keyboardHeight.intValue();
                isKeyboardShown = false;
                updateExpressionIcon();
                // A hide caused by onClickExpr skips the collapse once and resets the flag, so the
                // next plain hide collapses the panel again.
                if (skipNextHide) {
                    collapseIfExpanded();
                } else {
                    skipNextHide = true;
                }
            }
        });

        StatusBarHelper statusBarHelper = new StatusBarHelper();
        statusBarHelper.setStatusBarMode(1);
        statusBarHelper.setStatusBarColor(android.R.color.transparent);
        statusBarHelper.setLightIcons(true);
        statusBarHelper.setFitsSystemWindow(false);
        statusBarHelper.attach(this);

        final View sendButton = findViewById(R.id.v_send);
        View atButton = findViewById(R.id.fl_at);
        rootLayout = ((DragLayout) findViewById(R.id.fl_root));
        contentLayout = findViewById(R.id.ll_1);
        bgColorView = findViewById(R.id.v_bg_color);
        exprContainer = ((ViewGroup) findViewById(R.id.vg_expr_container));
        exprPager = ((EmotionPackageViewPager) findViewById(R.id.expr_pager));
        inputEditText = ((EditText) findViewById(R.id.et));
        exprButton = ((ImageView) findViewById(R.id.iv_expr));

        exprPager.setItemClickListener(new ExpressionClickListener());
        // The @ button is visible only for groupType 2.
        atButton.setVisibility(groupType != 2 ? View.GONE : View.VISIBLE);
        // Stays disabled until the text is non-empty; the watcher below enables it.
        sendButton.setEnabled(false);

        String defaultHint = getIntent().getStringExtra("defaultHint");
        inputEditText.setHint(defaultHint);
        inputEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                sendButton.setEnabled(s.length() > 0);
                if (s.length() == 0) {
                    mentionedIds.clear();
                }
                // A single inserted character that starts with '@' opens the member picker.
                // Pasting longer text that begins with '@' does not.
                if ((count == 1) && (s.toString().substring(start).startsWith("@"))) {
                    FullScreenInputActivity.this.onClickAt(null);
                }
                // Emotion spans are reapplied over the whole text on each change, so bracketed
                // codes render as images.
                if ((s instanceof Spannable)) {
                    try {
                        SpannableHelper.applyEmotionSpans(FullScreenInputActivity.this, (Spannable) s,
                                emotionPattern);
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void afterTextChanged(Editable s) {}
        });

        TypedValue typedValue = new TypedValue();
        int actionBarSize = 0;
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            actionBarSize = TypedValue.complexToDimensionPixelSize(typedValue.data,
                    this.getResources().getDisplayMetrics());
        }
        // fall back to 48dp
        if (actionBarSize == 0) {
            actionBarSize = dpToPx(this, 48);
        }

        // A final copy so the insets listener below can read it.
        final int toolbarHeight = actionBarSize;

        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
                // The draggable layout starts below the status bar inset plus a toolbar height,
                // for example 63 + 147 = 210 px.
                int topMargin = insets.getSystemWindowInsetTop() + toolbarHeight;
                rootLayout.setTopMargin(topMargin);
                return insets;
            }
        });

        // The entry animation mirrors animateOut: the background fades in while the content slides
        // up from one screen height, and the keyboard is shown when it ends.
        ObjectAnimator background = ObjectAnimator.ofFloat(bgColorView, "alpha", new float[]{0f, 1f}).setDuration(300L);
        ObjectAnimator contentY = ObjectAnimator.ofFloat(contentLayout, "translationY", new float[]
                {getResources().getDisplayMetrics().heightPixels, 0F}).setDuration(300L);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new ShowKeyboardListener(this));
        animatorSet.playTogether(new Animator[]{ background, contentY });
        animatorSet.start();


        // The draft is read off the UI thread and applied only when non-empty, and only to a
        // field that is still empty: text restored or typed meanwhile is newer.
        if (!TextUtils.isEmpty(groupId)) {
            ImExecutors.getIoExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    String draft = XTMessageDataHelper.getDraft(groupId);
                    if (!TextUtils.isEmpty(draft)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (inputEditText.length() > 0) {
                                    return;
                                }
                                // A draft that is only "@" becomes "@ ", and the cursor is set to
                                // 1, between the '@' and the space.
                                if ("@".equals(draft)) {
                                    inputEditText.setText(draft + " ");
                                } else {
                                    inputEditText.setText(draft);
                                }
                                inputEditText.setSelection(draft.length());
                            }
                        });
                    }
                }
            });
        }
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // "draft" is the same key onSaveInstanceState writes; the text is restored only when both
        // the key and the view exist.
        String draft = savedInstanceState.getString("draft");
        if ((draft != null) && (inputEditText != null)) {
            inputEditText.setText(draft);
            inputEditText.setSelection(draft.length());
        }
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (inputEditText != null) {
            outState.putString("draft", inputEditText.getText().toString());
        }
    }

    /**
     * Inserts the tapped emotion's text at the cursor end and moves the cursor past it, so a
     * selection is not replaced.
     */
    class ExpressionClickListener implements OnEmotionItemClickListener {
        ExpressionClickListener() {
        }

        public void onClick(View v, int position, int length, EmotionItem info) {
            // Type -2 only records usage event 67 and inserts nothing.
            if (info.getType() == -2) {
                UsageTracker.trackEvent(67);
                return;
            }
            String emotionInfo = info.getInfo();
            StringBuilder text = new StringBuilder(inputEditText.getText().toString());
            int cursor = inputEditText.getSelectionEnd();
            text.insert(cursor, emotionInfo);
            inputEditText.setText(text.toString());
            cursor += (emotionInfo != null ? emotionInfo.length() : 0);
            inputEditText.setSelection(cursor);

            if ((info instanceof EmojiItem)) {
                emotionInfo = info.getInfo();
                // Emoji items are also saved as recent for the current user on the RxJava io
                // scheduler, and the result is not observed.
                RecentEmojiManager.getInstance().saveRecentEmoji(Me.get().userId, emotionInfo)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
            }
        }
    }

    /**
     * A no-op base, so the listeners need override only onAnimationEnd. It is an inner class, so
     * subclasses must supply an enclosing activity.
     */
    class EmptyAnimatorListener implements Animator.AnimatorListener {
        EmptyAnimatorListener() {
        }

        public void onAnimationStart(Animator animation) {}

        public void onAnimationEnd(Animator animation) {}

        public void onAnimationCancel(Animator animation) {}

        public void onAnimationRepeat(Animator animation) {}
    }
}
