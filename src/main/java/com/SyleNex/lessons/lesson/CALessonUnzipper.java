/*
 * Copies the bundled course content out of the app's assets into internal storage and then
 * registers it in the database. doUnzipping works in a fixed order: the lesson-details JSON, the
 * image, audio and dictionary archives, the main lessons archive, then lesson packages, lessons,
 * testouts and snippets. Failures in the first four steps are swallowed, while a failure from the
 * lessons archive onward skips the completion flag and the broadcast. startUnzipping runs the work
 * on the caller's thread or on a new thread held in the static instance, and the static unzipping
 * and conditionalUnzip flags are shared by all callers. On success a preference records
 * completion, and the main thread starts the content downloaders and broadcasts
 * ACTION_LESSONS_UNZIPPED.
 */
package com.SyleNex.lessons.lesson;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.unzip.ContentUnzipper;
import com.SyleNex.common.unzip.FileUnzipper;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.LessonPackage;
import com.SyleNex.database.entity.Testout;
import com.SyleNex.download.content.CAB2BContentDownloader;
import com.SyleNex.download.content.CABrandedB2BContentDownloader;
import com.SyleNex.download.content.CAContentDownloader;
import com.SyleNex.download.content.CAContentVersionChecker;
import com.SyleNex.settings.course.CAAvailableCourses;
import com.SyleNex.settings.defaults.Defaults;

import java.io.File;
import java.io.InputStream;
import java.util.Locale;

import org.json.JSONArray;

public final class CALessonUnzipper implements Runnable {
    public static final float VERSION_LESSONS = 1.0f;
    public static CALessonUnzipper instance;
    public static final String ACTION_LESSONS_UNZIPPED = "LESSONS_UNZIPPED"; // Action to indicate that lessons have been unzipped
    /**
     * Thread created by startUnzipping for a threaded run; doUnzipping compares it with the
     * current thread to decide whether it may clear the shared flags, and run and cancelUnzipping
     * set it to null.
     */
    public Thread unzipThread;
    public static boolean unzipping = false;
    /**
     * Copied from startUnzipping's argument and passed on to Lesson.updateLessons; it is reset to
     * false when a run ends.
     */
    public static boolean conditionalUnzip= false;

    /**
     * Checks whether the bundled lessons have been unzipped.
     */
    public static boolean hasUnzipped(Context context) {
        // Defaults to false, so a fresh install reads as not unzipped; only a doUnzipping run that
        // gets past updateLessonPackages and addSnippetToDb sets it to true.
        return Preferences.get(context, "LESSONS_UNZIPPED_INITIALLY", false);
    }

    /**
     * Checks whether unzipping is ongoing.
     */
    public static boolean isUnzipping() {
        return unzipping;
    }

    /**
     * Resets the content to force re-unzipping.
     */
    public static void resetContent(Context context) {
        // Only the flag is cleared; files already written under the files directory are left where
        // they are.
        Preferences.put(context, "LESSONS_UNZIPPED_INITIALLY", false);
    }

    public static void doUnzipping() {
        // Set here as well as in startUnzipping, so a direct synchronous call also makes
        // isUnzipping report true.
        unzipping = true;
        InputStream in = null;

        try {
            Context context = CAApplication.getApplication();
            // Target folder for the details file, images, audios and lessons; the dictionary
            // archive goes to a separate Dictionaries folder.
            String unzipToFolder = context.getFilesDir() + "/Downloadable Lessons/";
            Log.d("MissingTestout","inside doUnzipping : "+unzipToFolder);
            Defaults defaults = Defaults.getInstance(context);
            try {

                // The name comes from the current language pair, lower-cased with Locale.US so
                // that locale rules such as the Turkish dotted i cannot change it; a fromLanguage
                // of English and a toLanguage of Spanish gives
                // english_to_spanish_lesson_details.json.
                String detailFileName = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + "_lesson_details.json";
                Log.d("MissingTestout","inside doUnzipping  - detailFile: "+detailFileName);
               File filenew = new File("CourseDetails/"+detailFileName);
               if(filenew.exists()){
                   Log.d("MissingTestoutNew","Exitsstst");
               }else {
                   Log.d("MissingTestoutNew","Not Exissttess ");
               }
                CAUtility.copyAssetFileToInternalStorage(context, "CourseDetails/"+detailFileName, unzipToFolder+detailFileName);
            } catch (Throwable e) {
                // Failure of this is non-fatal.
                Log.d("MissingTestout","CATCHHH ");
                CAUtility.printStackTrace(e);
            }

                // The same stream variable is reused for the dictionary archive below, and each
                // use closes it in its own finally block.
                InputStream ii = null;
            try {

                ii = context.getAssets().open("CourseDetails/lesson_images.zip");
                FileUnzipper imageUnzipper = new FileUnzipper(ii, unzipToFolder, false);
                imageUnzipper.unzip();

            } catch (Throwable e) {
                // Failure of this is non-fatal.
            }finally {
                try {
                    if (ii != null) {
                        ii.close();
                    }
                } catch (Throwable e){

                }
            }

            // Same pattern as the images: a missing or broken audio archive is skipped and the run
            // goes on.
            try {
                in = context.getAssets().open("CourseDetails/lesson_audios.zip");
                FileUnzipper imageUnzipper = new FileUnzipper(in, unzipToFolder, false);
                Log.d("AudiosUnzip","Unzipped");
                imageUnzipper.unzip();

            } catch (Throwable e) {
                // Failure of this is non-fatal.
            }finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (Throwable e){

                }
            }

            try {
                Log.d("DictionaryDefault","step 1 ");
                // Dictionary words are saved to the database only if this archive opened and
                // unzipped without throwing, because saveDefaultDictionary sits inside the same
                // try.
                ii = context.getAssets().open("CourseDetails/lesson_dictionary.zip");
                String filePath = context.getFilesDir() + "/Dictionaries/";
                Log.d("DictionaryDefault","filePathi is "+filePath);
                FileUnzipper imageUnzipper = new FileUnzipper(ii, filePath, false);
                imageUnzipper.unzip();
                // Save the default dictionary from the assets
                saveDefaultDictionary(CAApplication.getApplication());
            } catch (Throwable e) {
                // Failure of this is non-fatal.
            }finally {
                try {
                    if (ii != null) {
                        ii.close();
                    }
                } catch (Throwable e){

                }
            }

            // From here on nothing catches locally: if the lessons archive, updateLessonPackages
            // or addSnippetToDb throws, the outer catch ends the run without setting the
            // completion flag or sending the broadcast.
            ContentUnzipper unzipper = new ContentUnzipper(context, "CourseDetails/lessons.zip", unzipToFolder, 0);
            Log.d("SNIPPDETDE","unzipper ke baad CourseDetails/lessons.zip path is "+unzipToFolder);
            unzipper.unzip();
            CAUtility.listDirectory("SNIPPDETDE",new File(unzipToFolder),0);
            updateLessonPackages(context, defaults,unzipToFolder);
            addSnippetToDb(context);

            // After unzipping had been done, set the flag as true.
            Preferences.put(context, "LESSONS_UNZIPPED_INITIALLY", true);

            // Service starts and the broadcast are posted to the main looper, so they run on the
            // UI thread even when this method runs on the worker thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Context context = CAApplication.getApplication();
                    String initialScreenType = Preferences.get(context,
                            "INITIAL_SCREEN_TYPE", "1");
                    // Downloaders start only when INITIAL_SCREEN_TYPE is "1", which is also its
                    // default when unset; the broadcast below is sent in every case.
                    if("1".equalsIgnoreCase(initialScreenType)){
                        Intent intent = new Intent(context, CAContentDownloader.class);
                        Log.d("ContentDownlaod","Called from 2");
                        intent.putExtra("conditionalDownload","true");
                        // From Oreo on, background code must use startForegroundService; older
                        // versions use plain startService.
                        if(CAUtility.isOreo()){
                            context.startForegroundService(intent);

                        } else {
                            context.startService(intent);
                        }

                        CAContentVersionChecker.enqueueWork(context, new Intent());

                        // B2B downloads start only for a non-zero organizationId; isBrandedB2B
                        // picks which of the two downloader services runs, and only the
                        // non-branded one gets the isConditionalDownload extra.
                        if (Defaults.getInstance(context).organizationId != 0) {

                            if (Defaults.getInstance(context).isBrandedB2B) {
                                Log.d("B2BService", "11");
                                Intent b2bintent = new Intent(context, CABrandedB2BContentDownloader.class);
                                if (CAUtility.isOreo()) {
                                    context.startForegroundService(b2bintent);

                                } else {
                                    context.startService(b2bintent);
                                }
                            } else {
                                Log.d("B2BService", "12");
                                Intent b2bintent = new Intent(context, CAB2BContentDownloader.class);
                                b2bintent.putExtra("isConditionalDownload", true);
                                if (CAUtility.isOreo()) {
                                    context.startForegroundService(b2bintent);

                                } else {
                                    context.startService(b2bintent);
                                }
                            }
                        }

                    }
                    Intent intent = new Intent(ACTION_LESSONS_UNZIPPED);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            });
        } catch (Throwable e) {
            // Errors are logged only in debug mode; otherwise the failure shows only as the
            // missing completion flag.
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Throwable e2) {
            }
            // Both flags are cleared even on failure, unless a newer threaded run has replaced
            // this one, so each call must pass conditionalUnzips again.
            if (instance == null || instance.unzipThread == Thread.currentThread()) {
                unzipping = false;
                conditionalUnzip= false;
            }
        }
    }

    /**
     * Reads snippets from the files that doUnzipping unpacked. The language-pair file is tried
     * first, and the generic_to_ file only when the first is absent; when neither exists, nothing
     * is added. For example, with toLanguage Spanish and only
     * generic_to_spanish_snippet_details.json present, that file is used.
     */
    public static void addSnippetToDb(Context context){
        Defaults defaults = Defaults.getInstance(context);
        String snippetNameFileName = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + "_snippet_details.json";

        String snippetNameFileName_Generic = "generic_to_" + defaults.toLanguage.toLowerCase(Locale.US) + "_snippet_details.json";
        String savePath_Snippet_Generic = context.getFilesDir() + "/Downloadable Lessons/" + snippetNameFileName;
        String savePath_generic = context.getFilesDir() + "/Downloadable Lessons/" + snippetNameFileName_Generic;
        Log.d("SNIPPDETDE","savePath "+savePath_Snippet_Generic+":"+savePath_generic);
        File filePathGeneric = new File(savePath_Snippet_Generic);
        File filePathSnippet = new File(savePath_generic);
        Log.d("SNIPPDETDE","Exits info "+filePathGeneric.exists()+":"+filePathSnippet.exists());
        if(filePathGeneric.exists()){
            CAUtility.addSnippetToDB(context,savePath_Snippet_Generic);
        } else if(filePathSnippet.exists()){
            CAUtility.addSnippetToDB(context,savePath_generic);
        }
    }

    /**
     * Writes lesson package rows for the current course, then lessons and testouts from the course
     * data. The package table is found by matching defaults.courseId against each course entry; if
     * no entry matches, no packages are written but lessons still are.
     */
    public static void updateLessonPackages(Context context, Defaults defaults,String unzipToFolder) {
        // Column 4 of a course entry is its id, column 10 its lesson package ranges.
        int[][] audioUrl = null;
        for (int i = 0; i < CAAvailableCourses.COURSES.length; i++) {
            int courseId = (Integer)CAAvailableCourses.COURSES[i][4];
            if(defaults.courseId == courseId) {
                audioUrl = (int[][])CAAvailableCourses.COURSES[i][10];
                break;
            }
        }

        JSONArray jsonArray = null;
        try{
            jsonArray = CAUtility.getCourseData(context);
        }catch (Exception ex){
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
        int count = jsonArray.length();
        if(audioUrl != null) {
            for(int i=0; i< audioUrl.length; i++) {
                int[] currentPackage = audioUrl[i];
                // The first package is written with its range exactly as listed, whatever the
                // lesson count.
                if(i == 0) {
                    LessonPackage.update(currentPackage[0], defaults.courseId, currentPackage[1], currentPackage[2], 0, 1, false, true, 0);
                } else {
                    // Later packages are kept only if the course has more lessons than the
                    // package's start value, and their end is clamped to the lesson count. With 30
                    // lessons, {p, 25, 40} is written as 25 to 30, while {p, 40, 50} is skipped
                    // because 30 is not greater than 40.
                    if(count > currentPackage[1]) {
                        int lastLesson = currentPackage[2] > count ? count : currentPackage[2];
                        LessonPackage.update(currentPackage[0], defaults.courseId, currentPackage[1], lastLesson, 0, 1, false, true, 0);
                    }
                }
            }
        }

        try {
            // Course data is read again here; failures in this block are only logged, so the run
            // still goes on to snippets and the completion flag.
            JSONArray lessons = CAUtility.getCourseData(context);

            Lesson.updateLessons(defaults.courseId, 0, lessons,conditionalUnzip);
            Testout.updateTestouts(lessons, 0);
        } catch (Throwable e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * Interrupts the running unzip thread, if any, and clears the instance.
     */
    public static void cancelUnzipping() {
        // After this the running thread sees instance as null, so its finally block still clears
        // the shared flags and run skips its own cleanup.
        if (instance != null) {
            if (instance.unzipThread != null) {
                instance.unzipThread.interrupt();
                instance.unzipThread = null;
            }

            instance = null;
        }
    }

    @Override
    public void run() {
        // This runs on the worker thread. The instance is cleared afterwards unless
        // cancelUnzipping already cleared or replaced it.
        doUnzipping();
        // After unzipping has finished stop the thread.
        if (instance == this) {
            // Without the check above, a run that was replaced by a newer startUnzipping would
            // null out the newer instance here.
            try {
                instance.unzipThread = null;
                instance = null;
            } catch (Throwable e) {
            }
        }
    }

    public static void startUnzipping(boolean startNewThread, boolean conditionalUnzips) {
        // Set before either branch so the flag is in place when updateLessonPackages reads it; a
        // second call made while a threaded run is going also changes it for that run.
        conditionalUnzip = conditionalUnzips;
        if (startNewThread) {
            // Marked true before the thread starts, so isUnzipping reports the run at once rather
            // than only when the thread reaches doUnzipping.
            unzipping = true;
            // Each threaded call replaces instance without stopping an earlier thread; the earlier
            // run then leaves the flags alone in its finally block because it no longer owns
            // instance.
            instance = new CALessonUnzipper();
            instance.unzipThread = new Thread(instance);
            instance.unzipThread.start();
        } else {
            // Without a new thread, the whole unzip, including the database writes, runs on the
            // caller's thread and blocks it until done.
            doUnzipping();
        }
    }


    public static void saveDefaultDictionary(Context context){
        DatabaseInterface databaseInterface = new DatabaseInterface(context);
        Defaults defaults = Defaults.getInstance(context);

        // Words are stored under the source language from Defaults; the lines after this only log
        // completion.
        databaseInterface.SaveCompleteDictionaryDefault(defaults.fromLanguage);
        Log.i("DicationaryDownload","Download completed pre 5 ");
        Log.i("DicationaryDownload","Download completed");
    }


}
