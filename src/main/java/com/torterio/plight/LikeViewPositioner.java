package com.torterio.plight;

import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Scales design units by the ratio of screen height to designWidth.
 */
class LikeViewPositioner implements Runnable
{
    final AudioBridge owner;
    final int designWidth;
    final int cornerX;
    final int baseline;

    LikeViewPositioner(AudioBridge owner, int designWidth, int cornerX, int baseline) {
        this.owner = owner;
        this.designWidth = designWidth;
        this.cornerX = cornerX;
        this.baseline = baseline;
    }

    public void run() {
        Display display = owner.activity.getWindowManager().getDefaultDisplay();
        Point resolution = new Point();
        display.getSize(resolution);
        // For example, a height of 1080 and a designWidth of 720 give 1.5, so a cornerX of 100
        // becomes a width of 150.
        float aspect = (float) resolution.y / designWidth; // screen / design
        RelativeLayout.LayoutParams likeLayout = new RelativeLayout.LayoutParams((int) (cornerX * aspect), (int) (baseline * aspect));
        // Requires the WebView's parent to be a RelativeLayout. Adds 20 scaled units to the
        // WebView's letterbox margin.
        likeLayout.leftMargin = ((RelativeLayout.LayoutParams) owner.activity.webView.getLayoutParams()).leftMargin + (int) (20 * aspect);
        // The bottom gap equals leftMargin. For example, 1080 - 270 - 60 = 750.
        likeLayout.topMargin = resolution.y - likeLayout.leftMargin - likeLayout.height;
        owner.activity.likeView.setLayoutParams(likeLayout);
        // An INVISIBLE view is left as it is.
        if (owner.activity.likeView.getVisibility() == View.GONE)
            owner.activity.likeView.setVisibility(View.VISIBLE);
    }
}
