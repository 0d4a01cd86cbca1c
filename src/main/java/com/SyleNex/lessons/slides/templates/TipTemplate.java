/*
 * Shows an information page with nothing to answer. getTemplate and withData put the raw data
 * string and slide id in the argument Bundle. onCreateView inflates the info layout, keeps the
 * heading and row container in fields, then passes the string to addRows. addRows is the override
 * point: here it reads an object's title and text, while a subclass can parse another shape and
 * call addRow for each line. Becoming visible enables the host activity's continue button.
 */
package com.SyleNex.lessons.slides.templates;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SyleNex.common.CAUtility;
import com.SyleNex.lessons.slides.slide.CASlide;
import com.SyleNex.lessons.slides.slide.CASlideMessageListener;
import com.helloenglish.ielts.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page that teaches: a title and lines of text, with nothing to answer.
 * Data: {"title": "...", "text": "..."}.
 */
public class TipTemplate extends CASlide {

    /**
     * Both are set in onCreateView before addRows runs; addRows and addRow rely on them being
     * non-null.
     */
    public TextView heading;
    public LinearLayout rows;

    public static TipTemplate getTemplate(JSONObject data, String slideId) {
        return withData(new TipTemplate(), data.toString(), slideId);
    }

    /**
     * Takes a String rather than a JSONObject, so a subclass such as TableTemplate can pass a JSON
     * array as text.
     */
    public static <T extends TipTemplate> T withData(T slide, String data, String slideId) {
        Bundle args = new Bundle();
        args.putString("data", data);
        args.putString("slide_id", slideId);
        slide.setArguments(args);
        return slide;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.slide_type_info, container, false);
        heading = (TextView) rootView.findViewById(R.id.heading);
        rows = (LinearLayout) rootView.findViewById(R.id.info_rows);
        // On a JSONException the heading and any rows added so far stay, and the view is still
        // returned.
        try {
            addRows(getArguments().getString("data"));
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
        return rootView;
    }

    /**
     * Puts the slide's data on the page.
     */
    public void addRows(String data) throws JSONException {
        JSONObject object = new JSONObject(data);
        // optString gives "" for a missing title or text, so a row is still added, empty.
        heading.setText(object.optString("title"));
        addRow(object.optString("text"));
    }

    /**
     * Final, so every subclass gets the same row: a new TextView at 18 sp appended to the end of
     * rows.
     */
    public final TextView addRow(CharSequence text) {
        TextView row = new TextView(getActivity());
        row.setText(text);
        row.setTextSize(18);
        rows.addView(row);
        return row;
    }

    @Override
    public void setVisibility(boolean visible) {
        super.setVisibility(visible);
        // The cast requires the host activity to implement CASlideMessageListener; hiding the
        // slide leaves the button as it is.
        if (visible) {
            ((CASlideMessageListener) getActivity()).enableContinueButton(null);
        }
    }
}
