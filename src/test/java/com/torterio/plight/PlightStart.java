/*
 * Builds PlightActivity the way a phone would and takes it through setup. Before that, it tells
 * Robolectric that every media source is 1000 ms long and needs no preparation time, so the
 * players the activity creates are not null. The test method launches once and prints what was
 * loaded.
 */
package com.torterio.plight;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app in its host, Robolectric, as a phone starts it: mvn test -Dtest=PlightStart. The
 * host's part is what a phone has and Robolectric lacks: the media info of the packaged music,
 * without which MediaPlayer.create gives null.
 */
@RunWith(RobolectricTestRunner.class)
public class PlightStart
{
    static ActivityController<PlightActivity> launch() {
        // This must run before setup, because the four loop players are created while the activity
        // is set up.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        return Robolectric.buildActivity(PlightActivity.class).setup();
    }

    @Test
    public void start() {
        // Prints the page URL, the bridge and the Like target so a run shows the activity came up.
        PlightActivity activity = launch().get();
        System.out.println("PlightActivity is running: page " + shadowOf(activity.webView).getLastLoadedUrl()
                + ", bridge app " + shadowOf(activity.webView).getJavascriptInterface("app")
                + ", Like button for " + activity.likeView.objectId);
    }
}
