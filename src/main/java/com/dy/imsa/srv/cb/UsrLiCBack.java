/*
 * Collects the outcome of a login request into public fields that the caller reads once a
 * synchronous request returns. onSuccess copies code, msg and the token, and onError keeps the
 * failure.
 */
package com.dy.imsa.srv.cb;

import java.util.Map;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.cres.CRes;

/**
 * Login response holder for synchronous requests ({code,msg,data:{token}}).
 */
public class UsrLiCBack extends CRes.HResMapCallback {

    /**
     * Stays -1 when onSuccess never ran, as after an error.
     */
    public int code = -1;
    public String msg;
    public String token;
    public Throwable err;

    @Override
    public void onSuccess(CBase c, HResp res, CRes<Map<String, Object>> data) throws Exception {
        code = data.code;
        msg = data.msg;
        // The token is set only for code 0 with a non-null token entry; otherwise it stays null.
        if (code == 0 && data.data != null && data.data.get("token") != null) {
            token = data.data.get("token").toString();
        }
    }

    @Override
    public void onError(CBase c, CRes<Map<String, Object>> cache, Throwable err) throws Exception {
        this.err = err;
    }
}
