// Stand-in for the outside IM library: the login of one connection (user id and token) and a command's result.
package org.cny.jwf.netw.bean;

import java.io.Serializable;

public class Con implements Serializable {
    private static final long serialVersionUID = 1L;

    public String r;
    public String token;

    public static class Res implements Serializable {
        private static final long serialVersionUID = 1L;

        public int code;
        public String err;
        public Con res;

        @Override
        public String toString() {
            return "code:" + code + ",err:" + err + (res == null ? "" : ",r:" + res.r);
        }
    }
}
