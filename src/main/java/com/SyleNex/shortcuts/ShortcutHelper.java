/*
 * Builds and maintains launcher shortcuts for homework, helpline, translation and multiplayer
 * through the platform ShortcutManager. Each shortcut carries two intents, the main screen first
 * and the feature's trampoline activity last, so opening it lands on the feature with the main
 * screen beneath. getShortcuts merges dynamic and pinned shortcuts by id, and both updateShortcut
 * forms use it to find the shortcut to rebuild, keeping its intents. Update results go through
 * reportUpdateResult, which shows a toast when the manager refuses the call.
 */
package com.SyleNex.shortcuts;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.DrawableRes;

import com.SyleNex.common.CAUtility;
import com.SyleNex.landingpage.NewMainActivity;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Helper wrapper class to make it easier to
 * 1. Create/ update shortcuts
 * 2. Enable/ disable shortcuts
 * 3. Report whether ShortcutManager call succeeded
 * 4. Get a list of currently installed shortcuts
 */
public class ShortcutHelper {

    public final Context context;
    /**
     * Looked up by class from the context; ShortcutManager exists from API level 25.
     */
    public final ShortcutManager shortcutManager;

    public ShortcutHelper(Context context) {
        this.context = context;
        shortcutManager = context.getSystemService(ShortcutManager.class);
    }

    /**
     * The id is matched case-insensitively, but it is passed to the builder exactly as given. An
     * id outside the four known ones adds nothing.
     */
    public void addShortCut(String id, int rank){
        Class className = null;
        int drawableID = 0;
        String labelName = null;
        if("homework".equalsIgnoreCase(id)){
            className = HomeworkShortCutActivity.class;
            drawableID = R.drawable.homework_shortcut;
            labelName = "Daily Homework";
        }else if("helpline".equalsIgnoreCase(id)){
            className = HelplineShortCutActivity.class;
            drawableID = R.drawable.helpline_shortcut;
            labelName = "English Helpline";
        }else if("translation".equalsIgnoreCase(id)){
            className = TranslationShortCutActivity.class;
            drawableID = R.drawable.translation_shortcut;
            labelName = "Translation Service";
        }else if("multiplayer".equalsIgnoreCase(id)){
            className = MultiPlayerShortCutActivity.class;
            drawableID = R.drawable.multiplayer_shortcut;
            labelName = "Multiplayer Games";
        }
        if(className != null){
            Intent intent1 = new Intent(context, className);
            intent1.setAction(Intent.ACTION_VIEW);
            Intent intent2 = new Intent(context, NewMainActivity.class);
            intent2.setAction(Intent.ACTION_VIEW);

            ShortcutInfo info = new ShortcutInfo.Builder(context, id)
                    .setIntents(new Intent[]{intent2, intent1})
                    .setIcon(Icon.createWithResource(context, drawableID)).setShortLabel(labelName).setRank(rank)
                    .build();
            // A dynamic shortcut with the same id is replaced, and rank orders it among the
            // dynamic shortcuts.
            shortcutManager.addDynamicShortcuts(Arrays.asList(info));
        }
    }

    /**
     * Builds the same two-intent shortcut as addShortCut for an explicit activity, label and icon,
     * but does not publish it; the caller passes the result to the manager.
     */
    public ShortcutInfo createShortcut(final Class className, final String shortcutShortLabel, @DrawableRes final int drawableIcon, final String shortcutId, int rank) {
        Intent intent1 = new Intent(context, className);
        intent1.setAction(Intent.ACTION_VIEW);
        Intent intent2 = new Intent(context, NewMainActivity.class);
        intent2.setAction(Intent.ACTION_VIEW);

        return new ShortcutInfo.Builder(context, shortcutId).setIntents(new Intent[]{intent2, intent1})
                .setIcon(Icon.createWithResource(context, drawableIcon)).setShortLabel(shortcutShortLabel).setRank(rank)
                .build();
    }

    public void updateShortcut(final String pShortcutId, final String newLabel, final int newIconResId, final boolean enabled, String deepLink) {
        // The lookup and update run on the shared thread pool instead of the caller's thread.
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                List<ShortcutInfo> updatedShortcuts = new ArrayList<>();

                for (ShortcutInfo shortcutInfo : getShortcuts()) {
                    // Immutable shortcuts come from the manifest and cannot be updated.
                    if (shortcutInfo.isImmutable()) continue;
                    if (pShortcutId.equalsIgnoreCase(shortcutInfo.getId())) {
                        ShortcutInfo item = new ShortcutInfo.Builder(context, pShortcutId)
                                .setIntents(shortcutInfo.getIntents()).setIcon(Icon.createWithResource(context, newIconResId))
                                .setShortLabel(newLabel).build();
                        updatedShortcuts.add(item);
                        // getShortcuts yields each id once, so the first match ends the search.
                        break;
                    }
                }

                // When no shortcut matches, the manager is not called and no result is reported.
                if (updatedShortcuts.size() > 0) {
                    notifyUpdateResult(ShortcutHelper.this, shortcutManager.updateShortcuts(updatedShortcuts));
                }
                return null;
            }
        };
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Synchronous variant that keeps the existing label and intents, sets a new rank and resets
     * the icon from the id.
     */
    public void updateShortcut(String shortId, int rank){
        List<ShortcutInfo> updatedShortcuts = new ArrayList<>();

        for (ShortcutInfo shortcutInfo : getShortcuts()) {
            if (shortcutInfo.isImmutable()) continue;
            if (shortId.equalsIgnoreCase(shortcutInfo.getId())) {
                // An id outside the four listed in the switch keeps the app launcher icon.
                int drawableID = R.drawable.ic_launcher;
                switch (shortId){
                    case "homework":
                        drawableID = R.drawable.homework_shortcut;
                        break;
                    case "helpline":
                        drawableID = R.drawable.helpline_shortcut;
                        break;
                    case "translation":
                        drawableID = R.drawable.translation_shortcut;
                        break;
                    case "multiplayer":
                        drawableID = R.drawable.multiplayer_shortcut;
                        break;
                }

                ShortcutInfo item = new ShortcutInfo.Builder(context, shortId)
                        .setIntents(shortcutInfo.getIntents()).setIcon(Icon.createWithResource(context, drawableID))
                        .setShortLabel(shortcutInfo.getShortLabel()).setRank(rank).build();
                updatedShortcuts.add(item);
                break;
            }
        }

        if (updatedShortcuts.size() > 0) {
            reportUpdateResult(shortcutManager.updateShortcuts(updatedShortcuts));
        }
    }

    /**
     * updateShortcuts returns false when the caller is rate-limited, which triggers the toast. A
     * null result fails on unboxing and falls into the catch, which logs and shows the error
     * instead.
     */
    public final void reportUpdateResult(Boolean result) {
        try {
            if(!result) CAUtility.showToast(context, "Call to ShortcutManager is rate-limited");

        } catch (Exception e) {
            Log.e("ShortcutHelper", "Caught Exception", e);
            CAUtility.showToast(context, "Error while calling ShortcutManager: " + e.toString());
        }
    }
    
    /**
     * Disables the shortcut with the given pId
     */
    public void disableShortcut(final String pId) {
        shortcutManager.disableShortcuts(Arrays.asList(pId));
    }

    /**
     * Enables the shortcut with the given pId
     */
    public void enableShortcut(final String pId) {
        shortcutManager.enableShortcuts(Arrays.asList(pId));
    }

    /**
     * Return a list of all dynamic and pinned shortcuts, uniquely identified by their id.
     * Ignore immutable shortcuts, i.e. shortcuts which come from manifest.
     */
    public List<ShortcutInfo> getShortcuts() {
        List<ShortcutInfo> shortcutInfos = new ArrayList<>();
        // Holds shortcut ids, not labels, and is used to drop duplicates.
        HashSet<String> addedShortcutLabels = new HashSet<>();

        for (ShortcutInfo shortcutInfo : shortcutManager.getDynamicShortcuts()) {
            if (shortcutInfo.isImmutable()) continue;
            shortcutInfos.add(shortcutInfo);
            // Dynamic shortcuts go in first, so one that is both dynamic and pinned appears once,
            // in its dynamic form.
            addedShortcutLabels.add(shortcutInfo.getId());
        }

        for (ShortcutInfo shortcutInfo : shortcutManager.getPinnedShortcuts()) {
            if (shortcutInfo.isImmutable()) continue;
            if (!addedShortcutLabels.contains(shortcutInfo.getId())) {
                shortcutInfos.add(shortcutInfo);
                addedShortcutLabels.add(shortcutInfo.getId());
            }
        }

        return shortcutInfos;
    }

    public void maybeRestoreAllDynamicShortcuts() {
        // Restores only when the app has neither dynamic nor pinned shortcuts, so an existing set
        // is never overwritten.
        if (shortcutManager.getDynamicShortcuts().size() == 0 && shortcutManager.getPinnedShortcuts().size() == 0) {
            List<ShortcutInfo> shortcuts = new ArrayList<>();
            shortcuts.add(createShortcut(HomeworkShortCutActivity.class, "Daily Homework", R.drawable.homework_shortcut, "homework", 0));
            shortcuts.add(createShortcut(HelplineShortCutActivity.class, "English Helpline", R.drawable.helpline_shortcut, "helpline", 1));
            shortcuts.add(createShortcut(TranslationShortCutActivity.class, "Translation Service", R.drawable.translation_shortcut, "translation", 2));
            shortcuts.add(createShortcut(MultiPlayerShortCutActivity.class, "MultiPlayer Games", R.drawable.multiplayer_shortcut, "multiplayer", 3));

            // Replaces the whole dynamic list with these four shortcuts, ranked 0 to 3 in the
            // order added.
            shortcutManager.setDynamicShortcuts(shortcuts);
        }
    }

    public void removeShortcut(final String pShortcutId) {
        // Affects only the dynamic list; a pinned copy of the same id stays on the launcher.
        shortcutManager.removeDynamicShortcuts(Arrays.asList(pShortcutId));
    }

    /**
     * This static form lets the AsyncTask in updateShortcut report the result.
     */
    public static void notifyUpdateResult(ShortcutHelper shortcutHelper, Boolean result) {
        shortcutHelper.reportUpdateResult(result);
    }
}
