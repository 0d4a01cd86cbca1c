/*
 * Shows a grid of nine built-in avatar drawables above the user's current picture, name and user
 * id, and hands the picked drawable id back to the calling activity as the "avatar_image" result
 * extra. onCreate fills avatarIds, binds the views and reads the "from" launch extra, then calls
 * setupViews, which depends on every view field already being set. When "from" is "main", a single
 * tap returns the choice and closes the screen. Otherwise a tap only previews the avatar in
 * userImage, and the choice is returned when the user leaves through onBackPressed, which both the
 * back icon and the footer call.
 */
package com.SyleNex.user.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.ielts.R;

public class AvatarsScreen extends CAActivity
{
    /**
     * Drawable resource ids in grid order; a grid position indexes straight into this array, both
     * to draw the cell and to pick the avatar.
     */
    public int[] avatarIds;
    public RelativeLayout backIcon;
    public GridView gridView;
    public TextView titleView;
    public ImageView userImage;
    public TextView userName;
    public TextView userEmail;
    public RelativeLayout footer;
    public String initialScreenType;
    /**
     * Picked drawable id, or -1 while nothing is picked; only values above zero are ever sent back
     * as a result.
     */
    public int selectedAvatar=-1;
    /**
     * Value of the "from" launch extra, null when the extra is absent; "main" switches the screen
     * to single-tap selection.
     */
    public String fromScreen=null;

    @Override
    public void onAttachedToWindow() {
        CAAnalyticsUtility.sendScreenName(this);
        super.onAttachedToWindow();
    }

    public final void setupViews()
    {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Calling equalsIgnoreCase on the constant lets a null fromScreen fall through to
                // the preview branch instead of throwing.
                if("main".equalsIgnoreCase(fromScreen))
                {
                    selectedAvatar=avatarIds[position];
                    // Only a positive id is returned, and the result has to be set before finish()
                    // for the caller to receive it.
                    if (selectedAvatar > 0)
                    {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("avatar_image",selectedAvatar);
                        setResult(Activity.RESULT_OK,returnIntent);
                        finish();
                    }
                    // Runs after finish() so the closing animation uses the same left-in/right-out
                    // pair that onBackPressed uses.
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }
                else
                {
                    // Glide must not be started for a destroyed activity, so the tap is ignored in
                    // that case.
                    if (CAUtility.isActivityDestroyed(AvatarsScreen.this)) return;
                    // Disk caching is off for this preview, and the circle crop matches how the
                    // current picture is drawn further down.
                    Glide.with(AvatarsScreen.this).load(avatarIds[position])
                            .apply(RequestOptions.circleCropTransform())
                            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                            .into(userImage);
                    // Kept so that onBackPressed can return it; a later tap simply overwrites the
                    // earlier pick.
                    selectedAvatar=avatarIds[position];
                }
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Older platforms get press feedback by hand: the footer dims to 80% alpha while a finger
        // is down or moving, and returns to full alpha on any other action.
        if (CAUtility.isPreLollipop()) {
            footer.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN ||
                            event.getAction() == MotionEvent.ACTION_MOVE) {
                        footer.setAlpha(0.8f);
                    } else {
                        footer.setAlpha(1.0f);
                    }
                    // Returning false leaves the event unconsumed, so the footer's click listener
                    // still fires after the alpha change.
                    return false;
                }
            });
        }

        // Builds the displayed name from the stored first and last names: when both are present
        // they are joined with one space, and a first name alone is shown by itself.
        String firstName = Preferences.get(this, "USER_FIRSTNAME", "");
        String lastName = Preferences.get(this, "USER_LASTNAME", "");
        String name = "";
        if (!(firstName.equals("")) || !(lastName.equals(""))) {
            if (!(firstName.equals(""))) {
                if (!(lastName.equals(""))) {
                    name = firstName + " " + lastName;
                } else {
                    name = firstName;
                }
            } else {
                name = "";
            }
        }
        userName.setText(name);

        // The second text line shows the user id as returned by UserEarning, not a separate email
        // field.
        String queryUserId = UserEarning.getUserId(this);
        userEmail.setText(queryUserId);

        DisplayMetrics outMetrics = getResources().getDisplayMetrics();
        float density_float  = outMetrics.density;
        // This scales density. For example, 480 dpi (density 3) gives 3 * 60 = 180 px per side.
        int imageWidth = (int) (density_float*60);
        Context context=getApplicationContext();
        // The helper returns a three-slot array: [0] an image link string, [1] a drawable id and
        // [2] whether the link is a custom image. The casts below depend on that order and on
        // those types.
        Object[] images= CAUtility.getUserImageLink(context, imageWidth, imageWidth);
        String imageLink = (String) images[0];
        int imageDrawable = (int) images[1];
        boolean isCustomImage = (boolean) images[2];
        // With no usable link, a positive drawable id is shown; otherwise the bundled placeholder
        // is shown.
        if (!CAUtility.isValidString(imageLink)) {
            if (imageDrawable > 0) {
                if (CAUtility.isActivityDestroyed(this)) return;
                Glide.with(this).load(imageDrawable)
                        .apply(RequestOptions.circleCropTransform())
                        .into(userImage);
            } else {
                Glide.with(this).load(R.drawable.user_placeholder).circleCrop()
                        .into(userImage);
            }
        } else if(isCustomImage){
            if (CAUtility.isActivityDestroyed(this)) return;
            Glide.with(this).load(imageLink).apply(RequestOptions.circleCropTransform()).into(userImage);
        }
        else{
            if (CAUtility.isActivityDestroyed(this)) return;
            Glide.with(this).load(imageLink).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .apply(RequestOptions.skipMemoryCacheOf(true))
                    .apply(RequestOptions.circleCropTransform())
                    .into(userImage);
        }
    }

    /**
     * Sets the OK result before super.onBackPressed() finishes the activity, because a result set
     * afterwards would not reach the caller. With no pick, selectedAvatar is still -1 and the
     * caller gets the default canceled result.
     */
    @Override
    public void onBackPressed()
    {
        if (selectedAvatar > 0)
        {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("avatar_image",selectedAvatar);
            setResult(Activity.RESULT_OK,returnIntent);
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * Grid adapter over avatarIds; getItem and getItemId carry no data because the click handler
     * reads avatarIds by position instead.
     */
    public class ImageAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return avatarIds.length;
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Rows are recycled: a layout is inflated, and its text resized for tablets, only when
            // no old view is passed in.
            if (convertView == null)
            {
                convertView = getLayoutInflater().inflate(R.layout.grid_list_item, parent, false);
                if (CAUtility.isTablet(getApplicationContext())) {
                    CAUtility.setFontSizeToAllTextView(getApplicationContext(), convertView);
                }
            }

            ImageView imageView = (ImageView)convertView.findViewById(R.id.imageView);
            // Set on every call, since a recycled view still shows the avatar it held before.
            imageView.setImageResource(avatarIds[position]);
            /**
             * Change Font for different language
             */
            Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
            // Applied on each bind, so recycled views also get the language typeface; a null
            // typeface leaves the default font in place.
            if(typeface != null) {
                CAUtility.setFontToAllTextView(AvatarsScreen.this, convertView, typeface);
            }
            return convertView;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatars_screen);
        initialScreenType = Preferences.get(getApplicationContext(), "INITIAL_SCREEN_TYPE", "1");
        // Nine slots, one per avatar below; the order here is the grid order, so it decides which
        // id each position returns.
        this.avatarIds = new int[9];
        Defaults.getInstance(this);
        this.avatarIds[0] = R.drawable.avatar_m_school;
        this.avatarIds[1] = R.drawable.avatar_f_school;
        this.avatarIds[2] = R.drawable.avatar_f_retired;
        this.avatarIds[3] = R.drawable.avatar_f_working;
        this.avatarIds[4] = R.drawable.avatar_m_college;
        this.avatarIds[5] = R.drawable.avatar_m_retired;
        this.avatarIds[6] = R.drawable.avatar_f_college;
        this.avatarIds[7] = R.drawable.avatar_f_housewife;
        this.avatarIds[8] = R.drawable.avatar_m_working;

        gridView = (GridView) findViewById(R.id.avatars_gridView);
        backIcon = (RelativeLayout) findViewById(R.id.backIcon);
        // The adapter reads avatarIds, so it is attached only after the array has been filled.
        gridView.setAdapter(new ImageAdapter());
        userImage = (ImageView) findViewById(R.id.userImage);
        userName = (TextView) findViewById(R.id.userName);
        userEmail = (TextView) findViewById(R.id.userEmail);
        footer = (RelativeLayout) findViewById(R.id.footer);
        titleView = (TextView)findViewById(R.id.title);
        /**
         * For Tablet
         */
        if(CAUtility.isTablet(this)) {
            // Tablets get a fixed 20sp title.
            TextView title = (TextView)findViewById(R.id.title);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
        }

        /**
         *  Will get data to populate information if this screen is call from main screen
         */
        Bundle bundle = getIntent().getExtras();
        // Extras are optional; without them fromScreen stays null and the preview mode is used.
        if(bundle!=null)
        {
            fromScreen=bundle.getString("from");
        }

        // In selection mode the footer is hidden and the title is changed to ask the user to pick
        // an avatar.
        if("main".equalsIgnoreCase(fromScreen))
        {
            footer.setVisibility(View.GONE);
            titleView.setText(getResources().getString(R.string.select_from_avatars));
        }

        // Called last, because its listeners and image loads use the views and the fromScreen
        // value set above.
        setupViews();
    }
}
