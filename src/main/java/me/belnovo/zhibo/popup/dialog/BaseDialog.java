/*
 * Base dialog with no title bar whose window is widened to 90% of the screen whenever content is
 * set, and which reports an outcome of type T to listeners. A result flows through
 * finishWithResult: a cancelled DialogResult goes to the CancelListener and stops there. Anything
 * else, including null, reaches the ResultCallback with its value. notifyConfirm separately hands
 * a value to the ConfirmCallback.
 */
package me.belnovo.zhibo.popup.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import me.belnovo.zhibo.utils.DeviceUtils;

public class BaseDialog<T> extends Dialog {


    private ConfirmCallback<T> confirmCallback;
    private ResultCallback<T> resultCallback;
    CancelListener cancelListener;


    public BaseDialog(Context context) {
        super(context);
    }


    public static Activity getActivityOf(Dialog dlg) {
        return getActivityOf(dlg.getContext());
    }

    public static Activity getActivityOf(Context context) {
        Activity activity = DeviceUtils.getActivity(context);
        return activity;
    }

    private void adjustWidth() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Example: a 1080-pixel-wide display gives (int)(1080 * 0.9) = 972.
        params.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.9f);
        // Subclasses can override the width or other fields here; the hook runs after the default
        // width is set and before the params are applied.
        onAdjustLayoutParams(params);
        getWindow().setAttributes(params);
    }


    public BaseDialog<T> setConfirmCallback(ConfirmCallback<T> confirmCallback) {
        this.confirmCallback = confirmCallback;
        return this;
    }

    public BaseDialog<T> setResultCallback(ResultCallback<T> p) {
        resultCallback = p;
        return this;
    }

    protected void onAdjustLayoutParams(WindowManager.LayoutParams params) {

    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * Wraps the value in a DialogResult whose code stays 1, so it is never treated as cancelled.
     */
    protected boolean finishWithValue(final T result) {
        return finishWithResult(new DialogResult<T>() {
            @Override
            public T getValue() {
                return result;
            }
        });
    }

    protected boolean finishWithResult(DialogResult<T> result) {
        T data = null;
        if (result != null) {
            // With the default getCode of 1 this is false. Only a result that overrides getCode to
            // another value is cancelled, and then no result callback runs and false is returned.
            if (result.isCancelled()) {


                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
                return false;
            }
            // Hook for DialogResult subclasses; the base onCodeChanged does nothing.
            result.onCodeChanged(result.getCode());
            data = result.getValue();
        }
        // A null result skips the checks above and reaches the callback with null data.
        if (resultCallback != null) {
            resultCallback.onResult(this, data);
        }


        return true;
    }

    public DialogResult<T> newResult() {
        return new DialogResult<T>();
    }

    protected void notifyConfirm(DialogResult<T> result) {
        if (confirmCallback != null) {
            confirmCallback.onConfirm(this, result != null ? result.getValue() : null);
        }
    }

    protected void onConfirm() {
        // A fresh DialogResult holds a null value, so the result callback receives null.
        finishWithResult(newResult());
    }

    protected void onCancel() {
        // Cancelling reports through the confirm callback with a null value; the cancel listener
        // is reached only through a cancelled result in finishWithResult.
        notifyConfirm(newResult());
    }

    public Activity getActivity() {
        return BaseDialog.getActivityOf(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must precede any content being added, so it runs before super.onCreate and before
        // subclasses call setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    public static interface ConfirmCallback<T> {
        void onConfirm(Dialog dialog, T value);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        adjustWidth();
    }

    public static interface CancelListener {
        void onCancel();
    }

    /**
     * Code 1 means not cancelled; subclasses change getCode to report other outcomes.
     */
    public static class DialogResult<T> {

        private T value;

        public DialogResult() {
        }

        public DialogResult(T value) {
            this.value = value;
        }

        public void onCodeChanged(int newCode) {
        }

        public boolean isCancelled() {
            return getCode() != 1;
        }

        public T getValue() {
            return value;
        }

        public int getCode() {
            return 1;
        }
    }

    public interface ResultCallback<PT> {
        void onResult(Dialog dialog, PT value);
    }
}
