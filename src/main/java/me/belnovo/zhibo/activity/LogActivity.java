package me.belnovo.zhibo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.activity.base.BaseActivity;
import me.belnovo.zhibo.utils.LogUtils;

public class LogActivity extends BaseActivity {
    private String logText;
    private TextView logView;

    @Override
    protected void initViews(View contentView) {
        super.initViews(contentView);
        logText = getIntent().getStringExtra("text");
        logView = (TextView) findViewById(R.id.tv_log);
        if (logText != null) {
            logView.setText(logText);
        } else {
            StringBuilder sb = new StringBuilder();
            if (LogUtils.logCache != null) {
                for (String s : LogUtils.logCache) {
                    sb.append(s);
                    sb.append("\n");
                }
            }
            logView.setText(sb);
        }
    }

    @Override
    protected void initData() {
        super.initData();
    }

    public static void start(Context context) {
        start(context, null);
    }

    public static void start(Context context, String log) {
        Intent intent = new Intent(context, LogActivity.class);
        intent.putExtra("text", log);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);
    }
}
