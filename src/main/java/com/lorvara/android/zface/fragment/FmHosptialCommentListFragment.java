/*
 * Shows one hospital's comments in a pull-to-refresh list, fetched ten at a time from a remote
 * service, and lets the user post a new comment. setModel must supply the hospital before setData
 * runs the first load. Pulling down resets paging to page one, and stopping the scroll at the
 * bottom asks for the next page while hasMore holds. Each reply goes to CallBack, which appends to
 * mData (clearing it first for page one), advances pageNumber and refreshes MyAdapter. A posted
 * comment resets paging, tells the detail screen by broadcast and reloads from page one.
 */
package com.lorvara.android.zface.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.android.zface.R;
import com.lorvara.android.zface.parser.BaseParser;
import com.lorvara.android.zface.parser.HospitalCommentParser;
import com.lorvara.android.zface.parser.HospitalCommentParser.HospitalComment;
import com.lorvara.android.zface.parser.OrgListParser.OrgListModel;
import com.lorvara.android.zface.utils.Utils;
import com.lorvara.android.zface.views.RTPullListView;
import com.lorvara.android.zface.views.RTPullListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

@Deprecated
public class FmHosptialCommentListFragment extends BaseFragment implements OnClickListener {
    RTPullListView mListView;
    private MyAdapter mMyAdapter = new MyAdapter();
    /**
     * Rows shown by MyAdapter; only CallBack changes it, so the list and the adapter count always
     * agree.
     */
    private List<HospitalComment> mData = new ArrayList<HospitalComment>();
    /**
     * Next page to request, starting at 1; it moves forward only after a successful reply, so a
     * failed page is asked for again.
     */
    private int pageNumber = 1;
    /**
     * Cleared once a reply holds fewer rows than the page size; refresh and a new post set it
     * again.
     */
    boolean hasMore = true;
    // Only the reply to the latest request is shown; an earlier one (the same page asked for by a
    // second stop at the bottom) would be appended to it.
    private CallBack mCallBack;
    private EditText edtSms;
    private OrgListModel mModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hospital_comment_fragment, null);
        setBack(view);
        edtSms = (EditText) view.findViewById(R.id.edtSms);
        mListView = (RTPullListView) view.findViewById(R.id.listView1);
        mListView.setonRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting before the request makes the reply take the page-one path, which
                // clears the old rows instead of appending.
                pageNumber = 1;
                hasMore = true;
                reloadList();
            }
        });
        mListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        mListView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // load the next page once the last row is visible (after the header row)
                        if (view.getLastVisiblePosition() == mMyAdapter.getCount()) {
                            if (hasMore) {
                                reloadList();
                            }
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        mListView.setAdapter(mMyAdapter);
        view.findViewById(R.id.btnSend).setOnClickListener(this);
        return view;
    }

    /**
     * Does nothing, not even showing the progress dialog, while no hospital model is set.
     */
    private void reloadList() {
        if (mModel != null) {
            showProgressDialog(R.string.progress_title,R.string.progress_message);
            AjaxParams aj = new AjaxParams();
            aj.put("hId", mModel.id);
            // Must match the size check in CallBack: a reply shorter than this ends paging.
            aj.put("pageSize", "10");
            aj.put("pageNumber", pageNumber + "");
            FinalHttp fh = new FinalHttp();
            // Replacing the field makes any reply still in flight stale, so CallBack ignores it.
            mCallBack = new CallBack();
            fh.post("http://api.server.example:81/androidv20/GetHospitalCommentList.ashx", aj, mCallBack);
        }
    }

    public void setModel(OrgListModel model) {
        this.mModel = model;
    }

    @Override
    protected void setData() {
        setTitle(getView(), "医院评论列表");
        // The first load runs here, after the title is set, and uses the model given to setModel.
        reloadList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSend:
                String sms = edtSms.getText().toString();
                // Blank input sends nothing; the ratings and pictures below are fixed values, as
                // this screen only collects text.
                if (sms != null && !"".equals(sms)) {
                    AjaxParams aj = new AjaxParams();
                    aj.put("hId", mModel.id + "");
                    aj.put("userId", mMainActivity.getLoginUserId());
                    aj.put("nickname", mMainActivity.getUserName());
                    aj.put("userImage", mMainActivity.getUserHeadImg());
                    aj.put("commentContent", sms);
                    aj.put("starLevel", "1");
                    aj.put("effect", "1");
                    aj.put("environment", "1");
                    aj.put("hosService", "1");
                    aj.put("picture1", "");
                    aj.put("picture2", "");
                    aj.put("picture3", "");
                    FinalHttp fh = new FinalHttp();
                    fh.post("http://api.server.example:81/androidv20/AddHospitalComment.ashx", aj, new CommentCallBack());
                }
                break;
        }

    }

    private class CallBack extends AjaxCallBack<String> {
        @SuppressWarnings("unchecked")
        @Override
        public void onSuccess(String t) {
            super.onSuccess(t);
            // The dialog is closed even for a stale or failed reply, since only one dialog is
            // shown for all requests.
            cancelProgressDialog();
            if (!isDestoryView && this == mCallBack) {
                HospitalCommentParser parser = new HospitalCommentParser();
                List<HospitalComment> temp = (List<HospitalComment>) parser.parser(t);
                if (parser.status == BaseParser.SUCCESS_CODE) {
                    // With pages of 10, page 3 returning 4 rows clears hasMore and leaves
                    // pageNumber at 4, so reaching the bottom again loads nothing.
                    if (temp.size() < 10) {
                        hasMore = false;
                    }
                    // Only page one clears the old rows and closes the pull header, which a
                    // pull-down left open.
                    if (pageNumber == 1) {
                        mData.clear();
                        mListView.onRefreshComplete();
                    }
                    mData.addAll(temp);
                    // Advanced after the rows are added, so the next bottom stop asks for the
                    // following page; a reply whose status is not success changes nothing.
                    pageNumber++;
                    if (mMyAdapter != null) mMyAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            cancelProgressDialog();
            // Failures are not checked against mCallBack, so a stale failure still closes the
            // header and shows its message.
            if (!isDestoryView) {
                mListView.onRefreshComplete();
                Utils.Toast(mMainActivity, strMsg);
            }
        }
    }

    private class CommentCallBack extends AjaxCallBack<String> {
        @Override
        public void onSuccess(String t) {
            super.onSuccess(t);
            if (!isDestoryView) {
                BaseParser parser = new BaseParser() {
                };
                parser.parser(t);
                if (parser.status != BaseParser.SUCCESS_CODE) {
                    Utils.Toast(mMainActivity, parser.error);
                    return;
                }
                // After a successful post the input is cleared and paging reset, so the reload
                // below replaces the list with page one, where the new comment can appear.
                edtSms.setText("");
                pageNumber = 1;
                hasMore = true;
                // Tells the hospital detail screen to refresh its own data.
                Intent intent = new Intent(FmHosptialMainDetailFragment.ACTION_HOSPITALMAIN_REFRESH);
                mMainActivity.sendBroadcast(intent);
                reloadList();
            }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            if (!isDestoryView) {
                mListView.onRefreshComplete();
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
            // Ids are positions, so they change when the list is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are inflated only once and then reused; the child views are looked up
            // again on every call.
            if (convertView == null) {
                convertView = View.inflate(mMainActivity, R.layout.listview_hospital_comment_listitem, null);

            }
            ImageView commotImgLogo = (ImageView) convertView.findViewById(R.id.commotImgLogo);
            TextView commotName = (TextView) convertView.findViewById(R.id.commotName);
            TextView commotDetail = (TextView) convertView.findViewById(R.id.commotDetail);
            TextView commotTime = (TextView) convertView.findViewById(R.id.commotTime);
            HospitalComment info = mData.get(position);
            // The avatar is loaded from the comment's image address by the activity's shared image
            // loader.
            mMainActivity.mFinalBitmap.display(commotImgLogo, info.userImage);
            commotName.setText(info.nickname);
            commotDetail.setText(info.commentContent);
            commotTime.setText(info.createdTime);
            return convertView;
        }
    }
}
