/*
 * Builds a message dialog with cancel and OK buttons and a warning icon from the
 * views_alert_dialog layout. createDialog must run before any setter, because it inflates the
 * layout and assigns the view fields the setters dereference. Button captions come from
 * LanguageUtil keys. Cancel dismisses the dialog until setCancelOnClickListener replaces that
 * listener, and OK does nothing until setOkOnClickListener is called.
 */
package com.fennovel.app.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;

/**
 * 按钮提示确认框
 */
public class AlertDialog extends Dialog {

	private TextView msg;
	private Button cancel;
	private Button ok;
	private ImageView imagWarnIcon;
    private Activity mContext;

	public AlertDialog(Activity context, int theme) {
		super(context, theme);
        this.mContext = context;
	}

	public AlertDialog(Activity context) {
		this(context, R.style.views_alert_dialog);
        this.mContext = context;
	}

	public void setButtonOkTextColor(int color){
        ok.setTextColor(color);
    }

    public void setButtonCancelTextColor(int color){
        cancel.setTextColor(color);
    }

	/**
	 * Inflates the layout, looks up each view, sets both captions and wires only cancel to
	 * dismiss; it returns this so construction and showing can be chained.
	 */
	public AlertDialog createDialog() {

		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View windonView = inflater.inflate(R.layout.views_alert_dialog, null);
		setContentView(windonView);
		Window dialogWindow = AlertDialog.this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		msg = windonView.findViewById((R.id.views_msg));

		cancel = (Button) windonView.findViewById((R.id.views_cancel));
		cancel.setText(LanguageUtil.getInstance().getString("common_cancel_text"));
		imagWarnIcon = (ImageView) windonView.findViewById((R.id.warn_icon));


		ok = (Button) windonView.findViewById((R.id.views_ok));
		ok.setText(LanguageUtil.getInstance().getString("common_ok"));

		cancel.setOnClickListener(mOnClickListener);

		return this;
	}

	public void setMsg(CharSequence string) {

		 msg.setText(string);
	}

	/**
	 * 设置取消按钮
	 * 
	 * @param l
	 */
	public void setCancelOnClickListener(View.OnClickListener l) {
		cancel.setOnClickListener(l);
	}

	/**
	 * 设置确定按钮
	 * 
	 * @param l
	 */
	public void setOkOnClickListener(View.OnClickListener l) {
		ok.setOnClickListener(l);
	}








	/**
	 * Hides the icon only when goneFlag is true; passing false leaves visibility unchanged, so
	 * this cannot bring the icon back.
	 */
	public void setWarnIconVisibity(boolean goneFlag){
		if(goneFlag){
            imagWarnIcon.setVisibility(View.GONE);
        }
    }
	
	
	
	
	/**
	 * Default cancel action, attached by createDialog; it is replaced entirely, not chained, when
	 * a new cancel listener is set.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			AlertDialog.this.dismiss();
		}
	};



	public void setOkButtonText(String msg){
        ok.setText(msg);
    }
}
