/*
 * Displays one page of a swipeable set of memes tied to a dictionary word, filled from a string
 * map: a text or image meme with its creator, bookmark count and bookmark state, or an "add a
 * meme" page when the map has no "id". Every action is handed to a host chosen by the parentType
 * string: parentFragment is cast to one of three fragment classes, or the activity is cast for
 * "DictionaryWord". onCreateView binds the views, builds the share link and calls onSlideResumed,
 * which fills the views and attaches the click handlers; setVisibility(true) later calls
 * onSlideVisible to tell the host which page is showing. Bookmark, delete and report requests run
 * on new threads and send their UI changes back through activity.runOnUiThread.
 */
package com.SyleNex.practice.dictionary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import com.SyleNex.chat.support.SelectFriendActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.landingpage.wordmemorygame.DictionaryWordActivityNew;
import com.SyleNex.search.OnlineWordFragment;
import com.SyleNex.search.WordFragment;
import com.SyleNex.settings.defaults.Defaults;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the alphaTouchListener field, the class is its own touch listener through onTouch, which
 * uses a different pair of alpha values.
 */
public class RelatedMemesFragment extends Fragment implements View.OnTouchListener {
    /**
     * Set from getActivity() in onCreateView, and every later method reads it, so no handler or
     * loader works before the view has been created.
     */
    public Activity            activity;
    public View                rootView;
    /**
     * Screen height and width in dp: pixels divided by density, e.g. 1080 px at density 3.0 gives
     * 360 dp.
     */
    public float       screenHeightDp  = 0;
    public float       screenWidthDp   = 0;
    public float       density         = 0;
    public ImageView       fullImage;
    public TextView        fullText;
    public RelativeLayout  creatorLayout;
    public TextView        creatorImageLetter;
    public ImageView      creatorImage;
    public TextView        createdBy;
    /**
     * Set to the meme's "text" entry in onSlideResumed; stays empty on the add page.
     */
    public String          text            = "";
    public ImageView       bookmark;
    public ImageView       bookmarkShadow;
    public TextView        deleteButton;
    public ImageView       settingIcon1;
    public RelativeLayout  contentLayout;
    public RelativeLayout addLayout;
    /**
     * Set only through updateActivity, and read only when parentType is "DictionaryWord" to get
     * that activity's APP_URI for the share link.
     */
    public Activity hostActivity;
    public TextView    pageNumber;
    /**
     * Zero-based index of this page within the host's pager; it is passed back to the host on page
     * selection and on edit.
     */
    public int         position    = 0;
    public int         pageCount   = 0;

    /**
     * Stays empty on the add page. For a real meme it holds the host's APP_URI plus
     * "?memeId=<id>". Copy-link and share-with-friend both read it.
     */
    public String shareUrl      = "";
    /**
     * Meme fields as strings. The keys read here are id, text, name, createdBy, user_image,
     * bookmarks, type, image, isBookmarked and systemTime. A missing "id" switches the page to add
     * mode.
     */
    public HashMap<String, String> memeData = new HashMap<>();
    public Fragment parentFragment;
    /**
     * Compared without regard to case against "WordFragmentNew", "OnlineWordFragment",
     * "WordFragment" and "DictionaryWord". Any other value matches no branch, so host calls do
     * nothing.
     */
    public String parentType="";

    /**
     * The platform rebuilds fragments through the no-argument constructor. An instance built that
     * way keeps an empty memeData and an empty parentType, so it renders as the add page with no
     * host.
     */
    @SuppressLint("ValidFragment")
    public RelatedMemesFragment(HashMap<String, String> data, String parent, Fragment fragment, int position, int pageCount){
        memeData = data;
        parentType = parent;
        parentFragment = fragment;
        this.position = position;
        this.pageCount = pageCount;
    }
    public RelatedMemesFragment(){}
    /**
     * For the "DictionaryWord" parent this must run before onCreateView, because onCreateView
     * casts hostActivity to read APP_URI.
     */
    public void updateActivity(Activity activity) {
        this.hostActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_word_related_memes, container, false); // Inflate the layout for this fragment
        if (savedInstanceState != null)
            onRestoreSavedState(savedInstanceState);
        activity = getActivity();

        // The window's display metrics give the pixel size, and density converts it to dp below.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        density 	= getResources().getDisplayMetrics().density;
        screenHeightDp = outMetrics.heightPixels / density;
        screenWidthDp  = outMetrics.widthPixels / density;

        fullImage                       = (ImageView) rootView.findViewById(R.id.fullImage);
        fullText                        = (TextView) rootView.findViewById(R.id.fullText);
        creatorLayout                   = (RelativeLayout) rootView.findViewById(R.id.creatorLayout);
        contentLayout                   = rootView.findViewById(R.id.contentLayout);
        creatorImageLetter              = (TextView) rootView.findViewById(R.id.creatorImageLetter);
        creatorImage                    = (ImageView) rootView.findViewById(R.id.creatorImage);
        createdBy                       = (TextView) rootView.findViewById(R.id.createdBy);
        addLayout                       = rootView.findViewById(R.id.addLayout);
        bookmark                        = (ImageView) rootView.findViewById(R.id.bookmark);
        bookmarkShadow                  = (ImageView) rootView.findViewById(R.id.bookmarkShadow);
        deleteButton                    = (TextView) rootView.findViewById(R.id.deleteButton);
        settingIcon1                    = (ImageView) rootView.findViewById(R.id.settingIcon1);
        pageNumber                      = rootView.findViewById(R.id.pageNumber);


        bookmark.setOnTouchListener(alphaTouchListener);
        deleteButton.setOnTouchListener(alphaTouchListener);


        // screenWidthDp times density gives the width in pixels again, e.g. 360 dp × 3.0 = 1080
        // px, so the text area is as tall as the screen is wide. The int cast drops any fraction.
        fullText.getLayoutParams().height = (int)(screenWidthDp*density);

        if(memeData.containsKey("id")) {
            if (parentType.equalsIgnoreCase("WordFragmentNew")) {
                shareUrl = ((WordFragmentNew) parentFragment).APP_URI;
            } else if (parentType.equalsIgnoreCase("OnlineWordFragment")) {
                shareUrl = ((OnlineWordFragment) parentFragment).APP_URI;
            } else if (parentType.equalsIgnoreCase("WordFragment")) {
                shareUrl = ((WordFragment) parentFragment).APP_URI;
            } else if (parentType.equalsIgnoreCase("DictionaryWord")) {
                shareUrl = ((DictionaryWordActivityNew) hostActivity).APP_URI;
            }
            shareUrl = shareUrl + "?memeId=" + memeData.get("id");
        }
        // Shows position + 1 over pageCount − 1, e.g. position 0 with pageCount 5 gives "1/4".
        pageNumber.setText((position+1)+"/"+(pageCount-1));

        // Must come after all the findViewById calls above, since onSlideResumed uses those fields
        // at once.
        onSlideResumed();
        // The info button only forwards to the host's walkthrough; for "DictionaryWord" the
        // current activity is cast, not hostActivity.
        rootView.findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(parentType.equalsIgnoreCase("WordFragmentNew")) {
                    ((WordFragmentNew) parentFragment).showWalkThrough();
                }else if (parentType.equalsIgnoreCase("OnlineWordFragment")) {
                    ((OnlineWordFragment) parentFragment).showWalkThrough();
                } else if(parentType.equalsIgnoreCase("WordFragment")) {
                    ((WordFragment) parentFragment).showWalkThrough();
                } else if(parentType.equalsIgnoreCase("DictionaryWord")) {
                    ((DictionaryWordActivityNew) activity).showWalkThrough();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onSaveInstanceState(Bundle instanceState) {
        super.onSaveInstanceState(instanceState);
    }

    public void onRestoreSavedState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
    }

    /**
     * Fills the views from memeData and attaches the add, bookmark, delete and settings click
     * handlers. Calling it again replaces the handlers rather than stacking them.
     */
    public final void onSlideResumed() {
        System.out.println("memedbg onTaskSlideResumed");
        // Add-mode page: only the add layout is visible, with the content, creator row and delete
        // button hidden.
        if(!memeData.containsKey("id")){
            System.out.println("memedbg addmore");
            contentLayout.setVisibility(View.GONE);
            creatorLayout.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            addLayout.setVisibility(View.VISIBLE);
        } else {
            System.out.println("memedbg addmore else");
            contentLayout.setVisibility(View.VISIBLE);
            addLayout.setVisibility(View.GONE);
            text = memeData.get("text");
            createdBy.setText(memeData.get("name"));
            String creatorName = memeData.get("name");
            // Shows the first character of the creator name as a letter badge; a null or empty
            // name clears the badge.
            creatorImageLetter.setText(creatorName != null && creatorName.length() > 0 ? String.valueOf(creatorName.charAt(0)) : null);
            System.out.println("memedbg mRelatedMemes.get(\"createdBy\"):" + memeData.get("createdBy"));
            System.out.println("memedbg mRelatedMemes):" + memeData);
            try {
                // A non-empty "user_image" URL wins. Otherwise, if createdBy equals the stored
                // user code, the user's own avatar is loaded. The code defaults to "NA" when
                // unset. A missing createdBy throws inside this try and is only printed, leaving
                // the image as it was.
                if(memeData.containsKey("user_image") && !memeData.get("user_image").equalsIgnoreCase("")) {
                    loadImage(memeData.get("user_image"), creatorImage);
                }else if(memeData.get("createdBy").equalsIgnoreCase(Preferences.get(activity, "USER_HELLO_CODE", "NA"))) {
                    loadUserAvatar(creatorImage);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The bookmark count is shown exactly as the string in the map, with no parsing.
            TextView bookmarkCount1 = rootView.findViewById(R.id.bookmarkCount1);
            bookmarkCount1.setText(memeData.get("bookmarks"));
            // "type", "text" (for text memes) and "isBookmarked" are read without key checks, so a
            // real meme map needs them. A type other than "text" or "image" leaves both content
            // views as the layout set them.
            if(memeData.get("type").toString().equalsIgnoreCase("text")){
                // Longer text gets a smaller font: 35 characters → 16 dp, 25 → 18 dp, 15 → 20 dp,
                // 8 → 25 dp. Each cut-off is exclusive, so exactly 30 characters gets 18 dp.
                if(memeData.get("text").toString().length() > 30){
                    fullText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                }
                else if(memeData.get("text").toString().length() > 20){
                    fullText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                }
                else if(memeData.get("text").toString().length() > 10){
                    fullText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                }
                else{
                    fullText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
                }
                fullText.setText(memeData.get("text"));
                fullText.setVisibility(View.VISIBLE);
                fullImage.setVisibility(View.GONE);
            }else if(memeData.get("type").toString().equalsIgnoreCase("image")){
                loadImage(memeData.get("image"), fullImage);
                fullImage.setVisibility(View.VISIBLE);
                fullText.setVisibility(View.GONE);
            }
            System.out.println("memedbg mRelatedMemes isBookmarked:"+memeData.get("id")+"/"+memeData.get("isBookmarked"));
            // Only "1", in any case, counts as bookmarked. The view tag "true"/"false" keeps the
            // current icon state for the toggle in the bookmark click handler.
            if(memeData.get("isBookmarked").equalsIgnoreCase("1")) {
                bookmark.setTag("true");
                bookmark.setImageResource(R.drawable.ic_bookmark_black_24dp);
                bookmarkShadow.setImageResource(R.drawable.ic_bookmark_black_24dp);
            } else{
                bookmark.setTag("false");
                bookmark.setImageResource(R.drawable.ic_bookmark_border_black_24dp);
                bookmarkShadow.setImageResource(R.drawable.ic_bookmark_border_black_24dp);
            }
        }
        // When offline a toast is shown, but the host's add-meme screen is still opened.
        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("memedbg mFragment:"+parentFragment);
                if(!CAUtility.isConnectedToInternet(activity)) {
                    CAUtility.showToast(activity.getResources().getString(R.string.news_no_internet));
                }
                if(parentType.equalsIgnoreCase("WordFragmentNew")) {
                    ((WordFragmentNew) parentFragment).showAddNewMeme();
                } else if(parentType.equalsIgnoreCase("OnlineWordFragment")) {
                    ((OnlineWordFragment) parentFragment).showAddNewMeme();
                } else if(parentType.equalsIgnoreCase("WordFragment")) {
                    ((WordFragment) parentFragment).showAddNewMeme();
                } else if(parentType.equalsIgnoreCase("DictionaryWord")) {
                    ((DictionaryWordActivityNew) activity).showAddNewMeme();
                }


            }
        });

        // Disabling the button blocks repeat taps while the request runs on a new thread. It is
        // re-enabled only after the request returns and the fragment is still added.
        bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bookmark.setEnabled(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean res = false;
                        String isBookmarked = memeData.get("isBookmarked");
                        System.out.println("memedbg isBookmarked:" + isBookmarked);
                        // The direction comes from the map: "0" sends "1" to bookmark, and any
                        // other value sends "0" to remove. The icon flip below instead reads the
                        // view tag.
                        if (isBookmarked.equalsIgnoreCase("0")) {
                            if(parentType.equalsIgnoreCase("WordFragmentNew")) {
                                res = ((WordFragmentNew) parentFragment).bookmarkMemes(memeData.get("id"), "1");
                            }else if(parentType.equalsIgnoreCase("OnlineWordFragment")) {
                                res = ((OnlineWordFragment) parentFragment).bookmarkMemes(memeData.get("id"), "1");
                            }else if(parentType.equalsIgnoreCase("WordFragment")) {
                                res = ((WordFragment) parentFragment).bookmarkMemes(memeData.get("id"), "1");
                            }else if(parentType.equalsIgnoreCase("DictionaryWord")) {
                                res = ((DictionaryWordActivityNew) activity).bookmarkMemes(memeData.get("id"), "1");
                            }
                        } else {
                            if(parentType.equalsIgnoreCase("WordFragmentNew")) {
                                res = ((WordFragmentNew) parentFragment).bookmarkMemes(memeData.get("id"), "0");
                            }else if(parentType.equalsIgnoreCase("OnlineWordFragment")) {
                                res = ((OnlineWordFragment) parentFragment).bookmarkMemes(memeData.get("id"), "0");
                            }else if(parentType.equalsIgnoreCase("WordFragment")) {
                                res = ((WordFragment) parentFragment).bookmarkMemes(memeData.get("id"), "0");
                            }else if(parentType.equalsIgnoreCase("DictionaryWord")) {
                                res = ((DictionaryWordActivityNew) activity).bookmarkMemes(memeData.get("id"), "0");
                            }
                        }
                        // Once detached there is no activity to post to, so the thread ends here
                        // without re-enabling the button.
                        if (!isAdded()) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bookmark.setEnabled(true);

                            }
                        });
                        // On failure only the button is re-enabled; the icon and tag keep their
                        // old state.
                        if(!res){
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again because this runnable runs later on the UI thread,
                                // when the fragment may already be gone.
                                if (!isAdded()) {
                                    return;
                                }
                                // Flips the tag and both icons. The confirmation toast is shown
                                // only when the meme becomes bookmarked, not when the bookmark is
                                // removed.
                                if (bookmark.getTag().toString().equalsIgnoreCase("true")) {
                                    bookmark.setTag("false");
                                    bookmark.setImageResource(R.drawable.ic_bookmark_border_black_24dp);
                                    bookmarkShadow.setImageResource(R.drawable.ic_bookmark_border_black_24dp);
                                } else {
                                    bookmark.setTag("true");
                                    bookmark.setImageResource(R.drawable.ic_bookmark_black_24dp);
                                    bookmarkShadow.setImageResource(R.drawable.ic_bookmark_black_24dp);
                                    Toast toast = Toast.makeText(activity, activity.getResources().getString(R.string.complete_dictionary_related_image_on_bookmarked_toast), Toast.LENGTH_SHORT);
                                    CAUtility.setToastStyling(toast, activity);
                                    toast.show();
                                }

                            }
                        });
                    }
                }).start();

            }
        });

        // The delete request runs on its own thread, and the host's method does the work. Nothing
        // in this page changes afterwards.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        if(parentType.equalsIgnoreCase("WordFragmentNew")) {
                            ((WordFragmentNew) parentFragment).deleteMemesFromServer(memeData.get("id"));
                        }else if(parentType.equalsIgnoreCase("OnlineWordFragment")) {
                            ((OnlineWordFragment) parentFragment).deleteMemesFromServer(memeData.get("id"));
                        }else if(parentType.equalsIgnoreCase("WordFragment")) {
                            ((WordFragment) parentFragment).deleteMemesFromServer(memeData.get("id"));
                        }else if(parentType.equalsIgnoreCase("DictionaryWord")) {
                            ((DictionaryWordActivityNew) activity).deleteMemesFromServer(memeData.get("id"));
                        }

                    }
                }).start();

            }
        });

        settingIcon1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(settingIcon1);
            }
        });
    }

    /**
     * Applies only the content/add visibility, not the creator row or delete button, then reports
     * this page's position to the host. It is reached through setVisibility(true).
     */
    public final void onSlideVisible() {
        System.out.println("memedbg onTaskSlideVisible");
        if(!memeData.containsKey("id")){
            System.out.println("memedbg addmore");
            contentLayout.setVisibility(View.GONE);
            addLayout.setVisibility(View.VISIBLE);
        } else {
            System.out.println("memedbg addmore else");
            contentLayout.setVisibility(View.VISIBLE);
            addLayout.setVisibility(View.GONE);
        }

        if(parentType.equalsIgnoreCase("WordFragmentNew")) {
            ((WordFragmentNew) parentFragment).onMemePageSelected(position);
        } else if(parentType.equalsIgnoreCase("OnlineWordFragment")) {
            ((OnlineWordFragment) parentFragment).onMemePageSelected(position);
        } else if(parentType.equalsIgnoreCase("WordFragment")) {
            ((WordFragment) parentFragment).onMemePageSelected(position);
        } else if(parentType.equalsIgnoreCase("DictionaryWord")) {
            ((DictionaryWordActivityNew) activity).onMemePageSelected(position);
        }
    }
    /**
     * Picks a Glide caching mode from the path. Paths containing ".gif" load as animated GIFs.
     * Paths containing "/image.png" bypass both the memory and disk caches, so every load fetches
     * again. Other paths are keyed by the meme's "systemTime" when present, so a new systemTime
     * value makes Glide treat the URL as a new image.
     */
    public final void loadImage(String downloadPath, ImageView image) {
        try {
            String userHelloCode = Preferences.get(activity, "USER_HELLO_CODE", "");
            // Glide rejects a destroyed activity, so the load is skipped instead.
            if(CAUtility.isActivityDestroyed(activity)){
                return;
            }
            if(downloadPath.contains(".gif")) {
                Glide.with(activity).asGif()
                        .load(downloadPath)
                        .into(image);
            } else {
                System.out.println("memedbg downloadPath:"+downloadPath);
                if(downloadPath.contains("/image.png")) {
                    Glide.with(activity)
                            .load(downloadPath)
                            .apply(RequestOptions.skipMemoryCacheOf(true))
                            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                            .into(image);
                } else {
                    if(memeData.containsKey("systemTime")) {
                        Glide.with(activity)
                                .load(downloadPath)
                                .apply(RequestOptions.signatureOf(new ObjectKey(memeData.get("systemTime"))))
                                .into(image);
                    } else {
                        Glide.with(activity)
                                .load(downloadPath)
                                .into(image);
                    }
                }
            }

        } catch (Exception e) {
            if(CAUtility.isDebugModeOn){
                e.printStackTrace();
            }
        }
    }
    /**
     * getUserImageLink returns {URL, drawable resource, isImage} for a square of 60 dp in pixels,
     * e.g. 120 × 120 at density 2.0. A valid URL is loaded circle-cropped. Otherwise the drawable
     * resource is used, unless the "FROM_AVATARS" preference equals "avataar_profile", in which
     * case nothing is loaded.
     */
    public final void loadUserAvatar(ImageView image) {
        if(!isAdded()) {
            return;
        }
        Object[] val = CAUtility.getUserImageLink(activity, (int)(60*density), (int)(60*density));
        String imgUrl   = (String) val[0];
        int     res     = (int) val[1];
        boolean isImage = (boolean) val[2];

        if(CAUtility.isValidString(imgUrl)) {
            if(isImage) {
                if(CAUtility.isActivityDestroyed(activity)){
                    return;
                }
                Glide.with(activity).load(imgUrl)
                        .apply(RequestOptions.circleCropTransform())
                        .into(image);
            } else {
                if(CAUtility.isActivityDestroyed(activity)){
                    return;
                }
                Glide.with(activity).load(imgUrl)
                        .apply(RequestOptions.circleCropTransform())
                        .into(image);
            }
        } else {
            String avatarType = "avataar_profile";
            try {
                avatarType = Preferences.get(activity, "FROM_AVATARS", avatarType);
            } catch (ClassCastException ce) {}
            if(!"avataar_profile".equalsIgnoreCase(avatarType)) {
                Glide.with(activity).load(res)
                        .apply(RequestOptions.circleCropTransform())
                        .into(image);
            }
        }
    }

    /**
     * Dims the touched view to 0.3 while pressed or moving and sets it to 0.8 otherwise. Returning
     * false lets the view's own click handling still run.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction()==MotionEvent.ACTION_MOVE||event.getAction()==MotionEvent.ACTION_DOWN) {
            v.setAlpha((float) 0.3);
        } else {
            v.setAlpha((float) 0.8);
        }
        return false;
    }
    /**
     * Attached to the bookmark and delete buttons in onCreateView. It sets 0.7 alpha while pressed
     * and full opacity on release or cancel, and returning false keeps onClick working.
     */
    public View.OnTouchListener alphaTouchListener = new View.OnTouchListener(){
        @Override
        public boolean onTouch(View v, MotionEvent event){
            if(event.getAction()==MotionEvent.ACTION_DOWN||event.getAction()==MotionEvent.ACTION_MOVE){
                v.setAlpha((float) 0.7);
            }else{
                v.setAlpha((float) 1);
            }
            return false;
        }
    };

    /**
     * Menu items are addressed by index, so memes_option_menu must have at least six items, or
     * getItem throws. Item 0 is the bookmark toggle. mutate() gives each icon its own drawable
     * state, so changes to one do not affect other users of the same drawable.
     */
    public void showPopupMenu(View view){
        final PopupMenu popup = new PopupMenu(activity, view);
        popup.inflate(R.menu.memes_option_menu);
        for(int index = 0; index<6 ; index++){
            popup.getMenu().getItem(index).getIcon().mutate();
        }
        // Items 1 and 5 are shown to the meme's creator or to listed codes. The list check is a
        // case-insensitive match against whole entries of the comma-joined string.
        if((memeData.containsKey("createdBy") && memeData.get("createdBy").equalsIgnoreCase(Preferences.get(activity, "USER_HELLO_CODE", "NA"))) || ",TEST001A,TEST0002,TEST0003,TEST000D,TEST0005,TEST0006,TEST007K,TEST008C,TEST0009,".toLowerCase().indexOf("," + Preferences.get(activity, "USER_HELLO_CODE", "NA").toLowerCase() + ",") > -1){
            popup.getMenu().getItem(5).setVisible(true);
            popup.getMenu().getItem(1).setVisible(true);
        }
        else{
            popup.getMenu().getItem(5).setVisible(false);
            popup.getMenu().getItem(1).setVisible(false);
        }
        // Only an "isBookmarked" value of "1" gives the "Unmark" title. A missing key or any other
        // value gives "Save as Bookmark".
        if(memeData.containsKey("isBookmarked") && memeData.get("isBookmarked").equalsIgnoreCase("1")) {
            popup.getMenu().getItem(0).setTitle("Unmark");
        } else{
            popup.getMenu().getItem(0).setTitle("Save as Bookmark");
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                popup.dismiss();
                switch (item.getItemId()) {

                    // Same fire-and-forget delete as the delete button, with no UI change here.
                    case R.id.deleteQuestionButton:
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                if(parentType.equalsIgnoreCase("WordFragmentNew")) {
                                    ((WordFragmentNew) parentFragment).deleteMemesFromServer(memeData.get("id"));
                                }else if(parentType.equalsIgnoreCase("OnlineWordFragment")) {
                                    ((OnlineWordFragment) parentFragment).deleteMemesFromServer(memeData.get("id"));
                                }else if(parentType.equalsIgnoreCase("WordFragment")) {
                                    ((WordFragment) parentFragment).deleteMemesFromServer(memeData.get("id"));
                                }else if(parentType.equalsIgnoreCase("DictionaryWord")) {
                                    ((DictionaryWordActivityNew)activity).deleteMemesFromServer(memeData.get("id"));
                                }

                            }
                        }).start();

                        break;

                    case R.id.shareQuestionLinkButton:
                        if(parentType.equalsIgnoreCase("WordFragmentNew")) {
                            ((WordFragmentNew) parentFragment).showShareLayout();
                        }else if(parentType.equalsIgnoreCase("OnlineWordFragment")) {
                            ((OnlineWordFragment) parentFragment).showShareLayout();
                        }else if(parentType.equalsIgnoreCase("WordFragment")) {
                            ((WordFragment) parentFragment).showShareLayout();
                        }else if(parentType.equalsIgnoreCase("DictionaryWord")) {
                            ((DictionaryWordActivityNew)activity).showShareLayout();
                        }
                        break;
                    // Goes through the static helper to the report menu, anchored on the same view
                    // as this menu.
                    case R.id.reportQuestionButton:
                        openReportMenu(RelatedMemesFragment.this,view);
                        break;

                    // Copies shareUrl as plain text. On the add page that is an empty string, but
                    // the "copied" toast is still shown.
                    case R.id.copyLinkButton:
                        if (Build.VERSION.SDK_INT < 11) {
                            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboard.setText(shareUrl);
                        } else {
                            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("Copied Text", shareUrl);
                            clipboard.setPrimaryClip(clip);
                        }
                        String successText = getString(R.string.forum_question_link_copied);
                        Toast toast = Toast.makeText(activity, successText, Toast.LENGTH_SHORT);
                        CAUtility.setToastStyling(toast, activity);
                        // The toast's text views get the special-language typeface only when
                        // Defaults provides one.
                        Typeface tf = Defaults.getSpecialLanguageTypeface(activity);
                        if (tf != null)
                            CAUtility.setFontToAllTextView(activity, toast.getView(), tf);
                        toast.show();
                        break;
                    // Reuses the bookmark button's click handler, so its disabling, thread and
                    // icon toggle all apply. callOnClick runs the listener directly, without the
                    // click sound or accessibility event that performClick adds.
                    case R.id.bookmarkButton:
                        if(Build.VERSION.SDK_INT >= 15){
                            bookmark.callOnClick();
                        }
                        else {
                            bookmark.performClick();
                        }
                        break;
                    case R.id.shareWithFriendButton:
                        Intent intent = new Intent(getActivity(), SelectFriendActivity.class);
                        intent.putExtra("url", shareUrl);
                        // The friend picker opens only when a share link exists, so nothing
                        // happens on the add page.
                        if(shareUrl!=null && shareUrl.length()>0){
                            startActivity(intent);
                            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        }
                        break;
                    // Passes this page's position, so the host can find which meme to edit.
                    case R.id.editButton:
                        if(parentType.equalsIgnoreCase("WordFragmentNew")) {
                            ((WordFragmentNew) parentFragment).openEditMeme(position);
                        }else if(parentType.equalsIgnoreCase("OnlineWordFragment")) {
                            ((OnlineWordFragment) parentFragment).openEditMeme(position);
                        }else if(parentType.equalsIgnoreCase("WordFragment")) {
                            ((WordFragment) parentFragment).openEditMeme(position);
                        }else if(parentType.equalsIgnoreCase("DictionaryWord")) {
                            ((DictionaryWordActivityNew)activity).openEditMeme(position);
                        }
                        break;
                }
                return false;
            }
        });

        popup.show();
    }

    /**
     * Each of the three items sends its own report type string to the server through reportMemes.
     */
    public final void showReportMenu(View view){
        final PopupMenu popup = new PopupMenu(getActivity(), view);
        popup.inflate(R.menu.report_option_menu);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                popup.dismiss();
                switch (item.getItemId()) {
                    case R.id.Abusive:
                        reportMemes("reportAbuse");
                        break;
                    case R.id.Spamming:
                        reportMemes("reportSpam");
                        break;
                    case R.id.Promotional:
                        reportMemes("reportPromotional");
                        break;
                }
                return false;
            }
        });
        popup.show(); //showing popup menu
    }

    /**
     * May be called from background threads: it checks that the fragment is added and then posts
     * the toast to the UI thread.
     */
    public final void showConnectError() {
        if(!isAdded()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CAUtility.showToast("Unable to connect with Example App Server.");
            }
        });
    }

    /**
     * When offline the error is shown and no request is made. Otherwise the meme id is sent under
     * the "wordId" key with the report type and the user code ("NA" if unset). A JSON reply with a
     * "success" key shows that text; any other reply shows the connection error. IO and parse
     * failures are only logged.
     */
    public void reportMemes( final String question){
        if(!CAUtility.isConnectedToInternet(activity)) {
            showConnectError();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<CAServerParameter> parameters = new ArrayList<>();

                parameters.add(new CAServerParameter("memes", "true"));
                parameters.add(new CAServerParameter("wordId", memeData.get("id")));
                parameters.add(new CAServerParameter("reportType", question));
                parameters.add(new CAServerParameter("helloCode", Preferences.get(activity, "USER_HELLO_CODE", "NA")));

                try {
                    String res = CAServerInterface.callPHPActionSync(activity, "reportUserMeme", parameters);
                    System.out.println("memedbg res:"+res);
                    try {
                        JSONObject result = new JSONObject(res);

                        if(result.has("success")){
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Toast.makeText(activity, result.getString("success"), Toast.LENGTH_SHORT).show();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            showConnectError();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                } catch (IOException e) {
                    CAUtility.printStackTrace(e);
                }
            }
        }).start();
    }

    /**
     * Only a true value does anything: it runs onSlideVisible. A false value changes nothing.
     */
    public void setVisibility(boolean isVisibleToUser) {
        if(isVisibleToUser) {
            onSlideVisible();
        }
    }

    /**
     * Static entry point for the connection-error toast of a given page.
     */
    public static void showConnectErrorFor(RelatedMemesFragment fragment) {
        fragment.showConnectError();
    }

    /**
     * Static entry point that opens the report menu of the given page, anchored on the given view.
     */
    public static void openReportMenu(RelatedMemesFragment fragment, View view) {
        fragment.showReportMenu(view);
    }
}
