/*
 * Sends the files chosen on the previous screen to a receiver over a socket and shows live
 * progress. onCreate builds the views and the list of checked files, then starts a FileSender
 * thread. That thread connects to the Wi-Fi DHCP server address, writes a file count and then each
 * file with a small header, and waits for a reply after each file. The sender thread changes the
 * UI only through runOnUiThread, while a Handler loop shows elapsed time and a Timer drives a
 * pulsing animation. The flags transferFinished and transferAborted are shared by both threads:
 * the sender stops when aborted, and the back button asks for confirmation while neither is set.
 */
package com.SyleNex.shareit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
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
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.views.RoundedImageView;
import com.helloenglish.ielts.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Views and transfer state are public fields that the inner FileSender class reads and writes
 * directly.
 */
public class SharePortalSendingSummary extends CAActivity {

    public TextView filesSizeView, filesSizeUnitView, timeTakenView, timeTakenUnitView, percentageView, percentageView2, fileNameView, fileTransferedView, firstLetterView;
    public RelativeLayout completedLayout, pulsatingCircle1, pulsatingCircle2;
    public LinearLayout processingLayout, pulsatingInnerCircle11, pulsatingInnerCircle12, pulsatingInnerCircle21, pulsatingInnerCircle22;
    public RoundedImageView characterIcon;
    public ImageView fileIcon;
    public ProgressBar progressBar;
    public ListView listView;
    public SummaryFileListAdapter adapter;
    /**
     * Rows shown in listView; sendFile appends one per file and updates its completed count,
     * always from the UI thread, so the adapter only sees changes there.
     */
    public ArrayList<SummaryFileListAdapter.SummaryFile> summaryFiles;
    public Timer timer;

    /**
     * Value of SystemClock.uptimeMillis() when sendAll begins; updateTimeTask subtracts it to get
     * elapsed time.
     */
    public long startTime;
    public WifiManager wifiManager;
    /**
     * fileList comes from the intent; selectedFiles holds those whose entry in checkList is true,
     * in the same order, and is what gets sent.
     */
    public ArrayList<File> fileList, selectedFiles;
    public ArrayList<Boolean> checkList;
    /**
     * Opened by FileSender.run; the back-button dialog closes it to break off a running transfer,
     * which makes the sender's blocked write or read throw.
     */
    public Socket socket;
    /**
     * Running total of bytes in finished files; it is added to on the UI thread in sendFileTree
     * and shown via setSentString.
     */
    public long bytesSent;
    /**
     * transferFinished is set when the sent count reaches the counted total. transferAborted is
     * set on failure and makes sendAll stop before the next selected item and sendFileTree skip
     * its count update.
     */
    public boolean transferFinished, transferAborted;

    //Timer Handler
    public Handler handler = new Handler();

    /**
     * Reposts itself with zero delay, so the elapsed seconds refresh on every pass of the main
     * thread's message queue until sendAll removes it.
     */
    public Runnable updateTimeTask = new Runnable() {

        public void run() {

            long millis = SystemClock.uptimeMillis() - startTime;
            // Elapsed milliseconds are shown as seconds with one decimal, e.g. 12345 ms becomes
            // "12.3".
            timeTakenView.setText(String.format("%.1f", millis / 1000.0));
            handler.postDelayed(this, 0);
        }
    };

    /**
     * Picks the unit prefix from the base-unit logarithm; with si false, 1536 bytes gives exp 1,
     * prefix "Ki" and "1.5 KiB", and anything below the unit is shown as plain bytes.
     */
    public String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit)
            return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = "KMGTPE".charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    @Override
    public void onAttachedToWindow() {
        CAAnalyticsUtility.sendScreenName(this);
        super.onAttachedToWindow();
    }

    /**
     * While a transfer is running, asks for confirmation before leaving; once it has finished or
     * been aborted, back works normally.
     */
    @Override
    public void onBackPressed() {

        if (!transferFinished && !transferAborted) {

            AlertDialog.Builder dialog;
            int sdk = Build.VERSION.SDK_INT;

            // Uses the Material dialog theme on Lollipop and later, and the Holo theme through a
            // ContextThemeWrapper on older versions.
            if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
                dialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_MinWidth);
            } else {
                dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_MinWidth));
            }
            dialog.setTitle("Your transfer will stop")
                    .setMessage("are you sure you want to cancel")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Closing the socket interrupts the sender thread's I/O; any exception
                            // here is only logged, so leaving still happens.
                            try {
                                socket.close();
                                // Turns Wi-Fi back on when the user leaves mid-transfer.
                                wifiManager.setWifiEnabled(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Calls the activity's own back handling, bypassing this override so
                            // the dialog is not shown again.
                            SharePortalSendingSummary.super.onBackPressed();
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    })
                    .create()
                    .show();
        } else
            super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onDestroy() {
        // Stops the pulse timer started from onCreate, so its task no longer posts work to views
        // of a destroyed activity.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Called from the sender thread. The flag is set first so the sending loops see it, the toast
     * is posted to the UI thread, and the activity is closed.
     */
    private void abortTransfer(final String message) {
        transferAborted = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout and views are set up before the sender starts, since the sender posts adapter
        // and text updates as soon as it runs.
        setContentView(R.layout.activity_share_portal_sending_summary);

        completedLayout = (RelativeLayout) findViewById(R.id.completedLayout);
        filesSizeView = (TextView) findViewById(R.id.filesSize);
        filesSizeUnitView = (TextView) findViewById(R.id.filesSizeUnit);
        timeTakenView = (TextView) findViewById(R.id.timeTaken);
        timeTakenUnitView = (TextView) findViewById(R.id.timeTakenUnit);

        processingLayout = (LinearLayout) findViewById(R.id.processingLayout);
        percentageView = (TextView) findViewById(R.id.percentageCompleted);
        percentageView2 = (TextView) findViewById(R.id.percentageCompleted1);

        characterIcon = (RoundedImageView) findViewById(R.id.characterIcon);
        fileIcon = (ImageView) findViewById(R.id.fileIcon);
        fileNameView = (TextView) findViewById(R.id.fileName);
        fileTransferedView = (TextView) findViewById(R.id.fileTransfered);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        pulsatingCircle1 = (RelativeLayout) findViewById(R.id.pulsatingCircle1);
        pulsatingCircle2 = (RelativeLayout) findViewById(R.id.pulsatingCircle2);

        pulsatingInnerCircle11 = (LinearLayout) findViewById(R.id.pulsatingInnerCircle11);
        pulsatingInnerCircle12 = (LinearLayout) findViewById(R.id.pulsatingInnerCircle12);
        pulsatingInnerCircle21 = (LinearLayout) findViewById(R.id.pulsatingInnerCircle21);
        pulsatingInnerCircle22 = (LinearLayout) findViewById(R.id.pulsatingInnerCircle22);
        firstLetterView = (TextView) findViewById(R.id.firstLetterTextView);
        listView = (ListView) findViewById(R.id.list_view);

        // Style 0 is Typeface.NORMAL; the thin family is applied to the large figures.
        Typeface myFont = Typeface.create("sans-serif-thin", 0);
        percentageView.setTypeface(myFont);
        filesSizeView.setTypeface(myFont);
        timeTakenView.setTypeface(myFont);
        setupViews();

        Intent intent = getIntent();
        // The two extras are parallel lists: index i of checkList says whether file i of fileList
        // is selected.
        fileList = (ArrayList<File>) intent.getExtras().get("filelist");
        checkList = (ArrayList<Boolean>) intent.getExtras().get("checklist");

        Log.d("SendAll", "3 fileList: " + fileList.size());
        Log.d("SendAll", "3 checkedList:  " + checkList.size());

        // For fileList [a, b, c] and checkList [true, false, true], selectedFiles becomes [a, c];
        // checkList must not be longer than fileList.
        selectedFiles = new ArrayList<>();
        for (int i = 0; i < checkList.size(); i++)
            if (checkList.get(i))
                selectedFiles.add(fileList.get(i));

        // The sender uses this to find the server address and to drop the network afterwards, and
        // the back dialog uses it to re-enable Wi-Fi.
        wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);

        // Networking starts right away on its own thread, off the UI thread.
        FileSender fileSender = new FileSender();
        fileSender.start();

    }

    /**
     * Writes the lowest byte first, so 0x04030201 gives {1, 2, 3, 4}. The DHCP server address
     * holds its first octet in the low byte, so this order yields the octets in dotted-form order.
     */
    public static byte[] toLittleEndianBytes(int n) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (n & 0xff);
        bytes[1] = (byte) (n >> 8 & 0xff);
        bytes[2] = (byte) (n >> 16 & 0xff);
        bytes[3] = (byte) (n >> 24 & 0xff);
        return bytes;
    }

    /**
     * Like humanReadableByteCount, but writes the number and the unit to separate views. With si
     * true, 1500 bytes gives exp 1, size "1.5" and unit "kB"; values below 1000 show as plain
     * bytes with unit "B".
     */
    public void setSentString(long bytes, boolean si, TextView sizeView, TextView unitView) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            sizeView.setText(bytes + "");
            unitView.setText("B");
            return;
        }
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        // The SI table starts with a lower-case "k"; the binary one uses "K" plus an "i" suffix.
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        sizeView.setText(String.format("%.1f", bytes / Math.pow(unit, exp)));
        unitView.setText(String.format("%sB", pre));
    }

    /**
     * Called once from onCreate before the intent is read; starts the pulse, shows the user's
     * initial and attaches an empty file list.
     */
    public final void setupViews() {
        startIntroAnimations();

        // Only the first letter of the stored first name is shown, upper-cased with a fixed
        // locale; with no stored name, the letter view keeps its layout visibility.
        String userNameString = Preferences.get(this, "USER_FIRSTNAME", "").toUpperCase(Locale.US);

        if (userNameString.length() > 0) {
            char firstLetter = userNameString.charAt(0);

            Log.d("ImageText", "The first is " + firstLetter);
            firstLetterView.setVisibility(View.VISIBLE);
            firstLetterView.setText("" + firstLetter);
        }
        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Starts empty; sendFile fills it as each file begins.
        summaryFiles = new ArrayList<>();

        adapter = new SummaryFileListAdapter(this, summaryFiles);
        listView.setAdapter(adapter);

    }

    public final void startIntroAnimations() {

        // Repeats every 2500 ms starting at once. The staggered animations end by about 2000 ms,
        // leaving a pause before the next pulse. TimerTask runs off the UI thread, so the views
        // are touched through runOnUiThread. The timer is cancelled when the transfer finishes or
        // the screen is destroyed.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing first makes each pulse restart from scale 0 instead of staying
                        // at the filled-after end state of the previous one.
                        pulsatingCircle1.clearAnimation();
                        pulsatingCircle2.clearAnimation();
                        // Scales from nothing to full size about each view's centre; the second
                        // circle uses the same scale but starts 500 ms later.
                        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        scaleAnimation.setDuration(1000);
                        scaleAnimation.setFillAfter(true);
                        pulsatingCircle1.setVisibility(View.VISIBLE);
                        pulsatingCircle1.startAnimation(scaleAnimation);
                        ScaleAnimation scaleAnimation2 = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        scaleAnimation2.setDuration(1000);
                        scaleAnimation2.setStartOffset(500);
                        scaleAnimation2.setFillAfter(true);
                        pulsatingCircle2.setVisibility(View.VISIBLE);
                        pulsatingCircle2.startAnimation(scaleAnimation2);

                        // Inner circles fade out in steps: 12 at once, 22 and 11 after 500 ms, 21
                        // after 1000 ms, each over one second.
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 0.0f);
                        alphaAnimation.setDuration(1000);
                        alphaAnimation.setFillAfter(true);
                        pulsatingInnerCircle12.startAnimation(alphaAnimation);

                        AlphaAnimation alphaAnimation3 = new AlphaAnimation(0.5f, 0.0f);
                        alphaAnimation3.setDuration(1000);
                        alphaAnimation3.setFillAfter(true);
                        alphaAnimation3.setStartOffset(500);
                        pulsatingInnerCircle22.startAnimation(alphaAnimation3);

                        AlphaAnimation alphaAnimation1 = new AlphaAnimation(0.8f, 0.0f);
                        alphaAnimation1.setDuration(1000);
                        alphaAnimation1.setFillAfter(true);
                        alphaAnimation1.setStartOffset(500);
                        pulsatingInnerCircle11.startAnimation(alphaAnimation1);

                        AlphaAnimation alphaAnimation2 = new AlphaAnimation(0.8f, 0.0f);
                        alphaAnimation2.setDuration(1000);
                        alphaAnimation2.setFillAfter(true);
                        alphaAnimation2.setStartOffset(1000);
                        pulsatingInnerCircle21.startAnimation(alphaAnimation2);
                    }
                });
            }

        }, 0, 2500);

    }

    //Thread that connects to the receiver and sends the selected files
    public class FileSender extends Thread {

        /**
         * Streams over the socket, set in run and used by sendAll and sendFile.
         */
        public DataOutputStream output = null;
        public DataInputStream input = null;
        /**
         * totalCount is the number of plain files under all selected items, and sentCount counts
         * files fully sent. Their ratio gives the percentage shown.
         */
        public int totalCount, sentCount;

        @Override
        public void run() {

            input = null;
            output = null;
            // bytesSent is reset here, on the sender thread, before any UI update adds to it.
            bytesSent = 0;

            try {
                /*Address of the DHCP server*/
                int hostAddressInt = wifiManager.getDhcpInfo().serverAddress;

                /*Convert host address from integer form to normal ipV4 form*/
                try {
                    Log.d("IP_ADDRESS", String.valueOf(hostAddressInt));

                    // getByAddress with the four reordered bytes gives the dotted address string
                    // used to open the socket on port 1149.
                    String hostAddressString = InetAddress.getByAddress(toLittleEndianBytes(hostAddressInt)).getHostAddress();
                    Log.d("IP_ADDRESS", hostAddressString);

                    /*Establishing socket connection to the host*/
                    socket = new Socket(hostAddressString, 1149);
                    // Data streams write fixed-size big-endian numbers and length-prefixed
                    // modified UTF-8 strings, the format sendAll and sendFile rely on.
                    output = new DataOutputStream(socket.getOutputStream());
                    input = new DataInputStream(socket.getInputStream());

                    // sendAll blocks until every selected item is processed or the transfer is
                    // aborted; the socket is closed when it returns.
                    sendAll();
                    socket.close();
                } catch (Exception e) {
                    // A failed connection, or any exception escaping sendAll, ends the screen with
                    // a message.
                    e.printStackTrace();
                    abortTransfer("Looks like there is no one to receive");
                }

            } catch (Exception e) {
                // Failures outside the inner block, such as reading the DHCP info, are only logged
                // and leave the screen open.
                e.printStackTrace();
            }
        }

        /**
         * Counts plain files, descending into directories; [a directory holding a and b, c] gives
         * 3, and an empty directory adds 0.
         */
        public int countFiles(Object[] selectedFiles) {
            int numberOfFiles = 0;
            for (Object o : selectedFiles) {
                File f = (File) o;

                Log.d("working", String.valueOf(f.isDirectory()));

                if (f.isDirectory())
                    numberOfFiles += countFiles(f.listFiles());
                else
                    numberOfFiles++;
            }
            return numberOfFiles;
        }

        /**
         * Sends one file in steps: it adds the file's row and classifies it by extension. It then
         * writes a header of length, path and type, followed by the raw bytes, and blocks for a
         * one-string reply from the receiver.
         */
        public void sendFile(File inputFile, String relativePath) {

            // The row starts at 0 bytes completed, with the file's current length as its total.
            final SummaryFileListAdapter.SummaryFile summaryFile = new SummaryFileListAdapter.SummaryFile(inputFile.getName(), "", "", 0, inputFile.length());
            // The extension is the text after the last dot, lower-cased; a name with no dot yields
            // the whole name, which usually falls to "text".
            String extension = inputFile.getName().substring(inputFile.getName().lastIndexOf('.') + 1, inputFile.getName().length()).toLowerCase(Locale.US);
            Log.d("Extension", extension);
            switch (extension) {
                case "mkv":
                case "flv":
                case "mp4":
                    summaryFile.type = "video";
                    break;
                case "mp3":
                case "wav":
                case "amr":
                case "ogg":
                    summaryFile.type = "audio";
                    break;
                case "srt":
                    summaryFile.type = "subtitle";
                    break;
                default:
                    // Any extension not listed, including documents and images, is sent with type
                    // "text".
                    summaryFile.type = "text";
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    summaryFiles.add(summaryFile);
                    adapter.notifyDataSetChanged();
                }
            });

            try {
                // The argument is replaced; the sent path comes from the file's own path.
                relativePath = inputFile.getPath();

                // Keeps the text from the marker's last slash onward, so ".../Downloadable
                // Lessons/10/a/b.mp3" becomes "/a/b.mp3". If the marker is missing, lastIndexOf
                // gives -1 and the cut starts at index 22 of the full path.
                relativePath = relativePath.substring(relativePath.lastIndexOf("Downloadable Lessons/10/") + 23, relativePath.length());

                Log.d("filenameSending", relativePath);

            } catch (Exception e) {
                e.printStackTrace();
            }

            InputStream inputStream = null;

            try {
                inputStream = new FileInputStream(inputFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // A file that cannot be opened aborts the whole transfer, not just this file.
                abortTransfer("Transfer failed");
                return;
            }
            byte[] buffer = new byte[8192];
            Arrays.fill(buffer, (byte) 0);

            try {

                output.flush();
                // The receiver must read the header in this order: an 8-byte big-endian length,
                // then the path and the type as length-prefixed modified UTF-8 strings.
                output.writeLong(inputFile.length());
                output.flush();
                output.writeUTF(relativePath);
                output.flush();
                output.writeUTF(summaryFile.type);
                Log.d("type", summaryFile.type);

                int count;
                long total = 0;

                // Reads up to 8192 bytes at a time and writes only the count read; an empty file
                // sends the header alone.
                while ((count = inputStream.read(buffer, 0, 8192)) != -1) {
                    total += count;
                    final long percent = (total * 100) / summaryFile.totalsize;
                    final long total1 = total;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The row's progress is updated from a final copy of the running
                            // total, because the loop variable changes before the UI task runs.
                            summaryFile.completed = total1;
                            adapter.notifyDataSetChanged();
                        }
                    });
                    output.flush();
                    output.write(buffer, 0, count);
                    Arrays.fill(buffer, (byte) 0);
                }

                inputStream.close();

                // Blocks until the receiver answers with a string; any answer other than "read"
                // adds a one-second pause before the next file.
                String temp = input.readUTF();
                if (!temp.equals("read"))
                    Thread.sleep(1000);

            } catch (SocketException e) {
                // A socket error, such as the receiver closing or the back dialog closing the
                // socket, ends the screen with the "no one to receive" message. It does the same
                // as abortTransfer with a fixed text.
                e.printStackTrace();
                transferAborted = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Looks like there is no one to receive", Toast.LENGTH_SHORT).show();
                    }
                });
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                abortTransfer("Transfer failed");
            } finally {
                try {
                    // Closes the file on every path; on success it was already closed above.
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        /**
         * Sends a plain file, or recurses through a directory's children; a file counts as sent
         * only after sendFile returns without an abort.
         */
        public void sendFileTree(File selectedFiles, String parentFolderPath) {
            if (!selectedFiles.isDirectory()) {

                Log.d("preSend", selectedFiles.getName() + " " + parentFolderPath);

                // The path built here is passed in but replaced inside sendFile, which derives its
                // own.
                sendFile(selectedFiles, parentFolderPath + "/" + selectedFiles.getName());
                if (transferAborted)
                    return;

                final long fileLength = selectedFiles.length();

                //Update server UI
                sentCount++;
                // sentCount is raised on the sender thread, and this task adds the file size and
                // updates the percentage. For example, with totalCount 3 it shows "33 %" after the
                // first file. When the counts match, it marks the transfer finished and stops the
                // pulse timer.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        bytesSent += fileLength;
                        setSentString(bytesSent, true, filesSizeView, filesSizeUnitView);

                        percentageView.setText(sentCount * 100 / totalCount + " %");
                        Log.d("Count", String.valueOf(sentCount));
                        transferFinished = sentCount == totalCount;
                        if (transferFinished) {
                            Toast.makeText(getApplicationContext(), "Tranfer Finished", Toast.LENGTH_SHORT).show();
                            timer.cancel();
                        }
                    }
                });

            } else {
                // Recurses into every child, extending the folder path with this directory's name.
                for (File file : selectedFiles.listFiles()) {
                    sendFileTree(file, parentFolderPath + "/" + selectedFiles.getName());
                }
            }
        }

        /**
         * Writes the file count, starts the elapsed-time display, sends each selected item in
         * order, and finally leaves the Wi-Fi network.
         */
        public void sendAll() {
            //send the number of files that are going to be transferred
            totalCount = countFiles(selectedFiles.toArray());

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });

            // Elapsed time is measured from here, after counting, not from when the connection
            // opened.
            startTime = SystemClock.uptimeMillis();
            handler.postDelayed(updateTimeTask, 0);

            Log.d("Filecountserver", String.valueOf(totalCount));
            // The count goes as a 4-byte big-endian int at the start of a 64-byte block whose
            // other 60 bytes are zero, so the receiver reads 64 bytes first; a failed write is
            // only logged.
            ByteBuffer intBytes = ByteBuffer.allocate(64);
            intBytes.putInt(totalCount);
            try {
                output.write(intBytes.array(), 0, 64);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Construct the file structure
            sentCount = 0;
            // Stops before the next selected item once a failure has set transferAborted; items
            // already sent stay sent.
            for (File selectedFile : selectedFiles) {
                Log.d("Loop", "Started");
                if (transferAborted)
                    break;
                Log.d("Filenameserver", selectedFile.getName());
                sendFileTree(selectedFile, "");
                Log.d("Loop", "Ender");
            }
            Log.d("Loop", "Exited");
            Log.d("Counts", sentCount + " " + totalCount);
            // Stops the elapsed-time loop on the main thread, leaving the last shown value,
            // whether the transfer finished or was aborted.
            runOnUiThread(() -> handler.removeCallbacks(updateTimeTask));

            // Disconnect from and forget the network used for the transfer
            int networkId = wifiManager.getConnectionInfo().getNetworkId();
            // Disconnects from the network connected when the loop ended and removes it from the
            // saved networks.
            wifiManager.disconnect();
            wifiManager.removeNetwork(networkId);
        }
    }

}
