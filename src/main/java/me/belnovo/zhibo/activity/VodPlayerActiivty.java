/*
 * Player screen that adds no behavior to BasePlayerUIActivity.
 */
package me.belnovo.zhibo.activity;

import android.os.Bundle;

public class VodPlayerActiivty extends BasePlayerUIActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
