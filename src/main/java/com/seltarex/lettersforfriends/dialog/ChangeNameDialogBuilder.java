/*
 * Builds a single-field dialog that pre-fills a name and, on OK, passes the edited text to a
 * listener. Callers set the old name and the listener through the chained setters, then call
 * build.
 */
package com.seltarex.lettersforfriends.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.widget.EditText;

import com.seltarex.lettersforfriends.R;

public class ChangeNameDialogBuilder {

    /**
     * Applied as an input filter, so typing past this length is blocked and a longer old name is
     * cut to this length when set.
     */
    private static final int NAME_MAX_LENGTH = 20;

    private Context context;
    private OnChangedListener listener;

    private EditText edtName;

    private String oldName = "";

    public ChangeNameDialogBuilder(Context context) {
        this.context = context;
    }

    public ChangeNameDialogBuilder setOldName(String name) {
        oldName = name;
        return this;
    }

    public ChangeNameDialogBuilder setListener(OnChangedListener listener) {
        this.listener = listener;
        return this;
    }

    public AlertDialog build() {
        edtName = new EditText(context);
        edtName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(NAME_MAX_LENGTH) });
        edtName.setText(oldName);

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(R.string.changeNameScreenHeadline).setView(edtName).setCancelable(true)
                .setPositiveButton(R.string.btnOk, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // There is no null check here, so a listener must be set before the user
                        // confirms.
                        listener.onChanged(edtName.getText().toString());
                    }
                });

        return builder.create();
    }
}
