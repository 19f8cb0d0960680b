/*
 * A button that starts disabled, counts seconds down on its face, then shows its stored label and
 * becomes enabled. A java.util.Timer ticks every second on its own thread, decrements seconds and
 * posts a message. handleMessage runs on the thread that created the Handler and changes the text
 * and enabled state there. When autoload comes from XML, the countdown starts on attach to a
 * window.
 */
package com.seltarex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Button;

import com.seltarex.R;

import java.util.Timer;
import java.util.TimerTask;

public class DisabledCountdownButton extends Button implements Handler.Callback {

    private int seconds = 5;

    private Handler handler;

    private boolean autoload = false;

    private Timer timer;

    private String text;

    public DisabledCountdownButton(Context context) {
        super(context);

        initView(context);
    }

    public DisabledCountdownButton(Context context, AttributeSet set) {
        super(context, set);

        // The XML text is kept as the label shown at the end. The overload setText(String) only
        // stores a new label and never shows it.
        this.text = getText().toString();

        TypedArray a = context.obtainStyledAttributes(set, R.styleable.DisabledCountdownButton);

        this.autoload = a.getBoolean(0, autoload);
        this.seconds = a.getInt(1, seconds);

        a.recycle();

        initView(context);
    }

    private void initView(Context context) {
        this.handler = new Handler(this);

        setEnabled(false);

        timer = new Timer();
    }

    /**
     * A cancelled Timer cannot schedule again, so each cancel is followed by a fresh Timer.
     */
    private void clearTimer() {
        timer.cancel();
        timer = new Timer();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (autoload) {
            start(seconds);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        timer.cancel();
        super.onDetachedFromWindow();
    }

    private TimerTask createTimertask() {
        return new TimerTask() {

            @Override
            public void run() {
                seconds--;

                DisabledCountdownButton.this.handler.sendEmptyMessage(0);
            }
        };
    }

    @Override
    public boolean handleMessage(Message msg) {

        if (seconds < 1) {
            super.setText(text);

            setEnabled(true);

            clearTimer();

        } else {
            super.setText(String.valueOf(seconds));
        }

        return true;
    }

    public void start(int seconds) {
        setEnabled(false);

        // One is added because the first tick fires at once and decrements before anything shows.
        // start(5) shows 5, 4, 3, 2, 1, and the label appears on the sixth tick, five seconds
        // later.
        this.seconds = seconds + 1;

        clearTimer();

        timer.schedule(createTimertask(), 0, 1000);

    }

    /**
     * Continues from the current seconds value. After a finished countdown that value is 0, so the
     * first tick shows the label and enables the button again.
     */
    public void restart() {
        setEnabled(false);

        clearTimer();

        timer.schedule(createTimertask(), 0, 1000);

    }

    /**
     * Stops ticking but leaves the text and enabled state as they are.
     */
    public void stop() {
        clearTimer();
    }

    public void setText(String text) {

        this.text = text;

    };

}
