/*
 * Shows the share options popup for one feed card, anchored at the holder's shareMenuAnchor. It
 * inflates practice_share_options, dims the first item's icon, and wires a ShareMenuItemListener
 * that reads this listener's practice and position. It displays the menu through MenuPopupHelper
 * with icons forced on, and each step that needs the hosting activity first checks
 * practice.isAdded().
 */
package com.SyleNex.landingpage;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;

import com.helloenglish.ielts.R;

public class SharePopupClickListener implements View.OnClickListener {
    public final Practice.PracticeFeedRecyclerAdapter.ViewHolder holder;
    public final int position;
    public final Practice practice;

    public SharePopupClickListener(Practice practice, Practice.PracticeFeedRecyclerAdapter.ViewHolder holder, int position) {
        this.practice = practice;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(final View view) {
        if (!practice.isAdded()) return;
        final PopupMenu popup = new PopupMenu(practice.getActivity(), holder.shareMenuAnchor);
        popup.inflate(R.menu.practice_share_options);
        // The loop runs for index 0 only, so just the first item's icon is dimmed, to alpha 100 of
        // 255.
        for (int i = 0; i < 1; i++) {

            Drawable icon = popup.getMenu().getItem(i).getIcon();
            // mutate() gives this menu its own drawable state, so the alpha change does not reach
            // other users of the same icon.
            icon.mutate();
            icon.setAlpha(100);

        }

        popup.setOnMenuItemClickListener(new ShareMenuItemListener(this, popup));

        if (!practice.isAdded()) return;
        // The popup's own show() is never called; this helper displays the same menu so that
        // setForceShowIcon can make the icons appear.
        MenuPopupHelper menuHelper = new MenuPopupHelper(practice.getActivity(), (MenuBuilder) popup.getMenu(), holder.shareMenuAnchor);
        menuHelper.setForceShowIcon(true);
        if (practice.isAdded()) menuHelper.show();
    }


}
