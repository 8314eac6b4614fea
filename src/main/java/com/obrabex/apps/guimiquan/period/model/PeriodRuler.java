/*
 * Static checks that test a proposed period change against its neighbours and return an integer
 * result code, with 0 meaning the change passes. Each method returns on the first rule broken, so
 * the order of the tests decides which code is reported.
 */
package com.obrabex.apps.guimiquan.period.model;

//生理期的错误检测
//result codes: 0 ok, 10 gap too short, 11 period too long, 12/13 invalid start/end, 16 overlap
public class PeriodRuler {
    
    //日期正确性检测
    //startDate  一定是用自己ADD去的
    public static int checkSetStartDate(VPeriod vperiod, VDate formerEndDate, int averageDays){
        // The allowed distance from the former end depends on the side the new start falls on.
        // With averageDays 5, a start after the former end may be up to 9 apart, and one on or
        // before it up to 4.
        int rvStart = VDate.getDuration(vperiod.getStartDate(), formerEndDate);
        if(vperiod.getStartDate().compare(formerEndDate) > 0){
            if(rvStart > 14 - averageDays){
                return 12;
            }
        } else {
            if(rvStart > averageDays - 1){
                return 12;
            }
        }
        
        // The new end must then lie 1 to 13 duration units from the former end, or code 13 is
        // returned.
        int rvEnd = VDate.getDuration(formerEndDate, vperiod.getEndDate());
        if(rvEnd < 1 || rvEnd > 13){
            return 13;
        }
        
        return 0;
    }
    
    //endDate一定是要修改的Date
    public static int checkSetEndDate(VPeriod vperiod, VDate endDate){
        int rv = VDate.getDuration(vperiod.getStartDate(), endDate);
        if(rv < 1 || rv > 13){
            return 13;
        }
        
        return 0;
    }
    
    /**
     * Tests the length first, then the former neighbour, then the latter neighbour. Either
     * neighbour may be null, and its checks are then skipped.
     */
    public static int checkPeriod(VPeriod vperiod, VPeriod formerVP, VPeriod latterVP, int average){
        
        //1.生理期天数超过14天，：超过14天为异常状态
        if(vperiod.getDuration() > 14){
            return 11;
        }
        
        //2.开始的天数低于6天，与formerP间隔低于6天
        //与latterP间隔（1、底于5+average 2、低于6）
        if(null != formerVP){
            if(formerVP.getEndDate().compare(vperiod.getStartDate()) >= 0){
                return 16;
            } 
            
            if(VDate.getDuration(formerVP.getEndDate(), vperiod.getStartDate()) < 6){
                return 10;
            }
        }
        
        if(null != latterVP){
            if(vperiod.getEndDate().compare(latterVP.getStartDate()) >= 0){
                return 16;
            } 
            
            // With average 28, the latter period must start at least 33 units after this start,
            // and separately at least 6 after this end.
            if(VDate.getDuration(vperiod.getStartDate(), latterVP.getStartDate()) < (5 + average)){
                return 10;
            }
            
            if(VDate.getDuration(vperiod.getEndDate(), latterVP.getStartDate()) < 6){
                return 10;
            }
        }
        
        return 0;
    }
}
