package com.obrabex.libs.accountSystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obrabex.libs.testutil.LoopbackHttp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AccountSystemTest {

	static class Result implements AccountSystem.Callback {
		JSONObject data;
		Integer error;

		@Override
		public void onSucc(JSONObject result) {
			data = result;
		}

		@Override
		public void onError(int resultCode) {
			error = resultCode;
		}

		boolean done() {
			return data != null || error != null;
		}
	}

	private static void await(final Result r) throws Exception {
		LoopbackHttp.awaitMain(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return r.done();
			}
		});
	}

	@Test
	public void loginKeepsTheAccountTheServerHandsOut() throws Exception {
		AccountSystem system = AccountSystem.instance(RuntimeEnvironment.getApplication());
		assertFalse(system.isLogon());
		try (LoopbackHttp server = new LoopbackHttp()) {
			server.responseBody = "{\"ret\":0,\"data\":{\"userid\":\"u1\",\"auth\":\"a1\",\"pauth\":\"p1\",\"isFirst\":\"1\"}}";
			Result r = new Result();
			system.login(server.url("/mobi/v4/login.json"), new HashMap<String, String>(), 1, "ua", r);
			await(r);

			assertEquals("1", r.data.getString("isFirst"));
			assertTrue(system.isLogon());
			assertEquals("u1", system.getAccount().getUid());
			assertEquals("a1", system.getAccount().getAuth());
			assertEquals("p1", system.getAccount().getPauth());

			system.logout();
			assertFalse(system.isLogon());
			assertEquals("", system.getAccount().getUid());
		}
	}

	@Test
	public void refusedOrFailedLoginLeavesNoAccount() throws Exception {
		AccountSystem system = AccountSystem.instance(RuntimeEnvironment.getApplication());
		try (LoopbackHttp server = new LoopbackHttp()) {
			server.responseBody = "{\"ret\":1002}";
			Result refused = new Result();
			system.register(server.url("/mobi/v4/account/phone_register.json"), new HashMap<String, String>(), "ua", refused);
			await(refused);
			assertEquals(Integer.valueOf(1002), refused.error);

			server.status = 502;
			Result failed = new Result();
			system.login(server.url("/x"), new HashMap<String, String>(), 1, "ua", failed);
			await(failed);
			assertEquals(Integer.valueOf(-1), failed.error);
		}
		assertFalse(system.isLogon());
	}
}
