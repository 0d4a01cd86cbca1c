/*
 * Loads per-course lesson data (conversation, audio or video JSON) from the app's "Downloadable
 * Lessons" folder and picks out the entry for a single level. Each *Data loader builds a file name
 * from the language pair. If that file does not exist, it switches to a name built from
 * companyName. If reading then throws IOException, it reads the root conversation.json. The
 * *ForLevel methods call these loaders, look up the level and catch every exception, so callers
 * get null or "{}" rather than an error. Nothing is cached: each call builds its paths and reads
 * the file again.
 */
package com.SyleNex.tasks;

import android.content.Context;
import android.util.Log;

import com.SyleNex.common.CAUtility;
import com.SyleNex.settings.course.CAAdvancedCourses;
import com.SyleNex.settings.defaults.Defaults;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskUtility {

    /**
     * Paths have the form filesDir/Downloadable Lessons/<course>/<name>, e.g. course 5 with
     * fromLanguage "Hindi" and toLanguage "English" gives
     * ".../5/hindi_to_english_conversation.json". JSON parse errors are not caught here and reach
     * the caller.
     */
    public static JSONObject getConversationData(int defaultCourse, Context mContext) throws Exception{
        Defaults defaults = Defaults.getInstance(mContext.getApplicationContext());
        String nativeLanguage = defaults.fromLanguage;
        String learnLanguage = defaults.toLanguage;
        String lessonsListFile;

        //If(Advance course)
        if(CAAdvancedCourses.isAdvanceCourse(defaultCourse)){
            // Advanced courses take both languages from CAAdvancedCourses and, unlike the else
            // branch, are not lowercased.
            lessonsListFile = CAAdvancedCourses.getFromLanguage(defaultCourse)+"_to_"+CAAdvancedCourses.getToLanguage(defaultCourse)+"_conversation.json";
        }else{
            lessonsListFile = nativeLanguage.toLowerCase(Locale.US)+"_to_"+learnLanguage.toLowerCase(Locale.US)+"_"+"conversation.json";
        }

        // The fallback swaps the native language for companyName and always uses the Defaults
        // target language, even for advanced courses.
        String fallBackLessonListFile = Defaults.getInstance(mContext.getApplicationContext()).companyName.toLowerCase(Locale.US)+"_to_"+learnLanguage.toLowerCase(Locale.US)+"_conversation.json";

        String conversationDataFile = mContext.getFilesDir()+"/Downloadable Lessons/"+defaultCourse+"/"+ lessonsListFile;

        File file = new File(conversationDataFile);
        // Only the primary name is checked for existence; the fallback is used without checking
        // whether it exists.
        if(!file.exists()){
            conversationDataFile = mContext.getFilesDir()+"/Downloadable Lessons/"+defaultCourse+"/"+ fallBackLessonListFile;
        }

        // Only IOException triggers the last fallback; a file that exists but holds malformed JSON
        // still throws.
        try {
            return new JSONObject(CAUtility.readFile(mContext, conversationDataFile));
        } catch(IOException e) {
            conversationDataFile = mContext.getFilesDir()+"/Downloadable Lessons/"+ "conversation.json";
            // If this read also fails, the exception propagates to the caller.
            return new JSONObject(CAUtility.readFile(mContext, conversationDataFile));
        }
    }

    /**
     * Uses the same primary, companyName and root-file chain as getConversationData, with the
     * suffix "_audio.json" and no advanced-course branch.
     */
    public static JSONObject getAudioData(int defaultCourse, Context mContext) throws Exception{
        Defaults defaults = Defaults.getInstance(mContext);
        String nativeLanguage = defaults.fromLanguage;
        String learnLanguage = defaults.toLanguage;
        String defaultFileName = nativeLanguage.toLowerCase(Locale.US)+"_to_"+learnLanguage.toLowerCase(Locale.US)+"_"+"audio.json";
        String audioData = mContext.getFilesDir()+"/Downloadable Lessons/"+defaultCourse+"/"+ defaultFileName;

        String fallBackLessons = Defaults.getInstance(mContext).companyName.toLowerCase(Locale.US)+"_to_"+learnLanguage.toLowerCase(Locale.US)+"_audio.json";
        File file = new File(audioData);
        if(!file.exists()){
            audioData = mContext.getFilesDir()+"/Downloadable Lessons/"+defaultCourse+"/"+fallBackLessons;
        }

        try {
            return new JSONObject(CAUtility.readFile(mContext, audioData));
        } catch(IOException e) {
            // The last resort is the shared root conversation.json, the same file the conversation
            // loader uses.
            audioData = mContext.getFilesDir()+"/Downloadable Lessons/"+ "conversation.json";
            return new JSONObject(CAUtility.readFile(mContext, audioData));
        }
    }


    /**
     * Fetches the audio data for the given level of the course, or null if there is none.
     */
    public static JSONObject getAudioDataForLevel(int level, int defaultCourse, Context context) {
        JSONObject conversation = null;
        try {
            JSONObject allAudioObj = getAudioData(defaultCourse, context);
            Log.d("IShaB2B","allVideoObj: "+allAudioObj);
            // Levels are keyed by their number as a string, e.g. level 3 looks up "3". A missing
            // key leaves the result null.
            if(allAudioObj.has(String.valueOf(level)))
            conversation = allAudioObj.getJSONObject(String.valueOf(level));

        } catch (Exception e) {
            Log.d("IShaB2B","CATCH");
            if(CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
        Log.d("JA","audioObj iis "+conversation);
        return conversation;
    }

    /**
     * Early exits return null. A failed load or a missing level returns the string "{}". Course 0
     * with level -1 does not exit early and goes on to look up key "-1".
     */
    public static String getConversationForLevel(int level, int defaultCourse, Context context) {
        JSONObject conversation = null;
        if(CAAdvancedCourses.isAdvanceCourse(defaultCourse)) {
            // For advanced courses the requested level is first remapped through
            // CAUtility.getConversationLevel. A result of -1 means there is no conversation.
            level = CAUtility.getConversationLevel(context, defaultCourse, CAAdvancedCourses.getFromLanguage(defaultCourse), CAAdvancedCourses.getToLanguage(defaultCourse), level);
            if(level == -1)
                return null;
        }
        else if(defaultCourse != 0 && level == -1)
            return null;

        try {
            JSONObject convObj = getConversationData(defaultCourse, context);
            if(CAAdvancedCourses.isAdvanceCourse(defaultCourse)) {
                // Advanced data is an object whose "data" array holds entries that carry their
                // level as a string under "Level".
                JSONArray convArray = convObj.getJSONArray("data");
                Log.i("ConversationData", "forLessonNumber = " + level + " convArray.length() = "+ convArray.length());

                // Requests past the end are clamped to the array length. For example, with 12
                // entries a level of 15 becomes 12, which is then matched against the "Level"
                // values and not used as an index.
                if(level >= convArray.length()){
                    level = convArray.length();
                }

                for (int i = 0; i < convArray.length(); i++) {
                    // Integer.valueOf throws NumberFormatException on a non-numeric "Level"; the
                    // catch below turns that into "{}".
                    int levelFromJson = Integer.valueOf(convArray.getJSONObject(i).getString("Level"));
                    if (level == levelFromJson) {
                        conversation = convArray.getJSONObject(i);
                        break;
                    }
                }
            }
            else {
                if(convObj.has(String.valueOf(level)))
                    conversation = convObj.getJSONObject(String.valueOf(level));
            }

        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }

        return conversation != null ? conversation.toString() : "{}";
    }

    /**
     * Same lookup chain as getAudioData, with the suffix "_videos.json".
     */
    public static JSONObject getVideosData(int defaultCourse, Context mContext) throws Exception{
        Defaults defaults = Defaults.getInstance(mContext);
        String nativeLanguage = defaults.fromLanguage;
        String learnLanguage = defaults.toLanguage;
        String defaultFileName = nativeLanguage.toLowerCase(Locale.US)+"_to_"+learnLanguage.toLowerCase(Locale.US)+"_"+"videos.json";
        String videoData = mContext.getFilesDir()+"/Downloadable Lessons/"+defaultCourse+"/"+ defaultFileName;


        String fallBackLessons = Defaults.getInstance(mContext).companyName.toLowerCase(Locale.US)+"_to_"+learnLanguage.toLowerCase(Locale.US)+"_videos.json";
        File file = new File(videoData);
        if(!file.exists()){
            videoData = mContext.getFilesDir()+"/Downloadable Lessons/"+defaultCourse+"/"+fallBackLessons;
        }

        try {
            return new JSONObject(CAUtility.readFile(mContext, videoData));
        } catch(IOException e) {
            videoData = mContext.getFilesDir()+"/Downloadable Lessons/"+ "conversation.json";
            return new JSONObject(CAUtility.readFile(mContext, videoData));
        }
    }


    /**
     * Fetches the video data for the given level of the course, or null if there is none.
     */
    public static JSONObject getVideosDataForLevel(int level, int defaultCourse, Context context) {
        JSONObject conversation = null;
        try {
            JSONObject allVideoObj = getVideosData(defaultCourse, context);
            Log.d("IShaB2B","allVideoObj: "+allVideoObj);
            // As with audio, the level number as a string is the key, and a missing key yields
            // null.
            if(allVideoObj.has(String.valueOf(level)))
                conversation = allVideoObj.getJSONObject(String.valueOf(level));

        } catch (Exception e) {
            Log.d("IShaB2B","CATCH");
            if(CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
        Log.d("HSND","videoObj is "+conversation);
        return conversation;
    }

}
