package me.belnovo.zhibo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.belnovo.zhibo.Await;

/**
 * A live channel opened through the companion (as the home, search and history screens do) is found in the
 * replacement server's TV wall, its direct (vendor 0) source is handed to the video view, and the player
 * leaves Idle for its preparing (TryToPlay) or Playing state.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Test
    public void liveChannelByCidStartsPlaying() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerActivity3.Companion.startProgramByCid(host, "101", "CCTV1");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(PlayerActivityB.class.getName(), intent.getComponent().getClassName());

        final PlayerActivityB player = Robolectric.buildActivity(PlayerActivityB.class, intent).setup().get();
        Await.until(() -> player.getPlayState() == PlayerActivity3.State.TryToPlay
                || player.getPlayState() == PlayerActivity3.State.Playing);

        assertEquals("101", player.getCurrentPair().getCid());
        String uri = player.getVideoView().getUri();
        assertTrue(uri, uri != null && uri.endsWith("/media/hls/stream.m3u8"));
    }
}
