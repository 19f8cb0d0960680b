/*
 * Shows the time left until an end timestamp as a clock label and tells a listener each second and
 * once the time is up. A java.util.Timer ticks every second on its own thread and posts each
 * update to the UI thread, where the text and listener calls happen. The timer runs only while the
 * view is visible: it is paused when the view is hidden or detached and restarted when it becomes
 * visible again. stop ends it for good.
 */
package com.seltarex.lettersforfriends.widget;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.seltarex.lettersforfriends.R;

import java.util.Timer;
import java.util.TimerTask;

public class CountDownView extends TextView {

    public interface CountDownListener {
        public void onTick(int remainingSeconds);
        public void onZero();
    }

    private long endTimestamp;
    private Timer timer;
    /**
     * Once set by stop it is never cleared, so start no longer creates a timer.
     */
    private boolean stopped;
    private CountDownListener listener;

    public CountDownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CountDownView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_clock), null, null, null);
        setText(" 0:00");
        if (!isInEditMode()) setTextAppearance(getContext(), R.style.textCountDownClock);
    }

    public void setListener(CountDownListener listener) {
        this.listener = listener;
    }

    /**
     * Sets end timestamp in ms
     * @param timestamp end timestamp in ms
     */
    public void setEndTimestamp(long timestamp) {
        endTimestamp = timestamp;
    }

    public void stop() {
        stopped = true;
        pause();
    }

    public void pause() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Calls pause first, so a second start replaces the running timer instead of adding one. The
     * first tick runs without delay.
     */
    public synchronized void start() {
        pause();
        if (!stopped) {
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            decreaseCountdown();
                        }
                    });
                }
            }, 0L, 1000L);
        }
    }

    /**
     * onTick fires only while time is left. onZero fires once the remaining value goes below zero
     * and then pauses the timer. Because integer division truncates, that happens only after a
     * full second past the end, since 999 ms past it still gives 0.
     */
    private void decreaseCountdown() {
        int remainingSeconds = calcRemainingSeconds();
        setText(formatTime(remainingSeconds));
        if (remainingSeconds > 0 && listener != null) listener.onTick(remainingSeconds);
        if (remainingSeconds < 0) {
            pause();
            if (listener != null) listener.onZero();
        }
    }

    private int calcRemainingSeconds() {
        return (int) ((endTimestamp - System.currentTimeMillis()) / 1000);
    }

    private CharSequence formatTime(int remainingSeconds) {
        // Negative values show as 0:00; for example, 75 s shows 1:15, after the same leading space
        // used in init.
        String time = DateUtils.formatElapsedTime(Math.max(0, remainingSeconds));
        return new StringBuilder(" ").append(time);
    }

    @Override
    protected void onDetachedFromWindow() {
        pause();
        super.onDetachedFromWindow();
    }

    /**
     * A view becoming visible calls start, which does nothing after stop.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility != View.VISIBLE) {
            pause();
        } else {
            start();
        }
    }

}
