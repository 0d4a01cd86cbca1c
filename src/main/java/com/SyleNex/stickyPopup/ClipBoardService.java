/*
 * Listens for clipboard changes for as long as the service lives. Each new non-blank text clip is
 * looked up in the dictionary of the course's source language, and a toast appears only when a
 * meaning is found.
 */
package com.SyleNex.stickyPopup;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.SyleNex.common.CAUtility;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.settings.defaults.Defaults;

/**
 * Meaning anywhere: while it runs (IS_MEANING_SEARCH_ANYWHERE_ENABLE, see StickyActivity), text
 * copied in any app is looked up in the dictionary on the device and its meaning shown.
 */
public class ClipBoardService extends Service implements ClipboardManager.OnPrimaryClipChangedListener {
    public ClipboardManager clipboard;

    @Override
    public void onCreate() {
        super.onCreate();
        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Registered once per service instance and removed again in onDestroy, so a stopped
        // service stops looking up copied text.
        clipboard.addPrimaryClipChangedListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // From Android O a started background service must go to the foreground, so a notification
        // with id 1 is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(1, CAUtility.getForegroundNotification(getApplicationContext()));
        }
        // Asks the system to recreate the service after it is killed, which keeps the lookup
        // running.
        return START_STICKY;
    }

    @Override
    public void onPrimaryClipChanged() {
        ClipData clip = clipboard.getPrimaryClip();
        // Clips without text, such as images or URIs, are ignored.
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return;
        }
        String text = clip.getItemAt(0).getText().toString().trim();
        if (text.length() == 0) {
            return;
        }
        // The lookup uses the language pair of the shared Defaults, so it follows course changes.
        String meaning = new DatabaseInterface(getApplicationContext()).getDictionaryMeaningFromTable(text, Defaults.getInstance(getApplicationContext()).fromLanguage);
        if (CAUtility.isValidString(meaning)) {
            CAUtility.showToast(getApplicationContext(), text + ": " + meaning);
        }
    }

    @Override
    public void onDestroy() {
        clipboard.removePrimaryClipChangedListener(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
