package me.belnovo.zhibo.activity;

import android.os.Bundle;

public class LivePlayerActivity extends BasePlayerUIActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }
}
