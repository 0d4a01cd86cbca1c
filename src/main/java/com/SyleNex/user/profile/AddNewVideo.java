/*
 * Runs a screen for adding a YouTube video with a title, difficulty and category, spread over two
 * pages of a ViewFlipper. On the first page, tapping the footer validates the link. A worker
 * thread pulls the video id from the link, downloads and caches its thumbnail, shows the preview
 * and sets validated, which lets the next tap move to the second page. Separately, the upload
 * button leads through a storage permission check, the gallery picker and a 4:3 crop; a worker
 * thread then decodes the cropped image into bitmap and sets imagePath. Submitting runs
 * UploadVideoTask, which saves and uploads that image, posts the details to the server and hands
 * the new id back to the caller through setResult.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.cropper.CropImage;
import com.SyleNex.cropper.CropImageView;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The activity is its own touch, click and text listener: onTouch dims pressed views, onClick
 * dispatches by comparing the view against the stored fields, and the text callbacks reset
 * validation.
 */
public class AddNewVideo extends CAFragmentActivity implements View.OnTouchListener, View.OnClickListener, TextWatcher {

    /**
     * Request code matched in onRequestPermissionsResult to tell the storage permission reply
     * apart from other requests.
     */
    public static final int REQUEST_CODE_ASK_PERMISSIONS = 19555;

    public EditText titleInput;
    public EditText contentInput;

    public Spinner difficultySpinner;
    public String[] difficultyLevels = {"Easy", "Moderate", "Difficult"};
    /**
     * Starts as "Easy", which matches index 0 of difficultyLevels, the entry
     * setupDifficultySpinner(0) selects.
     */
    public String difficulty = "Easy";

    public Spinner categorySpinner;
    public String[] categories = {"Current Affairs", "Tips", "Entertainment", "History", "Short Stories", "English Learning",
            "Nation", "People", "Facts", "Business", "Books", "Politics", "International", "General Knowledge", "Sports",
            "Technology", "Festivals", "Other"};
    /**
     * Holds "Video" until the category spinner's listener reports a selection; "Video" is not one
     * of the entries in categories.
     */
    public String category = "Video";

    /**
     * Pixels per dp, used to turn dp sizes into pixel sizes for bitmap decoding.
     */
    public float density;

    public RelativeLayout footer;
    public LinearLayout footerShadow;
    public TextView nextButtonText;
    public ViewFlipper viewFlipper;

    public ImageView imageView;
    /**
     * Screen width in dp; multiplying it back by density gives the width in pixels for decoding.
     */
    public float screenWidthDp = 0;

    public TextView uploadButton;

    public RelativeLayout progressLayout;
    public UploadVideoTask uploadTask;
    public ScrollView scrollView;
    public RelativeLayout videoPreview;
    public ImageView videoImage;
    public ImageView playButton;

    /**
     * Set by the crop worker thread once a cropped image decodes; UploadVideoTask writes the JPEG
     * here and onDestroy deletes it.
     */
    public String imagePath;
    /**
     * Larger decode of the cropped image made by loadThumbnail; this is the bitmap UploadVideoTask
     * saves and uploads, not the one shown in imageView.
     */
    public Bitmap bitmap;

    /**
     * True only after a link's thumbnail has been shown; any edit to either text field sets it
     * back to false, and onClick reads it to choose between validating and moving to the next
     * page.
     */
    public boolean validated = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_video);

        titleInput = findViewById(R.id.titleText);
        difficultySpinner = findViewById(R.id.difficultyList);
        categorySpinner = findViewById(R.id.categoryList);
        contentInput = findViewById(R.id.videoContent);
        footer = findViewById(R.id.footer);
        footerShadow = findViewById(R.id.footer_shadow);
        nextButtonText = findViewById(R.id.nextButtonText);
        viewFlipper = findViewById(R.id.viewFlipper);
        imageView = findViewById(R.id.image);
        uploadButton = findViewById(R.id.uploadButton);
        progressLayout = findViewById(R.id.progressBar);
        scrollView = findViewById(R.id.scrollView);
        videoPreview = findViewById(R.id.videoPreview);
        videoImage = findViewById(R.id.videoImage);
        playButton = findViewById(R.id.playButton);

        // Giving the progress overlay a click listener makes it clickable, so taps on it are
        // consumed rather than reaching the views beneath while work runs.
        progressLayout.setOnClickListener(this);

        titleInput.addTextChangedListener(this);
        contentInput.addTextChangedListener(this);
        footer.setOnClickListener(this);
        // The touch listener only changes alpha and returns false, so the click listener on the
        // same view still fires.
        footer.setOnTouchListener(this);
        uploadButton.setOnTouchListener(this);
        uploadButton.setOnClickListener(this);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        density = getResources().getDisplayMetrics().density;
        // Example: a screen 1080 px wide at density 3.0 gives 360 dp.
        screenWidthDp = displayMetrics.widthPixels / density;

        // Index 0 selects "Easy" and "Current Affairs", and the spinners' listeners keep
        // difficulty and category in step with later picks.
        setupDifficultySpinner(0);
        setupCategorySpinner(0);
    }

    @Override
    public void onBackPressed() {

        // On the second page, back returns to the first page with the reverse slide instead of
        // leaving the activity; on the first page it closes the activity with the
        // left_in/right_out transition.
        if (viewFlipper.getDisplayedChild() == 1) {
            progressLayout.setVisibility(View.GONE);
            viewFlipper.setInAnimation(createSlideInFromLeft());
            viewFlipper.setOutAnimation(createSlideOutToRight());
            viewFlipper.showPrevious();
            nextButtonText.setText("continue");
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

    /**
     * Deletes any existing file, creates the parent folders and writes the image as JPEG at
     * quality 70. Any Throwable, such as a null image or a path with no parent folder, yields
     * FALSE rather than an exception.
     */
    public final Boolean saveBitmapFile(Bitmap image, String fileName) {

        try {
            File file = new File(fileName);
            file.delete();
            File fileDir = file.getParentFile();
            fileDir.mkdirs();

            FileOutputStream out = new FileOutputStream(file);
            image.compress(Bitmap.CompressFormat.JPEG, 70, out);
            out.flush();
            out.close();
        } catch (Throwable t) {
            t.printStackTrace();
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(t);
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * Shown when the storage permission was denied and the system will not ask again. The dialog
     * cannot be cancelled, its only button dismisses it, and nothing is shown once the activity is
     * destroyed. The Material dialog theme needs API 21, hence the target annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void showSettingsDialog(int message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog);

        alertDialog.setCancelable(false);
        alertDialog.setMessage(message);

        alertDialog.setPositiveButton(R.string.unlock_confirm_accept,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );

        alertDialog.create();
        if (!CAUtility.isActivityDestroyed(this))
            alertDialog.show();
    }

    /**
     * Shown when the storage permission was denied but can still be asked for; the dialog is built
     * the same way as the settings dialog.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void showRationaleDialog(int message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog);

        alertDialog.setCancelable(false);
        alertDialog.setMessage(message);

        alertDialog.setPositiveButton(R.string.unlock_confirm_accept,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );

        alertDialog.create();
        if (!CAUtility.isActivityDestroyed(this))
            alertDialog.show();
    }

    /**
     * On API 23 and later the picker is opened only through requestStoragePermission, which opens
     * it straight away if the permission is already held. Older versions launch the picker
     * directly with request code 5555, which onActivityResult handles.
     */
    public final void openGalleryPicker() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestStoragePermission();
        } else {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            try {
                startActivityForResult(photoPickerIntent, 5555);
            } catch (ActivityNotFoundException ex) {
                if (CAUtility.isDebugModeOn)
                    ex.printStackTrace();
            }
        }
    }

    public String extractYoutubeId(String url) throws MalformedURLException {
        String query = new URL(url).getQuery();
        // Links without a query string carry no "v" parameter
        if (query == null)
            return null;
        String[] param = query.split("&");
        String id = null;
        for (String row : param) {
            String[] param1 = row.split("=");
            // Checking the length first-hand matters for a parameter like "v" with no "=", where
            // split yields a single element and no id is taken.
            if (param1[0].equals("v") && param1.length > 1) {
                id = param1[1];
            }
        }
        return id;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5555) { //IMAGE PICK FROM GALLERY
            if (resultCode == RESULT_OK && null != data) {
                try {
                    // Sends the picked image to the cropper with a fixed 4:3 rectangular frame;
                    // the cropped result comes back through the branch below.
                    CropImage.activity(data.getData()).setGuidelines(CropImageView.Guidelines.ON)
                            .setCropShape(CropImageView.CropShape.RECTANGLE).setAspectRatio(4, 3).start(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    CAUtility.showToast("Something went wrong");
                }
            } else {
                CAUtility.showToast(getString(R.string.picked_no_image));
            }
        } else if (requestCode == 203) { // IMAGE CROPPED
            // The crop result is read before resultCode is checked, but it is used only on the
            // RESULT_OK path.
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                final Uri imageUri = result.getUri();
                // Decoding runs on a worker thread; each exit path, whether success, null bitmap
                // or exception, hides the progress overlay again on the UI thread.
                progressLayout.setVisibility(View.VISIBLE);
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The width passed here is the screen width in pixels, and the height is
                            // 240 dp converted to pixels. At density 3.0 that is 720 px.
                            final Bitmap bitmap = CAUtility.getBitmap(imageUri.getPath(), (int) (screenWidthDp * AddNewVideo.this.density),
                                    (int) (AddNewVideo.this.density * 240));
                            if (bitmap == null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressLayout.setVisibility(View.GONE);
                                    }
                                });
                                return;
                            }

                            // Fills the bitmap field with a separate, larger decode that is used
                            // for upload, while the local bitmap is sized for display.
                            loadThumbnail(imageUri.getPath());

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressLayout.setVisibility(View.GONE);
                                    if (bitmap != null && imageView != null)
                                        imageView.setImageBitmap(bitmap);
                                }
                            });

                            // Assigned only after a successful decode, so UploadVideoTask skips
                            // the image step when no crop has finished.
                            imagePath = getFilesDir() + "/Custom Video/images/" + "teacher_video.png";

                        } catch (Exception ex) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressLayout.setVisibility(View.GONE);
                                }
                            });
                            if (CAUtility.isDebugModeOn)
                                ex.printStackTrace();
                        }
                    }
                });
                thread.start();
            } else {
                CAUtility.showToast(getString(R.string.picked_no_image));
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onClick(final View view) {
        if (view == footer) {
            if (viewFlipper.getDisplayedChild() == 1) {
                // Cancelling with interruption means a replaced task's onPostExecute does not run,
                // so only the newest submission can finish the activity.
                if (uploadTask != null)
                    uploadTask.cancel(true);

                progressLayout.setVisibility(View.VISIBLE);
                uploadTask = new UploadVideoTask();
                // The argument order must match the indices read in doInBackground: title,
                // difficulty, category, then content.
                uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        titleInput.getText().toString(),
                        difficulty,
                        category,
                        contentInput.getText().toString());
            } else if (validated) {
                viewFlipper.setInAnimation(createSlideInFromRight());
                viewFlipper.setOutAnimation(createSlideOutToLeft());
                viewFlipper.showNext();
                nextButtonText.setText("Submit");
            } else {
                // Validate the YouTube url and load its thumbnail
                String url = contentInput.getText().toString();
                // Accepts any web URL containing one of these substrings. Short youtu.be links
                // pass this check, but they yield an id only if they also carry a "v" query
                // parameter.
                if (Patterns.WEB_URL.matcher(url).matches() && (url.contains("Youtube") || url.contains("youtube") || url.contains("Youtu") || url.contains("youtu"))) {
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // If no id is found, the thread ends here and validated stays
                                // false.
                                final String videoId = extractYoutubeId(url);

                                if (CAUtility.isValidString(videoId)) {
                                    final String videoUrl = "https://img.youtube.com/vi/" + videoId + "/0.jpg";
                                    // Thumbnails are cached under the app files folder by video
                                    // id, so revalidating the same link reuses the file without
                                    // downloading again.
                                    String filePath = getFilesDir() + "/TeacherVideo/" + videoId + ".png";

                                    if (!new File(filePath).exists() && CAUtility.isConnectedToInternet(getApplicationContext()))
                                        CAUtility.downloadFileFromServer(CAServerInterface.target(videoUrl), filePath);

                                    // Checked again after the download attempt because the
                                    // download may have failed, or been skipped while offline.
                                    if (new File(filePath).exists()) {
                                        final Bitmap bitmap = CAUtility.getBitmap(filePath, (int) (screenWidthDp * density), (int) (density * 200));

                                        if (bitmap != null) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    videoPreview.setVisibility(View.VISIBLE);
                                                    videoImage.setImageBitmap(bitmap);
                                                    nextButtonText.setText("Continue");
                                                    // validated is set together with the "Continue"
                                                    // label on the UI thread, so the next footer tap
                                                    // moves to the next page.
                                                    validated = true;
                                                }
                                            });
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(getApplicationContext(), "Invalid url", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                            // A cached file that cannot be decoded counts as an
                                            // invalid link.
                                            validated = false;
                                        }
                                    }
                                }
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    thread.start();
                } else {
                    Toast.makeText(getApplicationContext(), "Invalid url", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (view == uploadButton) {
            openGalleryPicker();
        } else if (view == progressLayout) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the JPEG written for upload from internal storage; if deletion fails, only the
        // debug trace is printed.
        if (CAUtility.isValidString(imagePath)) {
            try {
                new File(imagePath).delete();
            } catch (Exception ex) {
                if (CAUtility.isDebugModeOn)
                    ex.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            switch (requestCode) {
                case REQUEST_CODE_ASK_PERMISSIONS:
                    // If the request was interrupted, grantResults can be empty; reading index 0
                    // then throws, and the outer catch swallows it.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Permission Granted
                        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        try {
                            startActivityForResult(photoPickerIntent, 5555);
                        } catch (ActivityNotFoundException ex) {
                            if (CAUtility.isDebugModeOn)
                                ex.printStackTrace();
                        }
                    } else {
                        // The rationale check returns false after a permanent denial, which routes
                        // the user to the settings message instead.
                        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            // now, user has denied permission (but not permanently!)
                            showRationaleDialog(R.string.perm_readexternal_why_we_need_message);
                        } else {
                            // now, user has denied permission permanently!
                            showSettingsDialog(R.string.perm_readexternal_go_to_settings_message);
                        }
                    }
                    break;

                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } catch (Exception ex) {
            if (CAUtility.isDebugModeOn)
                ex.printStackTrace();
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Any edit to either field discards an earlier validation, so a changed link must be
        // validated again before moving on.
        validated = false;
        nextButtonText.setText("Validate");
        // The footer, and with it validate and submit, is shown only while both the title and the
        // link are non-empty.
        if (titleInput.length() > 0 && contentInput.length() > 0) {
            footer.setVisibility(View.VISIBLE);
            footerShadow.setVisibility(View.VISIBLE);
        } else {
            footer.setVisibility(View.GONE);
            footerShadow.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Views dim to 30% opacity while pressed or dragged and return to full opacity on any
        // other action, such as up or cancel.
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE || motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            view.setAlpha((float) 0.3);
        } else {
            view.setAlpha((float) 1.0);
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Does nothing below API 23; openGalleryPicker handles those versions itself. When the
     * permission is already granted, it opens the picker with the same request code 5555.
     */
    public final void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS);
            } else {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                try {
                    startActivityForResult(photoPickerIntent, 5555);
                } catch (ActivityNotFoundException ex) {
                    if (CAUtility.isDebugModeOn)
                        ex.printStackTrace();
                }
            }
        }
    }

    public final void setupCategorySpinner(int selected) {
        ArrayAdapter<CharSequence> categoryAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, categories);
        categoryAdapter.setDropDownViewResource(R.layout.custom_spinner);
        categorySpinner.setAdapter(categoryAdapter);
        categorySpinner.setSelection(selected);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Stores the label text, which UploadVideoTask sends and onPostExecute returns to
                // the caller.
                category = parent.getItemAtPosition(pos).toString();
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    public final void setupDifficultySpinner(int selected) {
        ArrayAdapter<CharSequence> difficultyAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, difficultyLevels);
        difficultyAdapter.setDropDownViewResource(R.layout.custom_spinner);
        difficultySpinner.setAdapter(difficultyAdapter);
        difficultySpinner.setSelection(selected);
        difficultySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Stores the label text, which is passed to UploadVideoTask when the user submits.
                difficulty = parent.getItemAtPosition(pos).toString();
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /*
     * Implementation of slide in and out animations for transition between the
     * steps of this screen
     * */
    public final Animation createSlideInFromLeft() {
        // Starts one parent width to the left and slides to rest over 400 ms. Back navigation
        // pairs it with createSlideOutToRight, while forward navigation pairs
        // createSlideInFromRight with createSlideOutToLeft.
        Animation inFromRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);

        inFromRight.setDuration(400);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
    }

    public final Animation createSlideOutToLeft() {
        // Moves from rest to one parent width left, the outgoing half of the forward transition.
        Animation outToLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        outToLeft.setDuration(400);
        outToLeft.setInterpolator(new AccelerateInterpolator());
        return outToLeft;
    }

    public final Animation createSlideInFromRight() {
        // Starts one parent width to the right, the incoming half of the forward transition.
        Animation inFromRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);

        inFromRight.setDuration(400);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
    }

    public final Animation createSlideOutToRight() {
        // Moves from rest to one parent width right, the outgoing half of the back transition.
        Animation outToRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        outToRight.setDuration(400);
        outToRight.setInterpolator(new AccelerateInterpolator());
        return outToRight;
    }

    public final void loadThumbnail(String path) {
        try {
            double f = this.density;
            // The bound grows with density: at density 3.0 it is 400 * 3.5 = 1400 px on each side.
            int width = (int) (400 * (f + 0.5d));
            int height = (int) (400 * (f + 0.5d));
            bitmap = CAUtility.getBitmap(path, width, height);
        } catch (Throwable t) {
            if (CAUtility.isDebugModeOn)
                t.printStackTrace();
            try {
                // If the sized decode throws, it retries once with a fixed 320 by 320 bound; if
                // that also throws, bitmap keeps its earlier value.
                bitmap = CAUtility.getBitmap(path, null, 320, 320);
            } catch (Throwable t2) {
                if (CAUtility.isDebugModeOn)
                    t2.printStackTrace();
            }
        }
    }

    /**
     * Runs the whole submission off the UI thread: optional image upload, then the details call.
     * It reports through errorMessage, or through videoId and uploadedImage on success.
     */
    public class UploadVideoTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Stays empty when no image was chosen; the empty value is then sent as the "image"
         * parameter and returned to the caller.
         */
        public String uploadedImage = "";
        public String errorMessage;
        public String videoId;

        @Override
        public Boolean doInBackground(String... strings) {
            String title = strings[0];
            String difficulty = strings[1];
            String category = strings[2];
            String content = strings[3];

            // The image step runs only after a crop has both decoded and set imagePath; otherwise
            // the video is submitted without an image.
            if (bitmap != null
                    && CAUtility.isValidString(imagePath)) {
                if (!saveBitmapFile(bitmap, imagePath)) {
                    errorMessage = "Error try again";
                    return Boolean.FALSE;
                }
                // An empty string from the upload counts as failure and stops the submission
                // before the details call.
                uploadedImage = CAServerInterface.uploadMediaFile(imagePath, "Video Game/images");

                if ("".equalsIgnoreCase(uploadedImage)) { // Could not upload image.
                    errorMessage = "Error try again";
                    return Boolean.FALSE;
                }
            }

            ArrayList<CAServerParameter> params = new ArrayList<>();
            // Apart from the four user values, the language and the uploaded image, every
            // parameter is a fixed value.
            params.add(new CAServerParameter("title", title));
            params.add(new CAServerParameter("video", "true"));
            params.add(new CAServerParameter("id", "new"));
            params.add(new CAServerParameter("content", content));
            params.add(new CAServerParameter("category", category));
            params.add(new CAServerParameter("difficulty", difficulty));
            params.add(new CAServerParameter("languageIncluded", Defaults.getInstance(getApplicationContext()).fromLanguage));
            params.add(new CAServerParameter("image", uploadedImage));
            params.add(new CAServerParameter("wordCount", "200"));
            params.add(new CAServerParameter("coins", "10"));
            params.add(new CAServerParameter("source", "he"));
            params.add(new CAServerParameter("question", "[]"));
            params.add(new CAServerParameter("createdBy", "teacher"));
            params.add(new CAServerParameter("creatorId", "1"));
            params.add(new CAServerParameter(" languageExcluded", "NA"));

            try {
                // Blocking call, which is acceptable here because doInBackground runs on a pool
                // thread. A reply that is not valid JSON throws and ends in the catch below.
                String responseStr = CAServerInterface.callPHPActionSync(AddNewVideo.this, "updateVideoDetails", params);
                JSONObject response = new JSONObject(responseStr);
                // Success needs both a "success" key and a non-empty "id"; without the key, the
                // server's "error" text is shown when present.
                if (response.has("success")) {
                    videoId = response.optString("id", "");

                    if ("".equalsIgnoreCase(videoId)) {
                        errorMessage = "Error try again";
                        return Boolean.FALSE;
                    } else {
                        return Boolean.TRUE;
                    }
                } else {
                    errorMessage = response.optString("error", "Error try again");
                    return Boolean.FALSE;
                }
            } catch (Exception ex) {
                errorMessage = "Error try again";
                if (CAUtility.isDebugModeOn)
                    ex.printStackTrace();
                return Boolean.FALSE;
            }
        }

        @Override
        public void onPostExecute(Boolean success) {
            // Runs on the UI thread. On success it returns the id, title, category, difficulty and
            // image URL to the calling activity and closes this one. category and difficulty are
            // read from the activity fields at completion, not from the values passed to the task.
            progressLayout.setVisibility(View.GONE);
            if (success) {
                Intent intent = new Intent();
                intent.putExtra("id", videoId);
                intent.putExtra("title", titleInput.getText().toString());
                intent.putExtra("category", category);
                intent.putExtra("difficulty", difficulty);
                intent.putExtra("image", uploadedImage);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            } else {
                CAUtility.showToast(errorMessage);
            }
        }
    }
}
