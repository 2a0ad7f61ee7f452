// Stand-in for the vessel-data server that the app fetches its XML and images from. A single-file
// program on the JDK's HttpServer: `java stubs/server/AisServer.java PORT [DATA]`. Every answer is
// computed from ais-data.txt beside it and the request; with the JVM's http.proxyHost/proxyPort
// pointed at it, every http:// URL of the app reaches it whatever its host name.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class AisServer {
    static final String[] COLOURS = {"lightgray", "pink", "", "cyan", "yellow", "", "blue", "lightgreen", "red", "magenta"};
    static final double RANGE_MINUTES = 60, NEAR_MILES = 60;

    record Pos(int minutesAgo, double lat, double lon, int speed, int heading, String station) {}
    record Vessel(String[] f, List<Pos> track) {
        String mmsi() { return f[1]; }
        String name() { return f[2]; }
        int type() { return Integer.parseInt(f[4]); }
        Pos last() { return track.isEmpty() ? null : track.get(track.size() - 1); }
        boolean inRange() { return last() != null && last().minutesAgo <= RANGE_MINUTES; }
        String icon() { return COLOURS[type()] + "0.png"; }
    }
    record Port(String[] f) {
        int id() { return Integer.parseInt(f[1]); }
        String name() { return f[2]; }
        double d(int i) { return Double.parseDouble(f[i]); }
        boolean holds(Pos p) { return p.lon >= d(5) && p.lat >= d(6) && p.lon <= d(7) && p.lat <= d(8); }
    }

    static final Map<String, Vessel> vessels = new LinkedHashMap<>();
    static final List<Port> ports = new ArrayList<>();
    static final List<String[]> areas = new ArrayList<>(), photos = new ArrayList<>(), calls = new ArrayList<>();
    static final Map<String, String> passwords = new HashMap<>(), challenges = new HashMap<>();
    static final Map<String, Set<String>> fleets = new HashMap<>();

    public static void main(String[] args) throws Exception {
        Path data = args.length > 1 ? Path.of(args[1]) : Path.of("stubs/server/ais-data.txt");
        for (String line : Files.readAllLines(data)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "vessel" -> vessels.put(f[1], new Vessel(f, new ArrayList<>()));
                case "pos" -> vessels.get(f[1]).track().add(new Pos(Integer.parseInt(f[2]), Double.parseDouble(f[3]),
                        Double.parseDouble(f[4]), Integer.parseInt(f[5]), Integer.parseInt(f[6]), f[7]));
                case "port" -> ports.add(new Port(f));
                case "area" -> areas.add(f);
                case "photo" -> photos.add(f);
                case "call" -> calls.add(f);
                case "user" -> {
                    passwords.put(f[1], f[2]);
                    fleets.put(f[1], new LinkedHashSet<>(Arrays.asList(f[3].split(","))));
                }
            }
        }
        for (Vessel v : vessels.values()) v.track().sort(Comparator.comparingInt(Pos::minutesAgo).reversed());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", AisServer::handle);
        server.start();
        System.out.println("AisServer listening on 127.0.0.1:" + args[0]);
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().toLowerCase();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        byte[] body;
        String type = "text/xml; charset=utf-8";
        try {
            Object answer = answer(path, q);
            if (answer instanceof byte[] png) {
                body = png;
                type = "image/png";
            } else if (answer instanceof String text) {
                body = text.getBytes(StandardCharsets.UTF_8);
                if (!text.startsWith("<")) type = "text/plain; charset=utf-8";
            } else {
                body = null;
            }
        } catch (RuntimeException e) {
            body = null;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(body); }
        }
        ex.close();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) q.put(kv.substring(0, i).toLowerCase(), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        return q;
    }

    /** An XML string, PNG bytes, or null for 404. */
    static synchronized Object answer(String path, Map<String, String> q) {
        switch (path) {
            case "/ais/getxml_i.aspx": return positions(q);
            case "/ais/getsectionsxml.aspx": return sections(Integer.parseInt(q.get("zoom")));
            case "/ais/getareaxml.aspx": return areaList();
            case "/ais/datasheet.aspx": return datasheet(q);
            case "/ais/getneartargetsxml.aspx": return nearTargets(q);
            case "/ais/portdetails_xml.aspx": return portDetails(Integer.parseInt(q.get("port_id")));
            case "/ais/shipdetails_xml.aspx": return shipDetails(vessels.get(q.get("mmsi")));
            case "/ais/gettrackxml.aspx": return track(vessels.get(q.get("mmsi")));
            case "/ais/loginxml.aspx": return login(q.get("email"), q.get("password"));
            case "/ais/myfleetitem.aspx": return fleetItem(q);
            case "/ais/showphoto.aspx": return showPhoto(q);
            case "/ais/graphport.aspx": return portById(Integer.parseInt(q.get("port_id"))) == null ? null
                    : png(200, 120, new Color(90, 140, 200));
        }
        Matcher m = Pattern.compile("/photos/\\d{3}/(thumb|small)/(\\d{7})_(150|800)\\.jpg").matcher(path);
        if (m.matches()) return photoImage(photoById(Integer.parseInt(m.group(2))), m.group(1));
        m = Pattern.compile("/ais/flags/(\\w\\w)\\.gif").matcher(path);
        if (m.matches()) return flag(m.group(1).toUpperCase());
        return null;
    }

    // ---------------------------------------------------------------- answers

    static String positions(Map<String, String> q) {
        double swx = d(q, "sw_x"), swy = d(q, "sw_y"), nex = d(q, "ne_x"), ney = d(q, "ne_y");
        Set<String> fleet = q.containsKey("fleet") ? fleets.getOrDefault(q.get("fleet"), Set.of()) : null;
        StringBuilder x = new StringBuilder("<POS>");
        for (Vessel v : vessels.values()) {
            Pos p = v.last();
            if (!v.inRange() || p.lon < swx || p.lon > nex || p.lat < swy || p.lat > ney) continue;
            if (fleet != null && !fleet.contains(v.mmsi())) continue;
            row(x, "MMSI", v.mmsi(), "SHIPNAME", v.name(), "CODE2", v.f[3], "SHIPTYPE", v.f[4], "LAT", p.lat, "LON", p.lon,
                    "SPEED", p.speed, "HEADING", p.heading, "ELAPSED", p.minutesAgo);
        }
        return x.append("</POS>").toString();
    }

    static String sections(int zoom) {
        double h = zoom <= 2 ? 5 : 3, w = zoom <= 2 ? 8 : 5;
        Map<List<Double>, Integer> cells = new LinkedHashMap<>();
        for (Vessel v : vessels.values())
            if (v.inRange())
                cells.merge(List.of(Math.floor(v.last().lon / w) * w, Math.floor(v.last().lat / h) * h), 1, Integer::sum);
        StringBuilder x = new StringBuilder("<SECTIONS>");
        cells.forEach((c, n) -> row(x, "X", c.get(0), "Y", c.get(1), "SHIPCOUNT", n));
        return x.append("</SECTIONS>").toString();
    }

    static String areaList() {
        StringBuilder x = new StringBuilder("<AREAS>");
        for (String[] a : areas) row(x, "AREA_ID", a[1], "AREA_NAME", a[2], "CENTERX", a[3], "CENTERY", a[4], "ZOOM", a[5]);
        return x.append("</AREAS>").toString();
    }

    static String datasheet(Map<String, String> q) {
        StringBuilder x = new StringBuilder("<DATA>");
        String source = q.getOrDefault("datasource", "").toUpperCase();
        if (source.equals("PORTS_CURRENT")) {
            for (Port p : ports)
                row(x, "PORT_ID", p.id(), "PORT_NAME", p.name(), "COUNTRY_CODE", p.f[3], "COUNTRY", p.f[4],
                        "SHIPCOUNT", inPort(p).size(), "ZOOM", p.f[9], "CENTERX", (p.d(5) + p.d(7)) / 2, "CENTERY", (p.d(6) + p.d(8)) / 2);
        } else if (source.equals("V_SHIP")) {
            String s = q.getOrDefault("shipname", "").toUpperCase();
            for (Vessel v : vessels.values())
                if (v.name().toUpperCase().contains(s))
                    row(x, "MMSI", v.mmsi(), "SHIPNAME", v.name(), "CODE2", v.f[3], "TYPE_SUMMARY", v.f[5], "ICON", v.icon(),
                            "LAT", v.inRange() ? v.last().lat : null, "LON", v.inRange() ? v.last().lon : null);
        } else if (source.equals("FLEET")) {
            String email = challenges.get(q.get("challenge"));
            for (String mmsi : email == null ? Set.<String>of() : fleets.get(email)) {
                Vessel v = vessels.get(mmsi);
                Port in = v.inRange() ? portOf(v.last()) : null;
                row(x, "MMSI", mmsi, "SHIPNAME", v.name(), "ICON", v.icon(), "AREA_NAME", areaOf(v.last()),
                        "LAST_POS", time(-v.last().minutesAgo), "DESTINATION", dash(v.f[15]), "ETA", eta(v),
                        "CURRENT_PORT", in == null ? null : in.name(),
                        "LAT", v.inRange() ? v.last().lat : null, "LON", v.inRange() ? v.last().lon : null);
            }
        }
        return x.append("</DATA>").toString();
    }

    static String nearTargets(Map<String, String> q) {
        double lat = d(q, "lat"), lon = d(q, "lon");
        record Target(double miles, Object[] attrs) {}
        List<Target> targets = new ArrayList<>();
        for (Vessel v : vessels.values()) {
            if (!v.inRange()) continue;
            Pos p = v.last();
            double miles = miles(lat, lon, p.lat, p.lon);
            if (miles > NEAR_MILES) continue;
            Port in = portOf(p);
            targets.add(new Target(miles, new Object[]{"MMSI", v.mmsi(), "SHIPNAME", v.name(), "ICON", v.icon(),
                    "LAT", p.lat, "LON", p.lon, "DISTANCE", round1(miles), "BEARING", bearing(lat, lon, p.lat, p.lon),
                    "PORT_NAME", in == null ? null : in.name(),
                    "INTERSECTION", q.containsKey("speed") ? contact(lat, lon, d(q, "speed"), d(q, "heading"), p) : null}));
        }
        for (Port p : ports) {
            double plat = (p.d(6) + p.d(8)) / 2, plon = (p.d(5) + p.d(7)) / 2, miles = miles(lat, lon, plat, plon);
            if (miles <= NEAR_MILES)
                targets.add(new Target(miles, new Object[]{"MMSI", p.id(), "SHIPNAME", p.name(), "ICON", "anchor",
                        "LAT", plat, "LON", plon, "DISTANCE", round1(miles), "BEARING", bearing(lat, lon, plat, plon),
                        "PORT_NAME", p.f[9], "CODE2", p.f[3]}));
        }
        targets.sort(Comparator.comparingDouble(Target::miles));
        StringBuilder x = new StringBuilder("<TARGETS>");
        for (Target t : targets) row(x, t.attrs());
        return x.append("</TARGETS>").toString();
    }

    static String portDetails(int id) {
        Port p = portById(id);
        StringBuilder x = new StringBuilder("<PORT><DETAILS>");
        if (p == null) return x.append("</DETAILS></PORT>").toString();
        row(x, "PORT_ID", p.id(), "PORT_NAME", p.name(), "COUNTRY_CODE", p.f[3], "SW_X", p.f[5], "SW_Y", p.f[6],
                "NE_X", p.f[7], "NE_Y", p.f[8], "ZOOM", p.f[9]);
        x.append("</DETAILS><CURRENT>");
        for (Vessel v : inPort(p)) row(x, "SHIPNAME", v.name());
        x.append("</CURRENT><EXPECTED>");
        for (Vessel v : vessels.values())
            if (v.f[15].equalsIgnoreCase(p.name()) && !inPort(p).contains(v))
                row(x, "SHIPNAME", v.name(), "ARR_TIME", eta(v), "ETA", eta(v));
        x.append("</EXPECTED><MOVES>");
        for (String[] c : calls)
            if (Integer.parseInt(c[2]) == id)
                row(x, "SHIPNAME", vessels.get(c[1]).name(), "ARRIVAL", hoursAgo(c[3]), "DEPARTURE", hoursAgo(c[4]));
        return x.append("</MOVES></PORT>").toString();
    }

    static String shipDetails(Vessel v) {
        StringBuilder x = new StringBuilder("<SHIP>");
        if (v == null) return x.append("</SHIP>").toString();
        x.append("<PHOTOS>");
        for (String[] ph : photos)
            if (ph[2].equals(v.mmsi()))
                row(x, "PHOTOID", ph[1], "COPYRIGHT", ph[3], "PLACE", ph[4], "CAMERA_DATE", ph[5].equals("-") ? null : ph[5],
                        "TIMESTAMP", time(-Integer.parseInt(ph[6]) * 24 * 60), "COMMENT", ph[7], "VOTE_AVERAGE", ph[8], "VOTE_COUNTER", ph[9]);
        Pos p = v.last();
        Port in = v.inRange() ? portOf(p) : null;
        String lastPort = null;
        for (String[] c : calls)
            if (c[1].equals(v.mmsi()) && !c[4].equals("-")) lastPort = portById(Integer.parseInt(c[2])).name();
        x.append("</PHOTOS><DETAILS>");
        row(x, "SHIPNAME", v.name(), "MMSI", v.mmsi(), "IMO", dash(v.f[6]), "CALLSIGN", dash(v.f[7]), "CODE2", v.f[3],
                "LENGTH", v.f[8], "WIDTH", v.f[9], "DRAUGHT", dash(v.f[10]), "MAXSPEED", dash(v.f[13]), "AVGSPEED", dash(v.f[14]),
                "TYPE_SUMMARY", v.f[5], "DWT", dash(v.f[11]), "YOB", dash(v.f[12]), "LAST_PORT", lastPort,
                "CURRENT_PORT", in == null ? null : in.name(), "DESTINATION", dash(v.f[15]), "ETA", eta(v),
                "LON", v.inRange() ? p.lon : null);
        x.append("</DETAILS><LAST_SEEN>");
        if (p != null)
            row(x, "AREA_NAME", areaOf(p), "TIMESTAMP", time(-p.minutesAgo), "LAT", p.lat, "LON", p.lon, "SPEED", p.speed,
                    "COURSE", p.heading, "STATION", p.station);
        x.append("</LAST_SEEN><MOVES>");
        for (String[] c : calls)
            if (c[1].equals(v.mmsi()))
                row(x, "PORT_NAME", portById(Integer.parseInt(c[2])).name(), "ARRIVAL", hoursAgo(c[3]), "DEPARTURE", hoursAgo(c[4]));
        return x.append("</MOVES></SHIP>").toString();
    }

    static String track(Vessel v) {
        StringBuilder x = new StringBuilder("<TRACK>");
        if (v != null) for (Pos p : v.track()) row(x, "LAT", p.lat, "LON", p.lon);
        return x.append("</TRACK>").toString();
    }

    static String login(String email, String password) {
        if (email == null || password == null || !password.equals(passwords.get(email))) return "false\n";
        String challenge = UUID.randomUUID().toString().replace("-", "");
        // Challenges live only in memory and never expire, and fleet changes from fleetItem are
        // never written back to the data file, so a restart returns to the file's users and
        // fleets.
        challenges.put(challenge, email);
        return "true;" + challenge + "\n";
    }

    static String fleetItem(Map<String, String> q) {
        String email = challenges.get(q.get("challenge"));
        String mmsi = q.get("mmsi");
        if (email == null || !vessels.containsKey(mmsi)) return "false\n";
        Set<String> fleet = fleets.get(email);
        boolean done = "add".equals(q.get("action")) ? fleet.add(mmsi) : "delete".equals(q.get("action")) && fleet.remove(mmsi);
        return done + "\n";
    }

    static byte[] showPhoto(Map<String, String> q) {
        String[] ph = null;
        if (q.containsKey("photoid")) ph = photoById(Integer.parseInt(q.get("photoid")));
        else for (String[] p : photos) if (ph == null && p[2].equals(q.get("mmsi"))) ph = p;
        return photoImage(ph, q.getOrDefault("size", "small"));
    }

    static byte[] photoImage(String[] ph, String size) {
        if (ph == null) return null;
        int id = Integer.parseInt(ph[1]);
        Color c = new Color(60 + id % 7 * 25, 90 + id % 5 * 30, 150 + id % 3 * 40);
        return size.equals("thumb") ? png(120, 80, c) : png(400, 300, c);
    }

    static byte[] flag(String code) {
        boolean known = ports.stream().anyMatch(p -> p.f[3].equals(code))
                || vessels.values().stream().anyMatch(v -> v.f[3].equals(code));
        return known ? png(24, 16, new Color(Math.floorMod(code.hashCode() * 2654435761L, 0xFFFFFF))) : null;
    }

    // ---------------------------------------------------------------- rules

    static List<Vessel> inPort(Port p) {
        List<Vessel> in = new ArrayList<>();
        for (Vessel v : vessels.values()) if (v.inRange() && p.holds(v.last())) in.add(v);
        return in;
    }

    static Port portOf(Pos p) {
        for (Port port : ports) if (port.holds(p)) return port;
        return null;
    }

    static Port portById(int id) {
        for (Port p : ports) if (p.id() == id) return p;
        return null;
    }

    static String[] photoById(int id) {
        for (String[] p : photos) if (Integer.parseInt(p[1]) == id) return p;
        return null;
    }

    /** The name of the area whose centre is nearest. */
    static String areaOf(Pos p) {
        String best = null;
        double bestMiles = Double.MAX_VALUE;
        for (String[] a : areas) {
            double m = miles(p.lat, p.lon, Double.parseDouble(a[4]), Double.parseDouble(a[3]));
            if (m < bestMiles) { bestMiles = m; best = a[2]; }
        }
        return best;
    }

    static double miles(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dl = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(dl / 2), 2);
        return 2 * Math.asin(Math.sqrt(a)) * 3440.065;
    }

    static int bearing(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dl = Math.toRadians(lon2 - lon1);
        double b = Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(p2), Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl)));
        return (int) Math.round((b + 360) % 360);
    }

    /**
     * Minutes until own course and the target's come closest, when that is within the hour and
     * closer than a mile; else null. Flat coordinates in nautical miles round own position.
     */
    static String contact(double lat, double lon, double knots, double heading, Pos t) {
        double tx = (t.lon - lon) * 60 * Math.cos(Math.toRadians(lat)), ty = (t.lat - lat) * 60;
        double vx = t.speed / 10.0 * Math.sin(Math.toRadians(t.heading)) - knots * Math.sin(Math.toRadians(heading));
        double vy = t.speed / 10.0 * Math.cos(Math.toRadians(t.heading)) - knots * Math.cos(Math.toRadians(heading));
        double vv = vx * vx + vy * vy;
        if (vv == 0) return null;
        double hours = -(tx * vx + ty * vy) / vv;
        double cpa = Math.hypot(tx + vx * hours, ty + vy * hours);
        return hours > 0 && hours <= 1 && cpa < 1 ? Math.round(hours * 60) + " min" : null;
    }

    // ---------------------------------------------------------------- formats

    static String eta(Vessel v) {
        return v.f[16].equals("-") ? null : time(Integer.parseInt(v.f[16]) * 60);
    }

    static String hoursAgo(String h) {
        return h.equals("-") ? null : time(-Integer.parseInt(h) * 60);
    }

    static String time(int minutesFromNow) {
        // No time is stored: the data's minute, hour and day offsets are added to the clock at
        // each request, so the same record reports later times on each later request.
        return LocalDateTime.now().plusMinutes(minutesFromNow).withNano(0).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
    }

    static String dash(String s) {
        return s.equals("-") ? null : s;
    }

    static double d(Map<String, String> q, String key) {
        return Double.parseDouble(q.get(key));
    }

    static double round1(double v) {
        return Math.round(v * 10) / 10.0;
    }

    /** Appends a row element of the given name/value pairs; a null value leaves its attribute out. */
    static void row(StringBuilder x, Object... kv) {
        x.append("<row");
        for (int i = 0; i < kv.length; i += 2)
            if (kv[i + 1] != null)
                x.append(' ').append(kv[i]).append("=\"").append((kv[i + 1] instanceof Double v ? Math.round(v * 1e6) / 1e6 : kv[i + 1]).toString().replace("&", "&amp;")
                        .replace("<", "&lt;").replace("\"", "&quot;")).append('"');
        x.append("/>");
    }

    /**
     * Every image, whether photo, port chart or flag, is a single-colour PNG made per request and
     * sent as image/png, even for paths ending in .jpg or .gif.
     */
    static byte[] png(int w, int h, Color c) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return out.toByteArray();
    }
}
