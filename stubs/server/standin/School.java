// Stand-in for the school data centre (datacenter.example) and the school's own server (school.example).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static standin.StandIns.*;

/**
 * Answers requests from an in-memory JSON state deep-copied from the seed, so logins, password
 * changes, posts, replies and payment orders change only that copy. Orders always start empty
 * rather than coming from the seed. Requests to the data-centre host get role lists, login areas,
 * version checks and a fixed password-reset page. Every other host is routed by path alone, and an
 * unknown path on either side gives null.
 */
final class School implements StandIns.Backend {
    private final JsonObject st;
    private final JsonArray users, students, classes, grids, items, replies, records, orders = new JsonArray();

    School(JsonObject seed) {
        st = seed.deepCopy();
        users = st.getAsJsonArray("users");
        students = st.getAsJsonArray("students");
        classes = st.getAsJsonArray("classes");
        grids = st.getAsJsonArray("grids");
        items = st.getAsJsonArray("items");
        replies = st.getAsJsonArray("replies");
        records = st.getAsJsonArray("records");
    }

    @Override
    public Object handle(StandIns.Req r) throws Exception {
        if (r.host.equals("datacenter.example")) {
            switch (r.path) {
                case "get_data.php":
                    return "13".equals(r.p("type")) ? ret("000", "", st.get("roles")) : ret("001", "暂无数据", new JsonArray());
                case "login_area.php":
                    return area(r.p("username"), r.p("role"));
                case "version.php":
                    return version(r.p("version_number"));
                case "forget_password.show.php":
                    return page("忘记密码", "<p>请携带身份证到学校信息员处重置密码。</p>");
                default:
                    return null;
            }
        }
        switch (r.path) {
            case "login.php":
                return login(r);
            case "info_detail.php":
                return info(r);
            case "change_password.php": {
                JsonObject u = account(r.p("role"), r.p("id"));
                if (u == null || r.p("password").isEmpty()) return ret("001", "用户不存在", null);
                u.addProperty("password", r.p("password"));
                return ret("000", "密码修改成功", o("id", r.p("id")));
            }
            case "SMS_interactive.php":
                return reply(r);
            case "supplementary_upload.php":
                return ret("000", "发布成功", o("id", post(r, r.p("creater_id"), r.p("classes_id"), r.p("schools_id"), r.p("students_ids"))));
            case "kaoqin.show.php":
                return attendance(r.p("classes_id"));
            case "detail.php": {
                JsonObject it = find(items, "id", r.p("id"));
                if (it == null) return null;
                StringBuilder b = new StringBuilder("<p>" + s(it, "send_date") + "</p><p>" + s(it, "messages_content") + "</p>");
                for (String u : s(it, "url").split("\\|")) if (!u.isEmpty()) b.append("<img src=\"").append(base()).append(u).append("\"/>");
                return page(grid(s(it, "grid")) == null ? "" : s(grid(s(it, "grid")), "gridName"), b.toString());
            }
            case "notify_url.php":
            case "notify_url_wx.php": {
                JsonObject ord = find(orders, "out_trade_no", r.p("out_trade_no"));
                if (ord == null) return "fail";
                ord.addProperty("status", r.p("trade_status").isEmpty() ? r.p("result_code") : r.p("trade_status"));
                return "success";
            }
            default:
                return null;
        }
    }

    private JsonObject area(String username, String role) {
        JsonObject u = user(username, role);
        if (u == null) return ret("002", "该账号不存在", new JsonArray());
        JsonArray rows = new JsonArray();
        if (role.equals("0")) {
            for (JsonElement c : u.getAsJsonArray("children")) {
                JsonObject stu = find(students, "id", c.getAsString());
                rows.add(row(s(stu, "name"), s(stu, "id"), school(s(stu, "schools_id"))));
            }
        } else rows.add(row(s(u, "name"), s(u, "id"), school(s(u, "schools_id"))));
        return ret("000", "", rows);
    }

    private JsonObject row(String name, String id, JsonObject sch) {
        return o("students_name", name, "request_url", s(sch, "request_url"), "id", id, "area_id", s(sch, "area_id"), "EDB_name", s(sch, "EDB_name"));
    }

    private JsonObject login(StandIns.Req r) {
        String role = r.p("role");
        JsonObject u = user(r.p("username"), role);
        if (u == null || !s(u, "password").equals(r.p("password"))) return ret("003", "用户名或密码错误", null);
        String id, cls, name;
        JsonObject sch;
        if (role.equals("0")) {
            JsonArray kids = u.getAsJsonArray("children");
            id = r.p("id");
            if (!has(kids, id)) {
                if (kids.size() != 1)
                    return ret("004", "请选择孩子", arr(all(students).filter(x -> has(kids, s(x, "id")))
                            .map(x -> o("name", s(x, "name"), "schools", s(school(s(x, "schools_id")), "name"), "id", s(x, "id")))));
                id = kids.get(0).getAsString();
            }
            JsonObject stu = find(students, "id", id);
            cls = s(stu, "classes_id");
            name = s(stu, "name");
            sch = school(s(stu, "schools_id"));
        } else {
            id = s(u, "id");
            cls = u.getAsJsonArray("classes").size() > 0 ? u.getAsJsonArray("classes").get(0).getAsString() : "";
            name = s(u, "name");
            sch = school(s(u, "schools_id"));
        }
        JsonObject info = o(role.equals("0") ? "家长" : "教师", s(u, "name"), "学生", role.equals("0") ? name : "", "学校", s(sch, "name"),
                "班级", s(find(classes, "id", cls), "name"), "手机号", s(u, "username"));
        if (!role.equals("0")) info.remove("学生");
        JsonArray grid = arr(all(grids).map(g -> o("gridId", n(g, "gridId"), "gridPic", s(g, "gridPic"), "gridName", s(g, "gridName"),
                "webPath", s(g, "webPath"), "tradeIn", s(g, "tradeIn"), "allowAdd", has(g.getAsJsonArray("add"), role) ? "1" : "0")));
        return ret("000", "登录成功", o("userInfo", info, "grid", grid, "schoolName", s(sch, "name"), "schools_id", s(sch, "id"),
                "id", id, "classes_id", cls, "role", role, "name", name));
    }

    private JsonObject info(StandIns.Req r) throws Exception {
        String infoId = r.p("infoId"), role = r.p("role");
        if (r.p.containsKey("type_id")) {
            JsonObject stu = role.equals("0") ? find(students, "id", r.p("id")) : null;
            if (grid(r.p("type_id")) == null) return ret("001", "没有该栏目", null);
            return ret("000", "提交成功", o("id", post(r, r.p("id"), s(stu, "classes_id"), stu == null ? s(account(role, r.p("id")), "schools_id") : s(stu, "schools_id"), "")));
        }
        switch (infoId) {
            case "97": {
                JsonObject t = account("1", r.p("teachers_id"));
                return list(t == null ? new JsonArray() : arr(all(classes).filter(c -> has(t.getAsJsonArray("classes"), s(c, "id")))
                        .map(c -> o("classes_name", s(c, "name"), "classes_id", s(c, "id")))));
            }
            case "100":
                return list(arr(where(students, x -> s(x, "classes_id").equals(r.p("classes_id")))
                        .map(x -> o("students_name", s(x, "name"), "students_id", s(x, "id")))));
            case "98": {
                String item = role.equals("0") ? r.p("send_messages_id") : r.p("short_messages_id");
                return list(arr(where(replies, x -> s(x, "item").equals(item) && r.p("messages_type").equals(s(find(items, "id", item), "grid")))
                        .sorted(Comparator.comparing(x -> s(x, "create_date")))
                        .map(x -> o("content", s(x, "content"), "create_date", s(x, "create_date"), "send_messages_id", item, "short_messages_id", item,
                                "students_id", s(x, "students_id"), "role", s(x, "role"), "students_name", s(find(students, "id", s(x, "students_id")), "name"),
                                "teachers_name", s(account("1", s(x, "teachers_id")), "name")))));
            }
            case "99":
                return alipay(r);
            case "101":
                return wxpay(r);
            default:
        }
        JsonObject g = grid(infoId);
        if (g == null) return ret("001", "没有该栏目", new JsonArray());
        String id = r.p("id");
        switch (s(g, "kind")) {
            case "records": {
                String from = r.p("startDate"), to = r.p("endDate");
                return list(arr(where(records, x -> s(x, "grid").equals(infoId) && mine(role, id, s(x, "students_id"))
                        && (from.isEmpty() || s(x, "send_date").substring(0, 10).compareTo(from) >= 0)
                        && (to.isEmpty() || s(x, "send_date").substring(0, 10).compareTo(to) <= 0))
                        .sorted(Comparator.comparing((JsonObject x) -> s(x, "send_date")).reversed())
                        .map(x -> o("students_id", s(x, "students_id"), "classes_id", s(find(students, "id", s(x, "students_id")), "classes_id"),
                                "send_date", s(x, "send_date"), "messages_content", s(x, "messages_content")))));
            }
            case "products":
                return list(arr(where(st.getAsJsonArray("products"), x -> s(x, "schools_id").equals(r.p("schools_id"))).map(x -> {
                    JsonObject p = x.deepCopy();
                    p.add("payInfo", st.get("payInfo"));
                    return p;
                })));
            case "items":
                return list(arr(where(items, x -> s(x, "grid").equals(infoId) && sees(x, role, id))
                        .sorted(Comparator.comparing((JsonObject x) -> s(x, "send_date")).reversed())
                        .map(x -> o("id", s(x, "id"), "messages_content", s(x, "messages_content"), "send_date", s(x, "send_date"), "url", s(x, "url")))));
            default:
                return ret("001", "暂无数据", new JsonArray());
        }
    }

    private static JsonObject list(JsonArray a) {
        return a.size() == 0 ? ret("001", "暂无数据", a) : ret("000", "", a);
    }

    /** Whether role/id may see an item: its author, or a reader in the class (or school) and student list it targets. */
    private boolean sees(JsonObject it, String role, String id) {
        if (s(it, "creater_id").equals(id)) return true;
        String cls = s(it, "classes_id");
        if (role.equals("0")) {
            JsonObject stu = find(students, "id", id);
            return stu != null && (cls.isEmpty() ? s(it, "schools_id").equals(s(stu, "schools_id")) : cls.equals(s(stu, "classes_id")))
                    && (s(it, "students_ids").isEmpty() || Arrays.asList(s(it, "students_ids").split(",")).contains(id));
        }
        JsonObject t = account("1", id);
        return t != null && (cls.isEmpty() || has(t.getAsJsonArray("classes"), cls));
    }

    /** Whether role/id may see a student's records: the student, or a teacher of the student's class. */
    private boolean mine(String role, String id, String student) {
        if (role.equals("0")) return student.equals(id);
        JsonObject t = account("1", id);
        return t != null && has(t.getAsJsonArray("classes"), s(find(students, "id", student), "classes_id"));
    }

    private String post(StandIns.Req r, String creator, String cls, String school, String studentIds) {
        List<String> urls = new ArrayList<>();
        for (Map.Entry<String, byte[]> f : r.files.entrySet())
            urls.add(store(r.host, "uploads", r.names.get(f.getKey()), f.getValue()).substring(("http://" + r.host + "/").length()));
        String id = "" + nextId(items, "id");
        items.add(o("id", id, "grid", r.p("type_id"), "schools_id", school, "classes_id", cls, "students_ids", studentIds, "creater_id", creator,
                "messages_content", r.p("body"), "send_date", now(), "url", String.join("|", urls)));
        return id;
    }

    private JsonObject reply(StandIns.Req r) {
        boolean parent = r.p("role").equals("0");
        String item = parent ? r.p("send_messages_id") : r.p("short_messages_id");
        if (find(items, "id", item) == null || r.p("content").trim().isEmpty()) return ret("001", "回复失败", null);
        String id = "" + nextId(replies, "id");
        replies.add(o("id", id, "item", item, "students_id", r.p("students_id"), "teachers_id", parent ? "" : r.p("teachers_id"),
                "role", r.p("role"), "content", r.p("content"), "create_date", now()));
        return ret("000", "回复成功", o("id", id));
    }

    private String attendance(String cls) {
        StringBuilder b = new StringBuilder("<p>" + s(find(classes, "id", cls), "name") + "</p><table border=\"1\">");
        where(records, x -> s(x, "grid").equals("10") && s(find(students, "id", s(x, "students_id")), "classes_id").equals(cls))
                .sorted(Comparator.comparing((JsonObject x) -> s(x, "send_date")).reversed())
                .forEach(x -> b.append("<tr><td>").append(s(x, "send_date")).append("</td><td>").append(s(x, "messages_content")).append("</td></tr>"));
        return page("考勤查询", b.append("</table>").toString());
    }

    private JsonObject alipay(StandIns.Req r) throws Exception {
        JsonObject ord = order(r, r.p("out_trade_no"));
        String info = "partner=\"2088000000000000\"&seller_id=\"pay@school.example\"&out_trade_no=\"" + s(ord, "out_trade_no")
                + "\"&subject=\"" + r.p("subject") + "\"&body=\"" + r.p("body") + "\"&total_fee=\"" + r.p("total_fee")
                + "\"&notify_url=\"" + r.p("notify_url") + "\"&service=\"" + r.p("service") + "\"&payment_type=\"1\"&_input_charset=\"utf-8\""
                + "&it_b_pay=\"30m\"&return_url=\"" + r.p("return_url") + "\"";
        JsonObject res = ret("000", "", ord);
        res.addProperty("pro_info", info);
        res.addProperty("Signature", java.util.Base64.getEncoder().encodeToString(sha(info).getBytes("UTF-8")));
        return res;
    }

    private JsonObject wxpay(StandIns.Req r) {
        JsonObject ord = order(r, "WX" + System.currentTimeMillis());
        String nonce = token().substring(0, 16), ts = "" + System.currentTimeMillis() / 1000, prepay = "wx" + ts + s(ord, "no");
        String sign = sha("appid=wxzzxydemo&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1900000109&prepayid=" + prepay + "&timestamp=" + ts).substring(0, 32).toUpperCase();
        return ret("000", "", o("appid", "wxzzxydemo", "partnerid", "1900000109", "prepayid", prepay, "noncestr", nonce, "timestamp", ts, "package", "Sign=WXPay", "sign", sign));
    }

    private JsonObject order(StandIns.Req r, String tradeNo) {
        JsonObject ord = o("no", orders.size() + 1, "out_trade_no", tradeNo, "students_id", r.p("id"), "body", r.p("body"), "subject", r.p("subject"),
                "total_fee", r.p("total_fee"), "quantity", r.p("quantity"), "area_id", r.p("area_id"), "notify_url", dec(r.p("notify_url")), "status", "WAIT_BUYER_PAY");
        orders.add(ord);
        return ord;
    }

    private JsonObject version(String have) {
        JsonObject v = st.getAsJsonObject("version");
        if (compare(have, s(v, "version")) >= 0) return ret("000", "已是最新版本", o("code", "000", "version", s(v, "version")));
        // even_odds "1": the update may be declined; "0": forced, for versions below forced_below
        return ret("000", s(v, "contents"), o("code", "007", "contents", s(v, "contents"),
                "even_odds", compare(have, s(v, "forced_below")) < 0 ? "0" : "1", "url", s(v, "url"), "version", s(v, "version")));
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = num(i < x.length ? x[i] : "0") - num(i < y.length ? y[i] : "0");
            if (d != 0) return d;
        }
        return 0;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private JsonObject user(String username, String role) {
        return all(users).filter(u -> s(u, "username").equals(username) && s(u, "role").equals(role)).findFirst().orElse(null);
    }

    /** The account behind role/id: a parent by a child's id, a teacher by own id. */
    private JsonObject account(String role, String id) {
        return all(users).filter(u -> s(u, "role").equals(role) && (role.equals("0") ? has(u.getAsJsonArray("children"), id) : s(u, "id").equals(id)))
                .findFirst().orElse(null);
    }

    private JsonObject school(String id) {
        return find(st.getAsJsonArray("schools"), "id", id);
    }

    private JsonObject grid(String id) {
        return find(grids, "gridId", id);
    }

    private String base() {
        return s(st.getAsJsonArray("schools").get(0).getAsJsonObject(), "request_url");
    }
}
