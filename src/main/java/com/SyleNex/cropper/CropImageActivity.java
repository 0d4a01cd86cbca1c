package com.SyleNex.cropper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.helloenglish.ielts.R;

import java.io.File;
import java.io.IOException;

/**
 * Activity to crop image.
 */
public class CropImageActivity extends CAActivity implements CropImageView.OnSetImageUriCompleteListener, CropImageView.OnCropImageCompleteListener {

    //region: Fields and Consts

    /**
     * The crop image view library widget used in the activity
     */
    public CropImageView cropImageView;

    /**
     * URI of the source image to crop.
     */
    public Uri sourceUri;

    /**
     * the options that were set for the crop image
     */
    public CropImageOptions cropOptions;

    /** Image button for left rotation of image */
    public ImageView leftRotateButton;

    /** Image button for right rotation of image */
    public ImageView rightRotateButton;

    /** The crop button */
    public TextView cropButton;

    /**
     * Get the options that were set for the crop image.
     */
    public static CropImageOptions optionsOf(@NonNull CropImageActivity cropImageActivity) {
        return cropImageActivity.cropOptions;
    }

    //endregion

    //region: Methods

    /**
     * Execute crop image and save the result to output uri.
     */
    public void cropImage() {
        if (cropOptions.noOutputImage) {
            // With noOutputImage nothing is saved. The result has a null uri and sample size 1 but
            // still reports the crop window.
            setResult(null, null, 1);
        } else {
            Uri outputUri = getOutputUri();
            cropImageView.saveCroppedImageAsync(
                    outputUri,
                    cropOptions.outputCompressFormat,
                    cropOptions.outputCompressQuality,
                    cropOptions.outputRequestWidth,
                    cropOptions.outputRequestHeight,
                    cropOptions.outputRequestSizeOptions);
        }
    }

    /**
     * Rotate the image in the crop image view.
     */
    public void rotateImage(int degrees) {
        cropImageView.rotateImage(degrees);
    }

    /**
     * Get Android uri to save the cropped image into.<br>
     * Use the given in options or create a temp file.
     */
    public Uri getOutputUri() {
        Uri outputUri = cropOptions.outputUri;
        // Uri.EMPTY means the caller gave no output location. A temp file is then created in the
        // cache directory with an extension matching the compress format: JPEG gives ".jpg", PNG
        // gives ".png", anything else ".webp".
        if (outputUri.equals(Uri.EMPTY)) {
            try {
                String ext =
                        cropOptions.outputCompressFormat == Bitmap.CompressFormat.JPEG
                                ? ".jpg"
                                : cropOptions.outputCompressFormat == Bitmap.CompressFormat.PNG
                                ? ".png"
                                : ".webp";
                outputUri = Uri.fromFile(File.createTempFile("cropped", ext, getCacheDir()));
            } catch (IOException e) {
                // Failing to create the temp file crashes the crop instead of returning an error
                // result.
                throw new RuntimeException("Failed to create temp file for output image", e);
            }
        }
        return outputUri;
    }

    /**
     * Result with cropped image data or error if failed.<br>
     * Will set result of crop image activity and finish it's self
     *
     * @param uri   the result uri of cropped image
     * @param error if error occurred during save will not be null
     */
    public void setResult(Uri uri, Exception error, int sampleSize) {
        // Errors use the custom result code 204 instead of RESULT_OK. Either way the result extra
        // carries the crop points, rect and rotation.
        int resultCode = error == null ? RESULT_OK : 204;
        setResult(resultCode, getResultIntent(uri, error, sampleSize));
        finish();
    }

    /**
     * Cancel of cropping image by setting canceled result and finish the activity.
     */
    public void setResultCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Get intent instance to be used for the result of this activity.
     */
    public Intent getResultIntent(Uri uri, Exception error, int sampleSize) {
        CropImage.ActivityResult result =
                new CropImage.ActivityResult(
                        null, uri, error, cropImageView.getCropPoints(), cropImageView.getCropRect(), cropImageView.getRotatedDegrees(), sampleSize);
        Intent intent = new Intent();
        intent.putExtra("CROP_IMAGE_EXTRA_RESULT", result);
        return intent;
    }

    //endregion

    //region: OnSetImageUriCompleteListener

    /**
     * Once the image is loaded, apply the initial crop window and rotation from the options.<br>
     * If complete with error, forward the error to result.
     */
    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
        if (error == null) {
            if (cropOptions.initialCropWindowRectangle != null) {
                cropImageView.setCropRect(cropOptions.initialCropWindowRectangle);
            }
            // Values of -1 or lower keep the image's own rotation.
            if (cropOptions.initialRotation > -1) {
                cropImageView.setRotatedDegrees(cropOptions.initialRotation);
            }
        } else {
            // A failed load ends the activity with the error result (code 204).
            setResult(null, error, 1);
        }
    }

    //endregion

    //region: OnCropImageCompleteListener

    /**
     * Result with cropped image data or error if failed.<br>
     */
    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        setResult(result.getUri(), result.getError(), result.getSampleSize());
    }

    //endregion

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.crop_image_activity);
        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        cropButton = (TextView) findViewById(R.id.cropImage);
        leftRotateButton= (ImageView) findViewById(R.id.leftrotateImage);
        rightRotateButton= (ImageView) findViewById(R.id.rightrotateImage);
        Intent intent = getIntent();

        sourceUri = intent.getParcelableExtra("CROP_IMAGE_EXTRA_SOURCE");
        cropOptions = intent.getParcelableExtra("CROP_IMAGE_EXTRA_OPTIONS");

        // The source is chosen only on first creation. After recreation the view is not asked to
        // load the image here.
        if (savedInstanceState == null) {
            if (sourceUri == null || sourceUri.equals(Uri.EMPTY)) {
                // With no source, the camera permission is requested first when needed, and the
                // picker is opened from the permission callback.
                if (CropImage.isExplicitCameraPermissionRequired(this)) {
                    // request permissions and handle the result in onRequestPermissionsResult()
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 2011);
                } else {
                    CropImage.startPickImageActivity(this);
                }
            } else {
                if (CropImage.isReadExternalStoragePermissionsRequired(this, sourceUri)) {
                    // request permissions and handle the result in onRequestPermissionsResult()
                    requestPermissions(
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            201);
                } else {
                    cropImageView.setImageUriAsync(sourceUri);
                }
            }

        }
        cropButton.setOnTouchListener(touchAlphaListener);
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropImage();
            }
        });
        leftRotateButton.setOnTouchListener(touchAlphaListener);
        leftRotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left button rotates by the negative step. For example, rotationDegrees 90
                // rotates by -90.
                rotateImage(-optionsOf(CropImageActivity.this).rotationDegrees);
            }
        });
        rightRotateButton.setOnTouchListener(touchAlphaListener);
        rightRotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotateImage(optionsOf(CropImageActivity.this).rotationDegrees);
            }
        });

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        CAAnalyticsUtility.sendScreenName(this);
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 200 is the picker's request code. A cancelled pick finishes the activity with
        // RESULT_CANCELED.
        if (requestCode == 200) {
            if (resultCode == RESULT_CANCELED) {
                // User cancelled the picker. We don't have anything to crop
                setResultCancel();
            }

            if (resultCode == RESULT_OK) {
                sourceUri = CropImage.getPickImageResultUri(this, data);

                if (CropImage.isReadExternalStoragePermissionsRequired(this, sourceUri)) {
                    // request permissions and handle the result in onRequestPermissionsResult()
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
                } else {
                    cropImageView.setImageUriAsync(sourceUri);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The activity receives load and crop completions only between onStart and onStop.
        cropImageView.setOnSetImageUriCompleteListener(this);
        cropImageView.setOnCropImageCompleteListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        cropImageView.setOnSetImageUriCompleteListener(null);
        cropImageView.setOnCropImageCompleteListener(null);
    }

    /**
     * Handle result of requested permissions<br>
     * <br>
     * If read permission is denied, cancel and finish the activity.<br>
     * After the camera permission request, start the image picker.<br>
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        if (requestCode == 201) {
            // A denied read permission, or a missing source, cancels and finishes the activity.
            if (sourceUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // required permissions granted, load the image
                cropImageView.setImageUriAsync(sourceUri);
            } else {
                Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
                setResultCancel();
            }
        }
        // The picker is opened after the camera request whether or not permission was granted.
        if(requestCode == 2011) {
            CropImage.startPickImageActivity(this);
        }
    }

    /** the touch alpha listener for set the alpha of selected image and not selected */
    public View.OnTouchListener touchAlphaListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Dims the view while it is pressed or dragged and restores it on any other action.
            // Returning false lets the click listener still fire.
            if(motionEvent.getAction() == MotionEvent.ACTION_DOWN| motionEvent.getAction() == MotionEvent.ACTION_MOVE){
                view.setAlpha(0.3f);
            }else{
                view.setAlpha(1.0f);
            }
            return false;
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResultCancel();
    }
}
