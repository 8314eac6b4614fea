/*
 * Holds one ad from the /v1/load response, built by fromJson from a single JSON object. Only "id"
 * is required; the other fields are optional, and the rest of the package reads them through the
 * getters.
 */
package com.elrara.dsp.dtdsp.dt;

import org.json.JSONException;
import org.json.JSONObject;

public class DtAdItem {
    private String id;
    private String picture;
    private String icon;
    private String desc;
    private String title;
    /**
     * A value of 1 makes DtNativeEntity download the link as an APK, and 0 makes it open the link
     * as a web page.
     */
    private int action;
    private String link;
    private String appName;
    private String btnText;

    /**
     * Returns null for a null object. A missing "id" throws JSONException, which is rethrown
     * unchecked. A missing optional string becomes "" and a missing action becomes 0, so such an
     * ad opens its link as a page.
     */
    public static DtAdItem fromJson(JSONObject jObj) {
        try {
            if (jObj == null) {
                return null;
            }
            DtAdItem adItem = new DtAdItem();
            adItem.setId(jObj.getString("id"));
            adItem.setPicture(jObj.optString("picture"));
            adItem.setIcon(jObj.optString("icon"));
            adItem.setAction(jObj.optInt("action"));
            adItem.setLink(jObj.optString("link"));
            adItem.setTitle(jObj.optString("title"));
            adItem.setDesc(jObj.optString("desc"));
            // JSON keys here are snake_case, so "app_name" and "btn_text" map to appName and
            // btnText.
            adItem.setAppName(jObj.optString("app_name"));
            adItem.setBtnText(jObj.optString("btn_text"));
            return adItem;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public String getId() {
        return id;
    }

    public String getPicture() {
        return picture;
    }

    public String getIcon() {
        return icon;
    }

    public String getDesc() {
        return desc;
    }

    public String getTitle() {
        return title;
    }

    public int getAction() {
        return action;
    }

    public String getLink() {
        return link;
    }

    public String getBtnText() {
        return btnText;
    }

    public void setBtnText(String btnText) {
        this.btnText = btnText;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original checked exception propagates unchanged;
        // the RuntimeException return type only lets callers write throw sneakyThrow(e), and it
        // never actually returns.
        throw (T) thrown;
    }

}
