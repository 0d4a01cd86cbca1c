package com.SyleNex.premium.allcourses;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.HashMap;

/** Keeps PremiumCourseFragment's loaded course list across its view being rebuilt. */
public class CourseViewModel extends ViewModel {
    public ArrayList<HashMap<String, Object>> coursesList;
    public ArrayList<PremiumCourseItem> courseMetaData;
    public boolean isServerFetch;
}
