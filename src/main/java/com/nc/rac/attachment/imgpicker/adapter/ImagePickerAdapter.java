/*
 * Grid adapter that lets the user pick at most nine images, each item being an image path or URL
 * string. The selection is held in a static LinkedList shared by every adapter instance, and
 * setOldSelectedImages can swap it for a list the caller supplies. convert resets each recycled
 * cell to the placeholder and the unchecked box, then loads the image and marks the cell again if
 * the item is selected. Tapping the image opens the browser panels of ImgPickerActivity at that
 * position. Tapping the box toggles the selection, dims the image and updates the count text.
 */
package com.nc.rac.attachment.imgpicker.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nc.rac.R;
import com.nc.rac.activity.ImgPickerActivity;

import java.util.LinkedList;
import java.util.List;

public class ImagePickerAdapter extends CommonAdapter<String> {
    /**
     * Static, so the selection outlives any one adapter and is shared by all of them. Its order is
     * the order in which the user picked the images.
     */
    public static LinkedList<String> mSelectedImage = new LinkedList<>();
    private TextView mCurrentCount;
    private Activity mActivity;

    public ImagePickerAdapter(Context context, List<String> mDatas, int itemLayoutId, Activity activity, TextView currentCount) {
        super(context, mDatas, itemLayoutId);
        mActivity = activity;
        mCurrentCount = currentCount;
    }

    /**
     * Only the reference is stored, so later toggles change the caller's list directly.
     */
    public void setOldSelectedImages(LinkedList<String> selected){
        mSelectedImage = selected;
        notifyDataSetChanged();
    }
    @Override
    public void convert(final ViewHolder helper, final String item, final int position) {
        // Cells are recycled, so the placeholder, the unchecked box and the cleared filter must be
        // set first, or a cell would keep the previous item's state.
        helper.setImageResource(R.id.iv_item_image, R.drawable.pictures_no);
        helper.setImageResource(R.id.ib_item_select, R.drawable.checkbox_noselect_attachment);
        helper.setImageByUrl(R.id.iv_item_image, item);
        final ImageView mImageView = (ImageView) helper.getView(R.id.iv_item_image);
        final ImageView mSelect = (ImageView) helper.getView(R.id.ib_item_select);
        mImageView.setColorFilter(null);
        // mActivity must be an ImgPickerActivity, or the cast in this listener throws when the
        // image is tapped.
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ImgPickerActivity) mActivity).mLlImgBrowser.setVisibility(View.GONE);
                ((ImgPickerActivity) mActivity).mFlImgBrowser.setVisibility(View.VISIBLE);
                ((ImgPickerActivity) mActivity).mVpItemSelected.setVisibility(View.VISIBLE);
                ((ImgPickerActivity) mActivity).mVpImgBrowser.setCurrentItem(position);
            }
        });

        View.OnClickListener imgClicker = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedImage.contains(item)) {
                    //从选中集合中删除
                    mSelectedImage.remove(item);
                    mSelect.setImageResource(R.drawable.checkbox_noselect_attachment);
                    mImageView.setColorFilter(null);
                    setCount(mSelectedImage.size());
                } else {
                    // With nine images already chosen, a tenth is refused with a toast and nothing
                    // changes. Deselecting is always allowed.
                    if (mSelectedImage.size() >= 9) {
                        Toast.makeText(mActivity, "附件选择不能超过9张", Toast.LENGTH_LONG).show();
                        return;
                    }
                    mSelectedImage.add(item);
                    mSelect.setImageResource(R.drawable.checkbox_select_attachment);
                    // The translucent dark filter marks a selected image.
                    mImageView.setColorFilter(Color.parseColor("#77000000"));
                    setCount(mSelectedImage.size());
                }
            }
        };

        mSelect.setOnClickListener(imgClicker);

        // Applies the selected state after the reset above, so a recycled cell shows the right
        // check for its own item.
        if (mSelectedImage.contains(item)) {
            mSelect.setImageResource(R.drawable.checkbox_select_attachment);
            mImageView.setColorFilter(Color.parseColor("#77000000"));
        }
    }

    public void setCount(int count) {
        // A null count view is skipped, so the adapter also works without a counter.
        if (mCurrentCount != null) {
            mCurrentCount.setText("当前选中" + count + "张");
        }
    }
}
