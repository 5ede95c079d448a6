// Stand-in replacement of the app's backend for local runs and tests (not part of the app): the
// API server's in-memory state and the account endpoints (Login2, OAuth, Login, UserInfo,
// UserNews, BusinessGroup, Point, Push, Log, DataStatistics, UploadApi). Nothing is persisted.
// No SMS gateway can be had: codes go to stdout and to the sms.log file (and lastCode for tests).
package server;

import static server.ApiServer.array;
import static server.ApiServer.json;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import server.ApiServer.ApiError;
import server.ApiServer.Req;

/**
 * Keeps all accounts in memory by numeric id, with each login Token mapped to a user id; user()
 * resolves that pair, or throws 1001. Each endpoint checks its parameters through Req.need and
 * reports a failure by throwing ApiError with a numeric code. Verification codes sit in one static
 * map, shared by every instance and locked on Store.class; a code expires after the Market rule
 * codeMinutes, and register, reset and bind use it up. Daily counters and the sign-in streak reset
 * lazily, because roll() compares stored day strings with today() before points are read or added.
 * Reward sizes, costs and texts come from Market rules and data.
 */
public final class Store {

    private static final String PHONE = "^1[3-9]\\d{9}$";
    private static final String[] SETTINGS = {"lRenew", "yRenew", "voice", "shock", "noRemind", "remindTime"};
    /** phone -> {code, millis} of the last code sent. */
    private static final Map<String, String[]> codes = new HashMap<>();

    static final class User {
        String id, phone = "", pwd = "", name = "", desn = "", icon = "", inviter = "", oauth = "", clientId = "", regTime, inviteCode, endTime;
        int points, inviteNum, todayInvite, coinPending, coinCounted, signCount, signPoint, todayPointed, shares, sysSeen;
        String inviteDay = "", signDay = "", pointDay = "", shareDay = "", shareClaimDay = "";
        boolean bindGot;
        final Map<String, String> settings = new LinkedHashMap<>();
        final Set<String> subs = new LinkedHashSet<>();
        final Map<String, String> notes = new HashMap<>();
        final Map<String, Group> groups = new LinkedHashMap<>();
        final List<Msg> msgs = new ArrayList<>();
        final Map<String, String> tasks = new HashMap<>();
    }

    static final class Group {
        String id, name;
        final Set<String> branches = new LinkedHashSet<>();
    }

    /** A personal message; gifts (26/30 points, 31 coupon days = value) carry GiveLhbID and IsGet. */
    static final class Msg {
        int id, type, value;
        long time = System.currentTimeMillis() / 1000;
        String title, content, url = "", give = "", isGet = "";
        boolean read, noticed;
    }

    private final Market market;
    private final Random random = new Random();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> pcMarks = new HashMap<>();
    final Map<String, byte[]> avatars = new HashMap<>();
    final Map<String, JsonObject> devices = new LinkedHashMap<>();
    final List<JsonObject> logs = new ArrayList<>();
    private int nextMsg = 1000;

    Store(Market market) {
        this.market = market;
    }

    /** The last verification code "texted" to a phone, or null: for tests. */
    public static synchronized String lastCode(String phone) {
        return codes.containsKey(phone) ? codes.get(phone)[0] : null;
    }

    static String today() {
        return day(0);
    }

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The user of UserID/Token; 1001 when they match no session (or, if required, when absent). */
    User user(Req r, boolean required) {
        String id = r.get("UserID");
        if ((id.isEmpty() || id.equals("0")) && !required)
            return null;
        if (id.isEmpty() || id.equals("0"))
            throw new ApiError(1001, "请先登录");
        if (!id.equals(tokens.get(r.get("Token"))))
            throw new ApiError(1001, "登录已失效，请重新登录");
        return users.get(id);
    }

    private User byPhone(String phone) {
        for (User u : users.values())
            if (u.phone.equals(phone))
                return u;
        return null;
    }

    private static String phone(Req r) {
        if (!r.need("Phone").matches(PHONE))
            throw new ApiError(1002, "手机号码格式不正确");
        return r.get("Phone");
    }

    private static String password(Req r, String key) {
        if (r.need(key).length() < 6)
            throw new ApiError(1002, "密码至少6位");
        return ApiServer.md5("lhb:" + r.get(key));
    }

    // ---- Login2, OAuth ----

    /** SendVerify (register), ForgetPassword (forget) and BindingPhoneSendVerify (bind). */
    JsonObject sendVerify(Req r, String purpose) {
        String phone = phone(r);
        User owner = byPhone(phone);
        if (purpose.equals("register") && !r.need("CheckCode").equalsIgnoreCase(ApiServer.md5(r.get("DeviceID") + phone + ApiServer.conf.getProperty("sign.salt"))))
            throw new ApiError(1002, "校验码错误");
        if (purpose.equals("register") && owner != null)
            throw new ApiError(1005, "该手机号已注册");
        if (purpose.equals("forget") && owner == null)
            throw new ApiError(1006, "该手机号未注册");
        if (purpose.equals("bind") && owner != null && owner != user(r, true))
            throw new ApiError(1005, "该手机号已绑定其他账号");
        String code = String.format("%06d", random.nextInt(1000000));
        synchronized (Store.class) {
            codes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis())});
        }
        String line = now() + " SMS to " + phone + " (" + purpose + "): 验证码 " + code;
        System.out.println("[api-server] " + line);
        ApiServer.appendLine(ApiServer.setting("lhb.server.smslog", "sms.log"), line);
        return json();
    }

    private void checkCode(String phone, String verify, boolean consume) {
        String[] c;
        synchronized (Store.class) {
            c = codes.get(phone);
            if (c == null || !c[0].equals(verify) || System.currentTimeMillis() - Long.parseLong(c[1]) > market.rule("codeMinutes") * 60000L)
                throw new ApiError(1003, "验证码错误或已过期");
            if (consume)
                codes.remove(phone);
        }
    }

    JsonObject judgeVerify(Req r) {
        checkCode(phone(r), r.need("Verify"), false);
        return json();
    }

    JsonObject register(Req r) {
        String phone = phone(r), name = r.need("Name"), pwd = password(r, "Password");
        if (byPhone(phone) != null)
            throw new ApiError(1005, "该手机号已注册");
        checkCode(phone, r.need("Verify"), true);
        User u = newUser(name);
        u.phone = phone;
        u.pwd = pwd;
        return login(u, r);
    }

    JsonObject loginDo(Req r) {
        User u = byPhone(r.need("Phone"));
        if (u == null || !u.pwd.equals(ApiServer.md5("lhb:" + r.need("Password"))))
            throw new ApiError(1004, "手机号或密码错误");
        return login(u, r);
    }

    JsonObject resetPassword(Req r) {
        String phone = phone(r), pwd = password(r, "Password");
        User u = byPhone(phone);
        if (u == null)
            throw new ApiError(1006, "该手机号未注册");
        checkCode(phone, r.need("Verify"), true);
        u.pwd = pwd;
        return login(u, r);
    }

    JsonObject modPassword(Req r) {
        User u = user(r, true);
        if (u.pwd.isEmpty() || !u.pwd.equals(ApiServer.md5("lhb:" + r.need("oldPassword"))))
            throw new ApiError(1004, "原密码错误");
        u.pwd = password(r, "newPassWord");
        return json();
    }

    JsonObject bindPhone(Req r) {
        User u = user(r, true);
        String phone = phone(r), pwd = password(r, "Password");
        if (byPhone(phone) != null && byPhone(phone) != u)
            throw new ApiError(1005, "该手机号已绑定其他账号");
        checkCode(phone, r.need("Verify"), true);
        u.phone = phone;
        u.pwd = pwd;
        JsonObject o = profile(u);
        o.addProperty("Token", r.get("Token"));
        return o;
    }

    /** QQ (openid), Weibo (uid), WeChat (code) sign-in: the account tied to that id, made on first use. */
    JsonObject oauth(Req r, String kind, String idKey) {
        String key = kind + ":" + r.need(idKey);
        if (!kind.equals("wx"))
            r.need("access_token");
        for (User u : users.values())
            if (key.equals(u.oauth))
                return login(u, r);
        User u = newUser((kind.equals("qq") ? "QQ用户" : kind.equals("wb") ? "微博用户" : "微信用户") + ApiServer.md5(key).substring(0, 4));
        u.oauth = key;
        return login(u, r);
    }

    private User newUser(String name) {
        User u = new User();
        u.id = String.valueOf(10001 + users.size());
        u.name = name;
        u.regTime = now();
        u.endTime = day(market.rule("trialDays"));
        u.inviteCode = Integer.toString(Integer.parseInt(u.id) * 7 + 100000, 36).toUpperCase();
        for (String k : SETTINGS)
            u.settings.put(k, k.equals("remindTime") ? "0" : "1");
        users.put(u.id, u);
        message(u, 26, "新手礼包", "注册成功，送您" + market.rule("giftPoint") + "积分", market.rule("giftPoint"));
        message(u, 31, "订阅券", "送您" + market.rule("couponDays") + "天订阅券，可延长订阅期", market.rule("couponDays"));
        JsonObject act = market.data.getAsJsonObject("activity");
        message(u, 27, act.get("Title").getAsString(), act.get("Content").getAsString(), 0).url = act.get("URL").getAsString();
        return u;
    }

    Msg message(User u, int type, String title, String content, int value) {
        Msg m = new Msg();
        m.id = ++nextMsg;
        m.type = type;
        m.title = title;
        m.content = content;
        m.value = value;
        if (type == 26 || type == 30 || type == 31) {
            m.give = "GL" + m.id;
            m.isGet = "0";
        }
        u.msgs.add(0, m);
        return m;
    }

    /** A new session: the LoginResult with its Token; ClientID (push id) is kept. */
    private JsonObject login(User u, Req r) {
        if (!r.get("ClientID").isEmpty())
            u.clientId = r.get("ClientID");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        JsonObject o = profile(u);
        o.addProperty("Token", token);
        return o;
    }

    private void roll(User u) {
        if (!today().equals(u.pointDay))
            u.todayPointed = 0;
        if (!today().equals(u.inviteDay))
            u.todayInvite = 0;
        if (!u.signDay.equals(today()) && !u.signDay.equals(day(-1)))
            u.signCount = 0;
        u.pointDay = u.inviteDay = today();
    }

    private void addPoints(User u, int n) {
        roll(u);
        u.points += n;
        u.todayPointed += n;
    }

    private int signReward(int streak) {
        return Math.min(market.rule("signBase") + streak - 1, market.rule("signMax"));
    }

    /** The LoginResult / user-info fields LoginDao reads, all strings; Phone RSA-encrypted. */
    JsonObject profile(User u) {
        roll(u);
        String t = today();
        JsonObject share = market.data.getAsJsonObject("share").deepCopy();
        share.addProperty("Finish", t.equals(u.shareDay) ? "1" : "0");
        share.addProperty("IsDo", t.equals(u.shareClaimDay) ? "1" : "0");
        JsonObject set = new JsonObject();
        for (String k : SETTINGS)
            set.addProperty(k, u.settings.get(k));
        return json("UserID", u.id, "Phone", ApiServer.encryptPrivate(u.phone), "Name", u.name, "EndTime", u.endTime,
                "IconUrl", u.icon, "LongHuB", "" + u.points, "RegTime", u.regTime, "TodayPointed", "" + u.todayPointed,
                "CoinInviteCounted", "" + u.coinCounted, "CoinInviteCount", "" + u.coinPending, "InviteUser", u.inviter,
                "InviteCode", u.inviteCode, "InviteNum", "" + u.inviteNum, "SignPoint", "" + (u.signDay.equals(t) ? u.signPoint : 0),
                "SignCount", "" + u.signCount, "SignTomorrowPoint", "" + signReward(u.signCount + 1),
                "SysInviteNum", "" + market.rule("sysInviteNum"), "TodayInviteNum", "" + u.todayInvite,
                "InvitePoint", "" + market.rule("invitePoint"), "BindingPhone", u.phone.isEmpty() ? "0" : "1",
                "BindingGet", u.bindGot ? "1" : "0", "Desn", u.desn, "TodayPush", share, "MessageSettingVal", set);
    }

    /** Login/Affirm confirms the PC session of a QR mark; Login/AppReturnAg asks whether the user confirmed that mark. */
    JsonObject pcLogin(Req r, boolean affirm) {
        User u = user(r, true);
        String mark = r.need("Mark");
        if (affirm)
            pcMarks.put(mark, u.id);
        return affirm ? json() : json("isPcLogin", u.id.equals(pcMarks.get(mark)));
    }

    // ---- UserInfo ----

    JsonObject getInfo(Req r) {
        User u = user(r, true);
        u.sysSeen = Math.max(u.sysSeen, r.getInt("MessageID", 0));
        return profile(u);
    }

    JsonObject modUser(Req r) {
        User u = user(r, true);
        if (!r.need("key").equals("Name"))
            throw new ApiError(1002, "不支持修改" + r.get("key"));
        u.name = r.need("val");
        return json();
    }

    JsonObject modUserInfo(Req r) {
        User u = user(r, true);
        u.name = r.need("Name");
        u.desn = r.get("Desn");
        return json();
    }

    JsonObject modIcon(Req r) {
        user(r, true).icon = r.need("IconUrl");
        return json();
    }

    /** Enter an inviter's code: points for both (the inviter's wait in CoinInviteCount, SysInviteNum a day). */
    JsonObject invite(Req r) {
        User u = user(r, true), from = null;
        for (User x : users.values())
            if (x.inviteCode.equalsIgnoreCase(r.need("Code")))
                from = x;
        if (from == null || from == u)
            throw new ApiError(1006, "邀请码无效");
        if (!u.inviter.isEmpty())
            throw new ApiError(1005, "已填写过邀请码");
        u.inviter = from.name;
        addPoints(u, market.rule("invitePoint"));
        roll(from);
        from.inviteNum++;
        if (from.todayInvite < market.rule("sysInviteNum")) {
            from.todayInvite++;
            from.coinPending += market.rule("invitePoint");
        }
        return json("UserName", from.name);
    }

    /** Type 4 invite points, 5 daily sign (1096 when done today), 6 daily share, 7 phone bind, 8 gift by GiveLhbID. */
    JsonObject rewardCoin(Req r) {
        User u = user(r, true);
        roll(u);
        String t = today(), type = r.need("Type");
        JsonObject o = json();
        if (type.equals("4")) {
            if (u.coinPending <= 0)
                throw new ApiError(1005, "没有可领取的邀请积分");
            u.coinCounted += u.coinPending;
            addPoints(u, u.coinPending);
            u.coinPending = 0;
            o.addProperty("Count", "" + u.coinCounted);
        } else if (type.equals("5")) {
            if (u.signDay.equals(t))
                throw new ApiError(1096, "今天已签到");
            u.signPoint = signReward(++u.signCount);
            u.signDay = t;
            addPoints(u, u.signPoint);
            o = json("Score", u.points, "SignPoint", "" + u.signPoint, "SignCount", "" + u.signCount, "SignTomorrowPoint", "" + signReward(u.signCount + 1));
        } else if (type.equals("6")) {
            if (!t.equals(u.shareDay) || t.equals(u.shareClaimDay))
                throw new ApiError(1005, t.equals(u.shareDay) ? "今日分享奖励已领取" : "请先完成今日分享");
            u.shareClaimDay = t;
            addPoints(u, market.data.getAsJsonObject("share").get("Point").getAsInt());
        } else if (type.equals("7")) {
            if (u.phone.isEmpty() || u.bindGot)
                throw new ApiError(1005, u.bindGot ? "绑定奖励已领取" : "请先绑定手机号");
            u.bindGot = true;
            addPoints(u, market.rule("bindPoint"));
        } else if (type.equals("8")) {
            addPoints(u, gift(u, r.need("GiveLhbID"), 26, 30).value);
        } else {
            throw new ApiError(1002, "未知奖励类型");
        }
        o.addProperty("Coin", "" + u.points);
        return o;
    }

    /** The user's unused gift message of one of the types, marked used. */
    private Msg gift(User u, String id, int... types) {
        for (Msg m : u.msgs)
            for (int type : types)
                if (m.give.equals(id) && m.type == type) {
                    if (!m.isGet.equals("0"))
                        throw new ApiError(1005, "已使用");
                    m.isGet = "1";
                    return m;
                }
        throw new ApiError(1006, "赠送不存在");
    }

    /** Personal messages (UserNews2), newest first, paged by Index/st. */
    JsonObject userNews(Req r) {
        User u = user(r, true);
        List<JsonObject> list = new ArrayList<>();
        for (int i = Math.max(0, r.getInt("Index", 0)); i < u.msgs.size() && list.size() < Math.max(1, r.getInt("st", 30)); i++) {
            Msg m = u.msgs.get(i);
            m.read = true;
            list.add(json("ID", m.id, "Time", "" + m.time, "Title", m.title, "Content", m.content, "URL", m.url,
                    "Type", m.type, "GiveLhbID", m.give, "IsGet", m.isGet));
        }
        return json("List", array(list));
    }

    JsonObject firstShare(Req r) {
        return json("First", user(r, true).shares == 0 ? 1 : 0);
    }

    /** A completed share; Type=1 is the daily article share task. The first share earns points. */
    JsonObject shareComp(Req r) {
        User u = user(r, true);
        if (u.shares++ == 0)
            addPoints(u, market.rule("firstSharePoint"));
        if (r.get("Type").equals("1"))
            u.shareDay = today();
        return json();
    }

    JsonObject messageSetting(Req r) {
        User u = user(r, true);
        if (!u.settings.containsKey(r.need("Key")) || !r.need("Val").matches("[01]"))
            throw new ApiError(1002, "设置参数错误");
        u.settings.put(r.get("Key"), r.get("Val"));
        return json();
    }

    // ---- UserNews ----

    JsonObject unreadNum(Req r) {
        User u = user(r, true);
        int unread = 0;
        for (Msg m : u.msgs)
            unread += m.read ? 0 : 1;
        return json("SysNum", market.newsAfter(u.sysSeen), "UserNum", unread, "SubNum", market.tradingLatest(u.subs));
    }

    /** The user's messages not yet shown in the notice bar. */
    JsonObject noticeBar(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (Msg m : user(r, true).msgs)
            if (!m.noticed) {
                m.noticed = true;
                list.add(json("Type", m.type, "Content", m.content, "Title", m.title));
            }
        return json("list", array(list));
    }

    // ---- BusinessGroup: paid subscription time (EndTime) ----

    JsonObject unlock(Req r) {
        User u = user(r, true);
        if (u.points < market.rule("unlockCost"))
            throw new ApiError(1097, "积分不足，需要" + market.rule("unlockCost") + "积分");
        u.points -= market.rule("unlockCost");
        extend(u, market.rule("unlockDays"));
        return json("Coin", "" + u.points, "EndTime", u.endTime);
    }

    JsonObject renewByCoupon(Req r) {
        User u = user(r, true);
        extend(u, gift(u, r.need("GiveLhbID"), 31).value);
        return json("EndTime", u.endTime);
    }

    private void extend(User u, int days) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            Calendar c = Calendar.getInstance();
            if (f.parse(u.endTime).after(c.getTime()))
                c.setTime(f.parse(u.endTime));
            c.add(Calendar.DAY_OF_MONTH, days);
            u.endTime = f.format(c.getTime());
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- Point, Push, Log, DataStatistics, UploadApi ----

    JsonObject doTask(Req r) {
        User u = user(r, true);
        JsonObject tasks = market.data.getAsJsonObject("rules").getAsJsonObject("tasks");
        String key = r.need("Key");
        if (!tasks.has(key) || today().equals(u.tasks.get(key)))
            throw new ApiError(tasks.has(key) ? 1096 : 1006, tasks.has(key) ? "今日任务已完成" : "未知任务" + key);
        u.tasks.put(key, today());
        addPoints(u, tasks.get(key).getAsInt());
        return json("Coin", "" + u.points);
    }

    /** The push token of a device (Getui/MiPush), by DeviceID. */
    JsonObject deviceToken(Req r) {
        r.need("DeviceToken");
        devices.put(r.get("DeviceID").isEmpty() ? r.get("DeviceToken") : r.get("DeviceID"), record(r));
        return json();
    }

    JsonObject addLog(Req r) {
        if (!r.need("key").equalsIgnoreCase(ApiServer.md5(ApiServer.conf.getProperty("log.key"))))
            throw new ApiError(1002, "key错误");
        r.need("Content");
        return keep(r);
    }

    JsonObject statistics(Req r, String action) {
        if (action.equals("CalDeviceInfo"))
            user(r, false);
        return keep(r);
    }

    private static JsonObject record(Req r) {
        JsonObject o = json("at", now());
        for (Map.Entry<String, String> e : r.params.entrySet())
            if (!e.getKey().equals("Token"))
                o.addProperty(e.getKey(), e.getValue());
        return o;
    }

    /** Keeps a log/statistics record in memory and appends it to the log file. */
    private JsonObject keep(Req r) {
        logs.add(record(r));
        ApiServer.appendLine(ApiServer.setting("lhb.server.logfile", "log.file"), record(r).toString());
        return json();
    }

    /** The avatar upload: stores the HeadImg part and answers its URL on this server. */
    JsonObject upload(Req r) {
        byte[] img = r.files.get("HeadImg");
        if (img == null || img.length == 0)
            throw new ApiError(1002, "缺少文件HeadImg");
        String name = (avatars.size() + 1) + "_" + r.fileNames.get("HeadImg").replaceAll("[^A-Za-z0-9._-]", "_");
        avatars.put(name, img);
        return json("data", r.base + "/upload/" + name);
    }
}
