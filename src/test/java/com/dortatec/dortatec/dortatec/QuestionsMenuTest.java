/*
 * Exercises the three questions_menu tabs (0 pending, 1 received, 2 sent) against the server and
 * local database seeded through QuestTest. Each test sets up questionnaires as remote, sent or
 * received, opens the menu and picks an item from a row's hidden menu. It then reads the outcome
 * from toasts, server records, local counts and the restart intent. After a change the screen
 * starts itself again with a currentTab extra naming the tab to return to, and restart() captures
 * that intent. An assertNull afterwards rules out a second start.
 */
package com.dortatec.dortatec.dortatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

public class QuestionsMenuTest extends QuestTest {
    /**
     * One question with only answers 1 and 2 filled in; each questionnaire's question count is
     * simply how many times ASK is passed.
     */
    private static final String[] ASK = {"¿Café o té?", "Café", "Té", "", ""};

    /**
     * Confirms the latest alert dialog and idles, so its positive handler has run before anything
     * is checked.
     */
    private static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensThreeTabsAndDownloadsNewQuestionnairesOnOpenAndOnPull() throws Exception {
        profile("yo@menu.example", "91");
        // menuq1 reaches me through friends (my email), and menuq2 below reaches me through provs
        // matching my province 91, so both ways of being addressed are covered.
        remote("menuq1", "Desayunos", "#yo@menu.example", "", "", ASK, ASK);
        questions_menu screen = openMenu(new Intent());
        TabHost tabs = (TabHost) screen.findViewById(R.id.tabHost_question);
        assertEquals(3, tabs.getTabWidget().getTabCount());
        // Nothing has been received yet, so the received tab shows its empty alert.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.alert_no_quest_recv).getVisibility());
        assertEquals("Recibidos", ((TextView) tabs.getTabWidget().getChildTabViewAt(1).findViewById(android.R.id.title)).getText());
        waitUntil(() -> bbdd.checkQuest("menuq1") == 1);
        assertEquals("Desayunos", rowText(screen, 0, "menuq1", R.id.list_row_quest_pdte_title));
        assertEquals(View.GONE, screen.findViewById(R.id.alert_no_quest_pdte).getVisibility());
        remote("menuq2", "Cenas", "", "#91", "", ASK);
        // A pull calls onRefresh. Idling three seconds of looper time lets its posted work run,
        // and the screen then restarts itself on tab 0 with menuq2 stored.
        screen.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent again = restart(screen);
        assertEquals(1, bbdd.checkQuest("menuq2"));
        assertEquals(0, again.getIntExtra("currentTab", -1));
        questions_menu reopened = openMenu(again);
        assertEquals("Desayunos", rowText(reopened, 0, "menuq1", R.id.list_row_quest_pdte_title));
        // The subtitle carries the question count: ASK passed twice gives " | 2 Preguntas".
        assertEquals(" | 2 Preguntas", rowText(reopened, 0, "menuq1", R.id.list_row_quest_pdte_subtitle));
        assertEquals("Ana", rowText(reopened, 0, "menuq1", R.id.textView_perso_quest));
        assertEquals("Cenas", rowText(reopened, 0, "menuq2", R.id.list_row_quest_pdte_title));
    }

    @Test
    public void sharesAPendingQuestionnaire() throws Exception {
        profile("yo@share.example", "92");
        remote("shareq1", "Viajes", "#yo@share.example", "", "", ASK);
        questions_menu screen = downloaded("shareq1", false);
        // Item 2 of a pending row's menu shares the questionnaire as an ACTION_SEND whose text
        // contains its name.
        pick(screen, 0, "shareq1", 2);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Viajes"));
    }

    @Test
    public void deletesAPendingQuestionnaire() throws Exception {
        profile("yo@drop.example", "93");
        remote("dropq1", "Series", "#yo@drop.example", "", "", ASK);
        questions_menu screen = downloaded("dropq1", false);
        // Item 3 deletes after confirmation; the restart returns to tab 0, and dropq1 is gone from
        // the local pending ids.
        pick(screen, 0, "dropq1", 3);
        yes();
        assertEquals(0, restart(screen).getIntExtra("currentTab", -1));
        assertFalse(Arrays.asList(bbdd.get_questid_pdte()).contains("dropq1"));
    }

    @Test
    public void reportsAPendingQuestionnaire() throws Exception {
        profile("yo@report.example", "94");
        remote("reportq1", "Insultos", "#yo@report.example", "", "", ASK);
        questions_menu screen = openMenu(new Intent());
        waitUntil(() -> bbdd.checkQuest("reportq1") == 1);
        // reportq2 is added only after the first download has stored reportq1, so only a later
        // download can store it.
        remote("reportq2", "Bromas", "#yo@report.example", "", "", ASK);
        // Item 4 reports the row; the server keeps the report under questid_report and
        // user_email_report.
        pick(screen, 0, "reportq1", 4);
        yes();
        waitUntil(() -> server.records.first(server.records.reports, "questid_report", "reportq1",
                "user_email_report", "yo@report.example") != null);
        waitUntil(() -> "Cuestionario reportado. Lo revisaremos, gracias".equals(ShadowToast.getTextOfLatestToast()));
        // the report's reply and its list download (which stores reportq2) are both in: one restart, not two
        waitUntil(() -> bbdd.checkQuest("reportq2") == 1);
        assertEquals(0, restart(screen).getIntExtra("currentTab", -1));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void resendsASentQuestionnaireToProvincesButNotAQuickQuestion() throws Exception {
        profile("yo@resend.example", "95");
        sent("resendq1", "L'Eliana", 4, ASK, ASK);
        // resendq2 has a single question; resending it with item 2 is refused as a quick question,
        // while the two-question resendq1 opens the resend dialog.
        sent("resendq2", "Rápida", 4, ASK);
        questions_menu screen = openMenu(new Intent());
        pick(screen, 2, "resendq2", 2);
        assertEquals("Lo siento, no puedes reenviar una pregunta rápida", ShadowToast.getTextOfLatestToast());
        pick(screen, 2, "resendq1", 2);
        Dialog resend = ShadowDialog.getLatestDialog();
        resend.findViewById(R.id.button_global_quest_resend).performClick();
        AlertDialog provinces = ShadowAlertDialog.getLatestAlertDialog();
        // Position 52 of the province list is ticked, so the copy's provs is "#52".
        shadowOf(provinces.getListView()).performItemClick(52);
        provinces.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        resend.findViewById(R.id.button_resend).performClick();
        waitUntil(() -> ShadowToast.showedToast("Cuestionario enviado") && ShadowToast.showedToast("Pregunta 1 de 2 guardada"));
        assertEquals(0, restart(screen).getIntExtra("currentTab", -1));
        assertNull(shadowOf(screen).getNextStartedActivity());
        // The copy is found by type_send "resend". It keeps the name and both questions, and the
        // local sent count becomes 3: the two seeded questionnaires plus the copy.
        Map<String, String> copy = server.records.first(server.records.questionnaires, "user_email", me, "type_send", "resend");
        assertEquals("L'Eliana", copy.get("no_quest"));
        assertEquals("#52", copy.get("provs"));
        assertEquals(2, server.records.where(server.records.asks, "questid", copy.get("questid")).size());
        assertEquals(3, bbdd.getCountQuestSend());
    }

    @Test
    public void deletesASentAndAReceivedQuestionnaire() throws Exception {
        profile("yo@delete.example", "96");
        sent("delq1", "Mío", 4, ASK, ASK);
        received("delq2", "Suyo", "Ana", "Public", 4, "", ASK);
        questions_menu screen = openMenu(new Intent());
        // The restart intent is only recorded and not launched, so the same screen object is used
        // again. Each restart names the tab the deleted row was on (2, then 1), and the matching
        // local count drops to 0.
        pick(screen, 2, "delq1", 4);
        yes();
        assertEquals(2, restart(screen).getIntExtra("currentTab", -1));
        assertEquals(0, bbdd.getCountQuestSend());
        pick(screen, 1, "delq2", 3);
        yes();
        assertEquals(1, restart(screen).getIntExtra("currentTab", -1));
        assertEquals(0, bbdd.getCountQuestRecv());
    }
}
