/*
 * Runs one rotation of the wheel view from 0 to the target angle fixed at construction, over six
 * seconds and slowing toward the end, and reports progress to the listener also given at
 * construction. The AnimatorSet exists only after spin, so pause, resume and cancel do nothing
 * before it. spin turns on a hardware layer that only disableHardwareLayer turns off.
 */
package com.norvolin.android.brainfitness.roulette;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import java.util.ArrayList;

public class WheelAnimator {
    private ImageView wheelView = null;
    private Animator.AnimatorListener listener = null;
    private Float targetAngle = null;
    private AnimatorSet animatorSet = null;
    private Context context = null;

    public WheelAnimator(
          Context c,
          ImageView wheel,
          Animator.AnimatorListener listener,
          Float targetAngle) {

        this.context = c;
        this.wheelView = wheel;
        this.listener = listener;
        this.targetAngle = targetAngle;
        animatorSet = null;
    }

    public void pauseSpin() {
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.pause();
        }
    }

    public void resumeSpin() {
        if (animatorSet != null && animatorSet.isPaused()) {
            animatorSet.resume();
        }
    }

    /**
     * Listeners are removed first so that end() does not fire the caller's end callback; end()
     * jumps the rotation straight to its final value.
     */
    public void cancelSpin() {
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet.end();
            animatorSet.cancel();
        }
    }

    public void spin() {
        // Ends any earlier spin without its callback, so only one set runs and the rotation
        // restarts from 0.
        cancelSpin();

        ArrayList<Animator> list = new ArrayList();

        float from = 0;
        float to = targetAngle;

        ObjectAnimator anim = ObjectAnimator.ofFloat(wheelView, "rotation", from, to);
        anim.setDuration(6000);
        anim.setInterpolator(new DecelerateInterpolator());
        list.add(anim);

        animatorSet = new AnimatorSet();
        animatorSet.playSequentially(list);
        animatorSet.addListener(listener);

        enableHardwareLayer();
        animatorSet.start();
    }

    public void enableHardwareLayer() {
        wheelView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    public void disableHardwareLayer() {
        wheelView.setLayerType(View.LAYER_TYPE_NONE, null);
    }
}
