package com.SyleNex.user.profile;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.premium.credits.P2CreditsUpdateListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.ielts.R;
import java.util.ArrayList;
import java.util.HashMap;

public class UserPublicProfile extends CAFragmentActivity implements TeacherStudyMaterialFragmentNew.OnListFragmentInteractionListener, P2CreditsUpdateListener {
    public static LocationUpdateListener locationListener;

    public ImageView coverImage;
    public TextView headerText;

    public boolean friendsImagesHidden;
    /**
     * Derived once per instance from the device's default time zone.
     */
    public String country = CAUtility.getCountry(java.util.TimeZone.getDefault());

    /**
     * Rows are maps read by key: "designation", "name" and "imageName" fill a row, and
     * "friend_email" is used on click.
     */
    public class PublicProfileListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        public Context context;
        public ArrayList<HashMap<String, String>> items;
        public LayoutInflater inflater;

        /**
         * The context is always an Activity, so the cast before overridePendingTransition in
         * openProfile holds.
         */
        public PublicProfileListAdapter(Activity context, ArrayList<HashMap<String, String>> items) {
            this.context = context;
            this.items = items;
            inflater = LayoutInflater.from(context);
        }


        public final void openProfile(String friendEmail) {
            Log.d("IshaPublicProfileSearch", "openProfile email is "+friendEmail);

            Bundle b = new Bundle();
            b.putString("emailId", friendEmail);
            Log.d("PubProf", "email 3 is "+friendEmail);
            b.putBoolean("isCalledFromSearch", true);
            Intent intent = new Intent(context, UserPublicProfile.class);
            // The profile opens as a new instance of this same activity, started in a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtras(b);
            context.startActivity(intent);

            ((Activity) context).overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public HashMap<String, String> getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so item ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            boolean inflateView = true;
            ViewHolder holder;
            if (view == null) {
                if (CAUtility.isTablet(context))
                    CAUtility.setFontSizeToAllTextView(context, view);
                holder = null;
            } else {
                holder = (ViewHolder) view.getTag();
                // A recycled view without a holder is reused as it is
                if (holder == null) {
                    inflateView = false;
                }
            }

            // A recycled view that carries a holder is still replaced by a fresh inflation; only
            // the holder object is kept.
            if (inflateView) {
                if (holder == null) {
                    holder = new ViewHolder();
                }
                view = inflater.inflate(R.layout.listitem_profile_search_index, parent, false);
                view.setTag(holder);
            }

            // The holder's views are looked up on every call because the row view may have just
            // been inflated.
            holder.emailView = (TextView) view.findViewById(R.id.emailTV);
            holder.nameView = (TextView) view.findViewById(R.id.nameTV);
            holder.imageView = (ImageView) view.findViewById(R.id.userImage);

            HashMap<String, String> item = getItem(position);

            // The row's email field shows the "designation" entry, not the address used to open
            // the profile.
            String email = item.get("designation");
            String name = item.get("name");
            String imageUrl = item.get("imageName");

            holder.emailView.setText(email);
            holder.nameView.setText(name);
            // Glide rejects a destroyed activity, so no image load is started once this screen is
            // gone.
            if(!CAUtility.isActivityDestroyed(UserPublicProfile.this)) {
                // A thumbnail at a tenth of full size is shown until the full image arrives.
                Glide.with(UserPublicProfile.this).load(imageUrl).thumbnail(0.1f)
                        .apply(RequestOptions.circleCropTransform())
                        .into(holder.imageView);
            }

            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Log.d("IshaProfileSearchNew", "onItemClick");

            HashMap<String, String> item = getItem(position);

            String email = item.get("friend_email");

            openProfile(email);
        }

        public class ViewHolder {
            public TextView emailView;
            public TextView nameView;
            public ImageView imageView;
        }
    }
}
