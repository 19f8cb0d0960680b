/*
 * Text field that asks for an email keyboard and checks its content against the platform email
 * pattern.
 */
package com.seltarex.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Patterns;
import android.widget.EditText;

/**
 * EditText for an email address.
 */
public class EmailEditText extends EditText {

    public EmailEditText(Context context) {
        super(context);
        init();
    }

    public EmailEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    /**
     * @return true if the text is an email address
     */
    public boolean isValid() {
        // matches() requires the whole text to fit the pattern. Empty text or "no-email" give
        // false, and so does an address with spaces around it.
        return Patterns.EMAIL_ADDRESS.matcher(getText()).matches();
    }
}
