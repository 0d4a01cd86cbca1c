/*
 * Lets the user choose between two Bengali course variants and then moves on to the startup
 * screen. onResume builds the two-row list through loadOptionList, and OptionAdapter both draws
 * the rows and handles clicks on them. A click stores the row in selectedIndex and calls
 * applyCourseAndStart, which first saves the chosen course through saveSelectedCourse and only
 * then reads the refreshed Defaults. applyCourseAndStart then resets lesson content, opens
 * StartupScreen and sends a broadcast to RegistrationBroadcast. selectedIndex is the state shared
 * by the activity and the adapter, and it survives recreation through the saved-state bundle.
 */
package com.SyleNex.settings.course;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.analytics.CAMixPanel;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.lessons.lesson.CALessonUnzipper;
import com.SyleNex.login.RegistrationBroadcast;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.startup.screen.StartupScreen;
import com.helloenglish.ielts.R;

public class BengaliSelectionOptionStartup extends CAActivity {

    public ListView courseList;
    public TextView headingView;
    /**
     * -1 means nothing has been chosen yet, so no row shows a checked radio button. It is set by a
     * list click, just before the course is applied, or restored when the activity is recreated.
     */
    public int selectedIndex = -1;
    /**
     * Rebuilt by every loadOptionList call, with index 0 for the Bangladeshi label and index 1 for
     * the Indian one. selectedIndex and saveSelectedCourse both rely on this order.
     */
    public String optionNames[];
    public TextView footerView;

    /*
        On attaching to screen
     */
    @Override
    public void onAttachedToWindow() {
        // Reports this screen to analytics before handing the event to the superclass.
        CAAnalyticsUtility.sendScreenName(this);
        super.onAttachedToWindow();
    }

    /*
        On Back Press
     */
    @Override
    public void onBackPressed() {
        // The transition is set after super, which finishes the activity, because
        // overridePendingTransition applies to the transition that has just been requested.
        super.onBackPressed();
        // Slide back animation for the activity (Old Activity)
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }



    /*
        On creation of activity
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("MixNeww", "onCreate is called");

        // The layout must be set before the findViewById calls below, or they would return null.
        setContentView(R.layout.activity_course_selection_initial);

        headingView = (TextView) findViewById(R.id.heading);
        courseList = (ListView) findViewById(R.id.courses);
        footerView = (TextView) findViewById(R.id.footer);

        //Set typeface for heading and footer
        Typeface myTypeface = Typeface.create("sans-serif-condensed", Typeface.BOLD);
        Typeface myTypef = Typeface.create("sans-serif-condensed", Typeface.BOLD);
        footerView.setTypeface(myTypef);
        // Only the heading text is set here. The footer keeps whatever text the layout gives it.
        headingView.setText(getString(R.string.bengali_selectCountry));
        headingView.setTypeface(myTypeface);

        Log.d("MixNeww", "The oncreate lang is "+ Defaults.getInstance(this).fromLanguage);

        //Track that the Bengali course selection screen is opened
        CAMixPanel.track(
                "Course Selection: Bengali screen opened",
                "",
                ""
        );

        // The index is only restored when the activity is recreated. The list is built later in
        // onResume, so the restored index is already in place when the radio buttons are drawn.
        if(savedInstanceState != null)
        {
            onRestoreSavedState(savedInstanceState);
        }
        // The permission answer comes back through onRequestPermissionsResult below.
        RegistrationBroadcast.requestAccountsPermission(this);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the request code and grant results to RegistrationBroadcast so it can record the
        // user's answer.
        RegistrationBroadcast.keepAccountsPermissionAnswer(this, requestCode, grantResults);
    }


    /*
        Apply the course which was selected
     */
    public final void applyCourseAndStart() {
        // This must run first, because saveSelectedCourse re-initialises Defaults, so the
        // fromLanguage read next belongs to the newly chosen course.
        saveSelectedCourse();

        // Set SuperProperties for MIxpanel
        String defaultFromLangauge = Defaults.getInstance(this).fromLanguage;
        CAMixPanel.setPeopleProperty("User: Language", defaultFromLangauge);
        CAMixPanel.registerSuperProperties(new String[]{"User: Course Name"}, new String[]{defaultFromLangauge});

        // Reset the available lesson content and unzip it again if needed
        CALessonUnzipper.resetContent(this);
        // Unzipping starts only when content is not already unzipped and no unzip is running, so a
        // repeated selection does not start a second unzip.
        if (!CALessonUnzipper.hasUnzipped(this) && !CALessonUnzipper.isUnzipping()) {
            CALessonUnzipper.startUnzipping(true, true);
        }

        // overridePendingTransition must follow startActivity to animate this particular launch.
        startActivity(new Intent(this, StartupScreen.class));
        // Right In animation for the activity (New Activity)
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        Preferences.put(BengaliSelectionOptionStartup.this, "IS_DEFAULT_LOGIN", false);
        Preferences.put(BengaliSelectionOptionStartup.this, "IS_DEFAULT_EMAIL_LOGIN", false);
        Log.d("GCMEMAILMARSHMALLOW","11");
        // An explicit broadcast to RegistrationBroadcast, with the CallFrom extra naming this
        // screen as the sender.
        sendBroadcast(new Intent(this, RegistrationBroadcast.class).putExtra("CallFrom","BengaliSelectionOptionStartup"));
    }

    /*
        Load the options from string.xml
     */
    public final void loadOptionList() {

        // A fixed two-entry array that is recreated on every call. A new adapter is built around
        // it each time.
        optionNames = new String[2];
        optionNames[0] = getString(R.string.bengali_bangladeshi);
        optionNames[1] = getString(R.string.bengali_indian);
        OptionAdapter courseAdapter = new OptionAdapter();
        courseList.setAdapter(courseAdapter);
        // The same adapter object serves as the click listener, so its onItemClick can reach
        // selectedIndex and applyCourseAndStart.
        courseList.setOnItemClickListener(courseAdapter);
    }

    /*
        Save the course which is selected in Defaults and Preferences file
     */
    public final void saveSelectedCourse() {
        // Precondition: selectedIndex must already be 0 or 1 here, which onItemClick guarantees by
        // setting it before this runs.
        Preferences.put(BengaliSelectionOptionStartup.this, "HAVE_SELECTED_COURSE_INITIALLY", true);

        String item = optionNames[selectedIndex];

        // The language stays empty if the label matches neither string. In that case no course
        // name will match below and index stays 0.
        String language = "";

        if(item.equals(getString(R.string.bengali_indian)))
        {
            language = getString(R.string.course_bengali_english);
        }
        else if(item.equals(getString(R.string.bengali_bangladeshi)))
        {
            language = getString(R.string.course_bangladeshi_english);
        }


        //Find the course whose name matches the selected option
        Object courses[][] = CAAvailableCourses.COURSES;
        int index = 0;
        // The loop compares each course's name resource with language and does not break. If two
        // rows shared a name, the later index would win.
        for(int i=0;i<courses.length;i++)
        {
            if(getString((Integer)courses[i][CAAvailableCourses.INDEX_COURSE_RES_ID]).equals(language))
            {
                index = i;
            }
        }
        //index stays 0 when no course matches

        /*
         * Mark the selection in shared preferences, then reload
         * Defaults and the database handler
         */
        Object[] selectedCourse = CAAvailableCourses.COURSES[index];
        // Each column is cast from Object, so the COURSES row must hold a String or Integer at
        // these indices, or a ClassCastException is thrown.
        String fromLanguage = (String) selectedCourse[CAAvailableCourses.INDEX_FROM_LANGUAGE];
        String toLanguage = (String) selectedCourse[CAAvailableCourses.INDEX_TO_LANGUAGE];
        int fromLanguageId = (Integer) selectedCourse[CAAvailableCourses.INDEX_FROM_ID];
        int toLanguageId = (Integer) selectedCourse[CAAvailableCourses.INDEX_TO_ID];
        int courseId = (Integer) selectedCourse[CAAvailableCourses.INDEX_COURSE_ID];
        int unlockCount = (Integer)selectedCourse[CAAvailableCourses.INDEX_UNLOCKED_LESSON_COUNT];

        // Update shared prefs
        Preferences.put(BengaliSelectionOptionStartup.this, "KEY_IS_APP_PREFS_OVERRIDDEN", true);
        // The preferences are written before Defaults is re-initialised below, so the new instance
        // is built after the new course values are stored.
        Preferences.put(BengaliSelectionOptionStartup.this, "FROM_LANGUAGE", fromLanguage);
        Preferences.put(BengaliSelectionOptionStartup.this, "FROM_LANGUAGE_ID", fromLanguageId);
        Preferences.put(BengaliSelectionOptionStartup.this, "TO_LANGUAGE", toLanguage);
        Preferences.put(BengaliSelectionOptionStartup.this, "TO_LANGUAGE_ID", toLanguageId);
        Preferences.put(BengaliSelectionOptionStartup.this, "COURSE_ID", courseId);
        Preferences.put(BengaliSelectionOptionStartup.this, "UNLOCK_LESSON_COUNT", unlockCount);


        // Update defaults
        String oldLanguage = Defaults.getInstance(this).fromLanguage;
        // oldLanguage is captured before this call and newLanguage after it, so the event sent
        // below reports the switch, for example from the previous course's language to the one
        // just saved.
        Defaults.initInstance(this);

        DatabaseInterface databaseInterface = new DatabaseInterface(this);
        // The database handler is reloaded after Defaults changes so that it follows the new
        // course.
        databaseInterface.reloadDatabaseHandler();

        String newLanguage = Defaults.getInstance(this).fromLanguage;
        CACourseSelection.sendLanguageChangeGAEvent(oldLanguage, newLanguage, "Starting Screen");
    }

    /*
        Adapter class
     */
    public class OptionAdapter extends ArrayAdapter<String> implements AdapterView.OnItemClickListener {

        /**
         * The adapter is bound to the optionNames array as it is at construction time, which is
         * why loadOptionList fills the array first.
         */
        public OptionAdapter() {
            super(BengaliSelectionOptionStartup.this, R.layout.course_selection_list_item, optionNames);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is. A new row is inflated only when convertView is null.
            LinearLayout courseView = convertView != null ? (LinearLayout) convertView : null;
            if (courseView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                courseView = (LinearLayout) inflater.inflate(R.layout.course_selection_list_item, parent, false);
            }

            RelativeLayout viewPort = (RelativeLayout) courseView.findViewById(R.id.viewport);
            ImageView image = (ImageView) courseView.findViewById(R.id.courseImage);
            TextView text = (TextView) courseView.findViewById(R.id.text_card_text);
            text.setText(getItem(position));
            Typeface myTypeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
            text.setTypeface(myTypeface);

            RadioButton radioButton = (RadioButton) courseView.findViewById(R.id.text_card_radio_button);

            // Only the row equal to selectedIndex is checked, so with the initial -1 every radio
            // button starts unchecked.
            if (position == selectedIndex) {
                radioButton.setChecked(true);
            } else {
                radioButton.setChecked(false);
            }

            // Row backgrounds cycle every three rows: position 0 is yellow, 1 is green and 2 is
            // red. With the two options here, Bangladeshi gets yellow and Indian gets green.
            if (position % 3 == 0) {
                viewPort.setBackgroundResource(R.drawable.button_yellow_10_gradient_10);
            } else if (position % 3 == 1) {
                viewPort.setBackgroundResource(R.drawable.button_green_10_gradient_10);
            } else if (position % 3 == 2) {
                viewPort.setBackgroundResource(R.drawable.button_red_10_gradient_10);
            }

            // The image is chosen by comparing the row label with string resources, and the first
            // match wins. If no label matches, the ImageView keeps whatever image the recycled row
            // or the layout already had.
            if (getItem(position).equals(getString(R.string.course_hindi_english))) {
                image.setImageResource(R.drawable.course_hindi);
            }
            else if(getItem(position).equals(getString(R.string.bengali_bangladeshi))){
                image.setImageResource(R.drawable.course_bangladeshi);
            }
            else if(getItem(position).equals(getString(R.string.bengali_indian))){
                image.setImageResource(R.drawable.course_bengali);
            }
            else if (getItem(position).equals(getString(R.string.course_telugu_english))) {
                image.setImageResource(R.drawable.course_telugu);

            } else if (getItem(position).equals(getString(R.string.course_tamil_english))) {
                image.setImageResource(R.drawable.course_tamil);

            } else if (getItem(position).equals(getString(R.string.course_marathi_english))) {
                image.setImageResource(R.drawable.course_marathi);
            } else if (getItem(position).equals(getString(R.string.course_punjabi_english))) {
                image.setImageResource(R.drawable.course_punjabi);
            } else if (getItem(position).equals(getString(R.string.course_gujarati_english))) {
                image.setImageResource(R.drawable.course_gujarati);
            } else if (getItem(position).equals(getString(R.string.course_malayalam_english))) {
                image.setImageResource(R.drawable.course_malayalam);
            } else if (getItem(position).equals(getString(R.string.course_kannada_english))) {
                image.setImageResource(R.drawable.course_gujarati);
            } else if (getItem(position).equals(getString(R.string.course_urdu_english))) {
                image.setImageResource(R.drawable.course_urdu);
            }

            // A special-language typeface, when present, is applied to every TextView in the row.
            // Otherwise only a Gujarati label gets its asset font.
            Typeface myFont = Defaults.getSpecialLanguageTypeface(getContext());
            if (myFont != null) {
                CAUtility.setFontToAllTextView(getContext(), courseView, myFont);

            } else if (getItem(position).equals(getString(R.string.course_gujarati_english))) {
                myFont = Typeface.createFromAsset(getAssets(), "fonts/gujarati_lohit.ttf");
                CAUtility.setFontToAllTextView(getContext(), courseView, myFont);

            }
            // This check runs even after the special typeface was applied, so a Punjabi label
            // always ends up with its own asset font.
            if (getItem(position).equals(getString(R.string.course_punjabi_english))) {
                myFont = Typeface.createFromAsset(getAssets(), "fonts/punjabi_anmol.ttf");
                CAUtility.setFontToAllTextView(getContext(), courseView, myFont);
            }


            return courseView;
        }


        /*
          On item click for the option list
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The index is stored before applyCourseAndStart because saveSelectedCourse reads it
            // through optionNames.
            selectedIndex = position;
            applyCourseAndStart();

        }


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onRestoreSavedState.
        outState.putInt("mSelectedIndex", selectedIndex);
    }

    public void onRestoreSavedState(Bundle savedInstanceState){
        // Bundle.getInt returns 0 when the key is absent, which would select the first row.
        selectedIndex = savedInstanceState.getInt("mSelectedIndex");
    }

    /**
     * On Resume of activity
     */
    @Override
    public void onResume() {
        super.onResume();

        // The list is rebuilt on every resume, which redraws the radio buttons from the current
        // selectedIndex.
        loadOptionList();
    }

}
