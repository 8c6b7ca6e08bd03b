package com.cyririo.template.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch: a green track with the knob on the right when on, a grey one with the knob on the
 * left when off. A tap flips it and tells the listener.
 */
public class SwitchButton extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean mSwitchOn = false;
    private OnChangeListener listener;

    public interface OnChangeListener {
        public void onChange(SwitchButton sb, boolean state);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    /**
     * Sets the state without calling the listener.
     */
    public void setmSwitchOn(boolean mSwitchOn) {
        this.mSwitchOn = mSwitchOn;
        invalidate();
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        mSwitchOn = !mSwitchOn;
        invalidate();
        if (listener != null) {
            listener.onChange(this, mSwitchOn);
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        track.set(0, 0, getWidth(), h);
        paint.setColor(mSwitchOn ? Color.rgb(76, 217, 100) : Color.rgb(204, 204, 204));
        canvas.drawRoundRect(track, h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(mSwitchOn ? getWidth() - h / 2 : h / 2, h / 2, h / 2 - 2, paint);
    }
}
