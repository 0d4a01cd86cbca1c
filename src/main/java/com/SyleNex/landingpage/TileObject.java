package com.SyleNex.landingpage;

import android.graphics.Bitmap;

/**
 * One row of the homework and special-activities lists: its tile type, the block it belongs to and
 * its data (the tile's JSON, or the JSON array of a carousel).
 */
public class TileObject {
    public String type;
    public String blockType;
    public String data;
    public Bitmap imageBanner;
    public boolean bannerHelpVisibility;
    public String tileTitle;
    public String time;
}
