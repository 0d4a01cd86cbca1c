package com.SyleNex.course.advanced.list.resumeservice;

/**
 * The resume service's pages show the same page view as resume feedback.
 */
public class ResumePageFragment extends com.SyleNex.course.advanced.resume.ResumePageFragment {
}
