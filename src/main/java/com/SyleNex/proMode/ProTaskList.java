/*
 * Shows the details of one upcoming task passed in by intent extras, above a three-column grid of
 * practice games. onCreate finds the views, fills the task panel from extras, builds the row maps
 * with populateTasks and hands that same list to ProTaskAdapter, whose row types also drive the
 * grid's span sizes. Tapping the task panel starts the task through wrapperUtility, and finishing
 * runs a custom return transition built by createExitTransition.
 */
package com.SyleNex.proMode;

import android.os.Bundle;
import android.transition.Fade;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.popups.ProTaskTrialPopup;
import com.SyleNex.practice.adjectivegame.ChooseAdjectiveGame;
import com.SyleNex.practice.emphasis.ChooseEmphasisGame;
import com.SyleNex.practice.fastreading.ChooseFastReadingGame;
import com.SyleNex.practice.flipgame.ChooseFlipGame;
import com.SyleNex.practice.pronunciation.ChoosePronunciationGame;
import com.SyleNex.practice.sangria.SangriaGameNative;
import com.SyleNex.practice.speaknlearn.ChooseConversation;
import com.SyleNex.practice.succinct.ChooseSuccinctGame;
import com.SyleNex.practice.taco.JumbleBeeNative;
import com.SyleNex.tasks.testout.wrapperUtility;
import com.bumptech.glide.Glide;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ProTaskList extends CAFragmentActivity {
	public RelativeLayout rootView;
	public RelativeLayout nextTaskLayout;
	public RecyclerView taskList;
	/**
	 * Filled by populateTasks and then used by the adapter as its backing list, so it must exist
	 * before populateTasks runs.
	 */
	public ArrayList<HashMap<String, Object>> items;
	public ImageView taskImage;
	public TextView titleView;
	public TextView descriptionView;
	/**
	 * Read from the launching intent's extras; with no extras they keep their defaults of 0 or
	 * null, and both the next-task card and the panel click reuse them.
	 */
	public int taskImageRes;
	public String taskTitle;
	public String taskDescription;
	public int taskType;
	public int taskNumber;
	public ProTaskAdapter adapter;

	/**
	 * Hides the back icon, then builds a set in which rootView fades out while sliding toward the
	 * top edge and taskList fades on its own; the outer set runs both parts together.
	 */
	public final Transition createExitTransition() {
		findViewById(R.id.backIcon).setVisibility(View.GONE);
		TransitionSet returnTransition = new TransitionSet();


		TransitionSet slideFade = new TransitionSet();
		slideFade.addTarget(rootView);
		Fade fade = new Fade(Fade.OUT);
		slideFade.addTransition(fade);
		slideFade.addTransition(new Slide(Gravity.TOP));

		returnTransition.addTransition(slideFade);

		Fade fadeColor = new Fade();
		fadeColor.addTarget(taskList);
		returnTransition.addTransition(fadeColor);

		return returnTransition;
	}

	/**
	 * Rows are appended, so the list order is the grid order: the type 0 next-task card, the type
	 * 1 header, then type 2 game tiles; calling this twice would add every row again.
	 */
	public final void populateTasks(){

		HashMap<String, Object> headerItem = new HashMap<>();
		// With no extras taskTitle is null, and the concatenation shows "Next: null".
		headerItem.put("title","Next: " + taskTitle);
		headerItem.put("difficulty", "DIFFICULT");
		headerItem.put("image", taskImageRes);
		headerItem.put("taskType", taskType);
		headerItem.put("taskNumber", taskNumber);
		// Keeps the card's badge hidden; the card has no "location", so its image tap sends the
		// pro screen a "ProTaskList_null" tag.
		headerItem.put("isPro",false);
		headerItem.put("type", 0);
		items.add(headerItem);

		HashMap<String, Object> header = new HashMap<>();
		header.put("title", getString(R.string.protaskList_title));
		header.put("type",1);
		items.add(header);

		HashMap<String, Object> item = new HashMap<>();

		// Tiles with "isPro" false launch their game for every user; tiles marked true also carry
		// the "location" tag the pro screen receives when a non-pro user taps them.
		item.put("title", "Tea Translation");
		item.put("image", R.drawable.cutting_chai);
		item.put("isPro",false);
		item.put("type",2);
		item.put("game",SangriaGameNative.class);
		item.put("taskType", 1);
		item.put("taskNumber", 1);

		items.add(item);

		HashMap<String, Object> item1 = new HashMap<>();
		item1.put("title", "Synonym Practice");
		item1.put("image", R.drawable.comprehension_reading1);
		item1.put("isPro",true);
		item1.put("type",2);
		item1.put("game", ChooseAdjectiveGame.class);
		item1.put("taskType", 23);
		item1.put("taskNumber", 1);
		item1.put("location","SynonymGame");
		items.add(item1);

		HashMap<String, Object> item2 = new HashMap<>();
		item2.put("title", "Confusing Words");
		item2.put("image", R.drawable.flip_card);
		item2.put("isPro",true);
		item2.put("type",2);
		item2.put("taskType", 10);
		item2.put("taskNumber", 1);
		item2.put("location","FlipGame");
		item2.put("game", ChooseFlipGame.class);
		items.add(item2);

		HashMap<String, Object> item3 = new HashMap<>();
		item3.put("title", "Conversation");
		item3.put("image", R.drawable.conversation_game);
		item3.put("isPro",false);
		item3.put("game", ChooseConversation.class);
		item3.put("taskType", 3);
		item3.put("taskNumber", 1);
		item3.put("type",2);
		items.add(item3);

		//rapid word

		HashMap<String, Object> item4 = new HashMap<>();
		item4.put("title", getString(R.string.rapid_fire_game_title));
		item4.put("image", R.drawable.adaptive_wordd_practice);
		item4.put("taskType", 41);
		item4.put("taskNumber", 1);
		item4.put("location","RapidFire");
		item4.put("isPro", true);
		// For this tile launchGame opens ProTaskTrialPopup rather than a game screen.
		item4.put("game", ProTaskTrialPopup.class);
		item4.put("type",2);
		items.add(item4);

		HashMap<String, Object> item5 = new HashMap<>();
		// The newline splits the tile title over two lines.
		item5.put("title", "Perfect Pro-nun-\ncia-tion");
		item5.put("image", R.drawable.pronunciation_game);
		item5.put("isPro",true);
		item5.put("type",2);
		item5.put("taskType", 14);
		item5.put("taskNumber", 1);
		item5.put("location","PronunciationGame");
		item5.put("game", ChoosePronunciationGame.class);
		items.add(item5);

		HashMap<String, Object> item6 = new HashMap<>();
		item6.put("title", "Spelling\nbee");
		item6.put("image", R.drawable.spelling_bee);
		item6.put("isPro",false);
		item6.put("taskType", 2);
		item6.put("taskNumber", 1);
		item6.put("game", JumbleBeeNative.class);
		item6.put("type",2);
		items.add(item6);


		HashMap<String, Object> item7 = new HashMap<>();
		item7.put("title", "Smart Writing");
		item7.put("image", R.drawable.succinct_card);
		item7.put("isPro",true);
		item7.put("game", ChooseSuccinctGame.class);
		item7.put("taskType", 13);
		item7.put("taskNumber", 1);
		item7.put("location","SuccinctGame");
		item7.put("type",2);
		items.add(item7);

		HashMap<String, Object> item8 = new HashMap<>();
		item8.put("title", "Active Listening");
		item8.put("image", R.drawable.emphasis_game);
		item8.put("isPro",true);
		item8.put("game", ChooseEmphasisGame.class);
		item8.put("taskType", 31);
		item8.put("taskNumber", 1);
		item8.put("location","EmphasisGame");
		item8.put("type",2);
		items.add(item8);

		HashMap<String, Object> item9 = new HashMap<>();
		item9.put("title", "Faster Reading");
		item9.put("image", R.drawable.fast_reading);
		item9.put("isPro",true);
		item9.put("taskType", 22);
		item9.put("taskNumber", 1);
		item9.put("location","FastReadingGame");
		item9.put("game", ChooseFastReadingGame.class);
		item9.put("type",2);
		items.add(item9);
	}


	@Override
	public void finishAfterTransition() {
		// The return transition is set before super.finishAfterTransition so the exit uses it
		// instead of the window's previous one.
		getWindow().setReturnTransition(createExitTransition());
		super.finishAfterTransition();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Sends the screen name to analytics each time the window attaches.
		CAAnalyticsUtility.sendScreenName(ProTaskList.this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_next_task_details);


		rootView = findViewById(R.id.rootView);
		taskList = findViewById(R.id.taskList);
		nextTaskLayout = findViewById(R.id.nextTaskLayout);
		taskImage = findViewById(R.id.taskImage);
		titleView = findViewById(R.id.taskTitle);
		descriptionView = findViewById(R.id.taskDescription);
		// Created before populateTasks, which appends into it.
		items = new ArrayList<>();

		Bundle extras = getIntent().getExtras();
		// Without extras the panel keeps its inflated content and the task fields keep their
		// defaults.
		if (extras != null) {
			taskImageRes = extras.getInt("taskImage");
			taskTitle = extras.getString("taskTitle");
			taskDescription = extras.getString("taskDescription");
			taskType = extras.getInt("taskType");
			taskNumber = extras.getInt("taskNumber");

			Glide.with(this).load(taskImageRes).into(taskImage);
			titleView.setText(taskTitle);
			descriptionView.setText(taskDescription);
		}

		nextTaskLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int screenOrientation = getResources().getConfiguration().orientation;
				// Passes the task type and number from the extras plus the current orientation;
				// the remaining arguments are fixed values.
				wrapperUtility.launchTask(ProTaskList.this, taskType, taskNumber, 0, 1, false, false, "true", "", 1000, -1, null, screenOrientation, true, false);
			}
		});

		findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Routes through onBackPressed so the back icon behaves like the system back key.
				ProTaskList.this.onBackPressed();
			}
		});

		//proTasks
		populateTasks();
		// The adapter receives the same list reference, so every row must already be added at this
		// point.
		adapter = new ProTaskAdapter(this, items);
		final GridLayoutManager manager = new GridLayoutManager(this, 3);
		manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// With 3 spans, positions 0 and 1 (types 0 and 1) take all 3 spans each, and every
				// game tile takes 1, so the ten game tiles fill three rows of three plus one more.
				if (adapter.getItemViewType(position) == 0 || adapter.getItemViewType(position) == 1) {
					return 3;
				}
				return 1;
			}
		});
		taskList.setLayoutManager(manager);
		taskList.setAdapter(adapter);

	}


}
