/*
 * Builds on the resume page: the base inflates this class's layout and draws the page image, then
 * this class parses the "alpha" JSON array into comments and lists each one under a letter. The
 * label list and the comments share indexes, so a tap reads the full comment by position.
 */
package com.SyleNex.course.advanced.resume;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.helloenglish.ielts.R;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * A resume page with the reviewer's comments on it. The comments come as JSON text under
 * "alpha" and are listed under letters (A, B, C ...); a tapped comment opens in full in
 * ResumeCommentDetailsActivity.
 */
public class ResumeCommentPageFragment extends ResumePageFragment {

    /**
     * This page's comments in array order; cleared and refilled on each view creation when "alpha"
     * is given, otherwise left as they were.
     */
    public final ArrayList<String> comments = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base inflates getLayoutId() below, so the comment list must be part of that layout.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.getString("alpha") != null) {
            comments.clear();
            try {
                // Each element is read as a string; on malformed JSON the comments parsed before
                // the error remain and the exception is only printed.
                JSONArray array = new JSONArray(args.getString("alpha"));
                for (int i = 0; i < array.length(); i++) {
                    comments.add(array.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ArrayList<String> labels = new ArrayList<>();
        for (int i = 0; i < comments.size(); i++) {
            // Letters cycle through 'A' + i % 26: index 0 gives "A. ", 25 gives "Z. " and 26 gives
            // "A. " again.
            labels.add((char) ('A' + i % 26) + ". " + comments.get(i));
        }
        ListView commentList = (ListView) view.findViewById(R.id.commentList);
        commentList.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, labels));
        commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(getActivity(), ResumeCommentDetailsActivity.class);
                // The full comment text is sent to the details screen, without the letter label.
                intent.putExtra("commentText", comments.get(position));
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        return view;
    }

    @Override
    protected int getLayoutId() {
        // Overrides the base layout so the shared onCreateView inflates a page that also holds the
        // comment list.
        return R.layout.fragment_resume_comment_page;
    }
}
