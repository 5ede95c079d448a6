/*
 * Counts down on a button, one tick per second, then turns it into an enabled resend button.
 * start() posts the first tick through the button and later ticks go through a Handler, and
 * cancel() removes both. With 180 seconds, the first tick shows 179 and the 180th shows the resend
 * state.
 */
package com.ft.lhb.login;

import android.os.Handler;
import android.widget.Button;

import com.ft.lhb.R;
import com.ft.lhb.utils.ResouceUtils;

public class SMSTimer implements Runnable {

	private Button button;
	private int duration = 180;//秒
	private int remainingSeconds;
	private boolean running = false;
	private Handler handler = new Handler();

	public SMSTimer(Button button) {
		this(button, 180);
	}
	
	public SMSTimer(Button button, int duration) {
		this.button = button;
		this.duration = duration;
		this.remainingSeconds = duration;
		if (button == null) {
			// The fields are set first, but a null button still fails here before the timer can be
			// used.
			throw new NullPointerException("button is null");
		}
	}
	
	public void start() {
		// A second start() while counting is ignored, so the countdown is never doubled.
		if (!running) {
			running = true;
			remainingSeconds = duration;
			button.postDelayed(this, 1000);
		}
	}
	
	public void setResendState(boolean isResend) {
		if (isResend) {
			// 允许重新请求验证码
			button.setBackgroundResource(R.drawable.btn_red_fillet_selector);
			button.setTextColor(ResouceUtils.getColorById(R.color.white));
			button.setEnabled(true);
			button.setText(button.getResources().getString(R.string.resend_verifty));
		} else {
			// 更新倒计时
			button.setBackgroundResource(R.drawable.phone_regetverify);
			button.setTextColor(ResouceUtils.getColorById(R.color.phone_veritfy));
			button.setEnabled(false);
			button.setText(remainingSeconds + button.getResources().getString(R.string.verifty_time));
		}
	}
	
	/**
	 * 取消计时器
	 */
	public void cancel() {
		if (button != null) {
			button.removeCallbacks(this);
		}
		// 后续的计时由handler投递，也需移除
		handler.removeCallbacks(this);
		// 取消后start()可重新开始计时
		running = false;
	}

	@Override
	public void run() {
		remainingSeconds --;
		if (remainingSeconds > 0 && running) {
			handler.postDelayed(this, 1000);
		} 
		// At zero the button is reset for resending and running is cleared, so start() can count
		// again.
		if (remainingSeconds != 0) {
			setResendState(false);
		} else {
			setResendState(true);
			running = false;
		}
	}

}
