package com.obrabex.apps.guimiquan.backendCfgCenter;

/**
 * A parsed backend config of one type (mix, extent, function control, group, search, fenHongBao);
 * callers cast it to the type they asked BackendCfgCenter for.
 */
public interface IBackendCfg {
}
