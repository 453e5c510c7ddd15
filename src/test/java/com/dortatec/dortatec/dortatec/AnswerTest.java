/*
 * Robolectric tests for answering received questionnaires and photo quick questions, built on the
 * helpers and BackendServer inherited from QuestTest. Each test sets a profile and seeds
 * questionnaires, either on the server or straight into databaseManager. It then opens
 * questions_menu and drives the answer screens by clicking buttons and sending back keys. The
 * checks look at the replies the server recorded, at counts and points in bbdd, and at the toasts
 * and list rows shown. Replies are posted on other threads, so results are awaited with waitUntil
 * rather than read at once.
 */
package com.dortatec.dortatec.dortatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortatec.backend.BackendServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class AnswerTest extends QuestTest {
    /**
     * A question followed by its four answers, the last two empty.
     */
    private static final String[] PIZZA = {"¿Pizza?", "Sí", "No", "", ""};

    /**
     * Presses OK on the newest dialog and idles the main looper, so work posted by the click runs
     * before the check that questions_menu was started from the last screen. Returns the dialog
     * title so callers can tell a questionnaire end from a quick-question end.
     */
    private static String endAndSend(Activity last) {
        AlertDialog end = ShadowAlertDialog.getLatestAlertDialog();
        String title = shadowOf(end).getTitle().toString();
        end.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(questions_menu.class.getName(), shadowOf(last).getNextStartedActivity().getComponent().getClassName());
        return title;
    }

    /**
     * Sends a whole back press, down then up, and answers the dialog it raises with the given
     * button; in these tests the positive button leaves the screen and the negative one keeps it.
     */
    private static void back(Activity screen, int button) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Calls get on the first matching replies record without a null check, so use it only after
     * waitUntil has seen that reply arrive.
     */
    private String reply(String qid, String askid) {
        return server.records.first(server.records.replies, "questid", qid, "user_email", me, "askid", askid).get("reply_answ");
    }

    @Test
    public void answersAPendingQuestionnaireQuestionByQuestion() throws Exception {
        profile("yo@answer.example", "81");
        remote("answq1", "Comidas d'Ana", "#yo@answer.example", "", "", PIZZA, new String[]{"¿Postre?", "Flan", "Fruta", "Crema d'ous", ""});
        questions_menu screen = downloaded("answq1", true);
        pick(screen, 0, "answq1", 1);
        question_answ_template left = next(screen, question_answ_template.class);
        // Leaving through back with OK returns to the menu, and the same questionnaire can then be
        // picked again from its first question.
        back(left, DialogInterface.BUTTON_POSITIVE);
        screen = next(left, questions_menu.class);
        pick(screen, 0, "answq1", 1);
        question_answ_template first = next(screen, question_answ_template.class);
        assertEquals("Cuestionario:Comidas d'Ana", first.getActionBar().getTitle().toString());
        // PIZZA has no third answer, so its button is expected to be disabled.
        assertFalse(first.findViewById(R.id.buttonansw3).isEnabled());
        first.findViewById(R.id.buttonansw2).performClick();
        question_answ_template second = next(first, question_answ_template.class);
        assertEquals("¿Postre?", ((TextView) second.findViewById(R.id.button_ask)).getText().toString());
        // Answering finishes the earlier screen, so a back press on the second screen cannot
        // return to the first.
        assertTrue(first.isFinishing());
        back(second, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(second.isFinishing());
        second.findViewById(R.id.buttonansw3).performClick();
        assertEquals("Fin Cuestionario", endAndSend(second));
        // Two reply records mean both asks were posted: answer 2 on the first ask and answer 3 on
        // the second come back as "No" and "Crema d'ous".
        waitUntil(() -> server.records.where(server.records.replies, "questid", "answq1").size() == 2);
        assertEquals("No", reply("answq1", "1"));
        assertEquals("Crema d'ous", reply("answq1", "2"));
        assertEquals(2, bbdd.getCountrecv("answq1"));
        assertEquals(550 + 25, bbdd.sum_points());
        assertEquals(0, bbdd.checkQuest("answq1"));
        assertEquals("Comidas d'Ana", rowText(openMenu(new Intent()), 1, "answq1", R.id.list_row_quest_rece_title));
    }

    @Test
    public void answersAPhotoQuickQuestion() throws Exception {
        profile("yo@photoansw.example", "82");
        remote("photoq1", "Mi perro", "#yo@photoansw.example", "", photo(40), PIZZA);
        questions_menu screen = downloaded("photoq1", true);
        pick(screen, 0, "photoq1", 1);
        question_answ_template_photo quick = next(screen, question_answ_template_photo.class);
        assertEquals("Pregunta Rápida:Mi perro", quick.getActionBar().getTitle().toString());
        ImageView image = (ImageView) quick.findViewById(R.id.imageView_ask_photo);
        // A width of 40 checks that the image built by photo(40) reached the ImageView decoded at
        // its own size.
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        quick.findViewById(R.id.buttonansw1_photo).performClick();
        assertEquals("Fin Pregunta Rápida", endAndSend(quick));
        waitUntil(() -> server.records.first(server.records.replies, "questid", "photoq1") != null);
        assertEquals("Sí", reply("photoq1", "1"));
        assertEquals(550 + 15, bbdd.sum_points());
        assertEquals(1, bbdd.getCountQuestRecv());
    }

    @Test
    public void aCancelledOrExpiredQuestionnaireCannotBeAnswered() throws Exception {
        profile("yo@cancel.example", "83");
        Map<String, String> cancelled = remote("cancq1", "Anulado", "#yo@cancel.example", "", "", PIZZA);
        openMenu(new Intent());
        // The first menu open downloads the questionnaire; the cancel flag is set only afterwards,
        // while holding the records lock, so the second open has to pick it up as a change.
        waitUntil(() -> bbdd.checkQuest("cancq1") == 1);
        synchronized (server.records) {
            cancelled.put("in_delete_quest", "1");
        }
        openMenu(new Intent());
        waitUntil(() -> "1".equals(bbdd.getDeleteQuest("cancq1")));
        // The expired questionnaire is written straight into the local store with an end of
        // day(-1), so no download is needed for it.
        bbdd.add_quest_pdte("expq1", "Viejo", day(-9), "", "#" + me, "1", "Public", day(-1) + " 2359", "Ana", "", "0");
        bbdd.add_answ_pdte("expq1", "1", "¿Pizza?", "Sí", "No", "", "");
        questions_menu screen = openMenu(new Intent());
        assertEquals("Cancelado", rowText(screen, 0, "cancq1", R.id.advanced_text_view));
        pick(screen, 0, "cancq1", 1);
        assertEquals("El cuestionario ha sido cancelado", ShadowToast.getTextOfLatestToast());
        pick(screen, 0, "expq1", 1);
        assertEquals("El cuestionario ha caducado", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backOnAPhotoQuickQuestionAsksAndNoKeepsIt() throws Exception {
        profile("yo@backphoto.example", "85");
        remote("backq2", "Mi gato", "#yo@backphoto.example", "", photo(40), PIZZA);
        questions_menu screen = downloaded("backq2", true);
        pick(screen, 0, "backq2", 1);
        question_answ_template_photo quick = next(screen, question_answ_template_photo.class);
        back(quick, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(quick.isFinishing());
    }

    @Test
    public void answersThatCannotBeSentAreReported() throws Exception {
        profile("yo@sendfail.example", "86");
        remote("failq1", "Deportes", "#yo@sendfail.example", "", "", PIZZA);
        questions_menu screen = downloaded("failq1", true);
        pick(screen, 0, "failq1", 1);
        question_answ_template only = next(screen, question_answ_template.class);
        only.findViewById(R.id.buttonansw1).performClick();
        // The port is kept to restart the server in the same place, and the toast count lets
        // waitUntil spot the new error toast.
        int port = server.getPort(), shown = ShadowToast.shownToastCount();
        server.stop();
        try {
            endAndSend(only);
            waitUntil(() -> ShadowToast.shownToastCount() > shown);
        } finally {
            server = new BackendServer(port);
            server.start();
        }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("com.android.volley.NoConnectionError"));
    }

    @Test
    public void aQuestionnaireEndingTodayAndOneWithoutCreationDateAreListed() {
        profile("yo@today.example", "87");
        bbdd.add_quest_pdte("hoyq1", "Hoy", day(0), "", "#" + me, "1", "Public", day(0) + " 2359", "Ana", "", "0");
        bbdd.add_quest_pdte("sinq1", "Sin fecha", "", "", "#" + me, "1", "Public", day(5) + " 2359", "Ana", "", "0");
        questions_menu screen = openMenu(new Intent());
        assertEquals("Finaliza Hoy ", rowText(screen, 0, "hoyq1", R.id.advanced_text_view));
        assertEquals("Sin fecha", rowText(screen, 0, "sinq1", R.id.list_row_quest_pdte_title));
    }
}
