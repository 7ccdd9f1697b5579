/*
 * Plays the enter animation on the given image, then marks it selected and disables it so it can't
 * be tapped again.
 */
package com.pribedex.monster.android.util;

import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.pribedex.monster.android.MyApplication;
import com.pribedex.monster.android.R;

public class AnimationHelper {

    public static void animateEnter(ImageView commentLovers) {
        commentLovers.startAnimation(AnimationUtils.loadAnimation(MyApplication.getAppContext(), R.anim.support_enter));
        commentLovers.setSelected(true);
        commentLovers.setEnabled(false);
    }
}
