/*
 * Lets the user pick local JPEG or PNG images and returns their paths to the caller in the "res"
 * extra. onCreate seeds the selection from the "selected" extra. getImages then scans the media
 * store on a worker thread and posts to mHandler, which on the UI thread fills the grid and the
 * full-screen pager through data2View and builds the folder popup. Picking a folder in the popup
 * calls back selected(), which rebuilds both adapters from mImgDatas. The selection lives in the
 * grid adapter's mSelectedImage, which the pager checkbox and the exit paths read and then clear.
 */
package com.nc.rac.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nc.rac.R;
import com.nc.rac.attachment.imgpicker.adapter.ImagePickerAdapter;
import com.nc.rac.attachment.imgpicker.photoview.PhotoView;
import com.nc.rac.attachment.imgpicker.utils.ImageDirSelector;
import com.nc.rac.attachment.imgpicker.utils.ImageFloder;
import com.nc.rac.attachment.imgpicker.utils.ImageLoader;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 选择图片的activity
 */
@SuppressWarnings("deprecation")
public class ImgPickerActivity extends CoreActivity implements
		ImageDirSelector.OnImageDirSelected {

	/** 所有图片文件夹的路径 */
	private String[] mDirs;
	/** 所有图片的路径列表 */
	private List<String> mImgs;
	/** 文件夹路径与其中图片文件名的对应 */
	private HashMap<String, List<String>> mImgDatas = new HashMap<String, List<String>>();

	/** 图片列表**/
	private GridView mGirdView;
	/**全部图片适配器*/
	private ImagePickerAdapter mAdapter;
	/** 选择图片的文件夹 */
	private TextView mChooseDir;
	/**  图片总数 */
	private TextView mImageCount;
	/** 底部内容容器 */
	private RelativeLayout mBottomLy;
	/** 已经选择的图片数量 */
	private TextView mChooseCount;
	/**  完成按钮 */
	private TextView mFinishBtn;
	/**  底部完成按钮容器 */
	private RelativeLayout mFinishLy;
	/** 显示图片大图浏览（ViewPager+Photoview） */
	public FrameLayout mFlImgBrowser;
	/** 图片列表页面容器 */
	public LinearLayout mLlImgBrowser;
	/** 大图浏览的ViewPager */
	public ViewPager mVpImgBrowser;
	/** 放大图片页面底部选择按钮 */
	public ImageView mVpItemSelected;

	/** 文件加载进度条 */
	private ProgressDialog mProgressDialog;
	/** 图片数量最多的文件夹中的图片数量 */
	private int mPicsSize;
	/** 图片数量最多的文件夹 */
	private File mImgDir;
	/** 扫描拿到所有的图片文件夹 */
	private List<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();
	/** 屏幕高度 */
	private int mScreenHeight;
	/** 显示所有路径的popupwindow */
	private ImageDirSelector mListImageDirPopupWindow;
	/** 全部图片目录对象 */
	public ImageFloder mAllImageFloder = new ImageFloder();
	/** 已经选择的图片 */
	public LinkedList<String> mSelectImage = new LinkedList<String>();

	/** 当前viewpager item下的图片路径 */
	static String pbCurrentPath = null;

	/** actionbar上面的布局控件  */
	// actionbar上面的标题控件
	protected TextView titleView = null;
	// actionbar上面的返回按钮控件
	protected FrameLayout backButton = null;
	// actionbar上面的右侧按钮控件
	protected TextView rightButton = null;
	// 模拟返回按钮的image
	protected ImageView actionbar_backiamge = null;
	// 模拟返回按钮的文字
	protected TextView actionbar_backtext = null;
	// actionbar spinner
	protected ImageView actionbar_spinner = null;

	/**
	 * Order matters: the "selected" paths must be in mSelectImage before data2View hands it to the
	 * adapter, and initView must find the views before initEvent or the scan result touches them.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_img_picker);

		mScreenHeight = deviceHeight;

		Intent selectedDatas = this.getIntent();
		if(selectedDatas.hasExtra("selected")){
			mSelectImage.clear();
			mSelectImage.addAll(selectedDatas
					.getStringArrayListExtra("selected"));
		}
		//初始化标题栏
		initTitleBar();

		initView();

		getImages();

		initEvent();

	}

	/**
	 * Built with the default constructor during activity construction on the main thread, so it is
	 * bound to the main looper and handleMessage runs on the UI thread; the scan sends one message
	 * at its end, and the message code is not checked.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 隐藏进度条
			mProgressDialog.dismiss();

			// 给view绑定数据
			data2View();

			// 初始化弹出菜单
			initListDirPopupWindw();

		}

	};

	/**
	 * When the scan found no folder holding an image file, mImgDir stays null. Only a toast is
	 * shown, and mAdapter and mZoomAdapter are never created. The back button, confirm button and
	 * onDestroy() reach only the static selection through mAdapter, so they still work.
	 */
	private void data2View() {
		if (mImgDir == null) {
			Toast.makeText(getApplicationContext(), "本机中没有找到图片文件，请选择拍照上传",
					Toast.LENGTH_SHORT).show();
			return;
		}
		/**
		 * 为View绑定数据（按文件夹分类了的list和无规则的list均可以用）
		 */
		try {
			// mDirs includes the "all" entry appended by the scan; the loop skips it, so mImgDatas
			// keys are only real folder paths.
			mDirs = floder2array(mImageFloders);

			for (int i = 0; i < mDirs.length; i++) {
				if (!mDirs[i].equals("all")) {
					// The folder is listed again on disk rather than taken from the media rows; if
					// list returns null for an unreadable folder, Arrays.asList throws and the
					// catch below applies.
					List<String> list = Arrays.asList(new File(mDirs[i])
							.list(new FilenameFilter() {
								@Override
								public boolean accept(File dir, String filename) {
									String name = filename.toLowerCase();
									if (name.endsWith(".jpg")
											|| name.endsWith(".png")
											|| name.endsWith(".jpeg")) {
										return true;
									}
									return false;
								}
							}));

					mImgDatas.put(mDirs[i], list);
				}
			}
			mImgs = formatDatas(null);
		} catch (Exception e) {
			// Any failure while building gives an empty grid instead of a crash; entries already
			// put in mImgDatas stay and are used by later folder choices.
			mImgs = new ArrayList<String>();
		}


		mAdapter = new ImagePickerAdapter(getApplicationContext(), mImgs,
				R.layout.image_picker_item, ImgPickerActivity.this, mChooseCount);
		mAdapter.setOldSelectedImages(mSelectImage);
		mGirdView.setAdapter(mAdapter);

		// Shows totalCount, the sum of the per-folder counts from the scan, rather than
		// mImgs.size().
		mImageCount.setText(totalCount + "张");

		// 绑定数据到ViewPager(CustomPageAdapter mZoomAdapter)
		mZoomAdapter = new CustomPageAdapter(mImgs);
		mVpImgBrowser.setAdapter(mZoomAdapter);
	}

	/**
	 * 根据按文件夹分类了的List重新编排（dir为null或不存在时返回全部图片）
	 */
	private List<String> formatDatas(String dir) {
		List<String> res = new ArrayList<String>();
		// Paths are rebuilt as folder + "/" + file name, e.g. key "/sdcard/DCIM" with ["a.jpg"]
		// gives "/sdcard/DCIM/a.jpg"; with null, folders follow HashMap key order, which is
		// unspecified.
		if (dir == null) {
			Object[] dirs = mImgDatas.keySet().toArray();
			for (int i = 0; i < dirs.length; i++) {
				List<String> list = mImgDatas.get(dirs[i].toString());
				for (String name : list) {
					res.add(dirs[i]+"/"+name);
				}
			}
		} else {
			if (mImgDatas.keySet().contains(dir)) {
				for (String name : mImgDatas.get(dir)) {
					res.add(dir+"/"+name);
				}
			} else {
				// An unknown dir falls back to every image; this includes the pseudo-folder "all",
				// which is never a key.
				res = formatDatas(null);
			}
		}
		return res;
	}

	/**
	 * The popup is 70% of the screen height, truncated by the cast, e.g. 1920 px gives 1344.
	 */
	private void initListDirPopupWindw() {
		/* 加载弹出popupwindow */
		mListImageDirPopupWindow = new ImageDirSelector(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (mScreenHeight*0.7), mImageFloders, LayoutInflater.from(
				getApplicationContext()).inflate(R.layout.list_dir, null));

		// Restores full opacity when the popup closes, undoing the 0.3 alpha set when the bottom
		// bar opens it.
		mListImageDirPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});

		// 设置选择文件夹的回调
		mListImageDirPopupWindow.setOnImageDirSelected(this);
	}

	/**
	 * 利用ContentProvider扫描手机中的图片，此方法在运行在子线程中 完成图片的扫描，最终获得jpg最多的那个文件夹
	 */
	private void getImages() {

		// Without mounted external storage the method returns before the progress dialog and the
		// worker start, so mHandler gets no message and data2View and initListDirPopupWindw never
		// run.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		}
		// 显示进度条
		mProgressDialog = ProgressDialog.show(this, null, "正在加载...");

		new Thread(new Runnable() {
			@Override
			public void run() {

				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = ImgPickerActivity.this.getContentResolver();

				// 只查询jpeg和png的图片
				Cursor mCursor = mContentResolver.query(mImageUri, null,
						MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[] { "image/jpeg", "image/png" },
						MediaStore.Images.Media.DATE_MODIFIED);

				// Rows are sorted by DATE_MODIFIED with no direction given, so in ascending order;
				// firstImage, the cover of "all", is therefore the oldest matching row, and each
				// folder's first image path is its oldest row.
				String firstImage = null;

				// The query returns a null Cursor when the provider can't be reached; no images then.
				while (mCursor != null && mCursor.moveToNext()) {
					// 获取图片的路径
					String path = mCursor.getString(mCursor
							.getColumnIndex(MediaStore.Images.Media.DATA));

					// 拿到第一张图片的路径
					if (firstImage == null)
						firstImage = path;
					// 获取该图片的父路径名
					File parentFile = new File(path).getParentFile();
					if (parentFile == null)
						continue;
					String dirPath = parentFile.getAbsolutePath();
					ImageFloder imageFloder = null;
					// 利用一个HashSet防止多次扫描同一个文件夹（不加这个判断，图片多起来还是相当的慢）
					if (mDirPaths.contains(dirPath)) {
						// Later rows in a folder already seen add nothing, because that folder's
						// files were counted from disk on its first row.
						continue;
					} else {
						// The path is marked before the folder is listed, so a folder whose
						// listing fails is not tried again on later rows.
						mDirPaths.add(dirPath);
						// 初始化imageFloder
						imageFloder = new ImageFloder();
						imageFloder.setDir(dirPath);
						imageFloder.setFirstImagePath(path);
					}

					// This counts files by extension on disk, not the media rows, in any case, so
					// ".JPG" files count too. A folder that can't be read is left out.
					String[] pics = parentFile.list(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String filename) {
							String name = filename.toLowerCase();
							if (name.endsWith(".jpg")
									|| name.endsWith(".png")
									|| name.endsWith(".jpeg"))
								return true;
							return false;
						}
					});
					if (pics == null)
						continue;
					int picSize = pics.length;
					totalCount += picSize;

					imageFloder.setCount(picSize);//设置文件夹下图片的数量
					mImageFloders.add(imageFloder);

					// The comparison is strict and starts from 0: on a tie the earlier folder
					// keeps mImgDir, and a folder with no matching files never sets it; e.g.
					// counts 5, 8, 8 pick the second folder.
					if (picSize > mPicsSize) {
						mPicsSize = picSize;
						mImgDir = parentFile;
					}
				}
				//全部图片
				mAllImageFloder.setDir("all");
				mAllImageFloder.setFirstImagePath(firstImage);
				mAllImageFloder.setCount(totalCount);
				// The "all" pseudo-folder is appended after every real folder, so floder2array
				// also puts it last.
				mImageFloders.add(mAllImageFloder);
				if (mCursor != null)
					mCursor.close();

				// 扫描完成，辅助的HashSet也就可以释放内存了
				mDirPaths = null;
				// Only the field is cleared; the object is still held in mImageFloders.
				mAllImageFloder = null;

				// 通知Handler扫描图片完成
				mHandler.sendEmptyMessage(0x110);

			}
		}).start();

	}

	/**
	 * Folder paths already seen by the scan; only the scan uses it, and it is set to null when the
	 * scan ends.
	 */
	private HashSet<String> mDirPaths = new HashSet<String>();
	/**
	 * Sum of the per-folder image counts, written by the scan thread and read on the UI thread
	 * once mHandler has its message.
	 */
	int totalCount = 0;

	private void initView() {
		mGirdView = (GridView) findViewById(R.id.gv_img_picker);
		mChooseDir = (TextView) findViewById(R.id.tv_choose_dir);
		mImageCount = (TextView) findViewById(R.id.tv_total_count);
		mBottomLy = (RelativeLayout) findViewById(R.id.rl_img_picker_bottom);

		mChooseCount = (TextView) findViewById(R.id.tv_current_count);

		mFinishBtn = (TextView) findViewById(R.id.tv_finish_button);
		mFinishLy = (RelativeLayout) findViewById(R.id.rl_img_picker_finish);

		//viewpager
		mFlImgBrowser = (FrameLayout) findViewById(R.id.fl_img_browser);
		mLlImgBrowser = (LinearLayout) findViewById(R.id.ll_img_picker);
		mVpImgBrowser = (ViewPager) findViewById(R.id.vp_img_browser);
		//viewpageritem底部控件
		mVpItemSelected = (ImageView) findViewById(R.id.ib_vpitem_select);
	}

	/**
	 * 初始化标题栏
	 */
	@Override
	public void initTitleBar(){
		// Any failure here, such as a missing view, is logged and the rest of the set-up is
		// skipped, so the listeners below may not be attached.
		try{
			top_title = (TextView) findViewById(R.id.top_title);
			top_title.setText("附件");
			left_menu = (ImageButton) findViewById(R.id.left_menu);
			left_menu.setBackgroundResource(R.drawable.title_back);
			top_menu = (ImageButton) findViewById(R.id.right_top_menu);
			top_menu.setVisibility(View.GONE);
			top_menu.setClickable(false);
			topTvRight = (TextView) findViewById(R.id.top_text_menu);
			topSumLin = (LinearLayout) findViewById(R.id.top_bar_sum_lin);
			topTvRight.setText("确定");
			topTvRight.setVisibility(View.VISIBLE);

			left_menu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Back first leaves the full-screen browser; only from the grid does it
					// cancel, clear the selection and finish.
					if (mFlImgBrowser.getVisibility() == View.VISIBLE) {
						closeViewPager();
					}else{
						setResult(RESULT_CANCELED,new Intent());
						mAdapter.mSelectedImage.clear();
						ImgPickerActivity.this.finish();
					}
				}
			});

			topTvRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mFlImgBrowser.getVisibility() == View.VISIBLE){
						closeViewPager();
					}
					Intent in = new Intent();
					// The selection is copied into a new list, so clearing mSelectedImage below
					// does not empty the returned "res" extra.
					ArrayList<String> arrayList = new ArrayList<String>();
					arrayList.addAll(mAdapter.mSelectedImage);
					in.putStringArrayListExtra("res", arrayList);
					// An empty selection still returns an empty "res" list, but with
					// RESULT_CANCELED.
					if(arrayList.size()>0){
						setResult(RESULT_OK, in);
					}else{
						setResult(RESULT_CANCELED, in);
					}
					mAdapter.mSelectedImage.clear();
					ImgPickerActivity.this.finish();

				}
			});

		}catch(Exception e){
			Log.e(getClass()+"", "noTitleBar or "+e.toString());
		}
	}

	/**
	 * 初始化标题栏
	 */
	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			Log.d(getClass().getName(), "初始化标题栏");
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setCustomView(R.layout.actionbar_custom_signin);
			titleView = (TextView) findViewById(R.id.actionbar_title);
			backButton = (FrameLayout) findViewById(R.id.actionbar_back);
			rightButton = (TextView) findViewById(R.id.actionbar_right);
			actionbar_backiamge = (ImageView) findViewById(R.id.actionbar_backiamge);
			actionbar_backtext = (TextView) findViewById(R.id.actionbar_backtext);
			actionbar_spinner = (ImageView) findViewById(R.id.actionbar_spinner);
			actionbar_spinner.setVisibility(View.GONE);

			titleView.setText("附件");
			titleView.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setText("确定");

			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mFlImgBrowser.getVisibility() == View.VISIBLE) {
						closeViewPager();
					}else{
						setResult(RESULT_CANCELED,new Intent());
						mAdapter.mSelectedImage.clear();
						ImgPickerActivity.this.finish();
					}
				}
			});

			rightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mFlImgBrowser.getVisibility() == View.VISIBLE){
						closeViewPager();
					}
					Intent in = new Intent();
					ArrayList<String> arrayList = new ArrayList<String>();
					arrayList.addAll(mAdapter.mSelectedImage);
					in.putStringArrayListExtra("res", arrayList);
					if(arrayList.size()>0){
						setResult(RESULT_OK, in);
					}else{
						setResult(RESULT_CANCELED, in);
					}
					mAdapter.mSelectedImage.clear();
					ImgPickerActivity.this.finish();

				}
			});
		}
	}

	/**模拟点击back 或回退键 （mFlImgBrowser gone）*/
	private void closeViewPager(){
		mFlImgBrowser.setVisibility(View.GONE);
		mVpItemSelected.setVisibility(View.GONE);
		mLlImgBrowser.setVisibility(View.VISIBLE);
		// Redraws the grid, because the pager may have changed mSelectedImage.
		mAdapter.notifyDataSetChanged();
	}

	private void initEvent() {
		/**
		 * 为底部的布局设置点击事件，弹出popupWindow
		 */
		mBottomLy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Without external storage no scan ran and there is no folder list.
				if (mListImageDirPopupWindow == null)
					return;
				mListImageDirPopupWindow
						.setAnimationStyle(R.style.anim_popup_dir);
				mListImageDirPopupWindow.showAsDropDown(mBottomLy, 0, 0);
				// 设置背景颜色变暗
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				//设半透明
				lp.alpha = .3f;
				getWindow().setAttributes(lp);
			}
		});

		// Gives the same result as the title bar's confirm button, without first closing the
		// browser.
		mFinishBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent();
				ArrayList<String> arrayList = new ArrayList<String>();
				arrayList.addAll(mAdapter.mSelectedImage);
				in.putStringArrayListExtra("res", arrayList);
				if(arrayList.size()>0){
					setResult(RESULT_OK, in);
				}else{
					setResult(RESULT_CANCELED, in);
				}
				mAdapter.mSelectedImage.clear();
				ImgPickerActivity.this.finish();
			}
		});

		mVpItemSelected.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("TAG", "当前图片路径="+pbCurrentPath);
				// The icon itself is the state: the image counts as selected when its drawable
				// shares the constant state of checkbox_select_30, which setPrimaryItem sets from
				// mSelectedImage.
				if(mVpItemSelected.getDrawable().getConstantState()
						.equals(getResources().getDrawable(R.drawable.checkbox_select_30)
								.getConstantState()))
				{
					//已经选中，删除路径
					if (mAdapter.mSelectedImage.contains(pbCurrentPath)) {
						mAdapter.mSelectedImage.remove(pbCurrentPath);
					}
					mVpItemSelected
							.setImageResource(R.drawable.checkbox_noselect_small);
				} else {
					//添加路径并判断是否超过最大数目
					if(mAdapter.mSelectedImage.size()>=9){
						Toast.makeText(ImgPickerActivity.this, "附件选择不能超过9张", Toast.LENGTH_LONG).show();
					}else{
						if (!mAdapter.mSelectedImage.contains(pbCurrentPath)) {
							mAdapter.mSelectedImage.add(pbCurrentPath);
						}
						mVpItemSelected
								.setImageResource(R.drawable.checkbox_select_30);
					}
				}
				// Passes the new selection size to the grid adapter after every toggle.
				mAdapter.setCount(mAdapter.mSelectedImage.size());
			}
		});

	}

	/**
	 * 选择与当前目录不同的文件夹之后执行此回调方法<br/>
	 * 注意此处选择不是每个item按钮的点击响应位置
	 */
	@Override
	public void selected(ImageFloder floder) {
		//按文件夹选择图片设置到gridview
		if(floder == null){
			//全部图片
			mImgs = formatDatas(null);
		}else{
			//其他目录
			mImgs = formatDatas(floder.getDir());
		}
		// The grid and the pager both get new adapters over the same new mImgs, so pager positions
		// keep matching grid positions.
		mAdapter = new ImagePickerAdapter(getApplicationContext(), mImgs,
				R.layout.image_picker_item, ImgPickerActivity.this, mChooseCount);
		mGirdView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		// A chosen folder shows its scan count; null means all images and shows totalCount.
		mImageCount.setText((floder == null? totalCount:floder.getCount())+ "张");
		mChooseDir.setText((floder == null? "全部图片":floder.getName()));
		//按文件夹选择图片设置到viewpager
		mZoomAdapter = new CustomPageAdapter(mImgs);
		mVpImgBrowser.setAdapter(mZoomAdapter);
		mZoomAdapter.notifyDataSetChanged();

		// Dismissing fires the popup's dismiss listener, which restores the window alpha.
		mListImageDirPopupWindow.dismiss();
	}

	/**
	 *
	 * @Description: 将文件夹对象数组转为路径字符串数组（取的是dir属性）
	 */
	private String[] floder2array(List<ImageFloder> floders) {
		// List order is kept, so the "all" entry appended last by the scan stays last.
		Object[] arr = floders.toArray();
		String[] strArray = new String[arr.length];
		for (int i = 0; i < arr.length; i++) {
			strArray[i] = ((ImageFloder)arr[i]).getDir();
		}
		return strArray;
	}

	/*------------------------指定使用CustomPageAdapter------------------------------*/
	CustomPageAdapter mZoomAdapter;

	/**
	 * Pages through full-size images over a fixed list of paths; pageItems remembers the view made
	 * for each position, so destroyItem removes exactly that view.
	 */
	private class CustomPageAdapter extends  PagerAdapter {
		private List<String>mImgs;
		/**
		 * Number of getItemPosition calls still to answer POSITION_NONE after a data change.
		 */
		private int mChildCount = 0;
		Map<Integer, View> pageItems = new HashMap<Integer, View>();

		public CustomPageAdapter(List<String> datas){
			this.mImgs = datas;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return mImgs.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View removedView = pageItems.get(position);
			if(removedView!=null)
			{
				container.removeView(removedView);
				pageItems.remove(position);
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page is inflated without a parent and added by hand below; the same view is
			// returned as the page key, which isViewFromObject checks by identity.
			View pageItem = getLayoutInflater().inflate(R.layout.photoviewpager_photoview, null);
			pageItems.put(position, pageItem);
			PhotoView photoview = (PhotoView) pageItem.findViewById(R.id.photo_cell_photo);
			ImageLoader
					.getInstance(3, ImageLoader.Type.LIFO).loadImage(mImgs.get(position),photoview);
			photoview.enable();
			photoview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			container.addView(pageItem);
			return pageItem;
		}

		@Override
		public void notifyDataSetChanged()
		{
			// After a change, the next getCount() calls to getItemPosition return POSITION_NONE,
			// so ViewPager rebuilds its existing pages instead of keeping stale ones; e.g. with 3
			// images the next three calls return NONE, then the default POSITION_UNCHANGED
			// applies.
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object)
		{
			if (mChildCount > 0) {
				mChildCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			// The page made primary becomes pbCurrentPath, and the checkbox icon is reset from
			// mSelectedImage, because the toggle handler in initEvent reads the icon as the state.
			pbCurrentPath = mImgs.get(position);
			if(mAdapter.mSelectedImage.contains(pbCurrentPath)){
				mVpItemSelected.setImageResource(R.drawable.checkbox_select_30);
			}else{
				mVpItemSelected.setImageResource(R.drawable.checkbox_noselect_small);
			}
		}
	}

	//拦截系统返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean value;
		// A back key-down is consumed to close the browser only while the browser is visible;
		// every other key, and back from the grid, goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && mFlImgBrowser.getVisibility() ==View.VISIBLE) {
			closeViewPager();
			value=true;
		}else{
			value = super.onKeyDown(keyCode, event);
		}
		return value;
	};

	@Override
	protected void onDestroy() {
		// mSelectedImage is static, so this runs also when no images were found and mAdapter is null.
		mAdapter.mSelectedImage.clear();
		super.onDestroy();
	}

}
