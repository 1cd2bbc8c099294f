/*
 * Holds the back-end seed and small view helpers for the Tab 5 tests. start() brings up
 * MainActivity on SEED unless a test seeded first, and row() and text() read list rows and labels.
 */
package com.lorvara.android.zface;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * What the Tab 5 tests share: user 1 (this device) with threads, gold, follows, news,
 * appointments, messages and posts; MainActivity started on them.
 */
public abstract class Tab5TestBase extends AppTestBase {

	/**
	 * Written with single quotes and made into JSON by turning every ' into ", so no value may
	 * hold an apostrophe. User 1 has two consults with one chat each (chat 1 with text, chat 2
	 * with only a picture), gold logs of 1200 and 20, two follows, and one of the two forum
	 * threads; the other thread, by uid 2, is in user 1's forumfavs.
	 */
	static final String SEED = ("{'users':[{'userID':1,'uuid':'a1b2c3d4e5f60718','userName':'用户1','name':'小美',"
			+ "'userphone':'13800138000','headimg':''}],"
			+ "'items':[{'ItemId':1,'ItemName':'双眼皮','ItemImage':'','Flag':0},{'ItemId':2,'ItemName':'隆鼻','ItemImage':'','Flag':0}],"
			+ "'hospitals':[{'Id':1,'ShowName':'北京美丽整形医院','OnLineStatus':1,'ItemIds':[1]},"
			+ "{'Id':2,'ShowName':'上海华美医院','OnLineStatus':0,'ItemIds':[2]},{'Id':3,'ShowName':'北京星光诊所','ItemIds':[1]}],"
			+ "'consults':[{'HaveId':1,'UserId':'1','HospitalId':1,'ItemId':1,'ReadState':false},"
			+ "{'HaveId':2,'UserId':'1','HospitalId':2,'ItemId':2,'ReadState':true}],"
			+ "'chats':[{'ChatID':1,'HaveID':1,'UserId':'1','FromPerson':'0','ChatContent':'一般一到两周消肿',"
			+ "'Picture':'','ChatRadio':'','ChatTime':'2026-12-01 10:05:00'},{'ChatID':2,'HaveID':2,'UserId':'1',"
			+ "'FromPerson':'1','ChatContent':'','Picture':'http://img.example/pic/a.png','ChatRadio':'','ChatTime':'2026-11-20 09:00:00'}],"
			+ "'goldlogs':[{'id':1,'userId':'1','goldNum':1200,'ruleId':6,'usageMode':1,'remark':'','time':'2026-11-02 08:30:00'},"
			+ "{'id':2,'userId':'1','goldNum':20,'ruleId':8,'usageMode':1,'remark':'','time':'2026-11-03 09:00:00'}],"
			+ "'follows':[{'id':1,'UserID':'1','HospitalID':'1'},{'id':2,'UserID':'1','HospitalID':'2'}],"
			+ "'news':[{'mid':1,'hid':1,'title':'双眼皮八折','img':'','content':'本月双眼皮手术八折','createtime':'2026-11-28 10:00:00'},"
			+ "{'mid':2,'hid':3,'title':'开业','img':'','content':'星光诊所开业啦','createtime':'2026-11-29 10:00:00'}],"
			+ "'appointments':[{'id':1,'UserID':'1','HospitalID':'1','ItemID':1,'AppointmentTime':'2026-12-05 14:00','States':0},"
			+ "{'id':2,'UserID':'1','HospitalID':'2','ItemID':2,'AppointmentTime':'2026-12-06 10:00','States':0}],"
			+ "'messages':[{'id':1,'UserID':'1','SenderName':'客服小助手','MessageContent':'欢迎来到整吧'},"
			+ "{'id':2,'UserID':'1','SenderName':'北京美丽整形医院','MessageContent':'您的预约已确认'}],"
			+ "'threads':[{'id':1,'uid':'1','cid':1,'title':'双眼皮术后第七天','zuozhe':'小美','shijian':'2026-11-30 20:00',"
			+ "'img':[]},{'id':2,'uid':'2','cid':1,'title':'隆鼻经验分享','zuozhe':'阿花','shijian':'2026-11-29 20:00'}],"
			+ "'replies':[{'id':1,'zid':1},{'id':2,'zid':1},{'id':3,'zid':1}],"
			+ "'forumfavs':[{'id':1,'tid':2,'userid':'1'}]}").replace('\'', '"');

	/**
	 * Seeds with SEED only when no back end runs yet, so a test may call startBackEnd itself and
	 * add rows before starting.
	 */
	protected MainActivity start() throws Exception {
		if (backEnd == null)
			startBackEnd(SEED);
		return startMain();
	}

	/**
	 * Asks the adapter for a fresh view with nothing to reuse, so positions not laid out on screen
	 * can be read too; the view is never attached to the list.
	 */
	protected static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Throws ClassCastException if the id is not a TextView, and NullPointerException if the view
	 * has no such id.
	 */
	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
