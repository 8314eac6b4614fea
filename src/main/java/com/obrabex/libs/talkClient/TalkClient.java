/*
 * Keeps one chat session over a socket. start spawns a connection thread that connects, sends
 * login, starts a ping thread, and reads lines that it dispatches to handle. talk and talkGroupMsg
 * write from the caller's thread over the same socket. _thread marks the live session: stop and
 * stopQuietly clear it, and each loop compares it with its own thread so an old session quits.
 * Server events reach _callback by being posted to the main looper.
 */
package com.obrabex.libs.talkClient;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obrabex.libs.common.util.SwitchLogger;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The chat connection: a TCP socket to the talk server carrying one JSON object per line (UTF-8).
 * <pre>
 * client: {"cmd":"login","uid","session_key","device_id"}
 * server: {"cmd":"login_rsp","ret"}   ret 0 logged on, 1 session invalid (logout), 2 logged on elsewhere
 * client: {"cmd":"talk" | "group_talk","msg_id","from_uid","to_uid","msg_type","msg"}
 * server: {"cmd":"talk_rsp" | "group_talk_rsp","msg_id","ret"}   ret 0 delivered
 * server: {"cmd":"msg" | "group_msg","msg_id","from_uid","to_uid","msg_type","msg","timestamp"}
 * client: {"cmd":"msg_ack","msg_id"}
 * server: {"cmd":"kick"}   logged on elsewhere, the connection ends (error 2)
 * client: {"cmd":"ping"} every 30 s; server: {"cmd":"pong"}
 * </pre>
 * Callbacks run on the main thread. A connection that fails or drops reports error 1 and stops.
 */
public class TalkClient {

	private static final String LOG_TAG = "TalkClient";
	private static final int CONNECT_TIMEOUT_MS = 10000;
	private static final long PING_INTERVAL_MS = 30000;

	public interface Callback {
		void onLogon();

		void onLogout();

		void onStopped();

		void onError(int errcode);

		void onTalkSucc(String msgId);

		void onGroupTalkSucc(String msgId);

		void onRecvMsg(RecvMsg recvMsg);

		void onGroupRecvMsg(RecvMsg recvMsg);
	}

	/** A message to send. */
	public static class TalkMsg {
		public final String msgId;
		public final String fromUid;
		public final String toUid;
		public final int msgType;
		public final String msg;

		public TalkMsg(String msgId, String fromUid, String toUid, int msgType, String msg) {
			this.msgId = msgId;
			this.fromUid = fromUid;
			this.toUid = toUid;
			this.msgType = msgType;
			this.msg = msg;
		}
	}

	/** A message received; timestamp is the send time in ms. */
	public static class RecvMsg {
		public String msgId;
		public String fromUid;
		public String toUid;
		public int msgType;
		public String msg;
		public long timestamp;
	}

	private String _host;
	private int _port;
	private String _uid;
	private String _sessionKey;
	private String _deviceId;
	private Callback _callback;
	/**
	 * Posting through a main-looper handler makes every callback run on the main thread, whichever
	 * thread received the data.
	 */
	private Handler _handler = new Handler(Looper.getMainLooper());

	private Socket _socket;
	private Thread _thread;
	/**
	 * Volatile because the reader thread sets it while callers read it from any thread.
	 */
	private volatile boolean _logon;

	public TalkClient(Context context, String host, int port, String uid, String sessionKey, String deviceId,
			Callback callback) {
		_host = host;
		_port = port;
		_uid = uid;
		_sessionKey = sessionKey;
		_deviceId = deviceId;
		_callback = callback;
	}

	public String getUid() {
		return _uid;
	}

	public boolean isLogon() {
		return _logon;
	}

	/** Connects and logs on in the background; does nothing while a connection is running. */
	public synchronized void start() {
		// A non-null _thread means a session is running or still connecting, so a second start is
		// ignored.
		if (_thread != null) {
			return;
		}
		_thread = new Thread(new Runnable() {
			@Override
			public void run() {
				runConnection(Thread.currentThread());
			}
		}, "TalkClient");
		// As daemon threads, the connection and ping threads don't keep the process alive.
		_thread.setDaemon(true);
		_thread.start();
	}

	public synchronized void stop() {
		Thread thread = _thread;
		// Clearing _thread first tells the reader and ping loops they are no longer current.
		// Closing the socket then unblocks a readLine that is waiting.
		_thread = null;
		_logon = false;
		closeSocket();
		// onStopped is posted only when a session existed, so calling stop twice reports it once.
		if (thread != null) {
			thread.interrupt();
			post(new Runnable() {
				@Override
				public void run() {
					_callback.onStopped();
				}
			});
		}
	}

	public synchronized void restart() {
		// stop and start run under one lock, so no other start can slip in between them.
		stop();
		start();
	}

	/** Sends a chat message; the server's answer comes as onTalkSucc, a failure as onError. */
	public void talk(TalkMsg talkMsg) {
		send(msgJson("talk", talkMsg));
	}

	public void talkGroupMsg(TalkMsg talkMsg) {
		send(msgJson("group_talk", talkMsg));
	}

	private JSONObject msgJson(String cmd, TalkMsg m) {
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", cmd);
			json.put("msg_id", m.msgId);
			json.put("from_uid", m.fromUid);
			json.put("to_uid", m.toUid);
			json.put("msg_type", m.msgType);
			json.put("msg", m.msg);
		} catch (Exception e) {
			SwitchLogger.e(e);
		}
		return json;
	}

	private synchronized void closeSocket() {
		if (_socket != null) {
			try {
				_socket.close();
			} catch (Exception e) {
			}
			_socket = null;
		}
	}

	/**
	 * On a missing socket or a failed write it posts error 1 and returns false. Callers in this
	 * class ignore the result.
	 */
	private boolean send(JSONObject json) {
		Socket socket;
		// The socket is read under the lock, but the write happens outside it, so a slow write
		// doesn't hold up stop.
		synchronized (this) {
			socket = _socket;
		}
		if (socket == null) {
			SwitchLogger.e(LOG_TAG, "send fail, not connected: " + json.optString("cmd"));
			error(1);
			return false;
		}
		try {
			OutputStream out = socket.getOutputStream();
			// Locking the output stream keeps a ping and a talk from interleaving bytes inside one
			// line.
			synchronized (out) {
				// Each message goes out as one JSON object followed by a newline, in UTF-8.
				out.write((json.toString() + "\n").getBytes("UTF-8"));
				out.flush();
			}
			return true;
		} catch (Exception e) {
			SwitchLogger.e(e);
			error(1);
			return false;
		}
	}

	private void runConnection(final Thread self) {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(_host, _port), CONNECT_TIMEOUT_MS);
			// A stop during the connect clears _thread, so the new socket is closed instead of
			// being published.
			synchronized (this) {
				if (_thread != self) {
					socket.close();
					return;
				}
				_socket = socket;
			}
			JSONObject login = new JSONObject();
			login.put("cmd", "login");
			login.put("uid", _uid);
			login.put("session_key", _sessionKey);
			login.put("device_id", _deviceId);
			// login goes out before reading starts, and the read loop below handles login_rsp.
			send(login);
			startPing(self);

			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			String line;
			// The loop ends on stop (checked between lines), at end of stream, or on an exception,
			// such as the one thrown once stop closes the socket.
			while (_thread == self && (line = in.readLine()) != null) {
				if (line.trim().length() > 0) {
					// A line that isn't valid JSON throws and ends the session the same way a drop
					// does.
					handle(new JSONObject(line));
				}
			}
		} catch (Exception e) {
			SwitchLogger.e(e);
		}
		// If _thread is no longer this thread, stop or stopQuietly ended the session and has
		// reported it already. Otherwise the drop is reported: stop posts onStopped, then error
		// posts onError(1).
		boolean stoppedByUser;
		synchronized (this) {
			stoppedByUser = _thread != self;
		}
		if (!stoppedByUser) {
			SwitchLogger.e(LOG_TAG, "connection to " + _host + ":" + _port + " lost");
			stop();
			error(1);
		}
	}

	private void startPing(final Thread self) {
		Thread ping = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The loop ends at the first wake-up after the session stops being current.
					// The check after the sleep keeps it from sending a ping for a session that
					// has ended.
					while (_thread == self) {
						Thread.sleep(PING_INTERVAL_MS);
						if (_thread == self) {
							send(new JSONObject().put("cmd", "ping"));
						}
					}
				} catch (Exception e) {
					// stopped
				}
			}
		}, "TalkClientPing");
		ping.setDaemon(true);
		ping.start();
	}

	private void handle(JSONObject json) throws Exception {
		String cmd = json.optString("cmd");
		SwitchLogger.d(LOG_TAG, "recv " + cmd);
		if ("login_rsp".equals(cmd)) {
			// A missing ret reads as -1 and falls into the last branch, giving onError(-1); ret 2
			// gives onError(2).
			final int ret = json.optInt("ret", -1);
			if (ret == 0) {
				_logon = true;
				post(new Runnable() {
					@Override
					public void run() {
						_callback.onLogon();
					}
				});
			} else if (ret == 1) {
				// For ret 1 the session ends quietly, and onLogout is reported instead of
				// onStopped.
				stopQuietly();
				post(new Runnable() {
					@Override
					public void run() {
						_callback.onLogout();
					}
				});
			} else {
				stopQuietly();
				error(ret);
			}
		} else if ("talk_rsp".equals(cmd) || "group_talk_rsp".equals(cmd)) {
			final String msgId = json.optString("msg_id");
			final boolean group = "group_talk_rsp".equals(cmd);
			// A missing ret counts as -1 and is reported through onError, which does not receive
			// the msg id.
			final int ret = json.optInt("ret", -1);
			post(new Runnable() {
				@Override
				public void run() {
					if (ret != 0) {
						_callback.onError(ret);
					} else if (group) {
						_callback.onGroupTalkSucc(msgId);
					} else {
						_callback.onTalkSucc(msgId);
					}
				}
			});
		} else if ("msg".equals(cmd) || "group_msg".equals(cmd)) {
			final RecvMsg m = new RecvMsg();
			m.msgId = json.optString("msg_id");
			m.fromUid = json.optString("from_uid");
			m.toUid = json.optString("to_uid");
			m.msgType = json.optInt("msg_type");
			m.msg = json.optString("msg");
			// A missing timestamp falls back to the local receive time.
			m.timestamp = json.optLong("timestamp", System.currentTimeMillis());
			// The ack is sent from the reader thread before the callback is posted, so it goes out
			// however the callback turns out.
			send(new JSONObject().put("cmd", "msg_ack").put("msg_id", m.msgId));
			final boolean group = "group_msg".equals(cmd);
			post(new Runnable() {
				@Override
				public void run() {
					if (group) {
						_callback.onGroupRecvMsg(m);
					} else {
						_callback.onRecvMsg(m);
					}
				}
			});
		} else if ("kick".equals(cmd)) {
			// kick ends the session without onStopped and reports error 2.
			stopQuietly();
			error(2);
		}
	}

	/** Ends the connection without reporting onStopped (an error or logout reports instead). */
	private synchronized void stopQuietly() {
		// Clearing _thread lets runConnection see the session was ended on purpose, so it adds no
		// error 1 of its own.
		_thread = null;
		_logon = false;
		closeSocket();
	}

	private void error(final int errcode) {
		post(new Runnable() {
			@Override
			public void run() {
				_callback.onError(errcode);
			}
		});
	}

	private void post(Runnable r) {
		_handler.post(r);
	}
}
