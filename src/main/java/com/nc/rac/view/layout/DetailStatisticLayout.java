/*
 * Builds a collapsible card for one group of expense records and appends it to a parent layout
 * that the caller passes in. The seven-argument constructor totals the records' money first, then
 * init creates every view in code: a header row with an icon picked by keyword, the title, the
 * total and an arrow. It also creates a hidden detail area holding a swipeable list whose adapter
 * turns each record type into date, info, money and remark columns. Clicking the card flips the
 * detail area between shown and gone. The list's height is fixed by measuring its rows, so
 * notifyDataSetChanged must be used after datasObject changes.
 */
package com.nc.rac.view.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.nc.rac.R;
import com.nc.rac.pojo.NodeBuy;
import com.nc.rac.pojo.NodeCommunicate;
import com.nc.rac.pojo.NodeEating;
import com.nc.rac.pojo.NodeGather;
import com.nc.rac.pojo.NodeHotel;
import com.nc.rac.pojo.NodeOther;
import com.nc.rac.pojo.NodePay;
import com.nc.rac.pojo.NodeSale;
import com.nc.rac.pojo.NodeTravel;
import com.nc.rac.utils.MoneyFormatUtils;
import com.nc.rac.utils.NodesUtils;
import com.galnovex.ybz_bd.utils.CalculateUtils;
import com.galnovex.ybz_bd.view.list.swipemenulist.SwipeMenu;
import com.galnovex.ybz_bd.view.list.swipemenulist.SwipeMenuCreator;
import com.galnovex.ybz_bd.view.list.swipemenulist.SwipeMenuItem;
import com.galnovex.ybz_bd.view.list.swipemenulist.SwipeMenuListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Listens to its own clicks, because init registers this instance as the click listener of the
 * whole card.
 */
public class DetailStatisticLayout extends LinearLayout implements View.OnClickListener {

	/**
	 * These views are created only in init. The setters that touch them therefore need an instance
	 * built through the seven-argument constructor with a non-null parent.
	 */
	TextView detail_count;
	TextView detail_money;
	SwipeMenuListView detail_list;
	RelativeLayout part_detail_area;
	ImageView arrow;
	ImageView line;
	LinearLayout root;
	LinearLayout part_type_area;

	/**
	 * The total shown in the header, written into detail_money only at the end of init, so
	 * setMoney(double) afterwards changes the field but not the visible text.
	 */
	double money;
	
	SwipeMenuListView.OnMenuItemClickListener menuItemClicker;

	/**
	 * Formats record dates as month-day, for example the fifth of March becomes "03-05".
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");

	// 自定义分类中的图片资源数组
	int[] typeImgResource = { R.drawable.type_icon_travel,
			R.drawable.type_icon_eating, R.drawable.type_icon_hotel,
			R.drawable.type_icon_gather, R.drawable.type_icon_pay,
			R.drawable.type_icon_buy, R.drawable.type_icon_communicate,
			R.drawable.type_icon_sale, R.drawable.type_icon_other, };

	/**
	 * Boxed flag, true by default, pushed to the list in init and again by both setSlideable
	 * overloads.
	 */
	Boolean slideable = new Boolean(true);

	/**
	 * Parent that init adds this card to, so the caller must not add the card again; Android
	 * rejects adding a view that already has a parent.
	 */
	LinearLayout ll;
	/**
	 * Shared by reference with the adapter and setMoney, so the list reads later changes to it
	 * once notifyDataSetChanged runs.
	 */
	ArrayList<Object> datasObject;
	String text;
	int backgroundResource;
	/**
	 * Width in pixels that the header splits two fifths to the category and three fifths to the
	 * money; for 1080 that is 432 and 648 minus 25dp.
	 */
	int devWidth;
	/**
	 * Row layout inflated for each list item; it must contain the five part_detail ids that
	 * getView looks up.
	 */
	int itemResource;

	/**
	 * The three standard constructors leave ll null, so init returns at once and the card has no
	 * children.
	 */
	public DetailStatisticLayout(Context context) {
		super(context);
		init(context);
	}

	public DetailStatisticLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DetailStatisticLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * setMoney runs before init because init writes the computed total into the header, and
	 * datasObject must not be null for either step.
	 */
	public DetailStatisticLayout(Context context, LinearLayout ll,
			ArrayList<Object> datasObject, String text, int backgroundResource,
			int devWidth, int itemResource) {
		super(context);
		this.ll = ll;
		this.datasObject = datasObject;
		this.text = text;
		this.backgroundResource = backgroundResource;
		this.devWidth = devWidth;
		this.itemResource = itemResource;
		setMoney();
		init(context);
	}

	private void init(final Context context) {
		// Inflated or built without a parent and data, the layout stays empty.
		if (ll == null)
			return;
		// The card is this layout itself, given a 12dp top margin and a 1dp padding around the
		// background resource.
		root = this;
		ViewGroup.LayoutParams params_item_type_area = new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams params_root = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params_root.setMargins(0, dp2px(12), 0, 0);
		root.setLayoutParams(params_root);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(dp2px(1), dp2px(1), dp2px(1), dp2px(1));
		root.setOnClickListener(this);
		root.setBackgroundResource(backgroundResource);

		ll.addView(root);

		part_type_area = new LinearLayout(context);
		part_type_area.setLayoutParams(params_item_type_area);
		part_type_area.setOrientation(LinearLayout.HORIZONTAL);
		part_type_area.setPadding(dp2px(11), dp2px(11), dp2px(11), dp2px(11));
		part_type_area.setGravity(Gravity.CENTER_VERTICAL);
		part_type_area.setBackgroundResource(R.drawable.round_rect_white);

		root.addView(part_type_area);

		LinearLayout part_type_category = new LinearLayout(context);
		// Two fifths of devWidth hold the icon and the title side by side.
		part_type_category.setLayoutParams(new LayoutParams(devWidth * 2 / 5,
				LayoutParams.WRAP_CONTENT));
		part_type_category.setOrientation(LinearLayout.HORIZONTAL);
		part_type_category.setGravity(Gravity.CENTER_VERTICAL);

		part_type_area.addView(part_type_category);

		ImageView part_type_img = new ImageView(context);
		part_type_img.setLayoutParams(new LayoutParams(dp2px(32),
				dp2px(32)));
		// The first keyword found in the title picks the icon, so the order of these checks
		// decides which icon wins if a title holds several keywords; with no match the icon has no
		// background.
		if (text.contains("出行")) {
			part_type_img.setBackgroundResource(typeImgResource[0]);
		} else if (text.contains("餐饮")) {
			part_type_img.setBackgroundResource(typeImgResource[1]);
		} else if (text.contains("住宿")) {
			part_type_img.setBackgroundResource(typeImgResource[2]);
		} else if (text.contains("采购")) {
			part_type_img.setBackgroundResource(typeImgResource[3]);
		} else if (text.contains("付款")) {
			part_type_img.setBackgroundResource(typeImgResource[4]);
		} else if (text.contains("收款")) {
			part_type_img.setBackgroundResource(typeImgResource[5]);
		} else if (text.contains("通信")) {
			part_type_img.setBackgroundResource(typeImgResource[6]);
		} else if (text.contains("销售")) {
			part_type_img.setBackgroundResource(typeImgResource[7]);
		} else if (text.contains("其他")) {
			part_type_img.setBackgroundResource(typeImgResource[8]);
		}

		part_type_img.setScaleType(ImageView.ScaleType.FIT_XY);
		part_type_category.addView(part_type_img);

		detail_count = new TextView(context);
		LinearLayout.LayoutParams params_part_title = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params_part_title.setMargins(dp2px(12), 0, 0, 0);
		detail_count.setLayoutParams(params_part_title);
		detail_count.setTextSize(18);
		detail_count.setText(text);
		part_type_category.addView(detail_count);

		detail_money = new TextView(context);
		// The 25dp subtracted is the arrow's width, so the money column and the arrow share the
		// remaining three fifths.
		detail_money.setLayoutParams(new LayoutParams(devWidth * 3 / 5
				- dp2px(25), LayoutParams.WRAP_CONTENT));
		detail_money.setTextSize(18);
		detail_money.setGravity(Gravity.RIGHT);

		part_type_area.addView(detail_money);

		arrow = new ImageView(context);
		arrow.setLayoutParams(new LayoutParams(dp2px(25), dp2px(25)));
		arrow.setPadding(dp2px(10), 0, 0, 0);
		arrow.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		arrow.setImageResource(R.drawable.detail_hide);
		part_type_area.addView(arrow);

		// Starts gone, so the card opens collapsed until the first click.
		part_detail_area = new RelativeLayout(context);
		part_detail_area.setLayoutParams(layoutParams);
		part_detail_area.setPadding(dp2px(1), 0, dp2px(1), 0);
		part_detail_area.setVisibility(View.GONE);

		// A 13dp strip added after the list, visible only while the card is expanded.
		line = new ImageView(context);
		line.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				dp2px(13)));
		line.setBackgroundResource(R.drawable.bg_list_top);
		line.setScaleType(ImageView.ScaleType.FIT_XY);
		line.setVisibility(View.GONE);
		root.addView(part_detail_area);
		detail_list = new SwipeMenuListView(context);
		detail_list.setLayoutParams(layoutParams);
		detail_list.setVerticalScrollBarEnabled(false);
		detail_list.setPullLoadEnable(false);

		// Gives each row one 40dp swipe item on a red background; its clicks go to whatever
		// listener setMenuItemClicker installs.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				createMenu(menu);
			}

			private void createMenu(SwipeMenu menu) {
				SwipeMenuItem recycleItem = new SwipeMenuItem(
						context.getApplicationContext());
				recycleItem.setBackground(new ColorDrawable(Color
						.parseColor("#ff3a30")));
				recycleItem.setWidth(CalculateUtils.dp2px(context, 40));// 设置mmenuitem的宽度
				recycleItem.setHeight(CalculateUtils.dp2px(context, 40));// 设置mmenuitem的高度
				recycleItem.setIcon(R.drawable.menu_recycle);
				menu.addMenuItem(recycleItem);
			}
		};

		detail_list.setMenuCreator(creator);
		detail_list.setEnableSwipe(slideable);

		// The adapter reads datasObject on every call, so it holds no copy of the records.
		detail_list.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return datasObject.size();
			}

			@Override
			public Object getItem(int position) {
				return datasObject.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public int getViewTypeCount() {
				return 1;
			}

			@SuppressLint("InflateParams")
			@Override
			public int getItemViewType(int position) {
				return 0;
			}

			@SuppressLint("SimpleDateFormat")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Holder pattern: a new row is inflated and tagged with its views, and a recycled
				// row gets them back from its tag instead of searching again.
				Holder holder = null;
				View view = convertView;
				ImageView part_detail_img;
				TextView part_detail_date;
				TextView part_detail_info;
				TextView part_detail_money;
				TextView part_detail_remark;

				if (view == null) {
					holder = new Holder();
					// Inflated without a parent, which is also how setGridViewHeight creates rows
					// to measure them.
					view = LayoutInflater.from(context).inflate(itemResource,
							null);
					part_detail_img = (ImageView) view
							.findViewById(R.id.part_detail_img);
					part_detail_date = (TextView) view
							.findViewById(R.id.part_detail_date);
					part_detail_info = (TextView) view
							.findViewById(R.id.part_detail_info);
					part_detail_money = (TextView) view
							.findViewById(R.id.part_detail_money);
					part_detail_remark = (TextView) view
							.findViewById(R.id.part_detail_remark);

					holder.imgView = part_detail_img;
					holder.dateView = part_detail_date;
					holder.infoView = part_detail_info;
					holder.moneyView = part_detail_money;
					holder.remarkView = part_detail_remark;

					view.setTag(holder);
				} else {
					holder = (Holder) view.getTag();
					part_detail_img = holder.imgView;
					part_detail_date = holder.dateView;
					part_detail_info = holder.infoView;
					part_detail_money = holder.moneyView;
					part_detail_remark = holder.remarkView;
				}

				// The runtime class of the record picks the column values; a record of any other
				// class keeps the empty defaults and zero money.
				Object o = datasObject.get(position);

				int imgResource = 0;
				String date = "";
				double money1 = 0;
				String info = "";
				String remark = "";

				if (o instanceof NodeTravel) {
					NodeTravel node = (NodeTravel) o;
					String way = node.getTravelWay();
					date = dateFormat.format(node.getTravelDate());
					info = node.getFromCity() + "-" + node.getToCity();
					money1 = node.getMoney();
					remark = node.getNote();

					// The icon comes from the first travel-way keyword found; with no match
					// imgResource stays 0.
					if (node.getTravelWay().contains("出租车"))
						imgResource = R.drawable.travel_dache;
					else if (node.getTravelWay().contains("公共交通"))
						imgResource = R.drawable.travel_gongongjiaotong;
					else if (node.getTravelWay().contains("火车"))
						imgResource = R.drawable.travel_huoche;
					else if (node.getTravelWay().contains("飞机"))
						imgResource = R.drawable.travel_feiji;
					else if (node.getTravelWay().contains("长途巴士"))
						imgResource = R.drawable.travel_changtubashi;
					else if (node.getTravelWay().contains("轮船"))
						imgResource = R.drawable.travel_lunchuan;
					else if (node.getTravelWay().contains("其他"))
						imgResource = R.drawable.travel_qita;
					else if(node.getTravelWay().contains("OTHER"))
						imgResource = R.drawable.travel_qita;
				} else if (o instanceof NodeEating) {
					NodeEating node = (NodeEating) o;
					date = dateFormat.format(node.getEatingDate());
					info = node.getCompany() + "-" + node.getPersonNum() + "人";
					money1 = node.getMoney();
					remark = node.getNote();
					imgResource = typeImgResource[1];
				} else if (o instanceof NodeGather) {
					NodeGather node = (NodeGather) o;
					// Gather and sale records show unit price and count in the date column, for
					// example price 2.5 and count 4 give "2.5 / 4 个".
					date = node.getUnitprice() + " / " + node.getNumber() + " 个";// 单价/数量
					info = node.getMateriel();// 材料/用品
					money1 = node.getMoney().doubleValue();
					// Concatenation turns a null tax into the text "null" rather than failing.
					remark = node.getTax() + "";
					imgResource = typeImgResource[3];
				} else if (o instanceof NodeHotel) {
					NodeHotel node = (NodeHotel) o;
					date = dateFormat.format(node.getStartDate());
					info = node.getCity() + "-" + node.getHotel();
					money1 = node.getMoney();
					remark = node.getNote();
					imgResource = typeImgResource[2];
				} else if (o instanceof NodeOther) {
					NodeOther node = (NodeOther) o;
					date = dateFormat.format(node.getOtherDate());
					info = "其他";
					money1 = node.getMoney();
					remark = node.getNote();
					imgResource = typeImgResource[8];
				} else if (o instanceof NodeBuy) {
					NodeBuy node = (NodeBuy) o;
					date = dateFormat.format(node.getBuyDate());
					info = node.getBuyee() + "-" + node.getBuyWay();
					money1 = node.getMoney();
					remark = node.getNote();
					imgResource = typeImgResource[5];
				} else if (o instanceof NodePay) {
					NodePay node = (NodePay) o;
					date = dateFormat.format(node.getPayDate());
					info = node.getPayee() + "-" + node.getPayWay();
					money1 = node.getMoney();
					remark = node.getNote();
					imgResource = typeImgResource[4];
				} else if (o instanceof NodeCommunicate) {
					NodeCommunicate node = (NodeCommunicate) o;
					date = dateFormat.format(node.getCommunicateDate());
					info = node.getPhoneNumber() + "-"
							+ node.getCommunicateType();
					money1 = node.getMoney().doubleValue();
					remark = node.getNote();
					imgResource = typeImgResource[6];
				} else if (o instanceof NodeSale) {
					NodeSale node = (NodeSale) o;
					date = node.getUnitprice() + " / " + node.getNumber()
							+ " 个";// 单价/数量
					info = node.getMateriel();// 材料/用品
					money1 = node.getMoney().doubleValue();
					remark = node.getNote();
					imgResource = typeImgResource[7];
				}
				
				String Money = MoneyFormatUtils.formatMoney(money1);

				// With imgResource 0 the image is left as it was, so a recycled row keeps the icon
				// from its previous record.
				if(imgResource != 0)
					part_detail_img.setImageResource(imgResource);
				part_detail_date.setText(date);
				part_detail_info.setText(info);
				part_detail_money.setText(Money);
				part_detail_remark.setText(remark);

				return view;
			}
		});

		// Runs after the adapter is set, because the height is the sum of the measured rows and
		// fixes the list to show every row.
		setGridViewHeight(null, detail_list, 1);
		part_detail_area.addView(detail_list);
		part_detail_area.addView(line);
		part_detail_area.invalidate();
		root.invalidate();
		// Writes the total computed before init; nothing later in this class rewrites this text.
		detail_money.setText("￥" + MoneyFormatUtils.formatMoney(money));
	}

	class Holder {
		public ImageView imgView;
		public TextView dateView;
		public TextView infoView;
		public TextView moneyView;
		public TextView remarkView;
	}

	/**
	 * Overloads the Drawable version of View.setBackground and takes a resource id; root is this
	 * card.
	 */
	public void setBackground(int resId) {
		root.setBackgroundResource(resId);
	}

	/**
	 * Changes only the title text; the icon chosen in init stays the same.
	 */
	public void setTypeText(String text) {
		detail_count.setText(text);
	}

	/**
	 * The collapsed header uses a fully rounded background, and the expanded one uses a
	 * top-rounded background so that it joins the strip and list below.
	 */
	@Override
	public void onClick(View v) {
		if (part_detail_area.getVisibility() == View.GONE) {
			part_type_area.setBackgroundResource(R.drawable.round_rect_white_top);
			part_type_area.invalidate();
			line.setVisibility(View.VISIBLE);
			part_detail_area.setVisibility(View.VISIBLE);
			arrow.setImageResource(R.drawable.detail_show);
			arrow.invalidate();
		} else {
			part_type_area.setBackgroundResource(R.drawable.round_rect_white);
			part_type_area.invalidate();
			line.setVisibility(View.GONE);
			part_detail_area.setVisibility(View.GONE);
			arrow.setImageResource(R.drawable.detail_hide);
			arrow.invalidate();
		}
	}

	/**
	 * Adds up each record's money as text parsed to double, for example 12.5 and 7.5 give 20.0. A
	 * record whose field lookup, toString or parse throws is left out after its stack trace is
	 * printed.
	 */
	public void setMoney() {
		money = 0;
		for (int i = 0; i < datasObject.size(); i++) {
			try {
				money += Double.parseDouble(NodesUtils.getField(datasObject.get(i), "money").toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A primitive argument selects this overload; it behaves like the Boolean overload at the end
	 * of the class.
	 */
	public void setSlideable(boolean b) {
		slideable = b;
		detail_list.setEnableSwipe(slideable);
	}
	
	public void setMoney(double money) {
		this.money = money;
	}

	/**
	 * Converts using the display density and truncates; at density 2.0, 12dp gives 24 pixels.
	 */
	public int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * Kept in a field and handed to the list, which calls it when a swipe item is tapped.
	 */
	public void setMenuItemClicker(SwipeMenuListView.OnMenuItemClickListener ml) {
		this.menuItemClicker = ml;
		detail_list.setOnMenuItemClickListener(menuItemClicker);
	}

	/**
	 * 重新定义高度
	 * 
	 * @param mGridView
	 *            GridView，可为空
	 * @param mListView
	 *            mGridView 为空时使用的 ListView
	 * @param col
	 *            列数
	 * @return 控件总高度
	 */
	@SuppressWarnings("all")
	@SuppressLint("NewApi")
	public int setGridViewHeight(GridView mGridView, ListView mListView,
			int col) {
		// 获取GridView或ListView对应的Adapter
		View listItem = null;
		// The GridView is used when present, otherwise the ListView, and the same choice is made
		// for the layout params below.
		ListAdapter listAdapter = mGridView != null ? mGridView.getAdapter()
				: mListView.getAdapter();
		// 每行只测量一个item，按列数跳过
		int c = col;
		// 记录总高度
		int totalHeight = 0;
		// Measures one item per row by stepping col positions; with col 3 and 7 items it measures
		// positions 0, 3 and 6.
		for (int i = 0; i < listAdapter.getCount(); i += c) {
			// 获取每一行的item
			listItem = listAdapter.getView(i, null, mGridView != null ? mGridView
					: mListView);
			// Measuring with zero specs is unspecified in both directions, so each row reports its
			// natural height, regardless of the width it will get.
			listItem.measure(0, 0);
			// 获取item的高度和
			totalHeight += listItem.getMeasuredHeight();
			// Only GridView rows after the first add vertical spacing, converted again through
			// dp2px; ListView dividers are not added.
			if (mGridView != null) {
				if (i > 0) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						totalHeight += dp2px(mGridView.getVerticalSpacing());
				}
			}
		}
		// 获取布局参数
		android.view.ViewGroup.LayoutParams params = mGridView != null ? mGridView
				.getLayoutParams() : mListView.getLayoutParams();
		// 设置高度
		params.height = totalHeight;
		// 设置参数
		if (mGridView != null)
			mGridView.setLayoutParams(params);
		else
			mListView.setLayoutParams(params);
		// The same height that was just written into the layout params.
		return totalHeight;
	}

	public void notifyDataSetChanged() {
		// The list's own adapter sits inside the footer wrapper; its rows and height are redone.
		((BaseAdapter) ((WrapperListAdapter) detail_list.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		// The height was fixed in pixels, so it is measured again; otherwise rows past the old
		// height would be clipped.
		setGridViewHeight(null, detail_list, 1);
	}

	/**
	 * Boxed twin of setSlideable(boolean), picked when the caller passes a Boolean object.
	 */
	public void setSlideable(Boolean b) {
		slideable = b;
		detail_list.setEnableSwipe(slideable);
	}
}
