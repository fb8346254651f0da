/*
 * Builds a centred dialog whose width is the screen width less a margin on each side.
 */
package com.fennovel.app.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fennovel.app.R;

/**
 * A centred dialog whose content is a given view, built once through Builder and reused.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private final Context mContext;
        private View mContentView;
        private int mMargin;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setContentView(View view) {
            mContentView = view;
            return this;
        }

        /**
         * The window keeps px free on the left and on the right.
         */
        public Builder setMargin(int px) {
            mMargin = px;
            return this;
        }

        /**
         * Without a setMargin call the margin is 0 and the dialog spans the full screen width.
         */
        public CustomDialog create() {
            CustomDialog dialog = new CustomDialog(mContext, R.style.views_alert_dialog);
            dialog.setContentView(mContentView);
            Window window = dialog.getWindow();
            // Centres the window both horizontally and vertically.
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();
            // E.g. a 1080 px wide screen with a 60 px margin gives 1080 - 2 * 60 = 960 px.
            lp.width = mContext.getResources().getDisplayMetrics().widthPixels - 2 * mMargin;
            window.setAttributes(lp);
            return dialog;
        }
    }
}
