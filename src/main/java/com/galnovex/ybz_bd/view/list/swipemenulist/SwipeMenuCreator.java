package com.galnovex.ybz_bd.view.list.swipemenulist;

/**
 * Fills the swipe menu of one row.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
