package unnamed;

/**
 * One answer on the "why do you learn English" grid: a localised title, an icon, the English
 * title and the key that is stored and sent.
 */
public class LearningReasonItem {
    public int titleRes;
    public int iconRes;
    public String englishTitle;
    public String key;

    public LearningReasonItem(int titleRes, int iconRes, String englishTitle, String key) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.englishTitle = englishTitle;
        this.key = key;
    }
}
