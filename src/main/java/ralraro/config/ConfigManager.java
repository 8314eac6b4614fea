/*
 * Keeps two persisted configuration sets, a core one and a business one, each a map from section
 * name to a key/value map, stored in private files in a custom Externalizable format. The eagerly
 * created singleton loads the core file at construction and pushes it into ConfigSection and
 * NetworkDefaults, while the business file loads lazily on first use. updateConfig hands a payload
 * of encoded sections to ConfigUpdateTask on TaskExecutor. That task decodes the payload, merges
 * six named sections into the core set and all sections into the business set, saves both,
 * refreshes the two stores from a business snapshot and notifies observers. wnsLock guards the
 * core data and busiLock guards the business data.
 */
package ralraro.config;

import android.content.Context;
import android.util.Log;

import ralraro.log.DebugLog;
import ralraro.log.WnsLogger;
import ralraro.thread.TaskExecutor;

import com.qq.jce.wup.UniAttribute;
import com.tencent.base.Global;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Externalizable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Set;

public class ConfigManager extends Observable
{
    private static final String TAG = "ConfigManager";
    /**
     * Created when the class initializes, so Global.getContext() must already return a context
     * then; otherwise no file is read and saves are skipped until initContext runs again.
     */
    private static ConfigManager instance = new ConfigManager();
    ConfigData wnsConfig;
    ConfigData busiConfig;
    ConfigSection configStore = null;
    NetworkDefaults configHelper = null;
    String busiConfigFileName = "wns_configBusiV1";
    String wnsConfigFileName = "wns_configWnsV1";
    Context context = null;
    /**
     * Guards wnsConfig, as busiLock guards busiConfig; the update task takes the two locks one
     * after the other and never nests them.
     */
    Object wnsLock = new Object();
    Object busiLock = new Object();

    // 私有的。。
    private ConfigManager()
    {
        long begin = System.currentTimeMillis();
        configStore = new ConfigSection();
        configHelper = new NetworkDefaults();
        initContext();
        DebugLog.perf("ConfigManager init=" + (System.currentTimeMillis() - begin));
    }

    public static ConfigManager getInstance()
    {
        return instance;
    }

    /**
     * Because this is public, a later call re-reads the context and replaces the core config from
     * disk, dropping any unsaved in-memory changes.
     */
    public void initContext()
    {
        this.context = Global.getContext();
        loadWnsConfig();
    }

    /**
     * The map copy is taken under the lock but pushed to the stores after the lock is released, so
     * store updates never run while wnsLock is held. A missing or unreadable file leaves an empty
     * ConfigData and the stores untouched.
     */
    private void loadWnsConfig()
    {
        Map configMap = null;
        synchronized (wnsLock)
        {
            wnsConfig = loadConfig(wnsConfigFileName, this.context);
            if (wnsConfig != null)
            {
                configMap = copyConfigMap(wnsConfig.entries);
                WnsLogger.info(TAG, "config file exists!");
            }
            else
            {
                wnsConfig = new ConfigData();
                WnsLogger.error(TAG, "config file not exists!");
            }
        }
        applyToStores(configMap);
    }

    /**
     * Lazy load in which only the first call reads the file; busiLock is reentrant, so callers
     * that already hold it can call this.
     */
    final void ensureBusiConfig()
    {
        synchronized (busiLock)
        {
            if (busiConfig == null)
            {
                loadBusiConfig();
            }
            return;
        }
    }

    private void loadBusiConfig()
    {
        synchronized (busiLock)
        {
            busiConfig = loadConfig(busiConfigFileName, this.context);
            if (busiConfig != null)
            {
                WnsLogger.info(TAG, "busi config file exists!");
            }
            else
            {
                busiConfig = new ConfigData();
                WnsLogger.error(TAG, "busi config file not exists!");
            }
        }
    }

    public String getConfigName()
    {
        synchronized (wnsLock)
        {
            return wnsConfig.configName;
        }
    }

    public int getSequence()
    {
        synchronized (wnsLock)
        {
            return wnsConfig.sequence;
        }
    }

    /**
     * 加载配置
     */
    public ConfigData loadConfig(String fileName, Context context)
    {
        // Returns null for null arguments, a missing file, any read error, or a stored versionCode
        // other than CURRENT_VERSION_CODE (2), so an older file is dropped and the caller starts
        // from an empty ConfigData.
        if ((fileName == null) || (context == null))
        {
            return null;
        }
        ObjectInputStream objectInputStream = null;
        FileInputStream inputStream = null;
        try
        {
            String filePath = context.getFilesDir().getAbsolutePath() + File.separator + fileName;
            if (!(new File(filePath)).exists())
            {
                return null;
            }
            inputStream = context.openFileInput(fileName);
            if (inputStream == null)
            {
                return null;
            }
            ConfigData config = new ConfigData();
            objectInputStream = new ObjectInputStream(new BufferedInputStream(inputStream));
            // readExternal fills the fields in the order writeExternal wrote them, and the version
            // is checked only after the whole body has been read.
            config.readExternal(objectInputStream);
            try
            {
                if (config.versionCode == ConfigData.CURRENT_VERSION_CODE) {
                    return config;
                }
                WnsLogger.warn(TAG, "config versionCode not match, savedCode=" + config.versionCode + ", " + "expected versionCode=" + ConfigData.CURRENT_VERSION_CODE);
            }
            catch (Exception e)
            {
                WnsLogger.warn(TAG, "read config version code fail");
            }
            return null;
        }
        catch (Exception e)
        {
            Log.e(TAG, "loadConfig fail", e);
            return null;
        }
        finally
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException e1)
                {
                    WnsLogger.warn(TAG, "loadConfig fail", e1);
                }
            }
        }
    }

    /**
     * 更新configMap
     */
    public void updateConfig(final String configName, final int sequence, final Map configMap)
    {
        // A null or empty payload is ignored without scheduling anything; otherwise the work runs
        // asynchronously, so the change is not yet visible when this method returns.
        if ((configMap == null) || (configMap.isEmpty()))
        {
            return;
        }

        TaskExecutor.getInstance().execute(new ConfigUpdateTask(this, configMap, sequence, configName));
    }

    /**
     * Merges only these six sections into the core set and then always saves it, even when none of
     * them was present; other sections in the map reach only the business set. The caller must
     * hold wnsLock.
     */
    final void applyConfigMap(Map configMap)
    {
        if ((configMap == null) || (configMap.isEmpty()))
        {
            return;
        }
        mergeSection("LoginState", (Map)configMap.get("LoginState"), wnsConfig);
        mergeSection("WNSSettting", (Map)configMap.get("WNSSettting"), wnsConfig);
        mergeSection("TraceLog", (Map)configMap.get("TraceLog"), wnsConfig);
        mergeSection("ReportSetting", (Map)configMap.get("ReportSetting"), wnsConfig);
        mergeSection("WNSServerList", (Map)configMap.get("WNSServerList"), wnsConfig);
        mergeSection("WifiOptimalSer", (Map)configMap.get("WifiOptimalSer"), wnsConfig);
        saveConfigFile(this.wnsConfigFileName, wnsConfig);
    }

    /**
     * Turns a map of section name to encoded bytes into a map of section name to key/value map by
     * decoding each value with UniAttribute as UTF-8. Keys with null values are dropped, sections
     * left empty are omitted, and null is returned for null or empty input. Each value must be a
     * byte[], or the cast throws.
     */
    final Map decodeConfigMap(Map configMap)
    {
        if ((configMap == null) || (configMap.size() == 0))
        {
            return null;
        }
        // A capacity of size/0.75 + 1 lets the map hold every entry without resizing at HashMap's
        // default 0.75 load factor; for example, 6 sections give capacity 9.
        Map newConfigMap = new HashMap((int)(configMap.size() / 0.75D) + 1);
        Iterator sectionNames = configMap.keySet().iterator();
        while (sectionNames.hasNext()) {
            String sectionName = (String)sectionNames.next();
            UniAttribute attribs = new UniAttribute();
            attribs.setEncodeName("UTF-8");
            attribs.decode((byte[])configMap.get(sectionName));
            if (!attribs.isEmpty())
            {
                Map newAttribs = new HashMap((int)(attribs.size() / 0.75D) + 1);
                Iterator keys = attribs.getKeySet().iterator();
                while (keys.hasNext())
                {
                    String key = (String)keys.next();
                    if (attribs.get(key) != null) {
                        newAttribs.put(key, attribs.get(key));
                    }
                }
                if (!newAttribs.isEmpty()) {
                    newConfigMap.put(sectionName, newAttribs);
                }
            }
        }
        return newConfigMap;
    }

    /**
     * Null or empty maps are ignored, so the stores keep their previous values when nothing was
     * loaded.
     */
    final void applyToStores(Map configMap)
    {
        if ((configMap != null) && (!configMap.isEmpty()))
        {
            this.configStore.applyConfig(configMap);
            this.configHelper.applyConfig(configMap);
        }
    }

    /**
     * Writes the file only when mergeConfig reports a change.
     */
    public void mergeAndSave(Map configMap, String fileName, ConfigData configData)
    {
        if (configMap == null) {
            return;
        }
        boolean merged = mergeConfig(configMap, configData);
        if (merged) {
            saveConfigFile(fileName, configData);
        }
    }

    /**
     * Errors are logged and not rethrown, and with no context nothing is written.
     */
    private void saveConfigFile(String fileName, Externalizable externalizable)
    {
        ObjectOutputStream objectOutputStream = null;
        WnsLogger.info(TAG, "saving cfg to file " + fileName);
        if (this.context == null) {
            return;
        }
        try
        {
            FileOutputStream fileOutputStream = this.context.openFileOutput(fileName, Context.MODE_PRIVATE);
            objectOutputStream = new ObjectOutputStream(new BufferedOutputStream(fileOutputStream));
            externalizable.writeExternal(objectOutputStream);
        }
        catch (Exception e)
        {
            WnsLogger.warn(TAG, "saveConfig fail", e);
        }
        finally
        {
            try
            {
                if (objectOutputStream != null) {
                    objectOutputStream.close();
                }
            }
            catch (IOException e1)
            {
                WnsLogger.warn(TAG, "saveConfig fail", e1);
            }
        }
    }

    /**
     * Returns true if any section merged, and false when the target's entries or the given map is
     * null.
     */
    private boolean mergeConfig(Map configMap, ConfigData configData)
    {
        if ((configData.entries == null) || (configMap == null)) {
            return false;
        }
        boolean changed = false;
        Iterator sectionNameIter = configMap.keySet().iterator();
        while (sectionNameIter.hasNext())
        {
            String sectionName = (String)sectionNameIter.next();
            boolean sectionChanged = mergeSection(sectionName, (Map)configMap.get(sectionName), configData);
            if (sectionChanged) {
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Overlay merge in which keys from the update overwrite existing ones and keys found only in
     * the existing section remain. It reports true for any non-empty update even when every value
     * is unchanged, so mergeAndSave saves whenever at least one section has entries.
     */
    private boolean mergeSection(String sectionName, Map section, ConfigData configData)
    {
        if ((configData.entries == null) || (section == null) || (section.isEmpty())) {
            return false;
        }
        Map existedSection = (Map)configData.entries.get(sectionName);
        if (existedSection != null)
        {
            existedSection.putAll(section);
        }
        else
        {
            existedSection = new HashMap((int)(section.size() / 0.75D) + 1);
            existedSection.putAll(section);
            configData.entries.put(sectionName, existedSection);
        }
        return true;
    }

    /**
     * In-memory and on-disk form of one config set. The stream layout is sequence, versionCode,
     * configName and section count, then for each section its name, its item count and its
     * key/value pairs, with keys as UTF strings and values as serialized objects.
     */
    static final class ConfigData
            implements Externalizable
    {
        int sequence = 0;

        String configName = null;

        /**
         * Raising CURRENT_VERSION_CODE makes loadConfig reject every file written under the old
         * code.
         */
        int versionCode = CURRENT_VERSION_CODE;
        Map entries = new HashMap();
        static final int CURRENT_VERSION_CODE = 2;

        ConfigData()
        {
            this.configName = "";
            this.sequence = 0;
        }

        @Override
        public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException
        {
            this.sequence = input.readInt();
            this.versionCode = input.readInt();
            this.configName = input.readUTF();
            int totalSectionCount = 0;

            int sectionCount = input.readInt();
            // Section and item counts are acted on only when they lie between 1 and 999; any other
            // count reads nothing further.
            if ((sectionCount > 0) && (sectionCount < 1000))
            {
                Map section = null;
                while (sectionCount-- > 0)
                {
                    String sectionName = input.readUTF();
                    int itemCount = input.readInt();
                    if ((itemCount > 0) && (itemCount < 1000))
                    {
                        section = com.tencent.base.util.c.a();
                        while (itemCount-- > 0)
                        {
                            section.put(input.readUTF(), input.readObject());
                            totalSectionCount++;
                        }
                    }
                    if ((sectionName != null) && (section != null)) {
                        this.entries.put(sectionName, section);
                    }
                }
            }
            WnsLogger.info(TAG, "read cfg.size " + totalSectionCount);
        }

        @Override
        public void writeExternal(ObjectOutput output) throws IOException
        {
            output.writeInt(this.sequence);
            output.writeInt(this.versionCode);
            output.writeUTF(this.configName);
            int sectionCount = this.entries.size();
            output.writeInt(sectionCount);

            int totalSectionCount = 0;
            if (sectionCount > 0)
            {
                Iterator sectionIter = this.entries.entrySet().iterator();
                while (sectionIter.hasNext())
                {
                    Map.Entry sectionEntry = (Map.Entry)sectionIter.next();
                    String sectionName = (String)sectionEntry.getKey();
                    Map section = (Map)sectionEntry.getValue();

                    output.writeUTF(sectionName);
                    if (section != null)
                    {
                        output.writeInt(section.size());
                        Iterator itemIter = section.entrySet().iterator();
                        while (itemIter.hasNext())
                        {
                            Map.Entry entry = (Map.Entry)itemIter.next();
                            output.writeUTF((String)entry.getKey());
                            output.writeObject(entry.getValue());
                            totalSectionCount++;
                        }
                    }
                    else
                    {
                        // A null section is written with zero items, so the reader sees its name
                        // followed by a count of 0.
                        output.writeInt(0);
                    }
                }
            }
            WnsLogger.info(TAG, "save cfg.size " + totalSectionCount);
        }
    }

    /**
     * 当 configMap 更新, 调用
     */
    public void notifyConfigChanged(Map configMap)
    {
        try
        {
            // setChanged must come before notifyObservers, or Observable delivers nothing;
            // observers receive the business snapshot passed in.
            setChanged();
            notifyObservers(configMap);
        }
        catch (Exception e)
        {
            WnsLogger.warn(TAG, "notifyUpdateConfig fail!", e);
        }
    }

    public ConfigSection getConfigStore()
    {
        return this.configStore;
    }

    public NetworkDefaults getBizHelper()
    {
        return this.configHelper;
    }

    /**
     * Loads the business file first if needed and returns a copy, so callers cannot change the
     * stored config through the result.
     */
    public Map getBusiConfigMap()
    {
        synchronized (busiLock)
        {
            ensureBusiConfig();
            return copyConfigMap(busiConfig.entries);
        }
    }

    /**
     * Copies two levels deep, creating a new outer map and new section maps while sharing the
     * values themselves. Null or empty sections are dropped, and null is returned for null or
     * empty input.
     */
    final Map copyConfigMap(Map configMap)
    {
        Map newConfigMap;
        if ((configMap == null) || (configMap.isEmpty())) {
            return null;
        }
        newConfigMap = new HashMap();

        for (Map.Entry sectionEntry : (Set<Map.Entry>)configMap.entrySet())
        {
            Map section = (Map)sectionEntry.getValue();
            if ((section != null) && (!section.isEmpty()))
            {
                Map newSection = new HashMap();
                newSection.putAll(section);
                newConfigMap.put(sectionEntry.getKey(), newSection);
            }
        }
        return newConfigMap;
    }
}
