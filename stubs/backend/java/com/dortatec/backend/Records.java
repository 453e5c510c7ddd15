/* Part of the stand-in for the app's PHP backend (for tests and local runs): the in-memory tables.
 * Each table is a list of rows; a row maps field name -> text (a missing field reads as "").
 * Tests may add or read rows directly (use mutable maps, e.g. Records.row(...)); the server
 * works on them while holding the lock of this Records object. */
package com.dortatec.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Records {
    /** androidid, user_name, user_passw, user_email, fx_birthdate, localitation, no_provincia, cod_provincia,
     *  female, fx_alter, phone_model, phone_number, photo_profile, phone_api, des_register, reserve1..4,
     *  in_active ("0"/"1"), code_active (activation code). */
    public final List<Map<String, String>> users = table();
    /** user_email, family, work, society, health, fun (labels, "" = unset). */
    public final List<Map<String, String>> interests = table();
    /** user_email, no_private (preference title), data_private ("Visible"/"Oculto"). */
    public final List<Map<String, String>> privacy = table();
    /** Questionnaire headers: questid, androidid, user_email (creator), no_quest, fx_create, provs, friends,
     *  nu_quest, type_quest, days_quest, perso_quest, photo_quest, in_premium, in_delete_quest, type_send. */
    public final List<Map<String, String>> questionnaires = table();
    /** questid, askid, no_ask, answ_1..answ_4. */
    public final List<Map<String, String>> asks = table();
    /** questid, user_email, askid, no_ask, answ_1..answ_4, reply_answ, ind_veracity. */
    public final List<Map<String, String>> replies = table();
    /** questid_report, user_email_report. */
    public final List<Map<String, String>> reports = table();
    /** user_email ("" = for everyone), no_new, url_act. */
    public final List<Map<String, String>> news = table();
    /** cod_item, no_item, no_enterprise, nu_price, no_disc, fx_finish, disc_code, disc_url. */
    public final List<Map<String, String>> shopItems = table();
    /** androidid, user_email, cod_item. */
    public final List<Map<String, String>> purchases = table();

    private static List<Map<String, String>> table() {
        return Collections.synchronizedList(new ArrayList<Map<String, String>>());
    }

    /** A mutable row from name/value pairs: row("user_email", "a@b.c", "user_name", "Ana"). */
    public static Map<String, String> row(String... kv) {
        Map<String, String> r = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) r.put(kv[i], kv[i + 1]);
        return r;
    }

    /** A field of a row, "" when missing. */
    public static String get(Map<String, String> row, String key) {
        String v = row == null ? null : row.get(key);
        return v == null ? "" : v;
    }

    /** Rows whose fields equal the given name/value pairs (fields whose name holds "email": case-insensitive). */
    public List<Map<String, String>> where(List<Map<String, String>> table, String... kv) {
        List<Map<String, String>> out = new ArrayList<>();
        synchronized (table) {
            for (Map<String, String> r : table) {
                boolean ok = true;
                for (int i = 0; ok && i + 1 < kv.length; i += 2) {
                    String v = get(r, kv[i]).trim(), want = kv[i + 1] == null ? "" : kv[i + 1].trim();
                    ok = kv[i].contains("email") ? v.equalsIgnoreCase(want) : v.equals(want);
                }
                if (ok) out.add(r);
            }
        }
        return out;
    }

    /** The first row matching, or null. */
    public Map<String, String> first(List<Map<String, String>> table, String... kv) {
        List<Map<String, String>> l = where(table, kv);
        return l.isEmpty() ? null : l.get(0);
    }

    /** The user with that email, or null. */
    public Map<String, String> user(String email) {
        return email == null || email.trim().isEmpty() ? null : first(users, "user_email", email);
    }
}
