/*
 * Shows a teacher's paid class plans as a list, with per-class and bulk prices, an optional rating
 * bar and a book button that starts payment. onCreateView reads the selected teacher from the host
 * CATeacherCourseActivity and starts LoadCoursesTask. That task reads the remaining private-class
 * credits and this teacher's course rows off the main thread, then binds them to ClassesAdapter.
 * The book button logs analytics and calls buyClassCredits, which opens CAPaymentOptionActivity
 * for a result that onActivityResult uses to update credits. onCreditsUpdate reads
 * pendingPurchaseData, copies the chosen plan onto the teacher and opens
 * ChooseTeacherSlotActivity.
 */
package com.SyleNex.user.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.views.NonScrollListView;
import com.SyleNex.database.entity.PremiumListTable;
import com.SyleNex.database.entity.TeacherListDB;
import com.SyleNex.landingpage.CATeacherCourseActivity;
import com.SyleNex.premium.credits.P2Credit;
import com.SyleNex.premium.credits.P2CreditsManager;
import com.SyleNex.premium.credits.P2CreditsUpdateListener;
import com.SyleNex.purchase.CAPaymentOptionActivity;
import com.SyleNex.tasks.CAFragment;
import com.SyleNex.teachers.ChooseTeacherSlotActivity;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONObject;

public class TeacherLiveClassesFragmentNew extends CAFragment implements P2CreditsUpdateListener {
    /**
     * Request code for the payment screen started in buyClassCredits; onActivityResult only adds
     * credits when this code comes back with RESULT_OK.
     */
    public static final int BUY_CREDIT_REQUEST = 51;
    /**
     * Request code for the slot chooser opened from onCreditsUpdate; a successful return only
     * forwards RESULT_OK to the host activity.
     */
    public static final int BUY_SESSION_REQUEST = 5555;

    public NonScrollListView classesList;
    public ArrayList<PremiumListTable> courses;
    public ClassesAdapter adapter;
    public ViewGroup rootView;
    public Activity activity;
    public TeacherListDB teacher;

    /**
     * Holds a "premiumListTable" entry and a "count" int that onCreditsUpdate reads; it is set
     * back to null after each update, whether it succeeded or failed.
     */
    public JSONObject pendingPurchaseData;
    public LoadCoursesTask loadTask;

    /**
     * Remaining private-class credits: max minus taken from the credits manager, then raised by
     * purchases and later replaced by the value from CAUtility.getUserCredits.
     */
    public float credits;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_teacher_profile_live_classes_new, container, false);
        classesList = rootView.findViewById(R.id.classesPlanList);
        activity = getActivity();
        // The host must be a CATeacherCourseActivity, otherwise this cast throws; LoadCoursesTask
        // makes the same cast for helloCodeVal.
        teacher = ((CATeacherCourseActivity) activity).mSelectedTeacher;
        Log.i("ChatTesting", "2. teacherItem = " + teacher);

        // Cancelling the earlier task matters because a cancelled AsyncTask skips onPostExecute,
        // so it cannot bind the old list into views from a previous onCreateView.
        if (loadTask != null) loadTask.cancel(true);
        loadTask = new LoadCoursesTask();
        // THREAD_POOL_EXECUTOR runs this in parallel with other AsyncTasks instead of queueing
        // behind them on the default serial executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return rootView;
    }

    public class LoadCoursesTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        public Boolean doInBackground(Void... voids) {
            // When the manager has no private-class entry, credits keeps its previous value.
            P2Credit credit = P2CreditsManager.shared().update().get(P2Credit.KeyPrivateClasses);
            if (credit != null) {
                // For example, max 10 and taken 3 leave 7 credits.
                credits = credit.max - credit.taken;
            }
            // Rows are looked up by the "teacher_class" type and the lowercased helloCodeVal of
            // the host activity.
            courses = PremiumListTable.getCourses("teacher_class", ((CATeacherCourseActivity) activity).helloCodeVal.toLowerCase());
            // True only for a non-null, non-empty list; otherwise onPostExecute hides the list.
            return (courses != null && courses.size() != 0);
        }

        @Override
        public void onPostExecute(Boolean result) {
            if (result && courses.size() > 0) {
                if (adapter == null) {
                    adapter = new ClassesAdapter(courses);
                    classesList.setAdapter(adapter);
                } else {
                    // setItems only swaps the list reference, so setAdapter is called again to
                    // make the ListView rebuild its rows from the new list.
                    adapter.setItems(courses);
                    classesList.setAdapter(adapter);
                }
                classesList.setVisibility(View.VISIBLE);

            } else {
                classesList.setVisibility(View.GONE);
            }
        }
    }

    public class ClassesAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        public ArrayList<PremiumListTable> items;

        public ClassesAdapter(ArrayList<PremiumListTable> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public PremiumListTable getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids come from PremiumListTable.hashCode.
            return items.get(i).hashCode();
        }

        public void setItems(ArrayList<PremiumListTable> items) {
            this.items = items;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ClassRowHolder classRowHolder;
            // A new row is inflated only when no recycled view is offered; the holder kept in the
            // tag saves repeating the findViewById calls.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listitem_teacher_live_class, viewGroup, false);
                classRowHolder = new ClassRowHolder(view);
                view.setTag(classRowHolder);
            } else {
                classRowHolder = (ClassRowHolder) view.getTag();
            }

            final PremiumListTable item = getItem(i);
            classRowHolder.title.setText(item.featureTitle);
            classRowHolder.description.setText(item.featureDescription);

            // Both price strings must parse as floats, or binding the row throws.
            float priceInt = Float.valueOf(item.internationalPrice);
            float priceIndia = Float.valueOf(item.featurePrice);

            String price = item.internationalPrice;
            String indiPrice = item.featurePrice;
            String discount = item.bulkClassDiscount;
            int count = item.bulkClasses;

            // The teacher's currency picks the headline price, and whole values drop the decimal:
            // 25.0 shows "$25", while 25.5 shows "$25.5".
            if ("$".equalsIgnoreCase(teacher.currency)) {
                if (priceInt % 1.0f == 0) {
                    classRowHolder.price.setText("$" + ((int) priceInt));
                } else {
                    classRowHolder.price.setText("$" + priceInt);
                }
            } else {
                if (priceIndia % 1.0f == 0) {
                    classRowHolder.price.setText("Rs " + ((int) priceIndia));
                } else {
                    classRowHolder.price.setText("Rs " + priceIndia);
                }
            }

            classRowHolder.priceRs.setText("Approx. Rs " + indiPrice);
            classRowHolder.bulkClasses.setText(count + " classes:");
            // Bulk price is unit price × class count × (100 − discount%) / 100; for example 20, 5
            // classes and 10% give 20×5×90/100 = 90, shown as "$90".
            float bulkPrice = (Float.valueOf(price) * count * (100 - Float.valueOf(discount))) / 100;
            // Same formula on the rupee price: 1500 × 5 × 90 / 100 = 6750, shown as "Approx. Rs
            // 6750".
            float bulkRs = (Float.valueOf(indiPrice) * count * (100 - Float.valueOf(discount))) / 100;

            classRowHolder.discount.setText("-" + discount + "%");
            if (bulkPrice % 1.0f == 0) {
                classRowHolder.bulkPrice.setText("$" + ((int) bulkPrice));
            } else {
                classRowHolder.bulkPrice.setText("$" + bulkPrice);
            }
            if (bulkRs % 1.0f == 0) {
                classRowHolder.bulkPriceRs.setText("Approx. Rs " + ((int) bulkRs));
            } else {
                classRowHolder.bulkPriceRs.setText("Approx. Rs " + bulkRs);

            }
            // The listener is set again on every bind, so a recycled row books the item it
            // currently shows rather than the one it showed before.
            classRowHolder.bookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Analytics failures are swallowed so that buyClassCredits still runs.
                    try {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("TeacherHelloCode", teacher.helloCode);
                        params.put("TeacherClass", item.featureName);
                        params.put("analyticsVersion", "v2");
                        CAUtility.event(activity, "TeacherClassSelected", params);
                        CAAnalyticsUtility.sendEvent("Teacher", teacher.helloCode, item.featureName + ": TeacherClassSelected");
                    } catch (Exception e) {
                        if (CAUtility.isDebugModeOn)
                            e.printStackTrace();
                    }
                    buyClassCredits(item);
                }
            });

            String rating = item.rating;
            // Rating views are reset first because a recycled row may still show the previous
            // item's rating.
            classRowHolder.ratingRoot.setVisibility(View.GONE);
            classRowHolder.ratingLayout.getLayoutParams().width = 0;
            // An empty rating, "-1" or a value of zero or below leaves the rating hidden.
            if (CAUtility.isValidString(rating) && !"-1".equalsIgnoreCase(rating)) {
                float fRating = Float.valueOf(rating);
                if (fRating > 0) {
                    // Width grows with the rating: 15 density-scaled units per point, so rating
                    // 4.2 on a density-2 screen gives (int)(4.2×15×2) = 126 px.
                    classRowHolder.ratingLayout.getLayoutParams().width = (int) (fRating * 15 * CAUtility.getDensity(activity));
                    classRowHolder.reviews.setText("(" + item.rating + ")");
                    classRowHolder.ratingRoot.setVisibility(View.VISIBLE);
                }
            }
            return view;
        }

        /**
         * Row taps do nothing here; booking goes through bookButton.
         */
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        }

        /**
         * Caches the row's child views so getView does not look them up on every bind.
         */
        public class ClassRowHolder {
            public TextView title;
            public TextView description;
            public TextView price;
            public TextView priceRs;
            public TextView bulkClasses;
            public TextView bulkPrice;
            public TextView bulkPriceRs;
            public TextView discount;
            public LinearLayout ratingLayout;
            public TextView bookButton;
            public RelativeLayout ratingRoot;
            public TextView reviews;
            public TextView talkNow;
            public LinearLayout bottomLayout;

            public ClassRowHolder(View root) {
                title = root.findViewById(R.id.courseTitle);
                description = root.findViewById(R.id.courseDescription);
                price = root.findViewById(R.id.classPrice);
                priceRs = root.findViewById(R.id.classPriceRs);
                bulkClasses = root.findViewById(R.id.bulkClasses);
                bulkPrice = root.findViewById(R.id.bulkClassesPrice);
                bulkPriceRs = root.findViewById(R.id.bulkClassesPriceRs);
                discount = root.findViewById(R.id.discount);
                ratingLayout = root.findViewById(R.id.ratingLayout);
                bookButton = root.findViewById(R.id.bookSession);
                ratingRoot = root.findViewById(R.id.ratingRootLayout);
                reviews = root.findViewById(R.id.reviews);
                talkNow = root.findViewById(R.id.talkNow);
                bottomLayout = root.findViewById(R.id.bottomLayout);

            }
        }
    }

    /**
     * Logs the buy click, then opens the payment screen for the plan's bulk bundle; the result
     * comes back to onActivityResult under BUY_CREDIT_REQUEST.
     */
    private void buyClassCredits(final PremiumListTable item) {
        CAUtility.getCountry(TimeZone.getDefault());

        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("TeacherHelloCode", teacher.helloCode);
            params.put("TeacherClass", item.featureName);
            params.put("analyticsVersion", "v2");
            CAUtility.event(activity, "TeacherCreditBuyClicked", params);
            CAAnalyticsUtility.sendEvent("Teacher", teacher.helloCode, item.featureName + ": TeacherCreditBuyClicked");
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }

        try {
            CAAnalyticsUtility.sendEvent("Teacher", "BuyCreditClickedFromPopup", "BuyCreditClickedFromPopup");
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }

        String discount = item.bulkClassDiscount;
        int noOfClasses = item.bulkClasses;

        // Both analytics events are already sent before this check; a detached fragment then
        // returns without opening payment, since startActivityForResult needs the fragment
        // attached.
        if (!isAdded()) return;

        Intent intent = new Intent(getActivity(), CAPaymentOptionActivity.class);
        // The amount always uses featurePrice with the bulk discount, whatever the teacher's
        // currency; for example 500 × 4 × (100 − 15) / 100 = 1700.0, sent as the string "1700.0".
        float discountPrice = Float.valueOf(item.featurePrice) * noOfClasses * (100 - Float.valueOf(discount)) / 100;
        intent.putExtra("productName", teacher.classProduct);
        intent.putExtra("currency", item.featureCurrency);
        intent.putExtra("amount", discountPrice + "");
        // Colons are stripped from the title before it is passed as the payment description.
        intent.putExtra("description", item.featureTitle.replaceAll(":", ""));
        startActivityForResult(intent, BUY_CREDIT_REQUEST);
    }

    @Override
    public void pageScrollStateChanged() {
    }

    public final void onHidden() {

    }

    /**
     * Becoming visible logs a "TeacherClassesShown" event; becoming hidden calls onHidden.
     */
    @Override
    public void setVisibility(boolean visible) {
        Log.d("Logging", "Inside setVisibilty: " + visible);
        if (visible) {
            try {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("TeacherHelloCode", teacher.helloCode);
                params.put("analyticsVersion", "v2");
                CAUtility.event(activity, "TeacherClassesShown", params);
                CAAnalyticsUtility.sendEvent("Teacher", teacher.helloCode, "TeacherClassesShown");
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }
        } else {
            onHidden();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == BUY_CREDIT_REQUEST && resultCode == Activity.RESULT_OK) {
            // The host activity is marked RESULT_OK so whoever started it can tell that a purchase
            // happened.
            activity.setResult(Activity.RESULT_OK);
            // Buy credit request.
            if (data != null) {
                String creditAmountString = data.getStringExtra("result");
                if (CAUtility.isValidString(creditAmountString)) {
                    // The purchased amount is added at once. The "result" extra must parse as an
                    // integer, or this line throws.
                    credits += Integer.valueOf(creditAmountString);
                }

                // If the payment was successful, get the new credit value
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        float userCredits[] = CAUtility.getUserCredits(activity);
                        credits = userCredits[0];
                    }
                }).start();
            }

        }
        if (requestCode == BUY_SESSION_REQUEST && resultCode == Activity.RESULT_OK) {
            activity.setResult(Activity.RESULT_OK);
        }
    }

    @Override
    public void onCreditsUpdate(@NonNull Set<P2Credit> set, @Nullable String error) {
        // Without an attached activity no Intent can be built, so the update is ignored.
        if(getActivity() == null){
            return;
        }
        // On error, the pending purchase is dropped so a later update cannot reuse it.
        if (error != null) {
            pendingPurchaseData = null;
            CAUtility.showToast(error);
            return;
        }
        Intent intent = new Intent(getActivity(), ChooseTeacherSlotActivity.class);
        // If pendingPurchaseData is null or lacks either key, the catch sets up a single-class
        // booking with the "upcoming" slot flags and no topic or course name.
        try {
            PremiumListTable item = (PremiumListTable) pendingPurchaseData.get("premiumListTable");
            int noOfClasses = pendingPurchaseData.getInt("count");

            // teacher.credits is set to the plan's featurePrice string.
            teacher.credits = item.featurePrice;

            // teacher.price follows the same currency choice as the headline price in getView.
            if ("$".equalsIgnoreCase(teacher.currency)) {
                teacher.price = item.internationalPrice;
            } else {

                teacher.price = item.featurePrice;
            }

            teacher.courseId = item.featureId + "";
            teacher.numberofClasses = noOfClasses;

            intent.putExtra("topicId", item.featureId + "");
            intent.putExtra("courseName", item.featureName);

        } catch (Throwable t) {
            teacher.numberofClasses = 1;
            intent.putExtra("calledFrom", "upcoming");
            intent.putExtra("callFromSlot", true);
        }

        // Whatever credits holds at this moment goes to the slot screen, so it may still lack a
        // server refresh that has not finished.
        teacher.totalCredits = credits;
        intent.putExtra("item", teacher);
        startActivityForResult(intent, BUY_SESSION_REQUEST);
        // Runs after startActivityForResult so the slide animation applies to the slot chooser.
        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
        // Cleared on success as well, so each pending purchase opens the slot chooser at most
        // once.
        pendingPurchaseData = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
