/*
 * Static helper that shows short Toast messages for a given Context.
 */
package com.garretia.qdg_bulk.toolbox;

import android.content.Context;
import android.widget.Toast;

/**
 * 调试工具类
 * 
 */
public class DebugUtil {
	/**
	 * Neither this flag nor TAG is read by any method here.
	 */
	private static final boolean DEBUG = false;
	private static final String TAG = "QDG_BULK";

	/**
	 * 显示Toast消息
	 * 
	 * @param context
	 * @param msgText
	 */
	public static void toast(Context context, String msgText) {
		// Must be called where a Toast can be shown, usually the main thread.
		Toast.makeText(context, msgText, Toast.LENGTH_SHORT).show();
	}

	public static void debug(String msgStr) {
	}
	
	public static void debug(String tagStr, String msgStr) {
	}

	public static void error(String msgStr) {
	}
	
	public static void error(String tagStr, String msgStr) {
	}
	
	public static void e(String TAG, String msg){
	}

}
