/*
 * Tests CAServerParameter: building key/value pairs from alternating arguments, its toString form,
 * and writing a list to a Parcel and reading it back.
 */
package com.SyleNex.common.server;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CAServerParameterTest {

    @Test
    public void pairsAlternateArgumentsAndDropATrailingKey() {
        // Three arguments: the trailing key "level" has no value and is dropped.
        ArrayList<CAServerParameter> params = CAServerParameter.from("email", "a@b.c", "level");
        assertEquals(1, params.size());
        assertEquals("email: a@b.c", params.get(0).toString());
    }

    @Test
    public void survivesAParcelRoundTrip() {
        Parcel parcel = Parcel.obtain();
        parcel.writeTypedList(CAServerParameter.from("action", "getUser", "id", "7"));
        // Rewinds to the start so the list is read back from the beginning.
        parcel.setDataPosition(0);
        ArrayList<CAServerParameter> back = parcel.createTypedArrayList(CAServerParameter.CREATOR);
        assertEquals("action", back.get(0).getKey());
        assertEquals("7", back.get(1).getValue());
    }
}
