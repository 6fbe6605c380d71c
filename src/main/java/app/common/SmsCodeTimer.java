/*
 * A countdown that locks a resend button while the SMS code wait runs. Each tick shows the seconds
 * left, and when time runs out the button is re-enabled with a retry label.
 */
package app.common;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class SmsCodeTimer extends CountDownTimer {
	public TextView button;
	/**
	 * @param millisInFuture 总的时间 
	 * @param countDownInterval 间隔时间 
	 */
	public SmsCodeTimer(TextView button, long millisInFuture, long countDownInterval) {
		// Both callbacks change the view, so the timer should be created and started on the UI
		// thread.
		super(millisInFuture, countDownInterval);
		this.button = button;
	}

	@Override
	public void onFinish() {
		button.setText("重新获取验证码");
		button.setClickable(true);
		button.setEnabled(true);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setClickable(false);
		// Whole seconds are truncated, so with 59500 ms left the label starts with "59".
		button.setText( millisUntilFinished/1000 + "秒后可发送");
		button.setEnabled(false);
		SpannableString spannableString = new SpannableString(button.getText().toString());  //获取按钮上的文字
		ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
		// 前两个字符标红
		spannableString.setSpan(span, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		button.setText(spannableString);
	}

}
