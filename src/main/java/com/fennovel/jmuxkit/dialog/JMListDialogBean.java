package com.fennovel.jmuxkit.dialog;

/**
 * {@link JMListDialog}的一项
 *
 * @param <Data> 该项的数据，为String时直接显示
 */
public class JMListDialogBean<Data> {

    /**
     * -1 表示使用布局中的颜色
     */
    public int textColor = -1;
    public boolean isBold;
    public Data data;
    /**
     * 双行列表的第二行；为空时只显示居中的标题
     */
    public String hint;
    /**
     * -1 表示使用布局中的颜色
     */
    public int hintColor = -1;
}
