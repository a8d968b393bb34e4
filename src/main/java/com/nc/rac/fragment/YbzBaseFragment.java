/*
 * Base fragment that inflates a shared frame with a title bar and places a subclass layout inside
 * it. onViewCreated runs a fixed sequence: attach the layout from layoutResID, bind the title
 * widgets, call the subclass's initView, then the initData hook. The left and right title buttons
 * start hidden, and each getter that returns a title control makes it visible.
 */
package com.nc.rac.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.nc.rac.R;

public abstract class YbzBaseFragment extends Fragment{
	/**
	 * Saved in onCreateView because initSubView, called later from onViewCreated, needs it to
	 * inflate the child layout.
	 */
	private LayoutInflater mInflater;

	private LinearLayout mLinSub;
	
	
	TextView top_title;
	ImageButton left_menu;
	ImageButton right_menu;
	TextView topTvRight;
    TextView top_title1,top_title2;

    private LayoutParams layoutParams = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		
		return inflater.inflate(R.layout.ybz_base_fragment, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The order matters: the child layout must be attached before initView so subclasses can
		// find its views, and initData runs last, after everything is bound.
		initSubView(view);
		initTitle(view);
		initView(view);
		initData();
	}
	
	private void initTitle(View v){
		top_title=(TextView)v.findViewById(R.id.top_title);
		left_menu=(ImageButton)v.findViewById(R.id.left_menu);
		right_menu=(ImageButton)v.findViewById(R.id.right_top_menu);
		topTvRight=(TextView)v.findViewById(R.id.top_text_menu);
		// Both buttons start hidden; getLeftButton and getRightButton show them as a side effect.
		left_menu.setVisibility(View.GONE);
		right_menu.setVisibility(View.GONE);
	}
	
	/**
	 * Called after the base frame and subclass layout are in place, with the root view from
	 * onCreateView.
	 */
	public abstract void initView(View view);
	
    /**
     * Returns the child layout to embed, or 0 for none; it is called twice during setup, so it
     * should return the same value each time.
     */
    public abstract int layoutResID();
    
    //获取子布局
    private void initSubView(View v){
    	View view = null;
    	// A value of 0 skips inflation, leaving the sub-container empty.
    	if (layoutResID() != 0) {
			view = mInflater.inflate(layoutResID(), null);
		}
    	
    	mLinSub = (LinearLayout)v.findViewById(R.id.ybz_base_fragment_sub);
    	// The child fills the sub-container in both directions.
    	layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

    	if (view != null) {
			mLinSub.addView(view, layoutParams);
		}

    }
    
    //初始化数据
    public void initData(){
    	
    }
    
    public TextView getTitleText(){
    	return top_title;
    }
    public ImageButton getRightButton(){
    	right_menu.setVisibility(View.VISIBLE);
    	return right_menu;
    }

    public TextView getTopTvRight(){
        topTvRight.setVisibility(View.VISIBLE);
        return topTvRight;
    }
    public ImageButton getLeftButton(){
    	left_menu.setVisibility(View.VISIBLE);
    	return left_menu;
    }
    
    /**
     * Converts dp to pixels using the current density and truncates the result: at density 2.0, 60
     * dp gives 120 px, and at 1.5, 25 dp gives 37.5, which becomes 37.
     */
    public int dp2px(int val) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                val, getResources().getDisplayMetrics());
    }
}
