/*
 * Lists the app's downloaded content by category with its disk size, and deletes the rows the user
 * checks while leaving in place the files the app must keep. onCreate first builds a
 * lesson-id-to-title map, the category list and the list of retained names. onCreateView then
 * starts FileLoadTask, which builds FileItem rows on a worker thread for the folder being shown
 * (the top "files" level, Lesson, Games or a content folder) and hands them to
 * MyfileItemRecyclerViewAdapter. Every size comes from getFolderSize, which adds into the shared
 * sizeAccumulator field, so each measurement must first reset that field to 0. The delete bar
 * starts FileDeleteTask, which removes checked rows with deleteRecursively under the same skip
 * rules used for sizing, and takes each row out of the adapter as it goes.
 */
package com.SyleNex.common.server;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.Audios;
import com.SyleNex.database.entity.Conversation;
import com.SyleNex.database.entity.Dubbing;
import com.SyleNex.database.entity.LessonPackage;
import com.SyleNex.database.entity.PremiumCourse;
import com.SyleNex.lessons.slides.slide.CASlideLoader;
import com.SyleNex.settings.defaults.Defaults;
import com.facebook.FacebookSdk;
import com.helloenglish.ielts.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class fileItemFragment extends Fragment
{

    /**
     * Keys into the arguments bundle read by onCreate: the column count, the array of folder paths
     * to scan, and the folder name that picks how FileLoadTask builds rows and which title is
     * reported to the title listener.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    private static final String ARG_FOLDERPATH = "folderPath";
    private static final String ARG_FOLDERNAME = "folderName";
    /**
     * A value of 1 or less gives a single-column list and a larger value gives a grid with that
     * many columns. It stays 1 when no arguments are supplied.
     */
    public int columnCount = 1;
    /**
     * Set in onAttach, passed to the adapter when it is created, and cleared in onDetach.
     */
    public OnListFragmentInteractionListener mListener;
    /**
     * Told the folder name with true from onCreate and with false from onDestroy.
     */
    public OnListFragmentTitleListener titleListener;
    /**
     * Null until the first load. FileLoadTask uses its nullness to choose between building rows
     * from disk and re-measuring the rows it already has. The delete click replaces it with a copy
     * of the adapter's list, and FileDeleteTask replaces it with the surviving rows.
     */
    public ArrayList<FileItem> fileItems;
    /**
     * Created once, when the first load finishes, and reused on later loads so that checked state
     * and the counter carry over.
     */
    public MyfileItemRecyclerViewAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * Only read by FileLoadTask for folder names other than "files", "Lesson" and "Games".
     */
    public String[] folderPaths;
    /**
     * Delete bar and its shadow. setDeleteLayout slides them in and out, and a click on the bar
     * starts FileDeleteTask.
     */
    public LinearLayout deleteLayout;
    public View shadowBottom;
    /**
     * Created the first time a delete runs and reused on every later delete.
     */
    public ProgressDialog progressDialog;
    /**
     * Visible while FileLoadTask runs and hidden when it posts its result.
     */
    public RelativeLayout progressBar;
    public String folderName;
    /**
     * Exact file names that are never listed, measured or deleted. Each child name is checked
     * against this list during listing, sizing and deletion. retainList builds it once per
     * instance.
     */
    public ArrayList<String> retainNames = null;
    /**
     * Category names in the order their rows appear at the top "files" level.
     */
    public ArrayList<String> defaultCategories = null;
    /**
     * Maps each lesson id, which is also the name of that lesson's folder, to a display title
     * "Lesson N". Filled by getLessonMapping.
     */
    public HashMap<String, String> lessonTitles = null;
    // running total filled by getFolderSize; reset to 0 before each measurement
    public long sizeAccumulator = 0;


    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public fileItemFragment()
    {
    }

    /**
     * Puts only the column count into the arguments. The folder path and folder name keys must be
     * added by whoever creates the fragment for a folder view, because onCreate reads folderName
     * and the load task calls methods on it.
     */
    @SuppressWarnings("unused")
    public static fileItemFragment newInstance(int columnCount)
    {
        fileItemFragment fragment = new fileItemFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
            // The context must implement both listener interfaces. The title cast is unchecked, so
            // a context that lacks it fails with ClassCastException before the instanceof test
            // below runs.
            titleListener=(OnListFragmentTitleListener)context;
            if (context instanceof OnListFragmentInteractionListener)
            {
                mListener = (OnListFragmentInteractionListener) context;
            } else
            {
                throw new RuntimeException(context.toString()
                        + " must implement OnListFragmentInteractionListener");
            }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without arguments, columnCount keeps its default and folderPaths and folderName stay
        // null.
        if (getArguments() != null)
        {
            columnCount = getArguments().getInt(ARG_COLUMN_COUNT);
            folderPaths = getArguments().getStringArray(ARG_FOLDERPATH);
            folderName = getArguments().getString(ARG_FOLDERNAME);
        }
        // These three run before onCreateView starts FileLoadTask, so the lesson titles, the
        // categories and the retained names are ready for the worker thread. Each one returns at
        // once if its collection already exists, so a second onCreate on the same instance
        // rebuilds nothing.
        getLessonMapping();
        getDefaultList();
        retainList();
        // true reports that this folder view is being shown; onDestroy sends false for the same
        // name.
        titleListener.onListFragmentTitleInteraction(folderName, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_fileitem_list, container, false);
        deleteLayout = (LinearLayout) view.findViewById(R.id.deleteLayout);
        shadowBottom = view.findViewById(R.id.shadow_bottom);
        progressBar = (RelativeLayout) view.findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        Context context = view.getContext();
        // A column count of 0, as returned when the key is missing from non-null arguments, also
        // gives the linear list.
        if (columnCount <= 1)
        {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else
        {
            recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
        }
        // Runs on the thread pool executor, so the load does not wait behind other AsyncTasks that
        // use the serial executor.
        new FileLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        deleteLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                {
                    // A copy of the adapter's list is taken before deleting, because the delete task
                    // reads each item's isChecked flag from fileItems while the adapter's list loses
                    // each row as it is deleted.
                    fileItems = new ArrayList<>(adapter.getList());
                    new FileDeleteTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the true sent from onCreate for the same folder name.
        titleListener.onListFragmentTitleInteraction(folderName,false);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cleared so the detached activity is not held. The title listener is still called from
        // onDestroy, which runs before onDetach.
        mListener = null;
        titleListener=null;
    }

    public interface OnListFragmentInteractionListener
    {
        void onListFragmentInteraction(FileItem item);
    }

    public interface OnListFragmentTitleListener
    {
        void onListFragmentTitleInteraction(String title, boolean isMiddle);
    }

    /**
     * Returns true when a child of a lesson-type folder must be kept out of sizing and deletion,
     * and false when it may be counted and deleted. The path argument does not affect the result.
     */
    public boolean checkRetainListForLessons(String name, String path)
    {
        try
        {
            // This log line already evaluates PremiumCourse.get on Integer.valueOf(name). A name
            // that is not a number throws NumberFormatException here, goes to the catch, and falls
            // through to the extension checks below.
            Log.d("SaurabhTryCatch: ", " filename: " + name + PremiumCourse.get(Integer.valueOf(name)));

            // A numeric name that PremiumCourse.get finds, for example a folder named "12" with a
            // premium course record, is kept.
            if (CAUtility.isValidString(name) && PremiumCourse.get(Integer.valueOf(name)) != null)
            {
                return true;
            }
        } catch (Exception e)
        {
            if (CAUtility.isDebugModeOn)
            {
                e.printStackTrace();
            }
        }
        // Image and zip files, and any name containing "game" in any case, are kept whatever the
        // lesson pack state is.
        if (name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".zip"))
        {
            return true;
        } else if (name.toLowerCase().contains("game"))
        {
            return true;
        } else
        {
            // For every other name the result depends on the first lesson pack zip,
            // <from>_to_<to>_L1_to_L25.zip with both languages lowercased. The name is counted and
            // deletable (false) only when that zip exists in Downloadable Lessons; otherwise it is
            // kept (true).
            Defaults defaults = Defaults.getInstance(FacebookSdk.getApplicationContext());
            String firstLessonPackName = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_"
                    + defaults.toLanguage.toLowerCase(Locale.US) + "_L1_to_L25.zip";
            // getActivity, used next, returns null when the fragment is not attached. In that case
            // the method returns false without looking for the zip.
            if (!isAdded())
            {
                return false;
            }
            File firstLessonPackFile = new File(getActivity().getFilesDir() + "/" + "Downloadable Lessons" + "//" + firstLessonPackName);
            if (firstLessonPackFile.exists())
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds retainNames once: per-language-pair JSON names, zip names of the course's lesson
     * packages, and fixed shared names. A later call on the same instance returns at once.
     */
    public void retainList()
    {
        if (retainNames != null)
        {
            return;
        }
        retainNames = new ArrayList<>();
        retainNames.clear();
//        Lesson mapping - Start
        Defaults defaults = Defaults.getInstance(FacebookSdk.getApplicationContext());
        String lessonMappingFileName = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + "_lesson_details.json";
        retainNames.add(lessonMappingFileName);
        String thematicFileName = "default_thematic_json_" + defaults.fromLanguage.toLowerCase(Locale.US) + ".json";
        retainNames.add(thematicFileName);
        String conversationFileName = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + "_conversation.json";
        retainNames.add(conversationFileName);
        String versioningFileName = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + "_versions.json";
        retainNames.add(versioningFileName);
        String lAudioFileName = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + "_lesson_audio.json";
        retainNames.add(lAudioFileName);
        String versioningFileName1 = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + "_versions_1.json";
        retainNames.add(versioningFileName1);
        String lAudioFileName1 = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + "_lesson_audio_1.json";
        retainNames.add(lAudioFileName1);
        String lAudioBaseFileName = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + "_lesson_base_audio.json";
        retainNames.add(lAudioBaseFileName);
        String lAudioBaseFileName1 = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + "_lesson_base_audio_1.json";
        retainNames.add(lAudioBaseFileName1);
        String coinMappingFileName = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + "_coin_mappings.json";
        retainNames.add(coinMappingFileName);
//        Lesson mapping - End

//        Downloaded Lesson Pack Format - Start
        ArrayList<LessonPackage> lessonPackages = LessonPackage.get(defaults.courseId, 0);
        for (int i = 0; i < lessonPackages.size(); i++)
        {
            LessonPackage pack = lessonPackages.get(i);
            String lessonPackageName = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + "_" + "L" + pack.getStartLesson() + "_to_L" + pack.getEndLesson() + ".zip";
            retainNames.add(lessonPackageName);
        }
        // The first pack is added only when no package produced it, so it never appears twice.
        String firstLessonPackName = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + "_L1_to_L25.zip";
        if (!retainNames.contains(firstLessonPackName))
        {
            retainNames.add(firstLessonPackName);
        }

//        Downloaded Lesson Pack Format - End
        String defaultArticle = "default_article_json.json";
        retainNames.add(defaultArticle);
        String coinMappings = "coin_mappings.json";
        retainNames.add(coinMappings);
        String lessonImageMapping = "lesson_image_mappings.json";
        retainNames.add(lessonImageMapping);
        String audio1 = "audio1.mp3";
        retainNames.add(audio1);
        String audio2 = "audio2.mp3";
        retainNames.add(audio2);
        String endSound = "end_sound.mp3";
        retainNames.add(endSound);
        String flagDrop = "flag_drop.mp3";
        retainNames.add(flagDrop);
        String friendRequest = "friend_request.mp3";
        retainNames.add(friendRequest);
        String lessonAudio = "Lesson_audio";
        retainNames.add(lessonAudio);
        String fabric = ".Fabric";
        retainNames.add(fabric);
        String pocketSphinx = "PocketSphinx";
        retainNames.add(pocketSphinx);
        Log.d("SaurabhFileManager", "sangria:" + defaults.fromLanguage + "_to_" + defaults.toLanguage + "_Sangria.json");
        // These two names keep the original case of the language fields, unlike the lowercased
        // names above. They match only files whose names use that same case.
        retainNames.add(defaults.fromLanguage + "_to_" + defaults.toLanguage + "_Sangria.json");
        retainNames.add(defaults.fromLanguage + "_to_" + defaults.toLanguage + "_Taco.json");
    }

    /**
     * Sets the category order for the top level. "Miscellaneous" has no case in
     * getDefaultFileObject, so it yields null and never becomes a row.
     */
    public void getDefaultList()
    {
        if (defaultCategories != null)
        {
            return;
        }
        defaultCategories = new ArrayList<>();
        defaultCategories.add("Lesson");
        defaultCategories.add("Conversation");
        defaultCategories.add("Videos");
        defaultCategories.add("Audios");
        defaultCategories.add("Cache");
        defaultCategories.add("Helpline");
        defaultCategories.add("Games");
        defaultCategories.add("Books");
        defaultCategories.add("Miscellaneous");
    }

    /**
     * Reads <from>_to_<to>_lesson_details.json from Downloadable Lessons and maps the "id" of each
     * entry in its "data" array to a title numbered by position. A later call on the same instance
     * returns at once.
     */
    public void getLessonMapping()
    {
        if (lessonTitles != null) return;
        lessonTitles = new HashMap<>();
        Defaults defaults = Defaults.getInstance(getActivity());
        String lessonMappingFileName = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + "_lesson_details.json";
        String lessonMappingFilePath = getActivity().getFilesDir() + "/" + "Downloadable Lessons" + "//" + lessonMappingFileName;
        try
        {
            JSONObject lessonMappingJsonOject = new JSONObject(CAUtility.readFile(getActivity(), lessonMappingFilePath));
            JSONArray lessonMappingNewArray = lessonMappingJsonOject.getJSONArray("data");
            for (int i = 0; i < lessonMappingNewArray.length(); i++)
            {
                // A data array of [{"id":"abc"},{"id":"def"}] maps abc to "Lesson 1" and def to
                // "Lesson 2".
                lessonTitles.put(lessonMappingNewArray.getJSONObject(i).getString("id"), "Lesson " + (i + 1));
            }
        } catch (Exception e)
        {
            // A missing file or bad JSON leaves the map empty or partly filled. Lesson Content
            // entries with no title are then skipped by the load task.
            e.printStackTrace();
        }
    }

    /**
     * Builds or refreshes fileItems off the main thread. onPreExecute and onPostExecute touch the
     * views on the main thread.
     */
    public class FileLoadTask extends AsyncTask<String, Integer, Boolean>
    {

        @Override
        public void onPreExecute()
        {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public Boolean doInBackground(String... strings)
        {
            // First load on this instance. Any later load, such as after the view is created
            // again, takes the else branch and only re-measures the rows already held.
            if (fileItems == null)
            {
                Log.v("SaurabhFileManagerList", "fileManagerList" + fileItems);

                fileItems = new ArrayList<>();
                // "files" is matched case-sensitively, while the other folder names below are
                // matched ignoring case.
                if (folderName.equals("files"))
                {
                    for (int i = 0; i < defaultCategories.size(); i++)
                    {
                        FileItem fileItem = getDefaultFileObject(defaultCategories.get(i));
                        // A category is listed only when it measures more than 12 bytes, so a
                        // missing or near-empty folder gets no row.
                        if (fileItem != null && fileItem.fileSize > 12)
                        {
                            fileItems.add(fileItem);
                        }
                    }
                } else if (folderName.equalsIgnoreCase("Lesson"))
                {
                    // The Lesson view shows a single "Lesson Content" row. getLessonFileObject is
                    // called again to add it, which measures the folder a second time.
                    if (getLessonFileObject().fileSize > 12)
                    {
                        fileItems.add(getLessonFileObject());
                    }
                } else if (folderName.equalsIgnoreCase("Games"))
                {
                    // The Games view shows up to three rows, one per game folder. Each call to
                    // getGamesFileObject builds and measures all three again.
                    for (int i = 0; i < getGamesFileObject().size(); i++)
                    {
                        if (getGamesFileObject().get(i).fileSize > 12)
                        {
                            fileItems.add(getGamesFileObject().get(i));
                        }
                    }
                } else
                {
                    if (folderName.equalsIgnoreCase("Conversation"))
                    {
                        // The Conversation view first gets a "Common Files" row, which covers the
                        // folder except its number-named subfolders. Each of those subfolders then
                        // gets its own row from the scan below.
                        if (getConversationFileObject().fileSize > 12)
                        {
                            fileItems.add(getConversationFileObject());
                        }
                    }
                    for (int j = 0; j < folderPaths.length; j++)
                    {
                        String path = folderPaths[j];
                        File folder = new File(path);
                        // A path that does not exist reports length 0 and is skipped.
                        if (folder.length() > 0)
                        {
                            for (File file : folder.listFiles())
                            {
                                {
                                    // The else below pairs with the Lesson Content test, not with
                                    // this one, so a retained name is skipped in every folder
                                    // view.
                                    if (!retainNames.contains(file.getName()))
                                        if (folderName.equalsIgnoreCase("Lesson Content"))
                                        {
                                            // In Lesson Content, a child becomes a row only when
                                            // checkRetainListForLessons returns false for its
                                            // name.
                                            if (!checkRetainListForLessons(file.getName(), file.getAbsolutePath()))
                                            {
                                                FileItem fileItem = new FileItem();
                                                fileItem.createdAt = CAUtility.getFormattedDatewtihTime(file.lastModified());
                                                // Only children named by an id from lessonTitles
                                                // become rows, titled "Lesson N". Any other name is
                                                // skipped.
                                                if (lessonTitles.get(file.getName()) != null && lessonTitles.get(file.getName().trim()) != "")
                                                {
                                                    fileItem.fileName = lessonTitles.get(file.getName());
                                                    fileItem.type = "file";
                                                    sizeAccumulator = 0;
                                                    fileItem.imageType = "Lesson";
                                                } else
                                                {
                                                    continue;
                                                }
                                                fileItem.isPrivate = false;
                                                // The lesson's slide data is read to find the audio
                                                // files it uses, so that their size is counted and
                                                // they are deleted together with the lesson.
                                                String lessonJsonPath = file.getAbsolutePath() + "/lesson.json";
                                                try
                                                {
                                                    JSONArray lessonJsonArray = CASlideLoader.getSlidesData(lessonJsonPath);
                                                    ArrayList<String> audioFileName = new ArrayList<>();
                                                    for (int k = 0; k < lessonJsonArray.length(); k++)
                                                    {
                                                        JSONObject lessonJsonObject = lessonJsonArray.getJSONObject(k);
                                                        JSONObject microGoalJsonObject = lessonJsonObject.getJSONObject("data");
                                                        // PronunciationTemplate slides keep audio in
                                                        // data.options, an array of arrays whose first
                                                        // element is the file name. Other slides use
                                                        // data.audioFileName. Only names containing ".mp3"
                                                        // are collected.
                                                        if (lessonJsonObject.getString("template").equalsIgnoreCase("PronunciationTemplate"))
                                                        {
                                                            JSONArray optionsJsonArray = microGoalJsonObject.getJSONArray("options");
                                                            for (int l = 0; l < optionsJsonArray.length(); l++)
                                                            {
                                                                JSONArray optionsArray = optionsJsonArray.getJSONArray(l);
                                                                String mAudioFileName = optionsArray.getString(0);
                                                                if (!mAudioFileName.trim().equalsIgnoreCase("") && mAudioFileName.contains(".mp3"))
                                                                {
                                                                    audioFileName.add(mAudioFileName);
                                                                }
                                                            }
                                                        } else
                                                        {
                                                            if (microGoalJsonObject.has("audioFileName") && !microGoalJsonObject.getString("audioFileName").trim().equalsIgnoreCase("") && microGoalJsonObject.getString("audioFileName").contains(".mp3"))
                                                            {
                                                                audioFileName.add(microGoalJsonObject.getString("audioFileName"));
                                                            }
                                                        }
                                                    }
                                                    if (audioFileName.size() > 0)
                                                    {
                                                        ArrayList<String> finalFilePaths = new ArrayList<>();
                                                        finalFilePaths.add(file.getAbsolutePath());
                                                        for (int k = 0; k < audioFileName.size(); k++)
                                                        {
                                                            // Audio files are looked up at the top of
                                                            // Downloadable Lessons, and only those that exist
                                                            // are added to the row's paths.
                                                            File folder1 = new File(getActivity().getFilesDir().getAbsolutePath() + "/" + "Downloadable Lessons" + "/" + audioFileName.get(k));
                                                            if (folder1.exists())
                                                            {
                                                                finalFilePaths.add(folder1.getAbsolutePath());
                                                            }
                                                        }
                                                        fileItem.mPath = new String[finalFilePaths.size()];
                                                        long fileSize = 0;
                                                        for (int k = 0; k < finalFilePaths.size(); k++)
                                                        {
                                                            // The accumulator is reset for each path and the
                                                            // results are added. A lesson folder of 5000 bytes
                                                            // plus one 300-byte audio file gives 5300.
                                                            sizeAccumulator = 0;
                                                            File folder2 = new File(finalFilePaths.get(k));
                                                            fileSize += getFolderSize(folder2, fileItem.imageType);
                                                            fileItem.mPath[k] = folder2.getAbsolutePath();
                                                        }
                                                        fileItem.fileSize = fileSize;
                                                    } else
                                                    {
                                                        // A lesson with no collected audio is measured as
                                                        // its folder alone, with the same lesson filter.
                                                        fileItem.mPath = new String[]{file.getAbsolutePath()};
                                                        sizeAccumulator = 0;
                                                        fileItem.fileSize = getFolderSize(file, "Lesson");
                                                    }
                                                } catch (JSONException e)
                                                {
                                                    fileItem.mPath = new String[]{file.getAbsolutePath()};
                                                    sizeAccumulator = 0;
                                                    fileItem.fileSize = getFolderSize(file, "Lesson");
                                                }
                                                fileItem.isChecked = false;
                                                // A directory row needs at least one child and a
                                                // size above 12 bytes.
                                                if (file.isDirectory())
                                                {
                                                    if (file.listFiles().length > 0)
                                                    {
                                                        if (fileItem.fileSize > 12)
                                                        {
                                                            fileItems.add(fileItem);
                                                        }
                                                    }
                                                } else
                                                {
                                                    // A plain file is listed only with one of these
                                                    // extensions, compared ignoring case, and a size
                                                    // above 12 bytes.
                                                    if (getFileExtension(file.getAbsolutePath()).equalsIgnoreCase("zip") || getFileExtension(file.getAbsolutePath()).equalsIgnoreCase("mp3") || getFileExtension(file.getAbsolutePath()).equalsIgnoreCase
                                                            ("json") || getFileExtension(file.getAbsolutePath()).equalsIgnoreCase("png") || getFileExtension(file.getAbsolutePath()).equalsIgnoreCase
                                                            ("jpeg") || getFileExtension(file.getAbsolutePath()).equalsIgnoreCase("jpg") || getFileExtension(file.getAbsolutePath()).equalsIgnoreCase("srt"))
                                                    {

                                                        if (fileItem.fileSize > 12)
                                                        {
                                                            fileItems.add(fileItem);
                                                        }
                                                    }
                                                }

                                            }
                                        } else
                                        {
                                            // In Conversation and Dubbing Game, only children
                                            // whose names are integers become rows. Other children
                                            // are shared files, counted in the Common Files row
                                            // for Conversation.
                                            if (folderName.equalsIgnoreCase("Conversation"))
                                            {
                                                if (!isInteger(file.getName()))
                                                {
                                                    continue;
                                                }
                                            } else if (folderName.equalsIgnoreCase("Dubbing Game"))
                                            {
                                                {

                                                    if (!isInteger(file.getName()))
                                                    {
                                                        continue;
                                                    }
                                                }
                                            }


                                            // Folder views other than Lesson Content build one row
                                            // per child here, with a display name chosen by the
                                            // folder view.
                                            FileItem fileItem = new FileItem();
                                            fileItem.createdAt = CAUtility.getFormattedDatewtihTime(file.lastModified());
                                            if (folderName.equalsIgnoreCase("Conversation"))
                                            {
                                                // A conversation folder "42" is shown as "42 : "
                                                // followed by its title, or with an empty title when
                                                // the lookup fails.
                                                fileItem.fileName = file.getName() + " : " + getConversationTitle(file.getName());
                                                fileItem.type = "file";
                                                sizeAccumulator = 0;
                                                fileItem.fileSize = getFolderSize(file, "");
                                                fileItem.imageType = "Conversation";
                                            } else if (folderName.equalsIgnoreCase("Audios"))
                                            {
                                                // The audio id is the file name without ".srt", so
                                                // "123.srt" is shown as "123 : " followed by the
                                                // first matching audio record's title.
                                                String id = file.getName().replace(".srt", "");
                                                fileItem.fileName = id + " : " + Audios.get(id).get(0).getAudioTitle();
                                                fileItem.type = "file";
                                                sizeAccumulator = 0;
                                                fileItem.fileSize = getFolderSize(file, "");
                                                fileItem.imageType = "Audio";
                                            } else if (folderName.equalsIgnoreCase("Videos"))
                                            {

                                                String id = file.getName().replace(".srt", "");
                                                // Video rows use the same id rule and take their
                                                // title from the first row of the video table for
                                                // that id.
                                                fileItem.fileName = id + " : " + getVideoTitle(id);
                                                fileItem.type = "file";
                                                sizeAccumulator = 0;
                                                fileItem.fileSize = getFolderSize(file, "");
                                                fileItem.imageType = "Video";
                                            } else if (folderName.equalsIgnoreCase("Dubbing Game"))
                                            {
                                                fileItem.fileName = file.getName() + " : " + getDubbingGameTitle(file.getName());
                                                fileItem.type = "file";
                                                sizeAccumulator = 0;
                                                fileItem.fileSize = getFolderSize(file, "");
                                                fileItem.imageType = "Games";
                                            } else if (folderName.equalsIgnoreCase("Emphasis Game"))
                                            {
                                                // "level3.zip" is shown as "Level 3". Both cases of
                                                // "level" and the ".zip" suffix are removed.
                                                fileItem.fileName = "Level " + file.getName().replace("level", "").replace("Level", "").replace(".zip", "");
                                                fileItem.type = "file";
                                                sizeAccumulator = 0;
                                                fileItem.fileSize = getFolderSize(file, "");
                                                fileItem.imageType = "Games";
                                            } else if (folderName.equalsIgnoreCase("Pronunciation"))
                                            {
                                                // Same as the Emphasis Game rule but without
                                                // removing ".zip".
                                                fileItem.fileName = "Level " + file.getName().replace("level", "").replace("Level", "");
                                                fileItem.type = "file";
                                                sizeAccumulator = 0;
                                                fileItem.fileSize = getFolderSize(file, "");
                                                fileItem.imageType = "Games";
                                            } else if (folderName.equalsIgnoreCase("Books"))
                                            {
                                                fileItem.fileName = file.getName();
                                                fileItem.type = "file";
                                                sizeAccumulator = 0;
                                                fileItem.fileSize = getFolderSize(file, "");
                                                fileItem.imageType = "Games";
                                            } else
                                            {
                                                // For any other folder view, the raw name is shown,
                                                // the row's imageType is the folder name, and type
                                                // tells folders from files.
                                                fileItem.fileName = file.getName();

                                                if (file.isDirectory())
                                                {
                                                    fileItem.type = "folder";
                                                } else
                                                {
                                                    fileItem.type = "file";
                                                }
                                                sizeAccumulator = 0;
                                                fileItem.fileSize = getFolderSize(file, "");
                                                fileItem.imageType = folderName;
                                            }
                                            fileItem.isPrivate = false;
                                            fileItem.mPath = new String[]{file.getAbsolutePath()};
                                            fileItem.isChecked = false;

                                            // The same directory and extension filters as in
                                            // Lesson Content decide whether the row is added.
                                            if (file.isDirectory())
                                            {
                                                if (file.listFiles().length > 0)
                                                {
                                                    if (fileItem.fileSize > 12)
                                                    {
                                                        fileItems.add(fileItem);
                                                    }
                                                }
                                            } else
                                            {
                                                if (getFileExtension(file.getAbsolutePath()).equalsIgnoreCase("zip") || getFileExtension(file.getAbsolutePath()).equalsIgnoreCase("mp3") || getFileExtension(file.getAbsolutePath()).equalsIgnoreCase
                                                        ("json") || getFileExtension(file.getAbsolutePath()).equalsIgnoreCase("png") || getFileExtension(file.getAbsolutePath()).equalsIgnoreCase
                                                        ("jpeg") || getFileExtension(file.getAbsolutePath()).equalsIgnoreCase("jpg") || getFileExtension(file.getAbsolutePath()).equalsIgnoreCase("srt"))
                                                {

                                                    if (fileItem.fileSize > 12)
                                                    {
                                                        fileItems.add(fileItem);
                                                    }
                                                }
                                            }
                                        }
                                }
                            }
                        }
                    }
                    // Only Lesson Content rows are reordered, so that lessons appear in numeric
                    // order.
                    if (folderName.equalsIgnoreCase("Lesson Content"))
                    {
                        fileItems = sortFileItems(fileItems);
                    }
                }
            } else
            {
                // Re-measures each held row from its paths, for example after the view is
                // recreated once files may have changed.
                for (int i = 0; i < fileItems.size(); i++)
                {
                    FileItem fileItem = fileItems.get(i);
                    if (fileItem != null)
                    {
                        long fileSize = 0;
                        for (int j = 0; j < fileItem.mPath.length; j++)
                        {
                            sizeAccumulator = 0;
                            File folder = new File(fileItem.mPath[j]);
                            // Common Files rows are measured without their number-named
                            // subfolders. Lesson rows use the lesson filter, and other imageType
                            // values such as Video or Games measure the whole tree.
                            fileSize += getFolderSize(folder, fileItem.imageType.equalsIgnoreCase("Conversation") && fileItem.fileName.equalsIgnoreCase("Common Files") ? "Conversation_Common_Files" : fileItem.imageType);
                        }
                        fileItem.fileSize = fileSize;
                        fileItems.set(i, fileItem);
                        // Rows that now measure 0 bytes are dropped. The index steps back so the
                        // row that moved into this slot is checked next.
                        if (fileSize <= 0)
                        {
                            fileItems.remove(i);
                            i--;
                        }
                    }
                }
                return true;
            }
            return true;
        }

        /**
         * Returns the text after the last dot. A path with no dot returns the whole path, because
         * lastIndexOf gives -1 and the substring starts at 0. "/a/x.MP3" gives "MP3", which the
         * callers compare ignoring case.
         */
        public String getFileExtension(String path)
        {
            return path.substring(path.lastIndexOf(".") + 1, path.length());
        }

        @Override
        public void onPostExecute(Boolean aBoolean)
        {
            // The first load creates the adapter around fileItems. A later load reattaches the
            // existing adapter, so rows checked before the view was recreated stay checked.
            progressBar.setVisibility(View.GONE);
            if (adapter == null)
            {
                adapter = new MyfileItemRecyclerViewAdapter(fileItems, mListener, fileItemFragment.this);
                recyclerView.setAdapter(adapter);
            } else
            {
                recyclerView.setAdapter(adapter);
                // A positive counter on the reused adapter brings the delete bar back after the
                // view is recreated.
                if (adapter.getCounter() > 0)
                {
                    setDeleteLayout(View.VISIBLE);
                }
            }

        }

        /**
         * Sorts in place and returns the same list.
         */
        public final ArrayList<FileItem> sortFileItems(ArrayList<FileItem> fileItems)
        {
            Collections.sort(fileItems, new Comparator<FileItem>()
            {
                @Override
                public int compare(FileItem fileItem1, FileItem fileItem2)
                {
                    // "Lesson 10" becomes "10" and "Lesson 2" becomes "2". Both are integers, so 2
                    // sorts before 10. If either name is not an integer after stripping, the two
                    // are compared as text ignoring case.
                    String name1 = fileItem1.fileName.replace("Lesson ", "").trim().replace("L", "");
                    String name2 = fileItem2.fileName.replace("Lesson ", "").trim().replace("L", "");
                    if (isInteger(name1) && isInteger(name2))
                    {
                        int id1 = Integer.valueOf(name1);
                        int id2 = Integer.valueOf(name2);
                        return (id1 > id2 ? 1 : (id1 < id2 ? -1 : 0));
                    } else
                    {
                        return name1.compareToIgnoreCase(name2);
                    }
                }
            });
            return fileItems;
        }
    }

    /**
     * Decimal form of the check below.
     */
    public static boolean isInteger(String s)
    {
        return isInteger(s, 10);
    }

    /**
     * Returns true for an optional leading minus followed by one or more digits in the radix.
     * "-12" and "007" pass, while "", "-", "1-2" and "12a" fail. Length is not checked, so a
     * string of digits too long for an int still passes.
     */
    public static boolean isInteger(String s, int radix)
    {
        if (s.isEmpty())
        {
            return false;
        }
        for (int i = 0; i < s.length(); i++)
        {
            // A minus is allowed only as the first character and only when digits follow it.
            if (i == 0 && s.charAt(i) == '-')
            {
                if (s.length() == 1)
                {
                    return false;
                } else
                {
                    continue;
                }
            }
            // Character.digit returns -1 for any character that is not a digit in this radix.
            if (Character.digit(s.charAt(i), radix) < 0)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows or hides the delete bar with a 200 ms slide. Asking for the state the bar is already
     * in does nothing, so repeated calls do not restart the animation.
     */
    public void setDeleteLayout(final int visibility)
    {
        if (visibility == View.VISIBLE)
        {
            if (deleteLayout.getVisibility() == View.VISIBLE)
            {
                return;
            }
            // The bar is made visible before sliding in; the shadow waits for the animation to end
            // so it appears under the bar's final position.
            deleteLayout.setVisibility(visibility);
            Animation slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_in_200ms);
            slideUp.setAnimationListener(new CAAnimationListener()
            {
                @Override
                public void onAnimationEnd(Animation animation)
                {
                    super.onAnimationEnd(animation);
                    shadowBottom.setVisibility(visibility);
                }
            });
            deleteLayout.startAnimation(slideUp);
        } else
        {
            if (deleteLayout.getVisibility() == View.GONE)
            {
                return;
            }
            // When hiding, the shadow goes first and the bar is set to the new visibility only
            // after it has slid out, so the slide stays visible.
            shadowBottom.setVisibility(visibility);
            Animation slideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_out_200ms);
            slideDown.setAnimationListener(new CAAnimationListener()
            {
                @Override
                public void onAnimationEnd(Animation animation)
                {
                    super.onAnimationEnd(animation);
                    deleteLayout.setVisibility(visibility);
                }
            });
            deleteLayout.startAnimation(slideDown);

        }
    }

    /**
     * Builds the top-level row for one category from fixed folders under the app's files directory
     * and measures it. Returns null for any name without a case.
     */
    public FileItem getDefaultFileObject(String folderName)
    {
        String filespath = getActivity().getFilesDir().getAbsolutePath();
        File folder = null;
        FileItem fileItem = null;
        if (folderName.equalsIgnoreCase("Lesson"))
        {
            folder = new File(filespath + "/Downloadable Lessons");
            fileItem = new FileItem();
            fileItem.createdAt = CAUtility.getFormattedDatewtihTime(folder.lastModified());
            fileItem.fileName = "Lesson";
            fileItem.imageType = "Lesson";
            fileItem.isPrivate = false;
            fileItem.mPath = new String[]{folder.getAbsolutePath()};
            fileItem.isChecked = false;
            fileItem.type = "folder";
            sizeAccumulator = 0;
            // The lesson row uses the lesson filter, so retained and lesson-kept files in
            // Downloadable Lessons are not counted.
            fileItem.fileSize = getFolderSize(folder, "Lesson");
        } else if (folderName.equalsIgnoreCase("Conversation"))
        {
            folder = new File(filespath + "/Advance Conversation Game");
            fileItem = new FileItem();
            fileItem.createdAt = CAUtility.getFormattedDatewtihTime(folder.lastModified());
            fileItem.fileName = "Conversation";
            fileItem.imageType = "Conversation";
            fileItem.isPrivate = false;
            fileItem.mPath = new String[]{folder.getAbsolutePath()};
            fileItem.isChecked = false;
            fileItem.type = "folder";
            sizeAccumulator = 0;
            fileItem.fileSize = getFolderSize(folder, "");
        } else if (folderName.equalsIgnoreCase("Audios"))
        {
            folder = new File(filespath + "/Audio");
            fileItem = new FileItem();
            fileItem.createdAt = CAUtility.getFormattedDatewtihTime(folder.lastModified());
            fileItem.fileName = "Audios";
            fileItem.imageType = "Audio";
            fileItem.isPrivate = false;
            fileItem.mPath = new String[]{folder.getAbsolutePath()};
            fileItem.isChecked = false;
            fileItem.type = "folder";
            sizeAccumulator = 0;
            fileItem.fileSize = getFolderSize(folder, "");
        } else if (folderName.equalsIgnoreCase("Videos"))
        {
            folder = new File(filespath + "/Video Subtitle");
            fileItem = new FileItem();
            fileItem.createdAt = CAUtility.getFormattedDatewtihTime(folder.lastModified());
            fileItem.fileName = "Videos";
            fileItem.imageType = "Video";
            fileItem.isPrivate = false;
            fileItem.mPath = new String[]{folder.getAbsolutePath()};
            fileItem.isChecked = false;
            fileItem.type = "folder";
            sizeAccumulator = 0;
            fileItem.fileSize = getFolderSize(folder, "");
        } else if (folderName.equalsIgnoreCase("Cache"))
        {
            // The cache row points at the cache directory given by FacebookSdk and is typed
            // "file", unlike the other category rows.
            folder = new File(FacebookSdk.getCacheDir().getAbsolutePath());
            fileItem = new FileItem();
            fileItem.createdAt = CAUtility.getFormattedDatewtihTime(folder.lastModified());
            fileItem.fileName = "Cache";
            fileItem.imageType = "Cache";
            fileItem.isPrivate = false;
            fileItem.mPath = new String[]{folder.getAbsolutePath()};
            fileItem.isChecked = false;
            fileItem.type = "file";
            sizeAccumulator = 0;
            fileItem.fileSize = getFolderSize(folder, "");
        } else if (folderName.equalsIgnoreCase("Helpline"))
        {
            // Helpline combines two folders into one row with two paths, and both are deleted
            // together.
            File[] folders = {new File(filespath + "/Media"), new File(filespath + "/Chat Support")};
            fileItem = new FileItem();
            fileItem.fileName = "Helpline";
            fileItem.imageType = "Helpline";
            fileItem.isPrivate = false;
            fileItem.isChecked = false;
            fileItem.type = "folder";
            long fileSize = 0;
            // The row's date is the newer of the two folders' modification times.
            // File.lastModified returns 0 for a folder that does not exist.
            long lastModified = 0;
            String[] paths = new String[2];
            for (int i = 0; i < folders.length; i++)
            {
                sizeAccumulator = 0;
                fileSize += getFolderSize(folders[i], "");
                paths[i] = folders[i].getAbsolutePath();
                if (lastModified < folders[i].lastModified())
                {
                    lastModified = folders[i].lastModified();
                }
            }
            fileItem.mPath = paths;
            fileItem.createdAt = CAUtility.getFormattedDatewtihTime(lastModified);
            fileItem.fileSize = fileSize;
        } else if (folderName.equalsIgnoreCase("Games"))
        {
            // Games combines the three game folders into one row with three paths.
            File[] folders = {new File(filespath + "/Dubbing Game"), new File(filespath + "/EmphasisGame"), new File(filespath + "/Pronunciation")};
            fileItem = new FileItem();
            fileItem.fileName = "Games";
            fileItem.imageType = "Games";
            fileItem.isPrivate = false;
            fileItem.isChecked = false;
            fileItem.type = "folder";
            long fileSize = 0;
            long lastModified = 0;
            String[] paths = new String[3];
            Log.v("SaurabhFileSize", "fileSizedh:" + getFolderSize(folders[0], "") + " fileName: " + folders[0].getName());
            Log.v("SaurabhFileSize", "fileSized:" + getFolderSize(folders[1], "") + " fileName: " + folders[1].getName());
            Log.v("SaurabhFileSize", "fileSizedn:" + getFolderSize(folders[2], "") + " fileName: " + folders[2].getName());
            for (int i = 0; i < folders.length; i++)
            {
                Log.v("SaurabhFileSize", "fileSize:" + getFolderSize(folders[i], "") + " fileName: " + folders[i].getName());
                // Reset before each folder so that each getFolderSize result covers only that
                // folder before it is added to the total.
                sizeAccumulator = 0;
                fileSize += getFolderSize(folders[i], "");

                paths[i] = folders[i].getAbsolutePath();
                if (lastModified < folders[i].lastModified())
                {
                    lastModified = folders[i].lastModified();
                }
            }
            fileItem.mPath = paths;
            fileItem.createdAt = CAUtility.getFormattedDatewtihTime(lastModified);
            fileItem.fileSize = fileSize;
        } else if (folderName.equalsIgnoreCase("Books"))
        {
            folder = new File(filespath + "/Ebooks");
            fileItem = new FileItem();
            fileItem.createdAt = CAUtility.getFormattedDatewtihTime(folder.lastModified());
            fileItem.fileName = "Books";
            fileItem.imageType = "Books";
            fileItem.isPrivate = false;
            fileItem.mPath = new String[]{folder.getAbsolutePath()};
            fileItem.isChecked = false;
            fileItem.type = "folder";
            sizeAccumulator = 0;
            fileItem.fileSize = getFolderSize(folder, "");
        }
        // Null for unknown categories such as "Miscellaneous". FileLoadTask checks for null before
        // adding.
        return fileItem;
    }

    /**
     * The single row of the Lesson view, covering all of Downloadable Lessons with the lesson
     * filter.
     */
    public FileItem getLessonFileObject()
    {
        String filespath = getActivity().getFilesDir().getAbsolutePath();
        File folder = new File(filespath + "/Downloadable Lessons");
        FileItem fileItem = new FileItem();
        fileItem.createdAt = CAUtility.getFormattedDatewtihTime(folder.lastModified());
        fileItem.fileName = "Lesson Content";
        fileItem.isPrivate = false;
        fileItem.mPath = new String[]{folder.getAbsolutePath()};
        fileItem.isChecked = false;
        fileItem.type = "folder";
        fileItem.imageType = "Lesson";
        sizeAccumulator = 0;
        fileItem.fileSize = getFolderSize(folder, "Lesson");
        return fileItem;
    }

    /**
     * Returns three rows in fixed order: Dubbing Game, Emphasis Game and Pronunciation. The
     * display names are the folder names matched by FileLoadTask when a game folder is opened, and
     * "Emphasis Game" maps to the EmphasisGame folder.
     */
    public ArrayList<FileItem> getGamesFileObject()
    {
        ArrayList<FileItem> fileItems = new ArrayList<>();
        for (int i = 0; i < 3; i++)
        {
            File folder = null;
            String filespath = getActivity().getFilesDir().getAbsolutePath();
            FileItem fileItem = new FileItem();
            if (i == 0)
            {
                folder = new File(filespath + "/Dubbing Game");
                fileItem.fileName = "Dubbing Game";
            } else if (i == 1)
            {
                folder = new File(filespath + "/EmphasisGame");
                fileItem.fileName = "Emphasis Game";
            } else
            {
                folder = new File(filespath + "/Pronunciation");
                fileItem.fileName = "Pronunciation";
            }
            fileItem.createdAt = CAUtility.getFormattedDatewtihTime(folder.lastModified());
            fileItem.isPrivate = false;
            fileItem.mPath = new String[]{folder.getAbsolutePath()};
            fileItem.isChecked = false;
            fileItem.type = "folder";
            fileItem.imageType = "Games";
            sizeAccumulator = 0;
            fileItem.fileSize = getFolderSize(folder, "");
            fileItems.add(fileItem);
        }
        return fileItems;
    }

    /**
     * Looks up a dubbing game by numeric id in the lowercased from-language and returns its
     * "success" object's Title. Returns "" when the JSON lacks those keys.
     */
    public String getDubbingGameTitle(String id)
    {
        String title = "";
        try
        {
            String fromLanguage = Defaults.getInstance(FacebookSdk.getApplicationContext()).fromLanguage.toLowerCase();
            JSONObject jsonObject = Dubbing.getDubbingById(Integer.parseInt(id), fromLanguage);
            title = jsonObject.getJSONObject("success").getString("Title");
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return title;
    }

    /**
     * Returns the "title" of the first row the database gives for the id, or "" when the lookup
     * throws for any reason.
     */
    public String getVideoTitle(String id)
    {
        String title = "";
        DatabaseInterface di = new DatabaseInterface(getActivity());
        try
        {
            JSONArray videoJsonArray = di.getVideoDataOfIdFromTable(id, 0);
            title = videoJsonArray.getJSONObject(0).getString("title");
        } catch (JSONException e)
        {
            e.printStackTrace();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return title;
    }

    /**
     * Looks up a conversation by numeric id in the lowercased from-language and returns its Title,
     * or "" when the JSON lacks it.
     */
    public String getConversationTitle(String id)
    {
        String title = "";
        try
        {
            String fromLanguage = Defaults.getInstance(FacebookSdk.getApplicationContext()).fromLanguage.toLowerCase();
            JSONObject jsonObject = Conversation.getConversationById(Integer.parseInt(id), fromLanguage);
            title = jsonObject.getString("Title");
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return title;
    }

    /**
     * The "Common Files" row of the Conversation view, measured without the number-named
     * conversation subfolders, which get their own rows.
     */
    public FileItem getConversationFileObject()
    {
        String filespath = getActivity().getFilesDir().getAbsolutePath();
        File folder = new File(filespath + "/Advance Conversation Game");
        FileItem fileItem = new FileItem();
        fileItem.createdAt = CAUtility.getFormattedDatewtihTime(folder.lastModified());
        fileItem.fileName = "Common Files";
        fileItem.isPrivate = false;
        fileItem.mPath = new String[]{folder.getAbsolutePath()};
        fileItem.isChecked = false;
        fileItem.type = "file";
        fileItem.imageType = "Conversation";
        sizeAccumulator = 0;
        fileItem.fileSize = getFolderSize(folder, "Conversation_Common_Files");
        return fileItem;
    }

    /**
     * Adds the bytes of every plain file under the given file to sizeAccumulator and returns the
     * field, which is the total since the caller's last reset. The recursive calls' results are
     * ignored because they add to the same field. With the field reset to 0, a folder holding a
     * 100-byte and a 50-byte file returns 150.
     */
    public long getFolderSize(File file, String typeImage)
    {
        if (file.isDirectory())
        {
            for (File files : file.listFiles())
            {
                {
                    // Children whose names are in retainNames are skipped, together with
                    // everything under them. The file passed in is never checked against the list.
                    if (!retainNames.contains(files.getName()))
                    {
                        if (typeImage.equalsIgnoreCase("lesson"))
                        {
                            // With type "lesson" (any case), children that
                            // checkRetainListForLessons keeps are not counted.
                            if (!checkRetainListForLessons(files.getName(), files.getAbsolutePath()))
                                getFolderSize(files, typeImage);
                        } else if (typeImage.equalsIgnoreCase("Conversation_Common_Files"))
                        {
                            // With the Common Files type, integer-named children are left out
                            // because each is a separate conversation row.
                            if (!isInteger(files.getName()))
                                getFolderSize(files, typeImage);
                        } else
                        {
                            getFolderSize(files, typeImage);
                        }
                    }
                }
            }
        }
        if (!file.isDirectory())
        {
            // Only plain files add to the total; a directory's own length is never added.
            sizeAccumulator += file.length();
            Log.v("SaurabhFileManager", "folder Name: " + file.getName() + " size: " + sizeAccumulator);
        }
        return sizeAccumulator;
    }

    /**
     * Deletes the checked rows of fileItems on a worker thread and removes each one from the
     * adapter's list as it goes. It expects fileItems to be a copy of the adapter's list in the
     * same order, as set up by the delete click.
     */
    public class FileDeleteTask extends AsyncTask<String, Integer, Boolean>
    {

        @Override
        public void onPreExecute()
        {
            if (progressDialog == null)
            {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Deleting Files");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setIndeterminate(false);
            }
            progressDialog.setProgress(0);
            // The bar runs from 0 up to the adapter's counter, and each deleted row adds one.
            progressDialog.setMax(adapter.getCounter());
            progressDialog.show();
        }

        @Override
        public Boolean doInBackground(String... strings)
        {
            int position = 0;
            ArrayList<FileItem> newList = new ArrayList<>();
            // Checked rows are deleted path by path, and unchecked rows are collected as the
            // survivors.
            for (int i = 0; i < fileItems.size(); i++)
            {
                if (fileItems.get(i).isChecked)
                {
                    if (fileItems.get(i).imageType.equalsIgnoreCase("Conversation"))
                    {
                        if (fileItems.get(i).fileName.equalsIgnoreCase("Common Files"))
                        {
                            for (int j = 0; j < fileItems.get(i).mPath.length; j++)
                            {
                                // Common Files is deleted with its filter, so the number-named
                                // conversation folders inside survive.
                                deleteRecursively(new File(fileItems.get(i).mPath[j]), "Conversation_Common_Files");
                            }
                        } else
                        {
                            for (int j = 0; j < fileItems.get(i).mPath.length; j++)
                            {
                                deleteRecursively(new File(fileItems.get(i).mPath[j]), fileItems.get(i).imageType);
                            }
                        }
                    } else
                    {
                        for (int j = 0; j < fileItems.get(i).mPath.length; j++)
                        {
                            deleteRecursively(new File(fileItems.get(i).mPath[j]), fileItems.get(i).imageType);
                        }
                    }
                    position++;
                    // Sends the count deleted so far and the row's index in the adapter's list,
                    // which has already lost the earlier deleted rows. With rows A, B and C where
                    // A and C are checked, A is sent as index 0 and C as index 2 - 2 + 1 = 1,
                    // which is C's index in the remaining list [B, C].
                    publishProgress(position, i - position + 1);
                } else
                {
                    newList.add(fileItems.get(i));
                }
            }
            // Only the rows that were not checked remain, and they are handed to the adapter in
            // onPostExecute.
            fileItems = newList;
            return true;
        }

        @Override
        public void onProgressUpdate(Integer... values)
        {
            int progress = values[0];
            // The published values are the number of items deleted so far and the deleted item's
            // row in the adapter's list, which has already lost the rows deleted before it.
            int pos = values[1];
            progressDialog.setProgress(progress);
            // Runs on the main thread, so the adapter's list changes only there while the worker
            // reads its own copy.
            adapter.getList().remove(pos);
            adapter.notifyItemRemoved(pos);
        }

        @Override
        public void onPostExecute(Boolean aBoolean)
        {
            // Closes the dialog, calls setCounter on the adapter, hides the delete bar and gives
            // the adapter the surviving rows, in that order.
            progressDialog.dismiss();
            adapter.setCounter();
            setDeleteLayout(View.GONE);
            adapter.refreshAdapter(fileItems);
        }

        /**
         * Deletes depth first under the same skip rules as getFolderSize for each type, so
         * anything that is not counted is also not deleted.
         */
        public void deleteRecursively(File file, String typeImage)
        {
            if (file.isDirectory())
            {
                for (File files : file.listFiles())
                {
                    {
                        if (!retainNames.contains(files.getName()))
                        {
                            if (typeImage.equalsIgnoreCase("lesson"))
                            {
                                if (!checkRetainListForLessons(files.getName(), files.getAbsolutePath()))
                                    deleteRecursively(files, typeImage);
                            } else if (typeImage.equalsIgnoreCase("Conversation_Common_Files"))
                            {
                                if (!isInteger(files.getName()))
                                    deleteRecursively(files, typeImage);
                            } else
                            {
                                deleteRecursively(files, typeImage);
                            }
                        }
                    }
                }
            }
            // Called on the file passed in whatever its name. A directory is removed only when it
            // is empty, so one that still holds retained or kept children stays, and File.delete
            // just returns false.
            file.delete();

            Log.v("SaurabhFileManager", "folder Name: " + file.getName() + " size: " + sizeAccumulator);
        }
    }

}
