/*
 * Player screen that adds the standard overlay and bottom layouts once super.onCreate has set up
 * both regions.
 */
package me.belnovo.zhibo.activity;

import android.os.Bundle;

import me.belnovo.zhibo.R;

public class BasePlayerUIActivity extends BasePlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addOverlayLayout(R.layout.activity_player_ui_over);
        setBottomLayout(R.layout.activity_player_ui_bottom);
    }
}
