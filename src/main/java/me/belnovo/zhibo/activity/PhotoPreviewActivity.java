package me.belnovo.zhibo.activity;

import android.view.View;

import me.belnovo.zhibo.activity.base.BaseActivity;

/**
 * Photo preview activity
 */

public class PhotoPreviewActivity extends BaseActivity {

    @Override
    protected void initViews(View contentView) {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }
}
