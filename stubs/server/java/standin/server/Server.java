// Stand-in for the app's city server, loyalty server, sport-card server and Google Directions (JDK HttpServer, data in stubs/server/data).
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * One server on 127.0.0.1 for the three base addresses the app reads from its settings:
 * "/" (city server), "/loyalty/" (loyalty server), "/sport_card/" (sport-card server), plus
 * "/maps/api/directions/json" and placeholder images under "/img/". Content comes from
 * data/city.json and data/accounts.json; what the app sends is kept in memory.
 */
public class Server {
    private static final double WALK_SPEED = 5000.0 / 3600.0; // metros por segundo

    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;
    private final Map<String, Object> city;
    private final Map<String, Object> acc;
    private final Map<String, String> deviceUsers = new HashMap<>();
    private final Map<String, String> scanTokens = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Integer> counters = new HashMap<>();
    private final Map<String, String> shortLinks = new HashMap<>();
    private final List<Object> received = new ArrayList<>();
    private int nextId = 1000;

    private Server(int port, File dataDir) throws IOException {
        city = obj(Json.parse(read(new File(dataDir, "city.json"))));
        acc = obj(Json.parse(read(new File(dataDir, "accounts.json"))));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 64);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, 500, "text/plain", ("error: " + e).getBytes(StandardCharsets.ISO_8859_1));
            } finally {
                ex.close();
            }
        });
        http.start();
    }

    /** Starts the stand-in on 127.0.0.1:port (0 picks a free port); data from -Dstandin.data or stubs/server/data. */
    public static Server start(int port) throws IOException {
        String dir = System.getProperty("standin.data");
        File d = dir != null ? new File(dir) : null;
        for (File f = new File("").getAbsoluteFile(); d == null && f != null; f = f.getParentFile()) {
            File c = new File(f, "stubs/server/data");
            if (c.isDirectory()) d = c;
        }
        if (d == null) throw new IOException("stubs/server/data not found");
        return new Server(port, d);
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return base; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server on " + s.base);
    }

    // ------------------------------------------------------------------ peticiones
    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8").replaceAll("^/+", "");
        String rq = ex.getRequestURI().getRawQuery();
        Map<String, String> p = new LinkedHashMap<>();
        // LoyaltyRequest puede enviar "?a=1&b=2?last_modified=..." (dos '?')
        form(rq == null ? "" : rq.replace('?', '&'), p);
        boolean post = ex.getRequestMethod().equalsIgnoreCase("POST");
        if (post) body(ex, p);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String[] basic = basic(auth);
        String appVersion = ex.getRequestHeaders().getFirst("App-Version");
        Map<String, Object> av = obj(city.get("app_version")); // versión vigente y versiones desfasadas (409)
        if (appVersion != null) ex.getResponseHeaders().set("App-Version", av != null ? String.valueOf(av.get("current")) : appVersion);

        if (appVersion != null && av != null && list(av.get("outdated")).contains(appVersion)) {
            send(ex, 409, "text/plain", new byte[0]);
        } else if (path.startsWith("img/") && path.endsWith(".png")) {
            send(ex, 200, "image/png", png(path.substring(4, path.length() - 4), 32));
        } else if (path.startsWith("files/") && files.containsKey(path.substring(6))) {
            send(ex, 200, "application/octet-stream", files.get(path.substring(6)));
        } else if (path.equals("shortener") && p.get("url") != null && !p.get("url").isEmpty()) {
            // acortador (url_shortener): la misma URL larga guarda siempre el mismo código; responde la URL corta en texto
            String code = null;
            for (Map.Entry<String, String> e : shortLinks.entrySet()) if (e.getValue().equals(p.get("url"))) code = e.getKey();
            if (code == null) shortLinks.put(code = Integer.toString(shortLinks.size() + 1, 36), p.get("url"));
            send(ex, 200, "text/plain; charset=utf-8", (base + "s/" + code + "\n").getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("s/") && shortLinks.containsKey(path.substring(2))) {
            ex.getResponseHeaders().set("Location", shortLinks.get(path.substring(2)));
            send(ex, 302, "text/plain", new byte[0]);
        } else if (path.equals("maps/api/directions/json")) {
            // No API key is asked for or checked here, whereas Google Directions answers
            // REQUEST_DENIED without a valid key.
            json(ex, directions(p));
        } else if (path.startsWith("loyalty/")) {
            Object r = loyalty(path.substring(8), p, basic, post);
            if (r instanceof String) send(ex, 200, "text/html; charset=iso-8859-1", ((String) r).getBytes(StandardCharsets.ISO_8859_1));
            else if (r == null) send(ex, 404, "text/plain", new byte[0]);
            else json(ex, r);
        } else if (path.startsWith("sport_card/")) {
            List<Object> a = list(acc.get("sport_card_auth"));
            if (basic == null || !eq(a.get(0), basic[0]) || !eq(a.get(1), basic[1])) send(ex, 401, "text/plain", new byte[0]);
            else if (path.equals("sport_card/identify.json")) json(ex, sportCard(p));
            else send(ex, 404, "text/plain", new byte[0]);
        } else {
            Object r = cityRequest(path, p, post);
            if (r == null) send(ex, 404, "text/plain", new byte[0]);
            else json(ex, r);
        }
    }

    private Object cityRequest(String path, Map<String, String> p, boolean post) throws IOException {
        String lm = p.containsKey("last_modified") ? p.get("last_modified") : "1970-01-01 00:00:00";
        String[] seg = path.split("/");
        switch (path) {
            case "users": return register(p);
            case "emojis/saveShare": {
                int n = count("share_" + p.get("emoji_id"));
                return ok("result", map("emoji_id", p.get("emoji_id"), "red_social", p.get("red_social"), "shares", n));
            }
            case "suggestions/add": return addSuggestion(p);
            case "poll_responses/add": {
                Map<String, Object> r = nest(p);
                received.add(r);
                int n = 0;
                for (Object o : r.values()) if (o instanceof Map) n = count("poll_" + obj(o).get("poll_id"));
                return ok("result", map("save", true, "responses", n));
            }
            case "healthy_walks/add": return addWalks(p);
            case "carto/add": {
                received.add(nest(p));
                return ok("result", map("save", true, "received", count("carto")));
            }
            case "bus_lines/getTiempoReal": return busTimes(p.get("code_stop"));
            case "bus_lines/getLocalizacionAutobus": return busLocation(p.get("code_line"));
            case "suggestions": return suggestions(lm, p.get("user_id"));
        }
        if (path.equals("comments") && post) return addComment(p);
        if (path.startsWith("traffic_cams/getCamInfo/")) return camInfo(seg[seg.length - 1]);
        if (path.startsWith("processions/view/")) {
            Map<String, Object> pr = procession(seg[seg.length - 1]);
            List<Object> l = new ArrayList<>();
            if (pr != null) l.add(pr);
            return ok("modified", l, "deleted", new ArrayList<>());
        }
        if (path.startsWith("payments/")) return payments(seg);
        if (path.startsWith("logrono_deportes/")) return logro(seg[1], p);
        if (!city.containsKey(path)) return null;
        boolean live = path.equals("weather") || path.equals("sensors") || path.equals("radar_sensors");
        List<Object> out = new ArrayList<>();
        for (Object o : list(city.get(path))) {
            Map<String, Object> it = obj(resolve(o));
            if (path.equals("brotherhoods")) for (Object pr : list(it.get("processions"))) live(obj(pr));
            if (live || newer(it, lm)) out.add(it);
        }
        return ok("modified", out, "deleted", new ArrayList<>());
    }

    private static boolean newer(Map<String, Object> it, String lm) {
        Object m = it.get("modified");
        return !(m instanceof String) || ((String) m).compareTo(lm) > 0;
    }

    // ------------------------------------------------------------------ ciudad: altas
    private Object register(Map<String, String> p) {
        String uuid = p.containsKey("uuid") ? p.get("uuid") : UUID.randomUUID().toString();
        String id = deviceUsers.get(uuid);
        if (id == null) deviceUsers.put(uuid, id = String.valueOf(nextId++));
        return ok("result", map("id", id, "uuid", uuid, "push", "1".equals(p.get("push")), "os", p.get("os")));
    }

    private Object addComment(Map<String, String> p) {
        String id = String.valueOf(nextId++);
        int rating = 0;
        try { rating = Integer.parseInt(p.get("rating")); } catch (Exception ignored) { }
        Map<String, Object> c = map("id", id, "controller_type", p.get("controller_type"), "id_element", p.get("id_element"),
                "email", "", "user_name", p.get("user_name"), "name", p.get("user_name"), "text_comment", p.get("text_comment"),
                "rating", rating, "visible", true, "date", now(), "modified", now());
        list(city.get("comments")).add(c);
        return ok("result", c);
    }

    private Object addSuggestion(Map<String, String> p) {
        String id = String.valueOf(nextId++);
        String preview = "";
        if (files.containsKey("upload:url")) {
            String name = "sugerencia_" + id + "_" + p.getOrDefault("url", "fichero");
            files.put(name, files.remove("upload:url"));
            preview = base + "files/" + name;
        }
        Map<String, Object> s = new LinkedHashMap<>();
        for (String k : new String[]{"user_id", "thematic_id", "name", "surnames", "dni", "email", "phone", "subject", "text", "address", "city", "lat", "lng", "created_at"})
            s.put(k, p.get(k));
        s.put("id", id);
        s.put("parent_id", "0"); // a new suggestion is top-level: the app lists parents by parent_id "0"
        s.put("ws_id", "SUG-" + now().substring(0, 4) + "-" + id);
        s.put("suggestion_type", toInt(p.get("suggestion_type")));
        s.put("entity_type", toInt(p.get("entity_type")));
        s.put("request_state_id", obj(list(city.get("request_states")).get(0)).get("id"));
        s.put("public", false);
        s.put("approved", false);
        s.put("url_preview", preview);
        s.put("child_suggestions", new ArrayList<>());
        s.put("modified", now());
        list(city.get("suggestions")).add(s);
        return ok("result", map("id", id, "ws_id", s.get("ws_id"), "url_preview", preview));
    }

    private Object suggestions(String lm, String user) {
        List<Object> out = new ArrayList<>();
        for (Object o : list(city.get("suggestions"))) {
            Map<String, Object> s = obj(resolve(o));
            boolean visible = Boolean.TRUE.equals(s.get("public")) && Boolean.TRUE.equals(s.get("approved"));
            if ((visible || (user != null && user.equals(s.get("user_id")))) && newer(s, lm)) out.add(s);
        }
        return ok("modified", out, "deleted", new ArrayList<>());
    }

    private Object addWalks(Map<String, String> p) {
        int n = 0;
        for (Object o : nest(p).values()) {
            Map<String, Object> w = obj(o);
            Map<String, Object> walk = new LinkedHashMap<>();
            String id = String.valueOf(nextId++);
            walk.put("healthy_walks_id", id);
            for (String k : new String[]{"title", "text", "distance", "time", "desnivel", "start_address", "finish_address", "image"})
                walk.put(k, w.get(k));
            walk.put("type", toInt(w.get("type")));
            walk.put("exercise", toInt(w.get("exercise")));
            walk.put("order_walk", toInt(w.get("order_walk")));
            walk.put("visible", true);
            List<Object> pts = new ArrayList<>();
            for (Object q : values(w.get("healthy_walks_points"))) {
                Map<String, Object> pt = obj(q);
                pts.add(map("walk_point_id", String.valueOf(nextId++), "address", pt.get("address"), "lat", pt.get("lat"),
                        "lng", pt.get("lng"), "order_points", toInt(pt.get("order_points"))));
            }
            List<Object> pls = new ArrayList<>();
            for (Object q : values(w.get("healthy_walks_polylines"))) {
                Map<String, Object> pl = obj(q);
                pls.add(map("walk_polyline_id", String.valueOf(nextId++), "polyline", pl.get("polyline"), "order_polyline", toInt(pl.get("order_polyline"))));
            }
            walk.put("points", pts);
            walk.put("polylines", pls);
            walk.put("modified", now());
            // Kept as received, not published: the sender already holds it (type 3), others must not get it as theirs
            received.add(walk);
            n++;
        }
        return ok("result", map("save", n > 0, "saved", n));
    }

    // ------------------------------------------------------------------ ciudad: datos vivos
    private Object busTimes(String stop) {
        List<Object> out = new ArrayList<>();
        int minute = minuteOfDay();
        for (Object o : list(city.get("bus_routes"))) {
            Map<String, Object> r = obj(o);
            for (Object s : list(r.get("bus_stops"))) {
                Map<String, Object> st = obj(s);
                if (!String.valueOf(st.get("stop_code")).equals(stop)) continue;
                Map<String, Object> line = lineByCode(String.valueOf(r.get("bus_line_id")));
                int freq = toInt(line.get("frequency"));
                int wait = freq - Math.floorMod(minute - 3 * toInt(st.get("order")), freq);
                out.add(map("code_line", line.get("code_line"), "id_line", line.get("id"), "color_code", line.get("color_code"),
                        "big_name", line.get("big_name") + " (" + r.get("small_text") + ")", "time", wait + " min"));
            }
        }
        return ok("modified", out);
    }

    /** A route's "bus_line_id" carries its line's code_line (BusRoutesParser stores it as the route's line code). */
    private Map<String, Object> lineByCode(String codeLine) {
        for (Object o : list(city.get("bus_lines"))) if (codeLine.equals(String.valueOf(obj(o).get("code_line")))) return obj(o);
        return null;
    }

    private Object busLocation(String codeLine) {
        List<Object> out = new ArrayList<>();
        for (Object o : list(city.get("bus_routes"))) {
            Map<String, Object> r = obj(o);
            Map<String, Object> line = lineByCode(String.valueOf(r.get("bus_line_id")));
            if (line == null || !String.valueOf(line.get("code_line")).equals(codeLine)) continue;
            List<Object> stops = list(r.get("bus_stops"));
            int freq = toInt(line.get("frequency"));
            // un autobús cada "frequency" minutos, 3 minutos entre paradas
            for (int bus = 0; bus * freq < stops.size() * 3; bus++) {
                int idx = Math.floorMod(minuteOfDay() / 3 - bus * freq / 3, stops.size());
                out.add(map("last_stop_code", obj(stops.get(idx)).get("stop_code")));
            }
        }
        return ok("modified", out);
    }

    private Object camInfo(String id) {
        Map<String, Object> cam = find("traffic_cams", id);
        if (cam == null) return map("success", false, "error", "Cámara desconocida");
        // una cámara fuera de servicio en sus datos ("in_service": false) no manda captura
        if (Boolean.FALSE.equals(cam.get("in_service")))
            return ok("result", map("id", id, "address", cam.get("address"), "last_update", null, "image_data", null));
        // la imagen cambia de tono cada minuto, como una captura nueva
        String colour = String.format("%06x", (id.hashCode() * 7919 + minuteOfDay() * 2654435) & 0xffffff);
        return ok("result", map("id", id, "address", cam.get("address"), "last_update", now(),
                "image_data", Base64.getEncoder().encodeToString(png(colour, 64))));
    }

    private Map<String, Object> procession(String id) {
        for (Object b : list(city.get("brotherhoods")))
            for (Object pr : list(obj(b).get("processions"))) {
                Map<String, Object> m = obj(resolve(pr));
                if (String.valueOf(m.get("id")).equals(id)) {
                    live(m);
                    return m;
                }
            }
        return null;
    }

    /** procession_live: the points already passed, by the time elapsed between start_date and finish_date. */
    private void live(Map<String, Object> pr) {
        List<Object> pts = list(pr.get("procession_points"));
        String start = String.valueOf(pr.get("start_date")), end = String.valueOf(pr.get("finish_date")), n = now();
        int upTo;
        if (n.compareTo(start) < 0) upTo = 0;
        else if (n.compareTo(end) >= 0) upTo = pts.size();
        else {
            double f = (double) (millis(n) - millis(start)) / Math.max(1, millis(end) - millis(start));
            upTo = 1 + (int) (f * (pts.size() - 1));
        }
        List<Object> l = new ArrayList<>();
        for (int k = 0; k < upTo; k++) {
            Map<String, Object> pt = obj(pts.get(k));
            l.add(map("id", pt.get("id"), "procession_id", pr.get("id"), "name", pt.get("name"), "lat", pt.get("lat"),
                    "lng", pt.get("lng"), "order_live", k + 1));
        }
        pr.put("procession_live", l);
    }

    // ------------------------------------------------------------------ pagos (nunca cobra)
    private Object payments(String[] seg) {
        String op = seg.length > 1 ? seg[1] : "";
        switch (op) {
            case "validate": {
                boolean v = seg.length > 2 && nif(seg[2]);
                return v ? map("valid", true) : map("valid", false, "error", "El NIF/NIE indicado no es válido");
            }
            case "validateDocument": {
                if (seg.length < 7) return map("valid", false, "error", "Faltan datos del documento");
                Map<String, Object> d = document(seg[4], seg[5]);
                if (d == null) d = document(seg[5], seg[4]);
                if (d == null || !String.valueOf(d.get("type")).equals(seg[3]))
                    return map("valid", false, "error", "No existe ningún documento con esos datos");
                if (!seg[2].equalsIgnoreCase(String.valueOf(d.get("nif")))) return map("valid", false, "error", "El documento no pertenece a ese NIF");
                double amount = Double.parseDouble(seg[6].replace(',', '.'));
                if (Math.abs(amount - toDouble(d.get("amount"))) > 0.005) return map("valid", false, "error", "El importe no coincide con el del documento");
                return map("valid", true, "status", "pendiente");
            }
            case "documentType": {
                for (Object o : list(acc.get("documents"))) {
                    Map<String, Object> d = obj(o);
                    if (seg.length > 2 && seg[2].equals(d.get("number"))) return map("type", d.get("type"));
                }
                // a scanned code carries the type as a two-digit code ("03" is type 3)
                for (Object o : list(acc.get("documents")))
                    if (seg.length > 2 && seg[2].matches("\\d{1,2}") && String.valueOf(Integer.parseInt(seg[2])).equals(obj(o).get("type")))
                        return map("type", obj(o).get("type"));
                return map("error", "Documento no encontrado");
            }
            case "payDocument":
                // un pago: el stand-in no cobra nada; el documento sigue pendiente y no hay justificante
                return map("error", "Pago no disponible en este servidor de pruebas: el documento sigue pendiente de pago");
            case "document":
                return map("error", "No existe ningún justificante de pago con NRC " + (seg.length > 2 ? seg[2] : ""));
        }
        return null;
    }

    private Map<String, Object> document(String number, String year) {
        for (Object o : list(acc.get("documents"))) {
            Map<String, Object> d = obj(o);
            if (number.equals(d.get("number")) && year.equals(d.get("year"))) return d;
        }
        return null;
    }

    static boolean nif(String s) {
        s = s.toUpperCase();
        String letters = "TRWAGMYFPDXBNJZSQVHLCKE";
        if (s.matches("[XYZ]\\d{7}[A-Z]")) s = "XYZ".indexOf(s.charAt(0)) + s.substring(1);
        if (!s.matches("\\d{8}[A-Z]")) return s.matches("[A-Z]{3}\\d{6}"); // pasaporte
        return letters.charAt(Integer.parseInt(s.substring(0, 8)) % 23) == s.charAt(8);
    }

    // ------------------------------------------------------------------ tarjeta virtual (logrono_deportes)
    private Object logro(String op, Map<String, String> p) {
        List<Object> users = list(acc.get("logro_users"));
        switch (op) {
            case "login.json":
                for (Object o : users) {
                    Map<String, Object> u = obj(o);
                    boolean match = "suscriber".equals(p.get("type"))
                            ? eq(u.get("number"), p.get("suscriber_id")) && eq(u.get("birthdate"), p.get("birthdate"))
                            : eq(u.get("email"), p.get("username")) && eq(u.get("password"), p.get("password"));
                    if (match) return ok("users", family(u, p.get("type")));
                }
                return map("success", false, "error", "Los datos de acceso no son correctos");
            case "activate.json":
                for (Object o : users) {
                    Map<String, Object> u = obj(o);
                    if (eq(u.get("number"), p.get("suscriber_id"))) {
                        if (!eq(u.get("pin"), p.get("pin"))) return map("success", false, "error", "El código de activación no es correcto");
                        u.put("uuid", p.get("uuid"));
                        u.put("state", "active");
                        return ok("users", family(u, "suscriber"));
                    }
                }
                return map("success", false, "error", "Abonado desconocido");
            case "deactivate.json": // como el log-in: la contraseña del abonado
                for (Object o : users) {
                    Map<String, Object> u = obj(o);
                    if (!eq(u.get("number"), p.get("suscriber_id"))) continue;
                    if (!eq(u.get("password"), p.get("password"))) return map("success", false, "error", "Los datos de acceso no son correctos");
                    u.put("state", "inactive");
                    return ok("result", map("deactivated", 1));
                }
                return map("success", false, "error", "Abonado desconocido");
            case "deactivateCards.json":
                int n = 0;
                for (Object o : users) {
                    Map<String, Object> u = obj(o);
                    if (p.containsValue(String.valueOf(u.get("number")))) { u.put("state", "inactive"); n++; }
                }
                return ok("result", map("deactivated", n));
        }
        return null;
    }

    private List<Object> family(Map<String, Object> u, String type) {
        List<Object> l = new ArrayList<>();
        for (Object o : list(acc.get("logro_users"))) {
            Map<String, Object> m = obj(o);
            if (m == u || (u.get("family_group") != null && u.get("family_group").equals(m.get("family_group")))) {
                Map<String, Object> c = obj(resolve(m));
                c.remove("password");
                c.put("family", m != u);
                c.put("loginType", type);
                l.add(map("User", c));
            }
        }
        return l;
    }

    // ------------------------------------------------------------------ tarjeta deportiva
    private Object sportCard(Map<String, String> p) {
        for (Object o : list(acc.get("sport_card_users"))) {
            Map<String, Object> u = obj(resolve(o));
            if (eq(u.get("username"), p.get("username")) && eq(u.get("password"), p.get("password"))) {
                Map<String, Object> r = new LinkedHashMap<>(u);
                r.remove("password");
                r.remove("status");
                return map("success", true, "code", "ok", "status", u.get("status"), "result", r);
            }
        }
        return map("success", false, "status", "invalid", "msg", "Usuario o contraseña incorrectos");
    }

    // ------------------------------------------------------------------ fidelización
    private Object loyalty(String path, Map<String, String> p, String[] basic, boolean post) {
        String[] seg = path.replaceAll("\\.json$", "").split("/");
        Map<String, Object> authUser = basic == null ? null : userBy("email", basic[0]);
        if (authUser != null && !eq(authUser.get("password"), basic[1])) authUser = null;
        switch (seg[0]) {
            case "userSignup": {
                Map<String, Object> u = userBy("email", p.get("email"));
                if (u != null && !"facebook".equals(p.get("type"))) return map("success", false, "error", "Ya existe un usuario con ese correo");
                if (u == null) {
                    u = map("id", String.valueOf(nextId++), "email", p.get("email"), "password", p.get("password"), "name", p.get("name"),
                            "lastname", p.get("lastname"), "phone", p.get("phone"), "token", UUID.randomUUID().toString().replace("-", "").substring(0, 16),
                            "push_token", p.get("push_token"), "type", p.get("type"));
                    list(acc.get("loyalty_users")).add(u);
                }
                Map<String, Object> r = userJson(u);
                r.put("User", userJson(u));
                return ok("result", r);
            }
            case "userLogin": {
                Map<String, Object> u = userBy("email", p.get("username"));
                if (u == null || !eq(u.get("password"), p.get("password"))) return map("success", false, "error", "Correo o contraseña incorrectos");
                return ok("result", map("User", userJson(u)));
            }
            case "userByToken":
            case "commerceUserByToken": {
                Map<String, Object> u = seg.length > 1 ? userBy("token", seg[1]) : null;
                return u == null ? map("success", false, "error", "Usuario no encontrado") : ok("result", map("User", userJson(u)));
            }
            case "users": { // users/edit/<token>/1
                Map<String, Object> u = seg.length > 2 ? userBy("token", seg[2]) : null;
                if (u == null) return map("success", false, "error", "Usuario no encontrado");
                for (String k : new String[]{"email", "password", "name", "lastname", "phone", "push_token"})
                    if (p.get(k) != null && !p.get(k).isEmpty()) u.put(k, p.get(k));
                return ok("result", map("User", userJson(u)));
            }
            case "userScans": {
                List<Object> l = new ArrayList<>();
                for (Object o : list(acc.get("scans"))) {
                    Map<String, Object> s = obj(o);
                    if (seg.length > 1 && seg[1].equals(s.get("user_id"))) {
                        Map<String, Object> c = obj(resolve(s));
                        c.put("comm_promotion", promoJson(promo(String.valueOf(s.get("promo_id"))), userBy("id", seg[1])));
                        l.add(c);
                    }
                }
                return ok("result", l);
            }
            case "userPromotions": {
                List<Object> l = new ArrayList<>();
                for (Object o : list(acc.get("promos"))) if (Boolean.TRUE.equals(obj(o).get("active"))) l.add(promoJson(obj(o), authUser));
                return ok("result", l);
            }
            case "commerceLogin": {
                List<Object> l = new ArrayList<>();
                for (Object o : list(acc.get("commerces"))) {
                    Map<String, Object> c = obj(resolve(o));
                    if (eq(c.get("email"), p.get("username")) && eq(c.get("password"), p.get("password")))
                        l.add(map("Comercio", map("id", c.get("id"), "nombre_publico", c.get("nombre_publico"), "imagen", c.get("imagen"), "domicilio", c.get("domicilio"))));
                }
                return l.isEmpty() ? map("success", false, "result", l, "error", "Usuario o contraseña incorrectos") : ok("result", l);
            }
            case "commercePromotions": {
                List<Object> l = new ArrayList<>();
                for (Object o : list(acc.get("promos")))
                    if (seg.length > 1 && inCommerce(obj(o), seg[1])) l.add(map("Promo", promoJson(obj(o), null)));
                return ok("result", l);
            }
            case "commerceScanTokenPromotion": {
                if (seg.length < 2 || promo(seg[1]) == null) return map("success", false, "error", "Promoción desconocida");
                String t = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
                scanTokens.put(t, seg[1]);
                return ok("result", map("token", t, "promo_id", seg[1]));
            }
            case "commerceScanPromotion": return scan(seg.length > 1 ? seg[1] : "", p);
            case "commercePrizes": {
                if (seg.length < 3) return null;
                Map<String, Object> u = userBy("token", seg[1]);
                String commerce = seg[2];
                List<Object> l = new ArrayList<>();
                if (u != null) for (Object o : list(acc.get("promos"))) {
                    Map<String, Object> pr = obj(o);
                    int pts = points(u, pr);
                    if (!inCommerce(pr, commerce) || pts <= 0) continue;
                    List<Object> prizes = new ArrayList<>();
                    for (Object z : list(pr.get("comm_prizes")))
                        if (toInt(obj(z).get("points")) <= pts && Boolean.TRUE.equals(obj(z).get("active"))) prizes.add(resolve(z));
                    if (!prizes.isEmpty()) l.add(map("Promo", promoJson(pr, u), "user_points", String.valueOf(pts), "Prize", prizes));
                }
                return ok("result", l);
            }
            case "commerceAward": {
                if (seg.length < 3) return null;
                Map<String, Object> u = userBy("token", seg[2]);
                String prizeId = seg[1];
                for (Object o : list(acc.get("promos")))
                    for (Object z : list(obj(o).get("comm_prizes"))) {
                        Map<String, Object> prize = obj(z);
                        if (u == null || !prizeId.equals(prize.get("id"))) continue;
                        int cost = toInt(prize.get("points"));
                        if (points(u, obj(o)) < cost) return map("success", false, "error", "Puntos insuficientes");
                        list(acc.get("awards")).add(map("user_id", u.get("id"), "promo_id", obj(o).get("id"), "prize_id", prizeId, "points", cost, "created", now()));
                        return ok("result", "Premio canjeado: " + prize.get("name"));
                    }
                return map("success", false, "error", "Premio o usuario desconocido");
            }
            case "commerceAddPromotion": return addPromotion(seg.length > 1 ? seg[1] : "", p, post);
        }
        return null;
    }

    private Object scan(String promoId, Map<String, String> p) {
        Map<String, Object> pr = promo(promoId);
        Map<String, Object> u = userBy("token", p.get("user_token"));
        if (pr == null || u == null) return map("success", false, "error", "Promoción o usuario desconocido");
        if (!promoId.equals(scanTokens.remove(p.get("token")))) return map("success", false, "error", "El código de escaneo no es válido");
        double money = p.get("money") == null || p.get("money").isEmpty() ? 0 : Double.parseDouble(p.get("money"));
        // euro_to_point son euros por punto: importe / tasa, truncado, como lo muestra la app (InfoCompraFragment)
        float rate = (float) toDouble(pr.get("euro_to_point"));
        int pts = "1".equals(pr.get("type")) ? (rate > 0 ? (int) ((float) money / rate) : 0) : toInt(pr.get("order_to_point"));
        Map<String, Object> s = map("id", String.valueOf(nextId++), "promo_id", promoId, "user_id", u.get("id"),
                "comercio_id", p.get("comercio_id"), "money", String.format(java.util.Locale.ROOT, "%.2f", money),
                "points", String.valueOf(pts), "created", now(), "user_token", u.get("token"));
        list(acc.get("scans")).add(s);
        return ok("result", "Compra registrada: +" + pts + " puntos (total " + points(u, pr) + ")");
    }

    private Object addPromotion(String commerce, Map<String, String> p, boolean post) {
        StringBuilder h = new StringBuilder("<html><head><meta charset=\"iso-8859-1\"><title>Nueva promoción</title></head><body>");
        if (post && p.get("name") != null && !p.get("name").isEmpty()) {
            String id = String.valueOf(nextId++);
            list(acc.get("promos")).add(map("id", id, "asociacion_id", "1", "comercio_id", commerce, "name", p.get("name"),
                    "description", p.get("description"), "url_image", "@/img/promo" + id + ".png", "owner", "0",
                    "type", p.getOrDefault("type", "0"), "euro_to_point", p.getOrDefault("euro_to_point", "1"),
                    "order_to_point", p.getOrDefault("order_to_point", "1"), "participation", false, "scans_user", "0",
                    "scans_user_day", "0", "scans_comercio", "0", "start_at", now(), "finish_at", "{d+90} 23:59:59",
                    "publication_date", now(), "private", false, "active", true, "created", now(), "modified", now(),
                    "autoriza", new ArrayList<>(), "comm_prizes", new ArrayList<>()));
            h.append("<p>Promoción «").append(esc(p.get("name"))).append("» creada (").append(id).append(").</p>");
        }
        h.append("<form method=\"post\"><p>Nombre <input name=\"name\"></p><p>Descripción <textarea name=\"description\"></textarea></p>")
                .append("<p>Tipo <select name=\"type\"><option value=\"0\">Puntos por compra</option><option value=\"1\">Puntos por importe</option></select></p>")
                .append("<p>Puntos por compra <input name=\"order_to_point\" value=\"1\"></p><p>Euros por punto <input name=\"euro_to_point\" value=\"1\"></p>")
                .append("<p><button type=\"submit\">Crear</button></p></form></body></html>");
        return h.toString();
    }

    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    private Map<String, Object> promo(String id) {
        for (Object o : list(acc.get("promos"))) if (id.equals(obj(o).get("id"))) return obj(o);
        return null;
    }

    private static boolean inCommerce(Map<String, Object> pr, String commerce) {
        return commerce.equals(pr.get("comercio_id")) || list(pr.get("autoriza")).contains(commerce);
    }

    private Map<String, Object> userBy(String key, String v) {
        if (v == null) return null;
        for (Object o : list(acc.get("loyalty_users"))) if (v.equalsIgnoreCase(String.valueOf(obj(o).get(key)))) return obj(o);
        return null;
    }

    /** Points of a user in a promo (or in all when promo is null): scanned minus awarded. */
    private int points(Map<String, Object> u, Map<String, Object> pr) {
        int n = 0;
        for (Object o : list(acc.get("scans")))
            if (eq(obj(o).get("user_id"), (String) u.get("id")) && (pr == null || eq(obj(o).get("promo_id"), (String) pr.get("id"))))
                n += toInt(obj(o).get("points"));
        for (Object o : list(acc.get("awards")))
            if (eq(obj(o).get("user_id"), (String) u.get("id")) && (pr == null || eq(obj(o).get("promo_id"), (String) pr.get("id"))))
                n -= toInt(obj(o).get("points"));
        return n;
    }

    private Map<String, Object> userJson(Map<String, Object> u) {
        int scans = 0;
        List<Object> shops = new ArrayList<>();
        for (Object o : list(acc.get("scans")))
            if (eq(obj(o).get("user_id"), (String) u.get("id"))) {
                scans++;
                if (!shops.contains(obj(o).get("comercio_id"))) shops.add(obj(o).get("comercio_id"));
            }
        int awards = 0;
        for (Object o : list(acc.get("awards"))) if (eq(obj(o).get("user_id"), (String) u.get("id"))) awards++;
        return map("id", u.get("id"), "email", u.get("email"), "name", u.get("name"), "lastname", u.get("lastname"),
                "phone", u.get("phone"), "points", String.valueOf(points(u, null)), "scans", String.valueOf(scans),
                "participations", String.valueOf(awards), "comercios", String.valueOf(shops.size()),
                "token", u.get("token"), "push_token", u.get("push_token") == null ? "" : u.get("push_token"));
    }

    private Map<String, Object> promoJson(Map<String, Object> pr, Map<String, Object> u) {
        if (pr == null) return null;
        Map<String, Object> c = obj(resolve(pr));
        int scans = 0;
        double money = 0;
        List<Object> shops = new ArrayList<>();
        for (Object o : list(acc.get("scans"))) {
            Map<String, Object> s = obj(o);
            if (!eq(s.get("promo_id"), (String) pr.get("id")) || (u != null && !eq(s.get("user_id"), (String) u.get("id")))) continue;
            scans++;
            money += toDouble(s.get("money"));
            if (!shops.contains(s.get("comercio_id"))) shops.add(s.get("comercio_id"));
        }
        c.put("points", String.valueOf(u == null ? 0 : points(u, pr)));
        c.put("money", String.format(java.util.Locale.ROOT, "%.2f", money));
        c.put("scans", String.valueOf(scans));
        c.put("comercios", String.valueOf(shops.size()));
        List<Object> aut = new ArrayList<>();
        for (Object id : list(pr.get("autoriza"))) aut.add(map("id", id));
        c.put("autoriza", aut);
        return c;
    }

    // ------------------------------------------------------------------ Google Directions
    private Object directions(Map<String, String> p) {
        List<double[]> pts = new ArrayList<>();
        List<Boolean> stop = new ArrayList<>();
        // Origin, destination and waypoints are read only as "lat,lng" here. An address or place
        // id, which Google would geocode, leaves a null point, and the reply is NOT_FOUND with no
        // routes.
        addPoint(p.get("origin"), pts, stop);
        if (p.get("waypoints") != null)
            for (String w : p.get("waypoints").split("\\|")) {
                boolean via = w.startsWith("via:");
                addPoint(via ? w.substring(4) : w, pts, stop);
                if (!via) stop.set(stop.size() - 1, true);
            }
        addPoint(p.get("destination"), pts, stop);
        if (pts.size() < 2 || pts.contains(null)) return map("status", "NOT_FOUND", "routes", new ArrayList<>());
        stop.set(stop.size() - 1, true);
        List<Object> legs = new ArrayList<>();
        List<Object> steps = new ArrayList<>();
        double dist = 0;
        int legStart = 0;
        for (int k = 1; k < pts.size(); k++) {
            // Each step here is the straight line between two consecutive given points, measured
            // on a 6371 km sphere, and its travel_mode is always WALKING whatever mode was asked
            // for. Google follows the road network in the requested mode and gives turn-by-turn
            // steps with html_instructions.
            double d = haversine(pts.get(k - 1), pts.get(k));
            dist += d;
            steps.add(map("distance", distance(d), "duration", duration(d), "start_location", latLng(pts.get(k - 1)),
                    "end_location", latLng(pts.get(k)), "travel_mode", "WALKING",
                    "polyline", map("points", encode(pts.subList(k - 1, k + 1)))));
            if (stop.get(k)) { // una parada (no "via:") cierra el tramo
                // via_waypoint is always empty here, while Google lists in it the via: points that
                // the leg passes through.
                legs.add(map("distance", distance(dist), "duration", duration(dist), "start_location", latLng(pts.get(legStart)),
                        "end_location", latLng(pts.get(k)), "steps", steps, "via_waypoint", new ArrayList<>()));
                steps = new ArrayList<>();
                dist = 0;
                legStart = k;
            }
        }
        // The route here has no bounds or waypoint_order, both of which Google includes in each
        // route.
        Map<String, Object> route = map("summary", "Ruta a pie", "legs", legs, "overview_polyline", map("points", encode(pts)),
                "warnings", new ArrayList<>(), "copyrights", "Stand-in");
        List<Object> routes = new ArrayList<>();
        routes.add(route);
        // geocoded_waypoints is always empty here; Google gives one entry for the origin, one for
        // each waypoint and one for the destination.
        return map("status", "OK", "routes", routes, "geocoded_waypoints", new ArrayList<>());
    }

    private static void addPoint(String s, List<double[]> pts, List<Boolean> stop) {
        double[] v = null;
        try {
            String[] a = s.split(",");
            v = new double[]{Double.parseDouble(a[0].trim()), Double.parseDouble(a[1].trim())};
        } catch (Exception ignored) { }
        pts.add(v);
        stop.add(false);
    }

    private static Map<String, Object> latLng(double[] p) { return map("lat", p[0], "lng", p[1]); }

    private static Map<String, Object> distance(double m) {
        long v = Math.round(m);
        String t = v < 1000 ? v + " m" : String.format(java.util.Locale.ROOT, "%.1f km", v / 1000.0).replace('.', ',');
        return map("text", t, "value", v);
    }

    private static Map<String, Object> duration(double m) {
        // Durations come from a fixed 5 km/h pace over the straight-line distance, so 1000 m gives
        // 720 s, shown as "12 min"; Google's times come from its own estimate for the actual
        // route.
        long s = Math.round(m / WALK_SPEED);
        long min = Math.max(1, Math.round(s / 60.0));
        return map("text", min < 60 ? min + " min" : (min / 60) + " h " + (min % 60) + " min", "value", s);
    }

    static double haversine(double[] a, double[] b) {
        double r = 6371000, dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(h));
    }

    /** Google's encoded polyline: deltas of coordinates x 1e5, zig-zag signed, in 5-bit chunks + 63. */
    static String encode(List<double[]> pts) {
        StringBuilder b = new StringBuilder();
        long lat = 0, lng = 0;
        for (double[] p : pts) {
            long la = Math.round(p[0] * 1e5), ln = Math.round(p[1] * 1e5);
            chunk(b, la - lat);
            chunk(b, ln - lng);
            lat = la;
            lng = ln;
        }
        return b.toString();
    }

    private static void chunk(StringBuilder b, long v) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            b.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        b.append((char) (v + 63));
    }

    // ------------------------------------------------------------------ imágenes
    /** A size x size PNG in one solid colour: the name's own colour when it is RRGGBB, else one drawn from the name. */
    static byte[] png(String name, int size) {
        int rgb = name.matches("[0-9a-fA-F]{6}") ? Integer.parseInt(name, 16) : (name.hashCode() * 0x9E3779B1) >>> 8 & 0xffffff;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, k = 0; y < size; y++) {
            raw[k++] = 0;
            for (int x = 0; x < size; x++) {
                raw[k++] = (byte) (rgb >> 16);
                raw[k++] = (byte) (rgb >> 8);
                raw[k++] = (byte) rgb;
            }
        }
        Deflater def = new Deflater();
        def.setInput(raw);
        def.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!def.finished()) z.write(buf, 0, def.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        byte[] ihdr = {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0};
        pngChunk(out, "IHDR", ihdr);
        pngChunk(out, "IDAT", z.toByteArray());
        pngChunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void pngChunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        int n = data.length;
        out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n}, 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, n);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c}, 0, 4);
    }

    // ------------------------------------------------------------------ datos
    private static final Pattern DAY = Pattern.compile("\\{d([+-]\\d+)\\}");
    private static final Pattern MINUTES = Pattern.compile("\\{m([+-]\\d+)\\}");

    /** Deep copy with "@/" made the stand-in's address, {now}, {m+N} (minutes from now) and {d+N} dates, and "$entity" ids replaced by those items. */
    private Object resolve(Object v) {
        if (v instanceof String) {
            String s = (String) v;
            if (s.startsWith("@/")) s = base + s.substring(2);
            if (s.contains("{now}")) s = s.replace("{now}", now());
            Matcher mm = MINUTES.matcher(s);
            if (mm.find()) s = mm.replaceAll(fmt("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 60000L * Integer.parseInt(mm.group(1)))));
            Matcher m = DAY.matcher(s);
            StringBuffer b = new StringBuffer();
            while (m.find()) m.appendReplacement(b, day(Integer.parseInt(m.group(1))));
            m.appendTail(b);
            return b.toString();
        }
        if (v instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object o : list(v)) l.add(resolve(o));
            return l;
        }
        if (v instanceof Map) {
            Map<String, Object> r = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : obj(v).entrySet()) {
                String k = e.getKey();
                if (!k.startsWith("$")) { r.put(k, resolve(e.getValue())); continue; }
                k = k.substring(1);
                if (e.getValue() instanceof List) {
                    List<Object> l = new ArrayList<>();
                    for (Object id : list(e.getValue())) {
                        Map<String, Object> f = find(k, String.valueOf(id));
                        if (f != null) l.add(resolve(f));
                    }
                    r.put(k, l);
                } else {
                    Map<String, Object> f = find(k + "s", String.valueOf(e.getValue()));
                    r.put(k, f == null ? null : resolve(f));
                }
            }
            return r;
        }
        return v;
    }

    private Map<String, Object> find(String entity, String id) {
        for (Object o : list(city.get(entity))) {
            Map<String, Object> m = obj(o);
            if (id.equals(String.valueOf(m.get("id"))) || id.equals(String.valueOf(m.get(entity + "_id")))) return m;
        }
        return null;
    }

    private int count(String key) {
        int n = counters.getOrDefault(key, 0) + 1;
        counters.put(key, n);
        return n;
    }

    /** "0[a][1][b]=x" form keys as nested maps (index keys kept in order). */
    private static Map<String, Object> nest(Map<String, String> p) {
        Map<String, Object> root = new TreeMap<>(Server::keyOrder);
        for (Map.Entry<String, String> e : p.entrySet()) {
            String[] ks = e.getKey().replace("]", "").split("\\[");
            if (ks.length < 2) continue;
            Map<String, Object> cur = root;
            for (int k = 0; k < ks.length - 1; k++) {
                Object nx = cur.get(ks[k]);
                if (!(nx instanceof Map)) cur.put(ks[k], nx = new TreeMap<String, Object>(Server::keyOrder));
                cur = obj(nx);
            }
            cur.put(ks[ks.length - 1], e.getValue());
        }
        return root;
    }

    private static int keyOrder(String a, String b) {
        if (a.matches("\\d+") && b.matches("\\d+")) return Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
        return a.compareTo(b);
    }

    private static List<Object> values(Object o) {
        return o instanceof Map ? new ArrayList<>(obj(o).values()) : new ArrayList<>();
    }

    // ------------------------------------------------------------------ utilidades
    @SuppressWarnings("unchecked")
    static Map<String, Object> obj(Object o) { return (Map<String, Object>) o; }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) { return o == null ? new ArrayList<>() : (List<Object>) o; }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = map("success", true);
        m.putAll(map(kv));
        return m;
    }

    private static boolean eq(Object a, String b) { return a != null && b != null && String.valueOf(a).equals(b); }

    static int toInt(Object o) {
        try { return o instanceof Number ? ((Number) o).intValue() : (int) Double.parseDouble(String.valueOf(o)); } catch (Exception e) { return 0; }
    }

    static double toDouble(Object o) {
        try { return Double.parseDouble(String.valueOf(o).replace(',', '.')); } catch (Exception e) { return 0; }
    }

    private static SimpleDateFormat fmt(String f) {
        SimpleDateFormat s = new SimpleDateFormat(f);
        s.setTimeZone(TimeZone.getTimeZone("GMT"));
        return s;
    }

    /** Now in GMT, "yyyy-MM-dd HH:mm:ss", the form the app stores as last_modified. */
    static String now() { return fmt("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    private static String day(int offset) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.add(Calendar.DAY_OF_MONTH, offset);
        return fmt("yyyy-MM-dd").format(c.getTime());
    }

    private static long millis(String s) {
        try { return fmt("yyyy-MM-dd HH:mm:ss").parse(s).getTime(); } catch (Exception e) { return 0; }
    }

    private static int minuteOfDay() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    private static String[] basic(String auth) {
        if (auth == null || !auth.startsWith("Basic ")) return null;
        String s = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        int i = s.indexOf(':');
        return i < 0 ? null : new String[]{s.substring(0, i), s.substring(i + 1)};
    }

    private static void form(String q, Map<String, String> p) throws IOException {
        for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            try {
                p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException e) {
                p.put(k, v);
            }
        }
    }

    /** Reads a POST body: url-encoded form or multipart (files kept as "upload:<field>"). */
    private void body(HttpExchange ex, Map<String, String> p) throws IOException {
        byte[] b = readAll(ex.getRequestBody());
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int bi = ct.indexOf("boundary=");
        if (!ct.startsWith("multipart/") || bi < 0) {
            form(new String(b, StandardCharsets.ISO_8859_1), p);
            return;
        }
        String boundary = "--" + ct.substring(bi + 9).replace("\"", "").trim();
        String all = new String(b, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), data = part.substring(h + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(head), f = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!n.find()) continue;
            if (f.find()) {
                files.put("upload:" + n.group(1), data.getBytes(StandardCharsets.ISO_8859_1));
                p.put(n.group(1), f.group(1));
            } else p.put(n.group(1), new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) o.write(buf, 0, n);
        return o.toByteArray();
    }

    private static String read(File f) throws IOException { return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8); }

    private static void json(HttpExchange ex, Object v) throws IOException {
        send(ex, 200, "application/json; charset=iso-8859-1", Json.write(v).getBytes(StandardCharsets.ISO_8859_1));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Date", fmt("EEE, dd MMM yyyy HH:mm:ss 'GMT'").format(new Date()));
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }
}
