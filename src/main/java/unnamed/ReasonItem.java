package unnamed;

/**
 * One exam on the exam choice grid: a localised name, an icon, the English name and the value
 * that is stored and sent.
 */
public class ReasonItem {
    public int titleRes;
    public int iconRes;
    public String englishTitle;
    public String reason;

    public ReasonItem(int titleRes, int iconRes, String englishTitle, String reason) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.englishTitle = englishTitle;
        this.reason = reason;
    }
}
