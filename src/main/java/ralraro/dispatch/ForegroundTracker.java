/*
 * Turns activity start and stop callbacks into foreground reports for the host: each start reports
 * true, each stop reports false, and both pass whether the stop came from a configuration change.
 * The flag is read from the host when an activity stops and carried to the next start, so the stop
 * and start of one rotation are both marked.
 */
package ralraro.dispatch;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts started activities for the client; a stop/start pair caused by a configuration change is
 * counted silently, so rotation does not send the app to the background.
 */
class ForegroundTracker implements Application.ActivityLifecycleCallbacks {

	final WnsServiceHost owner;
	/**
	 * Set on each stop and cleared by the next start; e.g. a rotation stores true on stop, reports
	 * true on the start that follows, then resets to false.
	 */
	private boolean changingConfig;

	ForegroundTracker(WnsServiceHost owner) {
		this.owner = owner;
	}

	@Override
	public void onActivityStarted(Activity activity) {
		owner.onForegroundChanged(true, changingConfig);
		changingConfig = false;
	}

	@Override
	public void onActivityStopped(Activity activity) {
		// Computed before reporting, because the same value goes on the stop report and is kept
		// for the matching start.
		changingConfig = owner.isActivityChangingConfig(activity);
		owner.onForegroundChanged(false, changingConfig);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
