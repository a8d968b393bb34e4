/*
 * A dialog built in code with a centred message above two equal-width buttons, cancel then
 * confirm. Each button dismisses the dialog first and then calls the matching method of the
 * DialogInterface, if one is set.
 */
package com.nc.rac.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message with confirm and cancel buttons; each button closes the dialog and calls back.
 */
public class MyCommonDialog extends Dialog {
    private final TextView message;
    private final Button cancel;
    private DialogInterface onDialogClick;

    public MyCommonDialog(Context context) {
        super(context);
        // Must come before setContentView, because window features can't be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        message.setPadding(0, 0, 0, pad);
        root.addView(message);
        LinearLayout buttons = new LinearLayout(context);
        cancel = new Button(context);
        cancel.setText("取消");
        Button confirm = new Button(context);
        confirm.setText("确定");
        // Zero width with weight 1 makes the two buttons split the row equally.
        LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        buttons.addView(cancel, half);
        // The confirm button gets its own copy of the params, so the two children don't share one
        // LayoutParams object.
        buttons.addView(confirm, new LinearLayout.LayoutParams(half));
        root.addView(buttons);
        setContentView(root);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onDialogClick != null) {
                    onDialogClick.onConfirm();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onDialogClick != null) {
                    onDialogClick.onCancle();
                }
            }
        });
    }

    /**
     * Sets the message the dialog shows.
     */
    @Override
    public void setTitle(CharSequence title) {
        // The title bar is turned off, so setTitle is overridden to fill the message text instead.
        message.setText(title);
    }

    public void setOnlyConfirmBtn() {
        // With cancel GONE, confirm is the only weighted child and takes the whole row.
        cancel.setVisibility(View.GONE);
    }

    public void setOnDialogClick(DialogInterface onDialogClick) {
        this.onDialogClick = onDialogClick;
    }

    public interface DialogInterface {
        void onConfirm();

        void onCancle();
    }
}
