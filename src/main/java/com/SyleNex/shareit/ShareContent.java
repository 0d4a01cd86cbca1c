/*
 * Shows the share hub screen and sends each button to the next step of offline content sharing:
 * picking files to send, receiving, managing (deleting) downloaded lessons, or sending every
 * downloaded lesson file of the organization at once. Both send paths first check the mobile data
 * state, which is read fresh in onResume. If data is on, a dialog either opens system settings
 * with request code 0 or 1, so that onActivityResult resumes the matching path, or goes on
 * straight away. sendAllFiles walks the tab names and lets refreshFileList append each tab
 * folder's files to the shared fileList and checkedList. It then hands the files to
 * ShareContentSelectReceiver with every entry selected.
 */
package com.SyleNex.shareit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.server.Connectivity;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class ShareContent extends CAActivity {

    /**
     * b2bSendButton and the organization label on receiveButton are only set up when the user
     * belongs to an organization; see setupClickListeners.
     */
    public Button sendButton, receiveButton, manageButton, b2bSendButton;
    public Defaults defaults;
    /**
     * Read once per onResume, so a change in mobile data while this screen stays in front is not
     * seen until the next resume.
     */
    public boolean mobileDataConnected;
    /**
     * Set to this activity at the end of onCreate and used as the dialog builder context inside
     * the click listeners.
     */
    public Context context;
    public String[] tabNames;
    /**
     * fileList and checkedList grow in step, because refreshFileList adds one file and one false
     * together, so index i in both refers to the same file. Both are replaced with empty lists on
     * each onResume.
     */
    public ArrayList<File> fileList;
    public ArrayList<Boolean> checkedList;

    @Override
    public void onAttachedToWindow() {
        CAAnalyticsUtility.sendScreenName(this);
        super.onAttachedToWindow();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_content);
        this.sendButton = (Button) findViewById(R.id.sendButton);
        this.receiveButton = (Button) findViewById(R.id.receiveButton);
        this.manageButton = (Button) findViewById(R.id.manageButton);
        this.b2bSendButton = (Button) findViewById(R.id.b2bSendButton);
        this.tabNames = getResources().getStringArray(R.array.shareit_content_tabs_name);
        this.defaults = Defaults.getInstance(getApplicationContext());
        // Listeners are attached before context is assigned below; this works because context is
        // only read when a button is clicked, which happens after onCreate returns.
        setupClickListeners();
        this.context = this;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reverse slide animation, mirroring the right_in/left_out pair used when moving forward.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read here rather than in onCreate so that returning from system settings picks up the
        // new mobile data state before the user taps again.
        this.mobileDataConnected = Connectivity.isConnectedMobile(getApplicationContext());
        // New empty lists on every resume, so files gathered by an earlier sendAllFiles do not
        // carry over into the next one.
        fileList = new ArrayList<File>();
        checkedList = new ArrayList<Boolean>();
        Log.d("Data State", String.valueOf(mobileDataConnected));
    }

    public final void setupClickListeners() {
        // A non-zero organizationId makes the organization send button visible and relabels
        // receive with the organization short name, formatted into the string resources with
        // Locale.US.
        if (defaults.organizationId != 0) {
            b2bSendButton.setVisibility(View.VISIBLE);
            b2bSendButton.setText(String.format(Locale.US, getString(R.string.share_b2b_content), defaults.shortName));
            receiveButton.setVisibility(View.VISIBLE);
            receiveButton.setText(String.format(Locale.US, getString(R.string.receive_b2b_content), defaults.shortName));
        }
        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When mobile data is on, the user is asked to turn it off. Yes opens system
                // settings with request code 0, which onActivityResult maps back to opening the
                // file picker; No opens the picker directly.
                if (mobileDataConnected) {
                    AlertDialog.Builder builder;
                    // API 21 and above take the Material dialog theme directly; older versions
                    // wrap the context in a Holo theme instead.
                    if (Build.VERSION.SDK_INT >= 21) {
                        builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_MinWidth);
                    } else {
                        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
                        builder = new AlertDialog.Builder(contextThemeWrapper);
                    }
                    builder.setTitle("Turn off mobile data").setMessage("Please turn off your mobile data").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            startActivityForResult(new Intent(android.provider.Settings.ACTION_SETTINGS), 0);
                        }
                    })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(ShareContent.this, ShareContentSelectFiles.class);
                                    startActivity(intent);
                                }
                            })
                            .create()
                            .show();
                } else {
                    Intent intent = new Intent(ShareContent.this, ShareContentSelectFiles.class);
                    startActivity(intent);
                }
                // Runs in either branch, right after the dialog is shown or the picker is started.
                ShareContent.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        receiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From API 23 the app must hold the write-settings permission before receiving.
                // Without it, the user is sent to the system screen for this package instead and
                // must tap receive again after granting it.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (Settings.System.canWrite(getApplicationContext())) {
                        Intent intent = new Intent(ShareContent.this, SharePortalReceiving.class);
                        startActivity(intent);
                        ShareContent.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    } else {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ShareContent.this.startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(ShareContent.this, SharePortalReceiving.class);
                    startActivity(intent);
                    ShareContent.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            }
        });
        manageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShareContent.this, ShareContentSelectFiles.class);
                // The delete extra puts ShareContentSelectFiles into delete mode, so its next
                // button removes the checked files instead of sharing them.
                intent.putExtra("delete", true);
                startActivity(intent);
                ShareContent.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        b2bSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same mobile data prompt as the send button, but with request code 1, which
                // onActivityResult maps to sendAllFiles.
                if (mobileDataConnected) {
                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT >= 21) {
                        builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_MinWidth);
                    } else {
                        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
                        builder = new AlertDialog.Builder(contextThemeWrapper);
                    }
                    builder.setTitle("Turn off mobile data").setMessage("Please turn off your mobile data").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            startActivityForResult(new Intent(android.provider.Settings.ACTION_SETTINGS), 1);
                        }
                    })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    sendAllFiles();
                                }
                            })
                            .create()
                            .show();
                } else {
                    sendAllFiles();
                }
            }
        });
    }

    /**
     * Collects the files for every tab through refreshFileList and starts the receiver picker with
     * all of them preselected. fileList and checkedList must already have been created by
     * onResume, since refreshFileList only appends to them.
     */
    public final void sendAllFiles() {
        ArrayList<Boolean> allSelected = new ArrayList<>();
        for (int i = 0; i < tabNames.length; i++) {
            Log.d("Working-i", String.valueOf(i));
            refreshFileList(tabNames[i].toLowerCase(Locale.US));
            checkedList.size();
            Log.d("Getsize", String.valueOf(checkedList.size()));
        }
        // Every collected file is marked as selected
        for (int j = 0; j < checkedList.size(); j++) {
            Log.d("Working-j", String.valueOf(j));
            // allSelected gets one TRUE per checkedList entry. A missing folder adds nothing to
            // either list. For example, 3 audio files plus a missing videos folder give a
            // fileList of 3 and an allSelected of 3.
            allSelected.add(j, Boolean.TRUE);
        }
        Intent intent = new Intent(this, ShareContentSelectReceiver.class);
        // receive set to false marks this as the sending side for ShareContentSelectReceiver.
        intent.putExtra("receive", false);
        Log.d("SendAll", "fileList is " + fileList.size());
        Log.d("SendAll", "checkedList is " + allSelected.size());
        // ArrayList and File are both Serializable, so the file list and the Boolean list travel
        // as serializable extras.
        intent.putExtra("filelist", fileList);
        intent.putExtra("checklist", allSelected);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The resultCode from settings is not checked; only the request code matters. Code 0
        // resumes the file picker and code 1 resumes sending all files.
        if (requestCode == 0) {
            Intent intent = new Intent(this, ShareContentSelectFiles.class);
            startActivity(intent);
        } else if (requestCode == 1) {
            sendAllFiles();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Appends the contents of one tab's lesson folder under the app's internal files directory.
     * For organizationId 7 and the tab audios, the path is filesDir + /Downloadable
     * Lessons/7/Audio/. Tab names are matched case-insensitively, and Defaults is looked up again
     * here rather than read from the defaults field.
     */
    public void refreshFileList(String selectedTab) {
        String mPath = "";
        if (selectedTab.equalsIgnoreCase("audios")) {
            mPath = getFilesDir() + "/Downloadable Lessons/" + Defaults.getInstance(getApplicationContext()).organizationId + "/Audio/";
        } else if (selectedTab.equalsIgnoreCase("videos")) {
            mPath = getFilesDir() + "/Downloadable Lessons/" + Defaults.getInstance(getApplicationContext()).organizationId + "/Videos/";
        } else if (selectedTab.equalsIgnoreCase("conversations")) {
            mPath = getFilesDir() + "/Downloadable Lessons/" + Defaults.getInstance(getApplicationContext()).organizationId + "/Conversation/";
        } else if (selectedTab.equalsIgnoreCase("pronunciation")) {
            mPath = getFilesDir() + "/Downloadable Lessons/" + Defaults.getInstance(getApplicationContext()).organizationId + "/Pronunciation/";
            Log.d("debugShare", "pronnciation filePath is " + mPath);
        }

        // listFiles returns null when the path is not a readable directory, which the check below
        // handles. Each entry, whether a file or a subfolder, is added as it is, without
        // recursing.
        File[] sdCardFiles = new File(mPath).listFiles();
        if (sdCardFiles != null) {
            for (File file : sdCardFiles) {
                fileList.add(file);
                checkedList.add(false);
                Log.d("Filename", file.getName());
            }
        } else {
            // Neither list grows here, so fileList and checkedList stay the same length.
            Log.d("Filename", "no readable folder at " + mPath);

        }

    }
}
