package ralraro.timer;

import android.text.TextUtils;

import ralraro.codec.ByteCodec;
import ralraro.log.WnsLogger;

import com.tencent.base.util.DataUtil;
import com.tencent.wns.client.data.Option;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/** 定时中心功能 */
public class TimerCenter {

    public interface TimerListener {
        /**定时器通知
         *
         * @param key 定时任务的业务标识
         * @param isExpired 定时任务是否超时，true 表示超时
         * @param keepAlive 通知是否为了保活
         */
        void onTimer(String key, boolean isExpired, boolean keepAlive);
    }



    /**
     * Built eagerly at class load, so the stored timers are restored before the first call to
     * getInstance.
     */
    private static TimerCenter instance = new TimerCenter();
    private ConcurrentHashMap timers = new ConcurrentHashMap();  ; // 所有timer保存的地方

    private TimerCenter() {
        loadFromStorage();
    }

    public static TimerCenter getInstance() {
        return instance;
    }

    // load timers from self defined storage
    private void loadFromStorage() {
        // Timers persist under the option key "WnsTimerCenter" as one encoded serialized snapshot
        // of the whole map.
        String timerStorage = Option.getString("WnsTimerCenter", "");
        if (!TextUtils.isEmpty(timerStorage)) restoreTimers(timerStorage);
    }

    // save timer to storage
    private void saveToStorage() {
        String timerSnapShot = serializeTimers();
        // An empty map serializes to null, which removes the stored entry instead of writing an
        // empty value.
        if (!TextUtils.isEmpty(timerSnapShot)) {
            Option.putString("WnsTimerCenter", timerSnapShot).commit();
        } else {
            Option.remove("WnsTimerCenter").commit();
        }
    }

    // serialize timer content
    private String serializeTimers() {
        if (timers.isEmpty()) {
            return null;
        }

        try {
            byte[] data = DataUtil.serialize(timers);
            if (data != null) return ByteCodec.encode(data);
        } catch (IOException ex) {
            WnsLogger.warn("WnsTimerCenter", "", ex);
        }
        return null;
    }

    private void restoreTimers(String json) {
        try {
            byte[] data = ByteCodec.decode(json);
            if (data != null) {
                ConcurrentHashMap timerList = (ConcurrentHashMap) DataUtil.deserialize(data);
                if (null != timerList && timerList.size() > 0) {
                    // A stored map that is empty or unreadable leaves the current map untouched; a
                    // non-empty one replaces it wholesale.
                    timers = timerList;
                }
            }

        } catch (OptionalDataException ex) {
            WnsLogger.warn("WnsTimerCenter", "", ex);
        } catch (ClassNotFoundException ex) {
            WnsLogger.warn("WnsTimerCenter", "", ex);
        } catch (IOException ex) {
            WnsLogger.warn("WnsTimerCenter", "", ex);
        }

    }

    /**
     * add a timer
     * @param key tag to find the business that added timer
     * @param startTime start of the timer. unix timer
     * @param endTime end of the timer. unix timer
     * @param keepAlive indicate wether the timer is to keep alive
     * @return 0 on success
     */
    public synchronized int addTimer(String key, long startTime, long endTime, boolean keepAlive) {

        if (TextUtils.isEmpty(key)) return -1;
        if (startTime >= endTime) return -1;
        // Times are compared with System.currentTimeMillis, so start and end must be in
        // milliseconds despite being called unix time.
        if (endTime <= System.currentTimeMillis()) return -1;

        TimerEntry entry = new TimerEntry(key, startTime, endTime, keepAlive);
        // Putting an existing key replaces that timer, so each key holds at most one timer.
        timers.put(key, entry);

        // Every change rewrites the whole snapshot, so cost grows with the number of timers.
        saveToStorage();

        return 0;
    }

    /** remove the timer with the given key. a key ending with '*' removes
     * all timers with that prefix.
     * @param key timer with same name
     * @return 0 on success, -1 if not found, or the number removed for a prefix
     */
    public synchronized int removeTimer(String key) {
        // An empty key returns 0, the same as success, not -1.
        if (TextUtils.isEmpty(key)) return 0;

        if (key.endsWith("*")) {
            // "abc*" removes every key starting with "abc" and returns the count; a bare "*"
            // leaves an empty prefix, which removes nothing and returns 0.
            return removeTimersWithPrefix(key.substring(0, key.length() - 1));
        }

        TimerEntry entry = (TimerEntry) timers.remove(key);
        if (entry != null) {
            saveToStorage();
        }
        return entry == null ? -1 : 0;
    }

    /** remove timer with same prefix
     * @param prefix prefix of key word
     * @return number of timer removed
     */
    public synchronized int removeTimersWithPrefix(String prefix) {
        if (TextUtils.isEmpty(prefix)) return 0;
        int count = 0;
        for (Iterator i = timers.keySet().iterator(); i.hasNext(); ) {
            String key = (String) i.next();
            if (key.startsWith(prefix)) {
                // Removing while iterating is allowed because the map is a ConcurrentHashMap.
                if (timers.remove(key) != null) count++;
            }
        }

        if (count > 0) saveToStorage();
        return count;
    }

    /** check timers end time. fire overdue timer events
     * @param l timer event listener
     * @return timer events has fired .
     */
    public synchronized int fireExpired(TimerListener l) {
        if (null == l) return -1;

        long nowUnixTime = System.currentTimeMillis();
        boolean dirty = false;
        int count = 0;
        for (Iterator i = timers.values().iterator(); i.hasNext(); ) {

            TimerEntry entry = (TimerEntry) i.next();

            // notify timers in their active window; remove and notify expired ones
            boolean attimer = false;
            // Both ends are inclusive: at now == endTime the timer still fires as active and is
            // kept; it expires only on a later check.
            if (nowUnixTime >= entry.startTime && nowUnixTime <= entry.endTime) {
                attimer = true;
                l.onTimer(entry.key, false, entry.keepAlive);
            } else if (nowUnixTime > entry.endTime) {
                // An expired timer fires exactly once with isExpired true, then is gone; timers
                // whose start is still ahead do not fire.
                timers.remove(entry.key);

                attimer = true;
                dirty = true;
                l.onTimer(entry.key, true, entry.keepAlive);
            }

            // The count covers both active and expired notifications from this pass.
            if (attimer) count++;
        }

        if (dirty) saveToStorage();

        return count;
    }

    /** check if timer with specified tag exist.
     * @param key tag of timer
     * @return true if exist
     */
    public synchronized boolean hasTimer(String key) {

        if (TextUtils.isEmpty(key)) return false;

        if (key.endsWith("*")) {
            return hasTimerWithPrefix(key.substring(0, key.length() - 1));
        }

        return hasExactTimer(key);
    }

    private boolean hasTimerWithPrefix(String prefix) {
        for (Iterator i = timers.keySet().iterator(); i.hasNext(); ) {
            String key = (String) i.next();
            if (key.startsWith(prefix)) return true;
        }
        return false;
    }

    private boolean hasExactTimer(String key) {
        return timers.containsKey(key);
    }

}
