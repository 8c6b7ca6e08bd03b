package com.cyririo.template.views.viewpager.Animations;

import android.view.View;

/**
 * Animation SliderLayout plays on the slide that comes into view: it fades in.
 */
public class DescriptionAnimation {

    public void onNextItemAppear(View view) {
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(400).start();
    }
}
