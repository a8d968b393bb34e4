/*
 * Supplies rows for a list of bill types. setDataList stores the JSON objects and requests a
 * redraw. getView shows each object's "billtype" text with an icon that BillTypeUtils picks from
 * its "icon" string, and it reuses row views through a ViewHolder kept in each row's tag.
 */
package com.nc.rac.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nc.rac.R;
import com.nc.rac.utils.BillTypeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BillTypePopupWindowAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private List<JSONObject> mList;

    /**
     * Keeps the caller's list itself, so later edits to it appear on the next redraw; a null list
     * is allowed, and getCount turns it into an empty one.
     */
    public void setDataList(List<JSONObject> list) {
        this.mList = list;
        this.notifyDataSetChanged();

    }

    public BillTypePopupWindowAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        if (mList == null) {
            mList = new ArrayList<>();
        }
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {


        ViewHolder viewHolder = null;
        // With no view to reuse, a row is inflated and its two children are looked up once; a
        // recycled row gets them back from its tag.
        if (view == null) {

            view = inflater.inflate(R.layout.bill_type_pop_item, null);
            viewHolder = new ViewHolder();

            viewHolder.name = (TextView) view.findViewById(R.id.name);
            viewHolder.icon = (ImageView) view.findViewById(R.id.icon);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        JSONObject item = mList.get(position);

        // optString returns an empty string for a missing key instead of throwing, so a row
        // without a name shows blank text.
        String name = item.optString("billtype");
        String icon = item.optString("icon");

        viewHolder.name.setText(name);
        setIcon(icon, viewHolder.icon);
        return view;
    }

    private void setIcon(String type, ImageView icon) {
        icon.setImageResource(BillTypeUtils.getBillTypeIcon(type));
    }

    static class ViewHolder {
        public TextView name;
        public ImageView icon;
    }
}
