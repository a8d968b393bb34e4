/*
 * Lists electronic invoices, one row per ElectronicInvModel, with a check box, a type title, a
 * content line, a money amount and a date. Each model's visible flag decides whether the check box
 * shows, and its selected flag sets the box's state. Toggling a box writes the new state back into
 * that model and redraws the list, so selections live in the same list the caller passed to
 * setDataList. getCount turns a null list into an empty one.
 */
package com.nc.rac.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.nc.rac.R;
import com.nc.rac.pojo.ElectronicInvModel;
import com.nc.rac.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

public class ElectronicAdapter extends BaseAdapter {
	private Context mContext;
	private String TAG = getClass().getSimpleName();
	private List<ElectronicInvModel> mList;

	public ElectronicAdapter(Context context) {
		mContext = context;
	}

	public void setDataList(List<ElectronicInvModel> dataList) {
		mList = dataList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Null becomes an empty list, so the count is 0 and getView is not called before data is
		// set.
		if (mList == null) {
			mList = new ArrayList<ElectronicInvModel>();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated once and its views are cached in a ViewHolder on its tag; recycled
		// rows reuse them.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_electronic_invoice_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imgCheck = ((CheckBox) convertView.findViewById(R.id.electronic_item_img));
			viewHolder.tvTitle = ((TextView) convertView.findViewById(R.id.electronic_item_tv_title));
			viewHolder.tvContent = ((TextView) convertView.findViewById(R.id.electronic_item_tv_content));
			viewHolder.tvMoney = ((TextView) convertView.findViewById(R.id.electronic_item_tv_money));
			viewHolder.tvDate = ((TextView) convertView.findViewById(R.id.electronic_item_tv_date));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ElectronicInvModel bean = mList.get(position);
		// Both branches set the visibility, so a recycled row never keeps the previous invoice's
		// visibility.
		if (bean.isVisiable()) {
			viewHolder.imgCheck.setVisibility(View.VISIBLE);
		} else {
			viewHolder.imgCheck.setVisibility(View.GONE);
		}
				
		// An empty value empties its field, so a recycled row keeps no text of a previous invoice.
		if (!TextUtils.isEmpty(bean.getEinvoiceType())) {
			viewHolder.tvTitle.setText(bean.getEinvoiceType());
		} else {
			viewHolder.tvTitle.setText("");
		}
		if (!TextUtils.isEmpty(bean.getCommunicateType())) {
			viewHolder.tvContent.setText(bean.getCommunicateType());
		} else {
			viewHolder.tvContent.setText("");
		}
		// The stored money string is shown as is after a "¥" prefix, with no number formatting.
		if (!TextUtils.isEmpty(bean.getMoney())) {
			viewHolder.tvMoney.setText("¥" + bean.getMoney());
		} else {
			viewHolder.tvMoney.setText("");
		}
		if (!TextUtils.isEmpty(bean.getCommunicateDate())) {
			// The date is stored as a string of digits; Long.parseLong throws
			// NumberFormatException on any other text.
			String strData = MyUtils.getFormatData(Long.parseLong(bean.getCommunicateDate()));
			viewHolder.tvDate.setText(strData);
		} else {
			viewHolder.tvDate.setText("");
		}
		
		// Detach the recycled row's listener so setChecked doesn't update the previous item
		viewHolder.imgCheck.setOnCheckedChangeListener(null);
		viewHolder.imgCheck.setChecked(bean.isSelected());
		// The listener captures this row's position, so a toggle updates that model and
		// notifyDataSetChanged redraws every row from the data.
		viewHolder.imgCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mList.get(position).setSelected(isChecked);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's views so that rebinding a recycled row skips findViewById.
	 */
	static class ViewHolder {
		private CheckBox imgCheck;
		private TextView tvTitle;
		private TextView tvContent;
		private TextView tvDate;
		private TextView tvMoney;
	}

}
