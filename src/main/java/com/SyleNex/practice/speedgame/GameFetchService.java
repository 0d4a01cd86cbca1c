/*
 * Builds and maintains the "revision" deck of WordDetails rows from lesson question and answer
 * pairs, running either as a JobIntentService job or through its static helpers. A full fetch runs
 * onHandleWork → fetchNewWord → getSangriaWord → getWordList, which collects entries into a
 * HashMap keyed by word that the caller owns. insertNewWord then writes that map in one
 * transaction. Results for a single lesson or answer go through updateSangriaWord, updateWordList
 * or updateWordListNew, which build the same kind of map and merge it into stored rows with
 * updateWord or updateWordNew. Every path sets halfLife to 2 raised to rightCount minus
 * wrongCount, so one right and no wrong gives 2.0, and two right with three wrong gives 0.5.
 */
package com.SyleNex.practice.speedgame;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.tts.CATTSUtility;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.LessonPackage;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.database.entity.WordDetails;
import com.SyleNex.download.DictionaryDownloadService;
import com.SyleNex.settings.defaults.Defaults;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameFetchService extends CAJobIntentService {

    /**
     * Job id passed to JobIntentService.enqueueWork; work for this class has to be enqueued with
     * the same id on every call.
     */
    private static final int JOBS_ID = 1082;

    /**
     * Queues the intent for onHandleWork. Any exception thrown while enqueuing is swallowed and
     * printed only in debug mode, so callers cannot tell whether the job was scheduled.
     */
    public static void enqueueWork(Context context, Intent intent) {
        try {
            JobIntentService.enqueueWork(context, GameFetchService.class, JOBS_ID, intent);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks for the dictionary file of the current language pair and returns false when it is
     * absent, after also starting a download as a side effect. The file name puts toLanguage
     * first: toLanguage "English" and fromLanguage "Hindi" give Dictionaries/english_to_hindi.json
     * under the app's files directory. Lower-casing with Locale.US keeps the name the same on
     * devices whose default locale changes letter case, such as Turkish.
     */
    public static boolean isDictionaryReady(Context context) {
        boolean isDownloaded = true;
        Defaults defaults = Defaults.getInstance(context);
        String fromLang = defaults.fromLanguage;
        String toLang = defaults.toLanguage;
        final String dictionaryName = toLang.toLowerCase(Locale.US) + "_to_" + fromLang.toLowerCase(Locale.US);
        String dirPath = context.getFilesDir() + "/Dictionaries/";

        File f = new File(dirPath + dictionaryName + ".json");
        if (!f.exists()) {
            isDownloaded = false;
            composeDictionaryDownload(context);
        }
        return isDownloaded;
    }

    /**
     * Queues DictionaryDownloadService only when CAUtility reports a connection. When offline
     * nothing is queued, and the next isDictionaryReady call tries again.
     */
    private static void composeDictionaryDownload(Context context) {
        if (CAUtility.isConnectedToInternet(context)) {
            Intent intent = new Intent();
            intent.putExtra("calledFROM", "article ");
            DictionaryDownloadService.enqueueWork(context, intent);
        }
    }

    /**
     * Rebuilds the revision word list from every LEARN_LESSON earning of the current user. It
     * returns -1 when the dictionary file is missing, 0 when reading the earnings throws, and 1
     * otherwise, even when no words were found. One wordList map is shared across all lessons, so
     * a word met in several lessons is stored once. That entry keeps the lastSeen time of the
     * first lesson that added it, and its rightCount is raised each time the word is met again.
     */
    public static int fetchNewWord(Context context) {
        DatabaseInterface db;
        db = new DatabaseInterface(context);
        // Returning -1 here skips the earnings query entirely; the download queued by
        // isDictionaryReady runs as separate work.
        if (!isDictionaryReady(context)) {
            return -1;
        }
        ArrayList<LessonPackage> lessonPackage = LessonPackage.get(Defaults.getInstance(context).courseId, 0);
        HashMap<String, WordDetails> wordList = new HashMap<>();
        try {
            // Each earning supplies a challenge number and a creation time, and that time becomes
            // the lastSeen of words first found in its lesson.
            ArrayList<UserEarning> sangriaLessonList = db.getUserEarningsSorted(UserEarning.getUserId(context), UserEarning.EarnedVia.LEARN_LESSON);
            for (int i = 0; i < sangriaLessonList.size(); i++) {
                // Each earning has its own try, so one lesson that throws does not stop the rest;
                // getSangriaWord also catches its own errors.
                try {
                    UserEarning userEarning = sangriaLessonList.get(i);

                    getSangriaWord(context, db, userEarning.getChallengeNumber(), userEarning.getCreatedAt(), wordList, null);
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
            }

            // An empty map skips opening a write transaction at all.
            if (wordList.size() > 0) {
                insertNewWord(context, wordList, true);
            }
            // Returns 1 even when insertNewWord rolled its batch back, because insertNewWord
            // catches its own errors and reports nothing.
            return 1;

        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    /**
     * Reads the local lesson data for challengeNumber, takes its "SangriaWords" array, and feeds
     * each object in it to getWordList with isForFetch true, adding to wordList. It returns
     * silently when the data or the array is missing or empty. Any exception is caught here, so
     * callers only ever see a map that may be partly filled. The database argument is handed to
     * getWordList unchanged.
     */
    public static void getSangriaWord(Context context, DatabaseInterface db, int challengeNumber, long time, HashMap<String, WordDetails> wordList, SQLiteDatabase database) {
        try {

            JSONObject sangraiJsonObject = db.getLocalLessonSangriaData(challengeNumber, (int) 0);

            JSONArray sangriaLessonarray;
            if (sangraiJsonObject != null && sangraiJsonObject.length() != 0) {
                sangriaLessonarray = sangraiJsonObject.optJSONArray("SangriaWords");
            } else {
                return;
            }

            JSONObject sangriawordvocab;
            if (sangriaLessonarray != null && sangriaLessonarray.length() != 0) {

                for (int i = 0; i < sangriaLessonarray.length(); i++) {
                    // optJSONObject yields null for elements that are not JSON objects, and those
                    // are skipped.
                    sangriawordvocab = sangriaLessonarray.optJSONObject(i);

                    if (sangriawordvocab == null) {
                        continue;
                    }
                    getWordList(context, db, sangriawordvocab, time, wordList, challengeNumber, database, true);
                }
            } else {
                return;
            }

        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does the same lookup as getSangriaWord but returns the raw "SangriaWords" array. It returns
     * null when the lesson data or the array is missing or empty, or when reading throws, so
     * callers must check for null.
     */
    public static JSONArray getSangriaWordOnArray(DatabaseInterface db, int challengeNumber, SQLiteDatabase database) {
        try {

            JSONObject sangraiJsonObject = db.getLocalLessonSangriaData(challengeNumber, (int) 0);

            JSONArray sangriaLessonarray;
            if (sangraiJsonObject != null && sangraiJsonObject.length() != 0) {
                sangriaLessonarray = sangraiJsonObject.optJSONArray("SangriaWords");
            } else {
                return null;
            }

            if (sangriaLessonarray == null || sangriaLessonarray.length() == 0) {
                return null;
            }

            return sangriaLessonarray;
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Turns one question/answer JSON object into WordDetails entries in list. It adds each
     * separate word of a multi-word answer that has a dictionary meaning. Unless fromLanguage is
     * one of six listed languages, it also adds the whole answer as one word or phrase. Each
     * candidate is first matched against keys already in list under simple singular, plural and
     * -ing forms; a match with isForFetch true raises the existing entry's rightCount instead of
     * adding a new one. Exceptions from JSON or the database reach the caller.
     */
    public static void getWordList(Context context, DatabaseInterface db, JSONObject wordList, long time, HashMap<String, WordDetails> list, int task, SQLiteDatabase database, boolean isForFetch) throws Exception {
        String question;
        question = wordList.optString("question");

        String answer;
        answer = wordList.optString("rightAnswer");

        // Only the question loses "'s". For example, the question "the cat's toy: red" becomes
        // "the cat toy red" after these steps and the trim below.
        question = question.replaceAll("[:;,]", "");
        question = question.replaceAll("'s", "");
        answer = answer.replaceAll("[:;,]", "");
        String word;

        JSONObject meaningDetails = new JSONObject();
        question = question.trim();
        answer = answer.trim();
        Defaults defaults = Defaults.getInstance(context);

        // True whenever fromLanguage is none of french, indonesian, malay, portuguese, spanish or
        // turkish, compared ignoring case. It decides both the swap below and whether the whole
        // answer is added at the end.
        boolean isTwoWordJapenee = !("french".equalsIgnoreCase(defaults.fromLanguage) || "indonesian".equalsIgnoreCase(defaults.fromLanguage) || "malay".equalsIgnoreCase(defaults.fromLanguage) ||
                "portuguese".equalsIgnoreCase(defaults.fromLanguage) || "spanish".equalsIgnoreCase(defaults.fromLanguage) || "turkish".equalsIgnoreCase(defaults.fromLanguage));

        // isNumberWord also matches an empty string, so a missing "question" or "rightAnswer"
        // field, which optString returns as empty, ends here. Two sides that are equal ignoring
        // case, such as "Taxi" and "taxi", also end here.
        if (isNumberWord(question) || isNumberWord(answer) || question.equalsIgnoreCase(answer)) {
            return;
        }
        // After this block, answer holds the side whose words are collected and question holds its
        // meaning. When the flag is set and the question contains non-English characters, the pair
        // keeps its order, or is dropped if the answer has them too. In every other case the two
        // sides are swapped.
        if (isTwoWordJapenee && CATTSUtility.containsNonEnglishChars(question)) {
            if (CATTSUtility.containsNonEnglishChars(answer)) {
                return;
            }
        } else {
            String temp = question;
            question = answer;
            answer = temp;
        }

        // meaningDetails is built from the meaning side here, and it later becomes wordDetails
        // only for the whole-answer entry.
        meaningDetails.put("rightAnswer", question);

        // Sentence punctuation is removed only for splitting; the whole-answer entry further down
        // still uses the unstripped answer.
        word = answer.replaceAll("[?!:;,.]", "");
        word = word.trim();
        // Single-word answers skip this loop entirely and reach list only through the whole-answer
        // step, which the six listed languages never run.
        String[] answerWords = word.split("[\\s]");
        if (answerWords != null && answerWords.length > 1) {
            for (String s : answerWords) {
                WordDetails lpWordDetails = null;
                String wordName = "";
                wordName = CAUtility.toCamelCaseWord(s);

                if ("the".equalsIgnoreCase(wordName) || " ".equalsIgnoreCase(wordName) || isNumberWord(wordName)) {
                    continue;
                }

                // ignoreList is compared with the camel-cased token before the punctuation removal
                // below.
                if (SpeedGameActivity.ignoreList.contains(wordName)) {
                    continue;
                }
                // Removes line breaks, tabs, double quotes, apostrophes and the characters ? ! : ;
                // , . from the token.
                wordName = wordName.replaceAll("[\n\r\n\t?\"!:;,.']", "");
                boolean isWordFound = false;
                wordName = wordName.replaceAll("'s", "");
                wordName = wordName.trim();
                lpWordDetails = new WordDetails();
                lpWordDetails.word = wordName;
                // lastSeen is kept twice: as text formatted by CAUtility and as raw milliseconds.
                // updateWord compares the text form.
                lpWordDetails.lastSeen = CAUtility.getTimeDateDataFormat(context, time);
                lpWordDetails.lastSeenValue = time;
                lpWordDetails.lessonNumber = task + "";
                lpWordDetails.deckName = "revision";
                lpWordDetails.type = "word";

                // key of an already listed form of this word (singular, plural or -ing)
                String wordKey = wordName;
                // When isWordFound ends true, wordKey holds the key of the matching entry. The
                // exact key is tried first. Then, unless the word is "is", a trailing "s", "es" or
                // "ing" is cut off. Because "s" is tested first, "Cats" looks up "Cat", "Boxes"
                // looks up "Boxe", and "Walking" looks up "Walk". "I" is never varied. A word with
                // none of these endings, such as "Cat", tries "Cats", "Cates" and "Cating", and
                // then the same three forms followed by ?, ! and . in turn.
                if (list.containsKey(wordName)) {
                    isWordFound = true;
                } else
                if (!"is".equalsIgnoreCase(wordName)) {
                    if (wordName.endsWith("s")) {
                        wordKey = wordName.substring(0, wordName.lastIndexOf("s"));
                        isWordFound = list.containsKey(wordKey);
                    } else if (wordName.endsWith("es")) {
                        wordKey = wordName.substring(0, wordName.lastIndexOf("es"));
                        isWordFound = list.containsKey(wordKey);
                    } else if (wordName.endsWith("ing")) {
                        wordKey = wordName.substring(0, wordName.lastIndexOf("ing"));
                        isWordFound = list.containsKey(wordKey);
                    } else if ("i".equalsIgnoreCase(wordName)) {

                    } else {
                        wordKey = wordName + "s";
                        if (list.containsKey(wordKey)) {
                            isWordFound = true;
                        } else {
                            wordKey = wordName + "es";
                            if (list.containsKey(wordKey)) {
                                isWordFound = true;
                            } else {
                                wordKey = wordName + "ing";
                                if (list.containsKey(wordKey)) {
                                    isWordFound = true;
                                } else {
                                    // Keys ending in ?, ! or . can only come from whole-answer
                                    // entries, because their names keep the answer's punctuation.
                                    wordKey = wordName + "s?";
                                    if (list.containsKey(wordKey)) {
                                        isWordFound = true;
                                    } else {
                                        wordKey = wordName + "es?";
                                        if (list.containsKey(wordKey)) {
                                            isWordFound = true;
                                        } else {
                                            wordKey = wordName + "ing?";
                                            if (list.containsKey(wordKey)) {
                                                isWordFound = true;
                                            } else {
                                                wordKey = wordName + "s!";
                                                if (list.containsKey(wordKey)) {
                                                    isWordFound = true;
                                                } else {
                                                    wordKey = wordName + "es!";
                                                    if (list.containsKey(wordKey)) {
                                                        isWordFound = true;
                                                    } else {
                                                        wordKey = wordName + "ing!";
                                                        if (list.containsKey(wordKey)) {
                                                            isWordFound = true;
                                                        } else {
                                                            wordKey = wordName + "s.";
                                                            if (list.containsKey(wordKey)) {
                                                                isWordFound = true;
                                                            } else {
                                                                wordKey = wordName + "es.";
                                                                if (list.containsKey(wordKey)) {
                                                                    isWordFound = true;
                                                                } else {
                                                                    wordKey = wordName + "ing.";
                                                                    isWordFound = list.containsKey(wordKey);

                                                                }
                                                            }
                                                        }

                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // When isForFetch is false, a found word is dropped and list does not change.
                if (isWordFound) {
                    if (isForFetch) {
                        // The existing entry keeps its first lastSeen and lesson number; only its
                        // counts and halfLife change.
                        WordDetails temp = list.get(wordKey);
                        temp.rightCount = temp.rightCount + 1;
                        temp.rightCount = temp.rightCount;
                        temp.halfLife = Math.pow(2, temp.rightCount - temp.wrongCount);
                    }
                } else {
                    lpWordDetails.word = wordName;
                    // A split word is kept only when the dictionary table has a meaning for the
                    // lower-cased word in fromLanguage that differs from the word ignoring case.
                    // Otherwise the token adds nothing.
                    String temp = db.getDictionaryMeaningFromTable(wordName.toLowerCase(Locale.US), Defaults.getInstance(context).fromLanguage);
                    if (CAUtility.isValidString(temp) && !wordName.equalsIgnoreCase(temp)) {
                        JSONObject meaningDetailsTemp = new JSONObject();

                        meaningDetailsTemp.put("rightAnswer", temp);
                        lpWordDetails.wordMeaning = temp;
                        lpWordDetails.wordDetails = meaningDetailsTemp.toString();
                        if (isForFetch) {
                            lpWordDetails.rightCount = lpWordDetails.rightCount + 1;
                        }
                        // New entries get a halfLife even when isForFetch is false, computed from
                        // the counts WordDetails starts with.
                        lpWordDetails.halfLife = Math.pow(2, lpWordDetails.rightCount - lpWordDetails.wrongCount);
                        list.put(wordName, lpWordDetails);
                    }
                }
            }
        }
        // For the six listed languages the whole answer is never added, so only the split words of
        // multi-word answers reach list.
        if (!isTwoWordJapenee) {
            return;
        }
        // the whole answer as one word or phrase
        String wordName = CAUtility.toCamelCaseWord(answer);
        // The whole answer is not stripped of punctuation, so names ending in "?" or "." are
        // possible keys. Answers containing "__" or "--" are skipped.
        if (SpeedGameActivity.ignoreList.contains(wordName)) {
            return;
        }
        if (wordName.contains("__")) {
            return;
        }
        if (wordName.contains("--")) {
            return;
        }

        // Unlike split words, the whole answer needs no dictionary meaning: its meaning is the
        // question side, and wordDetails holds {"rightAnswer": question}.
        boolean isWordFound = false;
        WordDetails lpWordDetails = new WordDetails();
        lpWordDetails.word = wordName;
        lpWordDetails.wordMeaning = question;
        lpWordDetails.wordDetails = meaningDetails.toString();
        lpWordDetails.lastSeen = CAUtility.getTimeDateDataFormat(context, time);
        lpWordDetails.lastSeenValue = time;
        lpWordDetails.lessonNumber = task + "";
        lpWordDetails.deckName = "revision";
        if (wordName.contains(" ")) {
            lpWordDetails.type = "phrase";
        } else {
            lpWordDetails.type = "word";
        }

        // key of an already listed form of this word (singular, plural or -ing, with or without punctuation)
        String wordKey = wordName;
        // Phrases (names containing a space) and the forms of "is" are matched only by their exact
        // key. The ending groups below are separate ifs, so one name can be tested by several of
        // them, and each group can only set isWordFound to true. For example, "Cats?" first looks
        // up "Cat" through the "s?" cut. If "Cat" is absent, the final group then tries "Cats?s",
        // "Cats?es" and so on up to "Cats?ing.", and wordKey is left on the last key tried.
        if (list.containsKey(wordName)) {
            isWordFound = true;
        } else if (!wordName.contains(" ") && !"is".equalsIgnoreCase(wordName) && !"is?".equalsIgnoreCase(wordName) && !"is!".equalsIgnoreCase(wordName) && !"is.".equalsIgnoreCase(wordName)) {
            if (wordName.endsWith("s")) {
                wordKey = wordName.substring(0, wordName.lastIndexOf("s"));
                isWordFound = list.containsKey(wordKey);
            } else if (wordName.endsWith("es")) {
                wordKey = wordName.substring(0, wordName.lastIndexOf("es"));
                isWordFound = list.containsKey(wordKey);
            } else if (wordName.endsWith("ing")) {
                wordKey = wordName.substring(0, wordName.lastIndexOf("ing"));
                isWordFound = list.containsKey(wordKey);
            }
            if (wordName.endsWith("s?")) {
                wordKey = wordName.substring(0, wordName.lastIndexOf("s?"));
                if (list.containsKey(wordKey)) {
                    isWordFound = true;
                }
            } else if (wordName.endsWith("es?")) {
                wordKey = wordName.substring(0, wordName.lastIndexOf("es?"));
                if (list.containsKey(wordKey)) {
                    isWordFound = true;
                }
            } else if (wordName.endsWith("ing?")) {
                wordKey = wordName.substring(0, wordName.lastIndexOf("ing?"));
                if (list.containsKey(wordKey)) {
                    isWordFound = true;
                }
            }
            if (wordName.endsWith("s!")) {
                wordKey = wordName.substring(0, wordName.lastIndexOf("s!"));
                if (list.containsKey(wordKey)) {
                    isWordFound = true;
                }
            } else if (wordName.endsWith("es!")) {
                wordKey = wordName.substring(0, wordName.lastIndexOf("es!"));
                if (list.containsKey(wordKey)) {
                    isWordFound = true;
                }
            } else if (wordName.endsWith("ing!")) {
                wordKey = wordName.substring(0, wordName.lastIndexOf("ing!"));
                if (list.containsKey(wordKey)) {
                    isWordFound = true;
                }
            }
            if (wordName.endsWith("s.")) {
                wordKey = wordName.substring(0, wordName.lastIndexOf("s."));
                if (list.containsKey(wordKey)) {
                    isWordFound = true;
                }
            } else if (wordName.endsWith("es.")) {
                wordKey = wordName.substring(0, wordName.lastIndexOf("es."));
                if (list.containsKey(wordKey)) {
                    isWordFound = true;
                }
            } else if (wordName.endsWith("ing.")) {
                wordKey = wordName.substring(0, wordName.lastIndexOf("ing."));
                if (list.containsKey(wordKey)) {
                    isWordFound = true;
                }
            } else if ("i".equalsIgnoreCase(wordName)) {

            } else if (!isWordFound) {
                // Runs only when the name ends in none of "s.", "es." or "ing.", is not "i", and
                // no earlier cut found a match.
                wordKey = wordName + "s";
                if (list.containsKey(wordKey)) {
                    isWordFound = true;
                } else {
                    wordKey = wordName + "es";
                    if (list.containsKey(wordKey)) {
                        isWordFound = true;
                    } else {
                        wordKey = wordName + "ing";
                        if (list.containsKey(wordKey)) {
                            isWordFound = true;
                        } else {
                            wordKey = wordName + "s?";
                            if (list.containsKey(wordKey)) {
                                isWordFound = true;
                            } else {
                                wordKey = wordName + "es?";
                                if (list.containsKey(wordKey)) {
                                    isWordFound = true;
                                } else {
                                    wordKey = wordName + "ing?";
                                    if (list.containsKey(wordKey)) {
                                        isWordFound = true;
                                    } else {
                                        wordKey = wordName + "s!";
                                        if (list.containsKey(wordKey)) {
                                            isWordFound = true;
                                        } else {
                                            wordKey = wordName + "es!";
                                            if (list.containsKey(wordKey)) {
                                                isWordFound = true;
                                            } else {
                                                wordKey = wordName + "ing!";
                                                if (list.containsKey(wordKey)) {
                                                    isWordFound = true;
                                                } else {
                                                    wordKey = wordName + "s.";
                                                    if (list.containsKey(wordKey)) {
                                                        isWordFound = true;
                                                    } else {
                                                        wordKey = wordName + "es.";
                                                        if (list.containsKey(wordKey)) {
                                                            isWordFound = true;
                                                        } else {
                                                            wordKey = wordName + "ing.";
                                                            if (list.containsKey(wordKey)) {
                                                                isWordFound = true;
                                                            }

                                                        }
                                                    }
                                                }
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }
        }
        // The existing entry is updated only when a related key was found and isForFetch is true.
        // In every other case, including a found word with isForFetch false, the new entry is put
        // under wordName and replaces any entry with that exact key.
        if (isWordFound && isForFetch) {
            WordDetails temp2 = list.get(wordKey);
            temp2.rightCount = temp2.rightCount + 1;
            temp2.rightCount = temp2.rightCount;
            temp2.halfLife = Math.pow(2, temp2.rightCount - temp2.wrongCount);
        } else {
            lpWordDetails.word = wordName;

            if (isForFetch) {
                lpWordDetails.rightCount = lpWordDetails.rightCount + 1;
            }
            lpWordDetails.halfLife = Math.pow(2, lpWordDetails.rightCount - lpWordDetails.wrongCount);
            list.put(wordName, lpWordDetails);
        }

    }

    // overload of getWordList taking the question and answer as strings
    public static void getWordListNew(Context context, DatabaseInterface db, String que, String ans, long time, HashMap<String, WordDetails> list, int task) throws Exception {

        // Follows getWordList step by step, with these differences. Counts and halfLife are never
        // changed, found words are left as they are, and new split words get no halfLife. The
        // answer is tested as a number only when CAUtility.isValidString accepts it, and the
        // whole-answer entry also needs a valid question. Callers such as updateWordListNew set
        // counts when they write the map. A null que or ans throws at the first replaceAll.
        String question;
        question = que;

        String answer;
        answer = ans;

        question = question.replaceAll("[:;,]", "");
        question = question.replaceAll("'s", "");
        answer = answer.replaceAll("[:;,]", "");
        String word;

        JSONObject meaningDetails = new JSONObject();
        question = question.trim();
        answer = answer.trim();
        Defaults defaults = Defaults.getInstance(context);

        boolean isTwoWordJapenee = !("french".equalsIgnoreCase(defaults.fromLanguage) || "indonesian".equalsIgnoreCase(defaults.fromLanguage) || "malay".equalsIgnoreCase(defaults.fromLanguage) ||
                "portuguese".equalsIgnoreCase(defaults.fromLanguage) || "spanish".equalsIgnoreCase(defaults.fromLanguage) || "turkish".equalsIgnoreCase(defaults.fromLanguage));

        // An invalid answer skips only the number test, so an empty answer paired with a question
        // that is not a number continues to the swap below.
        if (isNumberWord(question) || (CAUtility.isValidString(answer) && isNumberWord(answer)) || question.equalsIgnoreCase(answer)) {
            return;
        }
        if (isTwoWordJapenee && CATTSUtility.containsNonEnglishChars(question)) {
            if (CATTSUtility.containsNonEnglishChars(answer)) {
                return;
            }
        } else {
            String temp = question;
            question = answer;
            answer = temp;
        }

        meaningDetails.put("rightAnswer", question);

        word = answer.replaceAll("[?!:;,.]", "");
        word = word.trim();
        String[] answerWords = word.split("[\\s]");
        // Uses the same split and key search as getWordList; only the handling of the result
        // differs.
        if (answerWords != null && answerWords.length > 1) {
            for (String s : answerWords) {
                WordDetails lpWordDetails = null;
                String wordName = "";
                wordName = CAUtility.toCamelCaseWord(s);

                if ("the".equalsIgnoreCase(wordName) || " ".equalsIgnoreCase(wordName) || isNumberWord(wordName)) {
                    continue;
                }

                if (SpeedGameActivity.ignoreList.contains(wordName)) {
                    continue;
                }
                wordName = wordName.replaceAll("[\n\r\n\t?\"!:;,.']", "");
                boolean isWordFound = false;
                wordName = wordName.replaceAll("'s", "");
                wordName = wordName.trim();
                lpWordDetails = new WordDetails();
                lpWordDetails.word = wordName;
                lpWordDetails.lastSeen = CAUtility.getTimeDateDataFormat(context, time);
                lpWordDetails.lastSeenValue = time;
                lpWordDetails.lessonNumber = task + "";
                lpWordDetails.deckName = "revision";
                lpWordDetails.type = "word";

                // key of an already listed form of this word (singular, plural or -ing)
                String wordKey = wordName;
                if (list.containsKey(wordName)) {
                    isWordFound = true;
                } else
                if (!"is".equalsIgnoreCase(wordName)) {
                    if (wordName.endsWith("s")) {
                        wordKey = wordName.substring(0, wordName.lastIndexOf("s"));
                        isWordFound = list.containsKey(wordKey);
                    } else if (wordName.endsWith("es")) {
                        wordKey = wordName.substring(0, wordName.lastIndexOf("es"));
                        isWordFound = list.containsKey(wordKey);
                    } else if (wordName.endsWith("ing")) {
                        wordKey = wordName.substring(0, wordName.lastIndexOf("ing"));
                        isWordFound = list.containsKey(wordKey);
                    } else if ("i".equalsIgnoreCase(wordName)) {

                    } else {
                        wordKey = wordName + "s";
                        if (list.containsKey(wordKey)) {
                            isWordFound = true;
                        } else {
                            wordKey = wordName + "es";
                            if (list.containsKey(wordKey)) {
                                isWordFound = true;
                            } else {
                                wordKey = wordName + "ing";
                                if (list.containsKey(wordKey)) {
                                    isWordFound = true;
                                } else {
                                    wordKey = wordName + "s?";
                                    if (list.containsKey(wordKey)) {
                                        isWordFound = true;
                                    } else {
                                        wordKey = wordName + "es?";
                                        if (list.containsKey(wordKey)) {
                                            isWordFound = true;
                                        } else {
                                            wordKey = wordName + "ing?";
                                            if (list.containsKey(wordKey)) {
                                                isWordFound = true;
                                            } else {
                                                wordKey = wordName + "s!";
                                                if (list.containsKey(wordKey)) {
                                                    isWordFound = true;
                                                } else {
                                                    wordKey = wordName + "es!";
                                                    if (list.containsKey(wordKey)) {
                                                        isWordFound = true;
                                                    } else {
                                                        wordKey = wordName + "ing!";
                                                        if (list.containsKey(wordKey)) {
                                                            isWordFound = true;
                                                        } else {
                                                            wordKey = wordName + "s.";
                                                            if (list.containsKey(wordKey)) {
                                                                isWordFound = true;
                                                            } else {
                                                                wordKey = wordName + "es.";
                                                                if (list.containsKey(wordKey)) {
                                                                    isWordFound = true;
                                                                } else {
                                                                    wordKey = wordName + "ing.";
                                                                    isWordFound = list.containsKey(wordKey);

                                                                }
                                                            }
                                                        }

                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // A found word is left unchanged whatever isRight will later be. Only unseen words
                // with a dictionary meaning are added, and they carry no count or halfLife until
                // updateWordNew sets them.
                if (isWordFound) {

                } else {
                    lpWordDetails.word = wordName;
                    String temp = db.getDictionaryMeaningFromTable(wordName.toLowerCase(Locale.US), Defaults.getInstance(context).fromLanguage);
                    if (CAUtility.isValidString(temp) && !wordName.equalsIgnoreCase(temp)) {
                        JSONObject meaningDetailsTemp = new JSONObject();

                        meaningDetailsTemp.put("rightAnswer", temp);
                        lpWordDetails.wordMeaning = temp;
                        lpWordDetails.wordDetails = meaningDetailsTemp.toString();
                        list.put(wordName, lpWordDetails);
                    }
                }
            }
        }
        if (!isTwoWordJapenee) {
            return;
        }
        // The flag is already known to be true here, so only the valid-question test decides
        // whether the whole answer is added.
        if (isTwoWordJapenee && CAUtility.isValidString(question)) {
            // the whole answer as one word or phrase
            String wordName = CAUtility.toCamelCaseWord(answer);
            if (SpeedGameActivity.ignoreList.contains(wordName)) {
                return;
            }
            if (wordName.contains("__")) {
                return;
            }
            if (wordName.contains("--")) {
                return;
            }

            boolean isWordFound = false;
            WordDetails lpWordDetails = new WordDetails();
            lpWordDetails.word = wordName;
            lpWordDetails.wordMeaning = question;
            lpWordDetails.wordDetails = meaningDetails.toString();
            lpWordDetails.lastSeen = CAUtility.getTimeDateDataFormat(context, time);
            lpWordDetails.lastSeenValue = time;
            lpWordDetails.lessonNumber = task + "";
            lpWordDetails.deckName = "revision";
            if (wordName.contains(" ")) {
                lpWordDetails.type = "phrase";
            } else {
                lpWordDetails.type = "word";
            }

            // key of an already listed form of this word (singular, plural or -ing, with or without punctuation)
            String wordKey = wordName;
            // Uses the same key search as the whole-answer step of getWordList, including the
            // fallback that appends suffixes after a failed cut.
            if (list.containsKey(wordName)) {
                isWordFound = true;
            } else if (!wordName.contains(" ") && !"is".equalsIgnoreCase(wordName) && !"is?".equalsIgnoreCase(wordName) && !"is!".equalsIgnoreCase(wordName) && !"is.".equalsIgnoreCase(wordName)) {
                if (wordName.endsWith("s")) {
                    wordKey = wordName.substring(0, wordName.lastIndexOf("s"));
                    isWordFound = list.containsKey(wordKey);
                } else if (wordName.endsWith("es")) {
                    wordKey = wordName.substring(0, wordName.lastIndexOf("es"));
                    isWordFound = list.containsKey(wordKey);
                } else if (wordName.endsWith("ing")) {
                    wordKey = wordName.substring(0, wordName.lastIndexOf("ing"));
                    isWordFound = list.containsKey(wordKey);
                }
                if (wordName.endsWith("s?")) {
                    wordKey = wordName.substring(0, wordName.lastIndexOf("s?"));
                    if (list.containsKey(wordKey)) {
                        isWordFound = true;
                    }
                } else if (wordName.endsWith("es?")) {
                    wordKey = wordName.substring(0, wordName.lastIndexOf("es?"));
                    if (list.containsKey(wordKey)) {
                        isWordFound = true;
                    }
                } else if (wordName.endsWith("ing?")) {
                    wordKey = wordName.substring(0, wordName.lastIndexOf("ing?"));
                    if (list.containsKey(wordKey)) {
                        isWordFound = true;
                    }
                }
                if (wordName.endsWith("s!")) {
                    wordKey = wordName.substring(0, wordName.lastIndexOf("s!"));
                    if (list.containsKey(wordKey)) {
                        isWordFound = true;
                    }
                } else if (wordName.endsWith("es!")) {
                    wordKey = wordName.substring(0, wordName.lastIndexOf("es!"));
                    if (list.containsKey(wordKey)) {
                        isWordFound = true;
                    }
                } else if (wordName.endsWith("ing!")) {
                    wordKey = wordName.substring(0, wordName.lastIndexOf("ing!"));
                    if (list.containsKey(wordKey)) {
                        isWordFound = true;
                    }
                }
                if (wordName.endsWith("s.")) {
                    wordKey = wordName.substring(0, wordName.lastIndexOf("s."));
                    if (list.containsKey(wordKey)) {
                        isWordFound = true;
                    }
                } else if (wordName.endsWith("es.")) {
                    wordKey = wordName.substring(0, wordName.lastIndexOf("es."));
                    if (list.containsKey(wordKey)) {
                        isWordFound = true;
                    }
                } else if (wordName.endsWith("ing.")) {
                    wordKey = wordName.substring(0, wordName.lastIndexOf("ing."));
                    if (list.containsKey(wordKey)) {
                        isWordFound = true;
                    }
                } else if ("i".equalsIgnoreCase(wordName)) {

                } else {
                    wordKey = wordName + "s";
                    if (list.containsKey(wordKey)) {
                        isWordFound = true;
                    } else {
                        wordKey = wordName + "es";
                        if (list.containsKey(wordKey)) {
                            isWordFound = true;
                        } else {
                            wordKey = wordName + "ing";
                            if (list.containsKey(wordKey)) {
                                isWordFound = true;
                            } else {
                                wordKey = wordName + "s?";
                                if (list.containsKey(wordKey)) {
                                    isWordFound = true;
                                } else {
                                    wordKey = wordName + "es?";
                                    if (list.containsKey(wordKey)) {
                                        isWordFound = true;
                                    } else {
                                        wordKey = wordName + "ing?";
                                        if (list.containsKey(wordKey)) {
                                            isWordFound = true;
                                        } else {
                                            wordKey = wordName + "s!";
                                            if (list.containsKey(wordKey)) {
                                                isWordFound = true;
                                            } else {
                                                wordKey = wordName + "es!";
                                                if (list.containsKey(wordKey)) {
                                                    isWordFound = true;
                                                } else {
                                                    wordKey = wordName + "ing!";
                                                    if (list.containsKey(wordKey)) {
                                                        isWordFound = true;
                                                    } else {
                                                        wordKey = wordName + "s.";
                                                        if (list.containsKey(wordKey)) {
                                                            isWordFound = true;
                                                        } else {
                                                            wordKey = wordName + "es.";
                                                            if (list.containsKey(wordKey)) {
                                                                isWordFound = true;
                                                            } else {
                                                                wordKey = wordName + "ing.";
                                                                if (list.containsKey(wordKey)) {
                                                                    isWordFound = true;
                                                                }

                                                            }
                                                        }
                                                    }
                                                }

                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }
            // A found key leaves list unchanged; otherwise the whole answer is put under its own
            // name with the question as its meaning.
            if (isWordFound) {

            } else {
                lpWordDetails.word = wordName;

                list.put(wordName, lpWordDetails);
            }

        }
    }

    /**
     * Writes every entry of list through WordDetails.addWord on one writable connection, inside a
     * single non-exclusive transaction that still lets other connections read while it runs. If
     * any addWord throws, setTransactionSuccessful is skipped and endTransaction in finally rolls
     * the whole batch back, so the deck gets either all of the entries or none.
     */
    public static void insertNewWord(Context context, HashMap<String, WordDetails> list, boolean isRight) {
        Iterator<Map.Entry<String, WordDetails>> iter = list.entrySet().iterator();
        DatabaseInterface db = new DatabaseInterface(context);
        SQLiteDatabase database = db.getWritableDatabase();
        database.beginTransactionNonExclusive();
        try {
            while (iter.hasNext()) {
                Map.Entry<String, WordDetails> wordDetailsEntry = iter.next();
                WordDetails lpWordDetails = wordDetailsEntry.getValue();
                WordDetails.addWord(lpWordDetails, database);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Adds or updates one word with meaning as its only answer, counting it as right and stamping
     * the current time. Nothing happens when key or meaning is not a valid string, or when the two
     * are equal ignoring case. Exceptions, including any from insertWord, are caught here.
     */
    public static void insertSearchWord(Context context, String key, String meaning, int lesson) {
        if (CAUtility.isValidString(key) && CAUtility.isValidString(meaning) && !key.equalsIgnoreCase(meaning)) {
            try {
                // The map keys are the ones insertWord reads: word, meaning, details, taskNumber,
                // and lastSeen as milliseconds in text form.
                HashMap<String, String> list = new HashMap<>();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("rightAnswer", meaning);
                list.put("word", key);
                list.put("meaning", meaning);
                list.put("details", jsonObject.toString());
                list.put("taskNumber", lesson + "");
                list.put("lastSeen", String.valueOf(System.currentTimeMillis()));
                insertWord(context, list, true);
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Merges one word given as a string map into the "revision" deck. An existing row gets one
     * more right or wrong answer, a new halfLife and the new lastSeen, but the map's meaning,
     * details and taskNumber are not applied to it. A missing row is created from the map with
     * level 0. lastSeen must hold a decimal millisecond value, because Long.valueOf otherwise
     * throws NumberFormatException, and this method has no try block to catch it.
     */
    public static void insertWord(Context context, HashMap<String, String> list, boolean isRight) {
        if (list == null) {
            return;
        }
        String wordName = list.get("word");
        if (!CAUtility.isValidString(wordName)) {
            return;
        }
        WordDetails lpWordDetails = null;
        lpWordDetails = WordDetails.get(wordName, "revision");
        if (lpWordDetails != null) {
            if (isRight) {
                lpWordDetails.rightCount = lpWordDetails.rightCount + 1;
            } else {
                lpWordDetails.wrongCount = lpWordDetails.wrongCount + 1;
            }
            // For example, a stored row with 2 right and 1 wrong that is answered right becomes 3
            // right with halfLife 2^(3−1) = 4.0. Answered wrong, it becomes 2 wrong with halfLife
            // 1.0.
            lpWordDetails.halfLife = Math.pow(2, lpWordDetails.rightCount - lpWordDetails.wrongCount);
            lpWordDetails.lastSeen = CAUtility.getTimeDateDataFormat(context, Long.valueOf(list.get("lastSeen")));
            lpWordDetails.lastSeenValue = Long.valueOf(list.get("lastSeen"));

            WordDetails.updateRevision(lpWordDetails);
        } else {
            lpWordDetails = new WordDetails();
            lpWordDetails.word = wordName;
            lpWordDetails.deckName = "revision";
            lpWordDetails.type = "word";
            lpWordDetails.level = 0;
            if (isRight) {
                lpWordDetails.rightCount = lpWordDetails.rightCount + 1;
            } else {
                lpWordDetails.wrongCount = lpWordDetails.wrongCount + 1;
            }
            lpWordDetails.halfLife = Math.pow(2, lpWordDetails.rightCount - lpWordDetails.wrongCount);
            lpWordDetails.lastSeen = CAUtility.getTimeDateDataFormat(context, Long.valueOf(list.get("lastSeen")));
            lpWordDetails.lastSeenValue = Long.valueOf(list.get("lastSeen"));
            lpWordDetails.wordMeaning = list.get("meaning");
            lpWordDetails.wordDetails = list.get("details");
            lpWordDetails.lessonNumber = list.get("taskNumber");
            WordDetails.addWord(lpWordDetails);
        }

    }


    /**
     * True when word consists only of digits, plus and minus signs, parentheses and whitespace, in
     * any order: "(555) 123-4567" and "+91" match, while "5th" and "1.5" do not. Because every
     * part of the group may be empty, an empty string matches too. The pattern is compiled again
     * on every call.
     */
    public static boolean isNumberWord(String word) {
        Pattern pattern = Pattern.compile("([0-9+-]*\\)*\\(*\\s*)+");
        Matcher matcher = pattern.matcher(word);
        return matcher.matches();
    }


    /**
     * Collects the words of lesson challengeNumber stamped with the current time and merges them
     * as right answers through updateWord. The collected map is returned even when writing fails.
     * Because getSangriaWord collects with isForFetch true, a word not yet stored has its
     * rightCount raised once while collecting and once more in updateWord.
     */
    public static HashMap<String, WordDetails> updateSangriaWord(Context context, int challengeNumber) {

        HashMap<String, WordDetails> list = new HashMap<>();
        try {
            DatabaseInterface db;
            db = new DatabaseInterface(context);

            getSangriaWord(context, db, challengeNumber, System.currentTimeMillis(), list, null);
            if (list.size() > 0) {
                updateWord(context, list, true, challengeNumber);
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Merges each entry of list into the "revision" deck by key. A stored row changes only when
     * the entry's lastSeen is later than its own; it then gets one more right or wrong answer, a
     * recomputed halfLife and the new lastSeen, and newTaskNumber is recorded in commonLesson when
     * it differs from the row's lessonNumber. Rows not yet stored are added with isNewWord 1 and
     * one more right or wrong answer. There is no transaction, and any exception ends the loop, so
     * entries written before it stay written.
     */
    public static void updateWord(Context context, HashMap<String, WordDetails> list, boolean isRight, int newTaskNumber) {
        Iterator<Map.Entry<String, WordDetails>> iter = list.entrySet().iterator();
        DatabaseInterface db = new DatabaseInterface(context);
        SQLiteDatabase database = db.getWritableDatabase();
        try {
            while (iter.hasNext()) {
                Map.Entry<String, WordDetails> wordDetailsEntry = iter.next();
                WordDetails lpWordDetails = WordDetails.get(wordDetailsEntry.getKey(), "revision");
                WordDetails newWordDetails = wordDetailsEntry.getValue();
                if (lpWordDetails != null) {
                    // This is set before the time check, so it takes effect only for rows that go
                    // on to reach updateRevision.
                    lpWordDetails.isNewWord = 0;
                    // Both times are parsed back from the formatted lastSeen strings, so the
                    // comparison works only at that format's precision. An entry stamped at or
                    // before the stored time changes nothing.
                    long lastLocal = CAUtility.getTimeMilisFormat(context, lpWordDetails.lastSeen);
                    long newTime = CAUtility.getTimeMilisFormat(context, newWordDetails.lastSeen);
                    if (newTime <= lastLocal) {
                        continue;
                    }
                    if (isRight) {
                        lpWordDetails.rightCount = lpWordDetails.rightCount + 1;
                    } else {
                        lpWordDetails.wrongCount = lpWordDetails.wrongCount + 1;
                    }


                    lpWordDetails.halfLife = Math.pow(2, lpWordDetails.rightCount - lpWordDetails.wrongCount);
                    lpWordDetails.lastSeen = newWordDetails.lastSeen;
                    lpWordDetails.lastSeenValue = newWordDetails.lastSeenValue;
                    // commonLesson is a "$"-delimited set of other lessons. Starting empty, lesson
                    // 7 gives "$7$", and lesson 9 then gives "$7$9$". Lesson 7 again leaves it as
                    // it is, because "$7$" is already present. The delimiters on both sides keep
                    // lesson 1 from matching inside "$12$".
                    if (!lpWordDetails.lessonNumber.equalsIgnoreCase(newTaskNumber + "")) {
                        //now check in common lesson number
                        String commlem = lpWordDetails.commonLesson;
                        if (!CAUtility.isValidString(commlem)) {
                            commlem = "$";
                        }
                        if (!commlem.contains("$" + newTaskNumber + "$")) {
                            lpWordDetails.commonLesson = commlem + newTaskNumber + "$";
                        }
                    }
                    WordDetails.updateRevision(lpWordDetails);
                } else {
                    // New rows keep the lessonNumber, lastSeen and meaning set while collecting.
                    // Only the count, halfLife and isNewWord change here, and addWord reuses the
                    // connection opened above.
                    newWordDetails.isNewWord = 1;
                    if (isRight) {
                        newWordDetails.rightCount = newWordDetails.rightCount + 1;
                    } else {
                        newWordDetails.wrongCount = newWordDetails.wrongCount + 1;
                    }
                    newWordDetails.halfLife = Math.pow(2, newWordDetails.rightCount - newWordDetails.wrongCount);
                    WordDetails.addWord(newWordDetails, database);
                }
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Collects one question/answer object with isForFetch false, so found words are not counted
     * while collecting, and merges the result through updateWord with isRight. The returned map
     * holds the collected entries, which updateWord may have changed. Exceptions are printed
     * whatever the debug mode.
     */
    public static HashMap<String, WordDetails> updateWordList(Context context, DatabaseInterface db, JSONObject list, boolean isRight, int newTaskNumber) {

        HashMap<String, WordDetails> wordlist = new HashMap<>();
        try {
            getWordList(context, db, list, System.currentTimeMillis(), wordlist, newTaskNumber, null, false);
            if (wordlist.size() > 0) {
                updateWord(context, wordlist, isRight, newTaskNumber);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wordlist;

    }


    // overload of updateWordList taking the question and answer as strings instead of a JSONObject
    public static HashMap<String, WordDetails> updateWordListNew(Context context, DatabaseInterface db, String question, String answer, boolean isRight, int newTaskNumber) {

        // Follows the same flow as updateWordList but uses getWordListNew and updateWordNew and
        // logs under the "LessonInsertWords" tag. The map is returned even when collecting throws
        // part way through.
        HashMap<String, WordDetails> wordlist = new HashMap<>();
        try {
            Log.d("LessonInsertWords","TRy in insert "+newTaskNumber);
            getWordListNew(context, db, question, answer, System.currentTimeMillis(), wordlist, newTaskNumber);
            if (wordlist.size() > 0) {
                Log.d("LessonInsertWords","Isnde updateWordListNew "+wordlist);
                updateWordNew(context, wordlist, isRight, newTaskNumber);
            }
        } catch (Exception e) {
            Log.d("LessonInsertWords","Ctach in insert ");
            CAUtility.printStackTrace(e);
        }
        Log.d("LessonInsertWords","sndie updateWordListNew "+wordlist);
        return wordlist;

    }

    /**
     * Does the same merge as updateWord, except that each newly added row also gets newTaskNumber
     * as its lessonNumber. Entries from getWordListNew arrive without a halfLife, and it is
     * computed here for new rows.
     */
    public static void updateWordNew(Context context, HashMap<String, WordDetails> list, boolean isRight, int newTaskNumber) {
        Iterator<Map.Entry<String, WordDetails>> iter = list.entrySet().iterator();
        DatabaseInterface db = new DatabaseInterface(context);

        SQLiteDatabase database = db.getWritableDatabase();
        try {
            while (iter.hasNext()) {
                Map.Entry<String, WordDetails> wordDetailsEntry = iter.next();
                WordDetails lpWordDetails = WordDetails.get(wordDetailsEntry.getKey(), "revision");
                WordDetails newWordDetails = wordDetailsEntry.getValue();
                if (lpWordDetails != null) {
                    lpWordDetails.isNewWord = 0;
                    long lastLocal = CAUtility.getTimeMilisFormat(context, lpWordDetails.lastSeen);
                    long newTime = CAUtility.getTimeMilisFormat(context, newWordDetails.lastSeen);
                    // Uses the same skip rule as updateWord: an entry no newer than the stored row
                    // leaves that row untouched.
                    if (newTime <= lastLocal) {
                        continue;
                    }
                    if (isRight) {
                        lpWordDetails.rightCount = lpWordDetails.rightCount + 1;
                    } else {
                        lpWordDetails.wrongCount = lpWordDetails.wrongCount + 1;
                    }

                    lpWordDetails.halfLife = Math.pow(2, lpWordDetails.rightCount - lpWordDetails.wrongCount);
                    lpWordDetails.lastSeen = newWordDetails.lastSeen;
                    lpWordDetails.lastSeenValue = newWordDetails.lastSeenValue;
                    if (!lpWordDetails.lessonNumber.equalsIgnoreCase(newTaskNumber + "")) {
                        //now check in common lesson number
                        String commlem = lpWordDetails.commonLesson;
                        if (!CAUtility.isValidString(commlem)) {
                            commlem = "$";
                        }
                        if (!commlem.contains("$" + newTaskNumber + "$")) {
                            lpWordDetails.commonLesson = commlem + newTaskNumber + "$";
                        }
                    }
                    WordDetails.updateRevision(lpWordDetails);
                } else {
                    newWordDetails.isNewWord = 1;
                    if (isRight) {
                        newWordDetails.rightCount = newWordDetails.rightCount + 1;
                    } else {
                        newWordDetails.wrongCount = newWordDetails.wrongCount + 1;
                    }
                    // Replaces whatever lessonNumber the entry carried, so maps built elsewhere
                    // still record the current lesson.
                    newWordDetails.lessonNumber = newTaskNumber + "";
                    newWordDetails.halfLife = Math.pow(2, newWordDetails.rightCount - newWordDetails.wrongCount);
                    WordDetails.addWord(newWordDetails, database);
                }
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the deck only when no "revision" list exists and the IS_FETCH_GAME_DATA preference
     * reads false. It first clears any "revision" rows and then fetches. "com.wordlist.completed"
     * with isFetchCompleted true is broadcast locally when the fetch returns 1, or when the deck
     * needs no building. When fetchNewWord returns -1 or 0, this run sends no broadcast.
     */
    @Override
    public void onHandleWork(@NonNull Intent intent) {
        try {
            Log.d("SequencingJobs", "GameFetchService - start ");
            if (!WordDetails.isListExits("revision") && !Preferences.get(getApplicationContext(), "IS_FETCH_GAME_DATA", false)) {

                // Clearing first means insertNewWord adds to an empty revision list.
                WordDetails.deleteAllWord("revision");

                if (fetchNewWord(getApplicationContext()) == 1) {
                    Intent i = new Intent("com.wordlist.completed");
                    i.putExtra("isFetchCompleted", true);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
                    Preferences.get(getApplicationContext(), "IS_FETCH_GAME_DATA", true);
                    stopSelf();
                }
            } else {
                Intent i = new Intent("com.wordlist.completed");
                i.putExtra("isFetchCompleted", true);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
                stopSelf();
            }

        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        Log.d("SequencingJobs", "GameFetchService - end ");
    }
}
