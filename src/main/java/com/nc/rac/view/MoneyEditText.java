/*
 * An EditText for money amounts that shows a bare number while focused and a grouped, two-decimal
 * string after focus leaves. Each constructor calls init, which records the compound drawables and
 * background, then installs the class's own focus listener and text watcher. Callers hook in
 * through setFocusListener and setTextWatcher, and their listeners run first. While typing, the
 * watcher caps the integer part at 13 digits and the fraction at two. onTouchEvent empties the
 * field when the right icon is hit.
 */
package com.nc.rac.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import com.nc.rac.utils.MyUtils;
import com.nc.rac.utils.ToastUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 输入金额控件
 */
public class MoneyEditText extends EditText {

    /**
     * Kept for the ToastUtil messages the text watcher shows.
     */
    Context context;
    /**
     * Caller's watcher, called at the start of each TextWatcherImpl callback before any
     * reformatting; a new setTextWatcher call replaces it.
     */
    private TextWatcher externalWatcher;
    private OnFocusChangeListener externalListener;
    /**
     * True from construction until the first touch event; while true, afterTextChanged skips the
     * whitespace-only check, so text set in code before any touch is not cleared that way.
     */
    private boolean isFirstTouch;
    /**
     * Null while the clear icon is hidden; onTouchEvent empties the field only when it is
     * non-null.
     */
    Drawable rightDrawable;// 右边删除按钮
    Drawable leftDrawable;// 左边图标
    /**
     * Put back on focus gain and when focus leaves an empty field; replaced by no background when
     * focus leaves a field holding text.
     */
    Drawable backGround;// 原始背景
    /**
     * Shared by every instance. It groups thousands and keeps at most two decimals, so 1234567.891
     * formats as "1,234,567.89", with '.' and ',' in every locale, as the field is typed.
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("#,###.##", DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * No grouping and at most two decimals, so 1234.5 formats as "1234.5" and 3.0 as "3"; getMoney
     * and trimCurrency use it to give a bare number that Double.valueOf can read.
     */
    private static DecimalFormat doubleFormat = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * Left and right compound drawables as they were when init ran; the show and hide methods
     * restore only these after nulling the slots.
     */
    private Drawable mLeftDrawable;
    /*
     * 清除按钮的图片，第3个参数
     */
    private Drawable mRightDrawable;

    private Drawable mRightShowDrawable;

    private Drawable mRightHideDrawable;


    public MoneyEditText(Context context) {
        this(context, null);
    }

    public MoneyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.isFirstTouch = true;
        this.context = context;
        init();
    }

    public MoneyEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.isFirstTouch = true;
        this.context = context;
        init();
    }

    /**
     * 输入框焦点
     */
    public void setFocusListener(OnFocusChangeListener listener) {
        // A view keeps a single focus listener, and FocusChangeListenerImpl already holds it, so
        // outside code registers here and is called from it first.
        this.externalListener = listener;
    }

    public void setTextWatcher(TextWatcher listener) {
        this.externalWatcher = listener;
    }

    /**
     * Runs after super, so drawables and background from the XML attributes are already set when
     * they are captured.
     */
    private void init() {
        this.getHint();
        final Drawable drawable[] = getCompoundDrawables();
        mLeftDrawable = drawable[0];
        mRightDrawable = drawable[2];
        rightDrawable = mRightDrawable;
        leftDrawable = mLeftDrawable;
        backGround = this.getBackground();
        this.setOnFocusChangeListener(new FocusChangeListenerImpl());
        this.addTextChangedListener(new TextWatcherImpl());
    }

    private class FocusChangeListenerImpl implements OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (externalListener != null) {
                externalListener.onFocusChange(v, hasFocus);
            }

            // Read once, before any setText below, so the later checks in this callback see the
            // text as it was when focus changed.
            CharSequence text = getText();
            if (hasFocus) {
                // 获得焦点
                // 去除结尾的0
                try {
                    // getMoney reads the shown text back as a bare number, for example "1,234.50"
                    // parses to 1234.5 and comes back as "1234.5". A zero amount leaves the text
                    // untouched, and any parse or number error is ignored.
                    String money = getMoney();
                    while (money.endsWith("0") && money.contains(".")) {
                        money = money.substring(0, money.length() - 1);
                        }
                    if (money.endsWith(".")) {
                        money = money.substring(0, money.length() - 1);
                    }
                    if (Double.valueOf(money) != 0) {
                        setText(money);
                    }
                } catch (Exception e) {

                }

                String hint = "";
                try {
                    hint = getHint().toString();
                } catch (Exception e) {

                }
                // The hint is kept in the view tag, where the blur branch reads it back.
                setTag(hint);
                setHint(hint);

                // 如果text是Spannable则选择最后的位置
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }
                // Clear icon only when there is text to clear; the left icon is hidden while
                // editing.
                setClearDrawableVisible(getText().toString().length() < 1 ? false : true);
                setClearLeftDrawableVisible(false);
                setBackgroundDrawable(backGround);

                setSelection(length());
            } else {
                // 失去焦点
                String hint = getTag().toString();
                setHint(hint);

                // Reformatting on blur happens only when the input type equals 8194; other input
                // types keep the text as typed.
                if (getInputType() == 8194) {
                    // 非空时候
                    String temp = text.toString().trim();
                    if (MyUtils.isNullOrEmpty(temp)) {
                        temp = "";
                        setText(temp);
                    } else {
                        // Round trip to display form: "1234.5" gives "1234.5" from trimCurrency,
                        // "1,234.5" from addCurrency and "1,234.50" from formatDouble. Unreadable
                        // text ends as "0.00".
                        temp = addCurrency(trimCurrency(temp));
                        setText(formatDouble(temp));
                    }

                }


                // The clear icon goes and the left icon returns until focus comes back.
                setClearDrawableVisible(false);
                setClearLeftDrawableVisible(true);
                // 背景透明
                if (TextUtils.isEmpty(text)) {
                    setBackgroundDrawable(backGround);
                } else {
                    setBackgroundDrawable(null);
                }
            }
        }
    }

    /**
     * 格式化默认输入的金额(两位精度)
     */
    public String formatDouble(String s) {
        // Pads or cuts the part after the last point to exactly two digits without rounding, and
        // appends ".00" when there is no point: "12" gives "12.00", "1.5" gives "1.50", "3." gives
        // "3.00", "2.345" gives "2.34". Null gives an empty string.
        if (s == null) {
            return "";
        } else {
            // 检测小数点
            if (s.contains(".")) {
                // 拆分小数点
                String temp1 = s.substring(0, s.lastIndexOf("."));
                // temp2 keeps the point itself, so a length of 3 means exactly two decimals and is
                // left as is.
                String temp2 = s.substring(s.lastIndexOf("."));
                // 小数点后长度
                if (temp2.length() == 1) {// 如果只有1位小数
                    temp2 = temp2 + "00";
                } else if (temp2.length() == 2) {// 如果有2位小数
                    temp2 = temp2 + "0";
                } else if (temp2.length() > 3) {
                    // 大于3位只显示前两位
                    temp2 = temp2.substring(0, 3);
                }
                // 合并拼接再次赋值
                s = temp1 + temp2;

            } else {
                s = s + ".00";
            }
            return s;
        }
    }

    /**
     * 增加货币单位
     */
    public static String addCurrency(String money) {
        // Double.valueOf rejects grouping commas, so the input must already be a bare number such
        // as trimCurrency returns; anything unparsable formats as "0". For example, "1234567.891"
        // gives "1,234,567.89".
        double d = 0.0d;
        try {
            d = Double.valueOf(money).doubleValue();
        } catch (Exception e) {

        }
        return decimalFormat.format(d);
    }

    /**
     * 去除货币单位
     */
    public static String trimCurrency(String money) {
        // Character class of commas, whitespace and the default locale's currency symbol, all
        // removed before parsing. The value is then rounded to two decimals, so "1,234.567" gives
        // "1234.57", and unparsable text gives "0".
        String pattern = "[,\\s" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "]";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(money);
        money = m.replaceAll("");
        double d = 0.0d;
        try {
            d = decimalFormat.parse(money).doubleValue();
        } catch (Exception e) {

        }
        return doubleFormat.format(d);
    }

    public String getMoney() {
        // Parsed with the grouping format, so "1,234.5" reads as 1234.5; text that does not start
        // with a number gives "0".
        String edit = getText().toString();
        double d = 0.0d;
        try {
            d = decimalFormat.parse(edit).doubleValue();
        } catch (ParseException e) {

        }
        return doubleFormat.format(d).toString();
    }



    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch ends the first-touch state for good, which turns on the whitespace check in
        // the watcher.
        isFirstTouch = false;
        switch (event.getAction()) {
            // The clear area lies between the edge of the full right padding, which includes the
            // drawable, and the inner edge of the plain right padding. A down or up event inside
            // it empties the field, but only while rightDrawable is set.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_DOWN:
                // 所以点击事件都判定右边的清除按钮的点击
                boolean isClean = (event.getX() > (getWidth() - getTotalPaddingRight())) && (event.getX() < (getWidth() - getPaddingRight()));
                // 点击的是右边删除按钮
                if (isClean && rightDrawable != null) {
                    setText("");
                }
                break;
            default:
                break;
        }
        // The event still reaches EditText, so cursor placement and focus behave as usual.
        return super.onTouchEvent(event);
    }

    private class TextWatcherImpl implements TextWatcher {

        /**
         * Text and length from before each change, so afterTextChanged can skip changes that leave
         * the text the same and can tell a deletion from an insertion.
         */
        private CharSequence textBefore;
        private int editStart;
        private int editEnd;
        boolean formatted = false;
        int len = 0;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (externalWatcher != null) {
                externalWatcher.onTextChanged(s, start, before, count);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (externalWatcher != null) {
                externalWatcher.beforeTextChanged(s, start, count, after);
            }
            textBefore = s.toString();
            len = s.length();
        }

        @Override
        public void afterTextChanged(Editable s) {

            if (externalWatcher != null) {
                externalWatcher.afterTextChanged(s);
            }
            // Only real changes are handled; the setText calls below re-enter this watcher, and
            // the nested call works on the already corrected text.
            if (!s.toString().equals(textBefore.toString())) {
                // Cursor positions after the edit, used below to remove the character just typed
                // when a limit is exceeded.
                editStart = getSelectionStart();
                editEnd = getSelectionEnd();
                if (!isFirstTouch) {
                    String text = getText().toString();
                    setClearDrawableVisible(text.length() < 1 ? false : true);
                    if (text.length() >= 1) {
                        // Text made only of whitespace shakes the field and is cleared.
                        if (text.trim().length() <= 0) {
                            startAnimation(shakeAnimation(5));
                            setText("");
                            setClearDrawableVisible(text.trim().length() < 1 ? false : true);
                        }
                    }
                }


                if (getInputType() == 8194) {
                    // 去除开头多余的0
                    String txt = s.toString();
                    // Deleting everything leaves "0" instead of an empty field; while focused, the
                    // text is set again so the cursor lands at the end.
                    if ((s.length() == 0)) {
                        s.append("0");
                        formatted = true;
                        if (MoneyEditText.this.hasFocus() && formatted) {
                            MoneyEditText.this.setText(s.toString());
                            MoneyEditText.this.setSelection(length());
                            formatted = false;
                        }
                    }

                    // A leading zero before more digits is dropped while there is no point, so
                    // "05" becomes "5". Deleting back from "0.5" to "0." (len larger than the new
                    // length) leaves "0".
                    if (s.length() > 1) {
                        if (s.toString().startsWith("0") && !s.toString().contains(".")) {
                            s.delete(0, 1);
                            formatted = true;
                        } else if (s.toString().equals("0.") && len > s.length()) {
                            s.delete(1, 2);
                            formatted = true;
                        }

                        if (MoneyEditText.this.hasFocus() && formatted) {
                            MoneyEditText.this.setText(s.toString());
                            MoneyEditText.this.setSelection(length());
                            formatted = false;
                        }
                    }



                    // 整数部分不超过13位
                    if ((txt != null) && (txt.contains(".") == false) && (txt.length() > 13)) {
                        // 光标位于大于位数的时候，回滚
                        if (editStart == 0 || editEnd == 0) {
                            // An integer part over 13 digits loses one character: the last one
                            // when the cursor is at 0, otherwise the one before the cursor. A 14th
                            // digit typed at the end (cursor 14) removes the range 13 to 14.
                            s.delete(txt.length() - 1, txt.length());
                        } else {
                            s.delete(editStart - 1, editEnd);
                        }
                        txt = s.toString();
                        ToastUtil.showToast(context, "输入的金额超过限制，请不要输入过大的金额。");
                        setShakeAnimation();
                        MoneyEditText.this.setText(txt);
                        MoneyEditText.this.setSelection(length());
                    } else if ((txt != null) && (txt.contains("."))) {
                        // 拆分金额变换的小数点
                        String temp1 = txt.substring(0, txt.lastIndexOf("."));
                        // temp2 is the last point with its digits. A point past index 13 undoes
                        // the typed character as above, and more than two decimals are cut without
                        // rounding, so "12.345" becomes "12.34".
                        String temp2 = txt.substring(txt.lastIndexOf("."));

                        // 整数部分不超过13位
                        if ((txt.indexOf(".") > 13) && (editStart != 0)) {
                            // 光标位于大于位数的时候，回滚
                            s.delete(editStart - 1, editEnd);
                            txt = s.toString();
                            ToastUtil.showToast(context, "输入的金额超过限制，请不要输入过大的金额。");
                            setShakeAnimation();
                            MoneyEditText.this.setText(txt);
                            MoneyEditText.this.setSelection(length());
                        }

                        // 金钱的小数点后长度拦截
                        if (temp2.length() > 3) {
                            // 大于3位只显示前两位
                            temp2 = temp2.substring(0, 3);
                            // 合并拼接再次赋值
                            txt = temp1 + temp2;
                            MoneyEditText.this.setText(txt);
                            MoneyEditText.this.setSelection(length());
                        }
                    }

                }
            }
        }
    }

    // 是否显示右边清除按钮
    protected void setClearDrawableVisible(boolean visible) {
        // Only the right slot changes; the other three are read back from the view, so the left
        // icon keeps its current state.
        if (visible) {
            rightDrawable = mRightDrawable;
        } else {
            rightDrawable = null;
        }
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], rightDrawable, getCompoundDrawables()[3]);
    }

    // 是否显示左边图标
    protected void setClearLeftDrawableVisible(boolean visible) {
        if (visible) {
            leftDrawable = mLeftDrawable;
        } else {
            leftDrawable = null;
        }
        // Only the left slot changes, the other three are read back as in setClearDrawableVisible.
        setCompoundDrawables(leftDrawable, getCompoundDrawables()[1], getCompoundDrawables()[2], getCompoundDrawables()[3]);
    }

    public void setShakeAnimation() {
        // Five cycles, the same shake the watcher plays on input over the limit.
        this.startAnimation(shakeAnimation(5));
    }

    /**
     * 左右晃动动画
     */
    public Animation shakeAnimation(int CycleTimes) {
        // CycleInterpolator runs a sine of the progress, so the field swings between -10 and +10
        // px on both axes, CycleTimes full swings within 1000 ms.
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 10);
        translateAnimation.setInterpolator(new CycleInterpolator(CycleTimes));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }
}
