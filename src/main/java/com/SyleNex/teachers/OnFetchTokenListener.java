package com.SyleNex.teachers;

/**
 * Marks a screen that fetches the token of a video room before it joins (VideoChatWithTeachers,
 * whose fetchSessionToken reads the token and hands it to the room page).
 */
public interface OnFetchTokenListener {
}
