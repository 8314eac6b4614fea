// Stand-in for the WNS base library's com.tencent.base.os.clock.Clock (not served by any registry): the
// timer a ClockListener is ticked by; the client only receives it.
package com.tencent.base.os.clock;

public class Clock {
}
