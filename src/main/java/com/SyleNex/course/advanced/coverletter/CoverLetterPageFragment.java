package com.SyleNex.course.advanced.coverletter;

import com.SyleNex.course.advanced.resume.ResumePageFragment;

/**
 * One page of a sample cover letter: the image under "imagePath", shown like a resume page.
 */
public class CoverLetterPageFragment extends ResumePageFragment {
}
