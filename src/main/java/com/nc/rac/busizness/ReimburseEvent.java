/*
 * Loads the user's reimbursement bills from the server, turns each JSON record into a
 * ReimburseAdapter.BillItem, and publishes the list on the EventBus instead of returning it. The
 * request carries the flag and a cutoff date fixed at construction. The response callback builds
 * the items and passes them to notifyIntent, which flags the bill named in a JPush payload on the
 * hosting activity's intent and sorts the list. It then posts a fresh ReimburseEvent carrying a
 * one-entry map keyed by whether flag was 0. ReimburseClicker, an inner class sharing the outer
 * mContext, opens a tapped bill but ignores taps that come within a second of the previous one.
 */
package com.nc.rac.busizness;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.VolleyError;
import com.nc.rac.activity.CoreActivity;
import com.nc.rac.activity.TravelApplyActivity;
import com.nc.rac.adapter.ReimburseAdapter;
import com.nc.rac.adapter.ReimburseAdapter.BillItem;
import com.nc.rac.pojo.ReimburseComparator2;
import com.nc.rac.utils.ReimburseUtils;
import com.nc.rac.utils.ToastUtil;
import com.nc.rac.utils.volley.ResponseJsonListener;
import com.nc.rac.utils.volley.VolleyUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReimburseEvent extends Event {

	CoreActivity mContext;
	/**
	 * Cutoff date sent with every request; it is fixed once in the context constructor and
	 * formatted with the activity's dateFormat.
	 */
	String endDate;
	/**
	 * Form used for the objects posted on the EventBus; mContext and endDate stay null, so
	 * getReimburseData and notifyIntent need the context constructor.
	 */
	public ReimburseEvent(){

	}
	public ReimburseEvent(CoreActivity context){

		mContext =context;
		// Thirty days in milliseconds is 2,592,000,000, which is above Integer.MAX_VALUE, so the
		// 1l factor makes the whole product long arithmetic; in int arithmetic it would overflow
		// to a wrong offset.
		endDate =mContext.dateFormat.format(new Date(new Date().getTime()-1l*30*24*60*60*1000));
	}

	public interface OpenReimburseListener {

		public abstract void opened();
	}


	/**
	 * Same request, passing true so the loading indicator is shown.
	 */
	public void getReimburseData(ReimburseAdapter adapter,int flag){

		getReimburseData(adapter,flag,true);
	}


	/**
	 * 获取我的报销数据
	 * @param adapter	listView 适配器
	 * @param flag 		请求标志，为0时结果以 true 为键发送
	 * @param isShow 	是否显示加载框
	 */
	public void getReimburseData(ReimburseAdapter adapter,int flag, boolean isShow){

		// A JSONException from put is only printed, and the request is still sent with whatever
		// fields were set.
		JSONObject request = new JSONObject();
		try {
			request.put("flag",flag);
			request.put("endDate",endDate);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String url = "/node/lodeTotalBill";


		VolleyUtil.getInstance().post(mContext,
				isShow,
				url,
				request, new ResponseJsonListener() {
					@Override
					public void onResponse(JSONObject jsonObj) {
						Log.e("----------------", jsonObj.toString());
						List<BillItem> listTmp = new ArrayList<ReimburseAdapter.BillItem>();
						try {
							// Any code other than 0 shows the no-bills toast and posts no event.
							if (jsonObj.getInt("code")==0) {
								JSONArray retArr = jsonObj.optJSONArray("information");
								// If the information array is missing, retArr is null; the
								// resulting exception falls to the outer catch, which only logs
								// it, so no event is posted.
								for (int i = 0; i < retArr.length(); i++) {
									JSONObject jsonObject = retArr.optJSONObject(i);
									// Entries that are not JSON objects are skipped instead of
									// failing the whole list.
									if (jsonObject != null) {
										String  pk=jsonObject.optString("pk");
										String billStatus=jsonObject.optString("ybz_bill_status");
										String amount = jsonObject.optString("total");
										String descript = jsonObject.optString("descript");
										String djlxbm = jsonObject.optString("djlxbm");
										String djlxmc = jsonObject.optString("djlxmc");
										String djrq = jsonObject.optString("senddate");
										String curcheckman = jsonObject.optString("sprshow");
										String senddate = jsonObject.optString("time");
										String telno = jsonObject.optString("telno"); // 手机
										String email = jsonObject.optString("email");
										String spzt= jsonObject.optString("spzt");
										String spztshow = jsonObject.optString("spztshow");
										String funcode=  jsonObject.optString("funcode");
										String mark = jsonObject.optString("zy");
										String errMsg = jsonObject.optString("errorMsg");
										String icon = jsonObject.optString("icon");
										String mark2 = jsonObject.optString("mark");

										BillItem billItem = adapter.new BillItem();
										billItem.setPk(pk);
										billItem.setAmount(amount);
										billItem.setDescript(descript);
										billItem.setDjlxbm(djlxbm);
										billItem.setDjlxmc(djlxmc);
										billItem.setIcon(icon);
										billItem.setMark(mark2);
										try {
											// A status that is not an integer, such as the empty
											// string optString gives for a missing field, falls
											// back to type 1.
											billItem.setType(Integer.valueOf(billStatus));
										}catch (Exception e){
											billItem.setType(1);
										}

										billItem.setDealdate(djrq); //处理日期
										billItem.setCurcheckman(curcheckman);
										billItem.setSenddate(senddate);
										billItem.setTelno(telno);
										billItem.setEmail(email);
										billItem.setSpztshow(spztshow);
										// Error text is kept only for bills whose status display
										// equals 提交失败, and the literal text null counts as no
										// message; every other bill keeps the item's default
										// errMsg.
										if (!TextUtils.isEmpty(spztshow)&&spztshow.equals("提交失败")){
											if (!TextUtils.isEmpty(errMsg)&&!errMsg.equalsIgnoreCase("null")){
												billItem.setErrMsg(errMsg);
											}
										}
										billItem.setFuncode(funcode);
										listTmp.add(billItem);
									}
								}
								// A new event instance carries the result, so the request object
								// is never posted itself; flag 0 becomes the key true, any other
								// flag the key false.
								ReimburseEvent e = new ReimburseEvent();
								e.setObject(notifyIntent(listTmp, flag == 0));
								EventBus.getDefault().post(e);

							} else {
								ToastUtil.showToast(mContext, "对不起，没有可显示的账单信息。");

							}
						}catch (Exception e){
							Log.e("......",e.getMessage());
						}
					}

					@Override
					public void onErrorResponse(VolleyError volleyError) {

						Log.e("----------------", volleyError.getMessage(), volleyError);
					}
				});

	}

	/**
	 * 根据推送附加信息标记被通知的单据，并对列表排序
	 * @param mList 单据列表
	 * @param isFirst 返回 Map 的键
	 * @return 以 isFirst 为键、单据列表为值的 Map
	 */
	private Map<Boolean,List<BillItem>> notifyIntent(List<BillItem> mList, final boolean isFirst){
		// Reads the hosting activity's current intent, so the same push payload is applied each
		// time this method runs while that intent stays unchanged.
		Intent intent = mContext.getIntent();
		if (intent != null){
			try {
				Bundle bundle = intent.getExtras();
				// An extras bundle without a JPush payload marks nothing.
				if (bundle != null && bundle.getString(JPushInterface.EXTRA_EXTRA) != null) {
					String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
					JSONObject extraJson = new JSONObject(extras);
					if (null != extraJson && extraJson.length() > 0) {
						// A payload without nodepk throws JSONException here, which also skips the
						// sort below. For example, nodepk A sets notify on the item whose pk is A
						// and clears it on every other item.
						String pk = extraJson.getString("nodepk");
						for ( BillItem billItem: mList) {
							if (pk.equals(billItem.getPk())){
								billItem.setNotify(true);
							}else {
								billItem.setNotify(false);
							}
						}
					}
				}
				// The sort runs whenever the intent is non-null and no JSON error came first; a
				// null intent leaves the list in server order.
				Collections.sort(mList, new ReimburseComparator2());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	   // The double-brace initialiser builds an anonymous HashMap subclass holding the single
	   // entry isFirst to mList; subscribers read the list by that key.
	   return new HashMap<Boolean,List<BillItem>>(){{put(isFirst,mList);}};
	}


	/**
	 * Non-static inner class, so it uses the enclosing event's mContext to start activities.
	 */
	public class ReimburseClicker implements AdapterView.OnItemClickListener{

		ReimburseAdapter adapter;
		public ReimburseClicker(){

		}
		public ReimburseClicker(ReimburseAdapter adapter){

			this.adapter=adapter;
		}
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			long thisClick = new Date().getTime();
			// A click counts only if more than 1000 ms have passed since the previous click.
			// firstClick starts at -1, so the first click always passes. Because firstClick is
			// updated on every click, accepted or not, clicks spaced 600 ms apart after the first
			// are all ignored.
			if (thisClick-firstClick>1000) {
				BillItem billItem = (BillItem) adapter.getItem(position);
				// Mark 1 opens TravelApplyActivity with the bill pk as an extra; any other mark
				// hands the pk to ReimburseUtils.queryExpense with the activity.
				if (billItem.getMark().equals("1")) {
					Intent intent = new Intent(mContext, TravelApplyActivity.class);
					intent.putExtra("billItemPk", billItem.getPk());
					mContext.startActivity(intent);
				} else {
					ReimburseUtils.queryExpense(((BillItem) adapter.getItem(position)).getPk(), mContext);
				}
			}
			firstClick=thisClick;
		}
		//防止连续点击
		long firstClick=-1;
	}
}
