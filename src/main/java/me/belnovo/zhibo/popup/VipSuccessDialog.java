package me.belnovo.zhibo.popup;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import me.belnovo.zhibo.popup.dialog.BaseDialog;

/**
 * 开通 VIP 成功的提示
 */
public class VipSuccessDialog extends BaseDialog<Object> {

    public VipSuccessDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(getContext());
        int padding = (int) (24 * getContext().getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setGravity(Gravity.CENTER);
        text.setText("开通VIP成功");
        setContentView(text);
    }
}
