/*
 * Holds one reward record (type, level, required count, reward count, completion time) that can be
 * passed between Android components as a Parcel and sorted newest first. The CREATOR rebuilds an
 * instance through the private Parcel constructor, which must read the fields in exactly the order
 * writeToParcel writes them.
 */
package com.obrabex.apps.guimiquan.homeinfo.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class RewardEntity
implements Parcelable, Comparable<RewardEntity>{
    public static final Parcelable.Creator<RewardEntity> CREATOR 
    = new Parcelable.Creator<RewardEntity>() {

        @Override
        public RewardEntity createFromParcel(Parcel source) {
            return new RewardEntity(source);
        }
        @Override
        public RewardEntity[] newArray(int size) {
            return new RewardEntity[size];
        }
        
    };

    private int type;     //奖励类型
    private int level;     //任务档次
    private int requestCnt;  //需要做的次数
    private int rewardCnt;  //获得的奖励
    private long time;  //完成时间

    public RewardEntity(){
        requestCnt = 0;
        rewardCnt = 0;
    }
    
    /**
     * Reads type, level, requestCnt, rewardCnt, then time. If this order changes without the same
     * change in writeToParcel, every value lands in the wrong field.
     */
    private RewardEntity(Parcel in){
        type = in.readInt();
        level = in.readInt();
        requestCnt = in.readInt();
        rewardCnt = in.readInt();
        time = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(level);
        dest.writeInt(requestCnt);
        dest.writeInt(rewardCnt);
        dest.writeLong(time);
    }

    @Override
    public int compareTo(RewardEntity another) {
        // Larger times sort first; equal times compare as equal.
        if(another.time >this.time){
            return 1;
        }else{
            return another.time < time ? -1 : 0;
        }
    }
}
