/* Stand-in for the app's PHP backend (for tests and local runs): a small working server, JDK only.
 * It answers POST (or GET) /access/data/<file>.php with form fields, keeps every record in memory
 * (see Records) and puts every mail it would send into the outbox. Replies are JSON objects whose
 * leaves are all strings, always with "estado" and "mensaje". */
package com.dortatec.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static com.dortatec.backend.Records.get;

public class BackendServer {
    /** Where the contact/suggestion form mails go. */
    public static final String CONTACT_ADDRESS = "contacto@dortatec.local";
    /** What reloginData carries for an interest the user never set. */
    public static final String UNSET_INTEREST = "null";

    static final String[] USER_FIELDS = {"androidid", "user_name", "user_passw", "user_email", "fx_birthdate",
            "localitation", "no_provincia", "cod_provincia", "female", "fx_alter", "phone_model", "phone_number",
            "photo_profile", "phone_api", "des_register", "reserve1", "reserve2", "reserve3", "reserve4"};
    static final String[] RELOGIN_FIELDS = {"androidid", "user_name", "user_email", "fx_birthdate", "localitation",
            "female", "phone_model", "phone_number", "phone_api", "no_provincia", "cod_provincia", "in_active",
            "photo_profile"};
    static final String[] INTERESTS = {"family", "work", "society", "health", "fun"};
    static final String[] QUEST_FIELDS = {"questid", "no_quest", "fx_create", "provs", "friends", "nu_quest",
            "type_quest", "days_quest", "perso_quest", "in_delete_quest", "photo_quest", "in_premium"};
    static final String[] ASK_FIELDS = {"askid", "no_ask", "answ_1", "answ_2", "answ_3", "answ_4"};
    static final String[] REPLY_FIELDS = {"questid", "user_email", "askid", "no_ask", "answ_1", "answ_2", "answ_3",
            "answ_4", "reply_answ", "ind_veracity"};
    static final String[] ITEM_FIELDS = {"cod_item", "no_item", "no_enterprise", "nu_price", "no_disc", "fx_finish",
            "disc_code", "disc_url"};

    public final Records records = new Records();
    public final List<Mail> outbox = Collections.synchronizedList(new ArrayList<Mail>());
    /** Print each request and mail to stdout (set by main). */
    public volatile boolean log;

    private final HttpServer server;
    private ExecutorService pool;
    private final SecureRandom random = new SecureRandom();

    public BackendServer(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::exchange);
    }

    public void start() {
        pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
        server.start();
    }

    public void stop() {
        server.stop(0);
        if (pool != null) pool.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public static void main(String[] args) {
        BackendServer s = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        s.log = true;
        s.start();
        System.out.println("DortaTec backend stand-in: " + s.getBaseUrl() + "  (paths /access/data/<file>.php)");
    }

    // ---------------------------------------------------------------- HTTP

    private void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            String prefix = "/access/data/";
            String file = path.startsWith(prefix) && path.endsWith(".php")
                    ? path.substring(prefix.length(), path.length() - 4) : "";
            String host = ex.getRequestHeaders().getFirst("Host");
            Map<String, Object> reply;
            synchronized (records) {
                reply = handle(file, p, host == null ? getBaseUrl() : "http://" + host);
            }
            if (log) System.out.println(ex.getRequestMethod() + " " + path + " " + p.keySet() + " -> "
                    + (reply == null ? "404" : reply.get("estado") + " " + reply.get("mensaje")));
            if (reply == null) {
                send(ex, 404, "No encontrado: " + path);
            } else {
                send(ex, 200, Json.write(reply));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, Json.write(reply("4", "Error del servidor")));
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    private Map<String, Object> handle(String file, Map<String, String> p, String base) {
        switch (file) {
            case "db_inst_DBPAPUSP1": return register(p, base);
            case "db_activate": return activate(p);
            case "db_get_DBPAPUSP1_face": return lookup(p);
            case "db_get_DBPAPUSP1": return signIn(p);
            case "db_SENDMAILPASSW": return sendPassword(p);
            case "db_active_DBPAPUSP1": return activeState(p);
            case "db_updt_DBPAPUSP1": return updateProfile(p);
            case "db_updt_DBPAPPIN1": return updateInterests(p);
            case "db_updt_PhotoProfile": return updatePhoto(p);
            case "db_inst_DBPAPPRV1": return setPrivacy(p);
            case "db_del_DBPAPUSP1": return deleteUser(p);
            case "db_get_DBPAPNEW1": return news(p);
            case "db_inst_DBPAPQPQ1": return insertAsk(p);
            case "db_get_DBPAPQPQ1": return pending(p);
            case "db_inst_DBPAPQSA1": return insertReply(p);
            case "db_get_DBPAPQSA1": return results(p);
            case "db_inst_DBPAPREP1": return report(p);
            case "db_get_DBPAPFRP1": return searchUsers(p);
            case "db_get_DBPAPUSP1_DBPAPPIN1": return friendProfile(p);
            case "db_SENDMAILINVITE": return invite(p);
            case "db_SENDMAILCONTACT": return contact(p);
            case "db_get_DBPAPSHP1": return shopItems();
            case "db_inst_DBPAPBLG1": return buy(p);
            case "db_get_dis_DBPAPSHP1": return coupon(p);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, Object> reply(String estado, String mensaje) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("estado", estado);
        r.put("mensaje", mensaje);
        return r;
    }

    private static String v(Map<String, String> p, String key) {
        String s = p.get(key);
        return s == null ? "" : s;
    }

    private static boolean same(String a, String b) {
        return a != null && b != null && a.trim().equalsIgnoreCase(b.trim());
    }

    private static int num(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static Map<String, String> pick(Map<String, String> row, String... fields) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String f : fields) out.put(f, get(row, f));
        return out;
    }

    private void mail(String to, String subject, String body) {
        Mail m = new Mail(to, subject, body);
        outbox.add(m);
        if (log) System.out.println("---- mail ----\n" + m + "\n--------------");
    }

    /** Whether the user hides that part of the profile: kind is "photo", "email", "age" or "interests". */
    private boolean hidden(String email, String kind) {
        for (Map<String, String> r : records.where(records.privacy, "user_email", email)) {
            String t = get(r, "no_private").toLowerCase(Locale.ROOT);
            String k = t.contains("foto") || t.contains("photo") ? "photo"
                    : t.contains("mail") || t.contains("correo") ? "email"
                    : t.contains("edad") || t.equals("age") ? "age"
                    : t.contains("inter") ? "interests" : "";
            if (k.equals(kind) && get(r, "data_private").trim().equalsIgnoreCase("Oculto")) return true;
        }
        return false;
    }

    private Map<String, String> reloginData(Map<String, String> u) {
        Map<String, String> d = pick(u, RELOGIN_FIELDS);
        Map<String, String> in = records.first(records.interests, "user_email", get(u, "user_email"));
        for (String c : INTERESTS) d.put(c, get(in, c).isEmpty() ? UNSET_INTEREST : get(in, c));
        return d;
    }

    // ---------------------------------------------------------------- users

    private Map<String, Object> register(Map<String, String> p, String base) {
        String email = v(p, "user_email").trim();
        boolean face = v(p, "des_register").equalsIgnoreCase("facebook");
        if (!email.contains("@")) return reply("3", "Debes indicar un email válido");
        if (!face && v(p, "user_passw").isEmpty()) return reply("3", "Debes indicar una contraseña");
        String ok = face ? "Bienvenid@ a DortaTec"
                : "Te hemos enviado un email a " + email + " para activar tu cuenta";
        Map<String, String> u = records.user(email);
        if (u != null) { // the same request again (a retry) is fine, anything else is a second account
            boolean retry = get(u, "androidid").equals(v(p, "androidid"))
                    && get(u, "user_passw").equals(v(p, "user_passw"))
                    && get(u, "des_register").equals(v(p, "des_register"));
            return retry ? reply("1", ok) : reply("2", "El email " + email + " ya está registrado");
        }
        u = pick(p, USER_FIELDS);
        u.put("user_email", email);
        u.put("in_active", face ? "1" : "0");
        if (!face) {
            String code = String.format("%016x", random.nextLong());
            u.put("code_active", code);
            mail(email, "Activa tu cuenta de DortaTec", "Hola " + get(u, "user_name") + ",\n\n"
                    + "Para activar tu cuenta abre este enlace:\n" + base + "/access/data/db_activate.php?user_email="
                    + URLEncoder.encode(email, StandardCharsets.UTF_8) + "&code=" + code + "\n");
        }
        records.users.add(u);
        return reply("1", ok);
    }

    private Map<String, Object> activate(Map<String, String> p) {
        Map<String, String> u = records.user(v(p, "user_email"));
        if (u == null || get(u, "code_active").isEmpty() || !get(u, "code_active").equals(v(p, "code")))
            return reply("2", "El enlace de activación no es válido");
        u.put("in_active", "1");
        return reply("1", "Cuenta activada. Ya puedes usar DortaTec");
    }

    private Map<String, Object> lookup(Map<String, String> p) {
        Map<String, String> u = records.user(v(p, "user_email"));
        if (u == null) return reply("2", "Usuario no registrado");
        Map<String, Object> r = reply("1", "Bienvenid@ de nuevo");
        r.put("reloginData", reloginData(u));
        return r;
    }

    private Map<String, Object> signIn(Map<String, String> p) {
        Map<String, String> u = records.user(v(p, "email_relogin"));
        if (u == null || get(u, "user_passw").isEmpty() || !get(u, "user_passw").equals(v(p, "password_relogin")))
            return reply("2", "Email o contraseña incorrectos");
        Map<String, Object> r = reply("1", "Bienvenid@ de nuevo");
        r.put("reloginData", reloginData(u));
        return r;
    }

    private Map<String, Object> sendPassword(Map<String, String> p) {
        Map<String, String> u = records.user(v(p, "email_relogin"));
        Map<String, Object> r;
        if (u == null) {
            r = reply("2", "El email no está registrado");
        } else if (get(u, "user_passw").isEmpty()) {
            r = reply("2", "Tu cuenta no tiene contraseña: entra con Facebook");
        } else {
            mail(get(u, "user_email"), "Tu contraseña de DortaTec", "Hola " + get(u, "user_name") + ",\n\n"
                    + "Tu contraseña de DortaTec es: " + get(u, "user_passw") + "\n");
            r = reply("1", "Te hemos enviado un email con tu contraseña");
        }
        Map<String, String> d = new LinkedHashMap<>();
        d.put("androidid", r.get("estado").equals("1") ? get(u, "androidid") : "");
        r.put("reloginData", d);
        return r;
    }

    private Map<String, Object> activeState(Map<String, String> p) {
        Map<String, String> u = records.user(v(p, "user_email"));
        String active = get(u, "in_active").equals("1") ? "1" : "0";
        Map<String, Object> r = u == null ? reply("2", "Usuario no registrado") : reply("1", active.equals("1")
                ? "Perfil activado" : "Comprueba tu correo " + get(u, "user_email") + " para activar tu cuenta");
        Map<String, String> a = new LinkedHashMap<>();
        a.put("in_active", active);
        r.put("in_active", a);
        return r;
    }

    private Map<String, Object> updateProfile(Map<String, String> p) {
        Map<String, String> u = records.user(v(p, "user_email"));
        if (u == null) return reply("2", "Usuario no registrado");
        for (String f : new String[]{"user_name", "fx_birthdate", "no_provincia", "cod_provincia"})
            if (!v(p, f).isEmpty()) u.put(f, v(p, f));
        return reply("1", "Perfil actualizado");
    }

    private Map<String, Object> updateInterests(Map<String, String> p) {
        String email = v(p, "user_email");
        if (records.user(email) == null) return reply("2", "Usuario no registrado");
        Map<String, String> in = records.first(records.interests, "user_email", email);
        if (in == null) records.interests.add(in = Records.row("user_email", email.trim()));
        for (String c : INTERESTS) if (!v(p, c).isEmpty()) in.put(c, v(p, c));
        return reply("1", "Intereses actualizados");
    }

    private Map<String, Object> updatePhoto(Map<String, String> p) {
        Map<String, String> u = records.user(v(p, "user_email"));
        if (u == null) return reply("2", "Usuario no registrado");
        u.put("photo_profile", v(p, "photo_profile"));
        return reply("1", "Foto de perfil actualizada");
    }

    private Map<String, Object> setPrivacy(Map<String, String> p) {
        String email = v(p, "user_email"), title = v(p, "no_private");
        if (records.user(email) == null) return reply("2", "Usuario no registrado");
        if (title.isEmpty()) return reply("3", "Falta la preferencia");
        Map<String, String> r = records.first(records.privacy, "user_email", email, "no_private", title);
        if (r == null) records.privacy.add(r = Records.row("user_email", email.trim(), "no_private", title));
        r.put("data_private", v(p, "data_private"));
        return reply("1", "Privacidad actualizada");
    }

    private Map<String, Object> deleteUser(Map<String, String> p) {
        String email = v(p, "user_email");
        Map<String, String> u = records.user(email);
        if (u == null) return reply("2", "Usuario no registrado");
        records.users.remove(u);
        for (List<Map<String, String>> t : List.of(records.interests, records.privacy, records.purchases,
                records.news, records.replies))
            t.removeIf(r -> same(get(r, "user_email"), email));
        records.reports.removeIf(r -> same(get(r, "user_email_report"), email));
        for (Map<String, String> q : records.where(records.questionnaires, "user_email", email)) {
            String id = get(q, "questid");
            records.questionnaires.remove(q);
            records.asks.removeIf(r -> get(r, "questid").equals(id));
            records.replies.removeIf(r -> get(r, "questid").equals(id));
            records.reports.removeIf(r -> get(r, "questid_report").equals(id));
        }
        return reply("1", "Usuario eliminado completamente");
    }

    private Map<String, Object> news(Map<String, String> p) {
        String email = v(p, "user_email");
        List<Map<String, String>> out = new ArrayList<>();
        synchronized (records.news) {
            for (Map<String, String> n : records.news)
                if (get(n, "user_email").trim().isEmpty() || same(get(n, "user_email"), email))
                    out.add(pick(n, "no_new", "url_act"));
        }
        if (out.isEmpty()) return reply("2", "No hay novedades");
        Map<String, Object> r = reply("1", "Tienes novedades");
        r.put("news", out);
        return r;
    }

    // ---------------------------------------------------------------- questionnaires

    private Map<String, Object> insertAsk(Map<String, String> p) {
        String qid = v(p, "questid").trim(), email = v(p, "user_email");
        Map<String, String> u = records.user(email);
        if (u == null) return reply("2", "Usuario no registrado");
        int askid = num(v(p, "askid"), -1), nu = num(v(p, "nu_quest"), -1);
        if (qid.isEmpty() || askid < 1 || askid > nu || v(p, "no_ask").trim().isEmpty()
                || v(p, "answ_1").trim().isEmpty() || v(p, "answ_2").trim().isEmpty())
            return reply("3", "Faltan datos de la pregunta");
        if (v(p, "provs").trim().isEmpty() && v(p, "friends").trim().isEmpty())
            return reply("3", "Debes elegir amigos o provincias");
        Map<String, String> h = records.first(records.questionnaires, "questid", qid);
        if (h != null && !same(get(h, "user_email"), email)) return reply("2", "Ese cuestionario ya existe");
        if (h == null) {
            records.questionnaires.add(h = Records.row("questid", qid, "in_premium", "0", "in_delete_quest", "0",
                    "photo_quest", ""));
        }
        for (String f : new String[]{"androidid", "user_email", "no_quest", "fx_create", "provs", "friends", "nu_quest",
                "type_quest", "days_quest"})
            h.put(f, v(p, f));
        h.put("perso_quest", get(u, "user_name"));
        if (p.containsKey("photo_quest")) h.put("photo_quest", v(p, "photo_quest"));
        if (p.containsKey("type_send")) h.put("type_send", v(p, "type_send"));
        Map<String, String> a = records.first(records.asks, "questid", qid, "askid", String.valueOf(askid));
        if (a == null) records.asks.add(a = Records.row("questid", qid, "askid", String.valueOf(askid)));
        for (String f : new String[]{"no_ask", "answ_1", "answ_2", "answ_3", "answ_4"}) a.put(f, v(p, f));
        return reply("1", nu == 1 ? "Pregunta rápida enviada"
                : askid == nu ? "Cuestionario enviado" : "Pregunta " + askid + " de " + nu + " guardada");
    }

    private List<Map<String, String>> asksOf(String questid) {
        List<Map<String, String>> l = records.where(records.asks, "questid", questid);
        l.sort(Comparator.comparingInt(a -> num(get(a, "askid"), 0)));
        return l;
    }

    private static boolean hasToken(String list, String token) {
        for (String t : list.split("#")) if (!t.trim().isEmpty() && same(t, token)) return true;
        return false;
    }

    /** days_quest is the end moment "dd/MM/yyyy HHmm" (a bare "dd/MM/yyyy" ends with that day). */
    private static boolean expired(String days) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy HHmm");
            f.setLenient(false);
            return f.parse(days.trim()).getTime() <= System.currentTimeMillis();
        } catch (ParseException e) {
            try {
                SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy");
                f.setLenient(false);
                return f.parse(days.trim()).getTime() + 86_400_000L <= System.currentTimeMillis();
            } catch (ParseException e2) {
                return false;
            }
        }
    }

    private Map<String, Object> pending(Map<String, String> p) {
        String email = v(p, "user_email");
        Map<String, String> u = records.user(email);
        if (u == null) return reply("2", "Usuario no registrado");
        String prov = get(u, "cod_provincia").trim();
        List<Map<String, String>> rows = new ArrayList<>();
        List<Map<String, String>> headers;
        synchronized (records.questionnaires) {
            headers = new ArrayList<>(records.questionnaires);
        }
        for (Map<String, String> h : headers) {
            String qid = get(h, "questid"), provs = get(h, "provs");
            boolean addressed = hasToken(get(h, "friends"), email)
                    || hasToken(provs, "0") || (!prov.isEmpty() && hasToken(provs, prov));
            if (!addressed || same(get(h, "user_email"), email) || expired(get(h, "days_quest"))
                    || !records.where(records.replies, "questid", qid, "user_email", email).isEmpty())
                continue;
            List<Map<String, String>> qa = asksOf(qid);
            if (qa.size() < num(get(h, "nu_quest"), 1)) continue; // not all asks stored yet
            for (Map<String, String> a : qa) {
                Map<String, String> row = pick(h, QUEST_FIELDS);
                row.putAll(pick(a, ASK_FIELDS));
                rows.add(row);
            }
        }
        // "[]" is the message the app keeps silent about (questions_menu and Notify_Service).
        if (rows.isEmpty()) return reply("2", "[]");
        Map<String, Object> r = reply("1", "Tienes cuestionarios pendientes");
        r.put("questions_pdte", rows);
        return r;
    }

    private Map<String, Object> insertReply(Map<String, String> p) {
        String qid = v(p, "questid").trim(), email = v(p, "user_email");
        int askid = num(v(p, "askid"), -1);
        if (qid.isEmpty() || askid < 1 || v(p, "reply_answ").isEmpty()) return reply("3", "Faltan datos de la respuesta");
        if (records.first(records.questionnaires, "questid", qid) == null) return reply("2", "El cuestionario ya no existe");
        if (records.user(email) == null) return reply("2", "Usuario no registrado");
        if (records.first(records.replies, "questid", qid, "user_email", email, "askid", String.valueOf(askid)) == null) {
            Map<String, String> r = pick(p, REPLY_FIELDS);
            r.put("questid", qid);
            r.put("askid", String.valueOf(askid));
            records.replies.add(r);
        }
        return reply("1", "Respuesta enviada");
    }

    private Map<String, Object> results(Map<String, String> p) {
        String qid = v(p, "questid").trim();
        List<Map<String, String>> rs = records.where(records.replies, "questid", qid);
        if (rs.isEmpty()) return reply("2", "Todavía no hay respuestas");
        TreeMap<Integer, String> asked = new TreeMap<>(); // askid -> question text
        for (Map<String, String> r : rs) asked.putIfAbsent(num(get(r, "askid"), 0), get(r, "no_ask"));
        List<Map<String, String>> out = new ArrayList<>();
        for (Map.Entry<Integer, String> e : asked.entrySet()) {
            String aid = String.valueOf(e.getKey());
            Map<String, String> ask = records.first(records.asks, "questid", qid, "askid", aid);
            List<String> options = new ArrayList<>();
            for (int i = 1; i <= 4; i++) options.add(get(ask, "answ_" + i));
            Map<String, Integer> counts = new LinkedHashMap<>();
            int total = 0;
            for (Map<String, String> r : rs)
                if (num(get(r, "askid"), 0) == e.getKey()) {
                    counts.merge(get(r, "reply_answ"), 1, Integer::sum);
                    total++;
                }
            List<String> texts = new ArrayList<>(counts.keySet());
            texts.sort(Comparator.comparingInt((String t) -> -counts.get(t))
                    .thenComparingInt(t -> options.contains(t) ? options.indexOf(t) : 4));
            for (String t : texts.subList(0, Math.min(4, texts.size()))) { // the chart has 4 colours
                Map<String, String> row = new LinkedHashMap<>();
                row.put("reply_answ", t);
                row.put("askid", aid);
                row.put("no_ask", ask != null ? get(ask, "no_ask") : e.getValue());
                row.put("users", String.valueOf(counts.get(t)));
                row.put("PORCENTAGE", BigDecimal.valueOf(100.0 * counts.get(t) / total)
                        .setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
                out.add(row);
            }
        }
        Map<String, Object> r = reply("1", "Resultados del cuestionario");
        r.put("results", out);
        return r;
    }

    private Map<String, Object> report(Map<String, String> p) {
        String qid = v(p, "questid_report").trim(), email = v(p, "user_email_report");
        if (records.first(records.questionnaires, "questid", qid) == null) return reply("2", "El cuestionario no existe");
        if (records.first(records.reports, "questid_report", qid, "user_email_report", email) != null)
            return reply("2", "Ya has reportado este cuestionario");
        records.reports.add(Records.row("questid_report", qid, "user_email_report", email.trim()));
        return reply("1", "Cuestionario reportado. Lo revisaremos, gracias");
    }

    // ---------------------------------------------------------------- friends

    private Map<String, Object> searchUsers(Map<String, String> p) {
        String em = v(p, "user_email").trim().toLowerCase(Locale.ROOT), nm = v(p, "user_name").trim().toLowerCase(Locale.ROOT);
        if (em.isEmpty() && nm.isEmpty()) return reply("3", "Añade nombre o email a buscar");
        List<Map<String, String>> out = new ArrayList<>();
        synchronized (records.users) {
            for (Map<String, String> u : records.users) {
                String email = get(u, "user_email");
                if (same(email, v(p, "user_email_myself")) || get(u, "in_active").equals("0")) continue;
                if (!(!em.isEmpty() && email.toLowerCase(Locale.ROOT).contains(em))
                        && !(!nm.isEmpty() && get(u, "user_name").toLowerCase(Locale.ROOT).contains(nm))) continue;
                boolean hideMail = hidden(email, "email"), hidePhoto = hidden(email, "photo");
                Map<String, String> f = pick(u, "user_name", "user_email", "cod_provincia", "female", "photo_profile");
                if (hidePhoto) f.put("photo_profile", "");
                f.put("vis_email", hideMail ? "1" : "0");
                f.put("vis_photo", hidePhoto ? "1" : "0");
                out.add(f);
            }
        }
        if (out.isEmpty()) return reply("2", "No se ha encontrado ningún usuario");
        Map<String, Object> r = reply("1", "Usuarios encontrados");
        r.put("friends", out);
        return r;
    }

    private static String age(String birth) {
        try {
            LocalDate d = LocalDate.parse(birth.trim(), DateTimeFormatter.ofPattern("dd/MM/uuuu"));
            return String.valueOf(Period.between(d, LocalDate.now()).getYears());
        } catch (RuntimeException e) {
            return "";
        }
    }

    private Map<String, Object> friendProfile(Map<String, String> p) {
        Map<String, String> u = records.user(v(p, "user_email"));
        if (u == null) return reply("2", "Usuario no encontrado");
        String email = get(u, "user_email");
        Map<String, String> f = pick(u, "user_name", "user_email", "no_provincia", "cod_provincia", "female");
        if (hidden(email, "email")) f.put("user_email", "");
        f.put("age", hidden(email, "age") ? "" : age(get(u, "fx_birthdate")));
        f.put("photo_profile", hidden(email, "photo") ? "" : get(u, "photo_profile"));
        Map<String, String> in = records.first(records.interests, "user_email", email);
        for (String c : INTERESTS) f.put(c, hidden(email, "interests") ? "" : get(in, c));
        f.put("vis_email", email); // the app keys its local friend row on this
        Map<String, Object> r = reply("1", "Perfil de " + get(u, "user_name"));
        r.put("friends", List.of(f));
        return r;
    }

    private Map<String, Object> invite(Map<String, String> p) {
        String to = v(p, "email_invite").trim(), name = v(p, "user_name");
        if (!to.contains("@")) return reply("3", "El email a invitar no es válido");
        mail(to, name + " te invita a DortaTec", "Hola,\n\n" + name + " (" + v(p, "user_email")
                + ") te invita a responder cuestionarios con tus amigos en DortaTec.\n");
        return reply("1", "Invitación enviada a " + to);
    }

    private Map<String, Object> contact(Map<String, String> p) {
        if (v(p, "message").trim().isEmpty()) return reply("3", "Debes rellenar un mensaje a enviar");
        mail(CONTACT_ADDRESS, "[DortaTec] " + v(p, "subject"), "De: " + v(p, "user_email") + "\nandroidid: "
                + v(p, "androidid") + "\nAsunto: " + v(p, "subject") + "\n\n" + v(p, "message") + "\n");
        return reply("1", "Mensaje enviado. ¡Gracias por escribirnos!");
    }

    // ---------------------------------------------------------------- shop

    private Map<String, Object> shopItems() {
        List<Map<String, String>> out = new ArrayList<>();
        synchronized (records.shopItems) {
            for (Map<String, String> i : records.shopItems) out.add(pick(i, ITEM_FIELDS));
        }
        if (out.isEmpty()) return reply("2", "No hay productos en la tienda");
        Map<String, Object> r = reply("1", "Productos de la tienda");
        r.put("items", out);
        return r;
    }

    private Map<String, Object> buy(Map<String, String> p) {
        String email = v(p, "user_email"), cod = v(p, "cod_item");
        Map<String, String> item = records.first(records.shopItems, "cod_item", cod);
        if (item == null) return reply("2", "El producto no existe");
        if (records.user(email) == null) return reply("2", "Usuario no registrado");
        if (records.first(records.purchases, "user_email", email, "cod_item", cod) == null) // a retry buys once
            records.purchases.add(Records.row("androidid", v(p, "androidid"), "user_email", email.trim(), "cod_item", cod));
        return reply("1", "Has comprado " + get(item, "no_item"));
    }

    private Map<String, Object> coupon(Map<String, String> p) {
        String cod = v(p, "cod_item");
        Map<String, String> item = records.first(records.shopItems, "cod_item", cod);
        if (item == null || records.first(records.purchases, "user_email", v(p, "user_email"), "cod_item", cod) == null)
            return reply("2", "Aún no has comprado este producto");
        Map<String, Object> r = reply("1", "Tu cupón de " + get(item, "no_enterprise"));
        r.put("item", pick(item, ITEM_FIELDS));
        return r;
    }
}
