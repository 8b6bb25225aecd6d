/*
 * A single-button confirm dialog with a fixed message and fixed confirm text; the cancel button is
 * hidden and no result callback is set.
 */
package me.belnovo.zhibo.popup;

import android.content.Context;

import me.belnovo.zhibo.popup.dialog.ConfirmDialog;

public class StorageInsufficientDialog extends ConfirmDialog {
    public StorageInsufficientDialog(Context context) {
        super(context);
        setCancelVisible(false);
        setContent("您的存储空间不足, 清理手机空间后, 再下载");
        setConfirmText("我知道了");
    }
}
