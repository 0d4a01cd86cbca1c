/*
 * Sorts word records so that the ones least recently seen relative to their half-life come first,
 * and writes the values it computes back onto each record as a side effect. Each call to compare
 * works out days since last seen, the ratio of that to the half-life, and a recall probability of
 * 2 to the minus ratio, then orders by the ratio.
 */
package com.SyleNex.practice.speedgame;

import android.content.Context;

import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.WordDetails;

import java.util.Comparator;

public class WordSort implements Comparator<WordDetails> {
    /**
     * Taken once at construction, so every comparison in one sort measures elapsed time against
     * the same instant.
     */
    public long        creationTime;
    public Context     context;

    public WordSort(Context context) {
        super();
        this.context = context;
        creationTime = System.currentTimeMillis();
    }

    @Override
    public int compare(WordDetails details1, WordDetails details2) {
        double  halfLife1 = Double.valueOf(details1.halfLife);
        double  halfLife2 = Double.valueOf(details2.halfLife);
        long    lastSeen1 = CAUtility.getTimeMilisFormat(context, details1.lastSeen);
        long    lastSeen2 = CAUtility.getTimeMilisFormat(context, details2.lastSeen);
        double  longDelta1 = creationTime - lastSeen1;
        double  longDelta2 = creationTime - lastSeen2;
        // Division is in double arithmetic because the numerator is a double, so fractions of a
        // day are kept; for example 36 hours gives 1.5.
        double  delta1 = longDelta1 / (24 * 60 * 60 * 1000);
        double  delta2 = longDelta2 / (24 * 60 * 60 * 1000);

        details1.delta = delta1;
        details2.delta = delta2;
        details1.deltaOverHalfLife = delta1 / halfLife1;
        details2.deltaOverHalfLife = delta2 / halfLife2;
        // Example: halfLife 2 and delta 4 give a ratio of 2 and prob 0.25.
        details1.prob = Math.pow(2.0, -details1.deltaOverHalfLife);
        details2.prob = Math.pow(2.0, -details2.deltaOverHalfLife);

        // A larger ratio returns -1, so the sort is descending by ratio. A NaN ratio fails both
        // tests and compares equal to anything.
        if(details1.deltaOverHalfLife > details2.deltaOverHalfLife) {
            return -1;
        } else if(details1.deltaOverHalfLife < details2.deltaOverHalfLife) {
            return 1;
        } else {
            return 0;
        }
    }
}
