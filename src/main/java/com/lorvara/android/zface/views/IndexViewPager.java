/*
 * Combines a ViewPager of caller-supplied pages with a RadioGroup of dots that marks the current
 * page. setData fills both from one list, and the page-change listener set in initViews checks the
 * dot matching each selected page, so the pager drives the dots. The XML constructor inflates at
 * once, while the code constructor waits until setData, so on such a view getCurrentIndex and
 * setCurrentIndex need setData to have run first.
 */
package com.lorvara.android.zface.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.lorvara.android.zface.R;

import java.util.ArrayList;
import java.util.List;

public class IndexViewPager extends RelativeLayout{
	private ViewPager mViewPager;
	private RadioGroup mRadioGroup;
	private List<View> listViews = new ArrayList<View>();
	private Context mContext;
	
	public IndexViewPager(Context context) {
		super(context);
		this.mContext = context;
	}

	public IndexViewPager(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.mContext = context;
		initViews();
	}
	
	/**
	 * The first call on a view built in code inflates and adds the pager and radio group; each
	 * call rebuilds the dots and adapter from the list.
	 */
	public void setData(List<View> list){
		this.listViews = list;
		if (mViewPager == null)
			initViews();
		// Clearing the old pages and dots lets setData be called again with a new list without
		// leftovers.
		mViewPager.removeAllViews();
		mViewPager.clearDisappearingChildren();
		mRadioGroup.removeAllViews();
		mRadioGroup.clearCheck();
		mRadioGroup.clearFocus();
		// A null list makes no dots and gives an adapter whose count is 0.
		if(list != null){
			for(int i = 0 ; i < list.size() ; i++){
				RadioButton b = new RadioButton(mContext);
				b.setLayoutParams(new LayoutParams((int)getResources().getDimension(R.dimen.radiobuggon_circle),(int)getResources().getDimension(R.dimen.radiobuggon_circle)));
				b.setButtonDrawable(R.drawable.radio_viewpager_checkindex_selector);
				mRadioGroup.addView(b);
				if(i == 0){
					mRadioGroup.check(b.getId());
				}
			}
		}
		mViewPager.setAdapter(new PagerAdapter() {

			public int getCount() {
				return listViews != null ? listViews.size() : 0;
			}

			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			// Each page object is the view itself, which is why isViewFromObject compares by
			// identity. Removing the view before adding it keeps it from being added to the
			// container twice. If the lookup throws, the child already at that index is returned
			// instead.
			public Object instantiateItem(ViewGroup container, int position) {
				View view;
				try {
					view = listViews.get(position);
					container.removeView(view);
					container.addView(view);
				} catch (Exception e) {
					view = container.getChildAt(position);
				}
				return view;
			}
		});
	}
	
	private void initViews() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.view_indexviewpager, null);
		mViewPager = (ViewPager)v.findViewById(R.id.viewFlipper1);
		mRadioGroup = (RadioGroup)v.findViewById(R.id.radioGroup1);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int position) {
				View view = mRadioGroup.getChildAt(position);
				if(view != null){
					// Positions beyond the number of dots are skipped by the null check.
					mRadioGroup.check(mRadioGroup.getChildAt(position).getId());
				}
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			public void onPageScrollStateChanged(int state) {
				
			}
		});
		addView(v);
	}
	
	public int getCurrentIndex(){
		return mViewPager.getCurrentItem();
	}
	
	public void setCurrentIndex(int position){
		mViewPager.setCurrentItem(position,true);
	}

}
