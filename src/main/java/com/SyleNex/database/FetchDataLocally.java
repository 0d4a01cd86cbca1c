/*
 * Loads lesson, game, dictionary and conversation JSON as raw strings, either from the app's
 * bundled assets or from files under the app's private files directory, which are read through
 * CAUtility.readFile. The methods keep no state and do not depend on each other. Callers pass a
 * Context and usually a learning and a known language, which are folded into the file name. Most
 * methods catch their own failures and return null, or the input name for name lookup, so callers
 * must check the result. The courseId overloads choose between a per-course downloaded file and a
 * bundled asset.
 */
package com.SyleNex.database;

import android.content.Context;
import android.util.Log;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.unzip.FileUnzipper;
import com.SyleNex.database.entity.CustomConversationDB;
import com.SyleNex.settings.defaults.Defaults;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchDataLocally {

    public FetchDataLocally() {


    }

    /**
     * Reads the downloaded dictionary whose name puts the known language first: learning "Spanish"
     * with known "English" gives <filesDir>/Dictionaries/english_to_spanish.json. Any failure,
     * including a missing file, is swallowed and null is returned, with stack traces printed only
     * in debug mode.
     */
    public String getLocalDictionary(Context context, String learningLanguage, String knownLanguage) {
        String jsonString = null;
        String eradPath = context.getFilesDir()+"/Dictionaries/"+knownLanguage.toLowerCase(Locale.US)+"_to_"+learningLanguage.toLowerCase(Locale.US)+".json";
            try {
                jsonString = CAUtility.readFile(context, eradPath);
            } catch (Exception exp) {
                if (CAUtility.isDebugModeOn) CAUtility.printStackTrace(exp);
            } catch (Throwable exp) {
                if (CAUtility.isDebugModeOn) exp.printStackTrace();
            }
        return jsonString;
    }

    /**
     * Reads the dictionary named by the learning language alone,
     * <filesDir>/Dictionaries/<learning>.json, so knownLanguage does not affect the path. Returns
     * null on any failure.
     */
    public String getLocalDictionaryDefault(Context context, String learningLanguage, String knownLanguage) {
        String jsonString = null;
        String eradPath = context.getFilesDir()+"/Dictionaries/"+learningLanguage.toLowerCase(Locale.US)+".json";
        Log.d("DictionaryDefault","eradPath is "+eradPath);

        try {
            jsonString = CAUtility.readFile(context, eradPath);
        } catch (Exception exp) {
            if (CAUtility.isDebugModeOn) CAUtility.printStackTrace(exp);
        } catch (Throwable exp) {
            if (CAUtility.isDebugModeOn) exp.printStackTrace();
        }
        return jsonString;
    }


    /**
     * Reads the asset CourseDetails/answer_alike.json. If opening or reading it throws
     * IOException, it tries a second asset instead. The language parameters are not used. Returns
     * null when both attempts fail or when any other Throwable occurs.
     */
    public String getAnserAlike(Context ctx, String learningLanguage, String knownLanguage){
        String json = null;
        try {
            InputStream is = ctx.getAssets().open("CourseDetails/answer_alike.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);
            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            CAUtility.printStackTrace(ex);
            // The fallback name is built from constant words, so it always resolves to
            // hindi_to_english_answer_alike.json whatever languages were passed.
            String filePath = "CourseDetails/" + "Hindi".toLowerCase(Locale.US) + "_to_" + "English".toLowerCase(Locale.US) + "_answer_alike.json";

            try {
                InputStream is = ctx.getAssets().open(filePath);

                int size = is.available();

                byte[] buffer = new byte[size];

                is.read(buffer);
                is.close();

                json = new String(buffer, "UTF-8");
            } catch (IOException exp) {
                if(CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(exp);
            }
        }catch (Throwable e){
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
        return json;

    }


    /**
     * Returns the bundled Hindi-to-English flip game asset as UTF-8 text, and the language
     * arguments are ignored. The courseId overload further down can read a downloaded course file
     * instead. Returns null on failure.
     */
    public String getLocalFlipGameData(Context ctx, String learningLanguage, String knownLanguage){
        try {
            InputStream is = ctx.getAssets().open("CourseDetails/hindi_to_english_flip_game.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);
            is.close();

            String json = new String(buffer, "UTF-8");

            return json;

        } catch (IOException ex) {
            CAUtility.printStackTrace(ex);
            return null;
        }catch (Throwable e){
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads <filesDir>/Downloadable Lessons/<learning>_to_<known>_conversation.json, with both
     * names lowercased. It appends custom conversations to the file's "data" array and returns the
     * reserialized object. A missing file, invalid JSON or a missing "data" key all end in the
     * catch blocks and yield null.
     */
    public String getLocalConversationData(Context ctx, String learningLanguage, String knownLanguage){
        String fileName = learningLanguage.toLowerCase(Locale.US) + "_to_" + knownLanguage.toLowerCase(Locale.US) + "_conversation.json";

        String filePath = ctx.getFilesDir().getAbsolutePath() + "/Downloadable Lessons/" + fileName;

        Log.d("InterConv","filePath: "+filePath);

        try {
            String conversationJSON = CAUtility.readFile(ctx, filePath);

            // new JSONObject throws JSONException when readFile returns text that is not a JSON
            // object, and that path returns null.
            JSONObject conversationJSONObj = new JSONObject(conversationJSON);

            JSONArray conversationArray = conversationJSONObj.getJSONArray("data");

            // Defaults to false when the file has no "offline" key. The value is written back
            // under the different key "isOfflineConversation" before returning.
            boolean isOfflineConversation = false;

            if(conversationJSONObj.has("offline")){
                isOfflineConversation = conversationJSONObj.getBoolean("offline");
            }


            Log.d("AddToList","convDataArray length is "+conversationArray.length());

            // Custom conversations stored in the local database are added after the file's own
            // entries.
            JSONArray arrayList = CustomConversationDB.getCustomConversationToBeAddedToList(null);

            Log.d("AddToList", "customConvArray is "+arrayList);
            int arrayLength = conversationArray.length();
            // arrayLength is captured before the loop, so arrayLength + i is always the next free
            // slot. With 5 file entries and 2 custom ones, the custom entries land at indices 5
            // and 6 and the array length becomes 7.
            for(int i =  0; i < arrayList.length(); i++){
                conversationArray.put(arrayLength + i, arrayList.getJSONObject(i));
            }
            Log.d("AddToList", "updated convDataArray length is "+conversationArray.length());
            // Reassigning "data" stores the same array that was just extended in place.
            conversationJSONObj.put("data", conversationArray);
            conversationJSONObj.put("isOfflineConversation", isOfflineConversation);
            return conversationJSONObj.toString();

        } catch (Exception exp) {
            if (CAUtility.isDebugModeOn) CAUtility.printStackTrace(exp);
        }catch (Throwable e){
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the conversation list from the Conversation folder rather than Downloadable Lessons,
     * under the same <learning>_to_<known>_conversation.json name. Every error, including a
     * missing file, silently becomes null with nothing logged.
     */
    public String getLocalConversationListData(Context ctx, String learningLanguage, String knownLanguage){

        String fileName = learningLanguage.toLowerCase(Locale.US) + "_to_" + knownLanguage.toLowerCase(Locale.US) + "_conversation.json";

        String filePath = ctx.getFilesDir().getAbsolutePath() + "/Conversation/" + fileName;

        try {
            String conversationJSON = CAUtility.readFile(ctx, filePath);
            return conversationJSON;
        } catch (Throwable exp) {

        }
        return null;
    }

    /**
     * Reads a bundled reading comprehension asset named from both lowercased languages: "Hindi"
     * and "English" give CourseDetails/hindi_to_english_reading_conprehension.json. The suffix
     * must match the asset name letter for letter. Returns null on failure.
     */
    public String getLocalReadingComprehensionData(Context ctx, String learningLanguage, String knownLanguage){
        String fileName = "CourseDetails/"+learningLanguage.toLowerCase(Locale.US) + "_to_" + knownLanguage.toLowerCase(Locale.US) + "_reading_conprehension.json";
        try {
            InputStream is = ctx.getAssets().open(fileName);

            int size = is.available();
            byte[] buffer = new byte[size];

            is.read(buffer);
            is.close();
            return new String(buffer, "UTF-8");

        } catch (IOException ex) {
            CAUtility.printStackTrace(ex);

        }catch (Throwable e){
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
        return null;
    }

    /**
     * Translates a name using the asset NameDictionaries/<learning>_to_<known>.json, whose "words"
     * array holds objects with "word" and "meaning". The first entry whose word equals name,
     * ignoring case, supplies the result. If nothing matches, or the asset is missing or
     * malformed, the original name is returned unchanged.
     */
    public String getLocalNameTranslation(String name, Context mContext, String learningLanguage, String knownLanguage){
        String mName = name;
        try {
            // Unlike most paths in this class, the language names are not lowercased here, so
            // their case must match the asset file name.
            InputStream is = mContext.getAssets().open("NameDictionaries/"+learningLanguage+"_to_"+knownLanguage+".json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);
            is.close();

            String json = new String(buffer, "UTF-8");

            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray jsonArray = jsonObject.getJSONArray("words");

                for(int i = 0; i < jsonArray.length(); i++){
                    if(jsonArray.getJSONObject(i).getString("word").equalsIgnoreCase(name)){
                        mName = jsonArray.getJSONObject(i).getString("meaning");
                        break;
                    }
                }

            } catch (JSONException exp) {
                CAUtility.printStackTrace(exp);
            }
        } catch (IOException ex) {
            CAUtility.printStackTrace(ex);

        }catch (Throwable e){
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
        // mName still equals name unless a matching entry was found.
        return mName;
    }


    /**
     * Returns the text of the bundled Ebooks/ebook.json, or null if it cannot be read.
     */
    public String getLocalEBookData(Context ctx){
        try {
            InputStream is = ctx.getAssets().open("Ebooks/ebook.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);
            is.close();

            String json = new String(buffer, "UTF-8");

            return json;

        } catch (IOException ex) {
            CAUtility.printStackTrace(ex);

        }catch (Throwable e){
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the bundled Hindi-to-English retention listening asset. The language arguments do
     * not affect the path. Returns null on failure.
     */
    public String getLocalRetentionListeningData(Context ctx, String learningLanguage, String knownLanguage){
        try {
            InputStream is = ctx.getAssets().open("CourseDetails/hindi_to_english_retention_listening.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);
            is.close();

            return new String(buffer, "UTF-8");

        } catch (IOException ex) {
            CAUtility.printStackTrace(ex);

        }catch (Throwable e){
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
        return null;
    }


    /**
     * Reads CourseDetails/<learning>_to_<known>_Lesson.json from assets with the language names
     * used as given, not lowercased, so their case must match the asset name. Returns null on
     * failure.
     */
    public String getLocalLessonData(Context ctx, String learningLanguage, String knownLanguage){
        try {

            InputStream is = ctx.getAssets().open("CourseDetails/"+learningLanguage+"_to_"+knownLanguage+"_Lesson.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);
            is.close();

            String json = new String(buffer, "UTF-8");
            return json;

        } catch (IOException ex) {
            CAUtility.printStackTrace(ex);

        }catch (Throwable e){
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the fixed bundled succinct game asset and ignores the languages. The four-argument
     * overload adds per-course downloaded files.
     */
    public String getLocalSuccinctGameData(Context ctx, String learningLanguage, String knownLanguage){
        try {
            InputStream is = ctx.getAssets().open("CourseDetails/hindi_to_english_succinct_game.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);
            is.close();

            String json = new String(buffer, "UTF-8");

            return json;

        } catch (IOException ex) {
            CAUtility.printStackTrace(ex);

        }catch (Throwable e){
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the bundled listen-and-repeat game asset, or null. Only IOException is caught here,
     * so any other exception reaches the caller.
     */
    public String getLocalListennRepeatData(Context ctx){
        String json = null;
        try {
            InputStream is = ctx.getAssets().open("CourseDetails/hindi_to_english_listennrepeat_game.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);
            is.close();

            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            CAUtility.printStackTrace(ex);

        }
        return json;
    }


    /**
     * Returns the bundled read-and-listen game asset, or null. As above, only IOException is
     * caught.
     */
    public String getLocalReadNListenData(Context ctx){
        String json = null;
        try {
            InputStream is = ctx.getAssets().open("CourseDetails/hindi_to_english_readnlisten_game.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);
            is.close();

            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            CAUtility.printStackTrace(ex);

        }
        return json;
    }

    /**
     * Returns the bundled emphasis game asset, or null. Only IOException is caught, so other
     * exceptions propagate.
     */
    public String getLocalEmphasisData(Context ctx){
        String json = null;
        try {
            InputStream is = ctx.getAssets().open("CourseDetails/hindi_to_english_emphasis_game.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);
            is.close();

            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            CAUtility.printStackTrace(ex);

        }
        return json;
    }


    /**
     * Returns the bundled CourseDetails/fast_reading_game.json. Its name carries no language, so
     * both language arguments are unused. Returns null on failure.
     */
    public String getLocalFastReadingData(Context ctx, String learningLanguage, String knownLanguage){

        try {
            InputStream is = ctx.getAssets().open("CourseDetails/fast_reading_game.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);
            is.close();

            String json = new String(buffer, "UTF-8");

            return json;

        } catch (IOException ex) {
            CAUtility.printStackTrace(ex);

        }catch (Throwable e){
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
        return null;

    }

    /**
     * Returns the bundled Hindi-to-English precision game asset. The languages are ignored, and
     * the result is null on failure.
     */
    public String getLocalPrecisionGameData(Context ctx, String learningLanguage, String knownLanguage){

        try {
            InputStream is = ctx.getAssets().open("CourseDetails/hindi_to_english_precision_game.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);
            is.close();

            String json = new String(buffer, "UTF-8");

            return json;

        } catch (IOException ex) {
            CAUtility.printStackTrace(ex);

        }catch (Throwable e){
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
        return null;

    }

    /**
     * Loads succinct game data for a course. A courseId of 0 selects the bundled asset, and any
     * other id selects a file in <filesDir>/Downloadable Lessons/<courseId>/. Returns null if the
     * chosen source cannot be read.
     */
    public String getLocalSuccinctGameData(Context context, String learningLanguage, String knownLanguage, int courseId) {
        String data = null;
        if (courseId != 0) {
            String pronunciationFileName = learningLanguage.toLowerCase(Locale.US) + "_to_" + knownLanguage.toLowerCase(Locale.US) + "_succinct_game.json";
            // This alternate name uses the companyName default in place of the learning language
            // and is used only when the language-specific file is absent. With courseId 12,
            // "Spanish" and "English", the method first tries .../Downloadable
            // Lessons/12/spanish_to_english_succinct_game.json. If that file does not exist, it
            // uses .../12/<companyname>_to_english_succinct_game.json.
            String companyPronunciationFileName = Defaults.getInstance(context).companyName.toLowerCase(Locale.US) + "_to_" + knownLanguage.toLowerCase(Locale.US) + "_succinct_game.json";

            String filePath = context.getFilesDir() + "/Downloadable Lessons/" + courseId + "/" + pronunciationFileName;
            File dataFile = new File(filePath);
            // Only the first file's existence is checked. The fallback is read without a second
            // check, so if neither file exists readFile fails and data stays null.
            if (!dataFile.exists()) {
                filePath = context.getFilesDir() + "/Downloadable Lessons/" + courseId + "/" + companyPronunciationFileName;
            }
            Log.d("SuccinctGame", "mFilePath Vdeo: " + filePath + " ;" + (new File(filePath).exists()));
            try {
                data = CAUtility.readFile(context, filePath);
            } catch (Exception exp1) {
                // This branch prints the stack trace even when debug mode is off.
                exp1.printStackTrace();
            } catch (Throwable e) {
                if(CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }
        } else {
            // courseId 0 ignores both languages and reads the fixed bundled asset.
            try {
                InputStream is = context.getAssets().open("CourseDetails/hindi_to_english_succinct_game.json");

                int size = is.available();

                byte[] buffer = new byte[size];

                is.read(buffer);
                is.close();

                data = new String(buffer, "UTF-8");

            } catch (IOException ex) {
                CAUtility.printStackTrace(ex);
            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Uses the same lookup as the succinct game overload, with the _flip_game.json suffix.
     * courseId 0 reads the bundled Hindi-to-English asset, and other ids read the per-course
     * downloaded file or its companyName-named fallback. The result, possibly null, is logged
     * before being returned.
     */
    public String getLocalFlipGameData(Context context, String learningLanguage, String knownLanguage,int courseId) {
        String data = null;
        if (courseId != 0) {
            String pronunciationFileName = learningLanguage.toLowerCase(Locale.US) + "_to_" + knownLanguage.toLowerCase(Locale.US) + "_flip_game.json";
            String companyPronunciationFileName = Defaults.getInstance(context).companyName.toLowerCase(Locale.US) + "_to_" + knownLanguage.toLowerCase(Locale.US) + "_flip_game.json";

            String filePath = context.getFilesDir() + "/Downloadable Lessons/" + courseId + "/" + pronunciationFileName;
            File dataFile = new File(filePath);
            if (!dataFile.exists()) {
                filePath = context.getFilesDir() + "/Downloadable Lessons/" + courseId + "/" + companyPronunciationFileName;
            }
            Log.d("FLIPGAME", "mFilePath Vdeo: " + filePath + " ;" + (new File(filePath).exists()));
            try {
                data = CAUtility.readFile(context, filePath);
            } catch (Exception exp1) {
                exp1.printStackTrace();
            } catch (Throwable e) {
                if(CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }
        } else {
            try {
                InputStream is = context.getAssets().open("CourseDetails/hindi_to_english_flip_game.json");

                int size = is.available();

                byte[] buffer = new byte[size];

                is.read(buffer);
                is.close();

                data = new String(buffer, "UTF-8");

            } catch (IOException ex) {
                CAUtility.printStackTrace(ex);
            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }
        }
        Log.d("FLIPGAME","data is "+data);
        return data;
    }

    /**
     * Loads pronunciation data for a course, chosen like the other courseId overloads but with the
     * _pronunciation.json suffix. For courseId 0 the bundled asset is
     * hindi_to_english_pronunciation_game.json, whose suffix differs from the downloaded file's.
     */
    public String getLocalPronunciationData(Context context, String learningLanguage, String knownLanguage, int courseId) {
        String data = null;
        if (courseId != 0) {
            String pronunciationFileName = learningLanguage.toLowerCase(Locale.US) + "_to_" + knownLanguage.toLowerCase(Locale.US) + "_pronunciation.json";

            String filePath = context.getFilesDir() + "/Downloadable Lessons/" + courseId + "/" + pronunciationFileName;

            String companyPronunciationFileName = Defaults.getInstance(context).companyName.toLowerCase(Locale.US) + "_to_" + knownLanguage.toLowerCase(Locale.US) + "_pronunciation.json";
            File dataFile = new File(filePath);
            if (!dataFile.exists()) {
                filePath = context.getFilesDir() + "/Downloadable Lessons/" + courseId + "/" + companyPronunciationFileName;
            }

            Log.d("Pronunciation", "mFilePath Vdeo: " + filePath + " ;" + (new File(filePath).exists()));
            try {
                String pronunciationData = CAUtility.readFile(context, filePath);
                // Parsing into a JSONObject and reserializing means a downloaded file that is not
                // a JSON object yields null rather than its raw text. The bundled-asset branch
                // returns its text without parsing.
                data = new JSONObject(pronunciationData).toString();
            } catch (Exception exp1) {
                exp1.printStackTrace();
            } catch (Throwable e) {
                if(CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }
        } else {
            try {
                InputStream is = context.getAssets().open("CourseDetails/hindi_to_english_pronunciation_game.json");

                int size = is.available();

                byte[] buffer = new byte[size];

                is.read(buffer);
                is.close();

                data = new String(buffer, "UTF-8");

            } catch (IOException ex) {
                CAUtility.printStackTrace(ex);
            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }
        }
        Log.d("Pronunciation","data is "+data);
        return data;
    }

    /**
     * Reads <filesDir>/Downloadable Lessons/<learning>_to_<known>_Taco.json with the names used as
     * given. Unlike most readers here, failures are thrown to the caller instead of becoming null.
     */
    public String getLocalTacoData(Context context, String learningLanguage, String knownLanguage) throws Exception {
        String tacoDataFile = learningLanguage + "_to_" + knownLanguage + "_Taco.json";

        String filePath = context.getFilesDir().getAbsolutePath() + "/Downloadable Lessons/" + tacoDataFile;
        return CAUtility.readFile(context, filePath);
    }

    /**
     * Same as getLocalTacoData but for the _Sangria.json file, and exceptions likewise reach the
     * caller.
     */
    public String getLocalSangriaData(Context context, String learningLanguage, String knownLanguage) throws Exception {
        String sangriaDataFile = learningLanguage + "_to_" + knownLanguage + "_Sangria.json";

        String filePath = context.getFilesDir().getAbsolutePath() + "/Downloadable Lessons/" + sangriaDataFile;
        return CAUtility.readFile(context, filePath);
    }

    /**
     * Reads a homework conversation file whose name the caller supplies, resolved under filesDir +
     * Defaults.RESOURCES_BASE_PATH + "English-App/". The name is logged first, and any failure
     * returns null.
     */
    public String getLocalConversationForHomeWork(Context context, String file){
        Log.i("HWConversation",file);

        String mPath = context.getFilesDir()+ Defaults.RESOURCES_BASE_PATH+"English-App/"+file;
        String jsonString = null;

        try {
            jsonString = CAUtility.readFile(context, mPath);

        } catch (Exception exp) {
            if (CAUtility.isDebugModeOn) CAUtility.printStackTrace(exp);
        } catch (Throwable exp) {
            if (CAUtility.isDebugModeOn) exp.printStackTrace();
        }
        return jsonString;
    }

    /**
     * Extracts the bundled adjective game zip into <filesDir>/Downloadable Lessons/, then reads
     * hindi_to_english_adjective_game.json from that folder. Extraction runs on every call. If it
     * fails, the error is ignored and a copy left by an earlier call can still be read. Returns
     * null for a null context, a missing extracted file or a read failure.
     */
    public String getLocalAdjectiveGameData(Context ctx, String learningLanguage, String knownLanguage){
        if(ctx == null){
            return null;
        }
        String mFilePath = ctx.getFilesDir() +"/Downloadable Lessons/";

        try {
            InputStream is = ctx.getAssets().open("CourseDetails/hindi_to_english_adjective_game.zip");
            try {
                new FileUnzipper(is, mFilePath, false).unzip();
            } finally {
                is.close();
            }
        }catch (Exception e){
            if(CAUtility.isDebugModeOn){
                e.printStackTrace();
            }
        }

        // The path assumes the unzip placed hindi_to_english_adjective_game.json directly inside
        // the target folder.
        mFilePath+="hindi_to_english_adjective_game.json";


        String json = null;
        File f = new File(mFilePath);
        // The file is checked before opening, so a missing extraction returns null without
        // throwing.
        if(!f.exists()){
            return null;
        }
        try {
            FileInputStream inputStream = new FileInputStream(mFilePath);
            int size = inputStream.available();

            byte[] buffer = new byte[size];

            inputStream.read(buffer);

            json = new String(buffer, "UTF-8");
            inputStream.close();

        } catch (IOException ex) {
            CAUtility.printStackTrace(ex);

        }catch (Throwable e){
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
        return json;

    }


}
