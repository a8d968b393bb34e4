/*
 * Hosts the main screen as a bottom tab bar over one fragment container, swapping four fragments
 * (home, detail by date, detail by tag, mine) by hiding all of them and then showing or adding the
 * chosen one. onCreate injects the views, may open the learning screen, and registers with
 * EventBus through initView; onDestroy unregisters. onCreate then shows the home tab and starts
 * the tag, bill type and update requests. The detail tab reopens whichever detail fragment
 * selectItem remembers, and GotoListEvent posts switch to a given fragment. getRefs fills refMap,
 * which getRefInfo reads to attach a list to an outgoing intent, and onActivityResult hands a
 * scanned barcode to the photo SDK.
 */
package com.nc.rac.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.google.gson.Gson;
import com.nc.rac.R;
import com.nc.rac.busizness.Event;
import com.nc.rac.busizness.GotoListEvent;
import com.nc.rac.busizness.TagManagerEvent;
import com.nc.rac.fragment.DetailByTagFragment;
import com.nc.rac.fragment.DetailFragment;
import com.nc.rac.fragment.HomeFragment;
import com.nc.rac.fragment.MyFragment;
import com.nc.rac.pojo.NodeCookie;
import com.nc.rac.sp.SpUtils;
import com.nc.rac.utils.BillTypeUtils;
import com.nc.rac.utils.InjectView;
import com.nc.rac.utils.Injector;
import com.nc.rac.utils.T;
import com.nc.rac.utils.volley.ResponseJsonListener;
import com.nc.rac.utils.volley.VolleyUtil;
import com.nc.rac.view.MyCommonDialog;
import com.photograph.PhotoSDkApi;
import com.photograph.ui.StartSDKCallBack;
import com.galnovex.ma.platform.modul.feedback.MaFeedbackAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.deepos.android.common.Md5;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends CoreActivity implements View.OnClickListener{
	static final String AppKey = "YOUR_FEEDBACK_APP_KEY";
	@InjectView(id = R.id.home)
	ImageView mHome;
	@InjectView(id = R.id.detail)
	ImageView mDetail;
	@InjectView(id = R.id.my)
	ImageView mMy;
	@InjectView(id = R.id.tab_home)
	LinearLayout tab_home;
	@InjectView(id = R.id.tab_detail)
	LinearLayout tab_detail;
	@InjectView(id = R.id.tab_my)
	LinearLayout tab_my;
	@InjectView(id = R.id.home_tab_tv_main)
	TextView tabTvMain;
	@InjectView(id = R.id.home_tab_tv_detail)
	TextView tabTvDetail;
	@InjectView(id = R.id.home_tab_tv_mine)
	TextView tabTvMine;

	private FragmentManager fragmentManager;

	private HomeFragment homeFragment;

	/*
	 * 按日期明细查看
	 */
	private DetailFragment detailByDateFragment;

	/*
	 * 按标签组的明细查看
	 */
	private DetailByTagFragment detailByTagFragment;

	private MyFragment myFragment;

	/**
	 * Kept so that anonymous callbacks, such as the dialog in onActivityResult, can reach the
	 * activity where `this` would mean the callback.
	 */
	private HomeActivity mContext = HomeActivity.this;

	/**
	 * Tells the detail tab which fragment to reopen: 1 for by-date, 2 for by-tag. Only cases 1 and
	 * 2 of setChioceItem change it, so visiting home (0) or mine (3) keeps it, and onKeyDown reads
	 * it to route back presses.
	 */
	private int selectItem = 1;
	
	public PopupWindow billType;

	public ArrayList<String> checkedDatas = new ArrayList<String>();
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in initView; without it the bus would keep delivering
		// events to a destroyed activity.
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		Injector.getInstance().injectView(this);
		openLearning();
		MaFeedbackAgent.setAppKey(AppKey);
		// With this false, onKeyDown sends back presses through the double-press exit check
		// instead of the inherited handling.
		setIfClickBackGoBack(false);
		initView();
		// The screen starts on home; the label colours are left as the layout defines them.
		setChioceItem(0);
		setTabSelected(true, false, false);
		TagManagerEvent tagManagerEvent = new TagManagerEvent(this);
		tagManagerEvent.getValidUserTag(false);
		//获取单据类型
		BillTypeUtils.getBillType(appContext, volleyRequest);
		
		// The callback only logs when the check finds no newer version.
		BDAutoUpdateSDK.uiUpdateAction(this, new UICheckUpdateCallback() {

			@Override
			public void onCheckComplete() {
				Log.e("HomeActivity", "无版本更新");
			}
		});
	}

	private void openLearning() {
		// A missing value defaults to "", so the learning screen opens on every start until the
		// stored flag is exactly "1".
		if (!SpUtils.get(this, "learning", "").equals("1")) {
			startActivity(new Intent(this,LearnActivity.class));
		}
	}

	private void initView() {
		fragmentManager = this.getSupportFragmentManager();
		// Tabs that the system restored after a recreation are found again by their tags.
		homeFragment = (HomeFragment) fragmentManager.findFragmentByTag("0");
		detailByDateFragment = (DetailFragment) fragmentManager.findFragmentByTag("1");
		detailByTagFragment = (DetailByTagFragment) fragmentManager.findFragmentByTag("2");
		myFragment = (MyFragment) fragmentManager.findFragmentByTag("3");
		tab_home.setOnClickListener(this);
		tab_detail.setOnClickListener(this);
		tab_my.setOnClickListener(this);
		// The register call runs once per onCreate and is undone in onDestroy; EventBus throws if
		// the same object registers twice, so the two must stay paired.
		EventBus.getDefault().register(this);
	}

	/**
	 * Builds one transaction that hides every existing tab fragment and then shows the chosen one,
	 * or creates it and adds it under its index as the tag, so at most one is visible. For index 2
	 * with no by-tag fragment yet, the others are hidden, a new DetailByTagFragment is added with
	 * tag "2", and selectItem becomes 2. Indexes outside 0–3 just hide everything.
	 */
	public void setChioceItem(int index) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0:
			if (homeFragment == null) {
				homeFragment = new HomeFragment();
				transaction.add(R.id.right_fragment_content, homeFragment, "0");
			} else {
				transaction.show(homeFragment);
			}
			break;

		case 1:
			selectItem = index;
			if (detailByDateFragment == null) {
				detailByDateFragment = new DetailFragment();
				transaction.add(R.id.right_fragment_content, detailByDateFragment, "1");
			} else {
				transaction.show(detailByDateFragment);
			}
			break;
			
		case 2:
			selectItem = index;
			if (detailByTagFragment == null) {
				detailByTagFragment = new DetailByTagFragment();
				transaction.add(R.id.right_fragment_content, detailByTagFragment, "2");
			} else {
				transaction.show(detailByTagFragment);
			}
			break;
		case 3:
			if(myFragment == null) {
				myFragment = new MyFragment();
				transaction.add(R.id.right_fragment_content, myFragment, "3");
			}else {
				transaction.show(myFragment);
			}
			break;
		default:
			break;
		}
		// Lets the switch go through even after the activity state was saved, for example when an
		// event arrives in the background; that change may then be lost on restore.
		transaction.commitAllowingStateLoss();
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (homeFragment != null) {
			transaction.hide(homeFragment);
		}
		if (detailByDateFragment != null) {
			transaction.hide(detailByDateFragment);
		}
		if (detailByTagFragment != null) {
			transaction.hide(detailByTagFragment);
		}
		if(myFragment != null) {
			transaction.hide(myFragment);
		}
	}

	@Override
	public void onClick(View v) {
		// Each tab recolours the three labels, switches the fragment and sets the icon selection;
		// the detail tab passes selectItem so it returns to the last detail view used.
		switch (v.getId()) {
		case R.id.tab_home:
			tabTvMain.setTextColor(getResources().getColor(R.color.home_tab_tv_color));
			tabTvDetail.setTextColor(getResources().getColor(R.color.home_tab_tv_gray));
			tabTvMine.setTextColor(getResources().getColor(R.color.home_tab_tv_gray));
			setChioceItem(0);
			setTabSelected(true, false, false);
			break;
		case R.id.tab_detail:
			tabTvMain.setTextColor(getResources().getColor(R.color.home_tab_tv_gray));
			tabTvDetail.setTextColor(getResources().getColor(R.color.home_tab_tv_color));
			tabTvMine.setTextColor(getResources().getColor(R.color.home_tab_tv_gray));
			setChioceItem(selectItem);
			setTabSelected(false, true, false);
			break;
		case R.id.tab_my:
			tabTvMain.setTextColor(getResources().getColor(R.color.home_tab_tv_gray));
			tabTvDetail.setTextColor(getResources().getColor(R.color.home_tab_tv_gray));
			tabTvMine.setTextColor(getResources().getColor(R.color.home_tab_tv_color));
			setChioceItem(3);
			setTabSelected(false, false, true);
			break;
		}
	}

	/**
	 * Arguments map in order to the home, detail and mine icons.
	 */
	private void setTabSelected(boolean b, boolean b2, boolean b3) {
		mHome.setSelected(b);
		mDetail.setSelected(b2);
		mMy.setSelected(b3);
	}
	/**
	 * getRefInfo creates an empty inner map per type the first time that type is requested.
	 */
	Map<String,Map<String,List<String>>> refContents = new HashMap<String, Map<String,List<String>>>(); 
	/**
	 * Maps a ref type to entries joined as item@pk@reftypename; item "A", pk "7" and reftypename
	 * "T" give "A@7@T".
	 */
	HashMap<String,List<String>> refMap = new HashMap<String, List<String>>();
	/**
	 * Posts an empty JSON body to /node/getNodeRefs and groups each entry of the "information"
	 * array into refMap by type. Entries are appended to any existing lists, not replaced, and
	 * error responses are ignored.
	 */
	public void getRefs(){
		JSONObject params = new JSONObject();
		VolleyUtil.getInstance().post(this, false, "/node/getNodeRefs" , params, new ResponseJsonListener() {

			@Override
			public void onResponse(JSONObject json) {
				try {
					// Any code other than "0" leaves refMap unchanged.
					if(!json.optString("code").equals("0")){
						return;
					}
					JSONArray info = json.optJSONArray("information");
					for(int i = 0;i<info.length();i++){
						JSONObject ref = info.optJSONObject(i);
						String type = ref.optString("type");
						String item = ref.optString("item");
						String pk = ref.optString("pk");
						String reftypename = ref.optString("reftypename");
						if(refMap.containsKey(type)){
							List<String> items = refMap.get(type);
							if(items==null){
								items = new ArrayList<String>();
							}
							items.add(item+"@"+pk+"@"+reftypename);
						}else{
							ArrayList<String> items = new ArrayList<String>();
							items.add(item+"@"+pk+"@"+reftypename);
							refMap.put(type, items);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError e) {
			}
		});
	}
	
	
	/**
	 * Copies the refMap entries for the type into a new list under the "type" extra, then starts
	 * the intent in every case; a type with no entries starts it without the extra.
	 */
	public void getRefInfo(final String type ,Intent intent){
		List<String> refItems = refMap.get(type);
		if(refItems == null){
		}else{
			if(!refContents.containsKey(type)){
				Map<String,List<String>> map = new HashMap<String, List<String>>();
				refContents.put(type, map);
			}
			ArrayList<String> typeList = new ArrayList<String>();
			for(int i=0;i<refItems.size();i++){
				String str = refItems.get(i);
				typeList.add(str);
			}
			intent.putStringArrayListExtra("type",typeList);
			
		}
		startActivity(intent);
		// Has to follow startActivity so the fragment_in animation applies to this transition.
		overridePendingTransition(R.anim.fragment_in, 0);
	}

	/*
	 * 明细多选模式下交给fragment处理，否则两秒内连按两次返回键退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// While the by-date detail is current and in multi-select mode, the fragment handles every
		// key, back included.
		if (selectItem == 1 && detailByDateFragment != null && detailByDateFragment.checkedMode) {
			flag = detailByDateFragment.onKeyDown(keyCode, event);
		} else {
			if (!ifClickBackGoBack) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					// 判断是否超过两秒没按下返回键
					long times = System.currentTimeMillis();
					// A first press at time t stores t and shows the hint; another at t+1500 ms
					// exits, while one at t+2500 ms only restarts the window.
					if (times - exitTime > 2000) {
						exitTime = times;
						T.showShort(getApplicationContext(), "再按一次退出程序");
					} else {
						// Logs out, closes this screen, then killSelf ends the app process.
						logout();
						finish();
						appContext.killSelf();
					}
					flag = true;
				}

				else {
					flag = super.onKeyDown(keyCode, event);
				}
			} else {
				flag = super.onKeyDown(keyCode, event);
			}
		}
		return flag;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Subscribe
	public void onEventMainThread(Event event) {
		if (event instanceof GotoListEvent) {
			// The payload must be an Integer fragment index; only 1 or 2 also update selectItem.
			Integer choiceItem = (Integer) event.getObject();
			intentFragment(choiceItem);
		}
	}

	/**
	 * With an intent present, shows the given fragment and highlights the detail tab whatever the
	 * index; without one it falls back to home.
	 */
	private void intentFragment(int choiceItem) {
		Intent intent = getIntent();
		if (intent != null) {
			setChioceItem(choiceItem);
			setTabSelected(false, true, false);
			tabTvMain.setTextColor(getResources().getColor(R.color.home_tab_tv_gray));
			tabTvDetail.setTextColor(getResources().getColor(R.color.home_tab_tv_color));
			tabTvMine.setTextColor(getResources().getColor(R.color.home_tab_tv_gray));
		} else {
			setChioceItem(0);
			setTabSelected(true, false, false);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs only when the imageSystemType var equals "siit", ignoring case, and the result is
		// OK. It takes the barcode from the "result" extra, builds the photo SDK start parameters
		// and starts taking photos.
		if(((String)appContext.vars.get("imageSystemType")).equalsIgnoreCase("siit")){
			try {
				if (resultCode == RESULT_OK) {
					// 通过getExtras得到结果值
					final String barcode = data.getExtras().getString("result");

					PhotoSDkApi api = PhotoSDkApi.init(this);
					JSONObject starttakePhotoParame = new JSONObject();
					try {
						starttakePhotoParame.put("serverurl", "http://203.0.113.28:8081/SiitApp/appserver/allService");
						// 租户编码siit的appkey
						starttakePhotoParame.put("guestcode","YOUR_SIIT_GUEST_CODE");
						
						String userPhone = (String)appContext.vars.get("phone");
						starttakePhotoParame.put("username", userPhone);


						// The timestamp uses the device's default time zone, and the same string
						// goes into both the datetime field and the ticket.
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date curDate = new Date();
					String datetime = formatter.format(curDate);

					starttakePhotoParame.put("datetime", datetime);
					starttakePhotoParame.put("servername", "startSiitApp");

						// The stored cookie JSON is parsed with Gson only to read the tenant id.
						NodeCookie cookie = new Gson().fromJson(appContext.vars.get("cookie").toString(), NodeCookie.class);
						starttakePhotoParame.put("customcode",cookie.getTenantid());


					JSONObject params = new JSONObject();
					params.put("token", "");
					// A null barcode is sent as an empty string.
					params.put("barcode", (barcode == null ? "" : barcode));
					params.put("fordername", "上传附件");

						starttakePhotoParame.put("param", params);

						
						String str1 = "YOUR_SIIT_GUEST_CODE" + userPhone + datetime
								+ "YOUR_SIIT_APP_KEY";
						// The ticket is the upper-case MD5 hex of guest code, phone, datetime and
						// app key in that order, so each part must match the values placed above.
						String str2 = Md5.MD5(str1).toUpperCase();
						starttakePhotoParame.put("ticket", str2);


					} catch (Exception e) {
					}

					// Exceptions while building the parameters are swallowed, so the SDK still
					// starts with whatever fields were set before the failure.
					api.startTakePhoto(starttakePhotoParame, new StartSDKCallBack() {


						@Override
						public void startResult(String str) {
							Log.e("界面打开", barcode + ":" + str);
							// Success is judged only by whether the reply parses as JSON; a reply
							// that does not parse shows a single-button, non-cancelable busy
							// dialog whose callbacks are empty.
							try {
								JSONObject jsonObj = new JSONObject(str);
							} catch (JSONException e) {
								MyCommonDialog dialog = new MyCommonDialog(mContext);
								dialog.setTitle("服务器繁忙，请稍后重试");
								dialog.setOnlyConfirmBtn();
								dialog.setCancelable(false);
								dialog.setOnDialogClick(new MyCommonDialog.DialogInterface() {
									
									@Override
									public void onConfirm() {
									}
									
									@Override
									public void onCancle() {
									}
								});
								dialog.show();
							}
						}
					});

				}
			} catch (Exception ex) {

			}
		}
		}
}
