// Stand-in for the outside IM library: one chat message as the IM client sends, receives and stores it.
package org.cny.jwf.im;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class Msg implements Serializable {
    private static final long serialVersionUID = 1L;

    public String i; // message id
    public String s; // sender
    public String[] r; // receivers
    public String a; // conversation key
    public int t; // type
    public byte[] c; // content
    public int status;
    public long time;
    public long idx;
    public float rate;

    public Msg() {
    }

    public Msg(String s, String r, int t, byte[] c, int status) {
        this.s = s;
        this.r = new String[] { r };
        this.t = t;
        this.c = c;
        this.status = status;
    }

    public void setCs(String cs) {
        this.c = cs.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        return "i:" + i + ",s:" + s + ",r:" + Arrays.toString(r) + ",a:" + a + ",t:" + t + ",c:"
                + (c == null ? null : new String(c, StandardCharsets.UTF_8)) + ",status:" + status + ",time:" + time + ",idx:" + idx;
    }
}
