package unnamed;

/** Told when a learning reason of the newer list is ticked. */
public interface LearningReasonNewListener {
    void onSelect(int position, LearningReasonNewItem learningReasonNewItem);
}
