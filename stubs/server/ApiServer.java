// Stand-in replacement of the app's backend for local runs and tests (not part of the app): a small
// HTTP server on 127.0.0.1 answering the c/a API requests (form posts, GET queries, the avatar
// upload), the APK download and the stock-list downloads. State lives in Store, market data in
// Market (read from data.json); settings come from server.properties.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

public final class ApiServer {

    static final Charset UTF8 = Charset.forName("UTF-8");
    /** Request fields the app RSA-encrypts. */
    private static final String[] SECRET = {"Phone", "Password", "oldPassword", "newPassWord", "openid", "access_token", "uid", "code"};

    static Properties conf;
    private static PrivateKey privateKey;
    private static HttpServer http;
    static Store store;
    static Market market;

    private ApiServer() {
    }

    /** Starts the server on 127.0.0.1 (port 0 = any free port) and returns the bound port; a second call returns the running one. */
    public static synchronized int start(int port) throws IOException {
        if (http != null)
            return http.getAddress().getPort();
        conf = new Properties();
        try (InputStream in = new FileInputStream(System.getProperty("lhb.server.conf", "stubs/server/server.properties"))) {
            conf.load(new InputStreamReader(in, UTF8));
        }
        try {
            privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(conf.getProperty("rsa.private").trim())));
        } catch (Exception e) {
            throw new IOException("bad rsa.private in server settings", e);
        }
        try (InputStream in = new FileInputStream(setting("lhb.server.data", "data"))) {
            market = new Market(JsonParser.parseReader(new InputStreamReader(in, UTF8)).getAsJsonObject());
        }
        store = new Store(market);
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.createContext("/", ApiServer::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        }));
        // started from a daemon thread so the dispatcher thread is a daemon too and an in-process
        // server never keeps a test JVM alive
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        http = server;
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (http != null)
            http.stop(0);
        http = null;
    }

    /** The Push/DeviceToken record (JSON) of a push token, or null: for tests. */
    public static synchronized String pushDevice(String deviceToken) {
        for (JsonObject o : store.devices.values())
            if (o.has("DeviceToken") && o.get("DeviceToken").getAsString().equals(deviceToken))
                return o.toString();
        return null;
    }

    public static void main(String[] args) throws Exception {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("API server listening on http://127.0.0.1:" + port + " (set -Dlhb.server=http://127.0.0.1:" + port + ")");
        System.out.println("SMS codes go to stdout and " + new File(setting("lhb.server.smslog", "sms.log")).getAbsolutePath());
        Thread.currentThread().join();
    }

    static String setting(String property, String key) {
        return System.getProperty(property, conf.getProperty(key, ""));
    }

    /** An error answer: errcode != 0 with errmsg. */
    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request: its merged query/form/multipart text fields and uploaded files. */
    static final class Req {
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        String base;

        String get(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }

        int getInt(String key, int def) {
            return get(key).matches("-?\\d{1,9}") ? Integer.parseInt(get(key)) : def;
        }

        String need(String key) {
            String v = get(key);
            if (v.isEmpty())
                throw new ApiError(1002, "缺少参数" + key);
            return v;
        }
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + http.getAddress().getPort());
            if ("GET".equals(ex.getRequestMethod()) && serveFile(ex, path, base))
                return;
            Req r = new Req();
            r.base = base;
            parseForm(ex.getRequestURI().getRawQuery(), r);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/form-data"))
                parseMultipart(body, type, r);
            else if (body.length > 0)
                parseForm(new String(body, UTF8), r);
            JsonObject res;
            try {
                decryptSecrets(r);
                synchronized (ApiServer.class) {
                    res = json("errcode", 0, "errmsg", "ok");
                    for (Map.Entry<String, JsonElement> e : dispatch(r.get("c"), r.get("a"), r).entrySet())
                        res.add(e.getKey(), e.getValue());
                }
            } catch (ApiError e) {
                res = json("errcode", e.code, "errmsg", e.getMessage());
            }
            send(ex, 200, "application/json; charset=utf-8", res.toString().getBytes(UTF8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF8));
        } finally {
            ex.close();
        }
    }

    private static JsonObject dispatch(String c, String a, Req r) {
        Store s = store;
        Market m = market;
        switch (c + "/" + a) {
            case "Login2/SendVerify": return s.sendVerify(r, "register");
            case "Login2/JudgeVerify": return s.judgeVerify(r);
            case "Login2/Register": return s.register(r);
            case "Login2/LoginDo": return s.loginDo(r);
            case "Login2/ForgetPassword": return s.sendVerify(r, "forget");
            case "Login2/ResetPassword": return s.resetPassword(r);
            case "Login2/ModPassword": return s.modPassword(r);
            case "Login2/BindingPhoneSendVerify": return s.sendVerify(r, "bind");
            case "Login2/BindingPhone": return s.bindPhone(r);
            case "QQOAuth2/Login": return s.oauth(r, "qq", "openid");
            case "WbOAuth2/Login": return s.oauth(r, "wb", "uid");
            case "WxOAuth2/GetToken": return s.oauth(r, "wx", "code");
            case "Login/AppReturnAg": return s.pcLogin(r, false);
            case "Login/Affirm": return s.pcLogin(r, true);
            case "UserInfo/GetInfo": return s.getInfo(r);
            case "UserInfo/ModUser": return s.modUser(r);
            case "UserInfo/ModUserInfo": return s.modUserInfo(r);
            case "UserInfo/ModIconUrl": return s.modIcon(r);
            case "UserInfo/Invite": return s.invite(r);
            case "UserInfo/RewardCoin": return s.rewardCoin(r);
            case "UserInfo/AppNews": return m.appNews(r, s.user(r, false));
            case "UserInfo/UserNews2": return s.userNews(r);
            case "UserInfo/GetFirstShare": return s.firstShare(r);
            case "UserInfo/ShareComp": return s.shareComp(r);
            case "UserInfo/MessageSetting": return s.messageSetting(r);
            case "UserNews/UnreadNum": return s.unreadNum(r);
            case "UserNews/NoticeBar": return s.noticeBar(r);
            case "BusinessGroup/UnlockBuesinessGroup": return s.unlock(r);
            case "BusinessGroup/RenewByDYQ": return s.renewByCoupon(r);
            case "Point/DoTask": return s.doTask(r);
            case "Push/DeviceToken": return s.deviceToken(r);
            case "Log/AddLog": return s.addLog(r);
            case "DataStatistics/CalDeviceInfo":
            case "DataStatistics/UserLogin": return s.statistics(r, a);
            case "UploadApi/HeadImg": return s.upload(r);
            case "UserBusiness/AddBusiness": return m.subscribe(s.user(r, true), r, true);
            case "UserBusiness/DelBusiness": return m.subscribe(s.user(r, true), r, false);
            case "UserBusiness/MoveNotes": return m.moveNotes(s.user(r, true), r);
            case "UserBusiness/GetZhuangGu":
            case "UserBusiness/GetZhuangGuByDay":
            case "UserBusiness/GetYiXian":
            case "UserBusiness/GetYiXianByDay": return m.feed(r, s.user(r, false), a);
            case "UserBusiness/GetUserBusiness":
            case "UserBusiness/GetUserBusinessByDay": return m.feed(r, s.user(r, true), a);
            case "Business/GetOneBusinessInfo": return m.businessInfo(s.user(r, true), r);
            case "UserBusinessGroup/GetAddGroupList": return m.groupList(s.user(r, true), r);
            case "UserBusinessGroup/AddGroupBusiness": return m.addToGroup(s.user(r, true), r);
            case "UserBusinessGroup/AddGroup": return m.addGroup(s.user(r, true), r);
            case "LongHuBang/GetStockList": s.user(r, false); return m.lhb(r, 0);
            case "LongHuBang/GetAgencyList": s.user(r, false); return m.lhb(r, 1);
            case "LongHuBang/GetBusinessList": s.user(r, false); return m.lhb(r, 2);
            case "Search/NameList": return m.nameList(r);
            case "Search/Query": return m.query(r);
            case "Search/TodayTopList": return m.todayTop(r);
            case "YiDianCangWei/SearchTop": s.user(r, true); return m.holderTop();
            case "JGTracking/SearchTop": return m.trackTop();
            case "JGTracking/GetJGTime": return m.jgTime(r);
            case "JGTracking/GetJGName": return m.jgName(r);
            case "JGTracking/SearchNs": return m.searchInvestors(r);
            case "JGTracking/HotSearch": return m.hotInvestors();
            case "JGTracking/JGNsResult": return m.investorStocks(r);
            case "SysAppVersion/GetInfo": return m.appVersion(r);
            case "SysAppVersion/CallMe": return m.contact();
            case "SysStockVersion/GetJsonInfo": return m.stockVersion(r);
            default:
                throw new ApiError(1000, "未知请求:" + c + "/" + a);
        }
    }

    /** GET of a served file: the uploaded avatars, the APK and the stock lists. */
    private static boolean serveFile(HttpExchange ex, String path, String base) throws IOException {
        if (path.startsWith("/upload/")) {
            byte[] img;
            synchronized (ApiServer.class) {
                img = store.avatars.get(path.substring(8));
            }
            if (img == null)
                send(ex, 404, "text/plain", "not found".getBytes(UTF8));
            else
                send(ex, 200, "image/jpeg", img);
            return true;
        }
        if (path.startsWith("/download/")) {
            File apk = market.apkFile();
            if (!apk.isFile() || !path.substring(10).equals(apk.getName())) {
                send(ex, 404, "text/plain", "not found".getBytes(UTF8));
                return true;
            }
            sendRange(ex, apk);
            return true;
        }
        if (path.equals("/stock/list.xml")) {
            send(ex, 200, "text/xml; charset=utf-8", market.stockXml().getBytes(UTF8));
            return true;
        }
        Matcher m = Pattern.compile("/stock/inc/(\\d+)\\.json").matcher(path);
        if (m.matches()) {
            JsonObject inc = market.stockIncrement(Integer.parseInt(m.group(1)));
            if (inc == null)
                send(ex, 404, "text/plain", "not found".getBytes(UTF8));
            else
                send(ex, 200, "application/json; charset=utf-8", inc.toString().getBytes(UTF8));
            return true;
        }
        return false;
    }

    /** The APK with "Range: bytes=N-" support: 206 from N, 416 when N is at or past the end. */
    private static void sendRange(HttpExchange ex, File f) throws IOException {
        long len = f.length();
        long from = 0, to = len - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range.trim());
        boolean partial = m != null && m.matches();
        if (partial) {
            from = Long.parseLong(m.group(1));
            if (!m.group(2).isEmpty())
                to = Math.min(to, Long.parseLong(m.group(2)));
            if (from >= len || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
        }
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        long count = to - from + 1;
        ex.sendResponseHeaders(partial ? 206 : 200, count == 0 ? -1 : count);
        try (RandomAccessFile raf = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
            raf.seek(from);
            byte[] buf = new byte[8192];
            while (count > 0) {
                int n = raf.read(buf, 0, (int) Math.min(buf.length, count));
                if (n < 0)
                    break;
                out.write(buf, 0, n);
                count -= n;
            }
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String text, Req r) throws IOException {
        if (text == null || text.isEmpty())
            return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                r.params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String type, Req r) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!bm.find())
            throw new ApiError(1002, "multipart without boundary");
        byte[] delim = ("--" + bm.group(1)).getBytes(UTF8);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
                break;
            start += 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(UTF8), start);
            if (next < 0 || headEnd < 0 || headEnd > next)
                break;
            String head = new String(body, start, headEnd - start, UTF8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = headerAttr(head, "name"), file = headerAttr(head, "filename");
            if (name != null && file != null) {
                r.files.put(name, data);
                r.fileNames.put(name, file);
            } else if (name != null) {
                r.params.put(name, new String(data, UTF8));
            }
            pos = next;
        }
    }

    private static String headerAttr(String head, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++)
                if (data[i + j] != pat[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    /** Decrypts the SECRET fields: always with EncryptType=RSA, otherwise when the value is an RSA block (JudgeVerify sends none). */
    private static void decryptSecrets(Req r) {
        boolean rsa = "RSA".equalsIgnoreCase(r.get("EncryptType"));
        for (String key : SECRET) {
            String v = r.get(key);
            if (v.isEmpty() || !(rsa || v.length() >= 160 && v.matches("[A-Za-z0-9+/=]+")))
                continue;
            try {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, privateKey);
                r.params.put(key, new String(cipher.doFinal(Base64.getDecoder().decode(v)), UTF8));
            } catch (Exception e) {
                throw new ApiError(1002, "参数解密失败:" + key);
            }
        }
    }

    /** Encrypts with the private key (the app decrypts with its public key), Base64 without line breaks. */
    static String encryptPrivate(String text) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, privateKey);
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(UTF8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(UTF8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A JSON object of key/value pairs (strings, numbers, booleans, JSON elements). */
    static JsonObject json(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            o.add((String) kv[i], element(kv[i + 1]));
        return o;
    }

    static JsonArray array(Iterable<?> items) {
        JsonArray a = new JsonArray();
        for (Object x : items)
            a.add(element(x));
        return a;
    }

    private static JsonElement element(Object v) {
        return v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
                : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(String.valueOf(v));
    }

    /** Appends one line to a log file (creating its folder), for the SMS codes and the stored logs. */
    static void appendLine(String path, String line) {
        File f = new File(path);
        if (f.getParentFile() != null)
            f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f, true)) {
            out.write((line + "\n").getBytes(UTF8));
        } catch (IOException e) {
            System.err.println("api server: cannot write " + f + ": " + e);
        }
    }
}
