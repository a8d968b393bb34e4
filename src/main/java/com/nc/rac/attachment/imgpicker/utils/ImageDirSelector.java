/*
 * A focusable popup that lists picture folders, built entirely in code. The constructor copies the
 * folders, dropping any whose dir is "all". It backs a ListView with an adapter that puts an extra
 * row at position 0 and swaps that list into the given content view. Row 0 shows the summed count
 * of the kept folders; the other rows show a thumbnail loaded through the shared ImageLoader. A
 * tap reports the folder, or null for row 0, to the listener, which is read at tap time and so may
 * be set after construction.
 */
package com.nc.rac.attachment.imgpicker.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of picture folders (first picture, name, count) over the picker; a tap picks the
 * folder. The first row is "all pictures", handed on as null.
 */
public class ImageDirSelector extends PopupWindow {
    private OnImageDirSelected onImageDirSelected;

    public ImageDirSelector(int width, int height, List<ImageFloder> folders, View contentView) {
        // Passing true makes the popup focusable, so it receives key events and back presses.
        super(contentView, width, height, true);
        // The picker's own "all" entry is the first row, not a folder.
        final List<ImageFloder> dirs = new ArrayList<ImageFloder>();
        for (ImageFloder folder : folders) {
            if (!"all".equals(folder.getDir())) {
                dirs.add(folder);
            }
        }
        final Context context = contentView.getContext();
        setOutsideTouchable(true);
        ListView list = new ListView(context);
        list.setBackgroundColor(0xFFFFFFFF);
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // Adds one row for the total. With 3 folders there are 4 rows, and row 2 maps to
                // dirs.get(1).
                return dirs.size() + 1;
            }

            @Override
            public Object getItem(int position) {
                return position == 0 ? null : dirs.get(position - 1);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Every row is built anew, and convertView is never reused.
                LinearLayout row = new LinearLayout(context);
                // Converts 8 dp to pixels; the thumbnail is eight of these, so 64 dp square.
                int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
                row.setPadding(pad, pad, pad, pad);
                ImageView first = new ImageView(context);
                TextView label = new TextView(context);
                label.setPadding(pad, 0, 0, 0);
                ImageFloder folder = (ImageFloder) getItem(position);
                if (folder == null) {
                    // Sums only the kept folders, so pictures counted under an "all" entry are not
                    // counted twice.
                    int total = 0;
                    for (ImageFloder f : dirs) {
                        total += f.getCount();
                    }
                    label.setText("全部图片（" + total + "张）");
                } else {
                    label.setText(folder.getName() + "（" + folder.getCount() + "张）");
                    ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(folder.getFirstImagePath(), first);
                }
                row.addView(first, new LinearLayout.LayoutParams(pad * 8, pad * 8));
                row.addView(label);
                return row;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onImageDirSelected != null) {
                    onImageDirSelected.selected(position == 0 ? null : dirs.get(position - 1));
                }
            }
        });
        // A ViewGroup content view stays as the popup's content and its children are replaced by
        // the list; any other view is replaced as the content itself.
        if (contentView instanceof ViewGroup) {
            ((ViewGroup) contentView).removeAllViews();
            ((ViewGroup) contentView).addView(list);
        } else {
            setContentView(list);
        }
    }

    public void setOnImageDirSelected(OnImageDirSelected listener) {
        this.onImageDirSelected = listener;
    }

    public interface OnImageDirSelected {
        void selected(ImageFloder floder);
    }
}
