/*
 * Binds a list of SearchUtil rows to a list view, drawing each row from one layout and choosing
 * which of its parts to show from the row's type code. The adapter keeps its own copy of the rows,
 * which refreshList replaces and clearAdapterData drops. Title and separator rows are reported as
 * disabled so they cannot be clicked. Each type code is its own view type, so a recycled view is
 * offered back for rows of the same kind.
 */
package com.SyleNex.search;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SyleNex.common.CAUtility;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class SearchIndexAdapter extends BaseAdapter {
    public Context context;
    public LayoutInflater inflater;
    /**
     * Null until a non-null list is given; getCount reports 0 for null, but getItem does not check
     * it, so only positions below getCount may be requested.
     */
    public ArrayList<SearchUtil> array;

    public SearchIndexAdapter(Context context, ArrayList<SearchUtil> items) {
        this.context = context;
        if (items != null) {
            // Copies the list itself (not the rows), so later additions or removals in the
            // caller's list do not appear until refreshList is called.
            array = new ArrayList<SearchUtil>(items);
        }
        inflater = LayoutInflater.from(context);
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must notify the view; from here on
     * getCount returns 0.
     */
    public void clearAdapterData() {
        array = null;
    }

    @Override
    public int getCount() {
        return array != null ? array.size() : 0;
    }

    @Override
    public SearchUtil getItem(int position) {
        return array.get(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false for titles and separators stops the list from letting those rows be
        // clicked or selected.
        int type = getItem(position).Type;
        return type != IndexDefinitions.TYPE_TITLE && type != IndexDefinitions.TYPE_SEPERATOR;
    }

    @Override
    public long getItemId(int position) {
        // SearchUtil does not override hashCode, so the id follows the row object's identity
        // rather than its contents.
        return getItem(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        // The raw type code is used as the view type, so it must be below getViewTypeCount.
        return getItem(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        return IndexDefinitions.TYPE_COUNT;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder holder;

        // A new layout is inflated when there is no view to recycle, or when the recycled view's
        // holder was built for another type; otherwise the recycled view is reused as is. A
        // recycled view is expected to carry the ViewHolder tag set below.
        boolean createView = false;
        if (view == null) {
            holder = null;
            createView = true;
        } else {
            holder = (ViewHolder) view.getTag();
            if (holder != null && holder.viewType != type) {
                createView = true;
            }
        }
        if (createView) {
            // On a type change the old holder object is kept and given the new type, and its view
            // fields are refilled below.
            if (holder == null) {
                holder = new ViewHolder();
            }
            holder.viewType = type;

            view = inflater.inflate(R.layout.listitem_advance_index_lesson, parent, false);

            // On tablets every text view in the new layout gets the tablet font size once, when it
            // is inflated.
            if (CAUtility.isTablet(context))
                CAUtility.setFontSizeToAllTextView(context, view);

            view.setTag(holder);
        }
        // Child views are looked up again on every call, even for recycled rows, so the holder
        // always points into the view being returned.
        holder.titleView = view.findViewById(R.id.list_title);
        holder.lessonTitleView = view.findViewById(R.id.lesson_title);
        holder.itemImage = view.findViewById(R.id.itemImage);
        holder.listItemLayout = view.findViewById(R.id.listitemLayout);
        holder.moreView = view.findViewById(R.id.more);
        holder.moreLayout = view.findViewById(R.id.more_layout);

        HashMap<String, String> item = getItem(position).getMap();

        // Each branch sets text and visibility for every part it uses, because a recycled view of
        // the same type may still show another row's state.
        if (type == IndexDefinitions.TYPE_TITLE) {
            String titleText = item.get(IndexDefinitions.KEY_TITLE_TEXT);
            holder.titleView.setText(titleText);
            holder.titleView.setVisibility(View.VISIBLE);
            holder.listItemLayout.setVisibility(View.GONE);
            holder.moreLayout.setVisibility(View.GONE);
            holder.moreView.setVisibility(View.GONE);
        } else if (type == IndexDefinitions.TYPE_LESSON || type == IndexDefinitions.TYPE_FORUM ||
                type == IndexDefinitions.TYPE_ARTICLE || type == IndexDefinitions.TYPE_NEWS ||
                type == IndexDefinitions.TYPE_VIDEO || type == IndexDefinitions.TYPE_AUDIO) {
            // Plain content rows show their title in the item layout with the image hidden; the
            // matching database branch below leaves the image's visibility untouched.
            String lessonTitle = item.get(IndexDefinitions.KEY_TITLE_TEXT);
            holder.lessonTitleView.setText(lessonTitle);
            holder.listItemLayout.setVisibility(View.VISIBLE);
            holder.itemImage.setVisibility(View.GONE);
            holder.moreLayout.setVisibility(View.GONE);
            holder.titleView.setVisibility(View.GONE);
        } else if (type == IndexDefinitions.TYPE_DB_LESSON || type == IndexDefinitions.TYPE_DB_FORUM ||
                type == IndexDefinitions.TYPE_DB_ARTICLE || type == IndexDefinitions.TYPE_DB_NEWS ||
                type == IndexDefinitions.TYPE_DB_VIDEO || type == IndexDefinitions.TYPE_DB_AUDIO) {
            String lessonTitle = item.get(IndexDefinitions.KEY_TITLE_TEXT);
            holder.lessonTitleView.setText(lessonTitle);
            holder.listItemLayout.setVisibility(View.VISIBLE);
            holder.moreLayout.setVisibility(View.GONE);
            holder.titleView.setVisibility(View.GONE);
        } else if (type == IndexDefinitions.TYPE_MORE_LESSON || type == IndexDefinitions.TYPE_MORE_WORD || type == IndexDefinitions.TYPE_MORE_FORUM ||
                type == IndexDefinitions.TYPE_MORE_ARTICLE || type == IndexDefinitions.TYPE_MORE_NEWS || type == IndexDefinitions.TYPE_MORE_VIDEO ||
                type == IndexDefinitions.TYPE_MORE_AUDIO) {
            // More rows show the text stored under KEY_MORE_TEXT in the more layout and hide the
            // item and title views.
            String moreText = item.get(IndexDefinitions.KEY_MORE_TEXT);
            holder.moreView.setText(moreText);
            holder.moreLayout.setVisibility(View.VISIBLE);
            holder.listItemLayout.setVisibility(View.GONE);
            holder.titleView.setVisibility(View.GONE);
        } else if (type == IndexDefinitions.TYPE_TEXT) {
            // Text rows, such as the loader's heading and not-found rows, take their text from
            // KEY_LEVEL_TEXT.
            String text = item.get(IndexDefinitions.KEY_LEVEL_TEXT);
            holder.lessonTitleView.setText(text);
            holder.listItemLayout.setVisibility(View.VISIBLE);
            holder.moreLayout.setVisibility(View.GONE);
            holder.titleView.setVisibility(View.GONE);
        } else if (type == IndexDefinitions.TYPE_WORD) {
            // The meaning must be present here: it is shown with the first letter upper-cased and
            // the rest lower-cased under US rules, so "hELLO" becomes "Hello", while a one-letter
            // word is only upper-cased.
            String word = item.get("meaning");
            if (word.length() > 1)
                word = word.substring(0, 1).toUpperCase(Locale.US) + word.substring(1, word.length()).toLowerCase(Locale.US);
            else
                word = word.toUpperCase(Locale.US);
            holder.lessonTitleView.setText(word);

            holder.listItemLayout.setVisibility(View.VISIBLE);
            holder.itemImage.setVisibility(View.GONE);
            holder.moreLayout.setVisibility(View.GONE);
            holder.titleView.setVisibility(View.GONE);
        } else if (type == IndexDefinitions.TYPE_DB_WORD || type == IndexDefinitions.TYPE_DB_ONLINE) {
            String meaning = item.get("meaning");
            // Capitalising first character of a string
            if (meaning.length() > 1)
                meaning = meaning.substring(0, 1).toUpperCase(Locale.US) + meaning.substring(1, meaning.length()).toLowerCase(Locale.US);
            else
                meaning = meaning.toUpperCase(Locale.US);

            holder.lessonTitleView.setText(meaning);

            holder.listItemLayout.setVisibility(View.VISIBLE);
            holder.moreLayout.setVisibility(View.GONE);
            holder.titleView.setVisibility(View.GONE);
        } else if (type == IndexDefinitions.TYPE_ONLINE) {
            String meaning = item.get("meaning");
            // Only this branch accepts a missing meaning, showing empty text instead of failing.
            if (meaning != null) {
                // Capitalising first character of a string
                if (meaning.length() > 1)
                    meaning = meaning.substring(0, 1).toUpperCase(Locale.US) + meaning.substring(1, meaning.length()).toLowerCase(Locale.US);
                else
                    meaning = meaning.toUpperCase(Locale.US);

                holder.lessonTitleView.setText(meaning);
            } else {
                holder.lessonTitleView.setText("");
            }

            holder.listItemLayout.setVisibility(View.VISIBLE);
            holder.itemImage.setVisibility(View.GONE);
            holder.moreLayout.setVisibility(View.GONE);
            holder.titleView.setVisibility(View.GONE);
        } else if (type == IndexDefinitions.TYPE_SEPERATOR) {
            // A separator shows the more layout but hides its text view, and hides the item and
            // title views.
            holder.moreView.setVisibility(View.GONE);
            holder.moreLayout.setVisibility(View.VISIBLE);
            holder.listItemLayout.setVisibility(View.GONE);
            holder.titleView.setVisibility(View.GONE);
        }

        // Apply the special language typeface, if one is set
        Typeface specialTypeface = Defaults.getSpecialLanguageTypeface(context);
        if (specialTypeface != null) {
            CAUtility.setFontToAllTextView(context, view, specialTypeface);
        }
        return view;
    }

    /**
     * A null list keeps the current rows but still notifies the view, so it redraws with the old
     * data.
     */
    public void refreshList(ArrayList<SearchUtil> items) {
        if (items != null) {
            array = new ArrayList<SearchUtil>(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Child views of one row plus the type the row was built for; getView compares viewType with
     * the current row's type to decide whether to inflate a new layout.
     */
    public class ViewHolder {
        public TextView titleView;
        public TextView lessonTitleView;
        public TextView moreView;
        public LinearLayout moreLayout;
        public ImageView itemImage;
        public LinearLayout listItemLayout;
        public int viewType;
    }
}
