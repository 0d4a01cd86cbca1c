package com.SyleNex.course.advanced.call;

/**
 * Implemented by the activities that host the scheduling fragments: a fragment tells its host
 * which step it shows and the title that step takes.
 */
public interface TitleChangeListener {

    void setTitle(int position, String title);
}
