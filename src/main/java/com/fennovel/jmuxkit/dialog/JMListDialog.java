/*
 * Shows a bottom-anchored list dialog at 90% of screen width, with rows built from
 * JMListDialogBean items and a cancel button. Callers set the list, the row type or a custom
 * adapter, and a listener before the view is built. initView makes a default adapter when none was
 * given, single-line when type is 0, and hands it the list. Tapping a row dismisses the dialog and
 * then passes that row's data to the listener.
 */
package com.fennovel.jmuxkit.dialog;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennovel.jmsmartutils.dialog.JMBaseDialogFragment;
import com.fennovel.jmsmartutils.system.JMScreen;
import com.fennovel.jmuxkit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 普通列表Dialog
 *
 * @param <Data> 列表中Item的Data类型，必须和JMListDialogBean中泛型一致，
 *               {@link JMListDialogBean}，{@link JMListDialogAdapter}，{@link JMListDialog.OnJMListDialogListener}
 *               这三个的泛型都要一致,注意这三个里面的泛型都是Data类型
 */
public class JMListDialog<Data> extends JMBaseDialogFragment {
    /**
     * Stays null until setList receives a non-null list and is passed unchanged to the adapter.
     */
    private List<JMListDialogBean<Data>> list;
    private JMListDialogAdapter<Data> adapter;

    private String cancelStr;
    /**
     * -1 keeps the layout's colour.
     */
    private int cancelTextColor = -1;

    private RecyclerView mRecyclerView;
    private TextView mCancel;

    /**
     * Only used when no adapter was supplied.
     */
    private int type = 0;  // 0 单行列表，其他为双行列表

    public JMListDialog(FragmentActivity context) {
        super(context);
    }

    public void setList(List<JMListDialogBean<Data>> list) {
        if (list != null) {
            // Copied so later edits to the caller's list do not change the rows.
            this.list = new ArrayList<>(list);
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    private OnJMListDialogListener onJMListDialogListener;

    public void setOnJMListDialogListener(OnJMListDialogListener onJMListDialogListener) {
        this.onJMListDialogListener = onJMListDialogListener;
    }

    /**
     * A supplied adapter takes precedence over type.
     */
    public void setAdapter(JMListDialogAdapter<Data> adapter) {
        this.adapter = adapter;
    }

    public JMListDialog setCancelStr(String cancelStr) {
        this.cancelStr = cancelStr;
        return this;
    }

    public JMListDialog setCancelTextColor(int cancelTextColor) {
        this.cancelTextColor = cancelTextColor;
        return this;
    }

    @Override
    public int bindTheme() {
        return R.style.PromptDialogStyle;
    }

    @Override
    public int bindLayout() {
        return R.layout.view_dialog_list;
    }

    @Override
    protected void setLayout(Window window) {
        // Width is 90% of the screen width: 1080 px gives 972 px. The height wraps the content.
        window.setLayout((int) (JMScreen.getWidth() * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void initView(JMBaseDialogFragment dialogFragment, View view) {

        mCancel = view.findViewById(R.id.cancel);
        // Null or empty keeps the layout's text.
        if (!TextUtils.isEmpty(cancelStr))
            mCancel.setText(cancelStr);
        if (cancelTextColor != -1)
            mCancel.setTextColor(cancelTextColor);

        mRecyclerView = view.findViewById(R.id.recycler_view);

        if (adapter == null) {
            adapter = new JMListDialogAdapter<>(type == 0);
        }
        adapter.setList(list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener((adapter1, view1, position) -> {

            // The dialog is dismissed before the listener runs, so the callback may open another
            // dialog.
            dismiss();

            if (onJMListDialogListener != null)
                onJMListDialogListener.onJmList(adapter.getData().get(position).data);
        });

        setOnClick(mCancel, v -> dismiss());
    }

    @Override
    public void setWindowStyle(Window window) {
        window.setGravity(Gravity.BOTTOM);
    }

    @Override
    public void onCancel(JMBaseDialogFragment dialogFragment) {

    }

    @Override
    public void onDismiss(JMBaseDialogFragment dialogFragment) {

    }

    public interface OnJMListDialogListener<Data> {
        void onJmList(Data data);
    }
}
