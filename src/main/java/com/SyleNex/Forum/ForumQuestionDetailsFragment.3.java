package com.SyleNex.Forum;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.SyleNex.common.CAUtility;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forum question screen. Answers and replies are kept as string maps whose keys are shared by both
 * row types, so one row layout can show either.
 */
public class ForumQuestionDetailsFragment extends Fragment {

	public ArrayList<HashMap<String, String>> answerList3 = new ArrayList<HashMap<String, String>>();
	public ArrayList<HashMap<String, String>> answerList = new ArrayList<HashMap<String, String>>();
	public ListView answerList2;
	public ListView answersListView;
	public ImageView imageView;
	public boolean isLoading = false;

	public RelativeLayout headerLayout;
	public LinearLayout commentLayout;

	public Activity activity;
	public boolean hasAnswers = false;
	public String answerId;

	public JSONArray relatedQuestions;

	public int pendingRequests = 0;

	public HashMap<Integer, Boolean> answerFlags = new HashMap<>();
	public boolean commentLayoutClosing = false;
	public HashMap<String, HashMap<String, Integer>> reportAnswerMap;


	/**
	 * Fetches the question's replies on a worker thread and renders them. Each step that touches
	 * views is posted back to the UI thread.
	 */
	public final void loadQuestionDetails(final String url) {
		if (CAUtility.isConnectedToInternet(activity)) {
			new Thread(new Runnable() {
				public void run() {
					try {
						getHostActivity(ForumQuestionDetailsFragment.this).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The fragment may have been detached while the request ran.
								// Touching views or resources then would fail, so every posted
								// runnable checks this first.
								if (!isAdded()) return;
								getFooterLayout(ForumQuestionDetailsFragment.this).setVisibility(View.GONE);
								getContentLayout(ForumQuestionDetailsFragment.this).setVisibility(View.VISIBLE);
								showLoadingDiv();
							}
						});

						String responseText = fetchTextValue(ForumQuestionDetailsFragment.this, url);
						if (!CAUtility.isValidString(responseText)) {
							getHostActivity(ForumQuestionDetailsFragment.this).runOnUiThread(new Runnable() {
								public void run() {
									if (!isAdded()) return;
									CAUtility.showToast("Unable to connect to Hello-English server.");
									getContentLayout(ForumQuestionDetailsFragment.this).setVisibility(View.INVISIBLE);
									hideLoadingDiv();
								}
							});
							return;
						}

						// A malformed body throws JSONException here. The outer catch logs it, and
						// the loading state set above stays on screen.
						final JSONObject object = new JSONObject(responseText);
						// The loading indicator is hidden as soon as the body parses, before the
						// reply data is checked or rendered.
						getHostActivity(ForumQuestionDetailsFragment.this).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (!isAdded()) return;
								if (object != null) {
									getContentLayout(ForumQuestionDetailsFragment.this).setVisibility(View.INVISIBLE);
									hideLoadingDiv();
								}
							}
						});


						JSONArray dataArray2 = null;
						// A missing "success" object throws and aborts the whole load. A missing
						// "Replies" array leaves dataArray2 null.
						if (object.getJSONObject("success").has("Replies")) {
							dataArray2 = object.getJSONObject("success").getJSONArray("Replies");
						}

						try {
							// The map is replaced, not cleared, so flags from an earlier load
							// never carry over.
							setReportAnswerMap(ForumQuestionDetailsFragment.this, new HashMap<>());
							HashMap<String, HashMap<String, Integer>> reportQuestionMap = new HashMap<>();

							// Collect the report flags of each reply, keyed by "A" + answer id
							if (dataArray2.length() > 0) {
								for (int i = 0; i < dataArray2.length(); i++) {
									JSONObject obj = dataArray2.getJSONObject(i);
									HashMap<String, Integer> report = new HashMap<>();
									// optInt yields 0 when a flag is absent, so a missing flag
									// reads as not reported.
									report.put("abusive", obj.optInt("isReportAbuse"));
									report.put("promotional", obj.optInt("isReportPromotional"));
									report.put("spam", obj.optInt("isReportSpam"));
									String replyId = obj.optString("ansId");
									// Keys carry an "A" prefix, so answer id 42 is stored under
									// "A42".
									getReportAnswerMap(ForumQuestionDetailsFragment.this).put("A" + replyId, report);
								}
							}
						} catch (Exception e) {
							if (CAUtility.isDebugModeOn) {
								e.printStackTrace();
							}
						}
						Log.i("ReportMap", "reportAnswerMap = " + getReportAnswerMap(ForumQuestionDetailsFragment.this));

						// The anonymous Runnable can capture only an effectively final local,
						// hence this copy.
						final JSONArray finalDataArray = dataArray2;
						getHostActivity(ForumQuestionDetailsFragment.this).runOnUiThread(new Runnable() {
							public void run() {
								if (!isAdded()) return;
								renderComments(ForumQuestionDetailsFragment.this, finalDataArray);
							}
						});


					} catch (JSONException e) {
						if (CAUtility.isDebugModeOn) {
							CAUtility.printStackTrace(e);
						}

					} catch (Exception e) {
						if (CAUtility.isDebugModeOn) {
							CAUtility.printStackTrace(e);
						}
					}
				}
			}).start();
		} else {
			// With no connection, the footer is shown again and the content stays hidden.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if (!isAdded()) return;
					String message = getString(R.string.network_error_1);

					Toast toast = Toast.makeText(getHostActivity(ForumQuestionDetailsFragment.this), message, Toast.LENGTH_SHORT);
					CAUtility.setToastStyling(toast, getHostActivity(ForumQuestionDetailsFragment.this));
					Typeface tf = Defaults.getSpecialLanguageTypeface(getHostActivity(ForumQuestionDetailsFragment.this));
					if (tf != null) {
						CAUtility.setFontToAllTextView(getHostActivity(ForumQuestionDetailsFragment.this), toast.getView(), tf);
					}
					toast.show();
					getContentLayout(ForumQuestionDetailsFragment.this).setVisibility(View.INVISIBLE);
					hideLoadingDiv();
					getFooterLayout(ForumQuestionDetailsFragment.this).setVisibility(View.VISIBLE);
				}
			});
		}
	}

	/**
	 * Rows are appended to answerList3, and earlier entries are kept. Answers are read from
	 * element 1 of dataArray.
	 */
	public final void populateAnswers(JSONArray dataArray) {
		try {
			JSONArray dataArray2 = new JSONArray();

			Log.d("GetView ImageTest", "dataArray is " + dataArray);
			HashMap<String, String> map;
			// With fewer than two elements there are no answers, and a single "noAnswer"
			// placeholder row is added instead.
			if (dataArray.length() > 1) {
				dataArray2 = dataArray.getJSONObject(1).optJSONArray("Answer");

				for (int i = 0; i < dataArray2.length(); i++) {
					map = new HashMap<String, String>();
					map.put("ansId", dataArray2.getJSONObject(i).getString("ansId"));
					map.put("ansDownVotesCount", dataArray2.getJSONObject(i).getString("ansDownVotesCount"));
					map.put("ansUpVotesCount", dataArray2.getJSONObject(i).getString("ansUpVotesCount"));
					map.put("answerCreationDate", dataArray2.getJSONObject(i).getString("answerCreationDate"));
					// "occupation" is optional, so its absence is ignored. A missing required
					// field throws, ends the loop, and keeps the rows already added.
					try {
						map.put("occupation", dataArray2.getJSONObject(i).getJSONObject("occupation").toString());
					} catch (Exception e) {

					}
					map.put("userName", dataArray2.getJSONObject(i).getString("userName"));
					map.put("helloCode", dataArray2.getJSONObject(i).getString("helloCode"));
					map.put("image", dataArray2.getJSONObject(i).getString("image"));
					map.put("isDownvote", String.valueOf(dataArray2.getJSONObject(i).getInt("isDownvote")));
					map.put("isUpvote", String.valueOf(dataArray2.getJSONObject(i).getInt("isUpvote")));
					map.put("netVotes", String.valueOf(dataArray2.getJSONObject(i).getInt("netVotes")));
					map.put("ansBody", dataArray2.getJSONObject(i).getString("ansBody"));
					map.put("replyCount", dataArray2.getJSONObject(i).getString("numberOfReplies"));
					answerList3.add(map);
				}
				((RelativeLayout) answersListView.getParent()).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.grey_d));
			} else {
				map = new HashMap<String, String>();
				map.put("noAnswer", "true");
				answerList3.add(map);
				((RelativeLayout) answersListView.getParent()).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
			}

			// Related questions are always added last, as one row holding the serialised array.
			if (relatedQuestions != null) {
				map = new HashMap<String, String>();
				map.put("relatedQuestion", relatedQuestions.toString());
				answerList3.add(map);
			}

			((ArticleListAdapter) answersListView.getAdapter()).notifyDataSetChanged();
			if (CAUtility.isValidString(answerId)) {
				// pendingRequests is used as a row index. With 3 answers plus a related row, size
				// is 4, so index 3 is the last row and is selected without the 150px top offset.
				if (pendingRequests == answerList3.size() - 1) {
					answersListView.setSelection(pendingRequests);
				} else {
					answersListView.setSelectionFromTop(pendingRequests, 150);
				}
			}

		} catch (Exception e) {
			if (CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}
	}

	/**
	 * Reply fields are stored under the answer keys ("replyId" becomes "ansId") so rows read the
	 * same keys. A null or empty array adds one "noAnswer" row.
	 */
	public final void populateReplies(JSONArray dataArray) {
		try {
			if (dataArray != null && dataArray.length() > 0) {
				for (int i = 0; i < dataArray.length(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("ansId", dataArray.getJSONObject(i).getString("replyId"));
					map.put("ansDownVotesCount", dataArray.getJSONObject(i).getString("replyDownVotesCount"));
					map.put("ansUpVotesCount", dataArray.getJSONObject(i).getString("replyUpVotesCount"));
					map.put("answerCreationDate", dataArray.getJSONObject(i).getString("replyCreationDate"));
					try {
						map.put("occupation", dataArray.getJSONObject(i).getJSONObject("occupation").toString());
					} catch (Exception e) {

					}
					map.put("userName", dataArray.getJSONObject(i).getString("userName"));
					map.put("helloCode", dataArray.getJSONObject(i).getString("helloCode"));
					// optBoolean gives false when the flag is absent.
					map.put("proUser", dataArray.getJSONObject(i).optBoolean("isPro") ? "true" : "false");
					map.put("isGold", dataArray.getJSONObject(i).optBoolean("isGold") ? "true" : "false");
					map.put("image", dataArray.getJSONObject(i).getString("image"));
					map.put("isDownvote", String.valueOf(dataArray.getJSONObject(i).getInt("isDownvote")));
					map.put("isUpvote", String.valueOf(dataArray.getJSONObject(i).getInt("isUpvote")));
					map.put("netVotes", String.valueOf(dataArray.getJSONObject(i).getInt("netVotes")));
					map.put("ansBody", dataArray.getJSONObject(i).getString("replyText"));

					answerList.add(map);
				}
			} else {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("noAnswer", "true");
				answerList.add(map);

			}

			((NestedCommentsListAdapter) answerList2.getAdapter()).notifyDataSetChanged();
		} catch (Exception e) {
			if (CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}
	}



}
