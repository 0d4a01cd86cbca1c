package com.SyleNex.proMode;

/** One Pro feature of the feature lists: its drawable name and its text. */
public class ProFeatureInfo {
    public String imageName;
    public String titleText;

    public ProFeatureInfo(String imageName, String titleText) {
        this.imageName = imageName;
        this.titleText = titleText;
    }
}
