/*
 * Serves one full-screen ad for a given screen. The ad is either a Google Ad Manager interstitial
 * or a local "offline" ad described by JSON files. init picks the ad unit id and stores the screen
 * and activity labels, which later feed request targeting and analytics. loadNewInterstitial
 * places a targeted network request only when ads are enabled and selectOfflineAd finds no
 * eligible offline ad with positive priority. showAd runs fillAd on the main thread, and fillAd
 * shows the loaded interstitial under a frequency cap, else launches the chosen offline ad, else
 * opens wrapper tasks. Offline and brand selection share one set of checks: date window, local
 * count caps, enabling and disabling activities from the earnings database, a cached image, and
 * preference matches.
 */
package com.SyleNex.admobs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.testout.wrapperUtility;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CAAdUtility
{
	public Context context;
	public PublisherInterstitialAd interstitialAd;
	/**
	 * Holds the full ad unit path. Every analytics call reports only the text after its last '/'.
	 */
	public String currentAdKey;
	public FirebaseAnalytics firebaseAnalytics;
	/**
	 * Filled from the adKey argument, not from the ad unit. It becomes the "Activity" targeting
	 * value and the offline launch's calledFrom extra.
	 */
	public String activityName;
	/**
	 * When non-empty, it is joined to activityName with ':' for targeting and with '-' for the
	 * offline launch extra.
	 */
	public String activitySuffix = "";
	public String screenName = "";
	/**
	 * Built fresh on each loadNewInterstitial call. It is attached to the interstitial only when a
	 * network request is actually placed.
	 */
	public AdListener interstitialListener;
	public CAAdUtility(Activity context, String screenName, String adKey, String activitySuffix)
	{
		// The constructor does no work of its own, so calling init again later re-targets the same
		// object to another screen.
		init(context,screenName,adKey,activitySuffix);
	}

	public final void init(Activity context,String screenName,String adKey,String activitySuffix) {
		Log.d("AdsRevamped","init inside : "+currentAdKey);
		// Each init call creates a new interstitial, so any listener or loaded ad from an earlier
		// call is left behind.
		interstitialAd = new PublisherInterstitialAd(context);
		String adUnitId;
		// Three screens use fixed unit ids and skip the preference map. Every other screen can get
		// "" from getAdId when it has no entry.
		if(screenName.equals("multiplayer_challenge_spell")){
			adUnitId = "/YOUR_NETWORK_CODE/I_HEAll_a_spellbee";
		}else if(screenName.equals("multiplayer_challenge")){
			adUnitId = "/YOUR_NETWORK_CODE/I_HEAll_a_challenges";
		}else if(screenName.equals("translation_lifeline")){
			adUnitId = "/YOUR_NETWORK_CODE/I_HEDay0_a_other";
		}else{
			adUnitId = getAdId(context,screenName);
		}

		// The adKey argument is stored as activityName. It is not the ad unit id, which is kept
		// separately in currentAdKey.
		activityName = adKey;
		this.screenName = screenName;
		this.activitySuffix = activitySuffix;

		interstitialAd.setAdUnitId(adUnitId);
		currentAdKey = adUnitId;
		Log.d("AdsRevamped","currentAds: " + currentAdKey);
		this.context = context;
		// If Firebase cannot start, the field stays null. Every Firebase call in the listener,
		// load and show paths checks for null before logging.
		try {
			firebaseAnalytics = FirebaseAnalytics.getInstance(context);
		} catch (Exception e) {
			if (CAUtility.isDebugModeOn) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Looks up the screen name in the JSON object stored under LOCAL_ADVERTISEMENT_UNITS, whose
	 * default is "{}". For example, {"lesson":"/net/unit"} with "lesson" returns "/net/unit". A
	 * screen with no key throws JSONException inside the lookup and returns "".
	 */
	public static String getAdId(Context context, String screenName) {
		JSONObject json = null;
		try {
			json = new JSONObject(Preferences.get(context,"LOCAL_ADVERTISEMENT_UNITS", "{}"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String adString = "";
		try {
			adString = json.getString(screenName);
		} catch (JSONException e) {
			e.printStackTrace();
			adString = "";
		}

		Log.d("AdsRevamped","screenName is "+screenName+" adString is "+adString+" ; "+ CAUtility.daysSinceInstall(context));
		return adString;
	}

	// Picks the highest-priority eligible brand ad; equal priorities go to the lower local daily count.
	public static String getCurrentBrandAdId(Context context,JSONArray wordArry) {
		Log.d("AdTesting"," getCurrentBrandAdId wordArry = "+wordArry);
		String id = "";
		if(wordArry.length()>0) {
			// -999 works as a "nothing chosen yet" priority, so any real priority from a file wins
			// the first comparison. minCount holds the local daily count of the current winner and
			// is used to break ties.
			int currPrio = -999;
			int minCount = 0;
			for (int i = 0; i < wordArry.length(); i++) {
				String currId = wordArry.optString(i);
				if (currId.length() > 0) {
					try {
						// Brand ad JSON is cached as a string under "brandAdFile_" plus the id. A
						// parse or cast error is caught at the bottom of the loop, and the loop
						// moves on to the next id.
						JSONObject crrObj = new JSONObject((String)CAUtility.getObject(context,"brandAdFile_" + currId));
						JSONObject prefNeeded = new JSONObject();
						if (crrObj.has("PreferencesNeeded")) {
							prefNeeded = crrObj.optJSONObject("PreferencesNeeded");
						}
						String filePrio = crrObj.optString("Priority");
						String killUpon = crrObj.optString("kill_upon", "{}");
						// A missing enablingActivity defaults to "[]", which isTaskEnabled treats
						// as enabled.
						boolean isEnablingActivity = isTaskEnabled(context,crrObj.optString("enablingActivity", "[]"));
						Log.d("OfflineAdsServer", "isEnablingActivity is  " + isEnablingActivity);
						JSONObject killUponObj = new JSONObject(killUpon);
						// The ad is disabled only when kill_upon names a disablingActivity list
						// and at least one listed activity has an earnings record.
						boolean isDisabledByActivity = killUponObj.has("disablingActivity") ?
								isTaskCompleted(context, killUponObj.optString("disablingActivity")) : false;
						Log.d("OfflineAdsServer", "isDisabledByActivity is  " + isDisabledByActivity);
						boolean disableAd = crrObj.optBoolean("disableAd");
						Log.d("OfflineAdsServer", "disableAd is " + disableAd + " ; " + isDisabledByActivity);
						// A missing maximum reads as 0 here, because optInt is used without a
						// default.
						int maxUserCountDaily = crrObj.optInt("max_count_daily");
						int maxUserCountWeekly = crrObj.optInt("max_count_weekly");
						int maxUserCountOverall = crrObj.optInt("max_count_overall");

						// A missing local count defaults to -5, so it passes any cap of zero or
						// more. For example, local -5 against max 0 is not exhausted, but local 2
						// against a missing max (0) is exhausted.
						int localDailyMax = crrObj.optInt("local_daily_max_count", -5);
						int localWeeklyMax = crrObj.optInt("local_weekly_max_count", -5);
						int localOverallMax = crrObj.optInt("local_overall_max_count", -5);

						boolean isAdsExhausted = isAdExhausted(localDailyMax, localWeeklyMax, localOverallMax, maxUserCountDaily, maxUserCountWeekly, maxUserCountOverall);
						boolean isHasOfflineImages = hasOfflineImages(context,crrObj);
						boolean isAdsExpired = checkIfAdExpired(crrObj.optInt("startDate", 0),crrObj.optInt("endDate", 0));
						Log.d("OfflineAdsServer", "isAdExpired is " + isAdsExpired + " ; " + isHasOfflineImages + " ; " + isAdsExhausted);
						// An empty or non-numeric Priority throws NumberFormatException. This
						// happens before any selection state changes, and the generic catch below
						// skips the ad.
						int currentPriority = Integer.valueOf(filePrio);
						// Snapshot of the current winner. For example, if A holds priority 5 with
						// daily count 2, then B with priority 5 and count 1 replaces A, while B
						// with count 2 leaves A in place.
						int prevPrio = currPrio;
						String prevId = id;
						int prevMinCount = minCount;
						Iterator<String> keys = prefNeeded.keys();
						// Each PreferencesNeeded entry must match its stored preference, and the
						// shared checks must pass at every entry. The first failing entry restores
						// the previously held ad and ends this ad's check.
						while (keys.hasNext()) {
							String key = keys.next();
							JSONObject preObj = prefNeeded.optJSONObject(key);
							// The type of the JSON value decides which Preferences.get overload is
							// used. Strings are compared after lowercasing both sides, so "Hindi"
							// matches a stored "hindi". Calling get on an entry with no "value"
							// throws JSONException.
							if (preObj.get("value") instanceof String) {
								String value = preObj.optString("value").toLowerCase();
								if (Preferences.get(context,key,preObj.optString("defaultValue")).toLowerCase().equals(value)
										&& currentPriority >= currPrio
										&& !isAdsExhausted
										&& !disableAd
										&& !isAdsExpired
										&& isHasOfflineImages
										&& !isDisabledByActivity
										&& isEnablingActivity
								) {

									if(currentPriority==currPrio){
										Log.d("ShuffleNAtiveAds","1 count: "+localDailyMax+" ; "+minCount);
										if(localDailyMax<minCount) {
											currPrio = currentPriority;
											id = currId;
											minCount = localDailyMax;
										}
									}else{
										currPrio = currentPriority;
										id = currId;
										minCount = localDailyMax;
									}
								} else {
									currPrio = prevPrio;
									id = prevId;
									minCount = prevMinCount;
									break;
								}
							} else if (preObj.opt("value") instanceof Integer) {
								int val = preObj.optInt("value");
								if (Preferences.get(context,key,preObj.optInt("defaultValue")) == val
										&& currentPriority >= currPrio && !isAdsExhausted && !disableAd
										&& !isAdsExpired
										&& isHasOfflineImages
										&& !isDisabledByActivity
										&& isEnablingActivity
								) {
									if(currentPriority==currPrio){
										Log.d("ShuffleNAtiveAds","1 count: "+localDailyMax+" ; "+minCount);
										if(localDailyMax<minCount) {
											currPrio = currentPriority;
											id = currId;
											minCount = localDailyMax;
										}
									}else{
										currPrio = currentPriority;
										id = currId;
										minCount = localDailyMax;
									}
									Log.d("Offnew", " 3 ");
									Log.d("Offnew", "Val : " + val + " ; ");
								} else {
									Log.d("Offnew", " 4 ");
									currPrio = prevPrio;
									id = prevId;
									minCount = prevMinCount;
									break;
								}
							} else if (preObj.opt("value") instanceof Long) {
								long val = preObj.optLong("value");
								if (Preferences.get(context,key,preObj.optLong("defaultValue")) == val
										&& currentPriority >= currPrio && !isAdsExhausted && !disableAd
										&& !isAdsExpired
										&& isHasOfflineImages
										&& !isDisabledByActivity
										&& isEnablingActivity
								) {
									if(currentPriority==currPrio){
										Log.d("ShuffleNAtiveAds","1 count: "+localDailyMax+" ; "+minCount);
										if(localDailyMax<minCount) {
											currPrio = currentPriority;
											id = currId;
											minCount = localDailyMax;
										}
									}else{
										currPrio = currentPriority;
										id = currId;
										minCount = localDailyMax;
									}
									Log.d("Offnew", " 5 ");
									Log.d("Offnew", "Val : " + val + " ; ");
								} else {
									Log.d("Offnew", " 6 ");
									currPrio = prevPrio;
									id = prevId;
									minCount = prevMinCount;
									break;
								}
							} else if (preObj.opt("value") instanceof Boolean) {
								boolean val = preObj.optBoolean("value");
								if (Preferences.get(context,key,preObj.optBoolean("defaultValue")) == val
										&& currentPriority >= currPrio && !isAdsExhausted && !disableAd
										&& !isAdsExpired
										&& isHasOfflineImages
										&& !isDisabledByActivity
										&& isEnablingActivity
								) {
									if(currentPriority==currPrio){
										Log.d("ShuffleNAtiveAds","1 count: "+localDailyMax+" ; "+minCount);
										if(localDailyMax<minCount) {
											currPrio = currentPriority;
											id = currId;
											minCount = localDailyMax;
										}
									}else{
										currPrio = currentPriority;
										id = currId;
										minCount = localDailyMax;
									}
									Log.d("Offnew", " 7 ");
									Log.d("Offnew", "Val : " + val + " ; ");
								} else {
									Log.d("Offnew", " 8 ");
									currPrio = prevPrio;
									id = prevId;
									minCount = prevMinCount;
									break;
								}
							} else {
								// A value of any other type, such as a double, neither selects nor
								// rejects the ad. If every entry is like this, the ad is never
								// chosen, because the empty-preferences path below does not run.
								Log.d("Offnew", "ESEEE");
							}
						}
						// An ad with no PreferencesNeeded gets the same eligibility and tie-break
						// checks exactly once.
						if (prefNeeded.length() <= 0) {
							Log.d("ShuffleNAtiveAds","length<=0 : " +currentPriority+" ; "+currPrio+" ; "+isAdsExhausted+" ; "+disableAd+" ; "+isAdsExpired+" ; "+ isHasOfflineImages+" ; "+ isDisabledByActivity+" ; "+ isEnablingActivity);
							if (currentPriority >= currPrio && !isAdsExhausted && !disableAd
									&& !isAdsExpired
									&& isHasOfflineImages
									&& !isDisabledByActivity
									&& isEnablingActivity
							) {
								if(currentPriority==currPrio){
									Log.d("ShuffleNAtiveAds","ekjdjeks count: "+localDailyMax+" ; "+minCount);
									if(localDailyMax<minCount) {
										currPrio = currentPriority;
										id = currId;
										minCount = localDailyMax;
									}
								}else{
									currPrio = currentPriority;
									id = currId;
									minCount = localDailyMax;
								}
							}
						}
					} catch (JSONException e) {
						CAUtility.printStackTrace(e);
					} catch (Exception e) {
						CAUtility.printStackTrace(e);
					}

				}
			}
		}
		// Returns "" when the array is empty or no ad passes every check.
		Log.d("launcherBranding", "id is " + id);
		return id;
	}

	/**
	 * True as soon as any one local count reaches its maximum. For example, daily 3 against max 3
	 * is exhausted even if the weekly and overall counts are far below their caps.
	 */
	public static boolean isAdExhausted(int localDaily,int localWeekly,int localOverall,int maxUserCountDaily,int maxUserCountWeekly,int maxUserCountOverall){
		Log.d("SpringAnimFrequency",localDaily+" ; "+localWeekly+" ; "+localOverall+" ; "+maxUserCountDaily+" ; "+maxUserCountWeekly+" ; "+maxUserCountOverall);
		return localDaily >= maxUserCountDaily || localWeekly >= maxUserCountWeekly || localOverall >= maxUserCountOverall;
	}

	/**
	 * Entries look like "ACTIVITY:coins". Unknown activity names are filtered out first, so
	 * valueOf only sees names in EarnedVia. The method returns true on the first entry for which
	 * the database gives anything other than -1.
	 */
	public static boolean isTaskCompleted(Context context,String activityInfoStr){
		DatabaseInterface db = new DatabaseInterface(context);
		JSONArray activityInfoJson = new JSONArray();
		try {
			Log.d("INEV","1: "+activityInfoStr);
			activityInfoStr = preprocessEarnedViasForInvalid(activityInfoStr);
			Log.d("INEV","2: "+activityInfoStr);
			if(!TextUtils.isEmpty(activityInfoStr)
					&& !TextUtils.isEmpty("[]")){
				JSONArray arr = new JSONArray(activityInfoStr);
				for(int i=0;i<arr.length();i++){
					String act = arr.getString(i);
					// An entry with no ':' fails here with an index exception. The outer catch
					// then turns it into false.
					String activity = act.split(":")[0].trim();
					String coins = act.split(":")[1].trim();
					Log.d("OfflineAdsServer","Inside isTaskCompleted : "+activity+" ; "+coins);
					UserEarning.EarnedVia activityEnum = UserEarning.EarnedVia.valueOf(activity);
					int earnedCoins = db.getUserEarningCoins(UserEarning.getUserId(context), activityEnum, Integer.valueOf(coins));
					Log.d("OfflineAdsServer","earned Coins is  "+earnedCoins);
					if(earnedCoins!=-1){
						return true;
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Uses the same "ACTIVITY:coins" format and earnings lookup as isTaskCompleted. The difference
	 * is how a list that becomes empty after filtering is treated.
	 */
	public static boolean isTaskEnabled(Context context,String activityInfoStr) {
		DatabaseInterface db = new DatabaseInterface(context);
		Log.d("INEV","activityInfoStrold is "+activityInfoStr);
		JSONArray activityInfoJson = new JSONArray();
		// The unfiltered text is kept so the empty-list branch can tell a list that was empty from
		// the start apart from one that became empty after filtering.
		String rawInfoStr = activityInfoStr;
		activityInfoStr = preprocessEarnedViasForInvalid(activityInfoStr);
		Log.d("INEV","activityInfoStr is "+activityInfoStr);
		// For example, ["UNKNOWN:10"] with no matching EarnedVia filters to "[]" and returns
		// false, while an original "[]" returns true.
		if(!activityInfoStr.equals("[]")) {
			try {
				JSONArray arr = new JSONArray(activityInfoStr);
				for (int i = 0; i < arr.length(); i++) {
					String act = arr.getString(i);
					String activity = act.split(":")[0].trim();
					String coins = act.split(":")[1].trim();
					Log.d("OfflineAdsServer", "Inside isTaskEnabled : " + activity + " ; " + coins);
					UserEarning.EarnedVia activityEnum = UserEarning.EarnedVia.valueOf(activity);
					int earnedCoins = db.getUserEarningCoins(UserEarning.getUserId(context), activityEnum, Integer.valueOf(coins));
					Log.d("OfflineAdsServer", "earned isTaskEnabled is  " + earnedCoins);
					if (earnedCoins != -1) {
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached when no entry has an earnings record, or when an entry throws while being
			// parsed.
			return false;
		}else{
			// Only an originally empty list counts as enabled; a list of only unknown activities does not.
			return rawInfoStr.equals("[]") ? true : false;
		}
	}

	/**
	 * Keeps only the entries whose text before the first ':', trimmed, exactly matches an
	 * EarnedVia name. Null or empty input returns "[]". Invalid JSON returns whatever was kept
	 * before the error, which is at least "[]", so the result is always parseable.
	 */
	public static String preprocessEarnedViasForInvalid(String activityInfoStr){
		JSONArray activityInfoJson = new JSONArray();
		Log.d("INEV","old ");
		JSONArray newArr =new JSONArray();
		if(!TextUtils.isEmpty(activityInfoStr)) {
			try {
				JSONArray arr = new JSONArray(activityInfoStr);
				for(int i=0;i<arr.length();i++){
					String act = arr.getString(i);
					String activity = act.split(":")[0].trim();
					if(contains(activity)){
						newArr.put(act);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.d("INEV","newArr is "+newArr);
		return newArr.toString();
	}

	/**
	 * A case-sensitive scan over the enum names. Callers use it instead of valueOf, which would
	 * throw for an unknown name.
	 */
	public static boolean contains(String test) {

		for (UserEarning.EarnedVia c : UserEarning.EarnedVia.values()) {
			if (c.name().equals(test)) {
				return true;
			}
		}

		return false;
	}



	/**
	 * Checks the cache only when TopImage.Path is present. The file is looked for under the app
	 * files directory in OfflineAds/images. The method returns false only when CAUtility.getBitmap
	 * returns null. JSON errors and FileNotFoundException are caught and also end in true.
	 */
	public static boolean hasOfflineImages(Context context,JSONObject crrObj) {
		try {
			if (crrObj.has("TopImage")) {
				JSONObject saveObj = crrObj.getJSONObject("TopImage");
				if(saveObj.has("Path")){
					String keyStr = saveObj.getString("Path");
					String saveOath = context.getFilesDir() + "/OfflineAds/images/";
					saveOath = saveOath + keyStr;
					Log.d("OfflineAdsServer","saveOath is "+saveOath);
					if (CAUtility.getBitmap(saveOath, null, -1, -1) == null) {
						Log.d("OfflineAdsServer","Not ex");
						return false;
					}else{
						Log.d("OfflineAdsServer"," OK Exists");
					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		Log.d("OfflineAdsServer",crrObj+" ; "+true);
		return true;
	}

	/**
	 * True only after a network request has finished loading. It stays false when
	 * loadNewInterstitial chose an offline ad instead.
	 */
	public boolean isLoaded() {
		return interstitialAd != null && interstitialAd.isLoaded();
	}

	public void loadNewInterstitial() {
		String currentLanguage = Defaults.getInstance(CAApplication.getApplication()).fromLanguage;
		String rdId = Preferences.get(CAApplication.getApplication(), "RESETABLE_DEVICE_ID","");
		Log.d("InterStitialCap",  "Inside loadNewInterstitial: "+currentLanguage+" ; "+rdId);
		String avatarImage =  Preferences.get(CAApplication.getApplication(),"FROM_AVATARS", "");
		String days = "" + CAUtility.daysSinceInstall(context);
		String appType = CAUtility.getAppVersion();

		// Gender comes from the saved avatar name. When neither marker is present, it is chosen at
		// random on each call, with about even odds.
		String gender = "Male";
		if(avatarImage.contains("avatar_m")) {
			gender = "Male";
		}else {
			if(avatarImage.contains("avatar_f")) {
				gender = "Female";
			}else {
				if(new Random().nextInt(100) < 50) {
					gender = "Male";
				}else {
					gender = "Female";
				}
			}
		}

		String whylearn =  Preferences.get(CAApplication.getApplication(), "WHY_LEARN_ENGLISH_COMPLETE_REASON", "");
		if(!TextUtils.isEmpty(whylearn)) {
			whylearn = CAUtility.replaceSpecailCharacters(whylearn);
		}

		// For example, activityName "lesson" with suffix "quiz" is targeted as "lesson:quiz". An
		// empty suffix sends "lesson" alone.
		String activity = activityName;

		Log.d("DaysSinceInstall", "whyLearn: " + whylearn);
		if(!TextUtils.isEmpty(activitySuffix)){
			activity = activityName+":"+activitySuffix;
		}
		PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
				.setGender(PublisherAdRequest.GENDER_MALE)
				.addTestDevice("9BC0CAFA606897835FBF24A8C235B3D1")
				.addTestDevice("225D4DF22CA4879234CD98DA2A634753")
				.addTestDevice("DBDD6E57697F0EF2A042C476E26CFBD0")
				.addTestDevice("EF3CAECFC28607F8017307B6E7D87575")
				.addTestDevice("8EC2D2F9D414E6845AD05C4B85D68DB0")
				.addTestDevice("0D6D9E184EC5B9B0A122630C6EA6C570")
				.addTestDevice("46F176116F502C37E00FDE271C99FEB8")
				.addCustomTargeting("User_Lang", currentLanguage)
				.addCustomTargeting("idtype", "adid")
				.addCustomTargeting("User_Gender", gender)
				.addCustomTargeting("rdid", rdId)
				.addCustomTargeting("Activity", activity)
				.addCustomTargeting("Why_Learn_English", whylearn)
				.addCustomTargeting("Avatar", avatarImage)
				.addCustomTargeting("daysSinceInstall", days)
				.addCustomTargeting("appVersion", appType)
				.addCustomTargeting("userGroup", Preferences.get(context,"USER_PREDICTION_GROUP","notPurchase"))
				.build();
		// The request built above always uses the male gender. A female user gets a separately
		// built request instead.
		if(gender.equals("Female")){
			adRequest = new PublisherAdRequest.Builder()
					.setGender(PublisherAdRequest.GENDER_FEMALE)
					.addTestDevice("9BC0CAFA606897835FBF24A8C235B3D1")
					.addTestDevice("225D4DF22CA4879234CD98DA2A634753")
					.addTestDevice("DBDD6E57697F0EF2A042C476E26CFBD0")
					.addTestDevice("EF3CAECFC28607F8017307B6E7D87575")
					.addTestDevice("8EC2D2F9D414E6845AD05C4B85D68DB0")
					.addTestDevice("0D6D9E184EC5B9B0A122630C6EA6C570")
					.addTestDevice("46F176116F502C37E00FDE271C99FEB8")
					.addCustomTargeting("User_Lang", currentLanguage)
					.addCustomTargeting("User_Gender", gender)
					.addCustomTargeting("idtype", "adid")
					.addCustomTargeting("rdid", rdId)
					.addCustomTargeting("Activity", activity)
					.addCustomTargeting("Why_Learn_English", whylearn)
					.addCustomTargeting("Avatar", avatarImage)
					.addCustomTargeting("daysSinceInstall", days)
					.addCustomTargeting("appVersion", appType)
					.build();
		}
		// Every callback logs its event to Firebase, and most also log to CAAnalyticsUtility. Each
		// one reports the last path segment of currentAdKey and the screen name. Logging errors
		// are swallowed so they never stop the callback.
		interstitialListener = new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				try {
					Bundle bundle = new Bundle();
					// For example, "/net/unit_a" splits into "", "net" and "unit_a", so the
					// reported id is "unit_a".
					String[] str = currentAdKey.split("[/]");
					String adKey = str[str.length - 1];
					bundle.putString("ad_id", adKey);
					bundle.putString("screenName", screenName);
					if (firebaseAnalytics != null) {
						firebaseAnalytics.setUserProperty("ad_id", adKey);
						firebaseAnalytics.logEvent("AdClosed", bundle);
					}
					HashMap<String, String> event = new HashMap<>();
					event.put("ad_id", adKey);
					event.put("screenName", screenName);
					CAAnalyticsUtility.sendEvent("advertisements", "AdRequestMet", event.toString());
				} catch (Exception e) {

				}
				// Runs after the logging try block, so closing the ad always goes on to the
				// wrapper tasks, even when logging failed.
				wrapperUtility.openWrapperHWTasks();
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				try {
					Bundle bundle = new Bundle();
					String[] str = currentAdKey.split("[/]");
					String adKey = str[str.length - 1];
					bundle.putString("ad_id", adKey);
					bundle.putString("screenName", screenName);
					if (firebaseAnalytics != null) {
						firebaseAnalytics.setUserProperty("ad_id", adKey);
						firebaseAnalytics.logEvent("AdRequestMet", bundle);
					}
				} catch (Exception e) {

				}
				Log.d("InterStitialDG",  "onAdLoaded"+screenName);
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
				try {
					Bundle bundle = new Bundle();
					String[] str = currentAdKey.split("[/]");
					String adKey = str[str.length - 1];
					bundle.putString("ad_id", adKey);
					bundle.putString("screenName", screenName);
					bundle.putString("value", "4");
					if (firebaseAnalytics != null) {
						firebaseAnalytics.setUserProperty("ad_id", adKey);
						firebaseAnalytics.logEvent("AdLeftApplication", bundle);
					}
					HashMap<String, String> event = new HashMap<>();
					event.put("ad_id", adKey);
					event.put("screenName", screenName);
					CAAnalyticsUtility.sendEvent("advertisements", "AdLeftApplication", event.toString());
				} catch (Exception e) {

				}
				try {
					Bundle bundle = new Bundle();
					String[] str = currentAdKey.split("[/]");
					String adKey = str[str.length - 1];
					bundle.putString("ad_id", adKey);
					bundle.putString("screenName", screenName);
					bundle.putString("value", "4");
					if (firebaseAnalytics != null) {
						firebaseAnalytics.setUserProperty("ad_id", adKey);
						firebaseAnalytics.logEvent("AdClicked", bundle);
					}
					HashMap<String, String> event = new HashMap<>();
					event.put("ad_id", adKey);
					event.put("screenName", screenName);
					CAAnalyticsUtility.sendEvent("advertisements", "AdClicked", event.toString());
				} catch (Exception e) {

				}
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
				try {
					Bundle bundle = new Bundle();
					String[] str = currentAdKey.split("[/]");
					String adKey = str[str.length - 1];
					bundle.putString("ad_id", adKey);
					bundle.putString("screenName", screenName);
					if (firebaseAnalytics != null) {
						firebaseAnalytics.setUserProperty("ad_id", adKey);
						firebaseAnalytics.logEvent("AdOpened", bundle);
					}
					HashMap<String, String> event = new HashMap<>();
					event.put("ad_id", adKey);
					event.put("screenName", screenName);
					CAAnalyticsUtility.sendEvent("advertisements", "AdOpened", event.toString());
				} catch (Exception e) {

				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				Log.d("InterStitialCap",  "onAdFailedToLoad " + errorCode);
				// This split is outside any try block, unlike the other callbacks.
				String[] str = currentAdKey.split("[/]");
				String adKey = str[str.length - 1];

				HashMap<String, String> event = new HashMap<>();
				event.put("ad_id", adKey);
				event.put("errorCode", "" + errorCode);
				event.put("screenName",screenName);
				CAAnalyticsUtility.sendEvent("advertisements", "AdRequestFailed", event.toString());
				Log.d("InterStitialDG",  "Failedd " +screenName+";"+errorCode);

				try {
					Bundle bundle = new Bundle();
					bundle.putString("ad_id", adKey);
					bundle.putString("screenName", screenName);
					bundle.putString("errorCode", "" + errorCode);
					if (firebaseAnalytics != null) {
						firebaseAnalytics.setUserProperty("ad_id", adKey);
						firebaseAnalytics.logEvent("AdRequestFailed", bundle);
					}
				} catch (Exception e) {

				}
				try {
					// Error codes 0 to 3 each log one extra Firebase event whose name describes
					// that failure. Any other code gets only the generic AdRequestFailed events
					// above.
					if(errorCode==3) {
						Bundle bundle = new Bundle();
						bundle.putString("ad_id", adKey);
						bundle.putString("screenName", screenName);
						if (firebaseAnalytics != null) {
							firebaseAnalytics.setUserProperty("ad_id", adKey);
							firebaseAnalytics.logEvent("AdRequestNotFilled", bundle);
						}
					}else if(errorCode==0){
						Bundle bundle = new Bundle();
						bundle.putString("ad_id", adKey);
						bundle.putString("screenName", screenName);
						if (firebaseAnalytics != null) {
							firebaseAnalytics.setUserProperty("ad_id", adKey);
							firebaseAnalytics.logEvent("AdRequestNotMet_InternalError", bundle);
						}
					}else if(errorCode==1){
						Bundle bundle = new Bundle();
						bundle.putString("ad_id", adKey);
						bundle.putString("screenName", screenName);
						if (firebaseAnalytics != null) {
							firebaseAnalytics.setUserProperty("ad_id", adKey);
							firebaseAnalytics.logEvent("AdRequestNotMet_InvalidRequst", bundle);
						}
					}else if(errorCode==2){
						Bundle bundle = new Bundle();
						bundle.putString("ad_id", adKey);
						bundle.putString("screenName", screenName);
						if (firebaseAnalytics != null) {
							firebaseAnalytics.setUserProperty("ad_id", adKey);
							firebaseAnalytics.logEvent("AdRequestNotMet_NetworkError", bundle);
						}
					}
				} catch (Exception e) {

				}
			}
		};

		try {
			// When ads are disabled, no request is placed and no listener is attached.
			if(CAUtility.isAdEnabled(context)) {
				String[] offlineAdId = Preferences.get(context.getApplicationContext(),"OFFLINE_AD_IDS", "").split("[,]");
				JSONObject currIdObj = new JSONObject();
				try {
					// If selection throws, the empty object stays in place. Its missing Priority
					// then reads as "0", which leads to a network load.
					currIdObj = selectOfflineAd(offlineAdId);
				}catch(Exception e){

				}
				Log.d("ITOF", " 1 currIdObj is " + currIdObj);
				String id = currIdObj.optString("id");
				// selectOfflineAd stores Priority as an int, and getString turns it into text. For
				// example, -999, meaning no eligible offline ad, becomes "-999" and passes the
				// check below.
				String priorityStr = currIdObj.has("Priority") ? currIdObj.getString("Priority") : "0";
				int currPrio = Integer.valueOf(priorityStr);
				// Only a positive offline priority skips the network load. In that case fillAd
				// later falls through to launching the offline ad.
				if (currPrio <= 0) {
					Log.d("ITOF", "priority<=0");
					interstitialAd.loadAd(adRequest);
					Log.d("ITOF", "load k baad currentAdKey is " + currentAdKey);
					try {
						Bundle bundle = new Bundle();
						String[] str = currentAdKey.split("[/]");
						String adKey = str[str.length - 1];
						Log.d("ITOF", "2 currentAdKey is " + adKey);
						bundle.putString("ad_id", adKey);
						bundle.putString("screenName", screenName);
						if (firebaseAnalytics != null) {
							firebaseAnalytics.setUserProperty("ad_id", adKey);
							firebaseAnalytics.logEvent("AdRequestPlaced", bundle);
						}
						HashMap<String, String> event = new HashMap<>();
						event.put("ad_id", adKey);
						event.put("screenName", screenName);
						CAAnalyticsUtility.sendEvent("advertisements", "AdRequestPlaced", event.toString());
					} catch (Exception e) {

					}

					// The listener is attached after loadAd is called, and only on this path. With
					// a positive offline priority, no network callbacks are logged.
					interstitialAd.setAdListener(interstitialListener);
				}
			}
		}catch(Throwable t){
			if(CAUtility.isDebugModeOn){
				CAUtility.printStackTrace(t);
			}
		}
	}

	/**
	 * Replaces the built-in analytics listener on the current interstitial. The next
	 * loadNewInterstitial call builds and attaches its own listener again whenever it places a
	 * network request.
	 */
	public void setInterstitialListener(AdListener interstitialListener){
		this.interstitialListener = interstitialListener;
		interstitialAd.setAdListener(interstitialListener);
	}

	/**
	 * fillAd is posted to the main looper so that showing an ad or starting an activity happens on
	 * the UI thread. If posting fails, fillAd runs directly on the caller's thread.
	 */
	public void showAd()
	{
		try{
			Log.d("InterStitialDG",  "Isndie showAdssd ");
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					fillAd();
				}
			});
		}catch (Throwable t){
			fillAd();
		}
	}

	/**
	 * Dates are ints in yyyyMMdd form and are compared with today's date in GMT, so numeric order
	 * matches calendar order. Both bounds are inclusive: a day equal to endDate is not expired. If
	 * either bound is 0, the ad never expires.
	 */
	public static boolean checkIfAdExpired(int startDate, int endDate){
		boolean isAdExpired = false;
		if(endDate!=0 && startDate!=0) {
			long currTime = System.currentTimeMillis();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			String currTimeString = sdf.format(new Timestamp(currTime));
			int currTimeInt = Integer.valueOf(currTimeString);
			Log.d("ExpiryDateNativeAds","currTimeInt is "+currTimeInt+" ; "+endDate+" ; "+startDate);
			if (currTimeInt > endDate || currTimeInt < startDate) {
				isAdExpired = true;
			}
		}
		return isAdExpired;
	}


	/**
	 * Reads an app-private file as UTF-8 and joins its lines with no separator, so line breaks are
	 * dropped. A missing file throws FileNotFoundException, which selectOfflineAd catches as an
	 * IOException and skips that id.
	 */
	public static String readFile(Context fileContext,String fileName) throws IOException {
		BufferedReader reader = null;
		InputStream inputStream = fileContext.openFileInput(fileName);
		reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}
		reader.close();
		inputStream.close();
		return sb.toString();
	}

	/**
	 * Rules are objects with start, end, timeInSec and adCOunt. Only the first rule whose [start,
	 * end) range contains the days since install is applied. Any result except the -999 early
	 * return rewrites the shown-info preference. A true result from a matching rule already counts
	 * as a show, so this must be called only right before an ad is shown.
	 */
	public static boolean shouldShowInterstitialAdBasedOnFrequency(Context context) {
		String interstitialFrequencyJson = Preferences.get(context, "KEY_INTERSTITIAL_FREQUENCY", "[]");
		String shownInfo = Preferences.get(context, "KEY_INTERSTITIAL_SHOWN_INFO", "{}");
		boolean shouldShow = true;
		int days = CAUtility.daysSinceInstall(context);
		Log.d("InterStitialCap","freqPref is "+interstitialFrequencyJson+" ; "+shownInfo+" ; "+days);
		try {
			JSONArray interstitialArr = new JSONArray(interstitialFrequencyJson);
			JSONObject shownObject = new JSONObject(shownInfo);
			for(int i=0;i<interstitialArr.length();i++){
				JSONObject obj = interstitialArr.getJSONObject(i);
				int startDay = obj.optInt("start");
				int endDay = obj.optInt("end");
				Log.d("InterStitialCap","startDay is "+startDay+" ; "+endDay);
				if(startDay<=days && days<endDay){
					int timeLimitSec = obj.optInt("timeInSec");
					int maxAdCount = obj.optInt("adCOunt");
					long currTime = System.currentTimeMillis();
					long timeOfLastShown = shownObject.optLong("lastShownTime",0);
					int adCount = shownObject.optInt("shownCount",0);
					// A stored shownCount of -999 bypasses the cap and returns true without
					// updating the stored state.
					if(adCount==-999){
						return true;
					}
					Log.d("InterStitialCap","currTime "+currTime+" ; "+timeOfLastShown+" ; "+adCount);
					int timeDiff = (int) ((currTime-timeOfLastShown)/1000);
					Log.d("InterStitialCap","timeDiff is "+timeDiff+" ; "+timeLimitSec+" ; "+maxAdCount);
					// For example, with timeInSec 3600 and adCOunt 2, shows at t=0s and t=3000s
					// give a count of 2 with the last show at 3000s. A try at t=3700s has a diff
					// of 700, which is under the limit with the count at the cap, so it is
					// blocked. Every allowed show inside the window moves lastShownTime forward.
					if(timeDiff >= 0 && timeDiff<timeLimitSec){
						Log.d("InterStitialCap","Iff ");
						if(adCount >= maxAdCount){
							Log.d("InterStitialCap","Else 1.1 ");
							shouldShow = false;
							break;
						}else{
							Log.d("InterStitialCap","Iff  - 1.1");
							int newCnt = adCount+1;
							Log.d("InterStitialCap","newCnt is "+newCnt);
							shownObject.put("lastShownTime",currTime);
							shownObject.put("shownCount",newCnt);
							break;
						}
					}else{
						// More time has passed than the limit allows, or the clock went backwards
						// and made the difference negative. Either way, the window restarts with
						// this show counted as 1.
						Log.d("InterStitialCap","Else ");
						shownObject.put("lastShownTime",currTime);
						shownObject.put("shownCount",1);
						break;
					}
				}
			}
			Log.d("InterStitialCap","Prefff is "+shownObject);
			Preferences.put(context, "KEY_INTERSTITIAL_SHOWN_INFO", shownObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Stays true when no rule's day range matches, and also when the JSON cannot be parsed.
		return shouldShow;
	}

	public final void fillAd()
	{
		Log.d("InterStitialDG",  "Inside fillAd");
		// The network interstitial is shown only if it is loaded, ads are enabled and the
		// frequency cap allows it. A capped ad just returns, with no offline or wrapper fallback.
		if (interstitialAd != null && interstitialAd.isLoaded() && CAUtility.isAdEnabled(context))
		{
			Log.d("InterStitialDG",  "Fill Ad 1 ");
			if(!shouldShowInterstitialAdBasedOnFrequency(context)){
				Log.d("InterStitialDG",  "Fill Ad 2 ");
				String[] str = currentAdKey.split("[/]");
				String adKey = str[str.length - 1];
				try {
					HashMap<String, String> event = new HashMap<>();
					event.put("screenName", screenName);
					event.put("ad_id", adKey);
					CAAnalyticsUtility.sendEvent("advertisements", "AdNotShownDueFrequency", screenName+"ee:YOUR_PLACEMENT_ID");
					CAUtility.event(context, "AdNotShownDueFrequency", event);
				}catch(Exception e){
					if (CAUtility.isDebugModeOn) {
						e.printStackTrace();
					}
				}
				return;
			}
			try {
				Bundle bundle = new Bundle();
				Log.d("ITOF", "adShowed");
				String[] str = currentAdKey.split("[/]");
				String adKey = str[str.length - 1];
				bundle.putString("ad_id", adKey);
				bundle.putString("screenName", screenName);
				if (firebaseAnalytics != null) {
					firebaseAnalytics.setUserProperty("ad_id", adKey);
					firebaseAnalytics.logEvent("AdShowed", bundle);
				}
			} catch (Exception e) {

			}
			Log.d("InterStitialDG",  "Fill Ad 3 ");
			interstitialAd.show();
		} else if (CAUtility.isAdEnabled(context)) {
			Log.d("InterStitialDG", "priority>0");
			String[] offlineAdId = Preferences.get(context.getApplicationContext(),"OFFLINE_AD_IDS", "").split("[,]");
			JSONObject currIdObj = selectOfflineAd(offlineAdId);
			Log.d("ITOF"," 3414 currIdObj is "+currIdObj);
			String id = currIdObj.optString("id");
			Log.d("InterStitialDG",  "Fill Ad 4 ");
			launchOfflineAds(id);
		}else {
			Log.d("InterStitialDG", "LAUCJH 1  ");
			wrapperUtility.openWrapperHWTasks();
		}
	}

	// Picks the highest-priority eligible offline ad; equal priorities go to the lower local daily count.
	public final JSONObject selectOfflineAd(String[] offlineAdIds) {
		int currPrio = -999;
		String id = "";
		int minCount = 0;
		if(offlineAdIds.length>0) {
			for (int i = 0; i < offlineAdIds.length; i++) {
				String currId = offlineAdIds[i];
				// Splitting an empty OFFLINE_AD_IDS preference gives one empty string, which this
				// check skips. The result for an empty preference is therefore "" and -999.
				if (offlineAdIds[i].length() > 0) {
					try {
						JSONObject crrObj = new JSONObject(readFile(context, "adFile" + offlineAdIds[i]));
						JSONObject prefNeeded = new JSONObject();
						if (crrObj.has("PreferencesNeeded")) {
							prefNeeded = crrObj.getJSONObject("PreferencesNeeded");
						}
						String filePrio = crrObj.getString("Priority");
						String killUpon = crrObj.optString("kill_upon", "{}");
						boolean isEnablingActivity = isTaskEnabled(context,crrObj.optString("enablingActivity", "[]"));
						Log.d("OfflineAdsServer", "isEnablingActivity is  " + isEnablingActivity);
						JSONObject killUponObj = new JSONObject(killUpon);
						boolean isDisabledByActivity = killUponObj.has("disablingActivity") ?
								isTaskCompleted(context, killUponObj.getString("disablingActivity")) : false;
						Log.d("OfflineAdsServer", "isDisabledByActivity is  " + isDisabledByActivity);
						boolean disableAd = crrObj.getBoolean("disableAd");
						Log.d("OfflineAdsServer", "disableAd is " + disableAd + " ; " + isDisabledByActivity);
						int maxUserCountDaily = crrObj.getInt("max_count_daily");
						int maxUserCountWeekly = crrObj.getInt("max_count_weekly");
						int maxUserCountOverall = crrObj.getInt("max_count_overall");

						int localDailyMax = crrObj.optInt("local_daily_max_count", -5);
						int localWeeklyMax = crrObj.optInt("local_weekly_max_count", -5);
						int localOverallMax = crrObj.optInt("local_overall_max_count", -5);

						boolean isAdsExhausted = isAdExhausted(localDailyMax, localWeeklyMax, localOverallMax, maxUserCountDaily, maxUserCountWeekly, maxUserCountOverall);
						boolean isHasOfflineImages = hasOfflineImages(context,crrObj);

						int endDate = crrObj.optInt("endDate", 0);
						int startDate = crrObj.optInt("startDate", 0);

						boolean isAdsExpired = checkIfAdExpired(startDate, endDate);
						Log.d("OfflineAdsServer", "isAdExpired is " + isAdsExpired + " ; " + isHasOfflineImages + " ; " + isAdsExhausted);
						// Unlike the JSON errors, a non-numeric Priority throws
						// NumberFormatException, which neither catch below handles. It leaves this
						// method, and so leaves fillAd, where no try surrounds the call.
						int currentPriority = Integer.valueOf(filePrio);
						int prevPrio = currPrio;
						String prevId = id;
						int prevMinCount = minCount;
						Iterator<String> keys = prefNeeded.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							JSONObject preObj = prefNeeded.getJSONObject(key);
							if (preObj.get("value") instanceof String) {
								String value = preObj.getString("value").toLowerCase();
								if (Preferences.get(context,key,preObj.getString("defaultValue")).toLowerCase().equals(value)
										&& currentPriority >= currPrio
										&& !isAdsExhausted
										&& !disableAd
										&& !isAdsExpired
										&& isHasOfflineImages
										&& !isDisabledByActivity
										&& isEnablingActivity
								) {
									if(currentPriority==currPrio){
										Log.d("ShuffleNAtiveAds","1 count: "+localDailyMax+" ; "+minCount);
										if(localDailyMax<minCount) {
											currPrio = currentPriority;
											id = currId;
											minCount = localDailyMax;
										}
									}else{
										currPrio = currentPriority;
										id = currId;
										minCount = localDailyMax;
									}
								} else {
									currPrio = prevPrio;
									id = prevId;
									minCount = prevMinCount;
									break;
								}
							} else if (preObj.get("value") instanceof Integer) {
								int val = preObj.getInt("value");
								if (Preferences.get(context,key,preObj.getInt("defaultValue")) == val
										&& currentPriority >= currPrio && !isAdsExhausted && !disableAd
										&& !isAdsExpired
										&& isHasOfflineImages
										&& !isDisabledByActivity
										&& isEnablingActivity
								) {

									if(currentPriority==currPrio){
										Log.d("ShuffleNAtiveAds","1 count: "+localDailyMax+" ; "+minCount);
										if(localDailyMax<minCount) {
											currPrio = currentPriority;
											id = currId;
											minCount = localDailyMax;
										}
									}else{
										currPrio = currentPriority;
										id = currId;
										minCount = localDailyMax;
									}
									Log.d("Offnew", " 3 ");
									Log.d("Offnew", "Val : " + val + " ; ");
								} else {
									Log.d("Offnew", " 4 ");
									currPrio = prevPrio;
									id = prevId;
									minCount = prevMinCount;
									break;
								}
							} else if (preObj.get("value") instanceof Long) {
								long val = preObj.getLong("value");
								if (Preferences.get(context,key,preObj.getLong("defaultValue")) == val
										&& currentPriority >= currPrio && !isAdsExhausted && !disableAd
										&& !isAdsExpired
										&& isHasOfflineImages
										&& !isDisabledByActivity
										&& isEnablingActivity
								) {
									if(currentPriority==currPrio){
										Log.d("ShuffleNAtiveAds","1 count: "+localDailyMax+" ; "+minCount);
										if(localDailyMax<minCount) {
											currPrio = currentPriority;
											id = currId;
											minCount = localDailyMax;
										}
									}else{
										currPrio = currentPriority;
										id = currId;
										minCount = localDailyMax;
									}

									Log.d("Offnew", " 5 ");
									Log.d("Offnew", "Val : " + val + " ; ");
								} else {
									Log.d("Offnew", " 6 ");
									currPrio = prevPrio;
									id = prevId;
									minCount = prevMinCount;
									break;
								}
							} else if (preObj.get("value") instanceof Boolean) {
								boolean val = preObj.getBoolean("value");
								if (Preferences.get(context,key,preObj.getBoolean("defaultValue")) == val
										&& currentPriority >= currPrio && !isAdsExhausted && !disableAd
										&& !isAdsExpired
										&& isHasOfflineImages
										&& !isDisabledByActivity
										&& isEnablingActivity
								) {
									if(currentPriority==currPrio){
										Log.d("ShuffleNAtiveAds","1 count: "+localDailyMax+" ; "+minCount);
										if(localDailyMax<minCount) {
											currPrio = currentPriority;
											id = currId;
											minCount = localDailyMax;
										}
									}else{
										currPrio = currentPriority;
										id = currId;
										minCount = localDailyMax;
									}
									Log.d("Offnew", " 7 ");
									Log.d("Offnew", "Val : " + val + " ; ");
								} else {
									Log.d("Offnew", " 8 ");
									currPrio = prevPrio;
									id = prevId;
									minCount = prevMinCount;
									break;
								}
							} else {
								Log.d("Offnew", "ESEEE");
							}
						}
						if (prefNeeded.length() <= 0) {
							Log.d("ShuffleNAtiveAds","length<=0 : " +currentPriority+" ; "+currPrio+" ; "+isAdsExhausted+" ; "+disableAd+" ; "+isAdsExpired+" ; "+ isHasOfflineImages+" ; "+ isDisabledByActivity+" ; "+ isEnablingActivity);
							if (currentPriority >= currPrio && !isAdsExhausted && !disableAd
									&& !isAdsExpired
									&& isHasOfflineImages
									&& !isDisabledByActivity
									&& isEnablingActivity
							) {
								if(currentPriority==currPrio){
									Log.d("ShuffleNAtiveAds","ekjdjeks count: "+localDailyMax+" ; "+minCount);
									if(localDailyMax<minCount) {
										currPrio = currentPriority;
										id = currId;
										minCount = localDailyMax;
									}
								}else{
									currPrio = currentPriority;
									id = currId;
									minCount = localDailyMax;
								}
							}
						}
					} catch (IOException e) {
						CAUtility.printStackTrace(e);
					} catch (JSONException e) {
						CAUtility.printStackTrace(e);
					}

				}
			}
		}else{
			currPrio = -999;
		}
		Log.d("Offnew", "id is " + id + " prio: " + currPrio);

		JSONObject obj = new JSONObject();
		try {
			obj.put("id",id);
			obj.put("Priority",currPrio);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * The id is saved to CURRENT_OFFLINE_ADS_ID before the check, so an empty id is stored as
	 * well.
	 */
	public final void launchOfflineAds(String offlineAdId){
		final Context appContext = context.getApplicationContext();
		Preferences.put(context,"CURRENT_OFFLINE_ADS_ID",offlineAdId);
		if(!TextUtils.isEmpty(offlineAdId)){
			// The launch is posted to the main looper with a 500 ms delay.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(appContext,OffLineAds.class);
					String calledFrom = activityName;
					if(!TextUtils.isEmpty(activitySuffix)){
						// For example, "lesson" with suffix "quiz" is sent as "lesson-quiz",
						// unlike the ':' form used in ad targeting.
						calledFrom = activityName+"-"+activitySuffix;
					}
					intent.putExtra("calledFrom",calledFrom);
					// NEW_TASK is needed because the activity is started from the application
					// context rather than from an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					appContext.startActivity(intent);
				}
				},500);
		}else {
			Log.d("RevampAdsNew", "LAUCJH 132  ");
			wrapperUtility.openWrapperHWTasks();
		}
	}
}
