/*
 * Static Android helpers shared by the modules: a GPS prompt, random and time-based numbers, path
 * and file-name handling, toasts and a blocking loading dialog, tone playback, status-bar
 * notifications and SharedPreferences string storage. playSound keeps one Ringtone in static
 * fields and is synchronized, so concurrent callers see the tone and its resource id change
 * together. getFileSavePath builds on getSDPath and reads its empty string as no mounted external
 * storage. A notification tap is delivered as a broadcast to APIModulePush's
 * UpdateUIBroadcastReceiver.
 */
package com.dorrobex.moduleUtils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.dorrobex.modulePush.APIModulePush;
import com.dorrobex.sdk.moduleAmap.R;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class Utils {
	public static String tipText = "将二维码/或条形码置于框内，即可自动扫描";
	/**
	 * Shared by every playSound call and built from the raw resource whose id is kept in
	 * mRingtoneResId, so the two are replaced together.
	 */
	private static Ringtone mRingtone;
	private static int mRingtoneResId;

	/**
	 * 初始化定位
	 * 
	 * @param activity
	 */
	public static void initGPS(final Activity activity, boolean isShow) {
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// The dialog appears only when isShow is true and the GPS provider is off; otherwise
		// nothing is shown.
		if (isShow && !locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			Toast.makeText(activity, "请打开GPS", Toast.LENGTH_SHORT).show();
			AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
			dialog.setTitle("请打开GPS连接");
			dialog.setMessage("为方便记录拍照位置，请先打开GPS");
			dialog.setPositiveButton("设置", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					Toast.makeText(activity, "打开后直接点击返回键即可，若不打开返回下次将再次出现", Toast.LENGTH_SHORT).show();
					// Request code 0 reports back to the calling activity's onActivityResult; GPS
					// is not rechecked here, so the prompt shows again on the next call if GPS is
					// still off.
					activity.startActivityForResult(intent, 0);
				}
			});

			dialog.setNeutralButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.dismiss();
				}
			});

			dialog.show();
		}
	}

	/***
	 * 四位随机数
	 * 
	 * @return
	 */
	public static String getFourRandom() {
		Random rand = new Random();
		// nextInt(10000) yields 0 to 9999 and shorter values are left-padded, e.g. 42 has length
		// 2, the loop adds two zeros and returns "0042".
		String randstr = rand.nextInt(10000) + "";
		int randLength = randstr.length();
		if (randLength < 4) {
			for (int i = 1; i <= 4 - randLength; i++)
				randstr = "0" + randstr;
		}
		return randstr;
	}

	/**
	 * 检查对象
	 * 
	 * @param reference
	 * @param errorMessage
	 * @return
	 */
	public static <T> T checkNotNull(T reference, @Nullable Object errorMessage) {
		if (reference == null) {
			throw new NullPointerException(String.valueOf(errorMessage));
		}
		return reference;
	}

	/**
	 * 获取文件名字
	 * 
	 * @param path
	 * @return
	 */
	public static String subImageName(String path) {
		// For "/a/b/photo.v2.jpg" this keeps "photo.v2.jpg", then cuts at the last dot to return
		// "photo.v2"; a name with no dot makes lastIndexOf return -1 and substring throws
		// StringIndexOutOfBoundsException.
		String string = path.substring(path.lastIndexOf("/") + 1);
		String result = string.substring(0, string.lastIndexOf("."));
		return result;
	}

	/**
	 * 获取手机的IMEI
	 * 
	 * @return
	 */
	public static String getIMEI(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Requires the READ_PHONE_STATE permission, without which the system throws a
		// SecurityException.
		String imei = telephonyManager.getDeviceId();
		return imei;
	}

	/**
	 * 获取文件的目录
	 * 
	 * @param context
	 * @return
	 */
	public static String getFileSavePath(Context context) {
		String path;
		// An empty result means no mounted external storage, so the app's internal files directory
		// is used instead.
		if (getSDPath().equals("")) {
			path = context.getFilesDir().getPath();
		} else {

			File f = new File(getSDPath() + "/kuainao/downloads");
			if (!f.exists()) {
				// If the directory cannot be created the method returns an empty string, which
				// callers must treat as having no save path.
				path = f.mkdirs() ? f.getPath() : "";
			} else {
				path = f.getPath();
			}

		}
		return path;
	}

	/**
	 * 获取SD卡根目录
	 * 
	 * @return
	 */
	public static String getSDPath() {
		// Only the MEDIA_MOUNTED state counts; read-only or removed storage yields the empty
		// string that getFileSavePath checks for.
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			File sdDir = Environment.getExternalStorageDirectory();
			return sdDir.toString();
		}
		return "";
	}

	/**
	 * toast显示
	 * 
	 * @param str
	 * @param context
	 */
	public static void showToast(String str, Context context) {
		Toast toast = Toast.makeText(context, str, Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * 显示提示信息
	 *
	 * @param context
	 * @return
	 */
	public static AlertDialog showLoadingDialog(Context context) {
		final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		// A default ColorDrawable is transparent, so only the custom layout is visible.
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
		alertDialog.setCancelable(false);
		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
								 KeyEvent event) {
				// Returning true consumes search and back presses, so neither key closes the
				// dialog.
				return (keyCode == KeyEvent.KEYCODE_SEARCH
						|| keyCode == KeyEvent.KEYCODE_BACK);
			}
		});
		alertDialog.show();
		// Set after show() because AlertDialog installs its own layout when it is first created on
		// show, which would replace a view set earlier.
		alertDialog.setContentView(R.layout.loading_alert);

		alertDialog.setCanceledOnTouchOutside(false);
		return alertDialog;
	}

	/**
	 * 关闭提示信息
	 * @param alertDialog
	 */
	public static void dismissLoadingDialog(AlertDialog alertDialog ) {
		// Accepts null or an already closed dialog and then does nothing.
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
	}

	/**
	 * 播放提示音
	 *
	 * @param bellName
	 */
	public synchronized static void playSound(Context context, String bellName) {
		int resId = 0;
		// Switching on a null bellName throws NullPointerException; an unrecognized name leaves
		// resId at 0, and the tone URI is still built from that 0.
		switch (bellName) {
			case "approval":
				resId = R.raw.approval;
				break;
			case "remind":
				resId = R.raw.remind;
				break;
			case "system":
				resId = R.raw.system;
				break;
			default:
				break;
		}

		if (mRingtone == null || resId != mRingtoneResId) {
			// mRingtone is cached for its bellName; a different name gets its own tone.
			mRingtoneResId = resId;
			String uri = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId;
			Uri soundUri = Uri.parse(uri);
			mRingtone = RingtoneManager.getRingtone(context.getApplicationContext(), soundUri);
		}

		// A call while the same tone is still playing is ignored rather than restarting it.
		if (!mRingtone.isPlaying()) {
			mRingtone.play();
		}

	}

	/***
	 * 显示系统消息通知
	 *
	 * @param context
	 * @param content
	 * @param title
	 */
	public static Notification startNotification(Context context, String content, String title, String msg, String sound) {

		Notification.Builder builder = new Notification.Builder(context.getApplicationContext());
		// Milliseconds since the epoch cast to int, used both as notification id and PendingIntent
		// request code so each notification gets its own intent.
		int notificationId = (int) System.currentTimeMillis();
		Intent thisIntent = new Intent(context, APIModulePush.UpdateUIBroadcastReceiver.class);
		thisIntent.putExtra("msg", msg);
		// Tapping the notification broadcasts this intent carrying msg, type 4 and the
		// notification id.
		thisIntent.putExtra("type", 4);
		thisIntent.putExtra("notificationId", notificationId);
		// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
		// request code, so a repeated id carries the latest msg.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, thisIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Uri soundUrl = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + R.raw.system);

		Log.i("moduleLog", "startNotification: " + sound + "---" + sound);
		builder.setContentIntent(pendingIntent)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic))
				.setContentTitle(title)
				.setSmallIcon(R.drawable.ic)
				.setContentText(content).setWhen(System.currentTimeMillis());
		// Only the exact string "default" selects the system default sound; any other value,
		// including null, plays the bundled system raw tone.
		if ("default".equals(sound))
			builder.setDefaults(Notification.DEFAULT_SOUND);
		else
			builder.setSound(soundUrl);

		Notification notification = builder.build();
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(notificationId, notification);
		return notification;
	}


	public static void clearSp(Context context, String spName) {
		SharedPreferences preferences = context.getSharedPreferences(spName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		// commit() writes synchronously and returns only once the preferences file is updated.
		editor.commit();
	}

	public static String getSp(Context context, String spName, String spChildName) {
		SharedPreferences preferences = context.getSharedPreferences(spName,
				Context.MODE_PRIVATE);
		// A missing key returns the empty string, not null.
		return preferences.getString(spChildName, "");
	}

	public static void setSp(Context context, String spName, String spChildName, String result) {
		SharedPreferences preferences = context.getSharedPreferences(spName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(spChildName, result);
		editor.commit();
	}

	/**
	 * 获取唯一值 返回int类型
	 *
	 * @return
	 */
	public static int testTime() {
		System.out.println(String.valueOf(System.currentTimeMillis()));
		Calendar calendar = Calendar.getInstance();
		// Only the low 32 bits of the millisecond time are kept, so the value wraps and can be
		// negative; two calls in the same millisecond return the same number.
		return (int) calendar.getTimeInMillis();
	}

	/**
	 * 判断app进程是否在
	 *
	 * @return
	 */
	public static boolean isRun(Context activity) {
		ActivityManager mActivityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		// Checks at most 100 tasks against this app's package name.
		List<ActivityManager.RunningTaskInfo> mRunningTasks = mActivityManager.getRunningTasks(100);
		boolean isAppRunning = false;
		String MY_PKG_NAME = activity.getPackageName();
		for (ActivityManager.RunningTaskInfo amTask : mRunningTasks) {
			// A task counts if either its top or base activity belongs to this package; the loop
			// stops at the first match.
			if (amTask.topActivity.getPackageName().equals(MY_PKG_NAME) || amTask.baseActivity.getPackageName().equals(MY_PKG_NAME)) {
				isAppRunning = true;
				Log.i("ActivityService isRun()", amTask.topActivity.getPackageName() + " info.baseActivity.getPackageName()=" + amTask.baseActivity.getPackageName());
				break;
			}
		}
		Log.i("ActivityService isRun()", MY_PKG_NAME + " 程序  ...isAppRunning......" + isAppRunning);
		return isAppRunning;
	}

}
