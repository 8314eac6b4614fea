/*
 * Base for jobs run on app entry. Each subclass gets storage in the signed-in user's preferences,
 * with keys prefixed by its uniqueName, and implements request.
 */
package com.obrabex.apps.guimiquan.common.appEnterRequester;

import android.content.Context;
import android.os.Handler;

public abstract class AppEnterRequester {
    
    protected Context context;
    protected AppEnterRequesterManager.AppEnterRequesterStorage storage;

    public AppEnterRequester(Context context,String uniqueName) {
        this.context=context;
        storage = AppEnterRequesterManager.getStorage(context,uniqueName);
    }

    public abstract void request(Handler handler);

}
