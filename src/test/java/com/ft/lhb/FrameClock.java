package com.ft.lhb;

import android.os.SystemClock;
import android.view.animation.AnimationUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part (robolectric.properties): on a phone time passes between the frames an
 * animation posts, while Robolectric's clock stands still as its looper runs them, so a Scroller
 * that posts itself until it is done (the pull-to-refresh header) would never end. Each read of
 * the animation clock here is one 16 ms frame later.
 */
@Implements(AnimationUtils.class)
public class FrameClock {

    private static long frames;

    @Implementation
    protected static long currentAnimationTimeMillis() {
        return SystemClock.uptimeMillis() + 16 * ++frames;
    }
}
