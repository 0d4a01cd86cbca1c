/*
 * Inflates a vertical list of every stored course and hands CourseAdapter this fragment so it can
 * set isCanLoadNext. The host's canLoadNext check reads that flag.
 */
package com.SyleNex.initial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.database.entity.AllCourses;

import com.helloenglish.ielts.R;

/**
 * Onboarding screen that lists the courses on offer as tiles; CourseAdapter allows moving on
 * (isCanLoadNext) once at least three are ticked.
 */
public class InitialCourseFragment extends InitialSetupFragment {

    /**
     * Starts false, so the onboarding cannot move past this screen until the adapter sets it.
     */
    public boolean isCanLoadNext;
    public RecyclerView courseList;

    @Override
    public boolean canLoadNext() {
        return isCanLoadNext;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_initial_course, container, false);
        courseList = (RecyclerView) rootView.findViewById(R.id.courseList);
        courseList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter receives this fragment itself, which is how it reaches isCanLoadNext.
        courseList.setAdapter(new CourseAdapter(this, AllCourses.getAll()));
        return rootView;
    }
}
