/*
 * Keeps its own list of results. setDataList replaces that list and notifies the view. Each row is
 * a padded TextView showing refname, with the code appended after two spaces when the code is
 * non-empty.
 */
package com.nc.rac.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nc.rac.dao.model.TeamModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The reference items found by the picker: name and code on each row.
 */
public class OpportionSearchAdapter extends BaseAdapter {
    private final Context context;
    private final List<TeamModel> dataList = new ArrayList<TeamModel>();

    public OpportionSearchAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the elements, so later changes to the passed list are not seen until this is called
     * again. A null list throws at addAll.
     */
    public void setDataList(List<TeamModel> list) {
        dataList.clear();
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // Converts 14dp to pixels, which is 42px at density 3.0.
        int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setTextColor(0xFF333333);
        TeamModel model = dataList.get(position);
        String code = model.getCode();
        // refname "A" with code "01" shows "A  01". A null or empty code shows just "A".
        row.setText(code == null || code.isEmpty() ? model.getRefname() : model.getRefname() + "  " + code);
        return row;
    }
}
