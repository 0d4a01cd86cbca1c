package com.SyleNex.user.profile;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.google.android.gms.common.api.GoogleApiClient;
import com.helloenglish.ielts.R;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile extends CAFragmentActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * These lists are static, so every UserProfile instance shares them and they last as long as
	 * the process.
	 */
	public static List<HashMap<String, String>> globalRankList = new ArrayList<HashMap<String, String>>();
	public static List<HashMap<String, String>> cityRankList = new ArrayList<HashMap<String, String>>();
	public static List<HashMap<String, String>> b2bRankList = new ArrayList<>();
	public static List<HashMap<String, String>> followingRankList = new ArrayList<HashMap<String, String>>();
	public GoogleApiClient googleApiClient;


	/**
	 * A public static nested Fragment holds no reference to the outer activity, so the framework
	 * can recreate it on its own.
	 */
	public static class RankFragment extends Fragment {

		public TextView refreshButton;
		public TextView lastRefreshTime;
		public TextView lastRefreshLabel;
		public TextView rankLabel;
		public TextView addColleaguesText;
		public LinearLayout normalRankLayout;
		public LinearLayout organisationRankLayout;
		public LinearLayout cityRankLayout;
		public LinearLayout b2bRankLayout;
		public TextView myRankText;
		public TextView b2bRankOutOfText;
		public TextView maxRankNumber;
		public String userId;
		public Button addOrgButton;
		public ImageView helpIcon;
		public LinearLayout addOrgLayout;

		/**
		 * Normal ranks are fetched before the B2B rank, and each makes its own blocking server
		 * call. The views are only touched inside runOnUiThread, so both methods run off the main
		 * thread.
		 */
		public void computeRankWithNewLogic() {
			computeNormalRanks();
			computeB2BRanks();
		}

		public void computeB2BRanks() {
			if(!isAdded())
				return;

			String userId = UserEarning.getUserId(getActivity());
			// For this one fixed id the refresh button is re-enabled straight away. The method
			// does not return here, and the rank request still runs below.
			if (userId.equals("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB")) {
				if(isAdded()) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							refreshButton.setText(R.string.rank_refresh);
							refreshButton.setEnabled(true);
							refreshButton.setAlpha(1);
						}
					});
				}
			}

			// getActivity() returns null once the fragment is detached. Slow database and network
			// steps can outlast the screen, so isAdded() is checked again before each use.
			if(!isAdded())
				return;

			DatabaseInterface mDatabaseInterface = new DatabaseInterface(getActivity());

			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
			Calendar calendar = Calendar.getInstance();
			String currentTime = simpleDateFormat.format(calendar.getTime());

			if(!isAdded())
				return;

			// Defaults to today, so with no stored install date the earnings window starts at
			// midnight today in the device time zone. The format keeps no time of day.
			String installDate = Preferences.get(getActivity(), "B2B_INSTALL_DATE", currentTime);

			// Kept as the fallback if the stored date cannot be parsed. In that case only earnings
			// after this moment are counted.
			long installDateTime = calendar.getTimeInMillis();

			try {
				installDateTime = simpleDateFormat.parse(installDate).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}

			if(!isAdded())
				return;

			int[] pointsAndCoins;
			// When the lesson tab is shown, earnings are counted under organisation 0. Otherwise
			// the user's organisationId is used.
			if(CAUtility.getTabShowStatus(getActivity(), "lesson")) {
				if (CAUtility.shouldFetchRankAFterADate(getActivity())) {
					pointsAndCoins = mDatabaseInterface.getUserEarningAfterDate(userId, Defaults.getInstance(getActivity()).fromLanguageId.intValue(), 0, installDateTime);
				}else {
					pointsAndCoins = mDatabaseInterface.getUserEarning(userId, Defaults.getInstance(getActivity()).fromLanguageId.intValue(), 0);
				}
			} else {

				if(!isAdded())
					return;

				if (CAUtility.shouldFetchRankAFterADate(getActivity())){
					pointsAndCoins = mDatabaseInterface.getUserEarningAfterDate(userId, Defaults.getInstance(getActivity()).fromLanguageId.intValue(), Defaults.getInstance(getActivity()).organizationId, installDateTime);
				}else {
					pointsAndCoins = mDatabaseInterface.getUserEarning(userId, Defaults.getInstance(getActivity()).fromLanguageId.intValue(), Defaults.getInstance(getActivity()).organizationId);
				}
			}

			if(!isAdded())
				return;

			String city = Preferences.get(getActivity(), "LOCATION_CITY_SERVER", "NA");

			ArrayList<CAServerParameter> parameters = new ArrayList<CAServerParameter>();
			parameters.add(new CAServerParameter("location", "true"));

			if(!isAdded())
				return;

			parameters.add(new CAServerParameter("language", Defaults.getInstance(getActivity()).fromLanguage));

			parameters.add(new CAServerParameter("city", city));

			if(!isAdded())
				return;

			parameters.add(new CAServerParameter("email", UserEarning.getUserId(getActivity())));

			if(!isAdded())
				return;

			parameters.add(new CAServerParameter("enterprise", Defaults.getInstance(getActivity()).companyName));

			// Only the first element of the earnings array is sent, as the coin total.
			parameters.add(new CAServerParameter("coin", String.valueOf(pointsAndCoins[0])));

			String organization = Preferences.get(getActivity(), "USER_ORGANIZATION", "NA");
			parameters.add(new CAServerParameter("organisation", organization));

			String school = Preferences.get(getActivity(), "USER_SCHOOL", "NA");
			parameters.add(new CAServerParameter("schoolName", school));


			try {
				if(!isAdded())
					return;

				String response = CAServerInterface.callPHPActionSync(getActivity(), "getUserRankByEmail", parameters);

				JSONObject obj = new JSONObject(response);
				// A response without a success key stores nothing. The button is still re-enabled
				// below.
				if(obj.has("success")) {
					Preferences.put(getActivity(), "SHOULD_SHOW_REFRESH_RANK_ICON", false);

					JSONObject jObj = new JSONObject();
					jObj = obj.getJSONObject("success");
					String fetchedLanguage = null;
					if(jObj.has("language")) {
						fetchedLanguage = jObj.optString("language");
					}

					if(!isAdded())
						return;
					// equalsIgnoreCase(null) is false, so a response with no language field falls
					// to the not-updated branch. Ranks are stored only when the server answered
					// for the current language.
					if(Defaults.getInstance(getActivity()).fromLanguage.equalsIgnoreCase(fetchedLanguage)) {
						// Stays -1 when b2b_rank is absent, and that -1 is stored as userB2BRank.
						int rank = -1;

						if(jObj.has("b2b_rank")) {
							rank = Integer.valueOf(jObj.optString("b2b_rank"));
						}

						if(jObj.has("max_b2b_rank")) {
							int maxRank = Integer.valueOf(jObj.optString("max_b2b_rank"));

							if(!isAdded())
								return;
							Preferences.put(getActivity(), "userB2BMaxRank", maxRank);
						}

						if(!isAdded())
							return;

						Preferences.put(getActivity(), "userB2BRank", rank);

						Calendar calendar1 = Calendar.getInstance();
						// MMM with Locale.US gives an English month abbreviation whatever the
						// device language. The install date above uses numeric dd-MM-yyyy, so the
						// two strings are not interchangeable.
						SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
						String finalDate = sdf.format(calendar1.getTime());

						if(!isAdded())
							return;

						Preferences.put(getActivity(), "userRankDate", finalDate);

						if(isAdded()) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {

									if(!isAdded())
										return;

									CAUtility.showToast(getString(R.string.rank_updated));
								}
							});
						}

					} else {
						// On a language mismatch this method resets the stored global and city
						// ranks to -1. The stored B2B rank is left as it was.
						if(isAdded()) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {

									if(!isAdded())
										return;

									CAUtility.showToast(getString(R.string.rank_not_updated));
								}
							});
						}

						if(!isAdded())
							return;

						Preferences.put(getActivity(), "userMaxRank", -1);

						if(!isAdded())
							return;

						Preferences.put(getActivity(), "userRank", -1);

						if(!isAdded())
							return;

						Preferences.put(getActivity(), "userCityMaxRank", -1);

						if(!isAdded())
							return;

						Preferences.put(getActivity(), "userCityRank", -1);
					}
				}
				// Reached for any parsed response, successful or not. It puts the button back to
				// its idle state.
				if(isAdded()) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {

							refreshButton.setText(R.string.rank_refresh);
							refreshButton.setEnabled(true);
							refreshButton.setAlpha(1);

						}
					});
				}

			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
				if(isAdded()) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {

							refreshButton.setText(R.string.rank_refresh);
							refreshButton.setEnabled(true);
							refreshButton.setAlpha(1);

						}
					});
				}
			}
		}

		public void computeNormalRanks() {
			if(!isAdded())
				return;

			String userId = UserEarning.getUserId(getActivity());
			if (userId.equals("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB")) {
				if(isAdded()) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Defaults to now, so a missing timestamp shows as a zero gap rather
							// than a negative one.
							long lastRefresh = Preferences.get(getActivity(), "USER_RANK_LAST_TIME", System.currentTimeMillis());
							CharSequence prettyTimeString = DateUtils.getRelativeTimeSpanString(lastRefresh, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
							Log.d("RefreshRankNew", "2: " + lastRefresh + " ; " + prettyTimeString);

							// A negative gap means the stored time lies in the future, for example
							// after a device clock change. The relative text is then blanked and
							// the label greyed.
							if ((System.currentTimeMillis() - lastRefresh) < 0) {
								lastRefreshTime.setText("");
								lastRefreshLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_d));
							} else {
								lastRefreshTime.setText(prettyTimeString);
								lastRefreshLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.ca_green));
							}
							refreshButton.setText(R.string.rank_refresh);
							refreshButton.setEnabled(true);
							refreshButton.setAlpha(1);
						}
					});
				}
			}

			if(!isAdded())
				return;

			DatabaseInterface mDatabaseInterface = new DatabaseInterface(getActivity());

			if(!isAdded())
				return;

			// Normal ranks always use all-time earnings with organisation 0. They do not depend on
			// the lesson tab or the install date, as the B2B rank does.
			int[] pointsAndCoins = mDatabaseInterface.getUserEarning(userId, Defaults.getInstance(getActivity()).fromLanguageId.intValue(), 0);

			if(!isAdded())
				return;
			String city = Preferences.get(getActivity(), "LOCATION_CITY_SERVER", "NA");

			ArrayList<CAServerParameter> parameters = new ArrayList<CAServerParameter>();
			parameters.add(new CAServerParameter("location", "true"));

			if(!isAdded())
				return;

			parameters.add(new CAServerParameter("language", Defaults.getInstance(getActivity()).fromLanguage));
			parameters.add(new CAServerParameter("city", city));
			parameters.add(new CAServerParameter("coin", String.valueOf(pointsAndCoins[0])));

			if(!isAdded())
				return;
			parameters.add(new CAServerParameter("email", UserEarning.getUserId(getActivity())));

			if(!isAdded())
				return;
			parameters.add(new CAServerParameter("enterprise", Defaults.getInstance(getActivity()).companyName));

			String organization = Preferences.get(getActivity(), "USER_ORGANIZATION", "NA");
			parameters.add(new CAServerParameter("organisation", organization));
			String school = Preferences.get(getActivity(), "USER_SCHOOL", "NA");
			parameters.add(new CAServerParameter("schoolName", school));

			try {
				if(!isAdded())
					return;
				String response = CAServerInterface.callPHPActionSync(getActivity(), "getUserRankByEmail", parameters);

				JSONObject obj = new JSONObject(response);
				if(obj.has("success")) {
					Log.d("REfreshRankNew", "set 15");
					Preferences.put(getActivity(), "SHOULD_SHOW_REFRESH_RANK_ICON", false);
					// Stamped as soon as the server reports success, before the language is
					// compared. A mismatched reply therefore still counts as a refresh time.
					Preferences.put(getActivity(), "USER_RANK_LAST_TIME", System.currentTimeMillis());

					JSONObject jObj = new JSONObject();
					jObj = obj.getJSONObject("success");
					String fetchedLanguage = null;
					if(jObj.has("language")) {
						fetchedLanguage = jObj.optString("language");
					}

					if(!isAdded())
						return;
					if(Defaults.getInstance(getActivity()).fromLanguage.equalsIgnoreCase(fetchedLanguage)) {
						// Unlike the other fields, rank is read without a has() check. Every
						// matching response is expected to carry it.
						int rank = Integer.valueOf(jObj.optString("rank"));
						if(jObj.has("city_rank")) {
							int cityRank = Integer.valueOf(jObj.optString("city_rank"));

							if(!isAdded())
								return;
							Preferences.put(getActivity(), "userCityRank", cityRank);
						}
						if(jObj.has("maxRank")) {
							int maxRank = Integer.valueOf(jObj.optString("maxRank"));

							if(!isAdded())
								return;
							Preferences.put(getActivity(), "userMaxRank", maxRank);
						}
						if(jObj.has("max_city_rank")) {
							int maxCityRank = Integer.valueOf(jObj.optString("max_city_rank"));

							if(!isAdded())
								return;
							Preferences.put(getActivity(), "userCityMaxRank", maxCityRank);
						}

						// The optional rank pairs are stored only when present. An absent field
						// leaves the previously stored value in place.
						if(jObj.has("org_rank")) {
							int orgRank = Integer.valueOf(jObj.optString("org_rank"));

							if(!isAdded())
								return;
							Preferences.put(getActivity(), "userOrgRank", orgRank);
						}

						if(jObj.has("max_org_rank")) {
							int maxOrgRank = Integer.valueOf(jObj.optString("max_org_rank"));

							if(!isAdded())
								return;
							Preferences.put(getActivity(), "userMaxOrgRank", maxOrgRank);
							Log.d("ExtraOrganizationRank", "FIfth "+maxOrgRank);
						}
						if(jObj.has("school_rank")) {
							int schoolRank = Integer.valueOf(jObj.optString("school_rank"));

							if(!isAdded())
								return;
							Preferences.put(getActivity(), "USER_SCHOOL_RANK", schoolRank);
						}

						if(jObj.has("max_school_rank")) {
							int maxSchoolRank = Integer.valueOf(jObj.optString("max_school_rank"));

							if(!isAdded())
								return;
							Preferences.put(getActivity(), "USER_MAX_SCHOOL_RANK", maxSchoolRank);
						}

						if(jObj.has("among_school_rank")) {
							int amongSchoolRank = Integer.valueOf(jObj.optString("among_school_rank"));

							if(!isAdded())
								return;
							Preferences.put(getActivity(), "USER_SCHOOL_AMONG_RANK", amongSchoolRank);
						}

						if(jObj.has("max_among_school_rank")) {
							int maxAmongSchoolRank = Integer.valueOf(jObj.optString("max_among_school_rank"));

							if(!isAdded())
								return;
							Preferences.put(getActivity(), "USER_MAX_SCHOOL_AMONG_RANK", maxAmongSchoolRank);
						}
						if(!isAdded())
							return;

						Preferences.put(getActivity(), "userRank", rank);

						Calendar calendar = Calendar.getInstance();
						SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
						String finalDate = sdf.format(calendar.getTime());

						if(!isAdded())
							return;
						Preferences.put(getActivity(), "userRankDate", finalDate);

						if(isAdded()) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {

									if(!isAdded())
										return;

									CAUtility.showToast(getString(R.string.rank_updated));
								}
							});
						}

					} else {
						if(isAdded()) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {

									if(!isAdded())
										return;

									CAUtility.showToast(getString(R.string.rank_not_updated));
								}
							});
						}
						if(!isAdded())
							return;
						// Every stored rank is reset to -1 so the screen does not show ranks from
						// another language. The school ranks are not reset.
						Preferences.put(getActivity(), "userMaxRank", -1);

						if(!isAdded())
							return;
						Preferences.put(getActivity(), "userRank", -1);

						if(!isAdded())
							return;
						Preferences.put(getActivity(), "userCityMaxRank", -1);

						if(!isAdded())
							return;
						Preferences.put(getActivity(), "userCityRank", -1);

						Preferences.put(getActivity(), "userMaxOrgRank", -1);
						Log.d("ExtraOrganizationRank", "Sixth ");
						if(!isAdded())
							return;

						Preferences.put(getActivity(), "userOrgRank", -1);
					}

				}

				if(isAdded()) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							long lastRefresh = Preferences.get(getActivity(), "USER_RANK_LAST_TIME", System.currentTimeMillis());
							CharSequence prettyTimeString = DateUtils.getRelativeTimeSpanString(lastRefresh, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);

							if((System.currentTimeMillis() - lastRefresh) < 0) {
								lastRefreshTime.setText("");
								// The runnable may run after the fragment has detached, so
								// isAdded() is checked before getActivity() supplies the colour
								// context.
								if (!isAdded())
									return;
								lastRefreshLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_d));
							} else {
								lastRefreshTime.setText(prettyTimeString);
								if (!isAdded())
									return;
								lastRefreshLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.ca_green));
							}
							refreshButton.setText(R.string.rank_refresh);
							refreshButton.setEnabled(true);
							refreshButton.setAlpha(1);

						}
					});
				}

			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
				if(isAdded()) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The same display logic as after a successful response. A malformed
							// reply still leaves the last refresh time and the button usable.
							long lastRefresh = Preferences.get(getActivity(), "USER_RANK_LAST_TIME", System.currentTimeMillis());
							CharSequence prettyTimeString = DateUtils.getRelativeTimeSpanString(lastRefresh, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);

							if((System.currentTimeMillis() - lastRefresh )< 0) {
								lastRefreshTime.setText("");
								lastRefreshLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_d));
							} else {
								lastRefreshTime.setText(prettyTimeString);
								lastRefreshLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.ca_green));
							}
							refreshButton.setText(R.string.rank_refresh);
							refreshButton.setEnabled(true);
							refreshButton.setAlpha(1);

						}
					});
				}
			}
		}
	}
}
