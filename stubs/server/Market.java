// Stand-in replacement of the app's backend for local runs and tests (not part of the app): the
// endpoints answered from the shipped data file (data.json) - daily LHB lists, subscription feeds,
// branches, combos, search, big-investor tracking, system messages, app and stock-list versions -
// filtered, sorted and paged per request, plus each user's subscriptions, notes and combos.
package server;

import static server.ApiServer.array;
import static server.ApiServer.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import server.ApiServer.ApiError;
import server.ApiServer.Req;
import server.Store.User;

final class Market {

    final JsonObject data;
    private final TreeMap<String, JsonObject> days = new TreeMap<>();
    private final Map<String, String[]> stocks = new LinkedHashMap<>();
    private final Map<String, String[]> branches = new LinkedHashMap<>();
    private final Set<String> institutions = new HashSet<>();
    /** Today's clicks per "kind:id" (s stock, b branch, j tracked stock, n investor), for the hot lists. */
    private final Map<String, Integer> clicks = new HashMap<>();
    private int nextGroup = 1;

    Market(JsonObject d) {
        data = d;
        for (JsonElement e : d.getAsJsonArray("stocks"))
            stocks.put(strings(e)[0], strings(e));
        for (JsonElement e : d.getAsJsonArray("branches"))
            branches.put(strings(e)[0], strings(e));
        for (JsonElement e : d.getAsJsonArray("institutions"))
            institutions.add(e.getAsString());
        for (Map.Entry<String, JsonElement> e : d.getAsJsonObject("days").entrySet())
            days.put(e.getKey(), e.getValue().getAsJsonObject());
    }

    int rule(String key) {
        return data.getAsJsonObject("rules").get(key).getAsInt();
    }

    private static String[] strings(JsonElement e) {
        JsonArray a = e.getAsJsonArray();
        String[] s = new String[a.size()];
        for (int i = 0; i < s.length; i++)
            s[i] = a.get(i).getAsString();
        return s;
    }

    private String stockName(String code) {
        return stocks.containsKey(code) ? stocks.get(code)[1] : code;
    }

    private String[] branch(String id) {
        if (!branches.containsKey(id))
            throw new ApiError(1006, "营业部不存在");
        return branches.get(id);
    }

    /** The day's trades as [branch, stock, buy, sell]. */
    private List<String[]> trades(String day) {
        List<String[]> list = new ArrayList<>();
        for (JsonElement e : days.get(day).getAsJsonArray("trades"))
            list.add(strings(e));
        return list;
    }

    /** The day's listed stocks in order: code -> increase. */
    private Map<String, String> listed(String day) {
        Map<String, String> m = new LinkedHashMap<>();
        for (JsonElement e : days.get(day).getAsJsonArray("list"))
            m.put(strings(e)[0], strings(e)[1]);
        return m;
    }

    /** Listed on this and the two trading days before. */
    private boolean threeDays(String day, String code) {
        for (int i = 0; i < 3; i++, day = days.lowerKey(day))
            if (day == null || !listed(day).containsKey(code))
                return false;
        return true;
    }

    private JsonObject stockRow(String day, String code) {
        return json("ID", code, "Name", stockName(code), "IncreaseAmount", listed(day).get(code), "D3", threeDays(day, code) ? 1 : 0);
    }

    private static <T> List<T> page(List<T> all, int index, int size) {
        index = Math.max(0, index);
        return index >= all.size() ? Collections.<T>emptyList() : all.subList(index, Math.min(all.size(), index + Math.max(1, size)));
    }

    private static double num(JsonObject o, String key) {
        return Double.parseDouble(o.get(key).getAsString().replace("%", ""));
    }

    // ---- LongHuBang ----

    /** kind 0 stocks, 1 institution trades, 2 branches, for Time (empty = latest day, else that day or the one before). */
    JsonObject lhb(Req r, int kind) {
        String day = days.isEmpty() ? null : r.get("Time").isEmpty() ? days.lastKey() : days.floorKey(r.get("Time"));
        List<JsonObject> rows = new ArrayList<>();
        JsonObject res = new JsonObject();
        if (day != null) {
            List<String[]> ts = trades(day);
            if (kind == 2) {
                Map<String, long[]> sums = new LinkedHashMap<>();
                Map<String, Set<String>> traded = new HashMap<>();
                for (String[] t : ts)
                    if (!institutions.contains(t[0])) {
                        if (!sums.containsKey(t[0])) {
                            sums.put(t[0], new long[2]);
                            traded.put(t[0], new HashSet<String>());
                        }
                        sums.get(t[0])[0] += Long.parseLong(t[2]);
                        sums.get(t[0])[1] += Long.parseLong(t[3]);
                        traded.get(t[0]).add(t[1]);
                    }
                for (Map.Entry<String, long[]> e : sums.entrySet())
                    rows.add(json("ID", e.getKey(), "Name", branch(e.getKey())[1], "Buy", "" + e.getValue()[0],
                            "Sell", "" + e.getValue()[1], "JoinNum", traded.get(e.getKey()).size()));
            } else {
                for (String code : listed(day).keySet()) {
                    long net = 0;
                    int seats = 0;
                    for (String[] t : ts)
                        if (t[1].equals(code) && (kind == 0 || institutions.contains(t[0]))) {
                            net += Long.parseLong(t[2]) - Long.parseLong(t[3]);
                            seats++;
                        }
                    if (kind == 0 || seats > 0) {
                        JsonObject o = stockRow(day, code);
                        o.addProperty("BuyIn", "" + net);
                        o.addProperty("JoinNum", "" + seats);
                        rows.add(o);
                    }
                }
            }
            // Type = the column picked in the app: JoinNum, BuyIn (Buy for branches), IncreaseAmount
            String[] keys = kind == 2 ? new String[]{"JoinNum", "Buy"} : new String[]{"JoinNum", "BuyIn", "IncreaseAmount"};
            final String key = keys[Math.min(Math.max(0, r.getInt("Type", 0)), keys.length - 1)];
            Collections.sort(rows, (a, b) -> Double.compare(num(b, key), num(a, key)));
            if (kind == 0)
                flags(day, ts, res);
        }
        res.addProperty("Time", day == null ? r.get("Time") : day);
        res.addProperty("Total", rows.size());
        res.add("list", array(page(rows, r.getInt("Index", 0), r.getInt("st", 300))));
        return res;
    }

    /** DZJY block trades (data), LikeCity (two same-city branches buying), T (a seat buying and selling), GroupIcon (combos trading it). */
    private void flags(String day, List<String[]> ts, JsonObject res) {
        List<String> dzjy = new ArrayList<>(), city = new ArrayList<>(), t = new ArrayList<>();
        JsonObject icons = new JsonObject();
        for (String code : listed(day).keySet()) {
            Map<String, String> cities = new HashMap<>();
            for (String[] x : ts)
                if (x[1].equals(code)) {
                    boolean buy = Long.parseLong(x[2]) > 0, sell = Long.parseLong(x[3]) > 0;
                    if (buy && sell && !t.contains(code))
                        t.add(code);
                    String c = branch(x[0])[2], first = cities.get(c);
                    if (buy && !c.isEmpty() && first == null)
                        cities.put(c, x[0]);
                    else if (buy && !c.isEmpty() && !first.equals(x[0]) && !city.contains(code))
                        city.add(code);
                }
            List<String> names = new ArrayList<>();
            for (JsonElement g : data.getAsJsonArray("groups"))
                if (!children(members(g), day, false, code).isEmpty())
                    names.add(g.getAsJsonObject().get("name").getAsString());
            if (!names.isEmpty())
                icons.add(code, array(names));
            if (Arrays.asList(strings(days.get(day).get("dzjy"))).contains(code))
                dzjy.add(code);
        }
        res.add("DZJY", array(dzjy));
        res.add("LikeCity", array(city));
        res.add("T", array(t));
        res.add("GroupIcon", icons);
    }

    private static List<String> members(JsonElement group) {
        return Arrays.asList(strings(group.getAsJsonObject().get("b")));
    }

    /** Stocks the branches traded that day (only `only` if given): net Money and, for combos, Num of their branches. */
    private List<JsonObject> children(Collection<String> who, String day, boolean withNum, String only) {
        List<JsonObject> list = new ArrayList<>();
        List<String[]> ts = trades(day);
        for (String code : listed(day).keySet()) {
            long net = 0;
            Set<String> in = new HashSet<>();
            for (String[] t : ts)
                if (t[1].equals(code) && who.contains(t[0]) && (only == null || only.equals(code))) {
                    net += Long.parseLong(t[2]) - Long.parseLong(t[3]);
                    in.add(t[0]);
                }
            if (in.isEmpty())
                continue;
            JsonObject o = stockRow(day, code);
            o.addProperty("Money", (int) net);
            if (withNum)
                o.addProperty("Num", "" + in.size());
            list.add(o);
        }
        return list;
    }

    // ---- UserBusiness feeds, Business, UserBusinessGroup ----

    /** GetZhuangGu (data combos), GetYiXian (hot-money branches), GetUserBusiness (the user's combos and branches); ...ByDay: the active day before Day. */
    JsonObject feed(Req r, User u, String a) {
        boolean more = a.endsWith("ByDay");
        String kind = more ? a.substring(0, a.length() - 5) : a;
        // parents: {id, name, branches, sale (branch row with Type 1 and note)}
        List<Object[]> parents = new ArrayList<>();
        if (kind.equals("GetZhuangGu")) {
            for (JsonElement g : data.getAsJsonArray("groups"))
                parents.add(new Object[]{g.getAsJsonObject().get("id").getAsString(), g.getAsJsonObject().get("name").getAsString(), members(g), false});
        } else if (kind.equals("GetYiXian")) {
            for (JsonElement b : data.getAsJsonArray("hotMoney"))
                parents.add(new Object[]{b.getAsString(), branch(b.getAsString())[1], Collections.singleton(b.getAsString()), true});
        } else {
            for (Store.Group g : u.groups.values())
                parents.add(new Object[]{g.id, g.name, g.branches, false});
            for (String b : u.subs)
                parents.add(new Object[]{b, branch(b)[1], Collections.singleton(b), true});
        }
        String day = days.isEmpty() ? null : days.lastKey();
        if (more)
            for (day = days.lowerKey(r.need("Day")); day != null && build(parents, day, u).size() == 0; )
                day = days.lowerKey(day);
        JsonObject res = json("List", day == null ? new JsonArray() : build(parents, day, u), "Day", day == null ? "" : day, "UserID", u == null ? "0" : u.id);
        if (kind.equals("GetUserBusiness"))
            res.addProperty("IsTake", parents.isEmpty() ? 0 : 1);
        return res;
    }

    @SuppressWarnings("unchecked")
    private JsonArray build(List<Object[]> parents, String day, User u) {
        JsonArray list = new JsonArray();
        for (Object[] p : parents) {
            boolean sale = (Boolean) p[3];
            List<JsonObject> kids = children((Collection<String>) p[2], day, !sale, null);
            if (kids.isEmpty())
                continue;
            JsonObject o = json("ID", p[0], "Name", p[1]);
            if (sale) {
                o.addProperty("Type", 1);
                o.addProperty("Text", u == null || !u.notes.containsKey(p[0]) ? "" : u.notes.get(p[0]));
            }
            o.add("List", array(kids));
            list.add(o);
        }
        return list;
    }

    JsonObject businessInfo(User u, Req r) {
        String id = r.need("BusinessID");
        return json("Name", branch(id)[1], "BZ", u.notes.containsKey(id) ? u.notes.get(id) : "",
                "Type", institutions.contains(id) ? 2 : 1, "IsDY", u.subs.contains(id) ? 1 : 0);
    }

    JsonObject subscribe(User u, Req r, boolean add) {
        String id = branch(r.need("BusinessID"))[0];
        if (add && institutions.contains(id))
            throw new ApiError(1002, "该席位不支持订阅");
        if (add)
            u.subs.add(id);
        else if (!u.subs.remove(id))
            throw new ApiError(1006, "未订阅该营业部");
        return json();
    }

    JsonObject moveNotes(User u, Req r) {
        String id = branch(r.need("BusinessID"))[0];
        if (r.get("Content").isEmpty())
            u.notes.remove(id);
        else
            u.notes.put(id, r.get("Content"));
        return json();
    }

    JsonObject groupList(User u, Req r) {
        String id = branch(r.need("BusinessID"))[0];
        List<JsonObject> list = new ArrayList<>();
        for (Store.Group g : u.groups.values())
            list.add(json("GroupID", g.id, "Name", g.name, "Num", rule("groupSize") - g.branches.size(), "IsAdd", g.branches.contains(id)));
        return json("list", array(list), "GroupLimit", rule("groupLimit"));
    }

    JsonObject addToGroup(User u, Req r) {
        Store.Group g = u.groups.get(r.need("GroupID"));
        if (g == null)
            throw new ApiError(1006, "组合不存在");
        if (g.branches.size() >= rule("groupSize"))
            throw new ApiError(1005, "组合已满");
        if (!g.branches.add(branch(r.need("BusinessID"))[0]))
            throw new ApiError(1005, "已在该组合中");
        return json();
    }

    /** Creates a combo (what the BuildGroup.html page asks for), optionally with a first BusinessID. */
    JsonObject addGroup(User u, Req r) {
        if (u.groups.size() >= rule("groupLimit"))
            throw new ApiError(1005, "组合数量已达上限");
        Store.Group g = new Store.Group();
        g.id = "C" + nextGroup++;
        g.name = r.need("Name");
        if (!r.get("BusinessID").isEmpty())
            g.branches.add(branch(r.get("BusinessID"))[0]);
        u.groups.put(g.id, g);
        return json("GroupID", g.id, "Name", g.name, "Num", rule("groupSize") - g.branches.size());
    }

    // ---- Search and hot lists ----

    private void click(String key) {
        String k = Store.today() + key;
        clicks.put(k, clicks.containsKey(k) ? clicks.get(k) + 1 : 1);
    }

    /** Ids ranked by today's clicks, then the data's hot list; at most 10. */
    private List<String> ranked(String kind, Collection<String> all, String hot) {
        final String prefix = Store.today() + kind + ":";
        List<String> clicked = new ArrayList<>();
        for (String id : all)
            if (clicks.containsKey(prefix + id))
                clicked.add(id);
        Collections.sort(clicked, (a, b) -> clicks.get(prefix + b) - clicks.get(prefix + a));
        Set<String> out = new LinkedHashSet<>(clicked);
        for (JsonElement e : data.getAsJsonObject("hot").getAsJsonArray(hot))
            out.add(e.getAsString());
        return new ArrayList<>(out).subList(0, Math.min(10, out.size()));
    }

    private JsonObject stockList(Collection<String> codes) {
        List<JsonObject> list = new ArrayList<>();
        for (String code : codes)
            list.add(json("StockID", code, "Name", stockName(code)));
        return json("List", array(list));
    }

    JsonObject nameList(Req r) {
        String key = r.get("keyword").toLowerCase();
        List<JsonObject> found = new ArrayList<>();
        for (String[] b : branches.values())
            if (!key.isEmpty() && (b[1].toLowerCase().contains(key) || b[0].equalsIgnoreCase(key)))
                found.add(json("ID", b[0], "Name", b[1]));
        return json("list", array(page(found, r.getInt("Index", 0), r.getInt("st", 20))), "Total", found.size());
    }

    /** Search click log: a stock, or with Type=1 a branch; feeds TodayTopList. */
    JsonObject query(Req r) {
        String id = r.need("keyword");
        boolean branch = r.get("Type").equals("1");
        if (!(branch ? branches : stocks).containsKey(id))
            throw new ApiError(1006, "不存在:" + id);
        click((branch ? "b:" : "s:") + id);
        return json();
    }

    JsonObject todayTop(Req r) {
        if (r.get("Type").equals("1")) {
            List<JsonObject> list = new ArrayList<>();
            for (String id : ranked("b", branches.keySet(), "branches"))
                list.add(json("ID", id, "Name", branch(id)[1]));
            return json("List", array(list));
        }
        List<String> codes = new ArrayList<>();
        for (String code : stocks.keySet())
            if (!code.startsWith("SH") && !code.startsWith("SZ"))
                codes.add(code);
        return stockList(ranked("s", codes, "stocks"));
    }

    JsonObject holderTop() {
        return stockList(Arrays.asList(strings(data.getAsJsonObject("hot").get("holder"))));
    }

    // ---- JGTracking (big private investors) ----

    private JsonObject holders() {
        return data.getAsJsonObject("holders");
    }

    JsonObject trackTop() {
        return stockList(ranked("j", holders().keySet(), "holder"));
    }

    /** Report periods of a stock, newest first: Day = dates, JD = report names. */
    JsonObject jgTime(Req r) {
        String code = r.need("StockID");
        List<String> periods = new ArrayList<>(), names = new ArrayList<>();
        if (holders().has(code)) {
            click("j:" + code);
            periods.addAll(holders().getAsJsonObject(code).keySet());
            Collections.sort(periods, Collections.reverseOrder());
        }
        for (String p : periods) {
            String md = p.substring(5);
            names.add(p.substring(0, 4) + "年" + (md.equals("03-31") ? "一季报" : md.equals("06-30") ? "中报" : md.equals("09-30") ? "三季报" : "年报"));
        }
        return json("Day", array(periods), "JD", array(names));
    }

    /** Holders of a stock in a period: persons, and institutions too unless IsPer=1. */
    JsonObject jgName(Req r) {
        String code = r.need("StockID"), day = r.need("Day");
        JsonArray list = new JsonArray();
        if (holders().has(code) && holders().getAsJsonObject(code).has(day)) {
            JsonObject h = holders().getAsJsonObject(code).getAsJsonObject(day);
            list.addAll(h.getAsJsonArray("p"));
            if (!r.get("IsPer").equals("1"))
                list.addAll(h.getAsJsonArray("i"));
        }
        return json("List", list);
    }

    /** Each stock's latest period holders (persons then institutions) and all persons ever listed. */
    private Map<String, List<String>> latestHolders(Set<String> persons) {
        Map<String, List<String>> latest = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> s : holders().entrySet()) {
            TreeMap<String, JsonElement> periods = new TreeMap<>();
            for (Map.Entry<String, JsonElement> p : s.getValue().getAsJsonObject().entrySet()) {
                periods.put(p.getKey(), p.getValue());
                persons.addAll(Arrays.asList(strings(p.getValue().getAsJsonObject().get("p"))));
            }
            JsonObject h = periods.lastEntry().getValue().getAsJsonObject();
            List<String> names = new ArrayList<>(Arrays.asList(strings(h.get("p"))));
            names.addAll(Arrays.asList(strings(h.get("i"))));
            latest.put(s.getKey(), names);
        }
        return latest;
    }

    JsonObject searchInvestors(Req r) {
        Set<String> persons = new LinkedHashSet<>();
        latestHolders(persons);
        List<JsonObject> found = new ArrayList<>();
        for (String n : persons)
            if (!r.get("KeyWord").isEmpty() && n.contains(r.get("KeyWord")))
                found.add(json("Name", n));
        return json("List", array(page(found, r.getInt(r.params.containsKey("index") ? "index" : "Index", 0), r.getInt("st", 20))));
    }

    JsonObject hotInvestors() {
        Set<String> persons = new LinkedHashSet<>();
        latestHolders(persons);
        List<JsonObject> list = new ArrayList<>();
        for (String n : ranked("n", persons, "investors"))
            list.add(json("Name", n));
        return json("List", array(list));
    }

    /** Stocks whose latest report lists the investor JG. */
    JsonObject investorStocks(Req r) {
        String name = r.need("JG");
        click("n:" + name);
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : latestHolders(new HashSet<String>()).entrySet())
            if (e.getValue().contains(name))
                list.add(json("StockName", stockName(e.getKey()), "StockID", e.getKey()));
        return json("List", array(list));
    }

    // ---- System messages ----

    /** System messages (AppNews), newest first, paged by Index/st; Time in epoch seconds. */
    JsonObject appNews(Req r, User u) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("news"))
            all.add(e.getAsJsonObject());
        Collections.sort(all, (a, b) -> b.get("ID").getAsInt() - a.get("ID").getAsInt());
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : page(all, r.getInt("Index", 0), r.getInt("st", 30))) {
            JsonObject o = json("URL", "", "StockID", "", "StockName", "");
            for (Map.Entry<String, JsonElement> e : n.entrySet())
                o.add(e.getKey(), e.getValue());
            try {
                o.addProperty("Time", "" + new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(n.get("Time").getAsString()).getTime() / 1000);
            } catch (java.text.ParseException e) {
                throw new IllegalStateException(e);
            }
            list.add(o);
            if (u != null)
                u.sysSeen = Math.max(u.sysSeen, n.get("ID").getAsInt());
        }
        return json("List", array(list));
    }

    /** How many of these branches trade on the latest trading day: the subscriptions with news. */
    int tradingLatest(Set<String> ids) {
        Set<String> hit = new HashSet<>();
        if (!days.isEmpty())
            for (String[] t : trades(days.lastKey()))
                if (ids.contains(t[0]))
                    hit.add(t[0]);
        return hit.size();
    }

    int newsAfter(int id) {
        int n = 0;
        for (JsonElement e : data.getAsJsonArray("news"))
            n += e.getAsJsonObject().get("ID").getAsInt() > id ? 1 : 0;
        return n;
    }

    // ---- SysAppVersion, SysStockVersion ----

    File apkFile() {
        return new File(System.getProperty("lhb.server.apk", data.getAsJsonObject("app").get("apk").getAsString()));
    }

    JsonObject appVersion(Req r) {
        if (!r.get("Type").equals("1"))
            throw new ApiError(1002, "未知客户端类型");
        JsonObject o = data.getAsJsonObject("app").deepCopy();
        o.remove("apk");
        o.addProperty("DownloadUrl", r.base + "/download/" + apkFile().getName());
        o.addProperty("AppSize", apkFile().isFile() ? (int) apkFile().length() : 0);
        return o;
    }

    JsonObject contact() {
        return data.getAsJsonObject("contact").deepCopy();
    }

    /** bool=1 with jsonUrl when increments lead from VersionCode to the current list, else only the full xmlUrl. */
    JsonObject stockVersion(Req r) {
        int from = r.getInt("VersionCode", 0), now = data.get("stockVersion").getAsInt();
        boolean inc = stockIncrement(from) != null;
        return json("bool", inc ? 1 : 0, "oldCode", from, "newCode", now, "xmlCode", now,
                "jsonUrl", inc ? r.base + "/stock/inc/" + from + ".json" : "", "xmlUrl", r.base + "/stock/list.xml");
    }

    /** The changes from version `from` up to the current one as one {add, modify, del} of {c, n, s}, or null if none lead there. */
    JsonObject stockIncrement(int from) {
        JsonObject o = json("add", new JsonArray(), "modify", new JsonArray(), "del", new JsonArray());
        int now = data.get("stockVersion").getAsInt();
        for (int v = from; v < now; v++) {
            JsonObject c = null;
            for (JsonElement e : data.getAsJsonArray("stockChanges"))
                if (e.getAsJsonObject().get("from").getAsInt() == v)
                    c = e.getAsJsonObject();
            if (c == null)
                return null;
            for (String part : new String[]{"add", "modify", "del"})
                for (JsonElement e : c.getAsJsonArray(part))
                    o.getAsJsonArray(part).add(json("c", strings(e)[0], "n", strings(e)[1], "s", strings(e)[2]));
        }
        return from < now ? o : null;
    }

    /** The whole current list as XML items with code, name, short in that attribute order. */
    String stockXml() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<stocks>\n");
        for (String[] s : stocks.values())
            sb.append("<item code=\"").append(s[0]).append("\" name=\"").append(s[1]).append("\" short=\"").append(s[2]).append("\"/>\n");
        return sb.append("</stocks>\n").toString();
    }
}
