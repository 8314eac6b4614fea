/*
 * Persists a SinaToken's uid, access token and expiry time in a private SharedPreferences file and
 * builds a token back from it. Both methods are static synchronized, so a save and a fetch in one
 * process never interleave.
 */
package com.obrabex.libs.platform.sina;

import android.content.Context;
import android.content.SharedPreferences;

public class SinaTokenKeeper {
    
    public static synchronized void save(Context context, SinaToken token) {
        if(null == context || null == token)
            return;
        SharedPreferences preferences = context.getSharedPreferences(
                "com_obrabex_libs_platform_sina_token_keeper", 
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("uid", token.getUid());
        editor.putString("access_token", token.getAccessToken());
        editor.putLong("expire_time", token.getExpireTime());
        // commit writes before returning; its success flag is ignored.
        editor.commit();
    }
    
    public static synchronized SinaToken fetch(Context context) {
        if(null == context)
            return null;
        SharedPreferences preferences = context.getSharedPreferences(
                "com_obrabex_libs_platform_sina_token_keeper", 
                Context.MODE_PRIVATE);
        // With nothing saved, fetch still returns a token built from empty strings and expiry 0,
        // not null.
        String uid = preferences.getString("uid", "");
        String accessToken = preferences.getString("access_token", "");
        long expireTime = preferences.getLong("expire_time", 0);
        SinaToken token = new SinaToken(uid, accessToken, expireTime);
        return token;
    }

}
