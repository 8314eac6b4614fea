/*
 * Fetches a whole video over HTTP while caching it, and resumes after network errors. fetchNormal
 * reads the response header over a raw socket to learn the content length. It then fills a temp
 * cached file up to bufferSize, replays the cached bytes to the callback and streams the rest from
 * the network, appending each chunk to the file. On a NETWORK_INTERRUPT error the thread waits
 * until a RetryProcesser sets isContinue and wakes it, and the next pass resumes from breakPoint.
 */
package com.obrabex.apps.guimiquan.video.play.fetcher;

import android.content.Context;
import android.text.TextUtils;

import com.obrabex.apps.guimiquan.video.play.VideoPlayException;
import com.obrabex.apps.guimiquan.video.play.VideoPlayException.ErrorCode;
import com.obrabex.apps.guimiquan.video.play.VideoPlayException.ErrorProcesser;
import com.obrabex.apps.guimiquan.video.play.VideoPlayManager;
import com.obrabex.apps.guimiquan.video.play.VideoPlayManager.IFetcherObserver;
import com.obrabex.apps.guimiquan.video.play.VideoPlayUtil;
import com.obrabex.apps.guimiquan.video.play.cache.ICachedFile;
import com.obrabex.apps.guimiquan.video.play.cache.VideoCache;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

public class VideoContinueableFetcher extends AbsVideoFetcher implements IFetcherObserver {

	private int contentLength;
	private String request;
	/**
	 * Counts the body bytes already passed to processData, from both the file replay and the
	 * network; fetchContinue resumes the network from here.
	 */
	private long breakPoint = 0;
	private String remoteUrl;
	private HttpURLConnection httpURLConnection;
	private VideoCache videoCache;
	private ICachedFile cachedFile;
	private boolean isContinue;
	private boolean isInterrupt = false;
	private int bufferSize;
	private Context context;

	public VideoContinueableFetcher(String remoteUrl, String remoteRequest, Context context, Callback callback) {
		super(callback);

		this.remoteUrl = remoteUrl;
		this.request = remoteRequest;
		this.context = context;
	}

	/**
	 * Blocks the calling thread. Only NETWORK_INTERRUPT errors make it wait; any other error ends
	 * the loop unless isContinue is already true.
	 */
	public void fetch() {
		VideoPlayManager.fetch(this);
		do {
			try {
				fetchData();
			} catch (VideoPlayException e) {
				SwitchLogger.e("Video", e.getMsg());
				VideoPlayManager.reportError(e);
				if (e.getErrorCode() == ErrorCode.NETWORK_INTERRUPT) {
					synchronized (this) {
						try {
							// Waits until RetryProcesser.processError (retry) or processerRelease
							// (give up) sets isContinue and notifies this object.
							wait();
						} catch (InterruptedException e1) {
							SwitchLogger.e("Video", "http fetcher thread interrupted");
						}
					}
				}
			}
		} while (isContinue);

		if (httpURLConnection != null) {
			httpURLConnection.disconnect();
		}
	}

	private void fetchData() throws VideoPlayException {
		if (isContinue) {
			fetchContinue();
		} else {
			fetchNormal();
		}
	}

	private void fetchContinue() throws VideoPlayException {
		// Cleared first, so a later failure retries only if a RetryProcesser sets it again.
		isContinue = false;
		// No temp file was opened yet, so start over from the header.
		if (cachedFile == null) {
			fetchNormal();
			return;
		}
		long range = breakPoint;
		// If nothing was delivered yet but bytes are on disk, top up the pre-buffer, replay the
		// file, then continue from the network after the replayed bytes.
		if (breakPoint == 0 && cachedFile.available() > 0) {
			fetchDataToPreBuffer();
			range = fetchDataFromFile();
		}
		fetchDataFromNetwork(remoteUrl, range);
	}

	private void fetchNormal() throws VideoPlayException {
		fetchResponseHeader();
		// With no positive Content-Length, nothing beyond the header is cached or fetched.
		if (contentLength > 0) {
			videoCache = VideoCache.getInstance(context);
			// The ".download" suffix keeps the unfinished file apart from the entry that
			// setComplete later stores under remoteUrl.
			cachedFile = videoCache.getTemp(remoteUrl + ".download");
			fetchDataToPreBuffer();
			long range = fetchDataFromFile();
			fetchDataFromNetwork(remoteUrl, range);
		}
	}

	private void fetchDataToPreBuffer() throws VideoPlayException {
		// A VideoDoNothingCachedFile reports -1, and a file that already holds bufferSize bytes
		// needs no more.
		if (cachedFile.available() < 0 || cachedFile.available() >= bufferSize) {
			return;
		}

		SwitchLogger.d("Video", "fetching data to pre buffer");

		try {
			httpURLConnection = (HttpURLConnection) new URL(remoteUrl).openConnection();
			long available = cachedFile.available();
			// Asks only for bytes after those already on disk; for example, with 200000 cached the
			// header is "bytes=200000-".
			if (available != 0) {
				httpURLConnection.setRequestProperty("Range", "bytes=" + available + "-");
			}

			byte[] buf = new byte[bufferSize];
			while (true) {
				int readSize = httpURLConnection.getInputStream().read(buf);
				// Checked before appending, so the chunk read once the file reaches bufferSize is
				// dropped; the network fetch later requests it again by offset.
				if (readSize == -1 || cachedFile.available() >= bufferSize) {
					break;
				}

				byte[] tmp = new byte[readSize];
				System.arraycopy(buf, 0, tmp, 0, readSize);

				if (isInterrupt) {
					throw new VideoPlayException("error fetcher interrupt while pre buffer");
				}

				// Pre-buffered bytes go only to the file; fetchDataFromFile passes them to the
				// callback afterwards.
				cachedFile.append(tmp, tmp.length);
			}

			SwitchLogger.d("Video", "fetching data to pre buffer success");
		} catch (IOException e) {
			throw new VideoPlayException(ErrorCode.NETWORK_INTERRUPT, "error fetching data to pre buffer", new RetryProcesser());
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
				// readLine returns "" at the blank line that ends the headers and null at end of
				// stream; both stop the loop.
				if (TextUtils.isEmpty(line)) {
					break;
				}
				str.append(line).append("\r\n");
			}

			// Rebuilds the header with CRLF line ends and the closing blank line, and hands it to
			// the callback ahead of any body bytes.
			str.append("\r\n");
			socket.close();
			SwitchLogger.d("Video", "response header:\n" + str.toString());

			if (isInterrupt) {
				throw new VideoPlayException("error fetcher interrupt while get response header");
			}

			processData(str.toString().getBytes());
			getBufferSize(str.toString());
			SwitchLogger.e("Video", "bufferSize:" + bufferSize);
		} catch (IOException e) {
			throw new VideoPlayException(ErrorCode.NETWORK_INTERRUPT, "error requesting http response header", new RetryProcesser());
		}

	}

	/**
	 * Caps the buffer at 512000 bytes but keeps at least a tenth of the content. For example,
	 * 10000000 gives min 512000, then max with 1000000, so 1000000; 2000000 gives 512000; 300000
	 * gives 300000.
	 */
	private void getBufferSize(String str) {
		contentLength = VideoPlayUtil.getResponseContentLength(str);
		bufferSize = Math.min(512000, contentLength);
		bufferSize = Math.max(bufferSize, contentLength * 10 / 100);
	}

	private void fetchDataFromNetwork(String remoteUrl, long range) throws VideoPlayException {
		// A negative range is reported as DATA_ERROR; a range at or past contentLength means
		// nothing is left to fetch.
		if (range < 0) {
			throw new VideoPlayException(ErrorCode.DATA_ERROR, "error fetching data range=" + range);
		}

		if (range >= contentLength) {
			return;
		}

		SwitchLogger.d("Video", "fetching data from network range=" + range);

		try {
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
			httpURLConnection = (HttpURLConnection) new URL(remoteUrl).openConnection();
			if (range != 0) {
				httpURLConnection.setRequestProperty("Range", "bytes=" + range + "-");
			}

			byte[] buf = new byte[8192];
			while (true) {
				int readSize = httpURLConnection.getInputStream().read(buf);

				if (readSize == -1) {
					break;
				}

				byte[] tmp = new byte[readSize];
				System.arraycopy(buf, 0, tmp, 0, readSize);

				if (isInterrupt) {
					throw new VideoPlayException("error fetcher interrupt while get data from network");
				}

				// Each chunk goes to the callback first and then to the file, and breakPoint
				// counts it so a retry resumes after it.
				processData(tmp);
				cachedFile.append(tmp, tmp.length);
				breakPoint += readSize;
			}

			onProcessCompleted();
			SwitchLogger.d("Video", "fetching data from network range=" + range + " success");

			// Reached only when the stream ended normally; copies the temp file into storage under
			// remoteUrl and deletes it.
			videoCache.setComplete(remoteUrl, cachedFile);
		} catch (IOException e) {
			throw new VideoPlayException(ErrorCode.NETWORK_INTERRUPT, "error fetching data from network", new RetryProcesser());
		}
	}

	/**
	 * Replays the temp file from offset 0 in 8192-byte reads until read returns -1. Returns the
	 * number of bytes replayed, which is where the network fetch resumes.
	 */
	private long fetchDataFromFile() throws VideoPlayException {
		long range = 0;
		if (cachedFile.available() > 0) {

			SwitchLogger.d("Video", "fetching data from file");

			byte[] buf = new byte[8192];
			while (true) {
				int readSize = cachedFile.read(buf, buf.length, range);
				if (readSize == -1) {
					break;
				}

				byte[] tmp = new byte[readSize];
				System.arraycopy(buf, 0, tmp, 0, readSize);

				if (isInterrupt) {
					throw new VideoPlayException("error fetcher interrupt while get data from file");
				}

				processData(tmp);
				breakPoint += readSize;
				range += readSize;
			}

			// A file that already holds the full body is stored and completed without using the
			// network.
			if (cachedFile.available() == contentLength) {
				videoCache.setComplete(remoteUrl, cachedFile);
				onProcessCompleted();
			}

			SwitchLogger.d("Video", "fetching data from file success");
		}

		return range;
	}

	@Override
	public void onReset() {
		// Never cleared here, so the next check in any read loop throws.
		isInterrupt = true;
	}

	/**
	 * Attached to each NETWORK_INTERRUPT error; its two methods decide whether the waiting fetch
	 * loop retries or ends. notify needs the fetcher's monitor, hence the synchronized blocks.
	 */
	private class RetryProcesser implements ErrorProcesser {

		@Override
		public void processError() {
			synchronized (VideoContinueableFetcher.this) {
				isContinue = true;
				VideoContinueableFetcher.this.notify();
			}
		}

		@Override
		public void processerRelease() {
			synchronized (VideoContinueableFetcher.this) {
				isContinue = false;
				VideoContinueableFetcher.this.notify();
			}
		}

	}
}
