// Stand-in for the WNS base library's com.tencent.base.os.clock.ClockListener: a timer tick; true keeps
// the timer running.
package com.tencent.base.os.clock;

public interface ClockListener {
    boolean onTimer(Clock clock);
}
