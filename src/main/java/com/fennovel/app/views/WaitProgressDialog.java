package com.fennovel.app.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.R;

/**
 * The modal spinner with a message shown while a request runs.
 */
public class WaitProgressDialog {

    private Dialog mDialog;

    /**
     * Shows the spinner on context; touchHide lets a tap outside (or back) close it. A null or
     * finishing activity shows nothing.
     */
    public void show(Context context, String text, boolean touchHide) {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.views_wait_progress_dialog, null);
        ImageView img = view.findViewById(R.id.views_wait_img);
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.view_wait_progress_dialog);
        anim.setInterpolator(new LinearInterpolator());
        img.startAnimation(anim);
        TextView msg = view.findViewById(R.id.views_wait_text);
        msg.setText(text);
        // The text line is hidden for null or empty text, leaving the spinner alone.
        msg.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
        // Each show builds a new dialog and dismiss closes only the latest one, so calls should be
        // paired.
        mDialog = new Dialog(context, R.style.views_alert_dialog);
        mDialog.setContentView(view);
        // setCancelable governs the back key; setCanceledOnTouchOutside governs the outside tap.
        mDialog.setCancelable(touchHide);
        mDialog.setCanceledOnTouchOutside(touchHide);
        mDialog.show();
    }

    /**
     * Safe to call again, and after the activity has gone.
     */
    public void dismiss() {
        // mDialog is cleared before dismissing, so a second call does nothing even if the first
        // one threw.
        Dialog dialog = mDialog;
        mDialog = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the window was already removed with its activity
            }
        }
    }
}
