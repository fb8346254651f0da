/*
 * Builds a prompt dialog at 78% of screen width whose title, hint, input text, button labels and
 * images are set through chained setters before it is shown. initView applies those values once,
 * with -1 ids or colours meaning keep the layout's default. It then hides or reveals parts
 * according to showType. The close image dismisses the dialog; the cancel and confirm views are
 * protected, and no click handler for them is set in this class.
 */
package com.fennovel.jmuxkit.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fennovel.jmsmartutils.dialog.JMBaseDialogFragment;
import com.fennovel.jmsmartutils.system.JMScreen;
import com.fennovel.jmuxkit.R;

/**
 * 提示Dialog
 * 也是基础Dialog的简单使用
 */
public class JMPromptDialog extends JMBaseDialogFragment {

    /**
     * Handled values are 0, 1, 2, 4 and 5. Any other value, 3 included, leaves the layout as
     * inflated.
     */
    private int showType;
    private String titleStr;
    private String hintStr;
    private String confirmStr;
    private String cancelStr;
    private String inputTextStr;
    /**
     * build时 设置背景图片
     */
    private int bgDrawableId = -1;

    /**
     * -1 keeps the layout's close image.
     */
    private int closeImgId = -1;

    /**
     * Applied as the view's background, not its image source; -1 keeps the default.
     */
    private int hintImgId = -1;

    /**
     * 输入提示
     */
    private String inputHintStr;

    /**
     * -1 keeps the layout's cancel colour.
     */
    private int cancelColor = -1;


    protected RelativeLayout mBgLayout;
    protected ImageView mCloseImg;
    protected TextView mTitle;
    protected TextView mHint;
    protected EditText mInput;
    protected TextView mCancel;
    protected TextView mConfirm;
    protected View mSolidLine;
    protected View mHorizontalLine;
    protected LinearLayout mBtnLayout;
    protected ImageView mHintImg;

    public JMPromptDialog(FragmentActivity context) {
        super(context);
    }

    public JMPromptDialog setShowType(int showType) {
        this.showType = showType;
        return this;
    }

    @Override
    public int bindTheme() {
        return R.style.PromptDialogStyle;
    }

    @Override
    public int bindLayout() {
        return R.layout.view_dialog_prompt;
    }

    @Override
    protected void setLayout(Window window) {
        // Width is 78% of the screen width: 1080 px gives 842 px after truncation. The height
        // wraps the content.
        window.setLayout((int) (JMScreen.getWidth() * 0.78), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void initView(JMBaseDialogFragment dialogFragment, View view) {

        // The close image dismisses the dialog whatever showType is.
        setOnClick(R.id.close_img, v -> dismiss());

        mBgLayout = view.findViewById(R.id.layout_bg);
        mCloseImg = view.findViewById(R.id.close_img);
        mHintImg = view.findViewById(R.id.hint_img);
        mTitle = view.findViewById(R.id.title);
        mHint = view.findViewById(R.id.hint);
        mInput = view.findViewById(R.id.input);
        mCancel = view.findViewById(R.id.cancel);
        mConfirm = view.findViewById(R.id.confirm);
        mSolidLine = view.findViewById(R.id.solid_line);
        mHorizontalLine = view.findViewById(R.id.horizontal_line);
        mBtnLayout = view.findViewById(R.id.btn_layout);


        // Each -1 check lets an unset id fall back to the layout's own resource.
        if (bgDrawableId != -1) {
            mBgLayout.setBackgroundResource(bgDrawableId);
        }

        if (closeImgId != -1) {
            mCloseImg.setImageResource(closeImgId);
        }

        if (hintImgId != -1) {
            mHintImg.setBackgroundResource(hintImgId);
        }

        if (cancelColor != -1) {
            mCancel.setTextColor(cancelColor);
        }

        mTitle.setText(titleStr);
        mHint.setText(hintStr);
        mInput.setText(inputTextStr);
        mInput.setHint(inputHintStr);
        mCancel.setText(cancelStr);
        mConfirm.setText(confirmStr);

        //根据showType显示和隐藏布局
        switch (showType) {
            // No buttons: the button row and its separator are hidden, and a 4 dp bottom padding
            // closes the gap.
            case 0:
                mBgLayout.setPadding(0, 0, 0, JMScreen.dp2px(getContext(), 4));
                mBtnLayout.setVisibility(View.GONE);
                mHorizontalLine.setVisibility(View.GONE);
                break;
            case 1: {
                // INVISIBLE alone would keep the title's full height; text size 0 also shrinks
                // that space.
                mTitle.setVisibility(View.INVISIBLE);
                mTitle.setTextSize(0);
                mCancel.setVisibility(View.GONE);
                mSolidLine.setVisibility(View.GONE);
            }
            break;
            // Confirm only: cancel and its divider are removed, leaving one button.
            case 2:
                mCancel.setVisibility(View.GONE);
                mSolidLine.setVisibility(View.GONE);
                break;
            // The input field replaces the hint text.
            case 4: {
                mInput.setVisibility(View.VISIBLE);
                mHint.setVisibility(View.GONE);
            }
            break;
            case 5:
                mHintImg.setVisibility(View.VISIBLE);

                // The cast requires the title's parent to be a LinearLayout. The title is pushed
                // down 16 dp to sit below the revealed image.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTitle.getLayoutParams();
                params.topMargin = JMScreen.dp2px(16);
                mTitle.setLayoutParams(params);

                break;
            default:
                break;
        }
    }

    @Override
    public void onCancel(JMBaseDialogFragment dialogFragment) {
    }

    @Override
    public void onDismiss(JMBaseDialogFragment dialogFragment) {
    }

    @Override
    public void setWindowStyle(Window window) {
    }


    /**
     * The setters return this for chaining and must be called before the view is built, since
     * initView reads the fields only once.
     */
    public JMPromptDialog setTitleStr(String titleStr) {
        this.titleStr = titleStr;
        return this;
    }

    public JMPromptDialog setBgDrawableId(int bgDrawableId) {
        this.bgDrawableId = bgDrawableId;
        return this;
    }

    public JMPromptDialog setHintImgId(int hintImgId) {
        this.hintImgId = hintImgId;
        return this;
    }

    public JMPromptDialog setHintStr(String hintStr) {
        this.hintStr = hintStr;
        return this;
    }

    public JMPromptDialog setCloseImgId(int closeImgId) {
        this.closeImgId = closeImgId;
        return this;
    }

    public JMPromptDialog setInputHintStr(String inputHintStr) {
        this.inputHintStr = inputHintStr;
        return this;
    }

    public JMPromptDialog setInputTextStr(String inputTextStr) {
        this.inputTextStr = inputTextStr;
        return this;
    }

    public JMPromptDialog setConfirmStr(String confirmStr) {
        this.confirmStr = confirmStr;
        return this;
    }

    public JMPromptDialog setCancelStr(String cancelStr) {
        this.cancelStr = cancelStr;
        return this;
    }

    public JMPromptDialog setCancelColor(int cancelColor) {
        this.cancelColor = cancelColor;
        return this;
    }
}
