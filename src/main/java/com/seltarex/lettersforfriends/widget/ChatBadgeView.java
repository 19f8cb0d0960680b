/*
 * Shows a small round badge with an unread-message count. The badge is styled in code, hides
 * itself at zero and caps the number shown at 99. In the layout editor it shows 97 as a preview.
 */
package com.seltarex.lettersforfriends.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.seltarex.lettersforfriends.R;

public class ChatBadgeView extends TextView {

    public ChatBadgeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ChatBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChatBadgeView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setBackgroundResource(R.drawable.bg_chatbadge);
        setTextColor(getContext().getResources().getColor(R.color.creamWhite));
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        setGravity(Gravity.CENTER);
        if (isInEditMode()) {
            setCount(97);
        } else {
            setCount(0);
        }
    }

    /**
     * Zero hides the badge with INVISIBLE, so it keeps its space in the layout. A count of 150
     * shows 99, and a negative count shows as typed.
     */
    public void setCount(int count) {
        if (count == 0) {
            setVisibility(INVISIBLE);
        } else {
            setText(String.valueOf(Math.min(99, count)));
            setVisibility(VISIBLE);
        }
    }
}
