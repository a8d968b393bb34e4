/*
 * Fills a list view with one row per BaseNode, each showing a type icon, a title, a content line,
 * the node's first tag and a money amount. setDataList keeps the caller's list by reference and
 * refreshes the view. getCount turns a null list into an empty one, so the list view can ask for a
 * count before any data arrives. getView picks the icon, title and content from the node's
 * concrete subclass, then passes the text to setData, which blanks empty values and formats the
 * amount. A node whose isCheck() is true ends up with the selected timeline icon instead of its
 * type icon.
 */
package com.nc.rac.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nc.rac.R;
import com.nc.rac.dao.model.UserTag;
import com.nc.rac.pojo.BaseNode;
import com.nc.rac.pojo.NodeBuy;
import com.nc.rac.pojo.NodeCommunicate;
import com.nc.rac.pojo.NodeEating;
import com.nc.rac.pojo.NodeGather;
import com.nc.rac.pojo.NodeHotel;
import com.nc.rac.pojo.NodeOther;
import com.nc.rac.pojo.NodePay;
import com.nc.rac.pojo.NodeSale;
import com.nc.rac.pojo.NodeTravel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DetailTagListContentAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Holds the caller's list itself, not a copy, so changes the caller makes show up at the next
	 * refresh.
	 */
	private List<BaseNode> mList;

	public DetailTagListContentAdapter(Context context) {
		mContext = context;
	}

	public void setDataList(List<BaseNode> dataList) {
		mList = dataList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Replacing null with an empty list makes getCount return 0 before setDataList is called,
		// so getView and getItem are never asked for a row.
		if (mList == null) {
			mList = new ArrayList<BaseNode>();
		}
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so an id changes whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;

		// Inflates and looks up the five views only for a new row and caches them in a ViewHolder
		// on the row's tag; a recycled row reuses the cached views.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_detailtagcontentlist, null);
			viewHolder.detailcontenttag_iv_type = (ImageView) convertView.findViewById(R.id.detailcontenttag_iv_type);
			viewHolder.detailcontenttag_tv_title = (TextView) convertView.findViewById(R.id.detailcontenttag_tv_title);
			viewHolder.detailcontenttag_tv_content = (TextView) convertView.findViewById(R.id.detailcontenttag_tv_content);

			viewHolder.detailcontenttag_tv_tag = (TextView) convertView.findViewById(R.id.detailcontenttag_tv_tag);
			viewHolder.detailcontenttag_tv_money = (TextView) convertView.findViewById(R.id.detailcontenttag_tv_money);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		BaseNode nodeTag = mList.get(position);
		if (nodeTag.isCheck()) {
			viewHolder.detailcontenttag_iv_type.setImageResource(R.drawable.detail_timeline_selected);
		}
		// The node type labels are read by fixed index in the branches below (1 buy, 2 eating, 3
		// gather, 4 hotel, 5 other, 6 pay, 7 sale, 8 communicate), so the array needs at least
		// nine entries.
		String[] strType = mContext.getResources().getStringArray(R.array.node_type);
		if (nodeTag instanceof NodeTravel) {
			String[] tools_text = mContext.getResources().getStringArray(R.array.tools_text);
			// The travel way is compared with each tools_text entry, and the index of the match
			// picks the icon; for example, a match at index 3 shows travel_feiji. If nothing
			// matches, this loop sets no icon.
			for (int i = 0; i < tools_text.length; i++) {
				if (((NodeTravel) nodeTag).getTravelWay().equals(tools_text[i])) {
					switch (i) {
					case 0:// 市内打车
						viewHolder.detailcontenttag_iv_type.setImageResource(R.drawable.travel_dache);
						break;
					case 1:// 公共交通
						viewHolder.detailcontenttag_iv_type.setImageResource(R.drawable.travel_gongongjiaotong);
						break;
					case 2:// 火车
						viewHolder.detailcontenttag_iv_type.setImageResource(R.drawable.travel_huoche);
						break;
					case 3:// 飞机
						viewHolder.detailcontenttag_iv_type.setImageResource(R.drawable.travel_feiji);
						break;
					case 4:// 长途汽车
						viewHolder.detailcontenttag_iv_type.setImageResource(R.drawable.travel_changtubashi);
						break;
					case 5:// 轮船
						viewHolder.detailcontenttag_iv_type.setImageResource(R.drawable.travel_lunchuan);
						break;
					case 6:// 其他
						viewHolder.detailcontenttag_iv_type.setImageResource(R.drawable.travel_qita);
						break;

					// Reached only when tools_text has more than seven entries and the match is at
					// index 7 or later.
					default:
						viewHolder.detailcontenttag_iv_type.setImageResource(R.drawable.travel_dache);
						break;
					}
				}
			}
			NodeTravel realData = (NodeTravel) nodeTag;
			// Only the first tag is shown; a null or empty tag list leaves the tag text empty.
			String tagString = "";
			List<UserTag> tags = realData.getTags();
			if (tags != null && tags.size() > 0) {
				tagString = tagString + tags.get(0).getTag();
			}

			// For travel nodes the title is the travel way itself and the content joins the two
			// cities with a dash, e.g. "A" and "B" give "A-B".
			setData(viewHolder, realData.getTravelWay(), realData.getFromCity() + "-" + realData.getToCity(), tagString, realData.getMoney(), position);
		} else if (nodeTag instanceof NodeHotel) {
			viewHolder.detailcontenttag_iv_type.setImageResource(R.drawable.type_icon_hotel);
			NodeHotel realData = (NodeHotel) nodeTag;
			String tagString = "";
			List<UserTag> tags = realData.getTags();
			if (tags != null && tags.size() > 0) {
				tagString = tagString + tags.get(0).getTag();
			}
			setData(viewHolder, strType[4], realData.getHotel(), tagString, realData.getMoney(), position);
		} else if (nodeTag instanceof NodeEating) {
			viewHolder.detailcontenttag_iv_type.setImageResource(R.drawable.type_icon_eating);
			NodeEating realData = (NodeEating) nodeTag;
			String tagString = "";
			List<UserTag> tags = realData.getTags();
			if (tags != null && tags.size() > 0) {
				tagString = tagString + tags.get(0).getTag();
			}
			setData(viewHolder, strType[2], realData.getCompany(), tagString, realData.getMoney(), position);
		} else if (nodeTag instanceof NodeBuy) {
			viewHolder.detailcontenttag_iv_type.setImageResource(R.drawable.type_icon_buy);
			NodeBuy realData = (NodeBuy) nodeTag;
			String tagString = "";
			List<UserTag> tags = realData.getTags();
			if (tags != null && tags.size() > 0) {
				tagString = tagString + tags.get(0).getTag();
			}
			setData(viewHolder, strType[1], realData.getBuyee(), tagString, realData.getMoney(), position);
		} else if (nodeTag instanceof NodePay) {
			viewHolder.detailcontenttag_iv_type.setImageResource(R.drawable.type_icon_pay);
			NodePay realData = (NodePay) nodeTag;
			String tagString = "";
			List<UserTag> tags = realData.getTags();
			if (tags != null && tags.size() > 0) {
				tagString = tagString + tags.get(0).getTag();
			}
			setData(viewHolder, strType[6], realData.getPayee(), tagString, realData.getMoney(), position);
		} else if (nodeTag instanceof NodeGather) {
			viewHolder.detailcontenttag_iv_type.setImageResource(R.drawable.type_icon_gather);
			NodeGather realData = (NodeGather) nodeTag;
			String tagString = "";
			List<UserTag> tags = realData.getTags();
			if (tags != null && tags.size() > 0) {
				tagString = tagString + tags.get(0).getTag();
			}
			setData(viewHolder, strType[3], realData.getPayee(), tagString, realData.getMoney().doubleValue(), position);
		} else if (nodeTag instanceof NodeCommunicate) {
			viewHolder.detailcontenttag_iv_type.setImageResource(R.drawable.type_icon_communicate);
			NodeCommunicate realData = (NodeCommunicate) nodeTag;
			String tagString = "";
			List<UserTag> tags = realData.getTags();
			if (tags != null && tags.size() > 0) {
				tagString = tagString + tags.get(0).getTag();
			}
			setData(viewHolder, strType[8], realData.getPhoneNumber(), tagString, realData.getMoney().doubleValue(), position);
		} else if (nodeTag instanceof NodeSale) {
			viewHolder.detailcontenttag_iv_type.setImageResource(R.drawable.type_icon_sale);
			NodeSale realData = (NodeSale) nodeTag;
			String tagString = "";
			List<UserTag> tags = realData.getTags();
			if (tags != null && tags.size() > 0) {
				tagString = tagString + tags.get(0).getTag();
			}
			setData(viewHolder, strType[7], realData.getCostomer(), tagString, realData.getMoney().doubleValue(), position);
		} else if (nodeTag instanceof NodeOther) {
			viewHolder.detailcontenttag_iv_type.setImageResource(R.drawable.type_icon_other);
			NodeOther realData = (NodeOther) nodeTag;
			String tagString = "";
			List<UserTag> tags = realData.getTags();
			if (tags != null && tags.size() > 0) {
				tagString = tagString + tags.get(0).getTag();
			}
			// Other nodes have no content field here, so the fixed text "other" is shown.
			setData(viewHolder, strType[5], "other", tagString, realData.getMoney(), position);
		}

		// Runs after every type branch, so for a checked node the selected icon replaces whatever
		// type icon was set above.
		if (nodeTag.isCheck()) {
			viewHolder.detailcontenttag_iv_type.setImageResource(R.drawable.detail_timeline_selected);
		}

		return convertView;
	}

	/**
	 * Writes all four text fields on every call, so a recycled row keeps none of the previous
	 * node's text. Null or empty strings become "" before setText.
	 */
	private void setData(ViewHolder viewHolder, String title, String content, String tag, double money, int position) {
		if (TextUtils.isEmpty(title)) {
			title = "";
		}
		if (TextUtils.isEmpty(content)) {
			content = "";
		}
		if (TextUtils.isEmpty(tag)) {
			tag = "";
		}
		// Zero or negative money shows no amount. "#.00" gives two decimals with no leading zero,
		// e.g. 0.5 -> ".50", 12.345 -> "12.35" (half-even rounding).
		if (money > 0) {
			DecimalFormat df = new DecimalFormat("#.00");
			String str = df.format(money);
			viewHolder.detailcontenttag_tv_money.setText(str);
		} else {
			viewHolder.detailcontenttag_tv_money.setText("");
		}
		viewHolder.detailcontenttag_tv_title.setText(title);
		viewHolder.detailcontenttag_tv_content.setText(content);
		viewHolder.detailcontenttag_tv_tag.setText(tag);

	}

	/**
	 * Caches the row's views on the row's tag so that rebinding a recycled row skips findViewById.
	 */
	static class ViewHolder {

		ImageView detailcontenttag_iv_type;
		TextView detailcontenttag_tv_title;
		TextView detailcontenttag_tv_content;
		TextView detailcontenttag_tv_tag;
		TextView detailcontenttag_tv_money;
		View detailcontentTag_view_bottom;
	}

}
