/*
 * Runs the app the way a device would. start builds MainActivity under Robolectric, completes the
 * page load and fetches the object the page calls as Android. run then replays commands from
 * standard input against that object. After each playSound, toggleMute, pause, resume or wait
 * line, it prints the state of every media player created so far. Commands use the controller, the
 * bridge and the main looper's clock, so start must run first. MainActivityTest reuses start and
 * these fields as its fixture.
 */
package net.renrator.jellyslice;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Does the host's part of an Android device: starts the app and passes it the page's bridge calls read from standard input. */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    /**
     * Every player the app creates, in creation order, filled by the create listener and never
     * cleared, so released players stay listed.
     */
    final List<MediaPlayer> players = new ArrayList<>();
    ActivityController<MainActivity> controller;
    WebView webView;
    MainActivity.JavaScriptInterface bridge;

    /**
     * Runs this class through JUnit so the Robolectric runner sets up the Android environment; the
     * exit code is 0 only if run succeeded.
     */
    public static void main(String[] args) {
        System.setProperty("robolectric.logging", "stdout");
        System.exit(JUnitCore.runClasses(Launcher.class).wasSuccessful() ? 0 : 1);
    }

    void start() {
        // Gives every source a 300 ms duration and no preparation delay, so the shadow player
        // accepts any raw resource the app opens.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            player.setVolume(1, 1); // a real player starts at full volume
            players.add(player);
        });
        controller = Robolectric.buildActivity(MainActivity.class).create().start();
        webView = controller.get().findViewById(R.id.web_view);
        // Fires the WebViewClient's page-start and page-finish callbacks, which the shadow WebView
        // does not do on its own, before the activity is resumed.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        controller.resume();
        bridge = (MainActivity.JavaScriptInterface) shadowOf(webView).getJavascriptInterface("Android");
    }

    /**
     * Seconds become whole milliseconds, truncated: 1.9 becomes 1900 ms. The main looper runs
     * every task due within that span.
     */
    void idle(double seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
    }

    @Test
    public void run() throws Exception {
        start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Reading stops at end of input or at a line that is just "quit", surrounding spaces
        // allowed.
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            // A command given without its argument throws ArrayIndexOutOfBoundsException, which
            // fails the run. A blank line splits to one empty word and is reported as unknown.
            String[] w = line.trim().split("\\s+");
            switch (w[0]) {
                case "playSound": bridge.playSound(w[1], Boolean.parseBoolean(w[2])); break;
                case "toggleMute": bridge.toggleMute(Boolean.parseBoolean(w[1])); break;
                case "pause": controller.pause(); break;
                case "resume": controller.resume(); break;
                case "wait": idle(Double.parseDouble(w[1])); break;
                // continue skips the player printout below, so an unknown command prints only its
                // error.
                default: System.out.println("unknown command: " + line); continue;
            }
            for (MediaPlayer p : players) {
                ShadowMediaPlayer s = shadowOf(p);
                // A player in END has been released, so only its state is printed; others also
                // show looping and left volume, for example "  win: STARTED, looping true, volume
                // 1.0".
                boolean released = s.getState() == ShadowMediaPlayer.State.END;
                System.out.println("  " + controller.get().getResources().getResourceEntryName(s.getSourceResId())
                        + ": " + s.getState() + (released ? "" : ", looping " + p.isLooping() + ", volume " + s.getLeftVolume()));
            }
        }
    }
}
