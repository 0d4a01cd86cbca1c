/*
 * Collects a title, body, difficulty and category for a new article across two ViewFlipper pages,
 * can attach a cropped 4:3 picture, and posts the article to the server, returning the new id
 * through the activity result. Typing in either text field shows the footer only while both are
 * non-empty. The first footer click moves to the second page and the next click starts
 * UploadArticleTask. An image goes through a permission check, a gallery pick with request code
 * 5555, the cropper, and a background decode that fills selectedBitmap and sets imagePath. The
 * upload task writes selectedBitmap to imagePath, uploads that file and sends the form, and
 * onDestroy deletes the file at imagePath.
 */
package com.SyleNex.user.profile;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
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
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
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
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Lets the user write a new article and submit it to the server.
 */
public class AddNewArticle extends CAFragmentActivity implements OnTouchListener, OnClickListener, TextWatcher {

    /**
     * Request code for the storage permission prompt; onRequestPermissionsResult handles results
     * with this code itself and passes any other code to the superclass.
     */
    public static final int REQUEST_CODE_ASK_PERMISSIONS = 19555;

    public EditText    titleEditText;
    public EditText    contentEditText;
    public Spinner     difficultySpinner;
    public Spinner     categorySpinner;
    public RelativeLayout footer;
    public LinearLayout   footerShadow;
    public ViewFlipper viewFlipper;
    public ImageView imageView;
    /**
     * Larger decode of the cropped image, filled by loadArticleBitmap; the upload task writes it
     * to disk only when it is non-null, and without it the article goes out with an empty image
     * field.
     */
    public Bitmap    selectedBitmap;
    public TextView nextButtonText;

    /**
     * Shown in difficultySpinner in this order; the chosen entry's text is sent as the difficulty
     * and also returned in the result intent.
     */
    public String[] difficultyLevels = {"Easy", "Moderate", "Difficult"};
    public String selectedDifficulty = "Easy";
    public String[] categories     = {"Current Affairs", "Tips", "Entertainment", "History", "Short Stories", "English Learning", "Nation", "People", "Facts", "Business", "Books", "Politics", "International", "General Knowledge", "Sports", "Technology", "Festivals", "Other"};
    /**
     * Holds "Article" until the category spinner's listener reports a selection, after which it
     * holds one of the entries in categories.
     */
    public String selectedCategory = "Article";
    /**
     * Set by the crop thread once a preview decodes; the upload task writes selectedBitmap to this
     * path and onDestroy deletes the file.
     */
    public String imagePath; // intermediate image path
    public float density;
    /**
     * Screen width in pixels divided by density, e.g. 1080 px at density 3.0 gives 360; the crop
     * handler multiplies it back by density to bound the preview width.
     */
    public float screenWidthDp = 0;
    public TextView uploadButton;
    public RelativeLayout progressBar;
    public ScrollView scrollView;
    /**
     * The latest upload; a new submit cancels this one before replacing it.
     */
    public UploadArticleTask uploadTask;

    /**
     * Acts only on API 23 and above: it asks for READ_EXTERNAL_STORAGE when not yet granted,
     * leaving the pick to onRequestPermissionsResult, or opens the gallery picker at once when
     * granted. On older versions it does nothing, so the upload button goes through pickImage.
     */
    public final void requestImagePickPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS);
            } else {
                // Launch functionality
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                try {
                    // 5555 routes the picker's result to the first branch of onActivityResult; if
                    // no app can handle the pick, the exception is only logged in debug mode and
                    // the user sees nothing.
                    startActivityForResult(intent, 5555);
                } catch (ActivityNotFoundException anf) {
                    if (CAUtility.isDebugModeOn) {
                        anf.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 5555: image picked from the gallery
        if(requestCode == 5555) {
            // A cancelled pick or a missing result intent falls through to the toast below instead
            // of starting the cropper.
            if(resultCode == Activity.RESULT_OK && data != null) {
                try {
                    // Opens the cropper on the picked URI with guidelines and a fixed 4:3
                    // rectangle; its result comes back to this method through the next branch.
                    CropImage.activity(data.getData())
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .setCropShape(CropImageView.CropShape.RECTANGLE)
                            .setAspectRatio(4, 3)
                            .start(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    CAUtility.showToast("Something went wrong");
                }
            } else {
                CAUtility.showToast(getString(R.string.picked_no_image));
            }
        }
        // handle result of CropImageActivity
        else if (requestCode == 203) {
            // The crop result is read before resultCode is checked, but its URI is used only on
            // RESULT_OK.
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                final Uri imageUri = result.getUri();
                 // The overlay stays up while the thread below decodes; each exit path of that
                 // thread posts a task that hides it again.
                 progressBar.setVisibility(View.VISIBLE);
                // Decoding runs off the UI thread, and every view change goes back through
                // runOnUiThread because views may only be touched on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                            try {
                                // The preview is bounded by the screen width in pixels and density*240. For
                                // example, density 2.0 gives a height bound of 480.
                                final Bitmap bitmap = CAUtility.getBitmap(imageUri.getPath(), (int) (screenWidthDp * density), (int) (density*240));
                                // When the preview cannot be decoded the thread stops here,
                                // leaving selectedBitmap and imagePath at their earlier values.
                                if (bitmap == null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                });
                                return;
                            }
                                // A second, larger decode of the same file, kept in selectedBitmap
                                // for the upload; it runs on this worker thread before the preview
                                // is posted.
                                loadArticleBitmap(imageUri.getPath());
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.GONE);
                                        if (bitmap != null && imageView != null)
                                            imageView.setImageBitmap(bitmap);
                                    }
                                });
                                // Assigned only after a successful preview decode; the file at
                                // this path is written later by saveBitmap when the article is
                                // submitted.
                                imagePath = getFilesDir() + "/Custom article/images/teacher_article.png";
                        } catch (Exception e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                }
                            });
                                // Only logged; the user gets no message when decoding throws.
                                if (CAUtility.isDebugModeOn) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            } else {
                // Any non-OK crop result, such as the user backing out of the cropper, ends here.
                CAUtility.showToast(getString(R.string.picked_no_image));
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reports this screen to analytics once the window is attached.
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onBackPressed() {

        // On the second page Back returns to the first with right-moving animations and hides the
        // overlay instead of leaving; only from the first page does it close the activity.
        if (viewFlipper.getDisplayedChild() == 1) {
            progressBar.setVisibility(View.GONE);
            viewFlipper.setInAnimation(slideInFromLeft());
            viewFlipper.setOutAnimation(slideOutToRight());
            viewFlipper.showPrevious();
            nextButtonText.setText("continue");
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

    /**
     * The footer acts as Next on the first page and Submit on the second, the upload button starts
     * the image pick, and clicks on the progress overlay do nothing.
     */
    @Override
    public void onClick(View view) {
        if (view == footer) {
            if (viewFlipper.getDisplayedChild() == 1) {
                if(uploadTask != null){
                    // cancel(true) interrupts the earlier task; a cancelled AsyncTask gets
                    // onCancelled instead of onPostExecute, so only the newest task can close the
                    // screen.
                    uploadTask.cancel(true);
                }
                progressBar.setVisibility(View.VISIBLE);

               uploadTask =  new UploadArticleTask();
                // Form values are read here on the UI thread and passed in the order title,
                // difficulty, category, content, which doInBackground reads back by index 0 to 3;
                // the thread pool executor runs it alongside other AsyncTasks rather than on the
                // serial default queue.
                uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,titleEditText.getText().toString(),selectedDifficulty,selectedCategory,contentEditText.getText().toString()) ;
            } else {
                viewFlipper.setInAnimation(slideInFromRight());
                viewFlipper.setOutAnimation(slideOutToLeft());
                viewFlipper.showNext();
                // Only the label changes; the same footer click now submits.
                nextButtonText.setText("Submit");
            }
        } else if (view == uploadButton) {
            pickImage();
        }else if(view == progressBar){

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_article);
        titleEditText = (EditText) findViewById(R.id.titleText);
        difficultySpinner = (Spinner) findViewById(R.id.difficultyList);
        categorySpinner = (Spinner) findViewById(R.id.categoryList);
        contentEditText = (EditText) findViewById(R.id.articleContent);
        footer = (RelativeLayout) findViewById(R.id.footer);
        footerShadow = (LinearLayout) findViewById(R.id.footer_shadow);
        nextButtonText = (TextView) findViewById(R.id.nextButtonText);
        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        imageView = (ImageView) findViewById(R.id.image);
        uploadButton = (TextView) findViewById(R.id.uploadButton);
        progressBar = (RelativeLayout) findViewById(R.id.progressBar);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        // Views are looked up before listeners are attached and before the spinner setup below,
        // which relies on difficultySpinner and categorySpinner being set.
        progressBar.setOnClickListener(this);
        // Both fields share this activity as watcher, so each change in either one re-checks both
        // lengths for footer visibility.
        titleEditText.addTextChangedListener(this);
        contentEditText.addTextChangedListener(this);
        footer.setOnClickListener(this);
        // The footer and the upload button get the press-dim effect from onTouch, which returns
        // false, so their click listeners still fire.
        footer.setOnTouchListener(this);
        uploadButton.setOnTouchListener(this);
        uploadButton.setOnClickListener(this);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        density = getResources().getDisplayMetrics().density;
        screenWidthDp =  outMetrics.widthPixels / this.getResources().getDisplayMetrics().density;

        // Both spinners start on their first entry.
        setupDifficultySpinner(0);
        setupCategorySpinner(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Removes the file written for the upload when isValidString accepts the path; errors
            // here are only logged in debug mode.
            if(CAUtility.isValidString(imagePath)){
                File file = new File(imagePath);
                file.delete();
            }
        } catch (Exception e) {

            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Make sure it's our original READ_EXTERNAL_STORAGE request
        try {
            if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
                // An empty grantResults array makes this index throw, which lands in the outer
                // catch and is only logged.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Launch functionality.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    try {
                        // Same picker launch as in requestImagePickPermission and pickImage, with
                        // the same 5555 code.
                        startActivityForResult(intent, 5555);
                    } catch (ActivityNotFoundException anf) {
                        if (CAUtility.isDebugModeOn) {
                            anf.printStackTrace();
                        }
                    }
                } else {
                    // Show user a dialog saying why they need the permission
                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        showRationaleDialog(R.string.perm_readexternal_why_we_need_message);
                    } else {
                        //Got user declines request and checked never show again
                        //redirect user to app settings page
                        showGoToSettingsDialog(R.string.perm_readexternal_go_to_settings_message);
                    }
                }
            } else {
                // Results for other request codes go to the superclass unchanged.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void afterTextChanged(Editable arg0) {

    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

    }

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        // The footer and its shadow appear only when title and content each have at least one
        // character; spaces count, so one space in each field is enough.
        if (titleEditText.length() > 0 && contentEditText.length() > 0) {
            footer.setVisibility(View.VISIBLE);
            footerShadow.setVisibility(View.VISIBLE);
        } else {
            footer.setVisibility(View.GONE);
            footerShadow.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Dims the view to 30% alpha while pressed or moving and restores full alpha on any other
        // action, such as UP or CANCEL.
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE || motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            view.setAlpha(0.3f);
        } else {
            view.setAlpha(1f);
        }
        // Returning false leaves the event unconsumed, so normal click handling still runs.
        return false;
    }

    /**
     * Binds difficultyLevels to the spinner and keeps selectedDifficulty in step with the user's
     * choice; position picks the initial entry.
     */
    public final void setupDifficultySpinner(final int position) {
        ArrayAdapter<String> difficultyLevelAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, difficultyLevels);
        // Dropdown rows use the app's custom layout while the closed spinner uses the platform's
        // simple item.
        difficultyLevelAdapter.setDropDownViewResource(R.layout.custom_spinner);
        difficultySpinner.setAdapter(difficultyLevelAdapter);
        difficultySpinner.setSelection(position);
        difficultySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                // Stores the entry's text rather than its index, so the label string is what gets
                // sent.
                selectedDifficulty = parent.getItemAtPosition(pos).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Same pattern as setupDifficultySpinner, over categories and writing selectedCategory.
     */
    public final void setupCategorySpinner(final int position) {
        ArrayAdapter<String> categoryLevelAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, categories);
        categoryLevelAdapter.setDropDownViewResource(R.layout.custom_spinner);
        categorySpinner.setAdapter(categoryLevelAdapter);
        categorySpinner.setSelection(position);
        categorySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                selectedCategory = parent.getItemAtPosition(pos).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Moves a view from one full parent width to the left into place over 400 ms, speeding up as
     * it goes; paired with slideOutToRight for Back.
     */
    public final Animation slideInFromLeft() {
        // contentView comes from left
        Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f
        );
        inFromLeft.setDuration(400);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLeft;
    }

    /**
     * Mirror of slideInFromLeft, starting one parent width to the right; paired with
     * slideOutToLeft when moving forward.
     */
    public final Animation slideInFromRight() {
        // contentView comes from right
        Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f
        );
        inFromRight.setDuration(400);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
    }

    /**
     * Outgoing half of the forward move: the current view slides from its place to one full width
     * left.
     */
    public final Animation slideOutToLeft() {
        Animation outToLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f
        );
        outToLeft.setDuration(400);
        outToLeft.setInterpolator(new AccelerateInterpolator());
        return outToLeft;
    }

    /**
     * Outgoing half of the Back move, sliding the current view one full width to the right.
     */
    public final Animation slideOutToRight() {
        Animation outToRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f
        );
        outToRight.setDuration(400);
        outToRight.setInterpolator(new AccelerateInterpolator());
        return outToRight;
    }

    /**
     * Entry point for the upload button: API 23 and above go through the runtime permission check,
     * while older versions hold storage access from install and open the picker directly.
     */
    public final void pickImage(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Marshmallow+
            requestImagePickPermission();
        } else {
            // Pre-Marshmallow

            // Launch functionality
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            try {
                startActivityForResult(intent, 5555);
            } catch (ActivityNotFoundException anf) {
                if (CAUtility.isDebugModeOn) {
                    anf.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces any file at the path, creating missing parent folders, and writes the bitmap as
     * JPEG at quality 70 of 100. Any Throwable, such as an unwritable path, gives false, which the
     * upload task reports as a failure.
     */
    public final Boolean saveBitmap(Bitmap bitmap, String fullPathOfImage) {
        try {
            File sdCardFile = new File(fullPathOfImage);
            // The delete result is ignored, so a path with no existing file goes on normally.
            sdCardFile.delete();
            File parentFile = sdCardFile.getParentFile();
            parentFile.mkdirs();
            FileOutputStream     fileOutputStream = new FileOutputStream(sdCardFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();

        } catch (Throwable e) {
            e.printStackTrace();
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
            return false;
        }
        return true;
    }

    /**
     * Decodes the image into selectedBitmap bounded by (density + 0.5) * 400 px per side, e.g.
     * density 2.0 gives 1000 x 1000. If that decode throws, it retries through the other getBitmap
     * overload at 320 x 320; a second failure is logged and leaves selectedBitmap unchanged.
     */
    public final void loadArticleBitmap(String imagePath) {
        try {
            int RADIUS_OF_IMAGE = 400;
            try {
                int width = (int) ((density + 0.5) * RADIUS_OF_IMAGE);
                int height = (int) ((density + 0.5) * RADIUS_OF_IMAGE);
                selectedBitmap = CAUtility.getBitmap(imagePath, width, height);
            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
                selectedBitmap = CAUtility.getBitmap(imagePath, null, 320, 320);
            }
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Shows a non-cancelable message dialog whose only button dismisses it, skipped when the
     * activity is already destroyed. The Material dialog theme needs API 21, hence the Lollipop
     * target; in this class it is called only from onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void showGoToSettingsDialog(int stringId) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog);

        alertDialog.setCancelable(false);
        alertDialog.setMessage(stringId);
        alertDialog.setPositiveButton(R.string.unlock_confirm_accept, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The created dialog is not kept; show() below builds and shows its own dialog from the
        // builder.
        alertDialog.create();

        // Showing Alert Message
        if(!CAUtility.isActivityDestroyed(this))
            alertDialog.show();
    }


    /**
     * Same dialog shape as showGoToSettingsDialog, used when the system reports that a rationale
     * should be shown.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void showRationaleDialog(int stringId) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog);

        alertDialog.setCancelable(false);
        alertDialog.setMessage(stringId);
        alertDialog.setPositiveButton(R.string.unlock_confirm_accept, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create();

        // Showing Alert Message
        if(!CAUtility.isActivityDestroyed(this))
            alertDialog.show();
    }

    /**
     * Runs submission off the UI thread: an optional image save and upload, then the article call.
     * doInBackground returns true on success, false with errorMessage set on a known failure, or
     * null after an exception, and onPostExecute treats both false and null as failure.
     */
    public class UploadArticleTask extends AsyncTask<String, Void, Boolean> {
        public String errorMessage;
        public String articleId;
        /**
         * Stays empty unless an image is uploaded; it is sent as the image parameter and returned
         * in the result, so an article without a picture carries "".
         */
        public String uploadedImagePath = "";
        @Override
        public Boolean doInBackground(String... params) {
            String title = params[0];
            String difficulty = params[1];
            String category = params[2];
            String content = params[3];
            // The image step runs only when a bitmap was decoded and imagePath was set, which
            // happens after a successful crop and decode.
            if(selectedBitmap != null && CAUtility.isValidString(imagePath)) {
                if (!saveBitmap(selectedBitmap, imagePath)) {
                    errorMessage = "Error try again";
                    return false;
                }
                // Server path of the uploaded file; an empty string counts as failure and stops
                // before the article call.
                uploadedImagePath = CAServerInterface.uploadMediaFile(imagePath, "Article Game/images");
                if ("".equalsIgnoreCase(uploadedImagePath)) {
                    errorMessage = "Error try again";
                    return false;
                }
            }
            // Parameters for the updateArticleDetails action: title, content, category,
            // difficulty, language and image come from the form and settings, while the "new" id,
            // counts, source and creator values are the same for every submission.
            ArrayList<CAServerParameter> param =  new ArrayList<>();
            param.add(new CAServerParameter("title", title));
            param.add(new CAServerParameter("article", "true"));
            param.add(new CAServerParameter("id", "new"));
            param.add(new CAServerParameter("content", content));
            param.add(new CAServerParameter("category", category));
            param.add(new CAServerParameter("difficulty", difficulty));
            param.add(new CAServerParameter("languageIncluded", Defaults.getInstance(getApplicationContext()).fromLanguage));
            param.add(new CAServerParameter("image", uploadedImagePath));
            param.add(new CAServerParameter("wordCount", "200"));
            param.add(new CAServerParameter("coins", "10"));
            param.add(new CAServerParameter("source", "he"));
            param.add(new CAServerParameter("question", "[]"));
            param.add(new CAServerParameter("createdBy", "teacher"));
            param.add(new CAServerParameter("creatorId","1"));
            param.add(new CAServerParameter(" languageExcluded","NA"));
            try {
                // A synchronous call, acceptable here because doInBackground runs on a worker
                // thread. A response with "success" must also carry a non-empty "id"; without
                // "success", the server's "error" text, or a default, becomes the toast message.
                String jsonResult = CAServerInterface.callPHPActionSync(AddNewArticle.this, "updateArticleDetails", param);
                JSONObject jsonObject = new JSONObject(jsonResult);
                if (jsonObject.has("success")) {
                    articleId = jsonObject.optString("id", "");
                    if (!"".equalsIgnoreCase(articleId)) {
                        return true;
                    } else {
                        errorMessage = "Error try again";
                        return false;
                    }
                } else {
                    errorMessage = jsonObject.optString("error", "Error try again");
                    return false;
                }
            } catch (Exception e) {
                errorMessage = "Error try again";
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            // Reached only after an exception, with errorMessage already set.
            return null;
        }

        @Override
        public void onPostExecute(Boolean value) {
            // The overlay is hidden on both success and failure.
            progressBar.setVisibility(View.GONE);
            // The null check comes first because doInBackground returns null after an exception,
            // and unboxing null would throw.
            if(value != null && value){
                Intent intent = new Intent();
                intent.putExtra("id", articleId);
                intent.putExtra("title", titleEditText.getText().toString());
                intent.putExtra("category", selectedCategory);
                intent.putExtra("difficulty", selectedDifficulty);
                intent.putExtra("image", uploadedImagePath);
                // Hands the new id and the form values back to the caller, then closes with the
                // same slide used for Back.
                setResult(Activity.RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            } else {
                // Shows the message set by doInBackground for whichever step failed.
                CAUtility.showToast(errorMessage);
            }
        }
    }
}
