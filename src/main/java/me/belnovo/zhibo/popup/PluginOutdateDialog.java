/*
 * A two-button dialog with a message, a cancel button and an update button, all with texts from
 * string resources. Texts set before the layout exists are cached in pendingTexts by view id and
 * applied at the end of onCreate, so the setters can be called before show. Cancel goes to the
 * base onCancel and update to onConfirm, and each then dismisses.
 */
package me.belnovo.zhibo.popup;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.HashMap;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.popup.dialog.BaseDialog;

public class PluginOutdateDialog<T> extends BaseDialog<T> {
    private TextView messageView;
    private TextView cancelView;
    private TextView updateView;
    /**
     * Keyed by view id; holds the texts set before the views exist.
     */
    HashMap<Integer, String> pendingTexts = new HashMap<>();

    public PluginOutdateDialog(Context context) {
        super(context);
    }

    /**
     * When the view is found, a null text leaves its current text in place. When it is not found,
     * the text is cached for later, null or not.
     */
    private void setTextOrCache(int id, String text) {
        TextView textView = (TextView) findViewById(id);
        if (textView != null) {
            if (text != null) {
                textView.setText(text);
            }
        } else {
            pendingTexts.put(id, text);
        }
    }

    /**
     * If nothing was cached, get returns null and the layout's default text is kept.
     */
    private void applyCachedText(int id) {
        String text = pendingTexts.get(id);
        setTextOrCache(id, text);
    }

    public void setMessageText(int resId) {
        // The resource is resolved at call time, so an unknown id fails here rather than in
        // onCreate.
        setTextOrCache(R.id.tv_msg, getContext().getString(resId));
    }

    @Override
    protected void onAdjustLayoutParams(WindowManager.LayoutParams p) {
        super.onAdjustLayoutParams(p);
        // After the base adjustments, the window wraps its content in both directions.
        p.width = WindowManager.LayoutParams.WRAP_CONTENT;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    public void setCancelText(int resId) {
        setTextOrCache(R.id.tv_cancel, getContext().getString(resId));

    }

    public void setUpdateText(int resId) {
        setTextOrCache(R.id.tv_go_to_update, getContext().getString(resId));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_plugin_outdate);
        messageView = (TextView) findViewById(R.id.tv_msg);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        updateView = (TextView) findViewById(R.id.tv_go_to_update);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
                dismiss();
            }
        });
        updateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
                dismiss();
            }
        });
        // Runs after the views are found, so cached texts reach them now and are not cached again.
        applyCachedText(R.id.tv_msg);
        applyCachedText(R.id.tv_cancel);
        applyCachedText(R.id.tv_go_to_update);
    }
}
