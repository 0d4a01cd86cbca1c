/*
 * Shows a short "city updated" toast whenever it receives a broadcast. The toast is styled by
 * CAUtility and, when the language setting supplies a special typeface, that font is applied to
 * every text view in it.
 */
package com.SyleNex.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.widget.Toast;

import com.SyleNex.common.CAUtility;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

public class LocationGlobalReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or context shows nothing.
        if(intent != null && context != null) {
            Toast cityUpdatedToast = Toast.makeText(context, R.string.city_updated, Toast.LENGTH_SHORT);
            CAUtility.setToastStyling(cityUpdatedToast, context);
            Typeface tf = Defaults.getSpecialLanguageTypeface(context);
            if(tf != null) {
                CAUtility.setFontToAllTextView(context, cityUpdatedToast.getView(), tf);
            }
            cityUpdatedToast.show();
        }
    }
}
