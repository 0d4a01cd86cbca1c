package unnamed;

/** Told when a learning reason is ticked. */
public interface LearningReasonListener {
    void onSelect(int position, LearningReasonItem learningReasonItem);
}
