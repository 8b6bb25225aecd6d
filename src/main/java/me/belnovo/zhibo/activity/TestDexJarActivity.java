/*
 * Test screen with two buttons; each click hands a fixed id string to startTask, which starts a
 * new background thread.
 */
package me.belnovo.zhibo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.plugin.UrlParserHelper;

public class TestDexJarActivity extends Activity {
    /**
     * Threads are neither kept nor joined, so each click starts another one.
     */
    private void startTask(final String id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_dexjar);
        findViewById(R.id.ah_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTask("2200111491");
            }
        });
        findViewById(R.id.bj_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTask("2200291011");

            }
        });
    }

    @Override
    protected void onDestroy() {
        // UrlParserHelper is released before the base class runs its own destruction, on every
        // exit from this screen.
        UrlParserHelper.release();
        super.onDestroy();
    }
}
