/*
 * Two-button confirm dialog that builds a fixed frame layout and can place a custom layout inside
 * its content area. Texts, checkbox state and the checkbox listener are kept in fields. Setters
 * called before the views exist are replayed when the frame is built; after that they apply at
 * once. The confirm button runs onConfirm before dismissing, while the cancel button dismisses
 * before calling onCancel.
 */
package me.belnovo.zhibo.popup.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import me.belnovo.zhibo.R;

public class ConfirmDialog<T> extends BaseDialog<T> {
    String content, cancelText, confirmText, checkBoxText;
    /**
     * Only cancelVisible starts true; the checkbox stays hidden unless it is enabled.
     */
    boolean checkBoxVisible, cancelVisible = true;
    CompoundButton.OnCheckedChangeListener checkedListener;
    private ViewGroup contentContainer;
    private TextView contentView;
    private CheckBox checkBox;
    private TextView cancelView;
    private TextView confirmView;

    public ConfirmDialog(Context context) {
        super(context);
    }

    /**
     * Layout inflated into the content area; 0 means none.
     */
    public int getContentLayoutId() {
        return 0;
    }

    public void setOnCheckedListener(CompoundButton.OnCheckedChangeListener checkedListener) {
        this.checkedListener = checkedListener;
        if (checkBox != null) {
            checkBox.setOnCheckedChangeListener(checkedListener);
        }
    }

    public void setCheckBoxVisible(boolean checkBoxVisible) {
        this.checkBoxVisible = checkBoxVisible;
        if (checkBox != null) {
            checkBox.setVisibility(this.checkBoxVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only recorded; it takes effect when the frame is first built, so it must be set before the
     * dialog is created.
     */
    public void setCancelVisible(boolean visible) {
        cancelVisible = visible;
    }

    public void setContent(String content) {
        this.content = content;
        if (contentView != null) {
            contentView.setText(content);
        }
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
        if (cancelView != null) {
            cancelView.setText(cancelText);
        }
    }

    public void setCheckBoxText(String checkBoxText) {
        this.checkBoxText = checkBoxText;
        if (checkBox != null) {
            checkBox.setText(checkBoxText);
        }
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        if (confirmView != null) {
            confirmView.setText(confirmText);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentLayoutId());
    }

    @Override
    public void setContentView(int layoutResID) {
        // Once the frame exists, later calls only swap the content area's children and keep the
        // buttons and window size.
        if (contentContainer != null) {
            contentContainer.removeAllViews();
            getLayoutInflater().inflate(layoutResID, contentContainer, true);
            return;
        }
        // Goes through BaseDialog, so the 90% width adjustment happens once, for the frame.
        super.setContentView(R.layout.dialog_confirm_dialog);
        contentContainer = (ViewGroup) findViewById(R.id.ll_confrim_dialog_content);
        // With 0, which getContentLayoutId returns by default, the frame's own content children
        // stay.
        if (layoutResID != 0) {
            contentContainer.removeAllViews();
            getLayoutInflater().inflate(layoutResID, contentContainer, true);
        }


        // Searched in the whole window, which now includes any inflated content layout.
        contentView = (TextView) findViewById(R.id.tv_content);
        checkBox = (CheckBox) findViewById(R.id.cb_extra);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        confirmView = (TextView) findViewById(R.id.tv_confirm);
        // Replays values set before the views existed. Content and checkbox text are applied even
        // when null, but button texts only when set, so otherwise the layout's default button
        // labels stay.
        setCheckBoxVisible(checkBoxVisible);
        setOnCheckedListener(checkedListener);
        setContent(content);
        if (cancelText != null) {
            setCancelText(cancelText);
        }
        if (confirmText != null) {
            setConfirmText(confirmText);
        }
        setCheckBoxText(checkBoxText);


        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onCancel();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
                dismiss();
            }
        });

        // The divider is hidden together with the cancel button.
        if (!cancelVisible) {
            cancelView.setVisibility(View.GONE);
            findViewById(R.id.confirm_button_divider).setVisibility(View.GONE);
        }
    }
}
