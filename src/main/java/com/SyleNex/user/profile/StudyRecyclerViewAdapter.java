/*
 * Binds a list of practice items, each a string-keyed HashMap, into RecyclerView rows and wires
 * each row's click targets. onCreateViewHolder inflates a row and ViewHolder caches its child
 * views. onBindViewHolder then fills the text, loads images through Glide, builds a highlighted
 * summary line and attaches listeners. Those listeners launch the item, open the recent
 * completer's public profile, or build a share link. The share handlers overwrite the adapter-wide
 * fields shareLink, shareMessage, shareUrl and baseUri on every click, so those fields hold only
 * the last share built. Listeners read items by the position captured at bind time, so refreshList
 * must run after the list changes.
 */
package com.SyleNex.user.profile;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.chat.support.SelectFriendActivity;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CALinkShareUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.views.CACircularImageView;
import com.SyleNex.common.views.CAImageView;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.testout.wrapperUtility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.ielts.R;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Holds the caller's list by reference, so changes made to it show up only after refreshList or
 * another notify call.
 */
public class StudyRecyclerViewAdapter extends RecyclerView.Adapter<StudyRecyclerViewAdapter.ViewHolder>{
    private final List<HashMap<String, Object>> items;
    private final TeacherStudyMaterialFragmentNew.OnListFragmentInteractionListener listener;
    /**
     * Rebuilt from scratch by each share click and shared by every row, not kept per item.
     */
    private String shareUrl, shareLink, shareMessage;
    private Activity activity;
    private Uri baseUri;
    private String profileImageBasePath;

    // Provide a suitable constructor (depends on the kind of dataset)
    public StudyRecyclerViewAdapter(Activity activity, List<HashMap<String, Object>> items,
                                    TeacherStudyMaterialFragmentNew.OnListFragmentInteractionListener listener) {
        this.items = items;
        this.listener = listener;
        this.activity = activity;
        // Share handlers reset baseUri to this root before appending, so path segments from a
        // previous click never carry over.
        baseUri = Uri.parse("https://studyapp.example/");
        // Profile photos are fetched from this path plus "<hellocode>.jpeg".
        profileImageBasePath = Defaults.RESOURCES_BASE_PATH + "English-App/UserData/profile_image/";
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Reads the screen orientation at click time and forwards it to wrapperUtility.launchTask with
     * the item's type, id, title and coin value; the other arguments are fixed. The int imageView
     * argument receives the row position from the row click handler.
     */
    public void launchItem(int sourceType, int contentId, String contentTitle, int coinValue, View view, int imageView) {
        int screenOrientation = activity.getResources().getConfiguration().orientation;
        wrapperUtility.launchTask(activity, sourceType, contentId, 0, 0, true, false, "true",
                contentTitle, coinValue, imageView, view, screenOrientation, false, false);
    }

    /**
     * Reads imageFolder and id from the item and reports a share on the given channel, with the
     * folder camel-cased. Any failure, such as a value that is not a String, is swallowed and
     * printed only in debug mode.
     */
    private void sendShareEvent(int position, String shareChannel) {
        try {
            String imageFolder = (String) items.get(position).get("imageFolder");
            String postId = ((String) items.get(position).get("id"));
            CAUtility.sendSharedEvent(CAApplication.getApplication(), shareChannel, postId, CAUtility.toCamelCase(imageFolder));
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebinds every row. Call it after items changes, because click handlers look items up by the
     * position they were bound with.
     */
    public void refreshList() {
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        HashMap<String, Object> object = items.get(position);
        // Keeps the map on the holder so the whole-row click can hand the same item to the
        // listener.
        holder.mItem = object;
        holder.activityNameView.setText(holder.mItem.get("heading") + ":" + holder.mItem.get("title"));

        // The icon is loaded without disk caching, so each bind requests it again.
        Glide.with(activity).load(items.get(position).get("actionDrawable")).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(holder.activityIcon);

        // placeholderImage must be stored as an Integer resource id; the int cast throws
        // otherwise.
        Glide.with(activity).load(holder.mItem.get("imagePath")).apply(RequestOptions.noTransformation())
                .apply(RequestOptions.noAnimation()).apply(RequestOptions.placeholderOf((int)items.get(position).get("placeholderImage"))).into(holder.downloadedImageView);

        // Formats the count with the device locale, so 12345 becomes "12,345" in a US locale.
        // topString must contain this exact text for the highlight below to find it.
        String practiceCompletedCount = NumberFormat.getNumberInstance(Locale.getDefault()).format(Integer.parseInt(items.get(position).get("completedCount").toString()));
        String str = items.get(position).get("topString").toString();
        SpannableString spannableString = new SpannableString(items.get(position).get("topString").toString());
        // The whole line starts in the semi-transparent blue; the spans added below recolour parts
        // of it in full blue.
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.ca_blue_50_transparent)), 0, str.length(),0 );

        // This branch runs only when a recent completer name exists, is non-empty and is not
        // "user" in any letter case. That also guarantees the name has a first letter for the
        // initial below.
        if(items.get(position).get("completedRecentName") != null && !items.get(position).get("completedRecentName").toString().equalsIgnoreCase("") && !items.get(position).get("completedRecentName").toString().equalsIgnoreCase("user")) {
            try {
                // The ring colour cycles every five rows by position; for example, position 7
                // gives 7 % 5 = 2 and a red circle.
                if(position % 5 == 0) {
                    holder.userImageLayout.setBackgroundResource(R.drawable.circle_green);
                } else if(position % 5 == 1) {
                    holder.userImageLayout.setBackgroundResource(R.drawable.circle_yellow);
                } else if (position % 5 == 2) {
                    holder.userImageLayout.setBackgroundResource(R.drawable.circle_red);
                } else if(position % 5 == 3) {
                    holder.userImageLayout.setBackgroundResource(R.drawable.circle_purple);
                } else if(position % 5 == 4) {
                    holder.userImageLayout.setBackgroundResource(R.drawable.circle_light_blue);
                }

                // Names such as "avatar_3" resolve to the drawable of that name in this package;
                // getIdentifier returns 0 when no such drawable exists.
                if (items.get(position).get("avatar").toString().contains("avatar_"))
                {
                    holder.avatarImageView.setVisibility(View.VISIBLE);
                    int avatarResourceId = activity.getResources().getIdentifier(items.get(position).get("avatar").toString(), "drawable", activity.getPackageName());
                    Glide.with(activity).load(avatarResourceId).apply(RequestOptions.circleCropTransform()).
                            apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(holder.avatarImageView);
                }
                else
                {
                    // Rows are recycled, so clearing the pending load and hiding the view stops a
                    // previous row's avatar from showing here.
                    Glide.with(activity).clear(holder.avatarImageView);
                    holder.avatarImageView.setVisibility(View.INVISIBLE);
                }

                holder.userImageView.setVisibility(View.VISIBLE);
                // A valid hellocode loads a remote image into the user image view, so "abc" loads
                // profileImageBasePath + "abc.jpeg".
                if (holder.userImageView != null && CAUtility.isValidString((String) items.get(position).get("hellocode"))) {
                    String profileImageFile = items.get(position).get("hellocode").toString() + ".jpeg";
                    Glide.with(activity).load(profileImageBasePath + profileImageFile).apply(RequestOptions.noTransformation()).
                            apply(RequestOptions.noAnimation()).apply(RequestOptions.circleCropTransform()).into(holder.userImageView);
                } else {
                    // Clears any earlier load on the recycled view so it does not keep another
                    // user's photo.
                    Glide.with(activity).clear(holder.userImageView);
                }

                holder.topSocialContainer.setVisibility(View.VISIBLE);

                holder.userImageLayout.setVisibility(View.VISIBLE);
                final String precentName_user = (String) items.get(position).get("completedRecentName");
                holder.topUserNameView.setVisibility(View.VISIBLE);
                // Upper-cases with a fixed US locale so the initial does not change with the
                // device language.
                holder.nameFirstLetterView.setText(items.get(position).get("completedRecentName").toString().substring(0, 1).toUpperCase(Locale.US));
                // Both the name and the count are located with indexOf. If either is absent from
                // topString, indexOf returns -1 and setSpan throws. The catch below then skips
                // setting the text and the profile click listener for this row.
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.ca_blue)), str.indexOf(precentName_user), str.indexOf(precentName_user) + precentName_user.length(),0 );
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.ca_blue)), str.indexOf(practiceCompletedCount), str.indexOf(practiceCompletedCount) + practiceCompletedCount.length(),0 );
                holder.topUserNameView.setText(spannableString);

                // Opens the completer's public profile with their name, hellocode and avatar, read
                // again from the item at the bound position on click.
                holder.userImageLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("friendName", ((HashMap<String, Object>) items.get(position)).get("completedRecentName").toString());
                        bundle.putBoolean("isCalledFromSearch", true);
                        bundle.putString("helloCode", ((HashMap<String, Object>) items.get(position)).get("hellocode").toString());
                        // The same "avatar_"+position string is the shared-element name passed
                        // below, so the profile screen can match it for the transition.
                        bundle.putString("transitionName", "avatar_"+position);
                        bundle.putBoolean("calledFromPractice", true);
                        bundle.putString("avatarName", ((HashMap<String, Object>) items.get(position)).get("avatar").toString());
                        Intent intent = new Intent(activity, UserPublicProfile.class);
                        intent.putExtras(bundle);
                        // Above API 19 the user image is passed as a shared element named after
                        // the row; otherwise the profile starts without it.
                        if (Build.VERSION.SDK_INT > 19) {
                            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity, holder.userImageView, "avatar_" + position);
                            activity.startActivity(intent, options.toBundle());
                        } else {
                            activity.startActivity(intent);
                        }
                        // Applied after startActivity so the slide animation replaces the default
                        // one for this launch.
                        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                });
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        else
        {
            // Without a completer, the avatar area is hidden and only the count is highlighted. No
            // try surrounds this setSpan, so topString must contain the formatted count or binding
            // throws.
            holder.userImageView.setVisibility(View.GONE);
            holder.topUserNameView.setVisibility(View.VISIBLE);
            holder.userImageLayout.setVisibility(View.GONE);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.ca_blue)), str.indexOf(practiceCompletedCount), str.indexOf(practiceCompletedCount) + practiceCompletedCount.length(),0 );

            // A count of 0 leaves the summary line empty instead of showing the highlighted text.
            if(Integer.parseInt(items.get(position).get("completedCount").toString()) == 0)
            {
                holder.topUserNameView.setText("");
            }
            else
            {
                holder.topUserNameView.setText(spannableString);
            }
        }

        // The like button stays hidden in every row.
        holder.likeButton.setVisibility(View.GONE);

        // Tapping the row launches the item. type, id and coins are stored as text and parsed with
        // Integer.valueOf, which throws NumberFormatException on non-numeric values.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String type = items.get(position).get("type").toString();
                String id = items.get(position).get("id").toString();
                launchItem(Integer.valueOf(type),Integer.valueOf(id),
                        items.get(position).get("title").toString(), Integer.valueOf(items.get(position).get("coins").toString()), holder.questionImageView, position);
            }
        });

        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(activity, holder.shareButton);
                popup.inflate(R.menu.practice_share_options);

                // The loop covers only index 0, dimming the first menu icon to alpha 100 of 255.
                // mutate() gives this drawable its own state, so the same icon shown elsewhere is
                // not dimmed.
                for (int i=0; i<1; i++) {
                    Drawable icon = popup.getMenu().getItem(i).getIcon();
                    icon.mutate();
                    icon.setAlpha(100);
                }

                // Setup menu item selection
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        shareLink = "";
                        baseUri = Uri.parse("https://studyapp.example/");
                        // appendPath encodes the folder name as a single path segment.
                        baseUri = baseUri.buildUpon().appendPath(items.get(position).get("imageFolder").toString()).build();

                        final String imageFolderName = items.get(position).get("imageFolder").toString();
                        // Remove invalid/special characters
                        String contentTitle = CAUtility.stripNonValidXMLCharacters(items.get(position).get("title").toString().trim().replaceAll("[\n\r\n\t<>]", " ").replaceAll("'", "").replaceAll("\\p{P}", " ").trim().replaceAll("( )+", " ").replaceAll(" ", "-"));

                        // The link is root/imageFolder/id/slug. For example, the title "Don't
                        // Stop: Part 2" loses its apostrophe, its colon becomes a space, the
                        // spaces collapse and the slug becomes "Dont-Stop-Part-2". Folder "video"
                        // and id "42" then give <root>/video/42/Dont-Stop-Part-2. id must be a
                        // String here or the cast throws.
                        shareLink = baseUri.buildUpon().appendPath((String) items.get(position).get("id")).build().toString();
                        shareLink = shareLink + "/" + contentTitle;

                        shareUrl = shareLink;

                        // The in-app message to a friend uses shareMessage, which carries the link
                        // without the learn_text prefix added next.
                        shareMessage = "Hey! I really like this " + imageFolderName + ". Check it out here.\n\n" + shareLink;

                        // Adding share message
                        shareLink = activity.getString(R.string.learn_text) + "\n\n" + shareLink;

                        Log.d("APP_URI", shareLink);
                        // The popup closes before the chosen action starts.
                        popup.dismiss();

                        switch (item.getItemId()) {
                            // Sends the message to the friend picker, then logs an "Internal"
                            // share event.
                            case R.id.shareWithFriend:
                                Intent intent = new Intent(activity, SelectFriendActivity.class);
                                intent.putExtra("url", shareMessage);
                                activity.startActivity(intent);
                                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);

                                String imageFolder = (String) items.get(position).get("imageFolder");
                                String id = ((String) items.get(position).get("id"));
                                CAUtility.sendSharedEvent(CAApplication.getApplication(), "Internal", id, CAUtility.toCamelCase(imageFolder));
                                break;
                            // Offers the prefixed link to other apps through the system chooser. A
                            // launch failure is caught, and the share-click event is sent either
                            // way.
                            case R.id.share:
                                String imageFolder2 = items.get(position).get("imageFolder").toString();
                                String id2 = items.get(position).get("id").toString();

                                String shareTitle = activity.getString(R.string.invite_mail_email_chooser);
                                Intent sharingIntent2 = new Intent(Intent.ACTION_SEND);
                                sharingIntent2.setType("text/plain");
                                sharingIntent2.putExtra(Intent.EXTRA_TEXT, shareLink);

                                try {
                                    activity.startActivity(Intent.createChooser(sharingIntent2, shareTitle));
                                } catch (Exception e) {
                                    if (CAUtility.isDebugModeOn) {
                                        CAUtility.printStackTrace(e);
                                    }
                                }

                                CAUtility.sendShareClickedEvent(CAApplication.getApplication(), id2, CAUtility.toCamelCase(imageFolder2));
                                break;
                        }
                        // Returning false does not mark the click as consumed; the popup was
                        // already dismissed above.
                        return false;
                    }
                });

                // The helper wraps the popup's menu so setForceShowIcon can be applied. It is
                // shown only while the activity is not destroyed.
                MenuPopupHelper menuHelper = new MenuPopupHelper(activity, (MenuBuilder) popup.getMenu(), holder.shareButton);
                menuHelper.setForceShowIcon(true);
                if (!CAUtility.isActivityDestroyed(activity)) {
                    menuHelper.show();
                }
            }
        });

        // Builds the same link and prefixed text as the share menu, then hands them to
        // CALinkShareUtility. The share event is logged only when that call returns true.
        holder.whatsAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareLink = "";
                baseUri = Uri.parse("https://studyapp.example/");
                baseUri = baseUri.buildUpon().appendPath(items.get(position).get("imageFolder").toString()).build();

                final String imageFolderName = items.get(position).get("imageFolder").toString();
                // Remove invalid/special characters
                String contentTitle = CAUtility.stripNonValidXMLCharacters(items.get(position).get("title").toString().trim().replaceAll("[\n\r\n\t<>]", " ").replaceAll("'", "").replaceAll("\\p{P}", " ").trim().replaceAll("( )+", " ").replaceAll(" ", "-"));

                shareLink = baseUri.buildUpon().appendPath((String) items.get(position).get("id")).build().toString();
                shareLink = shareLink + "/" + contentTitle;

                shareUrl = shareLink;

                shareMessage = "Hey! I really like this " + imageFolderName + ". Check it out here.\n\n" + shareLink;

                // Adding share message
                shareLink = activity.getString(R.string.learn_text) + "\n\n" + shareLink;

                Log.d("APP_URI", shareLink);

                if(CALinkShareUtility.onShareViaWhatsappClicked(activity, shareLink, null)) {
                    sendShareEvent(position, "whatsApp");
                }
            }
        });

        // A whole-row tap reports the bound item to the fragment's listener when one was supplied.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    listener.onListFragmentInteraction(holder.mItem);
                }
            }
        });
    }
    @Override
    public StudyRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView adds the row itself, while the row still takes the
        // parent's layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_practice_section, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Caches each child view of a row once at creation so binding does not repeat findViewById.
     * mItem is reassigned on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public LinearLayout mainLayout, imageScreamerLayout, parentLayout;
        public RelativeLayout coinsLayout, topSocialContainer, userImageLayout, centerCircle, tileImageContainer;
        public TextView userNameView, activityNameView, coinCountView, topUserNameView, nameFirstLetterView;
        public CAImageView downloadedImageView;
        public CACircularImageView userImageView, avatarImageView;
        public HashMap<String, Object> mItem;
        public ImageView questionImageView, whatsAppButton, shareButton, likeButton, activityIcon, teacherIconView;

        /**
         * Each cast must match the view type in listitem_practice_section, or creating the row
         * throws ClassCastException.
         */
        public ViewHolder(View view) {
            super(view);
            mView = view;
            parentLayout = (LinearLayout) mView.findViewById(R.id.parent);
            whatsAppButton = (ImageView) mView.findViewById(R.id.whatsAppIcon);
            shareButton = (ImageView) mView.findViewById(R.id.shareIcon);
            likeButton = (ImageView) mView.findViewById(R.id.likeIcon);
            userImageLayout = (RelativeLayout) mView.findViewById(R.id.userImageLayout);
            tileImageContainer = (RelativeLayout) mView.findViewById(R.id.tileImageContainer);
            imageScreamerLayout = (LinearLayout) mView.findViewById(R.id.imageScreamer);
            activityIcon = (ImageView) mView.findViewById(R.id.imageIcon1);
            coinCountView = (TextView) mView.findViewById(R.id.coinCount);
            userNameView = (TextView) mView.findViewById(R.id.userName);
            activityNameView = (TextView) mView.findViewById(R.id.activityName);
            topUserNameView = (TextView) mView.findViewById(R.id.topUserName);
            topSocialContainer = (RelativeLayout) mView.findViewById(R.id.topSocialContainer);
            userImageView = (CACircularImageView) mView.findViewById(R.id.userImage);
            avatarImageView = (CACircularImageView) mView.findViewById(R.id.userImageAvatar);
            questionImageView = (ImageView) mView.findViewById(R.id.questionImage); // Thumbnail
            centerCircle = (RelativeLayout) mView.findViewById(R.id.centerCircle);
            downloadedImageView = (CAImageView) mView.findViewById(R.id.activityDownloadedImageView);
            coinsLayout = (RelativeLayout) mView.findViewById(R.id.coinsLayout);
            nameFirstLetterView = (TextView) mView.findViewById(R.id.nameFirstLetter);
            mainLayout = (LinearLayout) mView.findViewById(R.id.main_layout);
            teacherIconView = (ImageView) mView.findViewById(R.id.teacherIcon);
        }
    }
}
