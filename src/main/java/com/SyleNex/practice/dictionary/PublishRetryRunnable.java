/*
 * Runs on the retry thread and resends the failed task's two stored strings through the fragment's
 * publishMemes.
 */
package com.SyleNex.practice.dictionary;

public class PublishRetryRunnable implements Runnable{
	public final PublishRetryListener retryListener;

	public PublishRetryRunnable(PublishRetryListener b1){
		retryListener = b1;
	}

	@Override
	public void run() {
		PublishFailureTask f = retryListener.failureTask;
		f.fragment.publishMemes(f.firstValue, f.secondValue);
	}
}
