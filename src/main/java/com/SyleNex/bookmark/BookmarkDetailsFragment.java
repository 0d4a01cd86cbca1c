/*
 * Shows the details screen for one bookmark and lets the user open, save, edit or delete it.
 * onCreateView reads the fragment arguments, wires the views and chooses between "open" mode,
 * entered from the bookmark list, and "save" mode. The button label records that mode, and the
 * click handler and onResume both branch on it. Database reads and writes run on plain background
 * threads and post their results back through hostActivity.runOnUiThread. onStart and onStop
 * bracket a Firebase user-action view, and save, delete and back all end by finishing the host
 * activity with a result.
 */
package com.SyleNex.bookmark;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.bookmark.AppIndexingService;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.Bookmark;
import com.SyleNex.database.entity.BookmarkFolder;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.CAFragment;
import com.SyleNex.tasks.GenericTaskLauncher;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.builders.Actions;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Expects to be hosted by an activity that it can finish with a result. Every exit path calls
 * setResult then finish, or finishAffinity when the screen was reached from a link.
 */
public class BookmarkDetailsFragment extends CAFragment {
    public EditText personalNotes;
    public TextView titleView;
    public Spinner folderSpinner;
    public RelativeLayout proceedButton;
    public RelativeLayout loadingLayout;
    public TextView addFolderButton;
    public ImageView settingsIcon;
    public ImageView saveIcon;
    public TextView buttonText;
    public AlertDialog.Builder folderDialogBuilder;
    /**
     * Captured in onCreateView and used from the background threads. Those threads run after the
     * fragment may have left its activity, so UI work is posted through this reference rather than
     * through getActivity().
     */
    public Activity hostActivity;
    /**
     * Folder names with "General" always inserted at index 0 by loadFolders and onResume. Names
     * added from the dialog are appended here only, and they reach the database on save at the
     * BookmarkFolder.add call.
     */
    public ArrayList<String> folders;
    public String title;
    public String heading;
    public String itemId;
    public int itemType;
    public String imagePath;
    /**
     * Currently chosen folder name. The spinner listener overwrites it on every selection, and the
     * save thread writes it into the bookmark.
     */
    public String folder;
    /**
     * Notes as last loaded or saved. handleBack and the text watcher compare the EditText against
     * this value to decide whether there are unsaved edits.
     */
    public String notes;
    public boolean lessonMode;
    public boolean calledFromList;
    /**
     * True means back leaves the screen at once. showSaveMode clears it, and after that
     * onBackPressed either asks to discard changes (list mode) or saves (new bookmark).
     */
    public boolean isBackpressedEnable = true;
    /**
     * Analytics properties holding the bookmark type and id. They are built once after the
     * arguments are read and sent with every event.
     */
    public HashMap<String, String> properties;
    /**
     * -1 means no folder has been matched yet. loadFolders turns -1 into 0, which selects
     * "General".
     */
    public int selectedFolderIndex;
    public boolean isFromLink = false;
    /**
     * Stays -1 unless the save thread inserts a new row. The success toast is chosen on whether it
     * is greater than 0, so updating an existing bookmark shows "Bookmark saved".
     */
    public long bookmarkRowId = -1;
    /**
     * Set only when onStart begins a Firebase view action, so onStop ends an action only if one
     * was started.
     */
    public boolean indexingStarted = false;

    @Override
    public void setVisibility(boolean isVisible) {
        return;
    }

    @Override
    public void pageScrollStateChanged() {
        return;
    }

    /**
     * Starts with no matched folder so that loadFolders can fall back to index 0.
     */
    public BookmarkDetailsFragment() {
        selectedFolderIndex = -1;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with the container's context. A null container would throw here.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_bookmark_details, container, false);

        hostActivity = getActivity();
        folderSpinner = (Spinner) view.findViewById(R.id.folderList);
        personalNotes = (EditText) view.findViewById(R.id.personal_notes);
        addFolderButton = (TextView) view.findViewById(R.id.add_folder);
        titleView = (TextView) view.findViewById(R.id.title_value);
        proceedButton = (RelativeLayout) view.findViewById(R.id.proceed_button);
        settingsIcon = (ImageView) view.findViewById(R.id.settingsIcon);
        saveIcon = (ImageView) view.findViewById(R.id.saveBookmark);
        buttonText = (TextView) view.findViewById(R.id.bookmark_button_text);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.loading_layout);

        final ScrollView mainscrollView = (ScrollView) view.findViewById(R.id.scrollView);
        // Posted so that it runs after the first layout pass. Scrolling before the ScrollView is
        // measured would have no effect.
        mainscrollView.post(new Runnable() {
            public void run() {
                mainscrollView.fullScroll(View.FOCUS_UP);
            }
        });

        // Rebuilds the label as a SpannableString so the whole "add folder" text can be
        // underlined.
        SpannableString content = new SpannableString(addFolderButton.getText().toString());
        content.setSpan(new UnderlineSpan(), 0, content.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        this.addFolderButton.setText(content);
        Display display = hostActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        float density  = getResources().getDisplayMetrics().density;
        float screenHeightInPx = metrics.heightPixels / density;

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            if (bundle.containsKey("heading")) {
                heading = bundle.getString("heading");
            }
            isFromLink = bundle.getBoolean("isFromLink", false);
            if (bundle.containsKey("isCalledFromList")) {
                calledFromList = bundle.getBoolean("isCalledFromList");
            }
            lessonMode = bundle.getBoolean("isLesson", false);
            if (bundle.containsKey("title")) {
                title = bundle.getString("title");
                // The title view shows "heading: title" when a heading exists, otherwise just the
                // title. For example, heading "Lesson 4" and title "Greetings" give "Lesson 4:
                // Greetings".
                if(CAUtility.isValidString(heading)) {
                    titleView.setText(heading + ": " + title);
                } else {
                    titleView.setText(title);
                }
            }
            if (bundle.containsKey("id")) {
                itemId = bundle.getString("id");
            }
            if (bundle.containsKey("type")) {
                itemType = bundle.getInt("type");
            }
            if (bundle.containsKey("imagePath")) {
                imagePath = bundle.getString("imagePath");
            }
            if (bundle.containsKey("notes")) {
                notes = bundle.getString("notes");
                personalNotes.setText(notes);
                // Puts the cursor after the existing notes so that typing appends to them.
                personalNotes.setSelection(notes.length());
            }
            if (bundle.containsKey("folder")) {
                folder = bundle.getString("folder");
            }
            if (lessonMode) {
                System.out.println("jdoe isLesson:"+bundle.getString("isLesson"));
                proceedButton.setVisibility(View.GONE);
                view.findViewById(R.id.footer_shadow).setVisibility(View.GONE);
            }
        }
        // Built after the arguments are read so that type and id hold their passed values. If they
        // were absent, itemType stays 0 and itemId stays null.
        properties = new HashMap<>();
        properties.put("type", CAUtility.getBookmarkType(itemType));
        properties.put("id", itemId);

        final RelativeLayout backButton = (RelativeLayout) view.findViewById(R.id.backIcon);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBack();
            }
        });

        // Open mode sets the yellow button labelled "OPEN BOOKMARK" and logs that the bookmark was
        // opened. Save mode swaps the back arrow for a white close icon and switches to the green
        // save button.
        if (calledFromList) {
            proceedButton.setBackgroundColor(ContextCompat.getColor(hostActivity, R.color.ca_yellow));
            settingsIcon.setVisibility(View.VISIBLE);
            buttonText.setText("OPEN BOOKMARK");
            isBackpressedEnable = true;
            CAAnalyticsUtility.sendEvent("Bookmark", "BookmarkOpened", CAUtility.getBookmarkType(itemType) + "-" + itemId);
            CAUtility.event(hostActivity, "BookmarkOpened", properties);
        } else {
            // For a new bookmark the options menu (delete) appears only when a folder was passed
            // in, which suggests the item was already bookmarked.
            if(CAUtility.isValidString(folder))
                settingsIcon.setVisibility(View.VISIBLE);
            ((ImageView)backButton.getChildAt(0)).setImageResource(R.drawable.ic_close_black_24dp);
            ((ImageView)backButton.getChildAt(0)).setColorFilter(ContextCompat.getColor(hostActivity, R.color.white));
            showSaveMode();
        }

        folders = new ArrayList<>();
        // Loads folders in the background. The spinner is filled once the list arrives on the UI
        // thread.
        loadFolders();
        personalNotes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // Only open mode reacts to typing. Save mode is already active otherwise.
                if (calledFromList) {
                    if (notes != null) {
                        // Compares lengths only. With saved notes "abc", typing "abcd" enters save
                        // mode, while replacing the text with "xyz" of the same length does not.
                        if (notes.length() != cs.length()) {
                            showSaveMode();
                        }
                    } else if (cs.length() > 0) {
                        showSaveMode();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label text is the mode flag: "OPEN BOOKMARK" launches the bookmarked
                // content, and any other label saves.
                if ("OPEN BOOKMARK".equalsIgnoreCase(buttonText.getText().toString())) {
                    // Send Analytics Event
                    CAAnalyticsUtility.sendEvent("Bookmark", "BookmarkPageOpened", CAUtility.getBookmarkType(itemType) + "-" + itemId);
                    CAUtility.event(hostActivity, "BookmarkPageOpened", properties);

                    // For itemType 5001 the stored folder is kept in preferences and a dictionary
                    // URL is built from the source language and the heading. For fromLanguage
                    // "Hindi" and heading "apple", the slug is
                    // "english-hindi-dictionary/meaning-of-apple-in-" followed by
                    // CAUtility.toCamelCase("hindi").
                    if(5001 == itemType) {
                        Preferences.put(hostActivity,"DICTIONARY_WORD_BOOKMARK_FOLDER",folder);
                        String lang = Defaults.getInstance(hostActivity).fromLanguage.toLowerCase(Locale.US);
                        String slug = "english-"+lang+"-dictionary/meaning-of-"+heading+"-in-"+CAUtility.toCamelCase(lang);
                        Uri uri = Uri.parse("https://lessons.example/translate/");
                        // Building the parsed Uri unchanged gives back the same string with its
                        // trailing slash, so the slug can be appended directly.
                        String url = uri.buildUpon().build().toString();
                        url = url + slug;
                        Intent intent = new Intent(hostActivity, NewDeeplinkUtility.class);
                        intent.putExtra("isCalledFromApp", "true");
                        intent.putExtra("url", url);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(hostActivity, GenericTaskLauncher.class);
                        // Integer.valueOf throws NumberFormatException unless itemId is a decimal
                        // integer string, so this path needs numeric ids.
                        intent.putExtra("TASK_NUMBER", Integer.valueOf(itemId));
                        intent.putExtra("TASK_TYPE", itemType);
                        intent.putExtra("title", title);
                        intent.putExtra("isAnimation", true);
                        intent.putExtra("callFromBookmark", true);
                        startActivity(intent);
                    }
                } else {
                    // The spinner appears after the 500 ms delay in setLoadingVisibility, so very
                    // fast saves may finish before it shows.
                    setLoadingVisibility(View.VISIBLE);
                    // Trimmed here so that whitespace-only notes are stored as empty.
                    notes = personalNotes.getText().toString().trim();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Looks up an existing row by id and type. A miss inserts a new
                            // bookmark and records its row id, while a hit overwrites every field
                            // and refreshes the date.
                            Bookmark bookmark = Bookmark.get(itemId, itemType);
                            if (bookmark == null) {
                                bookmark = new Bookmark();
                                bookmark.bookmarkId = itemId;
                                bookmark.bookmarkType = itemType;
                                bookmark.bookmarkTitle = title;
                                bookmark.bookmarkImageName = imagePath;
                                bookmark.bookmarkFolder = folder;
                                bookmark.bookmarkNote = notes;
                                bookmark.bookmarkHeading = heading;
                                bookmark.bookmarkDate = String.valueOf(System.currentTimeMillis());

                                bookmarkRowId = Bookmark.add(bookmark);
                            } else {
                                bookmark.bookmarkId = itemId;
                                bookmark.bookmarkType = itemType;
                                bookmark.bookmarkImageName = imagePath;
                                bookmark.bookmarkFolder = folder;
                                bookmark.bookmarkTitle = title;
                                bookmark.bookmarkNote = notes;
                                bookmark.bookmarkHeading = heading;
                                bookmark.bookmarkDate = String.valueOf(System.currentTimeMillis());

                                Bookmark.update(bookmark);
                            }

                            //app indexing
                            Intent intent = new Intent();
                            // Hands an empty intent to AppIndexingService after every save,
                            // whether the row was new or existing.
                            AppIndexingService.enqueueWork(hostActivity, intent);
                            // Persists folders created through the add-folder dialog. "General" is
                            // skipped in any letter case because it is always prepended in memory.
                            if (BookmarkFolder.getFolder(folder) == null && !"General".equalsIgnoreCase(folder)) {
                                BookmarkFolder folderObj = new BookmarkFolder();
                                folderObj.bookmarkFolder = folder;
                                folderObj.date = String.valueOf(System.currentTimeMillis());
                                BookmarkFolder.add(folderObj);
                            }
                            final Intent myIntent = new Intent();
                            myIntent.putExtra("obj", bookmark);
                            hostActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Send Analytics Event
                                    CAAnalyticsUtility.sendEvent("Bookmark", "BookmarkSaved", CAUtility.getBookmarkType(itemType) + "-" + itemId);
                                    CAUtility.event(hostActivity, "BookmarkSaved", properties);
                                    // Reads the live field rather than notes, which was trimmed
                                    // before the thread started. A whitespace-only field is not
                                    // counted as saved notes.
                                    if (CAUtility.isValidString(personalNotes.getText().toString().trim())) {
                                        CAAnalyticsUtility.sendEvent("Bookmark", "PersonalNotesSaved", CAUtility.getBookmarkType(itemType) + "-" + itemId);
                                        CAUtility.event(hostActivity, "PersonalNotesSaved", properties);
                                    }
                                    setLoadingVisibility(View.GONE);
                                    if (bookmarkRowId > 0){
                                        // getString needs an attached fragment. If the fragment is
                                        // detached, the runnable returns before it sets the result
                                        // or finishes the activity.
                                        if(!isAdded())
                                            return;
                                        CAUtility.showToast(getString(R.string.bookmarked_message));
                                    } else {
                                        if(!isAdded())
                                            return;
                                        CAUtility.showToast("Bookmark saved");
                                    }
                                    myIntent.putExtra("isEditBookmark", true);
                                    hostActivity.setResult(Activity.RESULT_OK, myIntent);
                                    hostActivity.finish();
                                    // Lesson mode slides the screen out at the bottom. Otherwise
                                    // it uses the left/right pair that is also used on delete and
                                    // back.
                                    if (lessonMode) {
                                        hostActivity.overridePendingTransition(0, R.anim.bottom_out_200ms);
                                    }else{
                                        hostActivity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
                                    }
                                }
                            });
                        }
                    }).start();
                }
            }
        });

        // The same dimming listener is shared by all three controls. It returns false, so their
        // click listeners still run.
        addFolderButton.setOnTouchListener(touchAlphaListener);
        settingsIcon.setOnTouchListener(touchAlphaListener);
        saveIcon.setOnTouchListener(touchAlphaListener);
        addFolderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddFolderDialog();
            }
        });

        settingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOptionsMenu();
            }
        });
        saveIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // callOnClick invokes the listener directly. performClick is the fallback on API
                // levels below ICE_CREAM_SANDWICH_MR1, where callOnClick is not available.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    proceedButton.callOnClick();
                } else {
                    proceedButton.performClick();
                }
            }
        });

        // In lesson mode the top quarter of the screen is a tappable area above the card.
        if (lessonMode) {
            final View topLayout = view.findViewById(R.id.topLayout);
            topLayout.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams topLayoutParams = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
            topLayoutParams.height = (int) (0.25*(screenHeightInPx * density));
            topLayout.setLayoutParams(topLayoutParams);
            topLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears the flag before onBackPressed so that the tap is handled like a back
                    // press in save mode. From the list this runs handleBack, and otherwise it
                    // triggers a save through proceedButton.
                    isBackpressedEnable = false;
                    onBackPressed();
                }
            });
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only clears focus from the notes field and returns false, so the back key still reaches
        // the root view's listener below.
        personalNotes.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    personalNotes.clearFocus();
                    getView().requestFocus();
                    return false;
                } else
                    return false;
            }
        });

        // The root view must be focusable in touch mode and focused to receive key events. Without
        // this the back-key listener never fires.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts on ACTION_UP only, so one back press runs onBackPressed once, and returns
                // true to consume the event.
                if (event.getAction() == KeyEvent.ACTION_UP
                        && keyCode == KeyEvent.KEYCODE_BACK) {
                    onBackPressed();
                    return true;
                }
                return false;
            }
        });

        // Runs each time the screen resumes in open mode and reloads the bookmark, because it may
        // have changed or been deleted while another screen was on top.
        if ("OPEN BOOKMARK".equalsIgnoreCase(buttonText.getText().toString())) {
            setLoadingVisibility(View.VISIBLE);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bookmark bookmark = Bookmark.get(itemId, itemType);
                    // The bookmark no longer exists, so the screen closes at once with RESULT_OK
                    // for the caller to refresh.
                    if (bookmark == null) {
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hostActivity.setResult(Activity.RESULT_OK);
                                hostActivity.finish();
                                hostActivity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
                            }
                        });
                        return;
                    }
                    // Reloads folders with "General" at index 0, the same way as loadFolders,
                    // before the stored folder is located in the list.
                    ArrayList<String> loadedFolders = BookmarkFolder.getAll();
                    loadedFolders.add(0, "General");
                    folders = loadedFolders;
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Sets RESULT_OK when the stored folder or note differs (ignoring
                            // case) from the values this screen last held, so the caller knows the
                            // data changed.
                            if (!bookmark.bookmarkFolder.equalsIgnoreCase(folder) || !bookmark.bookmarkNote.equalsIgnoreCase(notes)) {
                                hostActivity.setResult(Activity.RESULT_OK);
                            }
                            notes = bookmark.bookmarkNote;
                            personalNotes.setText(notes);
                            personalNotes.setSelection(notes.length());
                            // Selects the bookmark's stored folder by exact name match in the
                            // reloaded list.
                            selectedFolderIndex = folders.indexOf(bookmark.bookmarkFolder);
                            populateFolderSpinner(selectedFolderIndex);
                            setLoadingVisibility(View.GONE);
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // With no valid notes there is nothing to index, so neither onStart nor onStop touches
        // Firebase.
        if(!CAUtility.isValidString(notes))
            return;
        // Initialisation failures are swallowed. Only debug builds print them.
        try {
            FirebaseApp.initializeApp(hostActivity);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        indexingStarted = true;
        // The URL ends in the type and then the id. For itemType 3 and itemId "42", the path ends
        // "bookmarks/3/42". onStop and the delete path build the same URL.
        Uri appUri = Uri.parse("https://lessons.example/bookmarks/")
                .buildUpon()
                .appendPath(String.valueOf(itemType))
                .appendPath(itemId).build();
        Task<Void> task = FirebaseUserActions.getInstance().start(Actions.newView(notes,
                appUri.toString()));
        // Both listeners are tied to hostActivity, so they are dropped when that activity stops.
        // They only log the outcome.
        task.addOnSuccessListener(hostActivity, new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.d("BookmarkActivity", "App Indexing API: Successfully started view action on "
                        + notes);
            }
        });
        task.addOnFailureListener(hostActivity, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.e("BookmarkActivity", "App Indexing API: Failed to start view action on "
                        + notes + ". " + e.getMessage());
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        if(!CAUtility.isValidString(notes))
            return;

        // Ends the view action only when onStart began one. onStop still returns early if notes
        // became invalid in the meantime.
        if(indexingStarted) {
            // App Indexing API
            Uri appUri = Uri.parse("https://lessons.example/bookmarks/")
                    .buildUpon()
                    .appendPath(String.valueOf(itemType))
                    .appendPath(itemId).build();
            Task<Void> task = FirebaseUserActions.getInstance().end(Actions.newView(notes,
                    appUri.toString()));
            task.addOnSuccessListener(hostActivity, new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Log.d("BookmarkActivity", "App Indexing API: Successfully ended view action on "
                            + notes);
                }
            });
            task.addOnFailureListener(hostActivity, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.e("BookmarkActivity", "App Indexing API: Failed to end view action on "
                            + notes + ". " + e.getMessage());
                }
            });
        }
    }

    public final void populateFolderSpinner(int selected){
        // Creates a new adapter over the shared folders list on every call. The selection listener
        // is reattached after the index is set.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(hostActivity, android.R.layout.simple_spinner_item, folders);
        adapter.setDropDownViewResource(R.layout.custom_spinner);
        folderSpinner.setAdapter(adapter);
        folderSpinner.setSelection(selected);

        folderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, android.view.View view, int pos, long id) {
                // In open mode, picking a different folder (ignoring case) counts as an edit and
                // switches to save mode. The chosen name is always stored in folder.
                if (calledFromList && !parent.getItemAtPosition(pos).toString().equalsIgnoreCase(folder)) {
                    showSaveMode();
                }
                folder = parent.getItemAtPosition(pos).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Switches the footer to a green "SAVE BOOKMARK" button and shows the save icon. Clearing
     * isBackpressedEnable makes back either ask to discard changes or save.
     */
    public final void showSaveMode(){
        proceedButton.setBackgroundColor(ContextCompat.getColor(hostActivity, R.color.ca_green));
        buttonText.setText("SAVE BOOKMARK");
        saveIcon.setVisibility(View.VISIBLE);
        isBackpressedEnable = false;
    }

    /**
     * Finds the first folder that matches folder ignoring case and remembers its index. The
     * spinner is then filled on the UI thread, with index 0 ("General") when nothing matched.
     */
    public final void loadFolders(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> loadedFolders = BookmarkFolder.getAll();
                loadedFolders.add(0, "General");
                folders = loadedFolders;
                // indexOf returns the first exactly equal entry. Here that is the entry just
                // matched, unless an earlier entry has the same text.
                for (int i = 0; i < folders.size(); i++) {
                    final String tempFolder = folders.get(i);
                    if (tempFolder.equalsIgnoreCase(folder)) {
                        selectedFolderIndex = folders.indexOf(tempFolder);
                        break;
                    }
                }

                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLoadingVisibility(View.GONE);
                        if (selectedFolderIndex == -1) {
                            selectedFolderIndex = 0;
                        }
                        populateFolderSpinner(selectedFolderIndex);
                    }
                });
            }
        }).start();
    }

    public final void handleBack(){
        // Shows the discard dialog when there are unsaved notes. That is when saved notes exist
        // and differ from the field ignoring case, or when no saved notes exist and the field is
        // non-empty. Saved notes "Hello" with the field "hello" count as unchanged.
        if ((CAUtility.isValidString(notes) && !notes.equalsIgnoreCase(personalNotes.getText().toString()))
                ||(!CAUtility.isValidString(notes) && personalNotes.getText().toString().length() > 0)) {
            showDiscardDialog();
        } else {
            // Delegates to the activity's back handling when there are no note changes.
            if(hostActivity != null)
                hostActivity.onBackPressed();
        }
    }

    /**
     * Every change is applied 500 ms later on the loading layout's handler. Calls made in quick
     * succession therefore take effect in the order they were made.
     */
    public final void setLoadingVisibility(int visibility) {
        loadingLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(visibility);
            }
        }, 500);
    }

    /**
     * Dims the view to 0.3 on ACTION_DOWN and ACTION_MOVE and restores it on any other action. It
     * returns false, so clicks are still delivered.
     */
    public View.OnTouchListener touchAlphaListener = new View.OnTouchListener() {

        // The single | evaluates both getAction comparisons. The result is the same as with ||.
        @Override
        public boolean onTouch(View v, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN | motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                v.setAlpha(0.3f);
            } else {
                v.setAlpha(1f);
            }
            return false;
        }
    };

    /**
     * Shows a text-entry dialog for a new folder name. The name is added to the in-memory list and
     * selected, and it is written to the database only when the bookmark is saved.
     */
    public final void showAddFolderDialog() {
        View v = LayoutInflater.from(hostActivity).inflate(R.layout.alert_edittext, null);
        if(CAUtility.isTablet(hostActivity)){
            CAUtility.setFontSizeToAllTextView(hostActivity, v);
        }
        folderDialogBuilder = new AlertDialog.Builder(hostActivity);
        folderDialogBuilder.setView(v);
        folderDialogBuilder.setInverseBackgroundForced(true);
        final AlertDialog dialog = folderDialogBuilder.create();
        // Skips showing when the host activity is already destroyed, because showing a dialog then
        // would fail.
        if(CAUtility.isActivityDestroyed(hostActivity))
            return;
        dialog.show();

        TextView queryDialogText = (TextView) v.findViewById(R.id.queryDialogText);
        queryDialogText.setText("Add a new folder");

        final EditText queryDialogPhoneNumber = (EditText) v.findViewById(R.id.queryDialogPhoneNumber);
        queryDialogPhoneNumber.setSingleLine(false);
        queryDialogPhoneNumber.setInputType(InputType.TYPE_CLASS_TEXT);
        queryDialogPhoneNumber.setHint("Type folder name");

        TextView queryCancelButtonDialog = (TextView) v.findViewById(R.id.queryCancelButtonDialog);
        TextView querySubmitButtonDialog = (TextView) v.findViewById(R.id.querySubmitButtonDialog);
        querySubmitButtonDialog.setText("SAVE");

        queryCancelButtonDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // Keyboard hiding is best-effort. Any exception is printed only in debug mode.
                try{
                    queryDialogPhoneNumber.clearFocus();
                    InputMethodManager imm = (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(queryDialogPhoneNumber.getWindowToken(), 0);
                }catch (Exception e){
                    if(CAUtility.isDebugModeOn){
                        e.printStackTrace();
                    }
                }
            }
        });

        querySubmitButtonDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newFolder = queryDialogPhoneNumber.getText().toString();
                if (!CAUtility.isValidString(newFolder)) {
                    CAUtility.showToast(getString(R.string.invalid_name));
                    return;
                } else {
                    // Names are normalised with CAUtility.toCamelCase before the duplicate check.
                    // contains uses equals, so the check is case-sensitive against the normalised
                    // name.
                    newFolder = CAUtility.toCamelCase(newFolder);
                }
                if (folders.contains(newFolder)) {
                    CAUtility.showToast(newFolder + " already exists");
                    return;
                } else {
                    try{
                        queryDialogPhoneNumber.clearFocus();
                        InputMethodManager imm = (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(queryDialogPhoneNumber.getWindowToken(), 0);
                    }catch (Exception e){
                        if(CAUtility.isDebugModeOn){
                            e.printStackTrace();
                        }
                    }
                }

                dialog.dismiss();

                // Appends the name and selects the last position. The spinner listener then sets
                // folder and, in open mode, switches to save mode.
                folders.add(newFolder);
                populateFolderSpinner(folders.size()-1);
            }
        });
    }

    /**
     * Confirms that unsaved note changes should be dropped. Confirming sets isBackpressedEnable so
     * that the following onBackPressed leaves instead of looping back into handleBack.
     */
    public final void showDiscardDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
            View dialogView = LayoutInflater.from(hostActivity).inflate(R.layout.alert_dialog, null);
            final TextView negativeButton = dialogView.findViewById(R.id.negativeButton);
            final TextView positiveButton = dialogView.findViewById(R.id.positiveButton);

            positiveButton.setTextColor(ContextCompat.getColor(hostActivity, R.color.ca_green));
            negativeButton.setTextColor(ContextCompat.getColor(hostActivity, R.color.ca_red));

            TextView titleView = dialogView.findViewById(R.id.titleText);
            titleView.setText(getString(R.string.bookmark_cancel_warning));

            builder.setView(dialogView);
            builder.setInverseBackgroundForced(true);
            final AlertDialog dialog = builder.create();

            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    isBackpressedEnable = true;
                    onBackPressed();
                }
            });
            if (CAUtility.isActivityDestroyed(hostActivity))
                return;
            dialog.show();
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * After confirmation, deletes the bookmark on a background thread and removes its URL from the
     * Firebase index.
     */
    public final void showDeleteDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
            View dialogView = LayoutInflater.from(hostActivity).inflate(R.layout.alert_dialog, null);
            final TextView negativeButton = dialogView.findViewById(R.id.negativeButton);
            final TextView positiveButton = dialogView.findViewById(R.id.positiveButton);

            positiveButton.setTextColor(ContextCompat.getColor(hostActivity, R.color.ca_green));
            negativeButton.setTextColor(ContextCompat.getColor(hostActivity, R.color.ca_red));

            TextView titleView = dialogView.findViewById(R.id.titleText);
            titleView.setText(getString(R.string.bookmark_delete_warning));

            builder.setView(dialogView);
            builder.setInverseBackgroundForced(true);
            final AlertDialog dialog = builder.create();

            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    setLoadingVisibility(View.VISIBLE);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final int rowsAffected = Bookmark.deleteBookmark(itemId, itemType);
                            Uri appUri = Uri.parse("https://lessons.example/bookmarks/")
                                    .buildUpon()
                                    .appendPath(String.valueOf(itemType))
                                    .appendPath(itemId).build();
                            // Removes the indexed URL whether or not any row was deleted.
                            FirebaseAppIndex.getInstance().remove(appUri.toString());
                            // Only when at least one row was removed does it hide the loading
                            // layout, return bookmarkDelete to the caller and close the screen.
                            if (rowsAffected > 0) {
                                hostActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setLoadingVisibility(View.GONE);
                                        Intent myIntent = new Intent();
                                        myIntent.putExtra("bookmarkDelete", true);
                                        CAUtility.showToast("Bookmark deleted");
                                        hostActivity.setResult(Activity.RESULT_OK, myIntent);
                                        hostActivity.finish();
                                        if (lessonMode) {
                                            hostActivity.overridePendingTransition(0, R.anim.bottom_out_200ms);
                                        }else{
                                            hostActivity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
                                        }
                                    }
                                });
                            }
                        }
                    }).start();
                }
            });
            if (CAUtility.isActivityDestroyed(hostActivity))
                return;
            dialog.show();
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Anchors the popup to the settings icon. Only the delete item has an action, but every item
     * click is reported as handled.
     */
    public final void showOptionsMenu(){
        final PopupMenu popup = new PopupMenu(hostActivity, settingsIcon);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.bookmark_option_menu, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.deleteBookmark) {
                    showDeleteDialog();
                }
                return true;
            }
        });
        if (CAUtility.isActivityDestroyed(hostActivity))
            return;
        popup.show();
    }

    /**
     * Called from the root key listener, the top-area tap and the discard dialog. The outcome
     * depends on isBackpressedEnable, isFromLink and calledFromList.
     */
    public void onBackPressed() {
        if (isBackpressedEnable) {
            // When the screen was opened from a link, it closes the whole task with
            // RESULT_CANCELED so that back does not return into the app's other screens. A plain
            // finish is the fallback if that throws.
            if(isFromLink){
                try {
                    hostActivity.setResult(Activity.RESULT_CANCELED);
                    ActivityCompat.finishAffinity(hostActivity);
                } catch (Exception e) {
                    hostActivity.finish();
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
            } else {
                if(hostActivity != null)
                    hostActivity.onBackPressed();
            }
        } else {
            // Save mode from the list asks about unsaved notes. A new bookmark is saved by
            // clicking the proceed button, so back acts as save.
            if (calledFromList) {
                handleBack();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    proceedButton.callOnClick();
                } else {
                    proceedButton.performClick();
                }
            }
        }
    }
}
