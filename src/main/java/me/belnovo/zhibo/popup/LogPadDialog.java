/*
 * Shows an in-app log kept in a static list that all instances share, filled by resetLog and
 * appendLog whether or not a dialog is open. While the dialog is shown, a repeating timer copies
 * the list into the views on each tick. Dismissing cancels the timer, and onCreate restarts it.
 * The clear button empties the shared list and both views.
 */
package me.belnovo.zhibo.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.adapter.view.SimpleListAdapter;
import me.belnovo.zhibo.utils.RepeatTimer;

public class LogPadDialog extends Dialog {
    /**
     * Static, so it outlives any dialog and every instance sees the same lines.
     */
    private static List<String> logLines = new ArrayList<>();
    private TextView logView;
    private ListView logList;
    private View clearButton;
    /**
     * Each tick copies the whole list into both the hidden text view and the adapter.
     */
    private RepeatTimer refreshTimer = new RepeatTimer(500, 1000, new RepeatTimer.ControlledTickListener() {
        @Override
        public boolean onTickControlled(int repeatCount, RepeatTimer repeat) {
            logView.setText(logLines.toString());
            logAdapter.replaceAll(logLines);
            return false;
        }
    });

    SimpleListAdapter<String> logAdapter =new SimpleListAdapter<String>(null);

    public LogPadDialog(Context context) {
        super(context);
    }

    /**
     * Drops all earlier lines and leaves exactly one.
     */
    public static void resetLog(String log) {
        logLines.clear();
        logLines.add(log);
    }

    public static void appendLog(String log) {
        logLines.add(log);
        // Not a sliding window: adding the 101st line empties the whole list, including that line,
        // so it restarts from zero.
        if (logLines.size() > 100) {
            logLines.clear();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_log_pad);
        logView = (TextView) findViewById(R.id.tv_log);
        clearButton = findViewById(R.id.btn_clear);
        logView.setText(logLines.toString());
        // The text view keeps being updated but stays hidden; the list shows the lines.
        logView.setVisibility(View.GONE);
        logList = (ListView) findViewById(R.id.lv);

        logList.setAdapter(logAdapter);
        // Rows wrap their text height and show left-aligned white text over the transparent
        // window.
        logAdapter.setItemHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        logAdapter.setGravity(Gravity.LEFT);
        logAdapter.setTextColor(Color.WHITE);

        logAdapter.replaceAll(logLines);
        getWindow().setBackgroundDrawable(getContext().getResources().getDrawable(R.color.transparent));

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logLines.clear();
                logView.setText("");
                logAdapter.reset();
            }
        });
        // Stops the refresh ticks once the dialog is gone.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                refreshTimer.cancel();
            }
        });
        // Started last, so the views the ticks touch are already set.
        refreshTimer.restart();
    }
}
