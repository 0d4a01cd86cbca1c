package com.SyleNex.teachers;

/**
 * Told whether a video room exists (VideoChatWithTeachers): the answer, or the error that kept
 * the check from finishing.
 */
public interface RoomExistenceStatus {

    void onStatusAvailable(Boolean status);

    void onExistenceStatusCheckError(Throwable exception);
}
