/*
 * A message dialog with three looks chosen by type. onCreate inflates the matching layout and puts
 * message into its scrolling content view; for types 0 and 1 it also wires the cancel text to play
 * a sound and dismiss. Each constructor applies immersive window flags when the context is a
 * BaseActivity. showMessage replaces the text both before and after the first show.
 */
package com.tellalia.txb.erge.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.zendevio.erge.BaseActivity;
import com.tellalia.txb.erge.setting.R;

import app.util.AppInfo;

public class ToastDialog extends Dialog {
    /**
     * Read only in onCreate, so changing it after the first show has no effect; values other than
     * 0 to 2 inflate no layout and leave contentView null.
     */
    public int type = 0;//0：默认的弹窗，1：去掉背景的弹窗，2：获取钻石的弹窗
    private TextView contentView;
    public Context context;
    private String message;

    /**
     * This constructor and the next one take no message, so message stays null and type stays 0
     * unless the public field is set before show.
     */
    public ToastDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).applyImmersiveFlags(this.getWindow());
        }
    }

    public ToastDialog(Context context, boolean cancelable,
                          DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).applyImmersiveFlags(this.getWindow());
        }

    }

    public ToastDialog(Context context, String message, int type) {
        super(context, R.style.loading_dialog);
        this.context = context;
        this.message = message;
        this.type = type;
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).applyImmersiveFlags(this.getWindow());
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touching outside closes none of the layouts, and only types 0 and 1 get a close handler
        // here.
        if (type == 0) {
            View view = View.inflate(context, R.layout.dialog_toast, null);
            setContentView(view);
            setCanceledOnTouchOutside(false);
            contentView = view.findViewById(R.id.content);
            contentView.setText(message);
            contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
            view.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppInfo.playSound(context, true);
                    dismiss();
                }
            });
        } else if (type == 1) {
            View view = View.inflate(context, R.layout.dialog_toast_nobg, null);
            setContentView(view);
            setCanceledOnTouchOutside(false);
            contentView = view.findViewById(R.id.content);
            contentView.setText(message);
            contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
            view.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppInfo.playSound(context, true);
                    dismiss();
                }
            });
        } else if (type == 2) {
            // No click handler is attached for this layout, so closing it falls to whoever holds
            // the dialog.
            View view = View.inflate(context, R.layout.dialog_toast_getdiamond, null);
            setContentView(view);
            setCanceledOnTouchOutside(false);
            contentView = view.findViewById(R.id.content);
            contentView.setText(message);
            contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        }
    }

    public void showMessage(String message) {
        // Before the first show onCreate has not run yet; it sets the text from message.
        this.message = message;
        // Once onCreate has run, the view is updated directly, so a dialog that is already showing
        // changes its text in place.
        if (contentView != null) {
            contentView.setText(message);
        }
        show();
    }
}
