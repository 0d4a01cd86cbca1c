/*
 * Shows a list of FileItem records as RecyclerView rows. Each row shows the name without its
 * extension, the creation text, a size in KB or MB, a badge colour that repeats every five rows,
 * and an icon picked from imageType; Helpline files instead get a circular image loaded from their
 * first path. Checking a row's checkbox sets the item's isChecked flag and moves selectedCount up
 * or down, and that count decides whether the fragment's delete layout is shown through
 * setDeleteLayout. Tapping a row either hands a non-empty folder to the listener or toggles the
 * checkbox, which goes through the same counting path. refreshAdapter swaps in a new list without
 * touching selectedCount; setCounter zeroes it separately.
 */
package com.SyleNex.common.server;

import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.ielts.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

public class MyfileItemRecyclerViewAdapter extends RecyclerView.Adapter<MyfileItemRecyclerViewAdapter.ViewHolder> {

    /**
     * Callers get this same list from getList, and the checkbox listener writes changed items back
     * into it by position.
     */
    public ArrayList<FileItem> items;
    public DisplayMetrics displayMetrics;
    /**
     * Only the checkbox listener changes this count, and it is never recomputed from items, so it
     * counts check changes since the last setCounter call.
     */
    public int selectedCount = 0;
    public final fileItemFragment.OnListFragmentInteractionListener listener;
    public final fileItemFragment mActivity;


    public int getCounter() {
        return this.selectedCount;
    }
    public ArrayList<FileItem> getList(){
        return this.items;
    }

    /**
     * Redraws every row from the new list, but any selection count left from the old list stays in
     * selectedCount.
     */
    public void refreshAdapter(ArrayList<FileItem> dummyList){
        this.items = dummyList;
        notifyDataSetChanged();
    }

    public void setCounter() {
        this.selectedCount = 0;
    }

    /**
     * The fragment must already be attached, because getActivity() is used at once to read the
     * default display's metrics; a detached fragment gives a NullPointerException here.
     */
    public MyfileItemRecyclerViewAdapter(ArrayList<FileItem> items, fileItemFragment.OnListFragmentInteractionListener listener, fileItemFragment activity) {
        this.items = items;
        this.listener = listener;
        this.mActivity = activity;
        this.displayMetrics = new DisplayMetrics();
        activity.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_fileitem, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        viewHolder.mItem = items.get(position);
        String filename;
        // Cuts at the last dot, so "notes.v2.pdf" shows as "notes.v2", and a name like ".hidden"
        // shows as an empty string.
        if(items.get(position).fileName.contains(".")){
            filename= items.get(position).fileName.substring(0, items.get(position).fileName.lastIndexOf("."));
            viewHolder.mfileName.setText(filename);
        }else {
            viewHolder.mfileName.setText(items.get(position).fileName);
        }
        viewHolder.mCreatedAt.setText(items.get(position).createdAt);
        long totalFileSizeIs = items.get(position).fileSize;
        // A size of -1 means no size is known, and the size text is then left unset for this bind.
        if (totalFileSizeIs != -1) {
            String sizeText;
            String sizeLabel;
            // Sizes under 1 MiB show in KB, so 1536 bytes gives 1.5 and "1.5KB". Locale.US keeps
            // the decimal point a dot, which the trimming below searches for.
            if (totalFileSizeIs < 1024 * 1024) {
                sizeText = DecimalFormat.getInstance(Locale.US).format(totalFileSizeIs / 1024.0);
                sizeLabel = "KB";
            } else {
                sizeText = DecimalFormat.getInstance(Locale.US).format(totalFileSizeIs / (1024.0 * 1024.0));
                sizeLabel = "MB";
            }
            // Keep at most one digit after the decimal point
            if (sizeText.lastIndexOf(".") != -1 && (sizeText.length() - sizeText.lastIndexOf(".")) > 2) {
                // The digits are cut off, not rounded: 3,000,000 bytes / 1048576 gives "2.861",
                // which becomes "2.8MB".
                sizeText = sizeText.substring(0, sizeText.lastIndexOf(".") + 2);
            }
            viewHolder.mfileSize.setText(sizeText + sizeLabel);
        }
        // The colour filter is only set while the fragment is attached, since a context is needed
        // to resolve the colour.
        if(mActivity != null && mActivity.getActivity() != null) {
            viewHolder.mImage.setColorFilter(ContextCompat.getColor(mActivity.getActivity(), R.color.transparent));
        }
        // The badge colour repeats every five positions; row 7 gives 7 % 5 = 2, so it gets the red
        // circle.
        if(position % 5 == 0){
            viewHolder.layout_number.setBackgroundResource(R.drawable.circle_green);
        }else if(position % 5 == 1){
            viewHolder.layout_number.setBackgroundResource(R.drawable.circle_yellow);
        }else if(position % 5 == 2){
            viewHolder.layout_number.setBackgroundResource(R.drawable.circle_red);
        }else if(position % 5 == 3){
            viewHolder.layout_number.setBackgroundResource(R.drawable.circle_purple);
        }else if(position % 5 == 4){
            viewHolder.layout_number.setBackgroundResource(R.drawable.circle_light_blue);
        }

        // An imageType that matches none of the names below keeps the lesson icon. imageType must
        // not be null, because equalsIgnoreCase is called on it.
        int mId = R.drawable.b2b_lesson;
        if (items.get(position).imageType.equalsIgnoreCase("lesson")) {
            mId = R.drawable.b2b_lesson;
        } else if (items.get(position).imageType.equalsIgnoreCase("Conversation")) {
            mId = R.drawable.b2b_conversation;
        } else if (items.get(position).imageType.equalsIgnoreCase("Video")) {
            mId = R.drawable.b2b_video;
        }else if (items.get(position).imageType.equalsIgnoreCase("Audio")) {
            mId = R.drawable.b2b_audio;
        }else if (items.get(position).imageType.equalsIgnoreCase("Books")) {
            mId = R.drawable.book;
        }else if (items.get(position).imageType.equalsIgnoreCase("Helpline")) {
            mId = R.drawable.ic_forum_white_24dp;
        }else if (items.get(position).imageType.equalsIgnoreCase("Games")) {
            mId = R.drawable.ic_videogame_asset_white_24dp;
        }else if (items.get(position).imageType.equalsIgnoreCase("Cache")) {
            mId = R.drawable.ic_memory_white_24dp;
        }

        // A Helpline file shows a circular image from mPath[0] in place of the icon, so mPath
        // needs at least one entry. If the fragment is detached, the visibility of both views is
        // left as the recycled row had it.
        if (items.get(position).imageType.equalsIgnoreCase("Helpline") && items.get(position).type.equalsIgnoreCase("file")) {
            if (mActivity != null && mActivity.getActivity() != null) {
                viewHolder.mImage.setVisibility(View.GONE);
                viewHolder.imageHelpline.setVisibility(View.VISIBLE);
                Glide.with(mActivity)
                        .load(items.get(position).mPath[0])
                        .apply(RequestOptions.circleCropTransform())
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                        .into(viewHolder.imageHelpline);
            }
        } else {
            viewHolder.mImage.setVisibility(View.VISIBLE);
            viewHolder.imageHelpline.setVisibility(View.GONE);
            if (mActivity != null && mActivity.getActivity() != null) {
                Glide.with(mActivity)
                        .load(mId)
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                        .into(viewHolder.mImage);
            }
        }

        // The old listener is removed before the stored state is restored, so rebinding a recycled
        // row does not fire it and shift selectedCount.
        viewHolder.mCheckBox.setOnCheckedChangeListener(null);
        viewHolder.mCheckBox.setChecked(viewHolder.mItem.isChecked);

        // The listener keeps the position from bind time, which is the index it later writes into
        // items.
        viewHolder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                viewHolder.mItem.isChecked = isChecked;
                if(isChecked) {
                    selectedCount++;
                } else {
                    selectedCount--;
                }
                // The delete layout stays visible while at least one check is counted.
                if (selectedCount > 0) {
                    mActivity.setDeleteLayout(View.VISIBLE);
                } else {
                    mActivity.setDeleteLayout(View.GONE);
                }
                items.set(position,viewHolder.mItem);
            }
        });

        viewHolder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    // Only folders with a non-zero fileSize go to the listener. Files and empty
                    // folders toggle the checkbox instead, which runs the counting listener above.
                    // With a null listener, taps do nothing.
                    if(items.get(position).type.equalsIgnoreCase("folder") && items.get(position).fileSize != 0) {
                        // Notify the active callbacks interface (the activity, if the
                        // fragment is attached to one) that an item has been selected.
                        listener.onListFragmentInteraction(viewHolder.mItem);
                    } else {
                        if (!viewHolder.mItem.isChecked) {
                            viewHolder.mCheckBox.setChecked(true);
                        }else {
                            viewHolder.mCheckBox.setChecked(false);
                        }
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the views of fragment_fileitem once per holder; mItem is replaced on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mfileName;
        public final TextView mfileSize;
        public final TextView mCreatedAt;
        public final CheckBox mCheckBox;
        public final ImageView mImage;
        public final RelativeLayout layout_number;
        public final ImageView imageHelpline;
        public FileItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mfileName = (TextView) view.findViewById(R.id.fileName);
            mCreatedAt = (TextView) view.findViewById(R.id.createdAt);
            mfileSize = (TextView) view.findViewById(R.id.fileSize);
            mCheckBox = (CheckBox) view.findViewById(R.id.checkbox);
            mImage = (ImageView) view.findViewById(R.id.image);
            layout_number = (RelativeLayout) view.findViewById(R.id.layout_number);
            imageHelpline = (ImageView) view.findViewById(R.id.imageHelpline);
        }

        @Override
        public String toString() {
            // Adds the created-at text to the default description, for debugging output.
            return super.toString() + " '" + mCreatedAt.getText() + "'";
        }
    }

}
