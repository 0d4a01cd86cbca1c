/*
 * Timer callback that works out which phone and which expressions are due at the avatar's
 * timeCounter. Mouth shapes are set directly from this thread, while expression changes are posted
 * to the main looper with a delayed undo. Each tick adds 20 ms to timeCounter, and the task
 * cancels itself and the avatar's intervalTimer once the line's phones have run out.
 */
package com.SyleNex.practice.speaknlearn;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.TimerTask;

/**
 * Lip sync of one spoken line of a CAFragmentAvatar (onAudioPlaying starts it every 20 ms). The
 * phones of line startFrom in phoneMappings ({start, phone}, start in ms) pick the mouth shape;
 * the entries of expressionMappings for the line ({start, end, type[]}) raise brows, frown,
 * emphasise, look or turn the head between their start and end. After the last phone the mouth
 * goes back to the neutral smile and the timer stops.
 */
public class LipSyncTask extends TimerTask {
    public final CAFragmentAvatar avatar;
    /**
     * Index into both phoneMappings and expressionMappings, so the two arrays must use the same
     * line order.
     */
    public final int index;
    /**
     * Last mouth shape applied, so the same phone across many ticks is only applied once.
     */
    public String lastPhone = "";

    public LipSyncTask(CAFragmentAvatar avatar, int index) {
        this.avatar = avatar;
        this.index = index;
    }

    @Override
    public void run() {
        try {
            // A bad index or malformed entry throws and lands in the catch, which stops the task.
            JSONArray phones = avatar.phoneMappings.getJSONArray(index);
            String phone = null;
            // The scan runs backwards, so the latest phone whose start has passed wins; with
            // starts 0, 120 and 250 and timeCounter 140, index 2 fails and index 1 (120) is
            // chosen. Before the first start no phone matches and the mouth is left alone.
            for (int i = phones.length() - 1; i >= 0; i--) {
                if (avatar.timeCounter >= Integer.parseInt(phones.getJSONObject(i).getString("start"))) {
                    phone = phones.getJSONObject(i).getString("phone");
                    break;
                }
            }
            if (phone != null && !phone.equals(lastPhone)) {
                lastPhone = phone;
                applyPhone(phone);
            }
            // expressionMappings may be absent or shorter than phoneMappings; either way only lip
            // sync runs.
            if (avatar.expressionMappings != null && index < avatar.expressionMappings.length()) {
                JSONArray expressions = avatar.expressionMappings.getJSONArray(index);
                for (int i = 0; i < expressions.length(); i++) {
                    final JSONObject expression = expressions.getJSONObject(i);
                    // The isCompleted mark is written into the shared JSON, so each entry fires
                    // once for as long as avatar.expressionMappings keeps that array.
                    if (!expression.has("isCompleted") && avatar.timeCounter >= Integer.parseInt(expression.getString("start"))) {
                        expression.put("isCompleted", true);
                        // With start 500 and end 1300 the undo is posted 800 ms after the
                        // expression starts.
                        final int duration = Integer.parseInt(expression.getString("end")) - Integer.parseInt(expression.getString("start"));
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                applyExpression(expression.optJSONArray("type"), true);
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        applyExpression(expression.optJSONArray("type"), false);
                                    }
                                }, duration);
                            }
                        });
                    }
                }
            }
            // One tick adds 20 ms, matching the timer period, so timeCounter tracks elapsed
            // playback.
            avatar.timeCounter += 20;
            // The last phone is held for 200 ms before the mouth resets; with a last start of
            // 1500, the stop happens on the tick that takes timeCounter past 1700. An empty phone
            // list stops on the first tick.
            if (phones.length() == 0 || avatar.timeCounter > Integer.parseInt(phones.getJSONObject(phones.length() - 1).getString("start")) + 200) {
                avatar.neutralSmile();
                cancel();
                avatar.intervalTimer.cancel();
            }
        } catch (Exception e) {
            // Only this task is cancelled here; avatar.intervalTimer itself is not cancelled.
            cancel();
        }
    }

    /** ARPAbet phone to mouth shape; closed-lip phones show the neutral mouth. */
    public final void applyPhone(String phone) {
        // Stress digits are stripped and case is folded, so "ah1" and "AH0" both become "AH".
        String p = phone.replaceAll("[0-9]", "").toUpperCase();
        if (p.equals("AA") || p.equals("AH") || p.equals("AY") || p.equals("AW") || p.equals("HH")) {
            avatar.shapeA();
        } else if (p.equals("AE") || p.equals("EH") || p.equals("EY")) {
            avatar.shapeE();
        } else if (p.equals("IH") || p.equals("K") || p.equals("G") || p.equals("NG")) {
            avatar.shapeI();
        } else if (p.equals("IY") || p.equals("Y") || p.equals("S") || p.equals("Z") || p.equals("SH") || p.equals("ZH") || p.equals("CH") || p.equals("JH")) {
            avatar.shapeIY();
        } else if (p.equals("AO") || p.equals("OW") || p.equals("OY") || p.equals("ER") || p.equals("R")) {
            avatar.shapeO();
        } else if (p.equals("UH") || p.equals("UW") || p.equals("W")) {
            avatar.shapeU();
        } else if (p.equals("TH") || p.equals("DH") || p.equals("L") || p.equals("N") || p.equals("T") || p.equals("D")) {
            // Tongue-tip phones reuse the E mouth and return early, so they are the only ones that
            // skip tongueBackward.
            avatar.shapeE();
            avatar.tongueForward();
            return;
        } else {
            avatar.neutralSmile();
        }
        // Every other branch, including the neutral fallback, pulls the tongue back.
        avatar.tongueBackward();
    }

    /** Starts (on) or undoes (off) the movements of an expression entry; runs on the UI thread. */
    public final void applyExpression(JSONArray types, boolean on) {
        // An entry without a type array does nothing; unknown type names are ignored.
        if (types == null) {
            return;
        }
        for (int i = 0; i < types.length(); i++) {
            String type = types.optString(i);
            if (type.equalsIgnoreCase("frown")) {
                if (on) avatar.showFrown(); else avatar.hideFrown();
            } else if (type.equalsIgnoreCase("lbr")) {
                if (on) avatar.leftBrowRaise(10); else avatar.leftBrowDown(10);
            } else if (type.equalsIgnoreCase("rbr")) {
                if (on) avatar.rightBrowRaise(10); else avatar.rightBrowDown(10);
            } else if (type.equalsIgnoreCase("emph")) {
                // The same call runs for both on and off.
                avatar.emphasis(10);
            } else if (type.equalsIgnoreCase("look up")) {
                // Each look or rotate ends by recentring, so an overlapping entry of the same kind
                // is recentred too when the first one ends.
                if (on) avatar.lookUp(300); else avatar.lookCenter(300);
            } else if (type.equalsIgnoreCase("look down")) {
                if (on) avatar.lookDown(300); else avatar.lookCenter(300);
            } else if (type.equalsIgnoreCase("look left")) {
                if (on) avatar.lookLeft(300); else avatar.lookCenter(300);
            } else if (type.equalsIgnoreCase("look right")) {
                if (on) avatar.lookRight(300); else avatar.lookCenter(300);
            } else if (type.equalsIgnoreCase("rotate left")) {
                if (on) avatar.rotateLeft(300); else avatar.rotateCenter(300);
            } else if (type.equalsIgnoreCase("rotate right")) {
                if (on) avatar.rotateRight(300); else avatar.rotateCenter(300);
            }
        }
    }
}
