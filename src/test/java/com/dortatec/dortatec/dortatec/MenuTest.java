/*
 * Checks the main menu's banner gallery and its news wall, the list that wall() reads as text.
 * Tapping a news row must finish the menu, and the menu started in its place must no longer show
 * that row. News that the server holds for the profile's e-mail must be stored locally, appear on
 * the wall and be removed when tapped, even when the title contains an apostrophe.
 */
package com.dortatec.dortatec.dortatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Gallery;
import android.widget.ListView;

import com.dortatec.backend.Records;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class MenuTest extends AppTest {
    /**
     * Stores the one local profile the menu needs; only the e-mail varies, so server news rows can
     * be keyed to it.
     */
    private static void profile(String email) {
        new databaseManager(RuntimeEnvironment.getApplication()).add("a1", "ana", email, "01/02/1990",
                "Madrid", "1", "modelo", "unknow", "15", "Madrid", "1", null);
    }

    /**
     * Returns each row's String.valueOf text in adapter order, so indexOf on the result gives the
     * position to click.
     */
    private static List<String> wall(menu screen) {
        ListView list = (ListView) screen.findViewById(R.id.listView_menu_main);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(String.valueOf(list.getItemAtPosition(i)));
        }
        return rows;
    }

    @Test
    public void bannerAndWallAndReadNewsLeaves() {
        profile("ana@menu.example");
        menu screen = Robolectric.buildActivity(menu.class).setup().get();
        assertEquals(1, ((Gallery) screen.findViewById(R.id.gallery)).getAdapter().getCount());
        assertTrue(wall(screen).contains("¡¡Bienvenido a DortaTec!!"));
        ListView list = (ListView) screen.findViewById(R.id.listView_menu_main);
        // With a null view the click is driven by the position alone; that position is looked up
        // by text, not fixed.
        list.performItemClick(null, wall(screen).indexOf("¡¡Bienvenido a DortaTec!!"), 0);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertTrue(screen.isFinishing());
        // The menu started by the tap is built from its intent to confirm the read news has left
        // the wall.
        menu again = Robolectric.buildActivity(menu.class, next).setup().get();
        assertFalse(wall(again).contains("¡¡Bienvenido a DortaTec!!"));
    }

    @Test
    public void serverNewsWithAnApostropheReachTheWallAndLeave() throws Exception {
        // The title with an apostrophe must survive being stored in, shown from and deleted from
        // the local database; the row is keyed to the profile's e-mail.
        server.records.news.add(Records.row("user_email", "ana@apos.example", "no_new", "Ofertas de L'Oréal", "url_act", "points_menu"));
        profile("ana@apos.example");
        final databaseManager bbdd = new databaseManager(RuntimeEnvironment.getApplication());
        // This first build only triggers the download. The test waits until the title is in
        // get_news, and the second build is the one that shows it.
        Robolectric.buildActivity(menu.class).setup();
        waitUntil(() -> java.util.Arrays.asList(bbdd.get_news()).contains("Ofertas de L'Oréal"));
        menu next = Robolectric.buildActivity(menu.class).setup().get();
        assertTrue(wall(next).contains("Ofertas de L'Oréal"));
        ((ListView) next.findViewById(R.id.listView_menu_main)).performItemClick(null, wall(next).indexOf("Ofertas de L'Oréal"), 0);
        // No wait is used here: the removal must already be visible in get_news right after the
        // click.
        assertFalse(java.util.Arrays.asList(bbdd.get_news()).contains("Ofertas de L'Oréal"));
    }
}

