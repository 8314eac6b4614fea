/*
 * Wraps three sign-in endpoints of the achievement feature and turns their JSON replies into
 * entity objects. Each request method builds a fresh HttpRequestHelper bound to the activity and
 * the caller's callback, puts the logged-in account's auth and pauth values into a new parameter
 * map, and hands both to startGetting with a relative path, so results reach the caller only
 * through that callback. The parse methods are independent of the requests: each takes the
 * JSONObject of a reply, reads from a required data object, and throws JSONException when any
 * expected key is missing or has the wrong type.
 */
package com.obrabex.apps.guimiquan.mine.achievement;

import android.app.Activity;

import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignLogic {

    /**
     * Fetched once in the constructor, but the account is read again on every request rather than
     * cached.
     */
    private LoginBusiness loginBusiness;
    private Activity activity;
    /**
     * Paths start with a slash and carry no host; they are passed as they are to startGetting.
     */
    private String URL_SIGN                 = "/mobi/v6/achievement/wish_sign.json";
    private String URL_OPEN_LUCKY_BAG       = "/mobi/v6/achievement/luck_bag_recv.json";
    private String URL_GET_SIGN_DATA        = "/mobi/v6/achievement/wish_sign_data_get.json";

    public SignLogic(Activity activity) {
        this.activity = activity;
        this.loginBusiness = LoginBusiness.getInstance();
    }

    /**
     * godId goes out as its decimal string, for example 3 becomes "3"; apart from it the
     * parameters match getSignData.
     */
    public void sign(int godId, HttpRequestHelper.Callback callback) {
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(activity, callback);
        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", loginBusiness.getAccount().getAuth());
        params.put("pauth", loginBusiness.getAccount().getPauth());
        params.put("godId", String.valueOf(godId));
        httpRequestHelper.startGetting(URL_SIGN, params);
    }

    public void getSignData(HttpRequestHelper.Callback callback) {
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(activity, callback);
        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", loginBusiness.getAccount().getAuth());
        params.put("pauth", loginBusiness.getAccount().getPauth());
        httpRequestHelper.startGetting(URL_GET_SIGN_DATA, params);
    }

    /**
     * Sends only the two account keys, the same as getSignData, so the request carries no bag
     * identifier.
     */
    public void openLuckyBag(HttpRequestHelper.Callback callback) {
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(activity, callback);
        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", loginBusiness.getAccount().getAuth());
        params.put("pauth", loginBusiness.getAccount().getPauth());
        httpRequestHelper.startGetting(URL_OPEN_LUCKY_BAG, params);
    }

    /**
     * Reads everything from data.dialogConfig; for example a dialogConfig with btnOp 1 and coin 20
     * yields action 1 and rewardCoin 20. A missing key, or a btnOp or coin that is neither a
     * number nor a numeric string, throws JSONException and no entity is returned.
     */
    public SignLuckyBagEntity parseSignLuckyBag(JSONObject jobj) throws JSONException {
        SignLuckyBagEntity entity = new SignLuckyBagEntity();

        JSONObject dataJobj = jobj.getJSONObject("data");
        JSONObject dialogConfigJobj = dataJobj.getJSONObject("dialogConfig");

        entity.setRewardPic(dialogConfigJobj.getString("image"));
        entity.setRewardWord(dialogConfigJobj.getString("tip"));
        entity.setActionWord(dialogConfigJobj.getString("btnTip"));
        entity.setActionLink(dialogConfigJobj.getString("btnLink"));
        entity.setAction(dialogConfigJobj.getInt("btnOp"));

        entity.setRewardCoin(dialogConfigJobj.getInt("coin"));
        return entity;
    }

    /**
     * The three god blocks under godStatistics fill fixed slots: yima goes to left, yuelao to
     * center and guanyin to right, while godId sits directly on godStatistics beside them.
     */
    public SignDataEntity parseSignData(JSONObject jobj) throws JSONException {
        SignDataEntity entity = new SignDataEntity();

        JSONObject dataJobj = jobj.getJSONObject("data");

        // All nested objects are looked up before any setter runs, so a reply missing a block
        // fails before any field is read.
        JSONObject rpJobj = dataJobj.getJSONObject("rp");
        JSONObject godStatisticsJobj = dataJobj.getJSONObject("godStatistics");
        JSONObject yimaJobj = godStatisticsJobj.getJSONObject("yima");
        JSONObject yuelaoJobj = godStatisticsJobj.getJSONObject("yuelao");
        JSONObject guanyinJobj = godStatisticsJobj.getJSONObject("guanyin");

        entity.setIsSign(dataJobj.getInt("isSign"));
        entity.setCurrentRP(rpJobj.getInt("rpCount"));
        entity.setMaxRP(rpJobj.getInt("maxCount"));
        entity.setGodId(godStatisticsJobj.getInt("godId"));
        entity.setLeftPrayCount(yimaJobj.getInt("count"));
        entity.setLeftPrayWord(yimaJobj.getString("tag"));
        entity.setCenterPrayCount(yuelaoJobj.getInt("count"));
        entity.setCenterPrayWord(yuelaoJobj.getString("tag"));
        entity.setRightPrayCount(guanyinJobj.getInt("count"));
        entity.setRightPrayWord(guanyinJobj.getString("tag"));
        return entity;
    }

    /**
     * Reads the same fields as parseSignData plus the dialogConfig fields of parseSignLuckyBag,
     * and adds rewardRP from dialogConfig.rp and upgradeLevel from data, so a reply accepted here
     * has to satisfy both of those shapes at once.
     */
    public SignResultEntity parseSignResult(JSONObject jobj) throws JSONException {
        SignResultEntity entity = new SignResultEntity();

        JSONObject dataJobj = jobj.getJSONObject("data");
        JSONObject rpJobj = dataJobj.getJSONObject("rp");
        JSONObject godStatisticsJobj = dataJobj.getJSONObject("godStatistics");
        JSONObject yimaJobj = godStatisticsJobj.getJSONObject("yima");
        JSONObject yuelaoJobj = godStatisticsJobj.getJSONObject("yuelao");
        JSONObject guanyinJobj = godStatisticsJobj.getJSONObject("guanyin");
        JSONObject dialogConfigJobj = dataJobj.getJSONObject("dialogConfig");
        // Required in the response; parsing fails if it is missing
        dataJobj.getJSONObject("achievement");

        entity.setIsSign(dataJobj.getInt("isSign"));
        entity.setCurrentRP(rpJobj.getInt("rpCount"));
        entity.setMaxRP(rpJobj.getInt("maxCount"));
        entity.setGodId(godStatisticsJobj.getInt("godId"));
        entity.setLeftPrayCount(yimaJobj.getInt("count"));
        entity.setLeftPrayWord(yimaJobj.getString("tag"));
        entity.setCenterPrayCount(yuelaoJobj.getInt("count"));
        entity.setCenterPrayWord(yuelaoJobj.getString("tag"));
        entity.setRightPrayCount(guanyinJobj.getInt("count"));
        entity.setRightPrayWord(guanyinJobj.getString("tag"));

        entity.setRewardPic(dialogConfigJobj.getString("image"));
        entity.setRewardWord(dialogConfigJobj.getString("tip"));
        entity.setActionWord(dialogConfigJobj.getString("btnTip"));
        entity.setActionLink(dialogConfigJobj.getString("btnLink"));
        entity.setAction(dialogConfigJobj.getInt("btnOp"));
        entity.setRewardRP(dialogConfigJobj.getInt("rp"));
        entity.setRewardCoin(dialogConfigJobj.getInt("coin"));
        // Taken from data itself, not from dialogConfig like the other reward fields.
        entity.setUpgradeLevel(dataJobj.getInt("upgradeLevel"));
        return entity;
    }
}
