/*
 * Holds static helpers around the crop flow: ActivityBuilder collects a source uri and
 * CropImageOptions and starts CropImageActivity, and getActivityResult reads back the parcelable
 * that screen returns under "CROP_IMAGE_EXTRA_RESULT". The permission checks tell a caller whether
 * it must ask for camera or storage access before picking or loading. ActivityResult is parceled
 * field by field in a fixed order that its Parcel constructor reads back the same way.
 */
package com.SyleNex.cropper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Starts the crop screen (CropImageActivity, request code 203) and reads its result; the image
 * picker it opens when no source is given answers request code 200.
 */
public final class CropImage {

    /**
     * Returns a new builder; chain the setters, then call start.
     */
    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    public static ActivityResult getActivityResult(Intent data) {
        // Null for a null intent, and also when the result extra is absent.
        return data != null ? (ActivityResult) data.getParcelableExtra("CROP_IMAGE_EXTRA_RESULT") : null;
    }

    /** The camera permission must be asked for when the manifest declares it and it is not granted. */
    public static boolean isExplicitCameraPermissionRequired(Context context) {
        try {
            // Reads the permissions declared in the app's manifest; a camera permission that is
            // not declared there is never asked for.
            String[] permissions = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (permissions != null) {
                for (String permission : permissions) {
                    if (Manifest.permission.CAMERA.equals(permission)) {
                        return context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Also false when the app's package info cannot be read.
        return false;
    }

    /** A content uri can be read as it is; a file uri needs the storage permission. */
    public static boolean isReadExternalStoragePermissionsRequired(Context context, Uri uri) {
        return "file".equals(uri.getScheme())
                && context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    public static void startPickImageActivity(Activity activity) {
        // ACTION_GET_CONTENT limited to images, shown in a chooser with no title.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(pick, null), 200);
    }

    public static Uri getPickImageResultUri(Context context, Intent data) {
        // The picked image's uri, or null for a null intent.
        return data != null ? data.getData() : null;
    }

    public static final class ActivityBuilder {
        public final Uri source;
        /**
         * Each builder owns a fresh options object with CropImageOptions defaults; the setters
         * write into it and return the builder.
         */
        public final CropImageOptions options = new CropImageOptions();

        public ActivityBuilder(Uri source) {
            this.source = source;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            options.guidelines = guidelines;
            return this;
        }

        public ActivityBuilder setCropShape(CropImageView.CropShape cropShape) {
            options.cropShape = cropShape;
            return this;
        }

        /**
         * Stores the two ints as given, for example 16 and 9; nothing here reduces or checks them.
         */
        public ActivityBuilder setAspectRatio(int x, int y) {
            options.aspectRatioX = x;
            options.aspectRatioY = y;
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            // The options travel as a Parcelable, so CropImageActivity receives a copy rebuilt
            // from the parcel.
            intent.putExtra("CROP_IMAGE_EXTRA_SOURCE", source);
            intent.putExtra("CROP_IMAGE_EXTRA_OPTIONS", options);
            activity.startActivityForResult(intent, 203);
        }
    }

    /** What the crop screen answers: the cropped image's uri or the error, the window and the rotation. */
    public static final class ActivityResult extends CropImageView.CropResult implements Parcelable {

        public ActivityResult(Bitmap bitmap, Uri uri, Exception error, float[] cropPoints, Rect cropRect, int rotation, int sampleSize) {
            super(uri, error, cropPoints, cropRect, rotation, sampleSize);
        }

        /**
         * Reads in exactly the order writeToParcel writes: uri, error, points, rect, rotation,
         * sample size; null is passed for the bitmap since none is parceled.
         */
        protected ActivityResult(Parcel in) {
            this(null, (Uri) in.readParcelable(Uri.class.getClassLoader()), (Exception) in.readSerializable(),
                    in.createFloatArray(), (Rect) in.readParcelable(Rect.class.getClassLoader()), in.readInt(), in.readInt());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(uri, flags);
            // The error is written as a Serializable and read back with readSerializable.
            dest.writeSerializable(error);
            dest.writeFloatArray(cropPoints);
            dest.writeParcelable(cropRect, flags);
            dest.writeInt(rotation);
            dest.writeInt(sampleSize);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Lets Android rebuild the result from the returned intent's extras.
         */
        public static final Creator<ActivityResult> CREATOR = new Creator<ActivityResult>() {
            @Override
            public ActivityResult createFromParcel(Parcel in) {
                return new ActivityResult(in);
            }

            @Override
            public ActivityResult[] newArray(int size) {
                return new ActivityResult[size];
            }
        };
    }
}
