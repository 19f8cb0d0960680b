/*
 * Callback that receives the text a user entered and confirmed in a dialog.
 */
package com.seltarex.lettersforfriends.dialog;

public interface OnChangedListener {
    void onChanged(String text);
}
