/*
 * Shows the payment plans in a RecyclerView. Each row gets a title, a count and a discount badge.
 * Tapping a row clears every item's selection flag, sets it on the tapped item and redraws the
 * list. The tapped item is then passed to the hosting activity, which is cast to
 * CAProFeaturesList. The adapter keeps the caller's list itself, so selection changes made here
 * show up in that list too.
 */
package com.SyleNex.proMode;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.helloenglish.ielts.R;

import java.util.ArrayList;

/**
 * This class shows the selectable pro payment plans
 */
public class ProPaymentListAdapter extends RecyclerView.Adapter<ProPaymentListAdapter.ViewHolder> {

    public Activity activity;
    public ArrayList<ProPaymentItem> items;
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView title;
        public final TextView count;
        public final TextView discount;
        public final ImageView selectIcon;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            selectIcon = view.findViewById(R.id.selectIcon);
            title = view.findViewById(R.id.title);
            count = view.findViewById(R.id.count);
            discount = view.findViewById(R.id.discount);
        }
    }

    public ProPaymentListAdapter(Activity activity, ArrayList<ProPaymentItem> items) {
        this.activity = activity;
        this.items  = items;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pro_payment_item, parent, false);

        return new ViewHolder(view);
    }


    @Override
    public int getItemCount() {
        // The row count follows the shared list, so the list must not be null.
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        final ProPaymentItem item = items.get(position);

        holder.title.setText(item.title);
        holder.count.setText(item.count);


        // A selected row shows the tick icon at full opacity. For a user whose IS_PRO_USER
        // preference is true, it is dimmed to 0.9 like the unselected rows.
        if(item.isSelected){
            holder.selectIcon.setVisibility(View.VISIBLE);
            if(Preferences.get(activity, "IS_PRO_USER", false)){
                holder.mView.setAlpha(0.9f);
            }else{
                holder.mView.setAlpha(1f);
            }
        }else{
            holder.selectIcon.setVisibility(View.GONE);
            holder.mView.setAlpha(0.9f);
        }

        String discount = item.discount;
        // A discount of "20" shows "20% discount" on a green background. A string that CAUtility
        // rejects shows "No discount" on grey instead.
        if(CAUtility.isValidString(discount)) {
            holder.discount.setText(discount + "% discount");
            holder.discount.setBackgroundResource(R.drawable.button_green_10_gradient_15);
        }else{
            holder.discount.setText("No discount");
            holder.discount.setBackgroundResource(R.drawable.button_grey_10_gradient_15);
        }

        // The click handler closes over this row's item, not its position.
        holder.mView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   // Clearing every flag before setting the tapped one means a click always leaves
                   // exactly one item selected.
                   for(Object proPaymentDummyItem : getItems(ProPaymentListAdapter.this)){
                       ((ProPaymentItem) proPaymentDummyItem).isSelected = false;
                   }
                   item.isSelected = true;

                   // Rebinding all rows makes the previously selected row hide its icon. The next
                   // step throws ClassCastException if the activity is not a CAProFeaturesList.
                   notifyDataSetChanged();
                   ((CAProFeaturesList)getActivity(ProPaymentListAdapter.this)).setCurrentPrice(item);
               }
           });
    }

    /**
     * Returns the adapter's list as a raw ArrayList, which is why the click handler casts each
     * element back to ProPaymentItem.
     */
    public static ArrayList getItems(ProPaymentListAdapter adapter){
        return adapter.items;
    }
    public static Activity getActivity(ProPaymentListAdapter adapter){
        return adapter.activity;
    }
}
