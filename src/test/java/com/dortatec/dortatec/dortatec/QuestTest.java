package com.dortatec.dortatec.dortatec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.dortatec.backend.Records;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

/** Shared setup of the questionnaire tests: the user, questionnaires on the server or stored locally, the row menus. */
public abstract class QuestTest extends AppTest {
    protected databaseManager bbdd;
    protected String me;

    /** The app's profile (tutorial seen) and the same user on the server, in province code prov. */
    protected void profile(String email, String prov) {
        me = email;
        server.records.users.add(Records.row("user_email", email, "user_name", "Yo", "cod_provincia", prov));
        bbdd = new databaseManager(RuntimeEnvironment.getApplication());
        bbdd.add("a1", "Yo", email, "01/02/1990", "Madrid", "1", "modelo", "unknow", "15", "Madrid", "1", null);
        bbdd.update_curse("quest");
    }

    /** "dd/MM/yyyy" that many days from today. */
    protected static String day(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, days);
        return new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());
    }

    /** A questionnaire created by Ana on the server, ending in 5 days; each ask is {question, answ_1..answ_4}. */
    protected static Map<String, String> remote(String qid, String name, String friends, String provs, String photo,
                                                String[]... asks) {
        server.records.users.add(Records.row("user_email", qid + "@ana.example", "user_name", "Ana"));
        Map<String, String> h = Records.row("questid", qid, "user_email", qid + "@ana.example", "no_quest", name,
                "fx_create", day(0), "provs", provs, "friends", friends, "nu_quest", String.valueOf(asks.length),
                "type_quest", "Public", "days_quest", day(5) + " 2359", "perso_quest", "Ana", "photo_quest", photo,
                "in_premium", "0", "in_delete_quest", "0");
        server.records.questionnaires.add(h);
        for (int i = 0; i < asks.length; i++) {
            String[] a = asks[i];
            server.records.asks.add(Records.row("questid", qid, "askid", String.valueOf(i + 1), "no_ask", a[0],
                    "answ_1", a[1], "answ_2", a[2], "answ_3", a[3], "answ_4", a[4]));
        }
        return h;
    }

    /** A questionnaire I sent (stored as the new-questionnaire screen stores it) ending in `days` days. */
    protected void sent(String qid, String name, int days, String[]... asks) {
        bbdd.add_quest(qid, name, day(0), "#28", "", String.valueOf(asks.length), null, day(days) + " 2359", null, "Yo");
        for (int i = 0; i < asks.length; i++) {
            String[] a = asks[i];
            bbdd.add_answ_temp(qid, String.valueOf(i + 1), a[0], a[1], a[2], a[3], a[4]);
        }
        bbdd.insert_answ(qid, "Public");
    }

    /** A questionnaire by `creator` that I answered (all with answ_1), stored as answering stores it. */
    protected void received(String qid, String name, String creator, String type, int days, String photo,
                            String[]... asks) {
        bbdd.add_quest_pdte(qid, name, day(-9), "", "#" + me, String.valueOf(asks.length), type, day(days) + " 2359",
                creator, photo, "0");
        for (int i = 0; i < asks.length; i++) {
            String[] a = asks[i];
            bbdd.add_answ_pdte(qid, String.valueOf(i + 1), a[0], a[1], a[2], a[3], a[4]);
        }
        bbdd.insert_answ_tmp_recv(qid);
        for (int i = 0; i < asks.length; i++) bbdd.Update_Answ_RecvOne(qid, asks[i][1], i + 1, "3");
        bbdd.insert_answ_recv(qid);
    }

    protected static String photo(int width) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return Base64.encodeToString(png.toByteArray(), 0);
    }

    protected static questions_menu openMenu(Intent intent) {
        return Robolectric.buildActivity(questions_menu.class, intent).setup().get();
    }

    /** Opens the menu until its download has stored qid, then opens it again to show it; thenOff switches
     *  downloads off first (setting recived_quest), so no late download can store it again once answered. */
    protected questions_menu downloaded(String qid, boolean thenOff) throws Exception {
        openMenu(new Intent());
        waitUntil(() -> bbdd.checkQuest(qid) == 1);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("recived_quest", thenOff).commit();
        return openMenu(new Intent());
    }

    private static final int[] LISTS = {R.id.listView_pdte, R.id.listView_recv, R.id.listView_send};
    private static final int[] MENUS = {R.id.spinner_pdte_menu, R.id.spinner_recv_menu, R.id.spinner_send_menu};

    /** The row of qid on a tab (0 pending, 1 received, 2 sent), shown: the lists follow the order of these queries. */
    private View row(questions_menu screen, int tab, String qid) {
        ((TabHost) screen.findViewById(R.id.tabHost_question)).setCurrentTab(tab);
        shadowOf(Looper.getMainLooper()).idle();
        String[] ids = tab == 0 ? bbdd.get_questid_pdte() : tab == 1 ? bbdd.get_questid_recv() : bbdd.get_questid_send();
        return ((ListView) screen.findViewById(LISTS[tab])).getChildAt(Arrays.asList(ids).indexOf(qid));
    }

    /** Taps the row of qid on a tab and picks `item` of its hidden menu. */
    protected void pick(questions_menu screen, int tab, String qid, int item) {
        View row = row(screen, tab, qid);
        ListView list = (ListView) screen.findViewById(LISTS[tab]);
        list.performItemClick(row, list.indexOfChild(row), 0);
        ((Spinner) screen.findViewById(MENUS[tab])).setSelection(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of view `id` in the row of qid on a tab. */
    protected String rowText(questions_menu screen, int tab, String qid, int id) {
        return ((TextView) row(screen, tab, qid).findViewById(id)).getText().toString();
    }

    /** Waits until the screen restarts itself (once its download's reply is stored) and returns that start. */
    protected static Intent restart(Activity screen) throws Exception {
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
