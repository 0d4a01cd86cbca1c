package unnamed;

/** Told when an exam is ticked. */
public interface ReasonSelectListener {
    void onSelect(int index, ReasonItem item);
}
