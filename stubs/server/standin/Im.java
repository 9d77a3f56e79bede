// Stand-in for the IM info (SRV-I) and directory (SRV-D) servers; addresses are "U-<uid>" and the groups' "G-…".
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static standin.StandIns.*;

final class Im implements StandIns.Backend {
    @Override
    public Object handle(StandIns.Req r) {
        Integer me = r.uid();
        switch (r.path) {
            case "get-usr-info":
                if (me == null) return err(301, "登录已过期，请重新登录");
                return ok(o("chatGrp", arr(where(rcp.groups, g -> has(g.getAsJsonArray("users"), me))
                        .map(g -> o("gname", s(g, "name"), "chatGrp", o("Collection", "chat_grp", "Id", s(g, "id").substring(2), "Database", "im"))))));
            case "get-grp-info": {
                if (me == null) return err(301, "登录已过期，请重新登录");
                JsonObject g = find(rcp.groups, "id", r.p("gid"));
                if (g == null) return err(1, "群不存在");
                JsonObject sg = find(seed().getAsJsonObject("rcp").getAsJsonArray("groups"), "name", s(g, "name"));
                JsonObject c = sg == null ? null : rcp.course(n(sg, "cid"));
                List<Integer> ts = c == null ? List.of() : Stream.concat(Stream.of(n(c, "user")), all(c.getAsJsonArray("guideNames")).map(x -> n(x, "uid"))).collect(Collectors.toList());
                return ok(o("course", c == null ? null : o("id", n(c, "id"), "name", s(c, "name"), "imgs", s(c, "imgs"), "userName", sso.name(n(c, "user")),
                                "teachPrice", n(c, "teachPrice"), "joinCnt", where(rcp.purchases, p -> n(p, "cid") == n(c, "id")).count()),
                        "teachers", arr(ints(g.getAsJsonArray("users")).filter(ts::contains).map(rcp::rinfoUser)),
                        "students", arr(ints(g.getAsJsonArray("users")).filter(u -> !ts.contains(u)).map(rcp::rinfoUser))));
            }
            case "client-srv-list":
                return ok(waiters());
            case "usr/api/listRinfo": {
                List<JsonObject> out = new ArrayList<>();
                if (!r.p("tr").isEmpty()) out.add(rcp.rinfo(r.p("tr")));
                else if (!r.p("tuid").isEmpty()) out.add(rcp.rinfoUser(r.n("tuid")));
                else if (me == null) return err(301, "登录已过期，请重新登录");
                else {
                    out.add(rcp.rinfoUser(me));
                    if (!"1".equals(r.p("self"))) out.addAll(rcp.rinfos(me));
                }
                return ok(arr(out.stream().filter(Objects::nonNull)));
            }
            case "usr/api/doPcm":
                if (me == null) return err(301, "登录已过期，请重新登录");
                if (r.p("r").isEmpty()) return err(1, "没有接收者");
                return ok(ImServer.push(r.p("s"), r.p("r").split(","), r.n("t"), r.p("c")));
            default:
                return null;
        }
    }

    private static JsonArray waiters() {
        JsonArray out = new JsonArray();
        rcp.waiters().forEach(u -> out.add(o("uuid", "U-" + u, "alias", sso.name(u), "img", sso.img(u))));
        return out;
    }
}
