/*
 * Edits a list of OpportionModel rows, each with an organization, a section and a money amount.
 * Tapping the organization or section opens OpportionSearchActivity for a result through the
 * hosting OpportionActivity, with request code 10 or 11 and the row position. A section can be
 * picked only once the row shows an organization. AttTextWatcher writes typed amounts back into
 * the model, and each amount change or row deletion re-sums all rows and reports the total through
 * OnEditTextChangeListener. The context must be an OpportionActivity, because the search is
 * started through a cast to it.
 */
package com.nc.rac.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nc.rac.R;
import com.nc.rac.activity.OpportionActivity;
import com.nc.rac.activity.OpportionSearchActivity;
import com.nc.rac.busizness.OpportionEvent;
import com.nc.rac.dao.model.TeamModel;
import com.nc.rac.pojo.OpportionModel;
import com.nc.rac.utils.MoneyFormatUtils;
import com.nc.rac.utils.MyUtils;
import com.nc.rac.utils.T;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 机会点
 */
public class OpportionAdapter extends BaseAdapter {
	private Context mContext;
	private String TAG = getClass().getSimpleName();
	private List<OpportionModel> mList;
	/**
	 * Optional; while it is null the total is still computed in reCountMoney but not reported.
	 */
	private OnEditTextChangeListener onEditTextChangeListener;

	/**
	 * Receives the sum of every row's amount, with empty amounts counted as 0.
	 */
	public interface OnEditTextChangeListener {
		void onChanged(double money);
	}

	public OpportionAdapter(Context context) {
		mContext = context;
	}

	public void setDataList(List<OpportionModel> dataList) {
		mList = dataList;

		notifyDataSetChanged();
	}

	public void setOnEditTextChangeListener(OnEditTextChangeListener onEditTextChangeListener) {
		this.onEditTextChangeListener = onEditTextChangeListener;
	}

	@Override
	public int getCount() {
		if (mList == null) {
			mList = new ArrayList<OpportionModel>();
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
		final ViewHolder viewHolder;
		// The text watcher and editor action listener are attached only when a row is inflated, so
		// each money field has exactly one watcher even after many rebinds.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_opportion_item, null);
			viewHolder = new ViewHolder();

			viewHolder.relOrganization = (RelativeLayout) convertView.findViewById(R.id.opportion_organization_rel);
			viewHolder.editOrganization = (EditText) convertView.findViewById(R.id.opportion_organization_edit);
			viewHolder.relSection = (RelativeLayout) convertView.findViewById(R.id.opportion_section_rel);
			viewHolder.editSection = (EditText) convertView.findViewById(R.id.opportion_section_edit);
			viewHolder.editMoney = (EditText) convertView.findViewById(R.id.opportion_money_edit);
			viewHolder.imageOrganizationNext = ((ImageView) convertView.findViewById(R.id.opportion_organization_next_icon));
			viewHolder.imageSectionNext = ((ImageView) convertView.findViewById(R.id.opportion_section_next_icon));
			viewHolder.imageDelete = ((ImageView) convertView.findViewById(R.id.opportion_item_delete));

			
			convertView.setTag(viewHolder);
			// The watcher finds its row through this tag, so the tag is set on creation and again
			// on every reuse and always holds the row currently shown.
			viewHolder.editMoney.setTag(position);
			viewHolder.editMoney.addTextChangedListener(new AttTextWatcher(viewHolder));
			viewHolder.editMoney.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
					boolean handled = false;
					// Pressing Done redraws the list, which reformats the stored amount through
					// MoneyFormatUtils.
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						notifyDataSetChanged();
						handled = true;
					}
					return handled;
				}
			});
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.editMoney.setTag(position);
		}

		OpportionModel bean = mList.get(position);

		// Both teams must be non-null, since getRefname is called on them directly.
		TeamModel orgTem = bean.getOrganizationTeam();
		TeamModel sectionTem = bean.getSectionTeam();

		// A black arrow marks a chosen organization and a gray arrow an empty one; the section
		// below follows the same rule.
		if (!TextUtils.isEmpty(orgTem.getRefname())) {
			viewHolder.editOrganization.setText(orgTem.getRefname());
			viewHolder.imageOrganizationNext.setImageResource(R.drawable.jinru_black);
		} else {
			viewHolder.editOrganization.setText("");
			viewHolder.imageOrganizationNext.setImageResource(R.drawable.jinru_gray);
		}
		if (!TextUtils.isEmpty(sectionTem.getRefname())) {
			viewHolder.editSection.setText(sectionTem.getRefname());
			viewHolder.imageSectionNext.setImageResource(R.drawable.jinru_black);
		} else {
			viewHolder.editSection.setText("");
			viewHolder.imageSectionNext.setImageResource(R.drawable.jinru_gray);
		}
		// setText fires AttTextWatcher, which stores the shown text back into the model with
		// commas removed, e.g. "1,234.50" becomes "1234.50".
		if (!TextUtils.isEmpty(bean.getOpportionMoney())) {
			viewHolder.editMoney.setText(MoneyFormatUtils.formatMoney(Double.valueOf(bean.getOpportionMoney()).doubleValue()));
		} else {
			viewHolder.editMoney.setText("");
		}
		// Click listeners are replaced on every bind so they carry the position of the row now
		// shown.
		viewHolder.relOrganization.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivityForResult(position, true);
			}
		});
		viewHolder.editOrganization.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivityForResult(position, true);
			}
		});

		viewHolder.relSection.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onSectionClick(viewHolder, position);
			}
		});
		viewHolder.editSection.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onSectionClick(viewHolder, position);
			}
		});

		viewHolder.imageDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing a row shifts the positions of later rows; the refresh rebinds them with
				// new positions and tags, and the total is recomputed without the removed amount.
				mList.remove(position);
				notifyDataSetChanged();
				reCountMoney();
			}
		});
		// Limits input to 15 characters and applies MyUtils.getNumberFilter(2).
		viewHolder.editMoney.setFilters(new InputFilter[] { MyUtils.getNumberFilter(2), new InputFilter.LengthFilter(15) });
		viewHolder.editMoney.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter on key down closes the soft keyboard; returning false lets the key keep
				// its normal handling.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					MyUtils.closeSoftInput(mContext);
				}
				return false;
			}
		});

		return convertView;
	}

	/**
	 * Sums every row's amount, with empty strings counted as 0, e.g. "12.5", "" and "3" give 15.5.
	 * A non-numeric string makes new BigDecimal throw NumberFormatException.
	 */
	private void reCountMoney() {
		double currentMoney = 0;
		for (OpportionModel model : mList) {
			double tempMoney;
			if (TextUtils.isEmpty(model.getOpportionMoney())) {
				tempMoney = 0;
			} else {
				tempMoney = new BigDecimal(model.getOpportionMoney()).doubleValue();
			}
			currentMoney += tempMoney;
		}
		if (onEditTextChangeListener != null) {
			onEditTextChangeListener.onChanged(currentMoney);
		}
		Log.e(TAG, "currentMoney" + currentMoney);
	}

	/**
	 * A section search opens only when the organization field has text; otherwise a short toast is
	 * shown.
	 */
	private void onSectionClick(final ViewHolder viewHolder, int position) {
		if (viewHolder.editOrganization.getText().toString().length() > 0) {
			startActivityForResult(position, false);
		} else {
			T.showShort(mContext, "您还没有选择组织");
		}
	}

	// 组织为true，部门为false
	private void startActivityForResult(int position, boolean isOrganization) {
		// Organization searches use request code 10 and the first reftype; section searches use
		// 11, the second reftype, and also carry the row's organization team under "reftModel".
		// Both carry the row position.
		int requestCode;
		Intent intent = new Intent(mContext, OpportionSearchActivity.class);
		if (isOrganization) {
			requestCode = 10;
			intent.putExtra("reftype", OpportionEvent.strReftypeArray[0]);

		} else {
			requestCode = 11;
			intent.putExtra("reftype", OpportionEvent.strReftypeArray[1]);
			intent.putExtra("reftModel", mList.get(position).getOrganizationTeam());
		}
		intent.putExtra("position", position);
		((OpportionActivity) mContext).startActivityForResult(intent, requestCode);
	}

	static class ViewHolder {
		public EditText editMoney;
		public EditText editOrganization;
		public EditText editSection;
		private ImageView imageOrganizationNext;
		private ImageView imageSectionNext;
		private ImageView imageDelete;
		public RelativeLayout relOrganization;
		public RelativeLayout relSection;
	}

	/**
	 * 金额监听
	 */
	private class AttTextWatcher implements TextWatcher {

		/**
		 * Holds the row's holder so the current position can be read from the money field's tag
		 * when text changes.
		 */
		ViewHolder viewHolder = null;

		public AttTextWatcher(ViewHolder holder) {
			viewHolder = holder;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Skips a trailing '.', so a partly typed amount such as "12." is not stored until
			// more digits follow. An emptied field stores an empty amount, which counts as 0.
			if (s.length() > 0 && s.charAt(s.length() - 1) == '.') {
				return;
			}

			// The tag is refreshed on each bind, so this is the position of the row currently
			// shown, not the one the watcher was created for.
			int position = (Integer) viewHolder.editMoney.getTag();
			String moneyStr = "";
			// 如果输入的值有值，再去掉千分号
			if (s.toString().length() > 0) {
				moneyStr = s.toString().trim().replace(",", "");
			}
			mList.get(position).setOpportionMoney(moneyStr);
			reCountMoney();
		}
	}
}
