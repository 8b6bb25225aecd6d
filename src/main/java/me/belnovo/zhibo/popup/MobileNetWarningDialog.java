/*
 * A single-button confirm dialog with a fixed message. The cancel button is hidden, and the result
 * callback opens SettingActivity from the given context.
 */
package me.belnovo.zhibo.popup;

import android.app.Dialog;
import android.content.Context;

import me.belnovo.zhibo.activity.SettingActivity;
import me.belnovo.zhibo.popup.dialog.ConfirmDialog;
import me.belnovo.zhibo.utils.ActivityUtils;

public class MobileNetWarningDialog extends ConfirmDialog {
    public MobileNetWarningDialog(final Context context) {
        super(context);
        setCancelVisible(false);
        setContent("您当前处于蜂窝网络, 若要继续下载, 请在[设置]中更改");
        setConfirmText("更改");
        // The callback ignores the result value and starts the settings screen each time it runs.
        setResultCallback(new ResultCallback() {
            @Override
            public void onResult(Dialog dialog, Object res) {
                ActivityUtils.startActivity(context, SettingActivity.class);
            }
        });
    }
}
