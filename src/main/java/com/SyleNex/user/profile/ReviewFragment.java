/*
 * Builds the review list from the fragment arguments alone, with no loading step, so the progress
 * bar of the reused layout is hidden at once. The back icon passes to the activity's
 * onBackPressed.
 */
package com.SyleNex.user.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.common.CAUtility;
import com.SyleNex.premium.allcourses.CourseReviewAdapter;
import com.helloenglish.ielts.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The reviews UserPublicProfile.launchReviews opens in its reviewContainer: "title" heads the
 * list and "array" holds the reviews as JSON text.
 */
public class ReviewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_premium_details_list, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(getArguments().getString("title"));
        view.findViewById(R.id.progressBar).setVisibility(View.GONE);
        view.findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        RecyclerView list = (RecyclerView) view.findViewById(R.id.courseList);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        try {
            // CourseReviewAdapter gets the parsed array; when "array" does not parse, the list
            // stays without an adapter and shows nothing.
            list.setAdapter(new CourseReviewAdapter(getActivity(), new JSONArray(getArguments().getString("array"))));
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
        return view;
    }
}
