/*
 * Requests a rewarded video ad for a multiplayer challenge and reports its lifecycle to analytics,
 * keeping the outcome in static fields any caller can read. loadRewardedDFPAd clears both flags,
 * sets up the ad through RewardAdsSingletonClass and attaches a listener. That listener raises
 * isDoublerAdLoaded on load, lowers it on load failure, raises isrewarded when the reward fires,
 * and on close hands isrewarded to awardReward. awardReward only reaches the screen held in
 * mActivity, which this class reads but never assigns, so a caller must set it before the ad
 * closes.
 */
package com.SyleNex.practice.multiplayer;

import android.app.Activity;
import android.util.Log;

import com.SyleNex.admobs.CARewardAdsUtility;
import com.SyleNex.admobs.RewardAdsSingletonClass;
import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.HashMap;

public class MultiplayerUtility
{
	/**
	 * Set only by onRewarded and reset on each load, so at close time it is true only if the
	 * reward callback fired for the current ad.
	 */
	public static boolean isrewarded = false;
	/**
	 * True from a successful load until the next load request or a load failure.
	 */
	public static boolean isDoublerAdLoaded = false;
	public static Activity mActivity;
	/**
	 * Forwards the result only when mActivity is a MultiPlayerEndActivity; for any other value,
	 * including null, the call just logs.
	 */
	public static void awardReward(boolean isrewarded)
	{
		Log.d ( "DoubleUNITYDIKKAT", "Inside awardReward " + isrewarded);
		if(mActivity instanceof MultiPlayerEndActivity)
		{
			((MultiPlayerEndActivity) mActivity).rewarded( isrewarded);
		}
	}

	public static void loadRewardedDFPAd(final Activity activity, final String gamType )
	{
		// Reset before the new request so a result left from an earlier ad cannot carry over.
		isrewarded= false;
		isDoublerAdLoaded= false;
		Log.d ( "DoubleUNITYDIKKAT", "gamType val is " + gamType);
		// The two checks differ: "spellathon" must match exactly, while "quizathon" ignores case.
		// "spellathon" gives calledFrom "multiplayer_challenge_spell", the spell ad utility and a
		// final argument "2"; "quizathon" gives "multiplayer_challenge", the general utility and
		// "1". A null gamType throws here before any ad work.
		final String calledFrom = gamType.equals("spellathon") ? "multiplayer_challenge_spell" : "multiplayer_challenge";
		final String adUnitName = calledFrom;
		RewardAdsSingletonClass.initializeTranslationAd( activity,
				adUnitName, calledFrom , "quizathon".equalsIgnoreCase(gamType) ?  "1":"2");
		// Chosen by the same exact "spellathon" test as calledFrom, so the ad unit name and the
		// utility always come from the same branch.
		CARewardAdsUtility adUtility = gamType.equals("spellathon") ?
				RewardAdsSingletonClass.multiplayer_spell_gameAd :
		RewardAdsSingletonClass.multiplayer_gameAd;
		Log.d ( "DoubleUNITYDIKKAT", "inside loadRewardedDFPAd " + gamType);
		adUtility.setRewardListener( new RewardedVideoAdListener()
		{
			@Override
			public void onRewarded( RewardItem rewardItem ) {
				CALogUtility.i ( "DoubleUNITYDIKKAT", "Utility onRewarded" );
				// Set before the analytics calls, so a failing event call cannot stop the reward
				// from being recorded.
				isrewarded = true;

				try
				{
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("calledFrom", calledFrom);
					CAUtility.event(activity, "AdRewardRewarded", params);
					CAAnalyticsUtility.sendEvent("advertisements", "AdRewardRewarded", params.toString());
				}
				catch (Exception e)
				{
					if(CAUtility.isDebugModeOn)
					{
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onRewardedVideoAdClosed()
			{
				CALogUtility.i ( "DoubleUNITYDIKKAT", "Utility onRewardedVideoAdClosed" );

				try
				{
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("calledFrom", calledFrom);
					CAUtility.event(activity, "AdRewardAdClosed", params);
					CAAnalyticsUtility.sendEvent("advertisements", "AdRewardAdClosed", params.toString());
				}
				catch (Exception e)
				{
					if(CAUtility.isDebugModeOn)
					{
						e.printStackTrace();
					}
				}
				// Runs after the analytics try block, so the screen learns the outcome even if
				// logging throws; closing before any reward passes false.
				awardReward(isrewarded);
			}

			@Override
			public void onRewardedVideoAdFailedToLoad( int errorCode )
			{
				CALogUtility.i ( "DoubleUNITYDIKKAT", "Utility onRewardedVideoAdFailedToLoad " + errorCode );
				isDoublerAdLoaded = false;
				try
				{
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("calledFrom", calledFrom);
					params.put("errorCode", errorCode + "");
					CAUtility.event(activity, "AdRewardRequestFailed", params);
					CAAnalyticsUtility.sendEvent("advertisements", "AdRewardRequestFailed", params.toString());
				}
				catch (Exception e)
				{
					if(CAUtility.isDebugModeOn)
					{
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onRewardedVideoAdLeftApplication() {
				CALogUtility.i ( "DoubleUNITYDIKKAT", "Utility onRewardedVideoAdLeftApplication" );

				try
				{
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("calledFrom", calledFrom);
					CAUtility.event(activity, "AdRewardLeftApplication", params);
					CAAnalyticsUtility.sendEvent("advertisements", "AdRewardLeftApplication", params.toString());
					// Leaving the app is also counted as a click, so both a left-application and a
					// clicked event are sent.
					CAUtility.event(activity, "AdRewardAdClicked", params);
					CAAnalyticsUtility.sendEvent("advertisements", "AdRewardAdClicked", params.toString());
				}
				catch (Exception e)
				{
					if(CAUtility.isDebugModeOn)
					{
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onRewardedVideoAdLoaded() {
				CALogUtility.i ( "DoubleUNITYDIKKAT", "Utility onRewardedVideoAdLoaded" );

				isDoublerAdLoaded = true;
				try
				{
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("calledFrom", calledFrom);
					CAUtility.event(activity, "AdRewardRequestMet", params);
					CAAnalyticsUtility.sendEvent("advertisements", "AdRewardRequestMet", params.toString());
				}
				catch (Exception e)
				{
					if(CAUtility.isDebugModeOn)
					{
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onRewardedVideoAdOpened() {
				CALogUtility.i ( "DoubleUNITYDIKKAT", "Utility onRewardedVideoAdOpened" );

				try
				{
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("calledFrom", calledFrom);
					CAUtility.event(activity, "AdRewardAdOpened", params);
					CAAnalyticsUtility.sendEvent("advertisements", "AdRewardAdOpened", params.toString());
				}
				catch (Exception e)
				{
					if(CAUtility.isDebugModeOn)
					{
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onRewardedVideoCompleted() {
				// Completion only logs; the reward itself is recorded in onRewarded.
				CALogUtility.i ( "DoubleUNITYDIKKAT", "Utility onRewardedVideoCompleted" );

			}

			@Override
			public void onRewardedVideoStarted()
			{
				CALogUtility.i ( "DoubleUNITYDIKKAT", "Utility onRewardedVideoStarted" );
				try
				{
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("calledFrom", calledFrom);
					CAUtility.event(activity, "AdRewardAdStarted", params);
					CAAnalyticsUtility.sendEvent("advertisements", "AdRewardAdStarted", params.toString());
				}
				catch (Exception e)
				{
					if(CAUtility.isDebugModeOn)
					{
						e.printStackTrace();
					}
				}
			}
		} );
	}
}
