/*
 * Persists a map from network key (Wi‑Fi BSSID or mobile network id) to a colon-separated operator
 * value in a private app file, serialized as a whole with Java object streams. saveOperator
 * reloads the file, inserts the entry, prunes stale entries at most once per 24 hours and rewrites
 * the file, while getWifiOperator reloads the file and looks up the key of the current connection.
 * All public methods synchronize on the class, so one load-modify-write cycle cannot interleave
 * with another. The time of the last prune is kept separately in SharedPreferences.
 */
package ralraro.config;

import android.content.Context;
import android.content.SharedPreferences;

import ralraro.network.NetworkUtil;
import ralraro.network.WifiAccessPoint;
import ralraro.log.WnsLogger;

import com.tencent.base.Global;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BssidOperatorCache
{
    private static String TAG = "ralraro.h.c";
    static String prefFileName = "wns_share_data";
    public static String dataKey = "EXTRA_DATAV1";
    /**
     * Working copy that every save replaces with a fresh load from the file; lookups never read it
     * and always go to the file.
     */
    private static Map bssidOperatorMap;

    /**
     * Returns null when the file is missing, cannot be opened or fails to deserialize, and logs
     * the failure instead of throwing, so callers must treat null as "no entries yet".
     */
    public static synchronized Map loadOperatorMap()
    {
        ObjectInputStream objectInputStream = null;
        try
        {
            // Checking the absolute path first returns null quietly for a missing file instead of
            // letting openFileInput throw FileNotFoundException into the warning log.
            String filePath = Global.getContext().getFilesDir().getAbsolutePath() + File.separator + dataKey;
            if (!(new File(filePath)).exists())
            {
                return null;
            }
            FileInputStream inputStream = Global.getContext().openFileInput(dataKey);
            if (inputStream == null)
            {
                return null;
            }
            else
            {
                objectInputStream = new ObjectInputStream(new BufferedInputStream(inputStream));
                return (Map)objectInputStream.readObject();
            }
        }
        catch (Exception e)
        {
            WnsLogger.warn(TAG, "loadConfig fail", e);
        }
        finally
        {
            if (objectInputStream != null)
            {
                try
                {
                    objectInputStream.close();
                }
                catch (IOException e1)
                {
                    WnsLogger.warn(TAG, "loadConfig fail", e1);
                }
            }
        }
        return null;
    }

    /**
     * Read-modify-write of the whole file: an existing key is overwritten, so each key keeps only
     * its latest value. Any exception, including one from pruning, is logged, and if it happens
     * before the write starts the file stays unchanged.
     */
    public static synchronized void saveOperator(String bssid, String operator)
    {
        ObjectOutputStream objectOutputStream = null;
        try
        {
            bssidOperatorMap = loadOperatorMap();
            if (bssidOperatorMap != null)
            {
                bssidOperatorMap.put(bssid, operator);
            }
            else
            {
                bssidOperatorMap = new HashMap();
                bssidOperatorMap.put(bssid, operator);
            }
            // Pruning runs after the insert, so the new entry itself is dropped if its timestamp
            // field is already older than the expiry window.
            cleanExpired(bssidOperatorMap);
            // MODE_PRIVATE truncates the file and replaces its previous content.
            FileOutputStream fileStream = Global.getContext().openFileOutput(dataKey, Context.MODE_PRIVATE);
            objectOutputStream = new ObjectOutputStream(new BufferedOutputStream(fileStream));
            objectOutputStream.writeObject(bssidOperatorMap);
        }
        catch (Exception e1)
        {
            WnsLogger.warn(TAG, "saveConfig fail", e1);
        }
        finally
        {
            if (objectOutputStream != null)
            {
                try
                {
                    objectOutputStream.close();
                }
                catch (IOException e2)
                {
                    WnsLogger.warn(TAG, "saveConfig fail", e2);
                }
            }
        }
    }


    /**
     * Keys the lookup on the active connection: the BSSID on Wi‑Fi, the network id on mobile, and
     * nothing otherwise, which yields null. The stored value is split on ":" and its first field
     * is returned, so "A:5000" gives "A"; a value of ":" splits to an empty array and yields null.
     */
    public static synchronized String getWifiOperator()
    {
        String bssid = null;

        try
        {
            Map operatorMap = loadOperatorMap();
            if (operatorMap == null) {
                return null;
            }
            if (NetworkUtil.isWifi()) {
                bssid = WifiAccessPoint.getBssid();
            } else if (NetworkUtil.isMobile()) {
                bssid = NetworkUtil.getNetworkId();
            }
            if (bssid != null)
            {
                String operator = (String)operatorMap.get(bssid);
                if (operator == null) {
                    return null;
                }
                String[] operatorVec = operator.split(":");
                if ((operatorVec != null) && (operatorVec.length > 0)) {
                    return operatorVec[0];
                }
            }
        }
        catch (Exception e)
        {
            WnsLogger.warn(TAG, "read wifi operator by bssid fail", e);
        }
        return null;
    }

    /**
     * Removes entries whose second colon field, parsed as epoch milliseconds, is older than the
     * expiry window. It runs at most once per 86,400,000 ms (24 hours) after the "check_time"
     * preference, which defaults to 0, so the first call always proceeds. Values with fewer than
     * two fields are kept. A non-numeric second field throws NumberFormatException out to the
     * caller, and check_time is then not updated.
     */
    private static void cleanExpired(Map operatorMap)
    {
        if ((operatorMap == null) || (operatorMap.isEmpty())) {
            return;
        }
        Context context = Global.getContext();
        if (context == null) {
            return;
        }
        SharedPreferences sharedPrefs = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        long checkTime = sharedPrefs.getLong("check_time", 0L);
        long currTime = System.currentTimeMillis();
        if (currTime - checkTime <= 86400000L) {
            return;
        }
        ConfigManager configManager = ConfigManager.getInstance();
        ConfigSection configSection = configManager.getConfigStore();
        // The default window is 2,592,000,000 ms (30 days) and can be overridden by
        // "ClearExpireOperator" in the config store; for example, an entry stamped 31 days ago is
        // removed.
        long expiredValue = 2592000000L;
        if (configSection != null) {
            expiredValue = configSection.getLong("ClearExpireOperator", 2592000000L);
        }
        // Keys are collected first and removed afterwards because removing from the map while
        // iterating its key set can throw ConcurrentModificationException.
        List removeList = new ArrayList();
        for (Iterator bssidIter = operatorMap.keySet().iterator(); bssidIter.hasNext(); ) {
            String bssid = (String)bssidIter.next();
            String operator = (String)operatorMap.get(bssid);
            String[] operatorVec = operator.split(":");
            if ((operatorVec != null) && (operatorVec.length >= 2)) {
                long bssidTime = Long.parseLong(operatorVec[1]);
                if (System.currentTimeMillis() - bssidTime > expiredValue) {
                    removeList.add(bssid);
                }
            }
        }
        for (Iterator removIter = removeList.iterator(); removIter.hasNext(); ) {
            String removeKey = (String)removIter.next();
            operatorMap.remove(removeKey);
        }
        removeList.clear();
        // The check time is recorded only after a completed pass, so an early return or an
        // exception leaves the next save free to try again.
        SharedPreferences.Editor sharedEditor = sharedPrefs.edit();
        sharedEditor.putLong("check_time", System.currentTimeMillis());
        sharedEditor.commit();
    }
}
