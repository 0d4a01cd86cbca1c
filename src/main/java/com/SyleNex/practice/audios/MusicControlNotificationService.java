/*
 * Plays one audio track in a foreground service and mirrors its state in a custom media
 * notification. The first start command copies the starting intent's extras into fields
 * (onStartService), builds a fresh MediaPlayer and prepares it asynchronously (initializePlayer);
 * when preparation ends, onPrepared starts playback. Taps on the notification return as start
 * commands carrying an action string, and bound clients reach the same instance through
 * LocalBinder to call playMusic or pauseMusic. Each state change edits the shared RemoteViews,
 * re-posts notification 101 through startForeground so the change shows, and sends an
 * "AudioCompleted" local broadcast whose extras say which event happened.
 */
package com.SyleNex.practice.audios;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAUtility;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.landingpage.Practice;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.settings.test.RetainFragment;
import com.SyleNex.tasks.TaskBulkDownloader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.helloenglish.ielts.R;

import java.io.File;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicControlNotificationService extends Service
        implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener,
        SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener {
    public final String    logTag = "NotificationService";
    public final LocalBinder binder = new LocalBinder();
    /**
     * Replaced by a new instance on each initializePlayer call, after the old one is stopped and
     * released, so an earlier reference to it must not be used afterwards.
     */
    public MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * After onStartService this is an escaped URL when organization is 0, or a path under the app
     * files directory otherwise; initializePlayer overwrites it with the premium URL when
     * audioData is set.
     */
    public String path = "";
    /**
     * The escaped form of the path extra, used as the file name in the remote URL when an
     * organization file is not on disk.
     */
    public String audioFileName = "";
    /**
     * audioId names both the premium mp3 and the notification image; it keeps "1" if no extra
     * supplies one.
     */
    public String audioId="1",source,title="",subTitle="";
    public JSONObject audioData = null;
    /**
     * playbackPosition is in milliseconds and is applied only when above 0; organization 0 means
     * streamed content, any other value selects the downloaded-lesson folder with that number.
     */
    public int playbackPosition=0,taskNumber,organization = 0;
    /**
     * The intent from the first start command; its extras feed onStartService and the
     * notification's content intent.
     */
    public Intent iIntent;
    /**
     * Built by showNotification and re-posted under id 101 after each RemoteViews change, since
     * those edits only show once the notification is posted again.
     */
    public Notification foregroundNotification;
    public RemoteViews compactRemoteViews;
    public RemoteViews expandedRemoteViews;
    /**
     * isCompleted turns true when the track ends and false when playback is started again through
     * resumeOrStartPlaying or the play action.
     */
    public boolean isCompleted = false, calledFromPractice = false;
    /**
     * Lets only the first start command load the audio; later commands, such as notification
     * button taps, just run their action.
     */
    public boolean serviceStarted = false;

    /**
     * Runs once prepareAsync finishes; playback starts here because start is only valid on a
     * prepared player, and the completion listener is attached to this current instance.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        try {
            resumeOrStartPlaying();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mediaPlayer.setOnCompletionListener(this);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    /**
     * Every player error is shown to the user as a slow connection, whatever what and extra hold.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        CAUtility.showToast("Internet connection too slow. Please try again.");
        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Switches both views back to the play icon, re-posts notification 101 so the icon change is
     * visible, then tells listeners the track ended with completed=true.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        System.out.println("kestrel onCompletion");
        isCompleted = true;
        compactRemoteViews.setImageViewResource(R.id.status_bar_play,
                R.drawable.ic_play_arrow_white_24dp);
        expandedRemoteViews.setImageViewResource(R.id.status_bar_play,
                R.drawable.ic_play_arrow_white_24dp);
        startForeground(101, foregroundNotification);
        Intent mr = new Intent("AudioCompleted");
        Bundle bn = new Bundle();
        bn.putString("completed","true");
        mr.putExtras(bn);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(mr);
    }


    /*
     * Starts playback if the player is not already playing, seeking to the
     * stored position when there is one, and broadcasts the play state.
     */
    public final void resumeOrStartPlaying() throws Exception {
        System.out.println("kestrel resumeOrStartPlaying");
        // Does nothing while already playing, so a repeated call sends no second play broadcast.
        if(mediaPlayer != null && !mediaPlayer.isPlaying()) {
            isCompleted = false;
            // start comes before seekTo: with playbackPosition 15000 the track starts and then
            // jumps to 15 s; a position of 0 skips the seek.
            mediaPlayer.start();
            if (playbackPosition>0) {
                mediaPlayer.seekTo(playbackPosition);
            }
            Intent mr = new Intent("AudioCompleted");
            Bundle bn = new Bundle();
            bn.putString("play","true");
            mr.putExtras(bn);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(mr);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // On Oreo and later the service goes foreground at creation with a generic notification
        // under id 1, separate from the media notification that later uses id 101.
        if (CAUtility.isOreo()) {
            startForeground(1,
                    CAUtility.getForegroundNotification(getApplicationContext()));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the current player's native resources when the service ends.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    /**
     * Picks a data source in three cases: audioData present streams the premium mp3 named after
     * audioId, a nonzero organization plays the local file or falls back to a download URL, and
     * otherwise path is streamed as given. Each branch that needs the network returns early with a
     * toast when offline, which skips prepareAsync and the notification. The notification is built
     * right after prepareAsync, before preparation has finished.
     */
    public void initializePlayer() throws Exception {
        System.out.println("kestrel initializePlayer AUDIO_ID:"+audioId);
        System.out.println("kestrel path:"+path);
        System.out.println("kestrel audioData:"+audioData);
        System.out.println("kestrel is Internet:" +CAUtility.isConnectedToInternet(getApplicationContext()));
        // The previous player is stopped, reset and released before the replacement is created,
        // freeing its decoder and network resources.
        if(mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        if(audioData != null) {
            // For audioId "42" the path becomes PREMIUM_AUDIO_PATH followed by "42.mp3", with any
            // spaces turned into %20.
            String audiName = audioId + ".mp3";
            path = AudioDetails.PREMIUM_AUDIO_PATH + audiName;
            path = path.replaceAll(" ", "%20");

            if(!CAUtility.isConnectedToInternet(getApplicationContext())) {
                CAUtility.showToast(getString(R.string.network_error_1));
                return;
            }
            mediaPlayer.setDataSource(path);
        }else if(organization != 0) {
            File file = new File(path);
            // A downloaded copy is preferred; the internet is needed only when that file is
            // missing.
            if(file.exists()){
                mediaPlayer.setDataSource(getApplicationContext(), Uri.parse(path));
            }else {
                if (!CAUtility.isConnectedToInternet(getApplicationContext())) {
                    CAUtility.showToast(getString(R.string.network_error_1));
                    return;
                }
                // The URL joins BASE_PATH, the lower-cased company name, "/Audio/" and the escaped
                // file name; Locale.US keeps the lower-casing independent of the device language.
                String audiUrl = TaskBulkDownloader.BASE_PATH + Defaults.getInstance(getApplicationContext()).companyName.toLowerCase(Locale.US) + "/Audio/" + audioFileName;
                mediaPlayer.setDataSource(audiUrl);
            }
        }else {

            if(!CAUtility.isConnectedToInternet(getApplicationContext())) {
                CAUtility.showToast(getString(R.string.network_error_1));
                return;
            }
            System.out.println("kestrel path1:"+path);
            mediaPlayer.setDataSource(path);
        }
        // Listeners go on the new instance, since the old player was released above.
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.prepareAsync();

        // When called from onStartCommand, iIntent is already set, so the notification is built
        // from the starting extras.
        if(iIntent!= null){
            showNotification(iIntent.getExtras());
        }

    }

    /*
     * Reads the audio to play and its details from the extras of the intent
     * that started the service.
     */
    public void onStartService() {
        // Needs iIntent set first; onStartCommand assigns it just before calling this.
        Bundle extras = iIntent.getExtras();
        if (extras != null) {
            System.out.println("kestrel extras not null" );
            // Keeps the current value when the extra is absent.
            calledFromPractice = extras.getBoolean("calledFromPractice", calledFromPractice);
            // organization is read first because the path handling below depends on it.
            if(extras.containsKey("organization")){
                organization = extras.getInt("organization");
            }
            // Two input forms: a JSON audioData string carrying audioId and Title, or separate
            // KEY, title and subTitle extras.
            if (extras.containsKey("audioData")) {
                System.out.println("kestrel extras contains audioData");
                // TASK_NUMBER falls back to -1 when missing.
                taskNumber = extras.getInt("TASK_NUMBER",-1);
                try {
                    audioData = new JSONObject(extras.getString("audioData"));
                    System.out.println("kestrel audioData:"+audioData);
                    if(audioData.has("audioId")){
                        // The id is read as an int and stored as its decimal string, so 42 becomes
                        // "42".
                        audioId = String.valueOf(audioData.getInt("audioId"));
                    }
                    if(audioData.has("Title")){
                        title = audioData.getString("Title");
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }else {
                audioId = extras.getString("KEY");
                title = extras.getString("title");
                subTitle = extras.getString("subTitle");
                String coins = extras.getString("coins");
                // The path extra is taken only when a coins value is present and is neither empty
                // nor the text "null"; otherwise path keeps its previous value.
                if("null".equals(coins) || coins == null || coins.isEmpty()){

                }else {
                    if(extras.containsKey("path")) {
                        path = extras.getString("path");
                        // Spaces become %20, so "My Talk.mp3" becomes "My%20Talk.mp3"; this
                        // escaped name is kept for the remote URL even when the local path stays
                        // unescaped.
                        audioFileName = path.replaceAll(" ", "%20");
                        // Only streamed paths are escaped; an organization path names a local file.
                        if(organization == 0) {
                            path = audioFileName;
                        }
                    }
                }
                if(organization != 0){
                    // For organization 7 and path "a.mp3" this gives the files directory plus
                    // "/Downloadable Lessons/7/Audio/a.mp3".
                    path = getFilesDir() + "/Downloadable Lessons/"+organization+"/Audio/"+path;
                }
                if(extras.containsKey("source")) {
                    source = extras.getString("source");
                }

                if(extras.containsKey("question")){
                    try {
                        new JSONArray(extras.getString("question"));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("kestrel onStartCommand");
        // A null intent comes when the system recreates this sticky service after its process was
        // killed; with no extras to play from, the service stops itself.
        if(intent==null){
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }
        if(!serviceStarted){
            serviceStarted = true;
            System.out.println("kestrel onStartCommand");
            iIntent = intent;
            onStartService();
            // Any failure while setting up the player ends the service after a toast, before any
            // action is handled.
            try {
                initializePlayer();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(RetainFragment.TAG, e);
                }
                CAUtility.showToast("Unable to play this audio. Please try again.");
                stopForeground(true);
                stopSelf();
                return START_NOT_STICKY;
            }
        }
        // Actions come from the PendingIntents set in showNotification, or from the starting
        // intent itself.
        if (intent.getAction().equals("com.marothiatechs.customnotification.action.startforeground")) {
            showNotification(intent.getExtras());
        } else if (intent.getAction().equals("com.marothiatechs.customnotification.action.prev")) {
            Log.i(logTag, "Clicked Previous");
        } else if (intent.getAction().equals("com.marothiatechs.customnotification.action.play")) {
            Log.i(logTag, "Clicked Play");
            // Toggles: while playing it shows the play icon and pauses; otherwise it shows the
            // pause icon and starts, broadcasting pause or play to match.
            if(mediaPlayer.isPlaying()){
                if (compactRemoteViews != null) {
                    compactRemoteViews.setImageViewResource(R.id.status_bar_play,
                            R.drawable.ic_play_arrow_white_24dp);
                    expandedRemoteViews.setImageViewResource(R.id.status_bar_play,
                            R.drawable.ic_play_arrow_white_24dp);
                }
                mediaPlayer.pause();
                Intent mr = new Intent("AudioCompleted");
                Bundle bn = new Bundle();
                bn.putString("pause","true");
                mr.putExtras(bn);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(mr);
            } else {
                if (compactRemoteViews != null) {
                    compactRemoteViews.setImageViewResource(R.id.status_bar_play,
                            R.drawable.ic_pause_white_48dp);
                    expandedRemoteViews.setImageViewResource(R.id.status_bar_play,
                            R.drawable.ic_pause_white_48dp);
                }
                isCompleted = false;
                mediaPlayer.start();
                Intent mr = new Intent("AudioCompleted");
                Bundle bn = new Bundle();
                bn.putString("play","true");
                mr.putExtras(bn);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(mr);
            }
            // Re-posting the notification makes the new icon appear.
            startForeground(101, foregroundNotification);

        } else if (intent.getAction().equals("com.marothiatechs.customnotification.action.next")) {
            Toast.makeText(this, "Clicked Next", Toast.LENGTH_SHORT).show();
            Log.i(logTag, "Clicked Next");
        } else if (intent.getAction().equals(
                "com.marothiatechs.customnotification.action.stopforeground")) {
            // Closing the notification pauses, reports both completed and notification_closed so
            // listeners can tell it from a natural end, then removes the notification and stops
            // the service.
            pauseMusic();
            Intent mr = new Intent("AudioCompleted");
            Bundle bn = new Bundle();
            bn.putString("completed","true");
            bn.putString("notification_closed","true");
            mr.putExtras(bn);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(mr);
            stopForeground(true);
            stopSelf();
        }
        // START_STICKY asks the system to recreate the service if it is killed; that restart
        // delivers a null intent, handled at the top.
        return START_STICKY;
    }

    /**
     * Bound clients receive the running service itself and can call its public methods and read
     * its public fields directly.
     */
    public class LocalBinder extends Binder {
        public MusicControlNotificationService getService() {
            // Return this instance so clients can call public methods
            return MusicControlNotificationService.this;
        }
    }

    /**
     * Same effect as the play action while playing, for clients holding the binder; it does
     * nothing when already paused, and needs showNotification to have built the views and the
     * notification first.
     */
    public void pauseMusic(){
        if(mediaPlayer.isPlaying()){
                compactRemoteViews.setImageViewResource(R.id.status_bar_play,
                        R.drawable.ic_play_arrow_white_24dp);
                expandedRemoteViews.setImageViewResource(R.id.status_bar_play,
                        R.drawable.ic_play_arrow_white_24dp);
            mediaPlayer.pause();
            Intent mr = new Intent("AudioCompleted");
            Bundle bn = new Bundle();
            bn.putString("pause","true");
            mr.putExtras(bn);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(mr);
            startForeground(101, foregroundNotification);
        }
    }

    /**
     * Counterpart of pauseMusic; unlike resumeOrStartPlaying it neither seeks nor clears
     * isCompleted, but it updates and re-posts the notification.
     */
    public void playMusic(){
        if(!mediaPlayer.isPlaying()){
                compactRemoteViews.setImageViewResource(R.id.status_bar_play,
                        R.drawable.ic_pause_white_48dp);
                expandedRemoteViews.setImageViewResource(R.id.status_bar_play,
                        R.drawable.ic_pause_white_48dp);
            mediaPlayer.start();
            Intent mr = new Intent("AudioCompleted");
            Bundle bn = new Bundle();
            bn.putString("play","true");
            mr.putExtras(bn);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(mr);
            startForeground(101, foregroundNotification);
        }
    }

    /**
     * Builds fresh compact and expanded views on each call, so earlier icon changes are dropped
     * and the play button goes back to the pause icon. The album image loads asynchronously: both
     * views show the default art until it arrives, and its callback re-posts the notification once
     * the darkened image is set. The values bundle gets a musicFloatingService flag and becomes
     * the extras of the activity opened by tapping the notification.
     */
    public void showNotification(Bundle values) {
        try {

            compactRemoteViews = new RemoteViews(getPackageName(),R.layout.music_controller);
            expandedRemoteViews = new RemoteViews(getPackageName(),R.layout.music_controller_expanded);

            String imageName = "audio_" + audioId + ".webp";
            // For audioId "42" the image URL ends in "audio/audio_42.webp".
            String avatorUrl = Practice.BASE_PATH+"audio/" + imageName;

            compactRemoteViews.setViewVisibility(R.id.status_bar_icon, View.VISIBLE);

            compactRemoteViews.setImageViewBitmap(R.id.status_bar_icon, Constants.getDefaultAlbumArt(this));
            expandedRemoteViews.setImageViewBitmap(R.id.status_bar_icon, Constants.getDefaultAlbumArt(this));

            Glide.with(getApplicationContext())
                    .asBitmap()
                    .load(avatorUrl)
                    .apply(RequestOptions.placeholderOf(R.drawable.placeholder_audios))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            if (compactRemoteViews != null) {
                                // copy gives a mutable bitmap, which Canvas needs to draw on, and
                                // leaves the bitmap Glide delivered unchanged.
                                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                                Canvas canvas = new Canvas(bitmap);
                                Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                                // Darkens the image with a vertical gradient from about 30% black
                                // at the top (alpha 0x4D, 77/255) to 50% black at the bottom
                                // (alpha 0x80, 128/255). It is drawn over a copy of the bitmap.
                                paint.setShader(new
                                        LinearGradient(0, 0, 0, bitmap.getHeight(), Color.parseColor("#4D000000"), Color.parseColor("#80000000"), Shader.TileMode.MIRROR));

                                canvas.drawPaint(paint);
                                compactRemoteViews.setImageViewBitmap(R.id.status_bar_icon, bitmap);
                                expandedRemoteViews.setImageViewBitmap(R.id.status_bar_icon, bitmap);
                                try {
                                    startForeground(101, foregroundNotification);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    });

            Intent notificationIntent = new Intent(this, AudioDetails.class);
            values.putString("musicFloatingService", "true");
            notificationIntent.putExtras(values);
            notificationIntent.setAction("com.marothiatechs.customnotification.action.main");
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // TaskStackBuilder puts a back stack under AudioDetails; FLAG_UPDATE_CURRENT makes an
            // existing matching PendingIntent take these new extras.
            PendingIntent pendingIntent = TaskStackBuilder.create(getApplicationContext())
                    .addNextIntentWithParentStack(notificationIntent)
                    .addParentStack(NewMainActivity.class)
                    .getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);


            // Both service PendingIntents use request code 0 but differ in action, so the system
            // keeps them as separate intents.
            Intent previousIntent = new Intent(this, MusicControlNotificationService.class);
            previousIntent.setAction("com.marothiatechs.customnotification.action.play");
            PendingIntent PpreviousIntent = PendingIntent.getService(this, 0,
                    previousIntent, 0);

            Intent stopIntent = new Intent(this, MusicControlNotificationService.class);
            stopIntent.setAction("com.marothiatechs.customnotification.action.stopforeground");
            PendingIntent pstopIntent = PendingIntent.getService(this, 0,
                    stopIntent, 0);


            compactRemoteViews.setOnClickPendingIntent(R.id.status_bar_play,
                    PpreviousIntent);
            expandedRemoteViews.setOnClickPendingIntent(R.id.status_bar_play,
                    PpreviousIntent);

            compactRemoteViews.setOnClickPendingIntent(R.id.status_bar_collapse,
                    pstopIntent);
            expandedRemoteViews.setOnClickPendingIntent(R.id.status_bar_collapse,
                    pstopIntent);


                // Starts with the pause icon, matching playback that begins once the player is
                // prepared.
                compactRemoteViews.setImageViewResource(R.id.status_bar_play,
                        R.drawable.ic_pause_white_48dp);
                expandedRemoteViews.setImageViewResource(R.id.status_bar_play,
                        R.drawable.ic_pause_white_48dp);


            compactRemoteViews.setTextViewText(R.id.status_bar_track_name, title);
            expandedRemoteViews.setTextViewText(R.id.status_bar_track_name, title);

            // The builder is given the channel id created below; the views go straight onto the
            // built notification's contentView and bigContentView fields.
            foregroundNotification = new NotificationCompat.Builder(this,"Helpline").build();
            foregroundNotification.contentView = compactRemoteViews;
            foregroundNotification.bigContentView = expandedRemoteViews;
            foregroundNotification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_ONLY_ALERT_ONCE;
            foregroundNotification.icon = R.drawable.ic_notification;
            foregroundNotification.contentIntent = pendingIntent;

            // On Oreo and later the channel must exist before a notification on it is posted;
            // creating a channel whose id already exists again does not fail.
            if (CAUtility.isOreo()) {

                //Create the notification channel.
                NotificationChannel notificationChannel = new NotificationChannel("Helpline", "Helpline", NotificationManager.IMPORTANCE_HIGH);
                NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(notificationChannel);

            }

            // Posts under id 101, the id every later update in this class reuses.
            startForeground(101,foregroundNotification);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }

        }
    }

}
