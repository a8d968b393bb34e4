/*
 * An EditText that shows a clear mark on its right while it is focused and holds text, and empties
 * itself when the mark is tapped. The widget installs its own focus listener and text watcher,
 * which both call updateMark to add or drop the mark. onTouchEvent checks whether an ACTION_UP
 * lands on the mark.
 */
package com.nc.rac.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * An EditText with a clear mark at its right while it has focus and text; tapping the mark
 * clears the text. setFocusListener adds a focus callback beside the one the widget keeps.
 */
public class DeletableEditText extends EditText {
    private Drawable clearMark;
    private OnFocusChangeListener focusListener;

    public DeletableEditText(Context context) {
        super(context);
        init();
    }

    public DeletableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DeletableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        GradientDrawable mark = new GradientDrawable();
        mark.setShape(GradientDrawable.OVAL);
        mark.setColor(0xFFBBBBBB);
        // Bounds must be set by hand, because setCompoundDrawables draws a drawable at the bounds
        // it already has. 16dp is 32px at density 2.
        int size = (int) (16 * getResources().getDisplayMetrics().density);
        mark.setBounds(0, 0, size, size);
        clearMark = mark;
        // The widget takes the view's single focus-listener slot. A caller who uses
        // setOnFocusChangeListener would replace it and stop the mark updating, so
        // setFocusListener is the way to listen.
        super.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateMark();
                if (focusListener != null) {
                    focusListener.onFocusChange(v, hasFocus);
                }
            }
        });
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateMark();
            }
        });
    }

    private void updateMark() {
        boolean show = hasFocus() && length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        // Only the right slot changes; the left, top and bottom drawables are kept.
        setCompoundDrawables(drawables[0], drawables[1], show ? clearMark : null, drawables[3]);
    }

    public void setFocusListener(OnFocusChangeListener listener) {
        this.focusListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tap counts when it is right of the mark's left edge. For example, with width 300,
        // right padding 10 and a 32px mark, that is any x above 258. Clearing the text fires
        // afterTextChanged, which hides the mark, and returning true keeps the release from also
        // reaching EditText.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getPaddingRight() - clearMark.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
