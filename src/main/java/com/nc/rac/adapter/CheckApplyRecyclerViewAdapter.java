/*
 * Binds apply-bill models to RecyclerView cards showing title, description, amount, city, date
 * range and a selection image. setData only swaps the list and does not notify, so the caller must
 * trigger a redraw. A click listener set before binding is attached to each bound row and reports
 * that row's position at the moment of the click.
 */
package com.nc.rac.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nc.rac.R;
import com.nc.rac.pojo.ApplyBillModel;
import com.nc.rac.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class CheckApplyRecyclerViewAdapter extends RecyclerView.Adapter<CheckApplyRecyclerViewAdapter.MyViewHolder> {
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private List<ApplyBillModel> mList;
    private OnItemClickLitener mOnItemClickLitener;

    /**
     * Only rows bound after this call get a listener; rows already on screen keep what they were
     * bound with until they are bound again.
     */
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public CheckApplyRecyclerViewAdapter(Context context) {
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        MyViewHolder holder = new MyViewHolder(mLayoutInflater.inflate(R
                .layout.activity_check_apply_item, parent, false));
        return holder;
    }

    /**
     * No notifyDataSetChanged here, so the RecyclerView shows the new list only once the caller
     * notifies it.
     */
    public void setData(List<ApplyBillModel> list) {

        this.mList = list;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position when the click happens rather than the bound position, so
                    // a row that has moved since binding reports where it is now.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemClick(holder.itemView, pos);
                }
            });
        }
        ApplyBillModel model = mList.get(position);
        holder.tvTitle.setText(model.getZdyhead());
        holder.tvTag.setText(model.getDescript());
        // The amount is prefixed with a yen/yuan sign and a space, so a money value printing as
        // 12.5 shows as "¥ 12.5".
        holder.tvMoney.setText("¥ " + model.getMoney());
        holder.tvToCitiy.setText(model.getCity());
        // Both dates use the eight-digit year-month-day pattern and are joined by a hyphen into
        // one range text.
        String strFormat = "yyyyMMdd";
        String startTime = DateUtil.getStringByFormat(model.getStartDate(), strFormat);
        String endTime = DateUtil.getStringByFormat(model.getEndDate(), strFormat);
        holder.tvToTime.setText(startTime + "-" + endTime);
        // Both branches set an image, so a recycled holder never keeps the previous item's
        // selection look.
        if (model.isSelected()) {
            holder.applyImg.setImageResource(R.drawable.detail_selected);
        } else {
            holder.applyImg.setImageResource(R.drawable.home_travel_apply_normal);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is replaced by an empty one, so the count is 0 before setData and
        // onBindViewHolder is not called.
        if (mList == null) {
            mList = new ArrayList<>();
        }
        return mList.size();
    }

    /**
     * Looks up each child view once, when the holder is created, so binding only sets values.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvTag;
        TextView tvMoney;
        TextView tvToCitiy;
        TextView tvToTime;
        ImageView applyImg;

        public MyViewHolder(View view) {
            super(view);
            tvTitle = (TextView) view.findViewById(R.id.check_applay_item_tv_title);
            tvTag = (TextView) view.findViewById(R.id.check_applay_item_tv_tag);
            tvMoney = (TextView) view.findViewById(R.id.check_applay_item_tv_money);
            tvToCitiy = (TextView) view.findViewById(R.id.check_applay_item_tv_to);
            tvToTime = (TextView) view.findViewById(R.id.check_applay_tv_time);
            applyImg = (ImageView) view.findViewById(R.id.check_applay_item_img);

        }
    }

    /**
     * Callback for a tap on a whole row, with the row view and its layout position.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
}
