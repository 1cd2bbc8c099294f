package com.lorvara.android.zface;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import cn.jpush.android.api.JPushInterface;

import com.lorvara.android.zface.fragment.FmConsultHistoryFragment;

/**
 * 极光推送的通知：收到时记一条新消息并刷新我的咨询，点开时回到个人中心
 */
public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			SharedPreferences sharedPreferences = context.getSharedPreferences("userInfo",
					Context.MODE_PRIVATE);
			int newNotication = sharedPreferences.getInt(MainActivity.SHARE_PREFERENCE_NEW_NOTICATION, 0);
			sharedPreferences.edit().putInt(MainActivity.SHARE_PREFERENCE_NEW_NOTICATION, newNotication + 1).commit();
			Intent history = new Intent(FmConsultHistoryFragment.ACTION_CONSULT_HISTORY);
			history.putExtra("NotifactionId", intent.getIntExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 0));
			context.sendBroadcast(history);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Intent main = new Intent(context, MainActivity.class);
			main.putExtra("IsMsgReceiver", true);
			main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(main);
		}
	}
}
