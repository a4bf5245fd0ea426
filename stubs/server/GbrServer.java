/*
 * A plain stand-in for the crew's monitoring server, written for this project from the client's
 * calls; it is not the real server.
 * Start: java stubs/server/GbrServer.java PORT [DATAFILE] (default: server.txt beside this file).
 * Its state lives in memory; an operator drives it with one command a line on standard input.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class GbrServer {

    static final String HELP = String.join("\n",
            "Operator commands:",
            "  alarm NUM ADDRESS... [@LAT,LON] [| key=value; ...]   raise an alarm; keys: name loop route",
            "        porch level rooms windows fronts face rear balcony type code note",
            "  cancel NUM           cancel the alarm of object NUM",
            "  arrived NUM          crew arrived (history type 3)",
            "  result NUM TEXT      inspection result (history type 4)",
            "  logoutall            end every session (the next poll gets 405)");
    static final String[] KEYS = {"porch", "level", "rooms", "windows", "fronts", "face", "rear", "balcony", "type", "code"};
    static final String[] NAMES = {"Подъезд", "Этаж", "Комнат", "Окон", "Фасад", "Торец", "Тыл", "Балкон", "Тип дома", "Код подъезда"};
    static final Pattern VERSION = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+) \\((\\d+)\\)");

    static class Alarm {
        int id, num;
        String addr;
        double lat, lon;
        long date = now();
        boolean accept;
        final Map<String, String> d = new HashMap<>();
        final List<String> hist = new ArrayList<>();

        String get(String key) {
            String v = d.get(key);
            return v == null || v.isEmpty() ? "-" : v;
        }
    }

    static class Session {
        String user;
        final List<String> queue = new ArrayList<>();
    }

    final Map<Integer, String> kernels = new LinkedHashMap<>();
    final Map<String, String> users = new HashMap<>();          // "kernel/login" -> password
    final Map<String, List<String[]>> cars = new HashMap<>();   // "kernel/login" -> {id, call, uid}
    final Set<String> devices = new HashSet<>();
    String version = "1.0.0 (1)", minClient = "0.4.3 (10)";
    final Map<String, Session> sessions = new HashMap<>();
    final Map<Integer, Alarm> alarms = new LinkedHashMap<>();  // by object number
    int nextId = 1;
    HttpServer http;

    public static GbrServer start(int port, Path data) throws IOException {
        GbrServer s = new GbrServer();
        for (String line : Files.readAllLines(data)) {
            String[] w = line.trim().split("\\s+");
            switch (w[0]) {
                case "version": s.version = rest(w, 1); break;
                case "minclient": s.minClient = rest(w, 1); break;
                case "device": s.devices.add(w[1]); break;
                case "kernel": s.kernels.put(Integer.valueOf(w[1]), rest(w, 2)); break;
                case "user": s.users.put(Integer.valueOf(w[1]) + "/" + w[2], w[3]); break;
                case "car": s.cars.computeIfAbsent(Integer.valueOf(w[1]) + "/" + w[2], k -> new ArrayList<>()).add(new String[]{w[3], w[4], w[5]}); break;
            }
        }
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::handle);
        s.http.start();
        log("listening on 127.0.0.1:" + s.port() + ", data " + data);
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
        Path data = args.length > 1 ? Path.of(args[1])
                : Path.of(GbrServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).resolveSibling("server.txt");
        GbrServer server = start(Integer.parseInt(args[0]), data);
        System.out.println(HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                server.command(line);
            } catch (RuntimeException e) {
                log("? " + e);
            }
        }
    }

    /** One operator command, as typed on standard input. */
    public synchronized void command(String line) {
        String[] w = line.trim().split("\\s+", 3);
        switch (w[0]) {
            case "alarm": alarm(line.trim().substring(5)); return;
            case "logoutall": sessions.clear(); log("all sessions ended"); return;
            case "cancel": case "arrived": case "result": break;
            default: System.out.println(HELP); return;
        }
        Alarm a = w.length > 1 ? alarms.get(Integer.valueOf(w[1])) : null;
        if (a == null) {
            log("no alarm " + (w.length > 1 ? w[1] : ""));
        } else if (w[0].equals("cancel")) {
            alarms.remove(a.num);
            log("alarm " + a.num + " cancelled");
        } else if (w[0].equals("arrived")) {
            history(a, 3, "Прибытие ГЗ");
        } else {
            history(a, 4, w.length > 2 ? w[2] : "-");
        }
    }

    void alarm(String text) {
        String[] p = text.split("\\|", 2);
        Matcher m = Pattern.compile("(\\d+)\\s+(.+?)\\s*(?:@\\s*(-?[\\d.]+)\\s*,\\s*(-?[\\d.]+))?").matcher(p[0].trim());
        if (!m.matches()) {
            System.out.println(HELP);
            return;
        }
        Alarm a = new Alarm();
        a.id = nextId++;
        a.num = Integer.parseInt(m.group(1));
        a.addr = m.group(2);
        if (m.group(3) != null) {
            a.lat = Double.parseDouble(m.group(3));
            a.lon = Double.parseDouble(m.group(4));
        }
        if (p.length > 1) for (String kv : p[1].split(";")) {
            String[] e = kv.split("=", 2);
            if (e.length == 2) a.d.put(e[0].trim(), e[1].trim());
        }
        alarms.put(a.num, a);
        log("alarm " + a.num + " raised (id " + a.id + "): " + a.addr + " @" + a.lat + "," + a.lon + " " + a.d);
        queueAll("{\"evt\":\"alert_oper\",\"param_alert\":[" + oper(a) + "]}");
        history(a, 1, "Вызов ГЗ");
    }

    void history(Alarm a, int type, String event) {
        a.hist.add("{\"date\":" + now() + ",\"type\":" + type + ",\"event\":" + q(event) + "}");
        queueAll("{\"evt\":\"alert_history\",\"history_alerts\":[" + hist(a) + "]}");
        log("alarm " + a.num + ": history type " + type + " " + event);
    }

    void queueAll(String evt) {
        for (Session s : sessions.values()) s.queue.add(evt);
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> f = new LinkedHashMap<>();
        for (String kv : new String(ex.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            String[] e = kv.split("=", 2);
            if (e.length == 2) f.put(URLDecoder.decode(e[0], UTF_8), URLDecoder.decode(e[1], UTF_8));
        }
        Matcher m = Pattern.compile("GBRSID=([\\w-]+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
        String sid = m.find() ? m.group(1) : null;
        String body;
        synchronized (this) {
            Session s = sid == null ? null : sessions.get(sid);
            switch (name) {
                case "mobile": body = mobile(f); break;
                case "main": body = signIn(ex, f, sid); break;
                case "cmd": body = s == null ? null : cmd(s, f); break;
                case "event": body = s == null ? null : event(s); break;
                default: body = "";
            }
        }
        int code = body == null ? 405 : body.isEmpty() ? 404 : 200;
        f.remove("password");
        log(name + " " + f + " -> " + code);
        byte[] b = (body == null ? "not signed in" : body.isEmpty() ? "not found" : body).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    String mobile(Map<String, String> f) {
        if (!devices.contains("*") && !devices.contains(f.get("imei"))) return "<right>0</right>";
        if (!atLeast(f.get("version"), minClient)) return "<right>2</right>";
        StringBuilder b = new StringBuilder("<right>1</right><version>" + version + "</version><kernels>");
        kernels.forEach((id, n) -> b.append("<kernel id=\"").append(id).append("\">").append(n).append("</kernel>"));
        return b.append("</kernels>").toString();
    }

    String signIn(HttpExchange ex, Map<String, String> f, String sid) {
        String user = f.get("kernelId") + "/" + f.get("login");
        if (!users.containsKey(user) || !users.get(user).equals(f.get("password")))
            return "<auth>0</auth><text>Неверный логин или пароль</text>";
        sessions.remove(sid);
        Session s = new Session();
        s.user = user;
        String id = UUID.randomUUID().toString();
        sessions.put(id, s);
        ex.getResponseHeaders().add("Set-Cookie", "GBRSID=" + id + "; Path=/");
        return "<auth>1</auth><text>Вход выполнен</text>";
    }

    /** A cmd call; "" = unknown (404). */
    String cmd(Session s, Map<String, String> f) {
        Alarm a = null;
        for (Alarm x : alarms.values()) if (String.valueOf(x.id).equals(f.get("custid"))) a = x;
        switch (String.valueOf(f.get("cmd"))) {
            case "page_init":
                StringJoiner j = new StringJoiner(",", "{\"evt\":\"carlist\",\"gr_id_cl\":[", "]}");
                for (String[] c : cars.getOrDefault(s.user, List.of())) j.add("[0," + c[0] + "," + q(c[1]) + "," + q(c[2]) + "]");
                return j.toString();
            case "getcarinfo":
                List<String> g = new ArrayList<>(List.of(updateAlert()));
                for (Alarm x : alarms.values()) {
                    g.add("{\"evt\":\"alert_oper\",\"param_alert\":[" + oper(x) + "]}");
                    g.add("{\"evt\":\"alert_history\",\"history_alerts\":[" + hist(x) + "]}");
                }
                return group(g);
            case "get_alert_accept":
                if (a == null) return "";
                String call = f.get("carid");
                for (String[] c : cars.getOrDefault(s.user, List.of())) if (c[0].equals(f.get("carid"))) call = c[1];
                a.accept = true;
                history(a, 2, "Тревогу принял " + call);
                return "{}";
            case "get_alert_charact":
                if (a == null) return "";
                StringJoiner c = new StringJoiner(";", "<p>", "</p>");
                for (int i = 0; i < KEYS.length; i++) c.add(NAMES[i] + ": " + a.get(KEYS[i]));
                s.queue.add("{\"evt\":\"alert_char\",\"id\":" + a.id + ",\"char\":" + q(c + "<p>Дополнительно: " + a.get("note") + "</p>")
                        + ",\"route\":" + q(a.get("route")) + "}");
                return "{}";
            case "logout":
                sessions.values().remove(s);
                return "{}";
            default:
                return "";
        }
    }

    String event(Session s) {
        List<String> g = new ArrayList<>(List.of(updateAlert()));
        g.addAll(s.queue);
        s.queue.clear();
        return group(g);
    }

    String updateAlert() {
        StringJoiner j = new StringJoiner(",", "{\"evt\":\"update_alert\",\"alerts\":[", "]}");
        for (Alarm a : alarms.values())
            j.add("{\"id\":" + a.id + ",\"custnum\":" + a.num + ",\"addr\":" + q(a.addr) + ",\"accept\":" + (a.accept ? 1 : 0)
                    + ",\"date\":" + a.date + ",\"lat\":" + a.lat + ",\"lon\":" + a.lon + "}");
        return j.toString();
    }

    static String oper(Alarm a) {
        return "{\"id\":" + a.id + ",\"param\":[{\"type\":1,\"str\":" + q(a.get("name")) + "},{\"type\":780,\"str\":" + q(a.get("loop")) + "}]}";
    }

    static String hist(Alarm a) {
        return "{\"id\":" + a.id + ",\"hist\":[" + String.join(",", a.hist) + "]}";
    }

    static String group(List<String> g) {
        return "{\"evt\":\"group_event\",\"gdata\":[" + String.join(",", g) + "]}";
    }

    static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** Seconds in the server's local time (the client subtracts its raw zone offset). */
    static long now() {
        return System.currentTimeMillis() / 1000 + TimeZone.getDefault().getRawOffset() / 1000;
    }

    /** Versions as "X.Y.Z (B)"; one that does not parse counts as too low. */
    static boolean atLeast(String v, String min) {
        Matcher a = VERSION.matcher(String.valueOf(v)), b = VERSION.matcher(min);
        if (!a.matches() || !b.matches()) return false;
        for (int i = 1; i <= 4; i++) {
            int c = Integer.compare(Integer.parseInt(a.group(i)), Integer.parseInt(b.group(i)));
            if (c != 0) return c > 0;
        }
        return true;
    }

    static String rest(String[] w, int from) {
        return String.join(" ", Arrays.copyOfRange(w, from, w.length));
    }

    static void log(String s) {
        System.out.println(s);
    }
}
