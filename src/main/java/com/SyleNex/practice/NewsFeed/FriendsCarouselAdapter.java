/*
 * Shows a horizontal carousel of friend suggestions, each one a HashMap, and sends follow and
 * remove requests to the server. Any entry holding a "loadMore" key is drawn as a single "all"
 * card that opens AddFriendActivity. Every other entry is drawn as a friend card with a name, an
 * initial, a coloured circle, an image, a follow button and a remove button. A follow tap runs
 * AddFriendTask in the background, which calls the server, saves a local FriendsFollowers record,
 * then writes the result back into the tapped map and refreshes that cell. A remove tap starts
 * RemoveSuggestionTask and takes the entry out of the list at once. The list is the caller's own
 * object, and several paths cast context to Activity.
 */
package com.SyleNex.practice.NewsFeed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.FriendsFollowers;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.friends.AddFriendActivity;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.user.profile.UserPublicProfile;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class FriendsCarouselAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list itself, not a copy, so changes here show in the caller and the other way
     * round. Friend entries are read for "name", "helloCode", "imageName", "email", "designation",
     * "city" and "country" through toString(), so a missing key throws a NullPointerException at
     * bind or click time.
     */
    public ArrayList<HashMap<String, Object>> friends;
    public Context context;
    /**
     * Screen density from CAUtility, used to turn the 60 dp image size into pixels. For example, a
     * density of 2.0 gives an override of 120 px.
     */
    public float density;
    /**
     * This keeps the position of the most recent follow tap. Each AddFriendTask keeps the entry
     * that was tapped, so a later tap does not change which entry a running task updates.
     */
    public int selectedPosition;

    /**
     * Reads the density once here, so a later change to the context's display is not picked up.
     */
    public FriendsCarouselAdapter(Context context,
                                  ArrayList<HashMap<String, Object>> friendsList) {
        this.context = context;
        this.friends = friendsList;
        this.density = CAUtility.getDensity(this.context);

        notifyDataSetChanged();
    }


   /**
    * Holds the views of one friend card. A tap on rootView opens that friend's public profile.
    */
   public class FriendViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView friendImage;
        public TextView addFriendButton;
        public TextView initialView;
        public ImageView removeButton;
        public RelativeLayout imageContainer;
        public CardView rootView;

        public FriendViewHolder(View view) {
            super(view);
            Log.d("viewHolder","reached constructor");
            nameView = view.findViewById(R.id.username_textview);
            initialView = view.findViewById(R.id.friend_name_character_text_view);
            imageContainer = view.findViewById(R.id.image_container_layout);
            friendImage = view.findViewById(R.id.friend_image_view);
            removeButton = view.findViewById(R.id.remove_button);
            addFriendButton = view.findViewById(R.id.add_friend_button);
            rootView =  view.findViewById(R.id.rootView);
        }
    }


    /**
     * Holds the single button of the "load more" card, which opens the add-friend screen.
     */
    public class AddMoreViewHolder extends RecyclerView.ViewHolder {
        public TextView allButton;

        public AddMoreViewHolder(View view) {
            super(view);
            allButton = view.findViewById(R.id.all_button);
        }
    }

    @Override
    public int getItemCount() {
        // The count includes the load-more entry, because that entry sits in the same list.
        return friends.size();
    }

    /**
     * Returns type 1 when the map has a "loadMore" key, whatever its value, and type 0 otherwise.
     * These two numbers must match the cases in onCreateViewHolder and onBindViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        Log.d("loadmore", String.valueOf(friends.get(position).containsKey("loadMore")));
        Log.d("friendList", friends.toString());
        if (friends.get(position).containsKey("loadMore")){
            return 1;
        }else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.d("viewType", String.valueOf(holder.getItemViewType()));
        // Switches on the holder's type rather than on the map, so the cast below matches the
        // holder that onCreateViewHolder built for this type.
        switch(holder.getItemViewType()){
            case 0:
                final FriendViewHolder viewHolder = (FriendViewHolder)holder;
                viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d("newsFeedAvatar","clicked");

                        Bundle bundle = new Bundle();
                        // The entry is read with getAdapterPosition() at click time, not with the
                        // bound position, because removals can shift entries after this cell was
                        // bound.
                        bundle.putString("emailId", friends.get(holder.getAdapterPosition()).get("email").toString());
                        bundle.putString("friendName", friends.get(holder.getAdapterPosition()).get("name").toString());
                        bundle.putBoolean("isCalledFromSearch", true);
                        bundle.putString("helloCode", friends.get(holder.getAdapterPosition()).get("helloCode").toString());
                        Intent intent = new Intent(context, UserPublicProfile.class);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                });

                // A name that is empty or only spaces falls back to the first letter of the
                // helloCode. For example, "Anna Lee" shows "Anna" as the label and "A" as the
                // initial.
                if(!friends.get(position).get("name").toString().trim().equalsIgnoreCase("")){
                    viewHolder.nameView.setText(friends.get(position).get("name").toString().trim().split(" ")[0]);
                    viewHolder.initialView.setText(friends.get(position).get("name").toString().substring(0, 1).toUpperCase());
                } else {
                    viewHolder.nameView.setText("");
                    viewHolder.initialView.setText(friends.get(position).get("helloCode").toString().substring(0, 1).toUpperCase());
                }
                // Assign background color depending upon the position of the friend
                switch (position % 5) {
                    case 0:
                        viewHolder.imageContainer.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.circle_green));
                        break;
                    case 1:
                        viewHolder.imageContainer.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.circle_light_blue));
                        break;
                    case 2:
                        viewHolder.imageContainer.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.circle_red));
                        break;
                    case 3:
                        viewHolder.imageContainer.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.circle_purple));
                        break;
                    case 4:
                        viewHolder.imageContainer.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.circle_yellow));
                        break;
                }


                final String imageName = friends.get(position).get("imageName").toString();
                final String helloCode = friends.get(position).get("helloCode").toString();
                // Visibility is set again on every bind because holders are recycled. A successful
                // image load hides the label passed to the loader, and here that label is
                // initialView.
                viewHolder.friendImage.setVisibility(View.VISIBLE);
                if(context == null){
                    return;
                }
                viewHolder.initialView.setVisibility(View.VISIBLE);
                // A valid helloCode loads the server profile image. Without one, the avatar name
                // from "imageName" is used instead.
                if (CAUtility.isValidString(helloCode)) {
                    loadProfileImage(helloCode, viewHolder.friendImage, viewHolder.initialView, "jpeg", imageName);
                } else {
                    loadAvatar(imageName, viewHolder.friendImage, viewHolder.initialView);
                }
                viewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is NO_POSITION while the item is being removed or is
                        // waiting for layout, so a second tap on a card that is going away does
                        // nothing.
                        if(holder.getAdapterPosition()!=RecyclerView.NO_POSITION) {
                            // The map goes to the task before it is removed from the list, because
                            // the task reads "email" from it.
                            new RemoveSuggestionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, friends.get(holder.getAdapterPosition()));
                            // The entry is removed locally without waiting for the server, and
                            // RemoveSuggestionTask does not report its result back.
                            friends.remove(holder.getAdapterPosition());
                            notifyItemRemoved(holder.getAdapterPosition());
                        }

                    }
                });
                Log.d("viewHolder",String.valueOf(viewHolder.addFriendButton));
                // && binds tighter than ||, so the card shows "following" when isFollower is true,
                // or when status equals the string "true". The isFollower value is cast to
                // boolean, so it must be a Boolean if present.
                if(friends.get(position).containsKey("isFollower") && (boolean)friends.get(position).get("isFollower")
                        || (friends.get(position).containsKey("status") &&
                            friends.get(position).get("status").equals("true"))) {
                    // Disabled so the same friend cannot be followed twice from this card.
                    viewHolder.addFriendButton.setEnabled(false);
                    viewHolder.addFriendButton.setText(R.string.friend_following);
                }else{
                    viewHolder.addFriendButton.setEnabled(true);
                    viewHolder.addFriendButton.setText(R.string.friend_follow);
                }
                viewHolder.addFriendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tapped map object goes to the task, not this index. onPostExecute
                        // finds the map again with indexOf, so removals made while the task runs
                        // do not make it update the wrong card.
                        selectedPosition = holder.getAdapterPosition();
                        AddFriendTask addFriendTask = new AddFriendTask();
                        addFriendTask.friendData = friends.get(selectedPosition);
                        // The six strings are passed in the order doInBackground reads them:
                        // helloCode, name, imageName, designation, city, country.
                        addFriendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                friends.get(holder.getAdapterPosition()).get("helloCode").toString(),
                                friends.get(holder.getAdapterPosition()).get("name").toString(),
                                friends.get(holder.getAdapterPosition()).get("imageName").toString(),
                                friends.get(holder.getAdapterPosition()).get("designation").toString(),
                                friends.get(holder.getAdapterPosition()).get("city").toString(),
                                friends.get(holder.getAdapterPosition()).get("country").toString());
                        // This interim label stays until onPostExecute calls notifyItemChanged.
                        // The rebind then sets the label and enabled state again from the updated
                        // map.
                        viewHolder.addFriendButton.setText("Processing");
                        viewHolder.addFriendButton.setEnabled(false);

                    }
                });

                break;
            case 1:
                final AddMoreViewHolder viewHolder1 = (AddMoreViewHolder)holder;
                // Opens the add-friend screen without extras or a transition.
                viewHolder1.allButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, AddFriendActivity.class);
                        context.startActivity(intent);
                    }
                });
                break;



        }
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        Log.d("viewHolder",String.valueOf(viewType));
        switch(viewType){
            case 0:
                // The layout is inflated with a null parent, so the card's own root layout
                // attributes are not tied to the RecyclerView.
                View cardView = LayoutInflater.from(context).inflate(R.layout.practice_friends_carousel_recycler_item,null);
                viewHolder = new FriendViewHolder(cardView);
                return viewHolder;
            case 1:
                View cardView1 = LayoutInflater.from(context).inflate(R.layout.practice_friends_carousel_recycler_add_more_item,null);
                viewHolder = new AddMoreViewHolder(cardView1);
                return viewHolder;
            // Only types 0 and 1 come from getItemViewType, so this branch is reached only if that
            // method changes.
            default:
                return null;
        }
    }

    /**
     * Does nothing for an invalid name. Names starting with "avatar_" are looked up as drawable
     * resources in the app package. Any other name is passed to Glide as a path or URL. The
     * initial label is hidden only when a bitmap arrives.
     */
    public final void loadAvatar(String avatarName, ImageView imageView, final TextView initialTextView) {
        if (CAUtility.isValidString(avatarName)) {
            if (avatarName.startsWith("avatar_")) {
                int imageId = context.getResources().getIdentifier(avatarName, "drawable",
                        context.getPackageName());
                // getIdentifier returns 0 when no drawable has that name, so a missing drawable
                // clears the view instead of loading.
                if (imageId > 0) {
                    Glide.with(context)
                            .asBitmap()
                            .load(imageId)
                            .thumbnail(0.1f)
                            .override((int) (60 * density))
                            .apply(RequestOptions.circleCropTransform())
                            .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    // Returning false lets Glide handle the failure as usual, and
                                    // the initial label stays visible in place of the image.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    initialTextView.setVisibility(View.GONE);
                                    // Returning false lets Glide still put the bitmap into the
                                    // view after the label is hidden.
                                    return false;
                                }
                            })
                            .into(imageView);
                } else {
                    // Clears any request and image left in a recycled view.
                    Glide.with(context).clear(imageView);
                }
            } else {
                Glide.with(context)
                        .asBitmap()
                        .load(avatarName)
                        .thumbnail(0.1f)
                        .override((int) (60 * density))
                        .apply(RequestOptions.circleCropTransform())
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                initialTextView.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into(imageView);
            }
        }
    }

    /**
     * Builds the profile image URL from the helloCode and the extension and loads it as a circle.
     * The same listener hides the initial label only on success.
     */
    public final void loadProfileImage(String helloCode, ImageView imageView, final TextView initialTextView, String imageExtention, String avatarName) {
        String imageHost = Defaults.RESOURCES_BASE_PATH + "English-App/UserData/profile_image/";
        // For example, helloCode "AB12" with "jpeg" gives the resources base path followed by
        // "English-App/UserData/profile_image/AB12.jpeg".
        String imagePath =  imageHost + helloCode + "." + imageExtention;

        Glide.with(context)
                .asBitmap()
                .load(imagePath)
                .thumbnail(0.1f)
                .override((int) (60 * density))
                .apply(RequestOptions.circleCropTransform())
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        initialTextView.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * Sends a follow request for one suggestion. On success it stores the friend locally and marks
     * the entry that was tapped. Returns true only when the reply holds "success".
     */
    public class AddFriendTask extends AsyncTask<String, Void, Boolean> {

        /**
         * The tapped entry, set by the click handler before execute. onPostExecute updates this
         * object and finds its current index with indexOf.
         */
        private HashMap<String, Object> friendData;
        /**
         * Stays null when the outcome is unknown (no own code, an exception, or a reply with
         * neither key), and onPostExecute then leaves "isFollower" in the map unchanged.
         */
        private Boolean isFollower;
        /**
         * Set only when the reply holds "success". It is copied into the map as a Boolean under
         * "status".
         */
        private Boolean followStatus;

        @Override
        public Boolean doInBackground(String... inputValues) {
            // Skips the server call when the task is cancelled or the activity is already gone. In
            // both cases it returns false.
            if (!isCancelled() && !CAUtility.isActivityDestroyed((Activity) context)) {
                try {
                    String helloCode = inputValues[0];
                    String name = inputValues[1];
                    String image = inputValues[2];
                    String designation = inputValues[3];
                    String city = inputValues[4];
                    String country = inputValues[5];
                    String myHelloCode = Preferences.get(context, "USER_HELLO_CODE", "");
                    // Without the user's own hellocode no request can be built, so it returns
                    // false and leaves both flags null.
                    if (TextUtils.isEmpty(myHelloCode)) {
                        return false;
                    }
                    ArrayList<CAServerParameter> parameters = new ArrayList<CAServerParameter>();
                    parameters.add(new CAServerParameter("user_code", "true"));
                    parameters.add(new CAServerParameter("hellocode", myHelloCode));
                    parameters.add(new CAServerParameter("friend_hellocode", helloCode));
                    String url = "addFriendByHellocode";
                    // A blocking call, allowed because doInBackground runs off the main thread. A
                    // reply that is not valid JSON throws and ends in the catch below.
                    String result = CAServerInterface.callPHPActionSync(context, url, parameters);

                    JSONObject jsonObj = new JSONObject(result);
                    if (jsonObj.has("success")) {
                        JSONObject obj = jsonObj.getJSONObject("success");
                        // Save this server response in database.
                        String language = Defaults.getInstance(context).fromLanguage;
                        // A missing status counts as false.
                        boolean status = obj.optBoolean("status", false);

                        // Successfully added as friend locally.
                        if (status) {
                                isFollower = Boolean.TRUE;
                            FriendsFollowers addedFriendFollowing = FriendsFollowers.get(helloCode, language);
                            // A new record starts with coins and rank 0 and isFollower "false". An
                            // existing record keeps its isFollower and createdAt values, and its
                            // other fields are overwritten from the card.
                            if(addedFriendFollowing == null) {
                                addedFriendFollowing = new FriendsFollowers();
                                addedFriendFollowing.setFriendId(helloCode);
                                addedFriendFollowing.setName(name);
                                addedFriendFollowing.setCoins(0);
                                addedFriendFollowing.setRank(0);
                                addedFriendFollowing.setImage(image);
                                addedFriendFollowing.setDesignation(designation);
                                addedFriendFollowing.setCity(city);
                                addedFriendFollowing.setCountry(country);
                                addedFriendFollowing.setIsFollower("false");
                                addedFriendFollowing.setIsFollowing("true");
                                addedFriendFollowing.setLanguage(language);
                                addedFriendFollowing.setHelloCode(helloCode);
                                addedFriendFollowing.setCreatedAt(System.currentTimeMillis());

                                FriendsFollowers.add(addedFriendFollowing);
                            } else {
                                addedFriendFollowing.setFriendId(helloCode);
                                addedFriendFollowing.setName(name);
                                addedFriendFollowing.setCoins(0);
                                addedFriendFollowing.setRank(0);
                                addedFriendFollowing.setImage(image);
                                addedFriendFollowing.setDesignation(designation);
                                addedFriendFollowing.setCity(city);
                                addedFriendFollowing.setCountry(country);
                                addedFriendFollowing.setIsFollowing("true");
                                addedFriendFollowing.setLanguage(language);
                                addedFriendFollowing.setHelloCode(helloCode);

                                FriendsFollowers.update(addedFriendFollowing);
                            }
                        } else {
                                isFollower = Boolean.FALSE;
                        }

                            followStatus = status;
                        // Returns true whenever the reply holds "success", even when status is
                        // false. In that case isFollower is FALSE, so the card goes back to
                        // "follow".
                        return true;
                    } else if (jsonObj.has("error")) {
                            isFollower = Boolean.FALSE;

                    }
                } catch (Throwable throwable) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(throwable);
                    }
                    return false;
                }
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean isAdded) {
            // Refresh the cell whether or not the friend was added.
            int index = friends.indexOf(friendData);
            // The index is -1 when the entry was removed after the tap, and then nothing is
            // written or refreshed.
            if (index >= 0) {
                if (isFollower != null) {
                    friendData.put("isFollower", isFollower);
                }
                if (followStatus != null) {
                    friendData.put("status", followStatus);
                }
                notifyItemChanged(index);
            }
        }
    }

    /**
     * A raw AsyncTask that tells the server to drop one suggestion. Its only input is the removed
     * entry's map, and its result is always null.
     */
    public class RemoveSuggestionTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] inputValues) {
            // The same guard as AddFriendTask, so nothing is sent once the activity is destroyed.
            if (!isCancelled() && !CAUtility.isActivityDestroyed((Activity) context)) {
                try {
                    HashMap friendData = (HashMap) inputValues[0];
                    String friendEmail = friendData.get("email").toString();
                    ArrayList<CAServerParameter> parameters = new ArrayList<CAServerParameter>();
                    parameters.add(new CAServerParameter("user_code", "true"));
                    // The user is identified by UserEarning.getUserId and the friend by the
                    // entry's "email". A missing "email" throws and is caught below.
                    parameters.add(new CAServerParameter("email", UserEarning.getUserId(context)));
                    parameters.add(new CAServerParameter("friend_email", friendEmail));
                    String url = "removeFriendFromSuggestionList";
                    // The reply is not read, so a failed removal on the server is not shown and
                    // the card stays removed locally.
                    CAServerInterface.callPHPActionSync(context, url, parameters);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

    }
}
