/*
 * Keeps the user's recorded periods in a list ordered by start date, held by a DeadList stored
 * under a file name, and predicts unrecorded periods by stepping forward from records with the
 * default cycle and duration from UserStateModel. Edits (setStartDate, setEndDate, addPeriod)
 * first reject future dates, then build a candidate and check it against its neighbouring records
 * through PeriodRuler. A nonzero code goes to the callback's onFail; otherwise the period is
 * inserted by date, persisted with solidify and passed to onSucc. getPeriodData mixes stored and
 * predicted periods for one month, and setJsonData/getRecordJson exchange the list as JSON,
 * merging incoming and local records by date.
 */
package com.obrabex.apps.guimiquan.period.model;

import android.content.Context;

import com.obrabex.libs.common.container.DeadList;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 纪录算法
 *
 */
class RecordLogic {
    private Context _context;
    /**
     * Owns the storage; solidify writes out the current records.
     */
    private DeadList<VPeriod> _localPeriodList;
    /**
     * List obtained from _localPeriodList.getList(); every lookup here assumes it is sorted by
     * start date, which addRecordPeriod keeps by inserting after the last record that starts on or
     * before the new one.
     */
    private List<VPeriod> _recordPeriodList;
    private String _fileName;
    private UserStateModel _userStateModel;
    RecordLogic(Context context, String fileName, UserStateModel userState) {
        _context = context;
        _fileName = new String(fileName);
        _userStateModel = userState;
        initLocalList();
    }
    private void initLocalList(){
        _localPeriodList = new DeadList<VPeriod>(_context, _fileName, Integer.MAX_VALUE, null);
        _recordPeriodList = _localPeriodList.getList();
    }
    /**获取用户设置的经期时长
     * @return 
     */
    int getDefaultDuration(){
        return _userStateModel.getDuration();
    }
    /**获取用户设置的周期时长
     * @return 
     */
    int getDefaultCyclePeriod(){
        return _userStateModel.getCircle();
    }
    /**是否已初始化记录
     * @return 
     */
    boolean isInitailize(){
        if(_localPeriodList == null){
            return false;
        }
        if(_recordPeriodList.size()<=0){
            return false;
        }
        return true;
    }
    void addInitPeriod(VPeriod initPeriod){
        // Only seeds an empty list, so repeated calls keep the first period; nothing is persisted
        // here until a later synDataToLocal.
        if(_recordPeriodList.size() > 0){
            return;
        }
        _recordPeriodList.add(initPeriod);
    }
    /**设置经期开始时间
     * @param startDate
     * @param period
     * @param callback
     */
    void setStartDate(VDate startDate,VPeriod period,PeriodModel.Callback callback){
        // Order matters: the date and neighbour checks run before period is changed, so a rejected
        // start date leaves both the object and the stored list untouched; error codes are passed
        // to onFail as returned.
        if(isFuctureDate(startDate)){
            callback.onFail(14);
            return;
        }
        int result = checkSetStartDate(period, startDate);
        if(result != 0){
            callback.onFail(result);
            return;
        }
        period.setStartDate(startDate);
        // A period taken from getPeriodData may be a prediction that is not in the list; editing
        // it turns it into a record inserted at its date position.
        if(!_recordPeriodList.contains(period)){
            addRecordPeriod(period);
        }
        synDataToLocal();
        callback.onSucc(period);
    }
    /**设置周期结束时间
     * @param endDate
     * @param period
     * @param callback
     */
    void setEndDate(VDate endDate,VPeriod period,PeriodModel.Callback callback){
        // Same flow as setStartDate, but the candidate keeps its start and changes only the end.
        if(isFuctureDate(endDate)){
            callback.onFail(14);
            return;
        }
        int result = checkSetEndDate(period, endDate);
        if(result != 0){
            callback.onFail(result);
            return;
        }
        period.setEndDate(endDate);
        if(!_recordPeriodList.contains(period)){
            addRecordPeriod(period);
        }
        synDataToLocal();
        callback.onSucc(period);
    }
    /**添加周期
     * @param date
     * @param callback
     */
    void addPeriod(VDate date,PeriodModel.Callback callback){
        if(isFuctureDate(date)){
            callback.onFail(14);
            return;
        }
        // Rejects a start whose calendar year is three or more years before the current year.
        if(isFarAwayDate(date)){
            callback.onFail(17);
            return;
        }
        int result = checkAddPeriod(date);
        if(result != 0){
            callback.onFail(result);
            return;
        }
        // The new record gets the default duration and cycle; addRecordPeriod already persists it.
        VPeriod period = addRecordPeriod(date);
        callback.onSucc(period);
    }
    
    void delectPeriod(VPeriod period){
        if(!_recordPeriodList.contains(period)){
            return;
        }
        // Nothing predicted is cached, so periods around a removed record are recomputed on the
        // next getPeriodData call.
        _recordPeriodList.remove(period);
        synDataToLocal();
    }

    List<VPeriod> getAllRecordPeriod() {
        // Rewrites each record's cycle length, except the first, from VDate.getDuration of its
        // start and the previous record's start; values over 1.5 × the default cycle fall back to
        // the default, so with a 28-day default a gap of 50 (over 42) is stored as 28, while 35 is
        // kept. These changes are not persisted here.
        for(int index = 1; index < _recordPeriodList.size();index++){
            VPeriod nextPeriod = _recordPeriodList.get(index);
            VPeriod preperiod = _recordPeriodList.get(index-1);
            int circleDays = VDate.getDuration(nextPeriod.getStartDate(), preperiod.getStartDate());
            if(circleDays>getDefaultCyclePeriod()*1.5)
            	circleDays = getDefaultCyclePeriod();
            nextPeriod.setCyclePeriod(circleDays);
        }
    	return _recordPeriodList;
    }
    /**
     * 获取指定年月的周期
     * <p>如果指定年月早于第一条记录，返回数据为null</p>
     * @param year
     * @param month
     * @return
     */
    List<VPeriod> getPeriodData(int year,int month){
    	List<VPeriod> list = new ArrayList<VPeriod>();
        if(_recordPeriodList.size()<=0){
            return list;
        }
        VDate firstDate = _recordPeriodList.get(0).getStartDate();
        if(firstDate.getYear() > year || firstDate.getYear() == year && firstDate.getMonth() > month){
            return  null;
        }
        // Starts from the last record beginning before this month, because an earlier record's
        // predicted cycles can still reach into it; -1 means the first record begins inside this
        // month, so the walk starts at index 0.
        int index = getRecordIndexBeforeDate(year, month);//需要填充的纪录集合
        if(index >= _recordPeriodList.size()){//注意绝对不可以超出记录栈！越界处理
            logMsg("error:getPeriodData:getIndexBeforeDate error,out of stack");
            return null;
        }
        if(index < 0){
            index = 0;
        }
        if(index >= 0){ //添加记录的数据
        	for(;index < _recordPeriodList.size();index++){
                // Each pass adds the record if it touches the month, then adds any predicted
                // periods between it and the next record that fall in the month.
                if(isVPeriodInMonth(_recordPeriodList.get(index),year,month)){
                	list.add(_recordPeriodList.get(index));
                }
                if(index < _recordPeriodList.size() - 1){//不是最后一个纪录
                    List<VPeriod> periodList = getDefaultPeriodInMonthBetween(_recordPeriodList.get(index),_recordPeriodList.get(index + 1),year,month);
                    if(periodList != null && periodList.size() > 0){
                        list.addAll(periodList);
                    }
                }
                // Stops once a record's getPeriodPregnantStart lies in a later month, since later
                // records and their predictions cannot reach back into this month.
                VDate nextStartDate = _recordPeriodList.get(index).getPeriodPregnantStart();
                if(nextStartDate.getYear() > year || nextStartDate.getYear() == year && nextStartDate.getMonth() > month){
                    break;
                }               
            }
        }
        // A break leaves index inside the list; only when the walk passes the last record does the
        // month still need predictions after the final record.
        if(index < _recordPeriodList.size()){//如果是小于纪录范围，则表示已经添加完毕
            return list;
        }
        //如果是大于纪录范围，则计算默认数据填充剩余空格
        VPeriod nextPeriod = getDefaultPeriod(_recordPeriodList.get(_recordPeriodList.size() - 1), year, month);
        if(nextPeriod == null)//如果是这个月没有数据
            return  list;
        while(isVPeriodInMonth(nextPeriod,year,month)){
        	list.add(nextPeriod);
            nextPeriod = getDefaultPeriod(nextPeriod, year, month);
            if(nextPeriod==null)
            	break;
        }
        return list;
    }
    
    boolean isPeriodRecord(VPeriod period){
        return _recordPeriodList.contains(period);
    }
    int getTimeToLastPeriod(VDate date){
        if(isFuctureDate(date)){
            return -1;
        }
        // Requires at least one record; on an empty list get(-1) throws IndexOutOfBoundsException.
        VPeriod lastRecord = _recordPeriodList.get(_recordPeriodList.size() - 1);
        if(date.compare(lastRecord.getStartDate()) < 0){
            return -1;
        }
        // Steps forward from the last record one default cycle at a time until a predicted start
        // lies strictly after date, then returns VDate.getDuration of that start and date.
        VPeriod nextPeriod = getDefaultPeriodLast(lastRecord);
        while(nextPeriod.getStartDate().compare(date) <= 0){
            nextPeriod = getDefaultPeriodLast(nextPeriod);
        }
        return VDate.getDuration(nextPeriod.getStartDate(), date);
    }
    /**
     * Finds the first predicted period after lastRecord that touches year/month, or null if
     * predictions skip past it. If lastRecord starts on or after the 1st, the guess is one cycle
     * on; otherwise it jumps whole cycles: 70 to the 1st with a 28-day cycle gives index 70/28 =
     * 2, so the start is shifted by 2 × 28 = 56 through DateUtil.getDateLast. index is at least 1,
     * so lastRecord itself is never returned.
     */
    private VPeriod getDefaultPeriod(VPeriod lastRecord,int year,int month){
        VPeriod nextPeriod = null;
        if(lastRecord.getStartDate().compare(VDate.create(year, month, 1)) >= 0){
            nextPeriod = getDefaultPeriodLast(lastRecord);
        }
        else{
            int lastPeriodGSD = VDate.getDuration(lastRecord.getStartDate(), VDate.create(year, month, 1));
            int index = lastPeriodGSD / getDefaultCyclePeriod();
            if(index <= 0){
                index = 1;
            }
            nextPeriod = new VPeriod(new VDate(
            		DateUtil.getDateLast(lastRecord.getStartDate().getYear(),
            				lastRecord.getStartDate().getMonth(), 
            				lastRecord.getStartDate().getDay(), 
            				index*getDefaultCyclePeriod())), getDefaultDuration(),getDefaultCyclePeriod());
        }
        
        // Steps one cycle at a time until the prediction touches the month; a prediction starting
        // in a later month means none does, so null is returned.
        while(!isVPeriodInMonth(nextPeriod, year, month)){
            if(nextPeriod.getStartDate().getYear() > year || nextPeriod.getStartDate().getYear() == year 
                    && nextPeriod.getStartDate().getMonth() > month){
                nextPeriod = null;
                break;
            }
            nextPeriod = getDefaultPeriodLast(nextPeriod);
        }
        return nextPeriod;
    }
    /**
     * Validates a copy so preRecord is not altered: the copy takes the new start, and its
     * neighbours come from preRecord's list position if it is stored, or from the date if not.
     * PeriodRuler's neighbour check runs before its start-date check, and the first nonzero code
     * is returned.
     */
    private int checkSetStartDate(VPeriod preRecord,VDate newStartDate){
        VDate newDate = VDate.create(newStartDate.getYear(), newStartDate.getMonth(), newStartDate.getDay());
        VPeriod period = new VPeriod(preRecord.getStartDate(),preRecord.getDuration(), preRecord.getCyclePeriod());
        period.setStartDate(newDate);
        VPeriod beforePeriod = null,afterPeriod = null;
        if(_recordPeriodList.contains(preRecord)){
            beforePeriod = getRecordPeriodBefore(preRecord);
            afterPeriod = getRecordVPeriodAfter(preRecord);
        }
        else{
            beforePeriod = getRecordPeriodBefore(period);
            afterPeriod = getRecordVPeriodAfter(period);
        }
        int preCheckReult = checkPeriod(period,beforePeriod,afterPeriod);
        if(preCheckReult != 0){
            return preCheckReult;
        }
        int postCheckResult = PeriodRuler.checkSetStartDate(preRecord, newStartDate, getDefaultDuration());
        return postCheckResult;
        
    }
    /**
     * Mirror of checkSetStartDate for the end date: the copy keeps preRecord's start and takes the
     * new end.
     */
    private int checkSetEndDate(VPeriod preRecord,VDate newEndDate){
        VDate newDate = VDate.create(preRecord.getStartDate().getYear(), preRecord.getStartDate().getMonth(), preRecord.getStartDate().getDay());
        VPeriod period = new VPeriod(newDate,preRecord.getDuration(),preRecord.getCyclePeriod());
        period.setEndDate(newEndDate);
        VPeriod beforePeriod = null,afterPeriod = null;
        if(_recordPeriodList.contains(preRecord)){
            beforePeriod = getRecordPeriodBefore(preRecord);
            afterPeriod = getRecordVPeriodAfter(preRecord);
        }
        else{
            beforePeriod = getRecordPeriodBefore(period);
            afterPeriod = getRecordVPeriodAfter(period);
        }
        int preCheckReult = checkPeriod(period,beforePeriod,afterPeriod);
        if(preCheckReult != 0){
            return preCheckReult;
        }
        int postCheckResult = PeriodRuler.checkSetEndDate(preRecord, newEndDate);
        return postCheckResult;
    }
    /**
     * Places a default-length candidate between the last record starting on or before newAddDate
     * and the record after it; with no earlier record only the first record is a neighbour, and
     * with an empty list both neighbours are null.
     */
    private int checkAddPeriod(VDate newAddDate){
        int index = getRecordIndexBeforeDate(newAddDate);
        VPeriod addPeriod = getDefaultPeriod(newAddDate);
        VPeriod date1 = null,date2 = null;
        if(index < 0){
            if(!_recordPeriodList.isEmpty()){
                date2 = _recordPeriodList.get(0);
            }
        }
        else{
            date1 = _recordPeriodList.get(index);
            index++;
            if(index < _recordPeriodList.size()){
                date2 = _recordPeriodList.get(index);
            }
        }
        return checkPeriod(addPeriod,date1,date2);
    }
    private int checkPeriod(VPeriod period,VPeriod beforePeriod,VPeriod afterPeriod){
        int errorCode = 0;
        errorCode = PeriodRuler.checkPeriod(period, beforePeriod, afterPeriod, getDefaultDuration());
        return errorCode;
    }
    
    /**
     * Returns the record after preRecord by start date, or null. A stored record that is last
     * yields null; otherwise the result comes from the date lookup below, which gives the first
     * record starting after preRecord's start, or index 0 when every record starts later.
     */
    private VPeriod getRecordVPeriodAfter(VPeriod preRecord){
        int indexA = _recordPeriodList.indexOf(preRecord);
        if(indexA >= 0){
            //如果该记录是集合中的最后一条，则其后没有记录
            indexA++;
            if(indexA >= _recordPeriodList.size()){
                return null;
            }
            _recordPeriodList.get(indexA);
        }
        
        //在按开始时间为顺序的记录集合中，根据该记录的开始时间取得紧随其后的记录
        int indexB = getRecordIndexBeforeDate(preRecord.getStartDate());
        if(indexB < 0){
            indexB = 0;
        }
        else{
            indexB++;
        }
        if(indexB < _recordPeriodList.size()){
            return _recordPeriodList.get(indexB);
        }
        return null;
    }
    /**
     * Returns the record before preRecord: its list neighbour when stored (null at index 0),
     * otherwise the last record starting on or before its start, or null when every record starts
     * later.
     */
    private VPeriod getRecordPeriodBefore(VPeriod preRecord){
        VPeriod period = null;
        int indexA = _recordPeriodList.indexOf(preRecord);
        if(indexA >= 0){
            //如果记录集合中有该记录，则返回在其前面的记录
            if(indexA == 0){
                return null;
            }
            period = _recordPeriodList.get(indexA - 1);
            return period;
        }
        
        //在按开始时间为顺序的集合中，根据该记录的开始时间取得在其之前最近的记录
        int indexB = getRecordIndexBeforeDate(preRecord.getStartDate());
        if(indexB < 0){
            return null;
        }
        else if(indexB == 0){
            return _recordPeriodList.get(indexB);
        }
        else if(indexB < _recordPeriodList.size() - 1){
            return _recordPeriodList.get(indexB);
        }
        return _recordPeriodList.get(_recordPeriodList.size() - 1);
    }
    /**取得开始时间早于该年月的最后一条记录索引，
     * @param year
     * @param month
     * @return 如果返回-1，表示不存在
     */
    private int getRecordIndexBeforeDate(int year,int month){
        if(_recordPeriodList.size() == 0)
            return -1;
        
        VDate date1 = _recordPeriodList.get(0).getStartDate();
        if(date1.getYear() > year || date1.getYear() == year && date1.getMonth() >= month){
            return -1;
        }
        if(_recordPeriodList.size() <= 1){
            return 0;
        }
        for(int index = 1;index < _recordPeriodList.size();index++){
            VDate dateTemp = _recordPeriodList.get(index).getStartDate();
            if(dateTemp.getYear() > year || dateTemp.getYear() == year && dateTemp.getMonth() >= month){
                return index - 1;
            }
        }
        return _recordPeriodList.size() - 1;
    }
    /**取得小于或等于该日期的记录索引，
     * @param date
     * @return 如果返回-1，表示不存在
     */
    private int getRecordIndexBeforeDate(VDate date){
        if(_recordPeriodList.size() == 0)
            return -1;
        
        if(_recordPeriodList.get(0).getStartDate().compare(date) > 0){
            return -1;
        }
        if(_recordPeriodList.size() <= 1){
            return 0;
        }
        for(int index = 1;index < _recordPeriodList.size();index++){
            if(_recordPeriodList.get(index).getStartDate().compare(date) > 0){
                return index - 1;
            }
        }
        return _recordPeriodList.size() - 1;
    }
    private VPeriod getDefaultPeriod(VDate startDate){
        return new VPeriod(startDate,getDefaultDuration(),getDefaultCyclePeriod());
    }
    /**是否是很久以前的time，（返回：当前年份>=year+3）
     * @param period
     * @return
     */
    private boolean isFarAwayPeriod(VPeriod period){
        return isFarAwayDate(period.getStartDate());
    }
    /**
     * Compares calendar years only, so any date in the year three years before the current one
     * counts, even if less than three full years have passed.
     */
    private boolean isFarAwayDate(VDate date){
        VDate today = new VDate(new Date());
        return (today.getYear() - date.getYear() >= 3);
    }
    private boolean isFuctureDate(VDate date){
    	VDate today = new VDate(new Date());
        return date.compare(today) > 0;
    }
    /**
     * Equal start dates go after existing ones. When the list was empty, the start time is also
     * saved as the user's last period. Persists immediately.
     */
    private VPeriod addRecordPeriod(VPeriod period){
        int index = getRecordIndexBeforeDate(period.getStartDate());
        if(index < 0){
            if(_recordPeriodList.size() == 0){
                _userStateModel.setLastPeriod(period.getStartDate().getTime());
            }
            _recordPeriodList.add(0,period);
            synDataToLocal();
            return period;
        }
        _recordPeriodList.add(index + 1,period);
        synDataToLocal();
        return period;
    }
    private VPeriod addRecordPeriod(VDate startDate){
        VPeriod period =  new VPeriod(startDate,getDefaultDuration(),getDefaultCyclePeriod());
        addRecordPeriod(period);
        return period;
    }
    /**取得某月两个记录之间的空缺数据(不包含两端的记录)
     * @param preRecord
     * @param afterRecord
     * @param year
     * @param month
     * @return
     */
    private List<VPeriod> getDefaultPeriodInMonthBetween(VPeriod preRecord,VPeriod afterRecord,int year,int month){
        // Null means one record is missing and an empty list means nothing falls in the month;
        // getPeriodData handles both.
        if(preRecord == null || afterRecord == null)
            return  null;

        List<VPeriod> list = new ArrayList<VPeriod>();
        VPeriod nextPeriod = getDefaultPeriod(preRecord, year, month);
        if(nextPeriod == null)
        	return list;//如果是这个月没有数据
        // Only predictions ending on or before the next record's start are considered, and each
        // one touching the month must also pass PeriodRuler's neighbour check against both
        // records.
        while(nextPeriod.getEndDate().compare(afterRecord.getStartDate()) <= 0){
            if(isVPeriodInMonth(nextPeriod,year,month)){
                if(checkPeriod(nextPeriod,preRecord,afterRecord) == 0){
                    list.add(nextPeriod);
                }
            }
            
            nextPeriod = getDefaultPeriod(nextPeriod,year,month);
            if(nextPeriod == null){
                break;
            }
        }
        return list;
    }
    /**
     * A period counts for a month if its start, end, getPeriodPregnantStart or
     * getPeriodPregnantEnd lies in that month, so a period crossing a month boundary shows in both
     * months.
     */
    private boolean isVPeriodInMonth(VPeriod vperiod,int year,int month){
        boolean result = false;
        VDate startDate = vperiod.getStartDate(),endDate = vperiod.getEndDate(),
                periodStartDate = vperiod.getPeriodPregnantStart(),periodEndDate = vperiod.getPeriodPregnantEnd();
        if(startDate.getYear() == year && startDate.getMonth() == month
                || endDate.getYear() == year && endDate.getMonth() == month
        		|| periodStartDate.getYear() == year && periodStartDate.getMonth() == month
        		|| periodEndDate.getYear() == year && periodEndDate.getMonth() == month)
            return true;
        return result;
    }
    /**
     * Next prediction: starts one default cycle on from period's start through
     * DateUtil.getDateLast, with the default duration and cycle.
     */
    private VPeriod getDefaultPeriodLast(VPeriod period){
        return getDefaultPeriod(getDefaultPeriodStartDateLast(period));
    }
    private VDate getDefaultPeriodStartDateLast(VPeriod period){
        return new VDate(DateUtil.getDateLast(period.getStartDate().getYear(), period.getStartDate().getMonth(), period.getStartDate().getDay(), getDefaultCyclePeriod()));
    }
    
    private void logMsg(String msg){
    	SwitchLogger.d("RecordLogic", msg);
    }

    /**同步纪录到本地
     * 
     */
    void synDataToLocal() {
        _localPeriodList.solidify();
    }
    /**
     * A null or empty array leaves local records untouched; otherwise the parsed records are
     * merged with the local ones and replace the list contents in place. Persisting is left to a
     * later synDataToLocal.
     */
    void setJsonData(JSONArray jsonArray) throws JSONException {
        List<VPeriod> list = null;
        if(jsonArray != null && jsonArray.length()>0){
            list = parseRecord(jsonArray);
            List<VPeriod> reuslt = mergeRecord(_recordPeriodList,list);
            _recordPeriodList.clear();
            _recordPeriodList.addAll(reuslt);
        }
    }
    /**获取纪录的JSON数据
     * @return
     * @throws JSONException
     */
    JSONArray getRecordJson() throws JSONException{
        // Each record becomes an object with s (start from VDate.getTime), d (duration) and p
        // (cycle length), the same keys parseRecord reads.
        JSONArray jsonArray = new JSONArray();
        for(int index = 0; index < _recordPeriodList.size();index++){
            VPeriod period = _recordPeriodList.get(index);
            JSONObject object = new JSONObject();
            object.put("s", period.getStartDate().getTime());
            object.put("d", period.getDuration());
            object.put("p", period.getCyclePeriod());
            jsonArray.put(object);
        }
        return jsonArray;
    }
    /**
     * Inserts each local record into netList, which is modified and returned, at the position
     * getMergeIndex finds. Local records three or more years old, or rejected by the neighbour
     * check, are dropped, so net records win on conflict.
     */
    private List<VPeriod> mergeRecord(List<VPeriod> localList,List<VPeriod> netList){
		int mIndex = 0;
		for(int index = 0; index < localList.size();index++){
		    VPeriod local = localList.get(index);
		    if(isFarAwayPeriod(local)){
		        continue;
		    }
		    mIndex = getMergeIndex(local, netList);
		    logMsg("debug:mergeRecord index," + mIndex);
		    if(mIndex < 0 || mIndex > netList.size()){
		    	logMsg("error:getMergeIndex fail,index out of array");
		        continue;
		    }
		    netList.add(mIndex, local);
		}
		return netList;
	}
	/**
	 * Finds the first net record starting after localPeriod and checks localPeriod between that
	 * record and its predecessor; if none is later, it goes after the last net record. Returns -1
	 * when the check fails. Example: net starts in January, March and May with a local start in
	 * April give index 2.
	 */
	private int getMergeIndex(VPeriod localPeriod,List<VPeriod> netList){
	    if(netList.size() <= 0){
	        return 0;
	    }
	    int index = -1;
	    VPeriod date1 = null, date2 = null;
	    for(int nIndex = 0; nIndex < netList.size(); nIndex++){
	        VPeriod netPeriod = netList.get(nIndex);
	        if(localPeriod.getStartDate().compare(netPeriod.getStartDate()) < 0){
	            index = nIndex;
	            break;
	        }
	    }
	    if(index < 0){
	        date1 = netList.get(netList.size() - 1);
	    }
	    else{
	        if(index == 0){
	            date2 = netList.get(index);
	        }
	        else{
	            date1 = netList.get(index - 1);
	            date2 = netList.get(index);
	        }
	    }
	    if(checkPeriod(localPeriod,date1,date2) != 0){
	        return -1;
	    }
	    if(index < 0){
	        index = netList.size();
	    }
	    return index;
	     
	}

	/**
	 * Throws JSONException if any entry lacks s, d or p; entries three or more years old are
	 * skipped.
	 */
	private List<VPeriod> parseRecord(JSONArray jsonArray) throws JSONException {
		List<VPeriod> list = new ArrayList<VPeriod>();
		for(int index = 0; index < jsonArray.length();index++){
		    JSONObject jsonObject = jsonArray.getJSONObject(index);
		    VPeriod period = new VPeriod(new VDate(jsonObject.getLong("s")),jsonObject.getInt("d"),jsonObject.getInt("p"));
		    if(isFarAwayPeriod(period)){
		        continue;
		    }
		    list.add(period);
		}
		return list;
	}
    
}
