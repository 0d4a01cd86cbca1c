/*
 * Receives a batch of files from another device over a local hotspot and stores them under the
 * downloadable-lessons folder. It then updates per-file version records kept in preferences. On
 * creation the activity binds its views, starts a repeating pulse animation and starts a
 * background thread. That thread turns Wi-Fi off, brings up an open hotspot named after the
 * account user, waits on a server socket for one sender, and reads a file count followed by a
 * size, path, type and raw bytes for each file. Each fully received file has its version saved,
 * the package is rechecked for completeness, and pronunciation archives are unzipped. Teardown on
 * destroy, or on a confirmed back press mid-transfer, closes the sockets, turns the hotspot off
 * and Wi-Fi back on.
 */
package com.SyleNex.shareit;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.unzip.FileUnzipper;
import com.SyleNex.common.views.RoundedImageView;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.shareit.SummaryFileListAdapter.SummaryFile;
import com.helloenglish.ielts.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity state is shared between the main thread and HotspotReceiverThread: the thread fills in
 * the Wi-Fi and socket fields, and the main thread reads them to tear down.
 */
public class SharePortalReceiving extends CAActivity {
    public WifiManager wifiManager;
    /**
     * Replaced by the thread with the configuration the system reports once the hotspot is up;
     * that replacement is what is later passed when turning the hotspot off.
     */
    public WifiConfiguration wifiConfig;
    public String username;
    /**
     * Both sockets are assigned on the receiver thread and closed from whichever of back press,
     * onDestroy or the thread's own cleanup runs.
     */
    public ServerSocket serverSocket;
    public Socket socket;
    /**
     * Found by name through reflection in HotspotReceiverThread.run; it stays null until then, so
     * teardown calls made before that throw and are caught and logged.
     */
    public Method wifiApMethod;
    /**
     * Boxed flags reset to false in initViews; onBackPressed unboxes them, so it relies on
     * initViews having run first.
     */
    public Boolean transferComplete,transferInterrupted;
    /**
     * Returns the text before the first "@" of the first account of type "com.google", for example
     * "name" from "name@host". It returns null when there is no such account or the name has no
     * "@". initViews replaces that null with "Test".
     */
    public String getUsername() {
        AccountManager manager = AccountManager.get(this);
        Account[] accounts = manager.getAccountsByType("com.google"); //this is email address
        List<String> possibleEmails = new LinkedList<String>();

        for (Account account : accounts) {
            possibleEmails.add(account.name);
        }

        if (!possibleEmails.isEmpty() && possibleEmails.get(0) != null) {
            String email = possibleEmails.get(0);
            String[] parts = email.split("@");
            if (parts.length > 1)
                return parts[0];
            else
                return null;
        } else
            return null;
    }
    /**
     * Returns the row view for an adapter position whether or not it is on screen. Example: first
     * visible 5 with 4 children gives a last visible of 8; pos 7 maps to child index 2, while pos
     * 10 is built fresh by the adapter with no view to recycle.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }
    /**
     * Views found once in onCreate and kept for the UI-thread runnables that update progress,
     * summary and animations.
     */
    public RelativeLayout completedLayout;
    public TextView filesSizeView,filesSizeUnitView,timeTakenView,timeTakenUnitView;
    public LinearLayout processingLayout;
    public TextView percentageView,percentageView1,fileNameView,fileTransferredView,firstLetterView;
    public ProgressBar progressBar;
    public ImageView fileIconView;
    public RoundedImageView characterIcon;
    public RelativeLayout pulsatingCircle1,pulsatingCircle2;
    public LinearLayout pulsatingInnerCircle11,pulsatingInnerCircle12,pulsatingInnerCircle21,pulsatingInnerCircle22;
    /**
     * Created by startAnimations and cancelled both at the end of receiveFiles and in onDestroy.
     */
    public Timer timer;

    @Override
    public void onAttachedToWindow() {
        // Reports this screen to the analytics helper each time the window is attached.
        CAAnalyticsUtility.sendScreenName(this);
        super.onAttachedToWindow();
    }

    /**
     * Once the transfer has finished or been interrupted, back leaves directly with a slide
     * animation. Otherwise the user must confirm, because leaving also tears down the socket and
     * the hotspot.
     */
    @Override
    public void onBackPressed() {
        if (transferComplete || transferInterrupted) {
            super.onBackPressed();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        } else {

            // Material dialog theme on Lollipop and later, otherwise the Holo light dialog theme
            // applied through a wrapped context.
            AlertDialog.Builder dialogBuilder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                dialogBuilder = new AlertDialog.Builder(SharePortalReceiving.this, android.R.style.Theme_Material_Light_Dialog_MinWidth);
            else {
                ContextThemeWrapper ctw = new ContextThemeWrapper(SharePortalReceiving.this, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
                dialogBuilder = new AlertDialog.Builder(ctw);
            }


            dialogBuilder
                    .setTitle("Your transfer will stop")
                    .setMessage("are you sure you want to cancel")

                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            // Closing the server socket and the socket unblocks the receiver
                            // thread, whose pending accept or read then fails. Then the hotspot is
                            // turned off and Wi-Fi re-enabled; any failure is only logged so that
                            // leaving still happens.
                            try {
                                if (serverSocket != null) serverSocket.close();
                                if (socket != null) socket.close();
                                wifiApMethod.invoke(wifiManager, wifiConfig, false);
                                wifiManager.setWifiEnabled(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Calls the superclass directly because calling onBackPressed here
                            // would show this dialog again, since the flags are still false.
                            SharePortalReceiving.super.onBackPressed();
                            overridePendingTransition(R.anim.left_in, R.anim.right_out);
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                        // Dismisses the dialog and keeps the transfer running.
                        public void onClick(DialogInterface dialog, int which) {

                            return;
                        }
                    })
                    .create()
                    .show();
        }
    }




    /**
     * Binds every view before initViews, because initViews and the thread it starts use these
     * fields.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_portal_receiveing);

        completedLayout = (RelativeLayout)findViewById(R.id.completedLayout);
        filesSizeView = (TextView) findViewById(R.id.filesSize);
        filesSizeUnitView = (TextView) findViewById(R.id.filesSizeUnit);
        timeTakenView = (TextView) findViewById(R.id.timeTaken);
        timeTakenUnitView = (TextView) findViewById(R.id.timeTakenUnit);

        processingLayout = (LinearLayout) findViewById(R.id.processingLayout);
        percentageView = (TextView) findViewById(R.id.percentageCompleted);
        percentageView1 = (TextView) findViewById(R.id.percentageCompleted1);
        characterIcon = (RoundedImageView) findViewById(R.id.characterIcon);
        fileIconView = (ImageView)findViewById(R.id.fileIcon);
        fileNameView = (TextView) findViewById(R.id.fileName);
        fileTransferredView = (TextView) findViewById(R.id.fileTransfered);
        progressBar = (ProgressBar)findViewById(R.id.progress_bar);


        pulsatingCircle1 = (RelativeLayout)findViewById(R.id.pulsatingCircle1);
        pulsatingCircle2 = (RelativeLayout)findViewById(R.id.pulsatingCircle2);
        pulsatingInnerCircle11 = (LinearLayout)findViewById(R.id.pulsatingInnerCircle11);
        pulsatingInnerCircle12 = (LinearLayout)findViewById(R.id.pulsatingInnerCircle12);
        pulsatingInnerCircle21 = (LinearLayout)findViewById(R.id.pulsatingInnerCircle21);
        pulsatingInnerCircle22 = (LinearLayout)findViewById(R.id.pulsatingInnerCircle22);

        firstLetterView = (TextView) findViewById(R.id.firstLetterTextView);
        // Thin sans-serif face for the large numbers: overall percentage, total size and elapsed
        // time.
        Typeface light = Typeface.create("sans-serif-thin", Typeface.NORMAL);
        percentageView.setTypeface(light);
        filesSizeView.setTypeface(light);
        timeTakenView.setTypeface(light);
        // Must come last: it starts the animations and the receiver thread, which use the views
        // bound above.
        initViews();
    }

    /**
     * Turns the hotspot off and restores Wi-Fi in two separate try blocks, so a failed reflective
     * call does not skip closing the sockets.
     */
    @Override
    public void onDestroy() {
        try {
            wifiApMethod.invoke(wifiManager, wifiConfig, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (serverSocket != null) serverSocket.close();
            if (socket != null) socket.close();
            wifiManager.setWifiEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // timer is always set here because onCreate runs initViews, which runs startAnimations.
        timer.cancel();
        finish();
        super.onDestroy();
    }

    public TextView receiveStatusView;
    public LinearLayout receiveSummaryLayout;
    public ArrayList<SummaryFile> summaryFiles;
    public SummaryFileListAdapter fileListAdapter;
    public ListView summaryListView;
    /**
     * Sets up the avatar letter, back button, status flags, username and summary list, then starts
     * the receiver thread last so every field it reads already exists.
     */
    public final void initViews() {
        startAnimations();

        // Uses the stored first name in upper case; with an empty name the letter view keeps its
        // layout visibility.
        String name = ((String)Preferences.get(this, "USER_FIRSTNAME", "" )).toUpperCase(Locale.US);
        if(name.length() > 0){
            char imageChar = name.charAt(0);
            Log.d("ImageText", "The first is " + imageChar);
            firstLetterView.setVisibility(View.VISIBLE);
            firstLetterView.setText("" + imageChar);
        }




        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Both flags are cleared before the thread starts, so the back button asks for
        // confirmation until receiveFiles or the SocketException path sets one of them.
        transferComplete = transferInterrupted = false;
        receiveStatusView = (TextView) findViewById(R.id.receiveStatus);
        receiveSummaryLayout  = (LinearLayout) findViewById(R.id.receiveSummary);

        // Used in the hotspot SSID, so it has to be set before the thread starts.
        username = getUsername();
        if(username == null){
            username = "Test";
        }
        // The adapter is backed by this list, and the receiver thread only changes the list
        // through runOnUiThread, each time followed by notifyDataSetChanged.
        summaryFiles = new ArrayList<>();
        fileListAdapter = new SummaryFileListAdapter(this,summaryFiles);
        summaryListView = (ListView) findViewById(R.id.list_view_summary);
        summaryListView.setAdapter(fileListAdapter);
        summaryListView.setItemsCanFocus(false);

        // Constructed here on the main thread, so its Handler field binds to the main looper.
        HotspotReceiverThread hotspotReceiverThread =  new HotspotReceiverThread();
        hotspotReceiverThread.start();
    }
    /**
     * Repeats every 2500 ms starting immediately. The longest animation ends at a 1000 ms offset
     * plus 1000 ms duration, 2000 ms in all, so each pulse finishes before the next cycle clears
     * and restarts it.
     */
    public final void startAnimations() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on the timer's own thread, and views may only be animated on the
                // UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clears the last cycle's filled-after state so the scale starts again
                        // from zero.
                        pulsatingCircle1.clearAnimation();
                        pulsatingCircle2.clearAnimation();
                        // Grows each outer circle from nothing to full size about its own centre.
                        ScaleAnimation animation = new ScaleAnimation(
                                0.0f, 1.0f,
                                0.0f, 1.0f,
                                Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f
                        );
                        animation.setDuration(1000);
                        animation.setFillAfter(true);
                        pulsatingCircle1.setVisibility(View.VISIBLE);
                        pulsatingCircle1.startAnimation(animation);
                        ScaleAnimation animation2 = new ScaleAnimation(
                                0.0f, 1.0f,
                                0.0f, 1.0f,
                                Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f
                        );
                        animation2.setDuration(1000);
                        // The second circle lags by half a second so the two rings pulse one after
                        // the other.
                        animation2.setStartOffset(500);
                        animation2.setFillAfter(true);
                        pulsatingCircle2.setVisibility(View.VISIBLE);
                        pulsatingCircle2.startAnimation(animation2);

                        // Inner circles fade from half or 0.8 opacity to invisible at staggered
                        // offsets of 0, 500 and 1000 ms, and stay invisible through fill-after
                        // until the next cycle.
                        AlphaAnimation animation3 = new AlphaAnimation(0.50f, 0.0f);
                        animation3.setDuration(1000);
                        animation3.setFillAfter(true);
                        pulsatingInnerCircle12.startAnimation(animation3);

                        AlphaAnimation animation4 = new AlphaAnimation(0.50f, 0.0f );
                        animation4.setDuration(1000);
                        animation4.setFillAfter(true);
                        animation4.setStartOffset(500);
                        pulsatingInnerCircle22.startAnimation(animation4);


                        AlphaAnimation animation5 = new AlphaAnimation(0.8f, 0.0f);
                        animation5.setDuration(1000);
                        animation5.setFillAfter(true);
                        animation5.setStartOffset(500);
                        pulsatingInnerCircle11.startAnimation(animation5);

                        AlphaAnimation animation6 = new AlphaAnimation(0.8f, 0.0f );
                        animation6.setDuration(1000);
                        animation6.setFillAfter(true);
                        animation6.setStartOffset(1000);
                        pulsatingInnerCircle21.startAnimation(animation6);

                    }
                });


            }
        },0,2500);
    }

    /**
     * Runs the whole receive: hotspot setup in run, then openConnection, then receiveFiles, with
     * all blocking work kept off the main thread. Its stream fields are shared between
     * openConnection and receiveFiles.
     */
    public class HotspotReceiverThread extends Thread {
        public String currentFileName;
        public DataInputStream inputStream;
        public FileOutputStream fileOutput;
        public DataOutputStream outputStream;
        /**
         * Created when the thread object is built in initViews, so it posts to the main thread's
         * queue.
         */
        public Handler handler =  new Handler();
        /**
         * Shows the elapsed seconds since startTime to one decimal, for example 2340 ms as "2.3".
         * It reposts itself with no delay, so it refreshes on every pass of the main queue until
         * removeCallbacks stops it.
         */
        public Runnable timerRunnable = new Runnable() {
            @Override
            public void run() {

               long s = SystemClock.uptimeMillis() - startTime;
               timeTakenView.setText(String.format("%.1f",s/1000.0));
                handler.postDelayed(this,0);
            }
        };
        /**
         * Set from uptimeMillis at the start of receiveFiles.
         */
        public long startTime;
        /**
         * Listens on the fixed port 1149 for a single sender and blocks in accept, then hands the
         * streams to receiveFiles. Any exception, including the one accept throws when the socket
         * is closed from back press or onDestroy, ends in the catch and the cleanup below.
         */
        public void openConnection() {
            socket = null;
            inputStream = null;
            outputStream  = null;


            try {
                // The sender must connect to this same port number.
                serverSocket = new ServerSocket(1149);
                System.out.println("Waiting...");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        receiveStatusView.setText("Waiting for files");
                    }
                });
                // Blocks until one client connects; only one connection is ever accepted.
                socket = serverSocket.accept();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Swaps the waiting status for the summary list once a sender is
                        // connected.
                        receiveStatusView.setVisibility(View.GONE);
                        receiveSummaryLayout.setVisibility(View.VISIBLE);
                    }
                });
                System.out.println("Accepted connection : " + socket);


                // Data streams so that the int, long and UTF values the sender writes can be read
                // back in the same framing.
                inputStream = new DataInputStream(socket.getInputStream());
                outputStream = new DataOutputStream(socket.getOutputStream());
                receiveFiles();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes the sockets and turns Wi-Fi back on only when a connection was accepted;
                // the data streams are closed separately, each in its own try block.
                if (socket != null) {
                    try {
                        serverSocket.close();
                        socket.close();
                        wifiManager.setWifiEnabled(true);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Wi-Fi is turned off before the hotspot is enabled. Then the access-point methods are
         * looked up on WifiManager by name and invoked reflectively. If any lookup or call throws,
         * the error is logged and no server socket is opened.
         */
        @Override
        public void run() {

            wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            // Station Wi-Fi is switched off first, before the access point is started.
            wifiManager.setWifiEnabled(false);
            wifiConfig = new WifiConfiguration();
            // The SSID is "CA-" followed by the account name, or "CA-Test" when none was found.
            wifiConfig.SSID = "CA-" + username;
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            // No key management is set, so the hotspot has no password.
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

            try {
                // Stored in the field so that teardown can call the same method with false.
                wifiApMethod = wifiManager.getClass().getMethod("setWifiApEnabled",
                        WifiConfiguration.class, boolean.class);
                boolean apstatus = (Boolean) wifiApMethod.invoke(wifiManager, wifiConfig, true);
                // The following loop spins on this call until the system reports the access point
                // as enabled.
                Method isWifiApEnabledmethod = wifiManager.getClass().getMethod("isWifiApEnabled");
                while (!(Boolean) isWifiApEnabledmethod.invoke(wifiManager));
                Method getWifiApStateMethod = wifiManager.getClass().getMethod("getWifiApState");
                int apstate;
                apstate = (Integer) getWifiApStateMethod.invoke(wifiManager);
                Method getWifiApConfigurationMethod = wifiManager.getClass().getMethod("getWifiApConfiguration");
                // Takes the system's active hotspot configuration, which teardown later passes
                // back when turning it off.
                wifiConfig = (WifiConfiguration) getWifiApConfigurationMethod.invoke(wifiManager);
                Log.e("CLIENT", "\nSSID:" + wifiConfig.SSID + "\n");
                openConnection();
            } catch (Exception e) {
                Log.e(HotspotReceiverThread.class.toString(), "", e);
                e.printStackTrace();
            }




        }

        /**
         * Returns a two-element array of number text and unit. With si the unit is 1000, otherwise
         * 1024 with an "i" infix. Example: 1500 with si gives exp 1 and "1.5","KB"; 2048 without
         * si gives "2.0","KiB"; sizes under one unit come back as plain bytes, such as "999","B".
         */
        public String[] formatFileSize(long size,boolean si) {
            int unit = si ? 1000 : 1024;
            if (size < unit) return new String[]{""+size,"B"};
            // The whole power of the unit that fits in size, for example log(2500000)/log(1000)
            // truncated to 2, which selects "M".
            int exp = (int) (Math.log(size) / Math.log(unit));
            String pre = ("KMGTPE").charAt(exp-1) + (si ? "" : "i");
            return new String[]{String.format("%.1f", size / Math.pow(unit, exp)), pre + "B"} ;
        }

        /**
         * Wire format: a 64-byte header whose first four bytes are a big-endian file count. Then
         * each file is a long size, a UTF path, a UTF type and the raw bytes, after which this
         * side replies with the UTF string "read". It stops early only when transferInterrupted is
         * set. At the end it closes the sockets and turns the hotspot off itself.
         */
        public void receiveFiles() throws IOException {
            final int FILE_SIZE = 8192;
            final int FILE_COUNT_SIZE = 64;
            byte[] buffer = new byte[FILE_SIZE];
            byte[] fileCountBuffer = new byte[FILE_COUNT_SIZE];
            int currentTotal = 0;
            int receivedTotal = 0;
            int bytesLengthReceived;

            // Starts the elapsed-time display; every exit path below removes timerRunnable again.
            startTime = SystemClock.uptimeMillis();
            handler.postDelayed(timerRunnable, 0);
            try {
                // readFully blocks until all 64 bytes arrive or the stream ends. A short header
                // stops the clock and rethrows, so openConnection's cleanup runs.
                inputStream.readFully(fileCountBuffer);
            } catch (IOException e) {
                e.printStackTrace();
                runOnUiThread(() -> handler.removeCallbacks(timerRunnable));
                throw e;
            }

            // ByteBuffer reads big-endian by default, so bytes 00 00 00 03 give a count of 3; the
            // other 60 header bytes are ignored.
            final int  fileCount = ByteBuffer.wrap(fileCountBuffer).getInt();
            Log.d("filecountclient", String.valueOf(fileCount));

            int i = 0;
            while (i < fileCount && !transferInterrupted) {
                // One row per file; it is added to the list before its bytes arrive so that
                // progress shows while it downloads.
                final SummaryFile summaryFile = new SummaryFile("","","",0,0);
                long FILE_SIZE_SENDER = 0;
                try {
                    // On a failed read the size stays 0, which skips the byte loop below.
                    FILE_SIZE_SENDER = inputStream.readLong();
                    summaryFile.totalsize = FILE_SIZE_SENDER;
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Reads the full sender path, then its type string; the row shows only the text
                // after the last "/".
                try {
                    //  Read file name.
                    currentFileName = inputStream.readUTF();
                    Log.d("FileNameReceiver", currentFileName);
                    summaryFile.filename = currentFileName;
                    summaryFile.filename = currentFileName.substring(currentFileName.lastIndexOf("/")+1,currentFileName.length());
                    summaryFile.type = inputStream.readUTF();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("ishaShare", " type: " + summaryFile.type);
                File root = (File) Environment.getDataDirectory();
                Log.d("ishaShare", "fileName" + currentFileName);
                // Only the last two path segments are used. For example "x/Audio/a.mp3" is saved
                // as lessonsPath/Audio/a.mp3, and any earlier segments are dropped.
                String[] pathSeperated =   currentFileName.split("[/]");
                int count = pathSeperated.length;

                // The path needs at least one "/". Otherwise index count-2 is -1 and the array
                // access throws, which ends receiveFiles and reaches openConnection's catch.
                String actualFileNAme = pathSeperated[count-1];
                String actualFolderName= pathSeperated[count-2];
                Log.d("ishaShare", "actualFileNAme" + actualFileNAme);
                Log.d("ishaShare", "actualFolderName" + actualFolderName);
                // Files go under the app's private files directory, in a folder per organization
                // id.
                String lessonsPath = getFilesDir() + "/Downloadable Lessons/" + Defaults.getInstance(getApplicationContext()).organizationId;
                String totalPath =  lessonsPath + "/" + actualFolderName + "/" +actualFileNAme;
                Log.d("ishaShare", totalPath);
                final File file = new File(totalPath);
                // Rejects any name whose resolved path falls outside the lessons folder. For
                // example a ".." folder segment resolves above it, and the IOException thrown here
                // ends the whole transfer rather than just this file.
                String lessonsCanonicalPath = new File(lessonsPath).getCanonicalPath();
                if (!file.getCanonicalPath().startsWith(lessonsCanonicalPath + File.separator)) {
                    throw new IOException("Invalid file name: " + currentFileName);
                }
                String nameOfFolder = file.getParentFile().getAbsolutePath();
                Log.d("ishaShare", nameOfFolder + " file: " + actualFileNAme);
                File folderChecker = new File(nameOfFolder);
                // Creates the category folder if it is missing; this has no effect if it already
                // exists.
                folderChecker.mkdirs();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        summaryFiles.add(summaryFile);
                        fileListAdapter.notifyDataSetChanged();
                    }
                });
                try {
                    // Overwrites any existing file at this path; a failed open is only logged.
                    fileOutput = new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                currentTotal = 0;
                boolean fileReceived = false;

                try {
                    // Reads up to 8192 bytes at a time and counts the bytes still expected down to
                    // zero. A zero-size file skips the loop and leaves an empty file.
                    while (FILE_SIZE_SENDER > 0) {

                        bytesLengthReceived = inputStream.read(buffer, 0, buffer.length);

                        try {

                            new String(buffer, 0, bytesLengthReceived).trim();


                            currentTotal += bytesLengthReceived;
                            final long percentage = currentTotal * 100 / summaryFile.totalsize;
                            // The final copy lets the UI runnable show the byte count reached at
                            // this chunk.
                            final long compltd = currentTotal;
                            final String[] completed = formatFileSize(currentTotal,true);
                            final String[] totalSize = formatFileSize(summaryFile.totalsize,true);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    summaryFile.completed = compltd;
                                    fileListAdapter.notifyDataSetChanged();
                                }
                            });

                            // Subtracts the chunk before writing it; the loop ends once the
                            // expected count reaches zero or below.
                            FILE_SIZE_SENDER -= bytesLengthReceived;
                            fileOutput.write(buffer, 0, bytesLengthReceived);

                        } catch (IOException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(SharePortalReceiving.this, "Transfer failed:IOException", Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        }
                        fileOutput.flush();

                    }

                    // fileReceived is true only when the countdown reached zero. It stays false
                    // after the inner break or any IOException, and then the version and unzip
                    // steps are skipped.
                    fileOutput.close();
                    fileReceived = FILE_SIZE_SENDER <= 0;

                    // Writes the "read" acknowledgement after each file's bytes.
                    outputStream.flush();
                    outputStream.writeUTF("read");
                    // Running total across files, shown as the received size.
                    receivedTotal += currentTotal;
                    final int presentI = i;
                    final int presentFileCount = fileCount;
                    final int presentCurrTotal = receivedTotal;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Overall percentage by file count, not by bytes: after the second of
                            // 3 files, 2*100/3 shows "66 %".
                            percentageView.setText(((presentI + 1)*100)/presentFileCount+ " %");
                            TextView filesSize = (TextView) findViewById(R.id.filesSize);
                            TextView filesSizeUnit = (TextView) findViewById(R.id.filesSizeUnit);
                            String packed[] = formatFileSize(presentCurrTotal,true);
                            filesSize.setText(packed[0]);
                            filesSizeUnit.setText(packed[1]);
                        }
                    });
                } catch (SocketException e) {
                    transferInterrupted = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SharePortalReceiving.this,"Looks like the transfer has been interrupted", Toast.LENGTH_SHORT).show();
                        }
                    });
                    finish();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Closes this file's stream even when a read failed; the stream field is
                    // reassigned for each file.
                    if (fileOutput != null) {
                        try {
                            fileOutput.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // i counts every iteration, whether or not the file was fully received, and is
                // compared with fileCount below.
                ++i;
                if(!file.exists()) {
                    Log.d("Gusaaa", "1");
                } else {
                    Log.d("Gusaaa", "2");
                }
                if (!fileReceived) continue;
                // The version is saved before the completeness check, so the file just received
                // counts in that check.
                saveFileVersion(actualFileNAme,actualFolderName);
                markPackageDownloaded();
                // Archives sent in a folder named pronunciation, in any letter case, are extracted
                // after they are saved.
                if(actualFolderName.toLowerCase(Locale.US).equalsIgnoreCase("pronunciation")){
                    unzipPronunciation(actualFileNAme);
                }
            }


            // The clock runnable lives on the main thread's queue, so it is removed there.
            runOnUiThread(() -> handler.removeCallbacks(timerRunnable));
            // Complete when the loop ran through all fileCount iterations; the back button then
            // leaves without asking.
            transferComplete = (i == fileCount);


            if(transferComplete) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SharePortalReceiving.this, "Transfer Finished", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // Stops the pulse animation once receiving is over.
            timer.cancel();

            try {
                // These closes and the hotspot shutdown also run in openConnection's finally and
                // onDestroy. Any failure here is only logged.
                serverSocket.close();
                socket.close();
                wifiManager.setWifiEnabled(true);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                wifiApMethod.invoke(wifiManager, wifiConfig, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Extracts a received archive from the Pronunciation folder into a subfolder named after it,
     * then logs the extracted tree.
     */
    public final void unzipPronunciation(String actualFileNAme){
        Log.d("ishaPronunciation", "zipName is "+ actualFileNAme);
        Defaults defaultObj = Defaults.getInstance(getApplicationContext());
        String zipSavePath = getFilesDir() + "/Downloadable Lessons/" + defaultObj.organizationId + "/" + "Pronunciation/" + actualFileNAme;
        // replaceAll takes a regular expression; for "lesson1.zip" the target becomes
        // "Pronunciation/lesson1/".
        String unzipSavePath = getFilesDir() + "/Downloadable Lessons/" + defaultObj.organizationId + "/" + "Pronunciation/" + actualFileNAme.replaceAll(".zip","") + "/";
        Log.d("ishaPronunciation", "zipSavePath is "+ unzipSavePath);
        FileUnzipper fileUnzipper = new FileUnzipper(zipSavePath, unzipSavePath, false);
        fileUnzipper.unzip();
        CAUtility.listDirectory("testPronunciation", new File(unzipSavePath), 0);
    }

    /**
     * Marks the package as complete in preferences when all four categories (conversation, audio,
     * video, pronunciation) agree with the version file. Any read or parse failure is only logged
     * and leaves the flag unchanged.
     */
    public final void markPackageDownloaded () {
        Defaults defaultObj = Defaults.getInstance(getApplicationContext());
        String folderPath =  getFilesDir() + "/Downloadable Lessons/"+ defaultObj.organizationId +"/";
        // Prefers "<from>_to_<to>_versions.json" in lower case, such as
        // english_to_hindi_versions.json, and falls back to the company-based name when that file
        // is missing.
        String versionRemoteFileName = defaultObj.fromLanguage.toLowerCase(Locale.US)+"_to_"+defaultObj.toLanguage.toLowerCase(Locale.US)+"_versions.json";

        String remoteOrganizationFileName = "";

        String orgVersionFileName = "";

            remoteOrganizationFileName = defaultObj.companyName.toLowerCase(Locale.US)+"_to_"+defaultObj.toLanguage.toLowerCase(Locale.US)+"_versions.json";


        File remoteVersionFile = new File(folderPath + versionRemoteFileName);
        if(remoteVersionFile.exists()){
            orgVersionFileName = versionRemoteFileName;
        }else{
            orgVersionFileName = remoteOrganizationFileName;
        }
        try {
            // Each stored preference holds a JSON object of file name to version and defaults to
            // "{}". A category absent from the version file is compared as an empty object.
            JSONObject versionObj = new JSONObject(CAUtility.readFile(getApplicationContext(), folderPath +  orgVersionFileName ));
            JSONObject conversationFilesObj = new JSONObject(Preferences.get(getApplicationContext(),"B2B_CONVERSATION_FILES_VERSION","{}"));
            Log.d("Comp", "convObj: " + conversationFilesObj);

            JSONObject conversationFilesVersionObj = new JSONObject("{}");
            if(versionObj.has("conversation_files")){
                conversationFilesVersionObj = versionObj.getJSONObject("conversation_files");
            }
            Log.d("Comp", "conversation_files_version: " + conversationFilesVersionObj);
            //audio_files_version
            JSONObject audioFilesObj = new JSONObject(Preferences.get(getApplicationContext(),"B2B_AUDIO_FILES_VERSION","{}"));
            Log.d("Comp", "audioObj: " + audioFilesObj);

            JSONObject audioFilesVersionObj = new JSONObject("{}");
            if(versionObj.has("audio_files")){
                audioFilesVersionObj = versionObj.getJSONObject("audio_files");
            }
            Log.d("Comp", "audio_files_version: " + audioFilesVersionObj);

            //video_files_version
            JSONObject videoFilesObj = new JSONObject(Preferences.get(getApplicationContext(),"B2B_VIDEO_FILES_VERSION","{}"));
            Log.d("Comp", "videoObj: " + videoFilesObj);

            JSONObject videoFilesVersionObj = new JSONObject("{}");
            if(versionObj.has("video_files")){
                videoFilesVersionObj = versionObj.getJSONObject("video_files");
            }
            Log.d("Comp", "video_files_version: " + videoFilesVersionObj);

            //pronunciation_files_version
            JSONObject pronFilesObj = new JSONObject(Preferences.get(getApplicationContext(),"B2B_PRONUNCIATION_ZIPFILES_VERSION","{}"));
            Log.d("Comp", "pronObj: " + pronFilesObj);

            JSONObject pronVersionObj = new JSONObject("{}");
            if(versionObj.has("pronunciation_files")){
                pronVersionObj = versionObj.getJSONObject("pronunciation_files");
            }
            Log.d("Comp", "pron_files_version: " + pronVersionObj);

            boolean downloadCompleteConv = compareVersions(conversationFilesObj, conversationFilesVersionObj);
            boolean downloadCompleteVideos = compareVersions(videoFilesObj, videoFilesVersionObj);
            boolean downloadCompleteAudio = compareVersions(audioFilesObj, audioFilesVersionObj);
            boolean downloadCompletePron = compareVersions(pronFilesObj, pronVersionObj);

            // The value is written only when every category matches; otherwise it is left
            // unchanged.
            if(downloadCompleteConv && downloadCompleteAudio && downloadCompleteVideos && downloadCompletePron) {
                Preferences.put(getApplicationContext(), "IS_B2B_COMPLETE_PACKAGE_DOWNLOADED", 2);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns true when both objects are empty. Otherwise it returns true only when every server
     * key exists in stored with an equal int and at least one key matched. Example: server
     * {"a":1,"b":2} with stored {"a":1} stops at "b" and returns false. Keys whose values fail
     * getInt are logged and skipped.
     */
    public final boolean compareVersions(JSONObject storedVersion, JSONObject server_version) {
        boolean downloadComplete = false;
        boolean fileExists = false;
        Iterator<String> itrServerVersion = server_version.keys();

        // This is the only case where an empty server object gives true. With an empty server
        // object and non-empty stored, the loop never runs, fileExists stays false and the result
        // is false.
        if(server_version.length() == 0 && storedVersion.length() == 0){
            return true;
        }
        while(itrServerVersion.hasNext()){
            String keyServer = itrServerVersion.next();
            try{
                int valueServer = server_version.getInt(keyServer);
                if(storedVersion.has(keyServer)){
                    fileExists = true;
                    int valueStored = -1;
                    valueStored = storedVersion.getInt(keyServer);
                    if(valueServer == valueStored){
                        downloadComplete = true;
                    }else{
                        downloadComplete = false;
                        break;
                    }
                }else{
                    downloadComplete = false;
                    break;
                }

            }catch(JSONException e){
                e.printStackTrace();
            }
        }
        // Stays false when no server key was found in stored, even if the loop never reached a
        // mismatch.
        if(fileExists){
            return downloadComplete;
        }else
            return false;
    }

    /**
     * Copies one received file's version from the version file into the matching preference.
     * Folder names "conversation", "audio", "videos" and "pronunciation" are matched in any case.
     * Other folders change nothing, and any read or JSON failure is only logged.
     */
    public final void saveFileVersion(String fileName, String nameInServer) {
        Defaults defaultObj = Defaults.getInstance(getApplicationContext());
        String folderPath =  getFilesDir() + "/Downloadable Lessons/"+ defaultObj.organizationId +"/";
        String versionRemoteFileName = defaultObj.fromLanguage.toLowerCase(Locale.US)+"_to_"+defaultObj.toLanguage.toLowerCase(Locale.US)+"_versions.json";

        String remoteOrganizationFileName = "";

        String orgVersionFileName = "";

            remoteOrganizationFileName = defaultObj.companyName.toLowerCase(Locale.US)+"_to_"+defaultObj.toLanguage.toLowerCase(Locale.US)+"_versions.json";


        File remoteVersionFile = new File(folderPath + versionRemoteFileName);
        if(remoteVersionFile.exists()){
            orgVersionFileName = versionRemoteFileName;
        }else{
            orgVersionFileName = remoteOrganizationFileName;
        }

        try{
            JSONObject versionObj = new JSONObject(CAUtility.readFile(getApplicationContext(), folderPath + orgVersionFileName));
            // Example: folder "Conversation", file "c1.json" and a version file listing
            // conversation_files {"c1.json":4} adds "c1.json":4 to the stored object, keeping the
            // entries for other files.
            if(nameInServer.toLowerCase(Locale.US).equalsIgnoreCase("conversation")) {
                // {"filename":2}
                JSONObject storedJSON = new JSONObject(Preferences.get(getApplicationContext(), "B2B_CONVERSATION_FILES_VERSION", "{}"));
                if(versionObj.has("conversation_files")) {
                    JSONObject conversationVersionObj = versionObj.getJSONObject("conversation_files");
                    if(conversationVersionObj.has(fileName)) {
                        storedJSON.put(fileName, conversationVersionObj.getInt(fileName));
                    }else{
                        // Files the version file does not list get the value 2 instead.
                        storedJSON.put(fileName, 2);
                    }
                }else{
                    storedJSON.put(fileName, 2);
                }

                Preferences.put(getApplicationContext(),"B2B_CONVERSATION_FILES_VERSION",storedJSON.toString());
            }else if(nameInServer.toLowerCase(Locale.US).equalsIgnoreCase("audio")){
                JSONObject storedJSON = new JSONObject(Preferences.get(getApplicationContext(),"B2B_AUDIO_FILES_VERSION", "{}"));
                if(versionObj.has("audio_files")) {
                    JSONObject audioFilesObj = versionObj.getJSONObject("audio_files");
                    if(audioFilesObj.has(fileName)) {
                        storedJSON.put(fileName, audioFilesObj.getInt(fileName));
                    }else{
                        storedJSON.put(fileName, 2);
                    }
                }else{
                    storedJSON.put(fileName, 2);
                }

                Preferences.put(getApplicationContext(),"B2B_AUDIO_FILES_VERSION",storedJSON.toString());
            }else if(nameInServer.toLowerCase(Locale.US).equalsIgnoreCase("videos")) {
                JSONObject storedJSON = new JSONObject(Preferences.get(getApplicationContext(), "B2B_VIDEO_FILES_VERSION", "{}"));
                if (versionObj.has("video_files")) {
                    JSONObject videoFilesObj = versionObj.getJSONObject("video_files");
                    if (videoFilesObj.has(fileName)) {
                        storedJSON.put(fileName, videoFilesObj.getInt(fileName));
                    } else {
                        storedJSON.put(fileName, 2);
                    }
                }else {
                    storedJSON.put(fileName, 2);
                }
                Preferences.put(getApplicationContext(), "B2B_VIDEO_FILES_VERSION", storedJSON.toString());
            }else if(nameInServer.toLowerCase(Locale.US).equalsIgnoreCase("pronunciation")){
                JSONObject storedJSON = new JSONObject(Preferences.get(getApplicationContext(),"B2B_PRONUNCIATION_ZIPFILES_VERSION", "{}"));
                if(versionObj.has("pronunciation_files")) {
                    JSONObject pronFilesObj = versionObj.getJSONObject("pronunciation_files");
                    if(pronFilesObj.has(fileName)) {
                        storedJSON.put(fileName, pronFilesObj.getInt(fileName));
                    }else{
                        storedJSON.put(fileName, 2);
                    }
                }else{
                    storedJSON.put(fileName, 2);
                }
                Preferences.put(getApplicationContext(),"B2B_PRONUNCIATION_ZIPFILES_VERSION",storedJSON.toString());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }

    }
}
