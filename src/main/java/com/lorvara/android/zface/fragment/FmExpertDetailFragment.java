/*
 * Shows one expert's profile and a list of that expert's cases. The caller hands over an
 * ExpertModel through setData(ExpertModel); setData() then fills the header views from it, trims
 * the introduction and posts the expert id to fetch the case list. CallBack parses that reply into
 * mData and refreshes MyAdapter. The show-all button switches the introduction between trimmed and
 * full text, tracked by showAll, and tapping a case opens its detail page in a web view.
 */
package com.lorvara.android.zface.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvara.android.zface.R;
import com.lorvara.android.zface.parser.BaseParser;
import com.lorvara.android.zface.parser.ExpertCaseParser;
import com.lorvara.android.zface.parser.ExpertCaseParser.ExpertCaseModel;
import com.lorvara.android.zface.parser.ExpertParser.ExpertModel;
import com.lorvara.android.zface.utils.ListViewUtil;
import com.lorvara.android.zface.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 专家主页
 * 
 */
public class FmExpertDetailFragment extends BaseFragment implements
		OnClickListener {

	/**
	 * Set by setData(ExpertModel); it must be non-null before setData() runs, since that method
	 * and both click cases read it without a check.
	 */
	private ExpertModel model;
	private TextView name;
	private TextView skillsDomain;
	private TextView hospital;
	private ImageView head;
	private TextView introduce;
	private TextView solutionCount;
	private ImageButton showAllBtn;
	/**
	 * False while the introduction shows the trimmed introduceTxt, true while it shows the full
	 * model.introduce.
	 */
	private boolean showAll = false;
	private FinalBitmap finalBitmap;
	private ListView mListView;
	private MyAdapter mMyAdapter = new MyAdapter();
	private List<ExpertCaseModel> mData = new ArrayList<ExpertCaseModel>();
	/**
	 * Introduction cut to 50 characters, kept so that collapsing can restore it without trimming
	 * again.
	 */
	private String introduceTxt;

	private class CallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			// Closes the dialog opened in setData() before isDestoryView is checked, so it is
			// dismissed even when the reply arrives after the view is gone.
			cancelProgressDialog();
			if (!isDestoryView) {
				ExpertCaseParser parser = new ExpertCaseParser();
				List<ExpertCaseModel> temp = (List<ExpertCaseModel>) parser
						.parser(t);
				// A reply with any other status leaves mData and the list untouched; on success
				// the cases are appended to mData, not swapped in.
				if (parser.status == BaseParser.SUCCESS_CODE) {
					mData.addAll(temp);
					// Four hidden padding rows appended after the real cases
					if (temp.size() > 0) {
						mData.add(temp.get(0));
						mData.add(temp.get(0));
						mData.add(temp.get(0));
						mData.add(temp.get(0));
					}
					mMyAdapter.notifyDataSetChanged();
					// Runs after notifyDataSetChanged so it sees the rows just added, the four
					// padding rows included.
					ListViewUtil.setListViewHeightBasedOnChildren(mListView);
				} 
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// The failure message is shown only while the view still exists; the list keeps
			// whatever it held.
			cancelProgressDialog();
			if (!isDestoryView) {
				Utils.Toast(mMainActivity, strMsg);
			}
		}
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions serve as ids; the click handler ignores the id and reads mData by
			// position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mMainActivity).inflate(
						R.layout.listview_expertcase_listitem, null);
			}
			ImageView img = (ImageView) convertView
					.findViewById(R.id.expertCaseLogo);
			TextView caseName = (TextView) convertView
					.findViewById(R.id.expertCaseName);
			TextView caseDetail = (TextView) convertView
					.findViewById(R.id.expertCaseDetail);

			ExpertCaseModel model = mData.get(position);
			finalBitmap.display(img, model.caseImage);
			caseName.setText(model.caseName);
			caseDetail.setText(model.introduce);

			// The last four positions are the padding copies appended in CallBack, so they take
			// space but are not drawn. With 3 real cases mData holds 7 rows and positions 3 to 6
			// are hidden.
			if (position == mData.size() - 1 || position == mData.size() - 2
					|| position == mData.size() - 3
					|| position == mData.size() - 4) {
				convertView.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_expert_detail, null);
		finalBitmap = FinalBitmap.create(mMainActivity);
		showAllBtn = (ImageButton) view.findViewById(R.id.showAllBtn);
		showAllBtn.setOnClickListener(this);
		head = (ImageView) view.findViewById(R.id.expertLogo);
		name = (TextView) view.findViewById(R.id.expertName);
		skillsDomain = (TextView) view.findViewById(R.id.expertSkillsDomain);
		hospital = (TextView) view.findViewById(R.id.expertHospital);
		solutionCount = (TextView) view.findViewById(R.id.expertSolutionCount);
		introduce = (TextView) view.findViewById(R.id.ExpertIntroduce);
		view.findViewById(R.id.dakaBtn).setOnClickListener(this);
		setBack(view);
		mListView = (ListView) view.findViewById(R.id.listView1);
		mListView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						ExpertCaseModel model = mData.get(position);
						if (model != null) {
							// Opens the case detail page for the tapped row's id, titled with its
							// case name.
							mMainActivity.addFragmentOfWebView(
									"http://api.backend.example:81/api/ExpertCaseDetail.aspx?id="
											+ model.id, model.caseName);
						}
					}
				});
		mListView.setAdapter(mMyAdapter);
		return view;
	}

	public void setData(ExpertModel model) {
		this.model = model;
	}

	@Override
	protected void setData() {
		// CallBack closes this dialog on both success and failure.
		showProgressDialog(R.string.progress_title, R.string.progress_message);
		setTitle(getView(), "专家");
		name.setText(model.expertName);
		finalBitmap.display(head, model.imageUrl);
		skillsDomain.setText(model.skillsDomain);
		hospital.setText(Html.fromHtml(model.hospitalName));
		solutionCount.setText(model.solutionCount + "");
		introduceTxt =  model.introduce;
		// Introductions over 50 characters are cut to their first 50 plus an ellipsis, so an
		// 80-character text shows 53 characters until the show-all button is pressed.
		if(introduceTxt.length()>50){
			introduceTxt = introduceTxt.substring(0, 50)+"...";
		}
		introduce.setText(Html.fromHtml(introduceTxt));
		AjaxParams aj = new AjaxParams();
		// The expert id goes out as the eId parameter, and a fresh CallBack handles the reply.
		aj.put("eId", model.id + "");
		new FinalHttp().post(
				"http://api.backend.example:81/androidv20/GetExpertCaseList.ashx",
				aj, new CallBack());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.showAllBtn:
			// Collapse: back to the trimmed text and the open icon. The other branch expands to
			// the full introduction with the close icon.
			if (showAll) {
				showAllBtn.setBackgroundResource(R.drawable.open_03);
				Animation animation = AnimationUtils.loadAnimation(mMainActivity,
						R.anim.scale_bottom_to_top);
				introduce.startAnimation(animation);
				introduce.setText(Html.fromHtml(introduceTxt));
				showAll = false;
			} else {
				showAllBtn.setBackgroundResource(R.drawable.close_03);
				Animation animation = AnimationUtils.loadAnimation(mMainActivity,
						R.anim.scale_top_to_bottom);
				introduce.startAnimation(animation);
				introduce.setText(Html.fromHtml(model.introduce));
				showAll = true;
			}

			break;
		case R.id.dakaBtn:
			mMainActivity.addFragmentOfDaKa(model, 0);
			break;
		default:
			break;
		}

	}

}
