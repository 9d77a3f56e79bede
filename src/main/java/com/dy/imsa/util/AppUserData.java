/*
 * Process-wide static store for login data, written by UsrLoginBc and read through typed getters.
 * getUserData parses the stored JSON string each time it is called.
 */
package com.dy.imsa.util;

import com.dy.imsa.bean.SsoDataUsr;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class AppUserData {

    public final static String KEY_USER_DATA = "user_data";
    public final static String KEY_USER_TOKEN = "user_token";
    /**
     * One shared map for the whole process; the keys above are the only ones the getters read.
     */
    public final static HashMap<String, Object> mData = new HashMap<>();

    /**
     * Returns null when there is no entry, when the entry is not a String, or when Gson fails to
     * parse it.
     */
    public static SsoDataUsr getUserData() {
        Object obj = mData.get(KEY_USER_DATA);
        SsoDataUsr sdu = null;
        if (obj != null && obj instanceof String) {
            Gson gson = new Gson();
            try {
                sdu = gson.fromJson((String) obj, new TypeToken<SsoDataUsr>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return sdu;
    }

    /**
     * Null when no token is stored; a non-String value under the key makes the cast throw.
     */
    public static String getToken() {
        String token = (String) mData.get(KEY_USER_TOKEN);
        return token;
    }

}
