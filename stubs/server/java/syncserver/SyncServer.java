// Stand-in for the app's sync server (the vendor's service cannot be had): the paths under
// R.string.scantossURL that ProcessCommands, vc110_app_properties and sheetController call, served
// by com.sun.net.httpserver from its own SQLite database (sqlite-jdbc) built from the app's schema.
package syncserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.sqlite.JDBC;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The sync server. Its data folder holds sync.db (created from the schema file on first start),
 * commands/&lt;deviceid&gt;.txt (the commands queued for a device, one "&lt;type&gt; &lt;statement&gt;" a line,
 * handed out once), tickets.log and metrics.log.
 */
public class SyncServer {
    /** The namespace and SOAPAction of postCommand, as ProcessCommands.wsSend sends them. */
    static final String NS = "https://sync.vendor.example/sync/modulescan";
    static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    private final HttpServer http;
    private final Path data;
    private final Connection db;
    private final String version;
    private final int build;

    /** Starts serving baseUrl's host and port; version and build are what /version_android.ashx reports. */
    public SyncServer(String baseUrl, Path data, Path schema, String version, int build) throws IOException, SQLException {
        this.data = data;
        this.version = version;
        this.build = build;
        URI uri = URI.create(baseUrl);
        http = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        Files.createDirectories(data.resolve("commands"));
        Path file = data.resolve("sync.db");
        boolean fresh = !Files.exists(file);
        db = new JDBC().connect("jdbc:sqlite:" + file, new Properties());
        if (fresh) {
            try (Statement st = db.createStatement()) {
                st.executeUpdate(Files.readString(schema));
            }
        }
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() throws SQLException {
        http.stop(0);
        db.close();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            switch (ex.getRequestURI().getPath()) {
                case "/version_android.ashx":
                    send(ex, 200, "application/json", "{\"appversion\":[{\"version\":" + json(version) + ",\"build\":" + build + "}]}");
                    break;
                case "/sync/commands_post.asmx":
                    postCommand(ex);
                    break;
                case "/sync/download_sheet.ashx":
                    downloadSheet(ex, q.getOrDefault("sheetid", ""));
                    break;
                case "/sync/dropdownlists.ashx":
                    dropdownLists(ex, q.get("templateid"));
                    break;
                case "/sync/download_commands.ashx":
                    deviceCommands(ex, q.getOrDefault("deviceid", ""));
                    break;
                case "/metrics/fileuploadsuccess.ashx":
                    append("metrics.log", q.getOrDefault("data", ""));
                    send(ex, 200, "text/plain", "SUCCESS");
                    break;
                case "/support/newticket_app.aspx":
                    supportTicket(ex, q);
                    break;
                case "/welcome":
                    welcome(ex, q.getOrDefault("deviceid", ""));
                    break;
                case "/share/share_sheet":
                    shareSheet(ex, q.getOrDefault("sheetid", ""));
                    break;
                default:
                    send(ex, 404, "text/plain", "Not found");
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", e.toString());
        } finally {
            ex.close();
        }
    }

    // ---- /sync/commands_post.asmx: SOAP 1.1 postCommand(cmd = hex of the URL-encoded SQL, deviceid)

    private void postCommand(HttpExchange ex) throws IOException {
        String sql;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Element env = f.newDocumentBuilder().parse(ex.getRequestBody()).getDocumentElement();
            Element call = firstChild(firstChild(env, SOAP_ENV, "Body"), NS, "postCommand");
            String action = ex.getRequestHeaders().getFirst("SOAPAction");
            if (call == null || action == null || !action.replace("\"", "").equals(NS + "/postCommand")) {
                fault(ex, "soap:Client", "Unknown SOAP action " + action);
                return;
            }
            Element cmd = firstChild(call, NS, "cmd");
            sql = URLDecoder.decode(new String(hex(cmd == null ? "" : cmd.getTextContent().trim()), StandardCharsets.UTF_8), StandardCharsets.UTF_8);
        } catch (Exception e) {
            fault(ex, "soap:Client", "Bad request: " + e.getMessage());
            return;
        }
        try {
            synchronized (this) {
                try (Statement st = db.createStatement()) {
                    st.executeUpdate(sql);
                }
            }
        } catch (SQLException e) {
            fault(ex, "soap:Server", e.getMessage());
            return;
        }
        send(ex, 200, "text/xml; charset=utf-8", envelope("<postCommandResponse xmlns=\"" + NS + "\"><postCommandResult>SUCCESS</postCommandResult></postCommandResponse>"));
    }

    private static Element firstChild(Element parent, String ns, String name) {
        if (parent == null) {
            return null;
        }
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getLocalName()) && ns.equals(n.getNamespaceURI())) {
                return (Element) n;
            }
        }
        return null;
    }

    private static byte[] hex(String s) {
        if (s.length() % 2 != 0) {
            throw new IllegalArgumentException("cmd is no hex string");
        }
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_ENV + "\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>";
    }

    private static void fault(HttpExchange ex, String code, String message) throws IOException {
        send(ex, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>" + code + "</faultcode><faultstring>"
                + html(String.valueOf(message)) + "</faultstring></soap:Fault>"));
    }

    // ---- JSON downloads

    /** The sheet and its rows as {"<table>":[{column:value,...}]}; 404 "Not found" for an unknown id. */
    private void downloadSheet(HttpExchange ex, String sheetid) throws Exception {
        List<Map<String, Object>> sheet = rows("SELECT * FROM spreadsheets WHERE sheetid=?", sheetid);
        if (sheet.isEmpty()) {
            send(ex, 404, "text/plain", "Not found");
            return;
        }
        Map<String, Object> tables = new LinkedHashMap<>();
        tables.put("spreadsheets", sheet);
        tables.put("spreadsheetrows", rows("SELECT * FROM spreadsheetrows WHERE sheetid=?", sheetid));
        send(ex, 200, "application/json", json(tables));
    }

    /** Every list, or those the template's key1..key30 name, each with its "items"; "Not found" for none. */
    private void dropdownLists(HttpExchange ex, String templateid) throws Exception {
        String sql = "SELECT * FROM dropdownlist";
        String[] args = new String[0];
        if (templateid != null) {
            List<String> keys = new ArrayList<>();
            for (int i = 1; i <= 30; i++) {
                keys.add("SELECT key" + i + " FROM spreadsheets WHERE sheetid=?");
            }
            sql += " WHERE listid IN (" + String.join(" UNION ", keys) + ")";
            args = Collections.nCopies(30, templateid).toArray(new String[0]);
        }
        List<Map<String, Object>> lists = rows(sql + " ORDER BY listname", args);
        if (lists.isEmpty()) {
            send(ex, 200, "text/plain", "Not found");
            return;
        }
        for (Map<String, Object> list : lists) {
            list.put("items", rows("SELECT * FROM dropdownlistitems WHERE listid=?", String.valueOf(list.get("listid"))));
        }
        send(ex, 200, "application/json", json(Collections.singletonMap("dropdownlists", lists)));
    }

    /** The device's queued commands as {"devicecommand":[...]}; the queue file is emptied, so each goes out once. */
    private void deviceCommands(HttpExchange ex, String deviceid) throws IOException {
        List<Object> cmds = new ArrayList<>();
        if (deviceid.matches("[A-Za-z0-9_.-]+")) {
            Path file = data.resolve("commands").resolve(deviceid + ".txt");
            List<String> lines = Collections.emptyList();
            synchronized (this) {
                if (Files.exists(file)) {
                    lines = Files.readAllLines(file, StandardCharsets.UTF_8);
                    Files.delete(file);
                }
            }
            for (String line : lines) {
                int sp = line.indexOf(' ');
                if (sp > 0) {
                    Map<String, Object> cmd = new LinkedHashMap<>();
                    cmd.put("commandstatement", line.substring(sp + 1));
                    cmd.put("commandtype", Integer.parseInt(line.substring(0, sp).trim()));
                    cmds.add(cmd);
                }
            }
        }
        send(ex, 200, "application/json", json(Collections.singletonMap("devicecommand", cmds)));
    }

    private synchronized List<Map<String, Object>> rows(String sql, String... args) throws SQLException {
        try (PreparedStatement ps = db.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                ps.setString(i + 1, args[i]);
            }
            List<Map<String, Object>> out = new ArrayList<>();
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int c = 1; c <= md.getColumnCount(); c++) {
                        Object v = rs.getObject(c);
                        row.put(md.getColumnLabel(c), v instanceof java.util.Date ? rs.getString(c) : v);
                    }
                    out.add(row);
                }
            }
            return out;
        }
    }

    static String json(Object v) {
        if (v == null || v instanceof Number) {
            return String.valueOf(v);
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(sb.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return sb.length() == 0 ? "{}" : sb.append('}').toString();
        }
        if (v instanceof List) {
            for (Object o : (List<?>) v) {
                sb.append(sb.length() == 0 ? "[" : ",").append(json(o));
            }
            return sb.length() == 0 ? "[]" : sb.append(']').toString();
        }
        sb.append('"');
        for (char c : v.toString().toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    // ---- pages

    /** The ticket form; a filled-in subject opens ticket n and redirects to the address carrying ?ticket=n. */
    private void supportTicket(HttpExchange ex, Map<String, String> q) throws IOException {
        String deviceid = q.getOrDefault("deviceid", "");
        String subject = q.getOrDefault("subject", "").trim();
        if (!subject.isEmpty()) {
            int n;
            synchronized (this) {
                Path log = data.resolve("tickets.log");
                n = (Files.exists(log) ? Files.readAllLines(log, StandardCharsets.UTF_8).size() : 0) + 1;
                append("tickets.log", n + "\t" + deviceid + "\t" + subject + "\t" + q.getOrDefault("details", ""));
            }
            ex.getResponseHeaders().set("Location", "/support/newticket_app.aspx?ticket=" + n + "&deviceid="
                    + URLEncoder.encode(deviceid, StandardCharsets.UTF_8));
            send(ex, 302, "text/plain", "Ticket " + n);
        } else if (q.containsKey("ticket")) {
            page(ex, 200, "Support ticket " + html(q.get("ticket")), "<p>Your ticket is open. A copy of this device's database is sent with it.</p>");
        } else {
            page(ex, 200, "Open a support ticket", "<form method=\"get\" action=\"/support/newticket_app.aspx\">"
                    + "<input type=\"hidden\" name=\"deviceid\" value=\"" + html(deviceid) + "\">"
                    + "<p>Subject <input name=\"subject\"></p><p><textarea name=\"details\"></textarea></p>"
                    + "<p><button type=\"submit\">Open ticket</button></p></form>");
        }
    }

    private void welcome(HttpExchange ex, String deviceid) throws Exception {
        List<Map<String, Object>> n = rows("SELECT (SELECT COUNT(*) FROM spreadsheets WHERE deviceid=?) AS sheets,"
                + " (SELECT COUNT(*) FROM spreadsheetrows WHERE deviceid=?) AS sheetrows", deviceid, deviceid);
        page(ex, 200, "Welcome to Module Scan", "<p>Device " + html(deviceid) + ": " + n.get(0).get("sheets")
                + " spreadsheets and " + n.get(0).get("sheetrows") + " rows are synced.</p>");
    }

    /** The template's barcode page: the text its barcode carries, which vcms2_ScanTemplate imports. */
    private void shareSheet(HttpExchange ex, String sheetid) throws Exception {
        List<Map<String, Object>> sheet = rows("SELECT sheetname FROM spreadsheets WHERE sheetid=?", sheetid);
        if (sheet.isEmpty()) {
            page(ex, 404, "Not found", "<p>No template " + html(sheetid) + " was synced.</p>");
            return;
        }
        page(ex, 200, html(String.valueOf(sheet.get(0).get("sheetname"))),
                "<p>Scan this barcode with Import template:</p><p class=\"barcode\">" + html("scantoss:|" + sheetid + "|") + "</p>");
    }

    private static void page(HttpExchange ex, int status, String title, String body) throws IOException {
        send(ex, status, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>");
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    // ---- plumbing

    private synchronized void append(String name, String line) throws IOException {
        Files.writeString(data.resolve(name), line.replace('\n', ' ') + "\n", StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    /**
     * Standalone, run from the project's root: listens where src/main/res/values/strings.xml's
     * scantossURL points; -Dsyncserver.data=DIR, -Dsyncserver.version=V, -Dsyncserver.build=N.
     */
    public static void main(String[] args) throws Exception {
        String dir = System.getProperty("syncserver.data", "target/syncserver");
        String version = System.getProperty("syncserver.version", "3.0.19");
        String build = System.getProperty("syncserver.build", "319");
        Matcher m = Pattern.compile("name=\"scantossURL\"[^>]*>([^<]+)<")
                .matcher(Files.readString(Path.of("src/main/res/values/strings.xml")));
        if (!m.find()) {
            throw new IllegalStateException("no scantossURL in strings.xml");
        }
        String url = m.group(1).trim();
        new SyncServer(url, Path.of(dir), Path.of("src/main/sql/modulescan3.sql"), version, Integer.parseInt(build));
        System.out.println("Sync server on " + url + ", data in " + Path.of(dir).toAbsolutePath() + ", version " + version + " build " + build);
    }
}
