/*
 * Turns a list of TileObjects into rows by mapping each tile's type string to one of four view
 * kinds, then parses the tile's data JSON only when the row is bound. Header and title rows read a
 * title out of that JSON. Carousel rows read a JSON array of tasks, wrap each task in a new
 * TileObject and hand them to a horizontal SpecialTabCarousalAdapter. Task rows read a JSON object
 * into three text views and open the task on tap, while the loading row is shown as inflated. A
 * JSON parse error is printed and the row's views are left as they were.
 */
package com.SyleNex.landingpage;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.helloenglish.ielts.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The vertical list of the special-activities screen: the header, section titles, single task
 * tiles, carousels of tiles (SpecialTabCarousalAdapter) and the loading row.
 */
public class SpeacialTabListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Activity activity;
    public ArrayList<TileObject> tiles;

    public SpeacialTabListAdapter(Activity activity, ArrayList<TileObject> tiles) {
        this.activity = activity;
        this.tiles = tiles;
    }

    @Override
    public int getItemViewType(int position) {
        String type = tiles.get(position).type;
        if ("defaultHeader".equals(type) || "titleTile".equals(type)) {
            return 1;
        } else if ("horizontalCarousal".equals(type)) {
            return 2;
        } else if ("loadingTile".equals(type)) {
            return 3;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        switch (viewType) {
            case 1:
                return new TitleViewHolder(inflater.inflate(R.layout.listitem_special_tab_title, parent, false));
            case 2:
                return new CarouselViewHolder(inflater.inflate(R.layout.listitem_special_tab_carousel, parent, false));
            case 3:
                // The loading row needs no fields, so an anonymous holder is enough; it matches
                // none of the instanceof branches in onBindViewHolder and is never bound.
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.listitem_loading_div, parent, false)) {
                };
            default:
                return new HomeworkViewHolder(inflater.inflate(R.layout.listview_common_homework_layout_new, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TileObject tile = tiles.get(position);
        if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).title.setText(getTitleText(tile));
        } else if (holder instanceof CarouselViewHolder) {
            // A fresh list is built on every bind. If the array itself fails to parse, the
            // carousel is empty; if a later element fails, the tasks parsed before it are kept. A
            // task without tileType gets "oldHWTileType".
            ArrayList<TileObject> carouselTiles = new ArrayList<>();
            try {
                JSONArray tasks = new JSONArray(tile.data);
                for (int i = 0; i < tasks.length(); i++) {
                    JSONObject task = tasks.getJSONObject(i);
                    TileObject carouselTile = new TileObject();
                    carouselTile.type = task.optString("tileType", "oldHWTileType");
                    carouselTile.blockType = "Homework";
                    carouselTile.data = task.toString();
                    carouselTiles.add(carouselTile);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RecyclerView carousel = ((CarouselViewHolder) holder).carousel;
            // A new layout manager and adapter are set on every bind, replacing whatever a
            // recycled row held.
            carousel.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            carousel.setAdapter(new SpecialTabCarousalAdapter(activity, carouselTiles));
        } else if (holder instanceof HomeworkViewHolder) {
            final HomeworkViewHolder homeworkHolder = (HomeworkViewHolder) holder;
            try {
                // Keys h, sh and ct fill the title, description and activity type; optString
                // yields "" for a missing key.
                final JSONObject data = new JSONObject(tile.data);
                homeworkHolder.title.setText(data.optString("h"));
                homeworkHolder.description.setText(data.optString("sh"));
                homeworkHolder.activityType.setText(data.optString("ct"));
                homeworkHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // taskType and taskNumber fall back to 0 through optInt when absent, and
                        // organization is given 0 explicitly. The listener reads the data object
                        // captured at bind time.
                        SpecialActivityScreen.openHomeWorkTask(activity, data.optInt("taskType"), data.optInt("taskNumber"), data.optInt("organization", 0));
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A section title's "title" (or "text"); the header's first entry with one.
     */
    public final String getTitleText(TileObject tile) {
        // For defaultHeader, the data is an array and the first entry with a non-empty title wins:
        // for [{"title":""},{"title":"Tips"}] the result is "Tips", and an array with no title
        // gives "". For other types, "text" is used only when the "title" key is absent; a present
        // but empty title returns "". Any parse error also returns "".
        try {
            if ("defaultHeader".equals(tile.type)) {
                JSONArray header = new JSONArray(tile.data);
                for (int i = 0; i < header.length(); i++) {
                    String title = header.getJSONObject(i).optString("title");
                    if (!TextUtils.isEmpty(title)) return title;
                }
                return "";
            }
            JSONObject text = new JSONObject(tile.data);
            return text.optString("title", text.optString("text"));
        } catch (JSONException e) {
            return "";
        }
    }

    @Override
    public int getItemCount() {
        return tiles.size();
    }

    public class HomeworkViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView description;
        public TextView activityType;
        public ImageView impressionImage;

        public HomeworkViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tileTitle);
            description = (TextView) itemView.findViewById(R.id.tileDescription);
            activityType = (TextView) itemView.findViewById(R.id.activityType);
            impressionImage = (ImageView) itemView.findViewById(R.id.impressionImage);
        }
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public TitleViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
        }
    }

    public class CarouselViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView carousel;

        public CarouselViewHolder(View itemView) {
            super(itemView);
            carousel = (RecyclerView) itemView.findViewById(R.id.homeworkcarousal_recycler_view);
        }
    }
}
