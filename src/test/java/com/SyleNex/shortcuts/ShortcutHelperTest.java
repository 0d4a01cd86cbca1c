/*
 * Opens the landing screen so that it publishes its dynamic launcher shortcuts, then follows two
 * of them. The helpline shortcut's intent starts its shortcut activity, which must forward to the
 * helpline chooser. The multiplayer shortcut's intent forwards to the challenges screen, whose
 * games and ticket count must draw ink, and whose ticket info row must show the ticket sheet when
 * tapped.
 */
package com.SyleNex.shortcuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.View;

import com.SyleNex.chat.support.ChooseHelplineType;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.practice.multiplayer.ChallengesIndexActivity;
import com.google.firebase.FirebaseApp;
import com.SyleNex.common.WindowPicture;
import com.helloenglish.ielts.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The landing screen publishes the launcher shortcuts; the helpline one forwards to the helpline, the multiplayer one to the challenges. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutHelperTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theHelplineShortcutOpensTheHelplineChooser() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // On a device FirebaseInitProvider does this at launch; Robolectric starts providers only on first use.
        FirebaseApp.initializeApp(context);
        // setup() drives the landing screen through create, start and resume, and the shortcuts
        // are read only after that.
        Robolectric.buildActivity(NewMainActivity.class, new Intent().putExtra("fragmentNumber", 2)).setup();

        List<ShortcutInfo> shortcuts = context.getSystemService(ShortcutManager.class).getDynamicShortcuts();
        // Exactly four shortcuts are expected. If none has the id "helpline", shortcut stays null
        // and the label check below throws a NullPointerException.
        assertEquals(4, shortcuts.size());
        ShortcutInfo shortcut = null;
        for (ShortcutInfo each : shortcuts) {
            if (each.getId().equals("helpline")) {
                shortcut = each;
            }
        }
        assertEquals("English Helpline", shortcut.getShortLabel().toString());
        Intent[] intents = shortcut.getIntents();
        // A shortcut's intents form a back stack whose last entry is the one launched, so only
        // that entry is handed to the shortcut activity.
        HelplineShortCutActivity opened = Robolectric.buildActivity(HelplineShortCutActivity.class, intents[intents.length - 1]).setup().get();
        assertEquals(ChooseHelplineType.class.getName(),
                shadowOf(opened).getNextStartedActivity().getComponent().getClassName());

        // with no game played yet, the multiplayer shortcut opens the challenges, whose ticket count opens the ticket sheet
        for (ShortcutInfo each : shortcuts) {
            if (each.getId().equals("multiplayer")) {
                intents = each.getIntents();
            }
        }
        MultiPlayerShortCutActivity multiplayer = Robolectric.buildActivity(MultiPlayerShortCutActivity.class, intents[intents.length - 1]).setup().get();
        // Robolectric records started activities but does not launch them, so the challenges
        // screen is built by hand from the intent the multiplayer shortcut activity started.
        ChallengesIndexActivity challenges = Robolectric.buildActivity(ChallengesIndexActivity.class,
                shadowOf(multiplayer).getNextStartedActivity()).setup().get();
        // the two games and the ticket count are drawn
        assertTrue(WindowPicture.inkIn(challenges, challenges.findViewById(R.id.quizathonImage), "challenges-index") > 0);
        assertTrue(WindowPicture.inkIn(challenges, challenges.findViewById(R.id.pointTextSpell), "challenges-index") > 0);
        assertTrue(WindowPicture.inkIn(challenges, challenges.findViewById(R.id.ticketCount), "challenges-index") > 0);
        challenges.findViewById(R.id.ticketInfoLayout).performClick();
        // Visibility is checked right after the click, before the looper runs, so the sheet must
        // be shown synchronously. The idle that follows lets posted drawing work finish before the
        // heading is checked for ink.
        assertEquals(View.VISIBLE, challenges.findViewById(R.id.ticketBuyLayout).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(WindowPicture.inkIn(challenges, challenges.findViewById(R.id.buyHeading), "challenges-tickets") > 0);
    }
}
