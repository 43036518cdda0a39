/*
 * Handles push notification broadcasts, but only the JPush notification-opened action is acted on;
 * the running-task scan below runs for every broadcast. The push extra is scanned for quoted
 * "key":"value" pairs. If an id is found, the deal detail screen opens with it. Otherwise a sticky
 * new-deal broadcast is sent, and either the main tab screen or the start screen opens, depending
 * on whether a task of the named package was found running.
 */
package net.teldemex.tg.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.teldemex.tg.MainTabActivityb;
import net.teldemex.tg.StartActivity;
import net.teldemex.tg.function.deal.DealDetailActivity;

public class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean isAppRunning = false;
        // Looks at up to 100 running tasks; the app counts as running only when one task has both
        // its top and its base activity in the named package.
        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo info : list) {
        	if (info.topActivity.getPackageName().equals("cn.useche.www") && info.baseActivity.getPackageName().equals("cn.useche.www")) {
        		isAppRunning = true;
        		break;
        	}
        }
		
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			// 取得消息内容
			String message = intent.getExtras().getString(JPushInterface.EXTRA_EXTRA);
			if(message!=null){
				// Only quoted string values match, so for {"id":"42","n":3} only id=42 is stored;
				// a pair whose value holds a colon is dropped because the split then yields more
				// than two parts.
				Pattern keypattern = Pattern
						.compile("(\"\\w+\"):(\"[^\"]+\")");
				Matcher matcher = keypattern.matcher(message);
				Map<String, String> map = new HashMap<String, String>();
				while (matcher.find()) {
					String[] words = matcher.group().split(":");
					if (words.length == 2) {
						map.put(words[0].replaceAll("\"", "").trim(), words[1]
								.trim().replaceAll("\"", ""));
					}
				}
				String dealid = map.get("id");
				if(dealid!=null){
					Intent dealintent = new Intent(context, DealDetailActivity.class);
					dealintent.putExtra("net.teldemex.tg.intent.extra.DEALID", map.get("id"));
					dealintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(dealintent);
					return;
				}
			}
			Intent mainintent = isAppRunning ? new Intent(context, MainTabActivityb.class) : new Intent(context, StartActivity.class);
			Intent resultIntent = new Intent();
			resultIntent.setAction("net.teldemex.tg.action.ACTION_PUSH_NEW_DEAL");
			context.sendStickyBroadcast(resultIntent);
			mainintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(mainintent);
		}
	}
}
