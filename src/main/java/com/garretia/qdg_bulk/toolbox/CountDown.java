/*
 * Counts down on a TextView given in seconds, disables it with a gray "seconds left" label on each
 * tick, and re-enables it with its original prompt text when done. The optional OnRestMillListener
 * also gets every tick's remaining milliseconds.
 */
package com.garretia.qdg_bulk.toolbox;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 倒计时事件(该类主要功能就是重新实现onTicker方法)
 * 
 */
public class CountDown extends CountDownTimer {
	private TextView mTextView;
	private OnRestMillListener mOnRestMillListener;

	/***
	 * 
	 * @param textView
	 *            显示内容的TextView
	 * @param limit
	 *            总的时间(秒)
	 * @param interval
	 *            时间间隔(秒)
	 */
	public CountDown(TextView textView, long limit, long interval) {
		this(textView, limit, interval, null);
	}

	public CountDown(TextView textView, long limit, long interval,
			OnRestMillListener onRestMillListener) {
		// Converts both seconds arguments to the milliseconds CountDownTimer expects, e.g. limit
		// 60 and interval 1 become 60000 and 1000.
		super(limit * 1000l, interval * 1000l);
		this.mTextView = textView;
		mOnRestMillListener = onRestMillListener;
	}

	@Override
	public void onFinish() {
		// 由于倒计时已经结束所以,将按钮设置为确认可以点击的按钮
		mTextView.setText("获取验证码");
		mTextView.setEnabled(true);
		// Restores the enabled color after the gray used during ticking.
		mTextView.setTextColor(Color.parseColor("#ff00ddff"));
		mTextView.setClickable(true);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// 倒计时进行中,按钮设置为不可以点击的,TextView上显示倒计时的秒数
		mTextView.setClickable(false);
		mTextView.setEnabled(false);
		mTextView.setTextColor(Color.GRAY);
		// Integer division truncates, so 59400 ms left shows as 59.
		mTextView.setText(millisUntilFinished / 1000l + "秒后获取");
		// The listener is optional; the three-argument constructor passes null.
		if (mOnRestMillListener != null) {
			mOnRestMillListener.onTick(millisUntilFinished);
		}
	}

	/**
	 * 回调监听当前剩余时间
	 * 
	 */
	public interface OnRestMillListener {
		void onTick(long millisUntilFinished);
	}

}
