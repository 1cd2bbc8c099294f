/*
 * Collects a rating for the item held in model and posts it as one form: a one-to-five star score,
 * three separate five-step ratings from the xg, hj and fw button rows, and a free-text message.
 * onCreateView binds every view and routes all their clicks to onClick, which either repaints a
 * row and records the choice or, for the submit button, validates and sends. The choices live in
 * view state: starTag holds the stars, and the tag on each result text view holds its row's index.
 * The model setter must run before setData() and before submit, because both read model.
 * CommentCallBack finishes the request by re-enabling the button and, on success, closing the
 * screen.
 */
package com.lorvara.android.zface.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorvara.android.zface.R;
import com.lorvara.android.zface.parser.OrgListParser;
import com.lorvara.android.zface.utils.Utils;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 我的评价
 */
public class FmMyNeedCommentFrgment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * The five stars; after a tap, the first starTag of them show the filled drawable and the rest
	 * show the empty one.
	 */
	private ImageButton star1;
	private ImageButton star2;
	private ImageButton star3;
	private ImageButton star4;
	private ImageButton star5;
	/**
	 * Three rows of five tappable segments with indexes 0 to 4; each row reports to its matching
	 * result text view.
	 */
	private TextView xg0;
	private TextView xg1;
	private TextView xg2;
	private TextView xg3;
	private TextView xg4;
	private TextView hj0;
	private TextView hj1;
	private TextView hj2;
	private TextView hj3;
	private TextView hj4;
	private TextView fw0;
	private TextView fw1;
	private TextView fw2;
	private TextView fw3;
	private TextView fw4;
	private EditText msg;
	/**
	 * Each shows the chosen label of its row and carries the row index as its view tag, which is
	 * what submit reads; a row never tapped has no tag.
	 */
	private TextView xgresulttxt;
	private TextView hjresulttxt;
	private TextView fwresulttxt;
	private Button button;

	/**
	 * Set through setData(model) and null until then; both setData() and submit dereference it.
	 */
	private OrgListParser.OrgListModel model;
	/**
	 * Labels for row indexes 0 to 4; setbg reads pjArr[num], so only these five indexes are valid.
	 */
	private String[] pjArr = { "差", "一般", "好", "很好", "非常好" };
	/**
	 * Number of filled stars, 1 to 5 after a tap; 0 means no star was chosen, and that blocks
	 * submit.
	 */
	private int starTag = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so no layout params from the container are applied to the root.
		View view = inflater.inflate(R.layout.fragment_myneed_comment_fragment,
				null);
		star1 = (ImageButton) view.findViewById(R.id.star1);
		star2 = (ImageButton) view.findViewById(R.id.star2);
		star3 = (ImageButton) view.findViewById(R.id.star3);
		star4 = (ImageButton) view.findViewById(R.id.star4);
		star5 = (ImageButton) view.findViewById(R.id.star5);

		xg0 = (TextView) view.findViewById(R.id.xg0);
		xg1 = (TextView) view.findViewById(R.id.xg1);
		xg2 = (TextView) view.findViewById(R.id.xg2);
		xg3 = (TextView) view.findViewById(R.id.xg3);
		xg4 = (TextView) view.findViewById(R.id.xg4);

		hj0 = (TextView) view.findViewById(R.id.hj0);
		hj1 = (TextView) view.findViewById(R.id.hj1);
		hj2 = (TextView) view.findViewById(R.id.hj2);
		hj3 = (TextView) view.findViewById(R.id.hj3);
		hj4 = (TextView) view.findViewById(R.id.hj4);

		fw0 = (TextView) view.findViewById(R.id.fw0);
		fw1 = (TextView) view.findViewById(R.id.fw1);
		fw2 = (TextView) view.findViewById(R.id.fw2);
		fw3 = (TextView) view.findViewById(R.id.fw3);
		fw4 = (TextView) view.findViewById(R.id.fw4);
		msg = (EditText) view.findViewById(R.id.msg);
		button = (Button) view.findViewById(R.id.submit);

		xgresulttxt = (TextView) view.findViewById(R.id.xgresulttxt);
		hjresulttxt = (TextView) view.findViewById(R.id.hjresulttxt);
		fwresulttxt = (TextView) view.findViewById(R.id.fwresulttxt);

		// Stars, row segments and submit all send their clicks to this fragment's onClick, which
		// tells them apart by view id.
		star1.setOnClickListener(this);
		star2.setOnClickListener(this);
		star3.setOnClickListener(this);
		star4.setOnClickListener(this);
		star5.setOnClickListener(this);

		xg0.setOnClickListener(this);
		xg1.setOnClickListener(this);
		xg2.setOnClickListener(this);
		xg3.setOnClickListener(this);
		xg4.setOnClickListener(this);

		hj0.setOnClickListener(this);
		hj1.setOnClickListener(this);
		hj2.setOnClickListener(this);
		hj3.setOnClickListener(this);
		hj4.setOnClickListener(this);

		fw0.setOnClickListener(this);
		fw1.setOnClickListener(this);
		fw2.setOnClickListener(this);
		fw3.setOnClickListener(this);
		fw4.setOnClickListener(this);

		button.setOnClickListener(this);

		setBack(view);
		return view;
	}

	/**
	 * Stores the item being rated; call it before setData() runs and before the user can submit,
	 * since those read model.showName and model.id.
	 */
	public void setData(OrgListParser.OrgListModel model) {
		this.model = model;
	}

	@Override
	protected void setData() {
		// The title comes from the model passed in earlier; a null model throws here.
		setTitle(getView(), model.showName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each star case sets all five drawables, filling stars 1 to N and emptying the rest, so
		// earlier taps have no effect; for example, tapping star3 after star5 leaves three filled
		// and starTag at 3.
		case R.id.star1:
			star1.setBackgroundResource(R.drawable.star);
			star2.setBackgroundResource(R.drawable.star02);
			star3.setBackgroundResource(R.drawable.star02);
			star4.setBackgroundResource(R.drawable.star02);
			star5.setBackgroundResource(R.drawable.star02);
			starTag = 1;
			break;
		case R.id.star2:
			star1.setBackgroundResource(R.drawable.star);
			star2.setBackgroundResource(R.drawable.star);
			star3.setBackgroundResource(R.drawable.star02);
			star4.setBackgroundResource(R.drawable.star02);
			star5.setBackgroundResource(R.drawable.star02);
			starTag = 2;
			break;
		case R.id.star3:
			star1.setBackgroundResource(R.drawable.star);
			star2.setBackgroundResource(R.drawable.star);
			star3.setBackgroundResource(R.drawable.star);
			star4.setBackgroundResource(R.drawable.star02);
			star5.setBackgroundResource(R.drawable.star02);
			starTag = 3;
			break;
		case R.id.star4:
			star1.setBackgroundResource(R.drawable.star);
			star2.setBackgroundResource(R.drawable.star);
			star3.setBackgroundResource(R.drawable.star);
			star4.setBackgroundResource(R.drawable.star);
			star5.setBackgroundResource(R.drawable.star02);
			starTag = 4;
			break;
		case R.id.star5:
			star1.setBackgroundResource(R.drawable.star);
			star2.setBackgroundResource(R.drawable.star);
			star3.setBackgroundResource(R.drawable.star);
			star4.setBackgroundResource(R.drawable.star);
			star5.setBackgroundResource(R.drawable.star);
			starTag = 5;
			break;

		// Each segment passes its own index and its row's result view to setbg; for example, xg2
		// highlights xg0 to xg2 and sets the tag of xgresulttxt to 2.
		case R.id.xg0:
			setbg(xg0, xg1, xg2, xg3, xg4, 0, xgresulttxt);
			break;
		case R.id.xg1:
			setbg(xg0, xg1, xg2, xg3, xg4, 1, xgresulttxt);
			break;
		case R.id.xg2:
			setbg(xg0, xg1, xg2, xg3, xg4, 2, xgresulttxt);
			break;
		case R.id.xg3:
			setbg(xg0, xg1, xg2, xg3, xg4, 3, xgresulttxt);
			break;
		case R.id.xg4:
			setbg(xg0, xg1, xg2, xg3, xg4, 4, xgresulttxt);
			break;

		case R.id.hj0:
			setbg(hj0, hj1, hj2, hj3, hj4, 0, hjresulttxt);
			break;
		case R.id.hj1:
			setbg(hj0, hj1, hj2, hj3, hj4, 1, hjresulttxt);
			break;
		case R.id.hj2:
			setbg(hj0, hj1, hj2, hj3, hj4, 2, hjresulttxt);
			break;
		case R.id.hj3:
			setbg(hj0, hj1, hj2, hj3, hj4, 3, hjresulttxt);
			break;
		case R.id.hj4:
			setbg(hj0, hj1, hj2, hj3, hj4, 4, hjresulttxt);
			break;

		case R.id.fw0:
			setbg(fw0, fw1, fw2, fw3, fw4, 0, fwresulttxt);
			break;
		case R.id.fw1:
			setbg(fw0, fw1, fw2, fw3, fw4, 1, fwresulttxt);
			break;
		case R.id.fw2:
			setbg(fw0, fw1, fw2, fw3, fw4, 2, fwresulttxt);
			break;
		case R.id.fw3:
			setbg(fw0, fw1, fw2, fw3, fw4, 3, fwresulttxt);
			break;
		case R.id.fw4:
			setbg(fw0, fw1, fw2, fw3, fw4, 4, fwresulttxt);
			break;
		case R.id.submit:
			// Disabled first so a second tap cannot post twice; every way out re-enables it: the
			// validation failure below, or either callback.
			button.setClickable(false);
			String msgContent = msg.getText().toString();
			// a rating that was never chosen has no tag yet
			String xg = xgresulttxt.getTag() == null ? null : xgresulttxt
					.getTag().toString();
			String hj = hjresulttxt.getTag() == null ? null : hjresulttxt
					.getTag().toString();
			String fw = fwresulttxt.getTag() == null ? null : fwresulttxt
					.getTag().toString();

			// Sends only when a star is chosen, the message is non-empty and all three rows have a
			// tag; otherwise the button is re-enabled, a toast asks for the missing parts, and
			// nothing is sent.
			if (!(starTag > 0 && msgContent != null && !"".equals(msgContent)
					&& xg != null && !"".equals(xg) && hj != null
					&& !"".equals(hj) && fw != null && !"".equals(fw))) {
				button.setClickable(true);
				Utils.Toast(mMainActivity, "请您完整填写评价信息，帮助更多爱美朋友");
				return;
			}

			// The dialog stays up until CommentCallBack closes it in onSuccess or onFailure.
			showProgressDialog(R.string.progress_title,
					R.string.progress_message);
			AjaxParams aj = new AjaxParams();
			// starLevel goes out as 1 to 5, while effect, environment and hosService carry the row
			// indexes 0 to 4 as strings, for example "3" for a row's fourth segment.
			aj.put("hId", model.id + "");
			aj.put("userId", mMainActivity.getLoginUserId());
			aj.put("nickname", mMainActivity.getUserName());
			aj.put("userImage", mMainActivity.getUserHeadImg());
			aj.put("commentContent", msgContent);
			aj.put("starLevel", starTag + "");
			aj.put("effect", xg);
			aj.put("environment", hj);
			aj.put("hosService", fw);
			// The picture fields are always sent empty; this screen has no image input.
			aj.put("picture1", "");
			aj.put("picture2", "");
			aj.put("picture3", "");

			new FinalHttp().post(
					"http://api.app-backend.example:81/androidv20/AddHospitalComment.ashx", aj,
					new CommentCallBack());
			break;

		default:
			break;
		}

	}

	/**
	 * Repaints one five-segment row. Segments 0 to num get the filled drawables and white text,
	 * and the rest get the plain drawables and grey text; the two end segments use their own left
	 * and right shapes. It then records num on result as both tag and label. num must be 0 to 4,
	 * because any other value skips every branch and then pjArr[num] throws.
	 */
	public void setbg(TextView t0, TextView t1, TextView t2, TextView t3,
			TextView t4, int num, TextView result) {
		if (num == 0) {
			t0.setBackgroundResource(R.drawable.left_o);
			t0.setTextColor(Color.parseColor("#FFFFFF"));
			t1.setBackgroundResource(R.drawable.center_w);
			t1.setTextColor(Color.parseColor("#9a9a9a"));
			t2.setBackgroundResource(R.drawable.center_w);
			t2.setTextColor(Color.parseColor("#9a9a9a"));
			t3.setBackgroundResource(R.drawable.center_w);
			t3.setTextColor(Color.parseColor("#9a9a9a"));
			t4.setBackgroundResource(R.drawable.right_w);
			t4.setTextColor(Color.parseColor("#9a9a9a"));
		} else if (num == 1) {
			t0.setBackgroundResource(R.drawable.left_o);
			t0.setTextColor(Color.parseColor("#FFFFFF"));
			t1.setBackgroundResource(R.drawable.center_o);
			t1.setTextColor(Color.parseColor("#FFFFFF"));
			t2.setBackgroundResource(R.drawable.center_w);
			t2.setTextColor(Color.parseColor("#9a9a9a"));
			t3.setBackgroundResource(R.drawable.center_w);
			t3.setTextColor(Color.parseColor("#9a9a9a"));
			t4.setBackgroundResource(R.drawable.right_w);
			t4.setTextColor(Color.parseColor("#9a9a9a"));
		} else if (num == 2) {
			t0.setBackgroundResource(R.drawable.left_o);
			t0.setTextColor(Color.parseColor("#FFFFFF"));
			t1.setBackgroundResource(R.drawable.center_o);
			t1.setTextColor(Color.parseColor("#FFFFFF"));
			t2.setBackgroundResource(R.drawable.center_o);
			t2.setTextColor(Color.parseColor("#FFFFFF"));
			t3.setBackgroundResource(R.drawable.center_w);
			t3.setTextColor(Color.parseColor("#9a9a9a"));
			t4.setBackgroundResource(R.drawable.right_w);
			t4.setTextColor(Color.parseColor("#9a9a9a"));
		} else if (num == 3) {
			t0.setBackgroundResource(R.drawable.left_o);
			t0.setTextColor(Color.parseColor("#FFFFFF"));
			t1.setBackgroundResource(R.drawable.center_o);
			t1.setTextColor(Color.parseColor("#FFFFFF"));
			t2.setBackgroundResource(R.drawable.center_o);
			t2.setTextColor(Color.parseColor("#FFFFFF"));
			t3.setBackgroundResource(R.drawable.center_o);
			t3.setTextColor(Color.parseColor("#FFFFFF"));
			t4.setBackgroundResource(R.drawable.right_w);
			t4.setTextColor(Color.parseColor("#9a9a9a"));

		} else if (num == 4) {
			t0.setBackgroundResource(R.drawable.left_o);
			t0.setTextColor(Color.parseColor("#FFFFFF"));
			t1.setBackgroundResource(R.drawable.center_o);
			t1.setTextColor(Color.parseColor("#FFFFFF"));
			t2.setBackgroundResource(R.drawable.center_o);
			t2.setTextColor(Color.parseColor("#FFFFFF"));
			t3.setBackgroundResource(R.drawable.center_o);
			t3.setTextColor(Color.parseColor("#FFFFFF"));
			t4.setBackgroundResource(R.drawable.right_o);
			t4.setTextColor(Color.parseColor("#FFFFFF"));
		}
		// The tag is an Integer; submit reads it back with toString(), so index 2 is sent as "2".
		result.setTag(num);
		result.setText(pjArr[num]);
	}

	/**
	 * All UI work in both callbacks is guarded by isDestoryView; when that flag is set, the reply
	 * is dropped and the dialog and button are left as they are.
	 */
	private class CommentCallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			if (!isDestoryView) {
				mMainActivity.AddUserGoldLog(9, 0, 0);
				cancelProgressDialog();
				button.setClickable(true);
				// Broadcasts the refresh action named by FmHosptialMainDetailFragment so a
				// listener can reload, then pops this screen off the back stack.
				Intent intent = new Intent(
						FmHosptialMainDetailFragment.ACTION_HOSPITALMAIN_REFRESH);
				mMainActivity.sendBroadcast(intent);
				Utils.Toast(mMainActivity, "感谢您的评价");
				getFragmentManager().popBackStackImmediate();
			}

		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			if (!isDestoryView) {
				// Shows the library's failure message as is, and re-enables the button so the user
				// can retry with the same inputs still filled in.
				Utils.Toast(mMainActivity, "评价出错：" + strMsg);
				cancelProgressDialog();
				button.setClickable(true);
			}

		}
	}
}
