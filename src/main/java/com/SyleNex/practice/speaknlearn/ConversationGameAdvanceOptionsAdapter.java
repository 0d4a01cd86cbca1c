/*
 * Shows a conversation's reply options in a RecyclerView and forwards a tapped option to the host
 * activity's chatOptionClick. The host is checked by type: ConversationGameAdvance receives the
 * option fields plus the phone number, and ConversationGameAdvanceAvatar receives the dictionary
 * and ignore variants and also gets a grey option background. A single option is drawn larger with
 * extra padding. With several options, each holder gets back the size and padding captured when it
 * was created, because holders are recycled between both cases.
 */
package com.SyleNex.practice.speaknlearn;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.helloenglish.ielts.R;

import java.util.ArrayList;

public class ConversationGameAdvanceOptionsAdapter extends RecyclerView.Adapter<ConversationGameAdvanceOptionsAdapter.ViewHolder>{
    public ArrayList<OptionItem> items;
    public final Activity mActivity;
    /**
     * Filled once from the default display when the adapter is constructed.
     */
    public DisplayMetrics displayMetrics;
    public int counter = 0;

    public ConversationGameAdvanceOptionsAdapter(ArrayList<OptionItem> items,
                                                 Activity activity){
        this.items = items;
        mActivity = activity;
        this.displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }



    /**
     * Replaces the list reference as given and rebinds every row.
     */
    public void refreshAdapter(ArrayList<OptionItem> list){
        this.items = list;
        notifyDataSetChanged();
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.activity_conversation_advancegame_optionadapter, viewGroup, false);
        if(mActivity instanceof ConversationGameAdvanceAvatar) {
            view.findViewById(R.id.optionLayout).setBackgroundColor(mActivity.getColor(R.color.ca_grey_light));
        }
        return new ConversationGameAdvanceOptionsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder,int i) {

        viewHolder.mItem = items.get(i);
        String str = viewHolder.mItem.optionValue;
        // Html.fromHtml treats raw newlines as whitespace, so they become <br>. For example,
        // "Yes\nsure" then shows on two lines.
        str = str.replaceAll("\n","<br>");
        if (items.size() == 1){
            // Converts 20 dp to pixels, adding 0.5 so the truncation rounds. At density 2.0 this
            // gives 40.5, so 40 px on each side.
            float dpSize = 20 * mActivity.getResources().getDisplayMetrics().density + 0.5f;
            int px = (int) dpSize;
            viewHolder.mOptionValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
            viewHolder.mOptionValue.setPadding(px, px,px,px);
        } else {
            // mDefaultTextSize came from getTextSize, which is in pixels, so it must be set back
            // with COMPLEX_UNIT_PX.
            viewHolder.mOptionValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.mDefaultTextSize);
            viewHolder.mOptionValue.setPadding(viewHolder.mDefaultPadding[0], viewHolder.mDefaultPadding[1],
                    viewHolder.mDefaultPadding[2], viewHolder.mDefaultPadding[3]);
        }
        viewHolder.mOptionValue.setText(Html.fromHtml(str));
        // A new listener is set on each bind and reads mItem at tap time. The two type checks are
        // separate, so a host of any other type gets no callback.
        viewHolder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity instanceof ConversationGameAdvance) {
                    ((ConversationGameAdvance) mActivity).chatOptionClick(viewHolder.mItem.optionValue, viewHolder.mItem.nextQuestion, viewHolder.mItem.coins,
                            viewHolder.mItem.tip, viewHolder.mItem.action, viewHolder.mItem.saveResponseTo, viewHolder.mItem.nextQuestionCondition, viewHolder.mItem.phonenumber);
                }
                if (mActivity instanceof ConversationGameAdvanceAvatar) {
                    ((ConversationGameAdvanceAvatar) mActivity).chatOptionClick(viewHolder.mItem.optionValue, viewHolder.mItem.nextQuestion, viewHolder.mItem.coins,
                            viewHolder.mItem.tip, viewHolder.mItem.action, viewHolder.mItem.saveResponseTo,
                            viewHolder.mItem.nextQuestionCondition, viewHolder.mItem.dictionary, viewHolder.mItem.optionValueIgnore, viewHolder.mItem.tipWithIgnore, viewHolder.mItem.tipDictionary);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public ArrayList<OptionItem> getList(){
        return items;
    }

    /**
     * Sets counter back to zero, and getCounter below returns its current value.
     */
    public void setCounter(){
        counter =0;
    }

    public int getCounter(){
        return counter;
    }
    public class ViewHolder extends RecyclerView.ViewHolder{
        public final View mView;
        public final TextView mOptionValue;
        public OptionItem mItem;
        final float mDefaultTextSize;
        final int[] mDefaultPadding;
        public ViewHolder(View view){
            super(view);
            mView = view;
            mOptionValue = view.findViewById(R.id.optionString);
            // Captured before any bind changes them, so these are the layout's own values, used to
            // undo the single-option enlargement.
            mDefaultTextSize = mOptionValue.getTextSize();
            mDefaultPadding = new int[]{mOptionValue.getPaddingLeft(), mOptionValue.getPaddingTop(),
                    mOptionValue.getPaddingRight(), mOptionValue.getPaddingBottom()};
            // The condensed typeface is set once per holder and kept across rebinds, since
            // onBindViewHolder never changes it.
            mOptionValue.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
        }
    }
}
