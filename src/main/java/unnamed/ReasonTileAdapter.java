package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.initial.InitialSetupFragment;

import java.util.ArrayList;
import java.util.Set;

/**
 * Tickable reason tiles of an onboarding screen. A tap ticks or unticks the tile in the screen's
 * selectedIndices and its keys, reports a new tick, stores the choice and lets the host refresh
 * its next button.
 */
public abstract class ReasonTileAdapter extends RecyclerView.Adapter<ReasonViewHolder> {
    public InitialSetupFragment fragment;
    public ArrayList<Integer> selectedIndices;
    public Set<String> selectedKeys;

    public ReasonTileAdapter(InitialSetupFragment fragment, ArrayList<Integer> selectedIndices, Set<String> selectedKeys) {
        this.fragment = fragment;
        this.selectedIndices = selectedIndices;
        this.selectedKeys = selectedKeys;
    }

    public abstract String keyAt(int position);

    public abstract void bindTile(ReasonViewHolder holder, int position, boolean selected);

    public abstract void onTicked(int position);

    /** Stores the ticked keys where the next screens read them. */
    public abstract void storeSelection();

    @NonNull
    @Override
    public ReasonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ReasonViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull final ReasonViewHolder holder, int position) {
        bindTile(holder, position, selectedIndices.contains(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(holder.getAdapterPosition());
            }
        });
    }

    public final void toggle(int position) {
        if (selectedIndices.contains(position)) {
            selectedIndices.remove(Integer.valueOf(position));
            selectedKeys.remove(keyAt(position));
        } else {
            selectedIndices.add(position);
            selectedKeys.add(keyAt(position));
            onTicked(position);
        }
        storeSelection();
        notifyItemChanged(position);
        if (fragment.navDelegate != null) {
            fragment.navDelegate.navigationUpdated();
        }
    }

    /** The ticked keys in tick order, each followed by ';', e.g. "job;travel;". */
    public final String joinedKeys() {
        String joined = "";
        for (int index : selectedIndices) {
            joined += keyAt(index) + ";";
        }
        return joined;
    }
}
