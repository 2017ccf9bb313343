package com.brinelin.butler;

import android.os.CountDownTimer;

/**
 * Calls onTick on the main thread every countDownInterval until millisInFuture has passed, then
 * onFinish. start() returns the timer itself.
 */
public abstract class CountDownTimerPausable {

	private final CountDownTimer timer;

	public CountDownTimerPausable(long millisInFuture, long countDownInterval) {
		timer = new CountDownTimer(millisInFuture, countDownInterval) {
			@Override
			public void onTick(long millisUntilFinished) {
				CountDownTimerPausable.this.onTick(millisUntilFinished);
			}

			@Override
			public void onFinish() {
				CountDownTimerPausable.this.onFinish();
			}
		};
	}

	public abstract void onTick(long millisUntilFinished);

	public abstract void onFinish();

	public CountDownTimerPausable start() {
		timer.start();
		return this;
	}

	public void cancel() {
		timer.cancel();
	}
}
