/*
 * An ImageView that scales its drawable to the offered width while keeping the aspect ratio. If
 * the resulting height exceeds the offered height, it fits the height instead. It reports each
 * positive measured size to an optional listener.
 */
package com.igaworks.displayad.part.onespot.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FitWidthImageView extends ImageView {

    public FitWidthImageView(Context context) {
        super(context);
    }

    public FitWidthImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FitWidthImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private SizeChangeListener sizeListener;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        if (d != null) {
            int height = 0;
            int width  = 0;

            // Only the spec sizes are used; the measure modes are ignored.
            int maxHeight = MeasureSpec.getSize(heightMeasureSpec);

            width = MeasureSpec.getSize(widthMeasureSpec);
            // Example: offered width 1080 and a 600x300 drawable give height ceil(1080*300/600) =
            // 540. If the max height is 400, width becomes ceil(400*600/300) = 800 and height
            // becomes 400.
            height = (int) Math.ceil((float) width * (float) d.getIntrinsicHeight()
                    / (float) d.getIntrinsicWidth());

            if (height > maxHeight) {
                width = (int) Math.ceil((float) maxHeight * (float) d.getIntrinsicWidth()
                        / (float) d.getIntrinsicHeight());
                height = maxHeight;
            }

            setMeasuredDimension(width, height);

            // The listener fires on every measure pass with a positive size, not only when the
            // size changes.
            if(sizeListener != null && width > 0 && height > 0) {
                sizeListener.onSizeChanged(width, height);
            }
        } else {
            // With no drawable, measuring falls back to ImageView's own logic and the listener is
            // not called.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setImageViewSizeListner(SizeChangeListener sizeListner) {
        sizeListener = sizeListner;
    }


    public interface SizeChangeListener {
        public void onSizeChanged(int width, int height);
    }

}
