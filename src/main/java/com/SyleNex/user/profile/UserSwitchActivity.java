/*
 * Lets the user switch the app to another Google account found on the device. onCreate wires the
 * buttons and starts LoadAccountsTask, which fills the shared accountEmails list off the main
 * thread. Its onPostExecute attaches or refreshes AccountAdapter, which reads that same list and
 * draws each email with the avatar taken from that account's stored preferences. Tapping an
 * account other than the current user shows the loader, resets the preferences to that email,
 * reloads defaults and the database, and restarts LauncherActivity in a fresh task. A separate
 * button opens SwitchUserWithEmail.
 */
package com.SyleNex.user.profile;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.views.RoundedImageView;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.imageurlloader.ImageLoader;
import com.SyleNex.japanese.english.LauncherActivity;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class UserSwitchActivity extends FragmentActivity {

    public GridView accountGrid;
    /**
     * Written by LoadAccountsTask on a background thread and read by AccountAdapter on the main
     * thread; null until the first load runs.
     */
    public ArrayList<String> accountEmails;
    public RelativeLayout loadingLayout;
    public SwipeRefreshLayout refreshLayout;
    public TextView loginWithEmailButton;
    public RelativeLayout backIcon;
    public LoadAccountsTask loadAccountsTask;

    @Override
    public void onBackPressed() {
        // The default back handling finishes the screen; the left_in/right_out slide mirrors the
        // right_in/left_out used when opening screens from here.
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_switch);
        accountGrid = (GridView) findViewById(R.id.gridView);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullToRefreshInLoading);
        loginWithEmailButton = (TextView) findViewById(R.id.loginwithEmail);
        backIcon = (RelativeLayout) findViewById(R.id.backIcon);

        // Posted rather than called directly, so the spinner is switched on after the layout has
        // been attached.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Dims the icon to 54% while the finger is down or moving and restores it on any other
        // action; returning false lets the click listener still get the touch.
        backIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    backIcon.setAlpha(0.54f);
                } else {
                    backIcon.setAlpha(1.0f);
                }
                return false;
            }
        });

        loginWithEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens email-based switching with the forward slide; this screen stays on the
                // back stack.
                Intent switchUserWithEmail = new Intent(UserSwitchActivity.this, SwitchUserWithEmail.class);
                startActivity(switchUserWithEmail);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        loginWithEmailButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    loginWithEmailButton.setAlpha(0.54f);
                } else {
                    loginWithEmailButton.setAlpha(1.0f);
                }
                return false;
            }
        });

        // swallows clicks while the loader is shown
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        if (loadAccountsTask != null) {
            loadAccountsTask.cancel(true);
        }

        loadAccountsTask = new LoadAccountsTask();

        // On API 11 and above the task runs on the thread pool, so it does not wait behind other
        // AsyncTasks on the serial executor.
        if (Build.VERSION.SDK_INT >= 11) {
            loadAccountsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loadAccountsTask.execute();
        }
    }

    /**
     * Picks one picture source from the account's preferences, in this order: logged-in Facebook
     * with a stored link, logged-in Google, a saved photo file, the custom avatar, and finally a
     * named drawable. It is called from getView on the main thread, so each runOnUiThread call
     * sets its bitmap at once. When the chosen source yields nothing, the view keeps the empty
     * drawable that getView set.
     */
    public final void displayAvatar(RoundedImageView controller, SharedPreferences ref) {
        final WeakReference<RoundedImageView> weakReference = new WeakReference<RoundedImageView>(controller);

        float scale = getResources().getDisplayMetrics().density;

        if (ref.getBoolean("USER_LOGGED_IN", false) && ref.getBoolean("FROM_FACEBOOK", false) && !ref.getString("FACEBOOK_PICTURE_LINK", "").equals("")) {

            String imgUrl = ref.getString("FACEBOOK_PICTURE_LINK", "");
            int size = (int) (60 * scale);
            // Screen density sizes a 60dp square in pixels; at density 2.0 the suffix becomes
            // ?type=large&redirect=true&width=120&height=120.
            imgUrl += "?type=large&redirect=true&width=" + size + "&height=" + size;
            new ImageLoader(this).DisplayImage(imgUrl, 0, weakReference.get());

        } else if (ref.getBoolean("USER_LOGGED_IN", false) && ref.getBoolean("FROM_GOOGLEPLUS", false)) {

            // An empty Google link shows nothing, unlike the Facebook check, which falls through
            // to later sources.
            String imgUrl = ref.getString("GOOGLEPLUS_PICTURE_LINK", "");
            if (!imgUrl.equals("")) {
                new ImageLoader(this).DisplayImage(imgUrl, 0, weakReference.get());

            }

        } else if (ref.getBoolean("FROM_PHOTOS", false)) {


            // The account-specific file under Profile Picture/<DEFAULT_EMAIL>/images is tried
            // first, then the shared Profile Picture/images copy.
            String path = getFilesDir() + "/Profile Picture/" + ref.getString("DEFAULT_EMAIL", "") + "/images/profile_picture.png";
            File file = new File(path);
            if (!file.exists()) {
                path = getFilesDir() + "/Profile Picture/images/profile_picture.png";
            }
            // decodeFile gives null when the file is missing or cannot be decoded, which leaves
            // the cell blank.
            final Bitmap preview_bitmap = BitmapFactory.decodeFile(path);

            if (preview_bitmap != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (weakReference != null) {
                            weakReference.get().setImageBitmap(preview_bitmap);
                        }
                    }
                });
            }
        } else if (ref.getBoolean("FROM_CUSTOM_AVATAR", false)) {
            float scale1 = getResources().getDisplayMetrics().density;
            Bitmap customAvathar = CAUtility.getCustomAvatar(getApplicationContext(), (int) (60 * scale1), (int) (60 * scale1));
            final Bitmap bitmap = customAvathar;
            if (bitmap != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (weakReference != null) {
                            weakReference.get().setImageBitmap(bitmap);
                        }
                    }
                });
            }
        } else {


            String avatarName = "avataar_profile";

            // SharedPreferences.getString throws ClassCastException when FROM_AVATARS holds a
            // non-string value; the avataar_profile default is kept then.
            try {
                avatarName = ref.getString("FROM_AVATARS", "avataar_profile");
            } catch (ClassCastException e) {

            }
            // The stored name is looked up as a drawable in this package and scaled to the same
            // 60dp square.
            int resourceID = getResources().getIdentifier(avatarName, "drawable", getPackageName());
            scale = getResources().getDisplayMetrics().density;
            final Bitmap bitmap1 = CAUtility.getBitmap(getResources(), resourceID, (int) (60 * scale), (int) (60 * scale));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (weakReference != null) {
                        weakReference.get().setImageBitmap(bitmap1);
                    }
                }
            });


        }
    }


    /**
     * Collects the device's Google accounts whose names are valid email addresses, skips
     * duplicates, keeps AccountManager order, and reports whether any were found.
     */
    public class LoadAccountsTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        public Boolean doInBackground(Void... params) {
            boolean emailFound = false;

            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            Account[] accounts = AccountManager.get(UserSwitchActivity.this).getAccounts();
            // A new list is assigned on each run, so the adapter picks it up through the field
            // rather than holding its own copy.
            accountEmails = new ArrayList<String>();
            for (Account account : accounts) {
                if (emailPattern.matcher(account.name).matches()) {
                    String possibleEmail = account.name;
                    String type = account.type;
                    // Only accounts of type com.google count; other account types with email-like
                    // names are ignored.
                    if (type.equals("com.google")) {
                        if (!accountEmails.contains(possibleEmail)) {
                            accountEmails.add(possibleEmail);
                        }
                    }
                }
            }

            if (accountEmails.size() != 0) {
                emailFound = true;
            }

            return emailFound;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // The loader is hidden half a second later whatever the result, so it is gone in the
            // toast case too.
            loadingLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                }
            }, 500);
            if (result) {
                // The first successful load creates the adapter and also registers it as the click
                // listener; later loads only refresh it.
                AccountAdapter accountAdapter = (AccountAdapter) accountGrid.getAdapter();
                if (accountAdapter != null) {
                    accountAdapter.notifyDataSetChanged();
                } else {
                    accountAdapter = new AccountAdapter();
                    accountGrid.setAdapter(accountAdapter);
                    accountGrid.setOnItemClickListener(accountAdapter);
                }
            } else {
                // With no matching account, the grid gets no adapter and only the toast explains
                // why.
                Toast.makeText(getApplicationContext(), "No Gmail Account.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows one cell per entry of accountEmails, reading the outer list live, and handles taps on
     * those cells.
     */
    public class AccountAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        @Override
        public String getItem(int position) {
            return accountEmails.get(position);
        }

        @Override
        public int getCount() {
            return accountEmails.size();
        }

        @Override
        public long getItemId(int position) {
            // Ids come from the email's hashCode, so an email keeps the same id across reloads.
            return getItem(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UserViewHolder holder;
            // New cells are inflated once and cache their two views in a UserViewHolder tag;
            // tablet font scaling happens only at inflation, and recycled cells keep it.
            if (convertView == null) {
                holder = new UserViewHolder();
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.user_item, parent, false);
                holder.userImage = (RoundedImageView) convertView.findViewById(R.id.userImage);
                holder.userEmail = (TextView) convertView.findViewById(R.id.userEmail);
                if (CAUtility.isTablet(getApplicationContext())) {
                    CAUtility.setFontSizeToAllTextView(getApplicationContext(), convertView);
                }
                convertView.setTag(holder);
            } else {
                holder = (UserViewHolder) convertView.getTag();
            }

            String accountName = getItem(position);
            holder.userEmail.setText(accountName);
            // Clearing first stops a recycled cell from showing the previous account's picture
            // when this account has no preferences or no source yields an image.
            holder.userImage.setImageDrawable(null);
            SharedPreferences pref = Preferences.getUserPref(getApplicationContext(), accountName);
            if (pref != null) {
                displayAvatar(holder.userImage, pref);
            }

            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final String accountName;
            accountName = getItem(position);
            Log.i("MultiUser", "accountName = " + accountName);
            String userID = UserEarning.getUserId(getApplicationContext());
            // Choosing the account already signed in only shows a toast; nothing is reset.
            if (userID.equals(accountName)) {
                Toast.makeText(getApplicationContext(), "Already login with " + accountName + " ,Please select differnt email.", Toast.LENGTH_SHORT).show();
            } else {
                // The loader appears after 500 ms and, through its empty click listener, blocks
                // further taps during the switch.
                loadingLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingLayout.setVisibility(View.VISIBLE);
                    }
                }, 500);

                ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                // Asks the system to kill this package's background processes before the switch.
                am.killBackgroundProcesses(getPackageName());

                Handler handler = new Handler();

                // After five seconds the steps run in this order. The preferences are reset to the
                // chosen email first, so the Defaults and database reloads run after the switch.
                // Then LauncherActivity starts in a new task with the old one cleared, and this
                // screen finishes.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Preferences.resetEmailPref(getApplicationContext(), accountName);
                        Defaults.initInstance(UserSwitchActivity.this);
                        new DatabaseInterface(getApplicationContext()).forceReloadDatabaseHandler();
                        Intent intent = new Intent(UserSwitchActivity.this, LauncherActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                }, 5000);
            }
        }
    }


    /**
     * Holds a cell's two views, so getView can reuse them from the convertView tag instead of
     * looking them up again.
     */
    public class UserViewHolder {
        public RoundedImageView userImage;
        public TextView userEmail;
    }

}
