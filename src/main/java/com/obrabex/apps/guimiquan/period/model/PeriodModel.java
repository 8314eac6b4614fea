/*
 * Keeps one shared period-tracking model for the signed-in account. It combines a user-state
 * store, a record store and a user-data store, and rebuilds all three when the account uid
 * changes. Date queries fetch one month of periods from the record logic and test the date against
 * each period in list order. Writes go to the state and record stores, and record data is
 * persisted through synDataToLocal. A download spreads the server's "record", "param" and
 * "symptom" JSON across the three stores; an upload sends the same shape back, but only while
 * isDownLoadSucc is true. Call init before anything else, because the stores stay null until it
 * runs.
 */
package com.obrabex.apps.guimiquan.period.model;

import android.content.Context;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.find.pregnancy.bridgeToPeriod.PeriodDataBridge;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeriodModel {

    /**
     * Created lazily by getInstance and then shared by every caller in the process.
     */
    private static PeriodModel  _periodModel;
    private Context             _context;
    private UserStateModel      _userStateModel;
    private RecordLogic         _recordLogic;
    private UserDataModel       _userDataModel;
    private String              _uid;
    
    private static final String SP_USER_STATE_FILE_NAME     = PeriodModel.class.getClass().getName() + "default";
    
    public interface Callback{
        void onSucc(VPeriod vperiod);
        void onFail(int code);
    }
    
    public interface NetCallBack{
        void onSucc();
        void onFail();
    }
    
    private PeriodModel(){
        
    }

    /**
     * The first call creates the instance, and every later call returns that same object.
     */
    public static PeriodModel getInstance(){
        if(null == _periodModel){
            _periodModel   = new PeriodModel();
        }
        
        return _periodModel;
    }
    
    //下载成功为false表示有错误信息
    private boolean     isDownLoadSucc  = false;
    /**
     * Set to true once init has built the stores. This is separate from the isInitialize() method,
     * which reports whether the current user state has its data set up.
     */
    private boolean     isInitialize    = false;
    
    public void init(Context context){
        // Rebuilds only on the first call or after the account uid changes. Because of
        // short-circuiting, isUserChange runs only after _uid has been assigned.
        if(isInitialize && !isUserChange()){
            return;
        }
        // Keeps the application context instead of the caller's, so the shared model does not hold
        // on to an Activity passed in.
        _context    = context.getApplicationContext();
        
        // Stored so that isUserChange can compare it on later init calls.
        _uid        = LoginBusiness.getInstance().getAccount().getUid();
        
        initUserModel();
        // The record logic receives the state model built on the line before, so initUserModel
        // must run first.
        initRecordLogic(_userStateModel);
        initUserDataModel();
        isInitialize    = true;
    }
    
    private boolean isUserChange() {
        return !_uid.equals(LoginBusiness.getInstance().getAccount().getUid());
    }

    private void initUserModel(){
        LoginBusiness loginBusiness = LoginBusiness.getInstance();
        // Each account gets its own preference file for state, named from the constant plus the
        // uid. Records use a separate file named "period" plus the uid.
        String spFileName   = SP_USER_STATE_FILE_NAME + loginBusiness.getAccount().getUid();
        _userStateModel = new UserStateModel(_context, spFileName);
    }
    
    private void initRecordLogic(UserStateModel userStateModel){
        String spFileName   = "period" + LoginBusiness.getInstance().getAccount().getUid();
        _recordLogic        = new RecordLogic(_context, spFileName, userStateModel);
    }
    
    private void initUserDataModel(){
        _userDataModel  = new UserDataModel(_context);
    }

    //user state: 0 and 1 period, 2 pregnant, 3 hot mom
    public boolean isInitialize(){
        // Any state outside 0 to 3 reports false. The period and hot-mom states also need the
        // record logic to be initialized; the pregnant state checks only the state model.
        int userState   = getUserState();
        switch(userState){
            case 0:
                return isInitializePeriod();
            case 1:
                return isInitializePeriod();
            case 2:
                return isInitializePregnant();
            case 3:
                return isInitializeHotMom();
        }
        return false;
    }

    public boolean isInitializePeriod(){
        return _userStateModel.isInitializePeriod() && _recordLogic.isInitailize();
    }

    public boolean isInitializePregnant(){
        if(_userStateModel.isInitializePregnant()){
            return true;
        } else {
            return false;
        }
    }

    public boolean isInitializeHotMom(){
        return _userStateModel.isInitializeHotMom() && _recordLogic.isInitailize();
    }

    public int getUserState(){
        return _userStateModel.getUserState();
    }

    /**
     * Always returns true; the value is stored without any range check.
     */
    public boolean setUserState(int userState){
        _userStateModel.setUserState(userState);
        return true;
    }

    public long getExpectedBirth(){
        return _userStateModel.getExpectedBirth();
    }
    
    /**
     * Returns false when VDate.create rejects the date. Otherwise it stores the date, switches the
     * user state to 2, and uploads when the user is logged on.
     */
    public boolean setExpectedBirth(int year, int month, int day){
        VDate vdate = VDate.create(year, month, day);
        if(null == vdate){
            return false;
        }
        _userStateModel.setExpectedBirth(vdate.getTime());
        //设置成功后，自动为“已受孕”
        setUserState(2);
        //同步数据到服务器端
        if(LoginBusiness.getInstance().isLogon()){
            // Sets the download flag to true so the guard in synDataToNetWork passes and the
            // upload goes out.
            isDownLoadSucc  = true;
            synDataToNetWork();
        }
        
        return true;
    }
    
    /**
     * Fails with code 3 when the start is null. Otherwise it seeds the record logic, copies cycle
     * length, duration and last start into the state store, persists the records, and passes the
     * new VPeriod to onSucc. callBack must not be null.
     */
    public void initPeriodState(VDate periodStart, int days, int circle, Callback callBack){
        if(null == periodStart){
            callBack.onFail(3);
            return;
        }

        VPeriod vPeriod     = new VPeriod(periodStart, days, circle);
        _recordLogic.addInitPeriod(vPeriod);
        setCircle(circle);
        setDuration(days);
        setLastPeriod(periodStart.getTime());
        //同步数据到SP
        synDataToLocal();
        callBack.onSucc(vPeriod);
    }
    
    /**
     * Works like initPeriodState and also stores the baby's birth date. It fails with code 3 if
     * either date is null.
     */
    public void initHotmomState(VDate periodStart, VDate babyBirth, int days, int circle, Callback callBack){
        if(null == periodStart || null == babyBirth){
            callBack.onFail(3);
            return;
        }
        
        VPeriod vPeriod     = new VPeriod(periodStart, days, circle);
        _recordLogic.addInitPeriod(vPeriod);
        setCircle(circle);
        setDuration(days);
        setLastPeriod(periodStart.getTime());
        setBabyBirth(babyBirth.getTime());
        //同步数据到SP
        synDataToLocal();
        callBack.onSucc(vPeriod);
    }

    /**
     * Unlike the int overload, this leaves the user state unchanged and does not upload. Instead
     * it asks PeriodDataBridge to import the due date.
     */
    public boolean setExpectedBirth(VDate vdate){
        if(null == vdate){
            return false;
        }
        _userStateModel.setExpectedBirth(vdate.getTime());
        PeriodDataBridge.importDuedateFromPeriod(_context);
        return true;
    }

    public boolean setBabyBirth(VDate vdate){
        if(null == vdate){
            return false;
        }
        // vdate.getTime() is a long, so this call goes to the private long overload below.
        setBabyBirth(vdate.getTime());
        
        return true;
    }

    public boolean setCircle(int circle){
        _userStateModel.setCircle(circle);
        
        return true;
    }

    public boolean setDuration(int duration){
        _userStateModel.setDuration(duration);

        return true;
    }

    private void setLastPeriod(long lastPeriod){
        _userStateModel.setLastPeriod(lastPeriod);
    }

    //设置为生育时间
    private boolean setBabyBirth(long babyBirth){
        _userStateModel.setBabyBirth(babyBirth);

        return true;
    }

    public void setPregnantEnd(long time){
        _userStateModel.setPregnantEnd(time);
    }

    public void setLastUserState(int userState){
        _userStateModel.setLastUserState(userState);
    }
    
    /**
     * Stores 0L in place of a date; the user state is not changed.
     */
    public boolean deleteExpectedBirth(){
        _userStateModel.setExpectedBirth(0L);
        return true;
    }
    
    public long getLastPeriod(){
        return _userStateModel.getLastPeriod();
    }
    
    public int getDuration() {
        return _userStateModel.getDuration();
    }
    
    public int getCircle(){
        return _userStateModel.getCircle();
    }
    
    public long getBabyBirth(){
        return _userStateModel.getBabyBirth();
    }
    
    public long getPregnantEnd(){
        return _userStateModel.getPregnantEnd();
    }
    
    public int getLastUserState(){
        return _userStateModel.getLastUserState();
    }

    public UserDataModel getUserDataModel(){
        return _userDataModel;
    }
    
    //error codes: 3 bad date, 15 not initialized
    public void setStartDate(VDate startDate, VPeriod vperiod, Callback callBack){
        if(null == startDate){
            callBack.onFail(3);
            return;
        }
        
        // On failure code 15 the callback fires and the method returns without touching the record
        // logic.
        if(!isInitPeriodState()){
            callBack.onFail(15);
            return;
        }
        
        // Once both guards pass, RecordLogic reports success or failure through the same callback.
        _recordLogic.setStartDate(startDate, vperiod, callBack);
    }
    
    public void setEndDate(VDate endDate, VPeriod vperiod, Callback callBack){
        if(null == endDate){
            callBack.onFail(3);
            return;
        }

        if(!isInitPeriodState()){
            callBack.onFail(15);
            return;
        }
        
        _recordLogic.setEndDate(endDate, vperiod, callBack);
    }
    
    /**
     * Builds the date and reuses the VDate overload, so invalid dates fail with code 3 before the
     * state check.
     */
    public void addPeriod(int year, int month, int day, Callback callBack){
        VDate periodStart    = VDate.create(year, month, day);
        if(null == periodStart){
            callBack.onFail(3);
            return;
        }
        
        addPeriod(periodStart, callBack);
    }
    
    public void addPeriod(VDate periodStart, Callback callBack){
        if(null == periodStart){
            callBack.onFail(3);
            return;
        }
        
        if(!isInitPeriodState()){
            callBack.onFail(15);
            return;
        }
        
        _recordLogic.addPeriod(periodStart, callBack);
        // Counts the add event only after the state check above has passed.
        MtaNewCfg.count(_context, "v180_yima_jingqiNum");
    }
    
    /**
     * No initialization or null check is done here; the call goes straight to the record logic.
     */
    public void delectPeriod(VPeriod vperiod){
        _recordLogic.delectPeriod(vperiod);
    }
    
    public boolean isPeriodRecord(VPeriod vperiod){
        return _recordLogic.isPeriodRecord(vperiod);
    }
    
    /**
     * Checks only the state model's period flag, unlike isInitializePeriod, which also needs the
     * record logic to be initialized.
     */
    private boolean isInitPeriodState(){
        return _userStateModel.isInitializePeriod();
    }

    /**
     * Each of these three wrappers returns false and logs when either argument is null, rather
     * than calling into VPeriod.
     */
    public boolean isOvulation(VPeriod vPeriod, VDate startDate){
        if(null == vPeriod || null == startDate){
            logMsg("warm:isInPregnant null");
            return false;
        }

        return vPeriod.isOvulation(startDate);
    }

    public boolean isInPregnant(VPeriod vPeriod, VDate startDate){
        if(null == vPeriod || null == startDate){
            logMsg("warm:isInPregnant null");
            return false;
        }
        
        return vPeriod.isInPregnant(startDate);
    }
    
    public boolean isInPeriod(VPeriod vPeriod, VDate vDate){
        if(vPeriod == null || vDate == null){
            logMsg("warm:isInPeriod Vperiod null");
            return false;
        }
        
        return vPeriod.isInPeriod(vDate);
    }
    
    /**
     * Returns null when period data is not set up. getPeriodState and getToLastOvulateState treat
     * null as "no data".
     */
    public List<VPeriod> getPeriodData(final int year, final int month){
        if(!isInitializePeriod()){
            return null;
        }
        
        return _recordLogic.getPeriodData(year, month);
    }

    public List<VPeriod> getAllRecordPeriod(){
        return _recordLogic.getAllRecordPeriod();
    }
    
    public int getPeriodTime(int year, int month, int day){
        VDate date   = VDate.create(year, month, day);
        if(null == date){
            return -1;
        }
        
        return getPeriodTime(date);
    }
    
    /**
     * Returns -1 for a null or future date, or when no period of that month contains the date.
     * Returns 15 when not initialized. Otherwise returns the day number within the containing
     * period.
     */
    public int getPeriodTime(VDate date){
        if(null == date){
            return -1;
        }
        if(!isInitializePeriod()){
            logMsg("warm:getPeriodTime has not init");
            return 15;
        }
        if(isFuctureDate(date)){
            logMsg("warm:getPeriodTime future date");
            return -1;
        }

        final int year  = date.getYear();
        final int month = date.getMonth();

        List<VPeriod> periods   = getPeriodData(year, month);
        for(int i = 0; i < periods.size(); ++i){
            VPeriod period  = periods.get(i);
            VDate startDate = period.getStartDate();
            VDate endDate   = period.getEndDate();
            if(date.compare(startDate) >= 0 && date.compare(endDate) <= 0){
                // The +1 makes the result one more than the duration to the period start; for
                // example, a duration of 2 gives day 3.
                return VDate.getDuration(date, startDate) + 1;
            }
        }
        return -1;
    }

    //states: 7 period, 20 ovulation, 9 pregnant window, 8 none
    public int getPeriodState(VDate date){
        if(null == date){
            return 3;
        }

        if(!isInitializePeriod()){
            return 15;
        }

        List<VPeriod> periods   = getPeriodData(date.getYear(), date.getMonth());
        if(null == periods){
            return 8;
        }

        // The first period that matches wins. Within one period, being in the period beats
        // ovulation, and ovulation beats the pregnant window.
        for(int i = 0; i < periods.size(); ++i){
            VPeriod period  = periods.get(i);

            if(isInPeriod(period, date)){
                return 7;
            }

            if(isOvulation(period, date)){
                return 20;
            }

            if(isInPregnant(period, date)){
                return 9;
            }
        }

        return 8;
    }

    public int getTimeToLastPeriod(final int year, final int month, final int day){
        VDate vdate    = VDate.create(year, month, day);
        if(null == vdate){
            return -1;
        }
        
        return getTimeToLastPeriod(vdate);
    }
    
    public int getTimeToLastPeriod(VDate vdate){
        if(null == vdate){
            return -1;
        }
        if(!isInitializePeriod()){
            logMsg("warm:getTimeToLastPeriod has not init");
            return -1;
        }
        
        return _recordLogic.getTimeToLastPeriod(vdate);
    }

    /**
     * Returns 20 on an ovulation day. For dates inside a pregnant window but not past its
     * ovulation day, it returns 21 on the window's first day and otherwise the duration to
     * ovulation. Every other case gives -1.
     */
    public int getToLastOvulateState(VDate date){
        if(null == date){
            return -1;
        }

        if(!isInitializePeriod()){
            return -1;
        }

        List<VPeriod> periods   = getPeriodData(date.getYear(), date.getMonth());
        if(null == periods){
            return -1;
        }

        for(int i = 0; i < periods.size(); ++i){
            VPeriod period      = periods.get(i);
            if(isOvulation(period, date)){
                return 20;
            }
            if(isInPregnant(period, date)){
                VDate ovulationDay   = period.getPeriodOvulation();
                // Dates inside the window but after its ovulation day give -1.
                if(date.compare(ovulationDay) > 0){
                    return -1;
                }
                //first day of the pregnant window
                if(date.compare(period.getPeriodPregnantStart()) == 0){
                    return 21;
                }

                // Returns the VDate.getDuration value between the date and the period's ovulation
                // day.
                return VDate.getDuration(date, ovulationDay);
            }
        }
        return -1;
    }
    
    public int getTimePregnant(VDate now){
        if(null == now){
            return -1;
        }
        
        if(!isInitializePregnant()){
            return -1;
        }

        //pregnancy start: 280 days before the expected birth
        long earliestTime       = DateUtil.getDateBefore(_userStateModel.getExpectedBirth() * 1000L, 280);
        VDate earliestVDate     = new VDate(new Date(earliestTime));
        // Dates before the computed start give -1. Otherwise the result is the duration since that
        // start.
        if(now.compare(earliestVDate) < 0){
            return -1;
        }
        
        return VDate.getDuration(now, earliestVDate);
    }

    public int getTimeBabyBirth(VDate date){
        if(null == date){
            return -1;
        }

        // No initialization check is made. A birth time of zero or less means none is stored and
        // gives -1.
        long babyBirthTime  = _userStateModel.getBabyBirth();
        if(babyBirthTime <= 0){
            return -1;
        }

        VDate babyBirth     = new VDate(new Date(babyBirthTime * 1000L));
        // As in getPeriodTime, adding 1 turns a duration of 0 into day 1.
        return VDate.getDuration(date, babyBirth) + 1;
    }
    
    private boolean isFuctureDate(VDate date){
        Date now    = new Date();
        // Compares against today wrapped as a VDate, so any date after today counts as future.
        VDate nowVD = new VDate(now);
        return (date.compare(nowVD) > 0);
    }

    //将数据同步到SP文件
    private void synDataToLocal(){
        _recordLogic.synDataToLocal();
    }
    
    //同步数据到服务器，在此之前会默认下载过一次数据
    public void synDataToNetWork(){
        // The flag is set after a successful download, or forced on by the int setExpectedBirth. A
        // failed download clears it.
        if(!isDownLoadSucc){            //下载成功时为true
            logMsg("warm:synDataToNetWork fail,because down from net fail");
            return;
        }
        
        // getPublicParams returns a new map on every call, so adding "data" here does not affect
        // other requests.
        Map<String, String> params  = getPublicParams();

        JSONObject jsonObject       = null;
        try {
            jsonObject          = new JSONObject();
            
            JSONArray recordJSON    = _recordLogic.getRecordJson();
            jsonObject.put("record", recordJSON);
            
            JSONObject userStateJson = _userStateModel.getJsonData();
            jsonObject.put("param", userStateJson);
            
            JSONObject userData         = getUserDataJson();
            // A null user-data object only drops the "symptom" key; records and state are still
            // uploaded.
            if(null == userData){
                logMsg("error :synDataToNetWork symptomJsonObject null");
            } else {
                jsonObject.put("symptom", userData);
            }
        } catch (JSONException e) {
            logMsg("error:synDataToNetWork fail,change to json fail");
            e.printStackTrace();
            // A JSON failure ends the method before any request is sent.
            return;
        }

        params.put("data", jsonObject.toString());
        
        // The response is not used: doParse returns null and the callbacks only log.
        HttpRequestHelper helper    = new HttpRequestHelper(_context, new HttpRequestHelper.Callback() {
            
            @Override
            public void onSuccess(Object data) {
            	logMsg("log:synDataToNetWork succ");
            	
            }
            
            @Override
            public void onError(int errCode) {
            	logMsg("error:synDataToNetWork fail");
            }
            
            @Override
            public Object doParse(JSONObject json) throws JSONException {
                return null;
            }
        });
        helper.startGetting("/mobi/v2/period/data_upload.json", params);
    }
    
    /**
     * Downloads the saved data, writes it into the stores, and then reports the outcome through
     * callBack, which must not be null.
     */
    public void synDataFromNetWork(final NetCallBack callBack){
        
        Map<String, String> params  = getPublicParams();
        
        HttpRequestHelper helper    = new HttpRequestHelper(_context, new HttpRequestHelper.Callback() {
            
            @Override
            public void onSuccess(Object data) {
            	logMsg("debug:synDataFromNetWork Succ");
            	// A null result, caused by an empty "data" field, clears only the user data;
            	// records and state keep their local values.
            	if(null == data){
                    _userDataModel.setJsonData(null);
                    logMsg("warm:synDataFromNetWork null");
            	} else {
            		parseData((JSONObject)data);
            	}
            	callBack.onSucc();
            	// The flag is set after callBack.onSucc returns, so code run inside onSucc still
            	// sees the flag's earlier value.
            	isDownLoadSucc  = true;
            }
            
            @Override
            public void onError(int errCode) {
            	logMsg("warm:synDataFromNetWork fail");
                // On error the user data is cleared and the flag is reset, which blocks uploads
                // until a later download succeeds.
                _userDataModel.setJsonData(null);
                callBack.onFail();
                isDownLoadSucc  = false;
            }
            
            @Override
            public Object doParse(JSONObject json) throws JSONException {
                // The payload comes as a JSON string inside the "data" field and is parsed into an
                // object here.
                String data     = json.optString("data");
                if(null == data || data.length() <= 0){
                    return null;
                }
                
                return new JSONObject(data);
            }
        });
        helper.startGetting("/mobi/v2/period/data_get.json", params);
    }
    
    /**
     * Both values come from the current account, so requests always carry the credentials of
     * whoever is logged in now.
     */
    private Map<String, String> getPublicParams(){
        Map<String, String> params  = new HashMap<String, String>();
        LoginBusiness loginBusiness = LoginBusiness.getInstance();
        params.put("auth", loginBusiness.getAccount().getAuth());
        params.put("pauth", loginBusiness.getAccount().getPauth());
        return params;
    }
    
    //jsonData -> Model所管理的数据
    private void parseData(JSONObject jsonData){
        try {
            JSONArray jsonArray     = jsonData.optJSONArray("record");
            JSONObject defaultParams    = jsonData.optJSONObject("param");
            JSONObject userData         = jsonData.optJSONObject("symptom");

            // Records are replaced only by a non-empty array, so an empty server list keeps the
            // local records.
            if(null != jsonArray && jsonArray.length() > 0){
                _recordLogic.setJsonData(jsonArray);
            }

            if(null != defaultParams){
                _userStateModel.setJsonData(defaultParams);
            } else {
                // When "param" is missing but records arrived, the state store is reset to its
                // default parameters.
                if(null != jsonArray && jsonArray.length() > 0){
                    logMsg("debug:parseData defaultParams null");
                    _userStateModel.setInitDefaultParams();
                }
            }

            if(null != userData){
                logMsg("debug:parseData symptom null");
                parseUserData(userData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            logMsg("error:parseData fail");
        }
    }
    
    private void parseUserData(JSONObject jsonData){
        _userDataModel.setJsonData(jsonData);
    }
    
    private JSONObject getUserDataJson() throws JSONException{
        return _userDataModel.getJsonData();
    }
    
    private void logMsg(String msg){
        SwitchLogger.d("PeriodModel", msg);
    }
    
    @Override
    protected void finalize() {
        // Persists record data through synDataToLocal when the runtime finalizes this instance.
        synDataToLocal();
    }
}
