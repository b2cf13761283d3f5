/*
 * Wraps an inflated loading-footer view and switches it between hidden, a spinner and an end text
 * according to a three-value State; a call with the current state does nothing.
 */
package com.galvonex.todonoticenew.item;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvonex.module.todo.R;

public class TodoNoticeItemFooter {

    protected State state = State.Idle;
    protected TextView textView;
    protected View rootView;
    private ProgressBar progressBar;
    private long animationDuration;

    public TodoNoticeItemFooter(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.todo_loading_footer, null);
        // An empty listener still makes the footer clickable, so taps on it are consumed here.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        textView = (TextView) rootView.findViewById(R.id.textView);
        animationDuration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
        // State is already Idle, so this returns early; the next line is what actually hides the
        // view.
        setState(State.Idle);
        rootView.setVisibility(View.GONE);
    }

    public void setState(final State status) {

        if (state == status)
            return;
        state = status;

        // Shown for every state; the Idle case hides it again.
        rootView.setVisibility(View.VISIBLE);

        switch (status) {
            case Loading:
                textView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                break;
            case TheEnd:
                textView.setVisibility(View.VISIBLE);
                // Fades the text to full opacity over the system short animation time; withLayer
                // needs API 16.
                if (Build.VERSION.SDK_INT > 15) {
                    textView.animate().withLayer().alpha(1f).setDuration(animationDuration);
                }
                progressBar.setVisibility(View.GONE);
                break;
            case Idle:
            default:
                rootView.setVisibility(View.GONE);
                break;

        }

    }

    public State getState() {
        return state;
    }

    public View getView() {
        return rootView;
    }

    public enum State {
        Idle, TheEnd, Loading,
    }
}
