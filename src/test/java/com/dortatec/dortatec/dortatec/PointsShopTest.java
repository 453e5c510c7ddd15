/*
 * Exercises the points screen: the balance and history tab, the shop list loaded from the server,
 * and the buy, coupon and hide actions reached through each row's option dialog. Each test first
 * calls me() to register a uniquely named user on the server and in the local database, then
 * item() to place shop items with unique codes. open() builds the screen and waits for a named
 * row, choose() taps a row and picks a dialog option, and yes() confirms. Results are read from
 * the local database, the server records, the latest toast and the next started activity.
 */
package com.dortatec.dortatec.dortatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dortatec.backend.Records;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PointsShopTest extends AppTest {
    /**
     * Shared local-database handle, used to seed the profile and to check purchases, points and
     * the shop table.
     */
    private final databaseManager bbdd = new databaseManager(RuntimeEnvironment.getApplication());
    private String email;

    private void me() {
        // nanoTime makes the e-mail unique on every call, so server rows left by other tests
        // cannot match.
        email = "tienda" + System.nanoTime() + "@test.es";
        server.records.users.add(Records.row("user_email", email, "user_name", "Ana", "androidid", "and1"));
        // The local profile carries the same android id as the server row added just above.
        bbdd.add("and1", "Ana", email, "01/01/1990", "Madrid", "1", "model", "600000000", "35", "Madrid", "1", null);
        bbdd.update_curse("shop");
    }

    private String item(String name, String price) {
        // Item codes are unique per call, and the coupon code is built from the item code so tests
        // can predict it; for example, code IT5 gets coupon SOL-IT5.
        String cod = "IT" + System.nanoTime();
        server.records.shopItems.add(Records.row("cod_item", cod, "no_item", name, "no_enterprise", "Cafés Sol",
                "nu_price", price, "no_disc", "10% en cafés", "fx_finish", "31/12/2030", "disc_code", "SOL-" + cod, "disc_url", ""));
        return cod;
    }

    /**
     * Inflates every adapter row without a recycled view and collects the TextViews for ids,
     * keeping them in the same order as ids.
     */
    private static List<TextView[]> rows(ListView list, int... ids) {
        List<TextView[]> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            TextView[] r = new TextView[ids.length];
            for (int j = 0; j < ids.length; j++) r[j] = v.findViewById(ids[j]);
            out.add(r);
        }
        return out;
    }

    /** The shop row showing that item: item, "Caduca" text, price; null when not shown. */
    private static TextView[] shopRow(points_menu a, String name) {
        // Rows are matched on the item column only; r[1] is the expiry text and r[2] the price.
        for (TextView[] r : rows(a.findViewById(R.id.listView_shop), R.id.list_row_points_shop_item,
                R.id.list_row_points_shop_disc, R.id.list_row_points_shop_price))
            if (r[0].getText().toString().equals(name)) return r;
        return null;
    }

    private points_menu open(String name) throws Exception {
        points_menu a = Robolectric.buildActivity(points_menu.class).setup().get();
        // The shop loads asynchronously, so the screen is returned only once the named row is
        // present.
        waitUntil(() -> shopRow(a, name) != null);
        return a;
    }

    /** Taps the item's row, then the option in the spinner's dialog, as a person does. */
    private void choose(points_menu a, String cod, String option) {
        ListView list = a.findViewById(R.id.listView_shop);
        // The row position is the code's index in get_shop, which ties the list order to the local
        // shop table.
        int pos = Arrays.asList(bbdd.get_shop()).indexOf(cod);
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, 0);
        AlertDialog spinner = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's items are an empty first entry followed by Comprar, Ver Cupón and Eliminar,
        // so the options map to 1, 2 and 3, and an unknown option gives -1.
        shadowOf(spinner).clickOnItem(Arrays.asList("", "Comprar", "Ver Cupón", "Eliminar").indexOf(option));
        // Idling runs whatever the choice posted to the main looper before the test checks the
        // outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test // J38
    public void pointsAndHistory() {
        me();
        // After spending 50 points the balance reads 500, so the profile starts with 550. The
        // history lists the newest entry first: the -50 row in red, then the registration gift in
        // green.
        bbdd.add_points("Pregunta Rápida", -50, "¿Café o té?");
        points_menu a = Robolectric.buildActivity(points_menu.class).setup().get();
        assertEquals("500 puntos", ((TextView) a.findViewById(R.id.points_label)).getText().toString());
        ((TabHost) a.findViewById(R.id.tabHost_points)).setCurrentTab(1);
        List<TextView[]> h = rows(a.findViewById(R.id.listView_points), R.id.list_row_points_title,
                R.id.list_row_points_subtitle, R.id.list_row_points_num);
        assertEquals(2, h.size());
        assertEquals("Pregunta Rápida", h.get(0)[0].getText().toString());
        assertEquals("-50", h.get(0)[2].getText().toString());
        assertEquals(Color.parseColor("#FA5858"), h.get(0)[2].getCurrentTextColor());
        assertEquals("Regalo registro", h.get(1)[1].getText().toString());
        assertEquals(Color.parseColor("#04B431"), h.get(1)[2].getCurrentTextColor());
    }

    @Test // J39
    public void shopItemsOnOpenAndPull() throws Exception {
        me();
        item("Café gratis", "100");
        points_menu a = open("Café gratis");
        assertEquals(View.GONE, a.findViewById(R.id.layout_no_items_shop).getVisibility());
        TextView[] r = shopRow(a, "Café gratis");
        assertEquals("Caduca: 31/12/2030 - Cafés Sol", r[1].getText().toString());
        assertEquals("100", r[2].getText().toString());
        item("Té gratis", "80");
        // onRefresh is called directly, as a pull would trigger it. Advancing the main looper 3
        // seconds lets anything it scheduled run before the test waits for the new row.
        a.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitUntil(() -> shopRow(a, "Té gratis") != null);
    }

    @Test
    public void emptyShop() throws Exception {
        me();
        // Clearing after me() leaves the server shop empty, so the screen must toast and show the
        // no-items layout.
        server.records.shopItems.clear();
        points_menu a = Robolectric.buildActivity(points_menu.class).setup().get();
        waitUntil(() -> "No hay productos en la tienda".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_no_items_shop).getVisibility());
    }

    @Test // J40
    public void buyDiscount() throws Exception {
        me();
        String cod = item("Bollo gratis", "100");
        points_menu a = open("Bollo gratis");
        choose(a, cod, "Comprar");
        yes();
        // The purchase completes asynchronously; CheckShopBuy returning "1" means the code is
        // marked as bought locally.
        waitUntil(() -> bbdd.CheckShopBuy(cod).equals("1"));
        assertNotNull(server.records.first(server.records.purchases, "user_email", email, "cod_item", cod));
        // The starting balance of 550 (see pointsAndHistory) minus the price of 100 leaves 450.
        assertEquals(450, bbdd.sum_points());
        assertEquals("Compra Producto Tienda", bbdd.getpoints_title()[0]);
        // After a purchase the screen starts itself again.
        assertEquals(points_menu.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buyChecks() throws Exception {
        me();
        // One item costs far more than the balance, and the other is marked as bought locally
        // before it is chosen.
        String dear = item("Viaje", "100000"), had = item("Zumo", "10");
        points_menu a = open("Zumo");
        choose(a, dear, "Comprar");
        yes();
        // Both refusals toast right away, without waiting, and neither adds a purchase on the
        // server.
        assertEquals("No tienes suficientes puntos", ShadowToast.getTextOfLatestToast());
        bbdd.updateShopBuy(had);
        choose(a, had, "Comprar");
        yes();
        assertEquals("Producto ya comprado", ShadowToast.getTextOfLatestToast());
        assertTrue(server.records.where(server.records.purchases, "user_email", email).isEmpty());
    }

    @Test // J41
    public void seeBoughtCoupon() throws Exception {
        me();
        String cod = item("Tarta", "40");
        points_menu a = open("Tarta");
        // The purchase exists both on the server and locally, which the coupon option needs in
        // order to show the code.
        server.records.purchases.add(Records.row("androidid", "and1", "user_email", email, "cod_item", cod));
        bbdd.updateShopBuy(cod);
        choose(a, cod, "Ver Cupón");
        // The coupon dialog appears only after the server replies, so the test waits for its code
        // field.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.editText_points_dialog_disc) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("SOL-" + cod, ((TextView) d.findViewById(R.id.editText_points_dialog_disc)).getText().toString());
        assertEquals("Cafés Sol", ((TextView) d.findViewById(R.id.textView_points_dialog_enterprise)).getText().toString());
        assertEquals("10% en cafés", ((TextView) d.findViewById(R.id.textView_points_dialog_info)).getText().toString());
    }

    @Test
    public void couponChecks() throws Exception {
        me();
        String cod = item("Helado", "40");
        points_menu a = open("Helado");
        choose(a, cod, "Ver Cupón");
        // With no local purchase the option is refused at once. When the item is marked only
        // locally, the server has no purchase and answers with a different toast after the round
        // trip.
        assertEquals("Aún no lo has comprado :(", ShadowToast.getTextOfLatestToast());
        bbdd.updateShopBuy(cod);
        choose(a, cod, "Ver Cupón");
        waitUntil(() -> "Aún no has comprado este producto".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test // J42
    public void hideItem() throws Exception {
        me();
        String cod = item("Galleta", "30");
        points_menu a = open("Galleta");
        choose(a, cod, "Eliminar");
        yes();
        // Hiding removes the code from the local shop table while the server still lists the item,
        // so a fresh screen must leave it out.
        assertFalse(Arrays.asList(bbdd.get_shop()).contains(cod));
        assertEquals(points_menu.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        points_menu again = Robolectric.buildActivity(points_menu.class).setup().get();
        // The test waits until the latest dialog has closed, which marks the end of loading,
        // before looking for the row.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shopRow(again, "Galleta"));
    }

    /**
     * Counts live Volley NetworkDispatcher threads, the workers a started request queue runs.
     */
    private static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
    }

    @Test // the screen's requests share one queue, which its end stops
    public void pullsShareOneQueue() throws Exception {
        me();
        item("Pan gratis", "20");
        long before = volleyThreads();
        org.robolectric.android.controller.ActivityController<points_menu> c = Robolectric.buildActivity(points_menu.class).setup();
        waitUntil(() -> shopRow(c.get(), "Pan gratis") != null);
        for (int i = 0; i < 3; i++) {
            c.get().onRefresh();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
        // A default Volley queue runs four network dispatchers, so four extra threads after the
        // first load and three refreshes means one queue served them all.
        assertEquals(before + 4, volleyThreads());
        // Destroying the screen must stop that queue, bringing the count back to its starting
        // value.
        c.pause().stop().destroy();
        waitUntil(() -> volleyThreads() == before);
    }
}
