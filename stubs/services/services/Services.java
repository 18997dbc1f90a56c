// Stands in for the app's remote services (own backend, JiSu, account keys, Baidu AI, Volcengine visual, Baidu BOS) on 127.0.0.1.
package services;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/** Routes and answers: see ROUTES.md beside this file. */
public final class Services {
    private static final Gson GSON = new Gson();
    private static final List<JsonObject> FEEDBACK = new CopyOnWriteArrayList<>();
    private static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();
    private static final Map<String, byte[]> OBJECTS = new ConcurrentHashMap<>();
    private static final String[][] ID_CARD = {{"姓名"}, {"性别"}, {"民族"}, {"出生"}, {"住址"},
            {"公民身份号码", "\\d{17}[\\dXx]"}};
    private static final String[][] LICENSE = {{"单位名称", "名称"}, {"类型", "类型"}, {"法人", "法定代表人", "负责人"},
            {"注册资本", "注册资本"}, {"成立日期", "成立日期"}, {"有效期", "营业期限"}, {"地址", "住所", "地址"},
            {"经营范围", "经营范围"}, {"登记机关", "登记机关"}, {"证件编号", "编号"},
            {"社会信用代码", "统一社会信用代码", "[0-9A-Z]{18}"}};
    private static final String[] WINE = {"wineNameCn", "wineNameEn", "countryCn", "countryEn", "regionCn", "regionEn",
            "wineryCn", "wineryEn", "classifyByColor", "classifyBySugar", "grapeCn", "grapeEn", "tasteTemperature"};
    private static HttpServer server;
    private static ExecutorService pool;
    private static String base;
    private static JsonObject data;
    private static JsonArray jokes;

    /** Starts on 127.0.0.1:port (0 = a free port) and returns the base URL, e.g. http://127.0.0.1:5123. */
    public static synchronized String start(int port) throws IOException {
        if (server != null) return base;
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        data = JsonParser.parseString(read("data.json")).getAsJsonObject();
        jokes = JsonParser.parseString(read("jokes.json")).getAsJsonArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", Services::handle);
        server.setExecutor(pool = Executors.newCachedThreadPool());
        server.start();
        return base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdownNow();
        server = null;
        FEEDBACK.clear();
        TOKENS.clear();
        OBJECTS.clear();
    }

    /** The feedback accepted so far (the request bodies), oldest first. */
    public static List<JsonObject> feedback() {
        return FEEDBACK;
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }

    private static String read(String name) throws IOException {
        try (InputStream in = Services.class.getResourceAsStream(name)) {
            return new String(in != null ? in.readAllBytes() : Files.readAllBytes(Paths.get("stubs/services", name)), UTF_8);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/v1/")) bos(ex, path.substring(4).replaceAll("/+", "/"), q, body);
            else if (path.startsWith("/rest/2.0/") || path.startsWith("/file/2.0/")) baidu(ex, path, q, body);
            else if (path.startsWith("/pages/")) page(ex, path.substring(7));
            else if (path.startsWith("/jokes/pic/")) pic(ex, path.substring(11));
            else route(ex, path, q, body);
        } catch (Exception e) {
            json(ex, 500, obj("error_code", 282000, "error_msg", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private static void route(HttpExchange ex, String path, Map<String, String> q, byte[] body) throws Exception {
        switch (path) {
            case "/ntyyap/agmbrv/configInfo/list.json": {
                String key = str(parse(body), "configKey");
                JsonObject c = data.getAsJsonObject("configs").getAsJsonObject(key);
                api(ex, 200, "success", c == null ? null : obj("configKey", key, "status", c.get("status"),
                        "configValue", c.get("configValue").toString().replace("{base}", base)));
                return;
            }
            case "/ntyyap/agmbrv/feedback/add.json": {
                JsonObject f = parse(body);
                String content = str(f, "content"), type = str(f, "feedbackType");
                String wrong = str(f, "appSource").isEmpty() ? "appSource" : content.isEmpty() || content.length() > 200
                        ? "content" : !str(f, "contactInformation").matches("1\\d{10}") ? "contactInformation"
                        : !type.matches("1|2|3|99") ? "feedbackType" : null;
                if (wrong == null) FEEDBACK.add(f);
                api(ex, wrong == null ? 200 : 400, wrong == null ? "success" : "invalid " + wrong, wrong == null ? "提交成功" : null);
                return;
            }
            case "/ntyyap/agmbrv/protocol/config/getConfig.json": {
                JsonArray list = new JsonArray();
                for (JsonElement p : data.getAsJsonArray("protocols")) list.add(obj("protocolType",
                        p.getAsJsonObject().get("protocolType"), "protocolUrl", base + "/pages/" + str(p, "page") + ".html"));
                api(ex, 200, "success", list);
                return;
            }
            // The update download is a zip of a plain-text manifest and a zero-filled classes.dex,
            // with no AndroidManifest.xml or signature, so Android will not install it as it would
            // a real APK.
            case "/download/update.apk": {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                try (ZipOutputStream z = new ZipOutputStream(b)) {
                    z.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
                    z.write(("Manifest-Version: 1.0\nVersion: " + data.getAsJsonObject("configs").getAsJsonObject(
                            "version_message_info").getAsJsonObject("configValue").get("versionId").getAsString() + "\n").getBytes(UTF_8));
                    z.putNextEntry(new ZipEntry("classes.dex"));
                    z.write(new byte[64 * 1024]);
                }
                send(ex, 200, "application/vnd.android.package-archive", b.toByteArray());
                return;
            }
            case "/xiaohua/pic": {
                if (keysWith("jisuAppKey", q.get("appkey")) == null) {
                    json(ex, 200, obj("status", 101, "msg", "APPKEY为空或不存在", "result", null));
                    return;
                }
                int num = Math.max(1, parseInt(q.get("pagenum"), 1)), size = Math.max(1, parseInt(q.get("pagesize"), 20));
                JsonArray list = new JsonArray();
                for (int i = (num - 1) * size; i < Math.min(jokes.size(), num * size); i++) {
                    JsonObject j = jokes.get(i).getAsJsonObject().deepCopy();
                    j.addProperty("url", base + "/jokes/pic/" + (i + 1) + ".png");
                    list.add(j);
                }
                json(ex, 200, obj("status", 0, "msg", "ok", "result",
                        obj("total", jokes.size(), "pagenum", num, "pagesize", size, "list", list)));
                return;
            }
            case "/account/keys.json": {
                JsonObject k = data.getAsJsonObject("keys").getAsJsonObject(String.valueOf(q.get("appSource")));
                api(ex, k == null ? 404 : 200, k == null ? "unknown appSource" : "success", k);
                return;
            }
            case "/oauth/2.0/token": {
                JsonObject k = keysWith("baiduAk", q.get("client_id"));
                if (!"client_credentials".equals(q.get("grant_type")) || k == null || !str(k, "baiduSk").equals(q.get("client_secret"))) {
                    json(ex, 401, obj("error", "invalid_client", "error_description", "unknown client id or secret"));
                    return;
                }
                // Tokens stay valid until stop and never expire here, although the reply gives
                // expires_in as 2592000 seconds, after which Baidu's own tokens stop working.
                String token = "24." + UUID.randomUUID().toString().replace("-", "");
                TOKENS.add(token);
                json(ex, 200, obj("access_token", token, "expires_in", 2592000, "scope", "public brain_all_scope"));
                return;
            }
            default:
                if (path.equals("/") && q.containsKey("Action")) volc(ex, q, body);
                else json(ex, 404, obj("error_code", 3, "error_msg", "Unsupported openapi method"));
        }
    }

    private static void page(HttpExchange ex, String name) throws IOException {
        for (JsonElement p : data.getAsJsonArray("protocols"))
            if ((str(p, "page") + ".html").equals(name)) {
                String t = str(p, "title");
                send(ex, 200, "text/html;charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + t
                        + "</title></head><body><h1>" + t + "</h1><p>" + t + "的正文。</p></body></html>").getBytes(UTF_8));
                return;
            }
        send(ex, 404, "text/plain", "no such page".getBytes(UTF_8));
    }

    private static void pic(HttpExchange ex, String name) throws IOException {
        int n = parseInt(name.replace(".png", ""), 0);
        if (n < 1 || n > jokes.size()) {
            send(ex, 404, "text/plain", "no such picture".getBytes(UTF_8));
            return;
        }
        BufferedImage img = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor(n / (float) jokes.size(), 0.5f, 0.9f));
        g.fillRect(0, 0, 320, 200);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 64));
        g.drawString("#" + n, 100, 125);
        g.dispose();
        send(ex, 200, "image/png", encode(img, "png"));
    }

    private static void baidu(HttpExchange ex, String path, Map<String, String> q, byte[] body) throws Exception {
        if (!TOKENS.contains(String.valueOf(q.get("access_token")))) {
            json(ex, 200, obj("error_code", 110, "error_msg", "Access token invalid or no longer valid"));
            return;
        }
        boolean trans = path.equals("/file/2.0/mt/pictrans/v1");
        Map<String, byte[]> parts = trans ? multipart(ex, body) : null;
        Map<String, String> f = trans ? null : params(new String(body, UTF_8));
        // Only an inline base64 image or a multipart image part is read; a picture given by url,
        // which Baidu's OCR endpoints also accept, gets error 216101 here.
        byte[] img = trans ? parts.get("image") : f.get("image") == null ? null : Base64.getMimeDecoder().decode(f.get("image"));
        if (img == null || img.length == 0) {
            json(ex, 200, obj("error_code", 216101, "error_msg", "param image not exist"));
            return;
        }
        long logId = ThreadLocalRandom.current().nextLong(1L << 40);
        JsonObject r = obj("log_id", logId);
        if (path.startsWith("/rest/2.0/ocr/") || path.startsWith("/rest/2.0/image-classify/")) {
            // Text comes from a local tesseract run with English and Simplified Chinese, not from
            // Baidu's recognizer, so what each endpoint below returns depends on that install and
            // its language data.
            List<String> lines = tesseract(img);
            JsonArray list = new JsonArray();
            switch (path) {
                case "/rest/2.0/ocr/v1/general_basic":
                    for (String l : lines) list.add(obj("words", l));
                    r.addProperty("words_result_num", list.size());
                    r.add("words_result", list);
                    break;
                case "/rest/2.0/ocr/v1/doc_analysis":
                    // Every line is reported as printed text, where Baidu's document analysis
                    // tells handwriting from print.
                    for (String l : lines) list.add(obj("words_type", "print", "words", obj("word", l)));
                    r.addProperty("results_num", list.size());
                    r.add("results", list);
                    break;
                case "/rest/2.0/ocr/v1/idcard": {
                    // The id_card_side parameter that Baidu requires is ignored, and only
                    // front-side fields are sought.
                    JsonObject w = labelled(lines, ID_CARD);
                    r.addProperty("image_status", w.size() > 0 ? "normal" : "non_idcard");
                    r.addProperty("words_result_num", ID_CARD.length);
                    r.add("words_result", fill(w, ID_CARD));
                    break;
                }
                case "/rest/2.0/ocr/v1/business_license":
                    if (lines.isEmpty()) break;
                    r.addProperty("words_result_num", LICENSE.length);
                    r.add("words_result", fill(labelled(lines, LICENSE), LICENSE));
                    break;
                case "/rest/2.0/ocr/v1/seal":
                    if (lines.isEmpty()) break;
                    for (String l : lines.subList(1, lines.size())) list.add(obj("words", l));
                    r.addProperty("result_num", 1);
                    r.add("result", new JsonArray());
                    // The seal is always one circle whose first text line is the major text, where
                    // Baidu finds the seal's shape and count from the image.
                    r.getAsJsonArray("result").add(obj("type", "circle", "major", obj("words", lines.get(0)), "minor", list));
                    break;
                case "/rest/2.0/image-classify/v1/car": {
                    if (lines.isEmpty()) break;
                    Matcher y = Pattern.compile("(19|20)\\d\\d").matcher(String.join(" ", lines));
                    // The car is named by the first line of text in the picture, with a year from
                    // the first 19xx or 20xx number, where Baidu identifies the model from the
                    // vehicle's appearance and returns several scored candidates.
                    list.add(obj("name", lines.get(0), "score", confidence(img), "year", y.find() ? y.group() : "无年份信息"));
                    r.add("result", list);
                    break;
                }
                case "/rest/2.0/image-classify/v1/redwine": {
                    if (lines.isEmpty()) break;
                    JsonObject w = obj("hasdetail", 1, "description", String.join(" ", lines));
                    for (String k : WINE) w.addProperty(k, "");
                    w.addProperty("wineNameCn", first(lines, ".*\\p{IsHan}.*", lines.get(0)));
                    w.addProperty("wineNameEn", first(lines, ".*[A-Za-z].*", ""));
                    r.add("result", w);
                    break;
                }
                default:
                    json(ex, 200, obj("error_code", 3, "error_msg", "Unsupported openapi method"));
                    return;
            }
            json(ex, 200, r);
            return;
        }
        BufferedImage in = ImageIO.read(new ByteArrayInputStream(img));
        if (in == null) {
            json(ex, 200, obj("error_code", 216201, "error_msg", "image format error"));
        } else if (trans) {
            String from = new String(parts.getOrDefault("from", new byte[0]), UTF_8);
            String to = new String(parts.getOrDefault("to", new byte[0]), UTF_8);
            // The picture is not translated: a band with the text "from -> to" is painted over its
            // top, where Baidu's picture translation replaces the text inside it.
            json(ex, 200, obj("error_code", "0", "error_msg", "success", "data", obj("from", from, "to", to,
                    "pasteImg", b64(band(in, from + " -> " + to)))));
        } else if (path.equals("/rest/2.0/image-process/v1/stretch_restore")) {
            // Stretch restore only mirrors the picture left to right, where Baidu's service
            // corrects its proportions.
            BufferedImage out = rgb(in);
            for (int y = 0; y < in.getHeight(); y++)
                for (int x = 0; x < in.getWidth(); x++) out.setRGB(in.getWidth() - 1 - x, y, in.getRGB(x, y));
            r.addProperty("image", b64(out));
            json(ex, 200, r);
        } else {
            json(ex, 200, obj("error_code", 3, "error_msg", "Unsupported openapi method"));
        }
    }

    /** Volcengine visual: checks the V4 signature (access key and secret key), answers the picture inverted. */
    private static void volc(HttpExchange ex, Map<String, String> q, byte[] body) throws Exception {
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        Matcher m = Pattern.compile("HMAC-SHA256 Credential=([^/]+)/([^,]+), SignedHeaders=([^,]+), Signature=(\\w+)").matcher(auth);
        JsonObject k = m.matches() ? keysWith("volcAk", m.group(1)) : null;
        String error = k == null ? "InvalidAccessKey" : null;
        if (k != null) {
            // The canonical request always takes POST as the method and the query string as
            // received, whereas Volcengine's V4 signing uses the request's own method and a query
            // sorted by key, so a GET or an unsorted query fails here even when correctly signed.
            StringBuilder c = new StringBuilder("POST\n/\n" + ex.getRequestURI().getRawQuery() + "\n");
            for (String h : m.group(3).split(";")) c.append(h).append(':').append(ex.getRequestHeaders().getFirst(h)).append('\n');
            c.append('\n').append(m.group(3)).append('\n').append(ex.getRequestHeaders().getFirst("X-Content-Sha256"));
            String sts = "HMAC-SHA256\n" + ex.getRequestHeaders().getFirst("X-Date") + "\n" + m.group(2) + "\n"
                    + hex(MessageDigest.getInstance("SHA-256").digest(c.toString().getBytes(UTF_8)));
            byte[] key = str(k, "volcSk").getBytes(UTF_8);
            for (String s : m.group(2).split("/")) key = hmac(key, s);
            if (!hex(hmac(key, sts)).equalsIgnoreCase(m.group(4))) error = "SignatureDoesNotMatch";
        }
        if (error != null) {
            json(ex, 401, obj("ResponseMetadata", obj("Action", q.get("Action"), "Version", q.get("Version"),
                    "Service", "cv", "Region", "cn-north-1", "Error", obj("Code", error, "Message", error))));
            return;
        }
        String action = q.get("Action"), type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String in = type.startsWith("application/json") ? parse(body).getAsJsonArray("binary_data_base64").get(0).getAsString()
                : params(new String(body, UTF_8)).get("image_base64");
        BufferedImage src = in == null ? null : ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(in)));
        if (src == null) {
            json(ex, 200, obj("code", 50207, "message", "image decode error", "data", null));
            return;
        }
        // Every action answers the same colour-inverted copy of the picture in place of
        // Volcengine's generated result.
        BufferedImage out = rgb(src);
        for (int y = 0; y < src.getHeight(); y++)
            for (int x = 0; x < src.getWidth(); x++) out.setRGB(x, y, ~src.getRGB(x, y) & 0xFFFFFF);
        JsonArray arr = new JsonArray();
        arr.add(b64(out));
        json(ex, 200, obj("code", 10000, "message", "Success", "request_id", UUID.randomUUID().toString(), "data",
                "AllAgeGeneration".equals(action) ? obj("binary_data_base64", arr)
                        : "HumanSegment".equals(action) ? obj("foreground_image", b64(out)) : obj("image", b64(out))));
    }

    /** BOS, path style /v1/bucket/key (repeated slashes count as one, as the BCE SDK sends keys): PUT stores, GET returns, x-bce-process=image/format,f_X converts. */
    private static void bos(HttpExchange ex, String key, Map<String, String> q, byte[] body) throws IOException {
        String method = ex.getRequestMethod();
        // Unlike BOS, which needs a signed request and an existing bucket, any PUT is stored, with
        // the bucket only a part of the key.
        if (method.equals("PUT")) {
            OBJECTS.put(key, body);
            ex.getResponseHeaders().set("ETag", md5(body));
            send(ex, 200, "application/json", new byte[0]);
            return;
        }
        // Any method other than PUT reads the object, so a DELETE returns it and leaves it stored,
        // unlike BOS, which deletes it.
        byte[] b = OBJECTS.get(key);
        if (b == null) {
            json(ex, 404, obj("code", "NoSuchKey", "message", "The specified key does not exist.", "requestId", UUID.randomUUID().toString()));
            return;
        }
        String process = q.get("x-bce-process");
        if (process == null) {
            ex.getResponseHeaders().set("ETag", md5(b));
            send(ex, 200, "application/octet-stream", method.equals("HEAD") ? new byte[0] : b);
            return;
        }
        // Only conversion to jpg, jpeg, png, bmp or gif is handled; BOS's other image processing,
        // such as resizing, gets error 400 here.
        Matcher m = Pattern.compile("image/format,f_(jpg|jpeg|png|bmp|gif)").matcher(process.toLowerCase());
        BufferedImage img = m.matches() ? ImageIO.read(new ByteArrayInputStream(b)) : null;
        if (img == null) {
            json(ex, 400, obj("code", "InvalidImageProcess", "message", "cannot process " + process, "requestId", UUID.randomUUID().toString()));
            return;
        }
        String fmt = m.group(1).equals("jpg") ? "jpeg" : m.group(1);
        send(ex, 200, "image/" + fmt, encode(fmt.equals("png") || fmt.equals("gif") ? img : rgb(img), fmt));
    }

    private static List<String> tesseract(byte[] img) throws Exception {
        List<String> lines = new ArrayList<>();
        for (String l : tesseract(img, "txt").split("\\R")) {
            l = l.replaceAll("(?<=\\p{IsHan})\\s+(?=\\p{IsHan})", "").trim();
            if (!l.isEmpty()) lines.add(l);
        }
        return lines;
    }

    /** Tesseract's mean word confidence (0 to 1) over the first line that it reads. */
    private static double confidence(byte[] img) throws Exception {
        double sum = 0;
        int n = 0;
        String first = null;
        for (String row : tesseract(img, "tsv").split("\\R")) {
            String[] c = row.split("\t");
            if (c.length < 12 || !c[0].equals("5") || c[11].isBlank()) continue;
            String line = c[2] + "." + c[3] + "." + c[4];
            if (first == null) first = line;
            if (!line.equals(first)) break;
            sum += Double.parseDouble(c[10]);
            n++;
        }
        // The score is tesseract's word confidence rounded to two decimals (a mean of 87.4 gives
        // 0.87), not a score from Baidu's model.
        return n == 0 ? 0 : Math.round(sum / n) / 100.0;
    }

    private static String tesseract(byte[] img, String config) throws Exception {
        Path f = Files.createTempFile("ocr", ".img");
        try {
            Files.write(f, img);
            Process p = new ProcessBuilder("tesseract", f.toString(), "stdout", "-l", "eng+chi_sim", config)
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String out = new String(p.getInputStream().readAllBytes(), UTF_8);
            p.waitFor();
            return out;
        } finally {
            Files.deleteIfExists(f);
        }
    }

    /** spec rows: {field, label...}; a label with a regex character is matched as a pattern over all text. */
    private static JsonObject labelled(List<String> lines, String[][] spec) {
        JsonObject w = new JsonObject();
        String all = String.join("\n", lines).replaceAll("[ \\t]", "");
        for (String[] row : spec) {
            for (int i = row.length > 1 ? 1 : 0; i < row.length && !w.has(row[0]); i++) {
                if (row[i].contains("\\") || row[i].contains("[")) {
                    Matcher m = Pattern.compile(row[i]).matcher(all);
                    if (m.find()) w.add(row[0], obj("words", m.group()));
                    continue;
                }
                for (String l : all.split("\n")) {
                    int at = l.indexOf(row[i]);
                    if (at < 0) continue;
                    String v = l.substring(at + row[i].length()).replaceFirst("^[:：]", "");
                    for (String[] other : spec)
                        for (String o : other) if (!o.equals(row[i]) && v.indexOf(o) > 0 && !o.contains("\\") && !o.contains("["))
                            v = v.substring(0, v.indexOf(o));
                    if (!v.isEmpty()) {
                        w.add(row[0], obj("words", v));
                        break;
                    }
                }
            }
        }
        return w;
    }

    private static JsonObject fill(JsonObject w, String[][] spec) {
        for (String[] row : spec) if (!w.has(row[0])) w.add(row[0], obj("words", ""));
        return w;
    }

    private static String first(List<String> lines, String regex, String otherwise) {
        for (String l : lines) if (l.matches(regex)) return l;
        return otherwise;
    }

    private static BufferedImage band(BufferedImage in, String text) {
        BufferedImage out = rgb(in);
        Graphics2D g = out.createGraphics();
        g.drawImage(in, 0, 0, null);
        int h = Math.max(24, in.getHeight() / 8);
        g.setColor(new Color(0x1565C0));
        g.fillRect(0, 0, in.getWidth(), h);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, h * 2 / 3));
        g.drawString(text, h / 4, h * 3 / 4);
        g.dispose();
        return out;
    }

    private static BufferedImage rgb(BufferedImage in) {
        BufferedImage out = new BufferedImage(in.getWidth(), in.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.drawImage(in, 0, 0, Color.WHITE, null);
        g.dispose();
        return out;
    }

    private static byte[] encode(BufferedImage img, String fmt) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, fmt, b);
        return b.toByteArray();
    }

    private static String b64(BufferedImage img) throws IOException {
        return Base64.getEncoder().encodeToString(encode(img, "png"));
    }

    private static Map<String, byte[]> multipart(HttpExchange ex, byte[] body) {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String boundary = type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        Map<String, byte[]> parts = new HashMap<>();
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
            if (!m.find()) continue;
            String v = part.substring(h + 4);
            parts.put(m.group(1), (v.endsWith("\r\n") ? v.substring(0, v.length() - 2) : v).getBytes(ISO_8859_1));
        }
        return parts;
    }

    private static Map<String, String> params(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null && !s.isEmpty())
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
        return m;
    }

    private static JsonObject keysWith(String field, String value) {
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("keys").entrySet())
            if (str(e.getValue(), field).equals(value)) return e.getValue().getAsJsonObject();
        return null;
    }

    private static JsonObject parse(byte[] body) {
        JsonElement e = body.length == 0 ? null : JsonParser.parseString(new String(body, UTF_8));
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String str(JsonElement o, String key) {
        JsonElement e = o.getAsJsonObject().get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int parseInt(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static byte[] hmac(byte[] key, String s) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(s.getBytes(UTF_8));
    }

    private static String md5(byte[] b) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(b));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static void api(HttpExchange ex, int code, String message, Object data) throws IOException {
        json(ex, 200, obj("code", code, "message", message, "data", data));
    }

    private static void json(HttpExchange ex, int status, JsonElement j) throws IOException {
        send(ex, status, "application/json;charset=utf-8", j.toString().getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
    }
}
