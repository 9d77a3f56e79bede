// Stand-in for the sign-in server: seeded users, a new token per login, token checks.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static standin.StandIns.*;

final class Sso implements StandIns.Backend {
    private final JsonArray users;
    private int next;

    Sso(JsonObject seed) {
        users = seed.getAsJsonArray("users").deepCopy();
        next = n(seed, "nextUid");
    }

    @Override
    public Object handle(StandIns.Req r) {
        switch (r.path) {
            case "sso/api/login": {
                JsonObject u = find(users, "usr", r.p("usr"));
                if (u == null || s(u, "pwd").isEmpty() || !s(u, "pwd").equals(r.p("pwd"))) return err(1, "用户名或密码错误");
                return ok(o("token", login(u), "usr", usr(u)));
            }
            case "sso/api/register": {
                String name = r.p("usr").trim(), pwd = r.p("pwd");
                if (name.isEmpty() || pwd.length() < 6 || pwd.length() > 16) return err(2, "用户名或密码格式错误");
                if (find(users, "usr", name) != null) return err(1, "该账号已被注册");
                JsonObject u = add(name, pwd);
                r.headers.put("Set-Cookie", "token=" + login(u) + "; Path=/");
                return ok(usr(u));
            }
            case "sso/api/auth": {
                JsonObject u = user(r.uid());
                return u == null ? err(1, "登录已失效") : ok(usr(u));
            }
            case "sso/api/logout":
                TOKENS.remove(r.p("token"));
                return ok("");
            case "sso/api/anonymousLogin": {
                JsonObject u = add("游客", "");
                return ok(o("token", login(u), "usr", usr(u)));
            }
            default:
                return null;
        }
    }

    private String login(JsonObject u) {
        String t = token();
        TOKENS.put(t, s(u, "tid"));
        return t;
    }

    private JsonObject add(String name, String pwd) {
        JsonObject u = o("tid", next++, "usr", name, "pwd", pwd, "attrs", new JsonArray());
        users.add(u);
        return u;
    }

    JsonObject user(Integer uid) {
        return uid == null ? null : find(users, "tid", uid);
    }

    String name(int uid) {
        JsonObject u = user(uid);
        return u == null ? "" : s(u, "usr");
    }

    String img(int uid) {
        JsonObject u = user(uid);
        return u == null || s(u, "img").isEmpty() ? "http://images.example/img/student.png" : s(u, "img");
    }

    /** The user as the sign-in replies carry it: tid, usr, attrs. */
    JsonObject usr(JsonObject u) {
        JsonArray attrs = new JsonArray();
        int i = 0;
        for (JsonElement e : u.getAsJsonArray("attrs")) {
            JsonObject a = e.getAsJsonObject();
            attrs.add(o("tid", ++i, "a_key", s(a, "a_key"), "a_name", s(a, "a_name"), "s_val", s(a, "s_val"), "n_val", 0, "val_t", "S",
                    "uid", n(u, "tid"), "oid", 0, "gno", 0, "ns", "", "status", "N", "type", s(a, "type")));
        }
        return o("tid", n(u, "tid"), "usr", s(u, "usr"), "attrs", attrs);
    }

    /** The profile the student-info screens show. */
    JsonObject info(int uid) {
        JsonObject u = user(uid), su = u == null ? o("tid", uid, "usr", "", "attrs", new JsonArray()) : usr(u);
        su.addProperty("userSex", s(u, "sex"));
        su.addProperty("userAge", s(u, "age"));
        su.addProperty("userAddr", s(u, "addr"));
        return su;
    }
}
