package com.SyleNex.user.profile;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.views.RoundedImageView;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.SyleNex.landingpage.Practice;
import com.SyleNex.premium.credits.P2CreditsUpdateListener;
import com.SyleNex.settings.defaults.Defaults;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Activity to show Public User Profile
 */

public class UserPublicProfile extends CAFragmentActivity
        implements TeacherStudyMaterialFragmentNew.OnListFragmentInteractionListener, P2CreditsUpdateListener {
    /**
     * This field is static, so every open profile shares it, including the nested profile that a
     * follower row opens on top of this one.
     */
    public static ProfileLocationListener locationListener;
    public boolean isFriend;
    public ImageView avatarImage;
    public ImageView availableIcon;
    public ImageView addFriendIcon;
    public ImageView userImage;
    public TextView nameText;
    public TextView helloCodeText;
    public FrameLayout rootView;
    public TextView backText;
    public boolean isFriendRequestSent;
    public TextView displayPicLetter;
    public TextView followersText;
    public TextView bioText;
    public LocationManager locationManager;
    public TextView locationText;
    public TextView locationSubtitle;
    public ImageView linkImage;
    public LinearLayout locationLayout;
    public LocationStoreTask locationStoreTask;
    public float avatarHeightRatio = 0.0F;
    public String profileBaseUrl = "https://app.example/profile/";
    public String helloCode = "";
    public ArrayList<HashMap<String, String>> conversationItems = new ArrayList<>();
    public ArrayList<HashMap<String, String>> dubbingList = new ArrayList<>();
    public String titleText = "";
    public boolean isLocationSet = false;
    public int pageOffset = 0;

    /**
     * Description : FollowersAdapter
     * Function : extends RecyclerView.Adapter
     */
    public class FollowersAdapter extends RecyclerView.Adapter<FollowersAdapter.ViewHolder> {
        public Context context;
        public LayoutInflater inflater;

        public FollowersAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            // The count is read from the activity's list on every call, so changes to that list
            // must be followed by a notify call.
            return UserPublicProfile.getFollowerItems(UserPublicProfile.this).size();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Any missing key, such as a null helloCode or imageName, throws inside this block.
            // The exception is only printed, and the row keeps whatever the recycled holder last
            // showed from that step onward.
            try {
                // A map holding the "loadmore" key is a sentinel row. It shows only the progress
                // bar and none of the follower fields.
                if (((HashMap) UserPublicProfile.getFollowerItems(UserPublicProfile.this).get(position)).containsKey("loadmore")) {
                    ViewHolder.getLoadingBar(holder).setVisibility(View.VISIBLE);
                    ViewHolder.getInnerContainer(holder).setVisibility(View.GONE);
                } else {
                    ViewHolder.getLoadingBar(holder).setVisibility(View.GONE);
                    ViewHolder.getInnerContainer(holder).setVisibility(View.VISIBLE);
                    ViewHolder.getTitleView(holder)
                            .setText((CharSequence) ((HashMap) UserPublicProfile.getFollowerItems(UserPublicProfile.this).get(position))
                            .get("name"));
                    ViewHolder.getHelloCodeView(holder)
                            .setText(((String) ((HashMap) UserPublicProfile.getFollowerItems(UserPublicProfile.this).get(position))
                            .get("helloCode")).toString());
                    // Cycle the placeholder circle colour over four backgrounds
                    if (position % 4 == 0) {
                        // Position 0, 4, 8 and so on get yellow. Position 5 gives 5 % 4 = 1, which
                        // is red.
                        ViewHolder.getImageLayout(holder).setBackgroundResource(com.helloenglish.ielts.R.drawable.circle_yellow);
                    } else if (position % 4 == 1) {
                        ViewHolder.getImageLayout(holder).setBackgroundResource(com.helloenglish.ielts.R.drawable.circle_red);
                    } else if (position % 4 == 2) {
                        ViewHolder.getImageLayout(holder).setBackgroundResource(com.helloenglish.ielts.R.drawable.circle_purple);
                    } else if (position % 4 == 3) {
                        ViewHolder.getImageLayout(holder).setBackgroundResource(com.helloenglish.ielts.R.drawable.circle_light_blue);
                    }
                    ViewHolder.getNameLetterView(holder).setVisibility(View.VISIBLE);
                    String imageName = (String) ((HashMap) UserPublicProfile.getFollowerItems(UserPublicProfile.this).get(position))
                            .get("imageName");
                    // Names starting with "avatar_" are looked up as drawable resources in the
                    // app's own package. Any other value is passed to Glide as a URL or path.
                    if (imageName.startsWith("avatar_")) {
                        int identifier = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
                        // getIdentifier returns 0 for an unknown name. In that case nothing is
                        // loaded and the initial letter stays visible.
                        if (identifier > 0) {
                            Glide.with(UserPublicProfile.this).asBitmap().load(identifier)
                                    .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target,
                                        DataSource source, boolean isFirstResource) {
                                    // The letter is hidden only once a bitmap arrives. Returning
                                    // false leaves Glide's own handling of the target in place.
                                    ViewHolder.getNameLetterView(holder).setVisibility(View.GONE);
                                    return false;
                                }

                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                        Target<Bitmap> target, boolean isFirstResource) {
                                    // On failure the letter stays visible as the fallback.
                                    return false;
                                }
                            }).into(ViewHolder.getUserImageView(holder));
                        }
                    } else {
                        // thumbnail(0.1F) first loads the same image at a tenth of the target
                        // size. For a 400 px view that is a 40 px preview.
                        Glide.with(UserPublicProfile.this).asBitmap().load(imageName).thumbnail(0.1F)
                                .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target,
                                    DataSource source, boolean isFirstResource) {
                                ViewHolder.getNameLetterView(holder).setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target,
                                    boolean isFirstResource) {
                                return false;
                            }
                        }).into(ViewHolder.getUserImageView(holder));
                    }
                    // The listener reads holder.getAdapterPosition() when the click happens rather
                    // than using the bound position. A click then opens the follower now at that
                    // row, even if the list has shifted since binding.
                    ViewHolder.getParentLayout(holder).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle bundle = new Bundle();
                            bundle.putString("friendName",
                                    (String) ((HashMap) UserPublicProfile.getFollowerItems(UserPublicProfile.this)
                                    .get(holder.getAdapterPosition())).get("name"));
                            bundle.putBoolean("isCalledFromSearch", true);
                            bundle.putString("helloCode",
                                    (String) ((HashMap) UserPublicProfile.getFollowerItems(UserPublicProfile.this)
                                    .get(holder.getAdapterPosition())).get("helloCode"));
                            // This opens a new instance of this same activity for the follower and
                            // leaves the current profile in the back stack.
                            Intent intent = new Intent(UserPublicProfile.this, UserPublicProfile.class);
                            intent.putExtras(bundle);
                            UserPublicProfile.this.startActivity(intent);
                            UserPublicProfile.this.overridePendingTransition(com.helloenglish.ielts.R.anim.right_in,
                                    com.helloenglish.ielts.R.anim.left_out);
                        }
                    });
                    // An empty name throws here. Because this is the last binding step, the catch
                    // below only skips the letter, and the rest of the row stays bound.
                    ViewHolder.getNameLetterView(holder)
                            .setText("" + ((String) ((HashMap) UserPublicProfile.getFollowerItems(UserPublicProfile.this).get(position))
                            .get("name")).toString().charAt(0));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
            // With a null parent, the layout_ attributes on the XML root are not applied to the
            // item view.
            View view = inflater.inflate(com.helloenglish.ielts.R.layout.listitem_my_followers, null);
            return new ViewHolder(view);
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public LinearLayout parentLayout;
            public LinearLayout innerContainer;
            public TextView titleView;
            public TextView nameLetterView;
            public TextView helloCodeView;
            public RoundedImageView userImageView;
            public RelativeLayout imageLayout;
            public ProgressBar loadingBar;

            public ViewHolder(View view) {
                super(view);
                parentLayout = (LinearLayout) view.findViewById(com.helloenglish.ielts.R.id.parent);
                innerContainer = (LinearLayout) view.findViewById(com.helloenglish.ielts.R.id.innerContainer);
                titleView = (TextView) view.findViewById(com.razorpay.R.id.title);
                nameLetterView = (TextView) view.findViewById(com.helloenglish.ielts.R.id.userNameLetter);
                helloCodeView = (TextView) view.findViewById(com.helloenglish.ielts.R.id.hellocodeTV);
                userImageView = (RoundedImageView) view.findViewById(com.helloenglish.ielts.R.id.userImage);
                imageLayout = (RelativeLayout) view.findViewById(com.helloenglish.ielts.R.id.imageLayout);
                loadingBar = (ProgressBar) view.findViewById(com.helloenglish.ielts.R.id.loadingBar);
                view.setOnClickListener(this);
            }

            public static ProgressBar getLoadingBar(ViewHolder holder) {
                return holder.loadingBar;
            }

            public static LinearLayout getInnerContainer(ViewHolder holder) {
                return holder.innerContainer;
            }

            public static TextView getTitleView(ViewHolder holder) {
                return holder.titleView;
            }

            public static TextView getHelloCodeView(ViewHolder holder) {
                return holder.helloCodeView;
            }

            public static RelativeLayout getImageLayout(ViewHolder holder) {
                return holder.imageLayout;
            }

            public static TextView getNameLetterView(ViewHolder holder) {
                return holder.nameLetterView;
            }

            public static RoundedImageView getUserImageView(ViewHolder holder) {
                return holder.userImageView;
            }

            public static LinearLayout getParentLayout(ViewHolder holder) {
                return holder.parentLayout;
            }

            @Override
            public void onClick(View view) {}
        }
    }

    /**
     * Description : SafeLinearLayoutManager
     * Function : LinearLayoutManager that swallows exceptions thrown while laying out children
     */
    public class SafeLinearLayoutManager extends LinearLayoutManager {
        public SafeLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // Exceptions thrown during layout are printed and not rethrown. A failed layout pass
            // therefore does not crash the activity.
            try {
                super.onLayoutChildren(recycler, state);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Description : MyDubbingListAdapter
     * Function : extends BaseAdapter
     */
    public class MyDubbingListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        @Override
        public int getCount() {
            return UserPublicProfile.this.dubbingList.size();
        }

        @Override
        public long getItemId(int position) {
            // The id is the map's content hash. Two rows with equal maps share an id, and changing
            // a map's entries changes its id.
            return UserPublicProfile.this.dubbingList.get(position).hashCode();
        }

        @Override
        public View getView(int position, View view, ViewGroup group) {
            // Views are recycled, so every visibility this row changes must be set again for each
            // kind of row.
            if (view == null) {
                view = UserPublicProfile.this.getLayoutInflater()
                        .inflate(com.helloenglish.ielts.R.layout.listview_my_dubbing_selector_row, group, false);
            }
            RelativeLayout taskLayout = (RelativeLayout) view.findViewById(com.helloenglish.ielts.R.id.task_layout);
            ImageView taskImage = (ImageView) view.findViewById(com.helloenglish.ielts.R.id.task_image);
            TextView titleView = (TextView) view.findViewById(com.razorpay.R.id.text);
            TextView subtitleView = (TextView) view.findViewById(com.helloenglish.ielts.R.id.subtitle);
            TextView dateView = (TextView) view.findViewById(com.jirbo.adcolony.R.id.date);
            TextView loadMoreView = (TextView) view.findViewById(com.helloenglish.ielts.R.id.tvLoadMore);
            TextView noMoreView = (TextView) view.findViewById(com.helloenglish.ielts.R.id.tvNoMoreSearch);
            LinearLayout likeLayout = (LinearLayout) view.findViewById(com.helloenglish.ielts.R.id.likeLayout);
            TextView likesView = (TextView) view.findViewById(com.helloenglish.ielts.R.id.likes);
            TextView dislikesView = (TextView) view.findViewById(com.helloenglish.ielts.R.id.dislikes);
            // The "no more" label is always hidden, whatever kind of row this is.
            noMoreView.setVisibility(View.GONE);
            // A map with the "loadmore" key stands for the load-more row instead of a dubbing.
            if (getItem(position).containsKey("loadmore")) {
                loadMoreView.setVisibility(View.VISIBLE);
                taskLayout.setVisibility(View.GONE);
                loadMoreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clicked) {
                        // The text change is the only feedback. Each tap starts its own background
                        // thread.
                        loadMoreView.setText("Loading...");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                UserPublicProfile.loadMoreDubbings(UserPublicProfile.this);
                            }
                        }).start();
                    }
                });
            } else {
                loadMoreView.setVisibility(View.GONE);
                taskLayout.setVisibility(View.VISIBLE);
                titleView.setText((CharSequence) getItem(position).get("title"));
                // The subtitle uses previewId while the image below uses dubbingId, so an item
                // needs both keys.
                subtitleView.setText("Dubbing " + (String) getItem(position).get("previewId"));
                if (getItem(position).containsKey("likes")) {
                    likesView.setText((CharSequence) getItem(position).get("likes"));
                    likeLayout.setVisibility(View.VISIBLE);
                    if (getItem(position).containsKey("dislikes")) {
                        dislikesView.setText((CharSequence) getItem(position).get("dislikes"));
                    }
                }
                if (getItem(position).containsKey("createdAt")) {
                    dateView.setText((CharSequence) getItem(position).get("createdAt"));
                }
                // For example, dubbingId "42" gives RESOURCES_BASE_PATH +
                // "English-App/DubbingGame/Images/42.webp". A missing dubbingId concatenates as
                // "null".
                String imageUrl = Defaults.RESOURCES_BASE_PATH + "English-App/DubbingGame/Images/"
                        + (String) getItem(position).get("dubbingId") + ".webp";
                Glide.with(UserPublicProfile.this).load(imageUrl).thumbnail(0.1F)
                        .apply(RequestOptions.placeholderOf(com.helloenglish.ielts.R.drawable.conversation_placeholder_yellow))
                        .into(taskImage);
            }
            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String url = "https://app.example/game-dubbing-preview/"
                    + (String) UserPublicProfile.this.dubbingList.get(position).get("previewId");
            Intent intent = new Intent(UserPublicProfile.this, NewDeeplinkUtility.class);
            intent.putExtra("isCalledFromApp", "true");
            intent.putExtra("url", url);
            UserPublicProfile.this.startActivity(intent);
            // The profile is finished after the preview starts, so Back from the preview does not
            // return here.
            UserPublicProfile.this.finish();
            UserPublicProfile.this.overridePendingTransition(com.helloenglish.ielts.R.anim.right_in,
                    com.helloenglish.ielts.R.anim.left_out);
        }

        @Override
        public HashMap<String, String> getItem(int position) {
            return UserPublicProfile.this.dubbingList.get(position);
        }
    }

    /**
     * Description : MyConversationListAdapter
     * Function : extends BaseAdapter
     */
    public class MyConversationListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener,
            AdapterView.OnItemLongClickListener {
        @Override
        public int getCount() {
            return UserPublicProfile.this.conversationItems.size();
        }

        @Override
        public long getItemId(int position) {
            return UserPublicProfile.this.conversationItems.get(position).hashCode();
        }

        @Override
        public View getView(int position, View view, ViewGroup group) {
            if (view == null) {
                view = UserPublicProfile.this.getLayoutInflater()
                        .inflate(com.helloenglish.ielts.R.layout.listview_my_conversation_selector_row, group, false);
            }
            RelativeLayout taskLayout = (RelativeLayout) view.findViewById(com.helloenglish.ielts.R.id.task_layout);
            ImageView taskImage = (ImageView) view.findViewById(com.helloenglish.ielts.R.id.task_image);
            TextView titleView = (TextView) view.findViewById(com.razorpay.R.id.text);
            TextView subtitleView = (TextView) view.findViewById(com.helloenglish.ielts.R.id.subtitle);
            TextView dateView = (TextView) view.findViewById(com.jirbo.adcolony.R.id.date);
            TextView loadMoreView = (TextView) view.findViewById(com.helloenglish.ielts.R.id.tvLoadMore);
            TextView noMoreView = (TextView) view.findViewById(com.helloenglish.ielts.R.id.tvNoMoreSearch);
            LinearLayout likeLayout = (LinearLayout) view.findViewById(com.helloenglish.ielts.R.id.likeLayout);
            TextView likesView = (TextView) view.findViewById(com.helloenglish.ielts.R.id.likes);
            TextView dislikesView = (TextView) view.findViewById(com.helloenglish.ielts.R.id.dislikes);
            noMoreView.setVisibility(View.GONE);
            // A map with the "loadmore" key stands for the load-more row instead of a
            // conversation.
            if (getItem(position).containsKey("loadmore")) {
                loadMoreView.setVisibility(View.VISIBLE);
                taskLayout.setVisibility(View.GONE);
                loadMoreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clicked) {
                        loadMoreView.setText("Loading...");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                UserPublicProfile.loadMoreConversations(UserPublicProfile.this);
                            }
                        }).start();
                    }
                });
            } else {
                loadMoreView.setVisibility(View.GONE);
                taskLayout.setVisibility(View.VISIBLE);
                titleView.setText((CharSequence) getItem(position).get("title"));
                subtitleView.setText("Conversation " + (String) getItem(position).get("previewId"));
                if (getItem(position).containsKey("likes")) {
                    likesView.setText((CharSequence) getItem(position).get("likes"));
                    likeLayout.setVisibility(View.VISIBLE);
                    if (getItem(position).containsKey("dislikes")) {
                        dislikesView.setText((CharSequence) getItem(position).get("dislikes"));
                    }
                }
                if (getItem(position).containsKey("createdAt")) {
                    dateView.setText((CharSequence) getItem(position).get("createdAt"));
                }
                // For example, previewId "17" gives Practice.BASE_PATH +
                // "conversation_preview/conversation_preview_17.webp".
                String imageUrl = Practice.BASE_PATH + "conversation_preview/conversation_preview_"
                        + (String) getItem(position).get("previewId") + ".webp";
                Glide.with(UserPublicProfile.this).load(imageUrl).thumbnail(0.1F)
                        .apply(RequestOptions.placeholderOf(com.helloenglish.ielts.R.drawable.conversation_placeholder_yellow))
                        .into(taskImage);
            }
            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String url = "https://app.example/conversation_preview/"
                    + (String) UserPublicProfile.this.conversationItems.get(position).get("previewId");
            Intent intent = new Intent(UserPublicProfile.this, NewDeeplinkUtility.class);
            intent.putExtra("isCalledFromApp", "true");
            intent.putExtra("url", url);
            // Unlike the dubbing list, the conversation preview is told whether this is the user's
            // own profile.
            intent.putExtra("isUserProfile", UserPublicProfile.this.isUserProfile());
            UserPublicProfile.this.startActivity(intent);
            // The profile is finished after the preview starts, so Back from the preview does not
            // return here.
            UserPublicProfile.this.finish();
            UserPublicProfile.this.overridePendingTransition(com.helloenglish.ielts.R.anim.right_in,
                    com.helloenglish.ielts.R.anim.left_out);
        }

        /**
         * Description : onItemLongClick Method
         * Function : asks the profile owner to confirm removal of a conversation video
         */
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Only the owner's own profile offers deletion. For anyone else the long press is not
            // consumed.
            if (!UserPublicProfile.this.isUserProfile()) {
                return false;
            }
            try {
                // The previewId is captured when the long press happens. The dialog therefore
                // deletes that item even if the list changes while it is open.
                String previewId = UserPublicProfile.this.conversationItems.get(position).get("previewId");
                AlertDialog.Builder builder = new AlertDialog.Builder(UserPublicProfile.this);
                View dialogView = LayoutInflater.from(UserPublicProfile.this)
                        .inflate(com.helloenglish.ielts.R.layout.alert_dialog, null);
                TextView negativeButton = (TextView) dialogView.findViewById(com.helloenglish.ielts.R.id.negativeButton);
                TextView positiveButton = (TextView) dialogView.findViewById(com.helloenglish.ielts.R.id.positiveButton);
                ((TextView) dialogView.findViewById(com.helloenglish.ielts.R.id.titleText))
                        .setText(UserPublicProfile.this.getString(com.helloenglish.ielts.R.string.remove_video_popup_text));
                builder.setView(dialogView);
                builder.setInverseBackgroundForced(true);
                AlertDialog dialog = builder.create();
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clicked) {
                        // Cancelling only closes the dialog. No delete is started.
                        dialog.cancel();
                    }
                });
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clicked) {
                        // The dialog is closed before the network check, so it goes away even when
                        // offline.
                        dialog.dismiss();
                        // Offline, only a toast is shown. The offset and any running task are left
                        // untouched.
                        if (CAUtility.isConnectedToInternet(UserPublicProfile.this.getApplicationContext())) {
                            // Paging restarts from offset 0 before the delete runs.
                            UserPublicProfile.setPageOffset(UserPublicProfile.this, 0);
                            // At most one delete task is tracked. A running one is cancelled, with
                            // interruption allowed, before its replacement starts.
                            if (UserPublicProfile.getDeleteTask(UserPublicProfile.this) != null) {
                                UserPublicProfile.getDeleteTask(UserPublicProfile.this).cancel(true);
                            }
                            UserPublicProfile.setDeleteTask(UserPublicProfile.this, new VideoDeleteTask());
                            // THREAD_POOL_EXECUTOR lets the delete run in parallel instead of
                            // queueing behind other AsyncTasks on the default serial executor.
                            UserPublicProfile.getDeleteTask(UserPublicProfile.this)
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{previewId});
                        } else {
                            Toast.makeText(UserPublicProfile.this.getApplicationContext(),
                                    com.helloenglish.ielts.R.string.network_error_1, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // Showing a dialog on a destroyed activity throws, so it is shown only while the
                // activity is alive.
                if (!CAUtility.isActivityDestroyed(UserPublicProfile.this)) {
                    dialog.show();
                }
            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            // Returning true consumes the long press, so no item click follows it.
            return true;
        }

        @Override
        public HashMap<String, String> getItem(int position) {
            return UserPublicProfile.this.conversationItems.get(position);
        }
    }
}
