/*
 * Fills the reason tiles from the fragment's reasons array and reports ticks to the listener. The
 * fragment's own selectedIndices and selectedKeys are handed to the parent adapter, so the ticks
 * land in the fragment's state. storeSelection writes the ticked keys out.
 */
package unnamed;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.initial.LearningReasonSelectionFragment;

import java.util.HashSet;

/**
 * The reasons of LearningReasonSelectionFragment. The ticked keys are stored as
 * LEARN_ENGLISH_REASON and, joined, as WHY_LEARN_ENGLISH_COMPLETE_REASON, which picks the next
 * onboarding screen.
 */
public class LearningReasonAdapter extends ReasonTileAdapter {
    public LearningReasonSelectionFragment reasonFragment;
    public LearningReasonListener listener;

    public LearningReasonAdapter(LearningReasonSelectionFragment fragment, LearningReasonListener listener) {
        super(fragment, fragment.selectedIndices, fragment.selectedKeys);
        this.reasonFragment = fragment;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return reasonFragment.reasons.length;
    }

    @Override
    public String keyAt(int position) {
        // Keys, not positions, identify reasons in the stored selection.
        return reasonFragment.reasons[position].key;
    }

    @Override
    public void bindTile(ReasonViewHolder holder, int position, boolean selected) {
        LearningReasonItem item = reasonFragment.reasons[position];
        // The title resource is resolved through the fragment, so the fragment must be attached
        // when tiles bind.
        holder.bind(item.iconRes, reasonFragment.getString(item.titleRes), item.englishTitle, selected);
    }

    @Override
    public void onTicked(int position) {
        listener.onSelect(position, reasonFragment.reasons[position]);
    }

    @Override
    public void storeSelection() {
        // The keys are copied into a new HashSet, so the stored set holds the keys ticked at this
        // moment.
        Preferences.put(reasonFragment.getActivity(), "LEARN_ENGLISH_REASON", new HashSet<>(selectedKeys));
        Preferences.put(reasonFragment.getActivity(), "WHY_LEARN_ENGLISH_COMPLETE_REASON", joinedKeys());
    }
}
