package com.SyleNex.lessons;

import android.content.Context;

import backend.LessonFiles;

import com.SyleNex.common.unzip.FileUnzipper;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.settings.defaults.Defaults;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.json.JSONObject;

/**
 * The seed course of the backend stand-in as the lesson downloader leaves it on the device: the
 * course's lesson details and its package unzipped into "Downloadable Lessons", and its lessons stored.
 */
public final class SeedCourse {

    public static final Path FOLDER = Paths.get("stubs/backend/data/lessons");

    private SeedCourse() {
    }

    public static void install(Context context) throws Exception {
        Path target = new File(context.getFilesDir(), "Downloadable Lessons").toPath();
        // The package as the stand-in serves it, unzipped by the app's unzipper as the downloader does it.
        Files.createDirectories(target);
        Path zip = target.resolve("hindi_to_english_L1_to_L3.zip");
        Files.write(zip, LessonFiles.zip(FOLDER.resolve("hindi_to_english_L1_to_L3")));
        new FileUnzipper(zip.toString(), target + "/", false).unzip();
        Files.copy(FOLDER.resolve("hindi_to_english_lesson_details.json"), target.resolve("hindi_to_english_lesson_details.json"), StandardCopyOption.REPLACE_EXISTING);
        JSONObject details = new JSONObject(new String(Files.readAllBytes(FOLDER.resolve("hindi_to_english_lesson_details.json")), StandardCharsets.UTF_8));
        Lesson.updateLessons(Defaults.getInstance(context).courseId, 0, details.getJSONArray("data"), false);
    }
}
