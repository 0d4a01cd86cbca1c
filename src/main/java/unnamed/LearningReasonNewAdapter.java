/*
 * Shows the fragment's reasons array as tiles through the shared tickable-tile base. The
 * fragment's own selectedIndices and selectedKeys are handed to the base, so every tap changes the
 * fragment's state directly. On each toggle the base calls onTicked only for a new tick and then
 * storeSelection. storeSelection writes two values: a snapshot set of the keys, and the keys
 * joined in tick order.
 */
package unnamed;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.initial.LearningReasonSelectionFragment_new;

import java.util.HashSet;

/**
 * The reasons of LearningReasonSelectionFragment_new (title and subtitle). The ticked keys are
 * stored as LEARN_ENGLISH_REASON and, joined, as WHY_LEARN_ENGLISH_COMPLETE_REASON, which picks
 * the next onboarding screen.
 */
public class LearningReasonNewAdapter extends ReasonTileAdapter {
    public LearningReasonSelectionFragment_new reasonFragment;
    public LearningReasonNewListener listener;

    public LearningReasonNewAdapter(LearningReasonSelectionFragment_new fragment, LearningReasonNewListener listener) {
        // The base keeps these very collections and changes them in place, so the fragment sees
        // each tick without any copying back.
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
        return reasonFragment.reasons[position].key;
    }

    @Override
    public void bindTile(ReasonViewHolder holder, int position, boolean selected) {
        LearningReasonNewItem item = reasonFragment.reasons[position];
        holder.bind(item.iconRes, item.title, item.subtitle, selected);
    }

    @Override
    public void onTicked(int position) {
        // The base calls this only when a tile turns ticked, never when it is unticked.
        listener.onSelect(position, reasonFragment.reasons[position]);
    }

    @Override
    public void storeSelection() {
        // The new HashSet is a snapshot, so later toggles do not change the set handed to
        // Preferences.
        Preferences.put(reasonFragment.getActivity(), "LEARN_ENGLISH_REASON", new HashSet<>(selectedKeys));
        Preferences.put(reasonFragment.getActivity(), "WHY_LEARN_ENGLISH_COMPLETE_REASON", joinedKeys());
    }
}
