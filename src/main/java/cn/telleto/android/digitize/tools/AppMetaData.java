/*
 * Reads string values from the application's manifest meta-data through the package manager, using
 * the DigitizeApplication instance as context. Each getter repeats the same lookup for one key,
 * logs any exception, and falls back to a fixed default string when the result is null or empty.
 * No state is shared between calls.
 */
package cn.telleto.android.digitize.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cn.telleto.android.digitize.app.DigitizeApplication;

public class AppMetaData {
	/**
	 * Log tag that every getter passes to Logger.
	 */
	private static final String tag = "g";

	public static String getSoftId(){
		String softid = null;
		try {
			Context context = DigitizeApplication.getInstance();			
	        ApplicationInfo appInfo = context.getPackageManager()
	                .getApplicationInfo(context.getPackageName(),
	                        PackageManager.GET_META_DATA);
	        // String.valueOf turns a missing key into the text "null", which is not empty, so the
	        // default below is used only when the lookup throws, for example when the meta-data
	        // bundle itself is null.
	        softid = String.valueOf(appInfo.metaData.get("SOFT_ID"));
			Logger.debug(tag, appInfo.metaData.get("SOFT_ID")+"");

	    } catch (Exception e) {
			Logger.error(tag, e);
	    }
	    if(softid == null || softid.length() == 0){
	    	softid = "YOUR_SOFT_ID";
	    }
	    return softid;
	}

	public static String getApkId(){
		String s = null;
		try {
			Context context = DigitizeApplication.getInstance();			
	        ApplicationInfo appInfo = context.getPackageManager()
	                .getApplicationInfo(context.getPackageName(),
	                        PackageManager.GET_META_DATA);
	        s = String.valueOf(appInfo.metaData.get("APK_ID"));

	    } catch (Exception e) {
			Logger.error(tag, e);
	    }
	    if(s == null || s.length() == 0){
	    	s = "YOUR_APK_ID";
	    }
	    return s;
	}
	
	public static String getUmengChannel(){
		String s = null;
		try {
			Context context = DigitizeApplication.getInstance();			
	        ApplicationInfo appInfo = context.getPackageManager()
	                .getApplicationInfo(context.getPackageName(),
	                        PackageManager.GET_META_DATA);
	        s = String.valueOf(appInfo.metaData.get("UMENG_CHANNEL"));

	    } catch (Exception e) {
			Logger.error(tag, e);
	    }
	    if(s == null || s.length() == 0){
	    	s = "dict.dict";
	    }
	    return s;
	}

	public static String getAppGrant(){
		String s = null;
		try {
			Context context = DigitizeApplication.getInstance();			
	        ApplicationInfo appInfo = context.getPackageManager()
	                .getApplicationInfo(context.getPackageName(),
	                        PackageManager.GET_META_DATA);
	        s = String.valueOf(appInfo.metaData.get("APP_GRANT"));

	    } catch (Exception e) {
			Logger.error(tag, e);
	    }
	    // Unlike the other getters, the fallback here is the empty string, so callers can receive
	    // "".
	    if(s == null || s.length() == 0){
	    	s = "";
	    }
	    return s;
	}
		
}
