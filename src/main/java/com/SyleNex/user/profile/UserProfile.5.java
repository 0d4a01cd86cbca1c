package com.SyleNex.user.profile;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.views.CACircularImageView;
import com.SyleNex.friends.AddFriendActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.common.api.GoogleApiClient;
import com.helloenglish.ielts.R;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class UserProfile extends CAFragmentActivity implements  GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * These lists are static, so they are shared by every instance of this activity and outlive
     * any single one.
     */
    public static boolean defaultFlag = true;
    public static List<HashMap<String, String>> globalRankList = new ArrayList<>();
    public static List<HashMap<String, String>> cityRankList = new ArrayList<>();
    public static List<HashMap<String, String>> b2bRankersList = new ArrayList<>();
    public static List<HashMap<String, String>> b2bRankList = new ArrayList<>();
    public GoogleApiClient googleApiClient;
    /**
     * density turns dp sizes into pixels, for example 50 * 2.0 = 100 pixels. Until it is set,
     * every size derived from it comes out as 0.
     */
    public float density = 0.0F;

    /**
     * This listener reacts only to new fixes and to a disabled provider. Status and enable events
     * are ignored.
     */
    public class LocationUpdateListener implements LocationListener {

        @Override
        public void onLocationChanged(final Location location) {
            if (location != null) {

                // The coordinates are read here, on the callback, and only the two numbers are
                // handed to the Runnable.
                final double latitude = location.getLatitude();
                final double longitude = location.getLongitude();
                // updateLocation runs inside the Runnable given to runInBackground, not in this
                // callback.
                runInBackground(new Runnable() {
                    public void run() {
                        updateLocation(UserProfile.this, latitude, longitude);
                    }
                });
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        /**
         * When the provider is disabled, updates are removed for this listener.
         */
        @Override
        public void onProviderDisabled(String provider) {
            // Any exception while unregistering is swallowed, so it never escapes the location
            // callback.
            try {
                // Both the manager and the listener must be non-null before removeUpdates is
                // called.
                if( getLocationManager() != null && getLocationListener( UserProfile.this ) != null ) {
                    getLocationManager().removeUpdates( getLocationListener( UserProfile.this ) );
                }
            } catch (Exception e) {
            }
        }
    }

    // Fills the top rankers layout: two rows of up to five rankers each.
    public final void setTopRankersLayout(LinearLayout topRankersDisplay, List<HashMap<String, String>> rankersList) {
        Log.d("EXTRALB", "setTopRankersLayout "+rankersList.toString());
        topRankersDisplay.setVisibility(View.VISIBLE);

        // The casts below rely on a fixed layout. The display has two LinearLayout rows of five
        // slots. Each slot holds, at child 0, a RelativeLayout with the avatar, a letter layer, a
        // badge holder, the rank text and a teacher icon. The slot's child 1 is the name, 2 is the
        // coins and 3 is a second coins view. A different layout throws ClassCastException or
        // NullPointerException here.
        LinearLayout firstLayout = (LinearLayout) topRankersDisplay.getChildAt(0);
        LinearLayout secondLayout = (LinearLayout) topRankersDisplay.getChildAt(1);

        // The second row is made visible before any size check. With five or fewer rankers it
        // stays visible but is not filled by this call.
        secondLayout.setVisibility(View.VISIBLE);

        for (int i = 0; i < 5; i++) {
            // The list size never changes inside the loop, so this only fires on the first pass
            // for an empty list. The first row is then left untouched, while the second row was
            // already made visible above.
            if (rankersList.size() == 0) {
                return;
            }
            LinearLayout personDisplay = (LinearLayout) firstLayout.getChildAt(i);
            // Each slot starts hidden and is only shown once its coins are valid. INVISIBLE keeps
            // the slot's width, so the remaining slots stay in their columns.
            personDisplay.setVisibility(View.INVISIBLE);

            // Slots past the end of the list stay hidden. For example, 3 rankers leave first-row
            // slots 3 and 4 invisible.
            if (rankersList.size() <= i) {
                personDisplay.setVisibility(View.INVISIBLE);
                continue;
            }

            HashMap<String, String> topRanker = rankersList.get(i);
            final String emailId = topRanker.get("email");
            final String friendName     = topRanker.get("name");
            final String helloCode     = topRanker.get("helloCode");
            final String friendFlag     = topRanker.get("friend");
            final String imageLink = topRanker.get("image");
            final String localAvatarName = topRanker.get("avatar");

            // A missing "friend" value is treated as "false", so friendVal is never null in the
            // click listeners.
            final String friendVal = (friendFlag==null ? "false":friendFlag);

            RelativeLayout realImageLayout= (RelativeLayout) personDisplay.getChildAt(0);
            final CACircularImageView   friendAvatar      = (CACircularImageView) realImageLayout.getChildAt(0);
            RelativeLayout dummyImageLayout= (RelativeLayout) realImageLayout.getChildAt(1);
            TextView                    friendLogo        = (TextView) dummyImageLayout.getChildAt(0);

            //Handeling Premium badge

            if("true".equalsIgnoreCase(topRanker.get("isGold"))){

                // Gold takes precedence over pro when both flags are set. The match ignores case,
                // so "TRUE" also counts.
                realImageLayout.getChildAt(2).setVisibility(View.VISIBLE);
                ImageView badge = (ImageView) ((RelativeLayout) realImageLayout.getChildAt(2)).getChildAt(0);
                badge.setImageResource(R.drawable.gold_badge);

            }else if("true".equalsIgnoreCase(topRanker.get("proUser"))){

                realImageLayout.getChildAt(2).setVisibility(View.VISIBLE);
                ImageView badge = (ImageView) ((RelativeLayout) realImageLayout.getChildAt(2)).getChildAt(0);
                badge.setImageResource(R.drawable.pro_badge);

            } else {
                // The badge holder is hidden explicitly because the same slot views keep whatever
                // state an earlier fill gave them.
                realImageLayout.getChildAt(2).setVisibility(View.GONE);
            }

            personDisplay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // An entry without a helloCode is not clickable in effect: nothing opens.
                    if (helloCode == null) {
                        return;
                    }
                    Bundle mBundle = new Bundle();
                    mBundle.putString("emailId", emailId);
                    mBundle.putString("friendName", friendName);
                    mBundle.putBoolean("isCalledFromSearch", true);

                    String localAvNewName = localAvatarName;
                    mBundle.putString("helloCode", helloCode);
                    // An uploaded image link is passed instead of the avatar name, unless it is
                    // empty or the literal "NOT SET".
                    if (!TextUtils.isEmpty(imageLink) && !imageLink.equals("NOT SET")) {
                        localAvNewName = imageLink;
                    }
                    if (CAUtility.isValidString(localAvNewName)) {
                        mBundle.putString("image", localAvNewName);
                    }

                    Intent openUserPublicProfile = new Intent(UserProfile.this, UserPublicProfile.class);
                    // On Lollipop and later the avatar becomes a shared element. The same
                    // "sender_image" string is set on the view, put in the extras and passed to
                    // makeSceneTransitionAnimation. Only this path adds calledFromPractice.
                    if (CAUtility.isLollipop()) {
                        mBundle.putString("transitionName", "sender_image");
                        mBundle.putBoolean("calledFromPractice", true);
                        openUserPublicProfile.putExtras(mBundle);

                        friendAvatar.setTransitionName("sender_image");
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(UserProfile.this, friendAvatar, "sender_image");
                        startActivity(openUserPublicProfile, options.toBundle());
                    }
                    else{
                        openUserPublicProfile.putExtras(mBundle);
                        startActivity(openUserPublicProfile);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }

                }
            });

            TextView                    rankerRank        = (TextView) realImageLayout.getChildAt(3);
            ImageView                    rankerTeacher        = (ImageView) realImageLayout.getChildAt(4);
            TextView                    rankerCoins       = (TextView) personDisplay.getChildAt(2);
            TextView                    rankerCoins1       = (TextView) personDisplay.getChildAt(3);
            TextView                    rankerName        = (TextView) personDisplay.getChildAt(1);

            // The top margin is a raw pixel value, not scaled by density. In portrait, -20 pulls
            // the name up towards the avatar.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rankerName.getLayoutParams();
                layoutParams.topMargin = 0;
                rankerName.setLayoutParams(layoutParams);
            } else {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rankerName.getLayoutParams();
                layoutParams.topMargin = -20;
                rankerName.setLayoutParams(layoutParams);
            }

            // An entry whose coins are "" or "-1" skips the rest of the fill, so its slot stays
            // invisible. Its badge and first click listener are already set by this point, and
            // later entries are still processed.
            if (topRanker.get("coins").equals("")|| topRanker.get("coins")== null || topRanker.get("coins").equals("-1")){continue;}

            personDisplay.setVisibility(View.VISIBLE);

            String name = topRanker.get("name");
            // Only the first word is shown, upper-cased with Locale.US so the result does not vary
            // with device locale. For example, "ab cd" shows as "AB".
            String[] nameList = name.split(" ");
            String nameToSet = nameList[0].toUpperCase(Locale.US);

            String coins = topRanker.get("coins");
            String updatedCoins;
            // setLocal picks the grouping style for the coin count: 0 uses en-IN, 1 uses US, and
            // any other value uses the device locale. On Android, 1234567 becomes "12,34,567"
            // under en-IN and "1,234,567" under US. Integer.valueOf accepts only whole numbers
            // that fit in an int.
            int setLocal = CAUtility.shouldSetEnglishLocaleForString(this);
            if (setLocal == 0)
                updatedCoins = NumberFormat.getNumberInstance(new Locale("en", "in")).format(Integer.valueOf(coins));
            else if(setLocal==1)
                updatedCoins = NumberFormat.getNumberInstance(Locale.US).format(Integer.valueOf(coins));
            else updatedCoins = NumberFormat.getNumberInstance(Locale.getDefault()).format(Integer.valueOf(coins));

            String formatedCoins = String.valueOf(updatedCoins);

            rankerRank.setText(topRanker.get("rank"));
            rankerCoins.setText(formatedCoins);
            rankerName.setText(nameToSet);

            // The teacher icon is only ever made visible here, never hidden. A slot keeps the icon
            // from an earlier fill if the new entry is not a teacher.
            if ("1".equalsIgnoreCase(topRanker.get("isTeacher"))) {
                rankerTeacher.setVisibility(View.VISIBLE);
            }

            String myName = localAvatarName;

            // An uploaded image takes the place of the avatar name
            if (!TextUtils.isEmpty(imageLink) && !imageLink.equals("NOT SET")) {
                myName = imageLink;
            }

            ImageView avatarImage = friendAvatar;
            // Names starting with "avatar_" map to bundled drawables. getIdentifier returns 0 when
            // no drawable has that name, and then nothing is loaded.
            if (myName.startsWith("avatar_")) {
                myName = CAUtility.getNewNameForOldAVatars(myName);
                avatarImage.setVisibility(View.VISIBLE);
                dummyImageLayout.setVisibility(View.GONE);
                int imageId = getResources().getIdentifier(myName, "drawable", getPackageName());
                if (imageId > 0) {
                    // Returning here ends the whole method, not just this slot. Any later slots in
                    // both rows are left as they were.
                    if(CAUtility.isActivityDestroyed(UserProfile.this))
                        return;
                    // Memory and disk caching are both turned off for this drawable load.
                    Glide.with(UserProfile.this).load(imageId)
                            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                            .apply(RequestOptions.skipMemoryCacheOf(true))
                            .apply(RequestOptions.circleCropTransform())
                            .into(avatarImage);
                }
                rankerCoins.setVisibility(View.VISIBLE);
                rankerRank.setVisibility(View.VISIBLE);
                rankerCoins1.setVisibility(View.VISIBLE);
            } else {
                avatarImage.setVisibility(View.VISIBLE);

                final View dummyLayout = dummyImageLayout;
                dummyLayout.setVisibility(View.VISIBLE);

                // In landscape the letter circle is resized to 50 dp in pixels. At density 2.0
                // that is 100 by 100 pixels.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) friendLogo.getLayoutParams();
                    layoutParams.height = (int) (50 * density);
                    layoutParams.width = (int) (50 * density);
                    friendLogo.setLayoutParams(layoutParams);
                }

                // The letter comes from the full name. An empty name leaves whatever letter the
                // view already had.
                String nameFirstLetter = topRanker.get("name");
                nameFirstLetter = nameFirstLetter.toUpperCase(Locale.US);
                if (nameFirstLetter.length() > 0) {
                    friendLogo.setText("" + nameFirstLetter.charAt(0));
                }

                // The circle colour cycles by column. Here i is below 5, so slot 2 gets red and
                // slot 4 light blue.
                int random = i % 5;

                if (random == 0) {
                    friendLogo.setBackgroundResource(R.drawable.circle_green);
                } else if (random == 1) {
                    friendLogo.setBackgroundResource(R.drawable.circle_yellow);
                } else if (random == 2) {
                    friendLogo.setBackgroundResource(R.drawable.circle_red);
                } else if (random == 3) {
                    friendLogo.setBackgroundResource(R.drawable.circle_purple);
                } else if (random == 4) {
                    friendLogo.setBackgroundResource(R.drawable.circle_light_blue);
                }

                // Entries flagged "true" or "organisation" become a "+" tile. The tile shows the
                // full name on a yellow circle and hides the coins and rank. The click listener is
                // replaced, and only "true" opens AddFriendActivity. Clicking an "organisation"
                // tile does nothing.
                if ("true".equals(friendVal) || "organisation".equals(friendVal)) {
                    friendLogo.setText("+");
                    friendLogo.setBackgroundResource(R.drawable.circle_yellow);
                    rankerName.setText(name);
                    rankerCoins.setVisibility(View.GONE);
                    rankerRank.setVisibility(View.GONE);
                    rankerCoins1.setVisibility(View.GONE);

                    // This listener replaces the profile-opening one set earlier for the same
                    // slot.
                    personDisplay.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (friendVal.equals("true")) {
                                Bundle mBundle = new Bundle();
                                Intent addFriendactivity = new Intent(UserProfile.this, AddFriendActivity.class);
                                addFriendactivity.putExtras(mBundle);
                                startActivity(addFriendactivity);
                                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            }
                        }
                    });
                } else {
                    rankerCoins.setVisibility(View.VISIBLE);
                    rankerRank.setVisibility(View.VISIBLE);
                    rankerCoins1.setVisibility(View.VISIBLE);
                }
            }

            // Image loading is skipped only for "true" entries, so their "+" tile stays as drawn.
            // "organisation" entries still load a picture over the letter layer.
            if (!"true".equals(friendVal)) {
                if (myName != null && !myName.startsWith("avatar_") && !"".equals(myName) && !"null".equalsIgnoreCase(myName) && !myName.isEmpty()) {
                    avatarImage.setVisibility(View.VISIBLE);
                    myName = CAUtility.getNewNameForOldAVatars(myName);
                    // "myImage" stands for the current user's own picture, requested at 60 dp
                    // square. The returned array holds the URL, a drawable id and a flag saying
                    // whether the image is local.
                    if ("myImage".equals(myName)) {
                        Object[] userImageData = CAUtility.getUserImageLink(getApplicationContext(), (int) (60 * density), (int) (60 * density));
                        String imageUrl = (String) userImageData[0];
                        int imageId = (Integer) userImageData[1];
                        boolean localImage = (Boolean) userImageData[2];
                        if (CAUtility.isValidString(imageUrl)) {
                            // Local images use Glide's default caching. Remote ones skip both the
                            // memory and disk cache, so every fill fetches them again.
                            if (localImage) {
                                if(CAUtility.isActivityDestroyed(UserProfile.this))
                                    return;
                                Glide.with(UserProfile.this)
                                        .load(imageUrl)
                                        .thumbnail(0.1f)
                                        .listener(new RequestListener<Drawable>(){
                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                                           DataSource dataSource, boolean isFirstResource) {
                                                // The letter layer is hidden only once a picture is
                                                // ready. On failure false is returned, so Glide's
                                                // own failure handling runs and the letter stays
                                                // visible.
                                                dummyImageLayout.setVisibility(View.GONE);
                                                return false;
                                            }

                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                                                        boolean isFirstResource) {
                                                return false;
                                            }
                                        })
                                        .apply(RequestOptions.circleCropTransform())
                                        .into(avatarImage);
                            }
                            else {
                                if(CAUtility.isActivityDestroyed(UserProfile.this))
                                    return;
                                Glide.with(UserProfile.this)
                                        .load(imageUrl)
                                        .thumbnail(0.1f)
                                        .listener(new RequestListener<Drawable>(){
                                                @Override
                                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                        DataSource dataSource, boolean isFirstResource) {
                                                        dummyImageLayout.setVisibility(View.GONE);
                                                        return false;
                                                }

                                                @Override
                                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                                        boolean isFirstResource) {
                                                        return false;
                                                }
                                        })
                                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                        .apply(RequestOptions.skipMemoryCacheOf(true))
                                        .apply(RequestOptions.circleCropTransform())
                                        .into(avatarImage);
                            }
                        } else if (imageId > 0) {
                            if(CAUtility.isActivityDestroyed(UserProfile.this))
                                return;
                            Glide.with(UserProfile.this)
                                    .load(imageId)
                                    .listener(new RequestListener<Drawable>(){
                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                    DataSource dataSource, boolean isFirstResource) {
                                                dummyImageLayout.setVisibility(View.GONE);
                                                return false;
                                            }

                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                                boolean isFirstResource) {
                                                return false;
                                            }
                                    })
                                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                    .apply(RequestOptions.skipMemoryCacheOf(true))
                                    .apply(RequestOptions.circleCropTransform())
                                    .into(avatarImage);
                        }
                    } else {
                        if(CAUtility.isActivityDestroyed(UserProfile.this))
                            return;
                        // This branch is reached only when getNewNameForOldAVatars turned the name
                        // into an "avatar_" name, because the check above excludes names that
                        // already start with it.
                        if (myName.startsWith("avatar_")) {
                            int imageId = getResources().getIdentifier(myName, "drawable", getPackageName());
                            if (imageId > 0) {
                                Glide.with(UserProfile.this).load(imageId)
                                        .listener(new RequestListener<Drawable>(){
                                                @Override
                                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                        DataSource dataSource, boolean isFirstResource) {
                                                        dummyImageLayout.setVisibility(View.GONE);
                                                        return false;
                                                }

                                                @Override
                                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                                        boolean isFirstResource) {
                                                        return false;
                                                }
                                        })
                                        .apply(RequestOptions.placeholderOf(new ColorDrawable(Color.TRANSPARENT)))
                                        .apply(RequestOptions.circleCropTransform())
                                        .into(avatarImage);
                            }
                        } else {
                            // Any other name is given to Glide as the model to load, so it is
                            // treated as a path or URL.
                            Glide.with(UserProfile.this).load(myName)
                                    .listener(new RequestListener<Drawable>(){
                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                DataSource dataSource, boolean isFirstResource) {
                                                dummyImageLayout.setVisibility(View.GONE);
                                                return false;
                                            }

                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                                boolean isFirstResource) {
                                                return false;
                                            }
                                    })
                                    .apply(RequestOptions.placeholderOf(new ColorDrawable(Color.TRANSPARENT)))
                                    .apply(RequestOptions.circleCropTransform())
                                    .into(avatarImage);
                        }
                    }
                }
            }


        }


        // The second row is only filled when there are more than five rankers. For example, 7
        // rankers fill columns 0 and 1 of the second row and hide columns 2 to 4.
        if (rankersList.size() <= 5) {
            return;
        }
        for (int i = 5; i < 10; i++) {

            // j is the column within the second row. For example, i = 7 gives column 2, which also
            // selects the letter colour below.
            int j = i%5;
            LinearLayout personDisplay = (LinearLayout) secondLayout.getChildAt(j);
            personDisplay.setVisibility(View.INVISIBLE);

            if (rankersList.size() <= i) {
                personDisplay.setVisibility(View.INVISIBLE);
                continue;
            }

            HashMap<String, String> topRanker = rankersList.get(i);

            final String emailId = topRanker.get("email");
            final String friendName     = topRanker.get("name");
            final String helloCode     = topRanker.get("helloCode");
            final String friendFlag     = topRanker.get("friend");

            // The friend flag is logged for every second-row entry.
            Log.d("ExtraOrganizationNew",i+" ; "+friendFlag);

            final String imageLink = topRanker.get("image");
            final String localAvatarName = topRanker.get("avatar");


            final String friendVal = (friendFlag==null ? "false":friendFlag);


            RelativeLayout realImageLayout= (RelativeLayout) personDisplay.getChildAt(0);
            final CACircularImageView  friendAvatar      = (CACircularImageView) realImageLayout.getChildAt(0);
            RelativeLayout dummyImageLayout= (RelativeLayout) realImageLayout.getChildAt(1);
            final TextView                    friendLogo        = (TextView) dummyImageLayout.getChildAt(0);

            //Handeling Premium badge

            if("true".equalsIgnoreCase(topRanker.get("isGold"))){

                realImageLayout.getChildAt(2).setVisibility(View.VISIBLE);
                ImageView badge = (ImageView) ((RelativeLayout) realImageLayout.getChildAt(2)).getChildAt(0);
                badge.setImageResource(R.drawable.gold_badge);

            }else if("true".equalsIgnoreCase(topRanker.get("proUser"))){

                realImageLayout.getChildAt(2).setVisibility(View.VISIBLE);
                ImageView badge = (ImageView) ((RelativeLayout) realImageLayout.getChildAt(2)).getChildAt(0);
                badge.setImageResource(R.drawable.pro_badge);

            } else {

                realImageLayout.getChildAt(2).setVisibility(View.GONE);
            }

            TextView                    rankerRank        = (TextView) realImageLayout.getChildAt(3);
            ImageView                    rankerTeacher        = (ImageView) realImageLayout.getChildAt(4);
            TextView                    rankerCoins       = (TextView) personDisplay.getChildAt(2);
            TextView                    rankerCoins1       = (TextView) personDisplay.getChildAt(3);
            final TextView                    rankerName        = (TextView) personDisplay.getChildAt(1);


            personDisplay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (helloCode == null) {
                        return;
                    }
                    Bundle mBundle = new Bundle();
                    mBundle.putString("emailId", emailId);
                    mBundle.putString("friendName", friendName);
                    mBundle.putBoolean("isCalledFromSearch", true);
                    mBundle.putString("helloCode", helloCode);
                    String localAvNewName = localAvatarName;
                    mBundle.putString("helloCode", helloCode);
                    if (!TextUtils.isEmpty(imageLink) && !imageLink.equals("NOT SET")) {
                        localAvNewName = imageLink;
                    }

                    if (CAUtility.isValidString(localAvNewName)) {
                        mBundle.putString("image", localAvNewName);
                    }

                    Intent openUserPublicProfile = new Intent(UserProfile.this, UserPublicProfile.class);
                    if (CAUtility.isLollipop()) {

                        mBundle.putString("transitionName", "sender_image");
                        mBundle.putBoolean("calledFromPractice", true);
                        openUserPublicProfile.putExtras(mBundle);

                        friendAvatar.setTransitionName("sender_image");
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(UserProfile.this, friendAvatar, "sender_image");
                        startActivity(openUserPublicProfile, options.toBundle());
                    }
                    else
                    {
                        openUserPublicProfile.putExtras(mBundle);
                        startActivity(openUserPublicProfile);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }

                }
            });

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rankerName.getLayoutParams();
                layoutParams.topMargin = 0;
                rankerName.setLayoutParams(layoutParams);
            } else {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rankerName.getLayoutParams();
                layoutParams.topMargin = -20;
                rankerName.setLayoutParams(layoutParams);
            }

            // In the second row an entry with coins "" or "-1" is not skipped as it is in the
            // first row. Its slot stays invisible, but the name, rank, coin formatting and avatar
            // steps below still run for it.
            if (!topRanker.get("coins").equals("") && topRanker.get("coins") != null && !topRanker.get("coins").equals("-1")) {
                personDisplay.setVisibility(View.VISIBLE);
            }

            String name = topRanker.get("name");
            String[] nameList = name.split(" ");
            String nameToSet = nameList[0].toUpperCase(Locale.US);
            rankerRank.setText(topRanker.get("rank"));
            String coins;
            coins = topRanker.get("coins");
            int setLocal = CAUtility.shouldSetEnglishLocaleForString(this);
            if (setLocal == 0)
                coins = NumberFormat.getNumberInstance(new Locale("en", "in")).format(Integer.valueOf(coins));
            else if(setLocal==1)
                coins = NumberFormat.getNumberInstance(Locale.US).format(Integer.valueOf(coins));
            else coins = NumberFormat.getNumberInstance(Locale.getDefault()).format(Integer.valueOf(coins));


            rankerCoins.setText(String.valueOf(coins));
            rankerName.setText(nameToSet);

            if ("1".equalsIgnoreCase(topRanker.get("isTeacher"))) {
                rankerTeacher.setVisibility(View.VISIBLE);
            }

            String myName = localAvatarName;

            // An uploaded image takes the place of the avatar name
            if (!TextUtils.isEmpty(imageLink) && !imageLink.equals("NOT SET")) {
                myName = imageLink;
            }

            CACircularImageView avatarImage = friendAvatar;
            if (myName.startsWith("avatar_")) {
                myName = CAUtility.getNewNameForOldAVatars(myName);
                int imageId = getResources().getIdentifier(myName, "drawable", getPackageName());
                if (imageId > 0) {
                    // Any Throwable from this load is caught, and the stack trace is printed only
                    // when debug mode is on. The slot then carries on without the picture.
                    try{
                        if(CAUtility.isActivityDestroyed(UserProfile.this))
                            return;
                        Glide.with(UserProfile.this).load(imageId)
                                .listener(new RequestListener<Drawable>(){
                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                                   DataSource dataSource, boolean isFirstResource) {
                                        dummyImageLayout.setVisibility(View.GONE);
                                        return false;
                                    }

                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                                                boolean isFirstResource) {
                                        return false;
                                    }
                                })
                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                .apply(RequestOptions.skipMemoryCacheOf(true))
                                .apply(RequestOptions.circleCropTransform())
                                .into(avatarImage);
                    }catch (Throwable e){
                        if(CAUtility.isDebugModeOn)
                            e.printStackTrace();
                    }


                }
            } else {
                // In the second row, a non-avatar entry starts with its picture invisible and only
                // the letter layer showing. The change listener set further down swaps them back.
                avatarImage.setVisibility(View.INVISIBLE);
                final View dummyLayout = dummyImageLayout;
                dummyLayout.setVisibility(View.VISIBLE);
                int height        = ((RelativeLayout.LayoutParams) friendLogo.getLayoutParams()).height;

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) friendLogo.getLayoutParams();
                    layoutParams.height = (int) (50 * density);
                    layoutParams.width = (int) (50 * density);
                    friendLogo.setLayoutParams(layoutParams);
                }

                String nameFirstLetter = topRanker.get("name");
                nameFirstLetter = nameFirstLetter.toUpperCase(Locale.US);
                if (nameFirstLetter.length() > 0) {
                    friendLogo.setText("" + nameFirstLetter.charAt(0));
                }

                if (j == 0) {
                    friendLogo.setBackgroundResource(R.drawable.circle_green);
                } else if (j == 1) {
                    friendLogo.setBackgroundResource(R.drawable.circle_yellow);
                } else if (j == 2) {
                    friendLogo.setBackgroundResource(R.drawable.circle_red);
                } else if (j == 3) {
                    friendLogo.setBackgroundResource(R.drawable.circle_purple);
                } else if (j == 4) {
                    friendLogo.setBackgroundResource(R.drawable.circle_light_blue);
                }
            }

            Log.d("ExtraOrganizationNew",i+" Val; "+friendVal);
            if ("true".equals(friendVal)||"organisation".equals(friendVal)) {
                Log.d("ExtraOrganizationNew","Inside "+friendVal);
                friendLogo.setText("+");
                friendLogo.setBackgroundResource(R.drawable.circle_yellow);
                // Only the second row lets the full name wrap onto more lines for "+" tiles.
                rankerName.setSingleLine(false);
                rankerName.setText(name);
                rankerCoins.setVisibility(View.GONE);
                rankerRank.setVisibility(View.GONE);
                rankerCoins1.setVisibility(View.GONE);

                // This listener replaces the profile-opening one set earlier for the same slot.
                personDisplay.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (friendVal.equals("true")) {
                            Bundle mBundle = new Bundle();
                            Intent addFriendactivity = new Intent(UserProfile.this, AddFriendActivity.class);
                            addFriendactivity.putExtras(mBundle);
                            startActivity(addFriendactivity);
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        }
                    }
                });
            } else {
                rankerCoins.setVisibility(View.VISIBLE);
                rankerRank.setVisibility(View.VISIBLE);
                rankerCoins1.setVisibility(View.VISIBLE);
            }

            // Same rule as in the first row: "true" entries keep the "+" tile, while every other
            // entry, "organisation" included, may load a picture.
            if (!"true".equals(friendVal)) {
                if (myName != null && !myName.startsWith("avatar_") && !"".equals(myName) && !"null".equalsIgnoreCase(myName) && !myName.isEmpty()) {
                    myName = CAUtility.getNewNameForOldAVatars(myName);

                    final View dummyLayout = dummyImageLayout;

                    CACircularImageView circularImage = avatarImage;
                    // When the view reports an image change, the picture is shown and the letter
                    // layer becomes invisible. INVISIBLE keeps the letter layer's space, unlike
                    // the GONE used in the load callbacks.
                    circularImage.setImageChangeListiner(new CACircularImageView.OnImageChangeListiner() {
                        @Override
                        public void imageChangedinView() {
                            circularImage.setVisibility(View.VISIBLE);
                            dummyLayout.setVisibility(View.INVISIBLE);
                        }
                    });
                    // The picture view is made visible at once, before any load completes. The
                    // letter layer stays underneath until a callback hides it.
                    circularImage.setVisibility(View.VISIBLE);

                    // Same "myImage" handling as in the first row, with the same caching
                    // differences between local and remote images.
                    if ("myImage".equals(myName)) {
                        Object[] userImageData = CAUtility.getUserImageLink(getApplicationContext(), (int) (60 * density), (int) (60 * density));
                        String imageUrl = (String) userImageData[0];
                        int imageId = (Integer) userImageData[1];
                        boolean localImage = (Boolean) userImageData[2];
                        if (CAUtility.isValidString(imageUrl)) {
                            if (localImage) {
                                if(CAUtility.isActivityDestroyed(UserProfile.this))
                                    return;
                                Glide.with(UserProfile.this)
                                        .load(imageUrl)
                                        .thumbnail(0.1f)
                                        .listener(new RequestListener<Drawable>(){
                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                    DataSource dataSource, boolean isFirstResource) {
                                                    dummyLayout.setVisibility(View.GONE);
                                                    return false;
                                            }

                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                                    boolean isFirstResource) {
                                                    return false;
                                            }
                                        })
                                        .apply(RequestOptions.circleCropTransform())
                                        .into(circularImage);
                            }
                            else {
                                if(CAUtility.isActivityDestroyed(UserProfile.this))
                                    return;
                                Glide.with(UserProfile.this)
                                        .load(imageUrl)
                                        .thumbnail(0.1f)
                                        .listener(new RequestListener<Drawable>(){
                                                @Override
                                                public boolean onResourceReady(Drawable resource, Object model,
                                                        Target<Drawable> target,
                                                        DataSource dataSource, boolean isFirstResource) {
                                                        dummyLayout.setVisibility(View.GONE);
                                                        return false;
                                                }

                                                @Override
                                                public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                        Target<Drawable> target,
                                                        boolean isFirstResource) {
                                                        return false;
                                                }
                                        })
                                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                        .apply(RequestOptions.skipMemoryCacheOf(true))
                                        .apply(RequestOptions.circleCropTransform())
                                        .into(circularImage);
                            }
                        } else if (imageId > 0) {
                            if(CAUtility.isActivityDestroyed(UserProfile.this))
                                return;
                            Glide.with(UserProfile.this)
                                    .load(imageId)
                                    .listener(new RequestListener<Drawable>(){
                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                DataSource dataSource, boolean isFirstResource) {
                                                dummyLayout.setVisibility(View.GONE);
                                                return false;
                                        }

                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                                boolean isFirstResource) {
                                                return false;
                                        }
                                    })
                                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                    .apply(RequestOptions.skipMemoryCacheOf(true))
                                    .apply(RequestOptions.circleCropTransform())
                                    .into(circularImage);
                        }
                    } else {
                        if(CAUtility.isActivityDestroyed(UserProfile.this))
                            return;
                        if (myName.startsWith("avatar_")) {
                            int imageId = getResources().getIdentifier(myName, "drawable", getPackageName());
                            if (imageId > 0) {
                                Glide.with(UserProfile.this).load(imageId)
                                        .listener(new RequestListener<Drawable>(){
                                                @Override
                                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                        DataSource dataSource, boolean isFirstResource) {
                                                        dummyLayout.setVisibility(View.GONE);
                                                        return false;
                                                }

                                                @Override
                                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                                        boolean isFirstResource) {
                                                        return false;
                                                }
                                        })
                                        .apply(RequestOptions.placeholderOf(new ColorDrawable(Color.TRANSPARENT)))
                                        .apply(RequestOptions.circleCropTransform())
                                        .into(circularImage);
                            }
                        } else {
                            Glide.with(UserProfile.this).load(myName)
                                    .listener(new RequestListener<Drawable>(){
                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                    DataSource dataSource, boolean isFirstResource) {
                                                    dummyLayout.setVisibility(View.GONE);
                                                    return false;
                                            }

                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                                    boolean isFirstResource) {
                                                    return false;
                                            }
                                    })
                                    .apply(RequestOptions.placeholderOf(new ColorDrawable(Color.TRANSPARENT)))
                                    .apply(RequestOptions.circleCropTransform())
                                    .into(circularImage);
                        }
                    }
                }
            }

        }
    }

}
