/*
 * Holds one popup hint for the baby picture: its text and an x/y location read from a JSON object
 * by the static parser. Values are set once in the constructor and are only read afterward.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.babyPicture;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BabyPicturePopMsgEntity implements Serializable {
    private static final long serialVersionUID = -4068928347870583403L;

    private int popupX;
    private int popupY;
    private String popMsg;

    public BabyPicturePopMsgEntity(int popupX, int popupY, String popMsg) {
        this.popupX = popupX;
        this.popupY = popupY;
        this.popMsg = popMsg;
    }

    public int getPopupX() {
        return popupX;
    }

    public int getPopupY() {
        return popupY;
    }

    public String getPopMsg() {
        return popMsg;
    }

    public static BabyPicturePopMsgEntity parseBabyPicturePopMsg(JSONObject json) throws JSONException {
        // The opt* lookups do not throw on a missing key; they fall back to defaults, so an absent
        // "locX" or "locY" gives a coordinate of 0 instead of an exception.
        String msg = json.optString("msg");
        int popupX = json.optInt("locX");
        int popupY = json.optInt("locY");
        return new BabyPicturePopMsgEntity(popupX, popupY, msg);
    }
}
