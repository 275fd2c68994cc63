/*
 * Shows centered Toast messages in short and long durations.
 */
package com.garretia.qdg_bulk.toolbox;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 界面的帮助类
 * 
 */
public class UIHelp {
	
	public static String car_no;
	/**
	 *  显示消息
	 */
	 public static void showMessage(Context context , String msg){
		 Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		 // Centers the toast on screen with no offset, instead of the default bottom position.
		 toast.setGravity(Gravity.CENTER, 0, 0);
		 toast.show();
	 }
	 
	 public static void showMessageLong(Context context , String msg){
		 // Same as showMessage, but with the long display duration.
		 Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		 toast.setGravity(Gravity.CENTER, 0, 0);
		 toast.show();
	 }
}
