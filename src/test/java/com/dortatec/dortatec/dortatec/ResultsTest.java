/*
 * Checks the results path from questions_menu. A received questionnaire whose end date has passed
 * has its replies read from the test server, and answer_results shows them as a pie chart of
 * percentages and a table of counts. A questionnaire that is still running, or a private one
 * created by someone else, is refused with a toast and no screen is started.
 */
package com.dortatec.dortatec.dortatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dortatec.backend.Records;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class ResultsTest extends QuestTest {
    /**
     * One question with three filled answers and an empty fourth.
     */
    private static final String[] COLOR = {"¿Color?", "Azul", "Rojo", "Verde", ""};

    /**
     * Reads the text of column col in table row row; both indexes are zero-based child positions.
     */
    private static String cell(TableLayout table, int row, int col) {
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(col)).getText().toString();
    }

    @Test
    public void showsTheResultsOfAFinishedQuestionnaireInOrder() throws Exception {
        profile("yo@results.example", "71");
        // Ending a day ago (-1) makes the questionnaire finished, so its results may be asked for.
        received("resq1", "Colores", "Ana", "Public", -1, "", COLOR);
        // Eleven votes: 6 Azul, 4 Rojo, 1 Verde. As percentages of 11 they come to 54.55 (6/11 =
        // 0.54545…), 36.36 and 9.09, the slice values asserted below in answer order.
        String[] votes = {"Azul", "Azul", "Azul", "Azul", "Azul", "Azul", "Rojo", "Rojo", "Rojo", "Rojo", "Verde"};
        for (int i = 0; i < votes.length; i++) {
            server.records.replies.add(Records.row("questid", "resq1", "user_email", i + "@votos.example", "askid", "1",
                    "no_ask", "¿Color?", "reply_answ", votes[i]));
        }
        questions_menu screen = openMenu(new Intent());
        pick(screen, 1, "resq1", 2);
        // The replies are fetched before answer_results starts, so the test waits for the
        // application's next started activity instead of idling once.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        answer_results results = next(screen, answer_results.class);
        List<Entry> slices = ((PieChart) results.findViewById(R.id.pieChart)).getData().getDataSet().getYVals();
        assertEquals(54.55f, slices.get(0).getVal(), 0.001f);
        assertEquals(36.36f, slices.get(1).getVal(), 0.001f);
        assertEquals(9.09f, slices.get(2).getVal(), 0.001f);
        TableLayout table = (TableLayout) results.findViewById(R.id.tableLayout1);
        // Row 1 holds Azul with 6 votes and row 3 holds Verde with 1, so the table follows answer
        // order.
        assertEquals("Azul", cell(table, 1, 1));
        assertEquals("6", cell(table, 1, 2));
        assertEquals("Verde", cell(table, 3, 1));
        assertEquals("1", cell(table, 3, 2));
        assertEquals("Pregunta 1: ¿Color?", ((TextView) results.findViewById(R.id.textView_no_ask)).getText().toString());
        results.findViewById(R.id.imageView_rigth_results).performClick();
        assertEquals(questions_menu.class.getName(), shadowOf(results).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusesResultsOfAnUnfinishedOrSomeoneElsesPrivateQuestionnaire() {
        profile("yo@private.example", "72");
        // runq1 ends in 3 days, so sent-tab item 3 (results) is refused. privq1 is finished, but
        // it is private and created by Ana, so received-tab item 2 is refused too.
        sent("runq1", "En curso", 3, COLOR, COLOR);
        received("privq1", "Secreto", "Ana", "Private", -1, "", COLOR);
        questions_menu screen = openMenu(new Intent());
        pick(screen, 2, "runq1", 3);
        assertEquals("El cuestionario no ha terminado", ShadowToast.getTextOfLatestToast());
        pick(screen, 1, "privq1", 2);
        assertEquals("Los resultados son privados", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
