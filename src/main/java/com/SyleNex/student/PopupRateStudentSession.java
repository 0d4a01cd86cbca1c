/*
 * Shows a popup where the user gives a one-to-five star rating and an optional comment for a
 * session record loaded from local storage, then sends it to the server. onCreate fetches an
 * unrated session and closes at once if there is none; setupViews fills in the name, avatar and
 * start time and wires the stars and submit button. The star listener writes the shared rating
 * field, which submitRating later reads on a worker thread. After a server reply, the session is
 * saved locally as completed with that rating and the activity finishes. A reply that parses but
 * lacks a success key is also queued through SyncService so it can be sent again later.
 */
package com.SyleNex.student;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CATextWatcher;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.server.SyncService;
import com.SyleNex.student.SessionInfo;
import com.SyleNex.database.entity.StudentSessionInfo;
import com.SyleNex.settings.defaults.Defaults;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupRateStudentSession extends CAActivity {
	public ImageView star1;
	public ImageView star2;
	public ImageView star3;
	public ImageView star4;
	public ImageView star5;
	public EditText commentBox;
	/**
	 * Only the star listener sets this, so it stays 0 until a star is tapped. The submit button is
	 * hidden until then, so a submitted value is 1 to 5.
	 */
	public int rating = 0;
	public TextView submitButton;
	public ImageView teacherImage;
	public RelativeLayout progressBar;
	public TextView topicName;
	public TextView sessionTime;
	/**
	 * Loaded once in onCreate and read by loadSessionDetails and the submit thread. Neither can
	 * run when it is null, because onCreate returns before setupViews in that case.
	 */
	public StudentSessionInfo sessionInfo = null;

	/**
	 * Each tap first resets all five stars to blue at 0.54 alpha. The branch for the tapped star
	 * then gives it, and every star before it, the solid icon in green at full alpha, and swaps
	 * the rest to the border icon. Tapping star3, for example, sets rating to 3, makes stars one
	 * to three solid green and opaque, and leaves stars four and five outlined, blue and dimmed.
	 */
	public View.OnClickListener starClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Revealed here because setupViews hides both, so a rating must be picked before the
			// user can submit.
			submitButton.setVisibility(View.VISIBLE);
			commentBox.setVisibility(View.VISIBLE);

			star1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_blue));
			star2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_blue));
			star3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_blue));
			star4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_blue));
			star5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_blue));

			star1.setAlpha(.54f);
			star2.setAlpha(.54f);
			star3.setAlpha(.54f);
			star4.setAlpha(.54f);
			star5.setAlpha(.54f);

			// Fill the stars till selected star.
			if(v.getId() == R.id.star1) {
				rating = 1;
				star1.setImageResource(R.drawable.ic_star_black_24dp);
				star1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
				star1.setAlpha(1f);
				star2.setImageResource(R.drawable.ic_star_border_black_24dp);
				star3.setImageResource(R.drawable.ic_star_border_black_24dp);
				star4.setImageResource(R.drawable.ic_star_border_black_24dp);
				star5.setImageResource(R.drawable.ic_star_border_black_24dp);
			} else if(v.getId() == R.id.star2) {
				rating = 2;
				star1.setImageResource(R.drawable.ic_star_black_24dp);
				star1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
				star1.setAlpha(1f);
				star2.setImageResource(R.drawable.ic_star_black_24dp);
				star2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
				star2.setAlpha(1f);
				star3.setImageResource(R.drawable.ic_star_border_black_24dp);
				star4.setImageResource(R.drawable.ic_star_border_black_24dp);
				star5.setImageResource(R.drawable.ic_star_border_black_24dp);
			} else if(v.getId() == R.id.star3) {
				rating = 3;
				star1.setImageResource(R.drawable.ic_star_black_24dp);
				star1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
				star1.setAlpha(1f);
				star2.setImageResource(R.drawable.ic_star_black_24dp);
				star2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
				star2.setAlpha(1f);
				star3.setImageResource(R.drawable.ic_star_black_24dp);
				star3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
				star3.setAlpha(1f);
				star4.setImageResource(R.drawable.ic_star_border_black_24dp);
				star5.setImageResource(R.drawable.ic_star_border_black_24dp);
			} else if(v.getId() == R.id.star4) {
				rating = 4;
				star1.setImageResource(R.drawable.ic_star_black_24dp);
				star1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
				star1.setAlpha(1f);
				star2.setImageResource(R.drawable.ic_star_black_24dp);
				star2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
				star2.setAlpha(1f);
				star3.setImageResource(R.drawable.ic_star_black_24dp);
				star3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
				star3.setAlpha(1f);
				star4.setImageResource(R.drawable.ic_star_black_24dp);
				star4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
				star4.setAlpha(1f);
				star5.setImageResource(R.drawable.ic_star_border_black_24dp);
			} else if(v.getId() == R.id.star5) {
				rating = 5;
				star1.setImageResource(R.drawable.ic_star_black_24dp);
				star1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
				star1.setAlpha(1f);
				star2.setImageResource(R.drawable.ic_star_black_24dp);
				star2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
				star2.setAlpha(1f);
				star3.setImageResource(R.drawable.ic_star_black_24dp);
				star3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
				star3.setAlpha(1f);
				star4.setImageResource(R.drawable.ic_star_black_24dp);
				star4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
				star4.setAlpha(1f);
				star5.setImageResource(R.drawable.ic_star_black_24dp);
				star5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
				star5.setAlpha(1f);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.popup_teacher_session_rate);

		star1 = (ImageView) findViewById(R.id.star1);
		star2 = (ImageView) findViewById(R.id.star2);
		star3 = (ImageView) findViewById(R.id.star3);
		star4 = (ImageView) findViewById(R.id.star4);
		star5 = (ImageView) findViewById(R.id.star5);

		commentBox = (EditText) findViewById(R.id.commentTypingBox);
		submitButton = (TextView) findViewById(R.id.submitFeedback);
		teacherImage = (ImageView) findViewById(R.id.teacherImage);

		progressBar = (RelativeLayout) findViewById(R.id.progressBar);
		// A clickable view consumes the touches that land on it, so taps on the visible overlay
		// are not passed to the views behind it.
		progressBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignore every touch on progressbar...
			}
		});

		topicName = (TextView) findViewById(R.id.sessionTeacherTopicName);
		sessionTime = (TextView) findViewById(R.id.sessionTeacherSessionTime);

		try {
			// A JSONException here is only logged and leaves sessionInfo null, which the check
			// below turns into closing the popup.
			sessionInfo = StudentSessionInfo.getUnratedSession(null, -1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Returning before setupViews means no listeners are wired and no analytics screen is sent
		// when there is nothing to rate.
		if(sessionInfo == null) {
			finish();
			return;
		}
		setupViews();
		CAAnalyticsUtility.sendScreenName(this, "StudentSessionRating");
	}

	/**
	 * Must run only after sessionInfo is set, since loadSessionDetails dereferences it.
	 */
	public final void setupViews() {
		loadSessionDetails();

		submitButton.setVisibility(View.GONE);
		commentBox.setVisibility(View.GONE);

		star1.setOnClickListener(starClickListener);
		star2.setOnClickListener(starClickListener);
		star3.setOnClickListener(starClickListener);
		star4.setOnClickListener(starClickListener);
		star5.setOnClickListener(starClickListener);

		commentBox.addTextChangedListener(new CATextWatcher() {
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitRating();
			}
		});
	}

	public final void loadSessionDetails() {
		try {
			String studentName = sessionInfo.studentName;
			String studentImage = sessionInfo.studentAvatar;
			int topicId = sessionInfo.topicId;
			int sessionId = sessionInfo.sessionId;

			// The same student name is substituted into both the title and the subtitle format
			// strings.
			String title = String.format(Locale.US, getString(R.string.rate_teacher_title), studentName);
			((TextView) findViewById(R.id.title)).setText(title);

			String subtitle = String.format(Locale.US, getString(R.string.rate_teacher_subtitle), studentName);
			((TextView) findViewById(R.id.teacherDetails)).setText(subtitle);

			// getIdentifier returns 0 when no drawable has that name. A positive id means the
			// avatar is a bundled image, which is loaded without disk caching; otherwise the
			// avatar string itself is handed to Glide to load.
			int imageId = getResources().getIdentifier(studentImage, "drawable", getPackageName());
			Log.d("Image", "imageId is " + imageId);
			if(imageId > 0) {
				Glide.with(this)
						.load(imageId)
						.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)
						.circleCrop()).into(teacherImage);
			} else {
				Glide.with(this)
						.load(studentImage)
						.apply(RequestOptions.circleCropTransform())
						.into(teacherImage);
			}

			// This local hides the field. It is a separate record fetched by session id, and when
			// it is missing the date and time views are left unchanged.
			SessionInfo sessionInfo = StudentSessionInfo.get(null, sessionId);
			if(sessionInfo == null) {
				return;
			}
			String sessionStartTimeStr = sessionInfo.sessionStartTime;
			// The stored start time is parsed as GMT. The formatter below has no zone set, so it
			// renders the date in the device's default zone.
			SimpleDateFormat sdfStartTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			try {
				sdfStartTime.setTimeZone(TimeZone.getTimeZone("GMT"));
				Date sessionStartTimeInDateObj = sdfStartTime.parse(sessionStartTimeStr);

				Date d = new Date();
				d.setTime(sessionStartTimeInDateObj.getTime());

				// The formatted date goes into the topicName view and the time string into
				// sessionTime.
				SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy", Locale.US);
				String dateString = formatter.format(d);
				topicName.setText(dateString);

				String timeString = CAUtility.getTimeDataFormat(getApplicationContext(), sessionStartTimeInDateObj.getTime());
				sessionTime.setText(timeString);
			} catch (Exception e) {
				e.printStackTrace();
				topicName.setVisibility(View.GONE);
				sessionTime.setText(sessionStartTimeStr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Connectivity is checked on the UI thread first, so an offline user gets a toast before the
	 * overlay ever appears.
	 */
	public final void submitRating() {
		if(!CAUtility.isConnectedToInternet(getApplicationContext())) {
			CAUtility.showToast(getString(R.string.network_error_1));
			return;
		}

		// The overlay stays up until one of the callbacks posted below hides it.
		progressBar.setVisibility(View.VISIBLE);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.d("RAteSession", "sessinomStrObj is " + sessionInfo);
					// These values are copied into finals because the UI-thread callback needs
					// them after the network call. Inside this runnable the local topicName string
					// hides the view field of the same name.
					final int sessionId = sessionInfo.sessionId;
					final String studentId = sessionInfo.studentId;
					final String sessionStartTime = sessionInfo.sessionStartTime;
					final int topicId = sessionInfo.topicId;
					final String studentImage = sessionInfo.studentAvatar;
					final String studentName = sessionInfo.studentName;
					final String topicName = sessionInfo.topicName;
					String commentStr = commentBox.getText().toString();
					String chatCode = CAUtility.getUserHelloCode(getApplicationContext());

					Log.d("RAteSession", "commentStr is " + commentStr);
					String action = "updateSessionRating";
					ArrayList<CAServerParameter> nameValuePairs = new ArrayList<CAServerParameter>();
					nameValuePairs.add(new CAServerParameter("student_chat", "true"));
					nameValuePairs.add(new CAServerParameter("rating", String.valueOf(rating)));
					nameValuePairs.add(new CAServerParameter("sessionId", String.valueOf(sessionId)));
					nameValuePairs.add(new CAServerParameter("helloCode", chatCode));
					nameValuePairs.add(new CAServerParameter("comment", commentStr));

					// Connectivity is checked again on the worker thread because it can change
					// between the tap and the request. Going offline here only shows a styled
					// toast and leaves the popup open for another try.
					if(CAUtility.isConnectedToInternet(getApplicationContext())) {
						String response = CAServerInterface.callPHPActionSync(getApplicationContext(), action, nameValuePairs);

						JSONObject jsonObject = null;
						try {
							// If the reply is not valid JSON, jsonObject stays null and nothing is
							// queued. The code then goes on to the same completion callback as for
							// any other reply.
							jsonObject = new JSONObject(response);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// A parsed reply with no success key queues the same action and parameters
						// for a later retry. The user still sees the submitted confirmation.
						if(jsonObject != null && !jsonObject.has("success")) {
							updateUnsyncedUrls(getApplicationContext(), "https://mail.learning.example/english-app/home.php", action, nameValuePairs);
						}

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressBar.setVisibility(View.GONE);
								Toast.makeText(getApplicationContext(), "Feedback submitted", Toast.LENGTH_SHORT).show();
								// Stores false under this key. The session is then recorded
								// locally as completed with the chosen rating before the popup
								// closes.
								Preferences.put(getApplicationContext(), "RATE_STUDENT_SESSION", false);
								try {
									Log.d("RAteSession", "upST is " + StudentSessionInfo.update(null, sessionId, studentId, sessionStartTime, topicId, "completed", studentName, studentImage, rating, 0, true, topicName));
								} catch (JSONException e) {
									e.printStackTrace();
								}

								PopupRateStudentSession.this.finish();
								overridePendingTransition(R.anim.unlimited_practice_popup_top_in, R.anim.unlimited_practice_popup_top_out);
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast valueToast =  Toast.makeText(getApplicationContext(), R.string.network_error_1, Toast.LENGTH_SHORT);
								CAUtility.setToastStyling(valueToast, PopupRateStudentSession.this);
								Typeface specialLangaugeTypeface = Defaults.getSpecialLanguageTypeface(PopupRateStudentSession.this);
								if (specialLangaugeTypeface != null) {
									CAUtility.setFontToAllTextView(PopupRateStudentSession.this, valueToast.getView(), specialLangaugeTypeface);
								}
								valueToast.show();
								progressBar.setVisibility(View.GONE);
							}
						});
					}
				} catch (IOException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressBar.setVisibility(View.GONE);
							CAUtility.showToast(getString(R.string.network_error_1));
						}
					});
				}
			}
		});
		thread.start();
	}

	/**
	 * Delegates to SyncService and swallows a JSONException, printing its stack trace only when
	 * debug mode is on. Callers therefore never see the failure.
	 */
	public static void updateUnsyncedUrls(Context context, String url, String key, ArrayList<CAServerParameter> postParams) {
		try {
			SyncService.updateUnsyncedUrls(context, url, key, postParams, false);
		} catch (JSONException e) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}
	}

}
