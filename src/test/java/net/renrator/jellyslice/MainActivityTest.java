/*
 * Tests MainActivity through a Launcher instance used as a fixture: before each test, start builds
 * the activity, loads the page and captures the bridge. The tests then call the bridge and the
 * activity controller directly and inspect the shadow players that Launcher collects. They pin
 * down when sounds may play, that starting a sound releases the previous one, how mute sets
 * volume, and that pausing releases the player and pauses the WebView.
 */
package net.renrator.jellyslice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Launcher host = new Launcher();

    @Before
    public void start() {
        host.start();
    }

    /**
     * The newest player; this throws if no player has been created yet.
     */
    private ShadowMediaPlayer last() {
        return shadowOf(host.players.get(host.players.size() - 1));
    }

    @Test
    public void loadsTheGamePageWithItsBridge() {
        ShadowWebView web = shadowOf(host.webView);
        assertTrue(host.webView.getSettings().getJavaScriptEnabled());
        assertTrue(web.getJavascriptInterface("Android") instanceof MainActivity.JavaScriptInterface);
        assertTrue(web.getWebViewClient() instanceof MainActivity.CustomWebViewClient);
        assertEquals("file:///android_asset/index.html", web.getLastLoadedUrl());
        int ui = host.controller.get().getWindow().getDecorView().getSystemUiVisibility();
        assertTrue((ui & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void assetsHoldThePageThatCallsTheBridge() throws Exception {
        InputStream in = host.controller.get().getAssets().open("index.html");
        // The "\A" delimiter matches only at the start of input, so next returns the whole asset
        // as one token.
        String page = new Scanner(in).useDelimiter("\\A").next();
        assertTrue(page.contains("Android.playSound(") && page.contains("Android.toggleMute("));
    }

    @Test
    public void playsARawSoundOnlyOnceEnabled() {
        // Robolectric's looper clock starts at zero, so this click request arrives at 1.9 s, and
        // the two requests after it arrive at 2.0 s. The test expects all three to create no
        // player.
        host.idle(1.9);
        host.bridge.playSound("click", false);
        host.idle(0.1);
        host.bridge.playSound("soundtrack", false);
        host.bridge.playSound("nope", false);
        assertTrue(host.players.isEmpty());
        host.bridge.playSound("coin", false);
        host.bridge.playSound("win", true);
        // coin was the first player created, and starting win must have released it.
        assertEquals(State.END, shadowOf(host.players.get(0)).getState());
        assertEquals(R.raw.win, last().getSourceResId());
        assertEquals(State.STARTED, last().getState());
        // players.get(1) is win, which was requested with looping true.
        assertTrue(host.players.get(1).isLooping());
    }

    @Test
    public void muteSetsThePlayingVolume() {
        host.idle(2);
        host.bridge.playSound("bell", true);
        host.bridge.toggleMute(true);
        // Muting sets the playing player's left volume to exactly 0, and unmuting sets it back to
        // 1, as checked with a zero tolerance.
        assertEquals(0f, last().getLeftVolume(), 0);
        host.bridge.toggleMute(false);
        assertEquals(1f, last().getLeftVolume(), 0);
    }

    @Test
    public void pauseStopsThePlayerAndResumeEnablesSoundAgain() {
        host.idle(2);
        host.bridge.playSound("slide", true);
        host.controller.pause();
        assertEquals(State.END, last().getState());
        assertTrue(shadowOf(host.webView).wasOnPauseCalled());
        host.controller.resume();
        // The 2 s wait before the next sound is repeated after resume, as it was before the first
        // one.
        host.idle(2);
        host.bridge.playSound("undo", false);
        assertEquals(State.STARTED, last().getState());
        // One second outlasts the 300 ms duration that Launcher gives every clip, yet the pause
        // must still leave this player released.
        host.idle(1);
        host.controller.pause();
        assertEquals(State.END, last().getState());
    }
}
