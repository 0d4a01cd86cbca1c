/*
 * Lists the teachers free in a chosen time slot and lets the user open a teacher's profile. The
 * list starts from data held by CAFindTeacherActivity. Picking another slot in the spinner runs
 * TeacherSearchTask, which asks the server for that slot and replaces the static listItems; on
 * success it rebinds the adapter through populateAdapter. Profile images come from a static
 * ImageFetcher whose memory cache is read through the static getters, and listItems is exposed the
 * same way. Other screens can reach both without an instance. Tapping a row opens the public
 * profile, with a shared-element image transition on Lollipop and later.
 */
package com.SyleNex.teachers;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.views.CAImageView;
import com.SyleNex.common.views.CATextViewWithImages;
import com.SyleNex.practice.NewsFeed.ImageFetcher;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.user.profile.UserPublicProfile;
import com.helloenglish.ielts.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class CATeacherListActivity extends CAActivity {

    public ListView listView;
    /**
     * This is static so that getTeacherData can hand it out without an instance. The search task
     * replaces the whole list rather than editing it, and the adapter works on its own copy.
     */
    public static ArrayList<TeacherData> listItems;
    public Spinner timeSpinner;
    /**
     * This fetcher is shared with getImageBitmap and getImageCoverBitmap. Its cache is purged in
     * onDestroy.
     */
    public static ImageFetcher mImageFetcher;
    /**
     * Holds the slot whose results the list shows. It changes only when a search succeeds, so
     * choosing a slot again after its search failed starts a new attempt.
     */
    public String selectedSlot;
    public ArrayList<String> slots;
    public RelativeLayout progressBar, noItemLayout;
    public TeacherSearchTask searchTask;
    public Bitmap placeHolderBitmap;
    public boolean transitionPending;
    public float density;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_list);

        listView = (ListView) findViewById(R.id.teacherList);
        timeSpinner = (Spinner) findViewById(R.id.timeList);
        progressBar = (RelativeLayout) findViewById(R.id.progressBar);
        noItemLayout = (RelativeLayout) findViewById(R.id.noItemLayout);
        listItems = CAFindTeacherActivity.getTeacherData();
        slots = CAFindTeacherActivity.getSlots();
        // slots.get(0) needs at least one slot from CAFindTeacherActivity; an empty list throws
        // here. Starting with the first slot matches the spinner's initial selection, so the
        // spinner's first report fetches nothing.
        selectedSlot = slots.get(0);

        String message = getString(R.string.find_teacher_session_book_session);
        message = String.format(Locale.US, message, 15);

        ((TextView) findViewById(R.id.heading)).setText(message);
        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        setupSlotSpinner(0);

        density = CAUtility.getDensity(this);

        // The placeholder and the fetcher share a 90dp square converted to pixels. For a density
        // of 2.0 that is 180 by 180.
        placeHolderBitmap = CAUtility.getBitmap(getResources(), R.drawable.ic_person_black_48dp, (int) (90 * density), (int) (90 * density));

        mImageFetcher = new ImageFetcher(getApplicationContext(), 32);
        mImageFetcher.setPlaceHolder(placeHolderBitmap);
        mImageFetcher.setSavePath("/TeacherImages/");
        mImageFetcher.setDimension((int) (90 * density), (int) (90 * density));

        // Binds the rows from the initial data before any slot search runs.
        populateAdapter();

    }

    /**
     * Binds the slot names to the spinner and selects defaultSlot before attaching the listener.
     */
    public final void setupSlotSpinner(final int defaultSlot) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, slots);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(R.layout.custom_spinner);
        // Apply the adapter to the spinner
        timeSpinner.setAdapter(adapter);
        timeSpinner.setSelection(defaultSlot);

        timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String timeSlot = parent.getItemAtPosition(position).toString();
                // The spinner can report a selection without the user changing it. A
                // case-insensitive match with the slot already shown therefore sends no request.
                if (!timeSlot.equalsIgnoreCase(selectedSlot)) {
                    // Refresh the list
                    if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                        progressBar.setVisibility(View.VISIBLE);
                        // Only one search runs at a time. The previous task is cancelled with
                        // interruption, and a cancelled AsyncTask does not get onPostExecute, so
                        // it leaves the views alone.
                        if (searchTask != null) {
                            searchTask.cancel(true);
                        }
                        searchTask = new TeacherSearchTask();
                        // THREAD_POOL_EXECUTOR lets the request run beside other AsyncTasks
                        // instead of queuing behind them on the default serial executor.
                        searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{timeSlot});
                    } else {
                        CAUtility.showToast(getString(R.string.network_error_1));
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * The first call creates the adapter and also registers it as the row click listener. Later
     * calls pass in the current listItems, which the adapter copies before notifying the ListView.
     */
    public final void populateAdapter(){
        TeacherListAdapter adapter = (TeacherListAdapter) listView.getAdapter();
        if(adapter == null){
            adapter = new TeacherListAdapter(listItems);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(adapter);
        }else{
            adapter.updateTeachers(listItems);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mImageFetcher != null) {
            // Because the fetcher is static, the static bitmap getters see the purged cache after
            // this.
            mImageFetcher.purgeCache();
        }
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
    }

    /**
     * Keeps a private copy of the teacher list, so changes to the static listItems do not reach
     * the ListView until updateTeachers is called. A null list leaves teachers null, and getCount
     * then reports zero rows.
     */
    public class TeacherListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        public ArrayList<TeacherData> teachers;

        public TeacherListAdapter(ArrayList<TeacherData> list) {
            if (list != null) {
                teachers = new ArrayList<TeacherData>(list);
            }
        }

        @Override
        public TeacherData getItem(int position) {
            return teachers.get(position);
        }

        public void updateTeachers(ArrayList<TeacherData> list){
            if (list != null) {
                teachers = new ArrayList<TeacherData>(list);
            }
            // A null list keeps the previous rows but still notifies the ListView.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if(teachers != null) {
                return teachers.size();
            }else{
                return 0;
            }
        }

        @Override
        public long getItemId(int position) {
            // Ids come from each TeacherData's hashCode, so two rows are not guaranteed distinct
            // ids.
            return getItem(position).hashCode();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Inflates only when no recycled row is offered. The child views are kept in a
            // ViewHolder tag, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_teacher, parent, false);

                holder = new ViewHolder();
                holder.image   = (CAImageView)convertView.findViewById(R.id.image);
                holder.name   = (TextView)convertView.findViewById(R.id.name);
                holder.description   = (CATextViewWithImages)convertView.findViewById(R.id.description);
                holder.specialities   = (TextView)convertView.findViewById(R.id.specialities);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            final TeacherData item = getItem(position);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The transition name and the tag are both "image_" plus the row position, so the
                // fourth row gets "image_3". onItemClick uses this name for the shared element.
                holder.image.setTransitionName("image_" + position);
                holder.image.setTag("image_" + position);
            }

            String imageUrl = item.image;
            if(CAUtility.isValidString(item.imageName)) {
                // A memory-cache hit is shown at once at full opacity. Otherwise the listener
                // restores full opacity once the fetcher sets the image.
                Bitmap mBitmap = mImageFetcher.getBitmapFromMemCache(item.imageName);
                if(mBitmap != null){
                    holder.image.setImageBitmap(mBitmap);
                    holder.image.setAlpha(1.0f);
                }else {
                    holder.image.setImageChangeListiner(new CAImageView.OnImageChangeListiner() {
                        @Override
                        public void imageChangedinView() {
                            holder.image.setAlpha(1.0f);
                        }
                    });
                    // The download path is the image URL with its file name removed, so
                    // "dir/photo.jpg" with the name "photo.jpg" gives "dir/". It is set on the
                    // shared fetcher right before each loadBitmap, because each row carries its
                    // own URL.
                    String downloadPath = imageUrl.replace(item.imageName, "");
                    Log.i("DataTesting", "downloadPath = " + downloadPath + " i = " + position);
                    mImageFetcher.setDownloadPath(downloadPath);
                    mImageFetcher.loadBitmap(item.imageName, holder.image);
                }
            }else{
                // Rows without an image name show the placeholder, which also replaces any bitmap
                // left on a recycled row.
                holder.image.setImageBitmap(placeHolderBitmap);
            }

            holder.name.setText(item.name);
            String subTitle = getString(R.string.find_teacher_subtitle);
            subTitle = String.format(Locale.US, subTitle, item.rating, item.reviews, "Rs", item.price);

            holder.description.setText(subTitle);
            holder.description.setOnImageClickListener(null);
            holder.description.setMovementMethod(null);

            String message = String.format(Locale.US, getString(R.string.find_teacher_subtitle2), item.specialities);
            holder.specialities.setText(message);

            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(CATeacherListActivity.this, UserPublicProfile.class);
            TeacherData data = getItem(position);
            intent.putExtra("position",position);
            intent.putExtra("data", data);
            intent.putExtra("isTeacher", true);
            intent.putExtra("emailId", data.email);
            intent.putExtra("friendName", data.name);
            intent.putExtra("isCalledFromSearch", true);
            intent.putExtra("helloCode", data.helloCode);
            intent.putExtra("isFromList",true);

            // Assumes the row's root is a RelativeLayout whose first child is the image. The
            // image's transition name, set in getView, pairs it with the shared element on the
            // next screen.
            ImageView image = (ImageView) ((RelativeLayout)view).getChildAt(0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                transitionPending = false;
                Log.i("DataTesting", "transitionName = " + image.getTransitionName());
                ActivityOptions options = ActivityOptions
                        .makeSceneTransitionAnimation(CATeacherListActivity.this,
                                image,
                                image.getTransitionName());
                // The scene transition animates the tapped image into the profile. Older versions
                // fall back to a slide animation.
                startActivity(intent, options.toBundle());
            } else {
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        }

        public class ViewHolder{
            public CAImageView image;
            public TextView name;
            public CATextViewWithImages description;
            public TextView specialities;
        }
    }

    /**
     * Both getters read the fetcher's memory cache by image name. They throw a
     * NullPointerException if no instance has created mImageFetcher yet.
     */
    public static Bitmap getImageBitmap(String imageName){
        Bitmap mBitmap = mImageFetcher.getBitmapFromMemCache(imageName);
        return mBitmap;
    }

    public static Bitmap getImageCoverBitmap(String imageName){
        Bitmap mBitmap = mImageFetcher.getBitmapFromMemCache(imageName);
        return mBitmap;
    }

    public static ArrayList<TeacherData> getTeacherData(){
        return listItems;
    }

    /**
     * Fetches the teachers for one slot on a worker thread and fills the static listItems, then
     * onPostExecute updates the views on the main thread. It checks isCancelled before the
     * request, after it and for each JSON item, so a cancelled search stops early.
     */
    public class TeacherSearchTask extends AsyncTask<String, Void, Boolean> {
        private String fetchedSlot;

        @Override
        public Boolean doInBackground(String... params) {
            if (isCancelled())
                return false;

            String timeSlot = params[0];
            // Kept so that onPostExecute can mark this slot as shown, and only after a successful
            // fetch.
            fetchedSlot = timeSlot;
            Defaults defaults = Defaults.getInstance(getApplicationContext());
            String fromLanguage = defaults.fromLanguage;
            ArrayList<CAServerParameter> otherParams = null;
            otherParams = new ArrayList<>();
            otherParams.add(new CAServerParameter("teacher", "true"));
            otherParams.add(new CAServerParameter("language", fromLanguage));
            otherParams.add(new CAServerParameter("time", timeSlot));
            String output = null;
            try {
                output = CAServerInterface.callPHPActionSync(getApplicationContext(), "getAvailableTeachersAtTime", otherParams);
                if (isCancelled())
                    return false;
                listItems = new ArrayList<TeacherData>();
                JSONObject jsonObject = new JSONObject(output);
                // If the reply has no availableTeacher array, optJSONArray gives null and the loop
                // throws. The catch then turns this into a failed search.
                JSONArray jsonArray = jsonObject.optJSONArray("availableTeacher");
                for(int i = 0; i < jsonArray.length(); i++){
                    if (isCancelled())
                        return false;
                    JSONObject item = jsonArray.optJSONObject(i);
                    if(item != null){
                        TeacherData data = new TeacherData();
                        data.name = item.optString("name", "Teacher");
                        data.email = item.optString("email", "");
                        data.image = item.optString("image", "");

                        // imageName is the last path segment of the image URL, so "a/b/photo.jpg"
                        // gives "photo.jpg". getView uses it as the cache key.
                        if(CAUtility.isValidString(data.image)){
                            File file = new File(data.image);
                            data.imageName = file.getName();
                        }

                        // Missing fields fall back to fixed defaults, so every added teacher has
                        // non-null strings.
                        data.specialities = item.optString("speciality", "To teach");
                        data.rating = item.optString("rating", "5.0");
                        data.teacherId = item.optString("teacherId", "0");
                        data.reviews = item.optString("reviews", "0");
                        data.price = item.optString("price", "250");
                        data.totalSessions = item.optString("totalSession", "100");
                        data.helloScore = item.optString("helloScore", "95");
                        data.isCertified = item.optString("certified", "1");
                        data.helloCode = item.optString("helloCode", "");
                        listItems.add(data);
                    }
                }

                return true;
            }catch (Exception e) {
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean result) {
            // The progress view hides whatever the outcome. On failure, selectedSlot and the
            // visibility of the list stay as they were.
            progressBar.setVisibility(View.GONE);
            if(result){
                Log.i("TeacherTesting", "listitems = "+listItems.size());
                selectedSlot = fetchedSlot;
                // An empty result swaps the list for the empty-state layout without rebinding, so
                // the adapter's previous rows stay hidden behind it.
                if(listItems.size() == 0){
                    Log.i("TeacherTesting", "2. listitems = "+listItems.size());
                    noItemLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }else{
                    Log.i("TeacherTesting", "3. listitems = "+listItems.size());
                    noItemLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    populateAdapter();
                }

            }else{
                CAUtility.showToast("Unable to connect to Hello-English server.");
            }
        }
    }

}
