/*
 * Builds a title-less dialog entirely in code: a vertical layout with a labelled start-date wheel,
 * a labelled end-date wheel and a confirm button. The start wheel opens on the first day of the
 * current month, and the end wheel keeps the DatePicker's own default. Confirming dismisses the
 * dialog first and then, if a listener is set, reports both picked days as Date values at local
 * midnight. Nothing checks that the start day comes before the end day.
 */
package com.nc.rac.view.wheel;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks the start and end day of a billing period on two date wheels; confirming hands both on.
 */
public class WheelDateDialog extends Dialog {
    private final DatePicker start;
    private final DatePicker end;
    private OnConfirmClickListener onConfirmClickListener;

    public WheelDateDialog(Activity activity) {
        super(activity);
        // Android requires this call before setContentView, which happens at the end of the
        // constructor; made later, it would throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        start = addWheel(activity, root, "开始日期");
        end = addWheel(activity, root, "结束日期");
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Calendar and DatePicker both count months from zero, so the month passes through
        // unchanged; for example, 2 means March in both.
        start.updateDate(first.get(Calendar.YEAR), first.get(Calendar.MONTH), 1);
        Button confirm = new Button(activity);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onConfirmClickListener != null) {
                    // Both wheels are read only at click time, so the values are whatever the user
                    // last scrolled to.
                    onConfirmClickListener.onConfrim(date(start), date(end));
                }
            }
        });
        root.addView(confirm);
        setContentView(root);
    }

    private static DatePicker addWheel(Activity activity, LinearLayout root, String label) {
        TextView title = new TextView(activity);
        title.setText(label);
        root.addView(title);
        DatePicker picker = new DatePicker(activity);
        picker.setCalendarViewShown(false);
        root.addView(picker);
        return picker;
    }

    /**
     * clear() drops the current time of day and milliseconds, so the result is local midnight of
     * the picked day; without it, two reads of the same day would differ by the time between
     * calls.
     */
    private static Date date(DatePicker picker) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        return calendar.getTime();
    }

    public void setOnConfirmClickListener(OnConfirmClickListener listener) {
        this.onConfirmClickListener = listener;
    }

    /**
     * Called once per confirm, with the start day first and the end day second.
     */
    public interface OnConfirmClickListener {
        void onConfrim(Date startDate, Date endDate);
    }
}
