/*
 * Frames advance through one Runnable that reposts itself every FRAME_DELAY ms while running is
 * true. start posts it only when stopped, so repeated starts never run parallel loops. stop clears
 * the flag and removes any pending post.
 */
package com.telvetia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Plays a list of drawable frames in a loop until stopped.
 */
public class BaseAnimView extends ImageView {

    /**
     * Delay in milliseconds between frames.
     */
    private static final long FRAME_DELAY = 50;
    private int[] frames = new int[0];
    private int index;
    private boolean running;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (!running || frames.length == 0) {
                return;
            }
            setImageResource(frames[index]);
            // Wraps the index, e.g. with 3 frames it shows 0, 1, 2, 0, 1, and so on.
            index = (index + 1) % frames.length;
            postDelayed(this, FRAME_DELAY);
        }
    };

    public BaseAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Restarts from the first frame; an empty array makes run return without showing anything.
     */
    public void setResources(int[] resources) {
        frames = resources;
        index = 0;
    }

    public void start() {
        if (!running) {
            running = true;
            post(nextFrame);
        }
    }

    public void stop() {
        running = false;
        removeCallbacks(nextFrame);
    }

    public boolean getAnimationState() {
        return running;
    }
}
