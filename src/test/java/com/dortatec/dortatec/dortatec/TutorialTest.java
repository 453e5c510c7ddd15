/*
 * For each of three screens, checks that the first opening starts its tutorial. It then checks
 * that, once pressing imageButton_curse finishes the tutorial, opening the screen again starts no
 * tutorial. The three visits run in order inside one test and share one application, so each
 * second build sees what its first visit left behind.
 */
package com.dortatec.dortatec.dortatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class TutorialTest extends AppTest {
    private static void firstVisit(Class<? extends Activity> screen, Class<? extends Activity> tutorial) {
        Activity first = Robolectric.buildActivity(screen).setup().get();
        Intent opened = shadowOf(first).getNextStartedActivity();
        assertEquals(tutorial.getName(), opened.getComponent().getClassName());
        // Built from the intent the screen sent, so the tutorial receives the same extras.
        Activity curse = Robolectric.buildActivity(tutorial, opened).setup().get();
        curse.findViewById(R.id.imageButton_curse).performClick();
        assertTrue(curse.isFinishing());
        Activity second = Robolectric.buildActivity(screen).setup().get();
        Intent next = shadowOf(second).getNextStartedActivity();
        // Passes when nothing starts, or when something other than the tutorial starts.
        assertTrue(next == null || !tutorial.getName().equals(next.getComponent().getClassName()));
    }

    @Test
    public void firstVisitsOpenTheirTutorialOnce() {
        new databaseManager(RuntimeEnvironment.getApplication()).add("a1", "ana", "ana@curse.example", "01/02/1990",
                "Madrid", "1", "modelo", "unknow", "15", "Madrid", "1", null);
        firstVisit(questions_menu.class, ShowCurseQuests.class);
        firstVisit(friends_menu.class, ShowCurseFriends.class);
        firstVisit(points_menu.class, ShowCurseShop.class);
    }
}
