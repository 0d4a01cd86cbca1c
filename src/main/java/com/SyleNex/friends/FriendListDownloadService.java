/*
 * Downloads the current user's "following" and "followers" lists from the server in a background
 * job and mirrors them into the local FriendsFollowers store for the current source language.
 * onHandleWork makes one blocking server call and clears the stored rows for that language. It
 * then walks the following array and the followers array, inserting or updating one row per entry
 * keyed by friend id and language. Both loops use the instance fields as scratch values for the
 * entry being processed. Except for the placeholder-user return, the method finishes by sending a
 * local broadcast with the status and the caller's index.
 */
package com.SyleNex.friends;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.FriendsFollowers;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Work is queued through enqueueWork and handled by onHandleWork; each handled intent overwrites
 * the public fields below entry by entry.
 */
public class FriendListDownloadService extends CAJobIntentService {


    public String friendId;
    public String friendName;
    public String imageName;
    public String language;
    public int coins;
    /**
     * Within this class rank is only ever assigned 0, so every row written here gets rank 0.
     */
    public int rank;
    public String designation;
    public String city;
    public String country;
    public String helloCode;

    public FriendListDownloadService() {

    }

    /**
     * status starts as "failed", so any early exception or a response without an object-valued
     * "success" still broadcasts "failed".
     */
    @Override
    public void onHandleWork(@NonNull Intent intent) {
        Log.d("Testing2", "onHandle Intent friendDownlaod Service");
        String status = "failed";
        // The index is not used for the download; it is echoed in the broadcast so the receiver
        // can match the reply to its request, and it defaults to 0 when absent.
        int index = intent.getIntExtra("index",0);
        try {
            String email = UserEarning.getUserId(this.getApplicationContext());
            // This placeholder user id is never synced.
            if("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB".equals(email)) {
                // Returning here also skips the broadcast at the end, so listeners receive no
                // message for this user.
                return;
            }


                // The return value is not used here.
                CAUtility.getReferreralCode(getApplicationContext());

                ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
                params.add(new CAServerParameter("user_code", "true"));
                params.add(new CAServerParameter("email", email));
                // The call is synchronous and blocks this worker thread; a response that is not
                // valid JSON makes the next line throw, which the outer catch handles with status
                // left "failed".
                String returnedJsonString = CAServerInterface.callPHPActionSync(this, "getFriendList", params);

                JSONObject json = new JSONObject(returnedJsonString);
                Log.d("Testing2", "onHandle Intent friendDownlaod Service json is " + json);


                // Any other response shape skips both the clearing and the writes, leaving stored
                // rows untouched.
                if (json.has("success") && json.get("success") instanceof JSONObject) {

                    JSONObject jsonObject = json.getJSONObject("success");

                    // getJSONArray throws if either array is missing, and that happens before
                    // clearing, so stored data survives a partial response.
                    JSONArray followingArray = jsonObject.getJSONArray("following");
                    JSONArray followersArray = jsonObject.getJSONArray("followers");
                    String fromLanguage = Defaults.getInstance(getApplicationContext()).fromLanguage;
                    try{
                        // Clearing is best effort: if it fails, syncing continues and the loops
                        // below merge onto the old rows through their update branches.
                        FriendsFollowers.clearfriendData(fromLanguage);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }

                    for (int i = 0; i < followingArray.length(); i++) {

                        JSONObject following = followingArray.getJSONObject(i);

                        // getString throws when "helloCode" or "name" is missing; that exception
                        // is outside the inner try blocks, so it ends the whole sync with rows
                        // written so far kept and status "failed".
                        friendId = following.getString("helloCode");
                        friendName = following.getString("name");
                        String isPro = null, isGold = null;
                        coins = 0;
                        String strCoins = following.optString("coins");
                        // optString returns an empty value rather than null for a missing key, so
                        // a missing count gives 0; a non-numeric value such as "12a" makes
                        // Integer.valueOf throw outside the inner try, ending the whole sync.
                        if (strCoins != null && !strCoins.isEmpty()) {
                            coins = Integer.valueOf(strCoins);
                        }

                        // Only spaces are encoded, e.g. "my pic.png" becomes "my%20pic.png".
                        imageName = following.optString("imageName").replaceAll(" ", "%20");
                        designation = following.optString("designation");
                        city = following.optString("city");
                        country = following.optString("country");
                        language = fromLanguage;

                        helloCode = following.optString("helloCode");
                        // optBoolean yields false for a missing key, and the flags are stored as
                        // the strings "true" and "false".
                        isPro = following.optBoolean("isPro") ? "true" : "false";
                        isGold = following.optBoolean("isGold") ? "true" : "false";


                        // Rows are keyed by friend id plus language, so the same friend can have
                        // one row per source language.
                        FriendsFollowers followerFriend = FriendsFollowers.get(friendId, language);


                        if (followerFriend == null) {

                            try {
                                // A new row from this loop is marked as following but not
                                // follower, and createdAt is set only on insert.
                                FriendsFollowers followFriends = new FriendsFollowers();;
                                followFriends.setFriendId(friendId);
                                followFriends.setName(friendName);
                                followFriends.setCoins(coins);
                                followFriends.setRank(rank);
                                followFriends.setImage(imageName);
                                followFriends.setDesignation(designation);
                                followFriends.setCity(city);

                                followFriends.setCountry(country);
                                followFriends.setIsFollower("false");
                                followFriends.setIsFollowing("true");
                                followFriends.setLanguage(language);
                                followFriends.setHelloCode(helloCode);
                                followFriends.proUser = isPro;
                                followFriends.goldUser = isGold;
                                followFriends.setCreatedAt(System.currentTimeMillis());
                                Log.d("Testing2", "Addedde frirnd : " + followFriends.toString());
                                // A failed insert is printed and skipped, and the loop moves on to
                                // the next entry.
                                FriendsFollowers.add(followFriends);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // The update leaves isFollower and createdAt as stored, so an existing
                            // follower flag is kept.
                            try {
                                followerFriend.setFriendId(friendId);
                                followerFriend.setName(friendName);
                                followerFriend.setCoins(coins);
                                followerFriend.setRank(rank);
                                followerFriend.setImage(imageName);
                                followerFriend.setDesignation(designation);
                                followerFriend.setCity(city);
                                followerFriend.setCountry(country);
                                followerFriend.setIsFollowing("true");
                                followerFriend.setLanguage(language);
                                followerFriend.setHelloCode(helloCode);
                                followerFriend.proUser = isPro;
                                followerFriend.goldUser = isGold;
                                Log.d("Testing2", "Updates frirnd : " + followerFriend.toString());
                                FriendsFollowers.update(followerFriend);
                            }catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    // This loop runs after the following loop. A friend in both lists is first
                    // inserted with isFollowing "true" and isFollower "false", then found here and
                    // updated to isFollower "true", ending with both flags set.
                    for (int j = 0; j < followersArray.length(); j++) {

                        JSONObject follower = followersArray.getJSONObject(j);

                        friendId = follower.getString("helloCode");
                        friendName = follower.getString("name");
                        // optString gives an empty value if "imageName" is missing, and the next
                        // assignment replaces this value.
                        imageName = follower.optString("imageName");
                        language = fromLanguage;

                        String isPro = null, isGold = null;
                        coins = 0;
                        String strCoins = follower.optString("coins");
                        if (strCoins != null && !strCoins.isEmpty()) {
                            coins = Integer.valueOf(strCoins);
                        }

                        imageName = follower.optString("imageName").replaceAll(" ", "%20");
                        designation = follower.optString("designation");
                        city = follower.optString("city");
                        country = follower.optString("country");
                        // Resets rank for each follower entry.
                        rank = 0;

                        // Unlike the following loop, helloCode is read with getString here, though
                        // it was already required two statements earlier for friendId.
                        helloCode = follower.getString("helloCode");
                        isPro = follower.optBoolean("isPro") ? "true" : "false";
                        isGold = follower.optBoolean("isGold") ? "true" : "false";



                        FriendsFollowers followerFriend = FriendsFollowers.get(friendId, language);
                        // The update branch does not touch isFollowing, so a row written as
                        // following earlier in this run keeps that flag.
                        if (followerFriend != null) {

                            try {
                                followerFriend.setFriendId(friendId);
                                followerFriend.setName(friendName);
                                followerFriend.setCoins(coins);
                                followerFriend.setRank(rank);
                                followerFriend.setImage(imageName);
                                followerFriend.setIsFollower("true");
                                followerFriend.setLanguage(language);
                                followerFriend.setHelloCode(helloCode);
                                followerFriend.setDesignation(designation);
                                followerFriend.setCity(city);
                                followerFriend.proUser = isPro;
                                followerFriend.goldUser = isGold;
                                followerFriend.setCountry(country);
                                Log.d("Testing2", "followers update " + followerFriend.toString());
                                FriendsFollowers.update(followerFriend);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            try {
                                FriendsFollowers followFriends = new FriendsFollowers();
                                followFriends.setFriendId(friendId);
                                followFriends.setName(friendName);
                                followFriends.setCoins(coins);
                                followFriends.setRank(rank);
                                followFriends.setImage(imageName);
                                followFriends.setIsFollower("true");
                                // A friend only in the followers list is stored with isFollowing
                                // "false".
                                followFriends.setIsFollowing("false");
                                followFriends.setDesignation(designation);
                                followFriends.setCity(city);
                                followFriends.setCountry(country);
                                followFriends.setLanguage(language);
                                followFriends.setHelloCode(helloCode);
                                followFriends.proUser = isPro;
                                followFriends.goldUser = isGold;
                                followFriends.setCreatedAt(System.currentTimeMillis());
                                Log.d("Testing2", "follower add:  " + followFriends.toString());
                                FriendsFollowers.add(followFriends);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    // Set after every row is written, so an exception from any row leaves
                    // "failed" in the broadcast.
                    status = "Success";

                }
        } catch (Throwable e) {
            if(CAUtility.isDebugModeOn){
                CAUtility.printStackTrace(e);
            }
        }

        // Receivers must register for this action string to learn the outcome.
        Intent syncBroadcast = new Intent("com.syleNex.friend.sync");
        syncBroadcast.putExtra("message", status);
        syncBroadcast.putExtra("index",index);
        Log.d("Testing2","Friends sendBroadcast");
        // LocalBroadcastManager delivers only to receivers registered in this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(syncBroadcast);
    }

    /**
     * Every request for this service is queued under job id 1024; exceptions while enqueuing are
     * swallowed and printed only in debug mode, so the caller gets no sign that nothing was
     * queued.
     */
    public static void enqueueWork(Context context, Intent work) {
        try {
            JobIntentService.enqueueWork(context, FriendListDownloadService.class, 1024, work);
        }catch(Exception e) {
            if(CAUtility.isDebugModeOn){
                e.printStackTrace();
            }
        }
    }
}
