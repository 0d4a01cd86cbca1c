/*
 * Builds the avatar as one FrameLayout of full-size ImageViews, one per face or body part, stacked
 * in the order they are added so that later parts draw over earlier ones. Every change goes
 * through two helpers. move records a view's own offset and animates it with the current head
 * offset added. head stores a new head offset and re-runs move on every layer except the kurta and
 * neck, so each layer keeps its own offset inside the new head pose. show toggles layers. Both
 * helpers post their view work through onUi.
 */
package com.SyleNex.practice.speaknlearn;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.SyleNex.tasks.CAFragment;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

/**
 * The chat bot's avatar in the comic chat (ConversationGameAdvanceAvatar). Each face part is a
 * stacked ImageView (the fields ending in 2) showing its base bitmap (the field of the same name
 * without 2). A spoken line is played by LipSyncTimerTask: lipSyncData and movementData are keyed
 * by line; their times are multiplied by timeMultiplier and compared with timeCounter. The moves
 * shift, turn and show layers with short view animations on the UI thread.
 */
public class CAFragmentComicAvatarChatBot extends CAFragment {

    /**
     * Read by onCreateView, so they must be set before the view is created; a null leaves that
     * layer blank.
     */
    public Bitmap hairBG, neck, kurta, chinShadow, chin, extendedChin, faceBase, faceCutOutTop, wrinkleDisturbed, eyeWhite, eyeSocket, eyeSocketWiden, leftEye, rightEye, closedEyes, leftBrow, rightBrow, nose, tongue, bottomTeeth, upperteethShadow, topTeeth, openLipCutOutShadow, openLipCutOut, openLips, smileLips, aaLips;
    /**
     * hairForeground has no bitmap field; it is added last with no image, so it is the top layer.
     */
    public ImageView hairBG2, neck2, kurta2, chinShadow2, chin2, extendedChin2, faceBase2, faceCutOutTop2, wrinkleDisturbed2, eyeWhite2, eyeSocket2, eyeSocketWiden2, leftEye2, rightEye2, closedEyes2, leftBrow2, rightBrow2, nose2, tongue2, bottomTeeth2, upperteethShadow2, topTeeth2, openLipCutOutShadow2, openLipCutOut2, openLips2, smileLips2, aaLips2, hairForeground;
    /**
     * Set in onAttach; onUi needs it, together with layers, before any view change can run.
     */
    public Activity mActivity;
    public JSONObject lipSyncData = new JSONObject();
    public JSONObject movementData = new JSONObject();
    public int timeMultiplier = 10;
    public int timeCounter = 0;
    public Timer intervalTimer;
    /**
     * Converts dp offsets to pixels; stays 1 until onAttach reads the screen density.
     */
    public float density = 1f;
    /**
     * These two fields are only read back through the static getters below.
     */
    public ArrayList<ImageView> newElementViews = new ArrayList<>();
    public HashMap<String, HashMap<String, Bitmap>> replacementBitmaps = new HashMap<>();
    public FrameLayout layers;
    /**
     * Last local offset per view as {dx dp, dy dp, rotation degrees}, kept so head can re-apply it
     * under a new head pose.
     */
    private final HashMap<View, float[]> localOffsets = new HashMap<>();
    /**
     * Current head shift in dp and turn in degrees, added by move to every layer except kurta2 and
     * neck2.
     */
    private float headDy = 0f;
    private float headDegrees = 0f;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // For example, a density of 2.0 turns a 3 dp eye move into 6 px.
        density = activity.getResources().getDisplayMetrics().density;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layers = new FrameLayout(inflater.getContext());
        hairBG2 = addPart(layers, hairBG);
        neck2 = addPart(layers, neck);
        kurta2 = addPart(layers, kurta);
        chinShadow2 = addPart(layers, chinShadow);
        chin2 = addPart(layers, chin);
        extendedChin2 = addPart(layers, extendedChin);
        faceBase2 = addPart(layers, faceBase);
        faceCutOutTop2 = addPart(layers, faceCutOutTop);
        wrinkleDisturbed2 = addPart(layers, wrinkleDisturbed);
        eyeWhite2 = addPart(layers, eyeWhite);
        eyeSocket2 = addPart(layers, eyeSocket);
        eyeSocketWiden2 = addPart(layers, eyeSocketWiden);
        leftEye2 = addPart(layers, leftEye);
        rightEye2 = addPart(layers, rightEye);
        closedEyes2 = addPart(layers, closedEyes);
        leftBrow2 = addPart(layers, leftBrow);
        rightBrow2 = addPart(layers, rightBrow);
        nose2 = addPart(layers, nose);
        tongue2 = addPart(layers, tongue);
        bottomTeeth2 = addPart(layers, bottomTeeth);
        upperteethShadow2 = addPart(layers, upperteethShadow);
        topTeeth2 = addPart(layers, topTeeth);
        openLipCutOutShadow2 = addPart(layers, openLipCutOutShadow);
        openLipCutOut2 = addPart(layers, openLipCutOut);
        openLips2 = addPart(layers, openLips);
        smileLips2 = addPart(layers, smileLips);
        aaLips2 = addPart(layers, aaLips);
        hairForeground = addPart(layers, null);
        // Alternate layers start hidden; the moves show them later in place of their base layers.
        wrinkleDisturbed2.setVisibility(View.GONE);
        eyeSocketWiden2.setVisibility(View.GONE);
        closedEyes2.setVisibility(View.GONE);
        openLips2.setVisibility(View.GONE);
        aaLips2.setVisibility(View.GONE);
        tongue2.setVisibility(View.GONE);
        return layers;
    }

    public final ImageView addPart(FrameLayout parent, Bitmap bitmap) {
        ImageView view = new ImageView(parent.getContext());
        view.setImageBitmap(bitmap);
        // MATCH_PARENT gives every layer the same bounds, so they share one default rotation pivot
        // at the centre and turn together.
        parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void pageScrollStateChanged() {
    }

    @Override
    public void setVisibility(boolean visible) {
    }

    public static ArrayList<ImageView> getNewElementViews(CAFragmentComicAvatarChatBot avatar) {
        return avatar.newElementViews;
    }

    public static HashMap<String, HashMap<String, Bitmap>> getReplacementBitmaps(CAFragmentComicAvatarChatBot avatar) {
        return avatar.replacementBitmaps;
    }

    /** Runs a view change on the UI thread (the lip-sync calls come from its timer thread). */
    public final void onUi(Runnable runnable) {
        // Calls made before onAttach or onCreateView are dropped, not queued.
        if (mActivity != null && layers != null) {
            mActivity.runOnUiThread(runnable);
        }
    }

    public final void move(final View view, final float dx, final float dy, final float rotation, final int duration) {
        // Recorded before the UI check, so even a dropped animation's offset is re-applied by a
        // later head call.
        localOffsets.put(view, new float[]{dx, dy, rotation});
        // The clothes and neck stay put while the head shifts and turns.
        final float headY = (view == kurta2 || view == neck2) ? 0f : headDy;
        final float headTurn = (view == kurta2 || view == neck2) ? 0f : headDegrees;
        onUi(new Runnable() {
            @Override
            public void run() {
                // Translations are absolute, not cumulative. For example, with density 2 and
                // headDy 3, an eye moved with dy -3 ends at translationY (-3+3)*2 = 0 px. Rotation
                // is in degrees and is not scaled.
                view.animate().translationX(dx * density).translationY((dy + headY) * density).rotation(rotation + headTurn).setDuration(duration).start();
            }
        });
    }

    public final void show(final View view, final boolean visible) {
        onUi(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * open and wide shows aaLips; open and not wide shows openLips; closed shows only smileLips.
     * Both lip cut-out layers follow open.
     */
    public final void mouth(boolean open, boolean wide) {
        show(openLips2, open && !wide);
        show(aaLips2, open && wide);
        show(smileLips2, !open);
        show(openLipCutOut2, open);
        show(openLipCutOutShadow2, open);
    }

    /**
     * The vowel shapes map to only two mouth states: A and O open wide, the rest open narrow.
     */
    public void shapeA() { mouth(true, true); }
    public void shapeE() { mouth(true, false); }
    public void shapeI() { mouth(true, false); }
    public void shapeIY() { mouth(true, false); }
    public void shapeO() { mouth(true, true); }
    public void shapeU() { mouth(true, false); }
    public void neutralSmile() { mouth(false, false); show(tongue2, false); }
    /**
     * Teeth moves use a fixed 60 ms; a positive dy is downward.
     */
    public void lowerdownLowerTeeth() { move(bottomTeeth2, 0, 3, 0, 60); }
    public void normalLowerTeeth() { move(bottomTeeth2, 0, 0, 0, 60); }
    public void raiseUpperTeeth() { move(topTeeth2, 0, -3, 0, 60); }
    public void normalUpperTeeth() { move(topTeeth2, 0, 0, 0, 60); }
    public void tongueForward() { show(tongue2, true); move(tongue2, 0, -2, 0, 60); }
    public void tongueBackward() { show(tongue2, true); move(tongue2, 0, 0, 0, 60); }
    public void showFrown() { show(wrinkleDisturbed2, true); }
    public void disableFrown(int duration) { show(wrinkleDisturbed2, false); }
    public void leftBrowRaise(int duration) { move(leftBrow2, 0, -4, 0, duration); }
    public void leftBrowOriginal(int duration) { move(leftBrow2, 0, 0, 0, duration); }
    public void rightBrowRaise(int duration) { move(rightBrow2, 0, -4, 0, duration); }
    public void rightBrowOriginal(int duration) { move(rightBrow2, 0, 0, 0, duration); }
    /**
     * Swaps the eye socket for its widened layer and raises both brows by 4 dp.
     */
    public void emphasis(int duration) { show(eyeSocket2, false); show(eyeSocketWiden2, true); leftBrowRaise(duration); rightBrowRaise(duration); }
    public void nomal(int duration) { show(eyeSocketWiden2, false); show(eyeSocket2, true); leftBrowOriginal(duration); rightBrowOriginal(duration); }
    public void lookUp(int duration) { eyes(0, -3, duration); }
    public void lookDown(int duration) { eyes(0, 3, duration); }
    public void lookLeft(int duration) { eyes(-3, 0, duration); }
    public void lookRight(int duration) { eyes(3, 0, duration); }
    public void lookStraight(int duration) { eyes(0, 0, duration); }

    /**
     * Both eyes always get the same offset, so they look the same way.
     */
    public final void eyes(float dx, float dy, int duration) {
        move(leftEye2, dx, dy, 0, duration);
        move(rightEye2, dx, dy, 0, duration);
    }

    /**
     * Positive rotation is clockwise on Android, so rotateLeft turns the head by -4 degrees.
     * faceUp and faceDown shift the head by 3 dp instead.
     */
    public void rotateLeft(int duration) { head(0, -4, duration); }
    public void rotateRight(int duration) { head(0, 4, duration); }
    public void faceUp(int duration) { head(-3, 0, duration); }
    public void faceDown(int duration) { head(3, 0, duration); }
    public void rotateToDefault(int duration) { head(0, 0, duration); }

    /** Shifts (dy) and turns (degrees) every layer above the clothes together. */
    public final void head(final float dy, final float degrees, final int duration) {
        // Stored before the loop, because move reads these fields for each layer.
        headDy = dy;
        headDegrees = degrees;
        // Before onCreateView, layers is null and only the head pose is stored.
        for (int i = 0; layers != null && i < layers.getChildCount(); i++) {
            View child = layers.getChildAt(i);
            if (child != kurta2 && child != neck2) {
                // A layer never moved has no entry and gets zero offsets. Otherwise its own offset
                // survives the head move. For example, a left brow raised by -4 dp under head(3,
                // 0, d) ends at (-4+3) dp.
                float[] local = localOffsets.get(child);
                move(child, local == null ? 0 : local[0], local == null ? 0 : local[1], local == null ? 0 : local[2], duration);
            }
        }
    }

    /** A movement without a method of its own ("smile", "blink"); other names are ignored. */
    public void genericmovements(String type) {
        // "smile" gives the closed smiling mouth and hides the tongue.
        if (type.equalsIgnoreCase("smile")) {
            neutralSmile();
        } else if (type.equalsIgnoreCase("blink")) {
            show(closedEyes2, true);
        }
    }

    /** Undoes genericmovements. */
    public void genericdiasablemovements(String type) {
        // Only a blink is undone; any other name leaves the layers as they are.
        if (type.equalsIgnoreCase("blink")) {
            show(closedEyes2, false);
        }
    }
}
