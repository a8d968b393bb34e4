/*
 * Holds the ordered items of one row's swipe menu and the view type of the row it was built for.
 * SwipeMenuListView creates one per row and hands it to a SwipeMenuCreator to fill.
 */
package com.galnovex.ybz_bd.view.list.swipemenulist;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The items that a row's swipe reveals, for the row's view type.
 */
public class SwipeMenu {
    private final Context context;
    /**
     * Items keep the order they were added in. getMenuItems returns this same list, so a caller's
     * changes to it show in the menu.
     */
    private final List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();
    private int viewType;

    public SwipeMenu(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
