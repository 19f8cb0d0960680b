/*
 * Builds a dialog with two masked text fields, a password and its confirmation, stacked
 * vertically. On OK, the text goes to the listener only when both fields match and are not empty;
 * otherwise a toast reports an invalid password. The listener is set through a chained setter
 * before build is called.
 */
package com.seltarex.lettersforfriends.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.seltarex.lettersforfriends.R;

public class ChangePasswordDialogBuilder {

    protected static final int PASSWORD_MIN_LENGTH = 3;
    private Context context;
    private EditText edtConfirmation;
    private OnChangedListener listener;
    private EditText edtPassword;

    public ChangePasswordDialogBuilder(Context context) {
        this.context = context;
    }

    public ChangePasswordDialogBuilder setListener(OnChangedListener listener) {
        this.listener = listener;
        return this;
    }

    public AlertDialog build() {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        edtPassword = new EditText(context);
        // Combining the text class with the password variation masks the typed characters.
        edtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        edtPassword.setHint(R.string.changePasswordHint);
        linearLayout.addView(edtPassword, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        edtConfirmation = new EditText(context);
        edtConfirmation.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        edtConfirmation.setHint(R.string.changePasswordConfirmationHint);
        linearLayout.addView(edtConfirmation, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // The dialog is cancelable, so back closes it without calling the listener.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(linearLayout).setCancelable(true)
                .setTitle(R.string.changePasswordScreenHeadline).setPositiveButton(R.string.btnOk, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String password = edtPassword.getText().toString();
                        String confirmation = edtConfirmation.getText().toString();
                        // Example: "abc" in both fields passes. "abc" against "abd", or two empty
                        // fields, fails and shows the toast. Any matching text of at least one
                        // character passes.
                        if (password.equals(confirmation) && password.length() > 0) {
                            dialog.dismiss();
                            // The listener receives the password field's text, which equals the
                            // confirmation at this point. The listener must not be null.
                            listener.onChanged(edtPassword.getText().toString());
                        } else {
                            Toast.makeText(context, R.string.invalidPassword, Toast.LENGTH_LONG).show();
                        }
                    }
                });

        return builder.create();
    }
}
