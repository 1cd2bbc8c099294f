/*
 * Shows an item's pages as a vertical flip book. setData() fetches the page list once, CallBack
 * parses it into mData, and addViewToView() inflates one flipper page per entry. Vertical flings
 * on the flipper or on any page go through the shared GestureDetector to onFling, which moves one
 * page up or down. The header button requests consult details, and HVCallBack opens the online
 * consult screen with them. setData(ConsultListItemModel) must run before the view is shown,
 * because the title, the prompt flag, both requests and HVCallBack all read model.
 */
package com.lorvara.android.zface.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lorvara.android.zface.R;
import com.lorvara.android.zface.model.BaseAjaxParams;
import com.lorvara.android.zface.parser.BaseParser;
import com.lorvara.android.zface.parser.BooksParser;
import com.lorvara.android.zface.parser.ConsultHistoryListParser;
import com.lorvara.android.zface.parser.ConsultListParser;
import com.lorvara.android.zface.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;

public class FmBooksFragment extends BaseFragment implements GestureDetector.OnGestureListener,View.OnTouchListener {
	/**
	 * Item being shown. It is set through setData(model) and read by both requests and by
	 * HVCallBack, so it must be non-null before setData() runs.
	 */
	ConsultListParser.ConsultListItemModel model;
	private List<BooksParser.BooksModel> mData = new ArrayList<BooksParser.BooksModel>();
	private ViewFlipper flipper; // 定义ViewFlipper对象
	private GestureDetector detector;
	/**
	 * Screen width in pixels, read in onCreate. Every page image after the first uses it as its
	 * target width.
	 */
	private int widthPixels = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		this.widthPixels = dm.widthPixels;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The detector turns the events passed on by onTouch into onFling calls. One instance
		// serves the flipper and every page.
		this.detector = new GestureDetector(this);
		View view = inflater.inflate(R.layout.fragment_books_fragment, null);
		flipper = (ViewFlipper) view.findViewById(R.id.viewFlipper1); // flipper是布局文件中ViewFlipper组件的id
		

		view.findViewById(R.id.imgWen).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FinalHttp finalHttp = new FinalHttp();
				// The request carries the hospital id of the current item, and HVCallBack handles
				// the reply.
				finalHttp.get("http://api.app.example/api/itemsmaintain.ashx?id=13&hid=" + model.Hid, new HVCallBack());
			}
		});

		// onTouch returns false for the down event, because onDown does. The long-clickable
		// flipper then consumes that down in its own touch handling and keeps receiving the move
		// and up events the detector needs to see a fling.
		flipper.setOnTouchListener(this); // 注册手势监听
		flipper.setLongClickable(true);
		setBack(view);
		return view;
	}

	@Override
	protected void setData() {
		setTitle(getView(), model.ItemName);
		// The preferences file is named after this class and holds one flag per item id, which
		// defaults to true.
		SharedPreferences preferences = mMainActivity.getSharedPreferences(getClass().getName(),Context.MODE_PRIVATE);
		// On the first visit to an item the flag is cleared and committed before the prompt
		// fragment is added, so the prompt appears only once per item.
		if(preferences.getBoolean(model.itemId+"", true)){
			preferences.edit().putBoolean(model.itemId+"", false).commit();
			mMainActivity.addFragmentOfPromp();
		}
		// Pages are fetched only while mData is empty. Returning to an already loaded fragment
		// therefore adds no second set of pages to the flipper.
		if (mData.size() == 0) {
			BaseAjaxParams aj = new BaseAjaxParams();
			aj.put("id", "66");
			aj.put("itemid", model.itemId + "");
			showProgressDialog(R.string.progress_title, R.string.progress_message);
			new FinalHttp().get("http://api.app.example:81/androidv10/default.aspx", aj, new CallBack());
		}
	}

	private class CallBack extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			cancelProgressDialog();
			// The dialog is dismissed before this check, so it never stays up after the view is
			// gone. The rest touches views and resources and is skipped.
			if (isDestoryView) {
				return;
			}
			BooksParser parser = new BooksParser();
			// mData is replaced with the parsed result before the status is checked.
			mData = (List<BooksParser.BooksModel>) parser.parser(t);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				addViewToView();
			} else {
				Utils.Toast(mMainActivity, "" + parser.error);
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			cancelProgressDialog();
			if (isDestoryView) {
				return;
			}
			Utils.Toast(mMainActivity, "" + getResources().getString(R.string.afinal_errnet));
		}
	}

	/**
	 * Builds one flipper page per entry in mData, in list order, so the first entry is the first
	 * page shown.
	 */
	private void addViewToView() {
		for (int i = 0; i < mData.size(); i++) {
			View page = LayoutInflater.from(mMainActivity).inflate(R.layout.item_books_listitem, null);
			ImageView imgView = (ImageView) page.findViewById(R.id.imageView1);
			TextView txtTitle = (TextView) page.findViewById(R.id.txtTitle);
			TextView txtContent = (TextView) page.findViewById(R.id.txtContent);
			TextView txtDetail = (TextView) page.findViewById(R.id.txtDetail);
			// The first entry is a cover. Its image fills the whole page, cropped to fit, and the
			// title, content and detail views are hidden.
			if (i == 0) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
				imgView.setLayoutParams(lp);
				mMainActivity.mFinalBitmap.display(imgView, mData.get(i).ImageUrl, BitmapFactory.decodeResource(getResources(), R.drawable.empty_photo));
				txtTitle.setVisibility(View.GONE);
				txtContent.setVisibility(View.GONE);
				txtDetail.setVisibility(View.GONE);
				imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				flipper.addView(page);
				page.setOnTouchListener(this);
			} else {
				int picPx = mData.get(i).picWidth;
				int picDip = Utils.px2dip(mMainActivity, picPx);
				// Both sides go through the same px2dip conversion, so height comes to roughly
				// picHeight * widthPixels / picWidth and the image keeps its aspect ratio at full
				// screen width. Example: if the conversions give 360 and 640 on a 1080-pixel
				// screen, scale is 360 / 1080 ≈ 0.333 and height is 640 / 0.333 ≈ 1920.
				float scale = (float) picDip / widthPixels;

				picPx = mData.get(i).picHeight;
				picDip = Utils.px2dip(mMainActivity, picPx);
				int height = (int) (picDip / scale);

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height);
				imgView.setLayoutParams(lp);

				// The bitmap is loaded at widthPixels by the computed height. The placeholder is
				// passed both for while loading and for a failed load.
				mMainActivity.mFinalBitmap.display(imgView, mData.get(i).ImageUrl,widthPixels,height, BitmapFactory.decodeResource(getResources(),R.drawable.empty_photo), BitmapFactory.decodeResource(getResources(), R.drawable.empty_photo));
				txtTitle.setText(mData.get(i).title);
				// ContentInfo holds HTML, so it is rendered through Html.fromHtml rather than set
				// as plain text.
				txtContent.setText(Html.fromHtml(mData.get(i).ContentInfo));
				View view = page.findViewById(R.id.lineLayoutDetail);
				// The tag carries the entry to the click handler, which reads it back from the
				// clicked view instead of relying on the loop index.
				view.setTag(mData.get(i));
				page.setOnTouchListener(this);
				flipper.addView(page);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final BooksParser.BooksModel model = (BooksParser.BooksModel) v.getTag();
						// A null or empty detail URL only shows a toast.
						if (model.DetilUrl == null || model.DetilUrl.length() == 0) {
							Utils.Toast(mMainActivity, "没有详情页");
						} else {
							// The view stays unclickable until the posted runnable has opened the
							// detail fragment. Repeated taps before then open nothing extra.
							v.setClickable(false);
							v.post(new Runnable() {
								@Override
								public void run() {
									mMainActivity.addFragmentOfBookDetail(model.DetilUrl, model.title);
									view.setClickable(true);
								}
							});

						}
					}
				});
			}

		}
	}
	
	public void setData(ConsultListParser.ConsultListItemModel model) {
		this.model = model;
	}
	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Forwards every touch to the shared detector. The return value tells the view whether the
		// detector handled the event.
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		boolean result = false;
		// Only the vertical distance between the down event and the final event counts: more than
		// 200 pixels upward shows the next page, more than 200 downward the previous one. Example:
		// down at y=900 and up at y=600 gives 300, so showNext runs; a 150-pixel move changes
		// nothing and returns false.
		if (e1.getY() - e2.getY() > 200) {
			flipper.setInAnimation(AnimationUtils.loadAnimation(mMainActivity,  R.layout.push_up_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(mMainActivity, R.layout.push_up_out));
			flipper.showNext();
			result = true;
		} else if (e1.getY() - e2.getY() < -200) {
			flipper.setInAnimation(AnimationUtils.loadAnimation(mMainActivity, R.layout.push_down_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(mMainActivity,R.layout.push_down_out));
			flipper.showPrevious();
			result = true;
		}
		return result;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
		return false;
	}
	
	private class HVCallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			cancelProgressDialog();
			if (isDestoryView) {
				return;
			}
			BaseParser parser = new BaseParser() {
			};
			// An anonymous BaseParser is enough here, since only status, error and joObject are
			// read.
			parser.parser(t);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				try {
					// getString throws JSONException for a missing key. The trace is then printed
					// and no consult screen opens.
					String itemId =parser.joObject.getString("itemid");
					String itemname = parser.joObject.getString("itemname");
					String haveid = parser.joObject.getString("haveid");
					String showname = parser.joObject.getString("showname");
					// The hospital id is read from the field before the local model declared on
					// the next line shadows it for the rest of this block.
					int hospitalId = model.Hid;
					ConsultHistoryListParser.ConsultHistoryListModel model = new ConsultHistoryListParser.ConsultHistoryListModel();
					model.haveId=Integer.valueOf(haveid);
					model.hospitalId = hospitalId+"";
					model.hospitalName = showname;
					model.itemId = itemId;
					model.itemName = itemname;
					mMainActivity.addFragmentOfOnlineConsult(model);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			} else {
				Utils.Toast(mMainActivity, "" + parser.error);
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			cancelProgressDialog();
			if (isDestoryView) {
				return;
			}
			Utils.Toast(mMainActivity, "" + getResources().getString(R.string.afinal_errnet));
		}
	}
}
