package com.cyririo.template.views.viewpager.SliderTypes;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * One slide of a SliderLayout: an image url, a bundle of extras and a tap listener.
 */
public abstract class BaseSliderView {
    protected Context mContext;
    protected String mUrl;
    private Bundle mBundle;
    private OnSliderClickListener mListener;
    private View mView;

    public interface OnSliderClickListener {
        public void onSliderClick(BaseSliderView slider);
    }

    protected BaseSliderView(Context context) {
        mContext = context;
    }

    public BaseSliderView image(String url) {
        mUrl = url;
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        mListener = listener;
        return this;
    }

    public BaseSliderView bundle(Bundle bundle) {
        mBundle = bundle;
        return this;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    /**
     * The slide's view, built on first use; it reports taps to the listener.
     */
    public View getView() {
        if (mView == null) {
            mView = createView();
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onSliderClick(BaseSliderView.this);
                    }
                }
            });
        }
        return mView;
    }

    protected abstract View createView();
}
