/*
 * Tests the settings screen: privacy choices for e-mail and age, switching received questionnaires
 * off and on, and deleting the account. open() creates a unique user locally, and on the server
 * when asked, then builds the screen. tap() clicks a preference's row in the list the way a person
 * would, and yes() confirms the latest alert. Results are checked in the preference summary, the
 * default shared preferences, the server records and the local database. For a hidden e-mail, a
 * direct HTTP post to the friends-info endpoint is also checked.
 */
package com.dortatec.dortatec.dortatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dortatec.backend.Records;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

public class PreferencesTest extends AppTest {
    private final databaseManager bbdd = new databaseManager(RuntimeEnvironment.getApplication());
    private String email;

    private preferences open(boolean onServer) {
        email = "ajustes" + System.nanoTime() + "@test.es";
        // Without this server row the same local profile gets "Usuario no registrado" replies,
        // which privacyRefused and deleteUnknownAccount rely on.
        if (onServer) server.records.users.add(Records.row("user_email", email, "user_name", "Luis",
                "androidid", "and2", "fx_birthdate", "01/01/1990"));
        bbdd.add("and2", "Luis", email, "01/01/1990", "Madrid", "0", "model", "600000000", "35", "Madrid", "1", null);
        bbdd.update_curse("quest");
        preferences p = Robolectric.buildActivity(preferences.class).setup().get();
        // Idling the main looper runs anything the screen posted during setup before the test taps
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        return p;
    }

    /** Taps the preference's row in the settings list, as a person does. */
    private static void tap(preferences p, String key) {
        ListView list = p.getListView();
        ListAdapter adapter = list.getAdapter();
        // Looks for the row whose Preference has the key; a missing key fails the test with an
        // AssertionError instead of doing nothing.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                list.performItemClick(adapter.getView(i, null, list), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    private static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static JSONObject post(String url, String body) throws Exception {
        // Sends the body as UTF-8 and parses the whole reply as a single JSON object.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test // J43
    public void hideEmail() throws Exception {
        preferences p = open(true);
        Preference mail = p.findPreference("email_profile");
        assertEquals("Visible", mail.getSummary().toString());
        tap(p, "email_profile");
        // Item 1 of the choice dialog hides the e-mail; the summary changes only after the server
        // accepts, so the test waits for it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitUntil(() -> "Oculto".equals(String.valueOf(mail.getSummary())));
        // The hidden choice must appear in three places: the server's privacy table, the shared
        // preference and the summary.
        assertEquals("Oculto", server.records.first(server.records.privacy, "user_email", email, "no_private", "Email").get("data_private"));
        assertEquals("Oculto", PreferenceManager.getDefaultSharedPreferences(p).getString("email_profile", null));
        JSONObject friend = post(constantes.GET_INFO_FRIENDS, "user_email=" + URLEncoder.encode(email, "UTF-8"))
                .getJSONArray("friends").getJSONObject(0);
        // The friends endpoint returns a hidden e-mail as an empty string while the name and age
        // stay filled.
        assertEquals("", friend.getString("user_email"));
        assertEquals("Luis", friend.getString("user_name"));
        assertTrue(friend.getString("age").length() > 0);
    }

    @Test
    public void privacyRefused() throws Exception {
        preferences p = open(false);
        tap(p, "age_profile");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Usuario no registrado"));
        // After the refusal both the summary and the stored preference must still read Visible.
        assertEquals("Visible", p.findPreference("age_profile").getSummary().toString());
        assertEquals("Visible", PreferenceManager.getDefaultSharedPreferences(p).getString("age_profile", null));
    }

    @Test // J44
    public void stopReceivingQuestionnaires() throws Exception {
        preferences p = open(true);
        // A questionnaire from another user that lists this e-mail among its friends, with one
        // question attached.
        server.records.questionnaires.add(Records.row("questid", "Q" + email, "user_email", "otra@test.es",
                "no_quest", "¿Playa o montaña?", "friends", email, "nu_quest", "1", "type_quest", "1", "days_quest", "", "photo_quest", "null"));
        server.records.asks.add(Records.row("questid", "Q" + email, "askid", "1", "no_ask", "¿Dónde?", "answ_1", "Playa", "answ_2", "Montaña"));
        // The first tap turns receiving off, so loading the questions screen must leave no pending
        // questionnaire.
        tap(p, "recived_quest");
        questions_menu q = Robolectric.buildActivity(questions_menu.class).setup().get();
        // The expected result is an absence, which cannot be waited for. Instead the test allows a
        // fixed window of 50 rounds of 20 ms, about one second, idling the looper each time.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, bbdd.getCountQuestPdte());
        // The second tap turns receiving back on, and a refresh must then bring the questionnaire
        // in as one pending item.
        tap(p, "recived_quest");
        q.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitUntil(() -> bbdd.getCountQuestPdte() == 1);
    }

    @Test // J45
    public void deleteAccount() throws Exception {
        preferences p = open(true);
        tap(p, "delete_test");
        assertEquals("¿Quieres borrar para siempre tu cuenta?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        yes();
        waitUntil(() -> "Usuario eliminado completamente".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.records.user(email));
        // ifexist reports the local row count; zero means the profile was removed from the phone.
        assertEquals(0, (int) bbdd.ifexist().getAsInteger("rows"));
        assertEquals(1500, bbdd.sum_points());
        Intent next = shadowOf(p).getNextStartedActivity();
        assertEquals(loginActivity.class.getName(), next.getComponent().getClassName());
        // As with the menu's exit, login is restarted with EXIT set.
        assertTrue(next.getBooleanExtra("EXIT", false));
    }

    @Test
    public void deleteUnknownAccount() throws Exception {
        preferences p = open(false);
        tap(p, "delete_test");
        yes();
        waitUntil(() -> "Usuario no registrado".equals(ShadowToast.getTextOfLatestToast()));
        // A refused deletion keeps the single local profile row.
        assertEquals(1, (int) bbdd.ifexist().getAsInteger("rows"));
    }
}
