/*
 * Full-screen activity that runs an HTML game from the app's assets in a WebView and plays the
 * game's sound effects natively. Page scripts call playSound and toggleMute on the object exposed
 * as "Android". Keys are looked up in soundMap and played on actionsPlayer, while basicPlayer is a
 * separate looping player. onResume builds the WebView on the first call and only resumes it
 * afterwards, and it enables sound requests two seconds later. onPause pauses the WebView and
 * releases both players.
 */
package net.renrator.jellyslice;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends AppCompatActivity {

    private static final String GAME_URL = "file:///android_asset/index.html";
    private WebView webView;
    private AudioManager audioManager;
    private MediaPlayer actionsPlayer;
    private MediaPlayer basicPlayer;
    /**
     * Maps keys sent from JavaScript to raw resource ids. It is filled again on every resume, and
     * putting the same keys again just overwrites them.
     */
    private Map<String, Integer> soundMap = new HashMap<>();
    /**
     * Read by the JavaScript bridge. It stays false until the delayed check after onResume finds
     * an audio manager, so sounds requested while the page loads are dropped. Nothing in this
     * class sets it back to false.
     */
    private boolean mediaPlayersEnabled = false;
    private Handler playerHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_main);
        logDeviceRam();
        // Hides the status and navigation bars. Sticky immersive mode lets a swipe show them
        // briefly before they hide again.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
        );
    }

    @Override
    protected void onPause() {
        // pauseTimers pauses JavaScript timers for every WebView in the process. The players are
        // released after super.onPause, so sound stops while the activity is in the background.
        webView.onPause();
        webView.pauseTimers();
        super.onPause();
        stopGamePlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadSoundMap();
        // On the first resume webView is still null, so the page is wired up and loaded. Later
        // resumes only restart its timers and the view.
        if(webView == null) {
            startLoadingGame();
        }else {
            webView.resumeTimers();
            webView.onResume();
        }
        setupAudioManager();

        // Sound requests from the page are honoured only after this 2000 ms delay.
        playerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (audioManager != null) {
                    mediaPlayersEnabled = true;
                }
            }
        }, 2000);
    }

    //region Set up WebView
    private void startLoadingGame() {
        webView = findViewById(R.id.web_view);
        setupWebSettings();

        // Page scripts reach this object as window.Android, for example Android.playSound("coin",
        // false) or Android.toggleMute(true).
        webView.addJavascriptInterface(new JavaScriptInterface(), "Android");
        webView.setWebViewClient(new CustomWebViewClient());
        loadSoundMap();
        webView.loadUrl(GAME_URL);
    }

    private void setupWebSettings(){
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLightTouchEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setAllowContentAccess(true);
    }

    private void loadSoundMap(){
        soundMap.put("alert", R.raw.alert);
        soundMap.put("bell", R.raw.bell);
        soundMap.put("click", R.raw.click);
        soundMap.put("coin", R.raw.coin);
        soundMap.put("coin2", R.raw.coin2);
        soundMap.put("fail", R.raw.fail);
        soundMap.put("slice", R.raw.slice);
        soundMap.put("slide", R.raw.slide);
        soundMap.put("sound1", R.raw.sound1);
        soundMap.put("sound2", R.raw.sound2);
        soundMap.put("undo", R.raw.undo);
        soundMap.put("win", R.raw.win);
    }

    /**
     * Reads the current music-stream volume and writes the same value back with no flags. The
     * stored reference is what the delayed check in onResume tests.
     */
    private void setupAudioManager(){
        try {
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    //endregion


    //region MediaPlayer
    private void startSoundtrack(){
        try {
            startGamePlayer(soundMap.get("soundtrack"));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Any earlier looping player is released first, so only one basicPlayer exists at a time.
     * MediaPlayer.create returns null on failure, and the exception from setLooping is then caught
     * and printed.
     */
    private void startGamePlayer(int soundId){
        if(basicPlayer != null){
            basicPlayer.release();
            basicPlayer = null;
        }

        try {
            basicPlayer = MediaPlayer.create(MainActivity.this, soundId);
            basicPlayer.setLooping(true);
            basicPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Synchronized with toggleMute and startPlayer, because bridge calls arrive on a WebView
     * background thread while this runs on the UI thread.
     */
    private synchronized void stopGamePlayer(){
        try {
            if (basicPlayer != null) {
                basicPlayer.stop();
                basicPlayer.release();
                basicPlayer = null;
            }
            if (actionsPlayer != null) {
                actionsPlayer.stop();
                actionsPlayer.release();
                actionsPlayer = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private synchronized void toggleMute(boolean isMuted){
        // Volume becomes 0 when muted and 1 (full) otherwise. Only players that are playing right
        // now are changed, so a player created later starts at full volume.
        int soundValue = isMuted ? 0 : 1;
        if(actionsPlayer != null && actionsPlayer.isPlaying()){
            actionsPlayer.setVolume(soundValue, soundValue);
        }
        if(basicPlayer != null && basicPlayer.isPlaying()){
            basicPlayer.setVolume(soundValue, soundValue);
        }
    }

    /**
     * Each call replaces the single action player, releasing the previous sound even if it is
     * still playing, so overlapping effects cut each other off.
     */
    private synchronized void startPlayer(final Context context, final int soundId, final boolean isLooping){
        Log.d("MainActivity", "player triggered");

        if(actionsPlayer != null){
            actionsPlayer.release();
            actionsPlayer = null;
        }

        try {
            actionsPlayer = MediaPlayer.create(context, soundId);
            actionsPlayer.setLooping(isLooping);
            actionsPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion


    class JavaScriptInterface{
        @JavascriptInterface
        public void playSound(String key, boolean loop){
            Log.d("MainActivity", "SOUND: "+key);
            // The key "soundtrack" is always refused here, in any letter case.
            if(!mediaPlayersEnabled || key.equalsIgnoreCase("soundtrack")){
                Log.d("MainActivity", "..aborted");
                return;
            }

            try {
                // A key missing from soundMap gives null, and unboxing it throws. The catch prints
                // that exception, so an unknown key plays nothing.
                int soundId = soundMap.get(key);
                startPlayer(MainActivity.this, soundId, loop);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void toggleMute(boolean isMuted){
            if(!mediaPlayersEnabled){
                return;
            }
            MainActivity.this.toggleMute(isMuted);
        }
    }


    private void logDeviceRam() {
        try {
            // Logs total device RAM in bytes once, at creation, and any failure is only printed.
            ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(mi);
            Log.d("MainActivity", "ram size :" + mi.totalMem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Defers to the default handling, so links keep loading inside this WebView.
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.d("MainActivity", "onPageStarted");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d("MainActivity", "onPageFinished "+url);
        }
    }
}
