package com.SyleNex.student;

/**
 * Implemented by the activity that hosts the senior student's dashboard
 * (EarningRecyclerViewAdapter): the availability toggle asks it to recolour the screen, to get
 * the video-session content ready and for camera and microphone access.
 */
public interface MarkStudentAvailability {

    void changeScreenColor(int availabilityState);

    void downloadContent();

    boolean checkPermissionForCameraAndMicrophone();

    void requestPermissionForCameraAndMicrophoneStorage();
}
