package me.belnovo.zhibo.popup;

import android.app.Activity;
import android.view.Gravity;
import android.widget.TextView;

import me.belnovo.zhibo.popup.dialog.BaseDialog;

/**
 * 开通 VIP 成功的提示
 */
public class VipSuccessDialog extends BaseDialog<Object> {

    public VipSuccessDialog(Activity activity) {
        super(activity);
        TextView text = new TextView(activity);
        int padding = (int) (24 * activity.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setGravity(Gravity.CENTER);
        text.setText("开通VIP成功");
        setContentView(text);
    }
}
