/*
 * Saves and loads ProfileEntry objects in private shared preferences, one per network key. Each
 * entry is stored as text: Java serialization followed by ByteCodec encoding, and the reverse on
 * load.
 */
package ralraro.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.base.Global;
import com.tencent.base.util.DataUtil;

import ralraro.codec.ByteCodec;

/**
 * Keeps a ProfileEntry per network key in the "wns_server_profile" preferences (serialized, Base64).
 */
public class ProfileStore {

    private SharedPreferences prefs() {
        return Global.getContext().getSharedPreferences("wns_server_profile", Context.MODE_PRIVATE);
    }

    /**
     * A null key, a missing entry, undecodable text or an object of another type all return null,
     * never an exception.
     */
    public ProfileEntry load(String key) {
        if (key == null) {
            return null;
        }
        String text = prefs().getString(key, null);
        if (text == null) {
            return null;
        }
        try {
            Object o = DataUtil.deserialize(ByteCodec.decode(text));
            return o instanceof ProfileEntry ? (ProfileEntry) o : null;
        } catch (Exception e) {
            return null;
        }
    }

    public boolean save(String key, ProfileEntry entry) {
        if (key == null || entry == null) {
            return false;
        }
        try {
            // commit writes synchronously and returns whether the write succeeded; a serialization
            // IOException also returns false.
            return prefs().edit().putString(key, ByteCodec.encode(DataUtil.serialize(entry))).commit();
        } catch (java.io.IOException e) {
            return false;
        }
    }
}
