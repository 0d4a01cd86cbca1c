package unnamed;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.initial.ExamLearningReasonFragment;

import java.util.HashSet;

/**
 * The exams of ExamLearningReasonFragment. The ticked exams go to the fragment's
 * examLearningSet (sent by submitReasons) and are stored as EXAM_LEARN_ENGLISH_REASON, which the
 * onboarding reads to pick the next screen.
 */
public class ReasonAdapter extends ReasonTileAdapter {
    public ExamLearningReasonFragment reasonFragment;
    public ReasonSelectListener listener;

    public ReasonAdapter(ExamLearningReasonFragment fragment, ReasonSelectListener listener) {
        super(fragment, fragment.selectedIndices, fragment.examLearningSet);
        this.reasonFragment = fragment;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return reasonFragment.reasonItems.length;
    }

    @Override
    public String keyAt(int position) {
        return reasonFragment.reasonItems[position].reason;
    }

    @Override
    public void bindTile(ReasonViewHolder holder, int position, boolean selected) {
        ReasonItem item = reasonFragment.reasonItems[position];
        holder.bind(item.iconRes, reasonFragment.getString(item.titleRes), item.englishTitle, selected);
    }

    @Override
    public void onTicked(int position) {
        listener.onSelect(position, reasonFragment.reasonItems[position]);
    }

    @Override
    public void storeSelection() {
        Preferences.put(reasonFragment.getActivity(), "EXAM_LEARN_ENGLISH_REASON", new HashSet<>(selectedKeys));
    }
}
