// Stand-in for the discussion server (dms): topics, comments, course evaluations and likes.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static standin.StandIns.*;

final class Dms implements StandIns.Backend {
    private final JsonArray topics, comments, likes;

    Dms(JsonObject seed) {
        topics = seed.getAsJsonArray("topics").deepCopy();
        comments = seed.getAsJsonArray("comments").deepCopy();
        likes = seed.getAsJsonArray("likes").deepCopy();
    }

    @Override
    public Object handle(StandIns.Req r) {
        Integer me = r.uid();
        if (r.path.startsWith("usr/") && me == null) return err(301, "登录已过期，请重新登录");
        switch (r.path) {
            case "listTopic": {
                List<String> kinds = Arrays.asList(r.p("topic").split(","));
                String key = r.p("searchKey");
                if (kinds.contains("COMMENT") && !key.isEmpty() && where(topics, t -> s(t, "type").equals("COMMENT") && s(t, "key").equals(key)).count() == 0) {
                    JsonObject c = rcp.course(r.n("searchKey"));
                    if (c != null) topics.add(o("tid", nextId(topics, "tid"), "key", key, "type", "COMMENT", "name", "课程评价", "tag", "", "uid", n(c, "user"),
                            "msg", "", "time", now(), "clicks", 0, "attrs", new JsonObject()));
                }
                JsonArray all = arr(where(topics, t -> kinds.contains(s(t, "type")) && (key.isEmpty() || s(t, "key").equals(key))
                        && (!r.p("type").equals("LIST_OWN") || me != null && n(t, "uid") == me))
                        .sorted(Comparator.comparing((JsonObject t) -> s(t, "time")).thenComparing(t -> n(t, "tid")).reversed())
                        .map(t -> topic(t, me, r.p("commenets").isEmpty() ? 0 : r.n("commenets"))));
                return ok(o("list", slice(all, r.n("pageNo"), r.n("pageSize")), "total", all.size(), "pageNo", r.n("pageNo"), "pageSize", r.n("pageSize")));
            }
            case "listComment": {
                JsonObject t = find(topics, "tid", r.n("topicId"));
                if (t == null) return err(1, "主题不存在");
                boolean evaluation = s(t, "type").equals("COMMENT");
                String cid = r.p("commentId"), ak = r.p("attrKey"), av = r.p("attrValue");
                Predicate<JsonObject> f = x -> n(x, "topicId") == n(t, "tid") && (!cid.isEmpty() ? s(x, "pid").equals(cid) : !evaluation || n(x, "pid") == 0)
                        && (ak.isEmpty() || attr(x, ak).equals(av));
                List<JsonObject> asc = where(comments, x -> n(x, "topicId") == n(t, "tid")).sorted(Comparator.comparing(x -> n(x, "tid"))).collect(Collectors.toList());
                JsonArray all = arr(asc.stream().filter(f).sorted("desc".equals(r.p("order")) ? Comparator.comparing((JsonObject x) -> n(x, "tid")).reversed()
                        : Comparator.comparing((JsonObject x) -> n(x, "tid"))).map(x -> comment(x, me, asc.indexOf(x) + 2)));
                if (r.n("pageNo") <= 1) t.addProperty("clicks", n(t, "clicks") + 1);
                return ok(o("list", slice(all, r.n("pageNo"), r.n("pageSize")), "total", all.size(), "pageNo", r.n("pageNo"), "pageSize", r.n("pageSize"),
                        "topic", topic(t, me, 0)));
            }
            case "usr/addTopic": {
                String type = r.p("type");
                if (!Arrays.asList("NOTE", "QUESTION", "DISCUSS", "WEIBO").contains(type) || r.p("msg").trim().isEmpty() && r.p("name").trim().isEmpty())
                    return err(2, "内容不能为空");
                int tid = nextId(topics, "tid");
                topics.add(o("tid", tid, "key", r.p("key"), "type", type, "name", r.p("name"), "tag", r.p("tag"), "uid", me, "msg", r.p("msg"),
                        "time", now(), "clicks", 0, "attrs", new JsonObject()));
                return ok(o("tid", tid));
            }
            case "usr/addComment": {
                if (find(topics, "tid", r.n("topicId")) == null) return err(1, "主题不存在");
                if (r.p("msg").trim().isEmpty()) return err(2, "内容不能为空");
                return ok(o("tid", add(me, r.n("topicId"), r.n("pid"), r.p("msg"), new JsonObject())));
            }
            case "usr/op": {
                String type = r.p("type").isEmpty() ? "TOPIC" : r.p("type");
                if (find(type.equals("COMMENT") ? comments : topics, "tid", r.n("tid")) == null) return err(2, "对象不存在");
                if (where(likes, l -> n(l, "uid") == me && s(l, "type").equals(type) && n(l, "tid") == r.n("tid")).count() > 0) return err(1, "你已经赞过了");
                likes.add(o("uid", me, "type", type, "tid", r.n("tid"), "op", r.p("op")));
                return ok("");
            }
            default:
                return null;
        }
    }

    /** rcp usr/addComment: a scored evaluation on a course's COMMENT topic. */
    JsonObject evaluate(int me, int topicId, String msg, String attrs) {
        JsonObject t = find(topics, "tid", topicId);
        if (t == null || !s(t, "type").equals("COMMENT")) return err(1, "评价主题不存在");
        if (where(comments, x -> n(x, "topicId") == topicId && n(x, "pid") == 0 && n(x, "uid") == me).count() > 0) return err(1, "你已经评价过这门课程");
        JsonObject a;
        try {
            a = JsonParser.parseString(attrs).getAsJsonObject();
        } catch (Exception e) {
            a = new JsonObject();
        }
        return ok(o("tid", add(me, topicId, 0, msg, a)));
    }

    private int add(int uid, int topicId, int pid, String msg, JsonObject attrs) {
        int tid = nextId(comments, "tid");
        comments.add(o("tid", tid, "topicId", topicId, "pid", pid, "uid", uid, "msg", msg, "time", now(), "attrs", attrs));
        return tid;
    }

    private JsonObject topic(JsonObject t, Integer me, int withComments) {
        int tid = n(t, "tid");
        List<JsonObject> cs = where(comments, x -> n(x, "topicId") == tid).sorted(Comparator.comparing(x -> n(x, "tid"))).collect(Collectors.toList());
        return o("tid", tid, "key", s(t, "key"), "name", s(t, "name"), "tag", s(t, "tag"), "uid", n(t, "uid"), "uname", sso.name(n(t, "uid")),
                "up", ups("TOPIC", tid), "down", 0, "msg", s(t, "msg"), "type", s(t, "type"), "clicks", n(t, "clicks"), "floorsCount", cs.size() + 1,
                "time", s(t, "time"), "status", "", "isComment", me != null && cs.stream().anyMatch(x -> n(x, "uid") == me), "isAccepted", false,
                "isUp", liked(me, "TOPIC", tid), "isDown", false, "attrs", t.get("attrs"),
                "comments", arr(cs.stream().limit(withComments).map(x -> comment(x, me, cs.indexOf(x) + 2))));
    }

    private JsonObject comment(JsonObject x, Integer me, int floor) {
        JsonObject p = n(x, "pid") == 0 ? null : find(comments, "tid", n(x, "pid"));
        return o("tid", n(x, "tid"), "topicId", n(x, "topicId"), "pid", n(x, "pid"), "msg", s(x, "msg"), "up", ups("COMMENT", n(x, "tid")), "down", 0,
                "uid", n(x, "uid"), "uName", sso.name(n(x, "uid")), "isUp", liked(me, "COMMENT", n(x, "tid")), "isDown", false,
                "recieverId", p == null ? 0 : n(p, "uid"), "recieverName", p == null ? "" : sso.name(n(p, "uid")), "floorNo", floor, "accepted", 0,
                "time", s(x, "time"), "status", "", "attrs", x.get("attrs"));
    }

    private static String attr(JsonObject x, String k) {
        return s(x.getAsJsonObject("attrs"), k);
    }

    private int ups(String type, int tid) {
        return (int) where(likes, l -> s(l, "type").equals(type) && n(l, "tid") == tid).count();
    }

    private boolean liked(Integer me, String type, int tid) {
        return me != null && where(likes, l -> n(l, "uid") == me && s(l, "type").equals(type) && n(l, "tid") == tid).count() > 0;
    }

    JsonArray topics(String key) {
        return arr(where(topics, t -> s(t, "key").equals(key)));
    }

    /** uid's topics of a kind in a course, or (answered) uid's comments on such topics. */
    long count(Integer uid, String key, String type, boolean answered) {
        if (uid == null) return 0;
        List<Integer> ids = where(topics, t -> s(t, "key").equals(key) && s(t, "type").equals(type)).map(t -> n(t, "tid")).collect(Collectors.toList());
        return answered ? where(comments, x -> n(x, "uid") == uid && ids.contains(n(x, "topicId"))).count()
                : where(topics, t -> ids.contains(n(t, "tid")) && n(t, "uid") == uid).count();
    }

    /** uid's evaluations of course cid, as the student-profile screen lists them. */
    JsonArray evaluations(int cid, int uid) {
        List<Integer> ids = where(topics, t -> s(t, "key").equals("" + cid) && s(t, "type").equals("COMMENT")).map(t -> n(t, "tid")).collect(Collectors.toList());
        return arr(where(comments, x -> n(x, "uid") == uid && n(x, "pid") == 0 && ids.contains(n(x, "topicId")))
                .map(x -> o("msg", s(x, "msg"), "time", s(x, "time"), "attrs", o("SCROE", attr(x, "SCORE")))));
    }
}
