/*
 * A confirm dialog for picking an integer with a seek bar and step buttons, returning the bar's
 * progress as its result. Callers set minValue, maxValue and curValue before the dialog is
 * created, because onCreate reads them once to set up the bar and labels. The bar runs from 0 to
 * maxValue. Its change listener pushes any position below minValue back to minValue and otherwise
 * shows the formatted value.
 */
package me.belnovo.zhibo.popup;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.popup.dialog.ConfirmDialog;
import me.belnovo.zhibo.ui.RepeatTouchListener;
import me.belnovo.zhibo.utils.DeviceUtils;

public class SetValueDialog extends ConfirmDialog<Integer> {
    /**
     * Read only in onCreate; changing these afterwards does not update the bar or labels.
     */
    public int minValue;
    public int maxValue;
    public int curValue;

    private TextView minValueView;
    private TextView maxValueView;
    private TextView curValueView;
    private TextView addButton;
    private TextView minusButton;
    private SeekBar seekBar;
    private int unitMode = 1; // 0: plain number, 1: time value

    /**
     * Mode 0 prints the plain number; any other mode formats it with DeviceUtils.formatTime.
     */
    private String formatValue(int value) {
        if (unitMode == 0) {
            return value + "";
        } else {
            return DeviceUtils.formatTime(value);
        }
    }

    /**
     * Mode 1 steps by 1000 and every other mode by 1. Example: at progress 30000 in mode 1,
     * pressing add gives 31000.
     */
    private int getStep() {
        int step = 1;
        switch (unitMode) {
            case 1:
                step = 1000;
                break;
        }
        return step;
    }

    @Override
    public DialogResult<Integer> newResult() {
        // Reads the bar when the result is built, so onCreate must have run first.
        return new DialogResult<Integer>(seekBar.getProgress());
    }

    public SetValueDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_set_value);
        maxValueView = (TextView) findViewById(R.id.tv_max_value);
        minValueView = (TextView) findViewById(R.id.tv_min_value);
        curValueView = (TextView) findViewById(R.id.tv_cur_value);
        addButton = (TextView) findViewById(R.id.tv_add);
        minusButton = (TextView) findViewById(R.id.tv_minus);
        seekBar = (SeekBar) findViewById(R.id.pb_set_value);
        // The bar's lower bound stays 0; minValue is enforced only in the change listener below.
        seekBar.setMax(maxValue);
        minValueView.setText(formatValue(minValue));
        maxValueView.setText(formatValue(maxValue));
        curValueView.setText(formatValue(curValue));
        seekBar.setProgress(curValue);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Setting minValue fires this listener again, which then updates the label.
                // Example: with minValue 5000, a minus step from 5500 to 4500 is pushed back to
                // 5000.
                if (progress < minValue) {
                    seekBar.setProgress(minValue);
                    return;
                }
                curValueView.setText(formatValue(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar clamps values above maxValue, so add stops at the max.
                seekBar.setProgress(seekBar.getProgress() + getStep());
            }
        });
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seekBar.setProgress(seekBar.getProgress() - getStep());
            }
        });
        // A second stepping path: each onRepeat from RepeatTouchListener moves the bar one more
        // step in the same direction.
        addButton.setOnTouchListener(new RepeatTouchListener() {
            @Override
            protected void onRepeat(int repeatCount) {
                seekBar.setProgress(seekBar.getProgress() + getStep());
            }
        });
        minusButton.setOnTouchListener(new RepeatTouchListener() {
            @Override
            protected void onRepeat(int repeatCount) {
                seekBar.setProgress(seekBar.getProgress() - getStep());
            }
        });
    }
}
