/*
 * Lists electronic invoices with pull-to-refresh, page-by-page loading and a multi-select
 * download. ElectronicEvent fetches pages, and the results come back over EventBus to
 * onEventMainThread, which replaces mList on a refresh or appends to it for a further page. The
 * title-bar text button switches between selecting and deselecting all rows, a tap on a row flips
 * its selection, and the bottom area downloads the selected rows and removes them from the list on
 * success. The EventBus registration in initData is paired with the unregister in onDestroy.
 */
package com.nc.rac.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.nc.rac.R;
import com.nc.rac.adapter.ElectronicAdapter;
import com.nc.rac.busizness.ElectronicEvent;
import com.nc.rac.busizness.Event;
import com.nc.rac.pojo.ElectronicInvModel;
import com.nc.rac.utils.T;
import com.nc.rac.utils.volley.ResponseJsonListener;
import com.galnovex.ybz_bd.view.list.swipemenulist.PullRefreshLayout;
import com.galnovex.ybz_bd.view.list.swipemenulist.SwipeMenu;
import com.galnovex.ybz_bd.view.list.swipemenulist.SwipeMenuCreator;
import com.galnovex.ybz_bd.view.list.swipemenulist.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class ElectronicInvoiceActivity extends CoreActivity implements View.OnClickListener,PullRefreshLayout.OnRefreshListener,SwipeMenuListView.XOnRefreshListener  {
	private SwipeMenuListView mListView;
	private LinearLayout mLinBotttom;
	private PullRefreshLayout mRefreshLayout;
	private String TAG = getClass().getSimpleName();
	/**
	 * Shared by the adapter, the row click handler, downloads and the event handler; a refresh
	 * replaces it with the list carried by the event.
	 */
	private List<ElectronicInvModel> mList = new ArrayList<ElectronicInvModel>();
	private ElectronicAdapter mAdapter;
	private ElectronicEvent mElectronicEvent; //事件

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_electronic_invoice);
		initView();
		initData();
	}


	private void initView(){
		initTitles();
		mListView = (SwipeMenuListView) findViewById(R.id.electronic_listView);
		mLinBotttom = (LinearLayout) findViewById(R.id.electronic_bottom_lin);
		mRefreshLayout = (PullRefreshLayout) findViewById(R.id.pullrefreshlayout);
		mRefreshLayout.setColorSchemeColors(new int[]{Color.RED, Color.BLUE, Color.RED, Color.BLUE});

		mLinBotttom.setOnClickListener(this);
		mRefreshLayout.setRefreshStyle(0);
		mRefreshLayout.setOnRefreshListener(this);
		// Load-more stays on until a page comes back with fewer than 20 invoices.
		mListView.setPullLoadEnable(true);
		mListView.setXOnRefreshListener(this);


		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
			}
		};
		// set creator
		mListView.setMenuCreator(creator);

		// Step 2. listener item click event
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Setting the list on the adapter again redraws the row with its new selection.
				ElectronicInvModel model = mList.get(position);
				model.setSelected(!model.isSelected());
				mAdapter.setDataList(mList);
			}
		});
	}



	private void initTitles(){
		initTitleBar();
		top_title.setText(R.string.electronic_invoice);
		top_menu.setVisibility(View.GONE);
		topTvRight.setVisibility(View.VISIBLE);
		topTvRight.setText(R.string.mult_select);
		left_menu.setBackgroundResource(R.drawable.title_back);
		topTvRight.setOnClickListener(this);
	}


	private void initData(){
		mElectronicEvent = new ElectronicEvent(this);
		// Registered before the first request so that its result event is received.
		EventBus.getDefault().register(this);
		mAdapter = new ElectronicAdapter(this);
		mAdapter.setDataList(mList);
		mListView.setAdapter(mAdapter);
		// false asks for the first page, which replaces the list; true asks for the next page,
		// which is appended.
		mElectronicEvent.getInvoiceList(false);
	}


	@Override
	public void onRefresh() {
		// Turned back on because a short last page turned it off.
		mListView.setPullLoadEnable(true);
		mElectronicEvent.getInvoiceList(false);
	}

	@Override
	public void onLoadMore() {
		mElectronicEvent.getInvoiceList(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.electronic_bottom_lin:
				downLoad();
				break;
			case R.id.top_text_menu:
				// Both branches keep the checkboxes shown; the button text decides whether every
				// row is deselected or selected, and the text is then swapped.
				if(topTvRight.getText().toString().equals(getResources().getString(R.string.cancel)))
				{
					setCheckState(true,false);
					topTvRight.setText(R.string.mult_select);
				}
				else
				{
					setCheckState(true,true);
					topTvRight.setText(R.string.cancel);
				}
				break;
			default:
				break;
		}
	}



	//下载
	private void downLoad(){
		// Only rows that show a checkbox and are selected are downloaded; if none are, a toast is
		// shown and no request is made.
		final ArrayList<ElectronicInvModel> elcList = new ArrayList<>();
		for(ElectronicInvModel model:mList){
			if(model.isVisiable()&&model.isSelected()){
				elcList.add(model);
			}
		}
		Log.e(TAG, "jsonArray.length()" + elcList.size());
		if(elcList.size() == 0){
			T.showShort(this,"请选择要下载的电子发票");
			return;
		}
		// On success the downloaded invoices are removed from the list; an error leaves the list
		// as it was.
		mElectronicEvent.downLoadList(elcList, new ResponseJsonListener() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					for(int i=0;i<elcList.size();i++){
						ElectronicInvModel model = elcList.get(i);
						// A downloaded invoice is the one with both its code and its number (many
						// invoices share a code); after a removal j steps back to the row moved
						// into its place.
						for(int j=0;j<mList.size();j++){
							if(model.getInvoiceCode().equals(mList.get(j).getInvoiceCode())
									&& model.getInvoiceNumber().equals(mList.get(j).getInvoiceNumber())){
								mList.remove(j);
								j--;
							}
						}
					}
					mAdapter.setDataList(mList);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}


	@Subscribe
	public void onEventMainThread(Event event) {
		// Events of other types are ignored.
		if(event instanceof ElectronicEvent ){
			if(event.isSuccess()){
				List<ElectronicInvModel> list = (List<ElectronicInvModel>) event.getObject();
				// A further page is appended and stops the load-more footer; a first page stops
				// the refresh spinner and replaces the list.
				if(event.isMore()){
					mListView.stopLoadMore();
					mList.addAll(list);
				}else {
					mRefreshLayout.setRefreshing(false);
					mList.clear();
					mList = list;
				}
				mAdapter.setDataList(mList);
				// A page of fewer than 20 is taken as the last one; a page of 12 turns off
				// load-more until the next refresh.
				if(list.size()<20){
					mListView.setPullLoadEnable(false);
				}
			}else {
				// On failure both loading indicators are stopped and the list is kept.
				mListView.stopLoadMore();
				mRefreshLayout.setRefreshing(false);
			}

		}
	}


	/**
	 * 改变界面显示
	 * @param isVisiable		界面是否显示checkbox
	 */
	private void setCheckState(boolean isVisiable,boolean isChecked){
		// The same flags are applied to every row.
		for (ElectronicInvModel model : mList){
			model.setVisiable(isVisiable);
			model.setSelected(isChecked);
		}
		mAdapter.setDataList(mList);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
