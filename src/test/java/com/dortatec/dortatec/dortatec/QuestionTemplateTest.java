/*
 * Drives the new-questionnaire screen and the per-question template screens end to end under
 * Robolectric. A profile is stored both locally and on the test server. question_new collects the
 * title, question count and recipients, and each question_template is built from the intent the
 * previous screen started. The finish dialog then sends the questionnaire. The result is checked
 * in the server's records, in the questions_menu lists opened from the last started intent, and
 * through a pending-list request made for the recipient. Validation is checked from the latest
 * toast, and a refused step is shown by no activity having been started.
 */
package com.dortatec.dortatec.dortatec;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortatec.backend.Records;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public class QuestionTemplateTest extends AppTest {

    /**
     * The local row and update_curse("quest") match QuestTest.profile; the server copy of the
     * author is in province 28 and marked in_active "1", unlike the recipient added by the first
     * test.
     */
    private void profile(String email) {
        databaseManager bbdd = new databaseManager(RuntimeEnvironment.getApplication());
        bbdd.add("aid", "Autor", email, "01/01/1990", "Madrid", "0", "Pixel", "unknow", "35", "Madrid", "1", null);
        bbdd.update_curse("quest");
        server.records.users.add(Records.row("user_email", email, "user_name", "Autor", "cod_provincia", "28", "in_active", "1"));
    }

    /**
     * Runs question_new through its full lifecycle before typing, and leaves every other field at
     * the screen's default.
     */
    private question_new questionNew(String title) {
        question_new n = Robolectric.buildActivity(question_new.class).setup().get();
        ((EditText) n.findViewById(R.id.editText_quest_title)).setText(title);
        return n;
    }

    /** Opens a recipients dialog with the button, ticks one row and confirms. */
    static void choose(View button, int item) {
        button.performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(d).clickOnItem(item);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Builds the next template screen from the intent the previous screen started, so its extras,
     * such as the questionnaire id, reach it.
     */
    private static question_template next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return Robolectric.buildActivity(question_template.class, i).setup().get();
    }

    /**
     * Fills only as many answer fields as answ holds and leaves the rest as they were, which the
     * validation test relies on when it rewrites the same screen.
     */
    private static void write(question_template q, String ask, String... answ) {
        ((EditText) q.findViewById(R.id.editText_ask_quest)).setText(ask);
        int[] ids = {R.id.editText_answ1, R.id.editText_answ2, R.id.editText_answ3, R.id.editText_answ4};
        for (int i = 0; i < answ.length; i++) ((EditText) q.findViewById(ids[i])).setText(answ[i]);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Asks the adapter for position 0 directly instead of reading a laid-out child, so the first
     * row can be read even if the list has not been measured.
     */
    static String rowTitle(Activity a, int list, int title) {
        ListView lv = (ListView) a.findViewById(list);
        return ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(title)).getText().toString();
    }

    /**
     * Posts user_email as a URL-encoded form field to constantes.GET_DBPAPQPQ1 and parses the
     * whole reply as one JSON object; any I/O or JSON failure fails the test.
     */
    static JSONObject pendingFor(String email) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(constantes.GET_DBPAPQPQ1).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("user_email=" + URLEncoder.encode(email, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void questionnaireOfThreeQuestionsForAProvinceIsSentStoredAndReceived() throws Exception {
        profile("qt.author1@dortatec.test");
        // The recipient is in province 7, the item ticked below, so the questionnaire can reach
        // them only through provs "#7".
        server.records.users.add(Records.row("user_email", "qt.recv1@dortatec.test", "user_name", "Rec", "cod_provincia", "7", "in_active", "1"));
        question_new n = questionNew("Mi cuestionario");
        ((Spinner) n.findViewById(R.id.spinner_num_quest)).setSelection(1);
        shadowOf(getMainLooper()).idle();
        choose(n.findViewById(R.id.button_global_quest), 7);
        click(n, R.id.button_create_quest);
        question_template q = next(n);
        assertEquals("Pregunta 1 de 3", ((TextView) q.findViewById(R.id.textView_count_quest)).getText().toString());
        write(q, "¿Color?", "Rojo", "Azul");
        click(q, R.id.button_next);
        q = next(q);
        write(q, "¿Fruta?", "Pera", "Uva");
        click(q, R.id.button_next);
        q = next(q);
        // Answer 3 is switched on before writing, so "Noche" is kept as answ_3 of the third
        // question.
        click(q, R.id.checkBox_answ3);
        write(q, "¿Hora?", "Mañana", "Tarde", "Noche");
        click(q, R.id.button_finish);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) d.findViewById(R.id.RadioButton_quest_res_priv)).setChecked(true);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final String questid = q.questid;
        // Sending runs in the background, so the test waits for the third toast before it counts
        // the server's asks, which must hold one row per question.
        waitUntil(() -> ShadowToast.shownToastCount() == 3);
        assertEquals(3, server.records.where(server.records.asks, "questid", questid).size());

        // After sending, the template screen starts questions_menu, and the new questionnaire must
        // be the first row of both the sent list and the pending list.
        Intent menuIntent = shadowOf(q).getNextStartedActivity();
        questions_menu m = Robolectric.buildActivity(questions_menu.class, menuIntent).setup().get();
        assertEquals("Mi cuestionario", rowTitle(m, R.id.listView_send, R.id.list_row_quest_send_title));
        assertEquals("Mi cuestionario", rowTitle(m, R.id.listView_pdte, R.id.list_row_quest_pdte_title));

        // The recipient's reply has one entry per question (3). Each entry carries the
        // questionnaire's fields, so entry 2 is the third question with its answ_3.
        JSONArray got = pendingFor("qt.recv1@dortatec.test").getJSONArray("questions_pdte");
        assertEquals(3, got.length());
        assertEquals("#7", got.getJSONObject(0).getString("provs"));
        assertEquals("Private", got.getJSONObject(0).getString("type_quest"));
        assertEquals("Noche", got.getJSONObject(2).getString("answ_3"));
    }

    @Test
    public void refusesNoRecipientsShortTitleEmptyQuestionAndDuplicateAnswers() {
        profile("qt.author2@dortatec.test");
        // The title "Mi cuestionario" is valid, so the first refusal can only come from the
        // missing recipients.
        question_new n = questionNew("Mi cuestionario");
        click(n, R.id.button_create_quest);
        assertEquals("Debes añadir destinatarios", ShadowToast.getTextOfLatestToast());
        choose(n.findViewById(R.id.button_global_quest), 3);
        ((EditText) n.findViewById(R.id.editText_quest_title)).setText("Hola");
        click(n, R.id.button_create_quest);
        assertEquals("¿Un nombre de cuestionario algo corto no? :)", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(n).getNextStartedActivity());

        ((EditText) n.findViewById(R.id.editText_quest_title)).setText("Mi cuestionario");
        click(n, R.id.button_create_quest);
        question_template q = next(n);
        // A question made only of a space is refused as empty.
        write(q, " ", "Sí", "No");
        click(q, R.id.button_next);
        assertEquals("Debes escribir una pregunta", ShadowToast.getTextOfLatestToast());
        write(q, "¿Vienes?", "Sí", "");
        click(q, R.id.button_next);
        assertEquals("Debes rellenar siempre las respuestas 1 y 2", ShadowToast.getTextOfLatestToast());
        // Answers 1 and 2 are both filled here, but with equal text, so they are refused.
        write(q, "¿Vienes?", "Sí", "Sí");
        click(q, R.id.button_next);
        assertEquals("Las respuestas 1 y 2 no pueden ser iguales", ShadowToast.getTextOfLatestToast());
        // Ticking answer 4 while answer 3 is off is refused at once with a toast, and no next
        // question was started by any of these refusals.
        click(q, R.id.checkBox_answ4);
        assertEquals("Debes activar primero la respuesta 3", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(q).getNextStartedActivity());
    }

    @Test
    public void allProvincesThenOneUncheckedSendsToTheOthersOnly() throws Exception {
        profile("qt.author3@dortatec.test");
        question_new n = questionNew("Mi cuestionario");
        click(n, R.id.button_global_quest);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 is the all-provinces entry. Ticking it and then unticking item 3 must send to the
        // remaining provinces, checked through 4, while leaving out both 0 itself and 3.
        shadowOf(d).clickOnItem(0);
        shadowOf(d).clickOnItem(3);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        click(n, R.id.button_create_quest);
        question_template q = next(n);
        write(q, "¿Color?", "Rojo", "Azul");
        click(q, R.id.button_next);
        q = next(q);
        write(q, "¿Fruta?", "Pera", "Uva");
        click(q, R.id.button_finish);
        // Confirms the finish dialog without ticking the private option.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final String questid = q.questid;
        waitUntil(() -> server.records.where(server.records.asks, "questid", questid).size() == 2);
        // provs joins province codes with "#" (as in "#7"), so splitting yields the codes after an
        // empty first piece.
        List<String> provs = Arrays.asList(server.records.first(server.records.questionnaires, "questid", questid).get("provs").split("#"));
        assertFalse(provs.contains("0"));
        assertFalse(provs.contains("3"));
        assertTrue(provs.contains("4"));
    }
}
