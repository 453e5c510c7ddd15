/*
 * Drives the main menu's option items against a stored profile built in the @Before method, and
 * keeps one menu instance per test in screen. Each test clicks an item through the activity shadow
 * and then reads the started intent, the latest dialog or the latest toast. Covered are: the
 * screen each option opens; the suggestion dialog refusing an empty message and then mailing the
 * contact address through the server outbox; the exit confirmation restarting login with an EXIT
 * extra; and an account marked inactive being sent back to the menu.
 */
package com.dortatec.dortatec.dortatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.dortatec.backend.BackendServer;
import com.dortatec.backend.Mail;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class MenuOptionsTest extends AppTest {
    private menu screen;

    @Before
    public void activeProfile() {
        databaseManager bbdd = new databaseManager(RuntimeEnvironment.getApplication());
        bbdd.add("9774d56d682e549c", "pablo", "pablo@opciones.example", "01/02/1990", "Madrid", "0", "modelo", "unknow",
                "15", "Madrid", "1", null);
        bbdd.update_curse("quest");
        bbdd.update_curse("friends");
        bbdd.update_curse("shop");
        screen = Robolectric.buildActivity(menu.class).setup().get();
    }

    @Test // J10
    public void optionsOpenTheirScreens() {
        // items and screens are parallel arrays: items[i] must open screens[i], so both need the
        // same length and order.
        int[] items = {R.id.questions, R.id.friends, R.id.profile, R.id.buy, R.id.menu_preferences};
        Class<?>[] screens = {questions_menu.class, friends_menu.class, profileUser.class, points_menu.class, preferences.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(screen).clickMenuItem(items[i]);
            // getNextStartedActivity removes the intent from the shadow's queue, so each pass sees
            // only the intent from its own click.
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // The raw cast lets buildActivity take a Class<?> from the array, and passing the
            // started intent creates each screen as the menu would start it.
            @SuppressWarnings("unchecked")
            Activity opened = Robolectric.buildActivity((Class<Activity>) screens[i], next).setup().get();
            // An opened screen must neither finish nor start another activity during setup.
            assertFalse(opened.isFinishing());
            assertNull(shadowOf(opened).getNextStartedActivity());
        }
    }

    @Test // J11 (and an empty message is refused)
    public void suggestionReachesTheOutbox() throws Exception {
        shadowOf(screen).clickMenuItem(R.id.menu_suggestion);
        Dialog d = ShadowDialog.getLatestDialog();
        // The first click is made with the message field empty and must be refused with a toast.
        d.findViewById(R.id.button_suggestions).performClick();
        assertEquals("Debes rellenar un mensaje a enviar", ShadowToast.getTextOfLatestToast());
        ((EditText) d.findViewById(R.id.editText_contact)).setText("Más preguntas rápidas, por favor");
        d.findViewById(R.id.button_suggestions).performClick();
        // The send completes asynchronously, so the outbox is read only after the thanks toast
        // appears.
        waitUntil(() -> "Mensaje enviado. ¡Gracias por escribirnos!".equals(ShadowToast.getTextOfLatestToast()));
        // The newest mail is the last entry in the outbox list.
        Mail mail = server.outbox.get(server.outbox.size() - 1);
        assertEquals(BackendServer.CONTACT_ADDRESS, mail.to);
        assertTrue(mail.body.contains("pablo@opciones.example"));
        assertTrue(mail.body.contains("Más preguntas rápidas, por favor"));
    }

    @Test // J12
    public void exitRestartsTheLoginToQuit() {
        shadowOf(screen).clickMenuItem(R.id.menu_exit);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper after the positive button lets any work posted by the dialog run
        // before the started intent is read.
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(loginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("EXIT", false));
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing login instance to the top and clears the
        // activities above it, so together with EXIT the whole stack returns to login.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test // an account waiting for activation: each gated option reopens the menu once
    public void inactiveAccountReopensTheMenuOnce() {
        // The account is marked inactive after the menu has been built, so the check must happen
        // when an item is clicked.
        new databaseManager(screen).update_in_active("0");
        for (int item : new int[]{R.id.questions, R.id.friends, R.id.profile, R.id.buy}) {
            shadowOf(screen).clickMenuItem(item);
            assertEquals("Comprueba tu correo pablo@opciones.example para activar tu cuenta", ShadowToast.getTextOfLatestToast());
            // Each gated item must start exactly one menu intent; the second read finding nothing
            // proves there was no extra start.
            assertEquals(menu.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
    }
}
