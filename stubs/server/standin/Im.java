// Stand-in for the IM info (SRV-I) and directory (SRV-D) servers; addresses are "U-<uid>" and the groups' "G-…".
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import static standin.StandIns.*;

final class Im implements StandIns.Backend {
    @Override
    public Object handle(StandIns.Req r) {
        Integer me = r.uid();
        switch (r.path) {
            case "get-usr-info":
                if (me == null) return err(301, "登录已过期，请重新登录");
                return ok(o("chatGrp", arr(where(rcp.groups, g -> has(g.getAsJsonArray("users"), me))
                        .map(g -> o("gname", s(g, "name"), "chatGrp", o("Collection", "chat_grp", "Id", s(g, "id"), "Database", "im"))))));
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
