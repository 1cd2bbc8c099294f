/*
 * Shows a paged list of the logged-in user's posts or, on the second tab, their saved posts,
 * fetched ten at a time by GET from a service path chosen by action. setData() and each tab change
 * reset paging and call reloadList; when scrolling stops on the last row, the next page is
 * requested while hasMore holds. CallBack parses each reply into mData, advances pageNumber, and
 * stops paging once a page returns fewer than ten items, ignoring any reply that is not from the
 * latest request. MyAdapter draws each post with its images and, on tap, opens its thread.
 */
package com.lorvara.android.zface.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorvara.android.zface.R;
import com.lorvara.android.zface.model.BaseAjaxParams;
import com.lorvara.android.zface.parser.BaseParser;
import com.lorvara.android.zface.parser.DCListDetailCommandParser;
import com.lorvara.android.zface.parser.DCListDetailSubParser;
import com.lorvara.android.zface.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

@Deprecated
public class FmMyTieZhiFragment extends BaseFragment {
    private RadioGroup radioGroup1;
    private ListView listView1;
    /**
     * Backing list for MyAdapter; it is cleared on a tab change or when page 1 arrives, and
     * appended to for later pages.
     */
    private List<DCListDetailSubParser.DCListDetailSubModel> mData = new ArrayList<DCListDetailSubParser.DCListDetailSubModel>();

    /**
     * Set to false once a page returns fewer than 10 items, which stops scroll-triggered loads
     * until a tab change resets it.
     */
    boolean hasMore = true;
    private MyAdapter mMyAdapter = new MyAdapter();
    /**
     * Path segment appended to the base address; it switches between the two tabs' actions.
     */
    private String action = "GetZhutieByUserid";
    /**
     * Next page to request, starting at 1; it is advanced only after a successful reply.
     */
    private int pageNumber = 1;
    // Only the reply to the latest request is shown; an earlier one (the other tab's, or the same
    // page asked for again at the list's end) would be appended to it.
    private CallBack mCallBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mytiezhi_fragment, null);
        RadioButton radio0 = (RadioButton) view.findViewById(R.id.radio0);
        RadioButton radio1 = (RadioButton) view.findViewById(R.id.radio1);
        listView1 = (ListView) view.findViewById(R.id.listView1);
        listView1.setAdapter(mMyAdapter);
        listView1.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page when scrolling stops with the last adapter row visible; for
                // example, with 10 rows loaded, position 9 visible and hasMore true, it requests
                // page 2.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == (mMyAdapter.getCount() - 1) && hasMore) {
                    reloadList();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        radioGroup1 = (RadioGroup) view.findViewById(R.id.radioGroup1);
        radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showProgressDialog(R.string.progress_title, R.string.progress_message);
                // Clears the old rows and resets paging before switching action, so the new tab's
                // first reply replaces the list instead of appending to it.
                mData.clear();
                if (mMyAdapter != null) {
                    mMyAdapter.notifyDataSetChanged();
                }
                pageNumber = 1;
                hasMore = true;

                // Any id other than radio0 selects the saved-posts action.
                if (checkedId == R.id.radio0) {
                    action = "GetZhutieByUserid";
                } else {
                    action = "GetConnectionByUserid";
                }

                showProgressDialog(R.string.progress_title, R.string.progress_message);
                reloadList();
            }
        });
        radio0.setText("我的帖子");
        radio1.setText("我的收藏");
        setBack(view);
        return view;
    }

    @Override
    protected void setData() {
        // The first load uses the default action and page 1.
        showProgressDialog(R.string.progress_title, R.string.progress_message);
        reloadList();
    }

    /**
     * 重新加载列表
     */
    private void reloadList() {
        // Each call builds a request for the current pageNumber and action; the page size of 10
        // matches the size check in CallBack.
        BaseAjaxParams aj = new BaseAjaxParams();
        aj.put("pagenumber", pageNumber + "");
        aj.put("pagesize", "10");
        aj.put("userid", mMainActivity.getLoginUserId());

        // Replacing mCallBack makes the reply to any earlier request stale, so CallBack drops it.
        mCallBack = new CallBack();
        new FinalHttp().get("http://apitieba.app-backend.example/" + action, aj, mCallBack);
    }

    private class CallBack extends AjaxCallBack<String> {
        @Override
        public void onSuccess(String t) {
            super.onSuccess(t);
            // The dialog is closed for every reply, including a stale one.
            cancelProgressDialog();
            if (!isDestoryView && this == mCallBack) {

                DCListDetailSubParser parser = new DCListDetailSubParser();
                List<DCListDetailSubParser.DCListDetailSubModel> temp = (List) parser.parser(t);
                if (parser.status == BaseParser.SUCCESS_CODE) {
                    // A short page marks the end; for example, 7 items set hasMore to false, so
                    // further scrolling sends nothing.
                    if (temp.size() < 10) {
                        hasMore = false;
                    }
                    // On page 1 the list is cleared again, dropping anything left over from
                    // before.
                    if (pageNumber == 1) {
                        mData.clear();
                    }
                    pageNumber++;
                    mData.addAll(temp);
                    mMyAdapter.notifyDataSetChanged();
                } else {
                    Utils.Toast(mMainActivity, "" + parser.error);
                }
                // Shown whenever the list is still empty after this reply, including after a parse
                // error.
                if (mData.size() == 0) {
                    Utils.Toast(mMainActivity, getResources().getString(R.string.noData));
                }
            }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            cancelProgressDialog();
            // pageNumber is left unchanged on failure, so the next idle scroll to the end asks for
            // the same page again.
            if (!isDestoryView) {
                Utils.Toast(mMainActivity, "" + getResources().getString(R.string.afinal_errnet));
            }
        }
    }

    private class MyAdapter extends BaseAdapter implements View.OnClickListener {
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView but rebuilds the image strip every time: it removes all child
            // views, then inflates one image item per picture, sized by the model's width and
            // height.
            if (convertView == null) {
                convertView = LayoutInflater.from(mMainActivity).inflate(R.layout.item_zfacelist_detail_listitem, null);
            }

            TextView txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            TextView txtcount = (TextView) convertView.findViewById(R.id.txtCount);
            TextView txtzuozhe = (TextView) convertView.findViewById(R.id.txtzuozhe);
            TextView txtshijian = (TextView) convertView.findViewById(R.id.txtshijian);

            txtTitle.setText(mData.get(position).title);
            txtcount.setText("" + mData.get(position).count);
            txtzuozhe.setText(mData.get(position).zuozhe);
            txtshijian.setText(mData.get(position).shijian);
            LinearLayout linearLayoutImg = (LinearLayout) convertView.findViewById(R.id.linearLayoutImg);
            linearLayoutImg.removeAllViews();
            for (int i = 0; i < mData.get(position).images.size(); i++) {
                View v = LayoutInflater.from(mMainActivity).inflate(R.layout.item_dclistdetail_command_imgitem, null);
                ImageView imageView1 = (ImageView) v.findViewById(R.id.imageView1);
                DCListDetailSubParser.PicModel pModel = mData.get(position).images.get(i);
                mMainActivity.mFinalBitmap.display(imageView1, pModel.imgUrl, pModel.width, pModel.height);
                linearLayoutImg.addView(v);
            }
            // The row model goes on the root view's tag so onClick can read it back without
            // needing a position.
            convertView.setTag(mData.get(position));
            convertView.findViewById(R.id.root).setTag(mData.get(position));
            convertView.findViewById(R.id.root).setOnClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Copies the post's ids and text fields into a command model and hands it to
            // addFragmentOfSubTie, which opens the thread.
            DCListDetailSubParser.DCListDetailSubModel temp = (DCListDetailSubParser.DCListDetailSubModel) v.getTag();
            DCListDetailCommandParser.DCListDetailCommandModel model = new DCListDetailCommandParser.DCListDetailCommandModel();
            model.cid = temp.cid;
            model.id = temp.id;
            model.title = temp.title;
            model.count = temp.count;
            model.zuozhe = temp.zuozhe;
            model.shijian = temp.shijian;
            mMainActivity.addFragmentOfSubTie(model);
        }
    }
}
