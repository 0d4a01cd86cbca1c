/*
 * Turns a JSONArray of course-index entries into ListView rows, one of five row kinds chosen by
 * each entry's "level_type". The constructor stores the array and display metrics, and loads a
 * per-level icon mapping picked by course id and the advanced flag. getView works in two passes:
 * it inflates or reuses a row and its ViewHolder for the row kind, then binds each kind's JSON
 * fields and the Java objects stored in the entry. refreshList swaps in a new array, reloads the
 * mapping for advanced or non-zero courses, and asks the list to redraw. The helper methods colour
 * number circles, completion dots and unit tags.
 */
package com.SyleNex.index;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.LevelTask;
import com.SyleNex.database.entity.Snippet;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.SyleNex.tasks.entity.Level;
import com.SyleNex.tasks.entity.Task;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.ielts.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entries are JSONObjects that can also carry Java objects (Level, Snippet, a LevelTask list)
 * under fixed keys, which getView reads back with casts.
 */
public class IndexAdapterNew extends BaseAdapter {

	public Context context;
	/**
	 * Replaced wholesale by refreshList; getCount, getItem and getItemViewType all read from this
	 * array, so a swap is only seen after notifyDataSetChanged.
	 */
	public JSONArray items;
	public int courseId;
	public DailyTask dailyTask;
	public boolean advanced;
	public boolean showAll;
	/**
	 * Filled once in the constructor and used to turn dp sizes into pixels, e.g. 40 dp at density
	 * 2.0 gives an 80 px Glide override.
	 */
	public DisplayMetrics displayMetrics;
	public LayoutInflater inflater;
	/**
	 * Holds only the "Lesson" object of the loaded mapping, keyed by level number as a string; it
	 * can end up null, which getView treats as having no mappings.
	 */
	public JSONObject lessonImageMappings;
	/**
	 * Both typefaces are created once here and shared by every row, rather than created per bind.
	 */
	public Typeface boldTypeface;
	public Typeface regularTypeface;

	/**
	 * Takes an Activity rather than a plain Context because the window manager is needed to read
	 * the display metrics.
	 */
	public IndexAdapterNew(Activity context, JSONArray items,int courseId ,boolean advanced,boolean showAll) {
		this.context = context;
		this.items = items;
		// In debug mode every entry is logged; an entry that is not a JSONObject only prints a
		// stack trace and the loop continues.
		if(CAUtility.isDebugModeOn) {
			for(int i=0;i<items.length();i++){
				try {
					Log.d("UFOFLL", "mList is : "+this.items.getJSONObject(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		this.courseId = courseId;
		this.dailyTask = new DailyTask(context);
		this.advanced = advanced;
		this.showAll = showAll;
		displayMetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		inflater = LayoutInflater.from(context);
		/**
		 * Get the lesson image link mappings
		 */
		lessonImageMappings = new JSONObject();
		try {
			// Course 0 uses the default mapping, an advanced course uses the mapping for the
			// current language pair and course, and any other course uses the B2B mapping; each
			// result is narrowed to its "Lesson" object.
			if (this.courseId == 0) {
				lessonImageMappings = CAUtility.getLessonImageMappings(this.context);
				if (lessonImageMappings != null) {
					lessonImageMappings = lessonImageMappings.optJSONObject("Lesson");
				}
			}
			else if (this.advanced) {
				Defaults defaults = Defaults.getInstance(this.context);
				lessonImageMappings = CAUtility.getLessonImageMappings(context, defaults.fromLanguage.toLowerCase(Locale.US), defaults.toLanguage.toLowerCase(Locale.US), this.courseId);
				lessonImageMappings = lessonImageMappings != null ? lessonImageMappings.optJSONObject("Lesson") : null;
			} else {
				lessonImageMappings = CAUtility.getLessonImageMappingsB2B(context, this.courseId);
				if (lessonImageMappings != null) {
					lessonImageMappings = lessonImageMappings.optJSONObject("Lesson");
				}
			}
		} catch (Exception e) {
			if (CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace("AdvancedIconDownloader", e);
			}
		}
		if (CAUtility.isDebugModeOn) {
			Log.i("LessonImage", this.courseId + "; " + this.lessonImageMappings + "; " + advanced);
		}
		boldTypeface = Typeface.create("sans-serif-condensed", Typeface.BOLD_ITALIC);
		regularTypeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
	}

	@Override
	public int getCount() {
		// An empty array gives zero rows, so getView is never called.
		return items.length();
	}

	@Override
	public JSONObject getItem(int position) {
		// A position that is out of range or does not hold an object yields a new empty JSONObject
		// instead of an exception, so callers read missing keys rather than crash.
		try {
			return items.getJSONObject(position);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	@Override
	public long getItemId(int position) {
		// The id comes from the entry object's hashCode; hasStableIds is not overridden, so
		// BaseAdapter's false applies.
		return getItem(position).hashCode();
	}

	@Override
	public int getViewTypeCount() {
		// Five kinds are declared: 0 and 3 are lesson and snippet rows, 2 is a shortcut test row,
		// 4 is a phase header, and anything else binds as a plain text row.
		return 5;
	}

	@Override
	public int getItemViewType(int position) {
		try {
			// An entry without an integer "level_type" falls back to kind 0, the lesson row.
			return getItem(position).getInt("level_type");
		} catch (JSONException e) {
		}

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is rebuilt when there is no recycled view or when the recycled holder was built
		// for another kind; the holder object itself is kept and its fields are overwritten for
		// the new layout.
		ViewHolder viewHolder = null;
		int type = getItemViewType(position);

		boolean createView = false;
		if(convertView == null) {
			createView = true;
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			if(viewHolder != null) {
				if(viewHolder.viewType != type) {
					createView = true;
				}
			}
		}

		if(createView) {
			if(viewHolder == null) {
				viewHolder = new ViewHolder();
			}
			viewHolder.viewType = type;
			// Kinds 0 and 3 share the lesson layout, including the number circle, completion dots,
			// coin count and unit tag views.
			if(type == 0 || type == 3){
				convertView = inflater.inflate(R.layout.listitem_index_lesson_new, parent, false);
				viewHolder.contentView = convertView.findViewById(R.id.contentView);
				viewHolder.numberText = (TextView) convertView.findViewById(R.id.number);
				viewHolder.nameText = (TextView) convertView.findViewById(R.id.name);
				viewHolder.flagNumberText = (TextView) convertView.findViewById(R.id.flag_number);
				viewHolder.descriptionText = (TextView) convertView.findViewById(R.id.description);
				viewHolder.statusIcon = (ImageView) convertView.findViewById(R.id.status_icon);
				viewHolder.flagLayout = (RelativeLayout) convertView.findViewById(R.id.flag_layout);
				viewHolder.outerContainer = (RelativeLayout) convertView.findViewById(R.id.outerContainer);
				viewHolder.lessonImage = (ImageView) convertView.findViewById(R.id.lessonImage);
				viewHolder.topBorder = (LinearLayout) convertView.findViewById(R.id.topBorder);

				viewHolder.layoutNumber = (RelativeLayout) convertView.findViewById(R.id.layout_number);
				viewHolder.unlockStatus = (RelativeLayout) convertView.findViewById(R.id.unlockStatus);
				viewHolder.greenDot1 = (ImageView) convertView.findViewById(R.id.greenDot1);
				viewHolder.greenDot2 = (ImageView) convertView.findViewById(R.id.greenDot2);
				viewHolder.greenDot3 = (ImageView) convertView.findViewById(R.id.greenDot3);
				viewHolder.coinsRemaining = (TextView) convertView.findViewById(R.id.coinsRemaining);
				viewHolder.lock = (ImageView) convertView.findViewById(R.id.lock);
				viewHolder.dots = (ImageView) convertView.findViewById(R.id.dots);

				viewHolder.flagImage = (ImageView) convertView.findViewById(R.id.flagImage);
				viewHolder.unitTagText = (TextView) convertView.findViewById(R.id.unitTagTV);
				viewHolder.unitTagLayout = (RelativeLayout) convertView.findViewById(R.id.unitTagRL);

				// On tablets all text is resized first, then the coin count is pinned to 10sp.
				if(CAUtility.isTablet(context)){
					CAUtility.setFontSizeToAllTextView(this.context, convertView);
					viewHolder.coinsRemaining.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				}
			} else if(type == 2){
				convertView = inflater.inflate(R.layout.listitem_index_lesson_new, parent, false);
				viewHolder.contentView = convertView.findViewById(R.id.contentView);
				viewHolder.numberText = (TextView) convertView.findViewById(R.id.number);
				viewHolder.nameText = (TextView) convertView.findViewById(R.id.name);
				viewHolder.flagNumberText = (TextView) convertView.findViewById(R.id.flag_number);
				viewHolder.descriptionText = (TextView) convertView.findViewById(R.id.description);
				viewHolder.statusIcon = (ImageView) convertView.findViewById(R.id.status_icon);
				viewHolder.flagLayout = (RelativeLayout) convertView.findViewById(R.id.flag_layout);
				viewHolder.outerContainer = (RelativeLayout) convertView.findViewById(R.id.outerContainer);
				viewHolder.lessonImage = (ImageView) convertView.findViewById(R.id.lessonImage);
				viewHolder.topBorder = (LinearLayout) convertView.findViewById(R.id.topBorder);

				viewHolder.phaseLayout = (LinearLayout) convertView.findViewById(R.id.phaseLayout);
				viewHolder.phaseText = (TextView) convertView.findViewById(R.id.phaseText);
				viewHolder.unlockStatus = (RelativeLayout) convertView.findViewById(R.id.unlockStatus);
				viewHolder.coinsRemaining = (TextView) convertView.findViewById(R.id.coinsRemaining);
				viewHolder.lock = (ImageView) convertView.findViewById(R.id.lock);
				viewHolder.dots = (ImageView) convertView.findViewById(R.id.dots);

				if(CAUtility.isTablet(context)){
					CAUtility.setFontSizeToAllTextView(this.context, convertView);
					viewHolder.coinsRemaining.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				}
			}else if(type == 4){
				Log.d("PhaseeeiNfo", "loaddneedd ");
				// Phase headers use their own layout, with only a title and an expand arrow.
				convertView = inflater.inflate(R.layout.listitem_index_lesson_phase, parent, false);
				viewHolder.levelTitle = (TextView) convertView.findViewById(R.id.phase_text);
				viewHolder.expandButton = (ImageView) convertView.findViewById(R.id.expandButton);
			}
			else {
				// Every other kind binds only a single text view, and it is stored in numberText.
				convertView = inflater.inflate(R.layout.listitem_index_text_new, parent, false);
				viewHolder.numberText = (TextView) convertView.findViewById(R.id.text);
				viewHolder.contentView = convertView.findViewById(R.id.contentView);
			}
			// The holder is stored as the tag so the next recycle of this view can compare its
			// viewType.
			convertView.setTag(viewHolder);
		}
		if(viewHolder.contentView != null) {
			// The background is cleared on every bind because snippet rows paint contentView with
			// a tint, and a recycled view would otherwise keep it.
			viewHolder.contentView.setBackgroundResource(0);
		}
		// Snippet rows reset the image and hide the lock, dots, coin count and status icon, since
		// these views may still show a previous lesson's state.
		if(type==3){
			viewHolder.numberText.setTypeface(boldTypeface);
			viewHolder.lessonImage.setImageResource(0);
			viewHolder.descriptionText.setVisibility(View.VISIBLE);
			viewHolder.nameText.setVisibility(View.VISIBLE);
			viewHolder.statusIcon.setVisibility(View.GONE);
			viewHolder.coinsRemaining.setVisibility(View.GONE);
			viewHolder.lock.setVisibility(View.GONE);
			viewHolder.dots.setVisibility(View.GONE);
		}else if(type == 0) {
			viewHolder.numberText.setTypeface(boldTypeface);
			if(context == null) {
				return convertView;
			}
			// The generic lesson image is loaded first and is replaced later in the bind by the
			// mapped or course-type icon.
			Glide.with(context).load(R.drawable.alphabet_icon).override((int) (40 * displayMetrics.density)).apply(RequestOptions.circleCropTransform())
					.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(viewHolder.lessonImage);
			viewHolder.descriptionText.setVisibility(View.VISIBLE);
			viewHolder.nameText.setVisibility(View.VISIBLE);
		} else if(type == 2) {
			Typeface typefaceregular = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
			viewHolder.coinsRemaining.setTypeface(typefaceregular);
			if(context != null) {
				Glide.with(context).load(R.drawable.shortcut_test_ball_icon).override((int) (40 * displayMetrics.density)).apply(RequestOptions.circleCropTransform())
						.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(viewHolder.lessonImage);
			}else {
				return convertView;
			}
			if(context == null) {
				return convertView;
			}
			Glide.with(context).load(R.drawable.shortut_test_side_icon).override((int) (24*displayMetrics.density)).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(viewHolder.statusIcon);
			// For the default non-advanced course, the first lesson number is derived from the
			// entry's own shortcut index in blocks of 25, e.g. index 37 gives 37 - 12 + 1 = 26.
			if(!advanced && courseId == 0){
				try {
					int shortcutIndex = getItem(position).getInt("shortcu.t_index");

					viewHolder.descriptionText.setText(String.format(this.context.getResources().getString(R.string.new_main_activity_lesson_shortcut_description), shortcutIndex-(shortcutIndex%25)+1));

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The phase label is hidden in this branch and shown in the other, so a recycled
				// row always ends with the right visibility.
				viewHolder.phaseLayout.setVisibility(View.GONE);
			}else {

				// The phase number and first lesson are derived from the list position in blocks
				// of 25, e.g. position 30 gives phase 2 and lesson 26.
				viewHolder.phaseText.setText(context.getString(R.string.new_main_activity_phase)+ " " + ((position/25) + 1));
				viewHolder.phaseText.setAlpha(0.54f);
				viewHolder.descriptionText.setAlpha(0.54f);

				viewHolder.descriptionText.setText(String.format(context.getResources().getString(R.string.new_main_activity_lesson_shortcut_description), position - (position%25)+1));
				viewHolder.phaseLayout.setVisibility(View.VISIBLE);
			}
			viewHolder.nameText.setText(context.getString(R.string.new_main_activity_lesson_shortcut_title));
			viewHolder.numberText.setTypeface(regularTypeface);
			// The top border's left margin is set to 0, so this divider spans the full row width.
			RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) viewHolder.topBorder.getLayoutParams();
			relativeParams.leftMargin = 0;
			viewHolder.topBorder.setLayoutParams(relativeParams);
			viewHolder.topBorder.setVisibility(View.VISIBLE);
			viewHolder.statusIcon.setVisibility(View.VISIBLE);
		}else if(type == 4){
			try {
				JSONObject item = getItem(position);
				Log.d("PhaseeeiNfo", position+ " EEKjkej "+ item);
				// "level_text" and "phase_state" are required; if either is missing, the
				// JSONException is printed and the row keeps its recycled title, arrow and
				// background.
				viewHolder.levelTitle.setText(item.getString("level_text"));
				viewHolder.levelTitle.setAlpha(0.54f);
				// An "open" phase turns the arrow 180 degrees, and any other state turns it back
				// to 0, so recycled headers never keep a stale direction.
				if("open".equalsIgnoreCase(item.getString("phase_state"))){
					viewHolder.expandButton.setRotation(180);
				}else {
					viewHolder.expandButton.setRotation(0);
				}
				// The current phase gets the same highlight colour as the current-day lesson row;
				// the others get the transparent selector.
				if(item.has("phase_current_level") && item.getBoolean("phase_current_level")){
					convertView.setBackgroundColor(Color.parseColor("#80F8CE46"));
				}
				else
					convertView.setBackgroundResource(R.drawable.list_selector_transparent_5_black);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}


		else {
			// Only the plain text rows reach this branch, and their text is dimmed.
			viewHolder.numberText.setAlpha(0.54f);
		}

		try {
			JSONObject lesson = getItem(position);
			// Whoever builds the array must store an ArrayList of LevelTask here (or nothing) and
			// the matching object types under "level_snippet" and "level_lesson", because a wrong
			// type throws ClassCastException, which the JSONException handler below does not
			// catch.
			ArrayList<LevelTask> levelTasks = (ArrayList<LevelTask>) lesson.opt("levelTasks");
			if(type==3){
				Snippet snippet = (Snippet) lesson.get("level_snippet");
				Log.d("IndexSnippet", "snippet pos " + snippet.toString());
				viewHolder.numberText.setText("");
				viewHolder.nameText.setText(snippet.title);
				viewHolder.descriptionText.setText(snippet.desc);
				viewHolder.descriptionText.setAlpha(0.54f);

				// In non-advanced lists, a snippet shows a single middle dot that reflects whether
				// the daily task "LC-" plus the snippet id is completed.
				if(!this.advanced){
					viewHolder.unlockStatus.setVisibility(View.VISIBLE);
					viewHolder.greenDot2.setVisibility(View.VISIBLE);
					Log.d("SNippetComletion", "value os LC-" + snippet.id);
					if(this.dailyTask.isTaskCompleted("LC-"+snippet.id)){
						setCompletionIcon(true,viewHolder.greenDot2);
					}else{
						setCompletionIcon(false,viewHolder.greenDot2);
					}
				}
				else{
					viewHolder.unlockStatus.setVisibility(View.GONE);
				}

				// The snippet's "bgColor" fills the number circle at full strength; if the key is
				// absent the default string gives white.
				String bgColorString = snippet.json.optString("bgColor", "#FFFFFFFF");
				int bgColor = Color.parseColor(bgColorString);
				viewHolder.layoutNumber.setBackgroundDrawable(createCircleDrawable(bgColor));

				// Replacing "#FF" with "#80" lowers only the alpha byte, e.g. "#FF4CAF50" becomes
				// "#804CAF50", for a lighter row tint; a colour without an FF alpha prefix is used
				// unchanged.
				bgColorString = bgColorString.replace("#FF", "#80");
				bgColor = Color.parseColor(bgColorString);
				viewHolder.contentView.setBackgroundColor(bgColor);
				try {
					// Snippet images are looked up under the course's download folder; when the
					// file is missing, only "live_class" snippets get a bundled icon, and others
					// keep the image cleared earlier in this bind.
					String imagePath = context.getFilesDir()+ "/Downloadable Lessons/" + courseId + "/" + snippet.smallImage;
					if(context == null) {
						return convertView;
					}
					File file = new File(imagePath);
					if(file.exists()) {
						Glide.with(context).load(imagePath).override((int) (40 * displayMetrics.density)).apply(RequestOptions.circleCropTransform())
								.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(viewHolder.lessonImage);
					} else {
						if(snippet.type.equals("live_class")){
							Glide.with(context).load(R.drawable.class_si).override((int) (50 * displayMetrics.density)).apply(RequestOptions.circleCropTransform())
									.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(viewHolder.lessonImage);
						}
					}
				} catch (Throwable t) {
				}

			}else if(type == 0) {

				final Level level = (Level) lesson.get("level_lesson");

				viewHolder.dots.setVisibility(View.GONE);
				viewHolder.lock.setVisibility(View.GONE);
				int statusIcon;
				// Locked levels show the lock and status icon with the dots hidden; unlocked
				// levels show the unlock area and the dots instead.
				if(level.isLocked()){
					viewHolder.statusIcon.setAlpha(0.25f);
					statusIcon = R.drawable.ic_lock_outline_black_18dp;
					viewHolder.statusIcon.setVisibility(View.VISIBLE);
					viewHolder.unlockStatus.setVisibility(View.GONE);
					viewHolder.lock.setVisibility(View.VISIBLE);
				}else{
					viewHolder.statusIcon.setAlpha(0.25f);
					statusIcon = R.drawable.ic_lock_open_black_18dp;
					viewHolder.statusIcon.setVisibility(View.GONE);
					viewHolder.unlockStatus.setVisibility(View.VISIBLE);
					viewHolder.dots.setVisibility(View.VISIBLE);
				}
				// For non-zero courses, dots stand for tasks: a single task lights only the middle
				// dot, and several tasks start at the first dot.
				if(courseId != 0){

					viewHolder.greenDot1.setVisibility(View.GONE);
					viewHolder.greenDot2.setVisibility(View.GONE);
					viewHolder.greenDot3.setVisibility(View.GONE);
					viewHolder.dots.setVisibility(View.GONE);
					Task task1 = level.getTasks()[0];
					ImageView view;
					if (level.getTasks().length == 1) {
						view = viewHolder.greenDot2;
					} else {
						view = viewHolder.greenDot1;
					}

					view.setVisibility(View.VISIBLE);
					if (task1.isCompleted()) {
						setCompletionIcon(true,view);
					} else {
						setCompletionIcon(false,view);
					}

					// How many further dots appear depends on the size of levelTasks, while their
					// completed state is read from the Level's own task array at the same index.
					if (levelTasks != null && levelTasks.size() >= 2) {
						Task task2 = level.getTasks()[1];
						viewHolder.greenDot2.setVisibility(View.VISIBLE);
						if (task2.isCompleted()) {
							setCompletionIcon(true,viewHolder.greenDot2);
						} else {
							setCompletionIcon(false,viewHolder.greenDot2);
						}
						if (levelTasks.size() > 2) {
							Task task3 = level.getTasks()[2];
							viewHolder.greenDot3.setVisibility(View.VISIBLE);
							if (task3 != null && task3.isCompleted()) {
								setCompletionIcon(true,viewHolder.greenDot3);
							} else {
								setCompletionIcon(false,viewHolder.greenDot3);
							}
						}
					}

				}else{

					// This condition reduces to advanced && !showAll, so the dots are hidden only
					// in an advanced list that is not showing all lessons.
					if (this.advanced && (!this.advanced || !this.showAll)) {
						viewHolder.dots.setVisibility(View.GONE);
					} else {
						viewHolder.dots.setVisibility(View.VISIBLE);
					}

					// Default-course dots are shown only for completed tasks, and tasks beyond the
					// Level's array length count as not completed.
					Task task1 = level.getTasks()[0];
					Task task2 = null;
					Task task3 = null;

					if (level.getTasks().length > 1) {
						task2 = level.getTasks()[1];
					}
					if (level.getTasks().length > 2) {
						task3 = level.getTasks()[2];
					}

					if (task1.isCompleted()) {
						viewHolder.greenDot1.setVisibility(View.VISIBLE);
					} else {
						viewHolder.greenDot1.setVisibility(View.GONE);
					}
					if (task2 != null && task2.isCompleted()) {
						viewHolder.greenDot2.setVisibility(View.VISIBLE);
					} else {
						viewHolder.greenDot2.setVisibility(View.GONE);
					}
					if (task3 != null && task3.isCompleted()) {
						viewHolder.greenDot3.setVisibility(View.VISIBLE);
					} else {
						viewHolder.greenDot3.setVisibility(View.GONE);
					}
				}

				/**
				 * Show the Number of Coins remaining to get
				 */
				boolean debugModeOn = CAUtility.isDebugModeOn;
				// Both coin keys are required; a missing key throws, and the rest of this binding
				// is skipped. For example, 30 total and 10 earned shows "20".
				int coinsAvailable = lesson.getInt("coinsTotal");
				int coinsEarned = lesson.getInt("coinsEarned");
				int coinsRemaining = coinsAvailable - coinsEarned;
				if (coinsRemaining > 0) {
					viewHolder.coinsRemaining.setVisibility(View.VISIBLE);
					viewHolder.coinsRemaining.setText("" + coinsRemaining);
				} else {
					// With nothing left to earn, the count is hidden for levels that still need
					// downloading and shows "0" otherwise.
					if (level.isNeededToBeDownloaded()) {
						viewHolder.coinsRemaining.setVisibility(View.GONE);
					} else {
						viewHolder.coinsRemaining.setVisibility(View.VISIBLE);
						viewHolder.coinsRemaining.setText("0");
					}
				}

				if(statusIcon > -1) {
					if(context == null) {
						return convertView;
					}
					Glide.with(context).load(statusIcon).override((int) (24*displayMetrics.density)).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(viewHolder.statusIcon);
				} else {
					viewHolder.statusIcon.setImageBitmap(null);
				}
				viewHolder.numberText.setText("");
				// The title format is chosen by course: course 0 uses the numbered lesson string,
				// and other courses use the advanced or B2B title; each is filled with the level
				// number under Locale.US.
				String name = courseId != 0 ? this.advanced ? context.getString(R.string.lesson_details_lesson_title_advanced) : context.getString(R.string.b2bLessonListTitle) : context.getString(R.string.lesson_details_lesson_number);
				viewHolder.nameText.setText(String.format(Locale.US, name, level.getLevelNumber()));

				viewHolder.descriptionText.setText(level.getLevelName());
				viewHolder.descriptionText.setAlpha(0.54f);
				Log.d("INterViewTags", "itemType is " + type);
				if(type == 0){
					// setUnitTag reads a file from storage on each bind, and it returns at once
					// for course 0.
					setUnitTag(level.getLevelNumber(), viewHolder.unitTagLayout,viewHolder.unitTagText);
				}

				int levelNumber = level.getLevelNumber();


				/**
				 * Get the icon for the lesson
				 */
				JSONObject lessonImageData = null;
				// With no mapping at all, an empty object stands in, so optString falls back to
				// "badge_png"; a level missing from a present mapping gives null and takes the
				// final default badge branch.
				if (this.lessonImageMappings == null) {
					lessonImageData = new JSONObject();
				} else {
					lessonImageData = this.lessonImageMappings.optJSONObject(String.valueOf(levelNumber));
				}

				if (CAUtility.isDebugModeOn) {
					Log.d("425LEsson", levelNumber + " json: " + lessonImageData);
				}

				// Course rows pick an icon from the first LevelTask's type, with the generic
				// course icon for unknown types or an empty list; the image view is shrunk to 25dp
				// even though Glide decodes at 40dp.
				if (courseId != 0) {
					int b2bLessonIcon = R.drawable.b2b_lesson;
					if (levelTasks != null && levelTasks.size() > 0) {
						LevelTask levelTask = levelTasks.get(0);
						if (levelTask.type.equals("conversation")) {
							b2bLessonIcon = R.drawable.b2b_conversation;
						} else if (levelTask.type.equals("video") || levelTask.type.equals("videohtml")) {
							b2bLessonIcon = R.drawable.b2b_video;
						} else if (levelTask.type.equals("audio")) {
							b2bLessonIcon = R.drawable.b2b_audio;
						} else if (levelTask.type.equals("article")) {
							b2bLessonIcon = R.drawable.b2b_article;
						} else if (levelTask.type.equals("pronunciation")) {
							b2bLessonIcon = R.drawable.ic_pronunciation_icon;
						}
					}

					ViewGroup.LayoutParams lessonImageLayoutParam = viewHolder.lessonImage.getLayoutParams();
					lessonImageLayoutParam.height = (int) (25 * displayMetrics.density);
					lessonImageLayoutParam.width = (int) (25 * displayMetrics.density);
					viewHolder.lessonImage.setLayoutParams(lessonImageLayoutParam);
					if(context == null) {
						return convertView;
					}
					Glide.with(context).load(b2bLessonIcon).override((int) (40*displayMetrics.density)).apply(RequestOptions.circleCropTransform())
							.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(viewHolder.lessonImage);
				} else if (lessonImageData != null) {
					String imageName = lessonImageData.optString("imagename", "badge_png");
					if (CAUtility.isDebugModeOn) {
						Log.d("425LEsson", levelNumber + " image: " + imageName);
					}

					// The mapped name is resolved as a drawable of this package by name at bind
					// time.
					int resID = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
					if(context == null) {
						return convertView;
					}
					Glide.with(context).load(resID).override((int) (40*displayMetrics.density)).apply(RequestOptions.circleCropTransform())
							.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(viewHolder.lessonImage);

				} else {
					if(context == null) {
						return convertView;
					}
					Glide.with(context).load(R.drawable.badge_png).override((int) (40*displayMetrics.density)).apply(RequestOptions.circleCropTransform())
							.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(viewHolder.lessonImage);
				}

				// Advanced lists colour the number circle by position, others by level number
				if(advanced) {
					// In advanced lists, the circle colour cycles with the row position instead of
					// the level number, e.g. position 7 gives 7 % 5 = 2, which is red.
					levelNumber = position;
				}
				if(levelNumber % 5 == 0) {
					viewHolder.layoutNumber.setBackgroundResource(R.drawable.circle_green);
				} else if(levelNumber % 5 == 1) {
					viewHolder.layoutNumber.setBackgroundResource(R.drawable.circle_yellow);
				} else if(levelNumber % 5 == 2) {
					viewHolder.layoutNumber.setBackgroundResource(R.drawable.circle_red);
				} else if(levelNumber % 5 == 3) {
					viewHolder.layoutNumber.setBackgroundResource(R.drawable.circle_purple);
				} else if(levelNumber % 5 == 4) {
					viewHolder.layoutNumber.setBackgroundResource(R.drawable.circle_light_blue);
				}

				// The current-day highlight applies in non-advanced lists, or in advanced lists
				// only when all lessons are shown; it swaps the number text for the flag image
				// that carries the level number.
				if (lesson.getBoolean("isCurrentDay") && (!advanced || (this.advanced && showAll))) {
					int highlightColor = Color.parseColor("#80F8CE46");
					viewHolder.flagLayout.setVisibility(View.GONE);
					viewHolder.nameText.setTextColor(ContextCompat.getColor(context,R.color.ca_blue));
					viewHolder.outerContainer.setBackgroundColor(highlightColor);
					viewHolder.numberText.setVisibility(View.INVISIBLE);
					viewHolder.flagImage.setVisibility(View.VISIBLE);
					viewHolder.flagNumberText.setText(String.valueOf(level.getLevelNumber()));
					viewHolder.flagNumberText.setTypeface(boldTypeface);
				}else{
					// The non-highlight branch undoes every highlight change, so a recycled row
					// never keeps the flag or the yellow background.
					viewHolder.nameText.setTextColor(ContextCompat.getColor(context,R.color.ca_blue));
					viewHolder.outerContainer.setBackgroundResource(R.drawable.list_selector_transparent_5_black);
					viewHolder.flagLayout.setVisibility(View.GONE);
					viewHolder.numberText.setVisibility(View.VISIBLE);
					viewHolder.flagImage.setVisibility(View.GONE);
				}

			} else if(type == 2){
				// A taken shortcut test shows a ticked checkbox in place of the side icon set
				// earlier in this bind.
				boolean taken = lesson.getBoolean("shortcut_taken");
				int statusIcon = taken ? R.drawable.checkbox_ticked : R.drawable.shortut_test_side_icon;
				if(context == null) {
					return convertView;
				}
				Glide.with(context).load(statusIcon).override((int) (24*displayMetrics.density)).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(viewHolder.statusIcon);
				viewHolder.statusIcon.setVisibility(View.VISIBLE);
				viewHolder.coinsRemaining.setVisibility(View.GONE);
				viewHolder.unlockStatus.setVisibility(View.GONE);
				viewHolder.lock.setVisibility(View.GONE);
				viewHolder.dots.setVisibility(View.GONE);
			} else if(type == 1) {
				// Plain text rows show the entry's "level_text" in the view stored as numberText.
				String levelText = lesson.getString("level_text");
				viewHolder.numberText.setText(levelText);
			}
		} catch (JSONException e) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}

		// When Defaults supplies a special-language typeface, it is passed with the whole row to
		// CAUtility.setFontToAllTextView after all binding is done.
		Typeface customTypeFace = Defaults.getSpecialLanguageTypeface(context);
		if(customTypeFace != null){
			CAUtility.setFontToAllTextView(context, convertView, customTypeFace);
		}
		return convertView;
	}


	/**
	 * For course 0 without the advanced flag, the image mapping loaded by the constructor is kept;
	 * the other cases reload it the same way the constructor does before the redraw.
	 */
	public void refreshList (JSONArray items) {
		Log.d("DEbugSSF", "refreshList "+items);
		this.items = items;
		try {
			if (this.advanced) {
				Defaults defaults = Defaults.getInstance(this.context);
				lessonImageMappings = CAUtility.getLessonImageMappings(context, defaults.fromLanguage.toLowerCase(Locale.US), defaults.toLanguage.toLowerCase(Locale.US), this.courseId);
				lessonImageMappings = lessonImageMappings != null ? lessonImageMappings.optJSONObject("Lesson") : null;
			} else if (courseId != 0) {
				lessonImageMappings = CAUtility.getLessonImageMappingsB2B(context, this.courseId);
				if (lessonImageMappings != null) {
					lessonImageMappings = lessonImageMappings.optJSONObject("Lesson");
				}
			}
		} catch (Exception e) {
			if (CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}
		Log.d("UFOFLL", "refreshList");
		// This makes the ListView call getCount and getView again against the new array.
		notifyDataSetChanged();
	}

	/**
	 * Caches a row's child views; viewType records the kind the layout was built for, and fields
	 * the layout lacks stay null or keep earlier references.
	 */
	public class ViewHolder {
		public int viewType;
		public View contentView;
		public TextView numberText;
		public TextView nameText;
		public TextView flagNumberText;
		public TextView descriptionText;
		public ImageView statusIcon;
		public RelativeLayout flagLayout;
		public RelativeLayout outerContainer;
		public LinearLayout phaseLayout;
		public TextView phaseText;
		public ImageView lessonImage;
		public LinearLayout topBorder;
		public RelativeLayout layoutNumber;
		public RelativeLayout unlockStatus;
		public ImageView greenDot1;
		public ImageView greenDot2;
		public ImageView greenDot3;
		public TextView coinsRemaining;
		public ImageView lock;
		public ImageView dots;
		public ImageView flagImage;
		public ImageView expandButton;
		public TextView levelTitle;
		public RelativeLayout unitTagLayout;
		public TextView unitTagText;
	}
	/**
	 * Returns an oval filled with the given colour, used as the snippet number circle background.
	 */
	public final Drawable createCircleDrawable(int color) {
		final ShapeDrawable circle = new ShapeDrawable(new OvalShape());
		circle.getPaint().setColor(color);
		return circle;
	}
	/**
	 * Completed dots get a green tint at full opacity, and pending ones get a black tint at 10%
	 * opacity, so the dot stays visible as a faint placeholder.
	 */
	public final void setCompletionIcon(boolean isCompleted, ImageView view){
		if(isCompleted) {
			view.setColorFilter(ContextCompat.getColor(context, R.color.ca_green_10_lighter));
			view.setAlpha(1.0f);
		} else {
			view.setColorFilter(ContextCompat.getColor(context, R.color.black));
			view.setAlpha(0.10f);
		}
	}

	/**
	 * Reads the course's lesson details file on every call and uses levelnum directly as an index
	 * into its "data" array. Any read or parse error is printed and leaves the tag layout
	 * hidden.
	 */
	public final void setUnitTag(int levelnum,RelativeLayout unitTagLayout, TextView unitTagText){
		Log.d("INterViewTags", "Isnde setTageNmae "+courseId+":"+levelnum);
		if(courseId == 0){
			return ;
		}
		Defaults defaults = Defaults.getInstance(context);
		// The file name is built from the lower-cased language pair, e.g. "en" and "hi" give
		// "en_to_hi_lesson_details.json".
		String lessonJsonFileName = defaults.fromLanguage.toLowerCase(Locale.US)+ "_to_" + defaults.toLanguage.toLowerCase(Locale.US)+ "_lesson_details.json";
		String savedApth = context.getFilesDir()+"/Downloadable Lessons/" + courseId + "/" + lessonJsonFileName;

		Log.d("INterViewTags", "saveApth is "+savedApth);
		// The tag is hidden before reading, so a recycled row shows no stale tag if the file, the
		// index or the "unitTag" key is missing.
		unitTagLayout.setVisibility(View.GONE);
		try {
			JSONObject jsonObject = new JSONObject(CAUtility.readFile(context, savedApth));
			JSONArray lessonJsonArray = jsonObject.optJSONArray("data");
			// The level number is used as a zero-based array index, so level 3 reads the fourth
			// entry in "data".
			String unitTag = lessonJsonArray.getJSONObject(levelnum).getString("unitTag");
			Log.d("INterViewTags", "unitTAg is "+unitTag);
			if(!TextUtils.isEmpty(unitTag)){
				unitTagLayout.setVisibility(View.VISIBLE);
				unitTagText.setText(unitTag);
				// Colours are matched by exact tag text; any tag not listed gets the same purple
				// as the last listed one.
				if(unitTag.equals("Resumé and Job application"))
					unitTagLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.ca_blue_10_index));
				else if(unitTag.equals("Mock interview practice"))
					unitTagLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.ca_yellow_10));
				else if(unitTag.equals("General interview prep tips"))
					unitTagLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.ca_red_10));
				else if(unitTag.equals("Frequently asked interview questions"))
					unitTagLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.ca_green_10));
				else if(unitTag.equals("Salary negotiation and offer discussion"))
					unitTagLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.ca_purple_10));
				else
					unitTagLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.ca_purple_10));

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
