/*
 * Disables a button and shows a number counting down once per second, then restores a label and
 * enables the button again. If no label was set before the start, the button's current text is
 * kept as the label. Each step posts the next one a second later, so a count of 3 shows 3, 2 and 1
 * and brings back the label at about 3 s.
 */
package com.seltarex.lettersforfriends.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class CountDownButton extends Button {

    private String textAfterCountDown;
    private int countDown;

    public CountDownButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CountDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownButton(Context context) {
        super(context);
    }

    public void setTextAfterCountDown(String textAfterCountDown) {
        this.textAfterCountDown = textAfterCountDown;
    }

    /**
     * Takes a string resource id and reads its text right away.
     */
    public void setTextAfterCountDown(int textIdAfterCountDown) {
        setTextAfterCountDown(getContext().getString(textIdAfterCountDown));
    }

    public void startCountDown(int countDown) {
        if (textAfterCountDown == null) setTextAfterCountDown(getText().toString());
        this.countDown = countDown;
        decreaseCountdown();
    }

    /**
     * Counting from 0 shows the label and enables the button at once.
     */
    public void finishCountDown() {
        startCountDown(0);
    }

    /**
     * A count of zero or below takes the else branch, so startCountDown(0) never posts another
     * step.
     */
    private void decreaseCountdown() {
        if (countDown > 0) {
            setEnabled(false);
            setText(String.valueOf(countDown));
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    decreaseCountdown();
                }
            }, 1000L);
        } else {
            setText(textAfterCountDown);
            setEnabled(true);
        }
        countDown--;
    }

}
