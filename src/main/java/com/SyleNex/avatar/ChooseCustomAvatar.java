package com.SyleNex.avatar;

import com.SyleNex.app.CAActivity;
import com.SyleNex.settings.defaults.Defaults;

/**
 * The custom avatar chooser. The conversation games and the avatar asset downloader read where
 * the avatar parts are fetched from and stored.
 */
public class ChooseCustomAvatar extends CAActivity {

    /** When true the test set of avatar parts (folder images_test) is used. */
    public static boolean IS_TESTING = false;

    /** Folder under getFilesDir() that holds the avatar parts; starts and ends with '/'. */
    public static final String SAVE_PATH = "/CustomAvatar/";

    /** Where the zip of avatar parts is downloaded from. */
    public static final String BASE_PATH = Defaults.RESOURCES_BASE_PATH + "CustomAvatar/";

    /** Name of the zip of avatar parts (without ".zip") and of the folder it unzips to. */
    public static String filename = "images";
}
