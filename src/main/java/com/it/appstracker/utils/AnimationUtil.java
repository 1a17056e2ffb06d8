/*
 * Slides a RecyclerView row into place by animating its translationY from 100 pixels below it back
 * to 0 over 500 ms; it starts from 100 pixels above when goesDown is false.
 */
package com.it.appstracker.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;

public class AnimationUtil {

    public static void animate(RecyclerView.ViewHolder holder, boolean goesDown) {

        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animatorTranslateY = ObjectAnimator.ofFloat(holder.itemView, "translationY", goesDown == true ? 100 : -100, 0);
        animatorTranslateY.setDuration(500);

        animatorSet.playTogether(animatorTranslateY);
        animatorSet.start();
    }
}
