// Stand-in for the course platform server (rcp, rcp.dev): catalogue, joins, sections, study records, profiles.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static standin.StandIns.*;

final class Rcp implements StandIns.Backend {
    final JsonArray courses, purchases, studies, styles, searches, browses = new JsonArray(), groups;
    private final JsonObject st;

    Rcp(JsonObject seed) {
        st = seed.deepCopy();
        courses = st.getAsJsonArray("courses");
        purchases = st.getAsJsonArray("purchases");
        studies = st.getAsJsonArray("studies");
        styles = st.getAsJsonArray("styles");
        searches = st.getAsJsonArray("searches");
        groups = new JsonArray();
    }

    @Override
    public Object handle(StandIns.Req r) {
        Integer me = r.uid();
        if ((r.path.startsWith("usr/") || r.path.startsWith("auth/")) && me == null) return err(301, "登录已过期，请重新登录");
        switch (r.path) {
            case "index-course-list": {
                Map<String, JsonArray> bySubject = new LinkedHashMap<>();
                all(courses).forEach(c -> {
                    JsonObject o = out(c, me);
                    o.addProperty("guideNames", all(c.getAsJsonArray("guideNames")).map(g -> s(g, "uname")).collect(Collectors.joining(",")));
                    bySubject.computeIfAbsent(s(c, "subject"), k -> new JsonArray()).add(o);
                });
                return ok(arr(bySubject.entrySet().stream().map(e -> o("name", e.getKey(), "list", e.getValue()))));
            }
            case "mobile/json/all_course.json":
                return o("content", st.get("categories"));
            case "mobile/json/menu.json":
                return st.get("menu");
            case "get-course-list": {
                JsonObject q = param(r);
                String key = s(q, "filter").trim();
                if (me != null && !key.isEmpty()) searches.add(o("uid", me, "key", key, "time", now()));
                JsonObject pa = q.has("pa") ? q.getAsJsonObject("pa") : new JsonObject();
                return paged(arr(where(courses, c -> key.isEmpty() || s(c, "name").contains(key) || sso.name(n(c, "user")).contains(key)).map(c -> out(c, me))),
                        n(pa, "pn"), n(pa, "ps"));
            }
            case "get-course": {
                JsonObject c = course(r.n("id"));
                if (c == null) return err(1, "课程不存在");
                if (me != null) browses.add(o("uid", me, "cid", n(c, "id"), "time", now()));
                return ok(out(c, me));
            }
            case "get-course-intro": {
                JsonObject c = course(r.n("id"));
                return c == null ? err(1, "课程不存在") : ok(c.get("intro"));
            }
            case "get-section": {
                JsonObject c = course(r.n("courseId"));
                if (c == null) return err(1, "课程不存在");
                boolean bought = bought(me, n(c, "id"));
                return o("code", 0, "msg", "", "data", o("isbuy", bought, "cid", n(c, "id"), "price", n(c, "sectionPrice"), "status", s(c, "status"),
                        "items", arr(all(c.getAsJsonArray("sections")).map(ch -> section(ch, 0, c, me, bought)))));
            }
            case "usr/purchase-course": {
                JsonObject c = course(r.n("id"));
                if (c == null) return err(1, "课程不存在");
                if (n(c, "user") == me) return err(2, "不能参与自己发布的课程");
                if (bought(me, n(c, "id"))) return err(1, "你已经参与过这门课程");
                purchases.add(o("uid", me, "cid", n(c, "id"), "time", now()));
                return ok("");
            }
            case "usr/get-purchased-course": {
                JsonObject pa = param(r).has("pa") ? param(r).getAsJsonObject("pa") : new JsonObject();
                String type = r.p("courseType");
                return paged(arr(where(purchases, p -> n(p, "uid") == me).sorted(Comparator.comparing((JsonObject p) -> s(p, "time")).reversed())
                        .map(p -> course(n(p, "cid"))).filter(c -> type.isEmpty() || type.equals("*") || s(c, "courseType").equals(type)).map(c -> {
                            int total = sections(c).size(), done = (int) where(studies, x -> n(x, "uid") == me && n(x, "cid") == n(c, "id")).map(x -> n(x, "sid")).distinct().count();
                            return o("cid", n(c, "id"), "id", n(c, "id"), "uid", n(c, "user"), "bankId", n(c, "bankId"), "name", s(c, "name"), "imgs", s(c, "imgs"),
                                    "description", s(c.getAsJsonArray("intro").size() > 0 ? c.getAsJsonArray("intro").get(0).getAsJsonObject() : null, "content"),
                                    "process", total == 0 ? 0f : (float) done / total, "status", s(c, "status"),
                                    "detail", o("chapterCnt", c.getAsJsonArray("sections").size(), "sectionCnt", total, "joinCount", joins(n(c, "id"))));
                        })), n(pa, "pn"), n(pa, "ps"));
            }
            case "get-tqe":
                return tqe(r, me);
            case "usr/student-time-line":
                return ok(trace(me, r.n("cid"), false));
            case "usr/student-study-progress":
                return ok(trace(me, r.n("cid"), true));
            case "usr/study-progress":
                return ok(trace(r.n("userId"), r.n("cid"), true));
            case "auth/bank/list-bank-paper": {
                JsonObject c = course(r.n("cid"));
                if (c == null) return err(1, "题库不存在");
                return ok(arr(ints(c.getAsJsonArray("papers")).map(id -> {
                    JsonObject p = ebs.paper(id), rec = ebs.record(me, id);
                    return o("id", n(p, "id"), "bankId", n(p, "bankId"), "p2bId", n(p, "p2bId"), "name", s(p, "name"), "testName", s(p, "name"), "price", n(p, "price"),
                            "time", s(p, "time"), "desc", s(p, "desc"), "a_status", s(rec, "a_status"), "answerIds", s(rec, "answerIds"));
                })));
            }
            case "usr/org/get-contacts":
                return o("code", 0, "msg", "", "data", arr(contacts(me).entrySet().stream().map(e -> o("name", e.getKey().equals("TEACHER") ? "我的老师" : "同学",
                        "type", e.getKey(), "users", arr(e.getValue().stream().map(u -> o("uuid", "U-" + u, "name", sso.name(u), "img", List.of(sso.img(u)))))))));
            case "usr/addComment":
                return dms.evaluate(me, r.n("topicId"), r.p("msg"), r.p("attrs"));
            case "courseContent.html":
                return content(r, me);
            case "smap":
                return "version".equals(r.p("key")) ? ok(st.get("version")) : err(1, "没有该配置");
            case "usr/guide-merge":
                return guide(r.n("tar"), r.n("cid"));
            case "usr/help-merge":
                return help(r.n("tar"));
            case "usr/get-chat-rel": {
                int peer = r.n("u");
                JsonArray rels = arr(all(courses).flatMap(c -> {
                    int id = n(c, "id");
                    boolean guide = where(c.getAsJsonArray("guideNames"), g -> n(g, "uid") == me).count() > 0;
                    boolean peerGuide = where(c.getAsJsonArray("guideNames"), g -> n(g, "uid") == peer).count() > 0;
                    String rel = bought(peer, id) && guide ? "PURCHASED-GUIDE" : bought(peer, id) && n(c, "user") == me ? "PURCHASED"
                            : bought(me, id) && peerGuide ? "GUIDE" : bought(me, id) && n(c, "user") == peer ? "TEACHER" : null;
                    return rel == null ? Stream.empty() : Stream.of(o("cid", "" + id, "cname", s(c, "name"), "rel", rel));
                }));
                JsonArray data = new JsonArray();
                data.add(rels);
                return ok(data);
            }
            case "usr/create-style": {
                JsonObject b = JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8)).getAsJsonObject();
                if (s(b, "style").trim().isEmpty()) return err(2, "风格不能为空");
                if (where(styles, x -> n(x, "uid") == n(b, "uid") && s(x, "style").equals(s(b, "style"))).count() > 0) return err(1, "该风格已存在");
                styles.add(o("uid", n(b, "uid"), "style", s(b, "style"), "by", me));
                return ok("");
            }
            case "usr/add-chat-grp": {
                JsonArray users = new JsonArray();
                users.add(me);
                for (String u : r.p("uids").split(",")) {
                    String id = u.trim().replace("U-", "");
                    if (!id.isEmpty() && !has(users, id)) users.add(Integer.parseInt(id));
                }
                return ok(group(ints(users).map(sso::name).collect(Collectors.joining("、")), users));
            }
            case "get-outcome-list":
                return ok(slicedList(arr(where(st.getAsJsonArray("outcomes"), x -> n(x, "oid") == r.n("oid") && n(x, "owner") == r.n("owner"))
                        .map(x -> o("title", s(x, "title"), "uname", sso.name(n(x, "uid")), "time", s(x, "time")))), r.n("pageNo"), r.n("pageSize")));
            default:
                return null;
        }
    }

    /** Registers an IM group with the socket server and keeps it for the directory; gives its id. */
    String group(String name, JsonArray users) {
        String id = ImServer.addGroup(ints(users).map(u -> "U-" + u).collect(Collectors.toList()));
        groups.add(o("id", id, "name", name, "users", users));
        return id;
    }

    List<Integer> waiters() {
        return ints(st.getAsJsonArray("waiters")).collect(Collectors.toList());
    }

    private static JsonObject slicedList(JsonArray all, int pn, int ps) {
        return o("list", slice(all, pn, ps), "total", all.size(), "pageNo", pn, "pageSize", ps);
    }

    private static JsonObject param(StandIns.Req r) {
        try {
            return JsonParser.parseString(r.p("param")).getAsJsonObject();
        } catch (Exception e) {
            return new JsonObject();
        }
    }

    JsonObject course(int id) {
        return find(courses, "id", id);
    }

    boolean bought(Integer uid, int cid) {
        return uid != null && where(purchases, p -> n(p, "uid") == uid && n(p, "cid") == cid).count() > 0;
    }

    private int joins(int cid) {
        return (int) where(purchases, p -> n(p, "cid") == cid).count();
    }

    private static List<JsonObject> sections(JsonObject c) {
        return all(c.getAsJsonArray("sections")).flatMap(ch -> all(ch.getAsJsonArray("children"))).collect(Collectors.toList());
    }

    /** A course as the catalogue, search and detail replies carry it. */
    private JsonObject out(JsonObject c, Integer me) {
        JsonObject o = c.deepCopy();
        for (String k : new String[]{"intro", "sections", "papers", "asks", "subject"}) o.remove(k);
        o.addProperty("userName", sso.name(n(c, "user")));
        o.addProperty("joinCnt", joins(n(c, "id")));
        o.addProperty("hasUserPurchased", bought(me, n(c, "id")));
        o.addProperty("chapterCnt", c.getAsJsonArray("sections").size());
        o.addProperty("sectionCnt", sections(c).size());
        o.addProperty("paperCnt", c.getAsJsonArray("papers").size());
        return o;
    }

    private JsonObject section(JsonObject x, int pid, JsonObject c, Integer me, boolean bought) {
        boolean done = me != null && where(studies, y -> n(y, "uid") == me && n(y, "sid") == n(x, "tid")).count() > 0;
        JsonArray kids = x.has("children") ? arr(all(x.getAsJsonArray("children")).map(k -> section(k, n(x, "tid"), c, me, bought))) : new JsonArray();
        return o("name", s(x, "name"), "tid", n(x, "tid"), "pid", pid, "content", s(x, "content"), "extra", "", "time", s(c, "startTime"),
                "status", done ? "FINISH" : "", "price", n(c, "sectionPrice"), "hasPurchased", bought, "refTag", new JsonArray(), "nextTag", new JsonArray(),
                "preTag", new JsonArray(), "childItems", kids);
    }

    private JsonObject tqe(StandIns.Req r, Integer me) {
        JsonObject c = course(r.n("courseId"));
        if (c == null) return err(1, "课程不存在");
        int type = r.n("type");
        if (type == 30)
            return ok(o("items", arr(ints(c.getAsJsonArray("papers")).map(id -> {
                JsonObject p = ebs.paper(id), rec = ebs.record(me, id);
                rec.addProperty("id", n(p, "id"));
                rec.addProperty("bankId", n(p, "bankId"));
                rec.addProperty("p2bId", n(p, "p2bId"));
                return o("name", s(p, "name"), "price", n(p, "price"), "time", s(p, "time"), "description", s(p, "desc"),
                        "extra", o("paper", o("name", s(p, "name")), "record", rec));
            }))));
        return ok(o("items", arr(where(c.getAsJsonArray("asks"), a -> n(a, "type") == type).map(a -> {
            JsonObject o = a.deepCopy();
            o.add("teacherName", G.toJsonTree(ints(a.getAsJsonArray("teacher")).map(sso::name).collect(Collectors.toList())));
            o.addProperty("hasPurchased", bought(me, n(c, "id")));
            return o;
        }))));
    }

    /** Study record of uid in course cid: sections studied, time, scores, questions. */
    private JsonObject trace(Integer uid, int cid, boolean nanos) {
        JsonObject c = course(cid);
        List<JsonObject> mine = where(studies, x -> uid != null && n(x, "uid") == uid && n(x, "cid") == cid)
                .sorted(Comparator.comparing((JsonObject x) -> s(x, "time")).reversed()).collect(Collectors.toList());
        long secs = mine.stream().mapToLong(x -> n(x, "secs")).sum();
        JsonArray list = arr(mine.stream().map(x -> {
            JsonObject sec = c == null ? null : sections(c).stream().filter(y -> n(y, "tid") == n(x, "sid")).findFirst().orElse(null);
            int pid = c == null ? 0 : all(c.getAsJsonArray("sections")).filter(ch -> has(arr(all(ch.getAsJsonArray("children")).map(k -> k.get("tid"))), n(x, "sid")))
                    .mapToInt(ch -> n(ch, "tid")).findFirst().orElse(0);
            return o("type", 1, "time", s(x, "time"), "data", o("sections", arr(Stream.of(o("tid", n(x, "sid"), "pid", pid, "title", s(sec, "name"))))));
        }));
        int best = c == null ? 0 : ints(c.getAsJsonArray("papers")).mapToInt(p -> ebs.best(uid, p)).max().orElse(0);
        return o("list", list, "totalSectionCount", c == null ? 0 : sections(c).size(), "FinishSectionCount", mine.stream().map(x -> n(x, "sid")).distinct().count(),
                "studyTime", nanos ? secs * 1000_000_000L : secs, "examScore", best, "askCount", dms.count(uid, "" + cid, "QUESTION", false),
                "answeredQuestionCount", dms.count(uid, "" + cid, "QUESTION", true));
    }

    /** uid's teachers (authors and guides of the courses uid joined) and classmates (others who joined them). */
    private Map<String, List<Integer>> contacts(int uid) {
        Map<String, List<Integer>> m = new LinkedHashMap<>();
        List<JsonObject> mine = where(purchases, p -> n(p, "uid") == uid).map(p -> course(n(p, "cid"))).collect(Collectors.toList());
        m.put("TEACHER", mine.stream().flatMap(c -> Stream.concat(Stream.of(n(c, "user")), all(c.getAsJsonArray("guideNames")).map(g -> n(g, "uid"))))
                .filter(u -> u != uid).distinct().collect(Collectors.toList()));
        m.put("STUDENT", mine.stream().flatMap(c -> where(purchases, p -> n(p, "cid") == n(c, "id")).map(p -> n(p, "uid")))
                .filter(u -> u != uid && !m.get("TEACHER").contains(u)).distinct().collect(Collectors.toList()));
        return m;
    }

    /** Every IM address uid may talk to: teachers, classmates and groups. */
    List<JsonObject> rinfos(int uid) {
        List<JsonObject> out = contacts(uid).values().stream().flatMap(List::stream).distinct().map(this::rinfoUser).collect(Collectors.toList());
        where(groups, g -> has(g.getAsJsonArray("users"), uid)).forEach(g -> out.add(rinfo(s(g, "id"))));
        return out;
    }

    JsonObject rinfoUser(int uid) {
        return sso.user(uid) == null ? null : o("r", "U-" + uid, "alias", sso.name(uid), "img", sso.img(uid), "type", 0);
    }

    JsonObject rinfo(String r) {
        if (r.startsWith("U-")) return rinfoUser(Integer.parseInt(r.substring(2)));
        JsonObject g = find(groups, "id", r);
        return g == null ? null : o("r", r, "alias", s(g, "name"), "img", "http://images.example/img/student.png", "type", 1);
    }

    private Object content(StandIns.Req r, Integer me) {
        JsonObject c = course(r.n("cid"));
        if (c == null) return null;
        List<JsonObject> secs = sections(c);
        int target = secs.stream().anyMatch(x -> n(x, "tid") == r.n("target")) ? r.n("target") : secs.isEmpty() ? 0 : n(secs.get(0), "tid");
        if (me != null && target != 0 && (bought(me, n(c, "id")) || n(c, "user") == me))
            studies.add(o("uid", me, "cid", n(c, "id"), "sid", target, "time", now(), "secs", 300));
        StringBuilder b = new StringBuilder("<script>function jumpPage(id){var e=document.getElementById('s'+id);if(e)e.scrollIntoView();}</script>");
        for (JsonObject x : secs) b.append("<div id=\"s").append(n(x, "tid")).append("\"><h4>").append(s(x, "name")).append("</h4>").append(s(x, "content")).append("</div>");
        b.append("<script>jumpPage(").append(target).append(");</script>");
        return page(s(c, "name"), b.toString());
    }

    private JsonObject guide(int tar, int cid) {
        JsonObject c = course(cid);
        if (c == null) return err(1, "课程不存在");
        JsonObject t = trace(tar, cid, false);
        Map<String, Integer> byDay = new LinkedHashMap<>();
        where(studies, x -> n(x, "uid") == tar && n(x, "cid") == cid).sorted(Comparator.comparing(x -> s(x, "time")))
                .forEach(x -> byDay.merge(s(x, "time").substring(0, 10), n(x, "secs"), Integer::sum));
        JsonArray topics = dms.topics("" + cid);
        return ok(o("uInfo", sso.info(tar),
                "uProgress", o("finishSectionCount", n(t, "FinishSectionCount"), "totalSectionCount", n(t, "totalSectionCount"), "costStudyTime", "" + n(t, "studyTime")),
                "duration", arr(byDay.entrySet().stream().map(e -> o("time", e.getKey() + " 00:00:00", "studyTime", e.getValue()))),
                "cDynamic", "" + where(topics, x -> !s(x, "type").equals("COMMENT")).count(),
                "uDynamic", "" + where(topics, x -> !s(x, "type").equals("COMMENT") && n(x, "uid") == tar).count(),
                "trends", o("list", arr(where(topics, x -> !s(x, "type").equals("COMMENT"))
                        .map(x -> o("uName", sso.name(n(x, "uid")), "ext", o("MSG", s(x, "name")), "time", s(x, "time"), "type", s(x, "type"))))),
                "cComment", o("list", dms.evaluations(cid, tar)),
                "uStyle", o("list", arr(where(styles, x -> n(x, "uid") == tar).map(x -> o("style", s(x, "style"))))),
                "uCourse", joined(tar)));
    }

    private JsonObject help(int tar) {
        Map<String, Long> counts = where(searches, x -> n(x, "uid") == tar).collect(Collectors.groupingBy(x -> s(x, "key"), LinkedHashMap::new, Collectors.counting()));
        return ok(o("uInfo", sso.info(tar), "uCourse", joined(tar),
                "uBsLog", o("list", arr(where(browses, x -> n(x, "uid") == tar).map(x -> {
                    JsonObject c = course(n(x, "cid"));
                    return o("data", o("courseName", s(c, "name"), "tags", List.of(s(c, "subject")), "price", n(c, "totalPrice")), "time", s(x, "time"));
                }))),
                "uSearchLog", o("list", arr(counts.entrySet().stream().map(e -> o("data", o("searchKey", e.getKey()), "cnt", "" + e.getValue(),
                        "time", where(searches, x -> n(x, "uid") == tar && s(x, "key").equals(e.getKey())).map(x -> s(x, "time")).max(String::compareTo).orElse(""))))),
                "uGuss", arr(where(courses, c -> !bought(tar, n(c, "id")) && n(c, "user") != tar)
                        .map(c -> o("cid", "" + n(c, "id"), "name", s(c, "name"), "uname", sso.name(n(c, "user")), "imgs", s(c, "imgs"), "detail", o("joinCount", "" + joins(n(c, "id"))))))));
    }

    private JsonArray joined(int uid) {
        return arr(where(purchases, p -> n(p, "uid") == uid).map(p -> course(n(p, "cid")))
                .map(c -> o("cid", "" + n(c, "id"), "id", n(c, "id"), "name", s(c, "name"), "imgs", s(c, "imgs"), "courseType", s(c, "courseType"))));
    }
}
