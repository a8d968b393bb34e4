/*
 * Builds a vertical list of centred text rows, one for each string in order, inside a PopupWindow
 * that wraps its content. Each row's click listener dismisses the window and then passes the row's
 * index to the listener set with setPopItemListener. Focus, outside touch and a transparent
 * background let a tap outside, or Back, close it.
 */
package com.galnovex.ybz_bd.view.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * A drop-down list of text items under an anchor; a tap hands the item's position to the listener
 * and closes the list. n is how many items fit before the list would need more room.
 */
public class MenuPopupWindow2 extends PopupWindow {
    private OnPopItemClickListener popItemListener;

    public MenuPopupWindow2(Context context, List<String> items, int bgResId, int n) {
        super(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // A resource id of 0 means none was given, and the list falls back to a white background.
        if (bgResId != 0) {
            list.setBackgroundResource(bgResId);
        } else {
            list.setBackgroundColor(0xFFFFFFFF);
        }
        // 12 dp in pixels; rows get twice this padding on the sides.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.size(); i++) {
            // Copied into a final local so that each row's listener reports its own index.
            final int position = i;
            TextView item = new TextView(context);
            item.setText(items.get(i));
            item.setTextColor(0xFF333333);
            item.setGravity(Gravity.CENTER);
            item.setPadding(pad * 2, pad, pad * 2, pad);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup closes before the listener runs. If no listener is set, the tap
                    // only closes it.
                    dismiss();
                    if (popItemListener != null) {
                        popItemListener.onItemClick(position);
                    }
                }
            });
            list.addView(item);
        }
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Together with focus, this lets a tap outside close the window.
        setOutsideTouchable(true);
        // A background drawable must be set for outside taps and Back to dismiss the popup. It is
        // fully transparent, so the list's own background is what shows.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    public void show(View anchor) {
        // Shows below the anchor, aligned to its left edge.
        showAsDropDown(anchor);
    }

    public void setPopItemListener(OnPopItemClickListener popItemListener) {
        this.popItemListener = popItemListener;
    }

    public interface OnPopItemClickListener {
        void onItemClick(int position);
    }
}
