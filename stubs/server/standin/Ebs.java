// Stand-in for the exam server (ebs): papers, answer records, scoring against the right answers.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static standin.StandIns.*;

final class Ebs implements StandIns.Backend {
    private final JsonArray questions, papers, answers = new JsonArray();

    Ebs(JsonObject seed) {
        questions = seed.getAsJsonArray("questions").deepCopy();
        papers = seed.getAsJsonArray("papers").deepCopy();
    }

    @Override
    public Object handle(StandIns.Req r) {
        Integer me = r.uid();
        if ((r.path.startsWith("usr/") || r.path.startsWith("auth/")) && me == null) return err(301, "登录已过期，请重新登录");
        switch (r.path) {
            case "auth/list-bank-question":
                return ok(arr(where(questions, q -> n(q, "bankId") == r.n("bankId")).map(q -> o("name", s(q, "desc"), "type", n(q, "type")))));
            case "usr/begin-answer": {
                JsonObject p = paper(r.n("pId"));
                if (p == null) return err(1, "试卷不存在");
                int id = nextId(answers, "id");
                answers.add(o("id", id, "uid", me, "paperId", n(p, "id"), "bankId", n(p, "bankId"), "p2bId", n(p, "p2bId"), "status", "N", "begin", now()));
                return ok(o("id", id));
            }
            case "usr/get-paper": {
                JsonObject p = paper(r.n("id"));
                if (p == null) return err(1, "试卷不存在");
                return ok(o("id", n(p, "id"), "name", s(p, "name"), "qParse", arr(groups(p).stream().map(g -> o("name", g.name,
                        "questions", arr(g.qs.stream().map(q -> o("id", n(q.q, "id"), "seq", q.seq, "score", g.score, "p2qId", n(p, "id") * 100 + q.seq,
                                "type", n(q.q, "type"), "qGrp", g.id, "desc", s(q.q, "desc"), "options", q.q.get("options")))))))));
            }
            case "usr/submit-answer": {
                JsonObject a = find(answers, "id", r.n("aId"));
                if (a == null || n(a, "uid") != me) return err(1, "作答记录不存在");
                if (!s(a, "status").equals("N")) return err(2, "试卷已经提交");
                JsonArray given;
                try {
                    given = JsonParser.parseString(r.p("a")).getAsJsonArray();
                } catch (Exception e) {
                    return err(3, "答案格式错误");
                }
                a.add("items", given);
                boolean manual = false;
                int score = 0;
                for (Group g : groups(paper(n(a, "paperId"))))
                    for (Q q : g.qs) {
                        manual |= n(q.q, "type") == 40;
                        if (n(q.q, "type") != 40 && right(q.q, mine(given, n(q.q, "id")))) score += g.score;
                    }
                a.addProperty("score", score);
                a.addProperty("submitTime", "" + System.currentTimeMillis());
                a.addProperty("status", manual ? "REMARKING" : "REMARKED");
                return ok(s(a, "status"));
            }
            case "usr/chk-analyze": {
                JsonObject a = find(answers, "id", r.n("aId"));
                if (a == null) return err(1, "作答记录不存在");
                JsonObject res = o("id", n(a, "id"), "status", s(a, "status"), "submitTime", s(a, "submitTime"), "submitTime2", s(a, "submitTime").isEmpty() ? 0 : Long.parseLong(s(a, "submitTime")),
                        "score", s(a, "status").equals("REMARKED") ? s(a, "score") : "", "analyze", new JsonArray(), "answer", new JsonArray());
                if (s(a, "status").equals("REMARKED"))
                    for (Group g : groups(paper(n(a, "paperId"))))
                        for (Q q : g.qs) {
                            int id = n(q.q, "id");
                            List<String> given = mine(a.getAsJsonArray("items"), id);
                            res.getAsJsonArray("analyze").add(o("id", id, "answer", ans(n(q.q, "type"), strings(q.q.getAsJsonArray("answer"))), "analyze", s(q.q, "analyze")));
                            res.getAsJsonArray("answer").add(o("qId", id, "answer", ans(n(q.q, "type"), given), "remark", "", "isRight", n(q.q, "type") != 40 && right(q.q, given)));
                        }
                return ok(res);
            }
            default:
                return null;
        }
    }

    JsonObject paper(int id) {
        return find(papers, "id", id);
    }

    /** uid's record for a paper as the course lists carry it: a_status, answerIds, submitTime (a date, which the marking screen shows). */
    JsonObject record(Integer uid, int paperId) {
        List<JsonObject> mine = where(answers, a -> uid != null && n(a, "uid") == uid && n(a, "paperId") == paperId).collect(Collectors.toList());
        JsonObject last = mine.isEmpty() ? null : mine.get(mine.size() - 1);
        return o("a_status", s(last, "status"), "answerIds", mine.stream().map(a -> s(a, "id")).collect(Collectors.joining(",")), "submitTime", s(last, "submitTime").isEmpty() ? "" : new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(Long.parseLong(s(last, "submitTime")))));
    }

    int best(Integer uid, int paperId) {
        return where(answers, a -> uid != null && n(a, "uid") == uid && n(a, "paperId") == paperId && s(a, "status").equals("REMARKED")).mapToInt(a -> n(a, "score")).max().orElse(0);
    }

    private static final class Q {
        final JsonObject q;
        final int seq;

        Q(JsonObject q, int seq) {
            this.q = q;
            this.seq = seq;
        }
    }

    private static final class Group {
        final String name, id;
        final int score;
        final List<Q> qs = new ArrayList<>();

        Group(String name, String id, int score) {
            this.name = name;
            this.id = id;
            this.score = score;
        }
    }

    private List<Group> groups(JsonObject p) {
        List<Group> out = new ArrayList<>();
        int seq = 0;
        for (JsonElement e : p.getAsJsonArray("groups")) {
            JsonObject g = e.getAsJsonObject();
            Group grp = new Group(s(g, "name"), "G" + (out.size() + 1), n(g, "score"));
            for (JsonElement q : g.getAsJsonArray("q")) grp.qs.add(new Q(find(questions, "id", q.getAsInt()), ++seq));
            out.add(grp);
        }
        return out;
    }

    /** The aItem list the user gave for question qId, or an empty list. */
    private static List<String> mine(JsonArray given, int qId) {
        if (given != null) for (JsonElement e : given) {
            JsonObject x = e.getAsJsonObject();
            if (n(x, "qId") == qId && x.has("aItem")) {
                List<String> v = strings(x.getAsJsonArray("aItem"));
                return v.size() == 1 && v.get(0).isEmpty() ? new ArrayList<>() : v;
            }
        }
        return new ArrayList<>();
    }

    private static List<String> strings(JsonArray a) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsString());
        return out;
    }

    /** Blanks (35) match place by place; choices match as a set of option codes. */
    private static boolean right(JsonObject q, List<String> given) {
        List<String> want = strings(q.getAsJsonArray("answer"));
        if (n(q, "type") == 35) {
            if (given.size() != want.size()) return false;
            for (int i = 0; i < want.size(); i++) if (!want.get(i).trim().equalsIgnoreCase(given.get(i).trim())) return false;
            return true;
        }
        return sorted(String.join("", want)).equals(sorted(String.join("", given)));
    }

    private static String sorted(String s) {
        char[] c = s.replaceAll("\\s", "").toUpperCase().toCharArray();
        Arrays.sort(c);
        return new String(c);
    }

    /** Answers in the stored form [[{"content":..}],..]: one entry per blank for type 35, else all codes in one entry. */
    private static String ans(int type, List<String> v) {
        JsonArray outer = new JsonArray();
        List<String> parts = type == 35 ? v : v.isEmpty() ? v : List.of(String.join("", v));
        for (String x : parts) {
            JsonArray inner = new JsonArray();
            inner.add(o("content", x));
            outer.add(inner);
        }
        return outer.toString();
    }
}
