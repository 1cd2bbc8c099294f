/*
 * Shows one sale item: a web view loads the item's page by its Id, a title menu shares that page,
 * and the reserve button hands the item to the activity's appointment screen. The public
 * setData(model) must run before the overridden setData() and before any share or reserve click,
 * since all of them read model.
 */
package com.lorvara.android.zface.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvara.android.zface.R;
import com.lorvara.android.zface.parser.SaleItemListParser;
import com.lorvara.android.zface.share.util.ShareUtil;
import com.lorvara.android.zface.views.PPWebView;
import com.lorvara.android.zface.views.TitleButton;

public class FmSaleItemDetailFragment extends BaseFragment implements
		View.OnClickListener {

	private SaleItemListParser.SaleItemListModel model;

	private PPWebView pPWebView1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_sale_item_detail_fragment, null);
		setBack(view);

		pPWebView1 = (PPWebView) view.findViewById(R.id.pPWebView1);

		view.findViewById(R.id.needReserve).setOnClickListener(this);
		view.findViewById(R.id.needConsult).setOnClickListener(this);

		// The share text is the title with the item page address appended, and the item image and
		// the same page address go along as the shared picture and link.
		setMenu(view, "分享", new TitleButton.OnClickListener() {

			@Override
			public void onItemClick(View v) {

				ShareUtil.showShare(mMainActivity, false, null, "", model.Title,
						model.Title + "http://api.sale-service.example:81" + "/api/SaleItem.aspx?id="
								+ model.Id, "", model.ItemImage,
						"http://api.sale-service.example:81/api/SaleItem.aspx?id="
								+ model.Id);
			}
		});

		return view;
	}

	@Override
	protected void setData() {
		setTitle(getView(), "特价项目");
		
		pPWebView1.loadUrl("http://api.sale-service.example:81/api/SaleItem.aspx?id=" + model.Id);
	}

	/**
	 * Only stores the item; the page is loaded later by the no-argument setData().
	 */
	public void setData(SaleItemListParser.SaleItemListModel model) {
		this.model = model;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.needReserve:
			mMainActivity.addFmMakeAppointmentFragment(model);
			break;

		default:
			break;
		}
	}
}
