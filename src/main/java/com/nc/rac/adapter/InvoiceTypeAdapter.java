/*
 * Adapter over a list of type names. getView styles one TextView per cell, reusing convertView
 * when it is a TextView, and highlights the cell whose position equals choose. choose starts at 0,
 * so the first type is highlighted until setChoose is called.
 */
package com.nc.rac.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The invoice-type grid of a note: one cell per type, the chosen one highlighted.
 */
public class InvoiceTypeAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> types;
    private int choose;

    public InvoiceTypeAdapter(Context context, List<String> types) {
        this.context = context;
        this.types = types;
    }

    /**
     * Does not notify the adapter. The grid shows the new choice only after the caller refreshes
     * it.
     */
    public void setChoose(int choose) {
        this.choose = choose;
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public Object getItem(int position) {
        return types.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // Converts 10dp to pixels. At density 2.0 this is 20px of padding and a 10px corner
        // radius.
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        cell.setPadding(pad, pad, pad, pad);
        cell.setGravity(Gravity.CENTER);
        cell.setText(types.get(position));
        boolean chosen = position == choose;
        cell.setSelected(chosen);
        cell.setTextColor(chosen ? 0xFFFFFFFF : 0xFF333333);
        // A fresh background on every bind keeps a reused cell from carrying another position's
        // look. The chosen cell gets the accent fill, and every cell gets a 1px accent border.
        GradientDrawable background = new GradientDrawable();
        background.setColor(chosen ? 0xFF2A8CE0 : 0xFFFFFFFF);
        background.setStroke(1, 0xFF2A8CE0);
        background.setCornerRadius(pad / 2f);
        cell.setBackgroundDrawable(background);
        return cell;
    }
}
