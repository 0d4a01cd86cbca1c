package unnamed;

/**
 * One answer on the newer "why do you learn English" list: title, subtitle, icon and the key
 * that is stored and sent.
 */
public class LearningReasonNewItem {
    public String title;
    public String subtitle;
    public int iconRes;
    public String key;

    public LearningReasonNewItem(String title, String subtitle, int iconRes, String key) {
        this.title = title;
        this.subtitle = subtitle;
        this.iconRes = iconRes;
        this.key = key;
    }
}
