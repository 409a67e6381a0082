/*
 * Hosts the game as a local web page in a WebView. The view is letterboxed to 16:9 on wider
 * screens, the AudioBridge is exposed to the page's script as app, and a TouchRecorder logs
 * touches on the view. Lifecycle events reach the page through javascript: URLs that call its
 * handle functions. Pausing remembers and stops the current music loop, resuming restarts it at
 * full volume, and destroying stops and releases all audio.
 */
package com.torterio.plight;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.castleprodservices.Plight.R;
import com.facebook.FacebookSdk;
import com.facebook.share.widget.LikeView;

public class PlightActivity extends Activity
{
    public WebView webView;
    public LikeView likeView;
    private AudioBridge audioBridge;
    private String resumeLoop;
    View.OnTouchListener touchListener;
    /**
     * Distance in pixels between the two fingers when a two-finger gesture began; -1 while none is
     * active.
     */
    double pinchDistance = -1;
    /**
     * Pointer count seen on the previous touch event; TouchRecorder compares it with the current
     * count to spot a second finger landing.
     */
    int gestureMode = 0;
    long lastPointerChangeTime = 0;
    long tapStartTime = 0;
    boolean panStarted = false;
    boolean scaleStarted = false;
    boolean pinchFirstFrame = true;
    long lastTapTime = 0;
    MotionEvent.PointerCoords previousPointer1 = new MotionEvent.PointerCoords();
    MotionEvent.PointerCoords previousPointer2 = new MotionEvent.PointerCoords();
    MotionEvent.PointerCoords pointer1 = new MotionEvent.PointerCoords();
    MotionEvent.PointerCoords pointer2 = new MotionEvent.PointerCoords();
    /**
     * Comma-terminated touch records, appended by TouchRecorder and drained by getEvents, both
     * under the recorder's lock.
     */
    public StringBuilder eventLog = new StringBuilder();

    public PlightActivity() {
        // Built once in the constructor and never reassigned, because TouchRecorder.onTouch and
        // AudioBridge.getEvents both lock on this one object.
        touchListener = new TouchRecorder(this);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());

        setContentView(R.layout.activity_plight);
        webView = findViewById(R.id.webview);

        Display display = getWindowManager().getDefaultDisplay();
        Point resolution = new Point();
        display.getSize(resolution);
        // This uses integer math. On 2400 by 1080, 1080*16/9 is 1920, which is less than 2400, so
        // the view becomes 1920 wide with a left margin of 240. On 1920 by 1080 the layout is left
        // as it is.
        if (resolution.x > resolution.y * 16 / 9) {
            RelativeLayout.LayoutParams webLayout = new RelativeLayout.LayoutParams(resolution.y * 16 / 9, resolution.y);
            webLayout.leftMargin = (resolution.x - webLayout.width) / 2;
            webView.setLayoutParams(webLayout);
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);

        audioBridge = new AudioBridge(this);
        webView.addJavascriptInterface(audioBridge, "app");
        webView.loadUrl("file:///android_asset/index.html");
        webView.setOnTouchListener(touchListener);

        likeView = findViewById(R.id.likeView);
        likeView.setObjectIdAndType("https://www.facebook.com/examplegamestudio", LikeView.ObjectType.PAGE);
    }

    public void onDestroy() {
        super.onDestroy();
        webView.loadUrl("javascript:handleUnload()");
        audioBridge.stopLoop();
        audioBridge.release();
    }

    public void onPause() {
        super.onPause();
        webView.loadUrl("javascript:handleHome()");
        // Saved before stopLoop, which clears looped.
        resumeLoop = audioBridge.looped;
        audioBridge.stopLoop();
    }

    public void onResume() {
        super.onResume();
        if (resumeLoop != null) {
            audioBridge.loop(resumeLoop, 1);
            webView.loadUrl("javascript:handleResume()");
            resumeLoop = null;
        }
    }
}
