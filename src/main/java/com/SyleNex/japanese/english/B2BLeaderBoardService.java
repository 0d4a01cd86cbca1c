package com.SyleNex.japanese.english;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.SyleNex.common.CAUtility;

/**
 * Job that refreshes the leaderboard of the user's company (the "companyName" extra) for B2B
 * users; it fetches and caches the same way ToppersService does.
 */
public class B2BLeaderBoardService extends ToppersService {

    public static void enqueueWork(Context context, Intent work) {
        try {
            JobIntentService.enqueueWork(context, B2BLeaderBoardService.class, 1091, work);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }
}
