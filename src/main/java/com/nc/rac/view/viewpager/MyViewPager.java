/*
 * An auto-playing pager of three inflated pages, all showing one picture, that moves back and
 * forth: right to the last page, then left to the first, and so on. A Handler message with what
 * equal to start drives it; start(time) posts the first one, and each handled message posts the
 * next after time ms. While a finger is down, isPlay is false, so messages arrive but the page
 * does not move. A short tap that barely moves calls the registered MyViewPagerClick, and
 * detaching drops the pending message.
 */
package com.nc.rac.view.viewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.nc.rac.R;

import java.util.ArrayList;

public class MyViewPager extends ViewPager {

	public MyImageView
	imageView_fir,imageView_sec,imageView_thi,
	imageView_four,imageView_five,imageView_six;
	View view_fir,view_sec,view_thi,
	view_four,view_five,view_six;
	Handler handler;
	//是否允许轮播
	boolean isPlay = true;
	//初始标识
	int start = 100;
	//轮播方向是否向右
	boolean isStartRight = true;
	/**
	 * Number of pages inflated; it must not exceed the lengths of viewAll, view_id, image_id and
	 * imageViewAll, which are 3.
	 */
	int times = 3;
	/**
	 * The entries are null until init fills them.
	 */
	View viewAll[] = {view_fir,view_sec,view_thi
		};
	int pic[] = {R.drawable.viewpager_pic1,
	};
	int view_id[] = {R.layout.view_one,R.layout.view_two,R.layout.view_three,
	};
	int image_id[] = {R.id.imageview_one,R.id.imageview_two,R.id.imageview_three,
	};
	MyImageView imageViewAll[] = {imageView_fir,imageView_sec,imageView_thi,
	};
	ArrayList<View> arrayList ;
	MyViewPagerAdapater adapater;
	Context context;
	MyViewPagerClick click;
	/**
	 * 是否可以点击
	 * */
	boolean isClick = true;
	/**
	 * 记录按下时的位置和时间，以及抬起时的时间
	 * */
	float MoveX,MoveY;
	/**
	 * System.nanoTime at down and up.
	 */
	long fir_time,last_time;
	/**
	 * 从上一个切换到另一个的时间间隔
	 * */
	int time;
	LayoutInflater inflater;
	
	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public MyViewPager(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	private void init() {
		arrayList = new ArrayList<View>();
		inflater = LayoutInflater.from(context);
		
		for(int i = 0; i < times; i++)
		{
			viewAll[i] = inflater.inflate(view_id[i], null);
			imageViewAll[i] = (MyImageView) viewAll[i].findViewById(image_id[i]);
			// There is one picture for all pages.
			imageViewAll[i].setImageResource(pic[i % pic.length]);
			arrayList.add(viewAll[i]);
		}
		adapater = new MyViewPagerAdapater(arrayList);
		setAdapter(adapater);
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				
				// Stops parent views from taking over the gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
				isPlay = false;
				float X = arg1.getX();
				float Y = arg1.getY();
				switch(arg1.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					fir_time = System.nanoTime();
					MoveX = X;
					MoveY = Y;
					isClick = true;
				break;
				case MotionEvent.ACTION_MOVE:
					int moveX = (int)(MoveX - X);
					int moveY = (int)(MoveY - Y);
					// Moving more than 10 px cancels the click, e.g. dx 6, dy 8 gives 100, which
					// is not above 100, so it still counts as a click.
					if(moveX*moveX+moveY*moveY>100)
					{
						isClick = false;
					}
				break;
				case MotionEvent.ACTION_UP:
					last_time = System.nanoTime();
					// A click needs less than 121 ms between down and up, no cancel, and a
					// listener.
					if(((last_time-fir_time)/1000000)<=120&&(last_time-fir_time)>0
							&&isClick&&click!=null)
					{
						click.OnClick();
					}
					isPlay = true;
				break;
				}
				// Returning false lets ViewPager still handle the swipe.
				return false;
			}
		});
		
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.put_in_right);
		setAnimation(animation);
		handler = new Handler(){
			public void handleMessage(Message msg) {
				if(msg.what == start&&isPlay)
				{
					if(isStartRight)
					{
						// With 3 pages the order is 0,1,2,1,0,1,2: at the last page the direction
						// flips and the page steps back.
						if((getCurrentItem()+1)==arrayList.size())
						{
							isStartRight = false;
							Animation animation = AnimationUtils.loadAnimation(context, R.anim.put_out_right);
							viewAll[getCurrentItem()].setAnimation(animation);
							setCurrentItem((getCurrentItem()-1));
						}
						else
						{
							setCurrentItem((getCurrentItem()+1));
						}
					}else
					{
						if(getCurrentItem()==0)
						{
							isStartRight = true;
							setCurrentItem((getCurrentItem()+1));
						}else
						{
							setCurrentItem((getCurrentItem()-1));
						}
					}
				}
				// Posted again even while paused, so play resumes on the next tick after the
				// finger lifts.
				sendMess();
			}
		};
	}
	
	public void SetMysetOnClickListener(MyViewPagerClick click){
		this.click = click;
	}
	
	/**
	 * time is the delay in ms; before this is called it is 0.
	 */
	public void start(int time)
	{
		this.time = time;
		sendMess();
	}
	
	private void sendMess() {
		Message message = new Message();
		message.what = start;
		handler.sendMessageDelayed(message, time);
	}
	
	/**
	 * Replaces only the array reference; init has already set the images.
	 */
	public void setImageall(MyImageView[] imageViewAll)
	{
		this.imageViewAll = imageViewAll;
	}

	@Override
	protected void onDetachedFromWindow() {
		// A pager that left its screen plays no more.
		handler.removeMessages(start);
		super.onDetachedFromWindow();
	}
}
