/*
 * Base for fetchers that holds one Callback and forwards to it. getRequest reads the request to
 * serve, processData passes out the response header bytes and then the body chunks in order, and
 * onProcessCompleted marks the end.
 */
package com.obrabex.apps.guimiquan.video.play.fetcher;

import com.obrabex.apps.guimiquan.video.play.VideoPlayException;

import java.io.IOException;

public abstract class AbsVideoFetcher {
	
	public interface Callback {
		public void processData(byte[] data) throws VideoPlayException;
		public void onProcessCompleted();
		public String getRequest() throws IOException;
	}
	
	private Callback callback;
	
	public AbsVideoFetcher(Callback callback) {
		this.callback = callback;
	}
	
	protected Callback getCallback() {
		return callback;
	}
	
	protected String getRequest() throws IOException {
		return callback.getRequest();
	}

	
	protected void processData(byte[] data) throws VideoPlayException {
		callback.processData(data);
	}


	protected void onProcessCompleted() {
		callback.onProcessCompleted();
	}
	
}
