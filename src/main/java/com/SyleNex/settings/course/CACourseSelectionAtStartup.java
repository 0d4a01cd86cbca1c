/*
 * Startup screen that places LanguageSelectionFragment in its languageContainer and asks for the
 * accounts permission as soon as it is created. The permission answer is handed to
 * RegistrationBroadcast together with its request code.
 */
package com.SyleNex.settings.course;

import android.os.Bundle;

import androidx.annotation.NonNull;

import androidx.fragment.app.FragmentTransaction;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.initial.LanguageSelectionFragment;
import com.SyleNex.login.RegistrationBroadcast;
import com.helloenglish.ielts.R;

public class CACourseSelectionAtStartup extends CAFragmentActivity {

    public static final String DICTIONARY_SAVE_PATH = "/Dictionaries/";

    @Override
    public void onAttachedToWindow() {
        CAAnalyticsUtility.sendScreenName(this);
        super.onAttachedToWindow();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_course_selection_at_startup);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.languageContainer, new LanguageSelectionFragment());
        // commitAllowingStateLoss does not throw if the activity state was already saved; in that
        // case the transaction can be lost on restore instead.
        ft.commitAllowingStateLoss();
        RegistrationBroadcast.requestAccountsPermission(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // super runs first so the result still reaches the activity's fragments, then
        // RegistrationBroadcast records the answer for this request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        RegistrationBroadcast.keepAccountsPermissionAnswer(this, requestCode, grantResults);
    }
}
