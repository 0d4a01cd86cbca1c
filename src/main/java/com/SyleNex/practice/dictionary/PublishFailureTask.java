/*
 * Runs when a publish attempt fails: shows a toast, hides the fragment's loading view and shows
 * its try-again screen. It keeps the two strings so a retry can resend them, and it wires the
 * cancel and retry buttons to listeners that refer back to this task. It changes views, so it must
 * run on the main thread.
 */
package com.SyleNex.practice.dictionary;

import android.view.View;

import com.SyleNex.common.CAUtility;
import com.helloenglish.ielts.R;

public class PublishFailureTask implements Runnable {
    public final WordFragmentNew fragment;
    public final String firstValue, secondValue;

    public PublishFailureTask(WordFragmentNew wfn, String s, String s1) {
        fragment = wfn;
        firstValue = s;
        secondValue = s1;
    }

    public void run() {
        CAUtility.showToast("Unable to connect with Lingo Nova Server.");

        WordFragmentNew.getLoadingView(fragment).setVisibility(View.GONE);
        fragment.rootView.findViewById(R.id.tryAgainScreen).setVisibility(View.VISIBLE);

        // New listeners replace the old ones on each failure, so each retry uses this task's
        // values.
        fragment.rootView.findViewById(R.id.cancelTryAgain).setOnClickListener(new CancelRetryListener(this));
        fragment.rootView.findViewById(R.id.tryAgainPublish).setOnClickListener(new PublishRetryListener(this));

    }
}
