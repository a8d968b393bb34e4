/*
 * Combines an image and a caption from an inflated layout into one view, configured from tiv_* XML
 * attributes and changed afterwards through setters. Every constructor funnels into init, which
 * inflates the layout into this view, finds the two children and applies the attributes. The
 * setters forward to the image or text child. setBackgroundResource therefore changes the image's
 * background rather than this layout's.
 */
package com.nc.rac.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nc.rac.R;
import com.galnovex.ybz_bd.utils.CalculateUtils;

/**
 * 自定义控件视图
 */

public class TextImageView extends LinearLayout {

    private ImageView imageView;
    private TextView textView;

    /**
     * Built in code, the view inflates its layout with the attribute defaults.
     */
    public TextImageView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public TextImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public TextImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * 初始化
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout's children here, so findViewById
        // below can find them; these steps must stay in this order.
        inflater.inflate(R.layout.text_image_layout, this);
        //获取布局文件中定义的控件
        imageView = (ImageView) findViewById(R.id.imageView1);
        textView = (TextView) findViewById(R.id.textView1);
        // When attrs is null, as from the one-argument constructor, every read below falls back to
        // its default.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TextImageView, defStyle, 0);
        if (attributes != null) {
            //从指定的属性集中提取值
            String textString = attributes.getString(R.styleable.TextImageView_tiv_text);
            // Defaults are opaque white text, 10 px text size and 50 px for each image side.
            int textColor = attributes.getColor(R.styleable.TextImageView_tiv_textColor, 0xFFFFFFFF);
            // getDimensionPixelSize already returns whole pixels, so the size is applied in px
            // units below to avoid scaling it a second time.
            float textSize = attributes.getDimensionPixelSize(R.styleable.TextImageView_tiv_textSize, 10);

            //设置提取的值
            textView.setBackgroundDrawable(attributes.getDrawable(R.styleable.TextImageView_tiv_textBackground));
            textView.setText(textString);
            // The inflated caption's params must be MarginLayoutParams for this cast; the 10dp top
            // margin separates the caption from the image.
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
            marginLayoutParams.setMargins(0, CalculateUtils.dp2px(context, 10), 0, 0);
            textView.setLayoutParams(marginLayoutParams);
            textView.setTextColor(textColor);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            int imageHeight = (int) attributes.getDimension(R.styleable.TextImageView_tiv_imageHeight, 50);
            int imageWidth = (int) attributes.getDimension(R.styleable.TextImageView_tiv_imageWidth, 50);
            // A resource id of 0 means the attribute is unset, and passing 0 to the two setters
            // below leaves no image or background.
            int imageSrc = attributes.getResourceId(R.styleable.TextImageView_tiv_imageSrc, 0);
            int imageBg = attributes.getResourceId(R.styleable.TextImageView_tiv_imageBackground, 0);

            imageView.setImageResource(imageSrc);
            imageView.setBackgroundResource(imageBg);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageWidth, imageHeight);
            // Keeps the gravity from the layout file while replacing the size; the image's
            // existing params must be LinearLayout.LayoutParams for this cast.
            layoutParams.gravity = ((LinearLayout.LayoutParams) imageView.getLayoutParams()).gravity;//设置子View的布局方式
            imageView.setLayoutParams(layoutParams);//添加布局

            // Recycled only inside this branch, after the last read from it.
            attributes.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 向外暴露方法设置Image
     *
     * @param resId
     */
    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
    }

    /**
     * 向外暴露方法设置背景
     *
     * @param resId
     */
    public void setBackgroundResource(int resId) {
        // Overrides the View method, so the resource goes to the image child and this layout's own
        // background cannot be set through this call.
        imageView.setBackgroundResource(resId);
    }

    /**
     * 向外暴露方法设置文字
     *
     * @param text
     */
    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * 向外暴露方法取得文字
     */
    public CharSequence getText() {
        return textView.getText();
    }

    /**
     * 设置文本颜色
     *
     * @param textColor
     */
    public void setTextColor(int textColor) {
        textView.setTextColor(textColor);
    }

    /**
     * 设置文本背景
     *
     * @param textBackgroud
     */
    public void setTextBackground(int textBackgroud) {
        // Takes a drawable resource id, not a color value.
        textView.setBackgroundResource(textBackgroud);
    }
}
