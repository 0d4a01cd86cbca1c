package com.SyleNex.course.advanced.resume;

/**
 * Implemented by the screens that page through resume images: a page asks its screen to turn
 * pager swiping off (while the learner pinches the page) and back on.
 */
public interface SwipeListener {

    void swipeState(boolean enable);
}
