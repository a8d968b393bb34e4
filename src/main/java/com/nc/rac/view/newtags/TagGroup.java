/*
 * Lays out tag chips left to right, wrapping to a new row when the next one won't fit. setTags
 * rebuilds every chip from a map, where a chip's click reports its key and its position in the
 * map's iteration order. An optional text entry is always kept as the last child; pressing the
 * keyboard action passes its trimmed text to the add listener. onMeasure and onLayout walk the
 * children with the same wrapping rule, so the measured height fits the rows that are laid out.
 */
package com.nc.rac.view.newtags;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.nc.rac.dao.model.UserTag;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The user's tags as chips that wrap onto new rows; a checked tag shows selected. With
 * setCanAppend(true) a last entry takes a new tag's name and hands it to the add listener.
 */
public class TagGroup extends ViewGroup {
    private static final int CHECKED_COLOR = 0xFF2A8CE0;
    private static final int NORMAL_COLOR = 0xFFE0E0E0;
    /**
     * Gap in pixels between chips in a row and between rows: 8dp.
     */
    private final int spacing;
    /**
     * Base inset in pixels, 6dp. Chips use twice this horizontally and once vertically, and three
     * times it as corner radius.
     */
    private final int padding;
    /**
     * Keys in chip order; cleared and refilled on each setTags.
     */
    private final List<String> tags = new ArrayList<String>();
    private boolean canAppend;
    private EditText appendView;
    private OnTagClickListener onTagClickListener;
    private OnTagAddClickListener onTagAddListener;

    public TagGroup(Context context) {
        this(context, null);
    }

    public TagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        spacing = (int) (8 * density);
        padding = (int) (6 * density);
    }

    public void setTags(Map<String, UserTag> tagMap) {
        removeAllViews();
        tags.clear();
        int position = 0;
        for (Map.Entry<String, UserTag> entry : tagMap.entrySet()) {
            final String tag = entry.getKey();
            // Each chip captures its own position, so a click reports the index it had when
            // setTags built it.
            final int index = position++;
            tags.add(tag);
            // A null UserTag counts as unchecked.
            boolean checked = entry.getValue() != null && entry.getValue().isChecked();
            TextView chip = new TextView(getContext());
            chip.setText(tag);
            chip.setSelected(checked);
            chip.setTextColor(checked ? 0xFFFFFFFF : 0xFF333333);
            chip.setBackgroundDrawable(chipBackground(checked ? CHECKED_COLOR : NORMAL_COLOR));
            chip.setPadding(padding * 2, padding, padding * 2, padding);
            chip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(tag, index);
                    }
                }
            });
            addView(chip);
        }
        // removeAllViews already dropped the old entry along with any text typed into it. A fresh
        // one is added so it stays the last child.
        appendView = null;
        if (canAppend) {
            addAppendView();
        }
    }

    public void setCanAppend(boolean canAppend) {
        this.canAppend = canAppend;
        if (canAppend && appendView == null) {
            addAppendView();
        } else if (!canAppend && appendView != null) {
            removeView(appendView);
            appendView = null;
        }
    }

    private void addAppendView() {
        appendView = new EditText(getContext());
        appendView.setHint("+ 添加标签");
        appendView.setSingleLine(true);
        appendView.setTextSize(14);
        appendView.setGravity(Gravity.CENTER_VERTICAL);
        appendView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        appendView.setBackgroundDrawable(chipBackground(0xFFFFFFFF));
        appendView.setPadding(padding * 2, padding, padding * 2, padding);
        appendView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String text = v.getText().toString().trim();
                // Blank input is ignored. The field is cleared only when a listener takes the
                // text, and returning true consumes the action either way.
                if (text.length() > 0 && onTagAddListener != null) {
                    v.setText("");
                    onTagAddListener.onTagAddClick(text);
                }
                return true;
            }
        });
        addView(appendView);
    }

    private GradientDrawable chipBackground(int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        // Every chip, checked or not, gets a 1px border in the checked colour.
        shape.setStroke(1, CHECKED_COLOR);
        shape.setCornerRadius(padding * 3);
        return shape;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.onTagClickListener = listener;
    }

    public void setOnTagAddListener(OnTagAddClickListener listener) {
        this.onTagAddListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // Unbounded width is treated as very large, so every chip fits on one row. The shift
            // leaves headroom so later sums can't overflow an int.
            width = Integer.MAX_VALUE >> 2;
        }
        int available = width - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child may be at most the inner width, so a chip wider than that is clamped
            // rather than overflowing.
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, available), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // A chip wraps only if it is not first in its row and would cross the inner width. For
            // example, with an inner width of 300, spacing 16 and chips 120 wide: the first ends
            // at x 136, the second fits (136+120=256), and the third wraps (272+120=392).
            if (x > 0 && x + child.getMeasuredWidth() > available) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            // x includes a trailing gap, so widest overstates a row by one spacing.
            x += child.getMeasuredWidth() + spacing;
            widest = Math.max(widest, x);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
        // Unless the width is exact, the group shrinks to its widest row plus padding, capped at
        // the offered width.
        int measuredWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? width
                : Math.min(width, widest + getPaddingLeft() + getPaddingRight());
        setMeasuredDimension(measuredWidth, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // x starts at the left padding and is checked against the right edge less right padding.
        // That is the same test onMeasure makes against the inner width, so rows break at the same
        // children.
        int available = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > available) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }

    public interface OnTagClickListener {
        void onTagClick(String tag, int position);
    }

    public interface OnTagAddClickListener {
        void onTagAddClick(String tag);
    }
}
