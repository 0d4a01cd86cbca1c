package com.SyleNex.course.advanced.resume;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.helloenglish.ielts.R;

/**
 * Dialog listing the resume options. The chosen item's index is passed to the host activity.
 */
public class UploadDialogFragment extends DialogFragment {

    public interface UploadDialogListener {
        void onDialogItemClick(int position);
    }

    public UploadDialogListener listener;

    /**
     * The host activity must implement UploadDialogListener. Otherwise attaching throws
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Keep the host as the listener so we can send events to it
            listener = (UploadDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Returns null when not attached, since getActivity would then have no host to build on.
        if (!isAdded()) {
            return null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(R.string.choose_option)
               .setItems(R.array.resume_options, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int which) {
                       // which is the zero-based index of the tapped entry in
                       // R.array.resume_options.
                       listener.onDialogItemClick(which);
                   }
               });
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
