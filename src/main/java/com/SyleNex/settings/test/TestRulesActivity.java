/*
 * Shows the test rules screen and, when the user continues, walks a fixed chain of runtime
 * permission requests before starting TestLoadingScreen as a sample test. On Android M and above
 * the chain goes camera, microphone, read storage, then write storage. Each step moves on when its
 * permission is already granted and otherwise requests it, and onRequestPermissionsResult resumes
 * the chain on a grant. A denial stops the chain and shows either a rationale dialog or a dialog
 * leading to the app's system settings. Below M the continue button launches the sample test
 * directly.
 */
package com.SyleNex.settings.test;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.helloenglish.ielts.R;

public class TestRulesActivity extends CAFragmentActivity
{
    /**
     * The request codes are distinct so onRequestPermissionsResult can tell the four steps apart;
     * any other code is passed to the superclass.
     */
    public static final int REQUEST_CODE_ASK_CAMERA_PERMISSIONS = 19886;
    public static final int REQUEST_CODE_ASK_MICROPHONE_PERMISSIONS = 19887;
    public static final int REQUEST_CODE_ASK_WRITE_EXTERNAL_PERMISSIONS = 19888;
    public static final int REQUEST_CODE_ASK_READ_EXTERNAL_PERMISSIONS = 19889;
    public RelativeLayout continueButton, cancelButton, backIcon;
    public TextView testTimeText;

    @Override
    public void onAttachedToWindow()
    {
        CAAnalyticsUtility.sendScreenName(this);
        super.onAttachedToWindow();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window's contents out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_test_rules);
        testTimeText = findViewById(R.id.testTime);
        testTimeText.setText(String.format(getResources().getString(R.string.test_app_instructions1_1)));
        Bundle extras = getIntent().getExtras();
        // The certified-test instructions replace the default text only when the isCertifiedTest
        // extra is present and true.
        if (extras != null && extras.containsKey("isCertifiedTest") && extras.getBoolean("isCertifiedTest")) {
            testTimeText.setText(String.format(getResources().getString(R.string.certified_test_app_instruction)));
        }
        continueButton = (RelativeLayout) findViewById(R.id.continue_button);
        cancelButton = (RelativeLayout) findViewById(R.id.cancel_button);
        backIcon = (RelativeLayout) findViewById(R.id.backIcon);
        setupClickListeners();
    }

    /**
     * Wires the three buttons, so it must run after onCreate has looked up the fields these
     * listeners are attached to.
     */
    public final void setupClickListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request methods do nothing below M, so older versions skip the chain and
                // launch the test straight away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    promptCameraPermission(TestRulesActivity.this);
                } else {
                    proceedToSampleTest(TestRulesActivity.this);
                }
            }
        });
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Dims the back icon while it is pressed or dragged and restores it on any other action,
        // such as ACTION_UP or ACTION_CANCEL. Returning false lets the click listener still
        // receive the tap.
        backIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction()== MotionEvent.ACTION_MOVE){
                    backIcon.setAlpha(.5f);
                }
                else {
                    backIcon.setAlpha(1f);

                }
                return false;
            }
        });
    }

    /**
     * A grant for the requested permission advances to the next step of the chain. Otherwise
     * shouldShowRequestPermissionRationale picks the dialog. When it is true, the permission was
     * denied but may be asked for again, so the rationale is shown. When it is false, for example
     * after "don't ask again", the settings dialog is shown. Null or empty grantResults, which
     * occur when a request is interrupted, count as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_CAMERA_PERMISSIONS: {
                if (grantResults != null && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    requestMicrophonePermission();
                    return;
                }


                if(shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    showRationaleDialog(R.string.perm_camera_why_we_need_message);
                }else{
                    showSettingsDialog(R.string.perm_camera_go_to_settings_message);
                }

                return;
            }
            case REQUEST_CODE_ASK_MICROPHONE_PERMISSIONS: {
                if (grantResults != null && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    requestReadStoragePermission();
                    return;
                }


                if(shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                    showRationaleDialog(R.string.perm_microphone_why_we_need_message);
                }else{
                    showSettingsDialog(R.string.perm_microphone_go_to_settings_message);
                }

                return;
            }
            // Write storage is the last step of the chain, so granting it launches the sample
            // test.
            case REQUEST_CODE_ASK_WRITE_EXTERNAL_PERMISSIONS: {
                if (grantResults != null && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    launchSampleTest();
                    return;
                }


                if(shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showRationaleDialog(R.string.perm_writeexternal_why_we_need_message);
                }else{
                    showSettingsDialog(R.string.perm_writeexternal_go_to_settings_message);
                }

                return;
            }
            // Read storage comes before write storage in the chain, so granting it moves on to the
            // write request.
            case REQUEST_CODE_ASK_READ_EXTERNAL_PERMISSIONS: {
                if (grantResults != null && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    requestWriteStoragePermission();
                    return;
                }


                if(shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    showRationaleDialog(R.string.perm_readexternal_why_we_need_message);
                }else{
                    showSettingsDialog(R.string.perm_readexternal_go_to_settings_message);
                }

                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Shows a dialog the user cannot cancel. Its button opens this app's details screen in system
     * settings, or the general applications list if that screen cannot be resolved, and then
     * finishes this activity.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void showSettingsDialog(int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog);
        builder.setCancelable(false);
        builder.setMessage(messageId);
        builder.setPositiveButton(R.string.unlock_confirm_accept, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                try {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.parse("package:" + getPackageName());
                    intent.setData(uri);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    startActivity(intent);
                }
                finish();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Shows a dialog the user cannot cancel whose button only dismisses it. The chain is not
     * resumed, so the user must press continue again to be asked once more.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void showRationaleDialog(int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog);
        builder.setCancelable(false);
        builder.setMessage(messageId);
        builder.setPositiveButton(R.string.unlock_confirm_accept, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * A static entry point used by the continue listener; it only forwards to the instance method.
     */
    public static void promptCameraPermission(TestRulesActivity activity) {
        activity.requestCameraPermission();
    }

    public static void proceedToSampleTest(TestRulesActivity activity) {
        activity.launchSampleTest();
    }

    /**
     * Starts the chain. Each request method checks its permission and either requests it, leaving
     * onRequestPermissionsResult to continue, or calls the next step directly.
     */
    public final void requestCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[] {Manifest.permission.CAMERA}, REQUEST_CODE_ASK_CAMERA_PERMISSIONS);
            }
            else {
                requestMicrophonePermission();
            }
        }
    }

    public final void requestMicrophonePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_ASK_MICROPHONE_PERMISSIONS);
            }
            else {
                requestReadStoragePermission();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public final void requestReadStoragePermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_READ_EXTERNAL_PERMISSIONS);
            }
            else {
                requestWriteStoragePermission();
            }
        }
    }

    public final void requestWriteStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_WRITE_EXTERNAL_PERMISSIONS);
            }
            else {
                launchSampleTest();
            }
        }
    }

    /**
     * Copies all incoming extras first and then sets isSampleTest and testId, so these two always
     * override any same-named values from the caller. finish removes the rules screen from the
     * back stack before the slide transition plays.
     */
    public final void launchSampleTest() {
        Intent intent = new Intent(this, TestLoadingScreen.class);
        // Pass on the extras received from the previous activity.
        if(getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        intent.putExtra("isSampleTest", true);
        intent.putExtra("testId", "sample_caintap");
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }


}
