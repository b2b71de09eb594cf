/*
 * The constructor builds the whole dialog, setting the text and wiring both buttons, and a touch
 * outside does not close it. Neither button dismisses the dialog itself.
 */
package com.tellalia.txb.erge.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.tellalia.txb.erge.setting.R;

/** A question with confirm and cancel; the listener gets the answer and closes the dialog. */
public class CommomDialog extends Dialog {

    public interface DialogClickListener {
        void onDialogClick(Dialog dialog, boolean confirm);
    }

    public CommomDialog(Context context, int themeResId, String content, final DialogClickListener listener) {
        super(context, themeResId);
        setContentView(R.layout.dialog_commom);
        setCanceledOnTouchOutside(false);
        ((TextView) findViewById(R.id.txt_content)).setText(content);
        // The listener must not be null, and it receives this dialog so that it can close it.
        findViewById(R.id.txt_confirm).setOnClickListener(v -> listener.onDialogClick(this, true));
        findViewById(R.id.txt_cancel).setOnClickListener(v -> listener.onDialogClick(this, false));
    }
}
