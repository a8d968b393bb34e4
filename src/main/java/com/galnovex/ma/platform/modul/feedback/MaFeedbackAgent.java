/*
 * Acts as a static entry point for an in-app feedback feature: it opens the feedback screens,
 * posts new feedback and replies as JSON to the feedback server, fetches a thread's conversation,
 * uploads and downloads images, and shows toasts and dialogs. Each network call builds a
 * RequestParams, posts it through UtilHttp and reports back through a caller-supplied listener
 * from inside a StringHttpResponseListener or BinaryHttpResponseListener. Local copies live in two
 * tables: one row per feedback via FeedbackDao, and the conversation records via FeedDataDao.
 * Shared static state is the AppKey, which setAppKey should fill before saving, the one-shot Memo
 * and the per-Context shake sensors.
 */
package com.galnovex.ma.platform.modul.feedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.galnovex.ma.platform.db.dao.FeedDataDao;
import com.galnovex.ma.platform.db.dao.FeedbackDao;
import com.galnovex.ma.platform.model.FeedData;
import com.galnovex.ma.platform.model.Feedback;
import com.galnovex.ma.platform.server.BaseResp;
import com.galnovex.ma.platform.server.UtilHttp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.deepos.android.common.UtilDate;
import net.deepos.android.common.UtilFile;
import net.deepos.android.common.UtilImage;
import net.deepos.android.http.BinaryHttpResponseListener;
import net.deepos.android.http.HttpResponseListener;
import net.deepos.android.http.RequestParams;
import net.deepos.android.http.StringHttpResponseListener;
import net.deepos.android.model.App;
import net.deepos.android.model.Device;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 反馈服务类
 */
public class MaFeedbackAgent {

	final static String VERSION = "1.0.0";

	private static boolean isNotice;

	/**
	 * Fixed acknowledgement text that detail() places right after the user's own text, marked
	 * personsides "1", each time it rebuilds a conversation from a local feedback row.
	 */
	private static String SAVE_SUC_TIP = "您提交的问题已经收到，我们将会在两个工作日内给您答复，感谢您的支持。";

	final static String SERVER = "http://feedback.example/feedback";

	/**
	 * download() writes each image here under its filekey, and isInsideCacheDir measures keys
	 * against this directory.
	 */
	public static String FILE_CACHE_PATH = Environment
			.getExternalStorageDirectory() + "/yyCache/Album/";

	public static String FILE_CACHE_SCREENSHOT = Environment
			.getExternalStorageDirectory() + "/yyCache/screenshot/";

	/**
	 * 临时备注，随下一条反馈提交
	 */
	static String Memo = "";

	/**
	 * Sent as the appkey of every saved feedback and stored in its local row; it stays null until
	 * setAppKey runs, and putOpt then leaves appkey out of the JSON.
	 */
	static String AppKey;

	static String ExData;

	// 摇动调用反馈窗口
	static Map<Context, ShakeSensor> ShakeSensorList = new HashMap<Context, ShakeSensor>();

	public static String getVersion() {
		return VERSION;
	}

	/**
	 * 启动反馈保存页面
	 * 
	 * @param c
	 */
	public static void openFeedbackSaveActivity(Context c) {
		openFeedbackSaveActivity(c,null);
	}
	
	/**
	 * 启动反馈保存页面,给定初始图片的物理地址
	 * 
	 * @param c
	 * @param path
	 */
	public static void openFeedbackSaveActivity(Context c, String path) {
		Intent it = new Intent(c, FeedbackSaveActivity.class);
		if(path != null){
			it.putExtra("path", path);
		}
		c.startActivity(it);
	}
	
	/**
	 * 启动反馈列表页面
	 * 
	 * @param c
	 * @param isJump
	 */
	public static void openFeedbackListActivity(Context c,boolean isJump) {
		Intent it = new Intent(c, FeedbackListActivity.class);
		it.putExtra("isJump", isJump);
		c.startActivity(it);
	}
	
	/**
	 * 启动反馈详情页面
	 * 
	 * @param c
	 * @param fbid 反馈id
	 */
	public static void openFeedbackDetailActivity(Context c,String fbid) {
		Intent it = new Intent(c, FeedbackDetailActivity.class);
		it.putExtra("fbid", fbid);
		c.startActivity(it);
	}

	/**
	 * 摇动启动
	 * 
	 * @param c
	 */
	public static void onShakeResume(Context c) {
		// At most one ShakeSensor is kept per Context. A second resume for the same Context finds
		// the existing entry and does nothing, so the sensor is started only once until
		// onShakePause removes it.
		ShakeSensor v = ShakeSensorList.get(c);
		if (v == null) {
			v = new ShakeSensor(c);
			v.onResume();
			ShakeSensorList.put(c, v);
		}

	}

	/**
	 * 摇动停止
	 * 
	 * @param c
	 */
	public static void onShakePause(Context c) {
		// Pausing also drops the entry, so the map stops holding this Context and the next
		// onShakeResume builds and starts a new sensor. A pause without a prior resume is ignored.
		ShakeSensor v = ShakeSensorList.get(c);
		if (v != null) {
			v.onPause();
			ShakeSensorList.remove(c);
		}

	}

	/**
	 * 设置appkey
	 * 
	 * @param appkey
	 */
	public static void setAppKey(String appkey) {
		AppKey = appkey;
	}

	/**
	 * 设置描述
	 * 
	 * @param memo
	 */
	public static void setMemo(String memo) {
		Memo = memo;
	}

	/**
	 * 6）保存数据
	 */
	public static void saveFeedback(Context context, String content,
			String contact, String fbid, MaFeedbackSaveListener listener) {
		savefb(context, content, contact, fbid, listener);
	}

	/**
	 * 1-2）读取本地反馈列表
	 * 
	 * @param context
	 */
	public static List<Feedback> getFeedbackList(Context context) {
		// Returns every stored feedback row, oldest first, without contacting the server.
		return dbQuery(context);
	}

	/**
	 * 1-2)删除本地反馈
	 * 
	 * @param context
	 */
	public static void deleteFeedback(Context context, Feedback d) {
		// Only the Feedback row for d.fbid is removed; its conversation records stay in the
		// FeedData table until deleteDetail is called.
		dbDelete(context, d.fbid);
	}

	/**
	 * 2）得到反馈详情
	 */
	public static void getFeedbackDetail(Context context, String fbid,
			MaFeedbackDetailListener listener) {
		detail(context, fbid, listener);
	}

	/**
	 * 2-2)删除本地反馈的交互过程
	 * 
	 * @param context
	 */
	public static void deleteDetail(Context context, FeedData d) {
		// Deletes every conversation record that carries d.fbid, not only d itself; the Feedback
		// row is kept.
		dbDeleteDetail(context, d.fbid);
	}

	/**
	 * 7）提交图片 手机--->服务器--->json(filekey)--->手机，
	 * fbid为反馈id(MaFeedbackSaveListener返回参数)，filekey提供下载图片
	 */
	public static void uploadImage(Context context, String fbid, String path,
			MaFeedbackUploadListener listener) {
		upload(context, fbid, path, listener);
	}

	/**
	 * 8）根据后台提供的filekey下载图片，返回的是本地地址
	 * 
	 * @param c
	 * @param filekey
	 * @param filename
	 * @param listener
	 */
	public static void downloadImage(Context c, String filekey,
			String filename, MaFeedbackDownloadListener listener) {
		download(c, filekey, filename, listener);
	}

	/**
	 * 6）保存数据
	 */
	private static void savefb(final Context mContext, String content,
			String contact, String fbid, final MaFeedbackSaveListener listener) {
		// With an empty fbid the text is posted as a new thread. With a non-empty fbid that fbid
		// is sent along and no local Feedback row is added.
		String url = SERVER + "/savefb";

		// Empty or null content ends the call here, before any request is made and without calling
		// the listener.
		if (content == null || content.length() == 0) {
			return;
		}

		// The record gets an empty pid, the device key as userkey, "ARD" as systemos and a
		// feedmemo listing device model, OS and app version. Its fbtime is the current time as
		// "yyyy-MM-dd HH:mm:ss", the text that the fbtime ordering in the queries sorts by.
		final Feedback fb = new Feedback(AppKey, fbid, "",
				Device.getDevideKey(mContext), "ARD",
				"设备信息：" + Device.getModel() + ", 系统版本：" + Device.getSysName()+" "+Device.getSysVersion() + ", 客户端版本：" + App.getVersion(mContext),
				content, contact, UtilDate
						.getCurrentDate("yyyy-MM-dd HH:mm:ss"));

		JSONObject root = new JSONObject();
		try {
			root.putOpt("appkey", fb.appkey);
			root.putOpt("fbid", fb.fbid);
			root.putOpt("pid", fb.pid);
			root.putOpt("userkey", fb.userkey);
			root.putOpt("systemos", fb.systemos);
			// The pending Memo is appended only to what is sent, and the stored Feedback keeps
			// feedmemo without it. For example, Memo "x" sends feedmemo + ", 备注：x"; an empty Memo
			// adds nothing.
			root.putOpt("feedmemo", fb.feedmemo + (Memo.length() > 0?", 备注："+Memo:""));
			root.putOpt("content", fb.content);
			root.putOpt("contact", fb.contact);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String json = root.toString();
		if (json == null) {
			return;
		}
		// 发起请求
		Log.i("map", url);
		Log.i("map", json);
		RequestParams params = new RequestParams();
		params.setEntityString(json);
		HttpResponseListener responseListener = new StringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				log("suc:" + statusCode + "\n" + content);
				
				// savefbResp returns null when the reply can't be parsed or lacks a status object,
				// and that case lands in the failure branch below.
				BaseResp baseResp = savefbResp(content);
				
				if(baseResp!= null && baseResp.isSuc()){
					// Only a new thread (empty fbid) is stored locally, under the id string that
					// savefbResp placed in data, and only then is the one-shot Memo cleared. A
					// reply to an existing thread leaves Memo for a later call and adds no
					// Feedback row.
					if(fb.fbid.length() == 0){
						//清空临时备注
						Memo = "";
						
						String fbid = (String) baseResp.data;
						fb.setFbid(fbid);
						dbInsert(mContext, fb);
					}
					
					// New threads report the server-assigned id, and existing threads report the
					// fbid passed in.
					listener.onSuccess(fb.fbid);
				}else{
					// A reply that parsed but carries an unsuccessful status also ends here, with
					// a null error.
					listener.onFailure(statusCode, content, null);
				}

			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				Log.i("map", "error:" + statusCode + "\n" + content);
				listener.onFailure(statusCode, content, error);

			}

		};

		UtilHttp.post(mContext, url, params, responseListener);

	}

	/**
	 * Expects {status:{code,desc},data:{id}} and, on success, sets data to the id string. A parse
	 * error or a missing status object is printed and swallowed, giving null. If the status is
	 * successful but the data object is absent, the BaseResp comes back with null data.
	 */
	private static BaseResp savefbResp(String resp) {
		BaseResp baseResp = null;
		try {
			JSONTokener jsonParser = new JSONTokener(resp);
			JSONObject jsonRoot = (JSONObject) jsonParser.nextValue();

			JSONObject status = jsonRoot.optJSONObject("status");
			baseResp = new BaseResp(status.optString("code"),
					status.optString("desc"));

			if (baseResp.isSuc()) {
				JSONObject data = jsonRoot.optJSONObject("data");
				baseResp.data = data.optString("id");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return baseResp;
	}

	/**
	 * 2）得到反馈详情，本地反馈表已更新
	 * 
	 * @param mContext
	 * @param listener
	 */
	private static void detail(final Context mContext, final String fbid,
			final MaFeedbackDetailListener listener) {
		// Refreshes the stored conversation for fbid from the server, then answers through
		// listener.onSuccess with a list rebuilt from the database. It does so even when the
		// request or the reply fails, so this method never calls the listener's onFailure.
		String url = SERVER + "/detail";

		// A null or empty fbid returns before any request is made, and the listener is not called.
		if (fbid == null || fbid.length() == 0) {
			return;
		}

		JSONObject root = new JSONObject();
		try {
			root.putOpt("fbid", fbid);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String json = root.toString();
		if (json == null) {
			return;
		}
		// 发起请求
		Log.i("map", url);
		Log.i("map", json);
		RequestParams params = new RequestParams();
		params.setEntityString(json);
		HttpResponseListener responseListener = new StringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				log("suc:" + statusCode + "\n" + content);

				BaseResp baseResp = detailResp(fbid,content);
				if (baseResp != null && baseResp.isSuc()) {
					List<FeedData> list = (List<FeedData>) baseResp.data;
					// A missing or empty server list leaves the stored records as they are.
					// Otherwise the old records for fbid are deleted before the new ones are
					// inserted, so they are replaced rather than duplicated.
					if(list != null && list.size() > 0){
						//先删除
						dbDeleteDetail(mContext, fbid);

						//后插入
						dbInsertDetail(mContext, list);
					}

					
					// The result starts with two entries built from the local Feedback row, both
					// stamped with its fbtime: its content marked personsides "0" and SAVE_SUC_TIP
					// marked "1". The stored records follow in fbtime order. With no local row,
					// only the stored records are returned.
					Feedback d = dbQuery(mContext, fbid);
					List<FeedData> datalist = new ArrayList<FeedData>();
					if(d != null){
						datalist.add(new FeedData(fbid, d.content, 
								d.fbtime, "", "", "0"));
						datalist.add(new FeedData(fbid, SAVE_SUC_TIP, 
								d.fbtime, "", "", "1"));
					}
					//以数据库中的交互记录为准
					datalist.addAll(dbQueryDetail(mContext, fbid));
					
					// 回调
					listener.onSuccess(datalist);
				} else {

					// A failed status still answers with whatever the database holds, built in the
					// same order as above.
					Feedback d = dbQuery(mContext, fbid);
					List<FeedData> datalist = new ArrayList<FeedData>();
					if(d != null){
						datalist.add(new FeedData(fbid, d.content, 
								d.fbtime, "", "", "0"));
						datalist.add(new FeedData(fbid, SAVE_SUC_TIP, 
								d.fbtime, "", "", "1"));
					}
					//以数据库中的交互记录为准
					datalist.addAll(dbQueryDetail(mContext, fbid));
					
					// 回调
					listener.onSuccess(datalist);
				}

			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				Log.i("map", "error:" + statusCode + "\n" + content);
				
				// A network failure is also reported as success, with the locally stored
				// conversation.
				Feedback d = dbQuery(mContext, fbid);
				List<FeedData> datalist = new ArrayList<FeedData>();
				if(d != null){
					datalist.add(new FeedData(fbid, d.content, 
							d.fbtime, "", "", "0"));
					datalist.add(new FeedData(fbid, SAVE_SUC_TIP, 
							d.fbtime, "", "", "1"));
				}
				//以数据库中的交互记录为准
				datalist.addAll(dbQueryDetail(mContext, fbid));
				
				// 回调
				listener.onSuccess(datalist);
			}

		};

		UtilHttp.post(mContext, url, params, responseListener);

	}

	/**
	 * Turns each element of the data array into a FeedData for fbid. fbtime is read as a
	 * millisecond count and reformatted to "yyyy-MM-dd HH:mm:ss" so it sorts alongside locally
	 * created timestamps. On an unsuccessful status, data stays unset.
	 */
	private static BaseResp detailResp(String fbid, String resp) {
		BaseResp baseResp = null;
		try {
			JSONTokener jsonParser = new JSONTokener(resp);
			JSONObject jsonRoot = (JSONObject) jsonParser.nextValue();

			JSONObject status = jsonRoot.optJSONObject("status");
			baseResp = new BaseResp(status.optString("code"),
					status.optString("desc"));

			if (baseResp.isSuc()) {
				JSONArray data = jsonRoot.optJSONArray("data");
				List<FeedData> list = new ArrayList<FeedData>();
				for (int i = 0, len = data.length(); i < len; i++) {
					JSONObject o = data.optJSONObject(i);
					// A missing or non-numeric fbtime is printed and left at 0, so the record is
					// kept with the epoch start in the device time zone instead of being dropped.
					long timestap = 0;
					try {
						timestap = Long.parseLong(o.optString("fbtime"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					String fbtime = UtilDate.getStringByFormat(new Date(
							timestap), "yyyy-MM-dd HH:mm:ss");

					FeedData d = new FeedData(fbid, o.optString("content"),
							fbtime, o.optString("filekey"),
							o.optString("filename"), o.optString("personsides"));
					list.add(d);
				}
				// An exception anywhere in the loop skips this assignment, so data stays null and
				// detail() skips the database refresh just as for an empty list.
				baseResp.data = list;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return baseResp;
	}

	/**
	 * 7）提交图片 手机--->服务器--->json(filekey)--->手机，
	 * fbid为反馈id(MaFeedbackSaveListener返回参数)，filekey提供下载图片
	 */
	private static void upload(final Context c, final String fbid,
			final String path, final MaFeedbackUploadListener listener) {
		// Sends the file at path as the "file" parameter, with fbid and a fixed "image.jpg"
		// filename carried as headers instead of in a JSON body.
		String url = SERVER + "/upload";

		// Without an fbid there is no request and no callback, so an image can only be attached to
		// a thread that already has an id.
		if (fbid == null || fbid.length() == 0) {
			return;
		}

		// 发起请求
		Log.i("map", url);
		Log.i("map", path);

		RequestParams params = new RequestParams();
		params.addHeader("fbid", fbid);
		params.addHeader("filename", "image.jpg");
		params.put("file", new File(path));

		HttpResponseListener responseListener = new StringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				log("suc:" + statusCode + "\n" + content);

				try {
					JSONTokener jsonParser = new JSONTokener(content);
					JSONObject jsonRoot = (JSONObject) jsonParser.nextValue();

					JSONObject status = jsonRoot.optJSONObject("status");
					BaseResp baseResp = new BaseResp(status.optString("code"),
							status.optString("desc"));
					// The filekey is read from the status object, not from data, and it becomes
					// the value passed to onSuccess.
					baseResp.data = status.optString("filekey");

					if (baseResp.isSuc()) {
						String filekey = (String) baseResp.data;
						// 回调
						listener.onSuccess(filekey);
					} else {
						listener.onFailure(statusCode, content, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A reply that can't be read is a failure for the caller too.
					listener.onFailure(statusCode, content, e);
				}

			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				Log.i("map", "error:" + statusCode + "\n" + content);
				listener.onFailure(statusCode, content, error);
			}

		};
		UtilHttp.post(c, url, params, responseListener);
	}

	/**
	 * 8）根据后台提供的filekey下载图片，返回的是本地地址
	 * 
	 * @param c
	 * @param filekey
	 * @param filename
	 * @param listener
	 */
	private static void download(final Context c, final String filekey,
			final String filename, final MaFeedbackDownloadListener listener) {
		// Requests the bytes for filekey and stores them at FILE_CACHE_PATH + filekey. filename
		// goes only to the server, so the local file is named by the key.
		String url = SERVER + "/filedownload";

		if (filekey == null || filekey.length() == 0) {
			return;
		}

		// Keys that resolve outside the cache directory, for example ones climbing out with "..",
		// end the call before any request is made.
		if (!isInsideCacheDir(filekey)) {
			return;
		}

		if (filename == null || filename.length() == 0) {
			return;
		}

		JSONObject root = new JSONObject();
		try {
			root.putOpt("filekey", filekey);
			root.putOpt("filename", filename);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String json = root.toString();
		if (json == null) {
			return;
		}
		// 发起请求
		Log.i("map", url);
		Log.i("map", json);
		RequestParams params = new RequestParams();
		params.setEntityString(json);

		HttpResponseListener responseListener = new BinaryHttpResponseListener() {
			// 当网络请求返回成功时，会调用onSuccess方法
			@Override
			public void onSuccess(int statusCode, byte[] content) {

				// 保存图片到本地
				UtilFile.writeByteArrayToSD(FILE_CACHE_PATH + filekey, content,
						true);

				// onSuccess receives the local path only when the written file exists and holds at
				// least one byte.
				File f = new File(FILE_CACHE_PATH + filekey);
				if (f.exists() && f.length() > 0) {
					// 回调
					listener.onSuccess(FILE_CACHE_PATH + filekey);
				}
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				Log.i("map", "error:" + statusCode + "\n" + content);

				listener.onFailure(statusCode, content, error);
			}
		};

		UtilHttp.post(c, url, params, responseListener);

	}

	/**
	 * Compares canonical paths, so ".." segments are resolved first, and the target must lie
	 * strictly below the base path plus a separator. For example, "a.jpg" resolves to
	 * .../Album/a.jpg, which starts with .../Album/ and passes, while "../x" resolves to
	 * .../yyCache/x and fails. The directory itself also fails, and an I/O error while resolving
	 * counts as outside.
	 */
	private static boolean isInsideCacheDir(String name) {
		try {
			File base = new File(FILE_CACHE_PATH).getCanonicalFile();
			File target = new File(FILE_CACHE_PATH + name).getCanonicalFile();
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private static void log(String msg) {
		System.out.println("-MaFeedbackAgent-" + msg);
	}

	/**
	 * Toast
	 * 
	 * @param c
	 * @param text
	 */
	public static void showToast(Context c, String text) {
		// Prefixing "" turns a null text into the string "null" instead of passing null to
		// makeText.
		Toast.makeText(c, "" + text, Toast.LENGTH_LONG).show();
	}

	/**
	 * Dialog
	 * 
	 * @param c
	 * @param title
	 * @param msg
	 * @param mOkText
	 * @param isCancel
	 * @param mOkOnClickListener
	 */
	public static void showDialog(Context c, String title, String msg,
			String mOkText, boolean isCancel,
			DialogInterface.OnClickListener mOkOnClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setMessage(msg);
		builder.setTitle(title);
		builder.setPositiveButton(mOkText, mOkOnClickListener);
		AlertDialog mAlertDialog = builder.create();
		// isCancel governs both the back key and touches outside the dialog.
		mAlertDialog.setCancelable(isCancel);
		mAlertDialog.setCanceledOnTouchOutside(isCancel);
		mAlertDialog.show();

	}

	/**
	 * Dialog
	 * 
	 * @param c
	 * @param title
	 * @param msg
	 * @param mOkText
	 * @param mCancelText
	 * @param isCancel
	 * @param mOkOnClickListener
	 * @return void
	 */
	public static void showDialog(Context c, String title, String msg,
			String mOkText, String mCancelText, boolean isCancel,
			DialogInterface.OnClickListener mOkOnClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setMessage(msg);
		builder.setTitle(title);
		builder.setPositiveButton(mOkText, mOkOnClickListener);
		// The negative button only dismisses the dialog; the caller's listener runs for the
		// positive button alone.
		builder.setNegativeButton(mCancelText,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog mAlertDialog = builder.create();
		mAlertDialog.setCancelable(isCancel);
		mAlertDialog.setCanceledOnTouchOutside(isCancel);
		mAlertDialog.show();

	}

	/**
	 * Dialog带图片
	 * 
	 * @param c
	 * @param title
	 * @param mOkText
	 * @param mCancelText
	 * @param isCancel
	 * @param mOkOnClickListener
	 * @param path
	 * @return void
	 */
	public static void showDialog(Context c, String title, String mOkText,
			String mCancelText, boolean isCancel,
			DialogInterface.OnClickListener mOkOnClickListener, String path) {
		// c has to be an Activity because the screen width is read from its window manager, and
		// any other Context fails this cast.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) c).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The image is scaled to 60% of the screen width; for example, 1080 px gives 648.
		int width = (int) ((dm.widthPixels) * 0.6);

		ImageView imageview = new ImageView(c);
		imageview.setPadding(10, 10, 10, 10);
		imageview.setImageBitmap(UtilImage.scaleImg(new File(path), width));

		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle(title);
		builder.setView(imageview);
		builder.setPositiveButton(mOkText, mOkOnClickListener);
		builder.setNegativeButton(mCancelText,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog mAlertDialog = builder.create();
		mAlertDialog.setCancelable(isCancel);
		mAlertDialog.setCanceledOnTouchOutside(isCancel);
		mAlertDialog.show();
	}

	/* ------------------------------------------------------- */
	private static void dbDelete(Context mContext, String fbid) {
		// Each database helper opens its own DAO, runs one operation and closes it again, so no
		// connection is held between calls.
		FeedbackDao dao = new FeedbackDao(mContext);
		dao.startWritableDatabase(false);

		dao.delete(" fbid=? ", new String[] { fbid });

		dao.closeDatabase(false);
	}

	private static long dbInsert(Context mContext, Feedback entity) {
		FeedbackDao dao = new FeedbackDao(mContext);
		dao.startWritableDatabase(false);

		long id = dao.insert(entity);

		dao.closeDatabase(false);
		return id;
	}

	private static List<Feedback> dbQuery(Context mContext) {
		FeedbackDao dao = new FeedbackDao(mContext);
		dao.startReadableDatabase(false);
		// Rows come oldest first, since fbtime values are built as "yyyy-MM-dd HH:mm:ss" and their
		// text order matches time order.
		List<Feedback> list = dao.queryList(" 1=1 order by fbtime asc ",
				new String[] {});
		dao.closeDatabase(false);
		return list;
	}
	private static Feedback dbQuery(Context mContext,String fbid) {
		FeedbackDao dao = new FeedbackDao(mContext);
		dao.startReadableDatabase(false);
		List<Feedback> list = dao.queryList(" fbid=? order by fbtime asc ",
				new String[] { fbid });
		dao.closeDatabase(false);
		// Returns the first matching row, or null when the query returns null or finds nothing.
		return (list!=null && list.size()>0)?list.get(0):null;
	}

	private static void dbDeleteDetail(Context mContext, String fbid) {
		FeedDataDao dao = new FeedDataDao(mContext);
		dao.startWritableDatabase(false);

		dao.delete(" fbid=? ", new String[] { fbid });

		dao.closeDatabase(false);
	}

	private static long dbInsertDetail(Context mContext, FeedData entity) {
		FeedDataDao dao = new FeedDataDao(mContext);
		dao.startWritableDatabase(false);

		long id = dao.insert(entity);

		dao.closeDatabase(false);
		return id;
	}

	private static long dbInsertDetail(Context mContext, List<FeedData> entityList) {
		FeedDataDao dao = new FeedDataDao(mContext);
		dao.startWritableDatabase(false);

		// The whole list goes to the DAO in one insertList call, inside a single open and close.
		long id = dao.insertList(entityList);

		dao.closeDatabase(false);
		return id;
	}

	private static List<FeedData> dbQueryDetail(Context mContext, String fbid) {
		FeedDataDao dao = new FeedDataDao(mContext);
		dao.startReadableDatabase(false);
		List<FeedData> list = dao.queryList(" fbid=? order by fbtime asc",
				new String[] { fbid });
		dao.closeDatabase(false);
		return list;
	}
	
}
