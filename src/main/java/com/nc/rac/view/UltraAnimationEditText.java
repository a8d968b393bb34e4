/*
 * Wraps an input field with a sliding hint label and a left icon, an optional unit suffix and
 * optional tax-rate checking. The field, hint and icon come from an inflated layout. The moveView
 * container slides between the right side and paddingLeft while the hint and icon cross-fade,
 * driven by focus changes and setText through editAnimation. animStarted keeps a new slide from
 * starting while one is running. The unit is appended when focus leaves the field and stripped
 * again by getText. Touches reach the field unless setRef, or setOnClickListener with intercept,
 * makes this layout take them.
 */
package com.nc.rac.view;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nc.rac.R;
import com.nc.rac.activity.CoreActivity;
import com.nc.rac.utils.ToastUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

public class UltraAnimationEditText extends LinearLayout {
    private DeletableEditText editText;
    private TextView textHint;
    private ImageView drawableLeft;
    private RelativeLayout moveView;
    private int screenWidth;

    /**
     * Suffix added to the value once focus leaves; null or empty turns suffix handling off.
     */
    private String unit = null;
    /**
     * Pixels: paddingLeft is the x the container slides to, and paddingRight is the default gap
     * from the right edge where the slide begins or ends.
     */
    private int paddingLeft = 10;
    private int paddingRight = 20;

    private CoreActivity context;

    public UltraAnimationEditText(Context context) {
        // The context must be a CoreActivity or construction throws ClassCastException. Built in
        // code, the view inflates the same layout as from XML.
        this(context, null);
    }

    public UltraAnimationEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = (CoreActivity) context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.animation_edit, this);
        moveView = (RelativeLayout) findViewById(R.id.animation_view);
        drawableLeft = (ImageView) findViewById(R.id.animation_drawableleft);
        editText = (DeletableEditText) findViewById(R.id.animation_edit);
        textHint = (TextView) findViewById(R.id.animation_hint);

        // Focus changes drive the slide and the unit suffix through FocusChangeListenerImpl.
        editText.setFocusListener(new FocusChangeListenerImpl());

        // RateWatcher is attached once here and relays each event to the single watcher set
        // through addTextWatcher.
        editText.addTextChangedListener(new RateWatcher());
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Focuses this layout and asks for the keyboard first; returning false still lets
                // the field handle the touch itself.
                requestFocus();
                showInputSoft();
                return false;
            }
        });
    }

    private void showInputSoft() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no argument, isActive is true when any view is served by the input method, so the
        // keyboard is forced only when none is.
        if (!imm.isActive()) {
            imm.showSoftInput(this, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * The paddings take effect on the next slide, not immediately.
     */
    public void setAttrbute(int screenWidth, int drawable, String hint, String unit, int paddingLeft, int paddingRight) {
        this.screenWidth = screenWidth;
        drawableLeft.setImageResource(drawable);
        textHint.setText(hint);
        this.unit = unit;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
    }

    private TextWatcher externalWatcher;

    /**
     * Holds a single watcher, so a second call replaces the first; unlike addTextChangedListener,
     * it runs inside RateWatcher ahead of the rate check.
     */
    public void addTextWatcher(TextWatcher watcher) {
        this.externalWatcher = watcher;
    }


    public void setdrawableLeft(int draw) {
        drawableLeft.setImageResource(draw);
    }

    public void setTextHint(String Hint) {
        textHint.setText(Hint);
    }

    public void setTextNum() {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * Only digits and the dot can be typed.
     */
    public void setNumDigits() {
        String digits = "0123456789.";
        editText.setKeyListener(DigitsKeyListener.getInstance(digits));
    }

    /**
     * Only ASCII letters and digits can be typed.
     */
    public void setNubAndLetterDigits() {
        String digits = "1234567890qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM";
        editText.setKeyListener(DigitsKeyListener.getInstance(digits));
    }

    public void setTextDecimal() {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
    }

    boolean rate = false;

    /**
     * Rate mode allows whole numbers only, and RateWatcher rejects values of 100 or more.
     */
    public void setRateDecimal() {
        rate = true;
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * Stops the field from taking focus and clicks without disabling it.
     */
    public void setEditEnabled(boolean enabled) {
        editText.setFocusable(enabled);
        editText.setFocusableInTouchMode(enabled);
        editText.setClickable(enabled);
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenWidth() {
        // The measured width is 0 before the first measure pass.
        this.screenWidth = this.getMeasuredWidth();
    }

    public void clearText() {
        editText.setText("");
        // If a slide is already running this call slides nothing; resetting animStarted afterwards
        // lets the next focus change start one.
        editAnimation(false, paddingRight);
        animStarted = 0;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    public void setText(String text) {
        // An empty field gets the value through the slide, which writes it when the slide ends; a
        // field that already has text takes the new value at once.
        if (TextUtils.isEmpty(editText.getText())) {
            setText(text, paddingRight);
        } else {
            editText.setText(text);
        }
    }

    public void setTextSize(float fromIndex) {
        editText.setTextSize(fromIndex);
    }

    public void setText(String text, boolean animation) {
        if (animation) {
            setText(text);
        } else {
            editText.setText(text);
        }
    }

    /**
     * paddingRight sets the slide's right-side gap for this call only; empty text clears the field
     * instead.
     */
    public void setText(String text, int paddingRight) {
        if (!TextUtils.isEmpty(text)) {
            editAnimation(true, paddingRight, text);
        } else {
            clearText();
        }
    }

    /**
     * Drops the last occurrence of the unit and everything after it, e.g. unit % and text 12% give
     * 12; empty text or the bare unit gives the empty string.
     */
    public String getText() {
        String source = null;
        if (unit != null && !unit.equals("")) {
            String text = editText.getText().toString();
            if (text.equals("") || text.equals(unit)) {
                return "";
            }
            int poi = text.lastIndexOf(unit);
            source = poi >= 0 ? text.substring(0, poi) : text;
        } else {
            source = editText.getText().toString();
        }
        return source;
    }

    public EditText getEditText() {
        return this.editText;
    }

    int animStarted = 0;//闲置状态  0 闲置 1忙碌 2忙碌结束

    private void editAnimation(boolean focus, int paddingRight) {
        editAnimation(focus, paddingRight, "");
    }

    private void editAnimation(boolean focus, int parseDp, final String text) {
        // A slide starts only when none is running; the finished state 2 counts as idle and is
        // reset to 0 here.
        if (animStarted == 0 || animStarted == 2) {
            if (animStarted == 2) animStarted = 0;
            ValueAnimator offsetAnimator = null;
            ValueAnimator hintAnimator = null;
            ValueAnimator drawableAnimator = null;
            if (focus) {
                // The slide starts at the layout width less parseDp and the hint's width, e.g.
                // 1000 - 20 - 200 = 780, and ends at paddingLeft; the hint fades out in 800 ms
                // while the slide and icon take 1000 ms.
                offsetAnimator = ObjectAnimator.ofFloat(moveView, "x", new float[]{this.getMeasuredWidth() - parseDp - textHint.getMeasuredWidth(), paddingLeft}).setDuration(1000);
                hintAnimator = ObjectAnimator.ofFloat(textHint, "alpha", new float[]{1f, 0f}).setDuration(800);
                drawableAnimator = ObjectAnimator.ofFloat(drawableLeft, "alpha", new float[]{0f, 1f}).setDuration(1000);
            } else {
                // The reverse path: the hint fades back in over 1000 ms and the icon fades out in
                // 800 ms.
                offsetAnimator = ObjectAnimator.ofFloat(moveView, "x", new float[]{paddingLeft, this.getMeasuredWidth() - parseDp - textHint.getMeasuredWidth()}).setDuration(1000);
                hintAnimator = ObjectAnimator.ofFloat(textHint, "alpha", new float[]{0f, 1f}).setDuration(1000);
                drawableAnimator = ObjectAnimator.ofFloat(drawableLeft, "alpha", new float[]{1f, 0f}).setDuration(800);
            }

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(offsetAnimator, hintAnimator, drawableAnimator);
            animatorSet.addListener(new Animator.AnimatorListener() {
                public void onAnimationStart(Animator animator) {
                    animStarted = 1;
                    if (editText != null) {
                    }
                }

                public void onAnimationRepeat(Animator animator) {

                }

                // Text is written only after the slide ends; state 2 then lets the next call start
                // a new slide.
                public void onAnimationEnd(Animator animator) {
                    if (editText != null) {
                        editText.setEnabled(true);
                        if (!TextUtils.isEmpty(text)) editText.setText(text);
                        animStarted = 2;
                    }
                }

                public void onAnimationCancel(Animator animator) {

                }
            });

            animatorSet.start();
        } else if (!TextUtils.isEmpty(text)) {
            // A slide is still running: the text is written at once, not lost.
            editText.setText(text);
        }
    }

    /**
     * 暴露TextChanged事件
     *
     * @param watcher
     */
    public void addTextChangedListener(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    /**
     * A single extra listener, called after the built-in handling on every focus change, even
     * while a slide is running.
     */
    private OnFocusChangeListener focusChangeListener;

    public void addFocusChangedListener(OnFocusChangeListener listener) {
        this.focusChangeListener = listener;
    }

    private class FocusChangeListenerImpl implements View.OnFocusChangeListener {
        public void onFocusChange(View v, boolean hasFocus) {
            // While a slide runs, focus changes skip all slide and unit handling.
            if (animStarted == 0 || animStarted == 2) {
                if (animStarted == 2) animStarted = 0;
                String company_text = editText.getText().toString();
                if (hasFocus) {
                    // Gaining focus slides left only when the field is empty.
                    if (TextUtils.isEmpty(company_text)) {
                        editAnimation(hasFocus, paddingRight);
                    }
                } else {
                    // On losing focus with a unit set, a value without the suffix gains it, e.g.
                    // 12 becomes 12%; empty text or the bare unit clears the field and slides
                    // back.
                    if (!TextUtils.isEmpty(unit)) {
                        if (!TextUtils.isEmpty(company_text) && !company_text.equals(unit)) {
                            if (!company_text.endsWith(unit)) {
                                company_text = company_text + unit;
                                editText.setText(company_text);
                            }
                        } else {
                            editText.setText("");
                            editAnimation(hasFocus, paddingRight);
                        }
                    } else {
                        if (TextUtils.isEmpty(company_text)) {
                            editAnimation(hasFocus, paddingRight);
                        }
                    }
                }
            }
            if (focusChangeListener != null)
                focusChangeListener.onFocusChange(v, hasFocus);
        }
    }

    public void setLayoutClickable(boolean enabled) {
        setFocusable(enabled);
        setFocusableInTouchMode(enabled);
        setClickable(enabled);
    }

    boolean intercept = false;

    /**
     * With intercept true, the first touch disables the field and makes this layout clickable, so
     * taps reach the listener instead of the field.
     */
    public void setOnClickListener(OnClickListener listener, boolean intercept) {
        this.setOnClickListener(listener);
        this.intercept = intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // In ref mode this layout takes every touch so its click listener opens the activity;
        // otherwise the intercept flag decides.
        if (!ref) {
            if (intercept) {
                this.setEditEnabled(!intercept);
                this.setLayoutClickable(intercept);
                return intercept;
            } else {
                return super.onInterceptTouchEvent(ev);
            }
        } else {
            return true;
        }
    }

    /**
     * Overrides the layout's clearFocus so that only the field loses focus.
     */
    public void clearFocus() {
        editText.clearFocus();
    }

    public boolean txtRequestFocus() {
        return editText.requestFocus();
    }

    public EditText getTxtView() {
        return this.editText;
    }

    boolean ref = false;

    /**
     * Tapping anywhere on the view opens the intent; the result comes back to the activity with
     * request code 250. Turning ref off removes any click listener, including one set through
     * setOnClickListener.
     */
    public void setRef(boolean ref, final Intent intent) {
        this.ref = ref;
        if (ref) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivityForResult(intent, 250);
                }
            });
        } else {
            setOnClickListener(null);
        }
    }

    public void setSelection(boolean b) {
        if (b) editText.setSelection(editText.getText().length());
        else editText.setSelection(0);
    }

    class RateWatcher implements TextWatcher {
        private CharSequence textBefore;
        private int editStart;
        private int editEnd;

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (externalWatcher != null) {
                externalWatcher.beforeTextChanged(s, start, count, after);
            }
            textBefore = s;
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (externalWatcher != null) {
                externalWatcher.onTextChanged(s, start, before, count);
            }
        }

        public void afterTextChanged(Editable s) {
            if (externalWatcher != null) {
                externalWatcher.afterTextChanged(s);
            }
            // The selection is read after the edit, so editStart sits just past the character that
            // was typed.
            editStart = editText.getSelectionStart();
            editEnd = editText.getSelectionEnd();
            if (rate) {
                String text = s.toString();
                double rate = 0;
                try {
                    // Text that is not a number, such as an empty field, leaves rate at 0 and
                    // passes the check.
                    rate = Double.valueOf(text);
                } catch (Exception e) {

                }
                if (text != null && rate >= 100) {
                    // Removes the character just before the cursor, e.g. typing 0 after 10 gives
                    // 100, which is cut back to 10; with the cursor at 0, the last character is
                    // removed instead.
                    if (editStart != 0 && editEnd != 0) {
                        s.delete(editStart - 1, editEnd);
                    } else {
                        s.delete(text.length() - 1, text.length());
                    }
                    text = s.toString();
                    ToastUtil.showToast(context, "税率不应该大于或等于100%");
                    // Writing the text back fires the watchers again, including the external one,
                    // and the cursor then moves to the end.
                    editText.setText(text);
                    editText.setSelection(editText.length());
                }
            }

        }
    }
}
