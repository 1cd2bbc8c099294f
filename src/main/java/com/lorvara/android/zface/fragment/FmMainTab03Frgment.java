/*
 * Shows a pull-to-refresh list of discussion boards parsed by DCListParser, with a header line for
 * a user count and a row of shortcut images above it. setData first fills the list from the cached
 * copy of the last good response and then asks the server for fresh data. BackCall replaces mData
 * and rewrites the cache only when the parser reports success. A second request fills the header
 * count. Tapping a row opens a board detail screen, and the images and button open web views or
 * other screens through mMainActivity.
 */
package com.lorvara.android.zface.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvara.android.zface.R;
import com.lorvara.android.zface.model.CacheData;
import com.lorvara.android.zface.model.CacheFactory;
import com.lorvara.android.zface.parser.BaseParser;
import com.lorvara.android.zface.parser.DCListParser;
import com.lorvara.android.zface.parser.SaleItemParser;
import com.lorvara.android.zface.views.RTPullListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;

public class FmMainTab03Frgment extends BaseFragment implements
        View.OnClickListener {
    private RTPullListView mListView;
    private MyAdapter mMyAdapter = new MyAdapter();
    /**
     * Shared by the adapter, the cache load and BackCall; each of them swaps the whole list
     * reference and then calls notifyDataSetChanged, so the adapter always reads the latest list.
     */
    private List<DCListParser.DCListModel> mData = new ArrayList<DCListParser.DCListModel>();
    private TextView txtUserCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_maintab03_fragment,
                null);
        view.findViewById(R.id.saleItemBtn).setOnClickListener(this);
        mListView = (RTPullListView) view.findViewById(R.id.listView1);
        View header = LayoutInflater.from(mMainActivity).inflate(
                R.layout.head_zface_listview, null);
        txtUserCount = (TextView) header.findViewById(R.id.txtUserCount);
        // The header is added before setAdapter, which older Android versions require. After this,
        // the list wraps the adapter, and the positions passed to item clicks count the header
        // row.
        mListView.addHeaderView(header);
        mListView.setAdapter(mMyAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // parent.getAdapter() is the header-aware wrapper: position 0 is the header and
                // yields null, while position 1 yields mData.get(0). The null check keeps a header
                // tap from opening a detail screen.
                DCListParser.DCListModel board = (DCListParser.DCListModel) parent.getAdapter().getItem(position);
                if (board != null) {
                    mMainActivity.addFragmentOfZFaceDetail(board);
                }
            }
        });
        // Pulling down runs the same request as setData. BackCall ends the refresh animation on
        // success and on failure alike.
        mListView.setonRefreshListener(new RTPullListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadList();
            }
        });
        view.findViewById(R.id.imageView1).setOnClickListener(this);
        view.findViewById(R.id.imageView2).setOnClickListener(this);
        view.findViewById(R.id.imageView3).setOnClickListener(this);
        view.findViewById(R.id.imageView4).setOnClickListener(this);
        return view;
    }

    @Override
    protected void setData() {
        setTitle(getView(), "整吧");
        // Cache key 3 is the key BackCall writes to, so the list shows the last successful
        // response before the network answers.
        CacheData cache = CacheFactory.getCache(mMainActivity.mFinalDb,
                3);
        if (cache != null) {
            String data = cache.getCacheData();
            mData = (List) new DCListParser().parser(data);
            mMyAdapter.notifyDataSetChanged();
        }
        // Runs even when a cache was found, so cached rows are always followed by a fresh fetch.
        reloadList();

        new FinalHttp().get("http://apiforum.facehub.example/UserCountServlet",
                new CallBackCount());
    }

    private void reloadList() {
        new FinalHttp().get("http://apiforum.facehub.example/GetTBClassServlet",
                new BackCall());
    }

    public class BackCall extends AjaxCallBack<String> {
        @Override
        public void onSuccess(String t) {
            super.onSuccess(t);
            // The response can arrive after the fragment's view is gone; isDestoryView keeps the
            // callback from touching the list then.
            if (!isDestoryView) {
                mListView.onRefreshComplete();
                DCListParser obtainParser = new DCListParser();
                List data = (List) obtainParser.parser(t);
                // On a non-success status, the old rows and the cache are both kept. Only a
                // successful parse replaces them.
                if (obtainParser.status == BaseParser.SUCCESS_CODE) {
                    mData = data;
                    mMyAdapter.notifyDataSetChanged();
                    CacheFactory.saveCache(mMainActivity.mFinalDb, t,
                            3);
                }
            }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            if (!isDestoryView) {
                mListView.onRefreshComplete();
            }
        }
    }

    private class CallBackCount extends AjaxCallBack<String> {
        @Override
        public void onSuccess(String t) {
            super.onSuccess(t);
            // The empty anonymous subclass only gives access to BaseParser's generic parsing and
            // its joObject.
            BaseParser obtainParser = new BaseParser() {
            };
            obtainParser.parser(t);
            try {
                // Reads state and msg directly from the parsed object. A missing key throws
                // JSONException, which is printed, and the header text stays unchanged.
                int state = obtainParser.joObject.getInt("state");
                if (state == BaseParser.SUCCESS_CODE) {
                    String msg = obtainParser.joObject.getString("msg");
                    txtUserCount.setText("【整吧】" + msg+"位求美者经验交谈");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Backs the list purely from mData. Positions here are zero-based data rows with no header
     * counted.
     */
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses a recycled row when one is given; the child views are still looked up on
            // every call.
            if (convertView == null) {
                convertView = LayoutInflater.from(mMainActivity).inflate(
                        R.layout.item_zface_listview_item, null);
            }
            TextView imageView1 = (TextView) convertView
                    .findViewById(R.id.imageView1);
            TextView txtclassName = (TextView) convertView
                    .findViewById(R.id.txtclassname);
            TextView txtbeizhu = (TextView) convertView
                    .findViewById(R.id.txtbeizhu);
            TextView txtreplycount = (TextView) convertView
                    .findViewById(R.id.txtreplycount);
            TextView txtreplytodaycount = (TextView) convertView
                    .findViewById(R.id.txtreplytodaycount);

            // classloglo is handed to mFinalBitmap as the image source for the row's imageView1.
            mMainActivity.mFinalBitmap.display(imageView1,
                    mData.get(position).classloglo);

            txtclassName.setText(mData.get(position).classname);
            txtbeizhu.setText(mData.get(position).beizhu);
            // The counts are joined to an empty string so that setText receives text; a bare int
            // would be taken as a resource id.
            txtreplycount.setText("" + mData.get(position).replycount);
            txtreplytodaycount
                    .setText("" + mData.get(position).replytodaycount);

            return convertView;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Each shortcut image opens either a titled web view or another screen through
        // mMainActivity.
        case R.id.imageView1:
            mMainActivity
                    .addFragmentOfWebView(
                            "http://infoapp.3g.qq.com/g/s?aid=astro&g_ut=3&g_f=23030#toplist?tab=new",
                            "美眉测试");
            break;

        case R.id.imageView2:
            mMainActivity.addFragmentOfGCSubViewDetail();
            break;
        case R.id.imageView3:
            mMainActivity.addFragmentOfWebView("http://m.zxzx.me/shishang",
                    "潮流资讯");
            break;
        case R.id.imageView4:
            mMainActivity.addFragmentOfWebView(
                    "http://mall.facehub.example/", "逛服装街");
            break;

        case R.id.saleItemBtn:
        	// The sale item list screen gets a fresh model whose ItemId is -1, together with the
        	// string "-1".
        	SaleItemParser.SaleItemModel saleItemInfo = new SaleItemParser.SaleItemModel();
        	saleItemInfo.ItemId = -1;
            mMainActivity.addFmSaleItemListFragment(saleItemInfo, "-1");
            break;
        }
    }
}
