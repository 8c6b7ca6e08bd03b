/*
 * Builds a slide that is a single image view. The view crops its image to fill the page, and
 * Universal Image Loader loads the slide's url into it.
 */
package com.cyririo.template.views.viewpager.SliderTypes;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A slide that shows only its image, loaded by Universal Image Loader.
 */
public class DefaultSliderView extends BaseSliderView {

    public DefaultSliderView(Context context) {
        super(context);
    }

    @Override
    protected View createView() {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().displayImage(mUrl, imageView);
        return imageView;
    }
}
