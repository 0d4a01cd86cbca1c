/*
 * Shows the pages of a resume as images in a swipeable pager and submits the resume to the server.
 * onCreate reads the intent extras (image paths, isImage, document name, resume id, organization,
 * result data) and builds the pager, whose adapter also updates the page-count title. Submit
 * starts a background thread: when isImage is set, the first image is downsampled, saved locally
 * and posted as multipart form data by uploadMediaFile, which stores the server's reply in
 * resultData. submitResume then reads timestamp and totalPages from resultData, calls the server
 * and, for a first submission, saves a local Resume and credits the daily task and homework bonus.
 * UI updates from the thread go through runOnUiThread.
 */
package com.SyleNex.course.advanced.resume;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.Resume;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.course.CAAdvancedCourses;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.helloenglish.ielts.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the SwipeListener that turns pager swiping on or off through swipeState.
 */
public class ResumePreviewActivity extends CAFragmentActivity implements SwipeListener {
	public CAViewPager viewPager;
	public RelativeLayout backIcon;
	public Button cancelButton;
	public Button submitButton;
	public TextView titleView;
	/**
	 * Local image paths, one per pager page, from the "imagePath" extra; only index 0 is uploaded
	 * on submit.
	 */
	public ArrayList<String> imagePaths;
	public ResumePagerAdapter pagerAdapter;
	/**
	 * Start page used by onCreate for the initial title and pager position.
	 */
	public int currentPage = 0;
	/**
	 * When false, submit skips the upload and goes straight to submitResume with resultData taken
	 * from the extras.
	 */
	public boolean isImage;
	public String documentName;
	public RelativeLayout loadingLayout;
	public SwipeRefreshLayout refreshLayout;
	public String resumeId;
	/**
	 * JSON text from the "resultData" extra, replaced by uploadMediaFile with the response line
	 * containing "true"; submitResume reads timestamp and totalPages from it.
	 */
	public String resultData;
	public DailyTask dailyTask;
	/**
	 * Stays 0 when the "organization" extra is absent; used for advanced-course lookup and passed
	 * as a string when coins are recorded.
	 */
	public int organization;

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		CAAnalyticsUtility.sendScreenName(this);
	}

	@Override
	public void onBackPressed() {
		// Reverse slide animation; the same pair is used for cancel and for finishing after a
		// successful submit.
		super.onBackPressed();
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_resume);

		viewPager = findViewById(R.id.pager);
		backIcon = findViewById(R.id.backIcon);
		titleView = findViewById(R.id.title);
		cancelButton = findViewById(R.id.cancel_button);
		submitButton = findViewById(R.id.submit_button);
		loadingLayout = findViewById(R.id.loading_layout);
		refreshLayout = findViewById(R.id.pullToRefreshInLoading);

		if (CAUtility.isTablet(this)) {
			TextView title = (TextView) findViewById(R.id.title);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		}

		dailyTask = new DailyTask(this);

		// Posted so setRefreshing runs after the layout has been attached and measured.
		refreshLayout.post(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(true);
			}
		});
		// The loading overlay shown at start is hidden 500 ms after creation.
		loadingLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadingLayout.setVisibility(View.GONE);
			}
		}, 500);
		backIcon.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Dims the icon while pressed or dragged; returning false leaves the event
				// unconsumed so the click listener still fires.
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
					backIcon.setAlpha(0.7f);
				} else {
					backIcon.setAlpha(1.0f);
				}
				return false;
			}
		});
		backIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ResumePreviewActivity.this.onBackPressed();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					if (CAUtility.isConnectedToInternet(getApplicationContext())) {
						// Disabled so a second tap cannot start another upload; the failure toast
						// path and submitResume enable it again.
						submitButton.setEnabled(false);
						loadingLayout.postDelayed(new Runnable() {
							@Override
							public void run() {
								loadingLayout.setVisibility(View.VISIBLE);
							}
						}, 500);

						(new Thread(new Runnable() {
							// Runs on a separate thread because uploadMediaFile and submitResume
							// both do blocking network calls.
							public void run() {
								try {
									boolean uploaded = true;
									if (isImage) {
										if (imagePaths == null || imagePaths.size() == 0) {
											return;
										}

										int doubleDotIndex = documentName.lastIndexOf(".");
										String extension = documentName.substring(doubleDotIndex + 1);  // for eg, if document name is 1.jpg. SO, extension will now be "jpg"
										// The downsampled copy goes under the app's private files
										// directory, keeping the document name and extension.
										String resumePictureLocalPath = getFilesDir() + "/Resume Picture/images/" + documentName;

										// Calculate the inSampleSize to reduce the size of the image.
										int inSampleSize;

										File resumeImageFile = new File(imagePaths.get(0));
										long resumeImageSize = 0;

										// A missing file leaves the size at 0, which selects
										// inSampleSize 1 below.
										if (resumeImageFile.exists()) {
											resumeImageSize = resumeImageFile.length();
										}

										BitmapFactory.Options options = new BitmapFactory.Options();

										// Example: a 2,500,000-byte file takes the middle branch,
										// so inSampleSize 2 decodes at half width and half height,
										// about a quarter of the pixels.
										if ((resumeImageSize <= 1048576)) { // <= 1MB
											inSampleSize = 1;
											options.inSampleSize = inSampleSize;
										} else if (resumeImageSize > 1048576 && resumeImageSize <= 3145728) { // <= 3MB
											inSampleSize = 2;
											options.inSampleSize = inSampleSize;
										} else {
											inSampleSize = 4;
											options.inSampleSize = inSampleSize;
										}

										// Get new Bitmap and compress it and save it in the local.

										Bitmap bitmap = BitmapFactory.decodeFile(imagePaths.get(0), options);
										CAUtility.saveBitmapLocally(bitmap, resumePictureLocalPath, extension);

										// Upload the local copy if it was saved, else the original file.

										File localPath = new File(resumePictureLocalPath);
										String filepath;

										// Falls back to the original image when saveBitmapLocally
										// produced no file.
										if (!localPath.exists()) {
											filepath = imagePaths.get(0);
										} else {
											filepath = resumePictureLocalPath;
										}

										// On success this also overwrites resultData, which
										// submitResume parses next, so the order of these two
										// calls matters.
										uploaded = uploadMediaFile(filepath, documentName);
									}

									// Stays true when isImage is false, so non-image resumes are
									// submitted without an upload.
									if (uploaded) {
										submitResume();
									} else {
										// Display a toast message to the user saying that the file can't be uploaded.
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(getApplicationContext(), "Failed to upload, Please try again.", Toast.LENGTH_SHORT).show();
												submitButton.setEnabled(true);
												loadingLayout.postDelayed(new Runnable() {
													@Override
													public void run() {
														loadingLayout.setVisibility(View.GONE);
													}
												}, 500);
											}
										});
									}
								} catch (Throwable e) {
									// Any error in the thread is printed only in debug mode.
									if (CAUtility.isDebugModeOn) {
										e.printStackTrace();
									}
								}
							}
						})).start();
					} else {
						String message = getString(R.string.network_error_1);
						Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
						CAUtility.setToastStyling(toast, getApplicationContext());

						// The special-language typeface is applied to every TextView in the toast
						// when Defaults returns one.
						Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
						if (typeface != null) {
							CAUtility.setFontToAllTextView(ResumePreviewActivity.this, toast.getView(), typeface);
						}

						toast.show();
					}
				} catch (Throwable e) {
					if (CAUtility.isDebugModeOn) {
						e.printStackTrace();
					}
				}
			}
		});

		// Extras are read after the listeners are set; the listeners only use these fields on
		// later clicks.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("organization")) {
				organization = extras.getInt("organization");
			}

			if (extras.containsKey("isImage")) {
				isImage = extras.getBoolean("isImage");
			}

			if (extras.containsKey("documentName")) {
				documentName = extras.getString("documentName");
			}

			if (extras.containsKey("imagePath")) {
				imagePaths = extras.getStringArrayList("imagePath");
			}

			if (extras.containsKey("resumeId")) {
				resumeId = extras.getString("resumeId");
			}

			if (extras.containsKey("resultData")) {
				resultData = extras.getString("resultData");
			}
		}

		if (currentPage == 0) {
			// Several pages give a "Page 1/N" title; a single page gets the fixed preview title.
			if (imagePaths.size() > 1) {
				titleView.setText("Page " + (currentPage + 1) + "/" + imagePaths.size());
			} else {
				titleView.setText("Resume preview");
			}
		}

		// Keeps up to four pages on each side of the current one alive.
		viewPager.setOffscreenPageLimit(4);
		pagerAdapter = new ResumePagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// The adapter is also the page-change listener, so it keeps the title in step with the
		// selected page.
		viewPager.addOnPageChangeListener(pagerAdapter);
		viewPager.setCurrentItem(currentPage);
	}

	/**
	 * Builds a new ResumePageFragment for each position, passing that page's image path in its
	 * arguments bundle.
	 */
	public class ResumePagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

		public ResumePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// The page count follows imagePaths, which is filled once in onCreate.
			return imagePaths.size(); // pages in the sample doc
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = new ResumePageFragment();
			Bundle bundle = new Bundle();
			bundle.putString("imagePath", imagePaths.get(position));
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int pageNo) {
			// With a single page the title keeps the text set in onCreate.
			if (imagePaths.size() > 1) {
				titleView.setText("Page " + (pageNo + 1) + "/" + imagePaths.size());
			}
		}
	}

	@Override
	public void swipeState(boolean state) {
		// Turns pager swiping on for true and off for false.
		viewPager.setPagingEnabled(state);
	}

	/**
	 * Non-static methods
	 */

	public final void markHomeworkTaskCompleted() {
		try {

			// An absent preference defaults to "{}", which has no "HW" array, so nothing is
			// marked.
			JSONObject homework = new JSONObject(Preferences.get(getApplicationContext(), "DAILY_HOMEWORK", "{}"));
			JSONArray HWarray = homework.optJSONArray("HW");
			if (HWarray != null) {
				for (int i = 0; i < HWarray.length(); i++) {
					// taskType is stored as a string and parsed, while bonusCoins is read as an
					// int.
					int taskType = Integer.valueOf(HWarray.getJSONObject(i).getString("taskType"));
					int bonusCoins = HWarray.getJSONObject(i).getInt("bonusCoins");
					// 15 is the resume sample homework task type
					if (taskType == 15) {
						int taskNumber = HWarray.getJSONObject(i).getInt("taskNumber");
						// Compares as strings; for example resumeId "42" matches taskNumber 42.
						if (resumeId.equals(String.valueOf(taskNumber))) {
							boolean taskCompleted = HWarray.getJSONObject(i).getBoolean("taskCompleted");
							// The flag is saved before coins are awarded, so a later call finds
							// the task completed and awards nothing more.
							if (!taskCompleted) {
								HWarray.getJSONObject(i).put("taskCompleted", true);
								Preferences.put(getBaseContext(), "DAILY_HOMEWORK", homework.toString());
								awardResumeBonus(bonusCoins);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only for advanced-course organizations: the organization is mapped to a course id and its
	 * language pair, and the daily task is recorded under the id "SN-" plus resumeId.
	 */
	public final void saveCompletedTask() {
		Log.d("ResumePreview", "Inside saveCompletedTask is called " + organization);
		if (CAAdvancedCourses.isAdvanceCourse(organization)) {
			Log.d("ResumePreview", "Is AdvancedCourses saveCompletedTask is called ");
			int courseId = CAAdvancedCourses.getCourseId(organization);
			String fromLanguage = CAAdvancedCourses.getFromLanguage(courseId);
			String toLanguage = CAAdvancedCourses.getToLanguage(courseId);
			int fromLanguageId = CAAdvancedCourses.getFromLanguageId(courseId);
			int toLanguageId = CAAdvancedCourses.getToLanguageId(courseId);
			Log.d("ResumePreview", "resumeId in resume sample is : " + resumeId);
			dailyTask.updateCompletedTask(fromLanguage, toLanguage, fromLanguageId, toLanguageId, "SN-" + resumeId);
		}
	}

	/**
	 * Writes a multipart body by hand with four parts: the file under "uploadedFile", testId
	 * "Resume", id set to resumeId, and userId. Returns true only when some response line contains
	 * "true", and that line is stored in resultData. Any Throwable makes it return false after
	 * closing the streams and disconnecting.
	 */
	public boolean uploadMediaFile(String sourceFileUri, String fileName) {
		Log.i("uploadMediaFile", "filePath = " + sourceFileUri + " documentName = " + fileName);
		HttpURLConnection con = null;
		DataOutputStream dos = null;
		FileInputStream fileInputStream = null;
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		// The boundary must match the one in the Content-Type header; each part starts with "--"
		// plus boundary, and the last separator also ends with "--".
		String boundary = "*****";

		try {
			fileInputStream = new FileInputStream(new File(sourceFileUri));
			URL url = new URL(CAServerInterface.target("https://api.example/english-app/utility/uploadResume.php"));
			con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setReadTimeout(180000);             // 3minutes

			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

			// Create a data output stream
			dos = new DataOutputStream(con.getOutputStream());
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"uploadedFile\";filename=\"" + fileName + "\"" + lineEnd);
			dos.writeBytes(lineEnd);

			// create a buffer of maximum size
			int maxBufferSize = 100;
			// Copies the file in chunks of at most 100 bytes, each sized by available(); the loop
			// ends when read returns 0 or -1. Example: a 250-byte file is sent as 100, 100 and 50
			// bytes, then a zero-length read returns 0.
			int bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
			Log.i("ImageUpload", "upload-totalbyte: " + fileInputStream.available());
			byte[] buffer = new byte[bufferSize];

			// read file and write it into form...
			int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
			Log.i("ImageUpload", "upload-bytesRead: " + bytesRead);

			// Upload the file till there are no more bytes
			while (bytesRead > 0) {
				dos.write(buffer, 0, bufferSize);
				bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
				bytesRead = fileInputStream.read(buffer, 0, bufferSize);
			}

			// Close the file stream
			fileInputStream.close();
			dos.writeBytes(lineEnd);
			dos.writeBytes(twoHyphens + boundary + lineEnd);

			// Add test id
			String testId = "Resume";
			dos.writeBytes("Content-Disposition: form-data; name=\"testId\"" + lineEnd);
			dos.writeBytes(lineEnd);
			Log.i("ImageUpload", "testId = " + testId);
			dos.writeBytes(testId + lineEnd);

			// Add last boundary
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes(lineEnd);

			// Add ID
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"id\"" + lineEnd);
			dos.writeBytes(lineEnd);

			String id = resumeId;
			Log.i("ImageUpload", "id = " + id);
			dos.writeBytes(id + lineEnd);

			// Add last boundary
			dos.writeBytes(twoHyphens + boundary + lineEnd);

			// Add User Id
			dos.writeBytes("Content-Disposition: form-data; name=\"userId\"" + lineEnd);
			dos.writeBytes(lineEnd);

			String userId = UserEarning.getUserId(CAApplication.getApplication());
			dos.writeBytes(userId + lineEnd);

			// Add last boundary
			dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			dos.flush();
			dos.close();

			Log.i("ImageUpload", "1");

			Log.i("ImageUpload", "2. length = " + con.getContentLength());

			// getInputStream sends the request and waits for the response, subject to the 3-minute
			// read timeout.
			BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));

			try {

				StringBuilder serverResponseMessage= new StringBuilder();

				Log.i("ImageUpload", "Reading response");
				boolean success = false;

				String line;
				while ((line = reader.readLine()) != null) {
					serverResponseMessage.append(line);
					// If several lines contain "true", the last one ends up in resultData.
					if (line.contains("true")) {
						resultData = line;
						success = true;
					}
					Log.i("ImageUpload", "response-bytesRead: " + line);
				}
				reader.close();

				dos.close();

				con.disconnect();
				return success;

			} catch (Throwable e) {
				reader.close();
				dos.close();

				con.disconnect();

				e.printStackTrace();
				return false;
			}


		} catch (Throwable e) {

			try {
				if (fileInputStream != null) {
					fileInputStream.close();
				}
				if (dos != null) {
					dos.close();
				}
				if (con != null) {
					con.disconnect();
				}
				e.printStackTrace();
				return false;
			} catch (Throwable e1) {
				if (con != null) {
					con.disconnect();
				}
				e1.printStackTrace();
			}
			return false;
		}
	}

	/**
	 * Submits the resume to the server and stores it locally on success.
	 */
	public final void submitResume() {

		// Whether a local Resume already exists decides everything below: null leads to the
		// saveResumeData action, a new local row and task and homework credit; an existing row
		// leads to updateResumeDataForApp and only a totalPages update.
		final Resume resumeObj = Resume.get(resumeId);
		String timestamp = "";
		int totalPages = 0;
		try {
			// If resultData is null or not JSON, the error is printed and the resume is still
			// submitted with timestamp "" and totalPages 0.
			JSONObject object = new JSONObject(resultData);
			if (object.has("timestamp")) {
				timestamp = object.getString("timestamp");
			}

			if (object.has("totalPages")) {
				totalPages = object.getInt("totalPages");
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		try {
			ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
			params.add(new CAServerParameter("resume", "true"));
			String user = UserEarning.getUserId(getApplicationContext());
			// The user id is sent under the "email" key.
			params.add(new CAServerParameter("email", user));

			String status = "submitted";
			params.add(new CAServerParameter("status", status));

			params.add(new CAServerParameter("timestamp", timestamp));
			params.add(new CAServerParameter("totalPages", String.valueOf(totalPages)));
			params.add(new CAServerParameter("id", resumeId));

			// Connectivity is checked again because time has passed since the click, for example
			// during the upload.
			if (CAUtility.isConnectedToInternet(getApplicationContext())) {
				String callResult = "";

				if (resumeObj == null) {
					callResult = CAServerInterface.callPHPActionSync(this, "saveResumeData", params);
				} else {
					callResult = CAServerInterface.callPHPActionSync(this, "updateResumeDataForApp", params);
				}
				JSONObject object = new JSONObject(callResult);

				// The overlay and buttons are reset before the response is checked, so they come
				// back whatever the server answered.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						loadingLayout.postDelayed(new Runnable() {
							@Override
							public void run() {
								loadingLayout.setVisibility(View.GONE);
							}
						}, 500);

						submitButton.setAlpha(1.0f);
						submitButton.setEnabled(true);
						cancelButton.setAlpha(1.0f);
						cancelButton.setEnabled(true);
					}
				});

				// Only the presence of the "success" key is checked, not its value; without it the
				// activity stays open with the buttons enabled.
				if (object.has("success")) {
					String fromLanguage = Defaults.getInstance(getApplicationContext()).fromLanguage;

					final Resume resume;
					if (resumeObj == null) {
						resume = new Resume();
						resume.setResumeId(resumeId);
						resume.setTimeStamp(timestamp);
						resume.setStatus(1);      // 1 = submitted
						resume.setLanguage(fromLanguage);
						resume.setDate(String.valueOf(System.currentTimeMillis()));
						// Task and homework credit are given only on the first submission of this
						// resume id.
						saveCompletedTask();
						// Mark homework task completed
						markHomeworkTaskCompleted();
					} else {
						resume = resumeObj;
					}
					// The page count from the upload response is saved for new and existing
					// resumes alike.
					resume.setTotalPages(totalPages);
					Resume.update(resume);
					// On success finish this activity and go back to previous activity
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							finish();
							overridePendingTransition(R.anim.left_in, R.anim.right_out);
						}
					});
				}
			} else {
				// Offline at this point: restores the UI and shows the same network-error toast as
				// the click handler.
				runOnUiThread(new Runnable() {
					public void run() {
						hideLoadingAndEnableButtons();
						String message = getString(R.string.network_error_1);
						Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
						CAUtility.setToastStyling(toast, getApplicationContext());

						Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
						if (typeface != null) {
							CAUtility.setFontToAllTextView(ResumePreviewActivity.this, toast.getView(), typeface);
						}

						toast.show();
					}
				});
			}
		} catch (IOException e) {
			if (CAUtility.isDebugModeOn)
				CAUtility.printStackTrace(e);
			runOnUiThread(new Runnable() {
				public void run() {
					hideLoadingAndEnableButtons();
					Toast toast = Toast.makeText(getApplicationContext(), "Unable to connect to Hello-English server.", Toast.LENGTH_SHORT);
					CAUtility.setToastStyling(toast, getApplicationContext());

					Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
					if (typeface != null) {
						CAUtility.setFontToAllTextView(ResumePreviewActivity.this, toast.getView(), typeface);
					}

					toast.show();
				}
			});
		} catch (JSONException e) {
			if (CAUtility.isDebugModeOn)
				CAUtility.printStackTrace(e);
			runOnUiThread(new Runnable() {
				public void run() {
					hideLoadingAndEnableButtons();
					Toast toast = Toast.makeText(getApplicationContext(), "Unable to connect to Hello-English server.", Toast.LENGTH_SHORT);
					CAUtility.setToastStyling(toast, getApplicationContext());

					Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
					if (typeface != null) {
						CAUtility.setFontToAllTextView(ResumePreviewActivity.this, toast.getView(), typeface);
					}

					toast.show();
				}
			});
		}
	}

	/**
	 * Called on the UI thread; the buttons are enabled at once while the overlay hides after 500
	 * ms.
	 */
	private void hideLoadingAndEnableButtons() {
		loadingLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadingLayout.setVisibility(View.GONE);
			}
		}, 500);
		submitButton.setEnabled(true);
		cancelButton.setEnabled(true);
	}

	/**
	 * Adds bonusCoins to a running total kept as a string preference (for example "30" plus 10 is
	 * saved as "40"), then records the coins in the database against resumeId parsed as an int and
	 * the organization as a string.
	 */
	public final void awardResumeBonus(int bonusCoins) {
		String userEmail = UserEarning.getUserId(this);
		DatabaseInterface databaseInterface = new DatabaseInterface(getApplicationContext());

		int resumeBonusCoins = Integer.valueOf(Preferences.get(getApplicationContext(), "DAILY_HOMEWORK_BONUS_EARNED", "0"));
		resumeBonusCoins = resumeBonusCoins + bonusCoins;
		Preferences.put(getBaseContext(), "DAILY_HOMEWORK_BONUS_EARNED", String.valueOf(resumeBonusCoins));
		databaseInterface.updateUserCoins(userEmail, UserEarning.EarnedVia.RESUME_FEEDBACK_BONUS, Integer.valueOf(resumeId), bonusCoins, "" + organization);

	}
}
