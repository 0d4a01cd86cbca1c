/*
 * Builds and shows the list of premium feature rows. The static loadFeaturesInfo turns a built-in
 * JSON list into maps with the keys type, title, subTitle, image and right_image, and for most
 * rows class_name and extras too. A row is dropped when its feature flag, language or preference
 * check fails. The adapter binds each map's title and drawable into a holder and stores the map on
 * that holder. It forwards clicks and binds to a weakly held listener, which reads the map back to
 * decide what to open. refreshValues swaps in a freshly built list.
 */
package com.SyleNex.premium.utility.other;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.chat.support.ChooseHelplineType;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.practice.adjectivegame.ChooseAdjectiveGame;
import com.SyleNex.practice.emphasis.ChooseEmphasisGame;
import com.SyleNex.practice.fastreading.ChooseFastReadingGame;
import com.SyleNex.practice.flipgame.ChooseFlipGame;
import com.SyleNex.practice.pronunciation.ChoosePronunciationGame;
import com.SyleNex.practice.speedgame.SpeedGameActivity;
import com.SyleNex.practice.succinct.ChooseSuccinctGame;
import com.SyleNex.proMode.ProCertifiedTestIntermidiateScreen;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.user.MemoryMapActivity;
import com.bumptech.glide.Glide;
import com.helloenglish.ielts.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uses one row layout. The list is held by reference, so changes to it appear only after a notify
 * call such as the one in refreshValues.
 */
public class OtherProBenefitsAdapter extends RecyclerView.Adapter<OtherProBenefitsItemViewHolder> {
    public ArrayList<HashMap<String, Object>> items;
    /**
     * Held weakly so the adapter does not keep its listener alive. Every use reads get() again and
     * checks it for null, because the referent can be cleared at any time.
     */
    public WeakReference<OtherProBenefitsItemListener> listener;

    /**
     * The list is stored as passed, so the caller and the adapter share the same list object.
     */
    public OtherProBenefitsAdapter(OtherProBenefitsItemListener aListener, ArrayList<HashMap<String, Object>> itemList) {
        listener = new WeakReference<>(aListener);
        items = itemList;
    }

    @Override
    @NonNull
    public OtherProBenefitsItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row view itself; attaching it
        // here as well would add it to the parent twice.
        View itemView = inflater.inflate(R.layout.pro_feature_item, parent, false);
        OtherProBenefitsItemViewHolder ViewHolder = new OtherProBenefitsItemViewHolder(itemView);
        return ViewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so a single view type is enough.
        return 0;
    }

    @Override
    public void onBindViewHolder(final OtherProBenefitsItemViewHolder holder, final int position) {
        // The map is kept on the holder so the click handler can later read this row's title,
        // class_name and extras.
        holder.data = items.get(position);
        holder.title.setText((String) holder.data.get("title"));
        Context context = holder.itemView.getContext();
        String imageUri = (String) holder.data.get("image");
        if (CAUtility.isValidString(imageUri)) {
            // The image value is a drawable resource name. getIdentifier returns 0 when this
            // package has no drawable by that name, and in that case nothing is loaded.
            int imageResId = context.getResources().getIdentifier(imageUri, "drawable", context.getPackageName());
            if (imageResId > 0) {
                Glide.with(context).asBitmap().load(imageResId).into(holder.image);
            }
        } else {
            // Holders are recycled, so a row with no image name must be cleared, or it would keep
            // showing the bitmap of the row it last displayed.
            Glide.with(context)
                    .clear(holder.image);
        }
        // The position captured here is the one at bind time, and it is passed to the listener
        // unchanged.
        holder.itemView.setOnClickListener(view -> {
            dispatchItemClick(holder, position, view);
        });

        // Runs after the default binding, so the listener can adjust any field set above.
        if (listener.get() != null) {
            listener.get().onBind(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void dispatchItemClick(final OtherProBenefitsItemViewHolder holder, final int position, final View v) {
        //The listener can be null!
        OtherProBenefitsItemListener itemListener = listener.get();
        if (itemListener != null) {
            itemListener.onItemClick(holder, position);
        }
    }

    /**
     * Replaces the list reference and redraws every row. The fragment calls this each time it
     * becomes visible, so the gating checks in loadFeaturesInfo run again.
     */
    public void refreshValues(ArrayList<HashMap<String, Object>> itemList) {
        items = itemList;
        OtherProBenefitsAdapter.this.notifyDataSetChanged();
    }

    /**
     * Returns the rows in the order of the JSON literal, without the gated ones. Any exception
     * stops the loop, but rows added before it are still returned, so the result is never null and
     * may be partial or empty.
     */
    @NonNull
    public static ArrayList<HashMap<String, Object>> loadFeaturesInfo(Context context) {

        final Defaults defaults = Defaults.getInstance(context);

        ArrayList<HashMap<String, Object>> proFeatureList = new ArrayList<HashMap<String, Object>>();
        // Counted once, before the loop, for use in the title of the Unlock all lessons row.
        int numberOfLessons = Lesson.getNumberOfLessons(defaults.courseId, 0);


        try {
            // The array order sets the display order. Each title is also the key the branches
            // below match on, and each icon names a drawable that is looked up at bind time.
            String proVersionInfo = "[" +
                    "{\"type\":\"item\",\"icon\":\"icon_interview\",\"title\":\"Interview Preparation Course\",\"rightIcon\":\"none\"}," +
                    "{\"type\":\"item\",\"icon\":\"icon_certified\",\"title\":\"Certified Test\",\"rightIcon\":\"none\"}," +
                    "{\"type\":\"item\",\"icon\":\"unlock_all_lessons_gold\",\"title\":\"Unlock all lessons\",\"rightIcon\":\"download\"}," +
                    "{\"type\":\"item\",\"icon\":\"memory_map_gold\",\"title\":\"Memory Map\",\"rightIcon\":\"list\"}," +
                    "{\"type\":\"item\",\"icon\":\"rapid_revision_game_gold\",\"title\":\"Rapid revision game\",\"rightIcon\":\"list\"}," +
                    "{\"type\":\"item\",\"icon\":\"synonym_game_gold\",\"title\":\"Synonym Practice\",\"rightIcon\":\"list\"}," +
                    "{\"type\":\"item\",\"icon\":\"flip_game_gold\",\"title\":\"Confusing Words\",\"rightIcon\":\"list\"}," +
                    "{\"type\":\"item\",\"icon\":\"pronunciation_game_gold\",\"title\":\"Perfect Pro-nun-cia-tion\",\"rightIcon\":\"list\"}," +
                    "{\"type\":\"item\",\"icon\":\"succinct_game_gold\",\"title\":\"Smart Writing\",\"rightIcon\":\"list\"}," +
                    "{\"type\":\"item\",\"icon\":\"emphasis_game_gold\",\"title\":\"Active Listening\",\"rightIcon\":\"list\"}," +
                    "{\"type\":\"item\",\"icon\":\"fast_reading_gold\",\"title\":\"Faster Reading\",\"rightIcon\":\"list\"}," +
                    "{\"type\":\"item\",\"icon\":\"grammar_chatbot_gold\",\"title\":\"Grammar chat bot\",\"rightIcon\":\"list\"}," +
                    "{\"type\":\"item\",\"icon\":\"smart_revision_gold\",\"title\":\"Smart\",\"rightIcon\":\"none\"}," +
                    "{\"type\":\"item\",\"icon\":\"voice_over_lessons_gold\",\"title\":\"Lesson\",\"rightIcon\":\"none\"}," +
                    "{\"type\":\"item\",\"icon\":\"pro_live_class\",\"title\":\"Live Class\",\"rightIcon\":\"none\"}," +
                    "{\"type\":\"item\",\"icon\":\"pro_go_ad_free_gold\",\"title\":\"Go Adfree\",\"rightIcon\":\"none\"}" +
                    "]";
            JSONArray proFeaturesArray = new JSONArray(proVersionInfo);

            for (int i = 0; i < proFeaturesArray.length(); i++) {
                JSONObject jsonObject = proFeaturesArray.getJSONObject(i);
                String feature_type = jsonObject.optString("type");
                // Unlike the optString reads, getString throws when icon is missing, which ends
                // the whole list early through the catch below.
                String feature_image = jsonObject.getString("icon");

                String feature_name = jsonObject.optString("title");
                // Starts equal to the title; most branches replace it with text from a string
                // resource.
                String subtitle = feature_name;

                String feature_right_image = jsonObject.optString("rightIcon", "");

                HashMap<String, Object> proFeatureMap = new HashMap<>();
                // Each branch sets the display title, the subtitle and the target screen. A
                // continue drops the row before anything is put into the result list.
                if ("Interview Preparation Course".equalsIgnoreCase(feature_name)) {
                    if (!CAUtility.isJobsProTabEnable())
                        continue;
                    // These extras are copied into the launch intent when this row is tapped.
                    Bundle bundle = new Bundle();
                    bundle.putString("isCalledFromApp", "true");
                    String url = "https://learning.example/premium/courses/Interviewlite/hideBottomFooter";
                    bundle.putString("url", url);
                    proFeatureMap.put("class_name", NewDeeplinkUtility.class);
                    proFeatureMap.put("extras", bundle);
                } else if ("Certified Test".equalsIgnoreCase(feature_name)) {
                    if (!CAUtility.isJobsProTabEnable())
                        continue;
                    proFeatureMap.put("class_name", ProCertifiedTestIntermidiateScreen.class);
                } else if (feature_name.equals("Lesson")) {
                    // The row is kept only when the source language equals hindi, ignoring case;
                    // the Grammar chat bot row uses the same check.
                    if (!"hindi".equalsIgnoreCase(defaults.fromLanguage))
                        continue;
                    subtitle = context.getResources().getString(R.string.lesson_pro_details);
                    // Resource strings may have the form Title:Subtitle. A string such as
                    // Words:Learn faster gives the title Words and the subtitle Learn faster. With
                    // no colon, the whole string stays as the subtitle and a fixed title is used.
                    if(subtitle.contains(":")){
                        String [] arrTitle = subtitle.split(":");
                        feature_name = arrTitle[0];
                        // This branch does not trim, but the trim when the map is filled removes
                        // the space after the colon.
                        subtitle = arrTitle[1];
                    }else{
                        feature_name = "Audio Explanations";
                    }
                    proFeatureMap.put("class_name", NewMainActivity.class);
                } else if (feature_name.equals("Smart")) {
                    subtitle = context.getResources().getString(R.string.feature_smart_revision);
                    if(subtitle.contains(":")){
                        String [] arrTitle = subtitle.split(":");
                        feature_name = arrTitle[0];
                        subtitle = arrTitle[1].trim();
                    }else{
                        feature_name = "Smart Revision";
                    }
                    proFeatureMap.put("class_name", NewMainActivity.class);
                } else if (feature_name.equals("Rapid revision game")) {
                    subtitle = context.getResources().getString(R.string.feature_rapid_fire);
                    proFeatureMap.put("class_name", SpeedGameActivity.class);
                    if(subtitle.contains(":")){
                        String [] arrTitle = subtitle.split(":");
                        feature_name = arrTitle[0];
                        subtitle = arrTitle[1].trim();
                    }else{
                        feature_name = "Rapid Revision";
                    }
                } else if (feature_name.equals("Live Class")) {
                    // The preference defaults to false, so this row stays hidden until that flag
                    // has been stored as true.
                    if (!Preferences.get(context, "IS_PRO_LIVE_CLASS_ENABLED", false)) {
                        continue;
                    }
                    subtitle = context.getResources().getString(R.string.feature_live_class);
                    if(subtitle.contains(":")){
                        String [] arrTitle = subtitle.split(":");
                        feature_name = arrTitle[0];
                        subtitle = arrTitle[1].trim();
                    }else{
                        feature_name = "Live Class";
                    }
                } else if (feature_name.equals("Go Adfree")) {
                    subtitle = context.getResources().getString(R.string.feature_ad_free);
                    if(subtitle.contains(":")){
                        String [] arrTitle = subtitle.split(":");
                        feature_name = arrTitle[0];
                        subtitle = arrTitle[1].trim();
                    }else{
                        feature_name = "Go Adfree";
                    }
                } else if (feature_name.equals("Unlock all lessons")) {
                    // No class_name is stored for this row; the fragment routes it by finding the
                    // word lessons in its title. The count is passed as a String, so with 120
                    // lessons the format receives the argument "120".
                    subtitle = context.getString(R.string.download_lessons);
                    String format = context.getString(R.string.all_lesson_unlock);
                    feature_name = String.format(Locale.US, format, "" + numberOfLessons);
                } else if (feature_name.equals("Memory Map")) {
                    subtitle = context.getResources().getString(R.string.feature_memory_map);
                    proFeatureMap.put("class_name", MemoryMapActivity.class);
                    if(subtitle.contains(":")){
                        String [] arrTitle = subtitle.split(":");
                        feature_name = arrTitle[0];
                        subtitle = arrTitle[1].trim();
                    }else{
                        feature_name = "Memory Map";
                    }
                } else if (feature_name.equalsIgnoreCase("Synonym Practice")) {
                    subtitle = context.getResources().getString(R.string.synonymn_pro_details);
                    proFeatureMap.put("class_name", ChooseAdjectiveGame.class);
                    if(subtitle.contains(":")){
                        String [] arrTitle = subtitle.split(":");
                        feature_name = arrTitle[0];
                        subtitle = arrTitle[1].trim();
                    }else{
                        feature_name = "Synonym Game";
                    }
                } else if (feature_name.equalsIgnoreCase("Confusing Words")) {
                    subtitle = context.getResources().getString(R.string.flip_pro_details);
                    proFeatureMap.put("class_name", ChooseFlipGame.class);
                    if(subtitle.contains(":")){
                        String [] arrTitle = subtitle.split(":");
                        feature_name = arrTitle[0];
                        subtitle = arrTitle[1].trim();
                    }else{
                        feature_name = "Flip Game";
                    }
                } else if (feature_name.equalsIgnoreCase("Perfect Pro-nun-cia-tion")) {
                    subtitle = context.getResources().getString(R.string.pronunciation_pro_details);
                    proFeatureMap.put("class_name", ChoosePronunciationGame.class);
                    if(subtitle.contains(":")){
                        String [] arrTitle = subtitle.split(":");
                        feature_name = arrTitle[0];
                        subtitle = arrTitle[1].trim();
                    }else{
                        feature_name = "Pronunciation Game";
                    }
                } else if (feature_name.equalsIgnoreCase("Smart Writing")) {
                    subtitle = context.getResources().getString(R.string.succinct_pro_details);
                    proFeatureMap.put("class_name", ChooseSuccinctGame.class);
                    if(subtitle.contains(":")){
                        String [] arrTitle = subtitle.split(":");
                        feature_name = arrTitle[0];
                        subtitle = arrTitle[1].trim();
                    }else{
                        feature_name = "Succinct Game";
                    }
                } else if (feature_name.equalsIgnoreCase("Active Listening")) {
                    subtitle = context.getResources().getString(R.string.emphasis_pro_details);
                    proFeatureMap.put("class_name", ChooseEmphasisGame.class);
                    if(subtitle.contains(":")){
                        String [] arrTitle = subtitle.split(":");
                        feature_name = arrTitle[0];
                        subtitle = arrTitle[1].trim();
                    }else{
                        feature_name = "Emphasis Game";
                    }
                } else if (feature_name.equalsIgnoreCase("Faster Reading")) {
                    subtitle = context.getResources().getString(R.string.fast_reading_pro_details);
                    proFeatureMap.put("class_name", ChooseFastReadingGame.class);
                    if(subtitle.contains(":")){
                        String [] arrTitle = subtitle.split(":");
                        feature_name = arrTitle[0];
                        subtitle = arrTitle[1].trim();
                    }else{
                        feature_name = "Speed Reading Game";
                    }
                } else if (feature_name.equalsIgnoreCase("Grammar chat bot")) {
                    if (!"hindi".equalsIgnoreCase(defaults.fromLanguage)) {
                        continue;
                    }
                    subtitle = context.getString(R.string.chatbot_pro_details);
                    proFeatureMap.put("class_name", ChooseHelplineType.class);
                    if(subtitle.contains(":")){
                        String [] arrTitle = subtitle.split(":");
                        feature_name = arrTitle[0];
                        subtitle = arrTitle[1].trim();
                    }else{
                        feature_name = "Bots";
                    }
                } else {
                    // Reached only by a title that no branch above matches; such a row is still
                    // added, with an empty title and subtitle.
                    subtitle = "";
                    feature_name = "";
                }

                // These keys are what the adapter and the fragment read back: title for display
                // and routing, image for the drawable, and class_name and extras for navigation.
                proFeatureMap.put("type", feature_type);
                proFeatureMap.put("title", feature_name.trim());
                proFeatureMap.put("subTitle", subtitle.trim());
                proFeatureMap.put("image", feature_image);
                proFeatureMap.put("right_image", feature_right_image);
                proFeatureList.add(proFeatureMap);
            }
        } catch (Exception e) {
            // Stack traces are printed only in debug mode; otherwise the failure is silent and the
            // partial list is returned.
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        return proFeatureList;
    }
}
