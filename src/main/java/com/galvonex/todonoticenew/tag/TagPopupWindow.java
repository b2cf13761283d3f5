/*
 * Drops a 4-column grid of tags below an anchor view in a popup and dims the activity area under
 * the anchor with an overlay view. showTags loads the tags and calls showAsDropDown, which
 * measures the anchor, adds or reuses the overlay and fades it in before the popup shows. Choosing
 * a tag or tapping the root view dismisses the popup: the overlay's exit animation starts, and
 * then any chosen tag is forwarded to the TagSelectCallback. The overlay stays attached to the
 * activity between showings and is only hidden and shown again.
 */
package com.galvonex.todonoticenew.tag;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.galvonex.todo.notice.R;

import java.util.List;

public class TagPopupWindow extends PopupWindow {

    /**
     * Overlay added to the activity's content on the first show and reused afterwards; it is null
     * until then.
     */
    private View darkBgView;

    private TagSelectCallback listener;
    private Activity activity;
    private TagAdapter tagAdapter;

    public TagPopupWindow(Activity context, TagSelectCallback listener) {
        super(context);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable, with outside touches enabled, so a tap outside the popup dismisses it through
        // the overridden dismiss.
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(context.getResources().getDrawable(R.color.bg1));
        this.setAnimationStyle(R.style.todo_tag_popup_anim);
        this.listener = listener;
        this.activity = context;
        this.init(context);
    }

    private void startPopupOutAnimation() {
        if (this.darkBgView != null) {
            Animation outAnimation = AnimationUtils.loadAnimation(activity, R.anim.todo_tag_popup_out);
            outAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The overlay is hidden only when the exit animation ends, so it stays visible
                    // while it fades.
                    TagPopupWindow.this.darkBgView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            Animation inAnimation = AnimationUtils.loadAnimation(activity, R.anim.todo_tag_popup_in);
            this.darkBgView.startAnimation(inAnimation);
            this.darkBgView.startAnimation(outAnimation);
        }
    }

    private void init(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.todo_tag_header_view, null);
        setContentView(contentView);
        RecyclerView recyclerView = contentView.findViewById(R.id.todo_tag_recycler);
        // Tapping the root of the content, outside any tag cell, closes the popup.
        contentView.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        tagAdapter = new TagAdapter();
        tagAdapter.setOnTagClickListener(new OnTagClickListener() {
            @Override
            public void onTagSelected(int position, String tagName) {
                // Dismisses before calling back, so the overlay starts hiding before the caller
                // reacts to the choice.
                dismiss();
                TagPopupWindow.this.listener.onTagSelected(position, tagName);
            }
        });
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(tagAdapter);
    }

    private void showDarkBackground(final int top) {
        // The overlay and its top margin are set only when it is first created. Later shows reuse
        // it at the same offset, even if the anchor has moved.
        if (this.darkBgView == null) {
            LayoutInflater inflater
                = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.darkBgView = inflater.inflate(R.layout.todo_tag_pop_show_dark_bg, null);
            FrameLayout.LayoutParams lps
                = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

            // The top margin equals the anchor's bottom edge on screen, so the dimming starts just
            // below the anchor and leaves it uncovered.
            lps.setMargins(0, top, 0, 0);

            this.activity.addContentView(this.darkBgView, lps);
        }

        Animation anim = AnimationUtils.loadAnimation(this.activity, R.anim.todo_tag_popup_in);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility is set once the fade-in ends, which brings back an overlay that a
                // previous dismiss set to GONE.
                TagPopupWindow.this.darkBgView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        darkBgView.startAnimation(anim);
    }

    public void showTags(View parent, List<Tag> tagList) {
        tagAdapter.setTags(tagList);
        showAsDropDown(parent);
    }

    @Override
    public void dismiss() {
        startPopupOutAnimation();
        super.dismiss();
    }

    @Override
    public void showAsDropDown(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Example: an anchor whose top is at screen y 200 with height 48 gives an overlay margin
        // of 248.
        showDarkBackground(location[1] + anchor.getHeight());
        super.showAsDropDown(anchor);
    }


    public interface TagSelectCallback {

        void onTagSelected(int position, String tagName);
    }
}
