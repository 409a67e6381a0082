/*
 * Runs on the UI thread, posted by AudioBridge.hide, and sets the Like view to GONE if it is
 * visible.
 */
package com.torterio.plight;

import android.view.View;

class HideLikeViewTask implements Runnable
{
    final AudioBridge owner;

    HideLikeViewTask(AudioBridge owner) {
        this.owner = owner;
    }

    public void run() {
        if (owner.activity.likeView.getVisibility() == View.VISIBLE)
            owner.activity.likeView.setVisibility(View.GONE);
    }
}
