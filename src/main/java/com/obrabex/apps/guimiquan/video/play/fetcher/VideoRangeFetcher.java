/*
 * Serves the video from a given byte offset without using the cache. fetch first sends the request
 * over a raw socket and passes the response header to the callback. It then opens a separate HTTP
 * connection with a Range header from that offset to the end and passes each body chunk on. A
 * failure is reported once to VideoPlayManager with no retry processer attached.
 */
package com.obrabex.apps.guimiquan.video.play.fetcher;

import android.text.TextUtils;

import com.obrabex.apps.guimiquan.video.play.VideoPlayException;
import com.obrabex.apps.guimiquan.video.play.VideoPlayException.ErrorCode;
import com.obrabex.apps.guimiquan.video.play.VideoPlayManager;
import com.obrabex.apps.guimiquan.video.play.VideoPlayUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

public class VideoRangeFetcher extends AbsVideoFetcher {

	private long range;
	private String remoteUrl;
	private String request;

	public VideoRangeFetcher(String remoteUrl, long range, String remoteRequest, Callback callback) {
		super(callback);

		this.remoteUrl = remoteUrl;
		this.range = range;
		this.request = remoteRequest;
	}

	public void fetch() {
		try {
			fetchResponseHeader();
			fetchRange();
		} catch (VideoPlayException e) {
			SwitchLogger.e("Video", e.getMsg());
			VideoPlayManager.reportError(e);
		}

	}

	private void fetchRange() throws VideoPlayException {
		SwitchLogger.d("Video", "fethcing data of tail");

		try {
			HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(remoteUrl).openConnection();
			// For example, range 1048576 sends "bytes=1048576-", which asks for everything from
			// that offset on.
			httpURLConnection.setRequestProperty("Range", "bytes=" + range + "-");

			byte[] buf = new byte[8192];
			while (true) {
				int readSize = httpURLConnection.getInputStream().read(buf);

				if (readSize == -1) {
					break;
				}

				// Copies each read into an array of exactly readSize bytes, so the callback never
				// sees stale bytes from earlier reads.
				byte[] tmp = new byte[readSize];
				System.arraycopy(buf, 0, tmp, 0, readSize);
				processData(tmp);
			}

			onProcessCompleted();
			httpURLConnection.disconnect();
			SwitchLogger.d("Video", "fethcing data of tail success");
		} catch (IOException e) {
			throw new VideoPlayException(ErrorCode.NETWORK_INTERRUPT, "error fethcing data of tail for range " + range);
		}
	}

	private void fetchResponseHeader() throws VideoPlayException {
		try {
			String host = VideoPlayUtil.getRequestHost(request);
			int port = Integer.parseInt(VideoPlayUtil.getRequestPort(request));

			StringBuilder str = new StringBuilder();
			Socket socket = new Socket();
			socket.connect(new InetSocketAddress(host, port));
			socket.getOutputStream().write(request.getBytes());
			socket.getOutputStream().flush();
			InputStream in = socket.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));

			while (true) {
				String line = br.readLine();
				// An empty line ends the headers and null ends the stream; TextUtils.isEmpty
				// catches both.
				if (TextUtils.isEmpty(line)) {
					break;
				}
				str.append(line).append("\r\n");
			}
			// Restores the blank line that ends an HTTP header, which readLine stripped.
			str.append("\r\n");
			socket.close();
			SwitchLogger.d("Video", "response header:\n" + str.toString());

			processData(str.toString().getBytes());
		} catch (IOException e) {
			throw new VideoPlayException(ErrorCode.NETWORK_INTERRUPT, "error requesting http response header");
		}
	}

}
