/*
 * Base fragment for a lesson's summary slide: it keeps a list of text and translation pairs and
 * draws each pair as a row inside the summary container. Subclasses supply the data through
 * updateSummaryList and react through slideIsVisible; rows are drawn when the list is replaced and
 * again each time showSummary runs from setVisibility(true). The list is written to and read back
 * from the saved-instance Bundle. A click on a row's translation box asks the host to speak the
 * translation and shows the row's text for five seconds before fading it out, and the host
 * activity must implement CASlideMessageListener.
 */
package com.SyleNex.lessons.slides.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SyleNex.common.CAUtility;
import com.SyleNex.lessons.slides.base.data.SummaryData;
import com.SyleNex.lessons.slides.slide.CASlide;
import com.SyleNex.lessons.slides.slide.CASlideMessageListener;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The SummarySlide is the Fragment containing the summary of the current lesson.
 */
public abstract class SummarySlide extends CASlide {
    /**
     * Column positions inside each row of the array given to updateSummaryList: the translation
     * sits at 0 and the text at 1.
     */
    public static final int SUMMARY_TRANSLATION_INDEX = 0;
    public static final int SUMMARY_TEXT_INDEX = 1;

    public LinearLayout summaryContainer;
    /**
     * Replaced on restore and by updateSummaryList, and stored in the saved-instance state under
     * "mSummaryList".
     */
    public ArrayList<SummaryData> summaryList;
    public CASlideMessageListener messageListener;
    public String calledFromQuiz;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.slide_type_09, container, false);

        // Our container Activity must implement this interface so this slide can communicate
        // with it.
        try {
            messageListener = (CASlideMessageListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement CASlideMessageListener.");
        }

        this.summaryContainer = (LinearLayout) view.findViewById(R.id.summary);
        // A fresh empty list is created first, so a saved list restored below replaces it and a
        // new slide starts empty.
        this.summaryList = new ArrayList<SummaryData>();
        if (savedInstanceState != null) {
            onRestoreSavedState(savedInstanceState);
        }
        Typeface languageTypeface = Defaults.getSpecialLanguageTypeface(getActivity());
        if(languageTypeface != null){
            CAUtility.setFontToAllTextView(getActivity(), view, languageTypeface);
        }
        // On tablets the font sizes of all text views are adjusted as well.
        if (CAUtility.isTablet(getActivity())) {
            CAUtility.setFontSizeToAllTextView(getActivity(), view);
        }

        Log.d("ViewPagerToFrag", "JumbleSlide CalledFromQuiz is " + calledFromQuiz);
        if (calledFromQuiz.equals("true")) {

            Log.d("ViewPagerToFrag", "JumbleSlide if");
            setVisibility(true);
        }
        return view;
    }

    @Override
    public void setVisibility(boolean becomeVisible) {
        super.setVisibility(becomeVisible);
        if (becomeVisible) {
            showSummary();
        }
    }

    /**
     * Update the slide to indicate that it is visible.
     */
    public final void showSummary() {
        // Calls the host's continue-button hook before any rows are drawn, whether or not the list
        // is empty.
        messageListener.enableContinueButton(null);

        if (summaryList.size() > 0) {
            addAllSummaryItems();
        }

        slideIsVisible();
    }

    public final void addAllSummaryItems() {
        // Appends one row per item in list order; it does not clear rows already in the container.
        for (SummaryData summary : summaryList) {
            addSummaryItem(summary.getText(), summary.getTranslation());
        }
    }

    public void onRestoreSavedState(Bundle savedInstanceState) {
        // Replaces the current list with the one saved under "mSummaryList"; it is drawn when
        // showSummary next runs.
        this.summaryList = savedInstanceState.getParcelableArrayList("mSummaryList");
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putParcelableArrayList("mSummaryList", summaryList);
    }

    /**
     * Called when this slide becomes visible.
     */
    public abstract void slideIsVisible();

    /**
     * Adds a text and its translation to the summary.
     *
     * @param summaryData     text
     * @param translationData translation
     * @return LinearLayout containing the added summary row.
     */
    public final LinearLayout addSummaryItem(final String summaryData, final String translationData) {
        // The inflater comes from the activity, so this needs the fragment to be attached.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final LinearLayout summaryRow;

        // Inflating with the container as parent but attachToRoot false gives the row the
        // container's layout parameters; the addView call below attaches it.
        summaryRow = (LinearLayout) inflater.inflate(R.layout.summary_box, summaryContainer, false);
        final TextView summaryDataText = (TextView) summaryRow.findViewById(R.id.text);
        summaryDataText.setText(summaryData);
        TextView summaryTranslationText = (TextView) summaryRow.findViewById(R.id.translation);
        summaryTranslationText.setText(translationData);

        RelativeLayout translationBox = (RelativeLayout) summaryRow.findViewById(R.id.translation_box);
        // The click reveals the row's text view, not its translation view; the translation string
        // is what is handed to the speech call.
        translationBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onTranslationBoxClicked(translationData, summaryDataText);
            }
        });

        summaryContainer.addView(summaryRow);

        // The font is applied to the new row alone, since the pass in onCreateView only reached
        // views that existed then.
        Typeface languageTypeface = Defaults.getSpecialLanguageTypeface(getActivity());
        if (languageTypeface != null) {
            CAUtility.setFontToAllTextView(getActivity(), summaryRow, languageTypeface);
        }
        return summaryRow;
    }

    public final void onTranslationBoxClicked(String translationData, TextView summaryDataText) {
        messageListener.speakLearningLanguageWord(translationData);
        showTranslation(summaryDataText);
    }

    /**
     * Shows the text at full opacity, then after 5000 ms fades it to transparent over 1000 ms and
     * sets it INVISIBLE, which keeps its space in the row.
     */
    public final void showTranslation(final TextView summaryDataText) {
        summaryDataText.setVisibility(View.VISIBLE);
        summaryDataText.setAlpha(1f);
        final Timer mHideDefinitionTimer = new Timer();
        mHideDefinitionTimer.schedule(new TimerTask() {
                                          @Override
                                          public void run() {
                                              // Cancelling the one-shot Timer ends its background
                                              // thread once the task has fired.
                                              mHideDefinitionTimer.cancel();
                                              // Perform actions in UI thread after specified interval
                                              summaryDataText.post(new Runnable() {
                                                  @Override
                                                  public void run() {
                                                      summaryDataText.animate()
                                                              .alpha(0.0f)
                                                              .setDuration(1000)
                                                              .setListener(new AnimatorListenerAdapter() {
                                                                  @Override
                                                                  public void onAnimationEnd(Animator animation) {
                                                                      animation.cancel();
                                                                      summaryDataText.setVisibility(View.INVISIBLE);
                                                                  }
                                                              });
                                                  }
                                              });
                                          }
                                      },
                5000);
    }


    /**
     * Replaces the list and the drawn rows with the usable rows of summaryData; with skipIfLoaded
     * set and items already present it changes nothing. Each row needs at least two non-null
     * strings.
     */
    public final void updateSummaryList(final String summaryData[][], final boolean skipIfLoaded) {
        if (skipIfLoaded && summaryList.size() > 0) {
            return;
        }
        summaryList.clear();
        // Removes from the last index down, so no removal shifts a child that is still waiting to
        // be removed.
        for(int i = summaryContainer.getChildCount() - 1; i >= 0; i--){
            summaryContainer.removeViewAt(i);
        }
        for(int i = 0; i < summaryData.length; i++) {
            String translation = summaryData[i][SUMMARY_TRANSLATION_INDEX];
            String text = summaryData[i][SUMMARY_TEXT_INDEX];
            // Only the text is trimmed: a row {"hola", "hello"} is kept, a row whose text is "  "
            // is dropped, and a translation of " " still passes.
            if (text.trim().length() > 0 && translation.length() > 0) {
                SummaryData item = new SummaryData(text, translation);
                summaryList.add(item);
            }
        }
        // Draws every kept item into the container, which was emptied above.
        addAllSummaryItems();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if(getArguments() != null){
            // Without arguments, calledFromQuiz keeps its previous value.
            calledFromQuiz = getArguments().getString("CalledFromQuiz", "false");
        }
    }
}
