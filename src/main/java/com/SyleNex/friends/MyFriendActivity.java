/*
 * Shows the signed-in user's friend ranking, built from the locally stored friend list.
 * FriendListTask first writes the user as a row, then reads the list for the current source
 * language off the UI thread. parseFriendsJson then splits it into followed people, which become
 * ranked rows in FriendsListAdapter, and pending followers, which drive the footer and go to
 * PendingRequestActivity. A server refresh is queued through FriendListDownloadService on the
 * first load and on pull-to-refresh. SyncReceiver, registered in onResume and removed in onStop,
 * rereads the local list when a "Success" message arrives. The shared friendTask field holds at
 * most one list load, and each start point cancels the previous one before starting a new one.
 */
package com.SyleNex.friends;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.views.CACircularImageView;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.FriendsFollowers;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.imageurlloader.CircularImageLoader;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.user.profile.UserPublicProfile;
import com.helloenglish.ielts.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFriendActivity extends CAActivity {
   public SwipeRefreshLayout pullToRefresh, loadingRefresh;
   public DatabaseInterface databaseInterface;
   public ListView friendsList;
   /**
    * Rows for the people the user follows, rebuilt from scratch by parseFriendsJson; each map uses
    * the string keys that FriendsListAdapter reads (email, name, coins, city, image and so on).
    */
   public ArrayList<HashMap<String, String>> friendItems;
   /**
    * Raw JSON of every entry whose isFollowing is not "true"; its length sets the footer text and
    * its string form is handed to PendingRequestActivity.
    */
   public JSONArray pendingJson;
   public RelativeLayout footerLayout, loadingLayout, noFriendLayout, addFriendsLayout;
   public TextView pendingRequestText;
   /**
    * Action matched by the IntentFilter built in onResume; SyncReceiver only gets local broadcasts
    * carrying this action.
    */
   public static final String SYNC_FRIEND_LIST = "com.syleNex.friend.sync";
   public SyncReceiver syncReceiver;
   /**
    * The list load currently tracked; onResume restarts it if onStop left it cancelled, and
    * onDestroy cancels it and clears it.
    */
   public FriendListTask friendTask;
   /**
    * Screen density factor, used to turn 60dp into pixels for the user's own picture; for example,
    * density 3.0 gives 180 px.
    */
   public float density;
   /**
    * Screen width in dp, for example 1080 px / 2.75 = about 392.7; passed to the icon helpers in
    * downloadBitmap.
    */
   public float screenWidthDp;
   /**
    * True only until the first local read finishes, so that exactly one server fetch follows the
    * first load.
    */
   public boolean initialLoad = false;

   /**
    * Reads the stored friend list on a pool thread and applies it to the views in onPostExecute on
    * the UI thread.
    */
   public class FriendListTask extends AsyncTask<Void, Void, Boolean> {
      public JSONArray loadedFriends;


      @Override
      public void onPreExecute() {
         // Swipe refresh stays off while the local read runs; setLoadingIndicator(false, ...) in
         // onPostExecute or onCancelled turns it back on after its 500 ms delay.
         pullToRefresh.setEnabled(false);
         noFriendLayout.setVisibility(View.GONE);
      }

      @Override
      public Boolean doInBackground(Void... params) {
         if (isCancelled())
            return false;
         // A false result here reaches onPostExecute's failure branch, because the task was not
         // cancelled.
         if (CAUtility.isActivityDestroyed(MyFriendActivity.this))
            return false;
         JSONArray friendsObject = new JSONArray();
         String language = Defaults.getInstance(MyFriendActivity.this).fromLanguage;
         String userEmail = UserEarning.getUserId(MyFriendActivity.this);
         // Only the first element of the returned earnings array is used, as the user's own coin
         // total.
         int coins[] = databaseInterface.getUserEarning(userEmail, Defaults.getInstance(getApplicationContext()).fromLanguageId, 0);

         String name = Preferences.get(MyFriendActivity.this, "USER_FIRSTNAME", "Me");
         // Keeps only the first word of the stored name; "Anna Maria" gives "Anna", and an unset
         // name gives "Me".
         String[] firstName = name.split(" ");
         String nameToVariable = firstName[0];

         FriendsFollowers mySelf = new FriendsFollowers();
         mySelf.setFriendId(userEmail);
         mySelf.setName(nameToVariable);
         mySelf.setCoins(coins[0]);
         mySelf.setRank(0);
         // "myImage" is a marker value: ImageLoadTask sees it and loads the user's own picture
         // from preferences instead of downloading a file.
         mySelf.setImage("myImage");
         mySelf.setCity(Preferences.get(getApplicationContext(), "LOCATION_CITY_SERVER", ""));
         mySelf.setCountry(Preferences.get(getApplicationContext(), "LOCATION_COUNTRY", ""));
         // Marking the user as following makes parseFriendsJson keep this row as a list entry
         // rather than as a pending request.
         mySelf.setIsFollowing("true");
         mySelf.setIsFollower("true");
         mySelf.setHelloCode(Preferences.get(getApplicationContext(), "USER_HELLO_CODE", ""));
         mySelf.setLanguage(language);
         // Stores the user as a row with rank 0 before the list is read, so getFriendList returns
         // the user alongside the people FriendListDownloadService stored.
         FriendsFollowers.update(mySelf);

         // An empty list is reported as failure, so onPostExecute either shows the offline toast
         // or triggers the first server fetch.
         friendsObject = FriendsFollowers.getFriendList(language);
         if (friendsObject.length() == 0)
            return false;

         // Kept for onPostExecute, which replaces friendItems and pendingJson on the UI thread.
         loadedFriends = friendsObject;
         return true;
      }

      @Override
      public void onCancelled(Boolean result) {
         // A cancelled load still hides the loading layout and re-enables swipe refresh, so the
         // screen is not left stuck in a loading state.
         setLoadingIndicator(false, true);
      }

      @Override
      public void onPostExecute(Boolean result) {
         setLoadingIndicator(false, true);
         // Clears any overscroll header on the list.
         friendsList.setOverscrollHeader(null);

         if (result) {
            parseFriendsJson(loadedFriends);
            int num = pendingJson.length();
            // The no-friend layout, hidden in onPreExecute, is shown again only here: when there
            // are pending requests but no followed rows.
            if (num > 0) {
               if (friendItems != null && friendItems.size() == 0)
                  noFriendLayout.setVisibility(View.VISIBLE);

               footerLayout.setVisibility(View.VISIBLE);
               // One request uses the singular string; for example, 3 requests use the plural
               // string formatted with 3.
               if (num == 1)
                  pendingRequestText.setText(String.format(Locale.US, getString(R.string.pending_friend_request), num));
               else
                  pendingRequestText.setText(String.format(Locale.US, getString(R.string.pending_friend_requests), num));
            } else {
               footerLayout.setVisibility(View.GONE);
            }
            updateAdapter();
            // After the first successful local read, a single server fetch is queued; clearing the
            // flag stops later reloads from fetching again.
            if (initialLoad) {
               fetchFriends();
               initialLoad = false;
            }
         } else {
            // On failure, an offline device only gets a toast, while an online device on its first
            // load queues the server fetch.
            if (!CAUtility.isConnectedToInternet(getApplicationContext())) {
               Toast toast = Toast.makeText(getApplicationContext(), "Check your internet connection and refresh this list." , Toast.LENGTH_SHORT);
               CAUtility.setToastStyling(toast, getApplicationContext());
               Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
               if(typeface != null){
                  CAUtility.setFontToAllTextView(MyFriendActivity.this, toast.getView(), typeface);
               }
               toast.show();
            }else{
               if (initialLoad) {
                  fetchFriends();
                  initialLoad = false;
               }
            }
         }
      }
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Request code 1 comes from the pending-requests footer and 2 from a row's public profile;
      // an OK result from either reloads the local list.
      if ((requestCode == 1 || requestCode == 2) && resultCode == RESULT_OK) {
         // The loading layout appears after 500 ms; any exception from setting its visibility is
         // ignored.
         loadingLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
               try {
                  loadingLayout.setVisibility(View.VISIBLE);
               } catch (Exception e) {

               }
            }
         }, 500);
         // Cancels the previous load before replacing it, so two loads never write friendItems one
         // after the other out of order.
         if (friendTask != null) {
            friendTask.cancel(true);
            friendTask = null;
         }
         friendTask = new FriendListTask();
         // On these versions, executeOnExecutor with the thread pool lets the load run alongside
         // image tasks instead of queueing behind them on the serial default.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            friendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
         } else
            friendTask.execute();
      }
   }


   /**
    * Adapter class to provide view with current data
    */
   public class FriendsListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

      /**
       * The adapter's own row list, replaced wholesale by refreshList.
       */
      public ArrayList<HashMap<String, String>> friendList;

      public FriendsListAdapter(ArrayList<HashMap<String, String>> friendData) {
         super();
         // Copies the given list, so the displayed rows change only through refreshList.
         friendList = new ArrayList<>(friendData);
      }

      @Override
      public int getCount() {
         return friendList.size();
      }

      @Override
      public HashMap<String, String> getItem(int position) {
         HashMap<String, String> tempObject = friendList.get(position);
         return tempObject;
      }

      @Override
      public long getItemId(int position) {
         // The id is derived from the map's content, so two rows with equal keys and values get
         // the same id.
         return friendList.get(position).hashCode();

      }

      @Override
      public View getView(final int position, View convertView, ViewGroup parent) {
         ViewHolder holder;
         if (convertView == null) {
            // The row layout is inflated only when there is no recycled view; on tablets, text
            // sizes are adjusted once at inflation time.
            convertView = getLayoutInflater().inflate(R.layout.listitem_friend_selector_row, parent, false);
            if (CAUtility.isTablet(getApplicationContext()))
               CAUtility.setFontSizeToAllTextView(getApplicationContext(), convertView);
            holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.name);
            holder.rankText = (TextView) convertView.findViewById(R.id.rank);
            holder.designationText = (TextView) convertView.findViewById(R.id.designation);
            holder.cityText = (TextView) convertView.findViewById(R.id.city);
            holder.coinsText = (TextView) convertView.findViewById(R.id.coins);
            holder.friendImage = (CACircularImageView) convertView.findViewById(R.id.friendImage);
            holder.friendImageName = (TextView) convertView.findViewById(R.id.friendImageName);
            holder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.imageLayout);
            holder.helloCodeText = (TextView) convertView.findViewById(R.id.helloCodeTV);
            holder.proBadge = (ImageView) convertView.findViewById(R.id.pro_badge);

            // The holder is kept in the view's tag, so recycled rows skip the findViewById
            // lookups.
            convertView.setTag(holder);
         } else {
            holder = (ViewHolder) convertView.getTag();
         }

         HashMap<String, String> item = getItem(position);
         String name = item.get("name");
         holder.nameText.setText(name);
         // The first letter, upper-cased (for example "asha" gives "A"), shows on the coloured
         // circle until an image arrives.
         if (name != null && name.length() > 0)
            holder.friendImageName.setText(String.valueOf(name.charAt(0)).toUpperCase(Locale.US));

         String coins = item.get("coins");
         // Coins must be a decimal integer string here, because Integer.valueOf throws otherwise.
         // The en-IN locale groups digits Indian-style: 1234567 becomes "12,34,567".
         if (coins != null && !coins.isEmpty()) {
            int myIntCoins = Integer.valueOf(coins);
            holder.coinsText.setText(NumberFormat.getNumberInstance(new Locale("en", "in")).format(myIntCoins));
         }

         // Rank is the row's position plus one, so the order returned by getFriendList decides the
         // ranking, not the stored "rank" value.
         holder.rankText.setText(String.valueOf(position + 1));
         boolean isCityShown = false;
         String designation = item.get("designation");
         // The literal text "null", in any letter case, is treated as missing, just like an empty
         // value.
         if (designation != null && !designation.isEmpty() && !"".equals(designation) && !"null".equalsIgnoreCase(designation)) {
            holder.designationText.setVisibility(View.VISIBLE);
            holder.designationText.setText(designation);
         } else {
            holder.designationText.setVisibility(View.GONE);
         }

         String city = item.get("city");
         if (city != null && !city.isEmpty() && !"".equals(city) && !"null".equalsIgnoreCase(city)) {
            holder.cityText.setVisibility(View.VISIBLE);
            holder.cityText.setText(designation);
            isCityShown = true;
         } else {
            holder.cityText.setVisibility(View.GONE);
         }

         // When both city and country are set, the text becomes "city, country", for example
         // "Pune, India". With only a country, the country alone is shown. Without a country, the
         // line is hidden whatever the city holds.
         String country = item.get("country");
         if (country != null && !country.isEmpty() && !"".equals(country) && !"null".equalsIgnoreCase(country)) {
            if (!isCityShown) {
               holder.cityText.setVisibility(View.VISIBLE);
               holder.cityText.setText(country);
            } else
               holder.cityText.setText(city + ", " + country);
         } else {
            holder.cityText.setVisibility(View.GONE);
         }

         // A final copy of the holder, so the anonymous listener below can use it.
         final ViewHolder capturedHolder = holder;

         String helloCode = item.get("helloCode");
         if (!TextUtils.isEmpty(helloCode)) {
            holder.helloCodeText.setVisibility(View.VISIBLE);
            holder.helloCodeText.setText(helloCode);
         } else {
            holder.helloCodeText.setVisibility(View.GONE);
         }

         if (holder.friendImage != null) {
            // The image starts hidden so that the coloured circle and initial show through; the
            // listener reveals it and clears the background once a picture is set.
            holder.friendImage.setVisibility(View.GONE);
            holder.friendImage.setImageChangeListiner(new CACircularImageView.OnImageChangeListiner() {
               @Override
               public void imageChangedinView() {
                  capturedHolder.imageLayout.setBackgroundColor(ContextCompat.getColor(MyFriendActivity.this, R.color.transparent));
                  capturedHolder.friendImage.setVisibility(View.VISIBLE);
               }
            });
            // The background colour cycles every four rows; for example, position 5 gives 5 % 4 =
            // 1, which is purple.
            if (position % 4 == 0)
               holder.imageLayout.setBackgroundResource(R.drawable.circle_green);
            else if (position % 4 == 1)
               holder.imageLayout.setBackgroundResource(R.drawable.circle_purple);
            else if (position % 4 == 2)
               holder.imageLayout.setBackgroundResource(R.drawable.circle_red);
            else if (position % 4 == 3)
               holder.imageLayout.setBackgroundResource(R.drawable.circle_light_blue);
            String image = item.get("image");
            // A transparent drawable also replaces any AsyncDrawable left over from the previous
            // row, so getImageTask then finds no task for this view.
            if (CAUtility.isValidString(image))
               loadBitmap(image, holder.friendImage);
            else
               holder.friendImage.setImageDrawable(new ColorDrawable(ContextCompat.getColor(MyFriendActivity.this, R.color.transparent)));
         }

         // The gold badge takes precedence over the pro badge when both flags are "true".
         if ("true".equalsIgnoreCase(item.get("isGold"))) {
            holder.proBadge.setVisibility(View.VISIBLE);
            holder.proBadge.setImageResource(R.drawable.gold_badge);
         } else if ("true".equalsIgnoreCase(item.get("proUser")))
         {
            holder.proBadge.setVisibility(View.VISIBLE);
            holder.proBadge.setImageResource(R.drawable.pro_badge);
         } else {
            holder.proBadge.setVisibility(View.GONE);
         }
         return convertView;
      }

      // Click listener for the entire layout
      @Override
      public void onItemClick(AdapterView<?> adaptor, View v, int position, long id) {
         // Opens the friend's public profile with request code 2; an OK result from it reloads the
         // list in onActivityResult.
         setLoadingIndicator(false, true);
         HashMap<String, String> temp = friendList.get(position);
         Log.d("newFriend", "temp 1 is " + temp);
         String emailId = temp.get("email");
         String helloCode = temp.get("helloCode");
         String friendName = temp.get("name");

         Bundle bundle = new Bundle();
         bundle.putString("emailId", emailId);
         bundle.putString("friendName", friendName);
         bundle.putBoolean("isCalledFromSearch", true);
         bundle.putBoolean("isFriend", true);
         bundle.putString("helloCode", helloCode);
         Intent intent = new Intent(MyFriendActivity.this, UserPublicProfile.class);
         intent.putExtras(bundle);
         startActivityForResult(intent, 2);
         overridePendingTransition(R.anim.right_in, R.anim.left_out);
      }

      /**
       * Copies the new rows and tells the ListView to redraw.
       */
      public void refreshList(ArrayList<HashMap<String, String>> searchResult) {
         friendList = new ArrayList<>(searchResult);
         notifyDataSetChanged();
      }

      public class ViewHolder {
         public TextView nameText;
         public TextView rankText;
         public TextView designationText;
         public TextView cityText;
         public TextView coinsText;
         public CACircularImageView friendImage;
         public TextView friendImageName;
         public TextView helloCodeText;
         public RelativeLayout imageLayout;
         public ImageView proBadge;
      }
   }

   /**
    * Handles the sync result: "Success" restarts the local read, "failed" shows a toast, and any
    * other message only stops the loading indicators.
    */
   public class SyncReceiver extends BroadcastReceiver {

      @Override
      public void onReceive(Context context, Intent intent) {
         String message = intent.getStringExtra("message");

         // The no-friend layout is hidden for every message; only the later onPostExecute may show
         // it again.
         noFriendLayout.setVisibility(View.GONE);
         if ("Success".equals(message)) {
            if (friendTask != null) {
               friendTask.cancel(true);
               friendTask = null;
            }
            friendTask = new FriendListTask();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
               friendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else
               friendTask.execute();
         } else {

            if ("failed".equals(message)) {
               Toast toast = Toast.makeText(getApplicationContext(), "Unable to connect to Hello-English server." , Toast.LENGTH_SHORT);
               CAUtility.setToastStyling(toast, getApplicationContext());
               Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
               if(typeface != null){
                  CAUtility.setFontToAllTextView(MyFriendActivity.this, toast.getView(), typeface);
               }
               toast.show();
            }
            setLoadingIndicator(false, true);
            // Clears any overscroll header on the list.
            friendsList.setOverscrollHeader(null);
         }
      }
   }
   /**
    * A custom Drawable that will be attached to the imageView
    * during the loading process.
    */
   public static class AsyncDrawable extends BitmapDrawable {
      /**
       * Weak reference, so the placeholder drawable does not keep a finished or abandoned task
       * alive.
       */
      public final WeakReference<ImageLoadTask> taskRef;

      public AsyncDrawable(Resources res, Bitmap bitmap,
                           ImageLoadTask task) {
         super(res, bitmap);
         taskRef = new WeakReference<>(task);
      }

      public ImageLoadTask getTask() {
         return taskRef.get();
      }
   }

   /**
    * This Asynctask Load the image from given image URL
    */
   public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

      /**
       * Weak reference, so a running task does not keep a row's view alive after the row is gone.
       */
      public final WeakReference<CACircularImageView> imageViewRef;
      /**
       * Holds the text "null" until doInBackground stores the real URL; cancelPotentialWork
       * compares against this value.
       */
      public String url = "null";

      public ImageLoadTask(CACircularImageView imageView) {
         imageViewRef = new WeakReference<>(imageView);
      }

      // Decode image in background.
      @Override
      public Bitmap doInBackground(String... params) {
         url = params[0];
         Bitmap myBitmap = null;
         if (isCancelled())
            return null;
         if (CAUtility.isActivityDestroyed(MyFriendActivity.this))
            return null;
         // For the user's own row, the picture source is chosen in this order of flags: the stored
         // FACEBOOK link, the GOOGLEPLUS link, the saved photo file, the custom avatar, and
         // finally a named drawable. Every one of these branches returns null, so the image is set
         // here and not by onPostExecute.
         if ("myImage".equals(url)) {
            if (Preferences.get(MyFriendActivity.this, "USER_LOGGED_IN", false)
                    && Preferences.get(MyFriendActivity.this, "FROM_FACEBOOK", false)
                    && !Preferences.get(MyFriendActivity.this, "FACEBOOK_PICTURE_LINK", "").equals("")) {
               // Asks for a picture 60dp square in pixels; for example, density 2.0 gives
               // width=120&height=120.
               String profile = Preferences.get(MyFriendActivity.this, "FACEBOOK_PICTURE_LINK", "") + "?type=large&redirect=true&width=" + (int) (60 * density) + "&height=" + (int) (60 * density);

               CircularImageLoader circularImageLoader = new CircularImageLoader(MyFriendActivity.this);
               if (imageViewRef != null) {
                  circularImageLoader.DisplayImage(profile, 0, imageViewRef.get());
               }
            }
            // G - Plus picture.
            else if (Preferences.get(MyFriendActivity.this, "USER_LOGGED_IN", false)
                    && Preferences.get(MyFriendActivity.this, "FROM_GOOGLEPLUS", false)) {
               String profile = Preferences.get(MyFriendActivity.this, "GOOGLEPLUS_PICTURE_LINK", "");
               if (!profile.equals("")) {
                  CircularImageLoader circularImageLoader = new CircularImageLoader(MyFriendActivity.this);
                  if (imageViewRef != null) {
                     circularImageLoader.DisplayImage(profile, 0, imageViewRef.get());
                  }
               }
            } else if (Preferences.get(MyFriendActivity.this, "FROM_PHOTOS", false)) {

               // The saved profile photo under the app's private files directory; the view is
               // updated only if the file decodes.
               String picturePath = getFilesDir() + "/Profile Picture/images/profile_picture.png";

               final Bitmap photo = BitmapFactory.decodeFile(picturePath);

               if (photo != null) {
                  MyFriendActivity.this.runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                        if (imageViewRef != null)
                           imageViewRef.get().setImageBitmap(photo);
                     }
                  });
               }
            } else if (Preferences.get(MyFriendActivity.this, "FROM_CUSTOM_AVATAR", false)) {
               // Select custom composed avatar.
               final Bitmap avatarImage = CAUtility.getCustomAvatar(MyFriendActivity.this, (int) (60 * density), (int) (60 * density));
               if (avatarImage != null) {
                  MyFriendActivity.this.runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                        if (imageViewRef != null)
                           imageViewRef.get().setImageBitmap(avatarImage);
                     }
                  });
               }
            } else {
               // Select Avatar

               int AVATAR_IMAGE_ID;
               String imageName = "avataar_profile";
               try {
                  // If the preference is stored as another type, the ClassCastException is ignored
                  // and the default drawable name is kept.
                  imageName = Preferences.get(MyFriendActivity.this, "FROM_AVATARS", "avataar_profile");
               } catch (ClassCastException cce) {

               }
               // Looks up the drawable by name in the app's own package.
               AVATAR_IMAGE_ID = getResources().getIdentifier(imageName, "drawable", getPackageName());
               final Bitmap avatarImage = BitmapFactory.decodeResource(getResources(), AVATAR_IMAGE_ID);
               // The view update is posted to the UI thread, because this code runs on a pool
               // thread.
               MyFriendActivity.this.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     if (imageViewRef != null)
                        imageViewRef.get().setImageBitmap(avatarImage);
                  }
               });
            }
         } else {
            // Any other URL is read from local files or downloaded; the bitmap returned goes to
            // onPostExecute.
            myBitmap = downloadBitmap(url);
         }
         return myBitmap;
      }

      // Once complete, see if ImageView is still around and set bitmap.
      @Override
      public void onPostExecute(Bitmap bitmap) {

         // A result that arrives after cancellation is dropped.
         if (isCancelled()) {
            bitmap = null;
         }

         if (imageViewRef != null && bitmap != null) {
            final CACircularImageView imageView = imageViewRef.get();
            final ImageLoadTask bitmapWorkerTask = getImageTask(imageView);
            // Only the task still attached to the view through its AsyncDrawable may set the
            // bitmap, so a recycled row never shows a stale picture.
            if (this == bitmapWorkerTask && imageView != null) {
               imageView.setImageBitmap(bitmap);
            }
         }
      }

   }

   /**
    * The first call creates the adapter and makes it the click listener; later calls only swap its
    * rows.
    */
   public final void updateAdapter() {
      if (friendsList.getAdapter() != null) {
         ((FriendsListAdapter) friendsList.getAdapter()).refreshList(friendItems);
      } else {
         FriendsListAdapter friendsListAdapter = new FriendsListAdapter(friendItems);
         friendsList.setAdapter(friendsListAdapter);
         friendsList.setOnItemClickListener(friendsListAdapter);
      }
   }

   public void loadBitmap(String url, CACircularImageView imageView) {
      // Starts a load only if no load for the same URL is already attached to this view.
      if (cancelPotentialWork(url, imageView)) {
         ImageLoadTask task = new ImageLoadTask(imageView);
         // The null-bitmap AsyncDrawable links the view to its task, so getImageTask and
         // cancelPotentialWork can find the task later.
         final AsyncDrawable asyncDrawable = new AsyncDrawable(getResources(), null,
                 task);
         imageView.setImageDrawable(asyncDrawable);
         // Runs on the thread pool, so several row images load in parallel.
         task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
      }
   }

   /**
    * Returns true if the current download has been canceled or if there
    * was no download in progress on this image view.
    * Returns false if the download in progress deals with the same url.
    * The download is not stopped in that case.
    */
   public static boolean cancelPotentialWork(String url, CACircularImageView imageView) {
      final ImageLoadTask bitmapWorkerTask = getImageTask(imageView);

      if (bitmapWorkerTask != null) {
         // The URL comparison ignores case.
         final String bitmapData = bitmapWorkerTask.url;
         // If bitmapData is not yet set or it differs from the new data
         if (bitmapData == null || !bitmapData.equalsIgnoreCase(url)) {
            // Cancel previous task
            bitmapWorkerTask.cancel(true);
         } else {
            // The same work is already in progress
            return false;
         }
      }
      // No task associated with the ImageView, or an existing task was
      // cancelled
      return true;
   }

   /**
    * @param imageView Any imageView
    * @return Retrieve the currently active download task (if there is one)
    * associated with this imageView.
    * null if there is no such task.
    */
   public static ImageLoadTask getImageTask(CACircularImageView imageView) {
      if (imageView != null) {
         final Drawable drawable = imageView.getDrawable();
         if (drawable instanceof AsyncDrawable) {
            final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
            return asyncDrawable.getTask();
         }
      }
      return null;
   }

   @Override
   public void onBackPressed() {
      super.onBackPressed();
      // Plays the slide-back animation when leaving this screen.
      overridePendingTransition(R.anim.left_in, R.anim.right_out);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_my_friends);

      friendsList = (ListView) findViewById(R.id.friends_list);
      pendingRequestText = (TextView) findViewById(R.id.pending_request);
      footerLayout = (RelativeLayout) findViewById(R.id.footer);
      addFriendsLayout = (RelativeLayout) findViewById(R.id.addFriends);
      pullToRefresh = (SwipeRefreshLayout) findViewById(R.id.pullToRefresh);
      loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
      loadingRefresh = (SwipeRefreshLayout) findViewById(R.id.pullToRefreshInLoading);
      noFriendLayout = (RelativeLayout) findViewById(R.id.nofriend_layout);

      // Posted so that the refreshing spinner is set after the view has been laid out.
      loadingRefresh.post(new Runnable() {
         @Override
         public void run() {
            loadingRefresh.setRefreshing(true);
         }
      });

      if (CAUtility.isTablet(MyFriendActivity.this)){
         TextView title = (TextView) findViewById(R.id.title);
         title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20F);
      }
      Display display = getWindowManager().getDefaultDisplay();
      DisplayMetrics outMetrics = new DisplayMetrics();
      display.getMetrics(outMetrics);
      // Density is read before the task starts, because image sizing and downloadBitmap depend on
      // it.
      density = getResources().getDisplayMetrics().density;
      screenWidthDp = outMetrics.widthPixels / density;
      // Must be set before the first FriendListTask, whose onPostExecute reads it.
      initialLoad = true;
      // Created before the task is executed, because doInBackground calls getUserEarning on it.
      databaseInterface = new DatabaseInterface(MyFriendActivity.this);
      if (friendTask != null) {
         friendTask.cancel(true);
         friendTask = null;
      }
      friendTask = new FriendListTask();
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
         friendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      } else
         friendTask.execute();
      // Clears the friend-list notification, if one is shown, when this screen opens.
      CAUtility.cancelNotification(MyFriendActivity.this, "friendList", 525 /*An integer  ID to identify the notification.*/);
      setupListeners();
   }

   /**
    * Loads a friend's image from local files, downloading it from the server
    * when it is not stored yet.
    */
   public final Bitmap downloadBitmap(String url) {
      // Looks first for a file named after the URL's last path segment; for example,
      // ".../a/b/pic.png" maps to "Friend Images/pic.png" in the files directory. It downloads
      // only when that file is missing and the device is online. Both "null" and an empty URL
      // return null.
      boolean isNullText = "null".equals(url);
      Bitmap bitmap = null;
      if (!isNullText && url != null && !url.isEmpty()) {
         String fileName = new File(url).getName();
         String localPath = getFilesDir() + "/Friend Images/" + fileName;
         // The activity is checked both before and after the local read, so no download starts
         // once the activity is destroyed.
         if (CAUtility.isActivityDestroyed(this)) {
            return null;
         }
         bitmap = CAUtility.downloadIconFromFiles(localPath, screenWidthDp, density);
         if (bitmap == null && CAUtility.isConnectedToInternet(this)) {
            if (CAUtility.isActivityDestroyed(this)) {
               return bitmap;
            }
            bitmap = CAUtility.downloadIconFromServer(url, localPath, screenWidthDp, density);
         }
      }
      return bitmap;
   }

   public final void parseFriendsJson(JSONArray friendsObject) {
      // Both collections are replaced on every call, so rows from an earlier load are never mixed
      // in.
      pendingJson = new JSONArray();

      // Lets create an array as per the modified data, to refresh the friends
      // list.
      friendItems = new ArrayList<HashMap<String, String>>();

      for (int i = 0; i < friendsObject.length(); i++) {

         JSONObject temp;
         try {
            // An element that is not a JSON object throws here; its stack trace is printed and the
            // loop moves on to the next element.
            temp = friendsObject.getJSONObject(i);
            Log.d("newFriend", "object is " + temp);
            // Followers the user does not follow back are kept as raw JSON for the
            // pending-requests screen. The people the user follows become list rows.
            if (!"true".equals(temp.optString("isFollowing"))) {
               pendingJson.put(temp);
            } else {
               // Missing keys become empty strings through optString, which the adapter treats as
               // absent.
               HashMap<String, String> tempObject = new HashMap<String, String>();
               tempObject.put("email", temp.optString("email"));
               tempObject.put("name", temp.optString("name"));
               tempObject.put("coins", temp.optString("coins"));
               tempObject.put("designation", temp.optString("designation"));
               tempObject.put("city", temp.optString("city"));
               tempObject.put("country", temp.optString("country"));
               tempObject.put("image", temp.optString("image"));
               tempObject.put("rank", temp.optString("rank"));
               tempObject.put("language", temp.optString("language"));
               tempObject.put("helloCode", temp.optString("helloCode"));
               tempObject.put("proUser", temp.optString("proUser"));
               tempObject.put("isGold", temp.optString("isGold"));
               friendItems.add(tempObject);
            }
         } catch (JSONException e) {
            e.printStackTrace();
         }
      }
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // Cancels the load and clears the field, so onResume will not restart it.
      if (friendTask != null) {
         friendTask.cancel(true);
         friendTask = null;
      }
   }

   @Override
   public void onAttachedToWindow() {
      super.onAttachedToWindow();
      CAAnalyticsUtility.sendScreenName(MyFriendActivity.this);
   }

   /**
    * Queues a server refresh only when online; offline it does nothing, and the indicators are
    * left as they are.
    */
   public final void fetchFriends() {
      if (CAUtility.isConnectedToInternet(getApplicationContext())) {
         Intent intent = new Intent();
         FriendListDownloadService.enqueueWork(MyFriendActivity.this, intent);
         // Shows the swipe spinner and disables swiping, without touching the loading layout.
         setLoadingIndicator(true, false);
      }
   }

   public final void setupListeners() {
      pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
         @Override
         public void onRefresh() {
            // Online: shows the spinner and queues the server refresh. Offline: stops the spinner
            // after 500 ms and shows a network toast.
            if (CAUtility.isConnectedToInternet(getApplicationContext())) {
               setLoadingIndicator(true, false);
               Intent intent = new Intent();
               FriendListDownloadService.enqueueWork(MyFriendActivity.this, intent);
            } else {
               final Handler handler = new Handler();
               handler.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                     pullToRefresh.setRefreshing(false);
                  }
               }, 500);
               friendsList.setOverscrollHeader(null);
               Toast toast = Toast.makeText(getApplicationContext(), R.string.network_error_1 , Toast.LENGTH_SHORT);
               CAUtility.setToastStyling(toast, getApplicationContext());
               Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
               if(typeface != null){
                  CAUtility.setFontToAllTextView(MyFriendActivity.this, toast.getView(), typeface);
               }
               toast.show();
            }
         }
      });

      // Opened with startActivity, not for a result, so coming back from it does not reload this
      // list.
      addFriendsLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            setLoadingIndicator(false, true);
            Intent intent = new Intent(MyFriendActivity.this, AddFriendActivity.class);
            intent.putExtra("title", "Add Friends");
            MyFriendActivity.this.startActivity(intent);
            MyFriendActivity.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
         }
      });

      // Sends the pending requests as a JSON string with request code 1; an OK result reloads the
      // list.
      footerLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            setLoadingIndicator(false, true);
            Intent intent = new Intent(MyFriendActivity.this, PendingRequestActivity.class);
            intent.putExtra("pendingList", pendingJson.toString());
            startActivityForResult(intent, 1);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
         }
      });
      // Dims the footer while it is pressed or dragged; returning false lets the click listener
      // still fire.
      footerLayout.setOnTouchListener(new View.OnTouchListener() {
         @Override
         public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
               footerLayout.setAlpha(0.8f);
            } else {
               footerLayout.setAlpha(1.0f);
            }
            return false;
         }
      });

      findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener(){
         @Override
         public void onClick(View v) {
            onBackPressed();
         }
      });
   }

   @Override
   public void onPause() {
      super.onPause();
   }

   @Override
   public void onResume() {
      super.onResume();
      // Registers the receiver once per visible period; onStop unregisters it and clears the
      // field, so the next onResume registers a new one.
      if (syncReceiver == null) {
         syncReceiver = new SyncReceiver();

         IntentFilter intentFilter = new IntentFilter(SYNC_FRIEND_LIST);
         LocalBroadcastManager.getInstance(MyFriendActivity.this).registerReceiver(syncReceiver, intentFilter);
      }
      // Restarts a load that onStop cancelled while the activity was in the background.
      if (friendTask != null && friendTask.isCancelled()) {
         friendTask = new FriendListTask();
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            friendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
         } else
            friendTask.execute();
      }
   }

   @Override
   public void onStop() {
      super.onStop();
      if (syncReceiver != null) {
         LocalBroadcastManager.getInstance(MyFriendActivity.this).unregisterReceiver(syncReceiver);
         syncReceiver = null;
      }
      // Only a running load is cancelled, and it stays in friendTask so that onResume can see it
      // is cancelled and start a new one.
      if (friendTask != null && friendTask.getStatus() == AsyncTask.Status.RUNNING) {
         friendTask.cancel(true);
      }
   }

   /**
    * Both updates run after 500 ms. Swipe refresh is enabled only when not refreshing, and
    * showLayout false leaves the loading layout as it is. For example, (false, true) stops the
    * spinner, re-enables swiping and hides the loading layout.
    */
   public final void setLoadingIndicator(final boolean refreshing, boolean showLayout) {
      final Handler handler = new Handler();

      handler.postDelayed(new Runnable() {
         @Override
         public void run() {
            // Make sure setRefreshing() is called after the layout
            // is done with everything else.
            pullToRefresh.setRefreshing(refreshing);
            pullToRefresh.setEnabled(!refreshing);
         }
      }, 500);
      {
         if (showLayout) {
            // The visibility is computed now, so the delayed runnable uses the value from this
            // call.
            final int visibility = refreshing ? View.VISIBLE : View.GONE;
            loadingLayout.postDelayed(new Runnable() {
               @Override
               public void run() {
                  loadingLayout.setVisibility(visibility);
               }
            }, 500);
         }

      }
   }

}
