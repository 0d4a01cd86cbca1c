/*
 * Lets the user pick the app interface language from a two-row list: English, or the language held
 * in `Defaults.fromLanguage`. `onCreate` finds the list, enlarges the title on tablets, wires the
 * back icon, then calls `populateList`. `populateList` attaches one `LanguageAdapter` that both
 * draws the rows and handles taps. A tap writes two preferences, re-initializes `Defaults` and
 * closes the screen.
 */
package com.SyleNex.settings;

import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

/**
 * A {@link android.app.Activity} that lets the user choose the app interface language.
 */
public class AppInterfaceLanguage extends CAActivity {
	/**
	 * Assigned in `onCreate` before `populateList` runs, which needs it to be non-null.
	 */
	public ListView languageList;

	/**
	 * Method responsible to populate the list that contains the languages.
	 */
	public final void populateList() {
		/**
		 * Populate the list and attach onClickListener
		 */
		LanguageAdapter languageAdapter = new LanguageAdapter();
		languageList.setAdapter(languageAdapter);
		// The same adapter instance is the click listener, so `getItem` and `onItemClick` agree on
		// what each position means.
		languageList.setOnItemClickListener(languageAdapter);
	}

	@Override
	public void onAttachedToWindow() {
		// Send this view name to analytics
		CAAnalyticsUtility.sendScreenName(this);
		super.onAttachedToWindow();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after `super.onBackPressed()` finishes the activity, so the exit uses the
		// slide-out animation.
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_app_interface_language);

		languageList = (ListView) findViewById(R.id.localeList);

		// On tablets the title text is fixed at 20sp.
		if (CAUtility.isTablet(this)) {
			TextView title = (TextView) findViewById(R.id.title);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		}


		/**
		 * Back button: going back on pressing it
		 */
		findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		/**
		 * Populate the list
		 */
		populateList();
	}

	public class LanguageAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		@Override
		public int getCount() {
			// Always exactly two rows: position 0 and position 1.
			return 2;
		}

		@Override
		public String getItem(int arg0) {
			// Row 0 is the literal "English"; every other position reads `fromLanguage` from the
			// current `Defaults` instance on each call.
			return arg0 == 0 ? "English" : Defaults.getInstance(getApplicationContext()).fromLanguage;
		}

		@Override
		public long getItemId(int arg0) {
			// Every row has id 0, which is harmless because the click handler decides by position,
			// not id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			RelativeLayout itemLayout = null;

			// A recycled row from the `ListView` is reused. The cast assumes the item layout's
			// root is a `RelativeLayout`.
			if (convertView == null) {
				itemLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.listitem_choose_language, arg2, false);
			}else {
				itemLayout = (RelativeLayout) convertView;
			}

			// Set the text
			TextView textView = (TextView) itemLayout.findViewById(R.id.text);

			textView.setText(getItem(position));

			return itemLayout;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			// Row 0 stores `true` and any other row `false` under "IS_APP_INTERFACE_LANGUAGE`".
			// The change flag below is set to `true` in both cases.
			if (position==0) {
				Log.d("LangSwitch", "set to tru - en");
				Preferences.put(getApplicationContext(), "IS_APP_INTERFACE_LANGUAGE", true);
			}else {
				Log.d("LangSwitch", "set to fasle - en");
				Preferences.put(getApplicationContext(), "IS_APP_INTERFACE_LANGUAGE", false);
			}
			Preferences.put(getApplicationContext(), "IS_USER_LANGUAGE_CHANGE", true);
			// `Defaults` is re-initialized only after both preference writes, and then the screen
			// closes with no return value.
			Defaults.initInstance(getApplicationContext());
			finish();
		}

	}
}
