package com.torterio.plight;

import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Scales design units by the ratio of screen height to pageHeight.
 */
class LikeViewPositioner implements Runnable
{
    final AudioBridge owner;
    final int pageHeight;
    final int likeWidth;
    final int likeHeight;

    LikeViewPositioner(AudioBridge owner, int pageHeight, int likeWidth, int likeHeight) {
        this.owner = owner;
        this.pageHeight = pageHeight;
        this.likeWidth = likeWidth;
        this.likeHeight = likeHeight;
    }

    public void run() {
        Display display = owner.activity.getWindowManager().getDefaultDisplay();
        Point resolution = new Point();
        display.getSize(resolution);
        // For example, a height of 1080 and a pageHeight of 720 give 1.5, so a likeWidth of 100
        // becomes a width of 150.
        float aspect = (float) resolution.y / pageHeight; // screen / design
        RelativeLayout.LayoutParams likeLayout = new RelativeLayout.LayoutParams((int) (likeWidth * aspect), (int) (likeHeight * aspect));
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
