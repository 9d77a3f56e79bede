/*
 * Reacts to a login broadcast. It ignores the broadcast when the "token" extra is empty or equals
 * the token ImDbI loads for the service. Otherwise it saves the "userData" extra and the token
 * into AppUserData and asks ImSrv to log in with that token.
 */
package com.dy.imsa.srv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dy.imsa.util.AppUserData;

import org.cny.awf.util.Util;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UsrLoginBc extends BroadcastReceiver {

    private static Logger L = LoggerFactory.getLogger(UsrLoginBc.class);

    protected ImSrv im;

    public UsrLoginBc(ImSrv im) {
        this.im = im;
    }

    /**
     * 向服务子系统提供登陆状态变更的接口,当用户登录成功后,可以发送登陆广播包,同时携带相关的登陆信息
     * (extra "token" 与 "userData")
     *
     * @param ctx 上下文(android的基类)
     * @param it  action
     */
    public void onReceive(Context ctx, Intent it) {
        String token = it.getStringExtra("token");
        if (Util.isNullOrEmpty(token)) {
            L.warn("login broadcase receive token is empty");
            return;
        }

        // A token equal to the stored one means this login is already in place, so no second login
        // is started.
        if (token.equals(ImDbI.loadUsrToken_(this.im))) {
            L.warn("not need relogin");
            return;
        }
        // Any exception from storing the data or from doUsrLi is logged and dropped, so onReceive
        // always returns normally.
        try {
            String userData = it.getStringExtra("userData");
            AppUserData.mData.put(AppUserData.KEY_USER_DATA, userData);
            AppUserData.mData.put(AppUserData.KEY_USER_TOKEN, token);
            this.im.doUsrLi(token);
        } catch (Exception e) {
            L.warn("user login err:", e);
        }
    }

}
