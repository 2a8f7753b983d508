/*
 * Stand-in for the fleet-tracking web server the app talks to (/php/mob_getpage.php and
 * /php/getpage.php, the tracker gallery images under /images/tracker_gallery/, and the TCP port
 * that takes the phone's #FNSLOC packets) and for the two Google web services the app calls
 * (Directions, Places autocomplete and details), served under /google/maps/api/.
 * All state lives in memory, seeded from fleet-data.json; times in that file are relative to the
 * moment the server starts (a number = minutes ago, negative = in the future, so a tracker keeps
 * reporting while the server runs; "D HH:MM" = day offset and clock time, e.g. "-1 08:10").
 */
package fleetstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class FleetServer {
    static final ZoneId ZONE = ZoneId.systemDefault();
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd MMM yyyy HH:mm:ss", Locale.US);
    /**
     * Trip rule: a trip is a run of reports with speed > 0 in which consecutive moving reports are
     * at most STOP seconds apart (reports at speed 0 between them belong to the trip); a longer
     * gap, with no reports or only standing ones, is a stop.
     */
    static final long STOP = 300;
    /** A last report younger than this shows a live status (moving, idle, stopped, no gps). */
    static final long LIVE = 600;
    static final String TEXT = "text/plain; charset=utf-8", HTML = "text/html; charset=utf-8";

    record Pos(long t, double lat, double lng, double mph, double dir, double alt) {}

    record Reply(int code, String type, byte[] body, String cookie, String location) {}

    static class Tracker {
        String tid, name, iconText, fscode, uuid;
        List<Object> owners, fuel, temperature;
        Map<String, Object> jstr;
        double odometer;
        final List<Pos> pos = new ArrayList<>();
        final List<Map<String, Object>> events = new ArrayList<>();
    }

    static class Session { String seed = "", user; }

    private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    private final List<Tracker> trackers = new ArrayList<>();
    private final List<Map<String, Object>> places, messages, fences, pois, folders, images;
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Integer> calls = new HashMap<>();
    private final List<String> packets = new ArrayList<>();
    private final Map<String, List<Pos>> phones = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1000;
    private HttpServer http;
    private ServerSocket tcp;
    private ExecutorService pool;

    FleetServer(Path dataFile) throws IOException {
        Map<String, Object> d = map(Json.parse(Files.readString(dataFile)));
        long now = now();
        for (Map<String, Object> u : maps(d.get("users"))) users.put(str(u.get("name")), u);
        places = maps(d.get("places"));
        for (Map<String, Object> m : maps(d.get("trackers"))) {
            Tracker k = new Tracker();
            k.tid = str(m.get("tid"));
            k.name = str(m.get("name"));
            k.iconText = str(m.get("iconText"));
            k.fscode = str(m.get("fscode"));
            k.uuid = str(m.get("uuid"));
            k.owners = list(m.get("owners"));
            k.fuel = list(m.get("fuel"));
            k.temperature = list(m.get("temperature"));
            k.jstr = map(m.get("JStr"));
            k.odometer = num(m.get("odometer"));
            for (Map<String, Object> trip : maps(m.get("trips"))) drive(k, trip, when(trip.get("start"), now));
            for (Map<String, Object> e : maps(m.get("events")))
                k.events.add(obj("description", e.get("description"), "t", when(e.get("ago"), now)));
            k.pos.sort((a, b) -> Long.compare(a.t(), b.t()));
            trackers.add(k);
        }
        messages = maps(d.get("messages"));
        for (Map<String, Object> m : messages) {
            m.put("timestamp", when(m.remove("ago"), now));
            m.put("handed", m.get("read"));
        }
        messages.sort((a, b) -> Long.compare((Long) a.get("timestamp"), (Long) b.get("timestamp")));
        fences = maps(d.get("geofences"));
        pois = maps(d.get("pois"));
        folders = maps(d.get("folders"));
        images = maps(d.get("images"));
        Path gallery = dataFile.toAbsolutePath().getParent().resolve("gallery");
        for (Map<String, Object> im : images) {
            String f = str(im.get("image")).substring(1);
            files.put(f, Files.readAllBytes(gallery.resolve(f)));
        }
    }

    public static FleetServer start(int httpPort, int tcpPort, Path dataFile) throws IOException {
        FleetServer s = new FleetServer(dataFile);
        InetAddress local = InetAddress.getByName("127.0.0.1");
        s.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "fleetstub"); t.setDaemon(true); return t; });
        s.http = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
        s.http.createContext("/", s::serve);
        s.http.setExecutor(s.pool);
        s.http.start();
        s.tcp = new ServerSocket(tcpPort, 50, local);
        s.pool.execute(s::acceptPackets);
        return s;
    }

    public void stop() {
        http.stop(0);
        try { tcp.close(); } catch (IOException ignored) { }
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        Path data = Path.of(args.length > 0 ? args[0] : "stubs/server/fleet-data.json");
        start(18080, 18081, data);
        System.out.println("fleet stub: http://127.0.0.1:18080, tcp 127.0.0.1:18081, data " + data);
        Thread.currentThread().join();
    }

    // ---- accessors for tests ----

    /** How many requests of the kind fx have come in. */
    public synchronized int calls(String fx) { return calls.getOrDefault(fx, 0); }

    /** Raw #FNSLOC packets received over TCP, oldest first. */
    public synchronized List<String> packets() { return new ArrayList<>(packets); }

    /** Reports up to now of a tracker (by tid) or of a phone UUID: {epoch s, lat, lng, mph}. */
    public synchronized List<double[]> positions(String tidOrUuid) {
        List<double[]> out = new ArrayList<>();
        for (Tracker k : trackers) if (k.tid.equals(tidOrUuid)) for (Pos p : visible(k, now())) out.add(new double[] {p.t(), p.lat(), p.lng(), p.mph()});
        for (Pos p : phones.getOrDefault(tidOrUuid, List.of())) out.add(new double[] {p.t(), p.lat(), p.lng(), p.mph()});
        return out;
    }

    /** Chat messages, oldest first: from, to, message, timestamp (epoch s), read, handed. */
    public synchronized List<Map<String, Object>> messages() { return copy(messages, null, null); }

    /** A user's geofences as listGeofence gives them (plus color and locations). */
    public synchronized List<Map<String, Object>> geofences(String user) { return copy(fences, "username", user); }

    /** A user's POIs as getPOIList gives them. */
    public synchronized List<Map<String, Object>> pois(String user) { return copy(pois, "username", user); }

    /** A tracker's gallery folders: id, tid, directoryName. */
    public synchronized List<Map<String, Object>> folders(String tid) { return copy(folders, "tid", tid); }

    /** A tracker's images: id, tid, dirid ("" = unfiled), description, image ("/name.png"). */
    public synchronized List<Map<String, Object>> images(String tid) { return copy(images, "tid", tid); }

    private static List<Map<String, Object>> copy(List<Map<String, Object>> l, String key, String value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : l) if (key == null || value.equals(m.get(key))) out.add(new LinkedHashMap<>(m));
        return out;
    }

    // ---- TCP: one #FNSLOC packet per connection ----

    private void acceptPackets() {
        while (!tcp.isClosed()) {
            try {
                Socket c = tcp.accept();
                pool.execute(() -> readPacket(c));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void readPacket(Socket c) {
        try (c) {
            c.setSoTimeout(10000); // FNSSend also opens a connection it never writes to
            for (String line : new String(c.getInputStream().readAllBytes(), UTF_8).split("\\R"))
                if (line.startsWith("#FNSLOC,")) receive(line.trim());
        } catch (IOException ignored) { }
    }

    /** #FNSLOC,uuid,code,lat,lon,1,alt,bearing,provider,speed (m/s),time (ms) */
    private synchronized void receive(String packet) {
        packets.add(packet);
        String[] f = packet.split(",");
        if (f.length < 11) return;
        try {
            long t = Long.parseLong(f[10]) / 1000;
            Pos p = new Pos(t > 0 ? t : now(), Double.parseDouble(f[3]), Double.parseDouble(f[4]),
                    Double.parseDouble(f[9]) * 2.23694, Double.parseDouble(f[7]), Double.parseDouble(f[6]));
            phones.computeIfAbsent(f[1], u -> new ArrayList<>()).add(p);
            for (Tracker k : trackers) {
                if (k.uuid.isEmpty() || !k.uuid.equals(f[1])) continue;
                k.pos.add(p);
                k.pos.sort((a, b) -> Long.compare(a.t(), b.t()));
                if (f[2].equals("99")) k.events.add(obj("description", "Overspeed", "t", p.t()));
            }
        } catch (NumberFormatException ignored) { }
    }

    // ---- HTTP ----

    private void serve(HttpExchange x) {
        try {
            Map<String, String> q = form(x.getRequestURI().getRawQuery());
            Map<String, String> f = form(new String(x.getRequestBody().readAllBytes(), UTF_8));
            Reply r;
            try {
                synchronized (this) { r = route(x, x.getRequestURI().getPath(), q, f); }
            } catch (RuntimeException e) {
                r = new Reply(500, TEXT, String.valueOf(e).getBytes(UTF_8), null, null);
            }
            if (r.cookie() != null) x.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + r.cookie() + "; path=/");
            if (r.location() != null) x.getResponseHeaders().add("Location", r.location());
            x.getResponseHeaders().add("Content-Type", r.type());
            x.sendResponseHeaders(r.code(), r.body().length);
            x.getResponseBody().write(r.body());
        } catch (IOException ignored) {
        } finally {
            x.close();
        }
    }

    private Reply route(HttpExchange x, String path, Map<String, String> q, Map<String, String> f) {
        if (path.startsWith("/google/maps/api/directions/")) return json(directions(q));
        if (path.startsWith("/google/maps/api/place/autocomplete/")) return json(autocomplete(q.getOrDefault("input", "")));
        if (path.startsWith("/google/maps/api/place/details/")) return json(details(q));
        if (path.startsWith("/images/tracker_gallery/")) {
            byte[] b = files.get(path.substring("/images/tracker_gallery/".length()));
            return b == null ? text(404, "not found") : new Reply(200, "image/png", b, null, null);
        }
        boolean mob = path.equals("/php/mob_getpage.php");
        if (!mob && !path.equals("/php/getpage.php")) return text(404, "not found");
        String mode = q.getOrDefault("mode", ""), fx = q.getOrDefault("fx", "");
        calls.merge(fx, 1, Integer::sum);
        String sid = cookie(x);
        Session s = sessions.get(sid);
        if (mode.equals("login") && fx.equals("getSeed")) { // a new seed in the caller's session, as PHP keeps it
            if (s == null) { sid = hex(16); s = new Session(); }
            s.seed = hex(8);
            sessions.put(sid, s);
            return new Reply(200, TEXT, s.seed.getBytes(UTF_8), sid, null);
        }
        if (mode.equals("login") && fx.equals("authenticate")) {
            Map<String, Object> u = users.get(f.getOrDefault("uname", ""));
            boolean ok = s != null && u != null && !s.seed.isEmpty()
                    && md5(str(u.get("password")) + s.seed).equals(f.getOrDefault("hash", ""));
            if (s != null) { if (ok) s.user = str(u.get("name")); s.seed = ""; }
            return text(200, ok ? "auth ok" : "failed");
        }
        if (!mob && (mode.equals("login") || fx.equals("display") || fx.equals("reports"))) {
            if (s == null) { sid = hex(16); s = new Session(); sessions.put(sid, s); }
            Reply r = web(x, s, fx, f);
            return new Reply(r.code(), r.type(), r.body(), sid, r.location());
        }
        if (s == null || s.user == null) return text(403, "not signed in");
        return text(200, api(s.user, fx, q, f));
    }

    /** The web pages GetReports' WebView walks through: login form, fleet page, reports page. */
    private Reply web(HttpExchange x, Session s, String fx, Map<String, String> f) {
        String base = "http://" + x.getRequestHeaders().getFirst("Host") + "/php/getpage.php";
        if (fx.equals("login")) {
            Map<String, Object> u = users.get(f.getOrDefault("email", ""));
            if (u != null && str(u.get("password")).equals(f.getOrDefault("password", ""))) {
                s.user = str(u.get("name"));
                return new Reply(302, HTML, new byte[0], null, base + "?mode=fleet&fx=display");
            }
            return page(loginPage("Wrong username or password."));
        }
        if (s.user == null) return page(loginPage(""));
        long now = now();
        StringBuilder b = new StringBuilder("<div id=\"header\"><h1>Fleet</h1></div><div id=\"menu\"><a href=\"?mode=fleet&amp;fx=display\">Fleet</a> "
                + "<a href=\"?mode=fleet&amp;fx=reports\">Reports</a></div><div class=\"links1\">Signed in as " + esc(s.user) + "</div><div class=\"centerBody\">");
        if (fx.equals("reports")) {
            b.append("<h2>Today's trips</h2><select id=\"format\"><option>HTML</option></select><table><tr><th>Tracker</th><th>Trips</th>"
                    + "<th>Distance (km)</th><th>Driving time</th><th>Top speed (mph)</th><th>Last report</th></tr>");
            long midnight = LocalDate.now(ZONE).atStartOfDay(ZONE).toEpochSecond();
            for (Tracker k : mine(s.user)) {
                List<Pos> ps = new ArrayList<>(visible(k, now));
                ps.removeIf(p -> p.t() < midnight);
                List<List<Pos>> trips = trips(ps);
                double km = 0, top = 0;
                long secs = 0;
                for (List<Pos> t : trips) { km += length(t) / 1000; secs += t.get(t.size() - 1).t() - t.get(0).t(); }
                for (Pos p : ps) top = Math.max(top, p.mph());
                b.append(String.format(Locale.US, "<tr><td>%s</td><td>%d</td><td>%.2f</td><td>%d:%02d</td><td>%.0f</td><td>%s</td></tr>", esc(k.name),
                        trips.size(), km, secs / 3600, secs / 60 % 60, top, ps.isEmpty() ? "-" : date(ps.get(ps.size() - 1).t())));
            }
        } else {
            b.append("<h2>Trackers</h2><table><tr><th>Tracker</th><th>Status</th><th>Position</th><th>Last report</th></tr>");
            for (Tracker k : mine(s.user)) {
                Map<String, Object> r = record(k, now);
                b.append("<tr><td>" + esc(k.name) + "</td><td>" + r.get("status") + "</td><td>" + r.get("latitude") + ", " + r.get("longitude")
                        + "</td><td>" + r.get("dateString") + "</td></tr>");
            }
        }
        return page(b.append("</table></div><div id=\"footer\">Fleet tracking</div>").toString());
    }

    private static String loginPage(String error) {
        return "<form method=\"post\" action=\"getpage.php?mode=login&amp;fx=login\"><p>" + error + "</p>"
                + "<input id=\"inputEmail\" name=\"email\" placeholder=\"Username\"><input id=\"inputPassword\" name=\"password\" type=\"password\">"
                + "<button id=\"log\" type=\"submit\">Sign in</button></form>";
    }

    private static Reply page(String body) {
        return new Reply(200, HTML, ("<!DOCTYPE html><html><head><title>Fleet</title></head><body>" + body + "</body></html>").getBytes(UTF_8), null, null);
    }

    /** The app's requests once signed in; answers are the bodies the app's parsers expect. */
    private String api(String user, String fx, Map<String, String> q, Map<String, String> f) {
        long now = now();
        Tracker k = tracker(user, q.getOrDefault("tid", f.get("tid")));
        switch (fx) {
            case "display": {
                List<Object> out = new ArrayList<>();
                for (Tracker t : mine(user)) out.add(record(t, now));
                return Json.write(out);
            }
            case "getCurrentTrip": return k == null ? "error" : Json.write(record(k, now));
            case "getLocation": {
                double[] p = {num(q.get("lat")), num(q.get("lng"))};
                return Json.write(obj("location", Double.isNaN(p[0] + p[1]) ? "Unknown location" : str(nearest(p).get("address"))));
            }
            case "loadHistory": return k == null ? "[]" : history(user, k, f, now);
            case "messageUsersList": {
                List<Object> out = new ArrayList<>();
                for (String other : users.keySet()) {
                    if (other.equals(user)) continue;
                    Map<String, Object> last = null;
                    for (Map<String, Object> m : chat(user, other)) last = m;
                    out.add(obj("username", other, "message", last == null ? "" : last.get("message"),
                            "timestamp", last == null ? "" : str(last.get("timestamp"))));
                }
                return out.isEmpty() ? "" : Json.write(out);
            }
            case "newChatCount": {
                Map<String, Object> out = new LinkedHashMap<>();
                for (Map<String, Object> m : messages) {
                    if (!user.equals(m.get("to")) || (Boolean) m.get("read")) continue;
                    Map<String, Object> e = map(out.computeIfAbsent(str(m.get("from")), u -> obj("nm", "0")));
                    e.put("nm", String.valueOf(Integer.parseInt(str(e.get("nm"))) + 1));
                    e.put("message", m.get("message"));
                    e.put("timestamp", str(m.get("timestamp")));
                }
                return Json.write(out);
            }
            case "totalChatCount":
                return Json.write(obj("totalCount", messages.stream().filter(m -> user.equals(m.get("to")) && !(Boolean) m.get("read")).count()));
            case "loadChat":
            case "getMessage": {
                boolean load = fx.equals("loadChat");
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> m : chat(user, f.getOrDefault(load ? "user" : "sender", ""))) {
                    boolean toMe = user.equals(m.get("to"));
                    if (!load && (!toMe || (Boolean) m.get("handed"))) continue;
                    if (toMe) { m.put("read", true); m.put("handed", true); }
                    out.add(0, obj("message", m.get("message"), "timestamp", str(m.get("timestamp")), "sender", m.get("from")));
                }
                return load ? Json.write(out) : out.isEmpty() ? "false" : Json.write(out);
            }
            case "sendMessage": {
                String to = f.getOrDefault("receiver", ""), text = f.getOrDefault("message", "");
                if (!users.containsKey(to) || to.equals(user) || text.isBlank()) return "failed";
                messages.add(obj("from", user, "to", to, "message", text, "timestamp", now, "read", false, "handed", false));
                return "success";
            }
            case "listGeofence": {
                List<Map<String, Object>> l = copy(fences, "username", user);
                return l.isEmpty() ? "error" : Json.write(l);
            }
            case "saveGeofence": return saveGeofence(user, f.getOrDefault("data", ""));
            case "deleteGeofence": return fences.removeIf(m -> user.equals(m.get("username")) && m.get("id").equals(f.get("data[]"))) ? "success" : "failed";
            case "getPOIList": {
                List<Map<String, Object>> l = copy(pois, "username", user);
                return l.isEmpty() ? "error" : Json.write(l);
            }
            case "deletePOI": return pois.removeIf(m -> user.equals(m.get("username")) && m.get("id").equals(f.get("poilist"))) ? "success" : "failed";
            case "savePOI": {
                double lat = num(f.get("latitude")), lng = num(f.get("longitude")), radius = num(f.getOrDefault("radius", "0"));
                if (!(Math.abs(lat) <= 90 && Math.abs(lng) <= 180 && radius >= 0) || f.getOrDefault("description", "").isBlank()
                        || f.getOrDefault("icontype", "").isBlank()) return "0";
                Map<String, Object> p = obj("id", String.valueOf(nextId++), "username", user);
                for (String key : List.of("latitude", "longitude", "radius", "color", "description", "metric", "keywords", "shortName", "icontype"))
                    p.put(key, f.getOrDefault(key, ""));
                pois.add(p);
                return str(p.get("id"));
            }
            case "getTrackerDirectories": {
                List<Object> out = new ArrayList<>();
                if (k != null) for (Map<String, Object> m : folders) if (k.tid.equals(m.get("tid"))) out.add(obj("directoryName", m.get("directoryName"), "id", m.get("id")));
                return Json.write(out);
            }
            case "createDirectory": {
                String name = f.getOrDefault("directoryName", "").trim();
                if (k == null || name.isEmpty()) return "failed";
                folders.add(obj("id", String.valueOf(nextId++), "tid", k.tid, "directoryName", name));
                return "success";
            }
            case "removeDirectory": {
                String dir = f.getOrDefault("dirid", "");
                if (!folders.removeIf(m -> m.get("id").equals(dir) && tracker(user, str(m.get("tid"))) != null)) return "failed";
                for (Map<String, Object> im : images) if (dir.equals(im.get("dirid"))) im.put("dirid", "");
                return "success";
            }
            case "getTrackerGallery": {
                String dir = folder(k, f.get("dirid"));
                List<Object> out = new ArrayList<>();
                if (k != null) for (Map<String, Object> im : images)
                    if (k.tid.equals(im.get("tid")) && dir.equals(im.get("dirid"))) out.add(obj("description", im.get("description"), "id", im.get("id"), "image", im.get("image")));
                return Json.write(out);
            }
            case "uploadImage": {
                byte[] bytes;
                try { bytes = Base64.getMimeDecoder().decode(f.getOrDefault("image", "")); } catch (IllegalArgumentException e) { return "failed"; }
                if (k == null || bytes.length == 0) return "failed";
                String id = String.valueOf(nextId++), name = f.getOrDefault("name", "").trim();
                if (name.isEmpty()) name = "upload.png";
                String file = id + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
                files.put(file, bytes);
                images.add(obj("id", id, "tid", k.tid, "dirid", folder(k, f.get("dirid")), "description", name, "image", "/" + file));
                return "success";
            }
            default: return "error";
        }
    }

    /** The folder id if it names a folder of the tracker, else "" (the unfiled images). */
    private String folder(Tracker k, String dirid) {
        for (Map<String, Object> m : folders) if (k != null && k.tid.equals(m.get("tid")) && m.get("id").equals(dirid)) return dirid;
        return "";
    }

    private String saveGeofence(String user, String data) {
        Map<String, Object> d;
        try { d = map(Json.parse(data)); } catch (RuntimeException e) { return "0"; }
        String name = str(d.get("fencename")).trim(), type = str(d.get("type"));
        double radius = num(str(d.get("radius")));
        List<Object> locs = list(d.get("locations"));
        List<Object> out = new ArrayList<>();
        for (Object o : locs) {
            double lat = num(map(o).get("latitude")), lng = num(map(o).get("longitude"));
            if (!(Math.abs(lat) <= 90 && Math.abs(lng) <= 180)) return "0";
            out.add(obj("latitude", f6(lat), "longitude", f6(lng)));
        }
        boolean ok = !name.isEmpty() && (type.equals("1") && out.size() == 1 && radius > 0 && radius <= 5000 || type.equals("0") && out.size() >= 3);
        if (!ok) return "0";
        String id = String.valueOf(nextId++);
        fences.add(obj("username", user, "fencename", name, "radius", type.equals("1") ? str(d.get("radius")) : "0", "id", id, "type", type,
                "color", d.getOrDefault("color", "#ff0000"), "locations", out));
        return id;
    }

    /** loadHistory: the reports between sdate shour:smin and edate ehour:emin (by trip or as one line, per the user's historyMode). */
    private String history(String user, Tracker k, Map<String, String> f, long now) {
        long from = day(f.get("sdate"), f.get("template")).atTime(clock(f.get("shour"), 0), clock(f.get("smin"), 0)).atZone(ZONE).toEpochSecond();
        long to = day(f.get("edate"), f.get("template")).atTime(clock(f.get("ehour"), 23), clock(f.get("emin"), 59), 59).atZone(ZONE).toEpochSecond();
        List<Pos> ps = new ArrayList<>(visible(k, now));
        ps.removeIf(p -> p.t() < from || p.t() > to);
        if (ps.isEmpty()) return "[]";
        if (str(users.get(user).get("historyMode")).equals("continuous"))
            return Json.write(obj("mode", "continuous", "data", obj("data", Json.write(points(ps)))));
        List<Object> out = new ArrayList<>();
        for (List<Pos> t : trips(ps)) out.add(obj("mode", "trip", "sdate", date(t.get(0).t()), "data", Json.write(points(t))));
        return out.isEmpty() ? "[]" : Json.write(obj("mode", "trip", "data", out));
    }

    private static List<Object> points(List<Pos> ps) {
        List<Object> out = new ArrayList<>();
        for (Pos p : ps) out.add(obj("latitude", f6(p.lat()), "longitude", f6(p.lng()), "dateString", date(p.t()), "direction", String.format(Locale.US, "%.0f", p.dir())));
        return out;
    }

    private static LocalDate day(String date, String template) {
        try {
            return LocalDate.parse(date.trim(), DateTimeFormatter.ofPattern("y-M-d"));
        } catch (RuntimeException e) {
            return LocalDate.now(ZONE).minusDays("yesterday".equals(template) ? 1 : 0);
        }
    }

    private static int clock(String v, int dflt) {
        try { return Integer.parseInt(v.trim()); } catch (RuntimeException e) { return dflt; }
    }

    /** A tracker as the tracker list and getCurrentTrip give it. */
    private Map<String, Object> record(Tracker k, long now) {
        List<Pos> ps = visible(k, now);
        Pos last = ps.isEmpty() ? new Pos(0, 0, 0, 0, 0, Double.NaN) : ps.get(ps.size() - 1);
        List<List<Pos>> trips = trips(ps);
        List<Pos> current = List.of();
        long since = ps.isEmpty() ? now : ps.get(0).t(); // start of the current trip, or of the current stop
        if (!trips.isEmpty()) {
            List<Pos> t = trips.get(trips.size() - 1);
            boolean driving = now - t.get(t.size() - 1).t() <= STOP;
            since = driving ? t.get(0).t() : t.get(t.size() - 1).t();
            if (driving) current = ps.subList(ps.indexOf(t.get(0)), ps.size());
        }
        Map<String, Object> jstr = new LinkedHashMap<>(k.jstr);
        jstr.put("speed", Integer.toHexString((int) Math.round(last.mph() * 1.609344)).toUpperCase());
        jstr.put("move", last.mph() > 0 ? "1" : "0");
        if (!Double.isNaN(last.alt())) jstr.put("altitude", Integer.toHexString((int) Math.max(0, Math.round(last.alt()))).toUpperCase());
        String[] status = status(last, now, "1".equals(jstr.get("di1")), "0".equals(jstr.get("sats")));
        List<Object> hLocations = new ArrayList<>(), events = new ArrayList<>();
        for (Pos p : current) hLocations.add(obj("latitude", f6(p.lat()), "longitude", f6(p.lng())));
        for (Map<String, Object> e : k.events)
            if ((Long) e.get("t") <= now) events.add(0, obj("description", e.get("description"), "dateString", date((Long) e.get("t"))));
        Map<String, Object> r = obj("tid", k.tid, "name", k.name, "status", status[0], "iconText", k.iconText, "iconIndex", status[1],
                "latitude", f6(last.lat()), "longitude", f6(last.lng()), "dateString", date(last.t()),
                "speed", String.format(Locale.US, "%.1f", last.mph()), "direction", String.format(Locale.US, "%.0f", last.dir()),
                "cStamp", String.valueOf(now), "durationStamp", String.valueOf(since),
                "odometer", String.format(Locale.US, "%.0f", k.odometer + length(ps)), "fscode", k.fscode,
                "hLocations", hLocations, "JStr", jstr, "events", events);
        for (int i = 0; i < k.fuel.size(); i++) r.put("fuel" + (i + 1), str(k.fuel.get(i)));
        for (int i = 0; i < k.temperature.size(); i++) r.put("temperature" + (i + 1), str(k.temperature.get(i)));
        return r;
    }

    /** Status text (its first letter is what the app keys on) and iconIndex 0..7. */
    private static String[] status(Pos last, long now, boolean ignition, boolean noGps) {
        long age = now - last.t();
        if (age <= LIVE) {
            if (noGps) return new String[] {"no gps", "4"};
            if (last.mph() > 0) return new String[] {"moving", "0"};
            return ignition ? new String[] {"idle", "2"} : new String[] {"stopped", "1"};
        }
        if (age <= 2 * 3600) return new String[] {"no recent data", "5"};
        if (age <= 4 * 3600) return new String[] {"no data for 2 hours", "6"};
        if (age <= 24 * 3600) return new String[] {"no data for 4 hours", "7"};
        return new String[] {"offline", "3"};
    }

    /** Splits reports into trips by the STOP rule above. */
    static List<List<Pos>> trips(List<Pos> ps) {
        List<List<Pos>> out = new ArrayList<>();
        int start = -1, last = -1;
        for (int i = 0; i < ps.size(); i++) {
            if (ps.get(i).mph() <= 0) continue;
            if (start >= 0 && ps.get(i).t() - ps.get(last).t() > STOP) { out.add(ps.subList(start, last + 1)); start = -1; }
            if (start < 0) start = i;
            last = i;
        }
        if (start >= 0) out.add(ps.subList(start, last + 1));
        return out;
    }

    private static List<Pos> visible(Tracker k, long now) {
        int n = 0;
        while (n < k.pos.size() && k.pos.get(n).t() <= now) n++;
        return k.pos.subList(0, n);
    }

    /** Seeds a trip: the route (driven `laps` times) at `speed` mph, a report every `every` seconds, then `hold` minutes standing. */
    private static void drive(Tracker k, Map<String, Object> trip, long t) {
        List<double[]> route = new ArrayList<>();
        for (int lap = 0; lap < Math.max(1, num(trip.getOrDefault("laps", 1.0))); lap++)
            for (Object o : list(trip.get("route"))) route.add(new double[] {num(list(o).get(0)), num(list(o).get(1))});
        double mph = num(trip.getOrDefault("speed", 0.0)), every = num(trip.getOrDefault("every", 30.0)), step = mph * 0.44704 * every;
        double total = 0, dir = 0;
        for (int i = 1; i < route.size(); i++) total += meters(route.get(i - 1), route.get(i));
        double[] at = route.get(0);
        for (double s = 0; route.size() > 1 && s < total; s += step, t += (long) every) {
            double rest = s;
            int i = 1;
            while (i < route.size() - 1 && rest > meters(route.get(i - 1), route.get(i))) rest -= meters(route.get(i - 1), route.get(i++));
            double[] a = route.get(i - 1), b = route.get(i);
            double frac = rest / Math.max(1e-9, meters(a, b));
            at = new double[] {a[0] + (b[0] - a[0]) * frac, a[1] + (b[1] - a[1]) * frac};
            dir = bearing(a, b);
            k.pos.add(new Pos(t, at[0], at[1], mph, dir, Double.NaN));
        }
        at = route.get(route.size() - 1);
        for (double m = 0; m <= num(trip.getOrDefault("hold", 0.0)) * 60; m += every, t += (long) every)
            k.pos.add(new Pos(t, at[0], at[1], 0, dir, Double.NaN));
    }

    // ---- Google web services ----

    private Map<String, Object> directions(Map<String, String> q) {
        // Only "lat,lng" pairs are read here, and any other origin or destination gives
        // INVALID_REQUEST. Google's Directions service also takes addresses and place names and
        // requires an API key, while this code never reads a key.
        double[] a = latLng(q.get("origin")), b = latLng(q.get("destination"));
        if (a == null || b == null) return obj("routes", List.of(), "status", "INVALID_REQUEST");
        List<Object> steps = new ArrayList<>();
        List<double[]> line = new ArrayList<>(List.of(a));
        double total = 0;
        // The route is the straight line from origin to destination, cut into eight equal steps,
        // where Google follows roads. So every distance here is a great-circle length, and each
        // step says DRIVING whatever travel mode was asked for. For example, a 16 km gap gives
        // eight steps of about 2 km.
        for (int i = 1; i <= 8; i++) {
            double[] from = line.get(i - 1), to = {a[0] + (b[0] - a[0]) * i / 8, a[1] + (b[1] - a[1]) * i / 8};
            double d = meters(from, to);
            total += d;
            line.add(to);
            steps.add(obj("distance", distance(d), "duration", duration(d), "start_location", latLng(from), "end_location", latLng(to),
                    "polyline", obj("points", polyline(List.of(from, to))), "travel_mode", "DRIVING"));
        }
        // Start and end addresses are those of the nearest seeded place, not the reverse-geocoded
        // addresses Google gives.
        Map<String, Object> leg = obj("distance", distance(total), "duration", duration(total), "start_address", nearest(a).get("address"),
                "end_address", nearest(b).get("address"), "start_location", latLng(a), "end_location", latLng(b), "steps", steps);
        return obj("routes", List.of(obj("legs", List.of(leg), "overview_polyline", obj("points", polyline(line)), "summary", "Direct")), "status", "OK");
    }

    private static Map<String, Object> distance(double m) {
        return obj("text", m >= 1000 ? String.format(Locale.US, "%.1f km", m / 1000) : Math.round(m) + " m", "value", Math.round(m));
    }

    /** At an assumed 50 km/h. */
    private static Map<String, Object> duration(double m) {
        // Google takes durations from its road data; here they come from distance alone. For
        // example, 10 km gives 720 s, shown as "12 mins", and anything under half a minute still
        // reads "1 min" because of the Math.max.
        long s = Math.round(m / (50 / 3.6)), min = Math.max(1, Math.round(s / 60.0));
        return obj("text", min >= 60 ? min / 60 + " hours " + min % 60 + " mins" : min + (min == 1 ? " min" : " mins"), "value", s);
    }

    /** Google's encoded polyline format (1e5 precision, zig-zag, 5-bit chunks + 63). */
    static String polyline(List<double[]> pts) {
        StringBuilder b = new StringBuilder();
        long lat0 = 0, lng0 = 0;
        for (double[] p : pts) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long v : new long[] {lat - lat0, lng - lng0}) {
                v = v < 0 ? ~(v << 1) : v << 1;
                for (; v >= 0x20; v >>= 5) b.append((char) ((0x20 | (v & 0x1f)) + 63));
                b.append((char) (v + 63));
            }
            lat0 = lat;
            lng0 = lng;
        }
        return b.toString();
    }

    private Map<String, Object> autocomplete(String input) {
        List<Object> out = new ArrayList<>();
        String needle = input.trim().toLowerCase(Locale.ROOT);
        for (int i = 0; i < places.size(); i++) {
            Map<String, Object> p = places.get(i);
            // Matches a case-insensitive substring of the seeded place names only, where Google
            // searches its whole place database. Blank input skips every place and answers
            // ZERO_RESULTS.
            if (needle.isEmpty() || !str(p.get("name")).toLowerCase(Locale.ROOT).contains(needle)) continue;
            // Ids are "place" plus the list index, not Google's opaque place ids, and details
            // looks them up the same way. For example, the third seeded place is "place2".
            out.add(obj("description", p.get("name") + ", " + p.get("address"), "id", "place" + i, "place_id", "place" + i, "reference", "place" + i));
        }
        return obj("predictions", out, "status", out.isEmpty() ? "ZERO_RESULTS" : "OK");
    }

    private Map<String, Object> details(Map<String, String> q) {
        // Accepts reference, then placeid, then place_id, taking the first one present; Google's
        // Details service keys on place_id and requires an API key, which is ignored here.
        String ref = q.getOrDefault("reference", q.getOrDefault("placeid", q.getOrDefault("place_id", "")));
        for (int i = 0; i < places.size(); i++) {
            Map<String, Object> p = places.get(i);
            if (!ref.equals("place" + i)) continue;
            // The result holds only geometry, name, formatted_address and place_id, far fewer
            // fields than a Google Details result carries.
            return obj("result", obj("geometry", obj("location", obj("lat", num(p.get("lat")), "lng", num(p.get("lng")))), "name", p.get("name"),
                    "formatted_address", p.get("address"), "place_id", ref), "status", "OK");
        }
        return obj("status", "NOT_FOUND");
    }

    // ---- helpers ----

    private List<Tracker> mine(String user) {
        List<Tracker> out = new ArrayList<>();
        for (Tracker k : trackers) if (k.owners.contains(user)) out.add(k);
        return out;
    }

    private Tracker tracker(String user, String tid) {
        for (Tracker k : mine(user)) if (k.tid.equals(tid)) return k;
        return null;
    }

    private List<Map<String, Object>> chat(String a, String b) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : messages)
            if (a.equals(m.get("from")) && b.equals(m.get("to")) || b.equals(m.get("from")) && a.equals(m.get("to"))) out.add(m);
        return out;
    }

    private Map<String, Object> nearest(double[] p) {
        Map<String, Object> best = places.get(0);
        for (Map<String, Object> m : places)
            if (meters(p, new double[] {num(m.get("lat")), num(m.get("lng"))}) < meters(p, new double[] {num(best.get("lat")), num(best.get("lng"))})) best = m;
        return best;
    }

    static double meters(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static double length(List<Pos> ps) {
        double m = 0;
        for (int i = 1; i < ps.size(); i++)
            m += meters(new double[] {ps.get(i - 1).lat(), ps.get(i - 1).lng()}, new double[] {ps.get(i).lat(), ps.get(i).lng()});
        return m;
    }

    private static double bearing(double[] a, double[] b) {
        double la = Math.toRadians(a[0]), lb = Math.toRadians(b[0]), dl = Math.toRadians(b[1] - a[1]);
        double deg = Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(lb), Math.cos(la) * Math.sin(lb) - Math.sin(la) * Math.cos(lb) * Math.cos(dl)));
        return (deg + 360) % 360;
    }

    private static double[] latLng(String v) {
        try {
            String[] p = v.split(",");
            return new double[] {Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, Object> latLng(double[] p) { return obj("lat", p[0], "lng", p[1]); }

    /** A time from the data file: minutes ago, or "D HH:MM" (day offset, clock time). */
    private static long when(Object v, long now) {
        if (v instanceof Double d) return now - Math.round(d * 60);
        String[] p = str(v).trim().split("\\s+");
        return LocalDate.now(ZONE).plusDays(Integer.parseInt(p[0])).atTime(LocalTime.parse(p[1])).atZone(ZONE).toEpochSecond();
    }

    private static long now() { return System.currentTimeMillis() / 1000; }

    private static String date(long t) { return DATE.format(java.time.Instant.ofEpochSecond(t).atZone(ZONE)); }

    private static String f6(double v) { return String.format(Locale.US, "%.6f", v); }

    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;"); }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    static String md5(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String cookie(HttpExchange x) {
        for (String h : x.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String c : h.split(";")) if (c.trim().startsWith("PHPSESSID=")) return c.trim().substring(10);
        return null;
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
        }
        return m;
    }

    private static Reply text(int code, String s) { return new Reply(code, TEXT, s.getBytes(UTF_8), null, null); }

    private static Reply json(Object o) { return new Reply(200, "application/json; charset=utf-8", Json.write(o).getBytes(UTF_8), null, null); }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) { return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>(); }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) { return o instanceof List ? (List<Object>) o : new ArrayList<>(); }

    private static List<Map<String, Object>> maps(Object o) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object e : list(o)) out.add(map(e));
        return out;
    }

    /** Text of a value; whole numbers read from JSON lose their ".0". */
    private static String str(Object o) {
        if (o instanceof Double d && d == Math.rint(d) && Math.abs(d) < 1e15) return String.valueOf(d.longValue());
        return o == null ? "" : o.toString();
    }

    private static double num(Object o) {
        if (o instanceof Number n) return n.doubleValue();
        try { return Double.parseDouble(str(o).trim()); } catch (NumberFormatException e) { return Double.NaN; }
    }
}
