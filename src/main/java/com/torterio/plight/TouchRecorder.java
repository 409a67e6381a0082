/*
 * Turns touches on the WebView into a flat comma-separated stream of numeric codes and normalized
 * values, appended to the activity's eventLog for AudioBridge.getEvents to drain. Codes 0, 1 and 2
 * carry a position for press, release and move. Code 6 marks a double tap, and 3, 7, 4 and 5 mark
 * the start, pan, scale and end of a two-finger gesture. Gesture state persists between calls in
 * PlightActivity fields.
 */
package com.torterio.plight;

import android.view.MotionEvent;
import android.view.View;

class TouchRecorder implements View.OnTouchListener
{
    final PlightActivity owner;

    TouchRecorder(PlightActivity owner) {
        this.owner = owner;
    }

    /**
     * Synchronized on this listener, which is the same lock getEvents takes, so appends never
     * interleave with a drain. Returning false lets the WebView still handle the touch.
     */
    public synchronized boolean onTouch(View v, MotionEvent event) {
        final int pointerCount = event.getPointerCount();
        // Uses the first pointer, scaled by the view size, so an x of 540 on a 1080-wide view is
        // written as 0.5.
        final String posString = (event.getX() / owner.webView.getWidth()) + "," + (event.getY() / owner.webView.getHeight());
        // When a second finger arrives after a single-finger event, the single-finger touch is
        // treated as released and code 8 follows.
        if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_HOVER_EXIT ||
                event.getAction() == MotionEvent.ACTION_UP || (owner.gestureMode == 1 && pointerCount == 2))
        {
            // On a release, send the double-tap flag if applicable, then send the up flag.
            if (event.getPointerCount() == 1 && owner.tapStartTime > System.currentTimeMillis() - 300)
                if (owner.lastTapTime > System.currentTimeMillis() - 400) {
                    owner.eventLog.append(6);
                    owner.eventLog.append(',');
                    owner.lastTapTime = 0;
                }
                else
                    owner.lastTapTime = System.currentTimeMillis();
            else
                owner.tapStartTime = 0;

            owner.eventLog.append(1);
            owner.eventLog.append(',');
            owner.eventLog.append(posString);
            owner.eventLog.append(',');

            if (owner.gestureMode == 1 && pointerCount == 2) {
                owner.eventLog.append(8);
                owner.eventLog.append(',');
            }
        }
        else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Note the start time of first press for double-tap detection.
            if (event.getPointerCount() == 1)
                owner.tapStartTime = System.currentTimeMillis();
            else
                owner.tapStartTime = 0;

            owner.eventLog.append(0);
            owner.eventLog.append(',');
            owner.eventLog.append(posString);
            owner.eventLog.append(',');
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE)
        {
            owner.eventLog.append(2);
            owner.eventLog.append(',');
            owner.eventLog.append(posString);
            owner.eventLog.append(',');
        }

        // A second finger landing within 300 ms of the last single-finger event starts a
        // two-finger gesture; the gap between the fingers at that moment is stored as
        // pinchDistance.
        if (pointerCount == 2 && owner.gestureMode == 1 && owner.lastPointerChangeTime > System.currentTimeMillis() - 300)
        {
            event.getPointerCoords(0, owner.pointer1);
            event.getPointerCoords(1, owner.pointer2);
            float xDiff = owner.pointer1.x - owner.pointer2.x;
            float yDiff = owner.pointer1.y - owner.pointer2.y;
            owner.pinchDistance = Math.sqrt((xDiff * xDiff) + (yDiff * yDiff));
            owner.panStarted = false;
            owner.scaleStarted = false;
            owner.pinchFirstFrame = true;
            owner.eventLog.append(3);
            owner.eventLog.append(',');
        }
        else if (pointerCount == 2 && owner.gestureMode == 2 && owner.pinchDistance > 0)
        {
            owner.previousPointer1.x = owner.pointer1.x;
            owner.previousPointer1.y = owner.pointer1.y;
            owner.previousPointer2.x = owner.pointer2.x;
            owner.previousPointer2.y = owner.pointer2.y;
            event.getPointerCoords(0, owner.pointer1);
            event.getPointerCoords(1, owner.pointer2);

            // Pan is the shift of the midpoint between the fingers as a fraction of the view: both
            // fingers moving 54 px right on a 1080-wide view give a panX of 0.05.
            double panX = (double) ((owner.pointer1.x + owner.pointer2.x) / 2) - (owner.previousPointer1.x + owner.previousPointer2.x) / 2;
            double panY = (double) ((owner.pointer1.y + owner.pointer2.y) / 2) - (owner.previousPointer1.y + owner.previousPointer2.y) / 2;
            panX /= owner.webView.getWidth();
            panY /= owner.webView.getHeight();
            float xDiff = owner.pointer1.x - owner.pointer2.x;
            float yDiff = owner.pointer1.y - owner.pointer2.y;
            double scale = owner.pinchDistance / Math.sqrt((xDiff * xDiff) + (yDiff * yDiff));
            // Make sure it's a drag gesture rather than a rotate gesture by looking at angle between the 2 vectors.
            double topAngle = (owner.pointer1.x - owner.previousPointer1.x) * (owner.pointer2.x - owner.previousPointer2.x) +
                    (owner.pointer1.y - owner.previousPointer1.y) * (owner.pointer2.y - owner.previousPointer2.y);
            // Once panStarted is set, every frame is code 7; once scaleStarted is set, code 7 is
            // blocked. Otherwise code 7 needs a positive topAngle, meaning both fingers move the
            // same way.
            if (!owner.scaleStarted && (owner.panStarted ||
                    topAngle > 0 && (!owner.pinchFirstFrame || Math.abs(panX) + Math.abs(panY) > 0.01)))
            {
                owner.panStarted = true;
                owner.lastTapTime = 0; // Don't allow for double-taps in zoom mode.
                owner.eventLog.append(7);
                owner.eventLog.append(',');
                owner.eventLog.append(panX);
                owner.eventLog.append(',');
                owner.eventLog.append(panY);
                owner.eventLog.append(',');
            }
            else if (Math.abs(1 - scale) > 0.1)
            {
                owner.eventLog.append(4);
                owner.eventLog.append(',');
                owner.eventLog.append(1 / scale);
                owner.eventLog.append(',');
                owner.scaleStarted = true;
            }
        }
        else if (owner.pinchDistance > 0)
        {
            // Any event that doesn't continue a two-finger gesture ends an active one.
            owner.pinchDistance = -1;
            owner.eventLog.append(5);
            owner.eventLog.append(',');
        }

        // Updating on every single-pointer event keeps lastPointerChangeTime fresh for the 300 ms
        // start check.
        if (event.getPointerCount() != owner.gestureMode || event.getPointerCount() == 1) {
            owner.gestureMode = event.getPointerCount();
            owner.lastPointerChangeTime = System.currentTimeMillis();
        }

        return false;
    }
}
