/*
 * Builds the lesson summary slide. getTemplate stores the JSON string in the arguments. After the
 * base class creates the view, onCreateView parses the "summary" array and appends one SummaryData
 * per row to the inherited summaryList. The base class's SUMMARY_TEXT_INDEX and
 * SUMMARY_TRANSLATION_INDEX pick the two columns of each row.
 */
package com.SyleNex.lessons.slides.templates;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.SyleNex.common.CAUtility;
import com.SyleNex.lessons.slides.base.SummarySlide;
import com.SyleNex.lessons.slides.base.data.SummaryData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lesson's summary: the sentences it taught with their translations.
 * Data: {"summary": [["translation", "text"], ...]} (translation first, as SummarySlide reads
 * rows).
 */
public class SummaryTemplate extends SummarySlide {

    public static SummaryTemplate getTemplate(JSONObject data) {
        SummaryTemplate slide = new SummaryTemplate();
        Bundle args = new Bundle();
        args.putString("data", data.toString());
        slide.setArguments(args);
        return slide;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Parsing is skipped when savedInstanceState is non-null, so a re-created view does not
        // add the rows again.
        if (savedInstanceState == null) {
            try {
                JSONArray rows = new JSONObject(getArguments().getString("data")).getJSONArray("summary");
                for (int i = 0; i < rows.length(); i++) {
                    JSONArray row = rows.getJSONArray(i);
                    summaryList.add(new SummaryData(row.getString(SUMMARY_TEXT_INDEX), row.getString(SUMMARY_TRANSLATION_INDEX)));
                }
            } catch (JSONException e) {
                // A bad row or missing array ends the loop at that point; rows already added stay
                // in summaryList.
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
        }
        return view;
    }

    /**
     * Does not call super, so nothing happens when this slide becomes visible.
     */
    @Override
    public void slideIsVisible() {
    }
}
