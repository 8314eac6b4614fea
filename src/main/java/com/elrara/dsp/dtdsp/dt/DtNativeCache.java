/*
 * Keeps a per-type queue of native ads fetched from /v1/load and hands them out one at a time. The
 * constructor creates an empty list and a cleared loading flag for each type in
 * DspAdConfigCenter.DATA_TYPE_ARRAY, then requests two ads for each type. fetch sets the type's
 * flag, and DtLoadCallback clears it, appends parsed entities, notifies observers and records the
 * access. pollEntity takes entities from the front and starts another load once two or fewer
 * remain.
 */
package com.elrara.dsp.dtdsp.dt;

import android.content.Context;
import android.util.SparseArray;

import com.elrara.dsp.dtdsp.DspAdConfigCenter;
import com.elrara.dsp.dtdsp.baseEntity.AbsAdEntity;
import com.elrara.dsp.dtdsp.baseEntity.AbsNativeEntity;
import com.elrara.dsp.dtdsp.render.ObservableAdProvider;
import com.elrara.dsp.dtdsp.util.AppInfo;
import com.elrara.dsp.dtdsp.util.Logger;
import com.elrara.dsp.dtdsp.util.RetryBackoffManager;
import com.elrara.dsp.dtdsp.util.http.HttpRequest;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DtNativeCache extends ObservableAdProvider {

    private Context context;
    private static volatile DtNativeCache instance;
    /**
     * 缓存
     * key:viewType
     * value:广告数据
     */
    SparseArray<List<DtNativeEntity>> nativeEntities;
    /**
     * True while a /v1/load request for that type is in flight; it blocks duplicate requests and
     * is reset by DtLoadCallback on success or error.
     */
    SparseArray<Boolean> loadingFlags;

    @Override
    public AbsAdEntity getAd(int type) {
        return pollEntity(type);
    }

    /**
     * 为多次调用，使用单例确保线程安全
     *
     * @param context context
     * @return 唯一实例对象
     */
    public static DtNativeCache getInstance(Context context) {
        if (instance == null) {
            // 为多次调用，使用单例确保线程安全
            synchronized (DtNativeCache.class) {
                if (instance == null) {
                    instance = new DtNativeCache(context);
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the application context rather than the caller's, so the long-lived singleton does not
     * retain an Activity.
     */
    private DtNativeCache(Context context) {
        //Application context
        this.context = context.getApplicationContext();
        nativeEntities = new SparseArray<>(4);
        loadingFlags = new SparseArray<>(4);
        // 初始化缓存
        for (int bannerType : DspAdConfigCenter.DATA_TYPE_ARRAY) {
            nativeEntities.put(bannerType, new LinkedList<DtNativeEntity>());
            loadingFlags.put(bannerType, false);
            //开启请求
            fetch(bannerType, 2);
        }
    }

    /**
     * 请求数据
     *
     * @param type       请求的广告类型
     * @param loadAmount 请求数量
     */
    private void fetch(int type, int loadAmount) {
        // 该类型正在请求中，return
        if (loadingFlags.get(type)) {
            // A request for this type is already pending, so this one is dropped rather than
            // queued, and its loadAmount is not used.
            return;
        }
        // Set before sending, so a second call made before the reply arrives returns early.
        loadingFlags.put(type, true);

        //发送请求
        HttpRequest.create("/v1/load")
                .addParam("appid", DspAdConfigCenter.getAppId())
                .addParam("version", AppInfo.getVersion(context))
                .addParam("limit", String.valueOf(loadAmount))
                .addParam("type", String.valueOf(type))
                .setCallback(new DtLoadCallback(this, type))
                .send();
    }

    /**
     * 基于缓存策略，加载对应类型的缓存
     *
     * @param bannerTypeId banner类型Id
     */
    public void load(int bannerTypeId) {
        // The request size comes from RetryBackoffManager under the key "dt" + type, e.g. "dt2"
        // for type 2, the same key updateCacheCount records.
        int count = getCacheCount(bannerTypeId);
        fetch(bannerTypeId, count);
    }

    /**
     * 加载指定类型广告实体类
     *
     * @param type 界面广告类型
     * @return 可用的广告信息，如果没有能用的广告就会先尝试加载广告，本次返回null
     * 如果广告被消费完后在尝试加载等返回
     */
    public AbsNativeEntity pollEntity(int type) {
        //对应bannerType的缓存Entity
        List<DtNativeEntity> entities = nativeEntities.get(type);
        //如果存在对应类型广告实体，循环至存在可用的广告或者循环4次
        if (entities != null && entities.size() > 0) {
            DtNativeEntity entity = null;
            // Removes up to four entities from the front and keeps the first non-null available
            // one; discarded entries are not put back. Since isAvailable returns true, this
            // normally takes the head.
            for (int count = 4; entities.size() > 0 && count > 0; --count) {
                DtNativeEntity tempEntity = entities.remove(0);
                if (tempEntity != null && tempEntity.isAvailable()) {
                    entity = tempEntity;
                    break;
                }
                log("loop cause current disavailabel,loop num:" + count);
            }
            log("getAdData.size=" + entities.size() + ",viewType=" + type);
            // Example: with three queued, one is taken and two remain, so a load starts; with five
            // queued, four remain and nothing is requested.
            refillIfLow(type);
            return entity;
        }
        //对应类型缓存Entity不存在，就会加载该类型广告
        load(type);
        // An empty queue starts a load, and this call returns null; a later call may find the
        // fetched ads.
        return null;
    }

    private void refillIfLow(int type) {
        if (nativeEntities.get(type).size() > 2) {
            return;
        }
        load(type);
    }

    List<DtAdItem> parseItems(JSONObject jData) {
        try {
            JSONArray jItems = jData.optJSONArray("items");
            // Null here tells onItemsLoaded there is nothing to add.
            if (jItems == null || jItems.length() <= 0) {
                return null;
            }
            List<DtAdItem> adItems = new ArrayList<>();
            for (int i = 0, count = jItems.length(); i < count; ++i) {
                DtAdItem adItem = DtAdItem.fromJson(jItems.getJSONObject(i));
                // Entries for which DtAdItem.fromJson returns null are skipped. An entry without
                // an "id" or that is not an object aborts the whole parse.
                if (adItem == null) {
                    continue;
                }
                adItems.add(adItem);
            } // for end
            return adItems;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    private int getCacheCount(int bannerType) {
        return RetryBackoffManager.getInstance().getRetryInterval("dt" + bannerType);
    }

    /**
     * DtLoadCallback calls this only after a non-empty load, recording an access under the key
     * getCacheCount reads.
     */
    final void updateCacheCount(int bannerType) {
        RetryBackoffManager.getInstance().recordAccess("dt" + bannerType);
    }

    private void log(String msg) {
        Logger.log(DtNativeCache.class.getSimpleName(), msg);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
