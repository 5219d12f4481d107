package com.belrevex.bloodpressure.module.more;

import java.util.List;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.belrevex.bloodpressure.R;
import com.belrevex.bloodpressure.core.MCLog;
import com.belrevex.bloodpressure.module.welcome.SplashActivity;

/**
 * Handles the alarm broadcast. It shows a toast if this app is in front, then always posts the
 * reminder notification.
 */
public class AlarmReceiver extends BroadcastReceiver{

	public static final String TAG = "AlarmReceiver";
	
	/** 点击通知栏时后的requestCode标识 */
	private static final int REQUEST_CODE_CLICK = 0;
	/** 删除通知栏时cancel后的的requestCode标识 */
	private static final int REQUEST_CODE_DELETE = 1;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		intent.getIntExtra("UserId", 0);
		// 获取正在运行的activity
		ActivityManager m = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
        // Only the topmost running task is requested, so index 0 is the foreground task; the list
        // is empty when none of the app's tasks is running.
        List<ActivityManager.RunningTaskInfo> task = m.getRunningTasks(1);
        ComponentName cn = task.isEmpty() ? null : task.get(0).topActivity;
        String packageName = cn == null ? null : cn.getPackageName();
		MCLog.i(TAG, "闹钟时间到");
		// The match ignores case. Any other foreground package only gets logged, with no toast.
		if (packageName != null&&packageName.equalsIgnoreCase(context.getPackageName())) {
			MCLog.i(TAG, "在我们的应用中");
			Toast.makeText(context, context.getString(R.string.time_to_measure), Toast.LENGTH_LONG).show();
		} else {
			MCLog.i(TAG, "在别人的应用中");
		}

		// Any exception while building or posting the notification is only printed, so the
		// receiver still returns normally.
		try {
		Intent clickIntent = new Intent(context, SplashActivity.class);
		clickIntent.putExtra("ACTIVITY_NAME", "AlarmReceiver");
		// PendingIntent.FLAG_CANCEL_CURRENT：如果当前系统中已经存在一个相同的PendingIntent对象，那么就将先将已有的PendingIntent取消，然后重新生成一个PendingIntent对象
		clickIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);		
		// Each alarm replaces the previous tap PendingIntent rather than reusing its old extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, REQUEST_CODE_CLICK, clickIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		// 从系统服务中获得通知管理器
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);		// 先将该Notification全部取消，再重新创建新的Notification[不取消的话，还会显示旧的]
		// Both cancel and notify use R.string.app_name as the notification id, so the two must
		// stay equal for the old entry to be replaced.
		mNotificationManager.cancel(R.string.app_name);
				
		String tickerText = context.getString(R.string.time_to_measure);			// 通知在通知栏上的提示内容
		Notification mNotification = new Notification(R.drawable.logo_notify, tickerText,
				System.currentTimeMillis());
		// 设置该通知的声音、闪光和震动
		mNotification.defaults = Notification.DEFAULT_ALL;
		// Plain assignment clears any earlier flags before the ORs below. Together with
		// FLAG_NO_CLEAR, the entry survives "clear all" but goes away when tapped.
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		mNotification.flags |= Notification.FLAG_NO_CLEAR;  
        mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;  
        
		// 在这里的是通知展开的时候所显示的标题和内容：setLatestEventInfo (Context context, CharSequence contentTitle, CharSequence contentText, PendingIntent contentIntent)
		mNotification.setLatestEventInfo(context, context.getString(R.string.app_name), tickerText, pendingIntent);

		// 显示出通知
		mNotificationManager.notify(R.string.app_name, mNotification);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
