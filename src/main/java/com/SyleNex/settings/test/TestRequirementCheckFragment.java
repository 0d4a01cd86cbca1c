/*
 * Runs a one-time device readiness check when its view is created and shows the result as five
 * rows: front camera, microphone, battery, network connection and free storage. onCreateView first
 * disables the host PaidTestStartActivity's next button and then calls each check in turn. A
 * passing row gets a ticked box, green text and a green tick. A failing row gets red text, a
 * visible error and clears allRequirementsMet. The next button is turned back on only through
 * enableNextIfReady, which looks at storage, battery and network alone. The host must be a
 * PaidTestStartActivity, because onCreateView casts to it directly, and onCreateView also calls
 * the listener captured in onAttach.
 */
package com.SyleNex.settings.test;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.SyleNex.common.CAUtility;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.io.File;

public class TestRequirementCheckFragment extends Fragment
{
    /**
     * Free external storage, in megabytes, that hasEnoughStorage requires to be exceeded; exactly
     * 30 MB fails the check.
     */
    public final int minMemoryMb = 30;
    public RelativeLayout memoryLayout, connectionLayout, microphoneLayout, cameraLayout, batteryLayout;
    public TextView cameraErrorText, batteryErrorText, connectionErrorText, microphoneErrorText, memoryErrorText;
    public ImageView  memoryIcon ,connectionIcon, microphoneIcon, batteryIcon, cameraIcon;
    public SetTitleListener titleListener;

    /**
     * Reset to true at the start of every onCreateView and cleared by any failing check, so it
     * reflects only the latest run of the checks.
     */
    public boolean allRequirementsMet = true;

    @Override
    @Deprecated
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // If the activity does not implement SetTitleListener, the cast throws, only a stack trace
        // is printed, and titleListener stays null.
        try {
            titleListener = (SetTitleListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.test_requirement_check_fragment, container, false);
        titleListener.setTitleText(4);
        // CheckBoxes showing the state of each requirement
        CheckBox connectionCheckBox = (CheckBox) view.findViewById(R.id.connection_checkbox);
        CheckBox batteryCheckBox = (CheckBox) view.findViewById(R.id.battery_checkbox);
        CheckBox memoryCheckBox = (CheckBox) view.findViewById(R.id.memory_checkbox);
        CheckBox cameraCheckBox = (CheckBox) view.findViewById(R.id.camera_checkbox);
        CheckBox microphoneCheckbox = (CheckBox) view.findViewById(R.id.microphone_checkbox);

        // Each requirement has a row layout, an error text and an icon. Failing checks show the
        // row and its error, and passing checks hide them.
        batteryLayout = view.findViewById(R.id.battery);
        cameraLayout = view.findViewById(R.id.camera);
        microphoneLayout = view.findViewById(R.id.microphone);
        connectionLayout = view.findViewById(R.id.connection);
        memoryLayout = view.findViewById(R.id.memory);

        batteryErrorText = view.findViewById(R.id.batteryError);
        cameraErrorText = view.findViewById(R.id.cameraError);
        microphoneErrorText = view.findViewById(R.id.microphoneError);
        connectionErrorText = view.findViewById(R.id.connectionError);
        memoryErrorText = view.findViewById(R.id.memoryError);

        cameraIcon = view.findViewById(R.id.camera_checkbox_Image);
        microphoneIcon = view.findViewById(R.id.microphone_checkbox_Image);
        batteryIcon = view.findViewById(R.id.battery_checkbox_Image);
        connectionIcon = view.findViewById(R.id.connection_checkbox_Image);
        memoryIcon = view.findViewById(R.id.memory_checkbox_Image);

        ((PaidTestStartActivity)getActivity()).disableNextButton();
        // The next button is disabled before any check runs, so it stays off unless
        // enableNextIfReady passes below. Resetting the flag keeps a recreated view from
        // inheriting an earlier result.
        allRequirementsMet = true;

        // Check camera requirements
        if(findFrontCamera() ==  Camera.CameraInfo.CAMERA_FACING_FRONT){
            // findFrontCamera returns the facing constant rather than a camera id, so this branch
            // is taken only when some camera reports front facing. A -1 result falls to the
            // failing branch.
            cameraCheckBox.setChecked(true);
            cameraCheckBox.setTextColor(Color.rgb(0, 255, 0));
            cameraIcon.setImageResource(R.drawable.green_tick);
            cameraLayout.setVisibility(View.GONE);
            cameraErrorText.setVisibility(View.GONE);
        }else{
            cameraCheckBox.setTextColor(Color.rgb(240, 0 , 0));
            cameraIcon.setImageResource(R.drawable.checkbox_unticked);
            allRequirementsMet = false;
            cameraLayout.setVisibility(View.VISIBLE);
            cameraErrorText.setVisibility(View.VISIBLE);

        }

        // Check microphone requirements
        if(hasMicrophone()) {
            microphoneCheckbox.setChecked(true);
            microphoneCheckbox.setTextColor(Color.rgb(0, 255, 0));
            microphoneIcon.setImageResource(R.drawable.green_tick);
            microphoneLayout.setVisibility(View.GONE);
            microphoneErrorText.setVisibility(View.GONE);

        }else{
            microphoneCheckbox.setTextColor(Color.rgb(240, 0 , 0));
            microphoneIcon.setImageResource(R.drawable.checkbox_unticked);
            allRequirementsMet = false;
            microphoneErrorText.setVisibility(View.VISIBLE);
        }

        // Check battery requirements
        if(hasSufficientBattery()) {
            batteryCheckBox.setChecked(true);
            batteryIcon.setImageResource(R.drawable.green_tick);
            batteryCheckBox.setTextColor(Color.rgb(0, 255, 0));
            batteryLayout.setVisibility(View.GONE);
            batteryErrorText.setVisibility(View.GONE);
        }
        else {
            batteryCheckBox.setChecked(false);
            batteryIcon.setImageResource(R.drawable.checkbox_unticked);
            batteryCheckBox.setTextColor(Color.rgb(255, 0 , 0));
            batteryLayout.setVisibility(View.VISIBLE);
            allRequirementsMet = false;
            batteryErrorText.setVisibility(View.VISIBLE);
        }


        // Check internet connection requirements
        if (hasNetworkConnection()) {
            connectionCheckBox.setChecked(true);
            connectionCheckBox.setTextColor(Color.rgb(0, 255, 0));
            connectionIcon.setImageResource(R.drawable.green_tick);
            connectionLayout.setVisibility(View.GONE);
            connectionErrorText.setVisibility(View.GONE);
        } else {
            connectionCheckBox.setTextColor(Color.rgb(240, 0, 0));
            connectionIcon.setImageResource(R.drawable.checkbox_unticked);
            allRequirementsMet = false;
            connectionLayout.setVisibility(View.VISIBLE);
            connectionErrorText.setVisibility(View.VISIBLE);
        }


        // Check memory requirements
        if(hasEnoughStorage()) {
            memoryCheckBox.setChecked(true);
            memoryCheckBox.setTextColor(Color.rgb(0, 255, 0));
            memoryIcon.setImageResource(R.drawable.green_tick);
            memoryLayout.setVisibility(View.GONE);
            memoryErrorText.setVisibility(View.GONE);
        }
        else {
            memoryCheckBox.setTextColor(Color.rgb(240, 0, 0));
            memoryIcon.setImageResource(R.drawable.checkbox_unticked);
            allRequirementsMet = false;
            memoryLayout.setVisibility(View.VISIBLE);
            memoryErrorText.setVisibility(View.VISIBLE);
        }


        // When all five checks passed, the rows hidden above are made visible again, so a fully
        // ready device shows every row with its green tick.
        if (allRequirementsMet){
            batteryLayout.setVisibility(View.VISIBLE);
            microphoneLayout.setVisibility(View.VISIBLE);
            cameraLayout.setVisibility(View.VISIBLE);
            connectionLayout.setVisibility(View.VISIBLE);
            memoryLayout.setVisibility(View.VISIBLE);
        }

        // Enabling depends only on storage, battery and network, so the camera and microphone
        // results do not affect the next button even though they clear allRequirementsMet.
        if (enableNextIfReady()) {
            ((PaidTestStartActivity)getActivity()).enableNextButton();
        }

        // getActivity returns null once the fragment is detached, so font setup is skipped and the
        // view is returned as is. The check is repeated after the typeface lookup.
        if (!isAdded()) {
            return view;
        }
        Typeface typeface = Defaults.getSpecialLanguageTypeface(getActivity());
        if (!isAdded()) {
            return view;
        }
        CAUtility.setFontToAllTextView(getActivity(), view, typeface);
        return view;
    }

    /**
     * Re-runs the storage, battery and network checks. When all three pass, it enables the
     * activity's next_button view directly and returns true so the caller can also notify the
     * activity. It disables nothing when a check fails.
     */
    public boolean enableNextIfReady() {
        if (hasEnoughStorage() && hasSufficientBattery() && hasNetworkConnection()) {
            getActivity().findViewById(R.id.next_button).setEnabled(true);
            return true;
        }
        return false;
    }

    /**
     * Returns Camera.CameraInfo.CAMERA_FACING_FRONT as soon as one camera reports front facing, or
     * -1 when none does or the device has no cameras. If reading any camera's info throws, it
     * returns the front-facing value at once, so an unreadable camera counts as a pass.
     */
    public final int findFrontCamera() {
        int foundCameraId = -1;
        // search for the front facing camera
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            try {
                Camera.getCameraInfo(i, info);
            } catch (Throwable e) {
                e.printStackTrace();
                return Camera.CameraInfo.CAMERA_FACING_FRONT; // assume a front camera when camera info can't be read
            }
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                foundCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
                break;
            }
        }
        return foundCameraId;
    }

    public final boolean hasMicrophone() {
        return getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }

    /**
     * Reads the sticky ACTION_BATTERY_CHANGED broadcast by registering a null receiver, so no
     * receiver stays registered. The check passes at 15 percent or more, or at any level while
     * charging. For example, level 12 with scale 100 gives 0.12, which fails unless EXTRA_STATUS
     * reports charging. A missing status extra counts as discharging.
     */
    public final boolean hasSufficientBattery() {

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        Intent batteryStatus = getActivity().getBaseContext().registerReceiver(null, ifilter);

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        float battery= level/(float)scale;
        System.out.println("Battery----->"+battery);
        return battery >= 0.15 || batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING) == BatteryManager.BATTERY_STATUS_CHARGING;

    }




    /**
     * Free bytes are the block size times the available blocks on the external storage root. The
     * first factor is cast to long before multiplying, and the product is divided by 1048576 to
     * get whole megabytes. For example, 4096-byte blocks with 10000 free give 40960000 bytes,
     * which is 39 MB, above 30, so the check passes. Any exception also makes the check pass.
     */
    public final boolean hasEnoughStorage() {
        try {
            File root = Environment.getExternalStorageDirectory();
            StatFs st = new StatFs(root.getPath());
            long free = (long) st.getBlockSize() * st.getAvailableBlocks();
            long availableMegs = free / 1048576;
            Log.e("", "Format : " + Formatter.formatFileSize(getActivity().getApplicationContext(), free));
            Log.e("", "Available MB : " + availableMegs);
            if (availableMegs <= minMemoryMb) {
                return false;
            }
            else return true;
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
            return true;
        }
    }


    /**
     * Passes only when there is an active network and its state is CONNECTED; a network that is
     * still connecting, or no network at all, fails.
     */
    public final boolean hasNetworkConnection() {
        ConnectivityManager cm = (ConnectivityManager)getActivity().getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.getState() == NetworkInfo.State.CONNECTED;
    }

}
