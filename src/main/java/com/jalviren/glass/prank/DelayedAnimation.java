/*
 * Starts a stored animation on a view when run. It does nothing if the view has been collected, is
 * GONE or the animation is null. The weak reference does not keep the view alive while the
 * runnable waits.
 */
package com.jalviren.glass.prank;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class DelayedAnimation implements Runnable {
    private final WeakReference<View> viewRef;
    private final Animation animation;

    public DelayedAnimation(View v, Animation anim) {
        viewRef = new WeakReference<View>(v);
        animation = anim;
    }

    @Override
    public final void run() {
        View v = viewRef.get();
        if (v != null && animation != null && v.getVisibility() != View.GONE) {
            v.startAnimation(animation);
        }
    }
}
