/*
 * Shows one month's spending records as a pie chart with one slice per record type, and a sliding
 * panel that lists the records below it. At startup and on each month arrow, the month is stepped
 * and getData posts the query. A non-empty reply goes to generateData, which sorts records into
 * per-type arrays, sums each type into a slice and builds the chart data. Selecting a slice by
 * tap, tap-cycling or drag release rotates the chart, relabels it through setLabel and points the
 * list adapter at that type's records. The fans, fanKeys, angle and total built by generateData
 * must exist before any rotation or label update.
 */
package com.nc.rac.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nc.rac.R;
import com.nc.rac.utils.MoneyFormatUtils;
import com.nc.rac.utils.ToastUtil;
import com.nc.rac.utils.volley.ResponseJsonListener;
import com.nc.rac.utils.volley.VolleyUtil;
import com.nc.rac.view.refresh.PullToRefreshLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.galnovex.ybz_bd.utils.CalculateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import lecho.lib.hellocharts.listener.PieChartOnValueSelectListener;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.PieChartView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works from the month held in today: the arrows shift it and reload, and the panel's slide offset
 * drives the fade and resizing of the list handle and the head label.
 */
public class AnalyzeActivity extends CoreActivity {

	/**
	 * Handle image that steps the panel from collapsed to anchored to expanded; it fades and
	 * shrinks as the panel opens.
	 */
	ImageView showList;

	/**
	 * Raw screen coordinates of the current gesture's press and of its latest move; ACTION_UP
	 * compares the two.
	 */
	float xDown, yDown, xMove, yMove;

	SlidingUpPanelLayout slidingUpPanelLayout;

	/**
	 * The pie chart, month header rows (a normal one and one shown when a month is empty), and the
	 * label and arrow tinted per selected type.
	 */
	PieChartView analyzeView;
	LinearLayout monthArea, monthAreaNull, analyze_top;
	TextView analyzeMonth, analyzeMonthNull;
	TextView analyzeLabel;
	ImageView analyzeArrow;

	ListView analyzeList;
	AnalyzeAdapter analyzeAdapter;

	TextView head;
	
	/**
	 * Previous and next arrows exist in both the normal and the empty-month header, so every
	 * enable or disable touches all four.
	 */
	ImageView nextMonthBtn, prevMonthBtn;
	ImageView nextMonthBtnNull, prevMonthBtnNull;
	/**
	 * Month keys in yyyyMM form around the month currently shown; setMonthString recomputes all
	 * three together.
	 */
	String nextMonth, prevMonth, thisMonth;

	/**
	 * Produces the yyyyMM keys sent to the server and used to look up the reply.
	 */
	SimpleDateFormat queryDateFormat = new SimpleDateFormat("yyyyMM");

	/**
	 * Index into fans of the slice currently selected; a short tap in the circle advances it
	 * modulo the slice count.
	 */
	int currentI = 0;
	/**
	 * Set when a press starts inside the chart's circle oval and cleared on every ACTION_UP.
	 */
	boolean inCircle = false;

	/**
	 * Sum of all slice values as a float; slice percentages and angle are taken against it.
	 */
	float total = 0;
	/**
	 * One single-entry map per slice, from display label (type name plus formatted amount) to
	 * slice value, in slice order.
	 */
	HashMap<String, Float>[] fans;
	/**
	 * Plain type label per slice, parallel to fans; analyzeRotation switches on it to pick the
	 * record list.
	 */
	String[] fanKeys;
	/**
	 * Degrees per unit of money, 360 divided by total; e.g. a total of 400 gives 0.9, so a slice
	 * worth 100 spans 90 degrees.
	 */
	float angle;
	/**
	 * Type label to index in colors, filled as each type is first met so slices and labels share
	 * one colour.
	 */
	HashMap<String, Integer> fansColor = new HashMap<>();
	/**
	 * Palette indexed by the colour index chosen per type in generateData and reused by setLabel
	 * for the head background.
	 */
	String[] colors = {"#2aafef", "#f8347b", "#ffbb2f", "#ff3863", "#28dccf", "#79d079", "#96e138", "#bd3bbb", "#6ccbe4"};
	/**
	 * Linked so slices follow the order in which each type first appears in the month's records;
	 * each list holds that type's amounts.
	 */
	LinkedHashMap<String, ArrayList<Double>> fanTypes = new LinkedHashMap<String, ArrayList<Double>>();

	private boolean hasLabels = false;
	private boolean hasLabelsOutside = false;
	private boolean hasCenterCircle = true;
	private boolean hasCenterText1 = true;
	private boolean hasCenterText2 = true;
	private boolean isExploded = false;
	private boolean hasLabelForSelected = false;

	/**
	 * Set once a drag passes 60dp on either axis; while it is set, slice selection from the
	 * chart's own listener is ignored.
	 */
	boolean move = false;
	boolean isAnim = false;

	PullToRefreshLayout ptrl;

	/**
	 * Anchor date for month stepping; setMonthString always leaves it on the first day of the
	 * month in thisMonth.
	 */
	Date today = new Date();

	/**
	 * Request list of months; every caller clears it and adds only thisMonth before calling
	 * getData.
	 */
	List<String> months = new ArrayList<String>();
	PieChartData analyzeData;

	/**
	 * Holds just the last reply's array, keyed by thisMonth, because it is cleared before each
	 * put.
	 */
	HashMap<String, JSONArray> analyzeDatas = new HashMap<>();

	/**
	 * Per-type record arrays that the list adapter switches between; generateData refills them
	 * from each reply.
	 */
	JSONArray travelList = new JSONArray();
	JSONArray eatingList = new JSONArray();
	JSONArray hotelList = new JSONArray();
	JSONArray gatherList = new JSONArray();
	JSONArray saleList = new JSONArray();
	JSONArray payList = new JSONArray();
	JSONArray buyList = new JSONArray();
	JSONArray communicateList = new JSONArray();
	JSONArray otherList = new JSONArray();

	/**
	 * Views must be looked up in initView before initEvent attaches listeners to them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_analyze);
		initView();
		initEvent();
	}

	/**
	 * Shared click handler; hasData stays false and is only passed through to getData.
	 */
	View.OnClickListener clicker = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			boolean hasData = false;
			switch (v.getId()) {
			case R.id.left_menu: {
				finish();
				break;
			}
			// Each tap opens the panel one step further; an expanded or other state is left as it
			// is.
			case R.id.show_list: {
				if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
					slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
				} else if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
					slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
				}
				break;
			}
			// Both headers' arrows behave alike: step today by one month, then reload for the new
			// thisMonth.
			case R.id.analyze_prev_month:
			case R.id.analyze_prev_month_null:
			{
				months.clear();
				setMonthString(-1);
				months.add(thisMonth);
				getData(months, hasData);
				break;
			}
			case R.id.analyze_next_month:
			case R.id.analyze_next_month_null:
			{
				months.clear();
				setMonthString(1);
				months.add(thisMonth);
				getData(months, hasData);
				break;
			}
			}
		}
	};

	/**
	 * Returns false on every event so the chart still gets the touch and can fire its value
	 * listener.
	 */
	View.OnTouchListener noInterceptListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			// Records where the press started and resets the drag flag for the new gesture.
			case MotionEvent.ACTION_DOWN:
				xDown = event.getRawX();
				yDown = event.getRawY();
				move = false;
				if (analyzeView.getCircleOval().contains(xDown, yDown)) {
					inCircle = true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				float getMoveX = event.getRawX();
				float getMoveY = event.getRawY();
				xMove = getMoveX;
				yMove = getMoveY;
				float xM = Math.abs(xMove - xDown);
				float yM = Math.abs(yMove - yDown);
				// A mostly vertical drag (over 160dp down or up, under 40dp across) hands the
				// gesture to the parent, so the panel can slide.
				if (yM > CalculateUtils.dp2px(AnalyzeActivity.this, 160) && xM < CalculateUtils.dp2px(AnalyzeActivity.this, 40)) {
					v.getParent().requestDisallowInterceptTouchEvent(false);
				} else if (yM > CalculateUtils.dp2px(AnalyzeActivity.this, 60) || xM > CalculateUtils.dp2px(AnalyzeActivity.this, 60)) {
					move = true;
				}
				break;
			case MotionEvent.ACTION_UP:
				// A short tap inside the circle advances to the next slice; otherwise pick the slice under the current rotation
				if (inCircle && analyzeView.getCircleOval().contains(xMove, yMove) && Math.abs(xMove - xDown) < CalculateUtils.dp2px(AnalyzeActivity.this, 20) && Math.abs(yMove - yDown) < CalculateUtils.dp2px(AnalyzeActivity.this, 20)) {
					currentI = ++currentI % fans.length;
					analyzeRotation(currentI);
				} else {
					// Finds the slice sitting at the reference by walking slice edges down from
					// 450 degrees; e.g. values 300 and 100 (angle 0.9) give edges 180 and 90, so a
					// rotation of 135 picks slice 1 and 315 picks slice 0.
					float currentAngle = analyzeView.getChartRotation();
					if (currentAngle <= 90) {
						currentAngle += 360;
					}
					// Rotations at or below 90 are lifted by 360 so they compare on the same
					// 90–450 scale as the edges.
					float rotationAngle = 360 + 90;
					for (int i = 0; i < fans.length; i++) {
						float valueTemp = fans[i].values().iterator().next();
						rotationAngle -= angle * valueTemp;
						if (currentAngle > rotationAngle) {
							currentI = i;
							setLabel(fans[i].keySet().iterator().next(), valueTemp);
							break;
						}
					}
				}
				// Cleared here so the next gesture must prove again that it began inside the
				// circle.
				inCircle = false;
				break;
			}

			return false;
		}
	};

	/**
	 * Rotates the chart so the target slice's middle sits on the 90-degree reference, then
	 * relabels and swaps the list. With values 300 and 100 (angle 0.9), slice 1 starts at 90 − 270
	 * = −180, wrapped to 180, and the chart turns to 180 − 45 = 135.
	 */
	private void analyzeRotation(int targetFan) {
		// Slice 0 begins at 90 degrees; each earlier slice subtracts its span, and negatives wrap
		// by 360.
		float start = 90;
		for (int i = 0; i < targetFan; i++) {
			start -= fans[i].values().iterator().next() * angle;
			if (start < 0) {
				start += 360;
			}
		}
		float valueTemp = fans[targetFan].values().iterator().next();
		analyzeView.setChartRotation((int) (start - angle*valueTemp / 2), true);
		setLabel(fans[targetFan].keySet().iterator().next(), valueTemp);
		
		// fanKeys holds the type labels written by generateData, so each slice maps to the
		// per-type array filled for it.
		switch (fanKeys[targetFan]) {
		case "travel":
		case "出行": {
			analyzeAdapter.setDatas(travelList);
			break;
		}
		case "eating":
		case "餐饮": {
			analyzeAdapter.setDatas(eatingList);
			break;
		}
		case "hotel":
		case "住宿": {
			analyzeAdapter.setDatas(hotelList);
			break;
		}
		case "gather":
		case "采购": {
			analyzeAdapter.setDatas(gatherList);
			break;
		}
		case "sale":
		case "销售": {
			analyzeAdapter.setDatas(saleList);
			break;
		}
		case "pay":
		case "付款": {
			analyzeAdapter.setDatas(payList);
			break;
		}
		case "buy":
		case "收款": {
			analyzeAdapter.setDatas(buyList);
			break;
		}
		case "other":
		case "其他": {
			analyzeAdapter.setDatas(otherList);
			break;
		}
		case "communicate":
		case "通讯": {
			analyzeAdapter.setDatas(communicateList);
			break;
		}
		}
		// setDatas already notifies, so this second notify only redraws again.
		analyzeAdapter.notifyDataSetChanged();
	}

	/**
	 * Starts with the title text and the travel styling, which setLabel replaces once a slice is
	 * chosen.
	 */
	private void initEvent() {
		left_menu.setOnClickListener(clicker);
		showList.setOnClickListener(clicker);
		analyzeView.setOnTouchListener(noInterceptListener);
		analyzeLabel.setText("消费分析");
		head.setText("消费分析");
		analyzeLabel.setBackgroundResource(R.drawable.analyze_label_travel_bg);
		analyzeArrow.setBackgroundResource(R.drawable.analyze_travel_arrow);
		analyzeLabel.setOnClickListener(clicker);
		analyzeView.setOnValueTouchListener(new PieChartOnValueSelectListener() {

			@Override
			public void onValueSelected(int segmentNumber, SliceValue value) {
				// Taps on a slice only count when the gesture never became a drag.
				if (!move) {
					analyzeRotation(segmentNumber);
					currentI = segmentNumber;
				}
			}

			@Override
			public void onValueDeselected() {}
		});

		monthArea.setOnClickListener(clicker);

		nextMonthBtn.setOnClickListener(clicker);
		nextMonthBtnNull.setOnClickListener(clicker);
		prevMonthBtn.setOnClickListener(clicker);
		prevMonthBtnNull.setOnClickListener(clicker);

		// Pulling down, which is only enabled while the panel is expanded, drops the panel back to
		// anchored and ends the refresh at once.
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
				pullToRefreshLayout.refreshFinish(0);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {}
		});
		slidingUpPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

			@Override
			public void onPanelSlide(View panel, float slideOffset) {
				// Clamping to 0.3–0.8 bounds alpha = (0.8 − offset) × 2 to 0–1: offset 0.3 gives 1
				// (handle shown, head hidden), 0.8 gives 0.
				float offset = slideOffset;
				if (offset > 0.8f) {
					offset = 0.8f;
				} else if (offset < 0.3f) {
					offset = 0.3f;
				}
				
				float alpha = (80 - 100 * offset) * 2 / 100;
				showList.setAlpha(alpha);
				head.setAlpha(1 - alpha);

				// Above alpha 0.5 the handle keeps 30dp and the head collapses to 1px; below it
				// they scale, e.g. alpha 0.25 gives a 15dp handle and a head 1.5× the device width
				// and 30dp tall.
				int showHeight = alpha > 0.5 ? dp2px(30) : (int) (dp2px(30) * alpha * 2);
				int labelWidth = alpha > 0.5 ? 1 : (int) (deviceWidth * (1 - alpha) * 2);
				int headHeight = alpha > 0.5 ? 1 : (int) (dp2px(20) * (1 - alpha) * 2);

				ViewGroup.LayoutParams params = showList.getLayoutParams();
				ViewGroup.LayoutParams paramsHead = head.getLayoutParams();
				
				params.height = showHeight;
				paramsHead.width = labelWidth;
				paramsHead.height = headHeight;
				
				showList.setLayoutParams(params);
				head.setLayoutParams(paramsHead);
			}

			@Override
			public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
				// Expanded hands scrolling to the list and its pull-down; collapsed keeps the list
				// off so drags move the panel; anchored allows both but not pull-down.
				if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
					slidingUpPanelLayout.setTouchEnabled(false);
					analyzeList.setEnabled(true);
					ptrl.canPullDown = true;
				} else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
					slidingUpPanelLayout.setTouchEnabled(true);
					analyzeList.setEnabled(false);
					ptrl.canPullDown = false;
				} else if (newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
					slidingUpPanelLayout.setTouchEnabled(true);
					analyzeList.setEnabled(true);
					ptrl.canPullDown = false;
				}
			}
		});
	}

	/**
	 * Shows label on the chart label and head, puts its first two characters and its share of
	 * total in the chart centre, then picks drawables and head colour by which type name the label
	 * contains.
	 */
	private void setLabel(String label, float fansValue) {
		analyzeLabel.setText(label);
		// Failures here, such as no chart data yet or a label shorter than two characters, are
		// swallowed so the text and colours below still update.
		try {
			analyzeData.setCenterText1(label.substring(0, 2));
			analyzeData.setCenterText2(MoneyFormatUtils.formatNumber(fansValue / total * 100) + "%");
		} catch (Exception e) {}
		head.setText(label);
		
		// Colour indexes here follow the same type-to-index pairs generateData uses for the
		// slices.
		if (label.contains("出行")) {
			analyzeLabel.setBackgroundResource(R.drawable.analyze_label_travel_bg);
			analyzeArrow.setBackgroundResource(R.drawable.analyze_travel_arrow);
			head.setBackgroundColor(Color.parseColor(colors[0]));
		} else if (label.contains("住宿")) {
			analyzeLabel.setBackgroundResource(R.drawable.analyze_label_hotel_bg);
			analyzeArrow.setBackgroundResource(R.drawable.analyze_hotel_arrow);
			head.setBackgroundColor(Color.parseColor(colors[1]));
		} else if (label.contains("餐饮")) {
			analyzeLabel.setBackgroundResource(R.drawable.analyze_label_eating_bg);
			analyzeArrow.setBackgroundResource(R.drawable.analyze_eating_arrow);
			head.setBackgroundColor(Color.parseColor(colors[2]));
		} else if (label.contains("采购")) {
			analyzeLabel.setBackgroundResource(R.drawable.analyze_label_gather_bg);
			analyzeArrow.setBackgroundResource(R.drawable.analyze_gather_arrow);
			head.setBackgroundColor(Color.parseColor(colors[3]));
		} else if (label.contains("付款")) {
			analyzeLabel.setBackgroundResource(R.drawable.analyze_label_pay_bg);
			analyzeArrow.setBackgroundResource(R.drawable.analyze_pay_arrow);
			head.setBackgroundColor(Color.parseColor(colors[4]));
		} else if (label.contains("收款")) {
			analyzeLabel.setBackgroundResource(R.drawable.analyze_label_buy_bg);
			analyzeArrow.setBackgroundResource(R.drawable.analyze_buy_arrow);
			head.setBackgroundColor(Color.parseColor(colors[5]));
		} else if (label.contains("通讯")) {
			analyzeLabel.setBackgroundResource(R.drawable.analyze_label_communicate_bg);
			analyzeArrow.setBackgroundResource(R.drawable.analyze_communicate_arrow);
			head.setBackgroundColor(Color.parseColor(colors[6]));
		} else if (label.contains("销售")) {
			analyzeLabel.setBackgroundResource(R.drawable.analyze_label_sale_bg);
			analyzeArrow.setBackgroundResource(R.drawable.analyze_sale_arrow);
			head.setBackgroundColor(Color.parseColor(colors[7]));
		} else if (label.contains("其他")) {
			analyzeLabel.setBackgroundResource(R.drawable.analyze_label_other_bg);
			analyzeArrow.setBackgroundResource(R.drawable.analyze_other_arrow);
			head.setBackgroundColor(Color.parseColor(colors[8]));
		}
		
	}

	/**
	 * Order matters: setMonthString(0) must fill thisMonth before it is shown and added to the
	 * request.
	 */
	private void initView() {
		initTitleBar();
		top_title.setText("消费分析");
		left_menu.setBackgroundResource(R.drawable.title_back);
		top_menu.setVisibility(View.GONE);

		showList = (ImageView) findViewById(R.id.show_list);

		monthArea = (LinearLayout) findViewById(R.id.month_area);
		monthAreaNull = (LinearLayout) findViewById(R.id.month_area_null);
		monthAreaNull.setVisibility(View.GONE);

		analyzeView = (PieChartView) findViewById(R.id.piechart);
		analyzeLabel = (TextView) findViewById(R.id.piechart_label);
		analyzeArrow = (ImageView) findViewById(R.id.piechart_arrow);

		analyzeList = (ListView) findViewById(R.id.analyze_list);

		head = (TextView) findViewById(R.id.show_label);
		head.setText("测试效果");

		analyzeMonth = (TextView) findViewById(R.id.analyze_month);
		analyzeMonthNull = (TextView) findViewById(R.id.analyze_month_null);

		//初始化显示月份
		setMonthString(0);
		setMonthStr(thisMonth);
		
		nextMonthBtn = (ImageView) findViewById(R.id.analyze_next_month);
		nextMonthBtnNull = (ImageView) findViewById(R.id.analyze_next_month_null);
		prevMonthBtn = (ImageView) findViewById(R.id.analyze_prev_month);
		prevMonthBtnNull = (ImageView) findViewById(R.id.analyze_prev_month_null);

		// The first load always asks for the current month.
		months.add(thisMonth);
		getData(months, false);

		slidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		analyze_top = (LinearLayout) findViewById(R.id.analyze_top);
		ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);

		// A transparent fade colour keeps the chart fully visible behind the panel; the anchor
		// sits at 30% of the panel's travel.
		slidingUpPanelLayout.setCoveredFadeColor(Color.argb(0, 0, 0, 0));
		slidingUpPanelLayout.setAnchorPoint(0.3f);
		slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		slidingUpPanelLayout.setTouchEnabled(true);
	}

	/**
	 * Turns a yyyyMM key into the header's display form; if the key cannot be parsed, the raw key
	 * is shown instead.
	 */
	private void setMonthStr(String month) {
		String str = month;
		try {
			str = new SimpleDateFormat("yyyy年MM月").format(queryDateFormat.parse(month));
		} catch (ParseException e) {}
		analyzeMonth.setText(str);
		analyzeMonthNull.setText(str);
	}

	/**
	 * Moves today by i months and recomputes thisMonth, nextMonth and prevMonth. With today on
	 * month M and i = −1, thisMonth is M−1, nextMonth M, prevMonth M−2, and today ends on M−1.
	 */
	private void setMonthString(int i) {
		// Pin to the first day so month arithmetic never overflows into the following month
		today.setDate(1);
		// Date's month setter rolls into the neighbouring year when the month goes below 0 or
		// above 11.
		today.setMonth(today.getMonth() + i);

		thisMonth = queryDateFormat.format(today);

		// Steps +1, −2, +1 so the neighbours are read off and today returns to thisMonth's month.
		today.setMonth(today.getMonth() + 1);
		nextMonth = queryDateFormat.format(today);
		today.setMonth(today.getMonth() - 2);
		prevMonth = queryDateFormat.format(today);
		today.setMonth(today.getMonth() + 1);
	}

	/**
	 * Sets flags for a full-size pie with slice labels and no centre circle or texts; generateData
	 * reads these flags only when it next builds the chart data.
	 */
	private void reset() {
		analyzeView.setCircleFillRatio(1.0f);
		hasLabels = true;
		hasLabelsOutside = false;
		hasCenterCircle = false;
		hasCenterText1 = false;
		hasCenterText2 = false;
		isExploded = false;
		hasLabelForSelected = false;
	}

	/**
	 * Splits the month's records by type and builds the pie chart data.
	 */
	private void generateData(JSONArray datas) {
		// Arrays that are still empty are reused; filled ones are replaced so the adapter's old
		// reference keeps its rows until it is pointed at the new one.
		if (travelList != null && travelList.length() > 0) {
			travelList = new JSONArray();
		}
		if (eatingList != null && eatingList.length() > 0) {
			eatingList = new JSONArray();
		}
		if (hotelList != null && hotelList.length() > 0) {
			hotelList = new JSONArray();
		}
		if (gatherList != null && gatherList.length() > 0) {
			gatherList = new JSONArray();
		}
		if (saleList != null && saleList.length() > 0) {
			saleList = new JSONArray();
		}
		if (payList != null && payList.length() > 0) {
			payList = new JSONArray();
		}
		if (buyList != null && buyList.length() > 0) {
			buyList = new JSONArray();
		}
		if (otherList != null && otherList.length() > 0) {
			otherList = new JSONArray();
		}
		if (communicateList != null && communicateList.length() > 0) {
			communicateList = new JSONArray();
		}
		
		if (fanTypes != null) {
			fanTypes.clear();
		}
		
		// Each record's type gives its label, its bucket and its colour index; a missing or
		// unknown type leaves typeKey empty.
		double totalTemp = 0;
		for (int i = 0; i < datas.length(); i++) {
			try {
				JSONObject json = datas.getJSONObject(i);
				String type = json.optString("type");
				String typeKey = "";
				int colorIndex = 0;
				if (!TextUtils.isEmpty(type)) {
					switch (type) {
					case "travel": {
						typeKey = "出行";
						travelList.put(json);
						colorIndex = 0;
						break;
					}
					case "hotel": {
						typeKey = "住宿";
						hotelList.put(json);
						colorIndex = 1;
						break;
					}
					case "eating": {
						typeKey = "餐饮";
						eatingList.put(json);
						colorIndex = 2;
						break;
					}
					case "pay": {
						typeKey = "付款";
						payList.put(json);
						colorIndex = 4;
						break;
					}
					case "buy": {
						typeKey = "收款";
						buyList.put(json);
						colorIndex = 5;
						break;
					}
					case "gather": {
						typeKey = "采购";
						gatherList.put(json);
						colorIndex = 3;
						break;
					}
					case "communicate": {
						typeKey = "通讯";
						communicateList.put(json);
						colorIndex = 6;
						break;
					}
					case "sale": {
						typeKey = "销售";
						saleList.put(json);
						colorIndex = 7;
						break;
					}
					case "other": {
						typeKey = "其他";
						otherList.put(json);
						colorIndex = 8;
						break;
					}
					}
				}
				// An empty typeKey never gets a list, so thisType stays null for such records.
				ArrayList<Double> thisType = null;
				if (fanTypes.containsKey(typeKey)) {
					thisType = fanTypes.get(typeKey);
				} else if (!TextUtils.isEmpty(typeKey)) {
					thisType = new ArrayList<>();
					fanTypes.put(typeKey, thisType);
					fansColor.put(typeKey, colorIndex);
				}
				try {
					thisType.add(json.optDouble("money", 0));
					// Added only after the amount is stored, so records without a type count
					// toward neither a slice nor the total.
					totalTemp += json.optDouble("money", 0);
				} catch (Exception e) {
					// A record of no known type has no slice and is left out.
					if (thisType != null)
						thisType.add((double) 0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Amounts from 1e11 are shown divided by 1e8 with one unit, from 1e7 divided by 1e4
			// with another, and whole below that; e.g. 25,000,000 shows as about formatMoney(2500)
			// with the second unit. The label is rewritten after every record and ends on the full
			// sum.
			String totalStrTemp = "总消费：" + (totalTemp >= 100000000000.0 ? "约" + MoneyFormatUtils.formatMoney(totalTemp / 100000000) + "亿" : 
				(totalTemp >= 10000000 ? "约" + MoneyFormatUtils.formatMoney(totalTemp / 10000) + "万" : MoneyFormatUtils.formatMoney(totalTemp) + ""))
				+ "元";
			analyzeLabel.setText(totalStrTemp);
			head.setText(totalStrTemp);
		}
		// Recomputed as a float sum of the slices.
		total = 0;
		// Arrays sized to the number of types present, so indexes match the slices built below.
		fans = new HashMap[fanTypes.size()];
		fanKeys = new String[fanTypes.size()];
		float firstCenterCircle = 0;
		List<SliceValue> values = new ArrayList<SliceValue>();
		Object[] keys = fanTypes.keySet().toArray();
		for (int i = 0; i < keys.length; i++) {
			ArrayList<Double> typeTotal = fanTypes.get((String) keys[i]);
			double value = getSum(typeTotal);
			HashMap<String, Float> temp = new HashMap<String, Float>();
			temp.put(keys[i].toString() + "：" +
					(value >= 100000000000.0 ? "约" + MoneyFormatUtils.formatMoney(value / 100000000) + "亿" : 
						(value >= 10000000 ? "约" + MoneyFormatUtils.formatMoney(value / 10000) + "万" : MoneyFormatUtils.formatMoney(value) + "")) + "元", (float) value);
			// The travel amount feeds the initial centre percentage; with no travel records it
			// stays 0 and shows 0%.
			if (keys[i].toString().equals("出行")) {
				firstCenterCircle = (float) value;
			}
			fans[i] = temp;
			fanKeys[i] = keys[i].toString();
			SliceValue sliceValue = new SliceValue((float) value, Color.parseColor(colors[fansColor.get(keys[i])]));

			total += value;
			values.add(sliceValue);
		}

		// Degrees per unit of money, used by both the tap-to-rotate code and the drag-release
		// slice search.
		angle = 360 / total;

		analyzeData = new PieChartData(values);

		analyzeData.setHasLabels(hasLabels);
		analyzeData.setHasLabelsOnlyForSelected(hasLabelForSelected);
		analyzeData.setHasLabelsOutside(hasLabelsOutside);
		analyzeData.setHasCenterCircle(hasCenterCircle);

		// Centre text and spacing depend on the display flags at the moment this runs.
		if (isExploded) {
			analyzeData.setSlicesSpacing(24);
		}

		if (hasCenterText1) {
			analyzeData.setCenterText1("出行");
			analyzeData.setCenterText1FontSize(ChartUtils.px2sp(getResources().getDisplayMetrics().scaledDensity, 64));
		}

		// Same percentage rule as setLabel: the slice value over total, times 100.
		if (hasCenterText2) {
			analyzeData.setCenterText2(MoneyFormatUtils.formatNumber(firstCenterCircle / total * 100) + "%");

			analyzeData.setCenterText2FontSize(ChartUtils.px2sp(getResources().getDisplayMetrics().scaledDensity, 64));
		}

		analyzeView.setPieChartData(analyzeData);
	}

	/**
	 * Adds up one type's amounts; an empty list gives 0.
	 */
	private double getSum(ArrayList<Double> typeTotal) {
		double res = 0;
		for (int i = 0; i < typeTotal.size(); i++) {
			res += typeTotal.get(i);
		}
		return res;
	}

	/**
	 * Disables the month arrows, posts the month list to the query endpoint, and in every reply
	 * branch re-enables them and shows either the chart or the empty-month header.
	 */
	public void getData(List<String> months, boolean hasData) {
		setMonthBtnEnabled(false);
		JSONObject json = new JSONObject();
		try {
			// The months list is put as the "months" value; the reply is then read back only under
			// thisMonth.
			json.put("months", months);
			Log.e("months", months.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		VolleyUtil.getInstance().post(this, "/analysis/queryaccount", json, new ResponseJsonListener() {

			@Override
			public void onResponse(JSONObject json) {
				Log.e("result", json.toString());
				try {
					JSONObject result = json.optJSONObject("information");
					// The month's records are read under the thisMonth key with any hyphens
					// removed; a missing information object throws and falls into the empty-month
					// branch below.
					JSONArray thisArray = result.optJSONArray(thisMonth.replaceAll("-", ""));
					analyzeDatas.clear();
					analyzeDatas.put(thisMonth, thisArray);
					// A month with records shows the panel, rebuilds the chart, and shows all its
					// records until a slice is picked.
					if (thisArray != null && thisArray.length() != 0) {
						slidingUpPanelLayout.setVisibility(View.VISIBLE);
						monthAreaNull.setVisibility(View.GONE);
						setMonthStr(thisMonth);
						setMonthBtnEnabled(true);
						generateData(thisArray);
						// The adapter and its list binding are made once, on the first month that
						// has records; later replies only swap its data.
						if (analyzeAdapter == null) {
							analyzeAdapter = new AnalyzeAdapter();
							analyzeAdapter.setDatas(thisArray);
							analyzeList.setAdapter(analyzeAdapter);
						} else {
							analyzeAdapter.setDatas(thisArray);
						}
					} else {
						ToastUtil.showToast(AnalyzeActivity.this, "您本月没有记事记录");
						setMonthBtnEnabled(true);
						slidingUpPanelLayout.setVisibility(View.GONE);
						monthAreaNull.setVisibility(View.VISIBLE);
						setMonthStr(thisMonth);
					}
				} catch (Exception e) {
					// Any failure while reading or drawing the reply is shown the same way as a
					// month without records.
					ToastUtil.showToast(AnalyzeActivity.this, "您本月没有记事记录");
					setMonthBtnEnabled(true);
					slidingUpPanelLayout.setVisibility(View.GONE);
					monthAreaNull.setVisibility(View.VISIBLE);
					setMonthStr(thisMonth);
				}
			}

			// The step already applied to today is undone by reading the still-shown header text
			// back as a date, using the same pattern setMonthStr writes.
			@Override
			public void onErrorResponse(VolleyError e) {
				ToastUtil.showToast(AnalyzeActivity.this, "加载失败");
				setMonthBtnEnabled(true);
				// The month shown stays: the step that asked for another is taken back.
				try {
					today = new SimpleDateFormat("yyyy年MM月").parse(analyzeMonth.getText().toString());
					setMonthString(0);
				} catch (ParseException e1) {
				}
			}
		});
	}

	/**
	 * Used to block repeated month steps while a request is pending.
	 */
	public void setMonthBtnEnabled(boolean bool) {
		nextMonthBtn.setEnabled(bool);
		nextMonthBtnNull.setEnabled(bool);
		prevMonthBtn.setEnabled(bool);
		prevMonthBtnNull.setEnabled(bool);
	}
	
	/**
	 * Lists the records of one JSON array, showing a type icon, caption, detail text and formatted
	 * amount for each row.
	 */
	class AnalyzeAdapter extends BaseAdapter {

		/**
		 * Must be set before the list asks for rows, since getCount reads its length directly.
		 */
		JSONArray datas;

		public void setDatas(JSONArray datas) {
			this.datas = datas;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datas.length();
		}

		/**
		 * Returns null when the position is outside the array.
		 */
		@Override
		public Object getItem(int position) {
			Object o = null;
			try {
				o = datas.get(position);
			} catch (JSONException e) {}
			return o;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses recycled rows through the ViewHolder stored as the view's tag, so lookups run
		 * only when a row is first inflated.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View listItem = convertView;
			ViewHolder holder;
			if (listItem == null) {
				holder = new ViewHolder();
				listItem = getLayoutInflater().inflate(R.layout.item_detailtagcontentlist, null);
				holder.icon = (ImageView) listItem.findViewById(R.id.detailcontenttag_iv_type);
				holder.caption = (TextView) listItem.findViewById(R.id.detailcontenttag_tv_title);
				holder.info = (TextView) listItem.findViewById(R.id.detailcontenttag_tv_content);
				holder.money = (TextView) listItem.findViewById(R.id.detailcontenttag_tv_money);
				listItem.setTag(holder);
			} else {
				holder = (ViewHolder) listItem.getTag();
			}
			try {
				JSONObject data = datas.getJSONObject(position);

				// Each type fills the detail line from its own field; a missing field read by
				// getString throws, and the row is returned without the new values. A sale's
				// customer uses optString, so a missing one shows empty.
				switch(data.getString("type")) {
				case "travel": {
					// Travel rows use the travel way as the caption and the two cities, joined by
					// a hyphen, as the detail.
					setData(holder, data.getString("travelWay"),
							data.getString("fromCity") + "-" +
									data.getString("toCity"),
									data.optString("money"),
									R.drawable.type_icon_travel);
					break;
				}
				case "hotel": {
					setData(holder, "住宿",
							data.getString("hotel"),
							data.optString("money"),
							R.drawable.type_icon_hotel);
					break;
				}
				case "eating": {
					setData(holder, "餐饮",
							data.getString("company"),
							data.optString("money"),
							R.drawable.type_icon_eating);
					break;
				}
				case "pay": {
					setData(holder, "付款",
							data.getString("payee"),
							data.optString("money"),
							R.drawable.type_icon_pay);
					break;
				}
				case "buy": {
					setData(holder, "收款",
							data.getString("buyee"),
							data.optString("money"),
							R.drawable.type_icon_buy);
					break;
				}
				case "gather": {
					setData(holder, "采购",
							data.getString("payee"),
							data.optString("money"),
							R.drawable.type_icon_gather);
					break;
				}
				case "communicate": {
					setData(holder, "通讯",
							data.getString("phoneNumber"),
							data.optString("money"),
							R.drawable.type_icon_communicate);
					break;
				}
				case "other": {
					setData(holder, "其他",
							"其他",
							data.optString("money"),
							R.drawable.tv_icon_other);
					break;
				}
				case "sale": {
					setData(holder, "销售",
							data.optString("costomer"),
							data.optString("money"),
							R.drawable.type_icon_sale);
					break;
				}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return listItem;
		}

		/**
		 * Null or empty inputs become empty text; a non-empty amount is parsed as a number before
		 * it is formatted.
		 */
		private void setData(ViewHolder holder, String type, String list, String money, int img) {
			String typeStr = type;
			String listStr = list;
			String moneyStr = money;
			if (TextUtils.isEmpty(typeStr)) {
				typeStr = "";
			}
			if (TextUtils.isEmpty(listStr)) {
				listStr = "";
			}
			if (TextUtils.isEmpty(moneyStr)) {
				moneyStr = "";
			}
			holder.caption.setText(typeStr);
			holder.info.setText(listStr);

			holder.icon.setImageResource(img);
			// The money string is parsed as a double before it is formatted; an empty one shows empty.
			holder.money.setText(moneyStr.isEmpty() ? "" : MoneyFormatUtils.formatMoney(Double.valueOf(moneyStr)));
		}
		/**
		 * Caches a row's views so getView can refill a recycled row without searching its layout
		 * again.
		 */
		class ViewHolder {
			ImageView icon;
			TextView caption;
			TextView info;
			TextView money;
		}
	}
}
