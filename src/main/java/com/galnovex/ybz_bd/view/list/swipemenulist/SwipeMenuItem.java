/*
 * Plain holder for one swipe menu button. SwipeMenuListView reads it when it builds a row's menu
 * view: an icon, if set, is used instead of the title, and width and height set the button's size.
 */
package com.galnovex.ybz_bd.view.list.swipemenulist;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: background, size, title and icon.
 */
public class SwipeMenuItem {
    private final Context context;
    private Drawable background;
    /**
     * A width of 0 or less makes SwipeMenuListView treat the item as absent when deciding whether
     * a row has a menu.
     */
    private int width;
    /**
     * A height of 0 or less makes the button fill the row's height.
     */
    private int height;
    private String title;
    /**
     * Opaque white, in ARGB.
     */
    private int titleColor = 0xFFFFFFFF;
    /**
     * Passed to TextView.setTextSize, which reads the number in scaled pixels (sp).
     */
    private int titleSize = 16;
    /**
     * A drawable resource id; any value other than 0 shows an image in place of the title.
     */
    private int icon;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
