/*
 * Fills guardian rows with account, name and phone, plus a delete icon. Tapping delete stores that
 * row's id in a field shared by the adapter and opens a two-button confirm dialog. A single
 * callback dismisses the dialog on button 1, and on button 2 sends "delete" with the stored id
 * through the service proxy before dismissing. Only one pending id is held, so the last tapped row
 * is the one deleted.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.entitys.FictitiousAccount;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.service.ServiceProcessProxy;
import com.fennovel.app.views.WhitebackgroundDialog;

public class GuardianAdapter extends  BaseViewHolderAdapter<FictitiousAccount, GuardianAdapter.ViewHolder> {

	private ServiceProcessProxy mSProxy;

	public GuardianAdapter(Context context, ImageHelper imageHelper, ServiceProcessProxy sProxy) {
		super(context, imageHelper);
		this.mCtx = context;
		this.mSProxy = sProxy;
	}

	@Override
	public View createItemView(LayoutInflater inflater, int position) {
		return inflater.inflate(R.layout.guardian_list_item, null);
	}

	class ViewHolder{
		TextView guardian;
		TextView guardian_name;
		TextView guardian_phone;
		ImageView delete;
	}
	/**
	 * Set on each delete tap and read by the dialog callback. A later tap before confirming
	 * replaces it.
	 */
	String id;
	@Override
	public ViewHolder createAndBindViewHolder(View view, int position) {
		ViewHolder holder=new ViewHolder();
		holder.guardian= (TextView) view.findViewById(R.id.guardian);
		holder.guardian_name= (TextView) view.findViewById(R.id.guardian_name);
		holder.guardian_phone= (TextView) view.findViewById(R.id.guardian_phone);
		holder.delete= (ImageView) view.findViewById(R.id.delete);
		return holder;
	}

	/**
	 * The dialog opened by the latest delete tap; the callback dismisses this one.
	 */
	WhitebackgroundDialog confirm_delete_dialog;
	@Override
	public void bindDataToView(ViewHolder holder, final FictitiousAccount faBean, int position) {
		holder.guardian.setText(faBean.account);
		holder.guardian_name.setText(faBean.name);
		holder.guardian_phone.setText(faBean.phone);
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The id is recorded before the dialog opens, so the callback acts on this row.
				id=faBean.id;
				confirm_delete_dialog = new WhitebackgroundDialog(mCtx,
						R.style.MyDialogStyle, 2, callBackErrodialog);
				confirm_delete_dialog.setTitletext(mLanguageUtil
						.getString("warning"));
				confirm_delete_dialog.setMessagetext(mLanguageUtil
						.getString("is_sure_delete"));
				confirm_delete_dialog.setButtonText(
						mLanguageUtil
								.getString("common_cancel_text"),
						mLanguageUtil.getString("common_delete"));
				confirm_delete_dialog.show();
			}
		});

	}
	WhitebackgroundDialog.DialogCallBack callBackErrodialog = new WhitebackgroundDialog.DialogCallBack() {

		@Override
		public void bttonclick(int buttonIndex) {
			// Index 2 sends the delete and index 1 only dismisses. Any other index does nothing
			// and leaves the dialog open.
			switch (buttonIndex) {
				case 1:
					confirm_delete_dialog.dismiss();
					break;
				case 2:
					mSProxy.Method("delete",id);
					confirm_delete_dialog.dismiss();
					break;
				default:
					break;
			}
		}

		// The two-argument variant has no effect for this dialog.
		@Override
		public void bttonclick(int buttonIndex, int menuposition) {

		}
	};

}
