/*
 * Holds a message together with a time and a sent flag; msg is assigned outside the constructor.
 */
package com.dy.imsa.srv.ent;

import org.cny.jwf.im.Msg;

public class MsgBcStatus {

    public boolean sended;
    public long time;
    public Msg msg;

    public MsgBcStatus(long time, boolean sended) {
        this.time = time;
        this.sended = sended;
    }

}
