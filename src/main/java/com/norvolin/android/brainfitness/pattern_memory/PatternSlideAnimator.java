/*
 * Keeps at most one AnimatorSet, in animatorSet. startSlide builds a fresh set holding one 300 ms
 * ObjectAnimator on translationX and translationY. Pause, resume and cancel act on whichever set
 * was started last, and do nothing before the first start. The caller's endListener is attached to
 * every new set, and cancelAnimation detaches it before ending a set.
 */
package com.norvolin.android.brainfitness.pattern_memory;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Slides one layout into place from just above an anchor layout, with a bounce, and reports the
 * end to the given listener.
 */
public class PatternSlideAnimator {
    private Context context = null;
    private LinearLayout anchorLayout = null;
    private LinearLayout slidingLayout = null;

    private Animator.AnimatorListener endListener = null;
    /**
     * Stays null until the first startSlide. After that it still refers to the last set even once
     * that set has finished, which is why pause and resume test isRunning and isPaused.
     */
    private AnimatorSet animatorSet = null;

    public PatternSlideAnimator(Context context,
                                LinearLayout anchorLayout, LinearLayout slidingLayout,
                                Animator.AnimatorListener endListener) {
        this.context = context;
        this.anchorLayout = anchorLayout;
        this.slidingLayout = slidingLayout;
        this.endListener = endListener;
        this.animatorSet = null;
    }

    /**
     * Only a running set is paused, so a finished or never-started slide is left as it is.
     */
    public void pauseAnimation() {
        if ((this.animatorSet != null) && this.animatorSet.isRunning()) {
            this.animatorSet.pause();
        }
    }

    public void resumeAnimation() {
        // Pairs with pauseAnimation: only a set that is currently paused is resumed.
        if ((this.animatorSet != null) && this.animatorSet.isPaused()) {
            this.animatorSet.resume();
        }
    }

    /**
     * Listeners are removed first so ending the set here doesn't fire endListener. end() leaves
     * the layout at its final, untranslated position.
     */
    public void cancelAnimation() {
        if (this.animatorSet != null) {
            this.animatorSet.removeAllListeners();
            this.animatorSet.end();
            this.animatorSet.cancel();
        }
    }

    /**
     * Run only after layout, since positions and height are read from the views. A running slide
     * is ended first, which resets translation so the positions read below are the resting ones.
     */
    public void startSlide() {
        // Ending first also detaches the old set's listener, so endListener is not told about the
        // slide that this call replaces.
        this.cancelAnimation();

        // animator を生成する。
        List<Animator> animatorList = new ArrayList<Animator>();
        ObjectAnimator objectAnimator;

        // slidingLayout の下端が anchorLayout の上端に来る位置から、現在位置まで移動させる。
        int[] coords = new int[2];
        this.anchorLayout.getLocationOnScreen(coords);
        int anchorPosY = coords[1];
        this.slidingLayout.getLocationOnScreen(coords);
        int slidingPosY = coords[1];
        // originX is 0, so the slide moves only vertically; the X holder animates 0 to 0.
        float originX = 0.0f;
        // Start so the sliding layout's bottom meets the anchor's top. E.g. anchor at y=100,
        // sliding at y=400, height 150: originY = -300 - 150 = -450, which puts its bottom at 400
        // + 150 - 450 = 100.
        float originY = originX - (slidingPosY - anchorPosY) - this.slidingLayout.getHeight();
        PropertyValuesHolder propertyValuesHolderX = PropertyValuesHolder.ofFloat(
                "translationX", originX, 0.0f);
        PropertyValuesHolder propertyValuesHolderY = PropertyValuesHolder.ofFloat(
                "translationY", originY, 0.0f);

        objectAnimator = ObjectAnimator.ofPropertyValuesHolder(
                this.slidingLayout, propertyValuesHolderX, propertyValuesHolderY);
        // The whole slide lasts 300 ms. BounceInterpolator makes the layout reach its resting
        // place early and bounce back before it settles at 0.
        objectAnimator.setDuration(300);
        objectAnimator.setInterpolator(new BounceInterpolator());
        animatorList.add(objectAnimator);

        // AnimatorSet を生成してアニメーションの実行
        this.animatorSet = new AnimatorSet();
        // With a single animator, playSequentially just plays it. Holding it in a set lets pause,
        // resume, end and removeAllListeners act on one object.
        this.animatorSet.playSequentially(animatorList);
        // endListener receives this set's start and end callbacks; a later startSlide detaches it
        // again through cancelAnimation.
        this.animatorSet.addListener(this.endListener);

        // The hardware layer stays on after the slide ends; disableHardwareLayer turns it off.
        this.enableHardwareLayer();
        this.animatorSet.start();
    }

    public void enableHardwareLayer() {
        this.slidingLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    public void disableHardwareLayer() {
        this.slidingLayout.setLayerType(View.LAYER_TYPE_NONE, null);
    }
}
