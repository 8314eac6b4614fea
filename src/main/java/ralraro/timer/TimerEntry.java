/*
 * One serializable timer record: a key, start and end times, and a keep-alive flag, held in the
 * map that TimerCenter saves and restores.
 */
package ralraro.timer;

import java.io.Serializable;

/** 单个业务的定时项。定义定时项的开始、结束时间，以及是否用于保活 */
final class TimerEntry implements Serializable {
    /** 业务标识，可以唯一定位一个业务 */
    String key;
    /**定时任务生效的开始时间，unix时间 */
    long startTime;
    /**定时任务生效的结束时间，unix时间。必须大于\a startTime */
    long endTime;
    /**通知是否为了保活 */
    boolean keepAlive;
    /**
     * Values are stored unchecked; TimerCenter.addTimer is where an empty key or start not before
     * end is rejected.
     */
    public TimerEntry(String key, long startTime, long endTime, boolean keepAlive) {
        this.key = key;
        this.startTime = startTime;
        this.endTime = endTime;
        this.keepAlive = keepAlive;
    }
}
