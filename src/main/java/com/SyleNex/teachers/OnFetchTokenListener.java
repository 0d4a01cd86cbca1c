package com.SyleNex.teachers;

/**
 * Told the token of a video room once it is fetched (VideoChatWithTeachers joins the room page
 * with it), or why it could not be.
 */
public interface OnFetchTokenListener {

    void onFetched(String token);

    void onFailed(Throwable exception);
}
