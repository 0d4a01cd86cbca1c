package com.SyleNex.premium.utility.other;

/** Told when a row of the Pro benefits list is bound and when it is tapped. */
public interface OtherProBenefitsItemListener {
    void onBind(OtherProBenefitsItemViewHolder viewHolder, int position);

    void onItemClick(OtherProBenefitsItemViewHolder viewHolder, int position);
}
