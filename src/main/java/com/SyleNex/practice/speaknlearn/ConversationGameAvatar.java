/*
 * Builds the friend's face as a stack of full-size image layers inside one FrameLayout, in a fixed
 * order from the hair background up to the hair foreground, and exposes each layer through a
 * static accessor. Static helpers (show, move, mouth, eyes, head) change a layer's visibility or
 * animate its translation and rotation, and every change goes through onUi, so callers on a timer
 * thread can use them. The playback clock, the keyframe arrays and avatarIndex are shared state
 * that the lip-sync task reads and advances. onCreate must run before any helper is called, since
 * every layer field stays null until then.
 */
package com.SyleNex.practice.speaknlearn;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.SyleNex.app.CAActivity;
import com.SyleNex.settings.defaults.Defaults;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The first avatar conversation screen: the friend's face is a stack of part images (the
 * get...View accessors) that ConversationLipSyncTimerTask and ExpressionUpdateRunnable drive from
 * dialogArray (mouth frames per line) and dialogArray2 (expressions per line), at avatarIndex
 * times the line's clock (getPlaybackTime). Its download folders are the ones ConversationWrapper
 * and ChatBotWrapper fetch avatar games from.
 */
public class ConversationGameAvatar extends CAActivity {

    /**
     * Each folder path is the resources base plus a fixed subpath ending in a slash, so a file
     * name can be appended to it directly.
     */
    public static final String BASE_PATH = Defaults.RESOURCES_BASE_PATH + "English-App/Conversation/";
    public static final String BASE_PATH_AD_IMAGE = BASE_PATH + "AdImages/";
    public static final String BASE_PATH_AVATAR = BASE_PATH + "Avatars/";
    public static final String BASE_PATH_BACKGROUND = BASE_PATH + "Backgrounds/";
    public static final String BASE_PATH_EXPRESSION = BASE_PATH + "Expressions/";
    public static final String BASE_PATH_MP3 = BASE_PATH + "Audio/";
    public static final String BASE_PATH_MY_MP3 = BASE_PATH + "MyAudio/";
    public static final String BASE_PATH_USER_DATA_MP3 = BASE_PATH + "UserAudio/";

    /**
     * FrameLayout draws later children on top, so the order of the addPart calls in onCreate is
     * the stacking order: hairBGView sits at the back and hairForegroundView covers every other
     * layer.
     */
    public ImageView hairBGView, neckView, kurtaView, chinShadowView, chinView, extendedChinView, faceBaseView, faceCutOutTopView, frownView, eyeWhiteView, eyeSocketView, eyeSocketWidenView, closedEyesView, leftEyeView, rightEyeView, leftBrowView, rightBrowView, noseView, tongueView, bottomTeethView, upperteethShadowView, topTeethView, openLipCutOutShadowView, openLipCutOutView, openLipsView, smileLipsView, aaLipsView, hairForegroundView;
    /**
     * Indexed by dialog line; each entry is an array of keyframes, and the lip-sync task reads a
     * keyframe's start from its element 0 as a string and its settings from its element 2.
     */
    public JSONArray dialogArray = new JSONArray();
    public JSONArray dialogArray2 = new JSONArray();
    /**
     * Converts a keyframe start to clock units: at the default of 1, a start of "50" applies once
     * playbackTime reaches 50.
     */
    public int avatarIndex = 1;
    /**
     * Starts at 0 and grows by 20 per lip-sync tick; because keyframes apply when the clock is at
     * or past their start, it must be set back to 0 before a new line or the earlier line's
     * keyframes match at once.
     */
    public int playbackTime = 0;
    /**
     * Keeps 1 until onCreate reads the screen scale; move multiplies every offset by it, so
     * offsets are in dp.
     */
    public float density = 1f;
    public ArrayList<HashMap<String, Bitmap>> bitmapCacheList = new ArrayList<>();
    public ArrayList<ImageView> candidateArray = new ArrayList<>();
    public ArrayList<String> clickedWords = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any layer moves, so even the first animation is scaled correctly.
        density = getResources().getDisplayMetrics().density;
        // This frame becomes the content view, and head later finds it again as the parent of
        // faceBaseView.
        FrameLayout face = new FrameLayout(this);
        hairBGView = addPart(face);
        neckView = addPart(face);
        kurtaView = addPart(face);
        chinShadowView = addPart(face);
        chinView = addPart(face);
        extendedChinView = addPart(face);
        faceBaseView = addPart(face);
        faceCutOutTopView = addPart(face);
        frownView = addPart(face);
        eyeWhiteView = addPart(face);
        eyeSocketView = addPart(face);
        eyeSocketWidenView = addPart(face);
        closedEyesView = addPart(face);
        leftEyeView = addPart(face);
        rightEyeView = addPart(face);
        leftBrowView = addPart(face);
        rightBrowView = addPart(face);
        noseView = addPart(face);
        tongueView = addPart(face);
        bottomTeethView = addPart(face);
        upperteethShadowView = addPart(face);
        topTeethView = addPart(face);
        openLipCutOutShadowView = addPart(face);
        openLipCutOutView = addPart(face);
        openLipsView = addPart(face);
        smileLipsView = addPart(face);
        aaLipsView = addPart(face);
        hairForegroundView = addPart(face);
        // These three layers start hidden; the frown and the widened sockets appear only through
        // showFrown and setProgress2.
        frownView.setVisibility(View.GONE);
        eyeSocketWidenView.setVisibility(View.GONE);
        closedEyesView.setVisibility(View.GONE);
        // onCreate runs on the UI thread, where runOnUiThread runs its work at once, so the face
        // starts with the closed smile and no tongue before it is first drawn.
        clearAnswers(this);
        setContentView(face);
    }

    /**
     * Each part fills the whole frame, so parts line up only through the placement inside their
     * own images, not through layout.
     */
    public final ImageView addPart(FrameLayout face) {
        ImageView view = new ImageView(this);
        face.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /** A word of a chat line was tapped (ConversationGameAdapter1): it is kept for the word list. */
    public void wordClicked(String word) {
        // Every tap is appended, so the same word can appear more than once, in the order it was
        // tapped.
        clickedWords.add(word);
    }

    public static ImageView getHairBGView(ConversationGameAvatar owner) {
        return owner.hairBGView;
    }

    public static ImageView getNeckView(ConversationGameAvatar owner) {
        return owner.neckView;
    }

    public static ImageView getKurtaView(ConversationGameAvatar owner) {
        return owner.kurtaView;
    }

    public static ImageView getChinShadowView(ConversationGameAvatar owner) {
        return owner.chinShadowView;
    }

    public static ImageView getChinView(ConversationGameAvatar owner) {
        return owner.chinView;
    }

    public static ImageView getExtendedChinView(ConversationGameAvatar owner) {
        return owner.extendedChinView;
    }

    public static ImageView getCharacterImage(ConversationGameAvatar owner) {
        return owner.faceBaseView;
    }

    public static ImageView getFaceCutOutTopView(ConversationGameAvatar owner) {
        return owner.faceCutOutTopView;
    }

    public static ImageView getFrownView(ConversationGameAvatar owner) {
        return owner.frownView;
    }

    public static ImageView getEyeWhiteView(ConversationGameAvatar owner) {
        return owner.eyeWhiteView;
    }

    public static ImageView getEyeSocketView(ConversationGameAvatar owner) {
        return owner.eyeSocketView;
    }

    public static ImageView getEyeSocketWidenView(ConversationGameAvatar owner) {
        return owner.eyeSocketWidenView;
    }

    /**
     * Returns the closed-eyes layer.
     */
    public static ImageView getBackdropImage(ConversationGameAvatar owner) {
        return owner.closedEyesView;
    }

    public static ImageView getLeftEyeView(ConversationGameAvatar owner) {
        return owner.leftEyeView;
    }

    public static ImageView getRightEyeView(ConversationGameAvatar owner) {
        return owner.rightEyeView;
    }

    public static ImageView getLeftBrowView(ConversationGameAvatar owner) {
        return owner.leftBrowView;
    }

    public static ImageView getRightBrowView(ConversationGameAvatar owner) {
        return owner.rightBrowView;
    }

    public static ImageView getNoseView(ConversationGameAvatar owner) {
        return owner.noseView;
    }

    public static ImageView getTongueView(ConversationGameAvatar owner) {
        return owner.tongueView;
    }

    public static ImageView getBottomTeethView(ConversationGameAvatar owner) {
        return owner.bottomTeethView;
    }

    public static ImageView getUpperTeethShadowView(ConversationGameAvatar owner) {
        return owner.upperteethShadowView;
    }

    public static ImageView getTopTeethView(ConversationGameAvatar owner) {
        return owner.topTeethView;
    }

    public static ImageView getOpenLipCutOutShadowView(ConversationGameAvatar owner) {
        return owner.openLipCutOutShadowView;
    }

    public static ImageView getOpenLipCutOutView(ConversationGameAvatar owner) {
        return owner.openLipCutOutView;
    }

    public static ImageView getOpenLipsImageView(ConversationGameAvatar owner) {
        return owner.openLipsView;
    }

    public static ImageView getSmileLipsView(ConversationGameAvatar owner) {
        return owner.smileLipsView;
    }

    public static ImageView getAaLipsView(ConversationGameAvatar owner) {
        return owner.aaLipsView;
    }

    public static ImageView getHairForegroundView(ConversationGameAvatar owner) {
        return owner.hairForegroundView;
    }

    public static int getPlaybackTime(ConversationGameAvatar owner) {
        return owner.playbackTime;
    }

    public static void setPlaybackTime(ConversationGameAvatar owner, int time) {
        owner.playbackTime = time;
    }

    public static ArrayList<HashMap<String, Bitmap>> getBitmapCacheList(ConversationGameAvatar owner) {
        return owner.bitmapCacheList;
    }

    public static ArrayList<ImageView> getCandidateArray(ConversationGameAvatar owner) {
        return owner.candidateArray;
    }

    /** Runs a view change on the UI thread (the lip-sync calls come from its timer thread). */
    public static void onUi(ConversationGameAvatar owner, Runnable runnable) {
        // From the UI thread the runnable runs at once; from any other thread it is queued, so
        // changes apply later than the call but in the order they were posted.
        owner.runOnUiThread(runnable);
    }

    public static void move(final ConversationGameAvatar owner, final View view, final float dx, final float dy, final float degrees, final int duration) {
        onUi(owner, new Runnable() {
            @Override
            public void run() {
                // Offsets and rotation are absolute rather than added to the current ones, so
                // passing zeros returns a part to its layout place; for example dy 3 at density 2
                // moves it 6 px down. Every part fills the frame, so they all rotate about the
                // same centre.
                view.animate().translationX(dx * owner.density).translationY(dy * owner.density).rotation(degrees).setDuration(duration).start();
            }
        });
    }

    public static void show(ConversationGameAvatar owner, final View view, final boolean visible) {
        onUi(owner, new Runnable() {
            @Override
            public void run() {
                // GONE rather than INVISIBLE; in a FrameLayout with full-size children this does
                // not shift the other layers.
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    /** The mouth: closed (smile), open, or open wide. */
    public static void mouth(ConversationGameAvatar owner, boolean open, boolean wide) {
        // Exactly one lip layer is visible at a time: closed shows only the smile, open shows the
        // open lips, and open with wide shows the AA lips; wide is ignored when closed, and the
        // cut-out and its shadow follow open.
        show(owner, owner.openLipsView, open && !wide);
        show(owner, owner.aaLipsView, open && wide);
        show(owner, owner.openLipCutOutView, open);
        show(owner, owner.openLipCutOutShadowView, open);
        show(owner, owner.smileLipsView, !open);
    }

    /** Mouth shape A. */
    public static void showCompletion(ConversationGameAvatar owner) {
        mouth(owner, true, true);
    }

    /** Mouth shape E. */
    public static void showFailure(ConversationGameAvatar owner) {
        mouth(owner, true, false);
    }

    /** Mouth shape I. */
    public static void showHint(ConversationGameAvatar owner) {
        mouth(owner, true, false);
    }

    public static void setMouthIY(ConversationGameAvatar owner) {
        mouth(owner, true, false);
    }

    /** Mouth shapes AA and O. */
    public static void setMouthWide(ConversationGameAvatar owner) {
        mouth(owner, true, true);
    }

    /** Mouth shape U: rounded, and the soft keyboard is put away while the friend speaks. */
    public static void hideKeyboard(final ConversationGameAvatar owner) {
        // The rounded shape reuses the open, not wide, layers.
        mouth(owner, true, false);
        onUi(owner, new Runnable() {
            @Override
            public void run() {
                View focus = owner.getCurrentFocus();
                // With no focused view there is no window token, so nothing is hidden.
                if (focus != null) {
                    ((InputMethodManager) owner.getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
                }
            }
        });
    }

    /** The neutral, closed mouth. */
    public static void clearAnswers(ConversationGameAvatar owner) {
        // The tongue stays hidden after this until setTongueBackward or setTongueForward shows it
        // again.
        mouth(owner, false, false);
        show(owner, owner.tongueView, false);
    }

    public static void setLowerTeethLower(ConversationGameAvatar owner) {
        // The lower teeth drop 3 dp; setLowerTeethUpper puts them back at their layout place.
        move(owner, owner.bottomTeethView, 0, 3, 0, 60);
    }

    public static void setLowerTeethUpper(ConversationGameAvatar owner) {
        move(owner, owner.bottomTeethView, 0, 0, 0, 60);
    }

    public static void setUpperTeethLower(ConversationGameAvatar owner) {
        move(owner, owner.topTeethView, 0, 0, 0, 60);
    }

    public static void setUpperTeethUpper(ConversationGameAvatar owner) {
        // Negative y moves up on screen, so the upper teeth rise 3 dp; setUpperTeethLower returns
        // them to 0.
        move(owner, owner.topTeethView, 0, -3, 0, 60);
    }

    public static void setTongueBackward(ConversationGameAvatar owner) {
        // The tongue is shown first, since clearAnswers may have hidden it.
        show(owner, owner.tongueView, true);
        move(owner, owner.tongueView, 0, 0, 0, 60);
    }

    public static void setTongueForward(ConversationGameAvatar owner) {
        show(owner, owner.tongueView, true);
        move(owner, owner.tongueView, 0, -2, 0, 60);
    }

    public static void showFrown(ConversationGameAvatar owner) {
        show(owner, owner.frownView, true);
    }

    /** Left brow raised. */
    public static void setLevelIndex(ConversationGameAvatar owner, int amount) {
        // The brow rises by half the amount: 10 moves it up 5 dp over 200 ms, and 0 brings it
        // back.
        move(owner, owner.leftBrowView, 0, -amount / 2f, 0, 200);
    }

    /** Right brow raised. */
    public static void setSpeed(ConversationGameAvatar owner, int amount) {
        move(owner, owner.rightBrowView, 0, -amount / 2f, 0, 200);
    }

    /** Emphasis: wide eye sockets and both brows up. */
    public static void setProgress2(ConversationGameAvatar owner, int amount) {
        // The plain sockets are swapped for the widened ones; resetExpression with "emph" swaps
        // them back.
        show(owner, owner.eyeSocketView, false);
        show(owner, owner.eyeSocketWidenView, true);
        setLevelIndex(owner, amount);
        setSpeed(owner, amount);
    }

    public static void eyes(ConversationGameAvatar owner, float dx, float dy, int duration) {
        // Both eyes get the same offset, so they always move together.
        move(owner, owner.leftEyeView, dx, dy, 0, duration);
        move(owner, owner.rightEyeView, dx, dy, 0, duration);
    }

    public static void lookUp(ConversationGameAvatar owner, int duration) {
        eyes(owner, 0, -3, duration);
    }

    public static void lookDown(ConversationGameAvatar owner, int duration) {
        eyes(owner, 0, 3, duration);
    }

    public static void lookLeft(ConversationGameAvatar owner, int duration) {
        eyes(owner, -3, 0, duration);
    }

    public static void lookRight(ConversationGameAvatar owner, int duration) {
        eyes(owner, 3, 0, duration);
    }

    /** Every layer above the neck and clothes shifts (dy) and turns (degrees) together. */
    public static void head(ConversationGameAvatar owner, float dy, float degrees, int duration) {
        // Relies on faceBaseView still being a direct child of the frame built in onCreate.
        ViewGroup face = (ViewGroup) owner.faceBaseView.getParent();
        for (int i = 0; i < face.getChildCount(); i++) {
            View part = face.getChildAt(i);
            // The neck, the kurta and the hair background stay still, while every other layer, the
            // hair foreground included, moves with the face.
            if (part != owner.neckView && part != owner.kurtaView && part != owner.hairBGView) {
                move(owner, part, 0, dy, degrees, duration);
            }
        }
    }

    /** Head turned left. */
    public static void setRound(ConversationGameAvatar owner, int duration) {
        // A rotation of -4 degrees turns the head counterclockwise about the frame's centre.
        head(owner, 0, -4, duration);
    }

    /** Head turned right. */
    public static void setLevel(ConversationGameAvatar owner, int duration) {
        head(owner, 0, 4, duration);
    }

    public static void faceUp(ConversationGameAvatar owner, int duration) {
        head(owner, -3, 0, duration);
    }

    public static void faceDown(ConversationGameAvatar owner, int duration) {
        head(owner, 3, 0, duration);
    }

    /** Undoes one expression type of ExpressionUpdateRunnable (its Reset...Runnable). */
    public static void resetExpression(ConversationGameAvatar owner, String type) {
        // frown, lbr, rbr and emph must match exactly; any type starting with "look" recentres the
        // eyes, and every other type, including an unknown one, recentres the head and undoes its
        // turn.
        if (type.equals("frown")) {
            show(owner, owner.frownView, false);
        } else if (type.equals("lbr")) {
            setLevelIndex(owner, 0);
        } else if (type.equals("rbr")) {
            setSpeed(owner, 0);
        } else if (type.equals("emph")) {
            show(owner, owner.eyeSocketWidenView, false);
            show(owner, owner.eyeSocketView, true);
            setLevelIndex(owner, 0);
            setSpeed(owner, 0);
        } else if (type.startsWith("look")) {
            // Eyes go back to their layout place over 300 ms, slower than the 60 ms mouth moves.
            eyes(owner, 0, 0, 300);
        } else {
            head(owner, 0, 0, 300);
        }
    }
}
