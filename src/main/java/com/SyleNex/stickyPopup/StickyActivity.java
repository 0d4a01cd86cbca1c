/*
 * Screen that switches ClipBoardService on or off and stores the choice in the preference
 * IS_MEANING_SEARCH_ANYWHERE_ENABLE. onCreate reads that preference and sets the toggle icon, its
 * tag and the texts to match. The searchStatus click handler is where the state flips, and the
 * toggle icon forwards its taps to it. On API 23 and later without overlay permission, it opens
 * the system settings page instead, and onActivityResult finishes enabling once the permission is
 * present. settingLayout is a panel that the settings icon shows and that back, the touch area or
 * a toggle hides.
 */
package com.SyleNex.stickyPopup;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.helloenglish.ielts.R;

public class StickyActivity extends CAActivity {

	public TextView searchStatus;
	public TextView statusText;
	public TextView toggleText;
	public RelativeLayout settingLayout;
	public ImageView settingIcon;
	public ImageView toggleIcon;
	public boolean enabled;
	/**
	 * Matched in onActivityResult to recognise the return from the overlay permission page.
	 */
	public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 526;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sticky_enable);


		settingLayout = (RelativeLayout) findViewById(R.id.settingLayout);
		settingIcon = (ImageView) findViewById(R.id.settingIcon);
		searchStatus = (TextView) findViewById(R.id.searchStatus);
		statusText = (TextView) findViewById(R.id.status);
		toggleText = (TextView) findViewById(R.id.hellomeaning_toggle_text);
		toggleIcon = (ImageView) findViewById(R.id.hellomeaning_toggle);

		// This field is read only in onCreate. The handlers below read the preference again
		// instead of relying on it.
		enabled = Preferences.get(StickyActivity.this.getApplicationContext(), "IS_MEANING_SEARCH_ANYWHERE_ENABLE", false);

		// The enabled branch also shows a toast each time the screen is created. The disabled
		// branch shows none.
		if (enabled) {
			toggleIcon.setImageResource(R.drawable.toggle_on);
			toggleIcon.setTag("on");
			searchStatus.setText(getString(R.string.sticky_disable));
			statusText.setText(getString(R.string.findmeaning_enable_msg));
			toggleText.setText(getString(R.string.sticky_disable));
			Toast.makeText(getApplicationContext(), getString(R.string.findmeaning_enable), Toast.LENGTH_SHORT).show();
		} else {
			toggleIcon.setImageResource(R.drawable.toggle_off);
			toggleIcon.setTag("off");
			searchStatus.setText(getString(R.string.sticky_enable));
			toggleText.setText(getString(R.string.sticky_enable));
			statusText.setText(getString(R.string.findmeaning_disable_msg));
		}
        setClickListeners();
	}

	@Override
	public void onAttachedToWindow() {

		CAAnalyticsUtility.sendScreenName(StickyActivity.this);

		super.onAttachedToWindow();
	}

	public final void setClickListeners() {
		toggleIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Routes icon taps through searchStatus so both controls share one toggle path.
				// callOnClick runs only the listener, while performClick also plays click
				// feedback.
				if (Build.VERSION.SDK_INT >= 15) {
					searchStatus.callOnClick();
				} else {
					searchStatus.performClick();
				}
			}
		});

		findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		// Setting a listener, even an empty one, makes the panel clickable, so taps inside it are
		// used up instead of reaching views behind it.
		settingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});

		settingIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				settingLayout.setVisibility(View.VISIBLE);
			}
		});



		searchStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any toggle closes the settings panel first.
				settingLayout.setVisibility(View.GONE);
				// The branch depends on the stored preference, not on the icon tag or the enabled
				// field.
				if (Preferences.get(StickyActivity.this.getApplicationContext(), "IS_MEANING_SEARCH_ANYWHERE_ENABLE", false)) {
					// Disabling needs no permission: the service is stopped, then false is saved
					// and the UI switches to its off texts.
					StickyActivity.this.stopService(new Intent(StickyActivity.this, ClipBoardService.class).addCategory("ClipBoardService"));
					Preferences.put(StickyActivity.this.getApplicationContext(), "IS_MEANING_SEARCH_ANYWHERE_ENABLE", false);
					toggleIcon.setImageResource(R.drawable.toggle_off);
					toggleIcon.setTag("off");
					searchStatus.setText(getString(R.string.sticky_enable));
					toggleText.setText(getString(R.string.sticky_enable));
					statusText.setText(getString(R.string.findmeaning_disable_msg));
					Toast.makeText(getApplicationContext(), getString(R.string.findmeaning_disable), Toast.LENGTH_SHORT).show();
				} else {
					// Settings.canDrawOverlays exists only from API 23. Below that, the permission
					// is treated as granted and the service starts at once.
					if (Build.VERSION.SDK_INT >= 23) {
						if (!Settings.canDrawOverlays(StickyActivity.this.getApplicationContext())) {
							// The package: URI opens the permission page for this app. Nothing is
							// saved here; enabling, if it happens, is done in onActivityResult.
							Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
							startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
						} else {
							// From Android 8, a background start has to go through
							// startForegroundService.
							if(CAUtility.isOreo()){
								StickyActivity.this.startForegroundService(new Intent(StickyActivity.this, ClipBoardService.class).addCategory("ClipBoardService"));
							} else {
								StickyActivity.this.startService(new Intent(StickyActivity.this, ClipBoardService.class).addCategory("ClipBoardService"));
							}
							// true is saved only after the start call returns, so if the start
							// throws, the stored state stays off.
							Preferences.put(StickyActivity.this.getApplicationContext(), "IS_MEANING_SEARCH_ANYWHERE_ENABLE", true);
							searchStatus.setText(getString(R.string.sticky_disable));
							toggleText.setText(getString(R.string.sticky_disable));
							toggleIcon.setImageResource(R.drawable.toggle_on);
							toggleIcon.setTag("on");
							statusText.setText(getString(R.string.findmeaning_enable_msg));
							Toast.makeText(getApplicationContext(), getString(R.string.findmeaning_enable), Toast.LENGTH_SHORT).show();

						}
					} else {
						if(CAUtility.isOreo()){
							StickyActivity.this.startForegroundService(new Intent(StickyActivity.this, ClipBoardService.class).addCategory("ClipBoardService"));
						} else {
							StickyActivity.this.startService(new Intent(StickyActivity.this, ClipBoardService.class).addCategory("ClipBoardService"));
						}
						Preferences.put(StickyActivity.this.getApplicationContext(), "IS_MEANING_SEARCH_ANYWHERE_ENABLE", true);
						toggleIcon.setImageResource(R.drawable.toggle_on);
						toggleIcon.setTag("on");
						searchStatus.setText(getString(R.string.sticky_disable));
						toggleText.setText(getString(R.string.sticky_disable));
						statusText.setText(getString(R.string.findmeaning_enable_msg));
						Toast.makeText(getApplicationContext(), getString(R.string.findmeaning_enable), Toast.LENGTH_SHORT).show();
					}
				}

			}
		});

		// Returning false leaves the touch unconsumed, so the area behaves as usual while the
		// panel is hidden.
		findViewById(R.id.touchScreen).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				settingLayout.setVisibility(View.GONE);
				return false;
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is ignored and the permission is checked again directly. If it is still
		// missing, nothing changes and the screen stays in its off state.
		if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
			if (Settings.canDrawOverlays(this)) {
				if(CAUtility.isOreo()){
					StickyActivity.this.startForegroundService(new Intent(StickyActivity.this, ClipBoardService.class).addCategory("ClipBoardService"));
				} else {
					StickyActivity.this.startService(new Intent(StickyActivity.this, ClipBoardService.class).addCategory("ClipBoardService"));
				}
				Preferences.put(StickyActivity.this.getApplicationContext(), "IS_MEANING_SEARCH_ANYWHERE_ENABLE", true);
				toggleIcon.setImageResource(R.drawable.toggle_on);
				toggleIcon.setTag("on");
				searchStatus.setText(getString(R.string.sticky_disable));
				toggleText.setText(getString(R.string.sticky_disable));
				statusText.setText(getString(R.string.findmeaning_enable_msg));
				Toast.makeText(getApplicationContext(), getString(R.string.findmeaning_enable), Toast.LENGTH_SHORT).show();
			}

		}
	}


	@Override
	public void onBackPressed() {
		// A first back press closes an open panel. Only the next one leaves the screen, with a
		// slide animation.
		if (settingLayout.getVisibility() == View.VISIBLE) {
			settingLayout.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
		}
	}
}
