package com.SyleNex.teachers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import com.SyleNex.database.entity.TeacherListDB;
import com.SyleNex.premium.CAPlansActivity;
import com.SyleNex.premium.credits.P2CreditsManager;
import com.helloenglish.ielts.R;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** TE-01: a teacher's free slots are listed; a learner with no class credits who proceeds is sent to the plans. */
@RunWith(RobolectricTestRunner.class)
public class BookPrivateClassTest {

    @Test
    public void withoutClassCreditsProceedOpensThePlans() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        P2CreditsManager.instance = null; // no credits carried over from an earlier test's user
        try {
            Context context = RuntimeEnvironment.getApplication();
            TeacherListDB teacher = new TeacherListDB();
            teacher.helloCode = "HC1001";
            teacher.name = "Meera Iyer";
            teacher.price = "1";
            teacher.topic = "Spoken English";
            ChooseTeacherSlotActivity screen = Robolectric.buildActivity(ChooseTeacherSlotActivity.class,
                    new Intent(context, ChooseTeacherSlotActivity.class).putExtra("item", teacher).putExtra("calledFrom", "teachers")).setup().get();
            ExpandableListView list = screen.findViewById(R.id.expandListView);
            for (int i = 0; i < 100 && list.getExpandableListAdapter() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(list.getExpandableListAdapter().getGroupCount() > 0);
            assertEquals(View.GONE, screen.findViewById(R.id.noSlot).getVisibility());

            screen.findViewById(R.id.proceedButton).performClick();
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(CAPlansActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }
}
