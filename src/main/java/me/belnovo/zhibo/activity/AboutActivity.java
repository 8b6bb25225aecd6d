/*
 * Shows the About screen with the app name and version, and adds two hidden gestures on the app
 * icon. A multi-click opens the command input dialog. A long press adds the build time and source
 * version strings from resources to the text. The long-press listener set in initData uses the
 * views found in initViews, so initViews must run first.
 */
package me.belnovo.zhibo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.activity.base.BaseActivity;
import me.belnovo.zhibo.popup.InputCommandDialog;
import me.belnovo.zhibo.ui.MultiClickListener;
import me.belnovo.zhibo.utils.DeviceUtils;

public class AboutActivity extends BaseActivity {

    private TextView infoView;
    private View iconView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle("关于");
    }

    @Override
    protected void initViews(View stubRoot) {
        super.initViews(stubRoot);
        iconView = stubRoot.findViewById(R.id.iv_app_icon);
        infoView = (TextView) stubRoot.findViewById(R.id.tv_info);
        // The name and the version are joined with no separator.
        infoView.setText(DeviceUtils.getAppContext().getResources().getText(R.string.app_name) + DeviceUtils.getVersionName());

        iconView.setOnClickListener(new MultiClickListener() {
            @Override
            protected void onMultiClick(View v) {
                new InputCommandDialog(v.getContext(), true).show();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        iconView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                infoView.setText(DeviceUtils.getAppContext().getResources().getText(R.string.app_name) + DeviceUtils.getVersionName() +
                        "_buildtime" + DeviceUtils.getStringRes(R.string.build_time) + "_v" +
                        DeviceUtils.getStringRes(R.string.svn_version));
                // Returning false marks the long press as not consumed.
                return false;
            }
        });
    }
}
