/*
 * Phone-state listener that copies each new GSM signal strength into the owning SpeedTester's
 * mobileSignal field before passing the event on.
 */
package ralraro.probe;

import android.annotation.SuppressLint;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

class SignalStrengthListener extends PhoneStateListener
{
    final SpeedTester owner;

    SignalStrengthListener(SpeedTester speedtester)
    {
    	owner=speedtester;
    }

    @Override
    @SuppressLint("NewApi")
	public void onSignalStrengthsChanged(SignalStrength signalstrength)
    {
        owner.mobileSignal = signalstrength.getGsmSignalStrength();
        super.onSignalStrengthsChanged(signalstrength);
    }
}
