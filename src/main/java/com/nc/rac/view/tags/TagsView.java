/*
 * A tag editor that shows text tags from a map of keys to StringBean, followed by one input field,
 * laid out in horizontal rows that wrap when the next item would not fit the width. setViewList
 * rebuilds the item list from the map and calls myAddView, which measures each item's text and
 * starts a new row once the current row is full. Clicking a tag toggles its display flag and
 * long-clicking removes it. Typed text is added when the editor action fires or the field loses
 * focus, unless the watcher has flagged it as an existing tag. With screenWidth still 0, as during
 * init, the usable width is negative, so every item opens a new row until setScreenWidth is
 * called.
 */
package com.nc.rac.view.tags;

import android.content.Context;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nc.rac.R;
import com.nc.rac.utils.ImageTools;
import com.nc.rac.utils.MyUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class TagsView extends LinearLayout{

	/**
	 * Items in display order: tags (sign 1) first and the input field (sign 0) last, which
	 * afterTextChanged relies on.
	 */
	private List<MyLineBean> viewList = new ArrayList<MyLineBean>();
	/**
	 * Inner row containers; myAddView keeps whichever row is current in linear_layout/lView as the
	 * first row and appends new ones after it.
	 */
	private List<View> layoutList = new ArrayList<View>();
	
	private LayoutInflater mInflater;
	private EditText editText;
	private TextView textView;
	private View lView;
	private TagView eView,tView;
	private LinearLayout linear_layout;
	/**
	 * 20dp in pixels: the measured width of an empty item, and also the gap counted after each
	 * item in a row.
	 */
	private int defaultWidth;
	/**
	 * Pixels already taken on the current row.
	 */
	private int residueWidth = 0;
	private int screenWidth = 0;
	/**
	 * Tag key to StringBean; setViewList adopts the caller's map reference, so later edits change
	 * that map.
	 */
	private LinkedHashMap<Integer, Object> mMap = new LinkedHashMap<Integer, Object>();
	/**
	 * Largest key in use; the next tag gets ++mKey.
	 */
	public int mKey = 0;
	/**
	 * Duplicate flag, written by the text watcher and read by both commit paths.
	 */
	boolean exist = false;
	boolean focus = false;
	private Context mContext;
	
	public TagsView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public TagsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
	public void setScreenWidth(int screenWidth)
	{
		this.screenWidth = screenWidth;
	}
	
	/**
	 * Rebuilds one TagView per entry in map order, tagged with its key, then appends the input
	 * field and lays everything out again.
	 */
	public void setViewList(LinkedHashMap<Integer, Object> myMap)
	{
		viewList.clear();
		mMap = myMap;
		Set<Integer> mSet = mMap.keySet();
		// Starting from the size keeps new keys above the count, e.g. keys {2,9} give size 2, then
		// 9, so the next tag gets 10.
		mKey = myMap.size();
		for(Integer key : mSet) {
			// 新标签的key要大于已有的所有key
			if(key != null && key > mKey)
			{
				mKey = key;
			}
			// Every value must be a StringBean, or this cast throws.
			StringBean stringBean = (StringBean) mMap.get(key);
			tView = (TagView) mInflater.inflate(R.layout.text_view, null);
			tView.setOnClickListener(new TViewOnClickListener());
			tView.setOnLongClickListener(new TViewOnLongClickListener());
			textView = (TextView) tView.findViewById(R.id.id_text_view);
			if(stringBean.display == 0)
			{
				textView.setBackgroundResource(R.drawable.describe_bg_gray_2);
			}
			else
			{
				float w = textView.getPaint().measureText(stringBean.text);
				// Display 1 gets the label drawable stretched to the text's measured width and the
				// field's layout height.
				textView.setBackgroundDrawable(ImageTools.zoomDrawable(mContext.getResources().getDrawable(R.drawable.biaoqian),(int)w,textView.getLayoutParams().height));
			}
			textView.setText(stringBean.text);
			tView.setRecord(key);
			viewList.add(viewList.size(), new MyLineBean(tView, stringBean.w, 1));
		}
		// Emptying the field makes afterTextChanged do nothing.
		editText.setText("");
		viewList.add(new MyLineBean(eView, defaultWidth, 0));
		myAddView(viewList);
	}
	
	private void init()
	{
		mInflater = LayoutInflater.from(getContext());
		lView = mInflater.inflate(R.layout.linear_layout, null);
		linear_layout = (LinearLayout) lView.findViewById(R.id.id_linear_layout);
		layoutList.add(linear_layout);
		
		eView = (TagView) mInflater.inflate(R.layout.edit_text, null);
		editText = (EditText) eView.findViewById(R.id.id_edit_text);
		editText.addTextChangedListener(new MyTextWatcher());
		editText.setOnEditorActionListener(new MyOnEditorActionListener());
		editText.setOnFocusChangeListener(new MyFocusListener());
		// Computed before the first layout, which reads it.
		defaultWidth = MyUtils.dp2px(mContext,20);
		viewList.add(new MyLineBean(eView, defaultWidth, 0));
		myAddView(viewList);
	}
	
	public LinkedHashMap<Integer, Object> getmMap()
	{
		return mMap;
	}
	
	/**
	 * Width per item is the trimmed text width (defaultWidth when empty) plus the compound
	 * paddings, with 10 px more for the input field.
	 */
	private void myAddView(List<MyLineBean> viewList)
	{
		// Usable row width: screen width minus the default padding on both sides.
		int w = screenWidth - getResources().getDimensionPixelSize(R.dimen.default_padding)*2; 
		for(View view : layoutList)
		{
			(((LinearLayout)view)).removeAllViews();
		}
		// Only the row that is laid out first stays; later rows are made again as needed.
		layoutList.clear();
		layoutList.add(linear_layout);
		// Rows are detached from this view and the kept row is put back first.
		removeAllViews();
		addView(lView);
		residueWidth = 0;
		for(int i = 0; i < viewList.size(); i++)
		{
			// Each item's first child must be a TextView.
			TextView tv = ((TextView) (viewList.get(i).view.getChildAt(0)));
			String ss = tv.getText().toString().trim();
			
			TextPaint newPaint = new TextPaint();
			float textSize = tv.getTextSize();
			newPaint.setTextSize(textSize);
			
			int i1 = MyUtils.isNullOrEmpty(ss) ? defaultWidth : (int)newPaint.measureText(ss);
			
			int _viewWidth = tv.getCompoundPaddingLeft()+i1+tv.getCompoundPaddingRight();
			
			if(viewList.get(i).sign == 0)
			{
				_viewWidth += 10;
			}
			
			// A new row starts when the space left is not larger than the item, e.g. w=1000,
			// residueWidth=900, item 120: 100 <= 120, so a new row.
			if(w - residueWidth <= _viewWidth)
			{
				lView = mInflater.inflate(R.layout.linear_layout, null);
				linear_layout = (LinearLayout) lView.findViewById(R.id.id_linear_layout);
				layoutList.add(linear_layout);
				addView(lView);
				residueWidth = 0;
			}
			// A gap of defaultWidth follows each item.
			residueWidth += _viewWidth + defaultWidth;
			linear_layout.addView(viewList.get(i).view);
		}
	}
	
	/*
	 * 自定义bean
	 * */
	public class  MyLineBean{
		/**
		 * Item for one TagView; myAddView uses view and sign, and sign 0 marks the input field.
		 */
		public TagView view;
		public int viewWidth;
		public int sign;
		public MyLineBean(TagView view, int viewWidth, int sign){
			this.view = view;
			this.viewWidth = viewWidth;
			this.sign = sign;
		}
	}
	
	public  class  StringBean{
		/**
		 * display 0 draws the gray background and other values draw the stretched label; w holds
		 * the field's width when the tag was added.
		 */
		public String text;
		public int display;
		public int w;
		public StringBean(String text, int display, int w){
			this.text = text;
			this.display = display;
			this.w = w;
		}
	}
	
	/**
	 * 自定义LongClickListener
	 * */
	class TViewOnLongClickListener implements View.OnLongClickListener{
		@Override
		public boolean onLongClick(View v) {
			// The record set in setViewList is the map key, so removing it and rebuilding drops
			// exactly that tag.
			TagView layout = (TagView) v;
	    	int record = layout.getRecord();
	    	mMap.remove(record);
			setViewList(mMap);
			return true;
		}
	 }
	
	/**
	 * 自定义ClickListener
	 * */
	class TViewOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Flips display between 0 and 1; the rebuild that follows redraws every tag from its
			// new flag.
			TagView layout = (TagView) v;
			TextView tv = (TextView) layout.getChildAt(0);
	    	int record = layout.getRecord();
	    	StringBean stringBean = (StringBean) mMap.get(record);
	    	Log.e("display", ""+stringBean.display);
	    	if(stringBean.display == 0)
	    	{
	    		tv.setBackgroundResource(R.drawable.describe_bg_gray_2);
	    		((StringBean) mMap.get(record)).display = 1;
	    	}
	    	else
	    	{
	    		tv.setBackgroundResource(R.drawable.describe_bg_gray_3);
	    		((StringBean) mMap.get(record)).display = 0;
	    	}
	    	setViewList(mMap);
		}
	}
	
	class MyTextWatcher implements TextWatcher
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Runs while the field is non-empty. It refreshes the duplicate flag that the commit
			// paths read; the rows are laid out again only while the field is unfocused.
			if(!TextUtils.isEmpty(s))
			{
				int padl = editText.getCompoundPaddingLeft();
				int padr = editText.getCompoundPaddingRight();
				// The last item is the input field, so its stored width follows the field's
				// current width.
				int w = padl+padr+editText.getWidth();
				viewList.get(viewList.size()-1).viewWidth = w;
				// exist is reset only here, so after the field is emptied it keeps the result from
				// the last non-empty text.
				exist = false;
				Object[] keys = mMap.keySet().toArray();
				for(int i = 0; i < keys.length; i++)
				{
					StringBean sb = (StringBean) mMap.get(keys[i]);
					// Compares the untrimmed text with each stored tag text and stops at the first
					// match.
					if(s.toString().equals(sb.text))
					{
						Toast.makeText(getContext(), "抱歉，不能添加已经存在的标签", Toast.LENGTH_LONG).show();
						exist = true;
						break;
					}
				}
				if(!focus)
					myAddView(viewList);
			}
		}
	}
	
	class MyFocusListener implements View.OnFocusChangeListener
	{
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Read by the watcher, which skips relayout while the field is focused.
			focus = hasFocus;
			if(!hasFocus)
			{
				String str = editText.getText().toString().trim();
				if(!TextUtils.isEmpty(str))
				{
					if(!exist)
					{
						// Added with display 1; the rebuild runs even for a duplicate and empties
						// the field.
						mMap.put(++mKey,new StringBean(str,1,editText.getWidth()));
					}
					setViewList(mMap);
				}
				editText.setCursorVisible(false);
			}
			else
			{
				editText.setCursorVisible(true);
			}
		}
	}
	
	class MyOnEditorActionListener implements TextView.OnEditorActionListener
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Same commit as on focus loss, for any action id; returning true consumes the
				// action.
				String str = editText.getText().toString().trim();
				if(!TextUtils.isEmpty(str))
				{
					if(!exist)
					{
						mMap.put(++mKey,new StringBean(str,1,editText.getWidth()));
					}
					setViewList(mMap);
				}
				return true;
			}
	}
}
