/*
 * Keeps downloaded lesson content in step with version counters published by the server.
 * onHandleWork downloads a versions descriptor for the current from/to language pair and compares
 * each counter with the copy saved in preferences under VERSION_JSON_DATA. On the first run it
 * instead treats every present key as changed. It then runs only the refresh steps whose counters
 * rose: nudge base audio, lesson audio, lesson details, snippets, special avatars, lesson image
 * packages and word meanings. Only audio_base_details, audio_lesson_details, word_meme_details and
 * per-package image versions are written back, each after its own step succeeds. The static
 * checkAudioFiles and downloadAudioFiles read the local lesson audio descriptor, work out which
 * audio, avatar and image files a lesson lacks, and fetch them.
 */
package com.SyleNex.download.content;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.unzip.FileUnzipper;
import com.SyleNex.landingpage.FetchSpeciaAvatarsFromServer;
import com.SyleNex.lessons.lesson.CALessonUnzipper;
import com.SyleNex.practice.speaknlearn.ConversationGameAvatar;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.TaskBulkDownloader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A service that will check for new updates of the contents and initiate the download of the same
 * All the files are checked against version JSON
 */
public class CAContentVersionChecker extends CAJobIntentService {
    
    /**
     * Remote prefix that is joined with file names from the descriptors to build the URLs for
     * lesson audio and nudge zips.
     */
    public static final String DOWNLOAD_BASE_PATH = TaskBulkDownloader.BASE_PATH + "Lesson_audio/";
    /**
     * Relative path appended to getFilesDir(); it begins with a slash because the files-dir string
     * has no trailing separator, and the lowercase from-language code is added after it as a
     * folder.
     */
    public static final String SAVE_BASE_PATH = "/Downloadable Lessons/Lesson_audio/";

    /**
     * Returns a 7-slot array: [0] "exists" or "notExists", [1] audio file name, [2] avatar name,
     * [3] missing image names, [4] video avatar JSON string, [5] background image name, [6] base
     * key. Slots 2 to 5 are null when the lesson has no video avatar or needs a newer app. It
     * returns null when the lesson id is absent, the version is -1, or any exception occurs. It
     * only reads local files and never downloads.
     */
    public static Object[] checkAudioFiles(Context context, int lessonId){
        // Stays "default" unless the lesson has a video avatar that passes the version check; it
        // selects the per-base nudge mapping overrides and matches the nudge zip naming used by
        // checkForNudges and downloadNudges.
        String base = "default";
        try{
            //.Defaults from and to language
            Defaults defaults = Defaults.getInstance(context);

            //.Descriptor JSON name/URL
            String jsonName = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + "_lesson_audio.json";
            // refreshLessonAudio writes the lesson audio descriptor to this same path; any failure
            // to read or parse it ends in the outer catch, which returns null.
            String finalJson = context.getFilesDir()+"/Downloadable Lessons/" + jsonName;

            JSONObject rootObject = new JSONObject(CAUtility.readFile(context, finalJson));
            if (rootObject.length() > 0) {
                // Lesson entries are keyed by the decimal lesson id, so lessonId 3 looks up "3".
                // The mapping objects NudgesExpressionMapping and NudgesPhoneMapping share the
                // same root object.
                if(rootObject.has(""+lessonId)) {
                    JSONObject remoteLessonsJson = rootObject.optJSONObject("" + lessonId);
                    int version = remoteLessonsJson.optInt("version");
                    // A version of -1 marks a lesson with nothing to fetch. optInt yields 0 for a
                    // missing key, so a lesson without a version does not take this branch.
                    if (-1 == version) {
                        return null;
                    }
                    String audioFileName = remoteLessonsJson.optString("name");
                    // Local target for the lesson-level audio, used when there is no video avatar;
                    // the avatar branch below replaces both the name and the path.
                    String requiredName = SAVE_BASE_PATH + defaults.fromLanguage.toLowerCase(Locale.US) + "/" + audioFileName;
                    String savePath = context.getFilesDir() + requiredName;

                    // Top-level override tables keyed by base name. Each value is an object whose
                    // keys map to arrays that replace the avatar's own mapping entries.
                    JSONObject nudegesExpressionMappingJson = rootObject.optJSONObject("NudgesExpressionMapping");
                    JSONObject nudegesPhoneMappingJson = rootObject.optJSONObject("NudgesPhoneMapping");

                    JSONObject videoAvatarJsonTemp = remoteLessonsJson.optJSONObject("videoAvatarJson");
                    // Without a video avatar only the audio file decides the status. The array
                    // still has seven slots so callers can index it the same way in every case.
                    if(videoAvatarJsonTemp == null) {
                        if(new File(savePath).exists()) {
                            return new Object[]{"exists", audioFileName, null, null, null, null, base};
                        }
                        return new Object[]{"notExists", audioFileName, null, null, null, null, base};
                    }

                    // Integer.valueOf on the string form throws NumberFormatException when the key
                    // is absent or not numeric; the outer catch then turns this into a null
                    // result.
                    int minAppVersion = Integer.valueOf(videoAvatarJsonTemp.optString("minAppVersion"));
                    int appVersion = Integer.valueOf("999");
                    // The comparison uses the fixed value 999, so only a minAppVersion above 999
                    // (for example 1000) takes this branch. That branch reports the lesson-level
                    // audio alone, with base "default".
                    if(minAppVersion > appVersion) {
                        if(new File(savePath).exists()) {
                            return new Object[]{"exists", audioFileName, null, null, null, null, "default"};
                        }
                        return new Object[]{"notExists", audioFileName, null, null, null, null, "default"};
                    }

                     base = videoAvatarJsonTemp.optString("base", "default");
                     // From here the avatar entry's own name replaces the lesson audio name, so
                     // savePath and result[1] both refer to the avatar's file.
                     audioFileName = videoAvatarJsonTemp.optString("name");

                     requiredName = SAVE_BASE_PATH + defaults.fromLanguage.toLowerCase(Locale.US) + "/" + audioFileName;
                     savePath = context.getFilesDir() + requiredName;
                    JSONObject expressionMapping = videoAvatarJsonTemp.optJSONObject("FriendExpressionMappings");
                    // Merges the base's override table into FriendExpressionMappings key by key.
                    // If the mapping has keys a and b and the override has only b, b's array is
                    // replaced and a is kept. The put calls change the mapping object in place.
                    if (expressionMapping != null && nudegesExpressionMappingJson != null) {
                        // Lets modify the expression mapping before sending for the download
                        JSONObject configJson = nudegesExpressionMappingJson.optJSONObject(base);
                        if (configJson != null && configJson.length() > 0) {
                            // update the expression mapping
                            Iterator<String> iterator = configJson.keys();
                            JSONArray tempArray;
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                tempArray = configJson.optJSONArray(key);
                                // With org.json, putting a null value removes the key. An override
                                // value that is not an array therefore deletes that entry from the
                                // mapping instead of replacing it.
                                expressionMapping.put(key, tempArray);
                            }
                            videoAvatarJsonTemp.put("FriendExpressionMappings", expressionMapping);
                        }
                    }

                    JSONObject phoneMapping = videoAvatarJsonTemp.optJSONObject("FriendPhoneMappings");
                    // Same key-by-key merge for FriendPhoneMappings, driven by the same base key
                    // as the expression overrides.
                    if (phoneMapping != null && nudegesPhoneMappingJson != null) {
                        // Lets modify the phone mapping before sending for the download
                        JSONObject configJson = nudegesPhoneMappingJson.optJSONObject(base);
                        if (configJson != null && configJson.length() > 0) {
                            // update the phone mapping
                            Iterator<String> iterator = configJson.keys();
                            JSONArray tempArray;
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                tempArray = configJson.optJSONArray(key);
                                phoneMapping.put(key, tempArray);
                            }
                            videoAvatarJsonTemp.put("FriendPhoneMappings", phoneMapping);
                        }
                    }

                    // The avatar name selects the zip <avatar>.zip in the language folder; a fixed
                    // default name is used when the entry has no "avatar" key.
                    String avatarJsonName = videoAvatarJsonTemp.optString("avatar", "avatar_nishant");

                    // This is the same object as videoAvatarJsonTemp rather than a copy, so the
                    // string returned in slot 4 already carries the merged override mappings.
                    JSONObject avatarJson = videoAvatarJsonTemp;
                    String avatarZipName = SAVE_BASE_PATH + defaults.fromLanguage.toLowerCase(Locale.US) + "/" + avatarJsonName + ".zip";
                    String avatarZipPath = context.getFilesDir() + avatarZipName;

                    // Collects the unique "<image2>.png" names of replacement images that are not
                    // yet present in the language's images folder.
                    ArrayList<String> missingImages = new ArrayList<String>();
                    // If expressionMapping is null, keys() throws and this catch leaves the list
                    // empty. A non-array value stops the scan at that key but keeps the names
                    // gathered so far.
                    try {
                        Iterator<String> iterator = expressionMapping.keys();
                        JSONArray tempArray;
                        JSONObject tempJson;
                        JSONArray replaceArray;
                        String key1;
                        String key;
                        File file;
                        while (iterator.hasNext()) {
                            key = iterator.next();
                            tempArray = expressionMapping.optJSONArray(key);
                            for (int i = 0; i < tempArray.length(); i++) {
                                tempJson = tempArray.optJSONObject(i);
                                // Only expression entries with a "replace" array contribute. An
                                // image2 of "x" is checked as images/x.png under
                                // Lesson_audio/<lang>.
                                if (tempJson.has("replace")) {
                                    replaceArray = tempJson.getJSONArray("replace");
                                    for (int j = 0; j < replaceArray.length(); j++) {
                                        // This per-replacement try skips a replacement without
                                        // image2 and leaves the rest of the array to be scanned.
                                        try {
                                            key1 = replaceArray.getJSONObject(j).getString("image2") + ".png";
                                            file = new File(context.getFilesDir() + SAVE_BASE_PATH + defaults.fromLanguage.toLowerCase(Locale.US) + "/images/" + key1);
                                            // The contains check keeps each name once, so an image
                                            // referenced by several expressions is downloaded only
                                            // once.
                                            if(!file.exists() && !missingImages.contains(key1)) {
                                                missingImages.add(key1);
                                            }
                                        } catch(Exception e) {
                                            if(CAUtility.isDebugModeOn) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch(Exception e) {
                        if(CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }

                    String backgroundImageName = videoAvatarJsonTemp.optString("background")+".png";
                    // Background images live in the same images folder as the expression images;
                    // the ".png" suffix is added to the configured name.
                    File backgroundImageFile = new File(context.getFilesDir() + SAVE_BASE_PATH + defaults.fromLanguage.toLowerCase(Locale.US) + "/images/" + backgroundImageName);

                    // Reports "notExists" when any of four items is missing: the avatar audio, the
                    // avatar zip, a replacement image, or the background. The missing-image list
                    // is returned in both cases and is empty when everything exists.
                    if(!(new File(savePath).exists()) || !(new File(avatarZipPath).exists()) ||
                            (missingImages.size() != 0) || !(backgroundImageFile.exists())) {
                        return new Object[]{"notExists", audioFileName, avatarJsonName, missingImages, avatarJson.toString(), backgroundImageName, base};
                    }
                    return new Object[]{"exists", audioFileName, avatarJsonName, missingImages, avatarJson.toString(), backgroundImageName, base};
                }
            }
        } catch(Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
            return null;
        }
        // Reached when the descriptor is an empty object or has no entry for this lesson id.
        return null;
    }

    /**
     * Tells whether the nudge zip for a base has been downloaded, using the naming in
     * downloadNudges. "default" (any case) gives <lang>.zip; another base such as "b2" gives
     * <lang>_b2.zip. The path equals getFilesDir() + SAVE_BASE_PATH + <lang>. It checks the zip
     * itself, which downloadNudges leaves in place after extraction.
     */
    public static boolean checkForNudges(Context context, String base){
        Defaults defaults = Defaults.getInstance(context);
        String nudgesFilesName = defaults.fromLanguage.toLowerCase(Locale.US) + ".zip";
        if(!"default".equalsIgnoreCase(base)) {
            nudgesFilesName = defaults.fromLanguage.toLowerCase(Locale.US) + "_" + base + ".zip";
        }

        String nudgesFilePath = context.getFilesDir()+"/Downloadable Lessons/Lesson_audio/" + defaults.fromLanguage.toLowerCase(Locale.US) + "/" +nudgesFilesName;
        return new File(nudgesFilePath).exists();
    }

    /**
     * Acts on the result of checkAudioFiles and returns at once when it is null or "exists".
     * onHandleWork calls it on the JobIntentService worker thread, so the downloads stay off the
     * main thread there.
     */
    public static void downloadAudioFiles(Context context, int lessonId) {
        Object[] result =  checkAudioFiles(context, lessonId);
        if(result == null || "exists".equalsIgnoreCase((String) result[0])) {
            return;
        }
        // Slot 1 holds the avatar's file name when the lesson has a video avatar, otherwise the
        // lesson-level audio name.
        String audioFileName = (String) result[1];
        //.Defaults from and to language
        Defaults defaults = Defaults.getInstance(context);

        String downloadLink = DOWNLOAD_BASE_PATH + audioFileName;
        String savePath = context.getFilesDir() + SAVE_BASE_PATH + defaults.fromLanguage.toLowerCase(Locale.US) + "/" + audioFileName;
        File languageFolder = new File(context.getFilesDir() + SAVE_BASE_PATH + defaults.fromLanguage.toLowerCase(Locale.US));
        File file = new File(savePath);
        // Each download is guarded by an existence check and isWithin, so a name that resolves
        // outside the language folder is skipped without notice. Download results are ignored
        // here, so a failed file stays missing and a later call retries it.
        if (!file.exists() && isWithin(languageFolder, file)) {
            CAUtility.downloadFileFromServer(downloadLink, savePath);
        }

        // Slot 4 is non-null only when checkAudioFiles reached the video avatar branch, which is
        // also the only case in which slots 2, 3 and 5 are set.
        if(result[4] != null) {

            String avatarJsonName = (String) result[2];
            // Unchecked cast; checkAudioFiles always places an ArrayList<String> in this slot when
            // slot 4 is set.
            ArrayList<String> missingImages = (ArrayList<String>)result[3];
            String backgroundImageName = (String) result[5];


            String avatarZipName = SAVE_BASE_PATH + defaults.fromLanguage.toLowerCase(Locale.US) + "/" + avatarJsonName + ".zip";
            String avatarZipPath = context.getFilesDir() + avatarZipName;
            // The avatar zip, expression images and backgrounds come from three separate
            // ConversationGameAvatar URL prefixes. Locally the zip sits in the language folder and
            // the images in its images subfolder.
            downloadLink = ConversationGameAvatar.BASE_PATH_AVATAR + avatarJsonName + ".zip";
            File temp = new File(avatarZipPath);
            if (!temp.exists() && isWithin(languageFolder, temp)) {
                CAUtility.downloadFileFromServer(downloadLink, avatarZipPath);
            }

            if (missingImages != null && missingImages.size() > 0) {
                for (int i = 0; i < missingImages.size(); i++) {
                    String imageFileName = missingImages.get(i);
                    String imagePath = context.getFilesDir() + SAVE_BASE_PATH + defaults.fromLanguage.toLowerCase(Locale.US) + "/images/" + imageFileName;
                    downloadLink = ConversationGameAvatar.BASE_PATH_EXPRESSION + imageFileName;
                    File imageFile = new File(imagePath);
                    // The missing list was built at check time, so existence is tested again to
                    // skip images that have appeared since.
                    if (!imageFile.exists() && isWithin(languageFolder, imageFile)) {
                        CAUtility.downloadFileFromServer(downloadLink, imagePath);
                    }
                }
            }

            String backgroundImagePath = context.getFilesDir() + SAVE_BASE_PATH + defaults.fromLanguage.toLowerCase(Locale.US) + "/images/" + backgroundImageName;
            downloadLink = ConversationGameAvatar.BASE_PATH_BACKGROUND + backgroundImageName;
            File imageFile = new File(backgroundImagePath);
            if (!imageFile.exists() && isWithin(languageFolder, imageFile)) {
                CAUtility.downloadFileFromServer(downloadLink, backgroundImagePath);
            }
        }
    }

    /**
     * Enqueues work on this service with the fixed job id 1022; JobIntentService requires the same
     * id for all work enqueued for one service class. Exceptions are swallowed and printed only in
     * debug mode, so callers never see a scheduling failure.
     */
    public static void enqueueWork(Context context, Intent intent) {
        try {
            JobIntentService.enqueueWork(context, CAContentVersionChecker.class, 1022, intent);
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the JobIntentService background thread. Steps run in a fixed order: nudges, lesson
     * audio, lesson details, snippets, special avatars, image packages, word meanings. Any
     * exception skips the remaining steps, but preference writes already made are kept.
     */
    @Override
    public void onHandleWork(@NonNull Intent intent) {
        Log.d("ATTENEPOP", "CAContentVersionChecker - start ");
        try {

            // When offline it returns before touching preferences, so the next run compares
            // against the same saved counters.
            if(!CAUtility.isConnectedToInternet(getApplicationContext())){
                return;
            }

            //.Defaults from and to language
            Defaults defaults = Defaults.getInstance(getApplicationContext());

            //.Descriptor JSON name/URL
            String jsonName = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + "_versions.json";
            String downloadLink = TaskBulkDownloader.BASE_PATH + jsonName;
            String finalJson = getFilesDir()+"/Downloadable Lessons/" + jsonName;
            // The versions descriptor overwrites its local copy on every run; if that download
            // fails, nothing is compared and no counters change.
            if(!CAUtility.downloadFileFromServer(downloadLink, finalJson)){
                stopSelf();
                return;
            }


            // Holds one integer counter per content type, plus a "packages" object that describes
            // the lesson image zips.
            JSONObject newJson = new JSONObject(CAUtility.readFile(CAContentVersionChecker.this, finalJson));

            // Holds the counters applied so far; the empty default means nothing has been saved
            // yet and selects the first-run branch below.
            String oldJsonString = Preferences.get(getApplicationContext(), "VERSION_JSON_DATA", "");
            JSONObject oldJson = null;
            // Check if the latest JSON is changed with respect to old JSON , get the json if anything is changed
            boolean isAudioLessonDetailsUpdated = false, isAudioBaseDetailsUpdated = false, isLessonDetailsUpdated = false, isSnippetDetailsUpdated = false,
                    isSpecialAvatarsUpdated = false, isLessonImagesUpdated = false, isWordMemeDetailsUpdated = false, isCoinsMappingUpdated = false;
            if(CAUtility.isValidString(oldJsonString)){
                oldJson = new JSONObject(oldJsonString);
                // Each flag is set only when the new counter is strictly greater. optInt yields 0
                // for missing keys, so a newly added key with value 1 counts as updated. An old
                // lesson_details of 4 against a new 5 sets the flag; 5 against 5 does not.
                if(newJson.optInt("audio_lesson_details") > oldJson.optInt("audio_lesson_details")){
                    isAudioLessonDetailsUpdated = true;
                }
                if(newJson.optInt("lesson_details") > oldJson.optInt("lesson_details")){
                    isLessonDetailsUpdated = true;
                }
                if(newJson.optInt("audio_base_details") > oldJson.optInt("audio_base_details")){
                    isAudioBaseDetailsUpdated = true;
                }
                if(newJson.optInt("word_meme_details") > oldJson.optInt("word_meme_details")){
                    isWordMemeDetailsUpdated = true;
                }
                if(newJson.optInt("snippet_details") > oldJson.optInt("snippet_details")){
                    isSnippetDetailsUpdated = true;
                }
                if(newJson.optInt("coins_mapping") > oldJson.optInt("coins_mapping")){
                    isCoinsMappingUpdated = true;
                }
                if(newJson.optInt("special_avatar_version") > oldJson.optInt("special_avatar_version")){
                    isSpecialAvatarsUpdated = true;
                }
                Log.d("ATTENEPOP","isSpecialAvatarsUpdated iff "+isSpecialAvatarsUpdated);

                if(newJson.optInt("lesson_images") > oldJson.optInt("lesson_images")){
                    isLessonImagesUpdated = true;
                }
            }else{
                // First run: a flag is set wherever the descriptor has the key, while lesson
                // details and snippets are forced on whether present or not.
                isAudioLessonDetailsUpdated = newJson.has("audio_lesson_details");
                isAudioBaseDetailsUpdated = newJson.has("audio_base_details");
                isWordMemeDetailsUpdated = newJson.has("word_meme_details");
                isCoinsMappingUpdated = newJson.has("coins_mapping");
                isSpecialAvatarsUpdated = newJson.has("special_avatar_version");
                isLessonImagesUpdated = newJson.has("lesson_images");
                Log.d("SmilingVatars","isSpecialAvatarsUpdated Else "+isSpecialAvatarsUpdated);
                isLessonDetailsUpdated = isSnippetDetailsUpdated = true;
            }

            // No elements changed then return
            if(!isAudioBaseDetailsUpdated && !isAudioLessonDetailsUpdated && !isLessonDetailsUpdated &&
                    !isWordMemeDetailsUpdated && !isCoinsMappingUpdated && !isSpecialAvatarsUpdated &&
                    !isLessonImagesUpdated && !isSnippetDetailsUpdated){
                // Nothing changed, so the run ends without writing preferences.
                stopSelf();
                return;
            }

            if(isAudioBaseDetailsUpdated){ // If audio base details changed, download the nudges
                // The nudge counter is saved only when downloadBaseAudio returns true, so a failed
                // refresh is flagged again on the next run.
                if(downloadBaseAudio(defaults)){
                    if(oldJson == null){
                        oldJson = new JSONObject();
                    }
                    // oldJson starts as the parsed saved data, and the whole object is stored each
                    // time. Keys put by earlier steps and unrelated saved keys are therefore kept.
                    oldJson.put("audio_base_details", newJson.optInt("audio_base_details")); // Update preference for this change only when everything goes right

                    // update the preference
                    Preferences.put(getApplicationContext(), "VERSION_JSON_DATA", oldJson.toString());
                }
            }

            // refreshLessonAudio runs only when the flag is set, because of the short-circuit. It
            // fetches the new lesson audio descriptor and deletes outdated files; only lesson 1's
            // files are then fetched here.
            if(isAudioLessonDetailsUpdated && refreshLessonAudio(defaults)){
                downloadAudioFiles(getApplicationContext(), 1);

                // Local broadcast to in-process receivers, sent after lesson 1's downloads return
                // and before the counter is saved.
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.lesson.audio.refresh"));

                if(oldJson == null){
                    oldJson = new JSONObject();
                }

                // update the preference
                oldJson.put("audio_lesson_details", newJson.optInt("audio_lesson_details")); // Update preference for this change only when everything goes right
                Preferences.put(getApplicationContext(), "VERSION_JSON_DATA", oldJson.toString());
            }

            // Now check  if the lesson details are latest or not, if not start the download service again
            if(isLessonDetailsUpdated && CALessonUnzipper.hasUnzipped(CAContentVersionChecker.this)){
                Intent intent1 = new Intent(getApplicationContext(), CAContentDownloader.class);
                intent1.putExtra("lesson_details_version", newJson.optInt("lesson_details"));
                intent1.putExtra("conditionalDownload", "true");
                if(CAUtility.isOreo()){
                    startForegroundService(intent1);
                }
                else{
                    startService(intent1);
                }
            }

            // Now check if the snippet JSON is updated or not, if yes download the same
            if(isSnippetDetailsUpdated){
                // Snippets are fetched whenever flagged; no counter for them is stored here.
                CAUtility.downloadSnippetJSON(getApplicationContext());
            }

            if(isSpecialAvatarsUpdated){
                // The intent has no component; FetchSpeciaAvatarsFromServer.enqueueWork targets
                // it, and the new version travels in the "version" extra.
                Intent specialAvatarIntent = new Intent();
                specialAvatarIntent.putExtra("version", newJson.optInt("special_avatar_version"));
                FetchSpeciaAvatarsFromServer.enqueueWork(getApplicationContext(), specialAvatarIntent);
            }

            if(isLessonImagesUpdated){
                try{
                    JSONObject packagesToDownload = newJson.optJSONObject("packages");
                    JSONObject packagesDownloaded = null;

                    if(oldJson != null){
                        packagesDownloaded = oldJson.optJSONObject("packages");
                    }

                    // keep track of new version info
                    if(oldJson == null) oldJson = new JSONObject();

                    if(packagesToDownload != null){
                        // Only package keys "1" through "25" are examined; any other key under
                        // packages is ignored.
                        for(int i = 1; i <= 25; i++){ // Package 1 to 25
                                JSONObject packageToDownload = packagesToDownload.optJSONObject(""+i);
                                if(packageToDownload != null){
                                    // package Json found check version
                                    int newVersion = packageToDownload.optInt("version");
                                    // A package is skipped when its stored version is at least the
                                    // new one. Stored 2 with new 2 is skipped; new 3 is
                                    // downloaded.
                                    if(packagesDownloaded != null){
                                        JSONObject downloaded = packagesDownloaded.optJSONObject(""+i);
                                        if(downloaded != null){
                                            int downloadedVersion = downloaded.optInt("version");
                                            if(newVersion <= downloadedVersion){
                                                continue;
                                            }
                                        }
                                    }
                                    String packagePath = packageToDownload.optString("path");
                                    // The package path is used both in the URL and in the local
                                    // path. isWithin rejects a path that resolves outside the
                                    // lesson_images folder.
                                    downloadLink = TaskBulkDownloader.BASE_PATH + "lesson_images/" + packagePath;
                                    String finalBaseJson = getFilesDir() + "/Downloadable Lessons/lesson_images/" + packagePath;
                                    if(!isWithin(new File(getFilesDir() + "/Downloadable Lessons/lesson_images/"), new File(finalBaseJson))){
                                        continue;
                                    }
                                    // A failed download moves on to the next package without
                                    // recording a version, so that package is tried again on a
                                    // later flagged run.
                                    if(!CAUtility.downloadFileFromServer(downloadLink, finalBaseJson)){
                                        // skip unzipping when the download fails
                                        continue;
                                    }

                                    String zipDestinationPath = getFilesDir() + "/Downloadable Lessons/lesson_images/";
                                    // Extracts into the lesson_images folder. The zip is deleted
                                    // and the version recorded only when unzipping succeeds.
                                    if(new FileUnzipper(finalBaseJson, zipDestinationPath, false).unzip()){
                                        new File(finalBaseJson).delete();

                                        // Keep track of package location and version
                                        if(packagesDownloaded == null){
                                            packagesDownloaded = new JSONObject();
                                        }
                                        JSONObject currentPackageJson = packagesDownloaded.optJSONObject(""+i);
                                        if(currentPackageJson == null){
                                            currentPackageJson = new JSONObject();
                                        }
                                        currentPackageJson.put("version", newVersion);
                                        packagesDownloaded.put(""+i, currentPackageJson);

                                        // update the version info
                                        oldJson.put("packages", packagesDownloaded);
                                        // Preferences are written after every package so that
                                        // progress survives a failure in a later package.
                                        Preferences.put(getApplicationContext(), "VERSION_JSON_DATA", oldJson.toString());
                                    }
                                }
                        }
                    }
                }catch (Exception e){
                    if(CAUtility.isDebugModeOn){
                        e.printStackTrace();
                    }
                }
            }

            // download word meaning json
            if(isWordMemeDetailsUpdated){
                // On failure the service stops without saving word_meme_details; on success the
                // counter is stored.
                if(!downloadWordMeanings()){
                    stopSelf();
                    return;
                }else{
                    // keep track of new version info
                    if(oldJson == null) oldJson = new JSONObject();

                    oldJson.put("word_meme_details", newJson.optInt("word_meme_details")); // Update preference for this change only when everything goes right

                    // update the preference
                    Preferences.put(getApplicationContext(), "VERSION_JSON_DATA", oldJson.toString());
                }
            }

        } catch (Exception e) {
            // Any exception from a step lands here and skips all later steps; counters stored
            // before it remain.
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        Log.d("SequencingJobs", "CAContentVersionChecker - end ");
    }

    /**
     * Downloads and extracts one nudge set. Key "default" (any case) fetches <lang>.zip into
     * nudges/, while any other key k fetches <lang>_k.zip into nudges_k/. With "en" and key "b2",
     * en_b2.zip goes to en/nudges_b2/.
     */
    public final boolean downloadNudges(Defaults defaults, String key) {
        // Now download the base configuration files for nudges images and audio
        String nudgesFileName = defaults.fromLanguage.toLowerCase(Locale.US) + ".zip";
        String outPutPath = getFilesDir() + "/Downloadable Lessons/Lesson_audio/" +
                defaults.fromLanguage.toLowerCase(Locale.US) + "/nudges/";
        if(!"default".equalsIgnoreCase(key)) {
            nudgesFileName = defaults.fromLanguage.toLowerCase(Locale.US) + "_" + key + ".zip";
            outPutPath = getFilesDir() + "/Downloadable Lessons/Lesson_audio/" +
                    defaults.fromLanguage.toLowerCase(Locale.US) + "/nudges_"+key+"/";
        }

        String downloadNudgesFilePath = DOWNLOAD_BASE_PATH + nudgesFileName;

        String destinationZipFile = getFilesDir() + "/Downloadable Lessons/Lesson_audio/" + defaults.fromLanguage.toLowerCase(Locale.US) + "/" + nudgesFileName;
        File languageFolder = new File(getFilesDir() + "/Downloadable Lessons/Lesson_audio/" + defaults.fromLanguage.toLowerCase(Locale.US));
        // Both the zip and the output folder must resolve inside the language folder; otherwise it
        // returns false without downloading.
        if(!isWithin(languageFolder, new File(destinationZipFile)) || !isWithin(languageFolder, new File(outPutPath))){
            return false;
        }
        if(!CAUtility.downloadFileFromServer(downloadNudgesFilePath, destinationZipFile)){
            return false;
        }else {
            FileUnzipper fileUnzipper = new FileUnzipper(destinationZipFile, outPutPath, false);
            // The unzip result is not checked, so the return value reflects the download alone.
            // The zip stays on disk, which is what checkForNudges tests.
            fileUnzipper.unzip();
        }
        return true;
    }

    /**
     * The base audio descriptor maps base keys to integer versions. On the first download every
     * key is fetched; later only keys whose version rose. Old {"default":1,"b":2} against new
     * {"default":2,"b":2} fetches only default. Results of downloadNudges are ignored.
     */
    public final boolean downloadBaseAudio(Defaults defaults){
        JSONObject oldJson = null;
        try{
            // from_to_base_audio.json file on server
            String baseFileName = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + "_lesson_base_audio.json";
            String downloadLink = TaskBulkDownloader.BASE_PATH + baseFileName;
            String finalBaseJson = getFilesDir()+"/Downloadable Lessons/" + baseFileName;

            // Read the old JSON file first, the download below overwrites it
            if(new File(finalBaseJson).exists()){
                // The old descriptor is read before the download because the download writes to
                // the same path.
                oldJson = new JSONObject(CAUtility.readFile(CAContentVersionChecker.this, finalBaseJson));
            }

            // If the descriptor URL is unavailable, only the default nudge set is fetched and true
            // is returned, so the caller still saves the counter.
            if(!CAUtility.isUrlAvaialable(downloadLink)) {
                downloadNudges(defaults, "default");
                return true;
            }

            if(!CAUtility.downloadFileFromServer(downloadLink, finalBaseJson)){
                return false;
            }

            JSONObject nudgesJson = new JSONObject(CAUtility.readFile(CAContentVersionChecker.this, finalBaseJson));

            if(nudgesJson.length() > 0){

                Iterator<String> iterator;
                String key;
                int version, tempVersion;

                if(oldJson != null && oldJson.length() > 0){
                    // Now compare and download new ones
                    iterator = nudgesJson.keys();
                    while (iterator.hasNext()){
                        key = iterator.next();

                        // need to download the file only if this is updated to higher updated version
                        version = nudgesJson.optInt(key);
                        // Here compare the old version
                        tempVersion = oldJson.optInt(key);
                        if(version > tempVersion){
                            downloadNudges(defaults, key);
                        }
                    }
                }else{
                    iterator = nudgesJson.keys();
                    while (iterator.hasNext()){
                        key = iterator.next();
                        downloadNudges(defaults, key);
                    }
                }
            }

        }catch (Exception e){
            // Unlike most catches here, this prints the stack trace unconditionally before
            // reporting failure.
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Downloads the new lesson audio descriptor and, when both old and new are non-empty, deletes
     * local files whose version rose so that checkAudioFiles reports them missing and
     * downloadAudioFiles fetches them again. Any exception, such as a missing avatar "version",
     * returns false.
     */
    public final boolean refreshLessonAudio(Defaults defaults){
            JSONObject oldJson = null;
        try{
            String jsonName = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + "_lesson_audio.json";
            String downloadLink = TaskBulkDownloader.BASE_PATH + jsonName;
            String finalJson = getFilesDir()+"/Downloadable Lessons/" + jsonName;

            if(new File(finalJson).exists()) {
                // The old descriptor must be read before the download below overwrites the same
                // path.
                oldJson = new JSONObject(CAUtility.readFile(CAContentVersionChecker.this, finalJson));
            }

            if(!CAUtility.downloadFileFromServer(downloadLink, finalJson)){
                return false;
            }

            JSONObject newJson = new JSONObject(CAUtility.readFile(CAContentVersionChecker.this, finalJson)) ;

            if(oldJson != null && oldJson.length() > 0 && newJson.length() > 0){
                // Delete the zip and its folder for further use of this audio
                Iterator<String> iterator = newJson.keys();
                // First pass: entries are matched by their "name" (ignoring case), not by key. If
                // "l5.zip" goes from version 2 to 3, both l5.zip and the folder l5 are removed
                // from the language folder.
                while (iterator.hasNext()){
                    String key = iterator.next();
                    JSONObject remoteJson = newJson.optJSONObject(key);
                    String remoteName = remoteJson.optString("name");
                    int version = remoteJson.optInt("version");

                    Iterator<String> iterator1 = oldJson.keys();
                    while (iterator1.hasNext()){
                        key = iterator1.next();
                        JSONObject json = oldJson.optJSONObject(key);
                        if(json != null) {
                            String name = json.optString("name");
                            if (remoteName.equalsIgnoreCase(name)) {
                                if (version > json.optInt("version")) {
                                    // delete the stuff
                                    String filePath = getFilesDir() + SAVE_BASE_PATH + defaults.fromLanguage.toLowerCase(Locale.US) + "/" + name;
                                    File deleteFile = new File(filePath);
                                    if (deleteFile.exists()) {
                                        filePath = getFilesDir() + SAVE_BASE_PATH + defaults.fromLanguage.toLowerCase(Locale.US) + "/" + name.replace(".zip", "");
                                        File folder = new File(filePath);
                                        File languageFolder = new File(getFilesDir() + SAVE_BASE_PATH + defaults.fromLanguage.toLowerCase(Locale.US));
                                        if (isWithin(languageFolder, folder) && isWithin(languageFolder, deleteFile)) {
                                            CAUtility.deleteFileRecursive(CAContentVersionChecker.this, folder);
                                            CAUtility.deleteFileRecursive(CAContentVersionChecker.this, deleteFile);
                                        }
                                    }
                                }
                                // Stops at the first old entry with the same name, whether or not
                                // anything was deleted.
                                break;
                            }
                        }
                    }
                }

                // Compare the video avatar entries of the old and new json objects and
                // delete the downloaded files of those whose version has increased
                iterator = newJson.keys();
                // Second pass: video avatars are matched by lesson key and considered only when
                // both old and new entries have videoAvatarJson.
                while (iterator.hasNext()){
                    String key = iterator.next();
                    JSONObject newVideoLessonJson = newJson.optJSONObject(key);

                    JSONObject oldVideoLessonJson = oldJson.optJSONObject(key);
                    if(oldVideoLessonJson == null || !oldVideoLessonJson.has("videoAvatarJson") ||
                            newVideoLessonJson == null || !newVideoLessonJson.has("videoAvatarJson")) {
                        continue;
                    }

                    JSONObject newVideoAvatarJson = newVideoLessonJson.optJSONObject("videoAvatarJson");
                    JSONObject oldVideoAvatarJson = oldVideoLessonJson.optJSONObject("videoAvatarJson");


                    int minAppVersion = Integer.valueOf(newVideoAvatarJson.optString("minAppVersion"));
                    int appVersion = Integer.valueOf("999");
                    // Entries whose minAppVersion exceeds the fixed 999 are left alone.
                    if(appVersion < minAppVersion) {
                        continue;
                    }

                    // getInt throws when either version is missing, which aborts the whole refresh
                    // with false.
                    int newVideoAvatarJsonVersion = newVideoAvatarJson.getInt("version");
                    int oldVideoAvatarJsonVersion = oldVideoAvatarJson.getInt("version");
                    if(oldVideoAvatarJsonVersion < newVideoAvatarJsonVersion) {
                        // The old entry's name is deleted because it identifies the file currently
                        // on disk.
                        String zipName = oldVideoAvatarJson.getString("name");
                        String filePath = getFilesDir() + SAVE_BASE_PATH + defaults.fromLanguage.toLowerCase(Locale.US) + "/" + zipName;
                        File deleteFile = new File(filePath);
                        if (deleteFile.exists()) {
                            filePath = getFilesDir() + SAVE_BASE_PATH + defaults.fromLanguage.toLowerCase(Locale.US) + "/" + zipName.replace(".zip", "");
                            File folder = new File(filePath);
                            File languageFolder = new File(getFilesDir() + SAVE_BASE_PATH + defaults.fromLanguage.toLowerCase(Locale.US));
                            if (isWithin(languageFolder, folder) && isWithin(languageFolder, deleteFile)) {
                                CAUtility.deleteFileRecursive(CAContentVersionChecker.this, folder);
                                CAUtility.deleteFileRecursive(CAContentVersionChecker.this, deleteFile);
                            }
                        }
                    }
                }
            }

        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links and work for files that do
     * not exist yet. The appended separator stops /x/en from accepting /x/english/a. A file equal
     * to the base itself is rejected, and an IOException gives false.
     */
    private static boolean isWithin(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Downloads <lang>_words.json into WordMemoryGame and flattens groups "1" to "n", where n is
     * the number of top-level keys, into a list of word/meaning maps saved under
     * "wordMeaningArray". Three keys read "1", "2" and "3". Any failure returns false.
     */
    public final boolean downloadWordMeanings(){
        try{
            //.Defaults from and to language
            Defaults defaults = Defaults.getInstance(getApplicationContext());

            //.Descriptor JSON name/URL
            String jsonName = defaults.fromLanguage.toLowerCase(Locale.US) + "_words.json";
            String downloadLink = Defaults.RESOURCES_BASE_PATH + "English-App/MemesWords/" + jsonName;
            String finalJson = getFilesDir()+"/WordMemoryGame/" + jsonName;

            // Download the JSON file now. if the old JSON file present then it will be overwritten
            if(!CAUtility.downloadFileFromServer(downloadLink, finalJson)){
                return false;
            }

            ArrayList<HashMap<String, String>> wordMeaningArray = new ArrayList<HashMap<String, String>>();
            String jsonData = CAUtility.readFile(finalJson);
            // When the read text is not a valid string, an empty list is still saved and true is
            // returned.
            if(CAUtility.isValidString(jsonData)) {
                JSONObject jo = new JSONObject(jsonData);
                int total = jo.length();
                for(int i = 0; i < total; i++) {
                    JSONArray wordArray = jo.optJSONArray((i + 1) +"");
                    // A missing numbered group makes wordArray null; the resulting exception is
                    // caught and the method returns false.
                    for(int j = 0; j < wordArray.length(); j++) {
                        JSONObject object = wordArray.optJSONObject(j);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("word", object.optString("word"));
                        map.put("meaning", object.optString("meaning"));
                        wordMeaningArray.add(map);
                    }
                }
            }

            //.Save gson
            CAUtility.saveObject(getApplicationContext(), wordMeaningArray, "wordMeaningArray");
            return true;
        }
        catch(Exception e){
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
