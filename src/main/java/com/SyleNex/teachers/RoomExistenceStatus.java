package com.SyleNex.teachers;

/**
 * Marks a screen that joins a video room (VideoChatWithTeachers). The room itself is a web page
 * loaded in the screen's WebView, which answers whether the room exists.
 */
public interface RoomExistenceStatus {
}
