/*
 * Shows a list of strings as a full-width dialog pinned to the bottom of the window, using the
 * caller's theme. A tap on a row closes the dialog and then passes the click on unchanged to
 * SelectDialogListener, so position indexes into names. A tap outside cancels the dialog without
 * any callback.
 */
package com.fennovel.app.views;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fennovel.app.R;

import java.util.List;

/**
 * A bottom sheet listing names; a tap reports the row and closes the sheet, a tap outside cancels.
 */
public class SelectDialog extends Dialog {

    public SelectDialog(Activity activity, int themeResId, final SelectDialogListener listener, List<String> names) {
        super(activity, themeResId);
        setContentView(R.layout.views_select_dialog);
        ListView list = findViewById(R.id.views_select_list);
        list.setAdapter(new ArrayAdapter<>(activity, R.layout.views_select_dialog_item, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is dismissed before the listener runs, so it is already closing
                // whatever the listener does next.
                dismiss();
                listener.onItemClick(parent, view, position, id);
            }
        });
        setCanceledOnTouchOutside(true);
        getWindow().setGravity(Gravity.BOTTOM);
        // Width is widened after the gravity is set; MATCH_PARENT makes the sheet span the window
        // instead of wrapping the list.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
    }

    public interface SelectDialogListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }
}
