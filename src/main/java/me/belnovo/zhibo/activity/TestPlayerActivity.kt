/*
 * A test screen that plays a URL from an input box, pre-filled from the clipboard, with request
 * headers taken from an editable header list. It shows buffering status, a live speed readout and
 * error codes. onCreate sets up the layouts and listeners, and onPlayClick hands the URL and the
 * header map to the video view. The speed timer and the loading panel are shared state: the timer
 * is restarted and the panel shown when buffering starts, and both are stopped or hidden when
 * buffering ends or an error arrives.
 */
package me.belnovo.zhibo.activity

import android.media.MediaPlayer
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import me.belnovo.zhibo.R
import me.belnovo.zhibo.adapter.PlayerHeaderAdapter
import me.belnovo.zhibo.utils.DeviceUtils
import me.belnovo.zhibo.utils.PlayerStats
import me.belnovo.zhibo.utils.RepeatTimer
import me.belnovo.zhibo.view.videoview.TVMaoVideoView

class TestPlayerActivity : BasePlayerActivity() {
    /**
     * Backs lv_headers. It starts with one placeholder row and gains another for each
     * onAddHeaderClick. Its map is read both when playing and when reporting an error.
     */
    val headerAdapter = PlayerHeaderAdapter()
    val speedTimer = RepeatTimer(0, 300, object : RepeatTimer.ControlledTickListener() {
        override fun onTickControlled(tick: Int, timerUtil: RepeatTimer): Boolean {
            // Each tick rewrites tv_speed from the player's current tcpSpeed value, passing 1000L
            // to the formatter.
            findViewById<TextView>(R.id.tv_speed).text = PlayerStats.formatSpeed(videoPlayer.tcpSpeed, 1000L)
            // The tick callback returns false on every tick.
            return false
        }
    });

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("测试player")
        setBottomLayout(R.layout.activity_test_player)
        addOverlayLayout(R.layout.activity_test_player_info);
        findViewById<ListView>(R.id.lv_headers).adapter = headerAdapter;
        headerAdapter.addPlaceholderHeader()
        videoView.setOnErrorListener(object : TVMaoVideoView.ErrorListener {
            override fun onError2(url: String?, framework_err: Int, impl_err: Int) {
                // The first write replaces the status text, and the two appends add to it, so the
                // panel ends with three lines.
                findViewById<TextView>(R.id.tv_test_player_info).text = "framework_err:" + framework_err + "\n"
                findViewById<TextView>(R.id.tv_test_player_info).append("impl_err:" + impl_err + "\n")
                // If toHeaderMap() returns null, the safe call yields null and string
                // concatenation prints the line as "null".
                findViewById<TextView>(R.id.tv_test_player_info).append(headerAdapter.toHeaderMap()?.toString() + "\n")
                // The timer is stopped here as well as on buffering end, so the speed readout
                // freezes once playback fails.
                speedTimer.cancel()
                findViewById<LinearLayout>(R.id.ll_video_loading).visibility = View.GONE
            }
        })
        videoView.setOnVideoStateListener(object : TVMaoVideoView.VideoStateListener {
            override fun onPrepared2() {
                // Being prepared is treated as the end of buffering, so the status reads "播放成功"
                // and the loading panel hides.
                onBufferingStateChanged(MediaPlayer.MEDIA_INFO_BUFFERING_END)
            }

            override fun onPlayStart() {
                // Starting playback and starting a seek both go through the buffering-start
                // branch, which shows the loading panel and restarts the speed timer.
                onBufferingStateChanged(MediaPlayer.MEDIA_INFO_BUFFERING_START)
            }

            override fun onSeekStart() {
                onBufferingStateChanged(MediaPlayer.MEDIA_INFO_BUFFERING_START)
            }

            override fun onBufferingStateChanged(state: Int) {
                // Any other info code falls through both branches and changes nothing.
                if (state == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    findViewById<TextView>(R.id.tv_test_player_info).text = "缓冲中"
                    findViewById<LinearLayout>(R.id.ll_video_loading).visibility = View.VISIBLE

                    speedTimer.restart()
                } else if (state == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    findViewById<TextView>(R.id.tv_test_player_info).text = "播放成功"
                    speedTimer.cancel()
                    findViewById<LinearLayout>(R.id.ll_video_loading).visibility = View.GONE
                }
            }
        })
        // Whatever text is on the clipboard becomes the default URL. The field can still be edited
        // before pressing play.
        val url = DeviceUtils.getClipboardText()
        findViewById<EditText>(R.id.et_test_player_input_url).setText(url)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add("打开本地路径").setOnMenuItemClickListener(NoOpMenuItemClickListener())
        return super.onCreateOptionsMenu(menu)
    }

    fun onAddHeaderClick(v: View) {
        headerAdapter.addPlaceholderHeader()
    }

    fun onPlayClick(v: View) {
        // The URL is read when the button is clicked, not when the screen is created, so any edits
        // made in the box are used.
        videoView.playAndStart(findViewById<EditText>(R.id.et_test_player_input_url).text.toString(),
                headerAdapter.toHeaderMap(),
                0, 0, 0)
    }

    private class NoOpMenuItemClickListener : MenuItem.OnMenuItemClickListener {
        override fun onMenuItemClick(item: MenuItem): Boolean {
            return false
        }
    }
}
