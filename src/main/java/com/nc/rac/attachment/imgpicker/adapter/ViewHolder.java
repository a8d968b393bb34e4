/*
 * Wraps one inflated row. The row stores its holder in its tag, so a recycled row gives back the
 * same holder. Views looked up by id are cached in a SparseArray, so findViewById runs once per id
 * per row. The setters return the holder so that calls can be chained.
 */
package com.nc.rac.attachment.imgpicker.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nc.rac.attachment.imgpicker.utils.ImageLoader;

/**
 * One row of a CommonAdapter and the views found in it.
 */
public class ViewHolder {
    private final SparseArray<View> views = new SparseArray<View>();
    private final View convertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        // The parent is passed only for layout params and the row is not attached; the list view
        // attaches it.
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    /**
     * A null convertView means there is nothing to recycle, so a fresh row is inflated. Otherwise
     * the tag set in the constructor is returned, which assumes the row was built here.
     */
    static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        return (ViewHolder) convertView.getTag();
    }

    View getConvertView() {
        return convertView;
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            // An id that is not in the row gives null, which is stored, so the next call searches
            // again.
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public ViewHolder setImageResource(int viewId, int drawableId) {
        ((ImageView) getView(viewId)).setImageResource(drawableId);
        return this;
    }

    /**
     * Shows the picture at a local path, loaded off the main thread.
     */
    public ViewHolder setImageByUrl(int viewId, String path) {
        // Each call asks for a loader with 3 threads in LIFO order, but the loader is a singleton,
        // so only the first request's arguments take effect.
        ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(path, (ImageView) getView(viewId));
        return this;
    }
}
