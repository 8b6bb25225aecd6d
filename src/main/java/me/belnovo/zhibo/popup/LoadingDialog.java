/*
 * A progress dialog with an optional message. With a message, the text shows on a white panel;
 * without one, only the spinner shows over a transparent background. setMessageText stores the
 * message and updateMessageView applies it only once the views exist, so the message can be set
 * before or after creation, with onCreate applying it again.
 */
package me.belnovo.zhibo.popup;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import me.belnovo.zhibo.R;

public class LoadingDialog extends ProgressDialog {
    ProgressBar progressBar;
    TextView messageView;
    String message;
    ViewGroup rootLayout;
    public LoadingDialog(Context context) {
        super(context);
    }

    /**
     * Returns this for chaining. Passing null switches back to the spinner-only look.
     */
    public LoadingDialog setMessageText(String message) {
        this.message = message;
        updateMessageView();
        return this;
    }

    void updateMessageView() {
        // Before onCreate the views are null, so this does nothing and onCreate applies the stored
        // message later.
        if (messageView != null) {
            if (message != null) {
                messageView.setText(message);
                messageView.setVisibility(View.VISIBLE);
                rootLayout.setBackgroundColor(Color.WHITE);
            } else {
                messageView.setVisibility(View.GONE);
                rootLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading_stlib);
        progressBar = (ProgressBar) findViewById(R.id.pb);
        messageView = (TextView) findViewById(R.id.tv);
        rootLayout = (ViewGroup) findViewById(R.id.ll_root);
        updateMessageView();

        // A transparent window background lets only the root layout's color show.
        getWindow().setBackgroundDrawable(getContext().getResources().getDrawable(R.color.transparent));
    }
}
