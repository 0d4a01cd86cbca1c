/*
 * Runs a pre-test device check for five things: a front camera, a microphone, enough battery, a
 * network connection and free external storage. It shows a pass or fail row for each and lets the
 * user continue only when all five pass. onCreate binds the views and listeners. onResume then
 * runs checkRequirements on every resume, so the views must already be bound, and uses the result
 * to enable or dim the proceed button. Proceeding opens TestRulesActivity with this screen's
 * incoming extras copied onto the new intent.
 */
package com.SyleNex.settings.test;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.helloenglish.ielts.R;

import java.io.File;

public class RequirementsActivity extends CAActivity {

	/**
	 * Enabled only while the latest checkRequirements run in onResume returned true.
	 */
	public RelativeLayout proceedButton;
	public RelativeLayout backIcon;
	public ImageView batteryImage;
	public ImageView cameraImage;
	public ImageView microphoneImage;
	public ImageView connectionImage;
	public ImageView memoryImage;
	/**
	 * Row containers, one per check. A passing row is hidden while another check fails, so the
	 * screen points at the failures; all rows are shown again once every check passes.
	 */
	public RelativeLayout batteryLayout;
	public RelativeLayout cameraLayout;
	public RelativeLayout microphoneLayout;
	public RelativeLayout connectionLayout;
	public RelativeLayout memoryLayout;
	/**
	 * Error messages for each row, visible only while that check fails.
	 */
	public TextView batteryErrorText;
	public TextView cameraErrorText;
	public TextView microphoneErrorText;
	public TextView connectionErrorText;
	public TextView memoryErrorText;

	/**
	 * Threshold for hasEnoughStorage in whole MB: exactly 25 MB free fails because the test is
	 * "<=", and 26 MB passes.
	 */
	public final int minFreeMemoryMb = 25;

	@Override
	public void onAttachedToWindow() {
		// Reports this screen to analytics each time the window is attached, before the superclass
		// handles attachment.
		CAAnalyticsUtility.sendScreenName(this);
		super.onAttachedToWindow();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Runs after super.onBackPressed so the closing uses the reverse of the slide animation
		// that proceedButton uses when going forward.
		this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// FLAG_SECURE keeps the window's content out of screenshots and screen recordings.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		setContentView(R.layout.activity_requirements);

		batteryLayout = (RelativeLayout) findViewById(R.id.battery);
		cameraLayout = (RelativeLayout) findViewById(R.id.camera);
		microphoneLayout = (RelativeLayout) findViewById(R.id.microphone);
		connectionLayout = (RelativeLayout) findViewById(R.id.connection);
		memoryLayout = (RelativeLayout) findViewById(R.id.memory);

		batteryErrorText = (TextView) findViewById(R.id.batteryError);
		cameraErrorText = (TextView) findViewById(R.id.cameraError);
		microphoneErrorText = (TextView) findViewById(R.id.microphoneError);
		connectionErrorText = (TextView) findViewById(R.id.connectionError);
		memoryErrorText = (TextView) findViewById(R.id.memoryError);

		// Only tablets get the larger 20sp title; phones keep the size set in the layout.
		if (CAUtility.isTablet(this)) {
			((TextView) findViewById(R.id.title)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		}

		batteryImage = (ImageView) findViewById(R.id.battery_checkbox_Image);
		cameraImage = (ImageView) findViewById(R.id.camera_checkbox_Image);
		microphoneImage = (ImageView) findViewById(R.id.microphone_checkbox_Image);
		connectionImage = (ImageView) findViewById(R.id.connection_checkbox_Image);
		memoryImage = (ImageView) findViewById(R.id.memory_checkbox_Image);

		// No cast is needed here because findViewById is generic and infers RelativeLayout from
		// the field.
		backIcon = findViewById(R.id.backIcon);
		proceedButton = (RelativeLayout) findViewById(R.id.proceed_button);

		proceedButton
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The incoming intent's extras are copied onto the new intent, so whatever
						// was passed to this screen reaches TestRulesActivity as well.
						Intent intent = new Intent(RequirementsActivity.this.getBaseContext(), TestRulesActivity.class);
						startActivity(intent.putExtras(RequirementsActivity.this.getIntent()));

						RequirementsActivity.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
					}
				});

		RelativeLayout cancelButton = (RelativeLayout) findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		backIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		backIcon.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The icon dims while pressed or moved, and
				// any other action, such as up or cancel, restores it. Returning false lets the
				// click listener still fire.
				if ((event.getAction() == MotionEvent.ACTION_DOWN) || (event.getAction() == MotionEvent.ACTION_MOVE)) {
					backIcon.setAlpha(0.5F);
				} else {
					backIcon.setAlpha(1.0F);
				}
				return false;
			}
		});
	}

	@Override
	public void onResume() {
		// The checks run on every resume, not just once in onCreate, so coming back from another
		// activity updates every row and the button state.
		super.onResume();

		if (checkRequirements()) {
			proceedButton.setEnabled(true);
			proceedButton.setAlpha(1F);
		} else {
			proceedButton.setEnabled(false);
			// A failed check disables the button and also dims it to 20% opacity, so the locked
			// state is visible.
			proceedButton.setAlpha(0.2F);
		}
	}

	/**
	 * Each check updates its own row and does not return early; a failure only clears success, so
	 * every row is refreshed on every call. Returns true only when all five checks passed.
	 */
	public final boolean checkRequirements() {

		final CheckBox cameraCheckbox = (CheckBox) findViewById(R.id.camera_checkbox);
		final CheckBox microphoneCheckbox = (CheckBox) findViewById(R.id.microphone_checkbox);
		final CheckBox connectionCheckbox = (CheckBox) findViewById(R.id.connection_checkbox);
		final CheckBox memoryCheckbox = (CheckBox) findViewById(R.id.memory_checkbox);
		final CheckBox batteryCheckbox = (CheckBox) findViewById(R.id.battery_checkbox);

		boolean success = true;

		// getFrontCameraId returns the marker value 1 when any front-facing camera exists, not
		// that camera's index.
		if (getFrontCameraId() == 1) {
			cameraCheckbox.setChecked(true);
			cameraCheckbox.setTextColor(Color.rgb(0, 255, 0));
			cameraImage.setImageResource(R.drawable.green_tick);
			cameraLayout.setVisibility(View.GONE);
			cameraErrorText.setVisibility(View.GONE);

		} else {
			success = false;
			cameraCheckbox.setTextColor(Color.rgb(240, 0, 0));
			cameraImage.setImageResource(R.drawable.checkbox_unticked);
			cameraLayout.setVisibility(View.VISIBLE);
			cameraErrorText.setVisibility(View.VISIBLE);
		}

		if (hasMicrophone()) {
			microphoneCheckbox.setChecked(true);
			microphoneCheckbox.setTextColor(Color.rgb(0, 255, 0));
			microphoneImage.setImageResource(R.drawable.green_tick);
			microphoneLayout.setVisibility(View.GONE);
			microphoneErrorText.setVisibility(View.GONE);
		} else {
			success = false;
			microphoneCheckbox.setTextColor(Color.rgb(240, 0, 0));
			microphoneImage.setImageResource(R.drawable.checkbox_unticked);
			microphoneErrorText.setVisibility(View.VISIBLE);
		}

		if (isBatterySufficient()) {
			batteryCheckbox.setChecked(true);
			batteryImage.setImageResource(R.drawable.green_tick);
			batteryCheckbox.setTextColor(Color.rgb(0, 255, 0));
			batteryLayout.setVisibility(View.GONE);
			batteryErrorText.setVisibility(View.GONE);

		} else {
			success = false;
			// The battery and connection branches also untick their checkbox, so a check that
			// passed earlier and now fails loses its tick.
			batteryCheckbox.setChecked(false);
			batteryImage.setImageResource(R.drawable.checkbox_unticked);
			batteryCheckbox.setTextColor(Color.rgb(255, 0, 0));
			batteryLayout.setVisibility(View.VISIBLE);
			batteryErrorText.setVisibility(View.VISIBLE);
		}

		if (isNetworkConnected()) {
			connectionCheckbox.setChecked(true);
			connectionCheckbox.setTextColor(Color.rgb(0, 255, 0));
			connectionImage.setImageResource(R.drawable.green_tick);
			connectionLayout.setVisibility(View.GONE);
			connectionErrorText.setVisibility(View.GONE);
		} else {
			success = false;
			connectionCheckbox.setChecked(false);
			connectionCheckbox.setTextColor(Color.rgb(240, 0, 0));
			connectionImage.setImageResource(R.drawable.checkbox_unticked);
			connectionLayout.setVisibility(View.VISIBLE);
			connectionErrorText.setVisibility(View.VISIBLE);
		}

		if (hasEnoughStorage()) {
			memoryCheckbox.setChecked(true);
			memoryCheckbox.setTextColor(Color.rgb(0, 255, 0));
			memoryImage.setImageResource(R.drawable.green_tick);
			memoryLayout.setVisibility(View.GONE);
			memoryErrorText.setVisibility(View.GONE);
		} else {
			success = false;
			memoryCheckbox.setTextColor(Color.rgb(240, 0, 0));
			memoryImage.setImageResource(R.drawable.checkbox_unticked);
			memoryLayout.setVisibility(View.VISIBLE);
			memoryErrorText.setVisibility(View.VISIBLE);
		}

		// when everything passes, show all rows with their ticks
		if (success) {
			microphoneLayout.setVisibility(View.VISIBLE);
			batteryLayout.setVisibility(View.VISIBLE);
			cameraLayout.setVisibility(View.VISIBLE);
			connectionLayout.setVisibility(View.VISIBLE);
			memoryLayout.setVisibility(View.VISIBLE);
		}

		return success;
	}

	/**
	 * Walks every camera and returns 1 at the first one whose facing is 1
	 * (CameraInfo.CAMERA_FACING_FRONT). Returns -1 when none is front-facing, including a device
	 * with zero cameras.
	 */
	public final int getFrontCameraId() {
		CameraInfo ci = new CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, ci);
			if (ci.facing == 1) return 1;
		}
		return -1;
	}

	public final boolean hasMicrophone() {
		PackageManager pmanager = getPackageManager();
		// Asks the package manager whether the device declares the microphone feature; no audio
		// hardware is opened.
		return pmanager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
	}

	/**
	 * Registering a null receiver for ACTION_BATTERY_CHANGED returns the last sticky battery
	 * broadcast without subscribing to later ones. Example: level 30 on scale 200 gives 0.15,
	 * which passes. If both extras are missing, -1 / -1 gives 1.0 and the check also passes.
	 */
	public final boolean isBatterySufficient() {
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		Intent batteryStatus = getBaseContext().registerReceiver(null, ifilter);

		int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

		int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

		float batteryPct = level / (float) scale;

		System.out.println("Battery----->"+batteryPct);

		// A missing status defaults to DISCHARGING. Only BATTERY_STATUS_CHARGING counts here, so a
		// full battery still on the charger must pass through the percentage test.
		boolean isCharging = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING) == BatteryManager.BATTERY_STATUS_CHARGING;

		// Passes at 15% charge or more, or at any charge while charging.
		if(batteryPct>=.15 || isCharging == true){
			return true;
		}
		else
			return false;
	}

	/**
	 * Free space on the external storage directory is available blocks times block size, divided
	 * by 1 MiB with integer division. Example: 6400 blocks of 4096 bytes is 26,214,400 bytes,
	 * exactly 25 MB, which fails. Any Throwable while reading the stats is caught and the check
	 * passes.
	 */
	public final boolean hasEnoughStorage() {
		try {
			long availableMB;

			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			availableMB = (availableBlocks * blockSize) / (1024 * 1024);

			Log.e("", "Format : " + Formatter.formatFileSize(this, (availableBlocks * blockSize)));
			Log.e("", "Available MB : " + availableMB);
			System.out.println(availableMB);
			if (availableMB <= minFreeMemoryMb) return false;
			else return true;
		} catch (Throwable exception) {
			if (CAUtility.isDebugModeOn) exception.printStackTrace();
		}
		return true;
	}

	public final boolean isNetworkConnected() {
		ConnectivityManager cManager = (ConnectivityManager) getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nInfo = cManager.getActiveNetworkInfo();
		// A null active network means no connection. A network that is still connecting already
		// counts as connected.
		return ((nInfo != null) && (nInfo.isConnectedOrConnecting()));
	}
}
