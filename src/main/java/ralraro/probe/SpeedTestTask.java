/*
 * Runnable that updates each test-IP entry through its SpeedTester, reports the whole list with
 * the start time to HeartbeatReporter, and then empties the list.
 */
package ralraro.probe;

import QMF_SERVICE.WnsReportTestIpInfo;

import android.util.Log;

import ralraro.log.WnsLogger;
import ralraro.session.HeartbeatReporter;

import java.util.ArrayList;

class SpeedTestTask implements Runnable
{
    final SpeedTester owner;
    final ArrayList infos;
    final long startTime;

   SpeedTestTask(SpeedTester speedtester, ArrayList arraylist,long startTime)
    {
        owner = speedtester;
        this.infos = arraylist;
        this.startTime = startTime;
    }

    @Override
    public void run()
    {
        Log.i(owner.logTag, "speed test begin size = " + infos.size());
        for (WnsReportTestIpInfo wnsreporttestipinfo : (ArrayList<WnsReportTestIpInfo>) infos)
        {
            // Each entry is tried separately, so one failing update is logged and the rest still
            // run.
            try
            {
                owner.updateSpeedTestInfo(wnsreporttestipinfo);
            }
            catch(Exception exception)
            {
                WnsLogger.debug(owner.logTag, "speed test fail");
            }
        }

        Log.i(owner.logTag, "speed test end and report speed test result ");
        HeartbeatReporter.getInstance().reportSpeedTestResult(startTime,this.infos);
        // The list is the one passed in by the caller, so this clears the caller's list too, after
        // the report has been made.
        this.infos.clear();
    }
}
