/*
 * Measures how long each activity or named page stays visible and stores each span as a record on
 * a background thread. It also uploads stored records. The onResume/onPause pair keys its timer by
 * Context, and onPageStart/onPageEnd keys it by view name. An end call must follow a matching
 * start call. Every start call also runs submitInfo, which builds the upload body with infoJSON
 * and deletes the sent rows once the post succeeds. All state is static and shared by every
 * caller: the two timer maps, isStartUp and lastInfoId.
 */
package com.galnovex.ma.platform.modul.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.galnovex.ma.platform.db.DBOperator;
import com.galnovex.ma.platform.model.Info;
import com.galnovex.ma.platform.runnable.DBInsertInfoRunnable;
import com.galnovex.ma.platform.server.UtilHttp;
import com.galnovex.ma.platform.timer.MaTimer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.deepos.android.http.HttpResponseListener;
import net.deepos.android.http.RequestParams;
import net.deepos.android.http.StringHttpResponseListener;
import net.deepos.android.model.App;
import net.deepos.android.model.Device;
import net.deepos.android.model.Loc;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaMobclickAgent {

	/**
	 * True until the first onPause or onPageEnd of the process; that call tags its record startup
	 * and clears the flag, and later calls tag view.
	 */
	static boolean isStartUp = true;
	/** The _id of the last record that infoJSON put into an upload. */
	static long lastInfoId;

	/**
	 * A second onResume for the same Context replaces the earlier timer.
	 */
	static Map<Context, MaTimer> timerMap = new HashMap<Context, MaTimer>();
	static Map<String, MaTimer> timerMapView = new HashMap<String, MaTimer>();

	private static void addTimer(Context k, MaTimer v) {
		timerMap.put(k, v);
	}

	private static void addTimer(String k, MaTimer v) {
		timerMapView.put(k, v);
	}

	private static void removeTimer(Context k) {
		timerMap.remove(k);
	}

	private static void removeTimer(String k) {
		timerMapView.remove(k);
	}

	private static MaTimer getTimer(Context k) {
		return timerMap.get(k);
	}

	private static MaTimer getTimer(String k) {
		return timerMapView.get(k);
	}

	public static void onResume(Context ctx) {
		MaTimer timer = new MaTimer();
		timer.start();
		addTimer(ctx, timer);
		submitInfo(ctx);
		Loc.getInstance(ctx);
	}

	public static void onPause(Context ctx) {
		// Uses the caller's simple class name as the view, so an activity class MainActivity is
		// recorded as view MainActivity.
		MaMobclickAgent.onPause(ctx, ctx.getClass().getSimpleName());
	}

	public static void onPause(Context ctx, String view) {
		// Needs a prior onResume with the same ctx; otherwise getTimer returns null and stop()
		// throws.
		MaTimer timer = getTimer(ctx);
		timer.stop();
		removeTimer(ctx);
		MaTimer.Time mTime = timer.getTime();

		String type = "view";
		if (isStartUp) {
			type = "startup";
			isStartUp = false;
		}
		// The database insert runs on a new thread, so the caller does not wait for the write.
		new Thread(new DBInsertInfoRunnable(ctx, DBOperator.getInstance(ctx),
				mTime, view, type)).start();
	}

	public static void onPageStart(Context ctx, String view) {
		MaTimer timer = new MaTimer();
		timer.start();
		addTimer(view, timer);

		submitInfo(ctx);
		Loc.getInstance(ctx);
	}

	public static void onPageEnd(Context ctx, String view) {
		// Needs a prior onPageStart with the same view string, or the lookup returns null.
		MaTimer mTimer = getTimer(view);
		mTimer.stop();
		removeTimer(view);
		MaTimer.Time mTime = mTimer.getTime();

		String type = "view";
		if (isStartUp) {
			type = "startup";

			isStartUp = false;
		}
		new Thread(new DBInsertInfoRunnable(ctx, DBOperator.getInstance(ctx),
				mTime, view, type)).start();

	}

	static void submitInfo(final Context mContext) {
		String url = "http://analytics.example/feedback/submitInfo";
		String data = infoJSON(mContext);
		// Nothing is posted when there are no stored records.
		if (data == null) {
			return;
		}
		// Records stored while the upload runs are kept for the next one.
		final long sentId = lastInfoId;

		Log.i("map", url);
		Log.i("map", data);
		final RequestParams params = new RequestParams();
		params.setDesGZip(true, true, true);
		params.setDesKey("CHANGEME");
		params.setEntityString(data);
		HttpResponseListener responseListener = new StringHttpResponseListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, String responseString) {
				Log.i("map", "suc:" + statusCode + "\n" + responseString);
				DBOperator dbOper = DBOperator.getInstance(mContext);
				// Rows are deleted only on success; after a failure they stay stored and go out
				// with the next submitInfo.
				dbOper.deleteInfoList(sentId);
			}

			@Override
			public void onFailure(int statusCode, String responseString,
					Throwable error) {
				Log.i("map", "error:" + statusCode + "\n" + responseString);
			}

			@Override
			public void onFinish() {
			}
		};
		UtilHttp.post(mContext, url, params, responseListener);

	}

	/**
	 * Returns null when the query gives null or an empty list. Otherwise it builds
	 * {"action":"save","info":[...],"param":{corp_key,app_key,device_key}}, with one object per
	 * Info holding its six sub-objects. lastInfoId ends as the id of the last record in list
	 * order; for rows 4, 5 and 6 it is 6. On a JSONException the trace is printed and the partly
	 * built root is still returned.
	 */
	static String infoJSON(Context mContext) {

		DBOperator mDBOper = DBOperator.getInstance(mContext);
		List<Info> infoKeys = mDBOper.queryInfoList();

		if (infoKeys == null || infoKeys.size() == 0) {
			return null;
		}
		JSONObject root = new JSONObject();

		try {

			root.putOpt("action", "save");

			JSONArray info = new JSONArray();
			int i = 0;

			for (Info o : infoKeys) {

				o.setObjs();
				JSONObject infoObj = new JSONObject();

				JSONObject deviceObj = o.device.toJSONObject();
				JSONObject netObj = o.net.toJSONObject();
				JSONObject locObj = o.loc.toJSONObject();
				JSONObject appObj = o.app.toJSONObject();
				JSONObject corpObj = o.corp.toJSONObject();
				JSONObject viewactionObj = o.viewAction.toJSONObject();

				infoObj.putOpt("device", deviceObj);
				infoObj.putOpt("net", netObj);
				infoObj.putOpt("loc", locObj);
				infoObj.putOpt("app", appObj);
				infoObj.putOpt("corp", corpObj);
				infoObj.putOpt("viewaction", viewactionObj);

				// Index i counts 0, 1, 2 and so on, so the array keeps the query order.
				info.put(i++, infoObj);
				lastInfoId = o.id;
			}

			root.putOpt("info", info);

			JSONObject param = new JSONObject();
			param.putOpt("corp_key",
					App.getMetaDataValue(mContext, "GALNOVEX_CORPKEY"));
			param.putOpt("app_key",
					App.getMetaDataValue(mContext, "GALNOVEX_APPKEY"));
			param.putOpt("device_key",
					Device.getInstance(mContext).device_key);
			root.putOpt("param", param);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return root.toString();
	}

	/**
	 * Returns the stored usertype, or 1 when none is stored. When the result is 1, it writes 0, so
	 * the first call returns 1 and later calls return 0.
	 */
	private static String readUserType(Context context) {
		SharedPreferences sp = context.getSharedPreferences("usertype",
				Context.MODE_WORLD_WRITEABLE);

		String userType = sp.getString("usertype", "1");
		if ("1".equals(userType)) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("usertype", "0");
			editor.commit();
		}
		return userType;
	}
}
