/*
 * Binds JMListDialogBean rows for JMListDialog in one of two layouts chosen at construction:
 * single-line, or a two-line form with text above a hint. Each row takes colour and bold from its
 * bean, where -1 selects a resource colour. Only String data is written as text, and convertData
 * lets subclasses bind other data. The divider view is hidden on the last row.
 */
package com.fennovel.jmuxkit.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fennovel.jmsmartutils.adapter.JMBaseAdapter;
import com.fennovel.jmuxkit.R;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 适配{@link JMListDialog}
 *
 * @param <Data> 列表中Item的Data类型，必须和JMListDialogBean中泛型一致，
 *               {@link JMListDialogBean}，{@link JMListDialogAdapter}，{@link JMListDialog.OnJMListDialogListener}
 *               这三个的泛型都要一致,注意这三个里面的泛型都是Data类型
 */
public class JMListDialogAdapter<Data> extends JMBaseAdapter<JMListDialogBean<Data>, BaseViewHolder> {

    /**
     * Fixed per instance; the branch in convert must match the layout picked in the constructor.
     */
    private boolean isSingle;

    public JMListDialogAdapter(boolean isSingle, @Nullable List<JMListDialogBean<Data>> data) {
        super(isSingle ? R.layout.view_item_jm_single_list_dialog : R.layout.view_item_jm_twin_list_dialog, data);
        this.isSingle = isSingle;
    }

    public JMListDialogAdapter(boolean isSingle) {
        this(isSingle, new ArrayList<>());
    }

    public JMListDialogAdapter() {
        this(true, new ArrayList<>());
    }

    @Override
    protected void convert(@NotNull BaseViewHolder helper, JMListDialogBean<Data> item) {

        TextView tv = helper.getView(R.id.tv);

        // -1 means "use the layout's color"; this applies to the title and hint too.
        tv.setTextColor(item.textColor != -1 ? item.textColor : ContextCompat.getColor(getContext(), R.color.title_1));
        tv.getPaint().setFakeBoldText(item.isBold);
        // Non-String data leaves whatever text the reused view already holds; subclasses set it in
        // convertData.
        if (item.data instanceof String)
            tv.setText((String) item.data);

        if (!isSingle) {

            TextView hint = helper.getView(R.id.hint);

            // Without a hint, the two-line layout hides both lines and shows the single title view
            // in their place, styled the same way.
            if (TextUtils.isEmpty(item.hint)) {
                tv.setVisibility(View.GONE);
                hint.setVisibility(View.GONE);
                TextView title = helper.getView(R.id.title);
                title.setVisibility(View.VISIBLE);
                title.setTextColor(item.textColor != -1 ? item.textColor : ContextCompat.getColor(getContext(), R.color.title_1));
                title.getPaint().setFakeBoldText(item.isBold);
                if (item.data instanceof String)
                    title.setText((String) item.data);
            } else {
                // Visibility is set on both branches because row views are reused and may come
                // from the other case.
                tv.setVisibility(View.VISIBLE);
                hint.setVisibility(View.VISIBLE);
                hint.setText(item.hint);
                helper.getView(R.id.title).setVisibility(View.GONE);
                hint.setTextColor(item.hintColor != -1 ? item.hintColor : ContextCompat.getColor(getContext(), R.color.dottedline_3_0_dot_5px));
            }
        }

        // Runs after the built-in binding, so a subclass can override anything set above.
        convertData(helper, item.data);

        View view = helper.getView(R.id.view);
        // Hides the divider only under the last row. With 4 items, position 3 hides it and
        // positions 0 to 2 show it.
        if (helper.getAdapterPosition() == getData().size() - 1)
            view.setVisibility(View.GONE);
        else
            view.setVisibility(View.VISIBLE);
    }

    /**
     * Default does nothing; subclasses override it to bind their own data.
     */
    public void convertData(@NotNull BaseViewHolder helper, Data item) {

    }
}
