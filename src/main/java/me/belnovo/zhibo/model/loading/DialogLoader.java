/*
 * Adapts a LoadingDialog to Loader, so a request listener can show it when the request starts and
 * dismiss it when the response arrives. Without a context no dialog is built and both calls do
 * nothing. Any exception from show or dismiss is printed instead of thrown.
 */
package me.belnovo.zhibo.model.loading;

import android.app.Dialog;
import android.content.Context;

import me.belnovo.zhibo.popup.LoadingDialog;

/**
 * 加载时显示一个对话框，同时在{@link ResponseListener#onStart()}时显示，{@link ResponseListener#onResponse(RequestResult)}时关闭.
 */
public class DialogLoader implements Loader {

    /**
     * Stays null when the constructor got a null context, which turns show and hide into no-ops.
     */
    private Dialog dialog;

    public DialogLoader(Context context) {
        this(context, null);
    }

    public DialogLoader(Context context, String title) {
        if (context != null) {
            dialog = createDialog(context, title);
        }
    }

    private Dialog createDialog(Context context, String title) {
        LoadingDialog dlg = new LoadingDialog(context);
        if (title != null)
            dlg.setMessageText(title);
        return dlg;
    }

    @Override
    public void hide() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void show() {
        if (dialog != null) {
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
