/*
 * Builds a list of tappable rows from strings and lets the user pick one, folding the list down to
 * the picked row and unfolding it again on the next tap. setItemDatas creates one row per string,
 * each with a label and an indicator image. The shared click listener turns a tap on either into a
 * row index for selectSubItem. selectSubItem swaps row backgrounds, flips showStatus between the
 * two modes and has moveTools animate each row's height through doAnimator. getChooseItem reads
 * the string at selectNum.
 */
package com.nc.rac.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nc.rac.R;
import com.nineoldandroids.animation.ValueAnimator;
import com.galnovex.ybz_bd.utils.CalculateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义可扩展型选择器
 */
public class ScalabilityLinearLayout extends LinearLayout {

    Context mContext;
    List<String> itemDatas;
    LinearLayout layout;
    /**
     * Rows in build order; a row's position here is the index stored in its indicator image's tag,
     * and the index that moveTools compares against.
     */
    ArrayList<LinearLayout> subItem = new ArrayList<LinearLayout>();

    int selectNum = 0;//当前选择的位置
    /**
     * Row height used by every animation, set to 32dp on the first moveTools call; zero means it
     * is not yet set.
     */
    int sourceHeight = 0;
    /**
     * True when the next selection folds the list to one row; selectSubItem flips it after each
     * call, so taps alternate between fold and unfold.
     */
    boolean showStatus = true;
    OnClickListener clicker = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Integer chooseNumber;
            // A row's tag is its ImageView, and that image's tag is the Integer index; a tap on
            // the image itself carries the index directly.
            if (v instanceof LinearLayout) {
                chooseNumber = (Integer) ((ImageView) v.getTag()).getTag();
            } else {
                chooseNumber = (Integer) v.getTag();
            }
            selectSubItem(chooseNumber);
        }
    };

    public ScalabilityLinearLayout(Context context) {
        super(context);
        mContext = context;
        layout = this;
    }

    public ScalabilityLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        layout = this;
    }

    public ScalabilityLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        layout = this;
    }

    /**
     * Rebuilds the row list in place of the rows of an earlier call, with the first row chosen
     * and all rows shown. A null list adds no rows.
     */
    public void setItemDatas(ArrayList<String> datas) {
        itemDatas = datas;
        for (LinearLayout old : subItem) {
            layout.removeView(old);
        }
        subItem.clear();
        selectNum = 0;
        showStatus = true;
        ViewGroup.LayoutParams subItemLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, CalculateUtils.dp2px(mContext, 48));
        // Label width is four fifths of the device width less 23dp, e.g. 1080 px and a dp2px
        // result of 69 give (1080 - 69) * 4 / 5 = 808 after integer division.
        ViewGroup.LayoutParams subItemTextLayout = new ViewGroup.LayoutParams((CalculateUtils.getDeviceWidth(mContext) - CalculateUtils.dp2px(mContext, 23)) * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewGroup.LayoutParams subItemImageLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (itemDatas != null) {
            for (int i = 0; i < itemDatas.size(); i++) {
                //创建Item布局
                LinearLayout item = new LinearLayout(mContext);
                item.setLayoutParams(subItemLayout);
                item.setOrientation(HORIZONTAL);
                item.setPadding(5, 5, 5, 5);
                item.setGravity(Gravity.CENTER);
                // Only the last row gets the second background; selectSubItem restores this
                // pattern when the list unfolds.
                if (i != itemDatas.size() - 1) {
                    item.setBackgroundResource(R.drawable.style_ll_bottom);
                } else {
                    item.setBackgroundResource(R.drawable.style_ll_bottom_onclick);
                }
                item.setOnClickListener(clicker);

                //创建子项的 text
                TextView text = new TextView(mContext);
                text.setLayoutParams(subItemTextLayout);
                // Text after the first @ is left off the label but kept in itemDatas, so "Cash@1"
                // shows Cash while getChooseItem returns Cash@1.
                if (itemDatas.get(i).contains("@")) {
                    text.setText(itemDatas.get(i).split("@")[0]);
                } else {
                    text.setText(itemDatas.get(i));
                }
                text.setTextSize(16);
                text.setGravity(Gravity.CENTER_VERTICAL);
                item.addView(text);

                //创建子向的 Image
                ImageView image = new ImageView(mContext);
                image.setLayoutParams(subItemImageLayout);
                // The first row starts marked, matching selectNum being reset to 0 above.
                if (i == 0) {
                    image.setBackgroundResource(R.drawable.selected_ib_payway);
                } else {
                    image.setBackgroundResource(R.drawable.noselect_ib_payway);
                }
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setTag(i);
                image.setOnClickListener(clicker);

                item.addView(image);
                // moveTools and the click listener both reach the indicator through this tag.
                item.setTag(image);
                item.invalidate();

                subItem.add(item);
                layout.addView(item);

            }
        }
        layout.invalidate();

    }

    /**
     * 选择某个子项
     *
     * @param selectNumber 选择的第几个子项
     */
    public void selectSubItem(int selectNumber) {
        selectSubItem(selectNumber, showStatus);
    }

    /**
     * 选择某个子项
     *
     * @param selectNumber 选择的第几个子项
     */
    public void selectSubItem(int selectNumber, boolean isShow) {
        // Folding: every row takes the last-row background because the row left visible ends the
        // list; moveTools shrinks the others, then selectNum takes the tapped index.
        if (isShow) {//动画是显示的样式
            for (int i = 0; i < subItem.size(); i++) {
                subItem.get(i).setBackgroundResource(R.drawable.style_ll_bottom_onclick);
            }
            moveTools(isShow, selectNumber);
            selectNum = selectNumber;
        } else {//动画是隐藏的样式
            // Unfolding ignores selectNumber and keeps the earlier choice, so a tap while folded
            // only reopens the list.
            for (int i = 0; i < subItem.size(); i++) {
                if (i != subItem.size() - 1) {
                    subItem.get(i).setBackgroundResource(R.drawable.style_ll_bottom);
                } else {
                    //最后一个item恢复原样
                    subItem.get(i).setBackgroundResource(R.drawable.style_ll_bottom_onclick);
                }

            }
            moveTools(isShow, selectNum);
        }
        showStatus = !isShow;
    }

    private void doAnimator(View view, int orignHeight, int destHeight) {

        // Runs for 500 ms from orignHeight to destHeight; each frame writes the height into the
        // view's layout params and sets them again so the row is laid out anew.
        ValueAnimator animator = ValueAnimator.ofInt(orignHeight, destHeight);
        animator.setDuration(500);
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        final View view1 = view;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int curValue = (Integer) animation.getAnimatedValue();
                layoutParams.height = curValue;
                view1.setLayoutParams(layoutParams);
            }
        });
        animator.start();
    }

    private void moveTools(boolean isShow, int id) {
        if (sourceHeight == 0) {
            sourceHeight = CalculateUtils.dp2px(mContext, 32);
        }
        if (isShow) {//显示动画
            for (int i = 0; i < subItem.size(); i++) {
                LinearLayout sub = subItem.get(i);
                ImageView subBtn = (ImageView) sub.getTag();
                if (id == i) {
                    // Animating from 32dp to 32dp pins the chosen row at sourceHeight; rows are
                    // built at 48dp, so after the first fold every row uses 32dp.
                    doAnimator(sub, sourceHeight, sourceHeight);
                    subBtn.setBackgroundResource(R.drawable.selected_ib_payway);
                } else {
                    doAnimator(sub, sourceHeight, 0);
                    subBtn.setBackgroundResource(R.drawable.noselect_ib_payway);
                }
            }
        } else {//隐藏动画
            for (int i = 0; i < subItem.size(); i++) {
                LinearLayout sub = subItem.get(i);
                if (id == i) {
                    doAnimator(sub, sourceHeight, sourceHeight);
                } else {
                    // The other rows grow back from 0, while the chosen row stays at sourceHeight.
                    doAnimator(sub, 0, sourceHeight);
                }
            }
        }
    }

    public String getChooseItem() {
        String item = "";
        try {
            // A null list, or an out-of-range selectNum such as 5 from a public selectSubItem call
            // on three rows, lands in the catch and returns the empty string.
            item = itemDatas.get(selectNum);
        } catch (Exception e) {
        }
        return item;
    }

}
