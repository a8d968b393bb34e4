/*
 * Acts as a plain ImageView until enable() is called. After that, every touch goes to a
 * ScaleGestureDetector. Its pinch callback keeps the total zoom between 1 and 4, turns each step
 * into a relative scale about the fingers' focus point, and applies it to one accumulated matrix.
 */
package com.nc.rac.attachment.imgpicker.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that, once enabled, zooms its picture with two fingers.
 */
public class PhotoView extends ImageView {
    private boolean zoomEnabled;
    private float scale = 1f;
    private final Matrix zoom = new Matrix();
    private final ScaleGestureDetector detector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // Clamps the new total, then scales by the ratio. At scale 3.5 a factor of 1.5
                // gives 5.25, which is clamped to 4, so the matrix is scaled by 4/3.5, about 1.14.
                float next = Math.max(1f, Math.min(4f, scale * d.getScaleFactor()));
                float factor = next / scale;
                scale = next;
                zoom.postScale(factor, factor, d.getFocusX(), d.getFocusY());
                setScaleType(ScaleType.MATRIX);
                setImageMatrix(zoom);
                return true;
            }
        });
    }

    public void enable() {
        zoomEnabled = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (zoomEnabled) {
            detector.onTouchEvent(event);
            // Once zoom is enabled, every touch is consumed, so the superclass's click handling no
            // longer runs.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
