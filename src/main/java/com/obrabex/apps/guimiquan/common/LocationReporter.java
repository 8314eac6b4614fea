/*
 * Sends the signed-in user's location to the server. It stops early unless the user is logged in
 * and the network is connected. It then syncs privacy settings and goes on only if location
 * sharing is allowed. The last known location is used if there is one; otherwise a fresh fix is
 * requested. The location is posted to loc_report.json with no callback, and a failed fix is
 * counted as an analytics event.
 */
package com.obrabex.apps.guimiquan.common;

import android.content.Context;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.mine.setting.privacy.PrivacyModel;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class LocationReporter {

	public static void report(final Context context) {
		LoginBusiness business = LoginBusiness.getInstance();
		if (!business.isLogon()) {
			return;
		}
		final Account account = business.getAccount();
		if (!NetUtil.isConnected(context)) {
			return;
		}
		final PrivacyModel privacyModel = PrivacyModel.getInstance(context);
		// Location is sent only after a successful privacy sync; onError does nothing, so a failed
		// sync means no report.
		privacyModel.checkAndSyncIfNeed(new PrivacyModel.CallBack() {
			
			@Override
			public void onSuccess() {
				if (privacyModel.getPrivacyLoc()) {
					locateAndSubmit(context, account);
				}
			}
			
			@Override
			public void onError(int ret) {
				
			}
		});
		
	}
	
	private static void locateAndSubmit(final Context context, final Account account) {
		LocationManager manager = LocationManager.getInstance();
		manager.init(context);
		// A cached location skips the fresh fix completely.
		VLocation lastLocation = manager.getLastLocation();
		if (lastLocation != null) {
			submitLocation(context, account, lastLocation);
			return;
		}
		manager.locate(new LocationManager.CallBack() {
			
			@Override
			public void onSucc(VLocation vLocation) {
				// A callback carrying a null or unsuccessful location counts as a failure, the
				// same as onFail.
				if (vLocation != null && vLocation.isSucc()) {
					submitLocation(context, account, vLocation);
				}
				else {
					reportLocationFail(context, account);
				}
			}
			
			@Override
			public void onFail() {
				reportLocationFail(context, account);
			}
		});
	}
	
	private static void submitLocation(final Context context, final Account account, final VLocation vLocation) {
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("auth", account.getAuth());
		params.put("pauth", account.getPauth());
		
		String area = vLocation.getCity();
		// The district is appended with no separator: city "A" and district "B" give "AB". A null
		// district leaves just the city, and a null city leaves addr null.
		if (area != null && vLocation.getDistrit() != null) {
			area += vLocation.getDistrit();
		}
		
		params.put("addr", area);
		params.put("lat", "" + vLocation.getLat());
		params.put("lng", "" + vLocation.getLon());
		params.put("city", vLocation.getCity());
		
		// The null callback means the server's reply is parsed but nothing is delivered.
		new HttpRequestHelper(context, null).startGetting("/mobi/v4/user/loc_report.json", params);
	}
	
	private static void reportLocationFail(Context context, Account account) {
		Properties properties = new Properties();
		String version = ActivityUtil.getCurrentVersionName(context);
		// The detail takes the form "uid;versionName".
		properties.put("detail", account.getUid() + ";" + version);
		MtaNewCfg.count(context, "v310_locate_fail", properties);
	}
}
