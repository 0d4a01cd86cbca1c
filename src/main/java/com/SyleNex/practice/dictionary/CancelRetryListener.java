/*
 * Hides the try-again screen of the fragment held by the failure task, without starting another
 * publish attempt.
 */
package com.SyleNex.practice.dictionary;

import android.view.View;

import com.helloenglish.ielts.R;

public class CancelRetryListener implements View.OnClickListener{
	public final PublishFailureTask failureTask;

	public CancelRetryListener(PublishFailureTask f){
		failureTask = f;
	}

	@Override
	public void onClick(View v) {
		failureTask.fragment.rootView.findViewById(R.id.tryAgainScreen).setVisibility(View.GONE);
	}
}
