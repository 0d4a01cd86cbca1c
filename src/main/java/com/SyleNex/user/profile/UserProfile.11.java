package com.SyleNex.user.profile;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.views.CACircularImageView;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.FriendsFollowers;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.friends.AddFriendActivity;
import com.SyleNex.friends.FBFriendsList;
import com.SyleNex.friends.FriendListDownloadService;
import com.SyleNex.friends.FriendsFollowActivity;
import com.SyleNex.settings.defaults.Defaults;
import com.google.android.gms.common.api.GoogleApiClient;
import com.helloenglish.ielts.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Profile screen. The rank lists and load flags are static, so every instance in the process
 * shares them and they outlive a single activity.
 */
public class UserProfile extends CAFragmentActivity implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	public static boolean firstLoad = true;
	public static List<HashMap<String, String>> cityRankList = new ArrayList<HashMap<String, String>>();
	public static List<HashMap<String, String>> countryRankList = new ArrayList<HashMap<String, String>>();
	public static List<HashMap<String, String>> globalRankList = new ArrayList<HashMap<String, String>>();
	public static List<HashMap<String, String>> friendRankList = new ArrayList<HashMap<String, String>>();
	public static List<HashMap<String, String>> schoolRankList = new ArrayList<HashMap<String, String>>();
	public static List<HashMap<String, String>> classRankList = new ArrayList<HashMap<String, String>>();
	public static boolean rankLoaded = false;
	public TextView nameText;
	public LinearLayout rankListLayout;
	public GoogleApiClient googleApiClient;
	public Bitmap avatarBitmap;
	public Bitmap coverBitmap;
	public HomeWorkSyncReceiver homeWorkSyncReceiver;
	public Typeface normalTypeface;
	public Typeface boldTypeface;
	public TextView levelText;
	public CACircularImageView avatarImage;
	public TextView coinsText;
	public TextView rankText;
	public TextView cityText;
	public TextView followersText;
	public LinearLayout statsLayout;
	public TextView followingText;
	public ProgressBar progressBar;
	public int selectedTab = 0;

	public class RankLoadTask extends AsyncTask<Object, Void, Integer> {

		/**
		 * params[0] must be the friends JSONArray. Returns 0 when cancelled or on a null entry, 1
		 * when the rank data was stored, and 2 when the server call failed.
		 */
		@Override
		public Integer doInBackground(Object... params) {
			JSONArray jsonArray = (JSONArray) params[0];
			HashMap<String, String> nameMap = new HashMap<String, String>();

			if (isCancelled()) {
				return 0;
			}
			StringBuilder facebookIds = new StringBuilder();
			// Ids are joined with commas, so three friends give "a,b,c". A duplicate id keeps the
			// last name seen, and an empty array sends an empty id string.
			for (int index = 0; index < jsonArray.length(); index++) {
				if (isCancelled()) {
					return 0;
				}
				JSONObject friendObject = jsonArray.optJSONObject(index);
				// A null entry ends the task with 0, the same as cancellation, so neither a toast
				// nor the next screen appears.
				if (friendObject == null) {
					// Safety check
					return 0;
				}

				String facebookId = null;
				if (index > 0) {
					facebookIds.append(",");
				}
				facebookId = friendObject.optString("id");
				nameMap.put(facebookId, friendObject.optString("name"));
				facebookIds.append(facebookId);
			}

			String outputIds = facebookIds.toString();
			try {
				String playStoreEmail= UserEarning.getUserId(getApplicationContext());
				ArrayList<CAServerParameter> params1 = new ArrayList<CAServerParameter>();
				params1.add(new CAServerParameter("user_code", "true"));
				params1.add(new CAServerParameter("facebook_id", outputIds));
				params1.add(new CAServerParameter("email",playStoreEmail));


				String result = CAServerInterface.callPHPActionSync(getApplicationContext(), "getUserDataFromFacebookId", params1);
				JSONObject jsonObject = new JSONObject(result);
				// A response without "success" yields 2. Network or parse errors end in the catch
				// and also yield 2.
				if(jsonObject.has("success")) {
					setRankJson(UserProfile.this,jsonObject.getJSONArray("success"));
					if (getRankJson(UserProfile.this) == null) {
						// Safety check
						return 1;
					}
					// Each server entry gets the Facebook name sent in the request, matched by
					// facebookId; entries with no match get no facebookName. An entry without
					// facebookId throws, and the task yields 2.
					for (int i = 0; i < getRankJson(UserProfile.this).length(); i++) {
						jsonObject = getRankJson(UserProfile.this).getJSONObject(i);
						String name = nameMap.get(jsonObject.getString("facebookId"));
						if (name != null) {
							jsonObject.put("facebookName", name);
						}
					}
					if (isCancelled()) {
						return 0;
					}
					return 1;
				} else {
					return 2;
				}
			} catch (Throwable e) {
				if (CAUtility.isDebugModeOn)
					CAUtility.printStackTrace(e);
			}

			return 2;
		}


		@Override
		public void onPostExecute(Integer status) {
			// The container is re-enabled for every status, and the avatar layout is hidden after
			// 500 ms. Status 0 shows nothing else.
			getSchoolAmongContainer(UserProfile.this).setEnabled(true);
			getSchoolAmongContainer(UserProfile.this).setAlpha(1f);
			getAvatarLayout(UserProfile.this).postDelayed(new Runnable() {
				@Override
				public void run() {
					getAvatarLayout(UserProfile.this).setVisibility(View.GONE);
				}
			}, 500);
			if (status == 1) {
				Intent nextIntent = new Intent(UserProfile.this, FBFriendsList.class);
				nextIntent.putExtra("friendList", getRankJson(UserProfile.this).toString());
				startActivity(nextIntent);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			} else if (status == 2) {
				CAUtility.showToast("Unable to connect to Hello-English server.");
			}
		}
	}


	/**
	 * Shows the user's rank among the people they follow, built from the local friend tables.
	 */
	public static class FriendRankFragment extends RankFragment{
		public FriendRankFragment.SyncReceiver receiver;
		public TextView moreLink;
		public TextView pendingRequestTop;
		public TextView pendingRequestBottom;
		public RelativeLayout noFriendLayout;
		public LinearLayout displayRankLayout;
		public Button addFriendsButton;
		public ImageView titleHelpIcon;
		public TextView updateFriendListLink;
		public boolean refreshAllowed = true;


		/**
		 * Static entry point that only calls loadFriendRanks on the given fragment.
		 */
		public static void startRankRefresh(FriendRankFragment friendRankFragment){
			friendRankFragment.loadFriendRanks();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_rank_layout, container, false);
			fillRankFragment(rootView);
			// Queuing the download service disables the button and clears refreshAllowed; nothing
			// in this listener turns them back on. Without a connection, only a toast is shown.
			refreshButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isAdded() && CAUtility.isConnectedToInternet(getActivity())) {
						if(!isAdded())
							return;
						refreshButton.setText(getResources().getString(R.string.rank_refreshing));
						refreshButton.setEnabled(false);
						refreshButton.setAlpha(0.8f);
						refreshAllowed = false;
						if(!isAdded())
							return;
						FriendListDownloadService.enqueueWork(getActivity(), new Intent());
					} else {
						if(!isAdded())
							return;
						CAUtility.showToast(getString(R.string.network_error_1));
					}
				}
			});

			moreLink = (TextView) rootView.findViewById(R.id.more);
			moreLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!isAdded())
						return;
					Intent intent = new Intent(getActivity(), FriendsFollowActivity.class);
					startActivity(intent);
					if(!isAdded())
						return;
					getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
				}
			});
			pendingRequestTop = (TextView) rootView.findViewById(R.id.pendingRequest1);
			pendingRequestBottom = (TextView) rootView.findViewById(R.id.pendingRequest2);
			noFriendLayout = (RelativeLayout) rootView.findViewById(R.id.noFriendLayout);
			displayRankLayout = (LinearLayout) rootView.findViewById(R.id.displayRankLayout);
			addFriendsButton = (Button) rootView.findViewById(R.id.addFriendsButton);
			titleHelpIcon = (ImageView) rootView.findViewById(R.id.titleHelp);
			updateFriendListLink = (TextView) rootView.findViewById(R.id.updateFriendList);

			addFriendsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!isAdded())
						return;
					Intent intent = new Intent(getActivity(), AddFriendActivity.class);
					startActivity(intent);
					if(!isAdded())
						return;
					getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
				}
			});


			titleHelpIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					refreshRankCounts((UserProfile) getActivity());
				}
			});

			updateFriendListLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// callOnClick exists from API 15 onward. Older devices use performClick, which
					// also plays the click sound and sends the accessibility event.
					if(Build.VERSION.SDK_INT >= 15){
						refreshButton.callOnClick();
					} else {
						refreshButton.performClick();
					}
				}
			});
			updateFriendListLink.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN ||
							event.getAction() == MotionEvent.ACTION_MOVE) {
						updateFriendListLink.setAlpha(0.5f);
					}
					else{
						updateFriendListLink.setAlpha(1f);
					}
					// Returning false lets the click listener still receive the touch; the alpha
					// change is only pressed feedback.
					return false;
				}
			});
			return rootView;
		}

		/**
		 * Builds the friend ranking on a new thread. Any exception is only logged in debug mode,
		 * leaving the views as they were.
		 */
		public final void loadFriendRanks() {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					List<HashMap<String, String>> rankList;
					try {
						// Each step re-checks isAdded because this runs off the main thread, and
						// getActivity returns null once the fragment is detached.
						if(!isAdded()) {
							return;
						}
						String language = Defaults.getInstance(getActivity()).fromLanguage;
						if(!isAdded()) {
							return;
						}

						String userId = UserEarning.getUserId(getActivity());

						if(!isAdded()) {
							return;
						}

						DatabaseInterface db = new DatabaseInterface(getActivity());
						if(!isAdded()) {
							return;
						}
						int []user = db.getUserEarning(userId,Defaults.getInstance(getActivity()).fromLanguageId,0);
						if(!isAdded()) {
							return;
						}
						String name= Preferences.get(getActivity(),"USER_FIRSTNAME","Me");
						// "Me" is kept as is. Any other name gets "(Me)" appended, then only the
						// first space-separated word is kept and upper-cased. So "Anna" becomes
						// "ANNA(ME)", but a two-word name loses the suffix.
						if(!name.equals("Me")) {
							name += "(Me)";
						}
						String splitName = name.split(" ")[0].toUpperCase(Locale.US);
						FriendsFollowers friendsFollowers = new FriendsFollowers();
						friendsFollowers.setFriendId(userId);
						friendsFollowers.setName(splitName);
						friendsFollowers.setCoins(user[0]);
						friendsFollowers.setRank(0);
						friendsFollowers.setImage("myImage");
						String helloCode = Preferences.get(CAApplication.getApplication(), "USER_HELLO_CODE", "");
						friendsFollowers.setHelloCode(helloCode);
						if(!isAdded()) {
							return;
						}
						String city= Preferences.get(getActivity(),"LOCATION_CITY_SERVER","");
						friendsFollowers.setCity(city);
						if(!isAdded()) {
							return;
						}
						String country= Preferences.get(getActivity(),"LOCATION_COUNTRY","");
						friendsFollowers.setCountry(country);
						friendsFollowers.setIsFollowing("true");
						friendsFollowers.setIsFollower("true");
						friendsFollowers.setLanguage(language);
						// The user's own row is written before the lists are read, so it takes
						// part in the ranking. Its "myImage" image value is the marker used later
						// to find it.
						FriendsFollowers.update(friendsFollowers);
						rankList = new ArrayList<HashMap<String, String>>();
						if(!isAdded()) {
							return;
						}
						JSONArray followerList = FriendsFollowers.getMyFriendList(language);
						JSONArray pendingList = FriendsFollowers.getPendingFriendList(language);
						// The pending count shown is one less than the pending list length. So
						// zero or one pending entries show no notice, and three entries show "2".
						final int pendingJLength = pendingList.length() - 1;
						final int followerLength = followerList.length();
						int followingLength = FriendsFollowers.getFollowingCOunt();
						// The following count is reduced by one and clamped at zero, so a count of
						// 0 or 1 shows 0.
						followingLength = followingLength -1;
						if(followingLength < 0){
							followingLength = 0;
						}
						final int finalFollowingLength = followingLength;

						if(!isAdded()) {
							return;
						}
						// View updates are posted to the main thread. The counts are copied into
						// final locals so the runnable can read them.
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									String myRankTextMy = getString(R.string.my_rank_among_friends);
									myRankText.setText(myRankTextMy);
									JSONObject jsonObject;
									String maxRanker = "Top Rankers in people I follow";
									maxRankNumber.setText(maxRanker);
									int listCount;
									int myRank = 0;
									// The user's own row written above is part of the follower
									// list, so a length of 1 means no friends. The empty layout is
									// shown and the method returns before the rank list and the
									// more link are touched.
									if (followerLength == 1) {
										displayRankLayout.setVisibility(View.GONE);
										noFriendLayout.setVisibility(View.VISIBLE);
										if(pendingJLength > 0){
											pendingRequestBottom.setVisibility(View.VISIBLE);
											String pendingRequestTxt = String.format(Locale.US, pendingJLength == 1 ? getString(R.string.pending_friend_request) : getString(R.string.pending_friend_requests), pendingJLength);
											pendingRequestBottom.setText(pendingRequestTxt.toUpperCase());
											pendingRequestBottom.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													if(!isAdded())
														return;
													Intent intent = new Intent(getActivity(), FriendsFollowActivity.class);
													intent.putExtra("fragmentNumber",1);
													startActivity(intent);
													if(!isAdded())
														return;
													getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
												}
											});
											// Manual pressed feedback is applied only on
											// pre-Lollipop devices.
											if(CAUtility.isPreLollipop()){
												pendingRequestBottom.setOnTouchListener(new View.OnTouchListener() {
													@Override
													public boolean onTouch(View v, MotionEvent event) {
														if (event.getAction() == MotionEvent.ACTION_DOWN | event.getAction() == MotionEvent.ACTION_MOVE) {
															pendingRequestBottom.setAlpha(0.54f);
														} else {
															pendingRequestBottom.setAlpha(1f);
														}
														return false;
													}
												});
											}
										}
										return;
									} else {
										displayRankLayout.setVisibility(View.VISIBLE);
										noFriendLayout.setVisibility(View.GONE);
										if(pendingJLength > 0){
											pendingRequestTop.setVisibility(View.VISIBLE);
											String pendingRequestTxt = String.format(Locale.US, pendingJLength == 1 ? getString(R.string.pending_friend_request) : getString(R.string.pending_friend_requests), pendingJLength);
											pendingRequestTop.setText(pendingRequestTxt.toUpperCase());
											pendingRequestTop.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													if(!isAdded())
														return;
													Intent intent = new Intent(getActivity(), FriendsFollowActivity.class);
													intent.putExtra("fragmentNumber",1);
													// Only the top notice passes the pending list along;
													// the bottom one opens the same screen without it.
													intent.putExtra("pendingList",pendingList.toString());
													startActivity(intent);
													if(!isAdded())
														return;
													getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
												}
											});
											if(CAUtility.isPreLollipop()){
												pendingRequestTop.setOnTouchListener(new View.OnTouchListener() {
													@Override
													public boolean onTouch(View v, MotionEvent event) {
														if (event.getAction() == MotionEvent.ACTION_DOWN | event.getAction() == MotionEvent.ACTION_MOVE) {
															pendingRequestTop.setAlpha(0.54f);
														} else {
															pendingRequestTop.setAlpha(1f);
														}
														return false;
													}
												});
											}
										}
										// With ten or more followers, only ten rows are built;
										// otherwise there is one row per follower plus one. The
										// last row is always a blank placeholder. So 4 followers
										// give rows 1–4 from the list and an empty row 5, and 12
										// followers show only the first nine.
										if (followerList.length() >= 10) {
											listCount = 10;
										} else {
											listCount = followerList.length() + 1;
										}
									}
									moreLink.setVisibility(View.VISIBLE);
									String followingInRank = getString(R.string.following_friend_resportcard, finalFollowingLength);
									moreLink.setText(followingInRank.toUpperCase());

									for (int i = 0; i < listCount; i++) {

										HashMap<String, String> item = new HashMap<String, String>();
										if (i == listCount - 1) {
											item.put("friend", "true");
											item.put("avatar", "null");
											item.put("rank", "" + (i + 1));
											item.put("coins", "" + 0);
											item.put("name", "");
										} else {
											item.put("friend", "false");
											jsonObject = followerList.getJSONObject(i);
											String image = jsonObject.optString("image");
											item = new HashMap<String, String>();
											item.put("rank", "" + (i + 1));
											item.put("coins", jsonObject.optString("coins"));
											item.put("name", jsonObject.optString("name"));
											item.put("email", jsonObject.optString("email"));
											if ("myImage".equals(image)) {
												myRank = i +1;
											}
											item.put("avatar", image);
											item.put("helloCode", jsonObject.optString("helloCode"));
										}
										rankList.add(item);
									}
									// If the user's own row, marked by the "myImage" image, was
									// not among the rows shown, the rest of the list is scanned.
									// Rank is the 1-based position in the list, and myRank stays 0
									// if the row is never found.
									if (myRank == 0) {
										for (int i = listCount - 1; i < followerList.length(); i++) {
											jsonObject = followerList.getJSONObject(i);
											String image = jsonObject.optString("image");
											if ("myImage".equals(image)) {
												myRank = i + 1;
											}
										}
									}
									if(!isAdded()){
										return;
									}
									updateRankViews((UserProfile) getActivity(), lastRefreshLabel, rankLabel, b2bRankOutOfText, myRank, followerLength, "globalRank", true, lastRefreshTime);
									if(!isAdded()){
										return;
									}
								bindRankList((UserProfile) getActivity(), cityRankLayout, rankList);
								}catch(Exception e){
									if(CAUtility.isDebugModeOn){
										e.printStackTrace();
									}
								}
							}
						});
					} catch (Exception e) {
						if (CAUtility.isDebugModeOn) {
							e.printStackTrace();
						}
					}
				}
			});
			thread.start();
		}
	}

}
