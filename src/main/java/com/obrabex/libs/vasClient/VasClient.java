/*
 * Keeps one length-framed packet connection. start spawns a reader thread that connects, reports
 * onConnected and posts each received packet to the main thread, while send writes from the
 * caller's thread under the socket's lock. _thread marks the live session: stop clears it and
 * closes the socket. The reader ends once it is no longer current, and reports error 1 only for a
 * drop it didn't cause.
 */
package com.obrabex.libs.vasClient;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obrabex.libs.common.container.ByteArray;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A packet connection: a TCP socket carrying packets each framed by its length (4 bytes, big
 * endian). Callbacks run on the main thread; error 1 means the connection failed or dropped.
 */
public class VasClient {

	private static final String LOG_TAG = "VasClient";
	private static final int CONNECT_TIMEOUT_MS = 10000;

	public interface Callback {
		void onConnected();

		void onRecv(ByteArray packet);

		void onError(int error);

		void onStopped();
	}

	private String _host;
	private int _port;
	private Callback _callback;
	private Handler _handler = new Handler(Looper.getMainLooper());
	private Socket _socket;
	private Thread _thread;
	/**
	 * Volatile because the reader thread sets it while any thread may read it.
	 */
	private volatile boolean _connected;

	public VasClient(Context context, String host, int port, Callback callback) {
		_host = host;
		_port = port;
		_callback = callback;
	}

	public boolean isConnected() {
		return _connected;
	}

	/** Connects in the background; false when a connection is already running. */
	public synchronized boolean start() {
		if (_thread != null) {
			return false;
		}
		_thread = new Thread(new Runnable() {
			@Override
			public void run() {
				runConnection(Thread.currentThread());
			}
		}, "VasClient");
		_thread.setDaemon(true);
		_thread.start();
		return true;
	}

	public synchronized void stop() {
		Thread thread = _thread;
		_thread = null;
		_connected = false;
		// Closing the socket unblocks the reader's readInt so its thread can end.
		if (_socket != null) {
			try {
				_socket.close();
			} catch (Exception e) {
			}
			_socket = null;
		}
		// onStopped is posted only when a session existed, so calling stop twice reports it once.
		if (thread != null) {
			_handler.post(new Runnable() {
				@Override
				public void run() {
					_callback.onStopped();
				}
			});
		}
	}

	public synchronized void restart() {
		stop();
		start();
	}

	public void send(ByteArray packet) {
		Socket socket;
		synchronized (this) {
			socket = _socket;
		}
		try {
			if (socket == null) {
				throw new IllegalStateException("not connected");
			}
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			// Locking the socket keeps the length and body of concurrent sends together.
			synchronized (socket) {
				// DataOutputStream writes the length as 4 big-endian bytes, so a 5-byte packet
				// goes out as 00 00 00 05 followed by the array's bytes.
				out.writeInt(packet.length());
				out.write(packet.array());
				out.flush();
			}
		} catch (Exception e) {
			SwitchLogger.e(e);
			error();
		}
	}

	private void runConnection(Thread self) {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(_host, _port), CONNECT_TIMEOUT_MS);
			synchronized (this) {
				// A stop during the connect clears _thread, so the new socket is closed instead of
				// being published.
				if (_thread != self) {
					socket.close();
					return;
				}
				_socket = socket;
			}
			_connected = true;
			_handler.post(new Runnable() {
				@Override
				public void run() {
					_callback.onConnected();
				}
			});
			DataInputStream in = new DataInputStream(socket.getInputStream());
			// Whether the session is current is checked only between packets. A readInt that is
			// waiting ends through the exception thrown when stop closes the socket.
			while (_thread == self) {
				// readInt blocks until all four header bytes arrive. A negative length throws and,
				// like end of stream, ends the session.
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				final ByteArray packet = new ByteArray(data);
				_handler.post(new Runnable() {
					@Override
					public void run() {
						_callback.onRecv(packet);
					}
				});
			}
		} catch (Exception e) {
			SwitchLogger.e(e);
		}
		// If stop already ran, _thread no longer matches and nothing more is reported. Otherwise
		// the state is reset here without onStopped, and only error 1 is posted.
		synchronized (this) {
			if (_thread != self) {
				return;
			}
			_thread = null;
			_connected = false;
			_socket = null;
		}
		SwitchLogger.e(LOG_TAG, "connection to " + _host + ":" + _port + " lost");
		error();
	}

	private void error() {
		_handler.post(new Runnable() {
			@Override
			public void run() {
				_callback.onError(1);
			}
		});
	}
}
