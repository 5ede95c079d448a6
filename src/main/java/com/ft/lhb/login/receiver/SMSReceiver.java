/*
 * Mirrors a countdown broadcast onto the given button: a nonzero "time" extra disables it and
 * shows that count. Zero, or a missing extra, re-enables it with the resend text.
 */
package com.ft.lhb.login.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.ft.lhb.R;

public class SMSReceiver extends BroadcastReceiver{

	Button smsButton;
	
	public SMSReceiver(Button smsButton) {
		this.smsButton = smsButton;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		int time = intent.getIntExtra("time", 0);
		
		if(time!=0){
			smsButton.setEnabled(false);
			smsButton.setText(time + context.getResources().getString(R.string.verifty_time));
		}else {
			smsButton.setEnabled(true);
			smsButton.setText(context.getResources().getString(R.string.resend_verifty));
		}
		
	}
	
	
}
