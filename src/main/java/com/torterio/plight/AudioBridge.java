/*
 * Lets the page's JavaScript play looping music and short sound effects, collect queued touch
 * records, and show or hide the Like view. Four looping MediaPlayers are built up front and keyed
 * by lowercase name. At most one of them plays at a time, and its key is kept in looped. Effects
 * go through a SoundPool filled from assets in the constructor. An effect plays only after
 * SoundLoadListener flips its loadedSounds entry. View work is posted to the UI thread as
 * Runnables.
 */
package com.torterio.plight;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.castleprodservices.Plight.R;

import java.util.HashMap;

public class AudioBridge
{
    PlightActivity activity;
    private final String[] soundNames = {"Charge", "Discharge", "explode", "land", "step_metal1", "step_metal2",
            "step_metal3", "step_metal4", "step_metal5", "step_rock1", "step_rock2", "step_rock3", "step_rock4", "step_rock5"};
    /**
     * The stream limit equals the number of effect names, fourteen, so every effect can sound at
     * once.
     */
    private SoundPool soundPool = new SoundPool(soundNames.length, AudioManager.STREAM_MUSIC, 0);
    private HashMap<String, Integer> soundIds = new HashMap<>();
    /**
     * Maps each sample id to its ready flag; SoundLoadListener writes it when loading completes,
     * and play reads it.
     */
    HashMap<Integer, Boolean> loadedSounds = new HashMap<>();
    /**
     * Lowercase key of the loop now playing, or null when none; onPause reads it to restore the
     * music later.
     */
    public String looped;
    private HashMap<String, MediaPlayer> players = new HashMap<>();

    public AudioBridge(PlightActivity activity) {
        this.activity = activity;
        players.put("cave", createPlayer(R.raw.cave));
        players.put("title", createPlayer(R.raw.title));
        players.put("urban", createPlayer(R.raw.urban));
        players.put("volcanic", createPlayer(R.raw.volcanic));

        soundPool.setOnLoadCompleteListener(new SoundLoadListener(this));
        for (int i = 0; i < soundNames.length; i++) {
            try {
                int id = soundPool.load(activity.getAssets().openFd("sound/" + soundNames[i] + ".mp3"), 1);
                // Marked as playable once the load listener reports completion.
                if (!loadedSounds.containsKey(id))
                    loadedSounds.put(id, false);
                soundIds.put(soundNames[i], id);
            }
            catch (Exception e) {
                // A sound that fails to open gets no soundIds entry.
                System.out.println(e.getMessage());
            }
        }
    }

    @JavascriptInterface
    public String getEvents() {
        String ret = "";
        // Holds the recorder's lock, which onTouch takes on the UI thread, so no touch is lost or
        // split between two polls.
        synchronized (activity.touchListener) {
            if (activity.eventLog.length() > 0) {
                // Drops the trailing comma, so a log of "0,0.5,0.25," is returned as "0,0.5,0.25";
                // an empty log returns an empty string.
                activity.eventLog.setLength(activity.eventLog.length() - 1);
                ret = activity.eventLog.toString();
                activity.eventLog.setLength(0);
            }
        }
        return ret;
    }

    @JavascriptInterface
    public void hide() {
        activity.runOnUiThread(new HideLikeViewTask(this));
    }

    @JavascriptInterface
    public void loop(String name, float volume) {
        String loopName = name.toLowerCase();
        // Asking for the loop already playing only changes its volume, so the track does not
        // restart.
        if (loopName.equals(looped))
            setVolume(volume);
        else {
            stopLoop();
            MediaPlayer player = players.get(loopName);
            player.setVolume(volume, volume);
            player.start();
            looped = loopName;
        }
    }

    @JavascriptInterface
    public void play(String soundKey, float volume) {
        // Keys are matched as given, without the lowercasing that loop applies.
        int id = soundIds.get(soundKey);
        if (loadedSounds.get(id))
            soundPool.play(id, volume, volume, 1, 0, 1);
    }

    @JavascriptInterface
    public void rate() {
        final String appPackageName = "com.example.plight";
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
    }

    @JavascriptInterface
    public void setVolume(float volume) {
        if (looped != null) {
            MediaPlayer player = players.get(looped);
            if (player.isPlaying())
                player.setVolume(volume, volume);
        }
    }

    @JavascriptInterface
    public void show(int pageHeight, int likeWidth, int likeHeight) {
        activity.runOnUiThread(new LikeViewPositioner(this, pageHeight, likeWidth, likeHeight));
    }

    @JavascriptInterface
    public void stopLoop() {
        if (looped != null) {
            MediaPlayer player = players.get(looped);
            // Pausing keeps the position, so a later loop call with the same name continues
            // mid-track rather than from the start.
            player.pause();
            looped = null;
        }
    }

    /**
     * Frees the players and the sound pool once the activity is destroyed.
     */
    void release() {
        for (MediaPlayer player : players.values())
            player.release();
        soundPool.release();
    }

    private MediaPlayer createPlayer(int resId) {
        MediaPlayer ret = MediaPlayer.create(activity, resId);
        ret.setLooping(true);
        return ret;
    }
}
