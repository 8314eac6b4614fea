/*
 * Applies one config update. It decodes the payload outside any lock, then stamps sequence and
 * name and merges into the core set under wnsLock. It does the same for the business set under
 * busiLock, and finally pushes the business snapshot to the stores and observers with no lock
 * held.
 */
package ralraro.config;

import java.util.Map;

class ConfigUpdateTask
        implements Runnable {
    final ConfigManager owner;
    final int sequence;
    final Map configMap;
    final String configName;

    ConfigUpdateTask(ConfigManager configManager, Map configMap, int sequence, String configName)
    {
        this.owner = configManager;
        this.configMap = configMap;
        this.sequence = sequence;
        this.configName = configName;
    }

    @Override
    public void run()
    {
        Map decodedConfig = this.owner.decodeConfigMap(this.configMap);
        synchronized (this.owner.wnsLock)
        {
            // Sequence and name are set in memory even when decoding yields null, and in that case
            // they reach disk only on a later save.
            this.owner.wnsConfig.sequence = this.sequence;
            this.owner.wnsConfig.configName = this.configName;
            this.owner.applyConfigMap(decodedConfig);
        }
        Map busiConfigSnapshot;
        synchronized (this.owner.busiLock)
        {
            this.owner.ensureBusiConfig();
            this.owner.busiConfig.sequence = this.sequence;
            this.owner.busiConfig.configName = this.configName;
            this.owner.mergeAndSave(decodedConfig, this.owner.busiConfigFileName, this.owner.busiConfig);
            busiConfigSnapshot = this.owner.copyConfigMap(this.owner.busiConfig.entries);
        }
        this.owner.applyToStores(busiConfigSnapshot);
        this.owner.notifyConfigChanged(busiConfigSnapshot);
    }
}
