/*
 * Drives the registration screen through Robolectric against the shared backend server. fill types
 * a whole profile into the form, and register presses the register button and waits until the
 * screen finishes. Each test then checks the toast, the next activity, the local databaseManager
 * profile and the server's user records. The activation test fetches the mailed link over plain
 * HTTP, then opens a new menu screen to see the local profile turn active. Each test uses its own
 * email, because the server and its records are created once and kept across tests.
 */
package com.dortatec.dortatec.dortatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.dortatec.backend.Mail;
import com.dortatec.backend.Records;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreatePerfilTest extends AppTest {
    /**
     * Sets every field the form reads. City, spinner position 40 and the checked radio button stay
     * fixed, so callers vary only user, email, password and the three birth-date parts, all given
     * as text.
     */
    private static void fill(createPerfil a, String user, String email, String passw, String d, String m, String y) {
        ((EditText) a.findViewById(R.id.editText_usuario)).setText(user);
        ((EditText) a.findViewById(R.id.editText_email)).setText(email);
        ((EditText) a.findViewById(R.id.editText_passw)).setText(passw);
        ((EditText) a.findViewById(R.id.editText_ciudad)).setText("Dos Hermanas");
        ((Spinner) a.findViewById(R.id.spin_provincia)).setSelection(40);
        ((RadioButton) a.findViewById(R.id.radioButton_m)).setChecked(true);
        ((EditText) a.findViewById(R.id.editText_cumpleD)).setText(d);
        ((EditText) a.findViewById(R.id.editText_cumpleM)).setText(m);
        ((EditText) a.findViewById(R.id.editText_cumpleY)).setText(y);
    }

    /**
     * Builds a fresh screen and submits a valid profile, then blocks until the activity is
     * finishing, which these tests take as the server's acceptance. waitUntil fails the test after
     * 15 seconds otherwise.
     */
    private createPerfil register(String email) throws Exception {
        final createPerfil a = Robolectric.buildActivity(createPerfil.class).setup().get();
        fill(a, "Lucia", email, "secreto1", "7", "3", "1990");
        a.findViewById(R.id.bt_registro).performClick();
        waitUntil(a::isFinishing);
        return a;
    }

    @Test // J5
    public void registersByEmail() throws Exception {
        createPerfil a = register("lucia.j5@correo.example");
        assertEquals(menu.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(a.getString(R.string.msg_active_user), ShadowToast.getTextOfLatestToast());
        // Read back locally, day "7" and month "3" come out zero-padded as 07/03/1990, spinner
        // position 40 as Sevilla, and the checked radio button as female "1". The account starts
        // inactive ("0").
        databaseManager bbdd = new databaseManager(a);
        ContentValues p = bbdd.get();
        assertEquals("Lucia", p.getAsString("username"));
        assertEquals("07/03/1990", p.getAsString("fx_naci_all"));
        assertEquals("Sevilla", p.getAsString("no_prov"));
        assertEquals("1", p.getAsString("female"));
        assertEquals("0", bbdd.get_Profile_Active().getAsString("in_active"));
        // The server row carries the same data, with spinner position 40 stored as province code
        // "41".
        Map<String, String> u = server.records.user("lucia.j5@correo.example");
        assertEquals("secreto1", u.get("user_passw"));
        assertEquals("41", u.get("cod_provincia"));
        assertEquals("07/03/1990", u.get("fx_birthdate"));
        assertEquals("0", u.get("in_active"));
    }

    @Test // J5 form checks and a second account with the same email
    public void refusesBadForms() throws Exception {
        createPerfil a = Robolectric.buildActivity(createPerfil.class).setup().get();
        // Each row holds user, email, password, day, month, year and the toast expected. Every row
        // breaks exactly one rule while the other fields stay valid: empty email, a user name with
        // a space, an email ending at "@", a five-letter password, day 32, month 13, year 1850.
        String[][] cases = {
                {"Lucia", "", "secreto1", "7", "3", "1990", a.getString(R.string.complete_all_fields)},
                {"Lucia Gil", "l@correo.example", "secreto1", "7", "3", "1990", a.getString(R.string.user_not_valid)},
                {"Lucia", "lucia@", "secreto1", "7", "3", "1990", a.getString(R.string.email_not_valid)},
                {"Lucia", "l@correo.example", "corta", "7", "3", "1990", a.getString(R.string.password_min_6_characters)},
                {"Lucia", "l@correo.example", "secreto1", "32", "3", "1990", a.getString(R.string.day_not_valid)},
                {"Lucia", "l@correo.example", "secreto1", "7", "13", "1990", a.getString(R.string.month_not_valid)},
                {"Lucia", "l@correo.example", "secreto1", "7", "3", "1850", a.getString(R.string.year_not_valid)}};
        // One screen serves every case, and the toast is read right after the click without
        // waiting, so these checks are expected to run before any request is made.
        for (String[] c : cases) {
            fill(a, c[0], c[1], c[2], c[3], c[4], c[5]);
            a.findViewById(R.id.bt_registro).performClick();
            assertEquals(c[6], ShadowToast.getTextOfLatestToast());
        }
        // Seeds the server with the email already taken, so the form passes its own checks and
        // only the server refuses it. That refusal comes back asynchronously, hence waitUntil on
        // the toast.
        server.records.users.add(Records.row("user_email", "ya.j5@correo.example", "user_passw", "otra123"));
        fill(a, "Lucia", "ya.j5@correo.example", "secreto1", "7", "3", "1990");
        a.findViewById(R.id.bt_registro).performClick();
        waitUntil(() -> "El email ya.j5@correo.example ya está registrado".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the screen stays open and nothing is stored locally: ifexist reports
        // no rows.
        assertFalse(a.isFinishing());
        assertFalse(new databaseManager(a).ifexist().getAsBoolean("rows"));
    }

    @Test // J8
    public void activatesThroughTheMailLink() throws Exception {
        register("lucia.j8@correo.example");
        menu m = Robolectric.buildActivity(menu.class).setup().get();
        // While the profile is inactive, the questions entry only reminds the user to check the
        // mail and starts the menu again instead of the questions.
        shadowOf(m).clickMenuItem(R.id.questions);
        assertEquals("Comprueba tu correo lucia.j8@correo.example para activar tu cuenta", ShadowToast.getTextOfLatestToast());
        assertEquals(menu.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        String link = null;
        // Keeps the first http token of the last mail sent to this address. Fetching it directly,
        // as a browser would, should return a page containing "activada".
        for (Mail mail : server.outbox) {
            Matcher x = Pattern.compile("http\\S+").matcher(mail.body);
            if (mail.to.equals("lucia.j8@correo.example") && x.find()) link = x.group();
        }
        try (InputStream in = new URL(link).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("activada"));
        }
        // A new menu screen is expected to learn the state from the server, show the activation
        // toast and store "1" locally. After that, the questions entry opens questions_menu.
        final menu m2 = Robolectric.buildActivity(menu.class).setup().get();
        waitUntil(() -> "Perfil Activado :)".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", new databaseManager(m2).get_Profile_Active().getAsString("in_active"));
        shadowOf(m2).clickMenuItem(R.id.questions);
        assertEquals(questions_menu.class.getName(), shadowOf(m2).getNextStartedActivity().getComponent().getClassName());
    }
}
