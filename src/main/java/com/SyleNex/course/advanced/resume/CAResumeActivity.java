package com.SyleNex.course.advanced.resume;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.Resume;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.helloenglish.ielts.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements UploadDialogFragment.UploadDialogListener so the browse-or-camera choice comes back
 * through onDialogItemClick.
 */
public class CAResumeActivity extends CAFragmentActivity implements UploadDialogFragment.UploadDialogListener{

	public LinearLayout backIcon;
	public RelativeLayout loadingLayout;
	public TextView contentTitle;
	public ImageView titleImage;
	public TextView statusText;
	public Button uploadButton;
	public boolean uploadInProgress;
	public String selectedName;
	/**
	 * Directory the file dialog currently lists; starts at the external storage root and moves as
	 * FileSelectListener enters or leaves folders.
	 */
	public File currentDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile().toString());
	/**
	 * True while currentDir is the starting directory, in which case populateFileList adds no Up
	 * entry.
	 */
	public Boolean rootLevel=true;
	public Uri picUri;
	public File capturedImageFile;
	/**
	 * Holds the last upload response line that contains "true"; downloadPageImagesFromJson later
	 * parses it as JSON for the page count.
	 */
	public String resultData;
	public int maxProgress=100;
	public Handler uploadHandler;
	/**
	 * Percent shown in the status text, shared by the UI thread, the upload worker, the ticker
	 * HandlerThread and the page-download thread; the ticker raises it by one every 200 ms and
	 * stops once it passes 60, the end of the upload adds 5, and each downloaded page adds its
	 * share.
	 */
	public int uploadProgress=0;
	/**
	 * Progress points given to each page download: what is left below maxProgress divided by the
	 * page count.
	 */
	public int filePercentage;
	/**
	 * Local paths handed to ResumePreviewActivity: the picked image itself, or each page image
	 * that downloadPage saved.
	 */
	public ArrayList<String> imagePaths;
	public ResumeRefreshReceiver refreshReceiver;
	public int organization = 0;
	public SwipeRefreshLayout refreshLayout;
	public ResumeFetchTask fetchTask;
	/**
	 * 0 means nothing uploaded, 1 uploaded and 2 reviewed, as mapped from the server STATUS in
	 * ResumeFetchTask; openResumeAction branches on it.
	 */
	public int resumeStatus=0;
	/**
	 * Set when the local store held no resumes at start; while true, a tap on the upload button
	 * retries the fetch instead of opening anything, and only a successful ResumeFetchTask clears
	 * it.
	 */
	public boolean needsFetch=false;
	/**
	 * Recreated for every upload by startUploadThread and quit by whichever of progressRunnable or
	 * uploadMediaFile stops the ticker first.
	 */
	public HandlerThread uploadThread;
	public DailyTask dailyTask;
	public String title;
	public String filePath;
	public String documentName;
	public String resumeId;


	/**
	 * Request codes matched in onRequestPermissionsResult to continue the camera, read and write
	 * permission chain.
	 */
	public static final int REQUEST_CODE_ASK_CAMERA_PERMISSIONS = 11157;
	public static final int REQUEST_CODE_ASK_READ_EXTERNAL_PERMISSIONS = 11156;
	public static final int REQUEST_CODE_ASK_WRITE_EXTERNAL_PERMISSIONS = 11155;
	/**
	 * Server base for page images; downloadPage appends the user id and file name.
	 */
	public static final String DOWNLOAD_PATH = Defaults.RESOURCES_BASE_PATH + "Interview/Resume/";
	/**
	 * Request code used when an image resume opens ResumePreviewActivity directly.
	 */
	public static final int SUBMIT_REQUEST = 55556;

	/**
	 * Holds all of the contents of the current directory, which are displayed in the dialog.
	 */
	public FileEntry[] fileEntries;
	public ListAdapter fileListAdapter;
	/**
	 * Names of the folders entered from the starting directory, in order, so the Up entry can cut
	 * the last one off currentDir.
	 */
	public ArrayList<String> directoryStack=new ArrayList<String>();

	/**
	 * Binds views, reads the resumeId, organization and title extras, and picks one of three start
	 * states from the local store: this resume is stored, so the loading cover is hidden after 500
	 * ms and onResume fills in the status; the store is empty, so a server fetch starts; or other
	 * resumes exist but not this one, so the screen shows the upload state with status 0.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resume);
		contentTitle = (TextView) findViewById(R.id.contentTitle);
		backIcon = (LinearLayout) findViewById(R.id.backIcon);
		uploadButton = (Button) findViewById(R.id.upload_button);
		statusText= (TextView) findViewById(R.id.status);
		loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
		dailyTask = new DailyTask(CAResumeActivity.this);
		titleImage = (ImageView) findViewById(R.id.titleImage);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullToRefreshInLoading);
		// Posted rather than called directly so the spinner is switched on once the view is
		// attached.
		refreshLayout.post(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(true);
			}
		});
		
		uploadButton.setOnClickListener(new UploadClickListener());
		// An empty listener makes the loading cover consume taps so views beneath it do not react
		// while data loads.
		loadingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		backIcon.setOnTouchListener(new View.OnTouchListener() {
				@Override
				@SuppressLint("ClickableViewAccessibility")
				public boolean onTouch(View v, MotionEvent event) {
					// Dims the back icon while pressed and restores it on release or cancel;
					// returning false lets the click listener still fire.
					if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
						backIcon.setAlpha(0.7f);
					} else {
						backIcon.setAlpha(1f);
					}
					return false;
				}
		});
		backIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CAResumeActivity.this.onBackPressed();
			}
		});

		Bundle extras = getIntent().getExtras();
		if(extras!=null) {
			if (extras.containsKey("resumeId")) {
				resumeId=extras.getString("resumeId");
			}
			if(extras.containsKey("organization")) {
				organization = extras.getInt("organization");
			}
			if(extras.containsKey("title")) {
				this.title = extras.getString("title");
				((TextView)findViewById(R.id.TitleInHeader)).setText(this.title);
				((TextView)findViewById(R.id.Title)).setText(this.title);;
			}
		}

		Resume resume = Resume.get(resumeId);
		if(resume!=null) {
			loadingLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadingLayout.setVisibility(View.GONE);
				}
			},500);
		} else if(Resume.getAll().size()==0){
			needsFetch = true;//No resumes are stored locally yet.
			fetchResumeData();

		} else {
			uploadButton.setText(getResources().getString(R.string.resume_upload));
			resumeStatus=0;
			contentTitle.setText(getString(R.string.resume_content_text1));
			loadingLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadingLayout.setVisibility(View.GONE);
				}
			},500);
		}
		loadHeaderImageFile();
	}

	public class UploadClickListener implements View.OnClickListener {
		public void onClick(View v) {
			// Reset on every tap, so a later upload starts with an empty list for downloaded
			// pages.
			imagePaths=new ArrayList<String>();
			// A pending fetch is retried first. Otherwise, from Android M on, the tap goes straight
			// to the storage permission check instead of through chooseResumeAction.
			if(needsFetch) {
				fetchResumeData();//When there is no data on the activity.
			} else if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M) {
				checkWritePermission();
			} else{
				chooseResumeAction();
			}
		}
	}

	/**
	 * Creates a timestamped PNG path and hands it to the camera as EXTRA_OUTPUT, so the photo is
	 * written there and onActivityResult with request code 5252 can upload capturedImageFile.
	 */
	public final void launchCamera() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		capturedImageFile = createImageFile(1);

		picUri = Uri.fromFile(capturedImageFile);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
		startActivityForResult(cameraIntent, 5252);
	}
	/**
	 * Each check either requests its own permission, with the result coming back to
	 * onRequestPermissionsResult, or, if already granted, moves to the next: camera, then read
	 * storage, then write storage, then openResumeAction. Below M the body does nothing.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public final void checkCameraPermission() {
		if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M) {
			if(checkSelfPermission(Manifest.permission.CAMERA)
					!= PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{Manifest.permission.CAMERA },
						REQUEST_CODE_ASK_CAMERA_PERMISSIONS);
			} else {
				checkReadPermission();
			}
		}
	}

	/**
	 * Second link of the chain; a grant here or in onRequestPermissionsResult continues to
	 * checkWritePermission.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public final void checkReadPermission() {
		if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M) {
			if(checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE },
						REQUEST_CODE_ASK_READ_EXTERNAL_PERMISSIONS);
			} else {
				checkWritePermission();
			}
		}
	}
	/**
	 * Last link; once write storage access is held, openResumeAction runs right away.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public final void checkWritePermission() {
		if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M) {
			if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE },
						REQUEST_CODE_ASK_WRITE_EXTERNAL_PERMISSIONS);
			} else {
				openResumeAction();
			}
		}
	}

	/**
	 * Filters and lists all of the files in the current directory
	 * and builds the adapter for the file dialog.
	 */
	public final void populateFileList() {
		// mkdirs also recreates currentDir if it was removed; a SecurityException only logs, and
		// the existence check below decides what happens.
		try {
			currentDir.mkdirs();
		} catch (SecurityException e) {
			Log.e("F_PATH", "unable to write on the sd card ");
		}
		if (currentDir.exists()) {
			String[] fileNames = currentDir.list(new VisibleFileFilter());
			// File.list returns null on an I/O error or when the path is not a directory, so that
			// case is treated as an empty folder.
			if (fileNames == null) {
				fileNames = new String[0];
			}
			fileEntries = new FileEntry[fileNames.length];
			for (int i = 0; i < fileNames.length; i++) {
				fileEntries[i] = new FileEntry(fileNames[i], R.drawable.file_icon);
				// Every entry starts with the file icon and is switched to the folder icon when it
				// is a directory.
				if (new File(currentDir, fileNames[i]).isDirectory()) {
					fileEntries[i].iconResId = R.drawable.directory_icon;
					Log.d("DIRECTORY", fileEntries[i].fileName);
				} else {
					Log.d("FILE", fileEntries[i].fileName);
				}
			}
			// Below the root, the first entry leads one level up.
			if (!rootLevel) {
				// Copies the entries shifted by one so the Up entry sits at index 0; three names
				// give four entries with Up first.
				FileEntry[] entriesWithUp = new FileEntry[fileEntries.length + 1];
				for (int i = 0; i < fileEntries.length; i++) {
					entriesWithUp[i + 1] = fileEntries[i];
				}
				entriesWithUp[0] = new FileEntry("Up", R.drawable.directory_up);
				fileEntries = entriesWithUp;
			}
		} else {
			// If the folder is still missing, fileEntries keeps its previous value and the adapter
			// is built from that.
			Log.e("F_PATH", "path does not exist");
		}
		// A new adapter is built on each call; FileSelectListener removes and reshows dialog 1000
		// so onCreateDialog picks it up.
		fileListAdapter = new FileEntryAdapter(this, android.R.layout.select_dialog_item, android.R.id.text1, fileEntries);
	}


	/**
	 * Responds to user clicks on an item in the displayed dialog.
	 * Allows the user to traverse the filesystem and choose a file.
	 */
	public class FileSelectListener implements DialogInterface.OnClickListener {

		/**
		 * item indexes fileEntries, which matches the adapter because both are replaced together
		 * in populateFileList.
		 */
		public void onClick(DialogInterface dialog, int item) {

			selectedName = fileEntries[item].fileName;
			File dir = new File(currentDir + "/" + selectedName );
			// Entering a folder pushes its name, leaves the root level and rebuilds the dialog;
			// removeDialog drops the cached managed dialog so onCreateDialog runs again with the
			// new adapter.
			if (dir.isDirectory()){
				rootLevel=false;
				directoryStack.add(selectedName);
				fileEntries = null;
				currentDir = new File(dir.getAbsoluteFile().toString());
				populateFileList();
                CAResumeActivity.this.removeDialog(1000);
                showDialog(1000);

			} else if(selectedName.equalsIgnoreCase("up")&&(!dir.exists())){
				// Cuts currentDir at the last occurrence of the popped folder name: with stack
				// [Docs, CV] and currentDir /sdcard/Docs/CV, popping CV leaves /sdcard/Docs/, and
				// File drops the trailing slash.
				currentDir = new File(currentDir.toString().substring(0,currentDir.toString().lastIndexOf(directoryStack.remove(directoryStack.size()-1))));

				fileEntries = null;
				// Once every entered folder is popped, the dialog is back at the start and loses
				// its Up entry.
				if(directoryStack.isEmpty()){
					rootLevel= true;
				}
				populateFileList();
				CAResumeActivity.this.removeDialog(1000);
				CAResumeActivity.this.showDialog(1000);

			} else{
				// Any other item is a file to upload; the status is primed at 0% before
				// handleSelectedFile validates it.
				statusText.setVisibility(View.VISIBLE);
				statusText.setText("Uploading(0%)...");
				statusText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
				handleSelectedFile(dir);

			}
		}
	}

	/**
	 * Holds the file name text and file icon drawable resource,
	 * for display in the dialog list.
	 */
	public class FileEntry {
		/**
		 * Name shown in the list, also used to rebuild the path when the item is tapped.
		 */
		public String fileName;
		/**
		 * Drawable resource id for the row icon; folders use the directory icon and the Up entry
		 * its own.
		 */
		public int iconResId;

		public FileEntry(String fileName, Integer iconResId) {
			this.fileName = fileName;
			this.iconResId = iconResId;
		}

		/**
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return fileName;
		}
	}


	public class FileEntryAdapter extends ArrayAdapter<FileEntry> {


		public FileEntryAdapter(Context context, int resource,
								int textViewResourceId, FileEntry[] objects) {
			super(context, resource, textViewResourceId, objects);
		}

		/**
		 * Rows are filled from the activity's fileEntries by position rather than from the
		 * adapter's own items, which holds because both come from the same array.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {//When convertView is not null we can reuse it directly, there is no need to reinflate it.
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				row = inflater.inflate(R.layout.listitem_resume_selector, parent, false);
			}

			ImageView icon = (ImageView) row.findViewById(R.id.icon);
			TextView text = (TextView) row.findViewById(R.id.listText);
			text.setText(fileEntries[position].fileName);
			icon.setImageDrawable(ContextCompat.getDrawable(CAResumeActivity.this,fileEntries[position].iconResId));

			return row;
		}
	}

	/**
	 * Disables the upload button while a file is processed; every early exit re-enables it, and a
	 * started upload leaves it for UploadRunnable to re-enable.
	 */
	public final void handleSelectedFile(File file) {
		uploadButton.setAlpha(0.5f);
		uploadButton.setEnabled(false);

		filePath = file.getAbsolutePath();
		documentName  = file.getName();
		// The extension is everything after the last dot; a file named just "pdf" has pos -1, so
		// substring(0) gives "pdf" and the key matches, yet the pos == -1 test still rejects it.
		int pos = documentName.lastIndexOf(".");
		String fileFormatReceived;
		fileFormatReceived = documentName.substring(pos+1);

		// The extension is lowercased before matching the lowercase keys, so "CV.PDF" yields "PDF"
		// and is accepted.
		boolean fileFormatSupported = isFileFormatSupported(fileFormatReceived.toLowerCase(Locale.US));
		if(pos==-1||!fileFormatSupported) {
			//show error message. unsupported file format.
			statusText.setVisibility(View.VISIBLE);
			statusText.setText(fileFormatReceived.toUpperCase(Locale.US) + " file format not supported. Please upload your resume in PDF or PNG or JPEG format.");
			statusText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_red));
			uploadButton.setAlpha(1f);
			uploadButton.setEnabled(true);
		} else {
			// Offline, the upload is not started and a network error toast is shown instead,
			// styled with the special language typeface when one is set.
			if(!CAUtility.isConnectedToInternet(getApplicationContext())) {
				uploadButton.setAlpha(1f);
				uploadButton.setEnabled(true);
				String networkError=getString(R.string.network_error_1);
				Toast toast= Toast.makeText(getApplicationContext(), networkError, Toast.LENGTH_SHORT);
				CAUtility.setToastStyling(toast,getApplicationContext());
				Typeface typeface=Defaults.getSpecialLanguageTypeface(getApplicationContext());
				if(typeface!=null){
					CAUtility.setFontToAllTextView(CAResumeActivity.this,toast.getView(),typeface);
				}
				toast.show();
			} else {
				// The upload does network I/O, so it runs on a new thread and reports back through
				// runOnUiThread.
				new Thread(new UploadRunnable()).start();
			}
		}
	}

	//Check whether the file format is supported.
	public static boolean isFileFormatSupported(String ext) {
		// Matching is exact and case-sensitive against the keys of getMimeTypes, so callers pass a
		// lowercased extension; "pdf" passes, "docx" does not.
		HashMap<String, String> mimeTypeMap = getMimeTypes();
		if(mimeTypeMap.containsKey(ext)) {
			return true;
		}
		return false;
	}
	/**
	 * Built fresh on each call; this class reads only its keys, to decide which extensions are
	 * accepted.
	 */
	public static HashMap<String,String> getMimeTypes() {
		HashMap<String, String> map=new HashMap<String, String> ();
		map.put("pdf","application/pdf");
		map.put("png","application/png");
		map.put("jpeg","application/jpeg");
		map.put("jpg","application/jpg");
		// Add the extension/mime types in this map...
		return map;
	}
	public static final String getPathForFileScheme(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	/**
	 * Uploads the file to our Resume Servers.
	 */
	public boolean uploadMediaFile(String filePath,String documentName) {

		// Runs on the upload worker thread and blocks until the server replies. Returns true only
		// when the full response was read and some line contained "true"; every exception is
		// caught and printed, and the method then stops the progress ticker and returns false.
		HttpURLConnection urlConnection = null;
		FileInputStream fis = null;
		final String twoHyphens = "--";
		final String boundary = "*****";
		final String crlf = "\r\n";
		try {
			Log.i("uploadMediaFile", "filePath = " + filePath + " documentName = " + documentName);
			fis = new FileInputStream(new File(filePath));
			String urlToUpload = "https://mail.resume-upload.example/english-app/utility/uploadResume.php";
			URL url = new URL(CAServerInterface.target(urlToUpload));
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			// Don't use cache
			urlConnection.setUseCaches(false);
			// Read timeout
			urlConnection.setReadTimeout(180000);
			// Use a post method.
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Connection", "Keep-Alive");
			urlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

			// Form parts are written in a fixed order: uploadedFile with the file bytes, testId
			// set to Resume, an empty boundary section, id with this resumeId, then userId, closed
			// by the final boundary.
			DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());
			try {
				dos.writeBytes(twoHyphens + boundary + crlf);
				dos.writeBytes("Content-Disposition: form-data; name=\"uploadedFile\";filename=\"" + documentName + "\"" + crlf);
				dos.writeBytes(crlf);

				// create a buffer of maximum size
				int bytesAvailable = fis.available();

				// The file is copied in chunks of at most 100 bytes, each sized from what
				// available() reports.
				int maxBufferSize = 100;
				int bufferSize = Math.min(bytesAvailable, maxBufferSize);
				byte[] buffer = new byte[bufferSize];

				// read file and write it into form...
				int bytesRead;
				bytesRead = fis.read(buffer, 0, bufferSize);
				Log.i("ImageUpload","upload-bytesRead: "+bytesRead);
				// The ticker starts once the first chunk is read, so the status climbs while the
				// rest of the body is written.
				startUploadThread();
				while (bytesRead > 0) {
					dos.write(buffer, 0, bufferSize);
					bytesAvailable = fis.available();
					bufferSize = Math.min(bytesAvailable, maxBufferSize);
					bytesRead = fis.read(buffer, 0, bufferSize);
					Log.i("ImageUpload","upload-bytesRead: "+bytesRead);
				}
				fis.close();
				dos.writeBytes(crlf);
				dos.writeBytes(twoHyphens + boundary + crlf);
				dos.writeBytes("Content-Disposition: form-data; name=\"testId\"" + crlf);
				dos.writeBytes(crlf);

				Log.i("ImageUpload", "testId = " + "Resume");
				dos.writeBytes("Resume" + crlf);

				dos.writeBytes(twoHyphens + boundary + crlf);

				dos.writeBytes(crlf);

				dos.writeBytes(twoHyphens + boundary + crlf);
				dos.writeBytes("Content-Disposition: form-data; name=\"id\"" + crlf);
				dos.writeBytes(crlf);

				String submitId = this.resumeId;
				Log.i("ImageUpload", "id = " + submitId);
				dos.writeBytes(submitId + crlf);

				dos.writeBytes(twoHyphens + boundary + crlf);
				dos.writeBytes("Content-Disposition: form-data; name=\"userId\"" + crlf);
				dos.writeBytes(crlf);
				dos.writeBytes(UserEarning.getUserId(CAApplication.getApplication()) + crlf);
				// send multipart form data necesssary after file data...
				dos.writeBytes(twoHyphens + boundary + twoHyphens + crlf);

				// close streams
				dos.flush();
				dos.close();
				Log.i("ImageUpload", "1");
				Log.i("ImageUpload", "2. length = " + urlConnection.getContentLength());
				// getInputStream sends the request and waits for the reply; the 180 second read
				// timeout set above bounds this wait.
				BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
				String line;
				boolean resultPassed=false;
				try {
					StringBuilder response = new StringBuilder();
					Log.i("ImageUpload", "Reading response");
					while ((line = in.readLine()) != null) {
						response.append(line);
						// A line counts as success when it contains the text true; each such line
						// overwrites resultData, so the last one is kept for the page download.
						if(line.contains("true")) {
							this.resultData=line;
							resultPassed = true;
						}
						Log.i("ImageUpload","response-bytesRead: "+line);
					}
					in.close();
					dos.close();
					urlConnection.disconnect();
					// Locks the activity, the same monitor progressRunnable holds, so the ticker
					// cannot post again between removeCallbacks and nulling uploadHandler.
					synchronized (this) {
						if(uploadHandler !=null){
							uploadHandler.removeCallbacks(progressRunnable);
							uploadHandler =null;
							uploadThread.quit();
						}
						// Adds 5 on top of wherever the ticker stopped, so 61 becomes 66, marking
						// the upload as finished before the pages download.
						uploadProgress += 5;
						updateProgress(uploadProgress);
					}
					return resultPassed;
				} catch (Throwable e) {
					in.close();
					dos.close();
					urlConnection.disconnect();
					e.printStackTrace();
				}
			} catch (Throwable e) {
				dos.close();
				urlConnection.disconnect();
				e.printStackTrace();
			}
		} catch (Throwable e) {
			if (urlConnection != null)
				urlConnection.disconnect();
			e.printStackTrace();
		}
		if (fis != null) {
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Failure path: stops the ticker the same way if the success path did not, leaving
		// uploadProgress where it was.
		synchronized (this) {
			if(uploadHandler !=null){
				uploadHandler.removeCallbacks(progressRunnable);
				uploadHandler =null;
				uploadThread.quit();
			}
		}
		return false;
	}

	public class UploadRunnable implements Runnable {
		@Override
		public void run() {
			// Recomputes the extension from the documentName set by handleSelectedFile and passes
			// it to CAUtility.isImageFormat without lowercasing.
			int pos = documentName.lastIndexOf(".");
			String fileFormatReceived = documentName.substring(pos + 1);
			//check format of incoming file
			if(CAUtility.isImageFormat(fileFormatReceived)){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						uploadButton.setEnabled(true);
						uploadButton.setAlpha(1f);
						statusText.setVisibility(View.GONE);
						imagePaths = new ArrayList<>();
						imagePaths.add(filePath);
						if(filePath!=null){
							Intent intent = new Intent(CAResumeActivity.this, ResumePreviewActivity.class);
							intent.putExtra("resumeId",resumeId);
							Log.d("ResumeFeedback", "organization is "+organization);
							intent.putExtra("organization",organization);
							intent.putStringArrayListExtra("imagePath", imagePaths);
							intent.putExtra("isImage",true);
							intent.putStringArrayListExtra("imagePath", imagePaths);
							intent.putExtra("documentName",documentName);
							startActivityForResult(intent,SUBMIT_REQUEST);
							overridePendingTransition(R.anim.right_in, R.anim.left_out);
						}
					}
				});
			}else {
				// uploadMediaFile runs here on the worker, and only its boolean result is carried
				// to the UI thread.
				runOnUiThread(new UploadResultRunnable(uploadMediaFile(filePath,documentName)));
			}
		}

		//For getting images from the Json received after uploading,DOWNLOAD them.
		public class UploadResultRunnable implements Runnable {
			/**
			 * Result of uploadMediaFile, fixed at construction for the run on the UI thread.
			 */
			public final boolean succeeded;

			public UploadResultRunnable(boolean succeeded) {
				this.succeeded = succeeded;
			}

			@Override
			public void run() {
				// On success the page downloads need the network, so they run on another thread
				// and post the UI work back when they end.
				if (succeeded) {
					//Download the page images of the uploaded resume
					new Thread(new Runnable() {
						public void run() {
							downloadPageImagesFromJson();
							CAResumeActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									uploadButton.setEnabled(true);
									uploadButton.setAlpha(1f);
									statusText.setVisibility(View.GONE);
									// The preview opens only if at least one page image was saved;
									// with none, the button is re-enabled and nothing else
									// happens.
									if(imagePaths !=null && imagePaths.size()>0){
										// Shows 100% once, then resets to 0 so the next upload
										// starts from zero.
										uploadProgress = 100;
										updateProgress(uploadProgress);
										uploadProgress=0;
										// The activity may have been destroyed during the
										// downloads, so this is checked before starting another
										// screen.
										if(CAUtility.isActivityDestroyed(CAResumeActivity.this))
											return;
										Intent intent=new Intent(CAResumeActivity.this,ResumePreviewActivity.class);
										intent.putExtra("resumeId",resumeId);
										intent.putExtra("resultData",resultData);
										Log.d("ResumeFeedback", "organization is "+organization);
										intent.putExtra("organization",organization);
										intent.putStringArrayListExtra("imagePath", imagePaths);
										if(CAUtility.isActivityDestroyed(CAResumeActivity.this))
											return;
										startActivity(intent);
										overridePendingTransition(R.anim.right_in, R.anim.left_out);
									}
								}
							});
						}
					}).start();
				} else {
					// Failure resets progress and shows the message in red, keeping the status
					// text visible.
					uploadProgress=0;
					statusText.setText("Failed to upload!");
					statusText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_red));
					uploadButton.setAlpha(1f);
					uploadButton.setEnabled(true);
				}
			}
		}
	}

	//The first page is considered to be 0
	public final void downloadPageImagesFromJson() {
		// Any exception, such as resultData not being valid JSON, is caught and ends the loop, so
		// imagePaths keeps only the pages already saved.
		try {

			JSONObject jsonObject = new JSONObject (resultData);
			int numberOfPages=0;
			// A missing totalPages means zero pages: no downloads and no change to filePercentage.
			if(jsonObject.has("totalPages")){
				numberOfPages = jsonObject.getInt("totalPages");
			}
			// Splits what remains below 100 evenly by integer division: uploadProgress 66 and 3
			// pages gives 34 / 3 = 11 points per page.
			if(numberOfPages>0)
				filePercentage = (maxProgress -uploadProgress)/numberOfPages;
			for(int i=0;i<numberOfPages;i++) {
				File dir, file;
				// Pages are numbered from 0, so a resume with id 42 and three pages gives
				// Resume_42_0.png to Resume_42_2.png.
				String fileName = "Resume_"+resumeId+"_"+i + ".png";
				String imagePathExternal = Environment.getExternalStorageDirectory().getAbsolutePath();
				dir = new File(imagePathExternal, "/HelloEnglish/");
				if (!dir.exists())
					dir.mkdir();

				if (dir.exists()) {
					dir = new File(dir.getAbsolutePath(), "/Resume/");
					if (!dir.exists())
						dir.mkdir();
					if (dir.exists()) {
						String path = dir.getAbsolutePath() + "/" + fileName;
						file = new File(path);
						if (file != null) {
							// Any old copy is replaced by an empty file before downloading; when
							// offline the empty file stays and the page is not added to
							// imagePaths.
							file.delete();
						}
						file.createNewFile();
						if(CAUtility.isConnectedToInternet(getApplicationContext())) {
							downloadPage(fileName);
						}
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}


	/**
	 * Downloads one page image of the uploaded resume.
	 */
	public final void downloadPage(String fileName) {
		// Downloads one page from DOWNLOAD_PATH plus the user id and fileName into the same
		// external folder that downloadPageImagesFromJson prepares, advancing the shown progress
		// by this page's share of filePercentage.
		HttpURLConnection urlConnection = null;
		FileOutputStream outputStream = null;
		InputStream is = null;
		File file=null;
		// Starts at the current progress, so a page that delivers no bytes leaves uploadProgress
		// unchanged.
		int localFilePercentage=uploadProgress;
		Log.i("ResumeOnline ","fileprecentag = "+filePercentage);
		String urlToDownload = DOWNLOAD_PATH + UserEarning.getUserId(getApplicationContext()) + "/" + fileName;
		try {
			URL url = new URL(urlToDownload);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			String imagePathExternal = Environment.getExternalStorageDirectory().getAbsolutePath();
			File dir = new File(imagePathExternal, "/HelloEnglish/");
			if(!dir.exists())
				dir.mkdir();
			dir = new File(dir.getAbsolutePath(), "/Resume/");
			if(!dir.exists()) {
				dir.mkdir();
			}
			String path = dir.getAbsolutePath()+"/"+fileName;
			file = new File(path);
			// Deletes any earlier copy so the stream writes into a fresh file.
			if(file.exists()){
				file.delete();
			}
			if(file.createNewFile())
				file.createNewFile();
			Log.i("ResumeOnline","file = "+file);
			outputStream = new FileOutputStream(file);
			is = urlConnection.getInputStream();
			// Content length reported by the server, used as the denominator for this page's
			// progress.
			int totalSize = urlConnection.getContentLength();
			byte[] buffer = new byte[1024];
			int bufferLen = 0;
			int downloadFileSize = 0;

			while ((bufferLen = is.read(buffer)) > 0) {
				outputStream.write(buffer, 0, bufferLen);
				downloadFileSize += bufferLen;
				Log.i("ResumeOnline ", "uploadingPercentage = " + uploadProgress);
				// Scales the fraction downloaded into this page's share: 512 of 2048 bytes with
				// filePercentage 11 gives 25 * 11 / 100 = 2.75, cast to 2 and added to
				// uploadProgress.
				localFilePercentage = uploadProgress + (int) ((float) (downloadFileSize * 100) / totalSize * filePercentage / 100);
				updateProgress(localFilePercentage);
				Log.i("ResumeOnline",downloadFileSize+" : "+totalSize);
				Log.i("ResumeOnline ", "localFilePercentage = " + localFilePercentage);
			}
			outputStream.close();
			is.close();
			// Only a fully read page is added to imagePaths, and its end percentage becomes the
			// start for the next page.
			imagePaths.add(file.getAbsolutePath());
			uploadProgress = localFilePercentage;

		} catch (MalformedURLException e) {
			// A failed page deletes its partial file and is left out of imagePaths; the loop in
			// downloadPageImagesFromJson goes on to the next page.
			Log.i("ResumeOnline","failed 1");
		if(file!=null)
			file.delete();
			e.printStackTrace();
		} catch (IOException e) {
			if(file!=null)
				file.delete();
			Log.i("ResumeOnline","failed 2");
			e.printStackTrace();

		} finally {
			// Streams are closed here too, since an exception can leave them open; close on an
			// already closed stream has no effect.
			try {
				if (outputStream != null)
					outputStream.close();
			} catch (IOException ignored) {
			}
			try {
				if (is != null)
					is.close();
			} catch (IOException ignored) {
			}
			if (urlConnection != null)
				urlConnection.disconnect();
		}

	}


	/**
	 * Same fetch guard as the upload button, but on M and later it starts the full chain at the
	 * camera permission, and below M it opens the resume action directly because permissions are
	 * granted at install.
	 */
	public final void chooseResumeAction() {
		if(needsFetch) {
			fetchResumeData();//When there is no data on the activity.
		} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			checkCameraPermission();
		} else{
			openResumeAction();
		}
	}

	/**
	 * Fetches the resume data from the server when connected, otherwise shows a network error.
	 */
	public final void fetchResumeData() {
		// Shows the loading cover after 500 ms, cancels any earlier fetch and starts a new one; on
		// HONEYCOMB and later it runs on the thread pool executor instead of the serial default.
		// Offline, the cover is hidden and needsFetch stays as it was, so the next tap tries
		// again.
		if (CAUtility.isConnectedToInternet(CAResumeActivity.this)) {
			loadingLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadingLayout.setVisibility(View.VISIBLE);
				}
			},500);
			if (fetchTask != null) {
				fetchTask.cancel(true);
			}
			fetchTask = new ResumeFetchTask();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				fetchTask.execute();
			}
		} else {
			loadingLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadingLayout.setVisibility(View.GONE);
				}
			},500);
			String networkError=getString(R.string.network_error_1);
			Toast toast= Toast.makeText(getApplicationContext(), networkError, Toast.LENGTH_SHORT);
			CAUtility.setToastStyling(toast,getApplicationContext());
			Typeface typeface=Defaults.getSpecialLanguageTypeface(getApplicationContext());
			if(typeface!=null){
				CAUtility.setFontToAllTextView(CAResumeActivity.this,toast.getView(),typeface);
			}
			toast.show();
		}
	}

	/**
	 * capturedImageFile is cleared so an old camera file is not reused. Status 0 opens the file
	 * browser dialog at currentDir; 1 and 2 open ResumePageListActivity with the status and id;
	 * any other value does nothing.
	 */
	public final void openResumeAction() {
		capturedImageFile = null;
		switch (resumeStatus) {
			case 0://START
			{
				populateFileList();
				showDialog(1000);
				break;
			}
			case 1: //UPLOADED
			case 2: //REVIEWED
			{
				Intent intent=new Intent(this,ResumePageListActivity.class);
					intent.putExtra("resumeStatus",resumeStatus);
					intent.putExtra("resumeId",resumeId);
				startActivity(intent);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
				break;
			}

			default:
				break;
		}
	}




	public final void loadHeaderImageFile() {

		// The header image lives in the app's internal files dir under the organization number, so
		// organization 3 gives Downloadable Lessons/3/resume.png; a missing file leaves the header
		// as laid out.
		String headerImagePath = this.getFilesDir() + "/Downloadable Lessons/" + organization + "/resume.png";

		File headerImageFile = new File(headerImagePath);

		if (headerImageFile.exists()) {
			BitmapFactory.Options boundsBitmapOptions = new BitmapFactory.Options();
			// A bounds-only decode reads the image size without loading its pixels.
			boundsBitmapOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(headerImagePath, boundsBitmapOptions);

			int imageOriginalWidth = boundsBitmapOptions.outWidth;
			int imageOriginalHeight = boundsBitmapOptions.outHeight;

			int imageWidth = CAResumeActivity.this.getWindowManager().getDefaultDisplay()
					.getWidth();
			// Keeps the aspect ratio at full screen width: a 600x300 image on a 1080 pixel wide
			// screen gets 1080 * 300 / 600 = 540 pixels of height.
			int imageHeight = imageWidth * imageOriginalHeight
					/ imageOriginalWidth;
			try {
				Bitmap bitmap = CAUtility.getBitmap(headerImagePath,
						null, imageWidth, imageHeight);
				titleImage.setImageBitmap(bitmap);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Reloads the header image when a list refresh is broadcast.
	 */
	public class ResumeRefreshReceiver extends BroadcastReceiver {
		/**
		 * Registered in onResume for the local ACTION_REFRESH_LIST broadcast and unregistered in
		 * onStop, so it reloads the header only while the screen is started.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			loadHeaderImageFile();
		}
	}

	/**
	 * Shown when a permission is denied and no rationale is due, as after the user chose not to be
	 * asked again. It cannot be cancelled; its button opens this app's details in system settings,
	 * falls back to the general applications settings if no activity handles that, and finishes
	 * this activity either way.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public final void showPermissionSettingsDialog(int messageId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(CAResumeActivity.this, android.R.style.Theme_Material_Light_Dialog);
		builder.setCancelable(false);
		builder.setMessage(messageId);
		builder.setPositiveButton(R.string.unlock_confirm_accept, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				try {
					Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					intent.setData(Uri.parse("package:" + getPackageName()));
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
					startActivity(intent);
				}
				finish();
			}
		});
		builder.create();
		builder.show();
	}

	/**
	 * Explains why a permission is needed and only dismisses; the user has to tap the upload
	 * button again to be asked once more.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public final void showPermissionRationale(int messageId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(CAResumeActivity.this, android.R.style.Theme_Material_Light_Dialog);
		builder.setCancelable(false);
		builder.setMessage(messageId);
		builder.setPositiveButton(R.string.unlock_confirm_accept, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();

			}
		});
		builder.create();
		builder.show();
	}

	/**
	 * Each upload gets its own HandlerThread; the first tick is posted at once, and
	 * progressRunnable reposts itself every 200 ms.
	 */
	public final void startUploadThread() {
		uploadThread = new HandlerThread("uploadHandlerThread");
		uploadThread.start();
		uploadHandler = new Handler(uploadThread.getLooper());
		uploadHandler.post(progressRunnable);
	}
/**
 * Raises uploadProgress by one per tick and shows it, so 60 ticks take about 12 seconds; the tick
 * that takes it past 60 stops and quits the thread without showing 61. It locks the activity and
 * returns when uploadHandler is null, which is how uploadMediaFile stops it from outside.
 */
public Runnable progressRunnable = new Runnable() {
	@Override
	public void run() {
		synchronized (CAResumeActivity.this) {
			if (uploadHandler == null) {
				return;
			}
			uploadProgress++;
			if (uploadProgress > 60) {
				uploadHandler.removeCallbacks(progressRunnable);
				uploadHandler = null;
				uploadThread.quit();
			} else {
				updateProgress(uploadProgress);
				uploadHandler.postDelayed(progressRunnable, 200);
			}
		}
	}
};




	/**
	 * Reads the MediaStore DATA column of the first row the content resolver returns for imageUri.
	 */
	public String getOriginalImagePath(Uri imageUri)  {
		String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(imageUri, projection, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 5252 is the request code launchCamera uses; a confirmed capture goes through
		// handleSelectedFile like a picked file.
		if(requestCode == 5252){

			if (resultCode == RESULT_OK) {
				Log.i("ResumeActivity","capturedImagefile = "+capturedImageFile);
				Toast.makeText(getApplicationContext(), capturedImageFile+" ",Toast.LENGTH_SHORT).show();
				if(capturedImageFile!=null){
					statusText.setVisibility(View.VISIBLE);
					statusText.setText("Uploading(0%)...");
					statusText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
					handleSelectedFile(capturedImageFile);
				}
			}
		}
	}

	@Override
    public void onAttachedToWindow() {
		super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}


	/**
	 * Only id 1000, the file chooser, gets a title and the list adapter; while fileEntries is
	 * still null, an empty dialog is created without being shown.
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		/*Evoke a dialog box  with choose file title at top */
		AlertDialog.Builder builder = new AlertDialog.Builder(this, 5);
		if (this.fileEntries == null) {
			Log.e("F_PATH", "No files loaded");
			return builder.create();
		}
		switch (id) {
			case 1000:
				builder.setTitle("Choose your file");
				builder.setAdapter(this.fileListAdapter, new FileSelectListener());
				break;
		}

		return builder.show();
	}

	/**
	 * Cancels a running fetch with interruption, so its onPostExecute is skipped on this destroyed
	 * activity.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(fetchTask!=null){
			fetchTask.cancel(true);
			fetchTask=null;
		}
	}

	/**
	 * Callback from UploadDialogFragment: position 0 browses files, 1 takes a photo, and other
	 * positions are ignored.
	 */
	@Override
	public void onDialogItemClick(int position)
	{
		switch(position) {
			case 0:
				populateFileList();
				showDialog(1000);
			break;
			case 1:
				launchCamera();
			break;
		}

	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Restore the camera output uri
		picUri = savedInstanceState.getParcelable("picUri");
	}

	/**
	 * Refreshes the texts from the stored status each time the screen returns, for example after
	 * ResumePageListActivity, and registers the refresh receiver that onStop unregisters. Status 1
	 * shows the view button and the blue status line; any other stored status shows the comments
	 * button and hides the status line.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Resume resume = Resume.get(resumeId);
		if (resume != null) {
			resumeStatus = resume.getStatus();


			if (resumeStatus == 1) {
				contentTitle.setText(getString(R.string.resume_content_text2));
				uploadButton.setText(getResources().getString(R.string.resume_view));
				statusText.setText(getResources().getString(R.string.resume_status));
				statusText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_blue));
				statusText.setAlpha(0.87f);
				statusText.setVisibility(View.VISIBLE);
			} else {
				contentTitle.setText(getString(R.string.resume_content_text3));
				uploadButton.setText(getResources().getString(R.string.resume_view_comments));
				statusText.setVisibility(View.GONE);
			}
		}
		if (refreshReceiver == null) {
			refreshReceiver = new ResumeRefreshReceiver();
		}

		IntentFilter filter = new IntentFilter("ACTION_REFRESH_LIST");

		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(refreshReceiver, filter);
	}


	/**
	 * This retrieves Resume data from the server for the current user which might have changed since the last Fetch and then updates it in local db.
	 */
	public class ResumeFetchTask extends AsyncTask<Void, Integer, Boolean> {

		/**
		 * Sends resume=true and the user id as email to getUserAllData and, when status is 1,
		 * stores one Resume per item of the success array. Returns true whenever the reply has a
		 * status key, even if status is not 1, and false when cancelled, when the key is missing,
		 * or on an I/O or JSON error.
		 */
		@Override
		public Boolean doInBackground(Void... none) {
			if(this.isCancelled()) {
				return false;
			}
			try {
				ArrayList<CAServerParameter> params = new ArrayList<>();
				params.add(new CAServerParameter("resume", "true"));
				params.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));

				String response = CAServerInterface.callPHPActionSync(CAResumeActivity.this, "getUserAllData", params);
				JSONObject json = new JSONObject(response);
				if (json.has("status")) {
					int status = json.getInt("status");
					if (status == 1) {
						JSONArray resumeArray = json.getJSONArray("success");
						Resume resume;
						// These locals live outside the loop, so a field missing from one item
						// keeps the value read from the item before it.
						String timeStamp="";
						String resumeId ="";
						String totalPages = "";
						String currentLocale ="";
						String created_at = "";
						String resumeStatus="";
						long date = 0;
						currentLocale = Defaults.getInstance(getApplicationContext()).fromLanguage;
						for (int i = 0; i < resumeArray.length(); i++) {
							if(this.isCancelled()) {
								return false;
							}
							JSONObject jsonVoca = resumeArray.getJSONObject(i);
							if(jsonVoca.has("SUBMISSION_TIME")){
								timeStamp =jsonVoca.getString("SUBMISSION_TIME");
							}
							if(jsonVoca.has("ID")){
								resumeId =jsonVoca.getString("ID");
							}
							if(jsonVoca.has("CREATED_AT")){
								created_at =jsonVoca.getString("CREATED_AT");
								// CREATED_AT is parsed in the US locale as yyyy-MM-dd HH:mm:ss in
								// the default time zone and stored as epoch milliseconds in string
								// form; a parse error keeps the earlier date.
								SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
								try {
									date = dateFormat.parse(created_at).getTime();
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}
							if(jsonVoca.has("TOTAL_PAGES")){
								totalPages = jsonVoca.getString("TOTAL_PAGES");
							}
							if(jsonVoca.has("STATUS")){
								resumeStatus=jsonVoca.getString("STATUS");
							}

							resume = new Resume();
							resume.setResumeId(resumeId);
							resume.setTimeStamp(timeStamp);
							resume.setTotalPages(Integer.valueOf(totalPages));
							resume.setDate(String.valueOf(date));
							resume.setLanguage(currentLocale);
							// Only the exact STATUS text reviewed maps to 2 and brings its
							// COMMENTS object along as a JSON string; every other value maps to 1.
							if ("reviewed".equals(resumeStatus)) {
								resume.setStatus(2);
								if(jsonVoca.has("COMMENTS")){
									resume.setComments(jsonVoca.getJSONObject("COMMENTS").toString());
								}
							}else{
								resume.setStatus(1);
							}
							Resume.add(resume);
						}
					}
					return true;
				}

			} catch (IOException e) {
				if (CAUtility.isDebugModeOn) {
					CAUtility.printStackTrace(e);
				}
			} catch (JSONException e) {
				if (CAUtility.isDebugModeOn) {
					CAUtility.printStackTrace(e);
				}

			}

			return false;
		}

		/**
		 * Runs on the UI thread; a successful fetch clears needsFetch and sets the same texts as
		 * onResume, or the upload state with status 0 when this resumeId is not among the stored
		 * resumes. A failed fetch leaves needsFetch unchanged.
		 */
		@Override
		public void onPostExecute(Boolean result) {
			loadingLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadingLayout.setVisibility(View.GONE);
				}
			},500);
			if (result) {
				needsFetch = false;
				Resume resume = Resume.get(resumeId);
				if (resume!=null) {
					resumeStatus = resume.getStatus();
					//Modify UI according to the current status.
					if (resumeStatus == 1) {
						contentTitle.setText(getString(R.string.resume_content_text2));
						uploadButton.setText(getResources().getString(R.string.resume_view));
						statusText.setText(getResources().getString(R.string.resume_status));
						statusText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_blue));
						statusText.setAlpha(0.87f);
						statusText.setVisibility(View.VISIBLE);
					} else {
						contentTitle.setText(getString(R.string.resume_content_text3));
						uploadButton.setText(getResources().getString(R.string.resume_view_comments));
						statusText.setVisibility(View.GONE);
					}
				} else {
					uploadButton.setText(getResources().getString(R.string.resume_upload));
					resumeStatus=0;
					contentTitle.setText(getString(R.string.resume_content_text1));
				}

			}
		}
	}
	/**
	 * Keeps regular files and folders that are not hidden, so dot-files such as .nomedia never
	 * appear in the chooser.
	 */
	public class VisibleFileFilter implements FilenameFilter {
		@Override
		public boolean accept(File dir, String filename) {
			File currentFile = new File(dir, filename);
			return (currentFile.isFile() || currentFile.isDirectory()) && (!currentFile.isHidden());
		}
	}

	



	/**
	 * Shows the upload progress in the status text.
	 */
	public void updateProgress(final int uploadProgress)
	{
		// Can be called from any thread; the parameter shadows the field, so the posted text uses
		// the value passed at call time, not what uploadProgress holds when the post runs.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				statusText.setText("Uploading(" + uploadProgress + "%)...");
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Keep the camera output uri across recreation
		outState.putParcelable("picUri",picUri);
	}

	/**
	 * An empty grantResults means the request was interrupted, so nothing happens. A grant moves
	 * the chain on (camera to read, read to write, write to openResumeAction); a denial shows the
	 * rationale dialog when the system asks for one, and otherwise the settings dialog, which
	 * finishes the activity.
	 */
	@Override
	@TargetApi(23)
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		switch (requestCode) {

			case REQUEST_CODE_ASK_WRITE_EXTERNAL_PERMISSIONS:
			{
				if (grantResults.length == 0) {
					return;
				}
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					openResumeAction();


				} else {

					if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						showPermissionRationale(R.string.perm_writeexternal_why_we_need_message);

					} else {
						showPermissionSettingsDialog(R.string.perm_writeexternal_go_to_settings_message);
					}
				}
				return;
			}

			case REQUEST_CODE_ASK_READ_EXTERNAL_PERMISSIONS:
			{

				if (grantResults.length == 0) {
					return;
				}
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					checkWritePermission();

				} else {

					if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
						showPermissionRationale(R.string.perm_readexternal_why_we_need_message);

					} else {
						showPermissionSettingsDialog(R.string.perm_readexternal_go_to_settings_message);
					}
				}
				return;
			}

			case REQUEST_CODE_ASK_CAMERA_PERMISSIONS:
			{
				if (grantResults.length == 0) {
					return;
				}
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					checkReadPermission();

				} else {

					if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
						showPermissionRationale(R.string.perm_camera_why_we_need_message);

					} else {
						showPermissionSettingsDialog(R.string.perm_camera_go_to_settings_message);
					}
				}
				return;
			}

			default: super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if(refreshReceiver!=null)
			LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(refreshReceiver);
	}

	/**
	 * Only request code 1 yields a file: a PNG named IMG_ plus the time to the second, in a
	 * MyApplication folder under the public Pictures directory. Returns null for any other code or
	 * when the folder cannot be created. The file itself is not created here; the camera writes
	 * it.
	 */
	public final File createImageFile(int resumeCaptureRequestCode) {
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES),  "MyApplication");
// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
			return null;
		}
// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File mediaFile;
		if(resumeCaptureRequestCode==1) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_" + timeStamp + ".png");
			return mediaFile;
		} else {
			return null;
		}
	}
}
