/*
 * Callback run by MyViewPager for a short, still tap.
 */
package com.nc.rac.view.viewpager;

public interface MyViewPagerClick
{
	 public void OnClick();
}
