/*
 * Inflates the tile layout once per holder and keeps its four views, so bind only sets data on
 * them. bind draws the tick state: a selected tile shows the ticked checkbox at full opacity, and
 * an unselected one shows the outline at alpha 0.54.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.helloenglish.ielts.R;

/**
 * A tickable reason tile (icon, localised text, English text, tick) shared by the reason
 * adapters of the onboarding.
 */
public class ReasonViewHolder extends RecyclerView.ViewHolder {
    public ImageView radioImage;
    public ImageView icon;
    public TextView languageText;
    public TextView englishText;

    public ReasonViewHolder(ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself; the
        // parent is passed only for layout parameters.
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_choose_learning_reason, parent, false));
        radioImage = (ImageView) itemView.findViewById(R.id.radioImage);
        icon = (ImageView) itemView.findViewById(R.id.icon);
        languageText = (TextView) itemView.findViewById(R.id.language_text);
        englishText = (TextView) itemView.findViewById(R.id.english_text);
    }

    public final void bind(int iconRes, String text, String englishTitle, boolean selected) {
        icon.setImageResource(iconRes);
        languageText.setText(text);
        englishText.setText(englishTitle);
        // Both the image and the alpha follow the same flag, so a rebind after toggle redraws the
        // tile's whole tick state.
        radioImage.setImageResource(selected ? R.drawable.chekbox_green_black_tick : R.drawable.checkbox_outline_black);
        radioImage.setAlpha(selected ? 1f : 0.54f);
    }
}
