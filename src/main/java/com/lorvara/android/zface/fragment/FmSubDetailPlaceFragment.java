/*
 * Shows one thread's replies as a paged, pull-to-refresh list and lets the user post a text reply
 * with up to three attached images, plus favourite, share and sort actions. setData(model) must be
 * called before the view is built, because setData(), reloadList() and every request read the
 * thread's id, cid, title and author from that model. reloadList() asks for page pageNumber of ten
 * rows, and CallBack appends that page to mData, advances pageNumber and clears hasMore on a short
 * page, while MyAdapter renders mData. Every restart path (pull, author filter, sort, successful
 * reply) sets pageNumber to 1 and hasMore to true, so the next CallBack clears mData before
 * adding. Picked or shot images live as ExMImage children of mLinearlayoutExImages whose tags hold
 * file paths, and are sent as img0..img2 with a reply.
 */
package com.lorvara.android.zface.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvara.android.zface.R;
import com.lorvara.android.zface.model.BaseAjaxParams;
import com.lorvara.android.zface.parser.BaseParser;
import com.lorvara.android.zface.parser.DCListDetailCommandParser.DCListDetailCommandModel;
import com.lorvara.android.zface.parser.DCListDetailSubParser;
import com.lorvara.android.zface.parser.DCListDetailSubParser.DCListDetailSubModel;
import com.lorvara.android.zface.parser.DCListDetailSubParser.PicModel;
import com.lorvara.android.zface.share.util.ShareUtil;
import com.lorvara.android.zface.utils.Utils;
import com.lorvara.android.zface.views.ExMImage;
import com.lorvara.android.zface.views.RTPullListView;
import com.lorvara.android.zface.views.TitleButton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class FmSubDetailPlaceFragment extends BaseFragment implements View.OnClickListener {

	private RTPullListView mListView;
	private MyAdapter mMyAdapter = new MyAdapter();
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
	 * a camera shot (0) from a gallery pick (1).
	 */
	private int CAMERA_RESULT = 0;
	private int PHOTO_RESULT = 1;
	private Button btnTakeCamer;
	private Button btnTakePic;
	private LinearLayout mLinearlayoutExImages;
	/**
	 * Rows shown by MyAdapter: replaced when page 1 arrives, appended for every later page.
	 */
	private List<DCListDetailSubModel> mData = new ArrayList<DCListDetailSubModel>();
	private EditText edtSms;
	/**
	 * Thread being viewed, supplied through setData(model); onCreateView's listeners, setData()
	 * and reloadList() all dereference it, so it must be set before the fragment is shown.
	 */
	private DCListDetailCommandModel model;
	private LinearLayout linearLayoutControl;
	private LinearLayout linearlayoutPics;
	CheckBox chkZuo,chkBokInputType;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_subdetailplacard_fragment, null);
		// 楼主
		chkZuo = (CheckBox)view.findViewById(R.id.checkBox1);
		// Toggling the author filter restarts paging from page 1; reloadList() reads this box and
		// sends model.zuozhe as the filter, or an empty string when unchecked.
		chkZuo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				showProgressDialog(R.string.progress_title,R.string.progress_message); 
				pageNumber = 1;
				hasMore = true;
				reloadList();
			}
		});
				
		//输入框
		edtSms = (EditText)view.findViewById(R.id.edtSms);		
		edtSms.setVisibility(View.VISIBLE);
		edtSms.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
												
				// The user state is tested before the action id, so any editor action while
				// getUserState() returns -10 shows the toast and opens the user-info fragment
				// instead of posting.
				if(mMainActivity.getUserState() == -10){
					
					Utils.Toast(mMainActivity, "注册后才能发帖哦,请到个人中心-个人资料里面进行注册使用");
					mMainActivity.addFragmentOfUserInfo();
				}
				else if (actionId == EditorInfo.IME_ACTION_SEND) {
					
					// Empty text sends nothing, yet the listener still returns true and consumes
					// the action.
					if (!edtSms.getText().toString().equals(""))
					{						
						Utils.setHideInputMethod(mMainActivity);
						BaseAjaxParams aj = new BaseAjaxParams();
						aj.put("zid", "" + model.id);
						aj.put("cid", "" + model.cid);
						aj.put("title", "");
						aj.put("body", "" + edtSms.getText().toString());
						aj.put("zuozhe", "");
						aj.put("shijian", "");
						aj.put("userid", mMainActivity.getLoginUserId()); // 用户id
				
						// Each attached preview's tag is its file path (set in addView), and the
						// loop index names the fields img0, img1, img2; a FileNotFoundException
						// from put skips only that image.
						for (int i = 0; i < mLinearlayoutExImages.getChildCount(); i++) {
							try {
								File file;
								String filePath = mLinearlayoutExImages.getChildAt(i).getTag().toString();
								file = new File(filePath);
						
								aj.put("img" + i, file);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
						}
				
						String url = "http://api.board.example/ReplyServlet";
						// Closed by ReplyCallBack on both success and failure.
						showProgressDialog(R.string.progress_title,R.string.progress_message); 
						new FinalHttp().post(url, aj, new ReplyCallBack());
					}										
				}
				return true;
				
			}

			
		});
		
		//控制器
		linearLayoutControl= (LinearLayout)view.findViewById(R.id.linearLayoutControl);		
		mListView = (RTPullListView)view.findViewById(R.id.listView1);
		mListView.setAdapter(mMyAdapter);
		
		linearlayoutPics= (LinearLayout) view.findViewById(R.id.linearlayoutPics);
		mLinearlayoutExImages= (LinearLayout) view.findViewById(R.id.linearlayoutExImages);
		btnTakeCamer= (Button) view.findViewById(R.id.btnTakeCamer);
		btnTakePic= (Button) view.findViewById(R.id.btnTakePic);
		
		// Pull-to-refresh restarts paging at page 1 and re-enables loading more.
		mListView.setonRefreshListener(new RTPullListView.OnRefreshListener()
		{
			public void onRefresh()
			{
				pageNumber = 1;
				hasMore = true;
				reloadList();
			}
		});
		
		mListView.setDrawSelectorOnTop(false);
		btnTakePic.setOnClickListener(this);
		btnTakeCamer.setOnClickListener(this);
		//返回
		setBack(view);
		//控制器 收藏/分享/排序
		view.findViewById(R.id.txtCtrFav).setOnClickListener(onClickController);
		view.findViewById(R.id.txtCtrShare).setOnClickListener(onClickController);		
		view.findViewById(R.id.txtCtrSort).setOnClickListener(onClickController);
		// The menu button toggles the favourite/share/sort bar; the pop animation plays only when
		// the bar is shown.
		setMenu(view, R.drawable.icon_control, new TitleButton.OnClickListener() {
			
			@Override
			public void onItemClick(View v) {
				if(linearLayoutControl.getVisibility() == View.VISIBLE){
					linearLayoutControl.setVisibility(View.GONE);
				}
				else{
					linearLayoutControl.setVisibility(View.VISIBLE);
					linearLayoutControl.startAnimation(AnimationUtils.loadAnimation(
	        		mMainActivity, R.anim.scale_pop));
				}
			}
		});
		//input type
		 chkBokInputType= (CheckBox) view.findViewById(R.id.chkInputType);
		 // The box is checked before its listener is attached, so this initial state fires no
		 // callback and the text box stays visible. Afterwards checked means text mode with the
		 // keyboard shown, and unchecked swaps to the image panel and hides the keyboard.
		 chkBokInputType.setChecked(true);
		 chkBokInputType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		 	{
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
            							boolean isChecked)
            {
            	if(isChecked) {
                	edtSms.setVisibility(View.VISIBLE);
                	linearlayoutPics.setVisibility(View.GONE);
                	Utils.setInputMethod(mMainActivity, edtSms, true);
                }
                else 
                {
                	edtSms.setVisibility(View.GONE);
                	linearlayoutPics.setVisibility(View.VISIBLE);
                	Utils.setHideInputMethod(mMainActivity);
                }
                
            }
       });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
         
            @Override
            public void onScrollStateChanged(AbsListView view,
                    int scrollState)
            {
            	Log.d("ddd", "scrollState="+scrollState+"  lastVisiblePosition="+view.getLastVisiblePosition()+"  mDataSize="+(mData.size()-1));
                // The next page loads only when scrolling has stopped at the end, hasMore is still
                // true, and no request is in flight; the loading check keeps repeated scroll stops
                // from requesting the same page twice.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == mData.size() && hasMore && !loading)
                {
                	reloadList();
	            }
            }
         
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount)
            {}
        });
        
		return view;
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(resultCode==Activity.RESULT_OK) 
		{ 
			// The camera wrote into the file made by getOutFile(), whose path was kept in
			// fileName, so the returned intent is not read.
			if(requestCode==CAMERA_RESULT)
			{
				addView(fileName);
			}
			else if(requestCode==PHOTO_RESULT)
			{
			   // Resolves the picked content Uri to a file path by reading the MediaStore DATA
			   // column of the first row.
			   Uri originalUri = data.getData();        
			   String[] proj = {MediaStore.Images.Media.DATA}; 
			   Cursor cursor = mMainActivity.managedQuery(originalUri, proj, null, null, null); 
			   int column_index = cursor 
			   .getColumnIndexOrThrow(MediaStore.Images.Media.DATA); 
			   cursor.moveToFirst();         
			   String path = cursor.getString(column_index);  
			   addView(path);
			}
		} 		
	}
	
	/**
	 * Adds a removable preview whose tag holds the path; deleting it removes the child and frees a
	 * slot under the three-image cap checked in onClick.
	 */
	private void addView(String path)
	{
		ExMImage exMImage = new ExMImage(mMainActivity);
		exMImage.setPicPath(path, mMainActivity.mFinalBitmap);
		exMImage.setTag(path);	
		exMImage.setDelListener(new ExMImage.Del() 
		{					
			@Override
			public void DelImgListener(ExMImage img) 
			{
				mLinearlayoutExImages.removeView(img);		
			}
		});
		mLinearlayoutExImages.addView(exMImage, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));	
	}

		
	/**
	 * Fills the thread header from model and then requests the first page; the progress dialog
	 * opened here is closed by CallBack.
	 */
	@Override
	protected void setData() 
	{		
		setTitle(getView(), "主题帖");		
		View convertView = getView().findViewById(R.id.root);
		TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
		TextView txtcount= (TextView)convertView.findViewById(R.id.txtCount);
		TextView txtzuozhe =(TextView)convertView.findViewById(R.id.txtzuozhe);
		TextView txtshijian=(TextView)convertView.findViewById(R.id.txtshijian);
		txtTitle.setText(model.title);		
		txtcount.setText(model.count + "");
		txtzuozhe.setText(model.zuozhe);
		txtshijian.setText(model.shijian);		
		convertView.setBackgroundColor(Color.WHITE);
		reloadList();
		showProgressDialog(R.string.progress_title,R.string.progress_message);
	}

	private int pageNumber = 1;
	boolean hasMore = true;
	// a page on its way: scrolling to the end again waits for it
	boolean loading = false;
	/**
	 * Builds the query from pageNumber, a fixed page size of 10 (the same figure CallBack uses to
	 * detect the last page), order, thread id and author filter. It never resets pageNumber;
	 * callers do that before a restart. loading is set here and cleared by CallBack on both
	 * outcomes.
	 */
	private void reloadList()
	{
		BaseAjaxParams aj = new BaseAjaxParams();
		aj.put("pagenumber", "" + pageNumber);
		aj.put("pagesize", "" + 10);		
		aj.put("order", "" + order);
		aj.put("tid", "" + model.id);
		aj.put("zuozhe", (chkZuo.isChecked()? model.zuozhe:""));		
		loading = true;
		new FinalHttp().get("http://api.board.example/GetTiebaContentByTiezi", aj, new CallBack());
	}
	/**
	 * Sort order sent to the server; it starts at 1 and the sort control flips it between 1 and 2.
	 */
	int order = 1;
	
	
	public void setData(DCListDetailCommandModel model) 
	{
		this.model = model;
	}
	
	/**
	 * Renders one reply per row of mData, with its author, body, time, avatar, floor label and
	 * image thumbnails.
	 */
	public class MyAdapter extends BaseAdapter
	{

		@Override
		public int getCount() 
		{
			return mData.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			if(convertView == null)
			{
				convertView = LayoutInflater.from(mMainActivity).inflate(R.layout.item_subdetailplace_listitem, null);
			}
			
			TextView txtZuozhe = (TextView)convertView.findViewById(R.id.txtZuozhe);
			TextView txtBody= (TextView)convertView.findViewById(R.id.txtBody);
			TextView txtShiJian= (TextView)convertView.findViewById(R.id.txtShijian);
			ImageView imgUserImg= (ImageView)convertView.findViewById(R.id.imgUserImg);
			TextView txtLevel =(TextView)convertView.findViewById(R.id.txtLevel);
			// This local shadows the fragment's thread model; it is the reply at this position.
			DCListDetailSubModel model = mData.get(position);
			txtZuozhe.setText(model.zuozhe);
			txtBody.setText(model.body);
			txtShiJian.setText(model.shijian);
			mMainActivity.mFinalBitmap.display(imgUserImg, model.userimg);
			// Floor label is position plus one, so the row at position 4 reads "5楼".
			txtLevel.setText((position+1) + "楼");
			
			LinearLayout linearLayoutImg = (LinearLayout)convertView.findViewById(R.id.linearLayoutImg);
			// A recycled row may still hold thumbnails of an earlier reply, so they are cleared
			// before this reply's images are added.
			linearLayoutImg.removeAllViews();
			for (int i = 0; i < mData.get(position).images.size(); i++) 
			{
				View v = LayoutInflater.from(mMainActivity).inflate(R.layout.item_dclistdetail_command_imgitem, null);
				ImageView imageView1 = (ImageView)v.findViewById(R.id.imageView1);
				PicModel pModel = mData.get(position).images.get(i);
				mMainActivity.mFinalBitmap.display(imageView1, pModel.imgUrl,pModel.width, pModel.height);
				linearLayoutImg.addView(v);
				imageView1.setTag(pModel.imgUrl);
				imageView1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String picName = v.getTag().toString();
						// Every "_min" is removed from the thumbnail URL before it opens in the
						// photo fragment, so ".../a_min.jpg" becomes ".../a.jpg".
						picName = picName.replace("_min", "");
						mMainActivity.addFragmentOfPhoto(picName);
					}
				});				
			}					
			return convertView;
		}
		
	}
	
	
	@Override
	public void onClick(View v)
	{			
	    switch (v.getId ())
	    {
	        case R.id.btnTakePic:
	        	// The cap counts children of mLinearlayoutExImages; both buttons check it before
	        	// launching, so a fourth image is refused with a toast.
	        	if (mLinearlayoutExImages.getChildCount() == 3) 
	        	{
					Utils.Toast(mMainActivity, "不能超过3张图片");
					return;
				}				
	            Intent intent = new Intent(Intent.ACTION_PICK, null);
	            intent.setDataAndType (MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
	            startActivityForResult (intent, PHOTO_RESULT);
	            break;
	        case R.id.btnTakeCamer:
	        	if (mLinearlayoutExImages.getChildCount() == 3)
	        	{
					Utils.Toast(mMainActivity, "不能超过3张图片");
					return;
				}
	        	// The output file exists before the camera starts and is passed as EXTRA_OUTPUT,
	        	// so onActivityResult can use its path directly.
	        	File fileOut = getOutFile();
		        Intent in = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		        in.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileOut));
		        startActivityForResult(in, CAMERA_RESULT);
		        break;
	        default:
	            break;
	    }
	}
	
	/**
	 * Path of the most recent camera output file, written by getOutFile() and read in
	 * onActivityResult.
	 */
	String fileName = "";
    private File getOutFile()
    {
    	String fileDir =Utils.getExtendCardDir(mMainActivity);
    	// Directory and timestamp are joined with no separator, so with millis 1234 the name is
    	// the directory string followed by "1234temp"; the directory string must end with a
    	// separator for the file to land inside it.
    	String fileName =fileDir + System.currentTimeMillis() +  "temp";
    	
        // The local variable shadows the field, so this. is needed to keep the path.
        this.fileName = fileName;

        File file = new File(fileName);

        if(!file.exists()){
            try
            {
                file.createNewFile();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return file;
    }
	
	/**
	 * Every control action hides the bar before doing its work.
	 */
	View.OnClickListener onClickController = new View.OnClickListener() 
	{			
			@Override
			public void onClick(View v) {
				linearLayoutControl.setVisibility(View.GONE);
				switch (v.getId()) 
				{
				case R.id.txtCtrFav:
					BaseAjaxParams aj = new BaseAjaxParams();
					aj.put("tid", "" + model.id);
					aj.put("userid", mMainActivity.getLoginUserId());
					aj.put("username", "");
					showProgressDialog(R.string.progress_title,R.string.progress_message);
					new FinalHttp().get("http://api.board.example/ConnectionServlet",
									   aj,
									   new CallBackFav());
					break;
				case R.id.txtCtrShare:	
					// Shares the thread title with its first image URL, or an empty URL when the
					// thread has none.
					String imageUrl = model.imgs.size() > 0 ? model.imgs.get(0) : "";
					ShareUtil.showShare(mMainActivity, false,null,"", model.title, "", "", imageUrl, "");
					break;
				case R.id.txtCtrSort:
					pageNumber = 1;					
					hasMore = true;
					// Flips order 1 to 2 or 2 to 1 and restarts from page 1 so the list is rebuilt
					// in the new order.
					order = order == 2 ? 1 : 2;					
					showProgressDialog(R.string.progress_title,R.string.progress_message);
					reloadList();
					break;
				default:
					break;
				}
			}
	};
	
	/**
	 * Handles the favourite toggle reply: state 2 and state 1 each show a fixed toast, any other
	 * state shows the server's msg, and a JSON error is only logged.
	 */
	private class CallBackFav extends AjaxCallBack<String>
	{
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			cancelProgressDialog();
			// The reply can arrive after the view is destroyed; the dialog is cancelled anyway,
			// but UI work is skipped then.
			if (!isDestoryView)
			{
				try {
					JSONObject jo = new JSONObject(t);
					int state = jo.getInt("state");
					String msg = jo.getString("msg");
					if (state == 2){
						Utils.Toast(mMainActivity, "收藏成功");
					}
					else if (state == 1) {
						Utils.Toast(mMainActivity, "已取消收藏");
					}
					else{
						Utils.Toast(mMainActivity, "" + msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}								
			}
		}
		
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) 
		{
			super.onFailure(t, errorNo, strMsg);
			cancelProgressDialog();
			if (!isDestoryView) 
			{
				Utils.Toast(mMainActivity, "" + getResources().getString(R.string.afinal_errnet));
			}
		}
	}
	
	private class CallBack extends AjaxCallBack<String>
	{
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			cancelProgressDialog();
			// Cleared before the view check so that paging is never left blocked, even when the
			// view is gone.
			loading = false;
			if (!isDestoryView)
			{
				DCListDetailSubParser parser = new DCListDetailSubParser();
				List<DCListDetailSubModel> page = (List<DCListDetailSubModel>) parser.parser(t);
				if (parser.status == BaseParser.SUCCESS_CODE)
				{
					// A short page ends paging: 7 rows sets hasMore to false, and the scroll
					// listener then stops requesting.
					if (page.size() < 10) 
					{
						hasMore = false;
					}
					// Page 1 replaces the list; pageNumber is raised afterwards, so the next
					// reloadList() asks for page 2.
					if (pageNumber == 1) 
					{
						mData.clear();
						mListView.onRefreshComplete();
					}
					pageNumber++;
					mData.addAll(page);					
					mMyAdapter.notifyDataSetChanged();
				} 
				else 
				{
					// On a parser error pageNumber is left unchanged, so the next attempt requests
					// the same page.
					mListView.onRefreshComplete();
					Utils.Toast(mMainActivity, "" + parser.error);
				}								
			}
		}
		
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) 
		{
			super.onFailure(t, errorNo, strMsg);
			cancelProgressDialog();
			loading = false;
			if (!isDestoryView) 
			{
				mListView.onRefreshComplete();
				Utils.Toast(mMainActivity, "" + getResources().getString(R.string.afinal_errnet));
			}
		}
	}
	
	
	private class ReplyCallBack extends AjaxCallBack<String>
	{
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			cancelProgressDialog();
			if (!isDestoryView)
			{
				try {
					JSONObject jo = new JSONObject(t);
					int state = jo.getInt("state");
					String msg = jo.getString("msg");
					if (state == BaseParser.SUCCESS_CODE)
					{
						// After a successful post the list restarts from page 1 to show the new
						// reply, and the text box and attached previews are cleared.
						mMainActivity.AddUserGoldLog(4, 0, 0);
						Utils.Toast(mMainActivity, "发表成功");
						pageNumber = 1;
						hasMore = true;
						reloadList();
						edtSms.setText("");
						mLinearlayoutExImages.removeAllViews();
					}
					else{
						Utils.Toast(mMainActivity, "" + msg);
					}
					
				} catch (JSONException e) {
					// A malformed reply body is logged and its parse message shown as a toast.
					e.printStackTrace();
					Utils.Toast(mMainActivity, "" + e.getMessage());
				}								
			}
		}
		
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) 
		{
			super.onFailure(t, errorNo, strMsg);
			cancelProgressDialog();
			if (!isDestoryView) 
			{
				Utils.Toast(mMainActivity, "" + getResources().getString(R.string.afinal_errnet));
			}
		}
	}
}
