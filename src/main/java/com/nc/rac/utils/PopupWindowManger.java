/*
 * Shows the top-right popup menus for the detail and invoice screens. Each method builds a
 * MenuPopupWindow2 from a string-array resource, shows it anchored to the given view, and then
 * attaches the caller's click listener.
 */
package com.nc.rac.utils;

import android.content.Context;
import android.view.View;

import com.nc.rac.R;
import com.galnovex.ybz_bd.view.popupwindow.MenuPopupWindow2;

import java.util.Arrays;
import java.util.List;

public class PopupWindowManger {

    /**
     * 明细右上角菜单
     * @param view
     */
    public static void showDetailRightMenu(Context context,View view, MenuPopupWindow2.OnPopItemClickListener onPopItemClickListener){
        // The menu entries come from the resource array, so its order sets the order of the items
        // in the popup.
        List<String> menu = Arrays.asList(context.getResources().getStringArray(R.array.detail_items));
        MenuPopupWindow2 menuPopupWindow = new MenuPopupWindow2(context, menu, R.drawable.menu_popupwindow_bg2,3);
        menuPopupWindow.show(view);
        menuPopupWindow.setPopItemListener(onPopItemClickListener);
    }

    /**
     * 发票右上角菜单
     * @param context
     * @param view
     * @param onPopItemClickListener
     */
    public static void showInvoiceMenu(Context context,View view, MenuPopupWindow2.OnPopItemClickListener onPopItemClickListener){
        // The same steps as the detail menu, but with the invoice item array and a different last
        // constructor argument.
        List<String> menu = Arrays.asList(context.getResources().getStringArray(R.array.invoice_items));
        MenuPopupWindow2 menuPopupWindow = new MenuPopupWindow2(context, menu, R.drawable.menu_popupwindow_bg2,4);
        menuPopupWindow.show(view);
        menuPopupWindow.setPopItemListener(onPopItemClickListener);
    }

}
