/*
 * Shows the loading view and hides the try-again screen on the main thread. The publish call then
 * runs on a new background thread.
 */
package com.SyleNex.practice.dictionary;

import android.view.View;

import com.helloenglish.ielts.R;

public class PublishRetryListener implements View.OnClickListener{
	public final PublishFailureTask failureTask;

	public PublishRetryListener(PublishFailureTask f){
		failureTask = f;
	}

	@Override
	public void onClick(View v) {
		WordFragmentNew.getLoadingView(failureTask.fragment).setVisibility(View.VISIBLE);
		failureTask.fragment.rootView.findViewById(R.id.tryAgainScreen).setVisibility(View.GONE);
		new Thread(new PublishRetryRunnable(this)).start();
	}
}
