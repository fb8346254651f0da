/*
 * Builds a dialog from a fixed layout with a title, a message and two buttons. A left button click
 * reaches DialogCallBack as index 1 and a right button click as index 2. When buttonCount is below
 * 2, only the right button shows. The text is set afterwards through the three setters, and
 * closing the dialog is left to the caller.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fennovel.app.R;

/**
 * A white confirm dialog: title, message and a left (1, cancel) and right (2, confirm) button
 * reported to the callback. It does not dismiss itself.
 */
public class WhitebackgroundDialog extends Dialog {

    private final TextView mTitle;
    private final TextView mMessage;
    private final Button mLeft;
    private final Button mRight;

    public WhitebackgroundDialog(Context context, int themeResId, int buttonCount, final DialogCallBack callBack) {
        super(context, themeResId);
        setContentView(R.layout.views_whitebackground_dialog);
        mTitle = findViewById(R.id.views_wb_title);
        mMessage = findViewById(R.id.views_wb_message);
        mLeft = findViewById(R.id.views_wb_left);
        mRight = findViewById(R.id.views_wb_right);
        // Counts of 0 and 1 both hide the left button; the right button is never hidden.
        if (buttonCount < 2) {
            mLeft.setVisibility(View.GONE);
        }
        mLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.bttonclick(1);
            }
        });
        mRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.bttonclick(2);
            }
        });
    }

    public void setTitletext(String title) {
        mTitle.setText(title);
    }

    public void setMessagetext(String message) {
        mMessage.setText(message);
    }

    /**
     * Both labels are set together; when the left button is hidden, its text is still set but not
     * shown.
     */
    public void setButtonText(String left, String right) {
        mLeft.setText(left);
        mRight.setText(right);
    }

    public interface DialogCallBack {
        void bttonclick(int buttonIndex);

        void bttonclick(int buttonIndex, int position);
    }
}
