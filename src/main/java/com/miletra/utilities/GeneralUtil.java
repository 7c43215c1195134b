/*
 * Static helpers: one reads the installed package's version name, the other opens a URL in
 * WebViewActivity inside this app.
 */
package com.miletra.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 通用接口
 */
public class GeneralUtil {
	// 获取游戏的版本号
	public static String GetVersionName(Context context) {
		// 获取packagemanager的实例
		PackageManager packageManager = context.getPackageManager();
		// 获取当前应用的包信息
		PackageInfo packInfo = null;
		
		try {
			 packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null is returned when the lookup throws; CheckAssetCopy then sees it as differing from
		// any stored version.
		if(packInfo != null){
			return packInfo.versionName;
		}
		return null;
	}
	
	/**
	 * 打开指定网址, 在本应用显示
	 * @param url	网址
	 */
	public static void OpenUrl(Activity activity, String url) {
		// 打开网页窗口
		Intent _intent = new Intent(activity, WebViewActivity.class);
		Bundle _bundle = new Bundle();
		// The key "NoticeUrl" must match the one WebViewActivity reads in onCreate.
		_bundle.putString("NoticeUrl", url);
		_intent.putExtras(_bundle);
		// 启动Intent
		activity.startActivity(_intent); 
	}
}
