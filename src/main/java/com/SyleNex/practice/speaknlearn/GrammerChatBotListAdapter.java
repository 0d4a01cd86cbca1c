/*
 * Binds each stored chatbot to a list row showing its title, an icon, a pro badge for paid bots
 * and a completion mark, and starts the chatbot's task screen when a row is tapped. The activity
 * builds it once and later replaces its whole list through refreshAdapter.
 */
package com.SyleNex.practice.speaknlearn;

import android.content.Intent;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.database.entity.ChatBotDB;
import com.SyleNex.tasks.GenericTaskLauncher;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.FacebookSdk;
import com.helloenglish.ielts.R;

import java.util.ArrayList;

public class GrammerChatBotListAdapter extends RecyclerView.Adapter<GrammerChatBotListAdapter.ViewHolder> {
    public int counter = 0;
    public ArrayList<ChatBotDB> chatBotList;
    public final GrammerChatBotList mActivity;
    public String title = "Grammar ChatBot";
    public DisplayMetrics displayMetrics;


    /**
     * Copies the screen's display metrics into displayMetrics once, at creation.
     */
    public GrammerChatBotListAdapter(ArrayList<ChatBotDB> items, GrammerChatBotList activity) {
        chatBotList = items;
        mActivity = activity;
        displayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    public int getCounter() {
        return counter;
    }

    public ArrayList<ChatBotDB> getList() {
        return chatBotList;
    }

    /**
     * Only the list reference is swapped, and every visible row is rebound; no item-level change
     * animation runs.
     */
    public void refreshAdapter(ArrayList<ChatBotDB> items) {
        chatBotList = items;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_grammarchat_bot_listadapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Rows are recycled, so each branch below resets every visual it touches instead of
        // relying on what was shown before.
        holder.mItem = chatBotList.get(position);
        // The title is parsed as HTML, so markup in the stored text is rendered rather than shown
        // literally.
        holder.mTitle.setText(Html.fromHtml(holder.mItem.chatBotTitle));

        if (holder.mItem.chatBotStatus == 1) {
            Log.d("Speak", "IF");
            // Clears any Glide load still pending for this recycled view, so a late image from an
            // earlier binding cannot replace the done icon.
            Glide.with(FacebookSdk.getApplicationContext()).clear(holder.task_image);
            holder.task_image.setImageResource(R.drawable.ic_done_white_24dp);
            holder.imageLayout.setBackgroundResource(R.drawable.circle_green);
        } else {
            Log.d("Speak", "ELSE");
            // Unfinished bots cycle through four background colours by position; for example,
            // position 5 gives 5 % 4 = 1, which is red.
            if (position % 4 == 0)
                holder.imageLayout.setBackgroundResource(R.drawable.circle_yellow);
            else if (position % 4 == 1)
                holder.imageLayout.setBackgroundResource(R.drawable.circle_red);
            else if (position % 4 == 2)
                holder.imageLayout.setBackgroundResource(R.drawable.circle_purple);
            else if (position % 4 == 3)
                holder.imageLayout.setBackgroundResource(R.drawable.circle_light_blue);
            Glide.with(FacebookSdk.getApplicationContext())
                    .load(holder.mItem.chatBotImage)
                    .apply(RequestOptions.placeholderOf(R.drawable.ca_image_placeholder))
                    .into(holder.task_image);
        }
        // Hidden first, so a recycled row that last showed a pro bot does not keep the badge.
        holder.pro_icon.setVisibility(View.GONE);
        if (holder.mItem.chatBotIsPro == 1) {
            holder.pro_icon.setVisibility(View.VISIBLE);
        }

        // The click reads holder.mItem when tapped, so it opens whichever chatbot the row shows at
        // that moment.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FacebookSdk.getApplicationContext(), GenericTaskLauncher.class);
                intent.putExtra("isCalledFromApp", "true");
                intent.putExtra("TASK_NUMBER", holder.mItem.chatBotId);
                intent.putExtra("TASK_TYPE", 43);
                intent.putExtra("isFromLink", true);
                intent.putExtra("title", title);
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }

        });

    }

    @Override
    public int getItemCount() {
        // chatBotList must not be null here, or this throws when the list is laid out.
        return chatBotList.size();
    }

    public void setCounter() {
        counter = 0;
    }

    /**
     * Looks up the row's child views once per inflated row, so binding does not search the layout
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTitle;
        public ChatBotDB mItem;
        public ImageView task_image;
        public RelativeLayout imageLayout;
        public ImageView pro_icon;


        public ViewHolder(View view) {
            super(view);
            mView = view;
            mTitle = view.findViewById(R.id.text);
            task_image = view.findViewById(R.id.task_image);
            imageLayout = view.findViewById(R.id.imageLayout);
            pro_icon = view.findViewById(R.id.pro_icon);
        }

    }
}
