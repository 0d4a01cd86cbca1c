/*
 * Shows the user's vote totals above a list of their own forum questions and answered posts. Each
 * row is a string map, and its keys pick which layout getView draws. onCreateView builds the list
 * and starts a background fetch of vote counts into voteStatus. loadList installs the row list,
 * recounts the question and answer rows, and attaches or refreshes the adapter. A footer's
 * load-more text fetches another page on a worker thread, inserts it through addQuestions or
 * addAnswers, and calls loadList again on the UI thread.
 */
package com.SyleNex.Forum;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.CAFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyQuestion extends CAFragment {
	public ListView my_questions_list;
	/**
	 * Backing rows for the adapter. getView draws position 0 as the vote header whatever the map
	 * holds; other rows are drawn by the first key found among "arrow", "postTypeTitle",
	 * "noquestion", "noanswer" and "creationDate". loadList replaces this reference with the list
	 * it is given.
	 */
	public ArrayList<HashMap<String, String>> questionItems = new ArrayList<HashMap<String, String>>();
	public int pageIndex=0;
	public boolean loading=false;
	public boolean refreshing=false;
	/**
	 * The "success" object from getNetVotes. It is written on the background thread in
	 * fetchNetVotes and read by the header row. Until a fetch succeeds it has no keys, so the
	 * header's getString calls throw and are caught.
	 */
	public JSONObject voteStatus = new JSONObject();
	/**
	 * Thin sans-serif face used for the three vote counts and each row's question-mark glyph.
	 */
	public Typeface typeface;
	/**
	 * Makes setVisibility send the screen analytics only the first time this fragment instance
	 * becomes visible.
	 */
	public boolean analyticsSent;
	/**
	 * These header views are captured each time position 0 is inflated and stay null until then;
	 * fetchNetVotes checks for null before writing to them.
	 */
	public TextView upVotesView;
	public TextView downVotesView;
	public TextView netVotesView;
	public ImageView refreshView;
	public TextView noSearchView;
	
	/**
	 * Computed by loadList. The visible counts are sent as the offset of the next page. The last
	 * indexes are where addQuestions and addAnswers insert new rows. A value of -1 means no row of
	 * that kind, so inserts start at index 0.
	 */
	public int visibleQuestionCount = 0;
	public int visibleAnswerCount = 0;
	public int lastQuestionIndex = -1;
	public int lastAnswerIndex = -1;
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		
		typeface = Typeface.create("sans-serif-thin",Typeface.NORMAL);
		//Main View
		ViewGroup view = (ViewGroup)inflater.inflate(R.layout.fragment_forum, container, false);
		my_questions_list=(ListView)view.findViewById(R.id.my_questions_list);
		my_questions_list.setVisibility(View.VISIBLE);;
		noSearchView = (TextView)view.findViewById(R.id.no_search);
		
		
		// Counts are requested as soon as the view exists. If the header row is not drawn yet, the
		// result waits in voteStatus until getView draws position 0.
		fetchNetVotes();
		
		return view;
	}
	@Override
	public void onDestroy() {
			super.onDestroy();
	}
	@Override
	public void onPause(){
		super.onPause();	
	}
	@Override
	public void onResume(){
		super.onResume();	
	}
	
	/**
	 * One adapter instance serves as both the data source and the click listener. loadList calls
	 * this only when the list has no adapter yet.
	 */
	public final void initList() { 
		MyArticleListAdapter listAdapter=new MyArticleListAdapter();
		my_questions_list.setAdapter(listAdapter);
		my_questions_list.setOnItemClickListener(listAdapter);
	}
	/**
	 * convertView is ignored, so each getView call inflates a fresh layout. That is why every
	 * optional section is reset to hidden before a row kind is drawn.
	 */
	public class MyArticleListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
		@Override
		public int getCount() {
			return questionItems.size();
		}

		@Override
		public HashMap<String, String> getItem(int position) {
			return questionItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Only rows that carry "QuestionId" open a post. Titles, footers and empty-state rows
			// do nothing on tap. A row without "type" passes an empty string.
			if (getItem(position).containsKey("QuestionId")) { //valid post tapped
				String postType = getItem(position).containsKey("type")?getItem(position).get("type").toString():"";
				((ForumQuestionList)getActivity()).openQuestion(getItem(position).get("QuestionId"), getItem(position).get("QuestionBody"), getItem(position).get("creationDate"), getItem(position).get("userName"), postType);
			}
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			View myQuestionView;
			// Inflating the header also repoints the fragment-wide header fields at this newest
			// view.
			if(position == 0) {
				myQuestionView  = getActivity().getLayoutInflater().inflate(R.layout.listitem_forum_myvotes, parent, false);
				upVotesView = (TextView)myQuestionView.findViewById(R.id.myUpVoteCount);
				downVotesView = (TextView)myQuestionView.findViewById(R.id.myDownVoteCount);
				netVotesView = (TextView)myQuestionView.findViewById(R.id.myNetVoteCount);
				refreshView = (ImageView)myQuestionView.findViewById(R.id.refreshMyVotes);
				upVotesView.setTypeface(typeface);
				downVotesView.setTypeface(typeface);
				netVotesView.setTypeface(typeface);

				if(CAUtility.isTablet(getActivity())) {
					CAUtility.setFontSizeToAllTextView(getActivity(), myQuestionView);
				}
			} else  {
				myQuestionView  = getActivity().getLayoutInflater().inflate(R.layout.listitem_forum_questions, parent, false);
				if(CAUtility.isTablet(getActivity())) {
					CAUtility.setFontSizeToAllTextView(getActivity(), myQuestionView);
				}
			}
			// If voteStatus lacks any of these keys, for example before the first fetch completes,
			// the catch leaves the inflated text in place.
			if(position == 0) {
				try {
					upVotesView.setText(voteStatus.getString("upVotes"));
					downVotesView.setText(voteStatus.getString("downvotes"));
					netVotesView.setText(voteStatus.getString("netVotes"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				refreshView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The click can arrive after the fragment has detached, when getActivity
						// would return null.
						if(!isAdded())
							return;

						if(CAUtility.isConnectedToInternet(getActivity())) {
							// The spin keeps running until fetchNetVotes stops it with
							// clearAnimation after new counts arrive.
							Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
							refreshView.startAnimation(anim);
							fetchNetVotes();
							((ForumQuestionList) getActivity()).loadQuestionList("0","all","MostLiked");
						} else {
							if(!isAdded())
								return;

							CAUtility.showToast(getString(R.string.network_error_1));
							
						}
						
					}
				});
			} else {
				final LinearLayout question = (LinearLayout) myQuestionView.findViewById(R.id.question1);
				RelativeLayout imageLayout = (RelativeLayout) myQuestionView.findViewById(R.id.imageLayout);
				TextView Date1 = (TextView) myQuestionView.findViewById(R.id.date);
				final TextView question1 = (TextView) myQuestionView.findViewById(R.id.question);
				TextView answerCount = (TextView) myQuestionView.findViewById(R.id.answerCount);
				TextView bestAnswer = (TextView) myQuestionView.findViewById(R.id.bestAnswer);
				ImageView userImage = (ImageView) myQuestionView.findViewById(R.id.userImage);
				ImageView optionButton = (ImageView) myQuestionView.findViewById(R.id.optionButton);
				TextView createdAt = (TextView) myQuestionView.findViewById(R.id.createdAt);
				LinearLayout arrowContainer = (LinearLayout) myQuestionView.findViewById(R.id.arrowContianer);
				TextView loadMoreText = (TextView) myQuestionView.findViewById(R.id.loadMoreText);
				ImageView arrow = (ImageView) myQuestionView.findViewById(R.id.arrow);
				RelativeLayout titleContainer = (RelativeLayout)myQuestionView.findViewById(R.id.titleContianer);
				LinearLayout addQuestionLayout = (LinearLayout) myQuestionView.findViewById(R.id.addQuestionLayout);
				TextView postTypeTitle = (TextView)myQuestionView.findViewById(R.id.postTypeTitle);
				
				// Everything optional starts hidden; each row kind below turns on only the parts
				// it uses.
				arrowContainer.setVisibility(View.GONE);
				titleContainer.setVisibility(View.GONE);
				addQuestionLayout.setVisibility(View.GONE);
				myQuestionView.findViewById(R.id.noMyQuestion).setVisibility(View.GONE);
				myQuestionView.findViewById(R.id.noMyAnswer).setVisibility(View.GONE);
				myQuestionView.findViewById(R.id.settingLayout).setVisibility(View.GONE);
				
				
				// Tapping the add-question area moves focus to the activity's search box.
				addQuestionLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						getActivity().findViewById(R.id.searchBox1).requestFocus();
					}
				});
				
				myQuestionView.findViewById(R.id.settingLayout).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						
						
					}
				});
				
				// Opens ForumSetting with a slide transition.
				myQuestionView.findViewById(R.id.settingButton).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(getActivity(), ForumSetting.class);
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
					}
				});
				
				
				// A row with "arrow" is a section footer. It carries the section's "sortBy", its
				// "type" ("myquestion" or "myanswer") and "show". "show" must be present, because
				// it is read without a null check and decides whether the load-more text is
				// visible.
				if(getItem(position).containsKey("arrow") ) {
					question.setVisibility(View.GONE);
					final String sortBy =  getItem(position).get("sortBy");
					final String type = getItem(position).get("type");
					arrow.setVisibility(View.GONE);
					
					
					if( getItem(position).get("show").equalsIgnoreCase("true")) {
						loadMoreText.setVisibility(View.VISIBLE);
					} else {
						loadMoreText.setVisibility(View.GONE);
					}
					arrowContainer.setVisibility(View.VISIBLE);
					
					// When this footer is the last row, it also shows the settings area.
					if(position == getCount() - 1) {
						myQuestionView.findViewById(R.id.settingLayout).setVisibility(View.VISIBLE);
					}

					myQuestionView.findViewById(R.id.divider).setVisibility(View.GONE);

					loadMoreText.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							if(!isAdded())
								return;

							if(!CAUtility.isConnectedToInternet(getActivity())) {
								if(!isAdded())
									return;
								CAUtility.showToast(getString(R.string.network_error_1));
								return;
							}
							
							
							((ForumQuestionList) getActivity()).showLoadingDiv();
							// The request runs on a worker thread because requestQuestions blocks.
							// The response is applied on the UI thread.
							new Thread(new Runnable() {
								@Override
								public void run() {
									// The offset is the number of rows of that kind already
									// listed, so with 10 questions shown it sends "10". The
									// "myquestion" type is sent unchanged; any other type is sent
									// as "answeredbyme".
									String query = "myquestion".equalsIgnoreCase(type)?visibleQuestionCount + "":visibleAnswerCount + "";
									String queryType = "myquestion".equalsIgnoreCase(type)?type:"answeredbyme";
									final String res = requestQuestions(sortBy, query, queryType);
									
									Log.i("LoadmoreRes", "res = " + res);
									
									// If the fragment has detached while the request ran,
									// getActivity is null and the result is dropped.
									final Activity activity = getActivity();
									if(activity == null)
										return;
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if(!isAdded())
												return;
											if(res != null) {
												try {
													JSONObject dataObj = new JSONObject(res);
													
													// The response key depends on the section:
													// "myQuestions" for questions, "answeredByMe" for
													// answers.
													if("myquestion".equalsIgnoreCase(type) && dataObj.has("myQuestions")) {
														JSONArray resAry = dataObj.getJSONArray("myQuestions");
														// A page shorter than the limit of 10 set in
														// requestQuestions means nothing more to fetch, so
														// "show" becomes "false" and the next draw hides
														// load-more. The flag is set before rows are
														// inserted, while position still points at this
														// footer.
														if(resAry.length() < 10) {
															getItem(position).put("show", "false");
														}
														addQuestions(resAry, sortBy);	
															
													}
													
													if("myanswer".equalsIgnoreCase(type) && dataObj.has("answeredByMe")) {
														JSONArray resAry = dataObj.getJSONArray("answeredByMe");
														if(resAry.length() < 10) {
															getItem(position).put("show", "false");
														}
														
														addAnswers(resAry, sortBy);
													}
															
												} catch (Exception e) {
													if(CAUtility.isDebugModeOn) {
														e.printStackTrace();
													}
													CAUtility.showToast(getString(R.string.network_error_1));
												}
											} else {
												CAUtility.showToast(getString(R.string.network_error_1));
											}
											// Runs on success and on failure. It recounts the
											// counts and indexes after the inserts and notifies
											// the adapter, passing the same list object back in.
											loadList(questionItems);
											((ForumQuestionList) getActivity()).hideLoadingDiv();
										}
									});
								}
							}).start();
						}
					});
				} else if(getItem(position).containsKey("postTypeTitle")) {
					// Section title row. It shows the title text and, for the question section
					// only, the add-question prompt.
					question.setVisibility(View.GONE);
					titleContainer.setVisibility(View.VISIBLE);
					
					System.out.println("forumdebug getItem(position):" +  getItem(position).toString());
					
					
					
					if(getItem(position).containsKey("type")&&  getItem(position).get("type").equalsIgnoreCase("myquestion")) {
						addQuestionLayout.setVisibility(View.VISIBLE);
					}
					
					
					postTypeTitle.setText( getItem(position).get("postTypeTitle"));
					
					myQuestionView.findViewById(R.id.divider).setVisibility(View.GONE);
					
					// Passes the row's type and the button's on-screen position to the activity's
					// showSortOptions.
					optionButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int[] location = new int[2];
							v.getLocationOnScreen(location);
							((ForumQuestionList) getActivity()).showSortOptions(getItem(position).get("type"), location);
						}
					});

				} else if( getItem(position).containsKey("noquestion")) {
					// Empty state for questions. The value "unanswered" selects the first message;
					// any other value selects the second.
					question.setVisibility(View.GONE);
					myQuestionView.findViewById(R.id.divider).setVisibility(View.GONE);
					
					if("unanswered".equalsIgnoreCase(getItem(position).get("noquestion"))) {
						((TextView)myQuestionView.findViewById(R.id.noMyQuestion)).setText("No unanswered question");
					} else {
						((TextView)myQuestionView.findViewById(R.id.noMyQuestion)).setText("You haven't posted any questions yet.");	
					}
					

					myQuestionView.findViewById(R.id.noMyQuestion).setVisibility(View.VISIBLE);
					myQuestionView.findViewById(R.id.noMyQuestion).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							
						}
					});
				} else if( getItem(position).containsKey("noanswer")) {
					// Empty state for answers. It also shows the settings area, because this row
					// closes the list section.
					question.setVisibility(View.GONE);
					myQuestionView.findViewById(R.id.divider).setVisibility(View.GONE);
					TextView noAnswer = (TextView) myQuestionView.findViewById(R.id.noMyAnswer);
					noAnswer.setVisibility(View.VISIBLE);
					noAnswer.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
						}
					});
					
					if("unanswered".equalsIgnoreCase(getItem(position).get("noanswer"))) {
						noAnswer.setText("You don't have any unanswered questions.");
					} else {
						noAnswer.setText("You haven't answered any questions, yet.");
					}
					
					myQuestionView.findViewById(R.id.settingLayout).setVisibility(View.VISIBLE);
				} else if( getItem(position).containsKey("creationDate")) {
					// Question row. The answer preview shows only when "AnswerBody" is present and
					// not empty. The isAdded check guards Glide.with(this), which needs an
					// attached fragment.
					question1.setText( getItem(position).get("QuestionBody"));
					answerCount.setText( getItem(position).get("NumberOfAnswer"));
					if( getItem(position).containsKey("AnswerBody")) {
						bestAnswer.setText( getItem(position).get("AnswerBody"));
						if( getItem(position).get("AnswerBody").equalsIgnoreCase("")) {
							myQuestionView.findViewById(R.id.answerLayout).setVisibility(View.GONE);
						} else {
							myQuestionView.findViewById(R.id.answerLayout).setVisibility(View.VISIBLE);		
							if(isAdded()) {
								Glide.with(MyQuestion.this).load(getItem(position).get("answerImage")).
								apply(RequestOptions.circleCropTransform()).into(userImage);
							}
						}
					} else {
						myQuestionView.findViewById(R.id.answerLayout).setVisibility(View.GONE);
					}
					
					createdAt.setText( getItem(position).get("creationDate"));
					// The last row gets a larger divider margin, scaled by screen density. At
					// density 2.0 that is 160 px, against 20 px for other rows.
					if(position == getCount() - 1) {
						LinearLayout.LayoutParams e = (LinearLayout.LayoutParams) myQuestionView.findViewById(R.id.divider).getLayoutParams();
						 e.topMargin= (int) (CAUtility.getDensity(getActivity())*80);
						 myQuestionView.findViewById(R.id.divider).setLayoutParams(e);
					} else {
						LinearLayout.LayoutParams e = (LinearLayout.LayoutParams) myQuestionView.findViewById(R.id.divider).getLayoutParams();
						 e.topMargin= (int) (CAUtility.getDensity(getActivity())*10);
						 myQuestionView.findViewById(R.id.divider).setLayoutParams(e);
					}
					
					if(position == getCount() - 1) {
						myQuestionView.findViewById(R.id.settingLayout).setVisibility(View.VISIBLE);
					}
				}
				
				// The avatar background cycles through five colours by position. For example,
				// position 7 gives 7 % 5 = 2, which is red.
				int position5 = position%5;
				if(position5 == 0) {
					imageLayout.setBackgroundResource(R.drawable.circle_green);
				} else if(position5 == 1) {
					imageLayout.setBackgroundResource(R.drawable.circle_yellow);
				} else if(position5 == 2) {
					imageLayout.setBackgroundResource(R.drawable.circle_red);
				} else if(position5 == 3) {
					imageLayout.setBackgroundResource(R.drawable.circle_purple);
				} else if(position5 == 4) {
					imageLayout.setBackgroundResource(R.drawable.circle_light_blue);
				}
				((TextView)myQuestionView.findViewById(R.id.questionMark1)).setTypeface(typeface);
				
			}
			// When a special-language typeface is defined, it replaces the font of every text view
			// in the row, including the thin face set above.
			Typeface specialTypeface = Defaults.getSpecialLanguageTypeface(getActivity());
			if(specialTypeface != null) {
				CAUtility.setFontToAllTextView(getActivity(), myQuestionView, specialTypeface);
			}
			
			return myQuestionView;
		}
		
		
		
		
		
		
	}
	
	/**
	 * Calls the server action "getNetVotes" on a new thread with the language and the stored hello
	 * code. It parses the "success" object into voteStatus. On the UI thread it fills the header,
	 * hands the object to the activity and sets the update banner. An IOException or JSONException
	 * is only printed and leaves voteStatus unchanged.
	 */
	public final void fetchNetVotes() {
		Thread asyncThread = new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<CAServerParameter> parameters = new ArrayList<CAServerParameter>();
				parameters.add(new CAServerParameter("language", Defaults.getInstance(getActivity().getBaseContext()).fromLanguage));
				parameters.add(new CAServerParameter("helloCode", Preferences.get(getActivity(), "USER_HELLO_CODE", "")));
				try {
					System.out.println("forumdebug getNetVotes:" + parameters.get(0));
					System.out.println("forumdebug getNetVotes:" + parameters.get(1));
					String netVotes = CAServerInterface.callHelloEnglishActionSync(getActivity(), "getNetVotes", parameters);
					System.out.println("forumdebug netVotes:" + netVotes);
					// voteStatus is replaced before the isAdded check, so a later header draw uses
					// the new counts even if this UI update is skipped.
					voteStatus = new JSONObject(netVotes).getJSONObject("success"); 
					if(!isAdded())
						return;
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(!isAdded())
								return;
							try {
									// The header views exist only after getView has drawn position
									// 0.
									if(upVotesView != null) {
										upVotesView.setText(voteStatus.getString("upVotes"));
										downVotesView.setText(voteStatus.getString("downvotes"));
										netVotesView.setText(voteStatus.getString("netVotes"));
										refreshView.clearAnimation();
									}
									
								} catch (JSONException e) {
									e.printStackTrace();
								}

							((ForumQuestionList) getActivity()).voteStatusObject = voteStatus;
							
							//Update layout is shown when the current version is smaller than min_app_version
							try {
								// Both versions are parsed as integers. For example, min 25 and
								// current 24 shows the banner. If either value is not numeric,
								// parseInt throws, the empty catch swallows it, and the banner
								// keeps its state.
								if(voteStatus.has("min_app_version")) {
									int minVersion = Integer.parseInt(voteStatus.get("min_app_version").toString());
									int curVersion = Integer.parseInt(CAUtility.getAppVersionName(getActivity()));
									if(curVersion < minVersion && isAdded()) {
										((ForumQuestionList) getActivity()).updateAppLayout.setVisibility(View.VISIBLE);
									} else {
										((ForumQuestionList) getActivity()).updateAppLayout.setVisibility(View.GONE);	
									}
								}	
							} catch (Exception e) {
							}
							
							
							
							
						}
					});
					
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}	
				
			}
		});
		asyncThread.start();
	}
	
	@Override
	public void setVisibility(boolean visible) {
		if (visible) {
			
			if(!analyticsSent) {
				analyticsSent = true;
				CAAnalyticsUtility.sendScreenName(getActivity(), "ForumMyPost");
				CAUtility.event(getActivity(), "ForumMyPost", null);
			}
			showContent();
		}
		else {
			hideContent();
		}
	}
	
	@Override
	public void pageScrollStateChanged() {
	}
	
	public final void showContent() {
	}
	
	public final void hideContent() {
	}
	
	
	/**
	 * Adopts the given list as the adapter's data and recounts from scratch. Only rows whose type
	 * is "myquestion" or "myanswer" and that are neither titles nor footers are counted. For
	 * example, with title at 1, questions at 2 and 3, and footer at 4, visibleQuestionCount is 2
	 * and lastQuestionIndex is 3.
	 */
	public void loadList(ArrayList<HashMap<String, String>> questionsArray) {
		visibleQuestionCount = 0;
		visibleAnswerCount = 0;
		lastQuestionIndex = -1;
		lastAnswerIndex = -1;
		
		
		questionItems = questionsArray;
		Log.i("MyQuestionList", "mMyQuestionArray size = " + questionItems.size());
		for(int i = 0; i < questionItems.size(); i++) {
			HashMap<String, String> jobj = questionItems.get(i);
			
			for(Map.Entry<String, String> entry : jobj.entrySet()) {
				Log.i("MyQuestionList", "mMyQuestionArray[" + i + "] =" + entry.getKey() + "=" + entry.getValue());
			}
			
			if(!jobj.containsKey("postTypeTitle") && !jobj.containsKey("arrow") && "myquestion".equalsIgnoreCase(jobj.get("type"))) {
				visibleQuestionCount++;
				lastQuestionIndex = i;
			}
			
			if(!jobj.containsKey("postTypeTitle") && !jobj.containsKey("arrow") && "myanswer".equalsIgnoreCase(jobj.get("type"))) {
				visibleAnswerCount++;
				lastAnswerIndex = i;
			}
			Log.i("MyQuestionList", "visibleQuestionCount = " + visibleQuestionCount + " lastQuestionIndex = " + lastQuestionIndex);
			Log.i("MyQuestionList", "visibleAnswerCount = " + visibleAnswerCount + " lastAnswerIndex = " + lastAnswerIndex);
		}
				// The first call creates the adapter; later calls tell the existing adapter the
				// data changed.
				if(my_questions_list.getAdapter() != null) {
					((MyArticleListAdapter) my_questions_list.getAdapter()).notifyDataSetChanged();	
				} else {
					initList();
				}
		
		
	}
	
	/**
	 * Turns each JSON question into a row map and inserts the rows in order right after
	 * lastQuestionIndex. With index 3 and two items, they land at 4 and 5, pushing the footer
	 * down. lastQuestionIndex must reflect the current list, which loadList recomputes after each
	 * page. If a required field is missing, the loop stops in the catch, and rows added before it
	 * stay.
	 */
	public final void addQuestions(JSONArray resAry, String sortBy) {
		try {
			
			if(resAry != null && resAry.length() > 0) {
				((ForumQuestionList) getActivity()).setQuestionArray(resAry);
			}
			for(int i=0;i<resAry.length();i++) {
				HashMap<String, String> mQuestionObj = new HashMap<String, String>();
				
				
				
				
				mQuestionObj.put("NumberOfAnswer", resAry.getJSONObject(i).getString("NumberOfAnswer"));
				mQuestionObj.put("QuestionBody", resAry.getJSONObject(i).getString("QuestionBody"));
				mQuestionObj.put("QuestionId", resAry.getJSONObject(i).getString("QuestionId"));
				mQuestionObj.put("type", "myquestion");
				mQuestionObj.put("sortBy", sortBy);
				
				// The answer fields are copied only when "AnswerBody" exists and is not empty. A
				// missing "answerUserName" is skipped quietly, but a missing "answerImage" throws
				// and ends the loop.
				if(resAry.getJSONObject(i).has("AnswerBody") && !resAry.getJSONObject(i).get("AnswerBody").toString().equalsIgnoreCase("")) {
					try {
						mQuestionObj.put("userName", resAry.getJSONObject(i).getString("answerUserName"));
					} catch (Exception e) {
					}
					mQuestionObj.put("AnswerBody", resAry.getJSONObject(i).getString("AnswerBody"));	
					mQuestionObj.put("answerImage", resAry.getJSONObject(i).getString("answerImage"));
				}
				mQuestionObj.put("creationDate", resAry.getJSONObject(i).getString("creationDate"));
				

				
				
				// Offsetting by i keeps the server's order. For example, the first item goes to
				// lastQuestionIndex + 1 and the second to lastQuestionIndex + 2.
				questionItems.add(lastQuestionIndex + i + 1, mQuestionObj);
					
				
				
			}
		} catch (Exception e) {
			if(CAUtility.isDebugModeOn) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same conversion as addQuestions, but the rows are tagged "myanswer" and inserted after
	 * lastAnswerIndex. The raw array is handed to the activity through setAnswerArray.
	 */
	public final void addAnswers(JSONArray resAry, String sortBy) {
		
		try {
			if(resAry != null && resAry.length() > 0) {
				((ForumQuestionList) getActivity()).setAnswerArray(resAry);
			}
			for(int i=0;i<resAry.length();i++) {
				HashMap<String, String> mQuestionObj = new HashMap<String, String>();
				
				
				
				mQuestionObj.put("NumberOfAnswer", resAry.getJSONObject(i).getString("NumberOfAnswer"));
				mQuestionObj.put("QuestionBody", resAry.getJSONObject(i).getString("QuestionBody"));
				mQuestionObj.put("QuestionId", resAry.getJSONObject(i).getString("QuestionId"));
				mQuestionObj.put("type", "myanswer");
				mQuestionObj.put("sortBy", sortBy);
				
				if(resAry.getJSONObject(i).has("AnswerBody") && !resAry.getJSONObject(i).get("AnswerBody").toString().equalsIgnoreCase("")) {
					try {
						mQuestionObj.put("userName", resAry.getJSONObject(i).getString("answerUserName"));
					} catch (Exception e) {
					}
					mQuestionObj.put("AnswerBody", resAry.getJSONObject(i).getString("AnswerBody"));	
					mQuestionObj.put("answerImage", resAry.getJSONObject(i).getString("answerImage"));
				}
				mQuestionObj.put("creationDate", resAry.getJSONObject(i).getString("creationDate"));
				

				
				
				// Offsetting by i keeps the server's order within the answer section.
				questionItems.add(lastAnswerIndex + i + 1, mQuestionObj);
				
			}
		} catch (Exception e) {
			if(CAUtility.isDebugModeOn) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Blocking call to the server action "getQuestions", so it must run off the UI thread. The
	 * page size is fixed at "10", which matches the short-page check in the load-more handler. Any
	 * exception makes it return null, which the caller reports as a network error.
	 */
	public final String requestQuestions(String sortBy, String offset, String type) {
		String postRespone =null;
		
		try {
			String helloCode = Preferences.get(getActivity(), "USER_HELLO_CODE","");
			ArrayList<CAServerParameter> nameValuePairs = new ArrayList<CAServerParameter>();
			nameValuePairs.add(new CAServerParameter("sortBy", sortBy));
			nameValuePairs.add(new CAServerParameter("language", Defaults.getInstance(getActivity()).fromLanguage));
			nameValuePairs.add(new CAServerParameter("limit", "10"));
			nameValuePairs.add(new CAServerParameter("type", type));
			nameValuePairs.add(new CAServerParameter("offset", offset));
			nameValuePairs.add(new CAServerParameter("helloCode", helloCode));
			postRespone = CAServerInterface.callHelloEnglishActionSync(getActivity(), "getQuestions", nameValuePairs);
		} catch (Exception e) {
			if(CAUtility.isDebugModeOn) {
				e.printStackTrace();
			}
			
		}
		
		return postRespone;
	}
	
	
	
}
