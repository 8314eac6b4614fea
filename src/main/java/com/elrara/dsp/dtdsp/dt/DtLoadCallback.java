/*
 * Handles the /v1/load reply for one ad type of a DtNativeCache. parseJson extracts the item list
 * from the "data" object, and onItemsLoaded appends entities to that type's queue. Both the
 * success path and the error path clear the type's loading flag.
 */
package com.elrara.dsp.dtdsp.dt;

import com.elrara.dsp.dtdsp.util.http.JsonCallback;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class DtLoadCallback implements JsonCallback {

    final DtNativeCache outer;
    final int type;

    DtLoadCallback(DtNativeCache outer, int type) {
        this.outer = outer;
        this.type = type;
    }


    @Override
    public void onSuccess(Object result) {
        // The cast assumes result is the List<DtAdItem> built by parseJson; a null list is handled
        // in onItemsLoaded.
        List<DtAdItem> items = (List<DtAdItem>) result;
        onItemsLoaded(items);
    }


    @Override
    public Object parseJson(JSONObject jObj) {
        return parseItems(jObj);
    }

    public void onItemsLoaded(List<DtAdItem> items) {
        // 走到这里说明获取了数据，更新标志
        outer.loadingFlags.put(type, false);

        // The flag is already cleared, so an empty reply still lets the next poll or refill start
        // a new fetch.
        if (items == null || items.size() == 0) {
            return;
        }
        int size = items.size();
        for (int i = 0; i < size; ++i) {
            // Entities go to the end of the list while pollEntity removes index 0, so ads are
            // served in arrival order.
            outer.nativeEntities.get(type).add(
                    new DtNativeEntity(items.get(i), type));
        }
        //说明数据发生改变，通知观察者
        outer.setChanged();
        outer.notifyObservers();
        //更新该类型的缓存策略
        outer.updateCacheCount(type);
    }


    @Override
    public void onError(int code, String message) {
        // 走到这里说明获取数据失败，更新标志
        outer.loadingFlags.put(type, false);
    }

    /**
     * A reply without a "data" object throws JSONException, which is rethrown unchecked.
     */
    public List<DtAdItem> parseItems(JSONObject jObj) {
        try {
            return outer.parseItems(jObj.getJSONObject("data"));
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
