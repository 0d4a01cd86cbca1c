/*
 * Runs the screen where a user edits a public profile: first name, profile picture, and experience
 * and education rows, each with a start and end month and year. On creation it fills the month and
 * year spinners, binds listeners, and builds rows from the unsynced profile JSON in preferences if
 * one is pending, else from the synced copy, marking differences from the synced copy in red. Any
 * edit sets hasUnsyncedData and shows the save bar. Saving writes the rows back to the unsynced
 * preference, and a worker thread posts them to the server. Picture changes save and upload
 * bitmaps, and failed calls are queued with SyncService.
 */
package com.SyleNex.user.profile;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.analytics.CAMixPanel;
import com.SyleNex.app.CAActivity;
import com.SyleNex.avatar.ChooseCustomAvatar;
import com.SyleNex.common.CATextWatcher;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.server.SyncService;
import com.SyleNex.cropper.CropImage;
import com.SyleNex.cropper.CropImageView;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.login.LoginSignupUtility;
import com.SyleNex.settings.defaults.Defaults;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.helloenglish.ielts.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditUserPublicProfile extends CAActivity {
	public static final String SAVE_PATH = "/PublicProfiles/";
	/**
	 * Request code for the storage read permission; onRequestPermissionsResult handles this code
	 * itself and passes every other code to the superclass.
	 */
	public static final int REQUEST_CODE_ASK_PERMISSIONS				= 19880;
	public static final int REQUEST_CODE_ASK_GET_ACCOUNTS_PERMISSIONS	= 19881;
	public static final int REQUEST_CODE_ASK_LOCATION_PERMISSIONS		= 19882;



	/**
	 * Holds the last started avatar upload so loadProfileImage can cancel it before starting a new
	 * one.
	 */
	private AvatarUploadTask avataruploadTask;
	private String country = CAUtility.getCountry(TimeZone.getDefault());
	/**
	 * 1-based row numbers, read from a row's tag when a date or year is tapped, naming the
	 * experience or education row that the next spinner pick will fill.
	 */
	private int selectedExperienceIndex, selectedEducationIndex;
	private ImageView profileImage;
	private TextView addExperienceButton, discardButton, saveButton, addEducationButton, warningDiscardButton, warningSaveButton, profileFirstLetterView;
	private LinearLayout experienceLayout, educationLayout, bottomBar;
	/**
	 * Row layouts in display order. The code keeps the rule that the row at list index i has tag
	 * i+1 and is also child i of its container; the delete handlers and spinner handlers rely on
	 * this.
	 */
	private ArrayList<LinearLayout> experienceRows, educationRows;
	private float screenHeightDp = 0, density = 0, screenWidthDp = 0;
	private String firstName;
	/**
	 * The two row counts track the rows currently shown and also serve as the index into the saved
	 * JSON arrays while rows are being built. The saved counts hold how many rows the stored
	 * profile had.
	 */
	private int experienceRowCount = 0, savedExperienceCount = 0, educationRowCount = 0, savedEducationCount = 0;
	private RelativeLayout editDialogBox, warningBox, loadingLayout;
	private EditText firstNameEdit;
	private Spinner monthSpinner, yearSpinner;
	/**
	 * Spinner routing flags: isEditingDates sends the next pick to an experience row and
	 * isDateEditing to an education row, while isStartDateSelected and isStartYearSelected choose
	 * the start field over the end field. hasUnsyncedData records any edit, or a pending local
	 * copy found at load time.
	 */
	private boolean isDateEditing, isYearSelected, isEditingDates, isExperienceEdit, isStartYearSelected, isStartDateSelected, hasUnsyncedData;
	private UserImageLoader imageLoader;
	private SwipeRefreshLayout pullToRefresh;
	/**
	 * userProfileData is what the form was filled from, which may be the local unsynced copy;
	 * syncedProfileData is always the last synced copy and is used only to flag differences.
	 */
	private JSONObject userProfileData = new JSONObject(), syncedProfileData = new JSONObject();
	/**
	 * savedExperiences and savedEducations are read index by index while rows are built and are
	 * then emptied; the synced arrays are kept for comparison.
	 */
	private JSONArray savedExperiences = new JSONArray(), savedEducations = new JSONArray(), syncedExperiences = new JSONArray(), syncedEducations = new JSONArray();
	/**
	 * Set while a storage permission request is pending so repeated taps do not stack requests;
	 * kept across recreation through the instance state bundle.
	 */
	private boolean isRequestingPermission;
	private View educationDivider;
	/**
	 * Cropped picture at two sizes, filled on a worker thread and handed to UserImageLoader in
	 * that order, small first.
	 */
	Bitmap smallBitmap = null, largeBitmap = null;

	/**
	 * Spinner entries. Index 0 is a placeholder that the listener ignores and index 1 is Present,
	 * so real months sit at indexes 2 through 13; for example Jan is 2 and Dec is 13. The date
	 * check compares these indexes.
	 */
	private String[] monthNames = new String[]{"Month", "Present", "Jan", "Feb", "March", "April", "May", "June", "July", "Aug", "Sept", "Oct", "Nov", "Dec"};
	/**
	 * Filled in onCreate with Year, Present, then the years from 2016 down to 1960, 59 entries in
	 * all, so a later year has a smaller index.
	 */
	List<String> yearOptions = new ArrayList<>();

	@Override
	public void onAttachedToWindow()
	{
		// Reports the screen view to analytics each time the window attaches.
		CAAnalyticsUtility.sendScreenName(this);
		super.onAttachedToWindow();
	}

	/**
	 * Sends the chosen avatar name to the server on a pool thread. The result is not used, and
	 * every failure path hands the same parameters to queueUnsyncedUrls for a later retry.
	 */
	private class AvatarUploadTask extends AsyncTask<String, Void, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			// A task cancelled before it starts sends nothing and queues nothing.
			if (isCancelled())
				return null;
			String avatarName = params[0];
			ArrayList<CAServerParameter> postParameters	= new ArrayList<>();
			try
			{

				postParameters.add(new CAServerParameter("avatar", avatarName));
				postParameters.add(new CAServerParameter("user_action", "true"));
				// The account identifier from UserEarning is sent under the email key.
				postParameters.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));

				if(CAUtility.isConnectedToInternet(getApplicationContext()))
				{
					final String response = CAServerInterface.callPHPActionSync(EditUserPublicProfile.this, "addAvatar", postParameters);
					JSONObject object = new JSONObject(response);
					// A reply without a success key counts as a failure and is queued, the same as
					// having no connection.
					if(!object.has("success")){
						queueUnsyncedUrls("https://mail.profile-service.example/english-app/home.php", "addAvatar", postParameters);
					}
				}
				else
				{
					queueUnsyncedUrls("https://mail.profile-service.example/english-app/home.php", "addAvatar", postParameters);
				}
			}
			catch(IOException e)
			{
				if(CAUtility.isDebugModeOn)
				{
					CAUtility.printStackTrace(e);
				}
				// Network errors and replies that cannot be parsed are also queued, so the avatar
				// change is retried later rather than dropped.
				queueUnsyncedUrls("https://mail.profile-service.example/english-app/home.php", "addAvatar", postParameters);
			} catch (JSONException e) {
				e.printStackTrace();
				queueUnsyncedUrls("https://mail.profile-service.example/english-app/home.php", "addAvatar", postParameters);
			}

			return null;
		}

		@Override
		protected void onPostExecute(String response)
		{
		}
	}

	/**
	 * Writes the cropped picture to two files in app storage, then tries to upload the larger one.
	 * Preferences record the outcome. On success the uploaded flag is true and the saved path is
	 * -1, and the file is deleted. Otherwise the flag is false and the kept file's path is stored
	 * for a later upload.
	 */
	public class UserImageLoader extends AsyncTask<Bitmap, Integer, Boolean> {
		String pictureFolder = "/Profile Picture/";
		String profilePicturePath = getFilesDir() + pictureFolder + "images/profile_picture.png";
		String originalPicturePath = getFilesDir() + pictureFolder + "images/profile_picture_original.png";

		@Override
		protected Boolean doInBackground(Bitmap... faceBookBitmap) {
			saveBitmapToFile(faceBookBitmap[0], profilePicturePath);
			saveBitmapToFile(faceBookBitmap[1], originalPicturePath);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// onPostExecute runs on the UI thread, so the upload moves to a new thread; the screen
			// density is sent along with the file path.
			if(CAUtility.isConnectedToInternet(EditUserPublicProfile.this)) {
				new Thread(new Runnable() {
					public void run() {
						if(CAServerInterface.uploadProfileImage(originalPicturePath, String.valueOf(density))) {
							Preferences.put(EditUserPublicProfile.this, "IS_USER_IMAGE_UPLOADED", true);
							Preferences.put(EditUserPublicProfile.this, "USER_IMAGE_SAVE_PATH", "-1");
							try {
								new File(originalPicturePath).delete();
							} catch (Throwable e) {
								if(CAUtility.isDebugModeOn)
									e.printStackTrace();
							}
						} else {
							Preferences.put(EditUserPublicProfile.this, "IS_USER_IMAGE_UPLOADED", false);
							Preferences.put(EditUserPublicProfile.this, "USER_IMAGE_SAVE_PATH", originalPicturePath);
						}
					}
				}).start();
			} else {
				Preferences.put(EditUserPublicProfile.this, "IS_USER_IMAGE_UPLOADED", false);
				Preferences.put(EditUserPublicProfile.this, "USER_IMAGE_SAVE_PATH", originalPicturePath);
			}
		}
	}

	/**
	 * Inflates one education row, fills it from savedEducations at the current row count, wires
	 * its listeners and appends it. loadProfileData calls it once per stored row, and the add
	 * button calls it for a blank row. The add button is hidden once five rows exist.
	 */
	private void addEducationRow() {
		LinearLayout educationRowLayout = (LinearLayout) LayoutInflater.from(EditUserPublicProfile.this).inflate(R.layout.public_profile_education_edit_row, experienceLayout, false);
		final LinearLayout rowLayout = educationRowLayout;
		TextView tag = (TextView) rowLayout.findViewById(R.id.educationTag);
		final EditText degreeName = (EditText) rowLayout.findViewById(R.id.degreeName);
		final EditText universityName = (EditText) rowLayout.findViewById(R.id.universityName);
		final TextView startDate = (TextView) rowLayout.findViewById(R.id.education_startdate1);
		final TextView startYear = (TextView) rowLayout.findViewById(R.id.education_startyear1);
		final TextView endDate = (TextView) rowLayout.findViewById(R.id.education_enddate1);
		final TextView endYear = (TextView) rowLayout.findViewById(R.id.education_endyear1);
		final ImageView deleteRow = (ImageView) rowLayout.findViewById(R.id.deleteRow);

		// Labels are 1-based; for example, with two rows already shown the new row reads as number
		// 3.
		tag.setText(getResources().getString(R.string.activity_my_public_education) + " " + (educationRowCount + 1));

		String oldDegree = "";
		String oldUniversity = "";

		//Setting previously saved values
		String oldStartDate = "Month";
		String oldStartYear = "Year";
		String oldEndDate = "Month";
		String oldEndYear = "Year";

		// Past the end of savedEducations, getJSONObject throws, so the blanks and the Month and
		// Year placeholders stay. A missing key also stops here, keeping the values read before
		// it.
		try {
			oldDegree = savedEducations.getJSONObject(educationRowCount).getString("degreeName");
			oldUniversity = savedEducations.getJSONObject(educationRowCount).getString("universityName");
			oldStartDate = savedEducations.getJSONObject(educationRowCount).getString("startdate");
			oldStartYear = savedEducations.getJSONObject(educationRowCount).getString("startyear");
			oldEndDate = savedEducations.getJSONObject(educationRowCount).getString("enddate");
			oldEndYear = savedEducations.getJSONObject(educationRowCount).getString("endyear");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Text is set before the watchers are added below, so filling a row does not mark the form
		// as changed.
		degreeName.setText(oldDegree);
		universityName.setText(oldUniversity);

		startDate.setText(oldStartDate);
		startYear.setText(oldStartYear);
		endDate.setText(oldEndDate);
		endYear.setText(oldEndYear);

		String newDegree = "";
		String newUniversity = "";

		String newstartDate = "";
		String newstartYear = "";
		String newendDate = "";
		String newendYear = "";

		try {
			// Without a synced row at this index every field compares against an empty string, so
			// any non-empty text field turns red.
			if(syncedEducations.length() > educationRowCount) {
				newDegree = syncedEducations.getJSONObject(educationRowCount).getString("degreeName");
				newUniversity = syncedEducations.getJSONObject(educationRowCount).getString("universityName");
				newstartDate = syncedEducations.getJSONObject(educationRowCount).getString("startdate");
				newstartYear = syncedEducations.getJSONObject(educationRowCount).getString("startyear");
				newendDate = syncedEducations.getJSONObject(educationRowCount).getString("enddate");
				newendYear = syncedEducations.getJSONObject(educationRowCount).getString("endyear");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Values that differ from the synced profile are shown in red
		if(!newDegree.equalsIgnoreCase(oldDegree)) {
			degreeName.setTextColor(ContextCompat.getColor(this, R.color.ca_red));
		}

		if(!newUniversity.equalsIgnoreCase(oldUniversity)) {
			universityName.setTextColor(ContextCompat.getColor(this, R.color.ca_red));
		}

		// Placeholder dates are never marked; for example, an unset start date shows Month in the
		// default color even when the synced row has a month.
		if(!newstartDate.equalsIgnoreCase(oldStartDate) && !oldStartDate.equalsIgnoreCase("month")) {
			startDate.setTextColor(ContextCompat.getColor(this, R.color.ca_red));
		}

		if(!newendDate.equalsIgnoreCase(oldEndDate) && !oldEndDate.equalsIgnoreCase("month")) {
			endDate.setTextColor(ContextCompat.getColor(this, R.color.ca_red));
		}

		if(!newstartYear.equalsIgnoreCase(oldStartYear) && !oldStartYear.equalsIgnoreCase("year")) {
			startYear.setTextColor(ContextCompat.getColor(this, R.color.ca_red));
		}

		if(!newendYear.equalsIgnoreCase(oldEndYear) && !oldEndYear.equalsIgnoreCase("year")) {
			endYear.setTextColor(ContextCompat.getColor(this, R.color.ca_red));
		}

		// Typing in either text field marks the form dirty and shows the save and discard bar.
		universityName.addTextChangedListener(new CATextWatcher () {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				hasUnsyncedData = true;
				bottomBar.setVisibility(View.VISIBLE);
			}
		});
		degreeName.addTextChangedListener(new CATextWatcher () {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				hasUnsyncedData = true;
				bottomBar.setVisibility(View.VISIBLE);
			}
		});
		deleteRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tags are 1-based, so a row tagged 3 is removed from list index 2 and container
				// child 2. The loop then renumbers the labels and both tags so that each tag again
				// equals position plus one.
				int rowIndex = Integer.valueOf(deleteRow.getTag().toString())-1;
				educationLayout.removeViewAt(rowIndex);
				educationRows.remove(rowIndex);
				educationRowCount--;
				hasUnsyncedData = true;
				bottomBar.setVisibility(View.VISIBLE);
				addEducationButton.setVisibility(View.VISIBLE);
				for(int i=0; i<educationRows.size(); i++) {
					LinearLayout tempLayout = educationRows.get(i);
					TextView tagTv = (TextView) educationRows.get(i).findViewById(R.id.educationTag);
					ImageView tempDeleteRow = (ImageView) educationRows.get(i).findViewById(R.id.deleteRow);
					tagTv.setText(getResources().getString(R.string.activity_my_public_education)+" "+(i+1));
					tempLayout.setTag(i+1);
					tempDeleteRow.setTag(i+1);
				}
			}
		});

		// Date and year taps open the shared spinner and record which field and which row should
		// receive the pick; the spinner listener reads these flags when the user chooses a value.
		startDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				monthSpinner.performClick();
				isDateEditing = true;
				isExperienceEdit = true;
				isStartDateSelected = true;

				// Reads the tag at tap time instead of keeping a fixed number, so the row is still
				// found after earlier rows are deleted and renumbered.
				selectedEducationIndex = Integer.valueOf(rowLayout.getTag().toString());
			}
		});
		endDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				monthSpinner.performClick();
				isDateEditing = true;
				isExperienceEdit = true;
				isStartDateSelected = false;


				selectedEducationIndex = Integer.valueOf(rowLayout.getTag().toString());
			}
		});
		startYear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				yearSpinner.performClick();
				isDateEditing = true;
				isYearSelected = true;
				isStartYearSelected = true;

				selectedEducationIndex = Integer.valueOf(rowLayout.getTag().toString());
			}
		});
		endYear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				yearSpinner.performClick();
				isDateEditing = true;
				isYearSelected = true;
				isStartYearSelected = false;

				selectedEducationIndex = Integer.valueOf(rowLayout.getTag().toString());
			}
		});

		// Filled values are shown in blue at full opacity. This runs after the red marking, so a
		// filled date or year ends up blue.
		if(!startDate.getText().toString().equalsIgnoreCase("month")) {
			startDate.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_blue));
			startDate.setAlpha(1.0f);
		}
		if(!startYear.getText().toString().equalsIgnoreCase("year")) {
			startYear.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_blue));
			startYear.setAlpha(1.0f);
		}
		if(!endDate.getText().toString().equalsIgnoreCase("month")) {
			endDate.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_blue));
			endDate.setAlpha(1.0f);
		}
		// A Present end month hides the end year, and a Present end year hides the end month, so
		// only one Present field stays visible.
		if(endDate.getText().toString().equalsIgnoreCase("present")) {
			endYear.setVisibility(View.GONE);
		}
		if(endYear.getText().toString().equalsIgnoreCase("present")) {
			endDate.setVisibility(View.GONE);
		}
		if(!endYear.getText().toString().equalsIgnoreCase("year")) {
			endYear.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_blue));
			endYear.setAlpha(1.0f);
		}

		// The tag is set before the counter grows; for example, with zero rows the first row gets
		// tag 1 and the count becomes 1.
		rowLayout.setTag(educationRowCount+1);
		deleteRow.setTag(educationRowCount+1);

		educationRowCount++;
		educationLayout.addView(rowLayout);
		educationRows.add(rowLayout);
		// Five rows is the cap offered by the button. Rows loaded from storage beyond five are
		// still added; only the button is hidden.
		if (educationRowCount >= 5) {
			addEducationButton.setVisibility(View.GONE);
		} else {
			addEducationButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same structure as addEducationRow, with experience fields. It fills the row from
	 * savedExperiences at the current count, flags differences from the synced list in red, wires
	 * tap and delete handlers, and appends the row with a 1-based tag.
	 */
	private void addExperienceRow() {
		LinearLayout experienceRowLayout = (LinearLayout) LayoutInflater.from(EditUserPublicProfile.this).inflate(R.layout.public_profile_experience_edit_row, experienceLayout, false);
		final LinearLayout rowLayout = experienceRowLayout;
		TextView tag = (TextView) rowLayout.findViewById(R.id.experienceTag);
		final EditText designatkon = (EditText) rowLayout.findViewById(R.id.experience_designation1);
		final EditText company = (EditText) rowLayout.findViewById(R.id.experience_company1);
		final TextView startDate = (TextView) rowLayout.findViewById(R.id.experience_startdate1);
		final TextView startYear = (TextView) rowLayout.findViewById(R.id.experience_startyear1);
		final TextView endDate = (TextView) rowLayout.findViewById(R.id.experience_enddate1);
		final TextView endYear = (TextView) rowLayout.findViewById(R.id.experience_endyear1);
		final ImageView deleteRow = (ImageView) rowLayout.findViewById(R.id.deleteRow);

		tag.setText(getResources().getString(R.string.activity_my_public_experience)+" "+(experienceRowCount+1));

		//Setting previously saved values
		String oldDesignation = "", oldCompany = "", oldStartDate = "Month", oldStartYear = "Year", oldEndDate = "Month", oldEndYear = "Year";
		// The current row count is the read index; past the end of the array getJSONObject throws
		// and the defaults set above stay.
		try {
			oldDesignation = savedExperiences.getJSONObject(experienceRowCount).getString("designation");
			oldCompany = savedExperiences.getJSONObject(experienceRowCount).getString("company");
			oldStartDate = savedExperiences.getJSONObject(experienceRowCount).getString("startdate");
			oldStartYear = savedExperiences.getJSONObject(experienceRowCount).getString("startyear");
			oldEndDate = savedExperiences.getJSONObject(experienceRowCount).getString("enddate");
			oldEndYear = savedExperiences.getJSONObject(experienceRowCount).getString("endyear");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		designatkon.setText(oldDesignation);
		company.setText(oldCompany);

		startDate.setText(oldStartDate);
		startYear.setText(oldStartYear);
		endDate.setText(oldEndDate);
		endYear.setText(oldEndYear);

		String newDesignation = "", newCompany = "", newStartDate = "", newStartYear = "", newEndDate = "", newEndYear = "";

		try {
			// Guarded by length, so a missing synced row yields empty strings instead of an
			// exception.
			if(syncedExperiences.length() > experienceRowCount) {
				newDesignation = syncedExperiences.getJSONObject(experienceRowCount).getString("designation");
				newCompany = syncedExperiences.getJSONObject(experienceRowCount).getString("company");
				newStartDate = syncedExperiences.getJSONObject(experienceRowCount).getString("startdate");
				newStartYear = syncedExperiences.getJSONObject(experienceRowCount).getString("startyear");
				newEndDate = syncedExperiences.getJSONObject(experienceRowCount).getString("enddate");
				newEndYear = syncedExperiences.getJSONObject(experienceRowCount).getString("endyear");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Values that differ from the synced profile are shown in red
		if(!newDesignation.equalsIgnoreCase(oldDesignation)) {
			designatkon.setTextColor(ContextCompat.getColor(this, R.color.ca_red));
		}

		if(!newCompany.equalsIgnoreCase(oldCompany)) {
			company.setTextColor(ContextCompat.getColor(this, R.color.ca_red));
		}

		// The month and year checks skip placeholders, so an unset field is not marked as changed.
		if(!newStartDate.equalsIgnoreCase(oldStartDate) && !oldStartDate.equalsIgnoreCase("month")) {
			startDate.setTextColor(ContextCompat.getColor(this, R.color.ca_red));
		}

		if(!newEndDate.equalsIgnoreCase(oldEndDate) && !oldEndDate.equalsIgnoreCase("month")) {
			endDate.setTextColor(ContextCompat.getColor(this, R.color.ca_red));
		}

		if(!newStartYear.equalsIgnoreCase(oldStartYear) && !oldStartYear.equalsIgnoreCase("year")) {
			startYear.setTextColor(ContextCompat.getColor(this, R.color.ca_red));
		}

		if(!newEndYear.equalsIgnoreCase(oldEndYear) && !oldEndYear.equalsIgnoreCase("year")) {
			endYear.setTextColor(ContextCompat.getColor(this, R.color.ca_red));
		}

		designatkon.addTextChangedListener(new CATextWatcher () {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				hasUnsyncedData = true;
				bottomBar.setVisibility(View.VISIBLE);
			}
		});
		company.addTextChangedListener(new CATextWatcher () {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				hasUnsyncedData = true;
				bottomBar.setVisibility(View.VISIBLE);
			}
		});
		deleteRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same 1-based tag rule as the education delete: tag minus one is both the list
				// index and the container child index, and then every remaining row is renumbered.
				int rowIndex = Integer.valueOf(deleteRow.getTag().toString())-1;
				experienceLayout.removeViewAt(rowIndex);
				experienceRows.remove(rowIndex);
				experienceRowCount--;
				hasUnsyncedData = true;
				bottomBar.setVisibility(View.VISIBLE);
				addExperienceButton.setVisibility(View.VISIBLE);
				for(int i=0; i<experienceRows.size(); i++) {
					LinearLayout tempLayout = experienceRows.get(i);
					TextView tagTv = (TextView) experienceRows.get(i).findViewById(R.id.experienceTag);
					ImageView tempDeleteRow = (ImageView) experienceRows.get(i).findViewById(R.id.deleteRow);
					tagTv.setText(getResources().getString(R.string.activity_my_public_experience)+" "+(i+1));
					tempLayout.setTag(i+1);
					tempDeleteRow.setTag(i+1);
				}
			}
		});
		
		// Experience taps set isEditingDates, which routes the spinner pick to experienceRows;
		// education taps set isDateEditing instead.
		startDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				monthSpinner.performClick();
				isEditingDates = true;
				isExperienceEdit = true;
				isStartDateSelected = true;

				selectedExperienceIndex = Integer.valueOf(rowLayout.getTag().toString());
			}
		});
		endDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				monthSpinner.performClick();
				isEditingDates = true;
				isExperienceEdit = true;
				isStartDateSelected = false;


				selectedExperienceIndex = Integer.valueOf(rowLayout.getTag().toString());
			}
		});
		startYear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				yearSpinner.performClick();
				isEditingDates = true;
				isYearSelected = true;
				isStartYearSelected = true;

				selectedExperienceIndex = Integer.valueOf(rowLayout.getTag().toString());
			}
		});
		endYear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				yearSpinner.performClick();
				isEditingDates = true;
				isYearSelected = true;
				isStartYearSelected = false;

				selectedExperienceIndex = Integer.valueOf(rowLayout.getTag().toString());
			}
		});

		if(!startDate.getText().toString().equalsIgnoreCase("month")) {
			startDate.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_blue));
			startDate.setAlpha(1.0f);
		}
		if(!startYear.getText().toString().equalsIgnoreCase("year")) {
			startYear.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_blue));
			startYear.setAlpha(1.0f);
		}
		if(!endDate.getText().toString().equalsIgnoreCase("month")) {
			endDate.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_blue));
			endDate.setAlpha(1.0f);
		}
		// Present on either end field hides the other; for example, an end year of Present leaves
		// the end month hidden.
		if(endDate.getText().toString().equalsIgnoreCase("present")) {
			endYear.setVisibility(View.GONE);
		}
		if(endYear.getText().toString().equalsIgnoreCase("present")) {
			endDate.setVisibility(View.GONE);
		}
		if(!endYear.getText().toString().equalsIgnoreCase("year")) {
			endYear.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_blue));
			endYear.setAlpha(1.0f);
		}

		rowLayout.setTag(experienceRowCount+1);
		deleteRow.setTag(experienceRowCount+1);

		experienceRowCount++;
		experienceLayout.addView(rowLayout);
		experienceRows.add(rowLayout);
		// The button is shown again by a delete, or whenever fewer than five rows exist after an
		// add.
		if (experienceRowCount >= 5) {
			addExperienceButton.setVisibility(View.GONE);
		} else {
			addExperienceButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Stores a failed or offline server call with SyncService for a later retry. A JSON error
	 * while storing is printed only in debug mode and the call is not stored.
	 */
	private void queueUnsyncedUrls(String url, String action, ArrayList<CAServerParameter> postParameters) {
		try {
			SyncService.updateUnsyncedUrls(this, url, action, postParameters, false);
		} catch (JSONException e) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}
	}

	/**
	 * On Android M and later this either asks for storage read permission or opens the gallery
	 * with request code 2. On older versions it does nothing, which is why its caller opens the
	 * gallery directly there.
	 */
	private void openPhotoPicker() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				Log.d("ReqPerm", " External mIsAlreadyRequestingPermission: " + isRequestingPermission);
				// Only one request at a time. onRequestPermissionsResult clears the flag and, when
				// permission is granted, opens the gallery itself.
				if (isRequestingPermission == false) {
					isRequestingPermission = true;
					this.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS);
				}
			} else {
				editDialogBox.setVisibility(View.GONE);
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				try {
					startActivityForResult(intent, 2);
				} catch (ActivityNotFoundException e) {
					if (CAUtility.isDebugModeOn)
						e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Decodes the cropped file into largeBitmap at a size scaled by density; for example, density
	 * 2.0 gives (2.0 + 0.5) * 400 = 1000 pixels a side. On any failure it retries through another
	 * getBitmap overload at a fixed 320 by 320. If that also fails, largeBitmap keeps its previous
	 * value.
	 */
	private void loadLargeBitmap(String picturePath) {
		try {
			int targetWidth, targetHeight;

			targetWidth	= (int) ((density + 0.5) * 400);
			targetHeight = (int) ((density + 0.5) * 400);

			largeBitmap = CAUtility.getBitmap(picturePath, targetWidth, targetHeight);
		} catch (Throwable e) {
			if(CAUtility.isDebugModeOn) {
				e.printStackTrace();
			}
			try {
				largeBitmap = CAUtility.getBitmap(picturePath, null, 320, 320);
			} catch (Throwable e1) {
				if (CAUtility.isDebugModeOn) {
					e1.printStackTrace();
				}
			}
		}

	}

	/**
	 * Fills the form first and then attaches the listeners, so text set while loading fires no
	 * watcher and does not mark the form dirty. Called once, at the end of onCreate, after the
	 * spinners are set up.
	 */
	private void bindClickListeners() {
		loadProfileData();
		findViewById(R.id.backIcon).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// The empty click handlers on the loading overlay and on the dialog inner containers
		// consume taps, so touches do not reach the views behind them or close the dialog.
		loadingLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		firstNameEdit.addTextChangedListener(new CATextWatcher () {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				hasUnsyncedData = true;
				bottomBar.setVisibility(View.VISIBLE);
			}
		});
		addExperienceButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hasUnsyncedData = true;
				bottomBar.setVisibility(View.VISIBLE);
				addExperienceRow();
			}
		});
		editDialogBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editDialogBox.setVisibility(View.GONE);
			}
		});
		findViewById(R.id.editDiaologInnerContainer).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		findViewById(R.id.warningInnerContainer).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// Discarding resets the local unsynced copy to the exact {} value that loadProfileData
		// treats as nothing pending, then closes the screen.
		warningDiscardButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Preferences.put(getApplicationContext(),"USER_PROFILE_UNSYNCED_DATA","{}");
				EditUserPublicProfile.this.finish();
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
			}
		});
		warningSaveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving from the warning box shows the loading overlay, stores the name, writes
				// the rows locally and starts the server update; updateProfile hides the overlay
				// when the call ends.
				loadingLayout.setVisibility(View.VISIBLE);
				warningBox.setVisibility(View.GONE);
				saveFirstName();
				saveAndUpdateProfile();
			}
		});
		profileImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editDialogBox.setVisibility(View.VISIBLE);
			}
		});
		LinearLayout customAvatarLayout = (LinearLayout)findViewById(R.id.createCustomAvatar);
		// The custom avatar option is shown only when a preference flag enables it.
		if(Preferences.get(EditUserPublicProfile.this, "IS_CUSTOM_AVATAR_ENABLED", false))
			customAvatarLayout.setVisibility(View.VISIBLE);
		else
			customAvatarLayout.setVisibility(View.GONE);

		customAvatarLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					HashMap<String, String> eventProperties = new HashMap<String, String>();
					eventProperties.put("Screen", "EditUserPublicProfile");
					// Analytics failures are caught, so they never block opening the avatar
					// builder.
					CAAnalyticsUtility.sendEvent("CustomAvatar", "AvatarCreationClicked", "Screen:UserProfile");
					CAUtility.event(EditUserPublicProfile.this, "AvatarCreationClicked", eventProperties);
				} catch (Exception e) {
					if(CAUtility.isDebugModeOn) {
						e.printStackTrace();
					}
				}
				editDialogBox.setVisibility(View.GONE);
				Intent intent = new Intent(EditUserPublicProfile.this, ChooseCustomAvatar.class);
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				// Request code 10 makes onActivityResult load the custom avatar bitmap when this
				// screen returns.
				startActivityForResult(intent, 10);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		});

		findViewById(R.id.chooseFromPhoto).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Android M and later go through openPhotoPicker for the permission check; older
				// versions open the gallery directly with the same request code 2.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					openPhotoPicker();
				} else {
					editDialogBox.setVisibility(View.GONE);
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					try {
						startActivityForResult(intent, 2);
					} catch (ActivityNotFoundException e) {
						if(CAUtility.isDebugModeOn)
							e.printStackTrace();
					}
				}
			}
		});
		findViewById(R.id.chooseFromAvatar).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editDialogBox.setVisibility(View.GONE);
				// Request code 4 makes onActivityResult read the chosen drawable from the
				// avatar_image extra.
				Intent intent = new Intent(EditUserPublicProfile.this, AvatarsScreen.class);
				startActivityForResult(intent , 4);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		});
		addEducationButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hasUnsyncedData = true;
				bottomBar.setVisibility(View.VISIBLE);
				addEducationRow();
			}
		});
		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingLayout.setVisibility(View.VISIBLE);
				saveFirstName();
				saveAndUpdateProfile();
			}
		});
		discardButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Preferences.put(getApplicationContext(),"USER_PROFILE_UNSYNCED_DATA","{}");
				EditUserPublicProfile.this.finish();
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
			}
		});
	}

	/**
	 * Replaces the file at filePath with the bitmap encoded as JPEG at quality 70, whatever the
	 * file extension says. Parent folders are created first. Any failure, including a null bitmap,
	 * returns false after logging. Once the stream is open, it is closed in every case.
	 */
	private Boolean saveBitmapToFile(Bitmap bitmap, String filePath){
		try
		{
			File file = new File(filePath);
			file.delete();
			file.getParentFile().mkdirs();
			if (!file.exists())
				file.createNewFile();



			FileOutputStream out = new FileOutputStream(file);

			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
				out.flush();
			} finally {
				out.close();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			if(CAUtility.isDebugModeOn)
				CAUtility.printStackTrace(e);
			return false;
		}
		return true;
	}

	/**
	 * Builds the experience and education arrays from the rows on screen and merges them, together
	 * with an occupation object, into the stored unsynced JSON, so other keys already stored there
	 * are kept.
	 */
	private void saveUnsyncedDataLocally() {
		String existingData = Preferences.get(this, "USER_PROFILE_UNSYNCED_DATA", "{}");
		JSONObject existingObject = new JSONObject();
		JSONArray experiences = new JSONArray();
		JSONArray educations = new JSONArray();
		String oldDesignation = "", oldCompany = "";

		for(int i=0; i<experienceRows.size(); i++) {

			JSONObject experience = new JSONObject();

			EditText designation = (EditText) experienceRows.get(i).findViewById(R.id.experience_designation1);
			EditText company = (EditText) experienceRows.get(i).findViewById(R.id.experience_company1);
			TextView startDate = (TextView) experienceRows.get(i).findViewById(R.id.experience_startdate1);
			TextView startYear = (TextView) experienceRows.get(i).findViewById(R.id.experience_startyear1);
			TextView endDate = (TextView) experienceRows.get(i).findViewById(R.id.experience_enddate1);
			TextView endYear = (TextView) experienceRows.get(i).findViewById(R.id.experience_endyear1);

			// Occupation comes from the last experience row whose end year is Present; for
			// example, if rows 1 and 3 are both Present, row 3 wins.
			if(endYear.getText().toString().equalsIgnoreCase("present")) {
				oldDesignation = designation.getText().toString();
				oldCompany = company.getText().toString();
			}
			try {
				experience.put("designation", designation.getText().toString());
				experience.put("company", company.getText().toString());
				experience.put("startdate", startDate.getText().toString());
				experience.put("startyear", startYear.getText().toString());
				experience.put("enddate", endDate.getText().toString());
				experience.put("endyear", endYear.getText().toString());
				// Rows with an empty designation are left out, so a blank added row is not saved.
				if(!experience.getString("designation").equalsIgnoreCase("")) {
					experiences.put(experience);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		for(int i=0; i<educationRows.size(); i++) {

			JSONObject education = new JSONObject();

			EditText degreeName = (EditText) educationRows.get(i).findViewById(R.id.degreeName);
			EditText universityName = (EditText) educationRows.get(i).findViewById(R.id.universityName);
			TextView startDate = (TextView) educationRows.get(i).findViewById(R.id.education_startdate1);
			TextView startYear = (TextView) educationRows.get(i).findViewById(R.id.education_startyear1);
			TextView endDate = (TextView) educationRows.get(i).findViewById(R.id.education_enddate1);
			TextView endYear = (TextView) educationRows.get(i).findViewById(R.id.education_endyear1);

			// Education rows feed occupation only while no experience row has supplied a company;
			// the degree becomes the designation and the university becomes the company.
			if(oldCompany.trim().equalsIgnoreCase("") && endYear.getText().toString().equalsIgnoreCase("present")) {
				oldDesignation = degreeName.getText().toString();
				oldCompany = universityName.getText().toString();
			}

			try {
				education.put("degreeName", degreeName.getText().toString());
				education.put("universityName", universityName.getText().toString());
				education.put("startdate", startDate.getText().toString());
				education.put("startyear", startYear.getText().toString());
				education.put("enddate", endDate.getText().toString());
				education.put("endyear", endYear.getText().toString());
				if(!education.getString("degreeName").equalsIgnoreCase("")) {
					educations.put(education);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		JSONObject occupation = new JSONObject();
		try {
			occupation.put("designation", oldDesignation);
			occupation.put("company", oldCompany);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			// If the stored text cannot be parsed, the three puts are skipped and the plain empty
			// object built above is what gets stored.
			existingObject = new JSONObject(existingData);
			existingObject.put("experience", experiences);
			existingObject.put("education", educations);
			existingObject.put("occupation", occupation);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Preferences.put(this, "USER_PROFILE_UNSYNCED_DATA", existingObject.toString());
	}

	/**
	 * Cleans the typed name before storing it. The text is lowercased, then the word example, a
	 * standalone eg and the phrase my name is are removed, and the rest is trimmed and
	 * camel-cased. For example, My name is Ravi becomes ravi before camel-casing. The cleaned
	 * value goes to USER_FIRSTNAME and to a background name update, while the queued server call
	 * carries the text exactly as typed.
	 */
	public void saveFirstName() {
		String name = firstNameEdit.getText().toString();
		firstName = name.toLowerCase(Locale.US).replace("example", "");
		firstName = firstName.replaceAll("\\beg\\b", "");
		firstName = firstName.replace("my name is ", "");
		firstName = firstName.trim();
		firstName = CAUtility.toCamelCase(firstName);

		// Nothing is stored or sent when cleaning leaves an empty name.
		if(firstName != null && !firstName.isEmpty()) {
			if(firstName.length() > 0) {
				Preferences.put(EditUserPublicProfile.this, "USER_FIRSTNAME", firstName);
				new Thread(new Runnable() {
					@Override
					public void run() {
						LoginSignupUtility.updateUserName(getApplicationContext(), firstName, "", "manual");
					}
				}).start();

				// The queued call needs a stored numeric user id; the default of -1 means there is
				// none, and the call is skipped.
				int userId = Preferences.get(this, "USER_ID", -1);
				if(userId > -1 && !name.isEmpty()){
					ArrayList<CAServerParameter> postParameters = new ArrayList<CAServerParameter>();
					postParameters.add(new CAServerParameter("userId", String.valueOf(userId)));
					postParameters.add(new CAServerParameter("firstName", name));
					postParameters.add(new CAServerParameter("lastName",""));
					queueUnsyncedUrls("https://new.profile-service.example/", "updateUserNameForAndroid", postParameters);
				}
			}
		}
	}

	/**
	 * The local write happens first, on the calling thread, so updateProfile on its own thread
	 * reads the rows just saved.
	 */
	private void saveAndUpdateProfile() {
		saveUnsyncedDataLocally();
		new Thread(new Runnable() {
			@Override
			public void run() {
				updateProfile();
			}
		}).start();
	}

	/**
	 * Sends the PROFILE_IMAGE preference value to the server as the avatar name, cancelling any
	 * running upload first so that only the newest value is sent. An empty value sends nothing.
	 */
	private void loadProfileImage() {
		String string = Preferences.get(getApplicationContext(), "PROFILE_IMAGE", "");
		if (!"".equals(string)) {
			if (avataruploadTask != null)
				avataruploadTask.cancel(true);
			avataruploadTask = new AvatarUploadTask();
			// From API 11 the pool executor is used, so the upload can run alongside other tasks.
			if (android.os.Build.VERSION.SDK_INT >= 11) // HONEYCOMB
				avataruploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{string});
			else
				avataruploadTask.execute(new String[]{string});
		}
	}

	/**
	 * Posts to the UI thread because updateProfile calls this from a worker thread.
	 */
	public final void hideLoadingDiv() {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					loadingLayout.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Pending local edits take priority: any unsynced value other than the exact string {} fills
	 * the form and shows the save bar at once. The synced copy is loaded either way for the red
	 * difference marks. Then one row is built per stored experience entry and per stored education
	 * entry.
	 */
	private void loadProfileData() {
		try {
			switch (Preferences.get(this, "USER_PROFILE_UNSYNCED_DATA", "{}")) {
				case "{}":
					Log.d("PubProf", "Sync ");
					userProfileData = new JSONObject(Preferences.get(EditUserPublicProfile.this, "USER_PROFILE_SYNCED_DATA", "{}"));
					break;
				default:
					Log.d("PubProf", "unSync");
					userProfileData = new JSONObject(Preferences.get(EditUserPublicProfile.this, "USER_PROFILE_UNSYNCED_DATA", "{}"));
					hasUnsyncedData = true;
					bottomBar.setVisibility(View.VISIBLE);
					break;
			}
			syncedProfileData = new JSONObject(Preferences.get(EditUserPublicProfile.this, "USER_PROFILE_SYNCED_DATA", "{}"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("PubProf", "profileData is " +userProfileData);
		try {
			String imageName;
			// Falls back to the stored first name, whose default is a single space, when the
			// profile JSON has no name.
			String name = Preferences.get(getApplicationContext(), "USER_FIRSTNAME", " ");

			if (userProfileData.has("name")) {
				name = userProfileData.getString("name");
			}
			firstNameEdit.setText(name);

			if (userProfileData.has("image")) {
				imageName = userProfileData.getString("image");
			} else {
				imageName = "NOT SET";
			}
			Log.d("PubProf", "imageName in edit is "+imageName);
			// No image, an empty one, or NOT SET shows the initial instead; for example, a name of
			// ravi shows R.
			if (TextUtils.isEmpty(imageName) || "NOT SET".equals(imageName)) {
				profileFirstLetterView.setVisibility(View.VISIBLE);
				if (name.length() > 0) {
					char firstLetter = name.toUpperCase(Locale.US).charAt(0);
					Log.d("ImageText", "The first is " + firstLetter);
					profileFirstLetterView.setText(firstLetter + "");
				}
			} else {
				if (profileImage != null && !CAUtility.isActivityDestroyed(this)) {
					// Names starting with avatar_ are bundled drawables looked up by name, and a
					// result of 0 means no such drawable, so nothing is loaded. Any other name is
					// handed to Glide as the load model.
					final String profileImageName = CAUtility.getNewNameForOldAVatars(imageName);
					if (profileImageName.startsWith("avatar_")) {
						final int res = getResources().getIdentifier(profileImageName, "drawable", getPackageName());
						if (res > 0) {
							Glide.with(this)
									.load(res)
									.apply(RequestOptions.circleCropTransform())
									.into(profileImage);
						}
					} else {
						Glide.with(this)
								.asBitmap()
								.load(profileImageName)
								.apply(RequestOptions.circleCropTransform())
								.listener(new RequestListener<Bitmap>() {
									@Override
									public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
										// Returning false in both callbacks lets Glide update the
										// target as usual; a successful load also hides the
										// initial letter.
										return false;
									}

									@Override
									public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
										profileFirstLetterView.setVisibility(View.GONE);
										return false;
									}
								}).into(profileImage);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			if (userProfileData.has("experience")) {
				// The saved counts decide how many rows the loops below build.
				savedExperiences = userProfileData.getJSONArray("experience");
				savedExperienceCount = savedExperiences.length();
			}
			if (userProfileData.has("education")) {
				savedEducations = userProfileData.getJSONArray("education");
				savedEducationCount = savedEducations.length();
			}
			if (syncedProfileData.has("experience")) {
				syncedExperiences = syncedProfileData.getJSONArray("experience");
			}
			if (syncedProfileData.has("education")) {
				syncedEducations = syncedProfileData.getJSONArray("education");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		addExperienceButton.setVisibility(View.VISIBLE);
		addEducationButton.setVisibility(View.VISIBLE);

		for(int i=0; i<savedExperienceCount; i++) {
			addExperienceRow();
		}
		for(int i=0; i<savedEducationCount; i++) {
			addEducationRow();
		}
		// Rows added later with the add buttons start blank, whatever rows were deleted before.
		savedExperiences = new JSONArray();
		savedEducations = new JSONArray();
	}

	/**
	 * Non-cancelable, one-button notice shown after a denial when the system no longer suggests a
	 * rationale; the Material dialog theme requires Lollipop.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void showPermissionSettingsDialog(int message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog);
		builder.setCancelable(false);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.unlock_confirm_accept, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create();
		builder.show();
	}

	/**
	 * Same dialog shape, used when the system says an explanation should be shown before asking
	 * again.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void showPermissionRationaleDialog(int message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog);
		builder.setCancelable(false);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.unlock_confirm_accept, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create();
		builder.show();
	}

	/**
	 * Handles four request codes: 2 from the gallery, 203 from the cropper, 4 from the avatar list
	 * and 10 from the custom avatar builder. Each picture path updates profileImage; the photo and
	 * avatar paths also set source flags in preferences.
	 */
	@Override
	public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2) {
			if (resultCode == RESULT_OK && data != null) {
				try {
					// A picked image is sent on to the cropper with guidelines shown; its result
					// comes back under request code 203, which the branch below handles.
					CropImage.activity(data.getData())
							.setGuidelines(CropImageView.Guidelines.ON)
							.start(this);
				} catch (Exception ex) {
					ex.printStackTrace();
					CAUtility.showToast("Something went wrong");
				}
			} else {
				CAUtility.showToast(getString(R.string.picked_no_image));
			}
		} else if (requestCode == 203) {
			// Bitmaps are decoded on a new thread. The small one is density * 100 pixels a side,
			// for example 300 at density 3.0, and the large one comes from loadLargeBitmap. If the
			// small decode returns null, nothing further happens.
			CropImageView.CropResult result = CropImage.getActivityResult(data);
			if (resultCode == RESULT_OK) {
				Uri resultUri = result.getUri();
				final Uri croppedUri = resultUri;
				new Thread(new Runnable() {
					public void run() {
						try {
							smallBitmap = CAUtility.getBitmap(croppedUri.getPath(), null, (int) (density * 100), (int) (density * 100));
							if (smallBitmap != null) {
								loadLargeBitmap(croppedUri.getPath());
								runOnUiThread(new Runnable() {
									public void run() {
										if (smallBitmap != null) {
											if (profileImage != null) {
												RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), smallBitmap);
												profileImage.setImageDrawable(circularBitmapDrawable);
											}
											// Setting PROFILE_IMAGE to Local and calling
											// loadProfileImage sends Local as the avatar name;
											// UserImageLoader then saves and uploads the actual
											// pixels.
											Preferences.put(getApplicationContext(), "PROFILE_IMAGE", "Local");
											loadProfileImage();

											if (imageLoader != null)
												imageLoader.cancel(true);
											imageLoader = new UserImageLoader();
											if (Build.VERSION.SDK_INT >= 11) { //HONEYCOMB
												imageLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, smallBitmap, largeBitmap);
											} else {
												imageLoader.execute(smallBitmap, largeBitmap);
											}
											// The source flags record that the picture came from
											// photos and clear the other sources.
											Preferences.put(getApplicationContext(), "FROM_FACEBOOK", false);
											Preferences.put(getApplicationContext(), "FROM_PHOTOS", true);
											Preferences.put(getApplicationContext(), "FROM_GOOGLEPLUS", false);
											Preferences.put(getApplicationContext(), "FROM_CUSTOM_AVATAR", false);
										}
									}
								});
							}
						} catch (Exception ex) {
							if (CAUtility.isDebugModeOn)
								ex.printStackTrace();
						}
					}
				}).start();
			} else {
				CAUtility.showToast(getString(R.string.picked_no_image));
			}
		} else if (requestCode == 4) { //Avatar Update
			if (resultCode == RESULT_OK) {
				// The avatar screen returns a drawable resource id; its entry name is stored as
				// PROFILE_IMAGE and sent to the server.
				int res = data.getIntExtra("avatar_image", R.drawable.avataar_profile);
				String userImage = getResources().getResourceEntryName(res);

				//Update avatar in SharedPreferences
				Preferences.put(this, "FROM_AVATARS", userImage);
				Preferences.put(getApplicationContext(), "PROFILE_IMAGE", userImage);
				Log.d("MixImage","2");
				CAMixPanel.track("Avatar: Changed", "Avatar Name", Preferences.get(getApplicationContext(), "PROFILE_IMAGE", ""));
				CAMixPanel.registerSuperProperties(new String[]{"Avatar Name"}, new String[]{Preferences.get(getApplicationContext(), "PROFILE_IMAGE", "")});

				// Upload to user server
				loadProfileImage();
				final int finalRes = res;
				new Thread(new Runnable() {
					public void run() {
						// Decoding runs off the UI thread; only setting the bitmap is posted back
						// to it.
						Bitmap bitmap = BitmapFactory.decodeResource(EditUserPublicProfile.this.getResources(), finalRes);
						runOnUiThread(new Runnable() {
							public void run() {
								profileImage.setImageBitmap(bitmap);
							}
						});
						Preferences.put(getApplicationContext(), "FROM_FACEBOOK", false);
						Preferences.put(getApplicationContext(), "FROM_PHOTOS", false);
						Preferences.put(getApplicationContext(), "FROM_CUSTOM_AVATAR", false);
						Preferences.put(getApplicationContext(), "FROM_GOOGLEPLUS", false);
					}
				}).start();
			}
		} else if (requestCode == 10) {
			if (resultCode == RESULT_OK) {
				new Thread(new Runnable() {
					public void run() {
						// The custom avatar is rebuilt at density * 100 pixels a side on a worker
						// thread.
						final Bitmap bitmap = CAUtility.getCustomAvatar(getApplicationContext(), (int) (density * 100), (int) (density * 100));
						runOnUiThread(new Runnable() {
							public void run() {
								if (profileImage != null) {
									profileImage.setImageBitmap(bitmap);
								}
							}
						});
					}
				}).start();
			}
		}
	}

	/**
	 * With pending edits and a connection, back only shows the warning box so the user can choose
	 * to save or discard. Otherwise it shows the unsynced notice toast, writes any edits to the
	 * local unsynced copy for the next visit, and closes the screen.
	 */
	@Override
	public void onBackPressed() {
		if(hasUnsyncedData && CAUtility.isConnectedToInternet(EditUserPublicProfile.this)) {
			warningBox.setVisibility(View.VISIBLE);
		} else {
			String message = getString(R.string.activity_edit_public_profile_data_unsynced_alert);
			Toast t = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
			CAUtility.setToastStyling(t, getApplicationContext());
			Typeface tf = Defaults.getSpecialLanguageTypeface(getApplicationContext());
			if (tf != null) {
				CAUtility.setFontToAllTextView(this, t.getView(), tf);
			}
			t.show();
			if (hasUnsyncedData)
				saveUnsyncedDataLocally();
			super.onBackPressed();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
		}
	}

	/**
	 * Measures the display, binds the views, and builds the month and year spinners and their
	 * listeners. It then calls bindClickListeners, which loads the profile; that call comes last
	 * because loading uses the views found here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_user_public_profile);
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		float localDensity = getResources().getDisplayMetrics().density;
		density = localDensity;
		screenHeightDp = outMetrics.heightPixels / localDensity;
		screenWidthDp = outMetrics.widthPixels / localDensity;

		firstNameEdit = (EditText) findViewById(R.id.edit_firstname);
		profileImage = (ImageView) findViewById(R.id.userImage);
		editDialogBox = (RelativeLayout) findViewById(R.id.editDialogBox);
		monthSpinner = (Spinner) findViewById(R.id.spinner1);
		yearSpinner = (Spinner) findViewById(R.id.spinner2);
		saveButton = (TextView) findViewById(R.id.saveData);
		discardButton = (TextView) findViewById(R.id.discardChanges);
		bottomBar = (LinearLayout) findViewById(R.id.bottomBar);
		warningBox = (RelativeLayout) findViewById(R.id.warningBox);
		warningDiscardButton = (TextView) findViewById(R.id.warningDiscard);
		warningSaveButton = (TextView) findViewById(R.id.warningSave);

		experienceLayout = (LinearLayout) findViewById(R.id.experienceLayout);
		addExperienceButton = (TextView) findViewById(R.id.addExperience);
		experienceRows = new ArrayList<>();

		educationLayout = (LinearLayout) findViewById(R.id.educationLayout);
		addEducationButton = (TextView) findViewById(R.id.addEducation);
		educationRows = new ArrayList<>();
		educationDivider = (View) findViewById(R.id.educationCategoryStartDivider);

		loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
		profileFirstLetterView = (TextView) findViewById(R.id.profileFirstLetterTextView);
		pullToRefresh = (SwipeRefreshLayout) findViewById(R.id.pullToRefreshInLoading);
		// Posted so it runs after layout: it starts the refresh indicator and hides the loading
		// overlay.
		pullToRefresh.post(new Runnable() {
			@Override
			public void run() {
				pullToRefresh.setRefreshing(true);
				loadingLayout.setVisibility(View.GONE);
			}
		});

		Typeface.create("sans-serif-thin", Typeface.NORMAL);

		//Date Spinner
		final List<String> month = new ArrayList<String>();
		for (int i = 0; i < monthNames.length; i++) {
			month.add(monthNames[i]);
		}


		yearOptions.add("Year");
		yearOptions.add("Present");
		// Gives 2016 at index 2 down to 1960 at index 58.
		for(int i=2016; i>=1960; i--)   {
			yearOptions.add(String.valueOf(i));
		}

		ArrayAdapter<String> monthAdapter = new ArrayAdapter<String>(this, R.layout.spinner_date_text, month);
		monthSpinner.setAdapter(monthAdapter);
		ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(this, R.layout.spinner_date_text, yearOptions);
		yearSpinner.setAdapter(yearAdapter);

		// One shared month spinner serves every row; the tap handlers set the target flags and row
		// number before opening it.
		monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				String item = (String)adapterView.getItemAtPosition(i);
				// Position 0 is the Month placeholder and is also the position the handler resets
				// to below, so it is ignored and the reset does no work.
				if(i==0){
					return;
				}
				else{
					hasUnsyncedData = true;
					bottomBar.setVisibility(View.VISIBLE);
					if(isEditingDates) {
						// The row is found through its tag. Because each row's tag equals its
						// position plus one, the nested lookup resolves to the row at
						// selectedExperienceIndex minus one.
						if(!isStartDateSelected) {
							((TextView)experienceRows.get( Integer.parseInt( ( (LinearLayout) experienceRows.get(selectedExperienceIndex-1) ).getTag().toString() )-1 ).findViewById(R.id.experience_enddate1)).setText(item);
							((TextView)experienceRows.get( Integer.parseInt( ( (LinearLayout) experienceRows.get(selectedExperienceIndex-1) ).getTag().toString() )-1 ).findViewById(R.id.experience_enddate1)).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_blue));
							experienceRows.get( Integer.parseInt( ( (LinearLayout) experienceRows.get(selectedExperienceIndex-1) ).getTag().toString() )-1 ).findViewById(R.id.experience_enddate1).setAlpha(1.0f);
							if(item.equalsIgnoreCase("present")) {
								experienceRows.get( Integer.parseInt( ( (LinearLayout) experienceRows.get(selectedExperienceIndex-1) ).getTag().toString() )-1 ).findViewById(R.id.experience_endyear1).setVisibility(View.GONE);
							} else {
								experienceRows.get( Integer.parseInt( ( (LinearLayout) experienceRows.get(selectedExperienceIndex-1) ).getTag().toString() )-1 ).findViewById(R.id.experience_endyear1).setVisibility(View.VISIBLE);
							}
						} else {
							if(experienceRows!=null && experienceRows.size()>0) {
								((TextView)experienceRows.get( Integer.parseInt( ( (LinearLayout) experienceRows.get(selectedExperienceIndex-1) ).getTag().toString() )-1 ).findViewById(R.id.experience_startdate1)).setText(item);
								((TextView)experienceRows.get( Integer.parseInt( ( (LinearLayout) experienceRows.get(selectedExperienceIndex-1) ).getTag().toString() )-1 ).findViewById(R.id.experience_startdate1)).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_blue));
								experienceRows.get( Integer.parseInt( ( (LinearLayout) experienceRows.get(selectedExperienceIndex-1) ).getTag().toString() )-1 ).findViewById(R.id.experience_startdate1).setAlpha(1.0f);
							}
						}
						// Finds the index of each shown value in the spinner lists, keeping 1 when
						// no entry matches. Years run newest first, so a start index below the end
						// index means the start is later. For example, start 2015 is index 3 and
						// end 2012 is index 6, and 3 < 6 shows the warning. A later start month in
						// the same year does too.
						int startMonth=1, startYear=1, endMonth=1, endYear=1;
						for(int k=0; k<monthNames.length; k++) {
							if( ( (TextView)experienceRows.get( Integer.parseInt( ( (LinearLayout) experienceRows.get(selectedExperienceIndex-1) ).getTag().toString() )-1 ).findViewById(R.id.experience_startdate1) ).getText().toString().equalsIgnoreCase(monthNames[k])) {
								startMonth = k;
							}
							if( ( (TextView)experienceRows.get( Integer.parseInt( ( (LinearLayout) experienceRows.get(selectedExperienceIndex-1) ).getTag().toString() )-1 ).findViewById(R.id.experience_enddate1) ).getText().toString().equalsIgnoreCase(monthNames[k])) {
								endMonth = k;
							}
						}
						for(int k=0; k<yearOptions.size(); k++) {
							if( ( (TextView)experienceRows.get( Integer.parseInt( ( (LinearLayout) experienceRows.get(selectedExperienceIndex-1) ).getTag().toString() )-1 ).findViewById(R.id.experience_startyear1) ).getText().toString().equalsIgnoreCase(yearOptions.get(k))) {
								startYear = k;
							}
							if( ( (TextView)experienceRows.get( Integer.parseInt( ( (LinearLayout) experienceRows.get(selectedExperienceIndex-1) ).getTag().toString() )-1 ).findViewById(R.id.experience_endyear1) ).getText().toString().equalsIgnoreCase(yearOptions.get(k))) {
								endYear = k;
							}
						}
						// Present as the end year is index 1, below every real year, so it never
						// triggers the warning.
						if((startYear<endYear) || (startYear==endYear && startMonth>endMonth)) {
							experienceRows.get( Integer.parseInt( ( (LinearLayout) experienceRows.get(selectedExperienceIndex-1) ).getTag().toString() )-1 ).findViewById(R.id.dateWarning).setVisibility(View.VISIBLE);
						} else {
							experienceRows.get( Integer.parseInt( ( (LinearLayout) experienceRows.get(selectedExperienceIndex-1) ).getTag().toString() )-1 ).findViewById(R.id.dateWarning).setVisibility(View.GONE);
						}
					}
					else if(isDateEditing){
						// Education rows use the same lookup and warning rules and are routed here
						// when an education field was tapped.
						if(!isStartDateSelected) {
							((TextView)educationRows.get( Integer.parseInt( ( (LinearLayout) educationRows.get(selectedEducationIndex-1) ).getTag().toString() )-1 ).findViewById(R.id.education_enddate1)).setText(item);
							((TextView)educationRows.get( Integer.parseInt( ( (LinearLayout) educationRows.get(selectedEducationIndex-1) ).getTag().toString() )-1 ).findViewById(R.id.education_enddate1)).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_blue));
							educationRows.get( Integer.parseInt( ( (LinearLayout) educationRows.get(selectedEducationIndex-1) ).getTag().toString() )-1 ).findViewById(R.id.education_enddate1).setAlpha(1.0f);
							if(item.equalsIgnoreCase("present")) {
								educationRows.get( Integer.parseInt( ( (LinearLayout) educationRows.get(selectedEducationIndex-1) ).getTag().toString() )-1 ).findViewById(R.id.education_endyear1).setVisibility(View.GONE);
							} else {
								educationRows.get( Integer.parseInt( ( (LinearLayout) educationRows.get(selectedEducationIndex-1) ).getTag().toString() )-1 ).findViewById(R.id.education_endyear1).setVisibility(View.VISIBLE);
							}
						} else {
							((TextView)educationRows.get( Integer.parseInt( ( (LinearLayout) educationRows.get(selectedEducationIndex-1) ).getTag().toString() )-1 ).findViewById(R.id.education_startdate1)).setText(item);
							((TextView)educationRows.get( Integer.parseInt( ( (LinearLayout) educationRows.get(selectedEducationIndex-1) ).getTag().toString() )-1 ).findViewById(R.id.education_startdate1)).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_blue));
							educationRows.get( Integer.parseInt( ( (LinearLayout) educationRows.get(selectedEducationIndex-1) ).getTag().toString() )-1 ).findViewById(R.id.education_startdate1).setAlpha(1.0f);
						}
						int startMonth=1, startYear=1, endMonth=1, endYear=1;
						for(int k=0; k<monthNames.length; k++) {
							if( ( (TextView)educationRows.get( Integer.parseInt( ( (LinearLayout) educationRows.get(selectedEducationIndex-1) ).getTag().toString() )-1 ).findViewById(R.id.education_startdate1) ).getText().toString().equalsIgnoreCase(monthNames[k])) {
								startMonth = k;
							}
							if( ( (TextView)educationRows.get( Integer.parseInt( ( (LinearLayout) educationRows.get(selectedEducationIndex-1) ).getTag().toString() )-1 ).findViewById(R.id.education_enddate1) ).getText().toString().equalsIgnoreCase(monthNames[k])) {
								endMonth = k;
							}
						}
						for(int k=0; k<yearOptions.size(); k++) {
							if( ( (TextView)educationRows.get( Integer.parseInt( ( (LinearLayout) educationRows.get(selectedEducationIndex-1) ).getTag().toString() )-1 ).findViewById(R.id.education_startyear1) ).getText().toString().equalsIgnoreCase(yearOptions.get(k))) {
								startYear = k;
							}
							if( ( (TextView)educationRows.get( Integer.parseInt( ( (LinearLayout) educationRows.get(selectedEducationIndex-1) ).getTag().toString() )-1 ).findViewById(R.id.education_endyear1) ).getText().toString().equalsIgnoreCase(yearOptions.get(k))) {
								endYear = k;
							}
						}
						if((startYear<endYear) || (startYear==endYear && startMonth>endMonth)) {
							educationRows.get( Integer.parseInt( ( (LinearLayout) educationRows.get(selectedEducationIndex-1) ).getTag().toString() )-1 ).findViewById(R.id.dateWarning).setVisibility(View.VISIBLE);
						} else {
							educationRows.get( Integer.parseInt( ( (LinearLayout) educationRows.get(selectedEducationIndex-1) ).getTag().toString() )-1 ).findViewById(R.id.dateWarning).setVisibility(View.GONE);
						}
					}
				}
				// The flags are cleared and the spinner is reset to the placeholder, so no stale
				// target remains and picking the same value next time fires again.
				isExperienceEdit = false;
				isYearSelected = false;
				isEditingDates = false;
				isDateEditing = false;
				monthSpinner.setSelection(0);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});

		// Year picks follow the month logic but find the row directly at selectedExperienceIndex
		// minus one; the tag rule makes both forms point to the same row.
		yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				String item = (String)adapterView.getItemAtPosition(i);
				if(i==0){
					return;
				}
				else{
					hasUnsyncedData = true;
					bottomBar.setVisibility(View.VISIBLE);
					if(isEditingDates) {
						if(!isStartYearSelected) {
							((TextView)experienceRows.get( selectedExperienceIndex-1).findViewById(R.id.experience_endyear1)).setText(item);
							((TextView)experienceRows.get( selectedExperienceIndex-1 ).findViewById(R.id.experience_endyear1)).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_blue));
							experienceRows.get( selectedExperienceIndex-1).findViewById(R.id.experience_endyear1).setAlpha(1.0f);
							// Choosing Present as the end year hides the end month, and any other
							// year shows it again.
							if(item.equalsIgnoreCase("present")) {
								experienceRows.get( selectedExperienceIndex-1 ).findViewById(R.id.experience_enddate1).setVisibility(View.GONE);
							} else {
								experienceRows.get( selectedExperienceIndex-1 ).findViewById(R.id.experience_enddate1).setVisibility(View.VISIBLE);
							}
						} else {
							((TextView)experienceRows.get( selectedExperienceIndex-1 ).findViewById(R.id.experience_startyear1)).setText(item);
							((TextView)experienceRows.get( selectedExperienceIndex-1 ).findViewById(R.id.experience_startyear1)).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_blue));
							experienceRows.get( selectedExperienceIndex-1 ).findViewById(R.id.experience_startyear1).setAlpha(1.0f);
						}
						int startMonth=1, startYear=1, endMonth=1, endYear=1;
						for(int k=0; k<monthNames.length; k++) {
							if( ( (TextView)experienceRows.get( Integer.parseInt( ( (LinearLayout) experienceRows.get(selectedExperienceIndex-1) ).getTag().toString() )-1 ).findViewById(R.id.experience_startdate1) ).getText().toString().equalsIgnoreCase(monthNames[k])) {
								startMonth = k;
							}
							if( ( (TextView)experienceRows.get( Integer.parseInt( ( (LinearLayout) experienceRows.get(selectedExperienceIndex-1) ).getTag().toString() )-1 ).findViewById(R.id.experience_enddate1) ).getText().toString().equalsIgnoreCase(monthNames[k])) {
								endMonth = k;
							}
						}
						for(int k=0; k<yearOptions.size(); k++) {
							if( ( (TextView)experienceRows.get( Integer.parseInt( ( (LinearLayout) experienceRows.get(selectedExperienceIndex-1) ).getTag().toString() )-1 ).findViewById(R.id.experience_startyear1) ).getText().toString().equalsIgnoreCase(yearOptions.get(k))) {
								startYear = k;
							}
							if( ( (TextView)experienceRows.get( Integer.parseInt( ( (LinearLayout) experienceRows.get(selectedExperienceIndex-1) ).getTag().toString() )-1 ).findViewById(R.id.experience_endyear1) ).getText().toString().equalsIgnoreCase(yearOptions.get(k))) {
								endYear = k;
							}
						}
						if((startYear<endYear) || (startYear==endYear && startMonth>endMonth)) {
							experienceRows.get( Integer.parseInt( ( (LinearLayout) experienceRows.get(selectedExperienceIndex-1) ).getTag().toString() )-1 ).findViewById(R.id.dateWarning).setVisibility(View.VISIBLE);
						} else {
							experienceRows.get( Integer.parseInt( ( (LinearLayout) experienceRows.get(selectedExperienceIndex-1) ).getTag().toString() )-1 ).findViewById(R.id.dateWarning).setVisibility(View.GONE);
						}
					}
					else if(isDateEditing){
						if(!isStartYearSelected) {
							((TextView)educationRows.get( selectedEducationIndex-1).findViewById(R.id.education_endyear1)).setText(item);
							((TextView)educationRows.get( selectedEducationIndex-1 ).findViewById(R.id.education_endyear1)).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_blue));
							educationRows.get( selectedEducationIndex-1).findViewById(R.id.education_endyear1).setAlpha(1.0f);
							if(item.equalsIgnoreCase("present")) {
								educationRows.get( selectedEducationIndex-1 ).findViewById(R.id.education_enddate1).setVisibility(View.GONE);
							} else {
								educationRows.get( selectedEducationIndex-1 ).findViewById(R.id.education_enddate1).setVisibility(View.VISIBLE);
							}
						} else {
							((TextView)educationRows.get( selectedEducationIndex-1 ).findViewById(R.id.education_startyear1)).setText(item);
							((TextView)educationRows.get( selectedEducationIndex-1 ).findViewById(R.id.education_startyear1)).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_blue));
							educationRows.get( selectedEducationIndex-1 ).findViewById(R.id.education_startyear1).setAlpha(1.0f);
						}
						int startMonth=1, startYear=1, endMonth=1, endYear=1;
						for(int k=0; k<monthNames.length; k++) {
							if( ( (TextView)educationRows.get( Integer.parseInt( ( (LinearLayout) educationRows.get(selectedEducationIndex-1) ).getTag().toString() )-1 ).findViewById(R.id.education_startdate1) ).getText().toString().equalsIgnoreCase(monthNames[k])) {
								startMonth = k;
							}
							if( ( (TextView)educationRows.get( Integer.parseInt( ( (LinearLayout) educationRows.get(selectedEducationIndex-1) ).getTag().toString() )-1 ).findViewById(R.id.education_enddate1) ).getText().toString().equalsIgnoreCase(monthNames[k])) {
								endMonth = k;
							}
						}
						for(int k=0; k<yearOptions.size(); k++) {
							if( ( (TextView)educationRows.get( Integer.parseInt( ( (LinearLayout) educationRows.get(selectedEducationIndex-1) ).getTag().toString() )-1 ).findViewById(R.id.education_startyear1) ).getText().toString().equalsIgnoreCase(yearOptions.get(k))) {
								startYear = k;
							}
							if( ( (TextView)educationRows.get( Integer.parseInt( ( (LinearLayout) educationRows.get(selectedEducationIndex-1) ).getTag().toString() )-1 ).findViewById(R.id.education_endyear1) ).getText().toString().equalsIgnoreCase(yearOptions.get(k))) {
								endYear = k;
							}
						}
						if((startYear<endYear) || (startYear==endYear && startMonth>endMonth)) {
							educationRows.get( Integer.parseInt( ( (LinearLayout) educationRows.get(selectedEducationIndex-1) ).getTag().toString() )-1 ).findViewById(R.id.dateWarning).setVisibility(View.VISIBLE);
						} else {
							educationRows.get( Integer.parseInt( ( (LinearLayout) educationRows.get(selectedEducationIndex-1) ).getTag().toString() )-1 ).findViewById(R.id.dateWarning).setVisibility(View.GONE);
						}
					}
				}
				isExperienceEdit = false;
				isYearSelected = false;
				isEditingDates = false;
				isDateEditing = false;
				// Reset to the Year placeholder for the same reason as the month spinner.
				yearSpinner.setSelection(0);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
		bindClickListeners();
	}

	/**
	 * Clears the pending-request flag first so a later tap can ask again. When storage access is
	 * granted, the gallery opens; after a denial, the rationale dialog appears if the system
	 * suggests one, and otherwise the settings notice appears.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int grantResults[]) {
		isRequestingPermission = false;
		Log.d("ReqPerm", " setAsFalse mIsAlreadyRequestingPermission: " + isRequestingPermission);
		switch (requestCode) {
			case REQUEST_CODE_ASK_PERMISSIONS:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					editDialogBox.setVisibility(View.GONE);
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					try {
						startActivityForResult(intent, 2);
					} catch (ActivityNotFoundException e) {
						if (CAUtility.isDebugModeOn)
							e.printStackTrace();
					}
				} else {
					if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
						showPermissionRationaleDialog(R.string.perm_readexternal_why_we_need_message);
					} else {
						showPermissionSettingsDialog(R.string.perm_readexternal_go_to_settings_message);
					}
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the pending-request flag, so a recreated screen does not ask again while the
		// system dialog is still up.
		isRequestingPermission = savedInstanceState.getBoolean("mIsAlreadyRequestingPermission");
		Log.d("ReqPerm", " onRest mIsAlreadyRequestingPermission: " + isRequestingPermission);
	}

	@Override
	public void onResume() {
		super.onResume();

		// A stored custom avatar changes the option's label to the edit wording.
		String custom = Preferences.get(this, "USER_CUSTOM_AVATAR_DETAILS", "");
		if(!custom.equalsIgnoreCase("")){
			((TextView)findViewById(R.id.customAvatarText)).setText(getString(R.string.editCustomAvatar));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		Log.d("ReqPerm", " onSave mIsAlreadyRequestingPermission: " + isRequestingPermission);
		// Saved under the same key that onRestoreInstanceState reads.
		savedInstanceState.putBoolean("mIsAlreadyRequestingPermission", isRequestingPermission);
	}

	/**
	 * Posts the locally stored profile to the server. It runs on the worker thread started by
	 * saveAndUpdateProfile, so every UI change here goes through runOnUiThread.
	 */
	public void updateProfile() {
		String userId = UserEarning.getUserId(this);
		// One specific user id value skips the update entirely.
		if (userId.equals("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB")) {
			return;
		}

		String response = "";
		String existingData = Preferences.get(this, "USER_PROFILE_UNSYNCED_DATA", "{}");
		JSONObject existingObject = new JSONObject();
		try {
			existingObject = new JSONObject(existingData);
		} catch(JSONException e) {
			e.printStackTrace();
		}

		// The name is the stored first and last names joined by a space and then trimmed; for
		// example, Ravi with no last name is sent as Ravi.
		String name = Preferences.get(getApplicationContext(), "USER_FIRSTNAME", "").toString()+" "+Preferences.get(getApplicationContext(), "USER_LASTNAME", "").toString();
		String occupationJSON = "", experiencesJSON = "", educationsJSON = "";
		// The three reads share one try. A missing occupation leaves all three strings empty, a
		// missing experience leaves experience and education empty, and a missing education leaves
		// only education empty; empty strings are sent as they are.
		try {
			occupationJSON = existingObject.getJSONObject("occupation").toString();
			experiencesJSON = existingObject.getJSONArray("experience").toString();
			educationsJSON = existingObject.getJSONArray("education").toString();
		} catch(JSONException e) {
		}

		ArrayList<CAServerParameter> postParameters = new ArrayList<CAServerParameter>();
		postParameters.add(new CAServerParameter("name", name.trim()));
		postParameters.add(new CAServerParameter("email", userId));
		postParameters.add(new CAServerParameter("occupation", occupationJSON));
		postParameters.add(new CAServerParameter("education", educationsJSON));
		postParameters.add(new CAServerParameter("experience", experiencesJSON));
		postParameters.add(new CAServerParameter("user_profile", "true"));

		try {
			response = CAServerInterface.callPHPActionSync(this, "updateUserProfile", postParameters);
			JSONObject object = new JSONObject(response);
			// Only a reply with a success key clears the local copy, sets RESULT_OK and closes the
			// screen; any other reply keeps the local copy and shows a network error toast.
			if(object.has("success")) {
				Preferences.put(getApplicationContext(),"USER_PROFILE_UNSYNCED_DATA","{}");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							String message = getString(R.string.activity_edit_public_profile_saved);
							Toast t = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
							CAUtility.setToastStyling(t, getApplicationContext());
							Typeface tf = Defaults.getSpecialLanguageTypeface(getApplicationContext());
							if (tf != null) {
								CAUtility.setFontToAllTextView(EditUserPublicProfile.this, t.getView(), tf);
							}
							t.show();
							EditUserPublicProfile.this.setResult(RESULT_OK);
							finish();
							overridePendingTransition(R.anim.left_in, R.anim.right_out);
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast t = Toast.makeText(getApplicationContext(), R.string.network_error_1, Toast.LENGTH_SHORT);
						CAUtility.setToastStyling(t, getApplicationContext());
						Typeface tf = Defaults.getSpecialLanguageTypeface(getApplicationContext());
						if (tf != null) {
							CAUtility.setFontToAllTextView(EditUserPublicProfile.this, t.getView(), tf);
						}
						t.show();
					}
				});
			}
			// The overlay is hidden on success, on a reply without a success key, and on both
			// caught errors.
			hideLoadingDiv();
		} catch (IOException e) {
			e.printStackTrace();
			hideLoadingDiv();
		} catch (JSONException e) {
			e.printStackTrace();
			hideLoadingDiv();
		}
	}
}
