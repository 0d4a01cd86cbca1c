package com.SyleNex.shortcuts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.SyleNex.chat.support.ChooseHelplineType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** EP-02: a published launcher shortcut opens its screen, which forwards to the feature. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutHelperTest {

    @Test
    public void theHelplineShortcutOpensTheHelplineChooser() {
        Context context = RuntimeEnvironment.getApplication();
        new ShortcutHelper(context).addShortCut("helpline", 1);

        ShortcutInfo shortcut = context.getSystemService(ShortcutManager.class).getDynamicShortcuts().get(0);
        assertEquals("English Helpline", shortcut.getShortLabel().toString());
        Intent[] intents = shortcut.getIntents();
        HelplineShortCutActivity opened = Robolectric.buildActivity(HelplineShortCutActivity.class, intents[intents.length - 1]).setup().get();
        assertEquals(ChooseHelplineType.class.getName(),
                shadowOf(opened).getNextStartedActivity().getComponent().getClassName());
    }
}
