/*
 * Stand-in for the app's servers, run on this machine:
 *   config.example  the config file (configUrl), banner pages, the website and update pages;
 *   data.example    quotes (getQuote, getValue, getStock), currencies (all, or one as /<CODE>),
 *                   the London fix, the mining-stock list and search, the news feeds, news pages
 *                   and PDFs, feedback;
 *   charts.example  chart images (any .gif/.png/.jpg path, answered with a PNG);
 *   alerts.example  the alerts server (KcastAlertsWeb/updateRegId.html and index.html).
 * Requests are told apart by path only, so every host name gets the same answers.
 *
 * Run: java stubs/server/StubServer.java <dir> [--update=0|1|2] [--popup=TEXT]
 * It listens on port 80 (http) and 443 (https) of the address that stubs/server/hosts gives the
 * host names (127.0.0.1). At start it makes <dir>/server.p12
 * (self-signed, for the four host names) and <dir>/truststore.p12 (password changeit) with keytool
 * when they are missing. Prices, currencies, stocks, London fix and news come from
 * stubs/server/data.txt (read at each request). Feedback goes to <dir>/feedback.log and alerts
 * registrations to <dir>/registrations.log.
 * Settings: the update status the config announces (0 none, 1 optional, 2 mandatory) is
 * --update or STUB_UPDATE_STATUS; the popup message is --popup or STUB_POPUP (none when empty).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    static final String PASSWORD = "changeit";
    static final String[] HOSTS = {"config.example", "data.example", "charts.example", "alerts.example"};
    static final ZoneId NEW_YORK = ZoneId.of("America/New_York");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static File dir;
    static Path dataFile = Path.of("stubs/server/data.txt");
    static int updateStatus;
    static String popup;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        dir = new File(args.length > 0 ? args[0] : "target/stub-server");
        String update = System.getenv().getOrDefault("STUB_UPDATE_STATUS", "0");
        popup = System.getenv().getOrDefault("STUB_POPUP", "");
        for (String arg : args) {
            if (arg.startsWith("--update=")) update = arg.substring(9);
            if (arg.startsWith("--popup=")) popup = arg.substring(8);
        }
        updateStatus = Integer.parseInt(update.trim());
        dir.mkdirs();
        makeKeystores();

        SSLContext ssl = SSLContext.getInstance("TLS");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(new File(dir, "server.p12"))) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());
        ssl.init(kmf.getKeyManagers(), null, null);

        String address = hostsAddress();
        HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", StubServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        System.err.println("StubServer: listening on " + address + ":80 and :443, update status " + updateStatus
                + ", popup \"" + popup + "\", files in " + dir);
    }

    /** The address that the hosts file gives the app's host names. */
    static String hostsAddress() throws IOException {
        for (String line : Files.readAllLines(Path.of("stubs/server/hosts"))) {
            if (!line.isBlank() && !line.startsWith("#")) {
                return line.trim().split("\\s+")[0];
            }
        }
        return "127.0.0.1";
    }

    /** Makes the server key and the truststore with keytool when they are missing. */
    static void makeKeystores() throws Exception {
        File server = new File(dir, "server.p12");
        File trust = new File(dir, "truststore.p12");
        File cert = new File(dir, "server.crt");
        if (!server.exists()) {
            trust.delete();
            keytool("-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=" + HOSTS[0], "-ext", "SAN=dns:" + String.join(",dns:", HOSTS),
                    "-storetype", "PKCS12", "-keystore", server.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD);
        }
        if (!trust.exists()) {
            keytool("-exportcert", "-rfc", "-alias", "stub", "-keystore", server.getPath(), "-storepass", PASSWORD,
                    "-file", cert.getPath());
            File part = new File(dir, "truststore.p12.part");
            part.delete();
            keytool("-importcert", "-noprompt", "-alias", "stub", "-file", cert.getPath(), "-storetype", "PKCS12",
                    "-keystore", part.getPath(), "-storepass", PASSWORD);
            Files.move(part.toPath(), trust.toPath());
        }
    }

    static void keytool(String... args) throws Exception {
        List<String> cmd = new ArrayList<>();
        cmd.add(Path.of(System.getProperty("java.home"), "bin", "keytool").toString());
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
    }

    // ---------------------------------------------------------------- requests

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
            Map<String, List<String[]>> data = readData();
            String lower = path.toLowerCase();
            if (path.equals("/config.txt")) {
                text(ex, config(data));
            } else if (path.equals("/getQuote")) {
                quotes(ex, data, "metals", q);
            } else if (path.equals("/getValue")) {
                quotes(ex, data, "values", q);
            } else if (path.equals("/getStock")) {
                quotes(ex, data, "stocks", q);
            } else if (path.equals("/getCurrencies")) {
                StringBuilder sb = new StringBuilder();
                for (String[] c : data.get("currencies")) sb.append(currencyLine(c)).append('\n');
                text(ex, sb.toString());
            } else if (path.length() > 1 && find(data.get("currencies"), path.substring(1)) != null) {
                text(ex, currencyLine(find(data.get("currencies"), path.substring(1))) + "\n");
            } else if (path.equals("/searchStocks")) {
                text(ex, searchStocks(data, q));
            } else if (path.equals("/getLondonFix")) {
                String fix = londonFix(data, q.get("date"));
                if (fix == null) notFound(ex, "bad date"); else text(ex, fix);
            } else if (path.equals("/getNews")) {
                String news = news(data, q.get("feed"));
                if (news == null) notFound(ex, "unknown feed"); else text(ex, news);
            } else if (path.equals("/feedback")) {
                append("feedback.log", now() + "\ttopic=" + q.get("topic") + "\temail=" + q.get("email")
                        + "\tmessage=" + q.get("message"));
                text(ex, "OK\n");
            } else if (path.equals("/KcastAlertsWeb/updateRegId.html") && ex.getRequestMethod().equals("POST")) {
                Map<String, String> form = query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                append("registrations.log", now() + "\tregid=" + form.get("regid") + "\tudid=" + form.get("udid"));
                text(ex, "OK\n");
            } else if (lower.endsWith(".gif") || lower.endsWith(".png") || lower.endsWith(".jpg")) {
                send(ex, "image/png", chart(data, path));
            } else if (lower.endsWith(".pdf")) {
                send(ex, "application/pdf", pdf(host + path));
            } else if (lower.endsWith(".html") || path.endsWith("/")) {
                send(ex, "text/html; charset=UTF-8", page(host, path, q).getBytes(StandardCharsets.UTF_8));
            } else {
                notFound(ex, "unknown request");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /** Query or form text to a map; values are URL-decoded, the last of a repeated name wins. */
    static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) map.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    static void text(HttpExchange ex, String body) throws IOException {
        send(ex, "text/plain; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
    }

    static void notFound(HttpExchange ex, String why) throws IOException {
        System.err.println("StubServer: 404 (" + why + ") " + ex.getRequestMethod() + " "
                + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI());
        ex.sendResponseHeaders(404, -1);
    }

    static synchronized void append(String file, String line) throws IOException {
        Files.writeString(new File(dir, file).toPath(), line.replace("\n", " ") + "\n",
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    static String now() {
        return ZonedDateTime.now(NEW_YORK).format(STAMP);
    }

    // ---------------------------------------------------------------- data

    /** Sections of data.txt, each a list of comma-split lines ("||"-split in [news]). */
    static Map<String, List<String[]>> readData() throws IOException {
        Map<String, List<String[]>> data = new LinkedHashMap<>();
        List<String[]> section = null;
        for (String line : Files.readAllLines(dataFile)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("[")) {
                section = new ArrayList<>();
                data.put(line.substring(1, line.length() - 1), section);
            } else if (section != null) {
                section.add(line.contains("||") ? line.split("\\|\\|") : line.split(","));
            }
        }
        return data;
    }

    static BigDecimal num(String s) {
        return new BigDecimal(s.trim());
    }

    /** change / (price - change) * 100, two places. */
    static String percent(BigDecimal price, BigDecimal change) {
        BigDecimal before = price.subtract(change);
        if (before.signum() == 0) return "0.00";
        return change.multiply(BigDecimal.valueOf(100)).divide(before, 2, RoundingMode.HALF_UP).toPlainString();
    }

    /** metals: SYM,time,bid,ask,change,pct,high,low */
    static String metalLine(String[] m) {
        return m[0] + "," + now() + "," + m[2] + "," + m[3] + "," + m[4] + "," + percent(num(m[2]), num(m[4]))
                + "," + m[5] + "," + m[6];
    }

    /** oil and indices: SYM,time,value,change,pct */
    static String valueLine(String[] v) {
        return v[0] + "," + now() + "," + v[2] + "," + v[3] + "," + percent(num(v[2]), num(v[3]));
    }

    /** mining stocks: SYM,time,last,change,pct,low,high,currency */
    static String stockLine(String[] s) {
        return s[0] + "," + now() + "," + s[2] + "," + s[3] + "," + percent(num(s[2]), num(s[3]))
                + "," + s[4] + "," + s[5] + "," + s[6];
    }

    /** currencies: CODE,time,bid,ask,change,pct (units for one US dollar) */
    static String currencyLine(String[] c) {
        BigDecimal mid = num(c[2]).add(num(c[3])).divide(BigDecimal.valueOf(2));
        return c[0] + "," + now() + "," + c[2] + "," + c[3] + "," + c[4] + "," + percent(mid, num(c[4]));
    }

    /** One line per symbol asked (comma-separated, trailing comma allowed), in request order; 404 when one is unknown. */
    static void quotes(HttpExchange ex, Map<String, List<String[]>> data, String section, Map<String, String> q)
            throws IOException {
        String symbols = q.get("symbol");
        if (symbols == null || symbols.isBlank()) {
            notFound(ex, "no symbol");
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (String symbol : symbols.split(",")) {
            if (symbol.isBlank()) continue;
            String[] row = find(data.get(section), symbol.trim());
            if (row == null) {
                notFound(ex, "unknown symbol " + symbol);
                return;
            }
            switch (section) {
                case "metals" -> sb.append(metalLine(row));
                case "values" -> sb.append(valueLine(row));
                default -> sb.append(stockLine(row));
            }
            sb.append('\n');
        }
        text(ex, sb.toString());
    }

    static String[] find(List<String[]> rows, String symbol) {
        for (String[] row : rows) if (row[0].equalsIgnoreCase(symbol)) return row;
        return null;
    }

    /** "Company Name,SYMBOL" lines: all, or those whose symbol or name contains the text asked. */
    static String searchStocks(Map<String, List<String[]>> data, Map<String, String> q) {
        StringBuilder sb = new StringBuilder();
        for (String[] s : data.get("stocks")) {
            boolean match = true;
            if (q.containsKey("symbol")) match = s[0].toLowerCase().contains(q.get("symbol").trim().toLowerCase());
            if (q.containsKey("name")) match = s[1].toLowerCase().contains(q.get("name").trim().toLowerCase());
            if (match) sb.append(s[1]).append(',').append(s[0]).append('\n');
        }
        return sb.toString();
    }

    /**
     * Four lines "row,label,value,change" (the time row has no change) for the date asked
     * (Y-M-D, no padding needed). Values move a little from date to date; weekends and dates
     * after today (New York) are NA. Null for a date that does not parse.
     */
    static String londonFix(Map<String, List<String[]>> data, String date) {
        LocalDate day;
        try {
            String[] ymd = date.trim().split("-");
            day = LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
        } catch (Exception e) {
            return null;
        }
        boolean none = day.isAfter(ZonedDateTime.now(NEW_YORK).toLocalDate())
                || day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY;
        long n = day.toEpochDay();
        BigDecimal shift = BigDecimal.valueOf(Math.floorMod(n * 7919, 4001) - 2000, 2);
        BigDecimal changeShift = BigDecimal.valueOf(Math.floorMod(n * 104729, 2001) - 1000, 2);
        StringBuilder sb = new StringBuilder();
        for (String[] row : data.get("londonfix")) {
            sb.append(row[0]).append(',').append(row[1]);
            if (row.length < 4) {
                sb.append(',').append(none ? "NA" : row[2]);
            } else if (none) {
                sb.append(",NA,NA");
            } else {
                sb.append(',').append(num(row[2]).add(shift).setScale(2, RoundingMode.HALF_UP))
                        .append(',').append(num(row[3]).add(changeShift).setScale(2, RoundingMode.HALF_UP));
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    /** time||source||title||link||category, newest first, one hour apart. Null for an unknown feed. */
    static String news(Map<String, List<String[]>> data, String feed) {
        StringBuilder sb = new StringBuilder();
        ZonedDateTime time = ZonedDateTime.now(NEW_YORK);
        boolean known = false;
        for (String[] item : data.get("news")) {
            if (!item[0].equals(feed)) continue;
            known = true;
            time = time.minusHours(1);
            sb.append(time.format(STAMP)).append("||").append(item[1]).append("||").append(item[2])
                    .append("||https://data.example/news/").append(item[4]).append("||").append(item[3]).append('\n');
        }
        return known ? sb.toString() : null;
    }

    /** The config file: sections as ConfigFetchTask reads them, base URLs on these host names. */
    static String config(Map<String, List<String[]>> data) {
        StringBuilder sb = new StringBuilder();
        sb.append("[refresh rate]\n3600\n");
        sb.append("[data]\nhttps://data.example/\n");
        sb.append("[charts]\nhttp://charts.example/live/\n");
        sb.append("[banners]\nbase=https://config.example/banners/\n");
        String[][] spots = {{"1", "Home"}, {"2", "Offer"}, {"3", "Market"}, {"4", "Mining Stocks"}, {"5", "Edit Mining"}, {"8", "News"},
                {"10", "Headlines"}, {"12", "Commentaries"}, {"14", "Press Releases"}};
        for (String lang : new String[]{"en", "fr", "zh-CN", "zh-TW"}) {
            for (String[] spot : spots) {
                sb.append(spot[0]).append(',').append(lang).append(',').append(spot[1]).append(',')
                        .append(spot[1].toLowerCase().replace(' ', '-')).append(".html,1,1\n");
            }
        }
        String message = popup.replaceAll("\\s*,\\s*", " ").replace("\n", " ").trim();
        sb.append("[notification]\n").append(message.isEmpty() ? "0,0,none,none" : "1,1,text," + message).append('\n');
        sb.append("[update]\n").append(updateStatus).append(",https://config.example/update.html,99.0\n");
        sb.append("[popup frequency]\n60\n");
        sb.append("[buy_links]\n");
        String[] codes = {"gld", "slv", "pla", "pal", "rho"};
        List<String[]> metals = data.get("metals");
        for (int i = 0; i < codes.length; i++) {
            String name = metals.get(i)[1];
            sb.append("US,").append(codes[i]).append(",https://config.example/buy/").append(name.toLowerCase())
                    .append(".html,Buy ").append(name).append(",1\n");
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- pages, images, PDF

    static String page(String host, String path, Map<String, String> q) {
        StringBuilder params = new StringBuilder();
        for (Map.Entry<String, String> e : q.entrySet()) {
            params.append("<li>").append(escape(e.getKey())).append(" = ").append(escape(e.getValue())).append("</li>");
        }
        String name = path.replaceAll(".*/([^/]+)\\.html$", "$1").replace('-', ' ');
        if (path.endsWith("/")) name = host;
        return "<html><head><title>" + escape(name) + "</title></head><body style=\"font-family:sans-serif\">"
                + "<h3>" + escape(name) + "</h3><p>Stub page for " + escape(host + path) + "</p>"
                + (params.length() > 0 ? "<ul>" + params + "</ul>" : "") + "</body></html>\n";
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * A small line chart PNG. Size from a "W_H" path part (default 438x235); the line is seeded by
     * the path, green when the symbol at the start of the file name is up, red when down.
     */
    static byte[] chart(Map<String, List<String[]>> data, String path) throws IOException {
        int w = 438, h = 235;
        Matcher size = Pattern.compile("/(\\d{2,4})_(\\d{2,4})/").matcher(path);
        if (size.find()) {
            w = Integer.parseInt(size.group(1));
            h = Integer.parseInt(size.group(2));
        }
        String file = path.substring(path.lastIndexOf('/') + 1);
        String symbol = file.split("[_.]")[0];
        int sign = 0;
        for (String section : new String[]{"metals", "values", "currencies", "stocks"}) {
            String[] row = find(data.get(section), symbol);
            if (row != null) sign = num(section.equals("metals") || section.equals("currencies") ? row[4] : row[3]).signum();
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xF4F4F4));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.GRAY);
        g.drawRect(10, 10, w - 21, h - 21);
        g.setColor(sign > 0 ? new Color(0x2E7D32) : sign < 0 ? new Color(0xC62828) : Color.DARK_GRAY);
        g.setStroke(new BasicStroke(2));
        Random random = new Random(path.hashCode());
        int points = 24;
        int[] xs = new int[points];
        int[] ys = new int[points];
        double y = h / 2.0;
        for (int i = 0; i < points; i++) {
            xs[i] = 12 + i * (w - 25) / (points - 1);
            y = Math.max(15, Math.min(h - 15, y + random.nextGaussian() * h / 12 - sign * h / 60.0));
            ys[i] = (int) y;
        }
        g.drawPolyline(xs, ys, points);
        try {
            g.setColor(Color.BLACK);
            g.drawString(file, 16, 26);
        } catch (Throwable noFonts) {
            // a JDK without fonts still gets the line
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A one-page PDF that names what was asked for. */
    static byte[] pdf(String what) {
        String text = "Stub document " + what.replace("\\", "").replace("(", "").replace(")", "");
        String stream = "BT /F1 14 Tf 40 780 Td (" + text + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) sb.append(String.format("%010d 00000 n \n", offset));
        sb.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
