/*
 * A confirm dialog with a title and a single editable field whose text is the result. Title,
 * initial text and input type can be set before or after creation. Each setter stores its value
 * and touches the view only if the view already exists, and onCreate replays all three once the
 * views are found.
 */
package me.belnovo.zhibo.popup;

import android.content.Context;
import android.os.Bundle;
import android.text.Selection;
import android.widget.EditText;
import android.widget.TextView;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.popup.dialog.ConfirmDialog;
import me.belnovo.zhibo.utils.ViewUtils;

public class InputDialog extends ConfirmDialog<String> {
    public enum InputType {
        Number
    }

    private TextView titleView;
    private EditText inputView;
    private String titleText;
    private String contentText;
    InputType inputType;

    public InputDialog(Context context) {
        super(context);
    }

    public void setTitleText(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
        titleText = title;
    }

    public void setInputType(InputType type) {
        // A null type is stored but changes nothing; only Number has an effect.
        if (inputView != null && type != null) {
            switch (type) {
                case Number:
                    ViewUtils.setNumericInput(inputView);
                    break;
            }
        }
        inputType = type;
    }

    @Override
    public DialogResult<String> newResult() {
        // The value is read from the field when asked, so it reflects any edits made after
        // creation.
        return new DialogResult() {
            public String getText() {
                return inputView.getText().toString();
            }

            @Override
            public Object getValue() {
                return getText();
            }
        };
    }

    public void setContentText(String content) {
        if (inputView != null) {
            inputView.setText(content);
        }
        contentText = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_command);
        inputView = (EditText) findViewById(R.id.et_input_command);
        titleView = (TextView) findViewById(R.id.tv_input_dialog_title);
        // Replays values set before creation, since the setters skipped the views while they were
        // still null.
        setTitleText(titleText);
        setContentText(contentText);
        setInputType(inputType);
        // Selects the whole prefilled text so that typing replaces it.
        Selection.selectAll(inputView.getText());
    }
}
