/*
 * Checks EmailEditText.isValid under Robolectric by putting text into one view and reading its
 * verdict. Dotted, hyphenated and plus-tagged addresses pass. Empty text fails, as do a missing
 * local part or domain, a domain with no dot, inner or leading spaces and a doubled at sign.
 */
package com.seltarex.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmailEditTextTest {

    private final EmailEditText edit = new EmailEditText(RuntimeEnvironment.getApplication());

    /**
     * Every check reuses the one field view, so each setText replaces the text of the check before
     * it. JUnit builds a new test instance, and with it a new view, for each test method.
     */
    private boolean valid(String text) {
        edit.setText(text);
        return edit.isValid();
    }

    @Test
    public void acceptsEmailAddresses() {
        assertTrue(valid("anna@example.de"));
        assertTrue(valid("anna.b-c+d_e@mail.example.com"));
        assertTrue(valid("X9@a-b.co"));
    }

    @Test
    public void refusesOtherText() {
        assertFalse(valid(""));
        assertFalse(valid("anna"));
        assertFalse(valid("anna@"));
        assertFalse(valid("@example.de"));
        assertFalse(valid("anna@example"));
        assertFalse(valid("anna meier@example.de"));
        assertFalse(valid(" anna@example.de"));
        assertFalse(valid("anna@@example.de"));
    }
}
