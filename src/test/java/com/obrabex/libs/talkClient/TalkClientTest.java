package com.obrabex.libs.talkClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obrabex.libs.testutil.LoopbackHttp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class TalkClientTest {

	static class Events implements TalkClient.Callback {
		final List<String> seen = new ArrayList<String>();
		TalkClient.RecvMsg recv;

		@Override
		public void onLogon() {
			seen.add("logon");
		}

		@Override
		public void onLogout() {
			seen.add("logout");
		}

		@Override
		public void onStopped() {
			seen.add("stopped");
		}

		@Override
		public void onError(int errcode) {
			seen.add("error" + errcode);
		}

		@Override
		public void onTalkSucc(String msgId) {
			seen.add("talked " + msgId);
		}

		@Override
		public void onGroupTalkSucc(String msgId) {
			seen.add("group talked " + msgId);
		}

		@Override
		public void onRecvMsg(TalkClient.RecvMsg recvMsg) {
			recv = recvMsg;
			seen.add("recv");
		}

		@Override
		public void onGroupRecvMsg(TalkClient.RecvMsg recvMsg) {
			seen.add("group recv");
		}
	}

	private static void await(final Events e, final String event) throws Exception {
		LoopbackHttp.awaitMain(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return e.seen.contains(event);
			}
		});
	}

	private static void send(OutputStream out, String line) throws Exception {
		out.write((line + "\n").getBytes("UTF-8"));
		out.flush();
	}

	@Test
	public void logsOnTalksReceivesAndIsKicked() throws Exception {
		try (ServerSocket server = new ServerSocket(0)) {
			Events events = new Events();
			TalkClient client = new TalkClient(RuntimeEnvironment.getApplication(), "127.0.0.1", server.getLocalPort(), "u1",
					"auth1", "dev1", events);
			client.start();

			Socket socket = server.accept();
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			OutputStream out = socket.getOutputStream();
			JSONObject login = new JSONObject(in.readLine());
			assertEquals("login", login.getString("cmd"));
			assertEquals("u1", login.getString("uid"));
			assertEquals("auth1", login.getString("session_key"));
			send(out, "{\"cmd\":\"login_rsp\",\"ret\":0}");
			await(events, "logon");
			assertTrue(client.isLogon());

			client.talk(new TalkClient.TalkMsg("m1", "u1", "u2", 0, "hello"));
			JSONObject talk = new JSONObject(in.readLine());
			assertEquals("talk", talk.getString("cmd"));
			assertEquals("u2", talk.getString("to_uid"));
			assertEquals("hello", talk.getString("msg"));
			send(out, "{\"cmd\":\"talk_rsp\",\"msg_id\":\"m1\",\"ret\":0}");
			await(events, "talked m1");

			send(out, "{\"cmd\":\"msg\",\"msg_id\":\"m2\",\"from_uid\":\"u2\",\"to_uid\":\"u1\",\"msg_type\":1,\"msg\":\"hi\",\"timestamp\":1234}");
			await(events, "recv");
			assertEquals("hi", events.recv.msg);
			assertEquals(1234L, events.recv.timestamp);
			JSONObject ack = new JSONObject(in.readLine());
			assertEquals("msg_ack", ack.getString("cmd"));
			assertEquals("m2", ack.getString("msg_id"));

			send(out, "{\"cmd\":\"kick\"}");
			await(events, "error2");
			assertFalse(client.isLogon());
			socket.close();
		}
	}

	@Test
	public void noServerReportsErrorAndStops() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Events events = new Events();
		TalkClient client = new TalkClient(RuntimeEnvironment.getApplication(), "127.0.0.1", port, "u1", "a", "d", events);
		client.start();
		await(events, "error1");
		assertTrue(events.seen.contains("stopped"));
		assertFalse(client.isLogon());
	}
}
