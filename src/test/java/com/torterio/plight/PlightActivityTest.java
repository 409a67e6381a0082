/*
 * Runs PlightActivity in Robolectric and checks each job it does for the page. Every test gets a
 * fresh activity from PlightStart.launch and takes the object the WebView registered under "app".
 * It then drives that object either through the calls the page would make or through touches
 * dispatched to the WebView. Results are read back through Robolectric shadows and, by reflection,
 * through AudioBridge's soundIds and players maps, so renaming those fields breaks these tests.
 * The touch helper fixes the view at 200x100, so expected coordinates are fractions of that size.
 */
package com.torterio.plight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

import com.facebook.share.widget.LikeView;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each job of the app, through the activity as a phone starts it and the bridge object that the
 * page calls as app.
 */
@RunWith(RobolectricTestRunner.class)
public class PlightActivityTest
{
    static final String PAGE = "file:///android_asset/index.html";

    ActivityController<PlightActivity> controller;
    PlightActivity activity;
    AudioBridge app;

    @Before
    public void launch() {
        controller = PlightStart.launch();
        activity = controller.get();
        // The name must match the one the activity registers the bridge under; a mismatch gives
        // null here, and every bridge test then fails on its first call.
        app = (AudioBridge) shadowOf(activity.webView).getJavascriptInterface("app");
    }

    @Test
    public void launchLoadsThePageWithTheBridge() {
        assertEquals(PAGE, shadowOf(activity.webView).getLastLoadedUrl());
        WebSettings settings = activity.webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertTrue(settings.getAllowFileAccess());
        assertTrue(settings.getAllowUniversalAccessFromFileURLs());
        assertTrue(shadowOf(activity.webView).getOnTouchListener() instanceof TouchRecorder);
        assertEquals("https://www.facebook.com/examplegamestudio", activity.likeView.objectId);
        assertEquals(LikeView.ObjectType.PAGE, activity.likeView.objectType);
        // Every packaged sound opened, and each loop has its player.
        assertEquals(14, ((Map) ReflectionHelpers.getField(app, "soundIds")).size());
        assertEquals(4, ((Map) ReflectionHelpers.getField(app, "players")).size());
        // The default screen is narrower than 16:9, so the layout's size stays.
        assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, activity.webView.getLayoutParams().width);
    }

    @Test
    @Config(qualifiers = "w1000dp-h400dp-land")
    public void wideScreenGetsACentredSixteenByNineView() {
        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) activity.webView.getLayoutParams();
        // A height of 400 gives 400 * 16 / 9 = 711.1, kept as 711; the margin (1000 - 711) / 2 =
        // 144.5 becomes 144.
        assertEquals(711, layout.width);
        assertEquals(400, layout.height);
        assertEquals(144, layout.leftMargin);
    }

    @Test
    public void touchesComeBackAsCodesWithFractionsOfTheView() throws InterruptedException {
        // Each touch comes back as its code followed by x / 200 and y / 100, so (50, 25) reads
        // 0.25,0.25 and (100, 50) reads 0.5,0.5.
        assertEquals("", app.getEvents());
        touch(MotionEvent.ACTION_DOWN, 50, 25);
        touch(MotionEvent.ACTION_MOVE, 100, 50);
        Thread.sleep(500);
        touch(MotionEvent.ACTION_UP, 100, 50);
        assertEquals("0,0.25,0.25,2,0.5,0.5,1,0.5,0.5", app.getEvents());
        // Reading empties the queue, so a second call right after gives the empty string.
        assertEquals("", app.getEvents());

        // Quick taps: one 500 ms after the last is single, one right after that is double.
        touch(MotionEvent.ACTION_DOWN, 50, 25);
        touch(MotionEvent.ACTION_UP, 50, 25);
        Thread.sleep(500);
        touch(MotionEvent.ACTION_DOWN, 50, 25);
        touch(MotionEvent.ACTION_UP, 50, 25);
        touch(MotionEvent.ACTION_DOWN, 50, 25);
        touch(MotionEvent.ACTION_UP, 50, 25);
        // Only the third tap, which follows the second with no sleep, adds the lone 6 after its
        // down record.
        assertEquals("0,0.25,0.25,1,0.25,0.25,0,0.25,0.25,1,0.25,0.25,0,0.25,0.25,6,1,0.25,0.25", app.getEvents());

        // The page polls on its own thread while touches come in: each poll holds whole records
        // and none is lost.
        StringBuilder polled = new StringBuilder();
        // A poll counts only if it is one or more whole move records, so a poll that cut a record
        // in half appends "torn", and the final comparison fails.
        Thread page = new Thread(() -> {
            // Once interrupted, every touch is in and one more poll takes the rest.
            for (boolean done = false; !done; ) {
                // The flag is read before polling, so the loop makes one more poll after it sees
                // the interrupt, and every touch was dispatched before the interrupt.
                done = Thread.currentThread().isInterrupted();
                String events = app.getEvents();
                if (!events.isEmpty())
                    polled.append(events.matches("2,0.5,0.5(,2,0.5,0.5)*") ? events : "torn").append(',');
            }
        });
        page.start();
        for (int i = 0; i < 20000; i++)
            touch(MotionEvent.ACTION_MOVE, 100, 50);
        page.interrupt();
        // join also makes the page thread's appends to polled visible to this thread.
        page.join();
        // Each poll adds a trailing comma, so however the records are batched, 20000 intact
        // records give exactly this string; a lost or doubled record changes it.
        assertEquals("2,0.5,0.5,".repeat(20000), polled.toString());
    }

    @Test
    public void twoFingersPanOrScaleUntilLifted() {
        // Both fingers move right by 20, a tenth of the width: pan.
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        touch(POINTER_DOWN, 50, 50, 150, 50);
        touch(MotionEvent.ACTION_MOVE, 70, 50, 170, 50);
        touch(POINTER_UP, 70, 50, 170, 50);
        touch(MotionEvent.ACTION_UP, 70, 50);
        // The first finger moving from 50 to 70 reads 0.35, and the shift of 20 px over the 200 px
        // width reads 0.1,0.0.
        assertEquals("0,0.25,0.5,1,0.25,0.5,8,3,2,0.35,0.5,7,0.1,0.0,7,0.0,0.0,1,0.35,0.5,5", app.getEvents());

        // Spreading from 100 to 200 px scales by 2; a later pan of that gesture still scales.
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        touch(POINTER_DOWN, 50, 50, 150, 50);
        // The fingers go from 100 px apart (50 to 150) to 200 px apart (0 to 200), giving 200 /
        // 100 = 2.0; the next move keeps the 200 px gap, so the factor stays 2.0 while x reads 20
        // / 200 = 0.1.
        touch(MotionEvent.ACTION_MOVE, 0, 50, 200, 50);
        touch(MotionEvent.ACTION_MOVE, 20, 50, 220, 50);
        touch(MotionEvent.ACTION_UP, 20, 50);
        assertEquals("0,0.25,0.5,1,0.25,0.5,8,3,2,0.0,0.5,4,2.0,2,0.1,0.5,4,2.0,1,0.1,0.5,5", app.getEvents());
    }

    @Test
    public void loopPlaysOneNamedLoopAtItsVolume() {
        MediaPlayer cave = player("cave");
        MediaPlayer title = player("title");
        // "Cave" finds the player stored as "cave", and "TITLE" later finds "title", so loop names
        // match without regard to case.
        app.loop("Cave", 0.5f);
        assertTrue(cave.isPlaying());
        assertEquals(0.5f, shadowOf(cave).getLeftVolume(), 0);

        // Starting another loop pauses the previous player rather than stopping it.
        app.loop("title", 0.25f);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(cave).getState());
        assertTrue(title.isPlaying());
        // Naming the loop that is already playing keeps it playing and only changes its volume.
        app.loop("TITLE", 0.75f);
        assertTrue(title.isPlaying());
        assertEquals(0.75f, shadowOf(title).getLeftVolume(), 0);
        app.setVolume(0.5f);
        assertEquals(0.5f, shadowOf(title).getRightVolume(), 0);

        app.stopLoop();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(title).getState());
        assertNull(app.looped);
        // With no current loop, setVolume leaves the paused player at 0.5.
        app.setVolume(0.1f);
        assertEquals(0.5f, shadowOf(title).getLeftVolume(), 0);
    }

    @Test
    public void playWaitsForTheSoundToLoad() {
        SoundPool pool = ReflectionHelpers.getField(app, "soundPool");
        List<ShadowSoundPool.Playback> played = ReflectionHelpers.getField(shadowOf(pool), "playedSounds");
        // Playing before the pool reports the load does nothing and is not queued: after the load,
        // the next play gives one playback, not two.
        app.play("explode", 0.5f);
        assertTrue(played.isEmpty());

        // The phone reports the load through the listener set on the pool.
        int id = (int) ((Map) ReflectionHelpers.getField(app, "soundIds")).get("explode");
        SoundPool.OnLoadCompleteListener listener = ReflectionHelpers.getField(shadowOf(pool), "listener");
        // A status of 0 is SoundPool's value for a successful load.
        listener.onLoadComplete(pool, id, 0);
        app.play("explode", 0.5f);
        assertEquals(1, played.size());
        assertEquals(id, played.get(0).soundId);
        assertEquals(0.5f, played.get(0).leftVolume, 0);
    }

    @Test
    @Config(qualifiers = "w1000dp-h400dp-land")
    public void showPlacesTheLikeButtonAndHideHidesIt() {
        // 400 px high for a page of 800 halves every size; the WebView's margin is 144.
        app.show(800, 100, 40);
        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) activity.likeView.getLayoutParams();
        // The page sizes 100 and 40 at half scale give 50 by 20.
        assertEquals(50, layout.width);
        assertEquals(20, layout.height);
        assertEquals(154, layout.leftMargin);
        assertEquals(226, layout.topMargin);
        assertEquals(View.VISIBLE, activity.likeView.getVisibility());
        app.hide();
        assertEquals(View.GONE, activity.likeView.getVisibility());

        // Once the view is set INVISIBLE from outside the bridge, neither show nor hide changes
        // its visibility.
        activity.likeView.setVisibility(View.INVISIBLE);
        app.show(800, 100, 40);
        assertEquals(View.INVISIBLE, activity.likeView.getVisibility());
        app.hide();
        assertEquals(View.INVISIBLE, activity.likeView.getVisibility());
    }

    @Test
    public void rateOpensTheStorePage() {
        app.rate();
        // getNextStartedActivity hands back the recorded intent and removes it; if no activity was
        // started, it is null and the next line throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.example.plight", intent.getDataString());
    }

    @Test
    public void pauseResumeAndCloseCarryTheLoopAndTellThePage() {
        MediaPlayer urban = player("urban");
        app.loop("urban", 0.4f);
        // Pausing sends handleHome to the page and pauses the looping player.
        controller.pause();
        assertEquals("javascript:handleHome()", shadowOf(activity.webView).getLastLoadedUrl());
        assertFalse(urban.isPlaying());
        controller.resume();
        assertTrue(urban.isPlaying());
        // On resume the loop plays again at volume 1, not at the 0.4 it was started with.
        assertEquals(1f, shadowOf(urban).getLeftVolume(), 0);
        assertEquals("javascript:handleResume()", shadowOf(activity.webView).getLastLoadedUrl());

        app.stopLoop();
        controller.pause().resume();
        assertFalse(urban.isPlaying());
        // With no loop at pause, resume leaves handleHome as the last URL; handleResume is not
        // sent here.
        assertEquals("javascript:handleHome()", shadowOf(activity.webView).getLastLoadedUrl());

        app.loop("urban", 0.4f);
        // Destroying sends handleUnload and leaves the loop no longer playing.
        controller.destroy();
        assertEquals("javascript:handleUnload()", shadowOf(activity.webView).getLastLoadedUrl());
        assertFalse(urban.isPlaying());
    }

    /**
     * The pointer index 1 is shifted into the action's index bits, so these events say the second
     * finger went down or up.
     */
    static final int POINTER_DOWN = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    static final int POINTER_UP = MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

    /** A touch on a 200x100 WebView as the phone hands it on, with an x and y for each finger. */
    void touch(int action, float... xy) {
        // With left and top at 0, these make the view 200x100 for every dispatch, which the
        // expected fractions depend on.
        activity.webView.setRight(200);
        activity.webView.setBottom(100);
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
            points[i] = new MotionEvent.PointerCoords();
            points[i].x = xy[2 * i];
            points[i].y = xy[2 * i + 1];
        }
        // Every event carries time 0, so the 500 ms sleeps in the tests can only matter through a
        // clock the bridge reads for itself.
        activity.webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, fingers, points, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    MediaPlayer player(String name) {
        // The key is the lower-case loop name; a name with no player gives null.
        return (MediaPlayer) ((Map) ReflectionHelpers.getField(app, "players")).get(name);
    }
}
