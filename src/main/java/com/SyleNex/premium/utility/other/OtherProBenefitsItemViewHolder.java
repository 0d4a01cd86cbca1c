package com.SyleNex.premium.utility.other;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.helloenglish.ielts.R;

import java.util.HashMap;

/** A row of the Pro benefits list: its title and image, and the row's data (title, image, class_name, extras). */
public class OtherProBenefitsItemViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final ImageView image;
    public HashMap<String, Object> data;

    public OtherProBenefitsItemViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
        image = itemView.findViewById(R.id.image);
    }
}
