/*
 * Shows a bottom-anchored comment bar with the user's avatar, an input field and a post button,
 * and opens the soft keyboard on create. The post button goes through the base dialog's onConfirm.
 * The result object reads the field text and counts empty text as cancelled. Tapping the
 * surrounding root area, or a result code change, hides the keyboard and dismisses.
 */
package me.belnovo.zhibo.popup;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.model.dao.UserSession;
import me.belnovo.zhibo.popup.dialog.BaseDialog;
import me.belnovo.zhibo.utils.DeviceUtils;
import me.belnovo.zhibo.utils.ImageUtil;

public class CommentInputDialog extends BaseDialog<String> {

    private RelativeLayout commentBar;
    private ImageView userIcon;
    private EditText commentInput;
    private Button postButton;

    @Override
    protected void onAdjustLayoutParams(WindowManager.LayoutParams p) {
        p.gravity = Gravity.BOTTOM;
        p.horizontalMargin = 0.0F;
        p.width = DeviceUtils.getScreenWidth();
        p.height = -1;
    }

    @Override
    public DialogResult<String> newResult() {
        // Raw DialogResult whose value is read from the field each time it is asked for, not
        // captured when the result is created.
        return new DialogResult() {
            public String getText() {
                return commentInput.getText().toString();
            }

            @Override
            public Object getValue() {
                return getText();
            }

            @Override
            public void onCodeChanged(int code) {
                hideKeyboardAndDismiss();
            }

            @Override
            public boolean isCancelled() {
                // Only a zero-length string counts as cancelled; text made of spaces does not.
                return commentInput.getText().toString().isEmpty();
            }
        };
    }

    /**
     * Tries to hide the keyboard through the input field first. When that reports false, it falls
     * back to the activity's decor view, then dismisses either way.
     */
    public void hideKeyboardAndDismiss() {
        if (!DeviceUtils.hideKeyboardFrom(commentInput)) {
            DeviceUtils.hideKeyboardFrom(getActivity().getWindow().getDecorView());
        }
        dismiss();
    }

    public CommentInputDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_comment);
        commentBar = (RelativeLayout) findViewById(R.id.rl_commment_bar);
        userIcon = (ImageView) findViewById(R.id.iv_user_icon);
        String userPic = UserSession.instance.getUserIcon();
        // The avatar is loaded only when the session has a non-empty icon string; otherwise the
        // layout's default image stays.
        if(!TextUtils.isEmpty(userPic)) {
            ImageUtil.loadImage(userIcon,userPic);
        }

        commentInput = (EditText) findViewById(R.id.et_input_comments);
        postButton = (Button) findViewById(R.id.btn_post_comment);
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });

        DeviceUtils.showKeyboard(commentInput);
        // No dim and a transparent background, so the screen behind stays visible around the bar.
        getWindow().setDimAmount(0.0F);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        findViewById(R.id.fl_input_comment_dialog_root).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideKeyboardAndDismiss();
            }
        });
    }
}
