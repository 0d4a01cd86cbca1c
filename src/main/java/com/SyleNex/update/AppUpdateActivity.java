/*
 * Shows an update prompt that the user cannot back out of. The message comes from the launching
 * intent's "message" extra, or a default string if it is absent. The OK button opens this app's
 * store listing, and the cancel view is hidden on every resume.
 */
package com.SyleNex.update;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.helloenglish.ielts.R;

public class AppUpdateActivity extends CAActivity 
{
	public String	message;
	public FrameLayout	okView;
	public TextView cancelView;
	public TextView messageView ;

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		/**
		 * Send screen name to analytics
		 */
		CAAnalyticsUtility.sendScreenName(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_update);
		
		Bundle extras = getIntent().getExtras();
		// Falls back to the default text when there are no extras or the "message" key is missing;
		// a key that is present with a null value still yields null.
		if(extras != null && extras.containsKey("message")) {
			message = extras.getString("message");
		} else {
			message = getString(R.string.app_update_message_1);
		}
		
		messageView = (TextView) findViewById(R.id.tviewUpdateMessage);
		okView = (FrameLayout ) findViewById(R.id.bAppUpdateOk);
		cancelView = (TextView ) findViewById(R.id.tViewUpdateCancel);
		
		messageView.setText(message);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Listeners are set again on each resume, and each call replaces the earlier listener
		// rather than adding another.
		okView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Go to the Market
				String appPackage = AppUpdateActivity.this.getPackageName();
				// The market: scheme needs an installed app that handles it; if none does, the
				// catch opens the same listing over http instead.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage)));

				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackage)));
				}
			}
		});

		// Hidden each time the screen resumes, which leaves the store button as the visible way
		// out.
		cancelView.setVisibility(View.INVISIBLE);
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUpdateActivity.this.finish();
			}
		});
	}
	
	/**
	 * Left empty so the back key does not dismiss the prompt.
	 */
	@Override
	public void onBackPressed() {
		// Do Nothing!
	}

	
}
