/*
 * Checks how PlatformSina turns each share into one IPlatformListener outcome. ShareActivity is a
 * real Robolectric activity that implements the SDK's response handler and forwards every response
 * to the platform. Outcome records each callback as a word, so the order of outcomes can be
 * asserted.
 */
package com.obrabex.libs.platform;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.obrabex.libs.platform.sina.PlatformSina;
import com.obrabex.libs.platform.sina.SinaCfg;
import com.obrabex.libs.testutil.LoopbackHttp;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PlatformSinaTest {

	public static class ShareActivity extends Activity implements IWeiboHandler.Response {
		PlatformSina platform;

		@Override
		public void onResponse(BaseResponse response) {
			platform.onResponse(response);
		}
	}

	static class Outcome implements IPlatformListener {
		final List<String> seen = new ArrayList<String>();

		@Override
		public void onComplete(JSONObject json) {
			seen.add("complete");
		}

		@Override
		public void onError() {
			seen.add("error");
		}

		@Override
		public void onCancel() {
			seen.add("cancel");
		}
	}

	@Test
	public void shareOutcomeFollowsTheResponseCode() throws Exception {
		ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).create().get();
		// Type 2 passed to PlatformFacotry must yield a PlatformSina here, or the cast fails.
		activity.platform = (PlatformSina) PlatformFacotry.createPlatform(activity, 2, new SinaCfg("key", "https://r", "all"));

		final Outcome outcome = new Outcome();
		activity.platform.share("hello", outcome);
		LoopbackHttp.awaitMain(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !outcome.seen.isEmpty();
			}
		});
		// The first share gets no response from the test, and the outcome reported for it after
		// running the main looper is cancel.
		assertEquals("cancel", outcome.seen.get(0));

		// Each later share is answered directly through onResponse. Code 0 records complete and
		// code 2 records error, and both are appended after cancel in that order.
		for (int code : new int[] { 0, 2 }) {
			activity.platform.share("hello", outcome);
			BaseResponse response = new BaseResponse();
			response.errCode = code;
			activity.platform.onResponse(response);
		}
		assertEquals("complete", outcome.seen.get(1));
		assertEquals("error", outcome.seen.get(2));
	}
}
